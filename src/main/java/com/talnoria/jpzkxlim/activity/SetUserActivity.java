/*
 * Shows the signed-in user's profile (name, number, avatar) and routes taps to editing screens,
 * avatar replacement and logout. The profile arrives as a serializable extra and is replaced
 * whenever update() refetches it with the stored token. An avatar change runs in steps: a chooser
 * picks camera or gallery; the camera result, or a UCrop square crop of a gallery image, comes
 * back through onActivityResult; updateFile uploads the file, updatehead registers the returned
 * name, and update() redraws the screen. Logout clears the token, signs out of the chat helper,
 * empties the local caches and opens the login screen.
 */
package com.talnoria.jpzkxlim.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.Gson;
import com.hyphenate.EMCallBack;
import com.hyphenate.chatuidemo.DemoHelper;
import com.hyphenate.chatuidemo.cache.ChatListManager;
import com.hyphenate.chatuidemo.cache.FriendsCacheManager;
import com.hyphenate.chatuidemo.cache.GroupListManager;
import com.hyphenate.chatuidemo.cache.GusNCacheManager;
import com.hyphenate.chatuidemo.cache.UserCacheManager;
import com.hyphenate.chatuidemo.ui.BaseActivity;
import com.hyphenate.easeui.widget.EaseImageView;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.tools.ToastManage;
import com.talnoria.jpzkxlim.R;
import com.talnoria.jpzkxlim.bean.UserBean;
import com.talnoria.jpzkxlim.cache.ImgChatManager;
import com.talnoria.jpzkxlim.cache.NoDisturbChatManager;
import com.talnoria.jpzkxlim.dialog.HeadDialog;
import com.talnoria.jpzkxlim.dialog.PublicDialog;
import com.talnoria.jpzkxlim.service.RequestBuilderUtil;
import com.talnoria.jpzkxlim.service.RequestService;
import com.talnoria.jpzkxlim.utils.LogUtils;
import com.talnoria.jpzkxlim.utils.RealPathFromUriUtils;
import com.talnoria.jpzkxlim.utils.ShareTokenUtils;
import com.talnoria.jpzkxlim.utils.ToolsUtils;
import com.talnoria.jpzkxlim.view.IosPickBottomDialog;
import com.talnoria.jpzkxlim.view.TitleBar;
import com.vondear.rxtools.RxPhotoTool;
import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;

/**
 * Handles every click itself through onClick, which switches on view id, so each clickable view
 * must be registered with setOnClickListener(this).
 */
public class SetUserActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = "SetUserActivity";

    /**
     * Puts the profile in under the key "UserBean.DbBean", which onCreate reads back with
     * getSerializableExtra, so the two keys must stay identical.
     */
    public static void lauch(Context context, UserBean.DbBean dbBean) {
        Intent intent = new Intent();
        intent.setClass(context, SetUserActivity.class);
        intent.putExtra("UserBean.DbBean", dbBean);
        context.startActivity(intent);
    }

    /**
     * Profile currently on screen; null if the activity was started without the extra, and
     * replaced by update() after each successful refetch.
     */
    private UserBean.DbBean dbBean = null;
    private TextView tv_mine_name = null;
    private TextView tv_mine_num = null;
    private EaseImageView iv_mine_head = null;

    /**
     * Bound only when a profile was passed in, which is why update() null-checks both before
     * writing to them.
     */
    private TextView name = null;
    private TextView mobile = null;


    /**
     * Request codes the camera picker, gallery result and local-crop branch come back with in
     * onActivityResult.
     */
    private static final int REQUEST_SAOMA_IMG = 3;
    private static final int REQUEST_SAOMA_PZ = 5001;
    private static final int REQUEST_SAOMA_XC = 5002;

    /**
     * Child screens must finish with setResult using this same value as the result code, because
     * onActivityResult handles these two only when requestCode equals resultCode.
     */
    public static final int REQUEST_M = 233;
    public static final int REQUEST_MODI = 23;


    /**
     * Reset to null on dismiss, so the null check in showHeadDialog lets the viewer open again
     * later but never twice at once.
     */
    private HeadDialog headDialog = null;//头像展示
    private PublicDialog dialogexit = null;//退出确认

    /**
     * Bare file names that getFilePath joins onto filePath; fileheadNewname is the crop output
     * that is later uploaded.
     */
    private String fileheadname = "ide.jpg";
    private String fileheadNewname = "newide.jpg";

    /**
     * Default image folder under external storage; onCreate falls back to the storage root when
     * ToolsUtils.getImagePath returns empty for this path.
     */
    private String filePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/jpzkxlim/";

    private TitleBar titleBar;
    private TextView line_bottom;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View view = LayoutInflater.from(this).inflate(R.layout.activity_personal_setting_new, null, false);
        setContentView(view);


        // May be null; everything below that reads the profile is guarded by the null check that
        // follows.
        dbBean = (UserBean.DbBean) getIntent().getSerializableExtra("UserBean.DbBean");
        line_bottom = findViewById(R.id.line_bottom);
        tv_mine_name = findViewById(R.id.tv_mine_name);
        tv_mine_num = findViewById(R.id.tv_mine_num);
        iv_mine_head = findViewById(R.id.iv_mine_head);
        iv_mine_head.setOnClickListener(this);
        line_bottom.setOnClickListener(this);
        findViewById(R.id.ivBack).setOnClickListener(this);
        // Without a profile only the avatar, logout row and back button get listeners, so the
        // name, phone, password, QR-code and add-me rows do nothing on tap.
        if (dbBean != null) {
            tv_mine_name.setText(dbBean.getUser_name());
            tv_mine_num.setText(dbBean.getIdcard());
            RequestOptions options = new RequestOptions()
                    .placeholder(R.mipmap.ic_set_head)
                    .dontAnimate();
            // The placeholder shows until Glide finishes loading, and stays if the portrait URL is
            // empty or fails.
            Glide.with(this).load(dbBean.getPortrait()).apply(options).into(iv_mine_head);

            name = findViewById(R.id.tv_view_content);
            mobile = findViewById(R.id.tv_view_contentone);
            findViewById(R.id.line_setuser_setname).setOnClickListener(this);
            findViewById(R.id.line_setuser_setphone).setOnClickListener(this);
            findViewById(R.id.line_setuser_setpass).setOnClickListener(this);
            findViewById(R.id.line_setuser_setqrcode).setOnClickListener(this);
            findViewById(R.id.line_setuser_addme).setOnClickListener(this);
        }
        // Runs after the profile is drawn and changes only where later crop output is written.
        if(TextUtils.isEmpty(ToolsUtils.getImagePath(filePath))){
            filePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/";
        }
    }

    @Override
    protected boolean setStatusBar() {
        // Colors the status bar with the main theme color.
        setStatusBar(ContextCompat.getColor(this, R.color.colormain));
        return false;
    }

    /**
     * Shows the full avatar; any exception while building or showing the dialog is printed and
     * swallowed.
     */
    private void showHeadDialog() {
        try {
            if (dbBean != null && headDialog == null) {
                headDialog = new HeadDialog(this, dbBean.getPortrait());
                headDialog.show();
                headDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        headDialog = null;
                    }
                });
                headDialog.setCanceledOnTouchOutside(true);
            }
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            //修改密码
            case R.id.line_setuser_setpass:
                if (dbBean != null) {
                    ResetXActivity.lauch(mActivity, dbBean);
                }
                break;
            //个人头像
            case R.id.iv_mine_head:
                showChooseDialog();
                break;
            //昵称
            case R.id.line_setuser_setname:
                if (dbBean != null) {
                    ModifyActivity.lauch(mActivity, dbBean);
                }
                break;
            //手机号
            case R.id.line_setuser_setphone:
                if (dbBean != null) {
                    ModifyMActivity.lauch(mActivity, dbBean);
                }
                break;
            //我的二维码
            case R.id.line_setuser_setqrcode:
                if (dbBean != null) {
                    QrCodeActivity.lauch(mActivity, dbBean);
                }
                break;
            //加我方式
            case R.id.line_setuser_addme:
                // Unlike the other rows this passes dbBean without a check, but the row only has a
                // listener when dbBean was non-null in onCreate.
                AddMineActivity.lauch(mActivity, dbBean);
                break;
            case R.id.line_bottom:
                setIsExit();
                break;
            case R.id.ivBack:
                finish();
                break;
        }
    }

    /**
     * The null guard stops a second confirmation dialog stacking on the first; dismissal resets
     * the field.
     */
    private void setIsExit() {
        if (dialogexit == null) {
            dialogexit = new PublicDialog(mActivity, "温馨提示", "确定要退出吗?");
            dialogexit.setClicklistener(new PublicDialog.OnListener() {
                @Override
                public void doConfirm() {
                    // The token is cleared before logout starts, so update() and updatehead see an
                    // empty token from here on.
                    ShareTokenUtils.setCleanToken(SetUserActivity.this);
                    logout();
                }

                @Override
                public void doCancel() {
                }
            });
            dialogexit.show();
            dialogexit.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    dialogexit = null;
                }
            });
        }
    }

    private void showChooseDialog() {
        // A new chooser is built on every tap; index 0 opens the camera, and any other index opens
        // the device gallery.
        final IosPickBottomDialog iosPickBottomDialog = new IosPickBottomDialog(mActivity);
        iosPickBottomDialog.setTitle("选择方式");
        iosPickBottomDialog.show(new String[]{"拍照", "从相册选择"});
        iosPickBottomDialog.setOnSelectedListener(new IosPickBottomDialog.OnSelectedListener() {
            @Override
            public void onSelected(int index) {
                if (index == 0) {
                    openCamera();
                } else {
                    RxPhotoTool.openLocalImage(mActivity);
                }
            }
        });
    }

    /**
     * Takes a photo, crops it square and compresses it; the picker reports back with
     * REQUEST_SAOMA_PZ, whose branch uploads the compressed file.
     */
    public void openCamera() {
        PictureSelector.create(this)
                .openCamera(PictureMimeType.ofImage())
                .enableCrop(true)
                .compress(true)
                .withAspectRatio(1, 1)
                .minimumCompressSize(100)
                .forResult(REQUEST_SAOMA_PZ);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogUtils.e(TAG, "resultCode:" + resultCode + "~~~~requestCode:" + requestCode);
        // For example, ModifyActivity finishing with setResult(23, data) for request 23 lands
        // here; the "name" extra is only logged, and update() reloads everything from the server.
        if (requestCode == resultCode) {
            if (data != null && requestCode == REQUEST_MODI) {
                String code = data.getStringExtra("name");
                LogUtils.e(TAG, "code:" + code);
                update();

            } else if (data != null && requestCode == REQUEST_M) {
                String code = data.getStringExtra("name");
                LogUtils.e(TAG, "code:" + code);
                update();
            }
        } else {
            // Checked before the RESULT_OK test, because a crop error never carries RESULT_OK and
            // would otherwise be dropped silently.
            if (requestCode == UCrop.REQUEST_CROP && resultCode == UCrop.RESULT_ERROR) {
                showToast("裁剪失败");
            }
            if (resultCode == RESULT_OK) {
                switch (requestCode) {
                    case REQUEST_SAOMA_IMG: //处理裁剪后的图片
                        try {
                            // Decodes the crop output file and shows it locally; nothing is
                            // uploaded in this branch.
                            Bitmap bitmap = ToolsUtils.getFilePathUri(getFilePath(fileheadNewname), this);
                            if (bitmap != null) {
                                iv_mine_head.setImageBitmap(bitmap);
                            }
                        } catch (Exception ee) {
                            ee.printStackTrace();
                        }
                        break;
                    case REQUEST_SAOMA_PZ:
                        try {
                            // Acts only when exactly one item came back; zero or several items
                            // leave the avatar unchanged without any message.
                            List<LocalMedia> selectList = PictureSelector.obtainMultipleResult(data);
                            if (selectList.size() == 1) {
                                // Uses the compressed path because openCamera enabled compression;
                                // a path pointing at no file shows the "no image read" toast
                                // instead.
                                File file = new File(selectList.get(0).getCompressPath());
                                if (file != null && file.exists()) {
                                    updateFile(file);
                                } else {
                                    ToastManage.s(this, "未读取到图片");
                                }
                            }
                        } catch (Exception ee) {
                            LogUtils.e(TAG, "" + ee.toString());
                            ee.printStackTrace();
                        }
                        break;
                    case UCrop.REQUEST_CROP: //处理裁剪后的图片
                        try {
                            // UCrop wrote its output to the destination setImgPath chose,
                            // getFilePath(fileheadNewname), so the same path is rebuilt here and
                            // uploaded.
                            File fileone = new File(getFilePath(fileheadNewname));
                            if (fileone != null) {
                                updateFile(fileone);
                            }
                        } catch (Exception ee) {
                            ee.printStackTrace();
                        }
                        break;
                    case UCrop.RESULT_ERROR: //裁剪异常处理
                        try {
                            showToast("裁剪失败");
                        } catch (Exception ee) {
                            LogUtils.e(TAG, "" + ee.toString());
                            ee.printStackTrace();
                        }
                        break;
                    case REQUEST_SAOMA_XC:
                        try {
                            // Gallery picks are not uploaded directly; setImgPath first sends them
                            // through UCrop, whose result returns as UCrop.REQUEST_CROP.
                            setImgPath(data);
                        } catch (Exception ee) {
                            LogUtils.e(TAG, "" + ee.toString());
                            ee.printStackTrace();
                        }
                        break;
                }
            }
        }
    }

    /**
     * Turns the picked content URI into a file path, rejects images whose size check fails, and
     * starts a square crop into the fixed output file.
     */
    private void setImgPath(Intent data) {
        String isImgPath = RealPathFromUriUtils.getRealPathFromUri(this, data.getData());
        /**
         * 可以通过判断图片大小 进行处理 比如 裁剪掉过小图片
         */
        try {
            // Exceptions while reading the size are printed and ignored, so the crop still starts
            // when the size cannot be read.
            int[] imgwh = RealPathFromUriUtils.getImageWidthHeight(isImgPath);
            if (imgwh != null && imgwh.length > 0) {
                // A first value of zero or less shows the "image too small" toast and stops before
                // any crop begins.
                if (imgwh[0] <= 0) {
                    showToast("图片小不能选择");
                    return;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        File file = new File(isImgPath);
        // From API 24 a raw file URI cannot be handed to another component, so a content URI is
        // built through FileProvider; the authority string must match the provider declared in the
        // manifest. Older versions reuse the picker's own URI.
        if (file != null && Build.VERSION.SDK_INT >= 24) {
            //如果在Android7.0以上,使用FileProvider获取Uri
            Uri imageUri = FileProvider.getUriForFile(mActivity, "com.talnoria.jpzkxlim.provider", new File(isImgPath));
            setUcrop(imageUri, Uri.parse("file:///" + getFilePath(fileheadNewname)));
        } else {
            setUcrop(data.getData(), Uri.parse("file:///" + getFilePath(fileheadNewname)));
            //otherwise使用原来的
        }
    }

    /**
     * Crops to a 1:1 ratio capped at 800x800 pixels; UCrop delivers its result back here with
     * UCrop.REQUEST_CROP.
     */
    private void setUcrop(Uri one, Uri two) {
        UCrop.of(one, two)
                .withAspectRatio(1, 1)
                .withMaxResultSize(800, 800)
                .start(mActivity);
    }

    /**
     * Plain concatenation, so filePath must end with a slash; for example
     * "/storage/emulated/0/jpzkxlim/" + "newide.jpg".
     */
    public String getFilePath(String name) {
        return filePath + name;
    }


    /**
     * First step of the avatar change: the loading dialog opened here is closed by onError below
     * or by updatehead, which receives the uploaded image name on success.
     */
    public void updateFile(File file) {
        showLogdingDialog("上传中,请稍后...");
        ToolsUtils.upImg(this, file.getPath(), new ToolsUtils.OnCallback() {
            @Override
            public void onSuccess(String name) {
                updatehead(name);
            }

            @Override
            public void onError() {
                dismissLogdingDialog();
                showToast("上传失败");
            }
        });
    }

    public void updatehead(String file) {
        // With no token the dialog is closed and no request is sent, so the avatar silently stays
        // unchanged.
        String token = ShareTokenUtils.getToken(mActivity);
        if (TextUtils.isEmpty(token)) {
            dismissLogdingDialog();
        } else {
            RequestService.Request req = RequestBuilderUtil.requestupPortrait(token, file);
            RequestService.getInstance(mActivity).requestData(req, new Callback.CacheCallback<String>() {

                @Override
                public boolean onCache(String result) {
                    return false;
                }

                @Override
                public void onSuccess(String result) {
                    // The loading dialog closes before parsing, so it disappears even when the
                    // body is empty or not valid JSON.
                    dismissLogdingDialog();
                    LogUtils.e(TAG, result);
                    if (!TextUtils.isEmpty(result)) {
                        try {
                            JSONObject jsonObject1 = new JSONObject(result);
                            // Code "200" refetches the profile so the new avatar appears; "502"
                            // shows the message and sends the user to log in again; any other code
                            // only shows the server message.
                            if ("200".equals(jsonObject1.getString("code"))) {
                                update();
                            } else if ("502".equals(jsonObject1.getString("code"))) {
                                showToast(jsonObject1.getString("message"));
                                ToolsUtils.overdueLogin(mActivity);
                            } else {
                                showToast(jsonObject1.getString("message"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        showToast("请求失败");
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    // Network failures close the dialog and are only logged; the user gets no
                    // toast on this path.
                    dismissLogdingDialog();
                    if (ex != null && !TextUtils.isEmpty(ex.getMessage()))
                        LogUtils.e(TAG, "异常 result:" + ex.getMessage());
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

    /**
     * Reloads the profile with the stored token and redraws every field; with no token it blanks
     * the name and number and sends nothing.
     */
    public void update() {
        String token = ShareTokenUtils.getToken(mActivity);
        if (TextUtils.isEmpty(token)) {
            tv_mine_name.setText("");
            tv_mine_num.setText("");
        } else {
            RequestService.Request req = RequestBuilderUtil.requestUserInfo(token);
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
                            if ("200".equals(jsonObject1.getString("code"))) {
                                Gson gson = new Gson();
                                // The whole body is mapped onto UserBean, and the screen changes
                                // only when data and its db object are both present.
                                UserBean loginBean = gson.fromJson(result, UserBean.class);
                                if (loginBean != null && loginBean.getData() != null && loginBean.getData().getDb() != null) {
                                    // Replacing dbBean means later taps on the editing rows pass
                                    // the fresh profile to the next screen.
                                    dbBean = loginBean.getData().getDb();
                                    tv_mine_name.setText(dbBean.getUser_name());
                                    tv_mine_num.setText(dbBean.getIdcard());
                                    RequestOptions options = new RequestOptions()
                                            .placeholder(R.mipmap.ic_set_head)
                                            .dontAnimate();
                                    try {
                                        // Failures of the Glide call itself are caught and printed
                                        // so the remaining fields still update.
                                        Glide.with(SetUserActivity.this.mActivity).load(dbBean.getPortrait()).into(iv_mine_head);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    // Keeps the locally cached id, name and portrait in step with
                                    // what the server just returned.
                                    UserCacheManager.saveLogin(dbBean.getUser_id(), dbBean.getUser_name(), dbBean.getPortrait());
                                    if (name != null) {
                                        name.setText(dbBean.getUser_name());
                                    }
                                    if (mobile != null) {
                                        mobile.setText(dbBean.getMobile());
                                    }
                                }
                            } else if ("502".equals(jsonObject1.getString("code"))) {
                                showToast(jsonObject1.getString("message"));
                                ToolsUtils.overdueLogin(mActivity);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    if (ex != null && !TextUtils.isEmpty(ex.getMessage()))
                        LogUtils.e(TAG, "异常 result:" + ex.getMessage());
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

    /**
     * 退出登录
     */
    private void logout() {
        // Touching outside does not close the progress dialog, so it stays until a logout callback
        // dismisses it.
        final ProgressDialog pd = new ProgressDialog(this);
        String st = getResources().getString(R.string.Are_logged_out);
        pd.setMessage(st);
        pd.setCanceledOnTouchOutside(false);
        pd.show();
        // Both callbacks post their UI work through runOnUiThread before touching views or
        // starting activities.
        DemoHelper.getInstance().logout(true, new EMCallBack() {

            @Override
            public void onSuccess() {
                // Empties every local cache of users, groups, friends, chat lists, no-disturb
                // settings and images before the UI step, so the next account starts with none of
                // this data.
                UserCacheManager.getDeleAll();
                UserCacheManager.getDeleGroupUsers();
                GusNCacheManager.deleAll();
                GroupListManager.deleAll();
                FriendsCacheManager.deleAll();
                ChatListManager.deleOnLineAll();
                ChatListManager.deleRoofAll();
                NoDisturbChatManager.deleAll();
                ImgChatManager.deleAll();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        pd.dismiss();
                        // show login screen
                        ShareTokenUtils.setCleanToken(SetUserActivity.this);
                        // Opens the login screen, then ToolsUtils.setMainHome, then finishes this
                        // screen.
                        startActivity(new Intent(SetUserActivity.this, WeLoginActivity.class));
                        ToolsUtils.setMainHome(SetUserActivity.this);
                        finish();
                    }
                });
            }

            @Override
            public void onProgress(int progress, String status) {

            }


            @Override
            public void onError(int code, String message) {
                // On failure the user is still taken to the login screen with the token cleared,
                // but the local caches are left as they were; the toast reports that unbinding
                // failed.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ShareTokenUtils.setCleanToken(SetUserActivity.this);
                        startActivity(new Intent(SetUserActivity.this, WeLoginActivity.class));
                        ToolsUtils.setMainHome(SetUserActivity.this);
                        finish();
                        pd.dismiss();
                        Toast.makeText(SetUserActivity.this, "解除绑定失败", Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });
    }
}
