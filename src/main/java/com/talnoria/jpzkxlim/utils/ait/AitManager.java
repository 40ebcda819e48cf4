package com.talnoria.jpzkxlim.utils.ait;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chatuidemo.cache.GroupUsNCacheInfo;
import com.hyphenate.chatuidemo.cache.GroupWebBean;
import com.hyphenate.chatuidemo.cache.GusNCacheManager;
import com.talnoria.jpzkxlim.cache.GroupCacheUtil;
import com.talnoria.jpzkxlim.fragment.ChatkxlFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * @-mentions in the group input box. The chat forwards the edit box's TextWatcher calls here.
 * <ul>
 * <li>Typing "@" opens a list of the group's members (plus "所有成员" for owners and managers);
 * the pick is delivered to the chat like a picker result (request
 * ChatkxlFragment.REQUEST_CODE_SELECT_AT_USER with "username"/"userid"), which inserts it through
 * insertAitMemberInner.</li>
 * <li>insertAitMemberInner hands the text to the AitTextChangeListener (onTextAdd) and remembers
 * the member.</li>
 * <li>Deleting a character inside a remembered "@name" deletes the rest of it
 * (onTextDelete(start, length)) and forgets the member.</li>
 * </ul>
 * curPos is the cursor position after the last edit.
 */
public class AitManager {

    private static final String ALL_MEMBERS = "所有成员";

    private final ChatkxlFragment fragment;
    private final String groupId;
    private final GroupWebBean.DataBean groupBean;
    private final boolean robot;
    private final List<AitMember> members = new ArrayList<>();
    private AitTextChangeListener listener;
    private boolean ignoreTextChange;

    /** Cursor position after the last edit. */
    public int curPos;

    // state carried from beforeTextChanged/onTextChanged to afterTextChanged
    private int pendingDeleteStart = -1;
    private int pendingDeleteLength;
    private AitMember pendingDeleteMember;
    private boolean pendingAt;

    public AitManager(ChatkxlFragment fragment, String groupId, GroupWebBean.DataBean groupBean, String robotId, boolean robot) {
        this.fragment = fragment;
        this.groupId = groupId;
        this.groupBean = groupBean;
        this.robot = robot;
    }

    public void setTextChangeListener(AitTextChangeListener listener) {
        this.listener = listener;
    }

    /** Forgets all mentions (after a message was sent). */
    public void reset() {
        members.clear();
        curPos = 0;
        ignoreTextChange = false;
        pendingDeleteStart = -1;
        pendingDeleteMember = null;
        pendingAt = false;
    }

    /**
     * Inserts a mention: onTextAdd(text, start, length) with text "@name" when
     * needInsertAitInText, else name; type is an AitContactType code (robots only when the
     * manager was built with robots enabled).
     */
    public void insertAitMemberInner(String userId, String name, int type, int start, boolean needInsertAitInText) {
        if (type == AitContactType.ROBOT && !robot) {
            return;
        }
        if (name == null) {
            name = "";
        }
        String content = needInsertAitInText ? "@" + name : name;
        if (listener != null) {
            ignoreTextChange = true;
            try {
                listener.onTextAdd(content, start, content.length());
            } finally {
                ignoreTextChange = false;
            }
        }
        AitMember member = new AitMember(userId, name, type);
        members.remove(member);
        members.add(member);
    }

    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        if (ignoreTextChange || s == null) {
            return;
        }
        pendingDeleteStart = -1;
        pendingDeleteMember = null;
        if (count > 0 && after < count) {
            // characters [start, start + count) are being removed
            String text = s.toString();
            for (AitMember m : members) {
                String token = "@" + m.name;
                int from = text.indexOf(token);
                while (from >= 0) {
                    int end = from + token.length();
                    if (start >= from && start + count <= end) {
                        pendingDeleteStart = from;
                        pendingDeleteLength = token.length() - count + 1;
                        pendingDeleteMember = m;
                        return;
                    }
                    from = text.indexOf(token, end);
                }
            }
        }
    }

    public void onTextChanged(CharSequence s, int start, int before, int count) {
        boolean delete = count < before;
        curPos = delete ? start : start + count;
        if (ignoreTextChange) {
            return;
        }
        pendingAt = !delete && count == 1 && s != null && start < s.length() && s.charAt(start) == '@'
                && !TextUtils.isEmpty(groupId);
    }

    public void afterTextChanged(Editable s) {
        if (ignoreTextChange) {
            return;
        }
        if (pendingDeleteMember != null) {
            AitMember member = pendingDeleteMember;
            int start = pendingDeleteStart;
            int length = pendingDeleteLength;
            pendingDeleteMember = null;
            pendingDeleteStart = -1;
            members.remove(member);
            try {
                GroupCacheUtil.I().deleToAtUserList(member.userId);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (listener != null && length > 1) {
                ignoreTextChange = true;
                try {
                    listener.onTextDelete(start, length);
                } finally {
                    ignoreTextChange = false;
                }
                curPos = start;
            }
            return;
        }
        if (pendingAt) {
            pendingAt = false;
            showMemberPicker();
        }
    }

    private boolean canMentionAll() {
        return groupBean != null && (groupBean.getIsadmin() || groupBean.getIsmanager());
    }

    private void showMemberPicker() {
        final Activity activity = fragment == null ? null : fragment.getActivity();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        final List<String> names = new ArrayList<>();
        final List<String> ids = new ArrayList<>();
        if (canMentionAll()) {
            names.add(ALL_MEMBERS);
            ids.add("");
        }
        String me = null;
        try {
            me = EMClient.getInstance().getCurrentUser();
        } catch (Exception ignored) {
        }
        try {
            List<GroupUsNCacheInfo> list = GusNCacheManager.getAll(groupId);
            if (list != null) {
                for (GroupUsNCacheInfo info : list) {
                    if (info == null || TextUtils.isEmpty(info.getUser_id()) || info.getUser_id().equals(me)) {
                        continue;
                    }
                    String name = !TextUtils.isEmpty(info.getGroup_user_nickname()) ? info.getGroup_user_nickname() : info.getUser_name();
                    if (TextUtils.isEmpty(name)) {
                        name = info.getUser_id();
                    }
                    names.add(name);
                    ids.add(info.getUser_id());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (names.isEmpty()) {
            return;
        }
        new AlertDialog.Builder(activity)
                .setTitle("选择提醒的人")
                .setItems(names.toArray(new String[0]), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        pick(ids.get(which), names.get(which));
                    }
                })
                .setNegativeButton("取消", null)
                .show();
    }

    private void pick(String userId, String name) {
        for (AitMember m : members) {
            if (m.userId.equals(userId) && m.name.equals(name)) {
                // already mentioned: drop the "@" just typed
                if (listener != null) {
                    listener.onSameAitMember();
                }
                return;
            }
        }
        Intent data = new Intent();
        data.putExtra("username", name);
        data.putExtra("userid", userId);
        fragment.onActivityResult(ChatkxlFragment.REQUEST_CODE_SELECT_AT_USER, Activity.RESULT_OK, data);
    }

    private static final class AitMember {
        final String userId;
        final String name;
        final int type;

        AitMember(String userId, String name, int type) {
            this.userId = userId == null ? "" : userId;
            this.name = name;
            this.type = type;
        }

        @Override
        public boolean equals(Object o) {
            return o instanceof AitMember && ((AitMember) o).userId.equals(userId) && ((AitMember) o).name.equals(name);
        }

        @Override
        public int hashCode() {
            return userId.hashCode() * 31 + name.hashCode();
        }
    }
}
