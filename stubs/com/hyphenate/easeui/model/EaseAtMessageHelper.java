// Stand-in for the easeui fork (com.hyphenate.easeui.model.EaseAtMessageHelper): @-mention bookkeeping per group.
package com.hyphenate.easeui.model;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.easeui.EaseConstant;
import com.hyphenate.exceptions.HyphenateException;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Outgoing: the users picked with "@" while typing (toAtUserList), sent as the em_at_list
 * attribute ("ALL" or a JSON array of user names). Incoming: the groups that hold an unread message
 * mentioning the current user; parseMessages records them, and hasAtMeMsg also finds them among the
 * conversation's loaded unread messages.
 */
public class EaseAtMessageHelper {
    private static final String[] AT_ALL_TOKENS = {"@所有成员", "@所有人", "@all"};
    private static EaseAtMessageHelper instance;

    private final List<String> toAtUserList = new ArrayList<>();
    private final Set<String> atMeGroupList = new HashSet<>();

    private EaseAtMessageHelper() {
    }

    public static synchronized EaseAtMessageHelper get() {
        if (instance == null) {
            instance = new EaseAtMessageHelper();
        }
        return instance;
    }

    public synchronized void addAtUser(String username) {
        if (username != null && !toAtUserList.contains(username)) {
            toAtUserList.add(username);
        }
    }

    public synchronized List<String> getAtMessageUsernames() {
        return new ArrayList<>(toAtUserList);
    }

    public synchronized void cleanToAtUserList() {
        toAtUserList.clear();
    }

    /** True if the text mentions everyone ("@所有成员", "@所有人" or "@all"; spaces ignored). */
    public boolean containsAtAll(String content) {
        if (content == null) {
            return false;
        }
        String s = content.replace(" ", "").toLowerCase();
        for (String token : AT_ALL_TOKENS) {
            if (s.contains(token)) {
                return true;
            }
        }
        return false;
    }

    /** The value of the em_at_list attribute for these user names. */
    public JSONArray atListToJsonArray(List<String> atList) {
        JSONArray array = new JSONArray();
        if (atList != null) {
            for (String name : atList) {
                array.put(name);
            }
        }
        return array;
    }

    /** Records the groups of received messages that mention the current user. */
    public void parseMessages(List<EMMessage> messages) {
        if (messages == null) {
            return;
        }
        for (EMMessage message : messages) {
            if (message.getChatType() == EMMessage.ChatType.GroupChat && isAtMeMsg(message)) {
                synchronized (this) {
                    atMeGroupList.add(message.conversationId());
                }
            }
        }
    }

    public synchronized void removeAtMeGroup(String groupId) {
        atMeGroupList.remove(groupId);
    }

    /** True if the group has an unread message that mentions the current user (or everyone). */
    public boolean hasAtMeMsg(String groupId) {
        if (groupId == null) {
            return false;
        }
        synchronized (this) {
            if (atMeGroupList.contains(groupId)) {
                return true;
            }
        }
        EMConversation conversation = EMClient.getInstance().chatManager().getConversation(groupId);
        if (conversation == null || conversation.getUnreadMsgCount() <= 0) {
            return false;
        }
        List<EMMessage> messages = conversation.getAllMessages();
        if (messages == null) {
            return false;
        }
        for (EMMessage message : messages) {
            if (message.isUnread() && message.direct() == EMMessage.Direct.RECEIVE && isAtMeMsg(message)) {
                return true;
            }
        }
        return false;
    }

    /** True if em_at_list is "ALL" or names the current user. */
    public boolean isAtMeMsg(EMMessage message) {
        String me = EMClient.getInstance().getCurrentUser();
        String value = message.getStringAttribute(EaseConstant.MESSAGE_ATTR_AT_MSG, null);
        if (value != null && EaseConstant.MESSAGE_ATTR_VALUE_AT_MSG_ALL.equalsIgnoreCase(value.trim())) {
            return true;
        }
        if (me == null) {
            return false;
        }
        JSONArray list;
        try {
            list = message.getJSONArrayAttribute(EaseConstant.MESSAGE_ATTR_AT_MSG);
        } catch (HyphenateException e) { // no list, or not a JSON array
            return false;
        }
        for (int i = 0; i < list.length(); i++) {
            if (me.equals(list.optString(i))) {
                return true;
            }
        }
        return false;
    }
}
