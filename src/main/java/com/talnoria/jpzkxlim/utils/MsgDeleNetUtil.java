package com.talnoria.jpzkxlim.utils;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;
import com.hyphenate.chatuidemo.DemoHelper;
import com.hyphenate.easeui.model.EaseDingMessageHelper;
import com.talnoria.jpzkxlim.bean.MsgDeleBean;
import com.talnoria.jpzkxlim.cache.MsgDeleCacheInfo;
import com.talnoria.jpzkxlim.cache.MsgDeleManager;
import com.talnoria.jpzkxlim.cache.OnLineTimeManager;
import com.talnoria.jpzkxlim.service.RequestBuilderUtil;
import com.talnoria.jpzkxlim.service.RequestService;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;

/**
 * Static helpers for revoked and burn-after-reading ("isFired") messages. Server replies arrive on
 * xUtils callbacks, and local changes go through the chat SDK's message store.
 */
public class MsgDeleNetUtil {
    private final static String TAG = "MsgDeleNetUtil";
    public static final String ATT_FIRE_KEY = "isFired";

    /**
     * Fetches revoke records for post_data and saves them through MsgDeleManager. With no stored
     * token no request is sent and callback is never invoked. callback may be null.
     */
    public static void getGroupAllMsgDele(final Context context, String post_data, final MsgCallback callback) {

        String token = ShareTokenUtils.getToken(context);
        if (!TextUtils.isEmpty(token)) {
            RequestService.Request requestData = RequestBuilderUtil.requestRevokeMsgRecord(token, post_data);
            RequestService.getInstance(context).requestData(requestData, new Callback.CacheCallback<String>() {
                @Override
                public boolean onCache(String result) {
                    // Returning false tells xUtils not to trust a cached reply, so the network
                    // result is still delivered to onSuccess.
                    return false;
                }

                @Override
                public void onSuccess(String result) {
                    LogUtils.e(TAG, result);

                    if (!TextUtils.isEmpty(result)) {
                        try {
                            JSONObject obj = new JSONObject(result);
                            // Only a "code" of "200" counts as success; a numeric 200 also matches
                            // because getString converts it to text. A missing "code" throws
                            // JSONException and ends in onError.
                            if ("200".equals(obj.getString("code"))) {
                                Gson gson = new Gson();
                                // The body is parsed twice, first by org.json to check the code
                                // and then by Gson into the bean.
                                MsgDeleBean loginBean = gson.fromJson(result, MsgDeleBean.class);
                                if (loginBean != null) {
                                    MsgDeleManager.saveAllMsg(loginBean);
                                }
                                // onCompleted fires even when Gson yields null and nothing was
                                // saved.
                                if (callback != null) {
                                    callback.onCompleted();
                                }
                            } else {
                                if (callback != null) {
                                    callback.onError();
                                }
                            }
                        } catch (JSONException e) {
                            if (callback != null) {
                                callback.onError();
                            }
                            e.printStackTrace();
                        }
                    } else {
                        if (callback != null) {
                            callback.onError();
                        }
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    if (callback != null) {
                        callback.onError();
                    }
                    if (ex != null && !TextUtils.isEmpty(ex.getMessage())) {
                        LogUtils.e(TAG, "异常 result:" + ex.getMessage());
                    }
                }

                @Override
                public void onCancelled(Callback.CancelledException cex) {

                }

                @Override
                public void onFinished() {

                }
            });
        }


    }


    /**
     * Reports one recalled message to the server. No result reaches the caller, and with no stored
     * token nothing is sent.
     */
    public static void upMsgDele(final Context context, final String group_id, final String message_id, final String userId) {
        String token = ShareTokenUtils.getToken(context);
        if (!TextUtils.isEmpty(token)) {

            RequestService.Request requestData = RequestBuilderUtil.requestSaveRecallMsg(token, group_id, message_id, userId);
            RequestService.getInstance(context).requestData(requestData, new Callback.CacheCallback<String>() {
                @Override
                public boolean onCache(String result) {
                    return false;
                }

                @Override
                public void onSuccess(String result) {
                    LogUtils.e(TAG, result);

                    if (!TextUtils.isEmpty(result)) {
                        try {
                            JSONObject obj = new JSONObject(result);
                            if ("200".equals(obj.getString("code"))) {

                            } else {
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }


                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    if (ex != null && !TextUtils.isEmpty(ex.getMessage())) {
                        LogUtils.e(TAG, "异常 result:" + ex.getMessage());
                    }
                }

                @Override
                public void onCancelled(Callback.CancelledException cex) {

                }

                @Override
                public void onFinished() {

                }
            });
        }
    }


    /**
     * Only chatType 2 is handled; other types and a null or empty list do nothing. Each cached id
     * is deleted locally and then removed from the conversation.
     */
    public static synchronized void cleanMsgGroup(int chatType, final List<MsgDeleCacheInfo> msgdeleList, final EMConversation conversation) {

        // 2: group chat
        if (chatType == 2) {

            if (msgdeleList != null && msgdeleList.size() > 0) {

                for (MsgDeleCacheInfo eachCacheinfo : msgdeleList) {
                    // deleMsg catches every exception, so a failing id does not stop the loop.
                    deleMsg(eachCacheinfo.getMsgId());
                    if (conversation != null) {
                        conversation.removeMessage(eachCacheinfo.getMsgId());
                    }
                }
            }
        }
    }


    /**
     * Acts only when the store returns a message with exactly this id. A failing recallMessage is
     * caught on its own, so the ding-helper delete still stands.
     */
    private static synchronized void deleMsg(String msgid) {
        try {
            EMMessage msg = EMClient.getInstance().chatManager().getMessage(msgid);
            if (msg != null && msgid.equals(msg.getMsgId())) {
                EaseDingMessageHelper.get().delete(msg);
                try {
                    EMClient.getInstance().chatManager().recallMessage(msg);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Work runs on the ThreadTool pool, so synchronized covers only submission, not the deletions.
     * CHAT.FIRE with userid is broadcast on both branches, even when nothing was removed.
     */
    public synchronized static void cleanloadMoreFire(final String userid, final int chatType, final EMConversation conversation, final List<EMMessage> messages) {

        ThreadTool.I().executeSafe(new Runnable() {
            @Override
            public void run() {
                String mySlef = DemoHelper.getInstance().getCurrentUsernName();
                // 1: single chat
                if (chatType == 1 && messages != null && conversation != null && !TextUtils.isEmpty(mySlef)) {
                    if (messages != null) {
                        // Above 50 messages the loop goes by index. i % size maps i == size to 0,
                        // so size 60 visits 0, 59, 58, ..., 1, each index once.
                        if (messages.size() > 50) {
                            for (int i = messages.size(); i > 0; i--) {
                                EMMessage eachMsg = messages.get(i % messages.size());
                                // Messages without the isFired attribute read as 0 and are kept.
                                if (eachMsg.getIntAttribute(ATT_FIRE_KEY, 0) == 1) {
                                    delecleanMsg(eachMsg.getMsgId());
                                    if (conversation != null) {
                                        conversation.removeMessage(eachMsg.getMsgId());
                                    }
                                    // Order is ding delete, conversation removal, then save, so
                                    // the placeholder reuses the removed message's id.
                                    saveMsg(eachMsg, mySlef);
                                }
                            }
                        } else {
                            for (EMMessage eachMsg : messages) {
                                if (eachMsg.getIntAttribute(ATT_FIRE_KEY, 0) == 1) {
                                    delecleanMsg(eachMsg.getMsgId());
                                    if (conversation != null) {
                                        conversation.removeMessage(eachMsg.getMsgId());
                                    }
                                    saveMsg(eachMsg, mySlef);
                                }
                            }
                        }
                    }

                    Intent intent = new Intent("CHAT.FIRE");
                    intent.putExtra("userid", userid);
                    OnLineTimeManager.I().sendBrocastMsg(intent);
                } else {
                    Intent intent = new Intent("CHAT.FIRE");
                    intent.putExtra("userid", userid);
                    OnLineTimeManager.I().sendBrocastMsg(intent);
                }
            }
        });

    }

    /**
     * Unlike cleanloadMoreFire, only acked messages are burned, and CHAT.FIRE is broadcast only
     * when the single-chat checks pass.
     */
    public synchronized static void cleanMsgFire(final String userid, final int chatType, final EMConversation conversationnew) {
        ThreadTool.I().executeSafe(new Runnable() {
            @Override
            public void run() {
                String mySlef = DemoHelper.getInstance().getCurrentUsernName();
                // 1: single chat
                if (chatType == 1 && conversationnew != null && !TextUtils.isEmpty(mySlef)) {
                    List<EMMessage> messages = conversationnew.getAllMessages();
                    if (messages != null) {

                        if (messages.size() > 50) {
                            for (int i = messages.size(); i > 0; i--) {
                                EMMessage eachMsg = messages.get(i % messages.size());
                                if (eachMsg.getIntAttribute(ATT_FIRE_KEY, 0) == 1 && eachMsg.isAcked()) {
                                    delecleanMsg(eachMsg.getMsgId());
                                    if (conversationnew != null) {
                                        conversationnew.removeMessage(eachMsg.getMsgId());
                                    }
                                    saveMsg(eachMsg, mySlef);
                                }
                            }
                        } else {
                            for (EMMessage eachMsg : messages) {
                                if (eachMsg.getIntAttribute(ATT_FIRE_KEY, 0) == 1 && eachMsg.isAcked()) {
                                    delecleanMsg(eachMsg.getMsgId());
                                    if (conversationnew != null) {
                                        conversationnew.removeMessage(eachMsg.getMsgId());
                                    }
                                    saveMsg(eachMsg, mySlef);
                                }
                            }
                        }

                    }
                    Intent intent = new Intent("CHAT.FIRE");
                    intent.putExtra("userid", userid);
                    OnLineTimeManager.I().sendBrocastMsg(intent);
                }
            }
        });


    }


    /**
     * Removes only the ding-helper record; unlike deleMsg it never recalls the message.
     */
    public synchronized static void delecleanMsg(String msgid) {
        try {
            EMMessage msg = EMClient.getInstance().chatManager().getMessage(msgid);
            if (msg != null && msgid.equals(msg.getMsgId())) {
                EaseDingMessageHelper.get().delete(msg);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Saves a TXT placeholder reading "阅后即焚" with the original id and time. If the original came
     * from mySlef it is a sent message to the same peer, otherwise a received one addressed to
     * mySlef. varNew.getFrom() must not be null.
     */
    public synchronized static void saveMsg(EMMessage varNew, String mySlef) {
        EMMessage msg;
        if (varNew.getFrom().equals(mySlef)) {
            msg = EMMessage.createSendMessage(EMMessage.Type.TXT);
            msg.setFrom(mySlef);
            msg.setTo(varNew.getTo());
        } else {
            msg = EMMessage.createReceiveMessage(EMMessage.Type.TXT);
            msg.setFrom(varNew.getFrom());
            msg.setTo(mySlef);
        }
        msg.addBody(new EMTextMessageBody("阅后即焚"));
        msg.setMsgId(varNew.getMsgId());
        msg.setMsgTime(varNew.getMsgTime());
        // Local time is taken from the message time so the placeholder sorts where the original
        // was.
        msg.setLocalTime(varNew.getMsgTime());
        // isFired = 1 and message_recall = true mark the stored text as a placeholder.
        msg.setAttribute(ATT_FIRE_KEY, 1);
        msg.setAttribute("message_recall", true);
        // Stored as SUCCESS so it is not treated as pending or failed.
        msg.setStatus(EMMessage.Status.SUCCESS);
        EMClient.getInstance().chatManager().saveMessage(msg);
    }

    /**
     * Result of getGroupAllMsgDele: at most one of these per delivered reply.
     */
    public interface MsgCallback {
        void onCompleted();

        void onError();
    }
}
