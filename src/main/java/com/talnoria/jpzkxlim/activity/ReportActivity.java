/*
 * Runs a report screen where the user ticks any of five reasons, types optional text, and submits
 * both for the id passed in the launch intent. onCreate reads the "userid" and "type" extras,
 * binds the five clickable rows, their check boxes and the text box, and hooks the header back
 * button to finish. Tapping the submit view joins the ticked reasons into a comma list and calls
 * setReport, which posts it with the saved login token. The response code then picks between
 * finishing on success, forcing a fresh login on 502, or showing the server's error text.
 */
package com.talnoria.jpzkxlim.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;

import com.hyphenate.chatuidemo.ui.BaseActivity;
import com.talnoria.jpzkxlim.R;
import com.talnoria.jpzkxlim.service.RequestBuilderUtil;
import com.talnoria.jpzkxlim.service.RequestService;
import com.talnoria.jpzkxlim.utils.LogUtils;
import com.talnoria.jpzkxlim.utils.ShareTokenUtils;
import com.talnoria.jpzkxlim.utils.ToolsUtils;
import com.talnoria.jpzkxlim.view.HeaderView;
import com.talnoria.jpzkxlim.view.TitleBar;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;

/**
 * 举报页面
 * */
public class ReportActivity  extends BaseActivity implements View.OnClickListener {
    private TitleBar titleBar;
    private CheckBox cb_report_one;
    private CheckBox cb_report_two;
    private CheckBox cb_report_three;
    private CheckBox cb_report_four;
    private CheckBox cb_report_five;
    private EditText edit_report=null;
    private Handler mhandler=new Handler();
    /**
     * Target of the report, overwritten in onCreate with the "userid" extra, which is null if the
     * launcher did not set it.
     */
    private String id="";
    /**
     * Only its emptiness is used: setReport sends type "2" when it is null or empty and "1"
     * otherwise.
     */
    private String type="";
    private HeaderView headerView;

    /**
     * Sets no "type" extra, so getStringExtra returns null in onCreate and the report goes out
     * with type "2".
     */
    public static void lauch(Context context,String id){
        Intent intent=new Intent();
        intent.setClass(context,ReportActivity.class);
        intent.putExtra("userid",id);
        context.startActivity(intent);
    }

    /**
     * Puts the same id into both extras, so a non-empty id makes setReport send type "1"; an empty
     * id would still give "2".
     */
    public static void lauchUser(Context context,String id){
        Intent intent=new Intent();
        intent.setClass(context,ReportActivity.class);
        intent.putExtra("userid",id);
        intent.putExtra("type",id);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        id = getIntent().getStringExtra("userid");
        type = getIntent().getStringExtra("type");
        View view= LayoutInflater.from(this).inflate(R.layout.activity_report,null,false);
        setContentView(view);
        headerView = (HeaderView) view.findViewById(R.id.header_view);
        headerView.setOnButtonClickListener(new HeaderView.OnButtonClickListener() {
            @Override
            public void onClickBack() {
                ReportActivity.this.finish();
            }

            @Override
            public void onClickSearch() {

            }

            @Override
            public void onClickSaveOrAdd(View view) {

            }
        });
        try {
            // Keeps the keyboard hidden when the screen opens and shrinks the layout when it
            // appears; a failure here is only logged and the screen still loads.
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Each whole reason row is clickable, so a tap anywhere on it reaches onClick and flips
        // the matching check box.
        findViewById(R.id.line_report_one).setOnClickListener(this);
        findViewById(R.id.line_report_two).setOnClickListener(this);
        findViewById(R.id.line_report_three).setOnClickListener(this);
        findViewById(R.id.line_report_four).setOnClickListener(this);
        findViewById(R.id.line_report_five).setOnClickListener(this);
        findViewById(R.id.tv_report).setOnClickListener(this);
        cb_report_one=(CheckBox)findViewById(R.id.cb_report_one);
        cb_report_two=(CheckBox)findViewById(R.id.cb_report_two);
        cb_report_three=(CheckBox)findViewById(R.id.cb_report_three);
        cb_report_four=(CheckBox)findViewById(R.id.cb_report_four);
        cb_report_five=(CheckBox)findViewById(R.id.cb_report_five);
        edit_report=(EditText)findViewById(R.id.edit_report);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.left_layout:
                finish();
                break;
            case R.id.cb_report_one:
            case R.id.line_report_one:
                // Flips the box: a checked box becomes unchecked and an unchecked one becomes
                // checked.
                cb_report_one.setChecked(cb_report_one.isChecked()?false:true);
                break;
            case R.id.cb_report_two:
            case R.id.line_report_two:
                cb_report_two.setChecked(cb_report_two.isChecked()?false:true);
                break;
            case R.id.cb_report_three:
            case R.id.line_report_three:
                cb_report_three.setChecked(cb_report_three.isChecked()?false:true);
                break;
            case R.id.cb_report_four:
            case R.id.line_report_four:
                cb_report_four.setChecked(cb_report_four.isChecked()?false:true);
                break;
            case R.id.cb_report_five:
            case R.id.line_report_five:
                cb_report_five.setChecked(cb_report_five.isChecked()?false:true);
                break;
            case R.id.tv_report:
                // Builds the reason list in fixed order 1 to 5, adding a comma only after the
                // first entry; with boxes one, three and five ticked it goes "1", then "1,3", then
                // "1,3,5", and with none ticked it stays empty.
                String tags="";
                if(cb_report_one.isChecked()){
                    tags="1";
                }
                if(cb_report_two.isChecked()){
                    if(TextUtils.isEmpty(tags)){
                        tags="2";
                    }else{
                        tags=tags+",2";
                    }
                }
                if(cb_report_three.isChecked()){
                    if(TextUtils.isEmpty(tags)){
                        tags="3";
                    }else{
                        tags=tags+",3";
                    }
                }
                if(cb_report_four.isChecked()){
                    if(TextUtils.isEmpty(tags)){
                        tags="4";
                    }else{
                        tags=tags+",4";
                    }
                }
                if(cb_report_five.isChecked()){
                    if(TextUtils.isEmpty(tags)){
                        tags="5";
                    }else{
                        tags=tags+",5";
                    }
                }
                String content=edit_report.getText().toString();
                // A report needs at least a reason or some text; either one alone is enough to
                // submit.
                if(TextUtils.isEmpty(tags) && TextUtils.isEmpty(content)){
                    showToast("请填写信息");
                    return;
                }
                setReport(tags,content);
                break;
        }
    }

    private void setReport(String tags, String content) {
        // With no saved token the method returns at once: no dialog is shown, no request is sent
        // and the user gets no message.
        String token= ShareTokenUtils.getToken(this);
        if(!TextUtils.isEmpty(token)){
            showLogdingDialog("上传中,请稍后");
            String typeUserid="";
            if(TextUtils.isEmpty(type)){
                typeUserid="2";
            }else{
                typeUserid="1";
            }
            // Sends the target id, the comma-joined reasons, the free text and the type chosen
            // above in one request.
            RequestService.Request req= RequestBuilderUtil.requestInfoRm(token,id,tags,content,typeUserid);
            RequestService.getInstance(this).requestData(req, new Callback.CacheCallback<String>() {
                @Override
                public boolean onCache(String s) {
                    return false;
                }

                @Override
                public void onSuccess(String result) {
                   // The dialog is closed before parsing so it goes away even when the body is
                   // empty or the JSON fails to parse.
                   dismissLogdingDialog();
                    try {
                        LogUtils.e("Report","result:"+result);
                        if(!TextUtils.isEmpty(result)){
                            JSONObject jsonObject=new JSONObject(result);
                            String code = jsonObject.getString("code").toString();
                            // Only the string "200" counts as success; the toast is shown and the
                            // screen closes.
                            if("200".equals(code)){
                                showToast("举报成功");
                                finish();
                            }else if("502".equals(jsonObject.getString("code"))){
                                showToast(jsonObject.getString("message"));
                                ToolsUtils.overdueLogin(mActivity);
                            }else{
                                // Other codes read the "msg" key, not "message"; if it is missing,
                                // getString throws a JSONException that is caught and only logged,
                                // so no toast appears.
                                showToast(jsonObject.getString("msg").toString());
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }

                @Override
                public void onError(Throwable throwable, boolean b) {
               dismissLogdingDialog();
                    // Errors are only logged; the user sees the dialog close with no message, and
                    // the screen stays open for another try.
                    if(throwable!=null&&!TextUtils.isEmpty(throwable.getMessage())) {
                        LogUtils.e("Report异常", "result:" + throwable.getMessage());
                    }
                }

                @Override
                public void onCancelled(Callback.CancelledException e) {
                // Closes the dialog so a cancelled request does not leave it on screen.
                dismissLogdingDialog();
                }

                @Override
                public void onFinished() {

                }
            });
        }
    }
}
