package com.talnoria.jpzkxlim.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chatuidemo.cache.ChatListManager;
import com.hyphenate.chatuidemo.cache.FriendsCacheInfo;
import com.hyphenate.chatuidemo.cache.FriendsCacheManager;
import com.hyphenate.chatuidemo.cache.GroupListCacheInfo;
import com.hyphenate.chatuidemo.cache.GroupListManager;
import com.hyphenate.chatuidemo.ui.ChatActivity;
import com.hyphenate.easeui.model.EaseAtMessageHelper;
import com.talnoria.jpzkxlim.ApiConstValue;
import com.talnoria.jpzkxlim.Base.BaseFragment;
import com.talnoria.jpzkxlim.MainXActivity;
import com.talnoria.jpzkxlim.R;
import com.talnoria.jpzkxlim.activity.AddContXActivity;
import com.talnoria.jpzkxlim.activity.GroupNotifyActivity;
import com.talnoria.jpzkxlim.activity.GroupXActivity;
import com.talnoria.jpzkxlim.activity.SearchActivity;
import com.talnoria.jpzkxlim.adapter.ChatXAdapter;
import com.talnoria.jpzkxlim.bean.ChatListBean;
import com.talnoria.jpzkxlim.cache.NoDisturbChatManager;
import com.talnoria.jpzkxlim.dialog.PublicDialog;
import com.talnoria.jpzkxlim.view.HeaderView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * Tab 0 of MainXActivity: the conversations of the chat SDK as ChatListBean rows in ChatXAdapter.
 * Pinned ("roof") chats come first, then the rest by the time of their last message, newest
 * first. Each row carries the online flag, the friend or group cache entry and the
 * do-not-disturb flag. Row tag 0 opens the chat (the group-notice conversation
 * ApiConstValue.groupAdminid opens GroupNotifyActivity), tag 2 deletes the conversation.
 */
public class ChatListFragment extends BaseFragment {

    private static final int MENU_SEARCH = 1;
    private static final int MENU_ADD_FRIEND = 2;
    private static final int MENU_NEW_GROUP = 3;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<ChatListBean> rows = new ArrayList<>();
    private RecyclerView recyclerView;
    private TextView emptyView;
    private ChatXAdapter adapter;
    private PublicDialog deleteDialog;
    private boolean hidden;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_conversation_list, container, false);
    }

    @Override
    protected void initView() {
        View root = getView();
        recyclerView = (RecyclerView) root.findViewById(R.id.rv_conversation_list);
        emptyView = (TextView) root.findViewById(R.id.tv_conversation_empty);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = new ChatXAdapter(getActivity());
        adapter.setWidth(getResources().getDisplayMetrics().widthPixels);
        recyclerView.setAdapter(adapter);

        final HeaderView headerView = (HeaderView) root.findViewById(R.id.header_view);
        headerView.setOnButtonClickListener(new HeaderView.OnButtonClickListener() {
            @Override
            public void onClickBack() {
            }

            @Override
            public void onClickSearch() {
                SearchActivity.lauch(getActivity());
            }

            @Override
            public void onClickSaveOrAdd(View view) {
                showAddMenu(view);
            }
        });
    }

    @Override
    protected void setUpView() {
        adapter.setListener(new ChatXAdapter.OnItemListener() {
            @Override
            public void onClick(View v, ChatListBean conversation, int tag) {
                if (conversation == null) {
                    return;
                }
                if (tag == 0) {
                    openConversation(conversation);
                } else if (tag == 2) {
                    confirmDelete(conversation.getUserid());
                }
            }
        });
        refresh();
    }

    private void showAddMenu(View anchor) {
        PopupMenu menu = new PopupMenu(getActivity(), anchor);
        menu.getMenu().add(Menu.NONE, MENU_SEARCH, 0, R.string.screens_chatlist_search);
        menu.getMenu().add(Menu.NONE, MENU_ADD_FRIEND, 1, R.string.screens_chatlist_add_friend);
        menu.getMenu().add(Menu.NONE, MENU_NEW_GROUP, 2, R.string.screens_chatlist_new_group);
        menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case MENU_SEARCH:
                        SearchActivity.lauch(getActivity());
                        return true;
                    case MENU_ADD_FRIEND:
                        AddContXActivity.lauch(getActivity());
                        return true;
                    case MENU_NEW_GROUP:
                        GroupXActivity.lauch(getActivity());
                        return true;
                    default:
                        return false;
                }
            }
        });
        menu.show();
    }

    /** Opens the chat of a row, or the group notices for the groupAdminid conversation. */
    private void openConversation(ChatListBean row) {
        String id = row.getUserid();
        if (ApiConstValue.groupAdminid.equals(id)) {
            GroupNotifyActivity.lauch(getActivity(), id);
            return;
        }
        Intent intent = new Intent(getActivity(), ChatActivity.class);
        intent.putExtra("userId", id);
        if (row.getType() == EMConversation.EMConversationType.GroupChat) {
            intent.putExtra("chatType", 2);
        } else if (row.getType() == EMConversation.EMConversationType.ChatRoom) {
            intent.putExtra("chatType", 3);
        } else {
            intent.putExtra("chatType", 1);
            intent.putExtra("isfriend", row.getFriend() != null);
        }
        startActivity(intent);
    }

    private void confirmDelete(final String conversationId) {
        if (deleteDialog != null) {
            return;
        }
        deleteDialog = new PublicDialog(getActivity(), getString(R.string.screens_chatlist_delete_title),
                getString(R.string.screens_chatlist_delete_msg));
        deleteDialog.setClicklistener(new PublicDialog.OnListener() {
            @Override
            public void doConfirm() {
                dismissDeleteDialog();
                deleteConversation(conversationId);
            }

            @Override
            public void doCancel() {
                dismissDeleteDialog();
            }
        });
        deleteDialog.show();
    }

    private void dismissDeleteDialog() {
        if (deleteDialog != null) {
            try {
                deleteDialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
            deleteDialog = null;
        }
    }

    /** Rebuilds the list from the SDK's conversations and the local caches. */
    public void refresh() {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                reload();
            }
        });
    }

    /**
     * The quiet refresh used after the online and pinned lists were synced, and for messages that
     * raise no alert: the same rebuild, without touching the unread badge of the main screen.
     */
    public void refreshYing() {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                reload();
            }
        });
    }

    /** Deletes the conversation with its messages and removes its row. */
    public void deleteConversation(final String id) {
        if (TextUtils.isEmpty(id)) {
            return;
        }
        runOnMain(new Runnable() {
            @Override
            public void run() {
                EMConversation conversation = EMClient.getInstance().chatManager().getConversation(id);
                if (conversation != null && conversation.getType() == EMConversation.EMConversationType.GroupChat) {
                    EaseAtMessageHelper.get().removeAtMeGroup(id);
                }
                EMClient.getInstance().chatManager().deleteConversation(id, true);
                reload();
                if (getActivity() instanceof MainXActivity) {
                    ((MainXActivity) getActivity()).updateUnreadLabel();
                }
            }
        });
    }

    private void runOnMain(Runnable r) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
        } else {
            mainHandler.post(r);
        }
    }

    private void reload() {
        if (adapter == null || !isAdded()) {
            return;
        }
        rows.clear();
        rows.addAll(loadRows());
        adapter.updateItems(rows);
        emptyView.setVisibility(rows.isEmpty() ? View.VISIBLE : View.GONE);
    }

    /** One row per conversation that holds messages, pinned first, then newest first. */
    private List<ChatListBean> loadRows() {
        List<ChatListBean> list = new ArrayList<>();
        try {
            Map<String, EMConversation> conversations = EMClient.getInstance().chatManager().getAllConversations();
            List<EMConversation> copy;
            synchronized (conversations) {
                copy = new ArrayList<>(conversations.values());
            }
            for (EMConversation conversation : copy) {
                if (conversation.getAllMessages().size() == 0 && conversation.getAllMsgCount() == 0) {
                    continue;
                }
                EMMessage last = conversation.getLastMessage();
                if (last == null) {
                    continue;
                }
                list.add(toRow(conversation, last));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        Collections.sort(list, new Comparator<ChatListBean>() {
            @Override
            public int compare(ChatListBean a, ChatListBean b) {
                if (a.isTarget() != b.isTarget()) {
                    return a.isTarget() ? -1 : 1;
                }
                long ta = a.getEmMessage().getMsgTime();
                long tb = b.getEmMessage().getMsgTime();
                return ta == tb ? 0 : (ta > tb ? -1 : 1);
            }
        });
        return list;
    }

    private ChatListBean toRow(EMConversation conversation, EMMessage last) {
        String id = conversation.conversationId();
        ChatListBean row = new ChatListBean();
        row.setUserid(id);
        row.setType(conversation.getType());
        row.setEmConversation(conversation);
        row.setEmMessage(last);
        row.setUnmsgcount(conversation.getUnreadMsgCount());
        row.setAllmsgcount(Math.max(conversation.getAllMsgCount(), conversation.getAllMessages().size()));
        row.setTarget(ChatListManager.isRoof(id));
        if (conversation.getType() == EMConversation.EMConversationType.GroupChat) {
            GroupListCacheInfo group = GroupListManager.getGroupInfo(id);
            row.setGroupCacheInfo(group);
            row.setGrouptype(group != null && "1".equals(group.getGroup_type()));
            row.setDisturb(NoDisturbChatManager.getIsNoDisturb(id, 2));
            if (group != null && group.getGroup_name() != null) {
                row.setUserNicker(group.getGroup_name());
            }
        } else if (conversation.getType() == EMConversation.EMConversationType.Chat) {
            FriendsCacheInfo friend = FriendsCacheManager.getFromCache(id);
            row.setFriend(friend);
            row.setOnLine(ChatListManager.isOnLine(id));
            row.setDisturb(NoDisturbChatManager.getIsNoDisturb(id, 1));
            if (friend != null && friend.getTarget_user_nickname() != null) {
                row.setUserNicker(friend.getTarget_user_nickname());
            }
        }
        return row;
    }

    /** The rows now shown (for tests and the main screen). */
    public List<ChatListBean> getRows() {
        return rows;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        this.hidden = hidden;
        if (!hidden) {
            refresh();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!hidden) {
            refresh();
        }
    }
}
