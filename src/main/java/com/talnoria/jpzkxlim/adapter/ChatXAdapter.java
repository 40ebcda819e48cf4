package com.talnoria.jpzkxlim.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.Gson;
import com.hyphenate.chat.EMChatRoom;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chatuidemo.DemoHelper;
import com.hyphenate.chatuidemo.cache.GroupListCacheInfo;
import com.hyphenate.chatuidemo.cache.GroupListManager;
import com.hyphenate.easeui.model.EaseAtMessageHelper;
import com.hyphenate.easeui.utils.AesUtils;
import com.hyphenate.easeui.utils.DateXUtils;
import com.hyphenate.easeui.utils.EaseCommonUtils;
import com.hyphenate.easeui.utils.EaseSmileUtils;
import com.hyphenate.easeui.utils.EaseUserUtils;
import com.hyphenate.easeui.widget.EaseImageView;
import com.talnoria.jpzkxlim.ApiConstValue;
import com.talnoria.jpzkxlim.R;
import com.talnoria.jpzkxlim.bean.ChatListBean;
import com.talnoria.jpzkxlim.bean.GroupNotifyBean;
import com.talnoria.jpzkxlim.cache.GroupCacheUtil;
import com.talnoria.jpzkxlim.utils.StringUtils;
import com.vondear.rxtools.RxImageTool;

import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ChatXAdapter extends BaseRecyclerAdapter<ChatListBean> {
    private OnItemListener listener = null;
    private int frame = RxImageTool.dp2px(42.0F);
    private int swidth;
    public ChatXAdapter(Context context) {

        super(context);
    }

    public void setListener(OnItemListener listener) {
        this.listener = listener;
    }

    public void setWidth(int swidth) {
        this.swidth = swidth;
    }
    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View root = LayoutInflater.from(mContext).inflate(R.layout.adapter_chatx_item_new, parent, false);
        return new MyViewHolder(root);
    }

    private EMMessage getLastMessageBody(String conversionId, String startMsgId, String name) {
        if (conversionId == null || conversionId.length() == 0) {
            return null;
        }
        while (true) {
            List<EMMessage> messages = EMClient.getInstance().chatManager().getConversation(conversionId).loadMoreMsgFromDB(startMsgId, 10);
            System.out.println("from startMsgId:" + startMsgId + "name:" + name + "messageSize：" + messages.size());
            EMMessage message = findLastMessage(messages, name);
            if (message != null) {
                return message;
            }
            if (messages.size() == 10) {
                startMsgId = messages.get(0).getMsgId();
            } else {
                return null;
            }
        }
    }

    private EMMessage findLastMessage(List<EMMessage> messages, String name) {
        if (null == messages || messages.size() == 0) {
            return null;
        }
        for (int i = messages.size() - 1; i >= 0; i--) {
            String message = EaseCommonUtils.getMessageDigest(messages.get(i), mContext);
            System.out.println("message:" + name + ", " + makeMsgToSpannable(messages.get(i)));
            if (message.length() > 0) {
                System.out.println("message:" + name + ", " + makeMsgToSpannable(messages.get(i)) + ", is Return");
                return messages.get(i);
            }
        }
        return null;
    }

    private Spannable makeMsgToSpannable(EMMessage message) {
        Spannable span;
        if (message == null) {
            return new SpannableString("");
        }
        String newsText = EaseCommonUtils.getMessageDigest(message, mContext);
        //解密
        newsText = AesUtils.I().decryptI(newsText);


        try {
            if ((newsText.startsWith("{") && newsText.endsWith("}"))) {
                JSONObject ojbect = new JSONObject(newsText);
                newsText = ojbect.optString("msg");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        span = EaseSmileUtils.getSmiledText(mContext, newsText);
        return span;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        try {
            final MyViewHolder myholder = (MyViewHolder) holder;

            final ViewGroup.LayoutParams layoutParams = myholder.list_itease_layout.getLayoutParams();
            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;

            final ChatListBean conversation = mItems.get(position);
            myholder.name.setText("");
            myholder.message.setText("");
            myholder.unread_msg_red.setVisibility(View.INVISIBLE);
            myholder.unreadLabel.setVisibility(View.INVISIBLE);
            myholder.unread_msg_online.setVisibility(View.GONE);
            myholder.ivFire.setVisibility(View.GONE);
            if (conversation != null) {
                myholder.name.setCompoundDrawablesWithIntrinsicBounds(null, null, null,
                        null);
                if (conversation.isOnLine) {
                    myholder.unread_msg_online.setVisibility(View.VISIBLE);
                } else {
                    myholder.unread_msg_online.setVisibility(View.GONE);
                }
                if (conversation.target) {
                    myholder.list_itease_layout.setBackgroundResource(R.drawable.btn_chatselector);
                } else {
                    myholder.list_itease_layout.setBackgroundResource(R.drawable.btn_appselector);
                }
                myholder.iv_chatx_group_work.setVisibility(View.GONE);
                myholder.iv_sengyin.setVisibility(View.GONE);
                myholder.motioned.setVisibility(View.GONE);
                String username = conversation.getUserid();
                if (conversation.getType() == EMConversation.EMConversationType.GroupChat) {
                    String groupId = conversation.getUserid();
                    if (EaseAtMessageHelper.get().hasAtMeMsg(groupId)) {
                        myholder.motioned.setVisibility(View.VISIBLE);
                    } else {
                        myholder.motioned.setVisibility(View.GONE);
                    }
                    //群聊
                    boolean isOpen = conversation.isDisturb();
                    if (isOpen) {
                        myholder.iv_sengyin.setVisibility(View.VISIBLE);
                    }
                    GroupListCacheInfo cache = GroupListManager.getGroupInfo(username);
                    if (cache != null) {
                        if (!TextUtils.isEmpty(cache.getGroup_name())) {
                            myholder.name.setText(cache.getGroup_name());
                        }
                        // avatar

                        RequestOptions options = new RequestOptions()
                                .placeholder(R.mipmap.ic_group_head);
                        Glide.with(mContext)
                                .load(cache.getGroup_portrait())
                                .apply(options)
                                .into(myholder.avatar);

                        if (!TextUtils.isEmpty(cache.getGroup_type())) {
                            if ("1".equals(cache.getGroup_type())) {
                                myholder.iv_chatx_group_work.setVisibility(View.VISIBLE);
                            }
                        }
                    } else {
                        myholder.avatar.setImageResource(R.mipmap.ic_group_head);
                        myholder.name.setText("");
                    }
                } else {
                    if (conversation.getType() == EMConversation.EMConversationType.ChatRoom) {
                        myholder.avatar.setImageResource(R.mipmap.ic_group_head);
                        EMChatRoom room = EMClient.getInstance().chatroomManager().getChatRoom(username);
                        myholder.name.setText(room != null && !TextUtils.isEmpty(room.getName()) ? room.getName() : username);
                        myholder.motioned.setVisibility(View.GONE);
                    } else {
                        EaseUserUtils.setUserAvatar(mContext, username, myholder.avatar);
                        EMMessage lastMessage = conversation.getEmMessage();
                        EaseUserUtils.setUserNick(username, myholder.name);
                        if (conversation.getFriend() != null) {
                            if (conversation.getFriend().getIs_yhjf() == 1) {
                                myholder.name.setCompoundDrawablesWithIntrinsicBounds(null, null, mContext.getResources().getDrawable(R.mipmap.icon_fire), null);
                            }
                        }
                        myholder.motioned.setVisibility(View.GONE);
                        if (conversation.isDisturb()) {
                            myholder.iv_sengyin.setVisibility(View.VISIBLE);
                        }
                    }
                }
                // unread count or red dot, depending on do-not-disturb
                String meuser = DemoHelper.getInstance().getCurrentUsernName();
                if (!TextUtils.isEmpty(meuser)) {
                    boolean isOpen = conversation.isDisturb();
                    if (!isOpen) {
                        if (conversation.getUnmsgcount() > 0) {
                            myholder.unread_msg_red.setVisibility(View.INVISIBLE);
                            myholder.unreadLabel.setText(String.valueOf(conversation.getUnmsgcount()));
                            myholder.unreadLabel.setVisibility(View.VISIBLE);
                        } else {
                            myholder.unread_msg_red.setVisibility(View.INVISIBLE);
                            myholder.unreadLabel.setVisibility(View.INVISIBLE);
                        }
                    } else {
                        if (conversation.getUnmsgcount() > 0) {
                            myholder.unread_msg_red.setVisibility(View.VISIBLE);
                        } else {
                            myholder.unread_msg_red.setVisibility(View.INVISIBLE);
                        }
                    }
                } else {
                    if (conversation.getUnmsgcount() > 0) {
                        myholder.unread_msg_red.setVisibility(View.INVISIBLE);
                        myholder.unreadLabel.setText(String.valueOf(conversation.getUnmsgcount()));
                        myholder.unreadLabel.setVisibility(View.VISIBLE);
                    } else {
                        myholder.unreadLabel.setVisibility(View.INVISIBLE);
                        myholder.unread_msg_red.setVisibility(View.INVISIBLE);
                    }
                }
                if (conversation.getAllmsgcount() != 0) {
                    // 把最后一条消息的内容作为item的message内容
                    EMMessage lastmessage = conversation.getEmMessage();
                    String message = EaseCommonUtils.getMessageDigest(lastmessage, mContext);
                    //解密
                    message = AesUtils.I().decryptI(message);
                    if (ApiConstValue.groupAdminid.equals(conversation.getUserid())) {
                        message = groupMsg(message);
                        if (!TextUtils.isEmpty(message)) {
                            Spannable span = EaseSmileUtils.getSmiledText(mContext, message);
                            myholder.message.setText(span, TextView.BufferType.SPANNABLE);
                            myholder.name.setText("群通知");
                            ((MyViewHolder) holder).avatar.setImageResource(R.mipmap.ic_group_headtz);
                        }
                    } else {
                        //去除回车换行
                        if (!TextUtils.isEmpty(message)) {
                            message = message.replace("\n", "");
                            message = message.replace(" ", "");
                        }
                        Spannable span = EaseSmileUtils.getSmiledText(mContext, message);
                        if (lastmessage.getIntAttribute("isFired", 0) == 1 && lastmessage.isAcked()) {
                            myholder.message.setText("[阅后即焚]");
                        } else {
                            myholder.message.setText(span, TextView.BufferType.SPANNABLE);
                        }
                    }

                    myholder.time.setText(DateXUtils.getTimestampString(new Date(lastmessage.getMsgTime())));
                    if (lastmessage.direct() == EMMessage.Direct.SEND && lastmessage.status() == EMMessage.Status.FAIL) {
                        myholder.msgState.setVisibility(View.VISIBLE);
                    } else {
                        myholder.msgState.setVisibility(View.GONE);
                    }
                }

                String groupId = conversation.getUserid();
                EMMessage EMMessage = getLastMessageBody(conversation.getEmConversation().conversationId(), null, myholder.name.getText().toString());
                if (null == EMMessage) {
                    if (!EaseAtMessageHelper.get().hasAtMeMsg(groupId)) {
                        myholder.motioned.setText("");
                        myholder.motioned.setVisibility(View.GONE);
                        myholder.message.setText("");
                    } else {
                        myholder.motioned.setVisibility(View.VISIBLE);
                    }
                } else if (conversation.getType() == EMConversation.EMConversationType.GroupChat) {
                    String mySlef = DemoHelper.getInstance().getCurrentUsernName();
                    if (null != mySlef && mySlef.length() > 0 && !mySlef.equals(conversation.getEmMessage().getFrom())) {
                        String userNicker = GroupCacheUtil.I().getGroupName(EMMessage.getTo(), EMMessage.getFrom());
                        if (null != userNicker && userNicker.length() > 0) {
                            if (!EaseAtMessageHelper.get().hasAtMeMsg(groupId)) {
                                myholder.motioned.setText(StringUtils.makeMaxEms(userNicker, 8) + ":");
                                myholder.motioned.setTextColor(mContext.getResources().getColor(R.color._8d));
                            } else {
                                myholder.motioned.setText("[有人@我]");
                                myholder.motioned.setTextColor(mContext.getResources().getColor(R.color.color_at_text));
                            }
                            myholder.motioned.setVisibility(View.VISIBLE);
                        }
                    }
                    System.out.println("setText:" + makeMsgToSpannable(EMMessage));
                    if (EMMessage.getIntAttribute("isFired", 0) == 1 && EMMessage.isAcked()) {
                        myholder.message.setText("[阅后即焚]");
                    } else {
                        myholder.message.setText(makeMsgToSpannable(EMMessage), TextView.BufferType.SPANNABLE);
                    }
                }
                myholder.list_itease_layout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onClick(v, conversation, 0);
                        }
                    }
                });

                myholder.delete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onClick(v, conversation, 2);
                        }
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private String groupMsg(String msg) {
        String newsText = "";
        try {
            Gson gson = new Gson();
            GroupNotifyBean noticeBean = gson.fromJson(msg, GroupNotifyBean.class);
            if (noticeBean != null) {
                newsText = noticeBean.getMsg();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return newsText;
    }

    private class MyViewHolder extends RecyclerView.ViewHolder {
        /**
         * who you chat with
         */
        TextView name;
        /**
         * unread message count
         */
        TextView unreadLabel;
        /**
         * content of last message
         */
        TextView message;
        /**
         * time of last message
         */
        TextView time;
        /**
         * avatar
         */
        EaseImageView avatar;
        /**
         * 消息静音
         */
        ImageView iv_sengyin;
        /**
         * 工作群
         */
        ImageView iv_chatx_group_work;
        /**
         * status of last message
         */
        View msgState;
        RelativeLayout list_itease_layout;

        /**
         * "have you been mentioned"
         */
        TextView motioned;
        //群聊消息免打扰(红点)
        ImageView unread_msg_red;
        Button delete;
        ImageView ivFire;
        RelativeLayout unread_msg_online;

        public MyViewHolder(View convertView) {
            super(convertView);
            name = (TextView) convertView.findViewById(R.id.name);
            unreadLabel = (TextView) convertView.findViewById(R.id.unread_msg_number);
            message = (TextView) convertView.findViewById(R.id.message);
            time = (TextView) convertView.findViewById(R.id.time);
            avatar = (EaseImageView) convertView.findViewById(R.id.avatar);
            iv_sengyin = (ImageView) convertView.findViewById(R.id.iv_sengyin);
            iv_chatx_group_work = (ImageView) convertView.findViewById(R.id.iv_chatx_group_work);
            msgState = convertView.findViewById(R.id.msg_state);
            list_itease_layout = (RelativeLayout) convertView.findViewById(R.id.list_itease_layout);
            motioned = (TextView) convertView.findViewById(R.id.mentioned);
            unread_msg_red = (ImageView) convertView.findViewById(R.id.unread_msg_red);
            delete = (Button) convertView.findViewById(R.id.delete);
            ivFire = (ImageView) convertView.findViewById(R.id.iv_fire);
            unread_msg_online = (RelativeLayout) convertView.findViewById(R.id.unread_msg_online);
        }
    }

    public interface OnItemListener {
        void onClick(View v, ChatListBean conversation, int tag);
    }
}
