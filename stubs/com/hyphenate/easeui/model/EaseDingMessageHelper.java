// Stand-in for the easeui fork (com.hyphenate.easeui.model.EaseDingMessageHelper): "ding" (read-receipt) messages.
package com.hyphenate.easeui.model;

import com.hyphenate.chat.EMMessage;
import com.hyphenate.easeui.EaseConstant;
import com.hyphenate.easeui.utils.AesUtils;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * A ding message is a text message (body encrypted like every text body) marked with
 * em_ding_msg = true, whose sender wants to know who has read it. The helper keeps, per ding
 * message id, the users that acknowledged it; delete drops that data.
 */
public class EaseDingMessageHelper {
    private static EaseDingMessageHelper instance;

    private final Map<String, Set<String>> ackUsers = new HashMap<>();

    private EaseDingMessageHelper() {
    }

    public static synchronized EaseDingMessageHelper get() {
        if (instance == null) {
            instance = new EaseDingMessageHelper();
        }
        return instance;
    }

    public EMMessage createDingMessage(String to, String content) {
        EMMessage message = EMMessage.createTxtSendMessage(AesUtils.I().encryptI(content == null ? "" : content), to);
        message.setAttribute(EaseConstant.MESSAGE_ATTR_IS_DING, true);
        synchronized (this) {
            ackUsers.put(message.getMsgId(), new HashSet<String>());
        }
        return message;
    }

    public boolean isDingMessage(EMMessage message) {
        return message != null && message.getBooleanAttribute(EaseConstant.MESSAGE_ATTR_IS_DING, false);
    }

    /** Records that user has read the ding message msgId. */
    public synchronized void addAckUser(String msgId, String user) {
        Set<String> users = ackUsers.get(msgId);
        if (users == null) {
            users = new HashSet<>();
            ackUsers.put(msgId, users);
        }
        users.add(user);
    }

    public synchronized Set<String> getAckUsers(String msgId) {
        Set<String> users = ackUsers.get(msgId);
        return users == null ? new HashSet<String>() : new HashSet<>(users);
    }

    /** Drops the acknowledgement data of a deleted or recalled message. */
    public synchronized void delete(EMMessage message) {
        if (message != null) {
            ackUsers.remove(message.getMsgId());
        }
    }
}
