/*
 * Shows and edits one group's details: a header of group settings sits above a paged member list,
 * and two server calls fill them. update fetches the group record into groupAdminBean, and
 * updataUIQ applies it to the header views that addHead built. updateList pages members into
 * dataBeanArrayList for GroupDetailsAdapter, sharing page and the SmartRefreshLayout state across
 * calls. Settings changes such as pin, do-not-disturb, avatar and chat background go to the
 * server, and child screens report back through onActivityResult, which reloads the header or the
 * list. A receiver registered in onCreate and removed in onDestroy reloads the same data when
 * broadcasts about this group arrive.
 */
package com.talnoria.jpzkxlim.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.Gson;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMCmdMessageBody;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chatuidemo.DemoHelper;
import com.hyphenate.chatuidemo.cache.GroupListManager;
import com.hyphenate.chatuidemo.cache.GroupWebBean;
import com.hyphenate.chatuidemo.cache.UserCacheManager;
import com.hyphenate.chatuidemo.ui.BaseActivity;
import com.hyphenate.chatuidemo.ui.ChatActivity;
import com.hyphenate.easeui.EaseUI;
import com.hyphenate.easeui.domain.EaseAvatarOptions;
import com.hyphenate.easeui.utils.EaseCommonUtils;
import com.hyphenate.easeui.widget.EaseImageView;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.tools.ToastManage;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.talnoria.jpzkxlim.R;
import com.talnoria.jpzkxlim.adapter.GroupDetailsAdapter;
import com.talnoria.jpzkxlim.bean.GroupUserListBean;
import com.talnoria.jpzkxlim.cache.GroupCacheUtil;
import com.talnoria.jpzkxlim.cache.ImgChatManager;
import com.talnoria.jpzkxlim.cache.NoDisturbChatManager;
import com.talnoria.jpzkxlim.cache.OnLineTimeManager;
import com.talnoria.jpzkxlim.dialog.HeadDialog;
import com.talnoria.jpzkxlim.dialog.PublicDialog;
import com.talnoria.jpzkxlim.service.RequestBuilderUtil;
import com.talnoria.jpzkxlim.service.RequestService;
import com.talnoria.jpzkxlim.utils.AppManager;
import com.talnoria.jpzkxlim.utils.EventBusMessage;
import com.talnoria.jpzkxlim.utils.EventBusUtils;
import com.talnoria.jpzkxlim.utils.LogUtils;
import com.talnoria.jpzkxlim.utils.RealPathFromUriUtils;
import com.talnoria.jpzkxlim.utils.ShareTokenUtils;
import com.talnoria.jpzkxlim.utils.ThreadTool;
import com.talnoria.jpzkxlim.utils.ToolsUtils;
import com.talnoria.jpzkxlim.view.HeaderView;
import com.talnoria.jpzkxlim.view.IosPickBottomDialog;
import com.suke.widget.SwitchButton;
import com.vondear.rxtools.RxNetTool;
import com.vondear.rxtools.RxPhotoTool;
import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 群详情
 */
public class GroupDetailsXActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "GroupDetailsXActivity";
    /**
     * Request code whose RESULT_OK result decodes the fileheadNewname image into the header avatar
     * without uploading it.
     */
    private static final int REQUEST_SAOMA_IMG = 3;
    /**
     * Request code for the camera pick started by showChooseDialog; its compressed file is shown
     * as the avatar and uploaded through updateFile.
     */
    private static final int REQUEST_SAOMA_PZ = 5001;
    /**
     * Request code whose gallery result goes through setImgPath to the square cropper before
     * anything is uploaded.
     */
    private static final int REQUEST_SAOMA_XC = 5002;
    private LinearLayout line_new_set_head = null;
    /**
     * Header name, count and avatar views, set in addHead and written by update, updataUIQ and the
     * crop results in onActivityResult.
     */
    private TextView tv_mine_name = null, tv_mine_num = null;
    private EaseImageView iv_mine_head = null;
    /**
     * Id of the group shown, read from the intent in onCreate; it keys every request, cache write
     * and broadcast match, and many calls check that it is not empty before using it.
     */
    private String groupId = "";
    /**
     * Group type from the launch intent, defaulting to 2 when the extra is absent; only the value
     * 1 is tested, to switch the adapter's group type.
     */
    private int grouptype = 0;
    /**
     * Latest group record from a 200 response in update; it stays null until that arrives, so
     * several onClick cases check it before reading from it.
     */
    private GroupWebBean.DataBean groupAdminBean = null;
    private ListView list_groupdetails = null;
    private GroupDetailsAdapter groupDetailsAdapter = null;
    /**
     * List handed to the adapter at construction; later member pages reach the adapter through
     * setUserList with dataBeanArrayList instead.
     */
    private List<GroupUserListBean.DataBean> dataBeanList = null;

    private TextView tv_group_size = null;
    private TextView tv_groupname = null;
    /**
     * Header rows bound in addHead; updataUIQ switches line_rename and list_manager by role and
     * never changes list_notice, list_background or list_reminename.
     */
    private LinearLayout line_rename, list_manager, list_notice, list_background, list_reminename;
    private RelativeLayout exitBtn, deleteBtn;
    /**
     * Current user's name, compared with broadcast extras to decide whether the header reloads,
     * and prefixed to groupId to build the shield key cleared on leaving or disbanding.
     */
    private String username = "";
    private BroadcastReceiver exitMainlogon;
    private PopupWindow popupWindow;
    private LinearLayout line_groupinfo_head = null, line_groupinfo_add = null, line_groupinfo_del = null;
    private Handler mHandler = new Handler();
    private SmartRefreshLayout refresh_group_deta = null;
    /**
     * Next member page to request, starting at 1; a full reload resets it to 1 and a response
     * raises it only when the returned page is not empty.
     */
    private int page = 1;
    /**
     * Member rows gathered across pages; a full reload clears and refills it, a load-more appends
     * to it, and the adapter receives it after every 200 response.
     */
    private List<GroupUserListBean.DataBean> dataBeanArrayList = new ArrayList<>();
    private HeaderView headerView;
    /**
     * Pin and do-not-disturb switches; updataUIQ sets their state from the server record and binds
     * their change listeners to setZHiding and setPing.
     */
    private SwitchButton switch_deta_zhiding = null, switch_deta_pingbi = null;
    //请求刷新界面
    public static final int REQUEST_GROUPTITLE = 234;//群公告
    public static final int REQUEST_GROUPNAME = 23;//改名
    public static final int REQUEST_GROUPADD = 2777;//添加群成员
    public static final int REQUEST_GROUPUSER = 2333;//管理群成员
    public static final int REQUEST_GROUPUSERNAME = 212;//修改群昵称
    public static final int REQUEST_GROUPAUTH = 233;//权限
    //广播动作
    public final static String exitGroup = "GroupDetails.Exit";//退出
    public final static String groupidName = "GroupDetails.OTHERNAME";//更改群名
    public final static String groupAllSheild = "GroupDetails.ALLSheild";//消息免打扰
    public final static String groupChange = "GroupDetails.CHANGE";//改变群主
    //打开群详情
    public static void lauch(Activity context, String groupId, int type, boolean isAdmin, boolean isManager, int num) {
        // Starts this screen for a result with num as the request code; type becomes grouptype and
        // the two flags become isadmin and isManger, which onCreate reads back under the same
        // extra keys.
        Intent intent = new Intent();
        intent.setClass(context, GroupDetailsXActivity.class);
        intent.putExtra("groupId", groupId);
        intent.putExtra("grouptype", type);
        intent.putExtra("admin", isAdmin);
        intent.putExtra("manager", isManager);
        context.startActivityForResult(intent, num);
    }

    /**
     * Reads the launch extras, builds the header and list, wires refresh and load-more, registers
     * the receiver and starts both loads when a group id is present; the activity is also passed
     * to AppManager's addActivityGroupid.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Extras are read before any view is built, because the adapter setup below depends on
        // isadmin and grouptype.
        groupId = getIntent().getStringExtra("groupId");
        grouptype = getIntent().getIntExtra("grouptype", 2);
        isadmin = getIntent().getBooleanExtra("admin", false);
        isManger = getIntent().getBooleanExtra("manager", false);
        username = DemoHelper.getInstance().getCurrentUsernName();
        LayoutInflater inflater = LayoutInflater.from(this);
        setContentView(inflater.inflate(R.layout.activity_groupdetailsx, null, false));
        exitBtn = (RelativeLayout) findViewById(R.id.btn_exit_grp);
        deleteBtn = (RelativeLayout) findViewById(R.id.btn_exitdel_group);
        headerView = findViewById(R.id.header_view);
        headerView.setOnButtonClickListener(new HeaderView.OnButtonClickListener() {
            @Override
            public void onClickSearch() {
            }

            @Override
            public void onClickSaveOrAdd(View v) {
            }

            @Override
            public void onClickBack() {
                finish();
            }
        });
        refresh_group_deta = findViewById(R.id.refresh_group_deta);
        list_groupdetails = (ListView) findViewById(R.id.list_groupdetails);

        // When ToolsUtils.getImagePath gives an empty result for the default directory, filePath
        // falls back to the external storage root, which moves where getFilePath puts the cropped
        // avatar file.
        if (TextUtils.isEmpty(ToolsUtils.getImagePath(filePath))) {
            filePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/";
        }
        if (dataBeanList == null) {
            dataBeanList = new ArrayList<>();
        }
        groupDetailsAdapter = new GroupDetailsAdapter(mActivity, dataBeanList);
        // Admins, or a caller passing grouptype 1, put the adapter into type 1; this uses the
        // launch flags, not the server record, which arrives later.
        if (isadmin || grouptype == 1) {
            groupDetailsAdapter.setGrouptype(1);
        }
        // The header is added before setAdapter and before update starts, because addHead creates
        // the views that updataUIQ and the request callbacks write into.
        list_groupdetails.addHeaderView(addHead());
        list_groupdetails.setAdapter(groupDetailsAdapter);
        list_groupdetails.setDivider(null);
        list_groupdetails.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // With a header added, parent's adapter wraps the member adapter; for the header
                // row getItem gives null, which the check below ignores.
                GroupUserListBean.DataBean dataBean = (GroupUserListBean.DataBean) parent.getAdapter().getItem(position);
                // Tapping the current user's own row does nothing; any other member opens the
                // profile screen with request code 666, whose matching result reloads the member
                // list.
                if (dataBean != null && !dataBean.getUser_id().equals(DemoHelper.getInstance().getCurrentUsernName())) {
                    // The profile screen opens only when ToolsUtils.isFastClick() returns true for
                    // this tap.
                    if (ToolsUtils.isFastClick()) {
                        Intent intent = new Intent(GroupDetailsXActivity.this, GroupProfileXActivity.class);
                        intent.putExtra("GroupUserListBean.DataBean", dataBean);
                        intent.putExtra("GroupWebBean.DataBean", groupAdminBean);
                        intent.putExtra("addtype", 3);
                        startActivityForResult(intent, 666);
                    }
                }
            }
        });
        registerMessageReceiver();
        // Both loads need a group id: update fills the header, and updateList with true loads page
        // 1 of the members.
        if (!TextUtils.isEmpty(groupId)) {
            update(groupId);
            updateList(groupId, true);
        }
        refresh_group_deta.setEnableRefresh(true);
        refresh_group_deta.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                // Pull-to-refresh reloads page 1 when a network is available; offline it shows a
                // toast and calls load() so the refresh indicator stops.
                if (RxNetTool.isNetworkAvailable(GroupDetailsXActivity.this)) {
                    updateList(groupId, true);
                } else {
                    showToast("网络不给力，请检查网络设置");
                    load();
                }
            }
        });
        refresh_group_deta.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                if (RxNetTool.isNetworkAvailable(GroupDetailsXActivity.this)) {
                    // Load-more asks for the next page only when rows are already loaded; an empty
                    // list or no network just ends the indicator through load().
                    if (dataBeanArrayList != null && dataBeanArrayList.size() > 0) {
                        updateList(groupId, false);
                    } else {
                        load();
                    }
                } else {
                    showToast("网络不给力，请检查网络设置");
                    load();
                }
            }
        });
        AppManager.getAppManager().addActivityGroupid(this);
    }

    /**
     * 注册收消息广播
     */
    private void registerMessageReceiver() {
        // Any exception while building or registering the receiver is printed and ignored;
        // onDestroy's own catch then covers the unregister call.
        try {
            exitMainlogon = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    try {
                        LogUtils.e(TAG, intent.getAction());
                        // For the exit action, a broadcast with no groupid or for another group is
                        // ignored; a matching one always reloads page 1 of the members.
                        if (exitGroup.equals(intent.getAction())) {//退出
                            String newgroupid = intent.getStringExtra("groupid");

                            String authtype = intent.getStringExtra("qun_auth");
                            // With a qun_auth extra, the header reloads only when managementid
                            // equals the current user; without that extra, a matching broadcast
                            // reloads the header as well.
                            if (!TextUtils.isEmpty(authtype)) {
                                if (!TextUtils.isEmpty(newgroupid) && groupId.equals(newgroupid)) {
                                    String managementid = intent.getStringExtra("managementid");
                                    intent.getIntExtra("auth", 0);
                                    if (username.equals(managementid)) {
                                        if (!TextUtils.isEmpty(groupId)) {
                                            update(groupId);
                                        }
                                        if (!TextUtils.isEmpty(groupId)) {
                                            // Load-more is switched off before the reload;
                                            // updateList turns it back on only when page 1 comes
                                            // back with rows.
                                            if (refresh_group_deta != null) {
                                                refresh_group_deta.setEnableLoadMore(false);
                                            }
                                            updateList(groupId, true);
                                        }
                                    } else {
                                        if (!TextUtils.isEmpty(groupId)) {
                                            if (refresh_group_deta != null) {
                                                refresh_group_deta.setEnableLoadMore(false);
                                            }
                                            updateList(groupId, true);
                                        }
                                    }
                                }
                            } else {
                                if (!TextUtils.isEmpty(newgroupid) && groupId.equals(newgroupid)) {
                                    if (!TextUtils.isEmpty(groupId)) {
                                        update(groupId);
                                    }
                                    if (!TextUtils.isEmpty(groupId)) {
                                        if (refresh_group_deta != null) {
                                            refresh_group_deta.setEnableLoadMore(false);
                                        }
                                        updateList(groupId, true);
                                    }
                                }
                            }
                        } else if (groupidName.equals(intent.getAction())) {//改名后刷新
                            if (!TextUtils.isEmpty(groupId)) {
                                if (refresh_group_deta != null) {
                                    refresh_group_deta.setEnableLoadMore(false);
                                }
                                updateList(groupId, true);
                            }
                        } else if (groupAllSheild.equals(intent.getAction())) {
                            if (!TextUtils.isEmpty(groupId)) {
                                update(groupId);
                            }
                        } else if ("GroupChat.MSG".equals(intent.getAction())) {
                            if (!TextUtils.isEmpty(groupId)) {
                                update(groupId);
                                updateList(groupId, true);
                            }
                        } else if ("GroupChat.Focus".equals(intent.getAction())) {
                            if (!TextUtils.isEmpty(groupId)) {
                                update(groupId);
                            }
                        } else if (groupChange.equals(intent.getAction())) {//改变群主
                            String groupid = intent.getStringExtra("groupId");
                            String newOwner = intent.getStringExtra("newOwner");
                            if (!TextUtils.isEmpty(groupid) && !TextUtils.isEmpty(groupId) && groupId.equals(groupid)) {
                                if (!TextUtils.isEmpty(newOwner)) {
                                    if (username.equals(newOwner)) {
                                        update(groupId);
                                    }
                                }
                                updateList(groupId, true);
                            }
                        } else if ("EMisStopTalk".equals(intent.getAction())) {
                            // EMisStopTalk reloads the member list when its groupid extra equals
                            // this group.
                            String newgroupid = intent.getStringExtra("groupid");
                            intent.getStringExtra("userid");
                            intent.getStringExtra("EMisStopTalk");
                            if (newgroupid.equals(groupId)) {
                                updateList(groupId, true);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };
            // The filter lists all seven actions handled in onReceive; an action missing from this
            // list would never reach that method.
            IntentFilter filter = new IntentFilter();
            filter.addAction(groupidName);
            filter.addAction(groupAllSheild);
            filter.addAction("GroupChat.MSG");
            filter.addAction("GroupChat.Focus");
            filter.addAction(exitGroup);
            filter.addAction(groupChange);
            filter.addAction("EMisStopTalk");
            registerReceiver(exitMainlogon, filter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        // The unregister call is wrapped because registration may have failed in
        // registerMessageReceiver, leaving nothing to remove; any error is ignored before
        // super.onDestroy runs.
        try {
            unregisterReceiver(exitMainlogon);
        } catch (Exception e) {

        }
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        // Dispatches header taps by view id; tv_mine_name and tv_group_size also route here but
        // match no case, so tapping them does nothing.
        switch (v.getId()) {
            // iv_group_head gets this listener only inside updataUIQ, so enlarging the avatar
            // works only after update has succeeded once.
            case R.id.iv_group_head://点击图片放大
                if (groupAdminBean != null) {
                    showHeadDialog(groupAdminBean.getGroup_portrait());
                }
                break;
            case R.id.line_groupinfo_name://群名称
                if (groupAdminBean != null) {
                    ModifyGroupActivity.lauch(mActivity, groupId, groupAdminBean.getGroup_name());
                }
                break;
            case R.id.line_groupinfo_head://头像
                showChooseDialog();
                break;
            case R.id.line_groupinfo_mine_name://群昵称
                // The nickname editor opens with REQUEST_GROUPUSERNAME; its matching result
                // updates the cached nickname and reloads both the header and the members.
                if (groupAdminBean != null && tv_groupname != null) {
                    ModifyGroupNameActivity.lauch(mActivity, groupId, groupAdminBean.getMyName(), REQUEST_GROUPUSERNAME);
                }
                break;
            case R.id.line_groupinfo_manager://权限管理
                GroupAuthorityActivity.lauch(mActivity, groupId, groupAdminBean);
                break;
            case R.id.line_groupinfo_notice://群公告
                // The right to edit the notice comes from the launch flags isadmin or isManger,
                // not from the server record.
                GroupNoticeActivity.lauch(mActivity, groupId, REQUEST_GROUPTITLE, isadmin || isManger ? true : false);
                break;
            case R.id.line_groupinfo_background://背景
                // In this picker index 0 opens the gallery through openThums and any other index
                // the camera; showChooseDialog uses the reverse order, so keep labels and indexes
                // paired.
                IosPickBottomDialog pickDialog = new IosPickBottomDialog(mActivity);
                pickDialog.setOnSelectedListener(new IosPickBottomDialog.OnSelectedListener() {
                    @Override
                    public void onSelected(int index) {
                        if (index == 0) {
                            openThums();
                        } else {
                            openCamera();
                        }
                    }
                });
                pickDialog.setTitle("选择方式");
                pickDialog.show(new String[]{"从相册选取图片", "拍照"});
                break;
            case R.id.line_groupinfo_report://举报
                ReportActivity.lauch(this, groupId);
                break;
            // Clearing history goes through a confirmation dialog before any broadcast is sent.
            case R.id.line_groupinfo_empty://清空聊天记录
                setIsEmpty();
                break;
            case R.id.line_groupinfo_add://添加群成员
                GroupXAddActivity.lauch(mActivity, groupId);
                break;
            case R.id.line_groupinfo_del://删除群成员
                GroupXDelActivity.lauch(mActivity, groupId, groupAdminBean);
                break;
            case R.id.line_groupinfo_memb://选择群成员授权
                GroupMemberActivity.lauch(mActivity, groupId, groupAdminBean);
                break;
        }
    }

    /*************************************
     * 图片头像
     **************************************************/
    private HeadDialog headDialog = null;


    /**
     * Opens at most one enlarged-avatar dialog: a non-null headDialog blocks a second one until
     * the dismiss listener clears the field, and a null head does nothing.
     */
    private void showHeadDialog(String head) {
        try {
            if (head != null && headDialog == null) {
                headDialog = new HeadDialog(this, head);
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


    /**
     * 打开拍照
     */
    public void openCamera() {
        // Takes one photo with compression on; the result returns under request code 909 and is
        // uploaded as the chat background, not as the group avatar.
        PictureSelector.create(this)
                .openCamera(PictureMimeType.ofImage())
                .compress(true)
                .minimumCompressSize(100)
                .forResult(909);//结果回调onActivityResult code
    }

    /**
     * 打开相册
     */
    public void openThums() {
        // Opens the gallery with no camera tile, four images per row and compression on;
        // onActivityResult uploads the pick as the chat background only when exactly one item
        // comes back under 188.
        PictureSelector.create(this)
                .openGallery(PictureMimeType.ofImage())
                .isGif(true)
                .theme(R.style.picture_default_style)
                .imageSpanCount(4)// 每行显示个数
                .selectionMode(1)
                .isCamera(false)// 是否显示拍照按钮
                .compress(true)
                .minimumCompressSize(100)
                .forResult(188);
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    /*****************************************
     * 清空聊天记录
     *******************************************************************/
    private PublicDialog dialogEmpty = null;


    /**
     * Shows one confirmation at a time, tracked in dialogEmpty; confirming sends the
     * GroupChat.EmptyHistory broadcast, an action not in this activity's own filter, and
     * cancelling does nothing.
     */
    private void setIsEmpty() {
        if (dialogEmpty == null) {
            dialogEmpty = new PublicDialog(mActivity, "温馨提示", "确定要清空群消息记录吗?");
            dialogEmpty.setClicklistener(new PublicDialog.OnListener() {
                @Override
                public void doConfirm() {
                    try {
                        Intent intent = new Intent("GroupChat.EmptyHistory");
                        sendBroadcast(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void doCancel() {

                }
            });
            dialogEmpty.show();
            dialogEmpty.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    dialogEmpty = null;
                }
            });
        }
    }

    /**
     * 请求网络数据
     *
     * @param user_id
     */
    public void update(String user_id) {
        // Header reload that also fetches the avatar image again through Glide.
        update(user_id, true);
    }

    /**
     * 请求网络数据
     *
     * @param isRefreshHead
     */
    public void update(String user_id, boolean isRefreshHead) {
        // Loads the group record and passes it to updataUIQ; isRefreshHead false keeps the avatar
        // bitmap already on screen, as updatehead does after an upload.
        String token = ShareTokenUtils.getToken(mActivity);
        // Without a token no request is sent; the header is blanked and given the default group
        // image.
        if (TextUtils.isEmpty(token)) {
            tv_mine_name.setText("");
            tv_mine_num.setText("");
            iv_mine_head.setImageResource(R.mipmap.ic_group_head);
        } else {
            showLogdingDialog("加载中,请稍后");
            RequestService.Request req = RequestBuilderUtil.requestGroupDetail(token, user_id);
            RequestService.getInstance(mActivity).requestData(req, new org.xutils.common.Callback.CacheCallback<String>() {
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
                            String code = jsonObject1.getString("code");
                            // Code 200 replaces groupAdminBean, redraws the header, then stores
                            // name, portrait, raw JSON, type and member count in the caches;
                            // updateList later reads that count for its label.
                            if ("200".equals(code)) {
                                Gson gson = new Gson();
                                GroupWebBean loginBean = gson.fromJson(result, GroupWebBean.class);
                                if (loginBean != null && loginBean.getData() != null) {
                                    groupAdminBean = loginBean.getData();
                                    updataUIQ(groupAdminBean, isRefreshHead);
                                    UserCacheManager.saveGroupAdmin(groupId, groupAdminBean.getGroup_name(), groupAdminBean.getGroup_portrait(), result);
                                    GroupListManager.saveGroups(groupId, groupAdminBean.getGroup_name(), groupAdminBean.getGroup_portrait(), String.valueOf(groupAdminBean.getGroup_type()));
                                    GroupListManager.saveGroupSize(groupId, groupAdminBean.getGroupUserSum());
                                }
                            } else if ("501".equals(code)) {
                                {
                                    try {
                                        EMClient.getInstance().chatManager().deleteConversation(groupId, true);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            } else {
                                // Any other code shows the server's message text; a JSON parse
                                // error is only printed.
                                showToast(jsonObject1.getString("message"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        dismissLogdingDialog();
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    // Failures only close the loading dialog and log the message, so the header
                    // keeps its previous contents.
                    dismissLogdingDialog();
                    if (ex != null && !TextUtils.isEmpty(ex.getMessage())) {
                        LogUtils.e(TAG, "异常 result:" + ex.getMessage());
                    }
                }

                @Override
                public void onCancelled(org.xutils.common.Callback.CancelledException cex) {

                }

                @Override
                public void onFinished() {
                }
            });
        }
    }


    /*************************************
     * 列表
     *******************************************************/

    /**
     * 请求网络数据
     */
    public void updateList(String user_id, boolean type) {
        // Requests one member page: type true is a full reload from page 1, false appends the next
        // page. Without a token it only stops the refresh indicators.
        String token = ShareTokenUtils.getToken(mActivity);
        if (TextUtils.isEmpty(token)) {
            load();
        } else {
            // A full reload resets page and disables load-more, so a load-more cannot ask for a
            // later page while page 1 is still in flight.
            if (type) {
                page = 1;
                if (refresh_group_deta != null) {
                    refresh_group_deta.setEnableLoadMore(false);
                }
            }
            RequestService.Request req = RequestBuilderUtil.requestGroupUserList(token, user_id, String.valueOf(page));
            RequestService.getInstance(mActivity).requestData(req, new org.xutils.common.Callback.CacheCallback<String>() {
                @Override
                public boolean onCache(String result) {
                    return false;
                }

                @Override
                public void onSuccess(String result) {
                    // load() runs first so both indicators stop whatever the response holds, even
                    // when the body is empty or the code is not 200.
                    load();

                    // The member-count label uses the count that update last cached, which may
                    // come from an earlier response if this call finishes first.
                    String num = GroupListManager.getGroupSize(groupId);
                    if (tv_group_size != null && !TextUtils.isEmpty(num)) {
                        tv_group_size.setText(num + "个群成员");
                    }
                    LogUtils.e(TAG, result);
                    if (!TextUtils.isEmpty(result)) {
                        try {
                            JSONObject jsonObject1 = new JSONObject(result);
                            String code = jsonObject1.getString("code");
                            if ("200".equals(code)) {
                                Gson gson = new Gson();
                                GroupUserListBean loginBean = gson.fromJson(result, GroupUserListBean.class);
                                if (loginBean != null && loginBean.getData() != null) {
                                    List<GroupUserListBean.DataBean> dataBeans = loginBean.getData();
                                    // Worked example: a full reload whose page 1 returns 10 rows
                                    // sets page to 2, enables load-more and replaces the list; a
                                    // load-more then returning 4 rows sets page to 3 and appends,
                                    // giving 14 rows.
                                    if (type) {
                                        if (dataBeans.size() > 0) {
                                            page++;
                                            if (refresh_group_deta != null) {
                                                refresh_group_deta.setEnableLoadMore(true);
                                            }
                                        }
                                        dataBeanArrayList.clear();
                                        dataBeanArrayList.addAll(dataBeans);
                                    } else {
                                        // An empty page leaves page unchanged, so the same page
                                        // number is requested next time.
                                        if (dataBeans.size() > 0) {
                                            page++;
                                        }
                                        dataBeanArrayList.addAll(dataBeans);
                                    }

                                    groupDetailsAdapter.setUserList(dataBeanArrayList);
                                    // Only a page of exactly 10 rows keeps load-more open; any
                                    // shorter page, including an empty one, marks that there is no
                                    // more data.
                                    if (dataBeans.size() > 0 && dataBeans.size() == 10) {
                                        loadFinish(false);
                                    } else {
                                        loadFinish(true);
                                    }
                                }
                            } else if ("502".equals(code)) {
                                showToast(jsonObject1.getString("message"));
                                ToolsUtils.overdueLogin(mActivity);
                            } else {
                                showToast(jsonObject1.getString("message"));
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
                    load();
                    if (ex != null && !TextUtils.isEmpty(ex.getMessage())) {
                        LogUtils.e(TAG, "异常 result:" + ex.getMessage());
                    }
                }

                @Override
                public void onCancelled(org.xutils.common.Callback.CancelledException cex) {

                }

                @Override
                public void onFinished() {
                }
            });
        }
    }


    private IosPickBottomDialog iosPickBottomDialog;
    /**
     * Labels for showChooseDialog in the order its index check expects: index 0 is the camera.
     */
    private String[] pickItem = new String[]{"拍照", "从相册选择"};

    /**
     * Avatar source picker, created once and reused on later taps: index 0 takes a photo returned
     * under REQUEST_SAOMA_PZ, and any other index opens the gallery through RxPhotoTool.
     */
    private void showChooseDialog() {
        if (iosPickBottomDialog == null) {
            iosPickBottomDialog = new IosPickBottomDialog(this);
            iosPickBottomDialog.setOnSelectedListener(new IosPickBottomDialog.OnSelectedListener() {
                @Override
                public void onSelected(int index) {
                    if (index == 0) {
                        PictureSelector.create(GroupDetailsXActivity.this)
                                .openCamera(PictureMimeType.ofImage())
                                .compress(true)
                                .minimumCompressSize(100)
                                .forResult(REQUEST_SAOMA_PZ);
                    } else {
                        RxPhotoTool.openLocalImage(GroupDetailsXActivity.this); //打开图库
                    }
                }
            });
        }
        iosPickBottomDialog.setTitle("选择方式");
        iosPickBottomDialog.show(pickItem);
    }

    /**
     * Sends an empty-bodied CMD message to the group with type and id attributes, through the
     * runnable handed to ThreadTool's executeSafe; send errors are printed and dropped. It follows
     * renames, nickname edits, a REQUEST_GROUPAUTH code 1 result and leaving the group.
     */
    private void sentMsg(String groupid) {
        ThreadTool.I().executeSafe(new Runnable() {
            @Override
            public void run() {
                try {
                    EMMessage cmdMsg = EMMessage.createSendMessage(EMMessage.Type.CMD);
                    cmdMsg.setChatType(EMMessage.ChatType.GroupChat);
                    EMCmdMessageBody cmdBody = new EMCmdMessageBody("");
                    cmdMsg.setAttribute("type", "qun");
                    cmdMsg.setAttribute("id", groupid);
                    cmdMsg.setTo(groupid);
                    cmdMsg.addBody(cmdBody);
                    EMClient.getInstance().chatManager().sendMessage(cmdMsg);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                    }
                });
            }
        });

    }

    /**
     * Handles results in two independent passes: a switch that runs only when resultCode equals
     * requestCode, for the group's child screens, then an if-else chain for pickers and cropping
     * keyed on RESULT_OK or UCrop codes.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogUtils.e(TAG, "resultCode:" + resultCode + "~~~~requestCode:" + requestCode);
        // Child screens report success by returning their own request code as resultCode; any
        // other pairing skips this switch entirely.
        if (requestCode == resultCode) {
            switch (requestCode) {
                case REQUEST_GROUPNAME://修改群组名称
                    if (!TextUtils.isEmpty(groupId)) {
                        sentMsg(groupId);
                    }
                    if (!TextUtils.isEmpty(groupId)) {
                        update(groupId);
                    }
                    break;
                case REQUEST_GROUPUSERNAME://修改群成员名称
                    // A returned name and userid update that single cached nickname; a missing
                    // intent or empty extra clears the whole cache through deletGroupUs instead.
                    if (data != null && !TextUtils.isEmpty(groupId)) {
                        String name = data.getStringExtra("name");
                        String userid = data.getStringExtra("userid");
                        if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(userid)) {
                            GroupCacheUtil.I().editGroupName(groupId, userid, name);
                        } else {
                            GroupCacheUtil.I().deletGroupUs();
                        }
                    } else {
                        GroupCacheUtil.I().deletGroupUs();
                    }
                    if (!TextUtils.isEmpty(groupId)) {
                        sentMsg(groupId);
                    }
                    if (!TextUtils.isEmpty(groupId)) {
                        update(groupId);
                        if (refresh_group_deta != null) {
                            refresh_group_deta.setEnableLoadMore(false);
                        }
                        updateList(groupId, true);
                    }
                    break;
                case REQUEST_GROUPAUTH://权限
                    // The code extra decides what follows: 1 notifies the group, finishes the open
                    // ChatActivity and this screen; 2 reloads the members; any other value, or no
                    // data at all, reloads the header.
                    if (data != null) {
                        int code = data.getIntExtra("code", 0);
                        if (code == 1) {
                            if (!TextUtils.isEmpty(groupId)) {
                                sentMsg(groupId);
                            }
                            if (ChatActivity.activityInstance != null) {
                                ChatActivity.activityInstance.finish();
                            }
                            finish();
                        } else if (code == 2) {
                            if (refresh_group_deta != null) {
                                refresh_group_deta.setEnableLoadMore(false);
                                updateList(groupId, true);
                            }
                        } else {
                            if (!TextUtils.isEmpty(groupId)) {
                                update(groupId);
                            }
                        }
                    } else {
                        if (!TextUtils.isEmpty(groupId)) {
                            update(groupId);
                        }
                    }
                    break;
                case REQUEST_GROUPUSER://列表
                    if (!TextUtils.isEmpty(groupId)) {
                        if (refresh_group_deta != null) {
                            refresh_group_deta.setEnableLoadMore(false);
                        }
                        updateList(groupId, true);
                    }
                    break;
                case REQUEST_GROUPADD://列表
                    if (!TextUtils.isEmpty(groupId)) {
                        if (refresh_group_deta != null) {
                            refresh_group_deta.setEnableLoadMore(false);
                        }
                        updateList(groupId, true);
                    }
                    break;
                // 666 is the request code used by the member-row click in onCreate.
                case 666:
                    if (refresh_group_deta != null) {
                        refresh_group_deta.setEnableLoadMore(false);
                        updateList(groupId, true);
                    }
                    break;
            }
        }
        // 188 and 909 are the request codes set by openThums and openCamera, so every pick made
        // through either method ends in a chat background upload here.
        if (resultCode == RESULT_OK && (requestCode == 188 || requestCode == 909)) {
            // Picker results are checked first in this chain; any count other than one is ignored
            // and nothing is uploaded.
            List<LocalMedia> selectList = PictureSelector.obtainMultipleResult(data);
            if (selectList.size() == 1) {
                // Prefers the compressed file and falls back to the original path when compression
                // gave none; if both are empty a toast is shown and the method returns.
                String filePath = selectList.get(0).getCompressPath();
                if (filePath == null || filePath.length() == 0) {
                    filePath = selectList.get(0).getPath();
                }
                if (filePath == null || filePath.length() == 0) {
                    showToast("选取文件失败");
                    return;
                }
                File file = new File(filePath);
                if (file.exists()) {
                    uploadBackground(file);
                } else {
                    ToastManage.s(this, "未读取到图片");
                }
            }
        } else if (requestCode == 666) {

        } else if (requestCode == REQUEST_GROUPTITLE) {
            // REQUEST_GROUPTITLE and 666 end the chain with nothing further done, so these codes
            // never reach the RESULT_OK switch below.
            if (!TextUtils.isEmpty(groupId)) {

            }
        } else if (requestCode == UCrop.REQUEST_CROP && resultCode == UCrop.RESULT_ERROR) {
            // A crop failure reported under UCrop.REQUEST_CROP shows a toast and uploads nothing.
            showToast("裁剪失败");
        } else if (resultCode == RESULT_OK) {
            switch (requestCode) {
                // Decodes the file at getFilePath(fileheadNewname) and shows it as the avatar; a
                // null bitmap leaves the view unchanged.
                case REQUEST_SAOMA_IMG:
                    try {
                        Bitmap bitmap = ToolsUtils.getFilePathUri(getFilePath(fileheadNewname), this);
                        if (bitmap != null) {
                            iv_mine_head.setImageBitmap(bitmap);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                // The square written by setUcrop to fileheadNewname is shown and then uploaded as
                // the group avatar; updatehead deletes that file once the server accepts the
                // change.
                case UCrop.REQUEST_CROP://裁剪完成
                    try {
                        File file = new File(getFilePath(fileheadNewname));
                        Uri myUri = Uri.fromFile(file);
                        Bitmap bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), myUri);
                        iv_mine_head.setImageBitmap(bitmap);
                        updateFile(file);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case UCrop.RESULT_ERROR://裁剪失败
                    try {
                        showToast("裁剪失败");
                    } catch (Exception e) {
                        LogUtils.e(TAG, "" + e.toString());
                        e.printStackTrace();
                    }
                    break;
                case REQUEST_SAOMA_PZ:
                    try {
                        // Camera avatar: uses only the compressed path, then shows the bitmap and
                        // uploads it when the file exists, otherwise shows a toast.
                        List<LocalMedia> selectList5 = PictureSelector.obtainMultipleResult(data);
                        if (selectList5.size() == 1) {
                            File file5 = new File(selectList5.get(0).getCompressPath());
                            Uri myUri = Uri.fromFile(file5);
                            Bitmap bitmap5 = MediaStore.Images.Media.getBitmap(getContentResolver(), myUri);
                            if (file5.exists()) {
                                iv_mine_head.setImageBitmap(bitmap5);
                                updateFile(file5);
                            } else {
                                showToast("未读取到图片");
                            }
                        }
                    } catch (Exception e) {
                        LogUtils.e(TAG, "" + e.toString());
                        e.printStackTrace();
                    }
                    break;
                case REQUEST_SAOMA_XC:
                    try {
                        // Gallery avatar: resolves the picked URI and starts the cropper, whose
                        // result comes back under UCrop.REQUEST_CROP.
                        setImgPath(data);
                    } catch (Exception e) {
                        LogUtils.e(TAG, "" + e.toString());
                        e.printStackTrace();
                    }
                    break;
            }
        }
    }

    /**
     * 修改背景图
     */
    public void uploadBackground(File file) {
        // Two-step background change: the file is uploaded through ToolsUtils.upImg, then
        // updateBackground links the returned image name to this group. The dialog opens before
        // the token check, so the empty-token path closes it again.
        showLogdingDialog("上传中,请稍后...");
        final String token = ShareTokenUtils.getToken(mActivity);
        if (TextUtils.isEmpty(token)) {
            dismissLogdingDialog();
            showToast("请重新登录");
        } else {
            ToolsUtils.upImg(this, file.getAbsolutePath(), new ToolsUtils.OnCallback() {
                @Override
                public void onSuccess(String imgname) {
                    updateBackground(token, "api/user/setChatBackground", imgname);
                }

                @Override
                public void onError() {
                    dismissLogdingDialog();
                    Toast.makeText(mActivity, "上传失败", Toast.LENGTH_SHORT).show();
                    System.out.println("error: --------------------> ");
                }
            });
        }
    }


    /**
     * Posts token, target_id and img_path to the given method path; on 200 the data field is
     * stored through ImgChatManager.editBg for this group, while 502 also calls overdueLogin with
     * the application context.
     */
    private void updateBackground(String token, String method, String link) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("token", token);
        params.put("target_id", groupId);
        params.put("img_path", link);
        RequestService.Request req = RequestBuilderUtil.requestCreate(token, method, params);
        RequestService.getInstance(mActivity).requestData(req, new org.xutils.common.Callback.CacheCallback<String>() {
            @Override
            public boolean onCache(String result) {
                return false;
            }

            @Override
            public void onSuccess(String result) {
                dismissLogdingDialog();
                LogUtils.e("SetGround", result);
                if (!TextUtils.isEmpty(result)) {
                    try {
                        JSONObject jsonObject1 = new JSONObject(result);
                        String code = jsonObject1.getString("code");
                        if ("200".equals(code)) {
                            if (jsonObject1.getString("data") != null) {
                                String link = jsonObject1.getString("data");
                                ImgChatManager.editBg(groupId, 2, link);
                                showToast("设置成功");
                            }
                        } else if ("502".equals(code)) {
                            showToast(jsonObject1.getString("message"));
                            ToolsUtils.overdueLogin(mActivity.getApplicationContext());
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
                showToast("上传失败");
                if (ex != null && !TextUtils.isEmpty(ex.getMessage())) {
                    LogUtils.e(TAG, "异常 result:" + ex.getMessage());
                }
            }

            @Override
            public void onCancelled(org.xutils.common.Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {
            }
        });
    }

    /**
     * Turns a gallery result into a crop: resolves the real path, rejects images whose first
     * reported dimension is zero or less, then starts setUcrop with output at
     * getFilePath(fileheadNewname).
     */
    private void setImgPath(Intent data) {
        String isImgPath = RealPathFromUriUtils.getRealPathFromUri(this, data.getData());
        try {
            // Errors while reading the dimensions are printed, and the crop still goes ahead.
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
        if (file != null) {
            // From API 24 the file path is shared through the FileProvider authority as a content
            // URI; older versions pass the picker's original URI unchanged.
            if (Build.VERSION.SDK_INT >= 24) {
                Uri imageUri = FileProvider.getUriForFile(mActivity, "com.talnoria.jpzkxlim.provider", new File(isImgPath));
                setUcrop(imageUri, Uri.parse("file:///" + getFilePath(fileheadNewname)));
            } else {
                setUcrop(data.getData(), Uri.parse("file:///" + getFilePath(fileheadNewname)));
            }
        }
    }

    /**
     * Square 1:1 crop capped at 800 by 800 pixels; UCrop reports back to onActivityResult under
     * UCrop.REQUEST_CROP.
     */
    private void setUcrop(Uri one, Uri two) {
        UCrop.of(one, two).withAspectRatio(1, 1)//可设置裁剪比例
                .withMaxResultSize(800, 800)//可设置最大宽高
                .start(mActivity);

    }

    /*********************************上传头像********************************************/
    private String fileheadname = "ide.jpg";
    /**
     * Name of the cropped avatar file inside filePath: written by the cropper, read back in
     * onActivityResult and deleted by updatehead after a successful change.
     */
    private String fileheadNewname = "newide.jpg";
    /**
     * Directory prefix for getFilePath, ending in a slash; onCreate may replace it with the
     * storage root.
     */
    private String filePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/jpzim/";

    /**
     * 文件地址
     *
     * @param name
     * @return
     */
    public String getFilePath(String name) {
        // Plain concatenation, so filePath must end with a separator: with the default directory,
        // newide.jpg resolves to the jpzim folder under external storage followed by newide.jpg.
        return filePath + name;
    }

    /**
     * Uploads an avatar file; on success updatehead takes over with the dialog still open and
     * closes it once the edit request ends.
     */
    public void updateFile(File file) {
        showLogdingDialog("上传中,请稍后...");
        ToolsUtils.upImg(mActivity, file.getPath(), new ToolsUtils.OnCallback() {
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
     * 修改头像
     */
    public void updatehead(String file) {
        // Sets the uploaded image name as the group's portrait via requestGroupEdit; without a
        // token or group id it only closes the dialog.
        String token = ShareTokenUtils.getToken(mActivity);
        if (TextUtils.isEmpty(token)) {
            dismissLogdingDialog();
        } else {
            if (TextUtils.isEmpty(groupId)) {
                dismissLogdingDialog();
            } else {
                RequestService.Request req = RequestBuilderUtil.requestGroupEdit(token, groupId, "", file);
                RequestService.getInstance(mActivity).requestData(req, new org.xutils.common.Callback.CacheCallback<String>() {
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
                                String code = jsonObject1.getString("code");
                                // On success the cropped file is deleted, the header reloads
                                // without fetching the avatar again, and an EventBus message built
                                // from 273 and true is posted.
                                if ("200".equals(code)) {
                                    showToast("更换成功");
                                    File filepath = new File(getFilePath(fileheadNewname));
                                    if (filepath != null) {
                                        filepath.delete();
                                    }
                                    update(groupId, false);
                                    EventBusUtils.sendEvent(new EventBusMessage<Boolean>(273, true));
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
                    public void onCancelled(org.xutils.common.Callback.CancelledException cex) {

                    }

                    @Override
                    public void onFinished() {
                    }
                });
            }
        }
    }

    /**
     * 退群
     **/
    public void exitGroud() {
        // Leaves the group on the server; nothing is sent without a token or group id.
        String token = ShareTokenUtils.getToken(mActivity);
        if (!TextUtils.isEmpty(token)) {
            if (!TextUtils.isEmpty(groupId)) {
                RequestService.Request req = RequestBuilderUtil.requestGroupUserExit(token, groupId);
                RequestService.getInstance(mActivity).requestData(req, new org.xutils.common.Callback.CacheCallback<String>() {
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
                                String code = jsonObject1.getString("code");
                                // On 200 the local side is torn down in order: conversation
                                // deleted, group removed from the list cache, shield flag cleared,
                                // a CMD message sent, any open ChatActivity finished, the admin
                                // cache entry dropped, and this screen closed.
                                if ("200".equals(code)) {

                                    if (!TextUtils.isEmpty(groupId)) {
                                        deleMsg();
                                        GroupListManager.deleGroup(groupId);
                                        // The shield key joins username and groupId with no
                                        // separator, so user u1 in group 42 uses the key u142.
                                        ShareTokenUtils.setUserShield(GroupDetailsXActivity.this, username + groupId, false);
                                        sentMsg(groupId);
                                        if (ChatActivity.activityInstance != null) {
                                            ChatActivity.activityInstance.finish();
                                        }
                                        UserCacheManager.getDeleGroup(groupId);
                                        finish();
                                    }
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
                    public void onCancelled(org.xutils.common.Callback.CancelledException cex) {

                    }

                    @Override
                    public void onFinished() {
                    }
                });
            }
        }
    }

    /**
     * Marks every message in the group conversation as read, then deletes the conversation
     * together with its messages; any exception is printed and ignored.
     */
    private void deleMsg() {
        try {
            EMConversation emConversation = EMClient.getInstance().chatManager().getConversation(groupId, EaseCommonUtils.getConversationType(2), true);
            if (emConversation != null) {
                emConversation.markAllMessagesAsRead();
            }
            EMClient.getInstance().chatManager().deleteConversation(groupId, true /* 是否删除会话的消息 */);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 删除组
     **/
    public void delGroud() {
        // Disbands the group on the server behind a progress dialog; without a token or group id
        // nothing is sent.
        String token = ShareTokenUtils.getToken(mActivity);
        if (!TextUtils.isEmpty(token)) {
            if (!TextUtils.isEmpty(groupId)) {
                showLogdingDialog("解散中.请稍后...");
                RequestService.Request req = RequestBuilderUtil.requestGroupDel(token, groupId);
                RequestService.getInstance(mActivity).requestData(req, new org.xutils.common.Callback.CacheCallback<String>() {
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
                                String code = jsonObject1.getString("code");
                                if ("200".equals(code)) {
                                    ShareTokenUtils.setUserShield(GroupDetailsXActivity.this, username + groupId, false);
                                    // Cache removal runs in the runnable handed to executeSafe;
                                    // only after it does runOnUiThread delete the conversation and
                                    // close the chat screen and this one.
                                    ThreadTool.I().executeSafe(new Runnable() {
                                        @Override
                                        public void run() {
                                            UserCacheManager.getDeleGroup(groupId);
                                            GroupListManager.deleGroup(groupId);
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    deleMsg();

                                                    if (ChatActivity.activityInstance != null) {
                                                        ChatActivity.activityInstance.finish();
                                                    }
                                                    finish();
                                                }
                                            });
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
                    public void onError(Throwable ex, boolean isOnCallback) {
                        dismissLogdingDialog();
                        if (ex != null && !TextUtils.isEmpty(ex.getMessage())) {
                            LogUtils.e(TAG, "异常 result:" + ex.getMessage());
                        }
                    }

                    @Override
                    public void onCancelled(org.xutils.common.Callback.CancelledException cex) {

                    }

                    @Override
                    public void onFinished() {

                    }
                });
            }
        }
    }


    /**
     * Shared by the leave and disband confirmations, so only one of the two can be open at a time;
     * each dismiss listener sets it back to null.
     */
    private PublicDialog dialogexit = null;

    /**
     * Public entry taking a View, which opens the leave confirmation.
     */
    public void exitGroup(View view) {
        setIsExit();
    }

    private void setIsExit() {
        if (dialogexit == null) {
            dialogexit = new PublicDialog(mActivity, "温馨提示", "确定要退出吗?");
            dialogexit.setClicklistener(new PublicDialog.OnListener() {
                @Override
                public void doConfirm() {
                    exitGroud();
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
     * The disband confirmation opens only when a group id is set.
     */
    public void exitDeleteGroup(View view) {
        if (!TextUtils.isEmpty(groupId)) {
            setIsDelExit();
        }
    }

    private void setIsDelExit() {
        if (dialogexit == null) {
            dialogexit = new PublicDialog(mActivity, "温馨提示", "确定要解散群吗?");
            dialogexit.setClicklistener(new PublicDialog.OnListener() {
                @Override
                public void doConfirm() {
                    delGroud();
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
     * Ends the load-more indicator; true marks that no more data exists, false clears that mark so
     * a later pull can load again.
     */
    private void loadFinish(boolean isFinish) {
        if (refresh_group_deta != null) {
            refresh_group_deta.finishLoadMore();
            if (isFinish) {
                refresh_group_deta.finishLoadMoreWithNoMoreData();
            } else {
                refresh_group_deta.setNoMoreData(false);
            }
        }
    }

    /**
     * Stops both the refresh and load-more indicators without touching the no-more-data state; any
     * exception is printed.
     */
    private void load() {
        try {
            if (refresh_group_deta != null) {
                refresh_group_deta.finishRefresh();
                refresh_group_deta.finishLoadMore();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Launch-time role flags from the intent; they drive the adapter type and notice editing,
     * while updataUIQ relies on the server's own isadmin and ismanager.
     */
    private boolean isadmin = false;
    private boolean isManger = false;

    /**
     * 更新
     *
     * @param groupAdminBean
     * @param isRefreshHead
     */
    private void updataUIQ(GroupWebBean.DataBean groupAdminBean, boolean isRefreshHead) {
        // Applies one group record to the header, attaching the avatar click listener here rather
        // than in addHead. Admins and managers see the rename, avatar, add, delete and authority
        // rows; everyone else has them hidden.
        iv_mine_head.setOnClickListener(this);
        if (groupAdminBean.getIsadmin() || groupAdminBean.getIsmanager()) {
            if (groupAdminBean.getIsadmin()) {
                line_rename.setVisibility(View.VISIBLE);//群名称
                line_groupinfo_head.setVisibility(View.VISIBLE);//群头像
                line_groupinfo_add.setVisibility(View.VISIBLE);//添加成员
                line_groupinfo_del.setVisibility(View.VISIBLE);//删除成员
            } else if (groupAdminBean.getIsmanager()) {
                line_rename.setVisibility(View.VISIBLE);
                line_groupinfo_head.setVisibility(View.VISIBLE);//群头像
                line_groupinfo_add.setVisibility(View.VISIBLE);//添加成员
                line_groupinfo_del.setVisibility(View.VISIBLE);//删除成员
            }
            list_manager.setVisibility(View.VISIBLE);//至少管理才有权限
        } else {
            line_groupinfo_head.setVisibility(View.GONE);//群头像
            line_groupinfo_add.setVisibility(View.GONE);//添加成员
            line_groupinfo_del.setVisibility(View.GONE);//删除成员
            line_rename.setVisibility(View.GONE);//群名称
            list_manager.setVisibility(View.GONE);//至少管理才有权限
        }
        // isRefreshHead false skips Glide, so a bitmap just set from the cropper or camera stays
        // on screen.
        if (isRefreshHead) {
            RequestOptions options = new RequestOptions()
                    .placeholder(R.mipmap.ic_set_head)
                    .dontAnimate();
            Glide.with(mActivity)
                    .load(groupAdminBean.getGroup_portrait())
                    .apply(options)
                    .into(iv_mine_head);
        }
        if (tv_mine_name != null) {
            tv_mine_name.setText(groupAdminBean.getGroup_name());
        }
        if (tv_group_size != null) {
            tv_group_size.setText(groupAdminBean.getGroupUserSum() + "个群成员");
        }
        // Nicknames longer than 8 characters are cut to their first 8 plus an ellipsis, so a
        // 10-character name shows 8 characters followed by three dots.
        if (groupAdminBean.getMyName().length() > 8) {
            tv_groupname.setText(groupAdminBean.getMyName().substring(0, 8) + "...");
        } else {
            tv_groupname.setText(groupAdminBean.getMyName());
        }
        // Effects are turned off around setChecked so the server state appears without animation,
        // then turned back on for the user's own taps.
        switch_deta_pingbi.setEnableEffect(false);
        switch_deta_zhiding.setEnableEffect(false);
        switch_deta_pingbi.setChecked(groupAdminBean.getIspingbi());
        switch_deta_zhiding.setChecked(groupAdminBean.getIstop());
        switch_deta_pingbi.setEnableEffect(true);
        switch_deta_zhiding.setEnableEffect(true);
        // The listeners are set after the checked states, and each call to updataUIQ replaces the
        // ones set by the previous call.
        switch_deta_pingbi.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButton view, boolean isChecked) {
                setPing(isChecked, groupId);
            }
        });
        switch_deta_zhiding.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButton view, boolean isChecked) {
                setZHiding(isChecked, groupId);
            }
        });
        // When getGrouptype is true the member-authorisation row shows; otherwise it is hidden
        // only for plain members and left unchanged for admins and managers.
        if (groupAdminBean.getGrouptype()) {
            line_groupinfo_memb.setVisibility(View.VISIBLE);
        } else {
            if (!groupAdminBean.getIsadmin() && !groupAdminBean.getIsmanager()) {
                line_groupinfo_memb.setVisibility(View.GONE);//至少管理才有权限
            }
        }
    }

    /***
     * 置顶
     ***/
    public void setZHiding(boolean isZhiding, String user_id) {
        // Sends requestZhiDing when isZhiding is true and requestDelZhiDing otherwise, passing "2"
        // to both; on 200 it calls getRoofList with a listener that ignores both outcomes, and on
        // failure the switch keeps the position the user chose.
        String token = ShareTokenUtils.getToken(mActivity);
        if (!TextUtils.isEmpty(token)) {
            RequestService.Request req;
            if (isZhiding) {
                req = RequestBuilderUtil.requestZhiDing(token, user_id, "2");
            } else {
                req = RequestBuilderUtil.requestDelZhiDing(token, user_id, "2");
            }
            RequestService.getInstance(mActivity).requestData(req, new org.xutils.common.Callback.CacheCallback<String>() {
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
                            String code = jsonObject1.getString("code");
                            if ("200".equals(code)) {
                                OnLineTimeManager.I().getRoofList(new OnLineTimeManager.OnLineListServer() {
                                    @Override
                                    public void onDone() {

                                    }

                                    @Override
                                    public void onError() {

                                    }
                                });
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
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
                public void onCancelled(org.xutils.common.Callback.CancelledException cex) {

                }

                @Override
                public void onFinished() {
                }
            });
        }
    }

    /**
     * 免打扰开关
     **/
    public void setPing(boolean isPing, String group_id) {
        // Chooses requestSetPing or requestCancelPing from isPing; on 200 the new state is stored
        // through NoDisturbChatManager.editDist for this group.
        String token = ShareTokenUtils.getToken(mActivity);
        if (!TextUtils.isEmpty(token)) {
            RequestService.Request req;
            if (isPing) {//设置免打扰
                req = RequestBuilderUtil.requestSetPing(token, group_id);
            } else {//取消免打扰
                req = RequestBuilderUtil.requestCancelPing(token, group_id);
            }
            RequestService.getInstance(mActivity).requestData(req, new org.xutils.common.Callback.CacheCallback<String>() {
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
                            String code = jsonObject1.getString("code");
                            if ("200".equals(code)) {
                                if (switch_deta_pingbi != null) {
                                    NoDisturbChatManager.editDist(groupId, 2, isPing);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    dismissLogdingDialog();
                    // On a network error the switch is set back to !isPing with effects off, so
                    // the reverted state appears without animation, and a failure toast follows.
                    switch_deta_pingbi.setEnableEffect(false);
                    switch_deta_pingbi.setChecked(!isPing);
                    switch_deta_pingbi.setEnableEffect(true);
                    showToast("请求失败");
                    if (ex != null && !TextUtils.isEmpty(ex.getMessage())) {
                        LogUtils.e(TAG, "异常 result:" + ex.getMessage());
                    }
                }

                @Override
                public void onCancelled(org.xutils.common.Callback.CancelledException cex) {

                }

                @Override
                public void onFinished() {
                }
            });
        }
    }

    /**
     * 添加头部
     *
     * @return
     */
    private View addHead() {
        // Inflates the header and binds its views and click listeners; it runs once from onCreate,
        // and every later header update writes into the fields set here.
        View view = LayoutInflater.from(this).inflate(R.layout.view_detailsx_head, null);
        tv_groupname = view.findViewById(R.id.tv_minename);
        line_rename = view.findViewById(R.id.line_groupinfo_name);//群名称
        list_reminename = view.findViewById(R.id.line_groupinfo_mine_name);//我的群昵称--个人
        list_manager = view.findViewById(R.id.line_groupinfo_manager);//管理员
        list_notice = view.findViewById(R.id.line_groupinfo_notice);//群公告
        list_background = view.findViewById(R.id.line_groupinfo_background);//背景
        // tv_mine_name first points at the same id as tv_groupname and receives a click listener;
        // it is looked up again further down.
        tv_mine_name = view.findViewById(R.id.tv_minename);
        tv_group_size = view.findViewById(R.id.tv_group_size);

        line_rename.setOnClickListener(this);
        list_reminename.setOnClickListener(this);
        list_manager.setOnClickListener(this);
        list_notice.setOnClickListener(this);
        tv_mine_name.setOnClickListener(this);
        tv_group_size.setOnClickListener(this);
        list_background.setOnClickListener(this);

        line_new_set_head = (LinearLayout) view.findViewById(R.id.line_new_set_head);
        // Reassigned to the view with id tv_mine_name, which update and updataUIQ then write the
        // group name into.
        tv_mine_name = (TextView) view.findViewById(R.id.tv_mine_name);
        tv_mine_num = (TextView) view.findViewById(R.id.tv_mine_num);
        iv_mine_head = view.findViewById(R.id.iv_group_head);

        // The global avatar options apply only where non-zero, so a zero shape, border width,
        // border colour or radius keeps the view's own setting.
        EaseAvatarOptions avatarOptions = EaseUI.getInstance().getAvatarOptions();
        if (avatarOptions != null && iv_mine_head instanceof EaseImageView) {
            EaseImageView avatarView = ((EaseImageView) iv_mine_head);
            if (avatarOptions.getAvatarShape() != 0)
                avatarView.setShapeType(avatarOptions.getAvatarShape());
            if (avatarOptions.getAvatarBorderWidth() != 0)
                avatarView.setBorderWidth(avatarOptions.getAvatarBorderWidth());
            if (avatarOptions.getAvatarBorderColor() != 0)
                avatarView.setBorderColor(avatarOptions.getAvatarBorderColor());
            if (avatarOptions.getAvatarRadius() != 0)
                avatarView.setRadius(avatarOptions.getAvatarRadius());
        }
        line_groupinfo_head = view.findViewById(R.id.line_groupinfo_head);
        line_groupinfo_add = view.findViewById(R.id.line_groupinfo_add);
        line_groupinfo_del = view.findViewById(R.id.line_groupinfo_del);
        line_groupinfo_memb = view.findViewById(R.id.line_groupinfo_memb);
        switch_deta_zhiding = view.findViewById(R.id.switch_deta_zhiding);
        switch_deta_pingbi = view.findViewById(R.id.switch_deta_pingbi);
        // The clear-history and report rows are wired straight to onClick without keeping a field
        // for either.
        view.findViewById(R.id.line_groupinfo_empty).setOnClickListener(this);
        view.findViewById(R.id.line_groupinfo_report).setOnClickListener(this);

        line_groupinfo_head.setOnClickListener(this);
        line_groupinfo_add.setOnClickListener(this);
        line_groupinfo_del.setOnClickListener(this);
        line_groupinfo_memb.setOnClickListener(this);
        return view;
    }

    /**
     * Member-authorisation row bound in addHead; its visibility is decided in updataUIQ from the
     * group type and the user's role.
     */
    private LinearLayout line_groupinfo_memb = null;


}
