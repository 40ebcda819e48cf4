/*
 * Creates a chat group from a contact list passed in through the launching intent, then adds those
 * contacts to it. The user types a group name and may pick a head image, either from the camera
 * (cropped and compressed by PictureSelector) or from the gallery (cropped by UCrop into
 * filePath). Confirming opens a group-type picker. Choosing a type uploads the picked image, or a
 * JPEG drawn from a bundled drawable, then sends a create-group request with the returned image
 * name, then an add-members request. On success it opens the group chat and finishes with
 * RESULT_OK. fileone, isHead and filePath carry the picked image between the result callbacks and
 * the upload.
 */
package com.talnoria.jpzkxlim.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.hyphenate.chatuidemo.cache.GroupListManager;
import com.hyphenate.chatuidemo.cache.UserCacheManager;
import com.hyphenate.chatuidemo.ui.BaseActivity;
import com.hyphenate.chatuidemo.ui.ChatActivity;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.tools.ToastManage;
import com.talnoria.jpzkxlim.R;
import com.talnoria.jpzkxlim.adapter.GroupNameAdapter;
import com.talnoria.jpzkxlim.bean.ContXBean;
import com.talnoria.jpzkxlim.dialog.GroupDialog;
import com.talnoria.jpzkxlim.service.RequestBuilderUtil;
import com.talnoria.jpzkxlim.service.RequestService;
import com.talnoria.jpzkxlim.utils.LogUtils;
import com.talnoria.jpzkxlim.utils.RealPathFromUriUtils;
import com.talnoria.jpzkxlim.utils.ShareTokenUtils;
import com.talnoria.jpzkxlim.utils.ToolsUtils;
import com.talnoria.jpzkxlim.view.HeaderView;
import com.talnoria.jpzkxlim.view.IosPickBottomDialog;
import com.talnoria.jpzkxlim.view.TitleBar;
import com.vondear.rxtools.RxPhotoTool;
import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;

//创建群
public class GroupNameActivity extends BaseActivity implements View.OnClickListener{
    private static final String TAG = "GroupNameActivity";
    /**
     * Request code that lauch starts this screen with, so the caller can match the RESULT_OK that
     * addGroupUser sets once the group and its members are created.
     */
    public static final int REQUEST_GROUP = 123;
    private static final int REQUEST_SAOMA_IMG = 3;
    private TitleBar titleBar= null;
    private List<ContXBean.DataBean> dataBeans = null;
    //搜索
    private EditText edit_xsearch = null;
    private ImageView iv_xsearch_clear = null;

    private GroupNameAdapter groupNameAdapter = null;
    /**
     * Group-type labels set in onCreate; showDialog maps the picked index 0 to type 1 and any
     * other index to type 2.
     */
    private String [] strings =null;
    /**
     * Head-source labels: showChooseDialog treats index 0 as camera and any other index as
     * gallery.
     */
    private String [] headStrings =null;
    private ImageView iv_grouptwo_head = null;

    /**
     * Request code handed to PictureSelector for the camera; onActivityResult reads the compressed
     * file under this code.
     */
    private static final int REQUEST_SAOMA_PZ = 5001;// 拍照
    private static final int REQUEST_SAOMA_XC = 5002;// 相册
    /**
     * Rejects the whole inserted chunk if any character in it falls in the listed symbol and emoji
     * ranges. Returning null keeps the input unchanged, while returning "" drops it, so pasting
     * text that mixes letters with one emoji drops all of it and shows the toast.
     */
    InputFilter inputFilter = new InputFilter() {
        Pattern pattern = Pattern.compile("[\\ud83c\\udc00-\\ud83c\\udfff]|[\\ud83d\\udc00-\\ud83d\\udfff]|[\\u2600-\\u27ff]");
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            String str = null;
            Matcher matcher = pattern.matcher(source);
            if (!matcher.find()) {
            } else {
                showToast("只能输入汉字,英文，数字");
                str = "";
            }
            return str;
        }
    };
    /**
     * Set true only when a UCrop result arrives. Only the right_layout branch of onClick checks
     * it; the header's right-text path does not.
     */
    private boolean isHead = false;
    /**
     * The head image the user chose, from the camera's compressed path or the crop output. When
     * null, showDialog uploads its freshly drawn default file instead.
     */
    private File fileone = null;
    private GroupDialog groupDialog = null;
    private IosPickBottomDialog iosPickBottomDialog,iosPickBottomHeaderDialog;

    private String fileheadname = "ide.jpg";
    /**
     * Crop output file name under filePath. setImgPath writes the crop here and the
     * UCrop.REQUEST_CROP branch reads it back.
     */
    private String fileheadNewname = "newide.jpg";

    /**
     * App folder on external storage with a trailing slash. onCreate falls back to the storage
     * root when ToolsUtils.getImagePath returns empty for it.
     */
    private String filePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/jpzkxlim/";
    /**
     * Stream kept as a field and shared only by initSaveLocal, which opens and closes it on each
     * call.
     */
    private FileOutputStream out;
    private HeaderView headerview;

    /**
     * Wraps the list in a ContXBean, which onCreate reads back as a serializable extra, and starts
     * this screen for a result with REQUEST_GROUP.
     */
    public static void lauch(Activity context, List<ContXBean.DataBean> dataBeanList){
        ContXBean contXBean = new ContXBean();
        contXBean.setDataBeans(dataBeanList);
        Intent intent = new Intent();
        intent.setClass(context, GroupNameActivity.class);
        intent.putExtra("ContXBean",contXBean);
        context.startActivityForResult(intent,REQUEST_GROUP);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutInflater.from(this).inflate(R.layout.activity_grouptwo,null,false));
        // When the extra or its list is missing, dataBeans stays null. No adapter is set, and
        // getToBeAddMembers then yields "".
        ContXBean newmembers = (ContXBean)getIntent().getSerializableExtra("ContXBean");
        if (newmembers!= null && null != newmembers.getDataBeans()){
            dataBeans = newmembers.getDataBeans();
        }
        strings = new String[]{"工作群","普通群"};
        headStrings = new String[]{"拍照","从相册选择"};
        edit_xsearch = findViewById(R.id.edit_xsearch);
        headerview = findViewById(R.id.header_view);
        // Header confirm only trims the name and checks that it is non-empty, so a group can be
        // created without a head image, using the default drawable.
        headerview.setOnButtonClickListener(new HeaderView.OnButtonClickRightListener() {
            @Override
            public void onRightTextClick() {
                String name = edit_xsearch.getText().toString().trim();
                if (TextUtils.isEmpty(name)){
                    showToast("请添加群名称");
                }else {
                    showDialog(name);
                }
            }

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
        // Filters run in order, the symbol filter first and then a 16-character cap on what
        // remains.
        edit_xsearch.setFilters(new InputFilter[]{inputFilter, new InputFilter.LengthFilter(16)});
        iv_xsearch_clear = (ImageView)findViewById(R.id.iv_xsearch_clear);
        iv_grouptwo_head = (ImageView)findViewById(R.id.iv_grouptwo_head);
        iv_grouptwo_head.setOnClickListener(this);

        ListView listView = (ListView)findViewById(R.id.list);
        // Shows the clear icon only while the field has text, e.g. length 3 shows it and length 0
        // hides it.
        edit_xsearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() > 0) {
                    iv_xsearch_clear.setVisibility(View.VISIBLE);
                }else {
                    iv_xsearch_clear.setVisibility(View.GONE);
                }
            }
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void afterTextChanged(Editable s) {}
        });
        iv_xsearch_clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the text also triggers the watcher above, which hides the icon again.
                edit_xsearch.getText().clear();
                hideSoftKeyboard();
            }
        });

        if (null != dataBeans ){
            groupNameAdapter = new GroupNameAdapter(mActivity,dataBeans);
            listView.setAdapter(groupNameAdapter);
        }

        // Falls back to the storage root, so later crop paths from getFilePath point there
        // instead.
        if (TextUtils.isEmpty(ToolsUtils.getImagePath(filePath))){
            filePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/";
        }
    }

    /**
     * The dialog is created once and reused; the title and options are set again on every show.
     */
    private void showChooseDialog() {
        if (iosPickBottomHeaderDialog == null) {
            iosPickBottomHeaderDialog = new IosPickBottomDialog(this);
            iosPickBottomHeaderDialog.setOnSelectedListener(new IosPickBottomDialog.OnSelectedListener() {
                @Override
                public void onSelected(int index) {
                    if (index == 0) {
                       openCamera();
                    } else {
                        RxPhotoTool.openLocalImage(GroupNameActivity.this);
                    }
                }
            });
        }
        iosPickBottomHeaderDialog.setTitle("选择方式");
        iosPickBottomHeaderDialog.show(headStrings);
    }

    //点击事件处理
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_grouptwo_head:
                showChooseDialog();
                break;
            // 将该页面pop出栈
            case R.id.left_layout:
                finish();
                break;
            // 右侧text的触发事件
            case R.id.right_layout:
                // Unlike the header path, this name is not trimmed and a head image from the crop
                // flow is required.
                String name = edit_xsearch.getText().toString();
                if (TextUtils.isEmpty(name)){
                    showToast("请添加群名称");
                    return;
                }
                if (!isHead){
                    showToast("请添加头像");
                    return;
                }
                showDialog(name);
                break;
        }
    }

    /**
     * 打开摄像头
     */
    public void openCamera() {
        // Opens the camera with a 1:1 crop and compression; images under 100 KB are left
        // uncompressed. The result comes back under REQUEST_SAOMA_PZ.
        PictureSelector.create(this)
                .openCamera(PictureMimeType.ofImage())
                .enableCrop(true)// 是否裁剪
                .compress(true)
                .withAspectRatio(1,1) // 设置宽高比 是裁剪比例
                .withAspectRatio(1,1)
                .minimumCompressSize(100)// 小于100kb的图片不压缩
                .forResult(REQUEST_SAOMA_PZ);
    }

    // 转换为图片
    public File initSaveLocal() {
        // Renders the bundled group-head drawable as a JPEG at quality 90 into a new file in the
        // storage root, named by the current time in milliseconds. If opening the stream fails,
        // the exception is printed and the File is still returned, though nothing was written to
        // it.
        Bitmap bitmap = ((BitmapDrawable) getResources().getDrawable(R.mipmap.ic_group_head)).getBitmap();
        File file = new File(Environment.getExternalStorageDirectory(), System.currentTimeMillis() + ".jpg");
        try {
            out = new FileOutputStream(file);
            // 这里设置为JPEG格式
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        try {
            if (out != null) {
                out.flush();
                out.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return file;
    }

    private void showDialog(final String name) {
        try {
            // A new default file is drawn on every call, even when fileone is set. updateFile
            // deletes it only after a successful upload of that same file.
            final File file = initSaveLocal();
            // The dialog is built once; the listener is set on every call, so it uses this
            // call's name and default file.
            if (iosPickBottomDialog == null) {
                iosPickBottomDialog = new IosPickBottomDialog(this);
            }
                iosPickBottomDialog.setOnSelectedListener(new IosPickBottomDialog.OnSelectedListener() {
                    @Override
                    public void onSelected(int index) {
                        // Index 0 creates type 1 and any other index creates type 2. The user's
                        // picked image is preferred over the default in both cases.
                        if (index == 0) {
                            if (null != fileone) {
                                updateFile(1, name, fileone);
                            } else {
                                updateFile(1, name, file);
                            }
                        } else {
                            if (null != fileone) {
                                updateFile(2, name, fileone);
                            } else {
                                updateFile(2, name, file);
                            }
                        }
                    }
                });
            iosPickBottomDialog.setTitle("选择新建群类型");
            iosPickBottomDialog.show(strings);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void updateFile(int type, String name, File file) {
        // The loading dialog opened here is closed by the upload error, the create-group request,
        // or a missing token.
        showLogdingDialog("上传中,请稍后...");
        ToolsUtils.upImg(GroupNameActivity.this, file.getPath(), new ToolsUtils.OnCallback() {
            @Override
            public void onSuccess(String imgname) {
                // The default head copy is removed once the upload succeeds; a picked image is
                // kept for later attempts. The loading dialog stays up until the create-group
                // request ends.
                try {
                    if (null != file && file != fileone) {
                        file.delete();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                updateGrouphead(type, name, imgname);
            }

            @Override
            public void onError() {
                dismissLogdingDialog();
                showToast("上传失败");
            }
        });
    }

    //创建群，使用已上传的群头像
    public void updateGrouphead(final int type, final String name, String file) {
        // With no stored token, the dialog is closed and nothing else happens, with no message
        // shown.
        String token = ShareTokenUtils.getToken(mActivity);
        if (TextUtils.isEmpty(token)){
            dismissLogdingDialog();
        }else {
            RequestService.Request req = RequestBuilderUtil.requestCreateGroup(token,name,file,type);
            RequestService.getInstance(mActivity).requestData(req, new Callback.CacheCallback<String>() {
                @Override
                public boolean onCache(String s) {
                    // Returning false here means no cached body is taken as the result, so only
                    // the network response drives onSuccess.
                    return false;
                }

                @Override
                public void onSuccess(String str) {
                    // The dialog is closed before addGroupUser runs, and addGroupUser does not
                    // reopen it, so the members request runs with no loading indicator.
                    dismissLogdingDialog();
                    LogUtils.e(TAG,str);
                    if (!TextUtils.isEmpty(str)){
                        try {
                            JSONObject jsonObject = new JSONObject(str);
                            String code = jsonObject.getString("code");
                            // code is read with getString and compared as text. On "200", data
                            // holds the new group id, which is cached with the name and with the
                            // type as text ("1" or "2") before members are added.
                            if ("200".equals(code)) {
                                String groupid = jsonObject.getString("data");
                                //保存信息
                                UserCacheManager.saveGroup(groupid,name);
                                GroupListManager.addGroupUSNName(groupid,name,"",String.valueOf(type));
                                // Members come from the list passed to lauch, e.g. users 7 and 9
                                // give "7,9".
                                String ids = getToBeAddMembers();
                                addGroupUser(groupid,ids);
                            }else {
                                showToast(jsonObject.getString("message"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }else {
                        showToast("请求失败");
                    }
                }
                @Override
                public void onError(Throwable ex, boolean b) {
                    dismissLogdingDialog();
                    if (null!=ex && !TextUtils.isEmpty(ex.getMessage())){
                        LogUtils.e(TAG,"异常 result:" + ex.getMessage());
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

    //添加人进群
    private void addGroupUser(final String groupid, String ids){
        // Same token rule as updateGrouphead: with no token the dialog is closed and the group
        // stays without added members.
        String token = ShareTokenUtils.getToken(mActivity);
        if (TextUtils.isEmpty(token)){
            dismissLogdingDialog();
        }else {
            RequestService.Request req = RequestBuilderUtil.requestAddGroupUser(token,groupid,ids);
            RequestService.getInstance(mActivity).requestData(req, new Callback.CacheCallback<String>() {
                @Override
                public boolean onCache(String s) {
                    return false;
                }

                @Override
                public void onSuccess(String str) {
                    dismissLogdingDialog();
                    LogUtils.e(TAG,str);
                    if (!TextUtils.isEmpty(str)){
                        try {
                            JSONObject jsonObject = new JSONObject(str);
                            String code = jsonObject.getString("code");
                            // On "200", opens the group chat when an id exists (chatType 2, userId
                            // set to the group id), then returns RESULT_OK to the caller and
                            // closes. On "502", the message is shown and ToolsUtils.overdueLogin
                            // is called.
                            if ("200".equals(code)) {
                                if (!TextUtils.isEmpty(groupid)){
                                    Intent intent = new Intent(mActivity, ChatActivity.class);
                                    intent.putExtra("chatType", 2);
                                    intent.putExtra("userId",groupid);
                                    startActivity(intent);
                                }
                                setResult(RESULT_OK);
                                finish();
                            }else if ("502".equals(code)){
                                showToast(jsonObject.getString("message"));
                                ToolsUtils.overdueLogin(mActivity);
                            }else {
                                showToast(jsonObject.getString("message"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }else {
                        showToast("请求失败");
                    }
                }
                @Override
                public void onError(Throwable ex, boolean b) {
                    dismissLogdingDialog();
                    if (null!=ex && !TextUtils.isEmpty(ex.getMessage())){
                        LogUtils.e(TAG,"异常 result:" + ex.getMessage());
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

    //获取成员id，用逗号分隔
    public String getToBeAddMembers()
    {
        // Appends each user id followed by a comma, then cuts the last character, so ids 7 and 9
        // give "7,9," and then "7,9". An empty list makes substring(0,-1) throw, and a null list
        // throws on iteration. Both exceptions are caught, and the result is "".
        String ids = "";
        try {
            for (ContXBean.DataBean dataBeans:dataBeans){
                ids = ids + dataBeans.getUser_id() + ",";
            }
            ids = ids.substring(0,ids.length()-1);
            LogUtils.e(TAG, "ids:" + ids);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ids;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogUtils.e(TAG, "resultCode:" + resultCode + "~~~~requestCode:" + requestCode);
        // Only RESULT_OK reaches the switch; a crop failure arrives with UCrop.RESULT_ERROR as the
        // result code and is handled by the else branch below.
        if (resultCode == RESULT_OK) {
            try {
                switch (requestCode) {
                    case REQUEST_SAOMA_PZ:// 拍照
                        List<LocalMedia> selectList = PictureSelector.obtainMultipleResult(data);
                        // Exactly one item is expected. fileone takes the compressed path and the
                        // preview is updated, but isHead is not set in this branch.
                        if (selectList.size() == 1) {
                            fileone = new File(selectList.get(0).getCompressPath()); //压缩图
                            Uri uri = Uri.fromFile(fileone);
                            Bitmap bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), uri);
                            if(fileone.exists()){
                                iv_grouptwo_head.setImageBitmap(bitmap);
                            }else {
                                ToastManage.s(this,"未读取到图片");
                            }
                        }
                        break;
                    case REQUEST_SAOMA_XC: {// 相册
                        // The gallery result is passed to setImgPath, which launches UCrop; the
                        // cropped file then arrives under UCrop.REQUEST_CROP.
                        setImgPath(data);
                        break;
                    }
                    case UCrop.REQUEST_CROP: {//处理后的图片
                        try {
                            // Reads back the crop destination that setImgPath passed to UCrop,
                            // i.e. filePath plus fileheadNewname.
                            fileone = new File(getFilePath(fileheadNewname));
                            isHead = true;
                            Bitmap bitmap = ToolsUtils.getFilePathUri(getFilePath(fileheadNewname),GroupNameActivity.this);
                            if (null != bitmap) {
                                iv_grouptwo_head.setImageBitmap(bitmap);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    }
                    case UCrop.RESULT_ERROR: {
                        showToast("裁剪失败");
                    }
                }
            } catch (Exception e) {
                LogUtils.e(TAG, "" + e.toString());
                e.printStackTrace();
            }
        } else if (resultCode == UCrop.RESULT_ERROR && requestCode == UCrop.REQUEST_CROP) {
            showToast("裁剪失败");
        }
    }

    private void setImgPath(Intent data) {
        // Resolves the picked URI to a file path and rejects images whose reported width is 0 or
        // less. An exception from the size check is only printed, and the crop still starts.
        String isImgPath = RealPathFromUriUtils.getRealPathFromUri(this, data.getData());
        try {
            int[] imgwh = RealPathFromUriUtils.getImageWidthHeight(isImgPath);
            if (null != imgwh && imgwh.length > 0) {
                if (imgwh[0] <= 0) {
                    showToast("图片小不能选择");
                    return;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        File file = new File(isImgPath);
        // On Android N and later, the path is wrapped in a FileProvider content URI for the crop
        // source; older versions pass the picker's URI unchanged. The destination is always a file
        // URI built from getFilePath.
        if (null != file && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Uri imageUri = FileProvider.getUriForFile(mActivity, "com.talnoria.jpzkxlim.provider", new File(isImgPath));
            setUcrop(imageUri, Uri.parse("file:///" + getFilePath(fileheadNewname)));
        } else {
            setUcrop(data.getData(), Uri.parse("file:///" + getFilePath(fileheadNewname)));
        }
    }

    private void setUcrop(Uri one, Uri two) {
        // Crops to a 1:1 ratio, capped at 800 by 800 pixels. The crop is started on mActivity, and
        // its result is handled in onActivityResult under UCrop.REQUEST_CROP.
        UCrop.of(one, two )
                .withAspectRatio(1, 1)//比例
                .withMaxResultSize(800, 800)//最大大小
                .start(mActivity);
    }

    /**
     * Plain concatenation; filePath already ends with a slash, e.g. "/jpzkxlim/" plus
     * "newide.jpg".
     */
    public String getFilePath(String name) {
        return filePath + name;
    }
}
