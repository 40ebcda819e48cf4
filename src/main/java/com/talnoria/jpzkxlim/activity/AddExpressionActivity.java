/*
 * Shows the user's custom expression images in a four-column grid whose first cell is an add tile,
 * and lets the user upload new images and delete chosen ones. At startup upDbData fills the grid
 * from the local ExprCacheManager cache. Pull-to-refresh and a successful add call upDataList,
 * which fetches the server list, replaces the whole cache on a background thread and rebuilds the
 * grid through upData. Adding runs a permission check, the picture picker, a size check in
 * onActivityResult, an upload through ToolsUtils.upImg and then addImgName to register the
 * uploaded name. Deleting needs organize mode, switched by the header's right text, in which
 * tapped images are checked; deleImgList sends their ids and then removes them from the cache.
 */
package com.talnoria.jpzkxlim.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.hyphenate.chatuidemo.cache.ExprCacheInfo;
import com.hyphenate.chatuidemo.cache.ExprCacheManager;
import com.hyphenate.chatuidemo.ui.BaseActivity;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.decoration.GridSpacingItemDecoration;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.tools.ScreenUtils;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.talnoria.jpzkxlim.R;
import com.talnoria.jpzkxlim.adapter.ExprAdapter;
import com.talnoria.jpzkxlim.bean.ExprBean;
import com.talnoria.jpzkxlim.service.RequestBuilderUtil;
import com.talnoria.jpzkxlim.service.RequestService;
import com.talnoria.jpzkxlim.utils.LogUtils;
import com.talnoria.jpzkxlim.utils.ShareTokenUtils;
import com.talnoria.jpzkxlim.utils.ThreadTool;
import com.talnoria.jpzkxlim.utils.ToolsUtils;
import com.talnoria.jpzkxlim.view.HeaderView;
import com.vondear.rxtools.RxFileTool;
import com.vondear.rxtools.RxNetTool;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import kr.co.namee.permissiongen.PermissionFail;
import kr.co.namee.permissiongen.PermissionGen;
import kr.co.namee.permissiongen.PermissionSuccess;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;

/**
 * Implements View.OnClickListener for the buttons in the bottom bar that appears in organize mode.
 */
public class AddExpressionActivity extends BaseActivity implements View.OnClickListener {


    private HeaderView headerView;
    private RecyclerView rl_expr_list = null;
    private SmartRefreshLayout refresh_expr;
    private LinearLayout line_expr_bottom = null;
    private TextView tv_expr_set = null;
    private TextView tv_expr_dele = null;
    /**
     * Grid items, where element 0 is always the add tile from addHead and the rest are images;
     * upData swaps in a new list on the UI thread instead of editing this one, so don't hold on to
     * an old reference.
     */
    private List<ExprBean.DataBean> dataBeans = new ArrayList<>();
    private ExprAdapter exprAdapter = null;
    private static final String TAG = "AddExpressionActivity";
    /**
     * Links the PermissionGen request in requestPhotoPermiss to the methods annotated
     * requestSuccess and requestFail; all three must use the same code.
     */
    private static final int REQUEST_CODE = 1212;
    public static final int REQUEST_CODE_EXPRESSION = 6661;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutInflater.from(this).inflate(R.layout.activity_addexpression, null, false));
        headerView = findViewById(R.id.header_view);
        headerView.setOnButtonClickListener(new HeaderView.OnButtonClickRightListener() {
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

            @Override
            public void onRightTextClick() {
                // A size of 1 means only the add tile is present, so there is nothing to organize
                // and a toast saying there are no images is shown.
                if (headerView.mIsVisbleRightText && dataBeans != null) {
                    if (dataBeans.size() <= 1) {
                        showToast("没有图片!");
                        return;
                    }
                    if (line_expr_bottom != null) {
                        // The bottom bar's visibility doubles as the organize-mode flag: upData
                        // reads it again after each rebuild to decide whether the new items show
                        // their check state.
                        if (line_expr_bottom.getVisibility() == View.GONE) {
                            headerView.setRightTitle("取消");
                            line_expr_bottom.setVisibility(View.VISIBLE);
                            setCb(true);
                        } else {
                            headerView.setRightTitle("整理");
                            line_expr_bottom.setVisibility(View.GONE);
                            setCb(false);
                        }
                    }
                }
            }
        });
        refresh_expr = findViewById(R.id.refresh_expr);
        rl_expr_list = findViewById(R.id.rl_expr_list);
        line_expr_bottom = findViewById(R.id.line_expr_bottom);
        tv_expr_set = findViewById(R.id.tv_expr_set);
        tv_expr_dele = findViewById(R.id.tv_expr_dele);
        tv_expr_dele.setOnClickListener(this);
        tv_expr_set.setOnClickListener(this);
        // The spacing decoration and the layout manager both use a span count of 4; change them
        // together or the gaps will not line up with the columns.
        rl_expr_list.addItemDecoration(new GridSpacingItemDecoration(4, ScreenUtils.dip2px(this, 2), false));
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 4);
        gridLayoutManager.setOrientation(RecyclerView.VERTICAL);
        rl_expr_list.setLayoutManager(gridLayoutManager);
        exprAdapter = new ExprAdapter(this);
        // Seed the list with the add tile so it can be tapped before the background cache load
        // started by upDbData has finished.
        if (dataBeans != null) {
            dataBeans.add(addHead());
        }
        exprAdapter.updateItems(dataBeans);
        rl_expr_list.setAdapter(exprAdapter);
        exprAdapter.setListener(new ExprAdapter.OnItemListener() {
            @Override
            public void onClick(ExprBean.DataBean data) {
                if (data != null) {
                    // uitype marks the add tile: the picker opens only when all four permissions
                    // are already granted, otherwise they are requested and the flow continues in
                    // requestSuccess.
                    if (data.uitype) {
                        if (ContextCompat.checkSelfPermission(AddExpressionActivity.this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED
                                && ContextCompat.checkSelfPermission(AddExpressionActivity.this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                                && ContextCompat.checkSelfPermission(AddExpressionActivity.this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED
                                && ContextCompat.checkSelfPermission(AddExpressionActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                            setHead();
                        } else {
                            requestPhotoPermiss();
                        }
                    } else {
                        // isVisibility is set only by setCb in organize mode, so outside it a tap
                        // changes nothing; isCb is the flag that getAddIds later collects.
                        if (data.isVisibility) {
                            data.isCb = !data.isCb;
                        }
                        exprAdapter.notifyDataSetChanged();
                    }
                }
            }
        });
        refresh_expr.setEnableRefresh(true);
        refresh_expr.setEnableLoadMore(false);
        refresh_expr.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                // When offline the refresh still has to call load, or the refresh header keeps
                // spinning.
                if (RxNetTool.isNetworkAvailable(AddExpressionActivity.this)) {
                    upDataList();
                } else {
                    showToast("网络不给力，请检查网络设置");
                    load();
                }
            }
        });
        // Only the cache is read at startup; the server list is fetched on pull-to-refresh or
        // after a successful add.
        upDbData();
    }

    /**
     * Stops the refresh and load-more animations; upDataList calls it on every path it takes,
     * success, error and missing token.
     */
    private void load() {
        try {
            if (refresh_expr != null) {
                refresh_expr.finishRefresh();
                refresh_expr.finishLoadMore();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View view) {
        // Only the delete button is handled, and it sends no request when no image is checked.
        switch (view.getId()) {
            case R.id.tv_expr_dele:
                String ids = getAddIds();
                if (!TextUtils.isEmpty(ids)) {
                    deleImgList(ids);
                }
                break;
        }
    }

    /**
     * Joins the ids of checked items with commas, skipping entries whose id is empty, such as the
     * add tile, to which addHead gives no id. For checked ids 12 and 15 the loop yields "12,15,"
     * and the trailing comma is cut to give "12,15". With nothing checked ids is empty,
     * substring(0, -1) throws, the catch leaves ids empty and onClick sends nothing.
     */
    private String getAddIds() {
        String ids = "";
        try {
            for (ExprBean.DataBean dataBean : dataBeans) {
                if (!TextUtils.isEmpty(dataBean.getId())) {
                    if (dataBean.isCb) {
                        ids = ids + dataBean.getId() + ",";
                    }
                }
            }
            ids = ids.substring(0, ids.length() - 1);
            LogUtils.e(TAG, "ids:" + ids);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ids;
    }

    /**
     * Sets isVisibility on every item from index 1, so the add tile is never touched; it does
     * nothing when only the add tile is present. isCb is left as it is, so leaving organize mode
     * keeps the items' check flags.
     */
    private void setCb(boolean isCb) {
        if (dataBeans != null) {
            if (dataBeans.size() > 1) {
                for (int i = 1; i < dataBeans.size(); i++) {
                    dataBeans.get(i).isVisibility = isCb;
                }
                if (exprAdapter != null) {
                    exprAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Builds the add tile: uitype true sends taps to the picker, and its picture is a local
     * drawable set through setIcon rather than an image URL.
     */
    private ExprBean.DataBean addHead() {
        ExprBean.DataBean dataBean = new ExprBean.DataBean();
        dataBean.uitype = true;
        dataBean.setIcon(R.mipmap.ic_chat_customadd);
        return dataBean;
    }

    /**
     * Asks for the same four permissions that the item click checks; the answer arrives through
     * onRequestPermissionsResult.
     */
    private void requestPhotoPermiss() {
        try {
            PermissionGen.with(this)
                    .addRequestCode(REQUEST_CODE)
                    .permissions(
                            Manifest.permission.CAMERA,
                            Manifest.permission.ACCESS_FINE_LOCATION,
                            Manifest.permission.ACCESS_COARSE_LOCATION,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE
                    )
                    .request();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        try {
            // PermissionGen turns the system result into a call to the method annotated with the
            // matching request code, so without this line neither requestSuccess nor requestFail
            // would run.
            PermissionGen.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @PermissionSuccess(requestCode = REQUEST_CODE)
    public void requestSuccess() {
        showToast("授权成功");
        setHead();
    }

    @PermissionFail(requestCode = REQUEST_CODE)
    public void requestFail() {
        showToast("授权失败,您需要去设置应用权限");
        // On refusal the user is sent to the system settings through ToolsUtils.goToSetting
        // instead of being asked again.
        ToolsUtils.goToSetting(this);
    }

    /**
     * Opens the gallery for a single image, with GIFs, the camera and compression enabled; the
     * chosen file arrives in onActivityResult under PictureConfig.CHOOSE_REQUEST.
     */
    private void setHead() {
        PictureSelector.create(this)
                .openGallery(PictureMimeType.ofImage())
                .isGif(true)
                .theme(R.style.picture_default_style)
                .imageSpanCount(4)
                .selectionMode(PictureConfig.SINGLE)
                .isCamera(true)
                .compress(true)
                .minimumCompressSize(100)
                .forResult(PictureConfig.CHOOSE_REQUEST);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case PictureConfig.CHOOSE_REQUEST:
                try {
                    List<LocalMedia> selectList = PictureSelector.obtainMultipleResult(data);
                    if (selectList != null) {
                        if (selectList.size() > 0) {
                            // Use the compressed file when the picker made one, and fall back to
                            // the original path when the compressed path is empty.
                            String isImgPath = selectList.get(0).getCompressPath();
                            if (TextUtils.isEmpty(isImgPath)) {
                                isImgPath = selectList.get(0).getPath();
                            }
                            File file = new File(isImgPath);
                            long size = RxFileTool.getFileAllSize(isImgPath);
                            // The limit is 3 * 1024 * 1024 = 3,145,728 bytes: a 2,621,440-byte
                            // (2.5 MB) image is uploaded, a size of 0 or less gets the
                            // damaged-image toast, and a 4 MB image gets the too-large toast.
                            if (size > 0 && size < 3 * 1024 * 1024) {
                                upaddImg(file);
                            } else if (size <= 0) {
                                showToast("图片损坏");
                            } else {
                                showToast("图片过大,图片必须小于3M");
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    /**
     * Shows the loading dialog that addImgName's callbacks dismiss on success; on upload error it
     * is closed here. The upload only returns a server-side name, and the grid changes only after
     * addImgName succeeds.
     */
    private void upaddImg(File file) {
        showLogdingDialog("上传中,请稍后...");
        ToolsUtils.upImg(this, file.getPath(), new ToolsUtils.OnCallback() {
            @Override
            public void onSuccess(String name) {
                addImgName(name);
            }

            @Override
            public void onError() {
                dismissLogdingDialog();
                showToast("上传失败");
            }
        });
    }

    /**
     * Registers the uploaded name through requestAddPhiz. On code 200 it reloads the whole list
     * from the server with upDataList instead of inserting a local item, so the new entry's id
     * comes from the server. Without a token it only closes the dialog.
     */
    private void addImgName(String imgname) {
        String token = ShareTokenUtils.getToken(mActivity);
        if (TextUtils.isEmpty(token)) {
            dismissLogdingDialog();
        } else {
            RequestService.Request req = RequestBuilderUtil.requestAddPhiz(token, imgname, "1");
            RequestService.getInstance(mActivity).requestData(req, new Callback.CacheCallback<String>() {
                @Override
                public boolean onCache(String s) {
                    return false;
                }

                @Override
                public void onSuccess(String result) {
                    dismissLogdingDialog();
                    LogUtils.e(TAG, result);
                    if (!TextUtils.isEmpty(result)) {
                        try {
                            JSONObject jsonObject1 = new JSONObject(result);
                            // Any code other than 200 shows the server's message field; a
                            // JSONException is only printed and leaves no toast.
                            if ("200".equals(jsonObject1.getString("code"))) {
                                upDataList();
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
                public void onError(Throwable throwable, boolean b) {
                    dismissLogdingDialog();
                    if (throwable != null) {
                        if (!TextUtils.isEmpty(throwable.getMessage())) {
                            LogUtils.e(TAG, "异常 result:" + throwable.getMessage());
                        }
                    }
                }

                @Override
                public void onCancelled(Callback.CancelledException e) {

                }

                @Override
                public void onFinished() {

                }
            });
        }
    }

    /**
     * Sends the comma-joined ids to requestDelePhiz. Without a token it returns at once and shows
     * no dialog. On code 200 it leaves organize mode before the rebuild, so the call to setCb in
     * upData sees the bar hidden and the new items come back with isVisibility false.
     */
    private void deleImgList(final String ids) {
        String token = ShareTokenUtils.getToken(mActivity);
        if (!TextUtils.isEmpty(token)) {
            showLogdingDialog("操作中,请稍后...");
            RequestService.Request req = RequestBuilderUtil.requestDelePhiz(token, ids);
            RequestService.getInstance(mActivity).requestData(req, new Callback.CacheCallback<String>() {
                @Override
                public boolean onCache(String s) {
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
                                headerView.setRightTitle("整理");
                                line_expr_bottom.setVisibility(View.GONE);
                                // Removing from the cache and rebuilding run together on a
                                // ThreadTool task off the UI thread; upData posts its view changes
                                // back to the UI thread itself.
                                ThreadTool.I().executeSafe(new Runnable() {
                                    @Override
                                    public void run() {
                                        ExprCacheManager.delesExpr(ids);
                                        upData();
                                    }
                                });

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
                public void onError(Throwable throwable, boolean b) {
                    dismissLogdingDialog();
                    if (throwable != null) {
                        if (!TextUtils.isEmpty(throwable.getMessage())) {
                            LogUtils.e(TAG, "异常 result:" + throwable.getMessage());
                        }
                    }
                }

                @Override
                public void onCancelled(Callback.CancelledException e) {

                }

                @Override
                public void onFinished() {

                }
            });
        }
    }

    /**
     * Treats the server list as the source of truth: the cache is emptied and refilled from the
     * response, and the grid is then rebuilt from the cache, not straight from the response.
     * Without a token it only closes the dialog and stops the refresh header.
     */
    private void upDataList() {
        String token = ShareTokenUtils.getToken(mActivity);
        if (TextUtils.isEmpty(token)) {
            dismissLogdingDialog();
            load();
        } else {
            RequestService.Request req = RequestBuilderUtil.requestPhizList(token);
            RequestService.getInstance(mActivity).requestData(req, new Callback.CacheCallback<String>() {
                @Override
                public boolean onCache(String s) {
                    return false;
                }

                @Override
                public void onSuccess(String result) {
                    dismissLogdingDialog();
                    // load runs before parsing, so the refresh header stops even when the body is
                    // empty or the JSON fails to parse.
                    load();
                    LogUtils.e(TAG, result);
                    if (!TextUtils.isEmpty(result)) {
                        try {
                            JSONObject jsonObject1 = new JSONObject(result);
                            if ("200".equals(jsonObject1.getString("code"))) {
                                Gson gson = new Gson();
                                ExprBean contXBean = gson.fromJson(result, ExprBean.class);
                                if (contXBean != null) {
                                    if (contXBean.getData() != null) {
                                        // This local list hides the field of the same name; it
                                        // holds the server data on its way into the cache, while
                                        // the field itself is replaced later by upData.
                                        final List<ExprBean.DataBean> dataBeans = contXBean.getData();
                                        ThreadTool.I().executeSafe(new Runnable() {
                                            @Override
                                            public void run() {
                                                // deleAll has to run before save so entries missing
                                                // from the server response do not stay in the cache;
                                                // both then upData run in order on one background
                                                // task.
                                                ExprCacheManager.deleAll();
                                                ExprCacheManager.save(dataBeans);
                                                upData();
                                            }
                                        });
                                    }
                                }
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
                public void onError(Throwable throwable, boolean b) {
                    dismissLogdingDialog();
                    load();
                    if (throwable != null) {
                        if (!TextUtils.isEmpty(throwable.getMessage())) {
                            LogUtils.e(TAG, "异常 result:" + throwable.getMessage());
                        }
                    }
                }

                @Override
                public void onCancelled(Callback.CancelledException e) {

                }

                @Override
                public void onFinished() {

                }
            });
        }
    }

    /**
     * Runs upData on a ThreadTool thread; used at startup to fill the grid from the cache without
     * a network call.
     */
    private void upDbData() {
        ThreadTool.I().executeSafe(new Runnable() {
            @Override
            public void run() {
                upData();
            }
        });
    }

    /**
     * Rebuilds the list from the local expression cache, always with the add tile first. It is
     * called through ThreadTool from upDbData, deleImgList and upDataList, so the cache read stays
     * off the main thread. The new list replaces the shown one on the UI thread, where the grid
     * reads it.
     */
    private void upData() {
        // Every rebuild creates fresh beans with only id and image URL copied from the cache, so
        // check flags from the previous list are not carried over.
        final List<ExprBean.DataBean> dataBeans = new ArrayList<>();
        dataBeans.add(addHead());
        List<ExprCacheInfo> exprCacheInfos = ExprCacheManager.getAll();
        if (exprCacheInfos != null && exprCacheInfos.size() > 0) {
            for (ExprCacheInfo exprCacheInfo : exprCacheInfos) {
                if (exprCacheInfo != null) {
                    ExprBean.DataBean dataBean = new ExprBean.DataBean();
                    dataBean.setId(exprCacheInfo.getEmojId());
                    dataBean.setImghttp(exprCacheInfo.getImgbighttp());
                    dataBeans.add(dataBean);
                }
            }
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AddExpressionActivity.this.dataBeans = dataBeans;
                // With only the add tile left, the bottom bar and the header's right text are
                // hidden, which leaves organize mode.
                if (dataBeans.size() <= 1) {
                    line_expr_bottom.setVisibility(View.GONE);
                    headerView.setRightTitleVisible(false);
                } else {
                    headerView.setRightTitleVisible(true);
                }
                if (exprAdapter != null) {
                    exprAdapter.updateItems(dataBeans);
                }
                // Reapplies the current organize mode to the new items, since they were created
                // without isVisibility set; after a successful delete the bar is already hidden,
                // so this clears it.
                setCb(line_expr_bottom.getVisibility() == View.VISIBLE);
            }
        });
    }

}
