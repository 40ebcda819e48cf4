package com.talnoria.jpzkxlim.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chatuidemo.cache.ChatListManager;
import com.hyphenate.chatuidemo.cache.FriendsCacheInfo;
import com.hyphenate.chatuidemo.cache.FriendsCacheManager;
import com.hyphenate.chatuidemo.cache.GroupListCacheInfo;
import com.hyphenate.chatuidemo.cache.GroupListManager;
import com.hyphenate.chatuidemo.ui.BaseActivity;
import com.talnoria.jpzkxlim.ApiConstValue;
import com.talnoria.jpzkxlim.R;
import com.talnoria.jpzkxlim.bean.PickContactXBean;
import com.talnoria.jpzkxlim.view.HeaderView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * Picks a friend or a group. Sections: recent chats (the SDK's one-to-one and group
 * conversations, newest first, uichtype true), friends (FriendsCacheManager, stars first) and
 * groups (GroupListManager). Rows are PickContactXBean with uitype "1" for a friend and "2" for a
 * group; the search box filters on name, account number and id. A tap calls
 * onListItemClick(PickContactXBean); subclasses such as ForwardMessageActivity override it. The
 * plain picker returns RESULT_OK with the extras "userId", "chatType" (1 or 2) and "pick" (the
 * row).
 */
public class PickContactNewXActivity extends BaseActivity {

    protected ListView listView;
    protected final List<PickContactXBean> allRows = new ArrayList<>();
    private final List<PickContactXBean> shownRows = new ArrayList<>();
    private final List<String> sectionOf = new ArrayList<>();
    private PickAdapter adapter;
    private TextView emptyView;
    private String filter = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pick_contact_new);
        HeaderView headerView = (HeaderView) findViewById(R.id.header_view);
        headerView.setOnButtonClickListener(new HeaderView.OnButtonClickListener() {
            @Override
            public void onClickBack() {
                hideSoftKeyboard();
                finish();
            }

            @Override
            public void onClickSearch() {
            }

            @Override
            public void onClickSaveOrAdd(View view) {
            }
        });
        emptyView = (TextView) findViewById(R.id.tv_pick_empty);
        listView = (ListView) findViewById(R.id.lv_pick_contact);
        adapter = new PickAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (position >= 0 && position < shownRows.size()) {
                    onListItemClick(shownRows.get(position));
                }
            }
        });
        EditText search = (EditText) findViewById(R.id.et_pick_search);
        search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                filter = s.toString().trim();
                applyFilter();
            }
        });
        loadRows();
    }

    /** Tap on a row. The plain picker returns the choice to its caller. */
    protected void onListItemClick(PickContactXBean bean) {
        if (bean == null) {
            return;
        }
        Intent data = new Intent();
        data.putExtra("userId", bean.getUserid());
        data.putExtra("chatType", "2".equals(bean.getUitype()) ? 2 : 1);
        data.putExtra("pick", bean);
        setResult(RESULT_OK, data);
        finish();
    }

    /** Rebuilds the rows from the SDK and the local caches. */
    protected void loadRows() {
        allRows.clear();
        allRows.addAll(recentRows());
        allRows.addAll(friendRows());
        allRows.addAll(groupRows());
        applyFilter();
    }

    private List<PickContactXBean> recentRows() {
        List<EMConversation> conversations = new ArrayList<>();
        try {
            Map<String, EMConversation> all = EMClient.getInstance().chatManager().getAllConversations();
            synchronized (all) {
                for (EMConversation conversation : all.values()) {
                    String id = conversation.conversationId();
                    if (conversation.getLastMessage() == null
                            || ApiConstValue.groupAdminid.equals(id) || ApiConstValue.userAdminid.equals(id)) {
                        continue;
                    }
                    if (conversation.getType() == EMConversation.EMConversationType.Chat
                            || conversation.getType() == EMConversation.EMConversationType.GroupChat) {
                        conversations.add(conversation);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        Collections.sort(conversations, new Comparator<EMConversation>() {
            @Override
            public int compare(EMConversation a, EMConversation b) {
                EMMessage la = a.getLastMessage();
                EMMessage lb = b.getLastMessage();
                long ta = la.getMsgTime();
                long tb = lb.getMsgTime();
                return ta == tb ? 0 : (ta > tb ? -1 : 1);
            }
        });
        List<PickContactXBean> rows = new ArrayList<>();
        for (EMConversation conversation : conversations) {
            String id = conversation.conversationId();
            PickContactXBean row;
            if (conversation.getType() == EMConversation.EMConversationType.GroupChat) {
                GroupListCacheInfo group = GroupListManager.getGroupInfo(id);
                row = group != null ? groupRow(group) : new PickContactXBean();
                row.setUserid(id);
                row.setUitype("2");
                row.setGrouptype(true);
            } else {
                FriendsCacheInfo friend = FriendsCacheManager.getFromCache(id);
                row = friend != null ? friendRow(friend) : new PickContactXBean();
                row.setUserid(id);
                row.setUitype("1");
            }
            row.setTarget(ChatListManager.isRoof(id));
            row.setUichtype(true);
            rows.add(row);
        }
        return rows;
    }

    private List<PickContactXBean> friendRows() {
        List<PickContactXBean> stars = new ArrayList<>();
        List<PickContactXBean> others = new ArrayList<>();
        List<FriendsCacheInfo> friends = FriendsCacheManager.getAll();
        if (friends != null) {
            for (FriendsCacheInfo friend : friends) {
                if (friend == null || TextUtils.isEmpty(friend.getUserId())) {
                    continue;
                }
                PickContactXBean row = friendRow(friend);
                if (row.getIs_star() == 1) {
                    stars.add(row);
                } else {
                    others.add(row);
                }
            }
        }
        stars.addAll(others);
        return stars;
    }

    private List<PickContactXBean> groupRows() {
        List<PickContactXBean> rows = new ArrayList<>();
        List<GroupListCacheInfo> groups = GroupListManager.getAll();
        if (groups != null) {
            for (GroupListCacheInfo group : groups) {
                if (group != null && !TextUtils.isEmpty(group.getGroupId())) {
                    rows.add(groupRow(group));
                }
            }
        }
        return rows;
    }

    private static PickContactXBean friendRow(FriendsCacheInfo friend) {
        PickContactXBean row = new PickContactXBean();
        row.setUserid(friend.getUserId());
        row.setUitype("1");
        String name = friend.getTarget_user_nickname();
        if (TextUtils.isEmpty(name)) {
            name = friend.getUsername();
        }
        row.setTarget_user_nickname(name == null ? "" : name);
        row.setFriend_self_name(friend.getUsername() == null ? "" : friend.getUsername());
        row.setPortrait(friend.getPortrait() == null ? "" : friend.getPortrait());
        row.setId_card(friend.getId_card() == null ? "" : friend.getId_card());
        row.setIs_star(friend.getIs_star());
        row.setIs_shield(friend.getIs_shield());
        return row;
    }

    private static PickContactXBean groupRow(GroupListCacheInfo group) {
        PickContactXBean row = new PickContactXBean();
        row.setUserid(group.getGroupId());
        row.setUitype("2");
        row.setGrouptype(true);
        String name = group.getGroup_name() == null ? "" : group.getGroup_name();
        row.setTarget_user_nickname(name);
        row.setGroupname(name);
        row.setPortrait(group.getGroup_portrait() == null ? "" : group.getGroup_portrait());
        row.setUigroup_type(group.getGroup_type() == null ? "" : group.getGroup_type());
        return row;
    }

    private static String sectionTitle(PickContactXBean row, android.content.Context context) {
        if (row.isUichtype()) {
            return context.getString(R.string.screens_pick_recent);
        }
        return context.getString("2".equals(row.getUitype()) ? R.string.screens_pick_groups : R.string.screens_pick_friends);
    }

    private boolean matches(PickContactXBean row) {
        if (TextUtils.isEmpty(filter)) {
            return true;
        }
        String f = filter.toLowerCase();
        return contains(row.getTarget_user_nickname(), f) || contains(row.getFriend_self_name(), f)
                || contains(row.getId_card(), f) || contains(row.getUserid(), f);
    }

    private static boolean contains(String value, String f) {
        return value != null && value.toLowerCase().contains(f);
    }

    private void applyFilter() {
        shownRows.clear();
        sectionOf.clear();
        for (PickContactXBean row : allRows) {
            if (matches(row)) {
                shownRows.add(row);
                sectionOf.add(sectionTitle(row, this));
            }
        }
        adapter.notifyDataSetChanged();
        emptyView.setVisibility(shownRows.isEmpty() ? View.VISIBLE : View.GONE);
    }

    /** The rows now shown, after the search filter. */
    public List<PickContactXBean> getShownRows() {
        return shownRows;
    }

    private class PickAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return shownRows.size();
        }

        @Override
        public PickContactXBean getItem(int position) {
            return shownRows.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            if (view == null) {
                view = LayoutInflater.from(PickContactNewXActivity.this).inflate(R.layout.item_pick_contact_new, parent, false);
            }
            PickContactXBean row = shownRows.get(position);
            TextView section = (TextView) view.findViewById(R.id.tv_pick_section);
            String title = sectionOf.get(position);
            if (position == 0 || !title.equals(sectionOf.get(position - 1))) {
                section.setText(title);
                section.setVisibility(View.VISIBLE);
            } else {
                section.setVisibility(View.GONE);
            }
            TextView name = (TextView) view.findViewById(R.id.tv_pick_name);
            String shown = row.getTarget_user_nickname();
            name.setText(TextUtils.isEmpty(shown) ? row.getUserid() : shown);
            TextView num = (TextView) view.findViewById(R.id.tv_pick_num);
            num.setText(TextUtils.isEmpty(row.getId_card()) ? "" : "开心聊号:" + row.getId_card());
            ImageView avatar = (ImageView) view.findViewById(R.id.iv_pick_avatar);
            boolean group = "2".equals(row.getUitype());
            RequestOptions options = new RequestOptions()
                    .placeholder(group ? R.mipmap.ic_group_head : R.mipmap.ic_set_head)
                    .error(group ? R.mipmap.ic_group_head : R.mipmap.ic_set_head);
            try {
                Glide.with(PickContactNewXActivity.this).load(row.getPortrait()).apply(options).into(avatar);
            } catch (Exception e) {
                avatar.setImageResource(group ? R.mipmap.ic_group_head : R.mipmap.ic_set_head);
            }
            return view;
        }
    }
}
