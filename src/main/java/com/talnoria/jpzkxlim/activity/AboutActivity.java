/*
 * About screen that shows the app version name in a title line. It turns the user agreement text
 * into an underlined link that opens HtmlUseActivity. Only the header's back button is wired, and
 * it closes the screen.
 */
package com.talnoria.jpzkxlim.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.hyphenate.chatuidemo.ui.BaseActivity;
import com.talnoria.jpzkxlim.R;
import com.talnoria.jpzkxlim.view.HeaderView;
import com.vondear.rxtools.RxAppTool;

public class AboutActivity extends BaseActivity {
    private HeaderView headerView;
    private TextView tv_about = null;
    /**启动活动
     */
    public static void lauch(Context context){
        // Builds an explicit intent for this screen and starts it from the given context.
        Intent intent=new Intent();
        intent.setClass(context,AboutActivity.class);
        context.startActivity(intent);
    }


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View view = LayoutInflater.from(this).inflate(R.layout.activity_about, null,false);
        setContentView(view);

        headerView = (HeaderView) findViewById(R.id.header_view);
        tv_about = (TextView) findViewById(R.id.tv_about);

        String code = RxAppTool.getAppVersionName(this);
        // With a version name of 2.3, for example, the title reads HappyChat V2.3.
        tv_about.setText("HappyChat V"+code);

        // 用户协议
        TextView tv_about_content = (TextView) findViewById(R.id.tv_about_content);
        //下划线
        tv_about_content.getPaint().setFlags(Paint. UNDERLINE_TEXT_FLAG);
        //无锯齿
        tv_about_content.getPaint().setAntiAlias(true);
        // The underline flag set above replaces all other paint flags, which is why anti-aliasing
        // is turned back on afterwards. Tapping the text opens the agreement page.
        tv_about_content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HtmlUseActivity.lauch(mActivity);
            }
        });

        headerView.setOnButtonClickListener(new HeaderView.OnButtonClickListener() {
            @Override
            public void onClickBack() {
                finish();
            }

            @Override
            public void onClickSearch() {

            }

            @Override
            public void onClickSaveOrAdd(View view) {

            }
        });
    }
}
