package com.talnoria.jpzkxlim.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hyphenate.chatuidemo.ui.BaseActivity;
import com.talnoria.jpzkxlim.R;

/**
 * The welcome screen (the signed-out home): the app's name and two ways to sign in, with a
 * password (LoginXActivity) or with an SMS code (LoginXMsgActivity, which also leads to
 * registration). The login screens finish this one through AppManager once signed in.
 */
public class WeLoginActivity extends BaseActivity implements View.OnClickListener {

    private Button passwordButton;
    private Button smsButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER_HORIZONTAL);
        root.setBackgroundColor(Color.WHITE);
        int pad = PlainScreens.dp(this, 32);
        root.setPadding(pad, PlainScreens.dp(this, 120), pad, pad);

        TextView name = PlainScreens.text(this, getString(R.string.app_name), 30);
        name.setTextColor(getResources().getColor(R.color.color_theme));
        name.setGravity(Gravity.CENTER);
        root.addView(name, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        TextView slogan = PlainScreens.text(this, "欢迎使用", 16);
        slogan.setGravity(Gravity.CENTER);
        root.addView(slogan, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.topMargin = PlainScreens.dp(this, 48);
        passwordButton = PlainScreens.button(this, "密码登录", this);
        root.addView(passwordButton, lp);
        LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp2.topMargin = PlainScreens.dp(this, 16);
        smsButton = PlainScreens.button(this, "验证码登录 / 注册", this);
        root.addView(smsButton, lp2);
        setContentView(root);
    }

    @Override
    public void onClick(View v) {
        if (v == passwordButton) {
            startActivity(new Intent(this, LoginXActivity.class));
        } else if (v == smsButton) {
            startActivity(new Intent(this, LoginXMsgActivity.class));
        }
    }
}
