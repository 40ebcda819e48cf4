/*
 * Lets the user pick a contact from the local friend cache and send that contact a card message
 * about user_id. onCreate reads the card owner's id, name and image url from the intent, builds a
 * filterable list and starts getDetail. getDetail assembles the contacts on a worker thread and
 * hands them to the adapter on the UI thread. Typing in the search box narrows the list through
 * searchList. Tapping a contact opens a MsgDialog, and confirming it calls upFriendid for both
 * users and then sentMsg, which sends the card and closes the screen.
 */
package com.talnoria.jpzkxlim.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;
import com.hyphenate.chatuidemo.Constant;
import com.hyphenate.chatuidemo.DemoHelper;
import com.hyphenate.chatuidemo.cache.FriendsCacheInfo;
import com.hyphenate.chatuidemo.cache.FriendsCacheManager;
import com.hyphenate.chatuidemo.cache.UserCacheInfo;
import com.hyphenate.chatuidemo.cache.UserCacheManager;
import com.hyphenate.chatuidemo.ui.BaseActivity;
import com.hyphenate.easeui.domain.EaseUser;
import com.talnoria.jpzkxlim.R;
import com.talnoria.jpzkxlim.adapter.CardAdapter;
import com.talnoria.jpzkxlim.bean.ContXBean;
import com.talnoria.jpzkxlim.dialog.MsgDialog;
import com.talnoria.jpzkxlim.utils.ThreadTool;
import com.talnoria.jpzkxlim.utils.ToolsUtils;
import com.talnoria.jpzkxlim.view.ClearEditText;
import com.talnoria.jpzkxlim.view.HeaderView;
import com.talnoria.jpzkxlim.view.TitleBar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 模糊搜索名片
 */
public class CardActivity extends BaseActivity implements View.OnClickListener {

    public static final int REQUEST_GROUP = 3433;
    private TitleBar titleBar = null;
    /**
     * Id of the user whose card is sent. It is left out of the contact list and looked up in
     * UserCacheManager for the card's details.
     */
    private String user_id = "";
    /**
     * Current chat username from DemoHelper, used to drop the user's own entry from the list.
     */
    private String mineId;
    private ClearEditText edit_xsearch = null;
    private ImageView iv_xsearch_clear = null;
    private CardAdapter groupNameAdapter = null;
    /**
     * Full contact list built by getDetail. searchList filters from it and shows it again when the
     * query is empty.
     */
    private List<ContXBean.DataBean> dataBeans = null;
    /**
     * Buffer of matches that searchList clears and refills on each non-empty query.
     */
    private List<ContXBean.DataBean> searchBeans = null;

    /**
     * Card owner's name and image url from the intent, used only to build the MsgDialog.
     */
    private String name ="";
    private String imgurl ="";

    /**
     * Dialog currently shown, or null. setDou uses it to allow only one dialog at a time.
     */
    private MsgDialog douDialog = null;
    private static final String TAG = "CardActivity";
    private HeaderView headerView;

    /**
     * Starts the screen with the card owner's id, name and image url under the keys that onCreate
     * reads back.
     */
    public static void lauch(Activity context, String user_id, String name, String imgurl) {
        Intent intent =new Intent();
        intent.setClass(context, CardActivity.class);
        intent.putExtra("user_id",user_id);
        intent.putExtra("name",name);
        intent.putExtra("imgurl",imgurl);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutInflater.from(this).inflate(R.layout.activity_card, null,false));
        mineId = DemoHelper.getInstance().getCurrentUsernName();
        // Read with getSerializableExtra and a cast, which works because lauch stored a String
        // under this key.
        user_id = (String) getIntent().getSerializableExtra("user_id");
        name = getIntent().getStringExtra("name");
        imgurl = getIntent().getStringExtra("imgurl");
        headerView = (HeaderView) findViewById(R.id.header_view);
        headerView.setOnButtonClickListener(new HeaderView.OnButtonClickListener() {
            @Override
            public void onClickBack() {
                //返回
                finish();
            }

            @Override
            public void onClickSearch() {

            }

            @Override
            public void onClickSaveOrAdd(View view) {

            }
        });
        edit_xsearch = (ClearEditText)findViewById(R.id.edit_xsearch);
        iv_xsearch_clear = (ImageView)findViewById(R.id.iv_xsearch_clear);
        edit_xsearch.setHint("请输入联系人名称");
        ListView listView = (ListView) findViewById(R.id.list);
        edit_xsearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // Each change filters the list at once. A failure in searchList is only logged, so
                // the clear icon below still follows the text length.
                try {
                    String s = charSequence.toString();
                    searchList(s);


                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (charSequence.length()>0) {
                    iv_xsearch_clear.setVisibility(View.VISIBLE);
                }else {
                    iv_xsearch_clear.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        iv_xsearch_clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the text fires onTextChanged with an empty string, which restores the
                // full list and hides this icon.
                edit_xsearch.getText().clear();
                hideSoftKeyboard();
            }
        });
        searchBeans = new ArrayList<>();
        // The adapter is given this same list instance. getDetail() later clears and refills it
        // on the UI thread.
        if (dataBeans == null) {
            dataBeans = new ArrayList<>();
        }
        groupNameAdapter = new CardAdapter(mActivity, dataBeans);

        listView.setAdapter(groupNameAdapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ContXBean.DataBean dataBean = (ContXBean.DataBean) parent.getAdapter().getItem(position);
                if(dataBean!=null) {
                    setDou(dataBean);

                }
            }
        });
        getDetail();

    }

    /**
     * While a dialog is open, further taps do nothing. The dismiss listener resets douDialog to
     * null, so the next tap opens a new dialog bound to the contact tapped then.
     */
    private void setDou(final ContXBean.DataBean dataBean) {
        if(douDialog == null) {
            douDialog = new MsgDialog(mActivity, name,imgurl);
            douDialog.setClicklistener(new MsgDialog.OnListener() {
                @Override
                public void doConfirm() {
                    if (mActivity != null) {
                        // The card owner and the chosen contact both go through upFriendid before
                        // sentMsg sends the card to the contact.
                        ToolsUtils.upFriendid(mActivity.getApplicationContext(),user_id);
                        ToolsUtils.upFriendid(mActivity.getApplicationContext(),dataBean.getUser_id());
                        sentMsg(dataBean.getUser_id());
                    }
                }

                @Override
                public void doCancel() {
                }
            });
            douDialog.show();
            douDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    douDialog = null;
                }
            });
        }
    }

    /**
     * Builds and sends the card on a ThreadTool worker. The body text is fixed, and the card data
     * travels in attributes: type, then EMRectiveCardID and usernum with the owner's usernum,
     * sendCardID with user_id, and username and userhead only when they are non-empty. If the
     * owner is not in UserCacheManager, usernum stays empty, so EMRectiveCardID is an empty string
     * and the optional attributes are left out.
     */
    private void sentMsg(final String toChatUsername) {
        //发送名片消息
        ThreadTool.I().executeSafe(new Runnable() {
            @Override
            public void run() {
                try {
                    UserCacheInfo userCacheInfo = UserCacheManager.get(user_id);
                    String usernum = "";
                    String username = "";
                    String userhead = "";
                        if(userCacheInfo!=null){
                            usernum = userCacheInfo.getUsernum();
                            username = userCacheInfo.getNickName();
                            userhead =  userCacheInfo.getAvatarUrl();
                        }
                    //create a message
                    EMMessage message = EMMessage.createSendMessage(EMMessage.Type.TXT);
                    EMTextMessageBody txtBody = new EMTextMessageBody("[名片]");
                    // add message body
                    message.addBody(txtBody);
                    EaseUser userInfo = DemoHelper.getInstance().getUserInfo(toChatUsername);
                    Constant.sendMessageToIos(message,userInfo,null);
                    message.setAttribute("type", "EMRectiveCardID");
                    message.setAttribute("EMRectiveCardID",usernum);
                    message.setAttribute("sendCardID",user_id);
                    if (!TextUtils.isEmpty(usernum)) {
                            message.setAttribute("usernum", usernum);
                        }
                        if (!TextUtils.isEmpty(userhead)) {
                            message.setAttribute("userhead", userhead);
                        }
                        if (!TextUtils.isEmpty(username)) {
                            message.setAttribute("username", username);
                        }
                        FriendsCacheInfo friend = FriendsCacheManager.getFromCache(toChatUsername);
                    System.out.println("send fire:"+(null==friend?"null":

                            friend.getIs_yhjf()));

                    // isFired takes the chosen contact's getIs_yhjf value from
                    // FriendsCacheManager, or 0 when that contact is not cached.
                    message.setAttribute("isFired",(null==friend?0:

                            friend.getIs_yhjf()));

                        // set receiver user id
                        message.setTo(toChatUsername);
                        // send message
                        EMClient.getInstance().chatManager().sendMessage(message);
                } catch (Exception e) {
                    e.printStackTrace();
                    // Any failure while building or sending returns here, so no success toast is
                    // shown and the screen stays open.
                    return;
                }

                // The toast and finish() run on the UI thread once the message has been handed to the client.
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showToast("发送成功");
                        finish();
                    }
                });
            }
        });
    }

    /**
     * Handles only left_layout, which closes the screen; any other id is ignored.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_layout:
                finish();
                break;
        }
    }

    /**
     * 根据输入的字符进行搜索
     */
    private void searchList(String text) {
        // Non-empty text keeps entries whose nickname or idcard contains it as a case-sensitive
        // substring. For example, "an" matches the nickname "Dan" but not "DAN". Empty text shows
        // dataBeans again.
        if (text.length() > 0) {
            searchBeans.clear();
            for (ContXBean.DataBean searchBean : dataBeans) {
                if (searchBean.getTarget_user_nickname().contains(text) ||
                        searchBean.getIdcard().contains(text)) {
                    searchBeans.add(searchBean);

                }
            }
            groupNameAdapter.setUserList(searchBeans);
        } else {
            groupNameAdapter.setUserList(dataBeans);
        }

    }

    /**
     * database 数据库
     */
    private void getDetail() {
        // Rebuilds the list from FriendsCacheManager off the UI thread. The entry for mineId is
        // skipped, each other friend becomes a ContXBean.DataBean, and any exception is only
        // logged, which leaves the previous list on screen.
        ThreadTool.I().executeSafe(new Runnable() {
            @Override
            public void run() {
                try {
                    //获取数据库里面最新数据
                    List<FriendsCacheInfo> friendsCacheInfos = FriendsCacheManager.getAll();
                    List<ContXBean.DataBean> dataBeans1 = new ArrayList<ContXBean.DataBean>();
                    for (FriendsCacheInfo cacheInfo : friendsCacheInfos) {
                        if (cacheInfo.getUserId().equals(mineId)) {

                        } else {
                            if (cacheInfo != null) {
                                ContXBean.DataBean dataBean = new ContXBean.DataBean();
                                dataBean.setId_card(cacheInfo.getId_card());
                                dataBean.setIs_shield(cacheInfo.getIs_shield());
                                dataBean.setIs_star(cacheInfo.getIs_star());
                                dataBean.setPortrait(cacheInfo.getPortrait());
                                dataBean.setTarget_user_nickname(cacheInfo.getTarget_user_nickname());
                                dataBean.setUser_id(cacheInfo.getUserId());
                                dataBeans1.add(dataBean);
                            }
                        }
                    }
                    //清除数据
                    final List<ContXBean.DataBean> dataBeansNew = new ArrayList<ContXBean.DataBean>();
                    List<ContXBean.DataBean> dataBeans_star = new ArrayList<ContXBean.DataBean>();
                    List<ContXBean.DataBean> dataBeans_notStars = new ArrayList<ContXBean.DataBean>();
                    synchronized (dataBeans1) {
                        for (ContXBean.DataBean ddd : dataBeans1) {
                            // An is_star of 1 marks a starred friend. Only friends that are not
                            // starred get an initial letter computed here, because starred ones
                            // are labelled "☆" later.
                            if (ddd.getIs_star() == 1) {
                                dataBeans_star.add(ddd);
                            } else {
                                ToolsUtils.setUserInitialLetter(ddd);
                                dataBeans_notStars.add(ddd);
                            }
                        }
                    }
                    //将朋友按照字母进行排序
                    Collections.sort(dataBeans_notStars, new Comparator<ContXBean.DataBean>() {
                        @Override
                        public int compare(ContXBean.DataBean lhs, ContXBean.DataBean rhs) {
                            // Orders by initial letter, with "#" after every other letter, and by
                            // nickname within the same letter. For example, initials B, #, A sort
                            // as A, B, #, and two "A" entries "Amy" and "Al" sort as "Al", "Amy".
                            String username1 = lhs.getInitialLetter();
                            String username2 = rhs.getInitialLetter();
                            // 根据首字母排序
                            if (lhs.getInitialLetter().equals(rhs.getInitialLetter())) {
                                return lhs.getTarget_user_nickname().compareTo(rhs.getTarget_user_nickname());
                            } else {
                                if ("#".equals(username1)) {
                                    return 1;
                                } else if ("#".equals(username2)) {
                                    return -1;
                                }
                                return username1.compareTo(username2);
                            }
                        }
                    });
                    synchronized (dataBeans1) {
                        // Starred friends come first, each labelled "☆", followed by the sorted
                        // non-starred ones. The card owner user_id is left out of both groups.
                        for (ContXBean.DataBean dddd : dataBeans_star) {
                            if(!dddd.getUser_id().equals(user_id)) {
                                dddd.setInitialLetter("☆");
                                dataBeansNew.add(dddd);
                            }
                        }
                        for (ContXBean.DataBean ddddd : dataBeans_notStars) {
                            if(!ddddd.getUser_id().equals(user_id)) {
                                dataBeansNew.add(ddddd);
                            }
                        }
                    }
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The existing dataBeans list is refilled in place, so searchList and
                            // the adapter keep working on the same list. Any active filter is
                            // replaced here by the full list.
                            dataBeans.clear();
                            dataBeans.addAll(dataBeansNew);
                            if (groupNameAdapter != null) {
                                groupNameAdapter.setUserList(dataBeans);
                            }
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

}
