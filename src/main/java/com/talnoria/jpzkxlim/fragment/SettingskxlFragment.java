/*
 * Shows the signed-in user's profile header and settings actions, and handles changing the
 * portrait, QR scanning, clearing the image cache and logging out. onActivityCreated binds the
 * views and routes every click to onClick. update() runs on each onResume, so the header is
 * reloaded from the server each time the fragment is shown. dbBean is filled by update and then
 * read by the portrait dialog and the profile editor. A new portrait comes from PictureSelector
 * (camera, cropped and compressed) or from a gallery pick cropped by UCrop. Either way the file
 * goes through updateFile, then updatehead, then update again. Crop output is always written to
 * getFilePath(fileheadNewname).
 */
package com.talnoria.jpzkxlim.fragment;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.hyphenate.EMCallBack;
import com.hyphenate.chatuidemo.DemoHelper;
import com.hyphenate.chatuidemo.cache.GroupListManager;
import com.hyphenate.chatuidemo.cache.GusNCacheManager;
import com.hyphenate.chatuidemo.cache.UserCacheManager;
import com.hyphenate.chatuidemo.cache.UserWebBean;
import com.hyphenate.easeui.widget.EaseImageView;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.tools.ToastManage;
import com.talnoria.jpzkxlim.Base.BaseFragment;
import com.talnoria.jpzkxlim.MainXActivity;
import com.talnoria.jpzkxlim.R;
import com.talnoria.jpzkxlim.activity.AboutActivity;
import com.talnoria.jpzkxlim.activity.AddContXActivity;
import com.talnoria.jpzkxlim.activity.AuxiliaryActivity;
import com.talnoria.jpzkxlim.activity.LoginMarkActivity;
import com.talnoria.jpzkxlim.activity.MsgXActivity;
import com.talnoria.jpzkxlim.activity.SetUserActivity;
import com.talnoria.jpzkxlim.activity.UserDetaXActivity;
import com.talnoria.jpzkxlim.activity.UserProfileXActivity;
import com.talnoria.jpzkxlim.activity.WeLoginActivity;
import com.talnoria.jpzkxlim.bean.QrCodeBean;
import com.talnoria.jpzkxlim.bean.UserBean;
import com.talnoria.jpzkxlim.cache.ProvinceAreaHelper;
import com.talnoria.jpzkxlim.dialog.HeadDialog;
import com.talnoria.jpzkxlim.dialog.PublicDialog;
import com.talnoria.jpzkxlim.service.RequestBuilderUtil;
import com.talnoria.jpzkxlim.service.RequestService;
import com.talnoria.jpzkxlim.utils.GlideCacheUtil;
import com.talnoria.jpzkxlim.utils.LogUtils;
import com.talnoria.jpzkxlim.utils.RealPathFromUriUtils;
import com.talnoria.jpzkxlim.utils.ShareTokenUtils;
import com.talnoria.jpzkxlim.utils.ToolsUtils;
import com.talnoria.jpzkxlim.view.IosPickBottomDialog;
import com.superrtc.ContextUtils;
import com.vondear.rxtools.RxAppTool;
import com.vondear.rxtools.RxPhotoTool;
import com.vondear.rxtools.model.Banbeiinfo;
import com.vondear.rxtools.view.dialog.RxDialogChooseImage;
import com.xheng.xoss.UpdateUtil;
import com.yalantis.ucrop.UCrop;
import com.zxing.activity.CaptureActivity;

import java.io.File;
import java.util.List;

import kr.co.namee.permissiongen.PermissionFail;
import kr.co.namee.permissiongen.PermissionGen;
import kr.co.namee.permissiongen.PermissionSuccess;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;

/**
 * One listener instance handles every row on the page, and onClick tells them apart by view id.
 */
public class SettingskxlFragment extends BaseFragment implements View.OnClickListener {

    private static final String TAG = "SettingskxlFragment";
    /**
     * Holds the host cast to MainXActivity, so any other host fails with ClassCastException.
     * onSaveInstanceState also reads its isConflict flag.
     */
    private MainXActivity activity;
    private static final int REQUEST_SAOMA = 2323;
    /**
     * When a result arrives with this code, onActivityResult shows the cropped file from
     * getFilePath(fileheadNewname) in the header image.
     */
    private static final int REQUEST_SAOMA_IMG = 3;

    private LinearLayout llAFunction;
    private LinearLayout llAboutUs;
    private LinearLayout llCcache;
    private LinearLayout llMark;

    private TextView tvUpdateHeader;
    /**
     * The extra key that onActivityResult reads the scanned text from.
     */
    public static final String INTENT_EXTRA_KEY_QR_SCAN = "qr_scan_result";
    /**
     * Passed to startActivityForResult in qrcodeActivity and matched again in onActivityResult.
     */
    public static final int REQ_QR_CODE = 11002;
    private TextView line_new_set_head = null, tv_mine_name = null, tv_mine_num = null;
    private EaseImageView iv_mine_head = null;
    /**
     * Stays null until the first successful update. While it is null, showHeadDialog does nothing
     * and SetUserActivity.lauch receives null.
     */
    private UserBean.DbBean dbBean = null;
    private ProvinceAreaHelper provinceAreaHelper = null;
    private ProgressDialog progressDialog = null;
    /**
     * Non-null only while the portrait dialog is open. Its dismiss listener sets it back to null,
     * so repeated taps cannot stack dialogs.
     */
    private HeadDialog headDialog = null;

    /**
     * Built on first use and reused after that; only the title and the items are set again on each
     * show.
     */
    private IosPickBottomDialog iosPickBottomDialog;
    private RxDialogChooseImage dialogChooseImage = null;
    /**
     * Request code for the PictureSelector camera flow. Its result carries the compressed, cropped
     * file that gets uploaded.
     */
    private static final int REQUEST_SAOMA_PZ = 5001;
    /**
     * Request code whose result goes to setImgPath, which starts a UCrop crop of the picked image.
     */
    private static final int REQUEST_SAOMA_XC = 5002;
    /**
     * Follows the same rule as headDialog: non-null only while the cache dialog is showing.
     */
    private PublicDialog dialogexit;

    private Uri imageUriFromCamera = null;
    private String fileheadname = "ide.jpg";
    /**
     * File name of the crop output inside filePath. setImgPath writes it and onActivityResult
     * reads it back for both preview and upload.
     */
    private String fileheadNewname = "newide.jpg";
    /**
     * The app's private files directory with a trailing slash, so getFilePath only has to append a
     * name. For example, "<files dir>/" + "newide.jpg" gives the crop target. It is computed once,
     * when the fragment is constructed.
     */
    private String filePath = ContextUtils.getApplicationContext().getFilesDir().getAbsolutePath() + "/";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        return inflater.inflate(R.layout.fragment_mine_new, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // On a restore that carries the isConflict flag saved by onSaveInstanceState, only the
        // activity reference is set. Views stay unbound and no clicks are wired, so tv_mine_name
        // remains null and update() returns at once.
        super.onActivityCreated(savedInstanceState);
        if (savedInstanceState != null && savedInstanceState.getBoolean("isConflict", false)) {
            activity = (MainXActivity) getActivity();
            return;
        } else {
            activity = (MainXActivity) getActivity();
            // getView() is non-null here because onCreateView returned the inflated layout.
            line_new_set_head = getView().findViewById(R.id.line_new_set_head);
            tv_mine_name = getView().findViewById(R.id.tv_mine_name);
            tv_mine_num = getView().findViewById(R.id.tv_mine_num);
            iv_mine_head = getView().findViewById(R.id.iv_mine_head);

            llAboutUs = getView().findViewById(R.id.ll_about_us);
            tvUpdateHeader = getView().findViewById(R.id.tv_update_header);
            llAFunction = getView().findViewById(R.id.ll_auxiliary_function);
            llCcache = getView().findViewById(R.id.ll_clear_cache);
            llMark = getView().findViewById(R.id.line_xsetting_mark);
            // The message and QR rows are not kept in fields; onClick identifies them by their ids
            // alone.
            getView().findViewById(R.id.line_xsetting_msg).setOnClickListener(this);
            getView().findViewById(R.id.line_xsetting_qrcode).setOnClickListener(this);
            line_new_set_head.setOnClickListener(this);
            llAFunction.setOnClickListener(this);
            llAboutUs.setOnClickListener(this);
            tvUpdateHeader.setOnClickListener(this);
            iv_mine_head.setOnClickListener(this);
            llCcache.setOnClickListener(this);
            llMark.setOnClickListener(this);
            // Created and initialised on each normal (non-conflict) start.
            provinceAreaHelper = new ProvinceAreaHelper();
            provinceAreaHelper.initTimeData();
        }
    }

    /**
     * Left empty; all view lookup and wiring happens in onActivityCreated.
     */
    @Override
    protected void initView() {

    }

    /**
     * Left empty, like initView.
     */
    @Override
    protected void setUpView() {

    }

    /**
     * Does nothing without a stored token or before its views exist. On code "200" it fills name,
     * id card and portrait, keeps the record in dbBean and saves it with UserCacheManager. Code
     * "502" goes to the expiry notice, and any other code shows the server message. Because
     * onResume calls this, the header refreshes each time the fragment comes back.
     */
    public void update() {
        // The null check on tv_mine_name covers two cases: calls made before the views are bound,
        // and the conflict-restore path where they are never bound.
        String token = ShareTokenUtils.getToken(activity);
        if (TextUtils.isEmpty(token) || tv_mine_name == null) {
            return;
        }
        RequestService.Request req = RequestBuilderUtil.requestUserInfo(token);
        // Returning false from onCache tells xUtils not to trust a cached copy, so the network
        // response is what reaches onSuccess.
        RequestService.getInstance(getActivity()).requestData(req, new Callback.CacheCallback<String>() {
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
                        // The code is compared as a string. If the "code" key is missing,
                        // getString throws a JSONException, which is caught below and only
                        // printed.
                        if ("200".equals(jsonObject1.getString("code"))) {
                            Gson gson = new Gson();
                            UserBean loginBean = gson.fromJson(result, UserBean.class);
                            // A 200 response with no data or db object is ignored, and the header
                            // keeps its current values.
                            if (loginBean == null || loginBean.getData() == null || loginBean.getData().getDb() == null) {
                                return;
                            }
                            dbBean = loginBean.getData().getDb();
                            tv_mine_name.setText(dbBean.getUser_name());
                            tv_mine_num.setText(dbBean.getIdcard());
                            // getActivity() is null once the fragment is detached, and Glide needs
                            // a live context, so the portrait load is skipped in that case while
                            // the text fields are still set.
                            if (getActivity() != null) {
                                Glide.with(getActivity()).load(dbBean.getPortrait()).into(iv_mine_head);
                            }
                            UserCacheManager.saveLogin(dbBean.getUser_id(), dbBean.getUser_name(), dbBean.getPortrait());
                        } else if ("502".equals(jsonObject1.getString("code"))) {
                            ToolsUtils.noticeOverdue(ContextUtils.getApplicationContext());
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
                // Network errors are only logged and give the user no feedback; the header simply
                // keeps its old content.
                if (ex != null && !TextUtils.isEmpty(ex.getMessage())) {
                    LogUtils.e(TAG, "异常 result:" + ex.getMessage());
                }
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * Shows a progress dialog that cannot be dismissed by an outside touch, then calls the chat
     * helper's logout with true. Both success and error send the user to WeLoginActivity, call
     * ToolsUtils.setMainHome and finish the host. The callbacks post that work with runOnUiThread
     * because it must run on the main thread.
     */
    private void logout() {
        final ProgressDialog pd = new ProgressDialog(getActivity());
        String st = getResources().getString(R.string.Are_logged_out);
        pd.setMessage(st);
        pd.setCanceledOnTouchOutside(false);
        pd.show();
        DemoHelper.getInstance().logout(true, new EMCallBack() {
            @Override
            public void onSuccess() {
                // Local user, group-user and group caches are wiped only on a successful logout;
                // the error path skips this step.
                UserCacheManager.getDeleAll();
                UserCacheManager.getDeleGroupUsers();
                GusNCacheManager.deleAll();
                GroupListManager.deleAll();
                getActivity().runOnUiThread(new Runnable() {
                    public void run() {
                        pd.dismiss();
                        startActivity(new Intent(getActivity(), WeLoginActivity.class));
                        ToolsUtils.setMainHome(getActivity());
                        getActivity().finish();
                    }
                });
            }

            @Override
            public void onProgress(int progress, String status) {

            }

            @Override
            public void onError(int code, final String message) {
                // Guarded because the fragment may have been detached before the logout callback
                // arrives.
                if (!(getActivity() == null)) {
                    getActivity().runOnUiThread(new Runnable() {
                        public void run() {
                            startActivity(new Intent(getActivity(), WeLoginActivity.class));
                            ToolsUtils.setMainHome(getActivity());
                            getActivity().finish();
                            pd.dismiss();
                        }
                    });

                }

            }
        });
    }

    //打开扫码界面扫码
    private void qrcodeActivity() {
        // Opens the scanner for a result. The scanned text comes back to onActivityResult under
        // REQ_QR_CODE.
        Intent intent = new Intent(getActivity(), CaptureActivity.class);
        startActivityForResult(intent, REQ_QR_CODE);
    }

    @Override
    public void onResume() {
        // Refreshes the header each time the fragment becomes visible, including the return from
        // SetUserActivity or from a portrait change.
        super.onResume();
        update();
    }

    private void requestPhotoPermiss() {
        try {
            // Asks for camera and audio together, the same pair onClick checks. The answer reaches
            // requestPhotoSuccess or requestPhotoFail through REQUEST_SAOMA.
            PermissionGen.with(this)
                    .addRequestCode(REQUEST_SAOMA)
                    .permissions(
                            Manifest.permission.CAMERA,
                            Manifest.permission.RECORD_AUDIO)
                    .request();
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Hands the result to PermissionGen, which calls the method annotated with the matching
        // request code. Without this line neither handler below would run.
        PermissionGen.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    @PermissionSuccess(requestCode = REQUEST_SAOMA)
    public void requestPhotoSuccess() {
        showToast("授权成功");
        // Opens the scanner right after the grant, so the user does not have to tap the row again.
        qrcodeActivity();
    }

    @PermissionFail(requestCode = REQUEST_SAOMA)
    public void requestPhotoFail() {
        showToast("授权失败,您需要去设置应用权限");
        // After a refusal, sends the user to the system settings page, where the permissions can
        // be granted by hand.
        ToolsUtils.goToSetting(getActivity());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.line_new_set_head:
                // Opens the editor only when ToolsUtils.isFastClick() returns true. dbBean may
                // still be null here if update has not succeeded yet.
                if (ToolsUtils.isFastClick()) {
                    SetUserActivity.lauch(activity, dbBean);
                }
                break;
            case R.id.iv_mine_head:
                showHeadDialog();
                break;
            case R.id.line_xsetting_qrcode:
                //扫码
                if (ContextCompat.checkSelfPermission(getActivity(), android.Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED
                        && ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED) {
                    qrcodeActivity();
                } else {
                    requestPhotoPermiss();
                }
                break;
            case R.id.line_xsetting_msg:
                //新的朋友消息
                MsgXActivity.lauch(activity);
                break;
            case R.id.line_xsetting_mark:
                startActivity(new Intent(activity, LoginMarkActivity.class));
                break;
            case R.id.ll_auxiliary_function:
                //辅助功能
                AuxiliaryActivity.lauch(activity);
                break;
            case R.id.ll_clear_cache:
                setIsExit();
                break;
            case R.id.ll_about_us:
                //关于我们
                AboutActivity.lauch(activity);
                break;
            case R.id.tv_update_header:
                //更换头像
                showChooseDialog();
                break;
        }
    }


    /**
     * Builds the confirm dialog with the current Glide cache size in its message. The size is read
     * only once, when the dialog is created. The dialog is created and shown only while dialogexit
     * is null, and the dismiss listener clears the field, so the next tap reads a fresh size.
     */
    private void setIsExit() {
        if (dialogexit == null) {
            dialogexit = new PublicDialog(getActivity(), "温馨提示", "确定要清除" + GlideCacheUtil.getInstance().getCacheSize(getActivity()) + "缓存吗?");
            dialogexit.setClicklistener(new PublicDialog.OnListener() {
                @Override
                public void doConfirm() {
                    // The ok callback posts its toast with runOnUiThread so that the toast is
                    // shown from the main thread.
                    GlideCacheUtil.getInstance().clearImageAllCache(getActivity(), new GlideCacheUtil.OnGlideClick() {
                        @Override
                        public void ok() {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    ToolsUtils.showToast(getActivity(), "清除缓存成功");
                                }
                            });
                        }
                    });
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

    /**
     * Opens the portrait viewer for the current dbBean portrait. Any exception while building it
     * is printed and the tap is ignored.
     */
    private void showHeadDialog() {
        try {
            if (dbBean != null) {
                if (headDialog == null) {
                    headDialog = new HeadDialog(getActivity(),dbBean.getPortrait());
                    headDialog.show();
                    headDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            headDialog = null;
                        }
                    });
                    headDialog.setCanceledOnTouchOutside(true);
                }
            }
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }

    /**
     * Saves the conflict flag that onActivityCreated checks on restore. account_removed is written
     * only when there is no conflict, so at most one of the two flags is stored.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (outState != null) {
            if (activity.isConflict) {
                outState.putBoolean("isConflict", true);
            } else if (activity.getCurrentAccountRemoved()) {
                outState.putBoolean("account_removed", true);
            }
        }

    }

    /**
     * Asks the server for the latest app version. When isApp is true, a loading dialog is shown
     * first; each of onSuccess, onError and onCancelled dismisses it. An update is offered only
     * when both version codes are positive and the server's is higher. For example, 12 against an
     * installed 11 calls UpdateUtil.checkVersionApk, while 11 against 11 shows the up-to-date
     * toast.
     */
    private void checkBanBei(final boolean isApp) {
        if (isApp) {
            showLogdingDialog("");
        }
        RequestService.Request req = RequestBuilderUtil.requestApp();
        RequestService.getInstance(getActivity()).requestData(req, new Callback.CacheCallback<String>() {
            @Override
            public boolean onCache(String result) {
                return false;
            }

            @Override
            public void onSuccess(String result) {
                // Dismissed before parsing, so a parse exception below cannot leave the spinner on
                // screen.
                dismissLogdingDialog();
                try {
                    LogUtils.e(TAG + "升级", result);
                    // An empty body is silently ignored.
                    if (TextUtils.isEmpty(result)) {
                    } else {
                        JSONObject jsonObject1 = new JSONObject(result);
                        if (jsonObject1.getString("code").equals("200")) {
                            Gson gson = new Gson();
                            Banbeiinfo banbeiinfo = gson.fromJson(result, Banbeiinfo.class);
                            if (banbeiinfo != null && banbeiinfo.getData() != null) {
                                int new_number = banbeiinfo.getData().getAndroid_code();
                                int old_number = RxAppTool.getAppVersionCode(getActivity());
                                if (new_number > 0 && old_number > 0 && new_number > old_number) {
                                    UpdateUtil.checkVersionApk(getActivity(), result, false);
                                } else {
                                    showToast("已经是最新版本.");
                                }
                            }
                        } else {
                            // On a non-200 reply, the toast shows the raw code rather than a
                            // message.
                            showToast(jsonObject1.getString("code"));
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                dismissLogdingDialog();
                if (ex != null && !TextUtils.isEmpty(ex.getMessage())) {
                    LogUtils.e(TAG, "异常+升级result:" + ex.toString());
                }
            }

            @Override
            public void onCancelled(CancelledException cex) {
                dismissLogdingDialog();
            }

            @Override
            public void onFinished() {

            }
        });
    }

    /*
     * 调用系统相机拍照
     * */
    public void openCamera() {
        // The cropped, compressed image comes back to onActivityResult under REQUEST_SAOMA_PZ,
        // which uploads the compressed path.
        PictureSelector.create(this)
                .openCamera(PictureMimeType.ofImage())
                .enableCrop(true)// 是否裁剪 true or false
                .compress(true)// 是否压缩 true or false
                .withAspectRatio(1,1)// int 裁剪比例 如16:9 3:2 3:4 1:1 可自定义
                .minimumCompressSize(100)// 小于100kb的图片不压缩
                .forResult(REQUEST_SAOMA_PZ);
    }

    /**
     * The item order decides the action: index 0 opens the camera, and any other index opens the
     * gallery.
     */
    private String[] pickItem = {"拍照", "从相册选择"};

    private void showChooseDialog() {
        if (iosPickBottomDialog == null) {
            iosPickBottomDialog = new IosPickBottomDialog(activity);
            iosPickBottomDialog.setOnSelectedListener(new IosPickBottomDialog.OnSelectedListener() {

                @Override
                public void onSelected(int index) {
                    if (index == 0) {//拍照
                        openCamera();
                    } else {
                        // The gallery picker is started from the host activity, not from this
                        // fragment.
                        RxPhotoTool.openLocalImage(activity);
                    }
                }
            });
        }
        // The title is set on every call, so the reused dialog always shows it.
        iosPickBottomDialog.setTitle("选择方式");
        iosPickBottomDialog.show(pickItem);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogUtils.e(TAG, "resultCode:" + resultCode + "~~~~requestCode:" + requestCode);

        // Every result below is handled only on RESULT_OK, except a failed crop, which shows a
        // notice. Cancelled results are dropped without feedback.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == REQ_QR_CODE && resultCode == Activity.RESULT_OK) {
                // Assumes the scanner returned an intent that has extras.
                String scanResult = data.getExtras().getString(INTENT_EXTRA_KEY_QR_SCAN);
                if (!TextUtils.isEmpty(scanResult)) {
                    QrCodeBean qrCodeBean = null;
                    try {
                        Gson gson = new Gson();
                        // A scan that is not valid JSON for QrCodeBean leaves qrCodeBean null and
                        // falls through to the link or plain-text branch below.
                        qrCodeBean = gson.fromJson(scanResult, QrCodeBean.class);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (qrCodeBean != null) {
                        // Type 1 opens a user lookup and type 2 joins the group with the scanned
                        // id; any other type does nothing.
                        switch (qrCodeBean.getType()) {
                            case 1:
                                //直接跳转到详情界面,查询是否为好友
                                if (ToolsUtils.isFastClick()) {
                                    skipUserInfo(qrCodeBean.getId());
                                }

                                break;
                            case 2:
                                if (ToolsUtils.isFastClick()) {
                                    // On success, a toast confirms the join; onError gives no
                                    // feedback.
                                    ToolsUtils.addGroupid(getActivity(), qrCodeBean.getId(), new AddContXActivity.AddCallback() {
                                        @Override
                                        public void onCompleted() {
                                            showToast("加入成功");
                                        }

                                        @Override
                                        public void onError() {

                                        }
                                    });
                                }
                                break;
                        }
                    } else {
                        if (!TextUtils.isEmpty(scanResult) && scanResult.startsWith("http://") || scanResult.startsWith("https://")) {
                            try {
                                Intent intent = new Intent();
                                // Opens the scanned link with ACTION_VIEW. If starting the viewer
                                // throws, for example because no app can handle the link, the
                                // error is only printed.
                                intent.setAction("android.intent.action.VIEW");
                                Uri content_url = Uri.parse(scanResult);
                                intent.setData(content_url);
                                startActivity(intent);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            // Scanned text that is neither a known JSON payload nor a link is
                            // shown as a toast.
                            showToast(scanResult);
                        }
                    }
                } else {
                    showToast("解析二维码失败");
                }
            }
            // This switch runs for every OK result, including the QR one above; REQ_QR_CODE
            // matches no case here, so it ends at this point.
            switch (requestCode) {
                case REQUEST_SAOMA_IMG:
                    //裁剪成功
                    try {
                        // Loads the crop output back as a bitmap for an immediate preview; a null
                        // bitmap leaves the current image unchanged.
                        Bitmap bitmap = ToolsUtils.getFilePathUri(getFilePath(fileheadNewname), getActivity());
                        if (bitmap != null) {
                            iv_mine_head.setImageBitmap(bitmap);
                        }
                    } catch (Exception e) {
                        try {
                            e.printStackTrace();
                        } catch (Exception e1) {
                            LogUtils.e(TAG, e1.toString() + "");
                            e1.printStackTrace();
                        }
                    }

                    break;
                case UCrop.RESULT_ERROR://裁剪失败
                    try {
                        showToast("裁剪失败");
                    } catch (Exception e) {
                        LogUtils.e(TAG, e.toString() + "");
                        e.printStackTrace();
                    }
                    break;
                case REQUEST_SAOMA_PZ:
                    //裁剪成功
                    try {
                        List<LocalMedia> selectList = PictureSelector.obtainMultipleResult(data);
                        // Only a result with exactly one picked image is used. The compressed path
                        // is read because openCamera enabled compression.
                        if (selectList.size() == 1) {

                            File file = new File(selectList.get(0).getCompressPath());
                            if (file.exists()) {
                                updateFile(file);
                            } else {
                                ToastManage.s(getActivity(), "未读取到图片");
                            }
                        }
                    } catch (Exception e) {
                        try {
                            LogUtils.e(TAG, e.toString() + "");
                            e.printStackTrace();
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }
                    }
                    break;
                case REQUEST_SAOMA_XC:
                    try {
                        // Starts the UCrop crop of the gallery image; any failure is logged and
                        // the pick is dropped.
                        setImgPath(data);
                    } catch (Exception e) {
                        LogUtils.e(TAG, e.toString() + "");
                        e.printStackTrace();
                    }

                    break;
                case UCrop.REQUEST_CROP:
                    try {
                        // UCrop has written the crop to the fixed output path, and that file is
                        // then uploaded.
                        File fileone = new File(getFilePath(fileheadNewname));
                        if (fileone != null) {
                            updateFile(fileone);
                        }
                    } catch (Exception e) {
                        try {
                            e.printStackTrace();
                        } catch (Exception e1) {
                            LogUtils.e(TAG, e1.toString() + "");
                            e1.printStackTrace();
                        }
                    }
                    break;
            }
        } else if (requestCode == UCrop.REQUEST_CROP && resultCode == UCrop.RESULT_ERROR) {
            showToast("裁剪失败");
        }
    }

    /**
     * Looks up the scanned user on the server. A 200 reply for a friend opens
     * UserProfileXActivity. A 200 reply for a non-friend, or any non-200 code, opens
     * UserDetaXActivity with 4. A network error opens the detail page only when the exception has
     * a non-empty message.
     */
    private void skipUserInfo(String user_id) {
        String token = ShareTokenUtils.getToken(getActivity());
        RequestService.Request req = RequestBuilderUtil.requestgetUserIdInfo(token, user_id);
        RequestService.getInstance(getActivity()).requestData(req, new Callback.CacheCallback<String>() {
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
                        if ("200".equals(jsonObject1.getString("code"))) {
                            Gson gson = new Gson();
                            UserWebBean loginBean = gson.fromJson(result, UserWebBean.class);
                            if (loginBean != null && loginBean.getData() != null) {
                                UserWebBean.DataBean dataBean = loginBean.getData();
                                if (dataBean.IsFriend()) {
                                    UserProfileXActivity.lauch(getActivity(), user_id);
                                } else {
                                    UserDetaXActivity.lauch(getActivity(), user_id, 4);
                                }
                            }
                        } else {
                            UserDetaXActivity.lauch(getActivity(), user_id, 4);
                        }
                    } catch (JSONException e) {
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
                    UserDetaXActivity.lauch(getActivity(), user_id, 4);
                }
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }


    /**
     * Shows the loading dialog for the whole two-step flow. ToolsUtils.upImg uploads the file, and
     * on success updatehead receives the returned name. The dialog is closed either by updatehead
     * or by the upload's onError.
     */
    public void updateFile(File file) {
        showLogdingDialog("上传中,请稍后...");
        ToolsUtils.upImg(getActivity(), file.getPath(), new ToolsUtils.OnCallback() {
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

    /**
     * Saves the uploaded file name as the portrait. A 200 reply calls update(), which reloads the
     * header and so shows the new portrait. With no token stored, it only closes the dialog.
     */
    public void updatehead(String file) {
        String token = ShareTokenUtils.getToken(getActivity());
        if (TextUtils.isEmpty(token)) {
            dismissLogdingDialog();
        } else {
            RequestService.Request req = RequestBuilderUtil.requestupPortrait(token, file);
            RequestService.getInstance(getActivity()).requestData(req, new Callback.CacheCallback<String>() {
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
                            if ("200".equals(jsonObject1.getString("code"))) {
                                update();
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
                    dismissLogdingDialog();
                    if (ex != null && !TextUtils.isEmpty(ex.getMessage())) {
                        LogUtils.e(TAG, "异常 result:" + ex.getMessage());
                    }
                }

                @Override
                public void onCancelled(CancelledException cex) {

                }

                @Override
                public void onFinished() {

                }
            });
        }
    }

    /**
     * Resolves the picked URI to a file path and rejects the image when the first entry of its
     * measured size is zero or less. A failure to measure is only printed and does not stop the
     * crop. The crop is then started with its output at getFilePath(fileheadNewname).
     */
    private void setImgPath(Intent data) {
        String isImgPath = RealPathFromUriUtils.getRealPathFromUri(getActivity(), data.getData());
        try {
            int[] imgwh = RealPathFromUriUtils.getImageWidthHeight(isImgPath);
            if (imgwh != null && imgwh.length > 0) {
                if (imgwh[0] <= 0) {
                    showToast("图片小不能选择");
                    return;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        File file = new File(isImgPath);
        //设置裁剪
        if (file != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Uri imageUri = FileProvider.getUriForFile(getActivity(), "com.talnoria.jpzkxlim.provider", new File(isImgPath));
            setUcrop(imageUri, Uri.parse("file:///" + getFilePath(fileheadNewname)));
        } else {
            setUcrop(data.getData(), Uri.parse("file:///" + getFilePath(fileheadNewname)));
        }
    }


    /**
     * The crop is started from the host activity rather than from this fragment.
     */
    private void setUcrop(Uri one, Uri two) {
        UCrop.of(one, two)//原图片路径,裁剪后图片路径
                .withAspectRatio(1, 1)  //裁剪框的比例（即宽高比）
                .withMaxResultSize(800, 800)//裁剪后的图片最终的大小
                .start(getActivity());//开始执行裁剪
    }

    /**
     * Joins the private files directory with the given name; for example, fileheadNewname gives
     * the crop target path.
     */
    public String getFilePath(String name) {
        return filePath + name;
    }
}
