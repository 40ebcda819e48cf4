package com.talnoria.jpzkxlim.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMCmdMessageBody;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chatuidemo.Constant;
import com.hyphenate.chatuidemo.DemoHelper;
import com.hyphenate.chatuidemo.cache.FriendsCacheInfo;
import com.hyphenate.chatuidemo.cache.FriendsCacheManager;
import com.hyphenate.easeui.utils.AesUtils;
import com.talnoria.jpzkxlim.Base.BaseFragment;
import com.talnoria.jpzkxlim.R;
import com.talnoria.jpzkxlim.bean.WholeBean;
import com.talnoria.jpzkxlim.utils.EventBusMessage;
import com.talnoria.jpzkxlim.utils.EventBusUtils;
import com.talnoria.jpzkxlim.view.HeaderView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Compose-and-send screen of the mass message (AllMsgActivity). The argument "WholeBean" holds the
 * picked friends in getWholeBeans(). One text message goes to each friend, built as the chat
 * screen builds it: body encrypted with AesUtils.I().encryptI, Constant.sendMessageToIos
 * attributes, "isFired" for a burn-after-reading friend and the em_apns_ext push extension.
 * <p>
 * A mass message does not stay in the sender's own chats: once all are sent, the sender's copies
 * are removed (a conversation that only this send created is deleted), and a CMD with
 * "AllMsg"=true and "own"=[{mesasageId, userid}] goes to the sender's own account, so that
 * MainXActivity.onCmdMessageReceived removes the same copies on the sender's other devices.
 */
public class AllMsgFragment extends BaseFragment {

    /** EventBus code on which MainXActivity refreshes the chat list. */
    private static final int CODE_REFRESH_CHAT_LIST = 1911;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<WholeBean> receivers = new ArrayList<>();
    private EditText etContent;
    private Button btnSend;
    private boolean sending;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_allmsg, container, false);
    }

    @Override
    protected void initView() {
        View root = getView();
        receivers.clear();
        Bundle args = getArguments();
        Serializable extra = args != null ? args.getSerializable("WholeBean") : null;
        if (extra instanceof WholeBean && ((WholeBean) extra).getWholeBeans() != null) {
            for (WholeBean bean : ((WholeBean) extra).getWholeBeans()) {
                if (bean != null && !TextUtils.isEmpty(bean.getUser_id())) {
                    receivers.add(bean);
                }
            }
        }
        HeaderView headerView = (HeaderView) root.findViewById(R.id.header_view);
        headerView.setOnButtonClickListener(new HeaderView.OnButtonClickListener() {
            @Override
            public void onClickBack() {
                hideSoftKeyboard();
                getActivity().finish();
            }

            @Override
            public void onClickSearch() {
            }

            @Override
            public void onClickSaveOrAdd(View view) {
            }
        });
        TextView tvCount = (TextView) root.findViewById(R.id.tv_allmsg_count);
        TextView tvNames = (TextView) root.findViewById(R.id.tv_allmsg_names);
        tvCount.setText(getString(R.string.screens_allmsg_to, receivers.size()));
        StringBuilder names = new StringBuilder();
        for (WholeBean bean : receivers) {
            if (names.length() > 0) {
                names.append("、");
            }
            names.append(displayName(bean));
        }
        tvNames.setText(names.toString());
        etContent = (EditText) root.findViewById(R.id.et_allmsg_content);
        btnSend = (Button) root.findViewById(R.id.btn_allmsg_send);
    }

    @Override
    protected void setUpView() {
        btnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                send(etContent.getText().toString());
            }
        });
    }

    private static String displayName(WholeBean bean) {
        if (!TextUtils.isEmpty(bean.getFriend_self_name())) {
            return bean.getFriend_self_name();
        }
        if (!TextUtils.isEmpty(bean.getTarget_user_nickname())) {
            return bean.getTarget_user_nickname();
        }
        return bean.getUser_id();
    }

    /** Sends the text to every picked friend; blank text or no receiver only shows a toast. */
    void send(String text) {
        if (sending) {
            return;
        }
        final String content = text == null ? "" : text.trim();
        if (TextUtils.isEmpty(content)) {
            showToast(getString(R.string.screens_allmsg_empty));
            return;
        }
        if (receivers.isEmpty()) {
            showToast(getString(R.string.screens_allmsg_no_receiver));
            return;
        }
        sending = true;
        btnSend.setEnabled(false);
        showLogdingDialog(getString(R.string.screens_allmsg_sending));

        // Conversations that already hold messages keep existing after the cleanup.
        final Set<String> existing = new HashSet<>();
        Map<String, EMConversation> all = EMClient.getInstance().chatManager().getAllConversations();
        synchronized (all) {
            for (EMConversation conversation : all.values()) {
                if (conversation.getAllMessages().size() > 0) {
                    existing.add(conversation.conversationId());
                }
            }
        }

        final List<EMMessage> sent = new ArrayList<>();
        final int[] pending = {receivers.size()};
        final int[] failed = {0};
        for (WholeBean bean : receivers) {
            final EMMessage message = buildMessage(content, bean.getUser_id());
            message.setMessageStatusCallback(new EMCallBack() {
                @Override
                public void onSuccess() {
                    done(true);
                }

                @Override
                public void onError(int code, String error) {
                    done(false);
                }

                @Override
                public void onProgress(int progress, String status) {
                }

                private void done(boolean ok) {
                    synchronized (pending) {
                        if (ok) {
                            sent.add(message);
                        } else {
                            failed[0]++;
                        }
                        pending[0]--;
                        if (pending[0] == 0) {
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    finishSending(sent, existing, failed[0]);
                                }
                            });
                        }
                    }
                }
            });
            EMClient.getInstance().chatManager().sendMessage(message);
        }
    }

    /** A text message to one friend, with the attributes the chat screen gives its messages. */
    static EMMessage buildMessage(String content, String userId) {
        EMMessage message = EMMessage.createTxtSendMessage(AesUtils.I().encryptI(content), userId);
        Constant.sendMessageToIos(message, userId, false);
        FriendsCacheInfo friend = FriendsCacheManager.getFromCache(userId);
        if (friend != null && friend.getIs_yhjf() == 1) {
            message.setAttribute("isFired", 1);
        }
        JSONObject extObject = new JSONObject();
        try {
            extObject.put("em_oppo_push_channel_id", "kaixinliao_notification");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        message.setAttribute("em_apns_ext", extObject);
        return message;
    }

    private void finishSending(List<EMMessage> sent, Set<String> existing, int failed) {
        JSONArray own = new JSONArray();
        for (EMMessage message : sent) {
            String userId = message.getTo();
            try {
                JSONObject item = new JSONObject();
                item.put("mesasageId", message.getMsgId());
                item.put("userid", userId);
                own.put(item);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            removeOwnCopy(userId, message.getMsgId(), !existing.contains(userId));
        }
        if (own.length() > 0) {
            sendAllMsgCmd(own);
        }
        EventBusUtils.sendEvent(new EventBusMessage(CODE_REFRESH_CHAT_LIST));
        sending = false;
        if (!isAdded()) {
            return;
        }
        dismissLogdingDialog();
        btnSend.setEnabled(true);
        if (failed > 0) {
            showToast(getString(R.string.screens_allmsg_failed, failed));
        } else {
            showToast(getString(R.string.screens_allmsg_done));
            hideSoftKeyboard();
            getActivity().finish();
        }
    }

    private static void removeOwnCopy(String userId, String msgId, boolean deleteConversation) {
        try {
            EMConversation conversation = EMClient.getInstance().chatManager()
                    .getConversation(userId, EMConversation.EMConversationType.Chat, false);
            if (conversation != null) {
                conversation.removeMessage(msgId);
            }
            if (deleteConversation) {
                EMClient.getInstance().chatManager().deleteConversation(userId, true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** The "AllMsg" command to the sender's own account (see MainXActivity.onCmdMessageReceived). */
    private static void sendAllMsgCmd(JSONArray own) {
        String me = DemoHelper.getInstance().getCurrentUsernName();
        if (TextUtils.isEmpty(me)) {
            return;
        }
        try {
            EMMessage cmd = EMMessage.createSendMessage(EMMessage.Type.CMD);
            cmd.addBody(new EMCmdMessageBody("AllMsg"));
            cmd.setTo(me);
            cmd.setAttribute("AllMsg", true);
            cmd.setAttribute("own", own);
            EMClient.getInstance().chatManager().sendMessage(cmd);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
