/*
 * Shows another user's profile, looked up by id, and lets the viewer open the avatar, edit the
 * display name and application message, and send a friend request. onCreate binds the views and
 * calls update, which fetches the profile, stores it in dataBean and fills the views; most click
 * actions wait for that data. The child screens for name and message hand their values back
 * through onActivityResult into the name and remark fields. The add button runs addFrinds, which
 * sends a server application through addFrindldate and, only after the server answers "200", a
 * chat contact request on a background thread.
 */
package com.talnoria.jpzkxlim.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.Gson;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chatuidemo.DemoHelper;
import com.hyphenate.chatuidemo.cache.UserWebBean;
import com.hyphenate.chatuidemo.ui.BaseActivity;
import com.hyphenate.easeui.EaseUI;
import com.hyphenate.easeui.domain.EaseAvatarOptions;
import com.hyphenate.easeui.widget.EaseAlertDialog;
import com.hyphenate.easeui.widget.EaseImageView;
import com.talnoria.jpzkxlim.R;
import com.talnoria.jpzkxlim.dialog.HeadDialog;
import com.talnoria.jpzkxlim.service.RequestBuilderUtil;
import com.talnoria.jpzkxlim.service.RequestService;
import com.talnoria.jpzkxlim.utils.AppManager;
import com.talnoria.jpzkxlim.utils.LogUtils;
import com.talnoria.jpzkxlim.utils.ShareTokenUtils;
import com.talnoria.jpzkxlim.utils.ToolsUtils;
import com.talnoria.jpzkxlim.utils.UserUtils;
import com.talnoria.jpzkxlim.view.HeaderView;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;

/**
 * <p>
 * 点击用户之后进去的userDeta(有备注名可带添加)
 */
public class UserDetaXActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = "UserDetaXActivity";
    private TextView tv_mine_name = null;
    private TextView tv_mine_num = null;
    private EaseImageView iv_mine_head = null;
    /**
     * Holds the id passed as the "username" extra. It is the id sent in the profile request, the
     * name edit and the friend request.
     */
    private String user_id = "";
    /**
     * Null until update succeeds with data; while it is null, name editing and the avatar dialog
     * do nothing.
     */
    private UserWebBean.DataBean dataBean = null;
    /**
     * Set from the loaded profile, then replaced by whatever UserDetaSetActivity hands back.
     * addFrindldate sends its current value with the friend request.
     */
    private String name = "";
    /**
     * Application message read back under REQUEST_REMAKE and sent with the friend request; it
     * stays empty until a value comes back.
     */
    private String remark = "";
    private TextView textView = null;
    private TextView tv_remark = null;
    private HeadDialog headDialog = null;
    private ProgressDialog progressDialog = null;
    /**
     * addtype is the int passed at launch, 0 when the extra is missing. addType is the boolean
     * UserUtils.getAddType(addtype, dataBean) returns, and it stays false until update has loaded
     * the profile, so before then the add button only shows the refusal toast. currentType is the
     * text used in that toast.
     */
    private int addtype;
    private boolean addType;
    private String currentType;

    //添加好友留言功能
    private TextView tvApplymsg;
    private LinearLayout btnAdd;


    public static void lauch(Context context, String username, int addType) {
        Intent intent = new Intent();
        intent.setClass(context, UserDetaXActivity.class);
        intent.putExtra("username", username);
        // The activity is started without asking for a result, so nothing is returned to the
        // caller.
        intent.putExtra("addtype", addType);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View view = LayoutInflater.from(this).inflate(R.layout.activity_userdetax, null, false);
        setContentView(view);
        user_id = getIntent().getStringExtra("username");
        addtype = getIntent().getIntExtra("addtype", 0);
        HeaderView headerView = (HeaderView) findViewById(R.id.header_view);
        headerView.setOnButtonClickListener(new HeaderView.OnButtonClickListener() {
            @Override
            public void onClickBack() {
                finish();
            }

            @Override
            public void onClickSearch() {

            }

            @Override
            public void onClickSaveOrAdd(View v) {

            }
        });

        tv_mine_name = (TextView) findViewById(R.id.tv_mine_name);
        tv_mine_num = (TextView) findViewById(R.id.tv_mine_num);
        iv_mine_head = (EaseImageView) findViewById(R.id.iv_mine_head);
        iv_mine_head.setOnClickListener(this);
        findViewById(R.id.tv_userdeta_name).setOnClickListener(this);
        tvApplymsg = (TextView) findViewById(R.id.tv_userdeta_apply);
        tvApplymsg.setOnClickListener(this);
        EaseAvatarOptions avatarOptions = EaseUI.getInstance().getAvatarOptions();
        // Each option is applied only when it is non-zero, so a zero value keeps the view's own
        // setting.
        if (avatarOptions != null && (iv_mine_head instanceof EaseImageView)) {
            EaseImageView avatarView = iv_mine_head;
            if (avatarOptions.getAvatarShape() != 0)
                avatarView.setShapeType(avatarOptions.getAvatarShape());
            if (avatarOptions.getAvatarBorderWidth() != 0)
                avatarView.setBorderWidth(avatarOptions.getAvatarBorderWidth());
            if (avatarOptions.getAvatarBorderColor() != 0)
                avatarView.setBorderColor(avatarOptions.getAvatarBorderColor());
            if (avatarOptions.getAvatarRadius() != 0)
                avatarView.setRadius(avatarOptions.getAvatarRadius());
        }

        btnAdd = (LinearLayout) findViewById(R.id.btn_userdeta_add);
        btnAdd.setOnClickListener(this);

        // With no id the profile is never requested and dataBean stays null. Every click action
        // except the apply-message entry then does nothing.
        if (!TextUtils.isEmpty(user_id)) {
            update(user_id);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_mine_head:
                showHeadDialog();
                break;
            case R.id.tv_userdeta_name:
                // A non-friend gets mode "1", so the typed name only comes back here and is sent
                // later with the friend request. A friend gets "", so the new name is saved on the
                // server first. Either way it returns through onActivityResult with code 23.
                if (dataBean != null) {
                    if (!dataBean.IsFriend())
                        UserDetaSetActivity.lauch(this, name, user_id, "1");
                    else {
                        UserDetaSetActivity.lauch(this, name, user_id, "");
                    }
                }
                break;
            case R.id.tv_userdeta_apply:
                // The current remark is passed along; an edited remark is read back in
                // onActivityResult when both codes equal REQUEST_REMAKE.
                UserFrRemarkActivity.lauch(this, remark);
                break;

            case R.id.btn_userdeta_add:
                if (!TextUtils.isEmpty(user_id))
                    if (addType) {
                        addFrinds(user_id);
                    } else {
                        showToast("用户不允许通过" + currentType + "方式添加");
                    }
                break;
        }
    }

    private void showHeadDialog() {
        try {
            // headDialog is non-null while a dialog is open, which blocks a second one. The
            // dismiss listener clears it so the avatar can be opened again.
            if (dataBean != null && headDialog == null) {
                headDialog = new HeadDialog(this, dataBean.getPortrait());
                headDialog.show();
                headDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        headDialog = null;
                    }
                });
                headDialog.setCanceledOnTouchOutside(true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void addFrinds(String name) {
        // The parameter name holds the target user id and shadows the field; the field name is
        // still what addFrindldate sends.
        final String toAddUsername = name;
        // Adding oneself is refused before any request, by comparing the id with the logged-in
        // chat user.
        if (EMClient.getInstance().getCurrentUser().equals(toAddUsername)) {
            new EaseAlertDialog(mActivity, R.string.not_add_myself).show();
            return;
        }
        String user_id = name;
        LogUtils.e(TAG, "toAddUsername:" + toAddUsername);
        progressDialog = new ProgressDialog(mActivity);
        String stri = getResources().getString(R.string.Is_sending_a_request);
        progressDialog.setMessage(stri);
        // The dialog cannot be closed by an outside touch. It is dismissed in onError, in the
        // already-a-contact branch, and after addContact finishes or fails.
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();
        // The server application is sent first; the chat-side contact request below runs only from
        // onCompleted.
        addFrindldate(user_id, new AddContXActivity.AddCallback() {

            @Override
            public void onCompleted() {
                // If the local contact list already has the id, no chat request is sent. A
                // blacklisted id gets the already-in-contacts alert, and any other id gets the
                // already-a-friend alert.
                if (DemoHelper.getInstance().getContactList().containsKey(toAddUsername)) {
                    progressDialog.dismiss();
                    if (EMClient.getInstance().contactManager().getBlackListUsernames().contains(toAddUsername)) {
                        new EaseAlertDialog(mActivity, R.string.user_already_in_contactlist).show();
                        return;
                    }
                    new EaseAlertDialog(mActivity, R.string.This_user_is_already_your_friend).show();
                    return;
                }

                // addContact runs on a new thread, and each UI change is posted back with
                // runOnUiThread. On success AppManager is asked to finish AddContXActivity and
                // this screen.
                new Thread(new Runnable() {
                    public void run() {
                        try {
                            String s = getResources().getString(R.string.Add_a_friend);
                            EMClient.getInstance().contactManager().addContact(toAddUsername, s);
                            mActivity.runOnUiThread(new Runnable() {
                                public void run() {
                                    progressDialog.dismiss();
                                    String s1 = getResources().getString(R.string.send_successful);
                                    Toast.makeText(mActivity, s1, Toast.LENGTH_LONG).show();
                                    AppManager.getAppManager().finishActivity(AddContXActivity.class);
                                    AppManager.getAppManager().finishActivity(UserDetaXActivity.this);
                                }
                            });
                        } catch (final Exception e) {
                            mActivity.runOnUiThread(new Runnable() {
                                public void run() {
                                    progressDialog.dismiss();
                                    String s2 = getResources().getString(R.string.Request_add_buddy_failure);
                                    // The exception message is appended to the failure text shown
                                    // in the toast.
                                    Toast.makeText(mActivity, s2 + e.getMessage(), Toast.LENGTH_LONG).show();
                                }
                            });
                        }
                    }
                }).start();
            }

            @Override
            public void onError() {
                progressDialog.dismiss();
            }
        });

    }

    private void addFrindldate(String user_id, AddContXActivity.AddCallback delCallback) {
        String token = ShareTokenUtils.getToken(mActivity);
        // With an empty token no request is made and neither callback method runs.
        if (!TextUtils.isEmpty(token)) {
            // Sends the target id with the name and remark fields as they stand at this moment, so
            // values returned from the child screens are included.
            RequestService.Request req = RequestBuilderUtil.requestApplyFor(token, user_id, name, remark);
            RequestService.getInstance(mActivity).requestData(req, new Callback.CacheCallback<String>() {
                @Override
                public boolean onCache(String result) {
                    return false;
                }

                @Override
                public void onSuccess(String result) {
                    LogUtils.e(TAG, result);
                    if (!TextUtils.isEmpty(result)) {
                        try {
                            JSONObject jsonObject1 = new JSONObject(result);
                            // Only code "200" reaches onCompleted. Any other code, an unparsable
                            // body, an empty body or a network error calls onError instead; the
                            // first two also show a toast.
                            if ("200".equals(jsonObject1.getString("code"))) {
                                if (delCallback != null) {
                                    delCallback.onCompleted();
                                }
                            } else {
                                if (delCallback != null) {
                                    delCallback.onError();
                                }
                                showToast(jsonObject1.getString("message"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            if (delCallback != null) {
                                delCallback.onError();
                            }
                            showToast("请求失败");
                        }
                    } else if (delCallback != null) {
                        delCallback.onError();
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    if (delCallback != null) {
                        delCallback.onError();
                    }
                    if (ex != null && !TextUtils.isEmpty(ex.getMessage())) {
                        LogUtils.e("UserWeb", "异常 result:" + ex.getMessage());
                    }
                }

                @Override
                public void onCancelled(Callback.CancelledException cex) {
                }

                @Override
                public void onFinished() {
                }
            });

        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    public void update(String id) {
        String token = ShareTokenUtils.getToken(mActivity);
        // Without a token no request is made: the name is cleared and the default head image is
        // shown.
        if (TextUtils.isEmpty(token)) {
            tv_mine_name.setText("");
            iv_mine_head.setImageResource(R.mipmap.ic_set_head);
        } else {
            showLogdingDialog("加载中,请稍后");
            RequestService.Request req = RequestBuilderUtil.requestgetUserIdInfo(token, id);
            RequestService.getInstance(mActivity).requestData(req, new Callback.CacheCallback<String>() {
                @Override
                public boolean onCache(String result) {
                    return false;
                }

                @Override
                public void onSuccess(String result) {
                    dismissLogdingDialog();
                    LogUtils.e(TAG, result);
                    if (!TextUtils.isEmpty(result)) {
                        try {
                            JSONObject jsonObject1 = new JSONObject(result);
                            // On "200" the whole body is parsed again with Gson into UserWebBean;
                            // if it has no data, nothing on screen changes.
                            if ("200".equals(jsonObject1.getString("code"))) {
                                Gson gson = new Gson();
                                UserWebBean loginBean = gson.fromJson(result, UserWebBean.class);
                                if (loginBean != null) {
                                    if (loginBean.getData() != null) {
                                        dataBean = loginBean.getData();
                                        // The apply-message entry and the add button are shown
                                        // only for users who are not yet friends.
                                        if (!dataBean.IsFriend()) {
                                            tvApplymsg.setVisibility(View.VISIBLE);
                                            btnAdd.setVisibility(View.VISIBLE);
                                        } else {
                                            tvApplymsg.setVisibility(View.GONE);
                                            btnAdd.setVisibility(View.GONE);
                                        }
                                        name = dataBean.getUser_name();
                                        tv_mine_name.setText(name);
                                        tv_mine_num.setText(dataBean.getIdcard());
                                        // The placeholder shows while the portrait loads, and
                                        // dontAnimate skips the transition when it arrives.
                                        RequestOptions options = new RequestOptions().placeholder(R.mipmap.ic_set_head).dontAnimate();
                                        try {
                                            Glide.with(mActivity).load(dataBean.getPortrait()).apply(options).into(iv_mine_head);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        if (tv_mine_name != null) {
                                            tv_mine_name.setText(dataBean.getUser_name());
                                        }
                                        // This is the only place these two values are set, so the
                                        // add button's check depends on both the launch addtype
                                        // and the loaded profile.
                                        addType = UserUtils.getAddType(addtype, dataBean);
                                        currentType = UserUtils.getAddType(addtype);
                                    }
                                }
                            } else if ("502".equals(jsonObject1.getString("code"))) {
                                showToast(jsonObject1.getString("message"));
                                ToolsUtils.overdueLogin(mActivity);

                            } else {
                                showToast(jsonObject1.getString("message"));
                            }

                        } catch (JSONException e) {
                            // A malformed body is only logged; the loading dialog was already
                            // dismissed at the top of onSuccess.
                            e.printStackTrace();
                        }

                    } else {
                        dismissLogdingDialog();
                        showToast("请求失败");
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    dismissLogdingDialog();
                    if (ex != null && !TextUtils.isEmpty(ex.getMessage())) {
                        LogUtils.e(TAG, "异常 result:" + ex.getMessage());
                    }
                }

                @Override
                public void onCancelled(Callback.CancelledException cex) {

                }

                @Override
                public void onFinished() {

                }
            });

        }
    }

    private static final int REQUESTCODE = 1;
    public static final int REQUEST_REMAKE = 213;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogUtils.e(TAG, "resultCode:" + resultCode + "~~~~requestCode:" + requestCode);
        // Results are accepted only when the result code equals the request code, so a child
        // screen must return the code it was started with. UserDetaSetActivity uses 23 for both.
        if (requestCode == resultCode) {
            switch (resultCode) {
                case 23:
                    if (data != null) {
                        // The field is replaced even when the returned name is empty or missing;
                        // only the TextView update is skipped then. The new value is what the next
                        // name edit starts from and what the friend request sends.
                        name = data.getStringExtra("name");
                        if (tv_mine_name != null && !TextUtils.isEmpty(name)) {
                            tv_mine_name.setText(name);
                        }
                        LogUtils.e(TAG, "name:" + name);
                    }
                    break;
                case REQUEST_REMAKE:
                    if (data != null) {
                        // Stored for the next addFrindldate call and passed on the next launch of
                        // UserFrRemarkActivity.
                        remark = data.getStringExtra("remark");
                        if (tv_remark != null && !TextUtils.isEmpty(remark)) {
                            tv_remark.setText(remark);
                        }
                        LogUtils.e(TAG, "remark:" + remark);
                    }
                    break;
            }
        }
    }
}
