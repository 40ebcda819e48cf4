package com.talnoria.jpzkxlim.view.presenternew;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.easeui.model.styles.EaseMessageListItemStyle;
import com.hyphenate.easeui.utils.AesUtils;
import com.hyphenate.easeui.utils.DateXUtils;
import com.hyphenate.easeui.utils.EaseUserUtils;
import com.hyphenate.easeui.widget.EaseChatMessageList;
import com.hyphenate.easeui.widget.presenter.EaseChatRowPresenter;
import com.talnoria.jpzkxlim.cache.GroupCacheUtil;
import com.talnoria.jpzkxlim.utils.SharedPreferencesUtils;

import java.util.Date;
import java.util.List;

/**
 * The common chat row: a time label (first row, or more than 5 minutes after the row above), then
 * avatar, nick (received rows when the style asks for it), the bubble that the subclass fills, and
 * the send status (spinner, "!" to resend, "已读"). Received rows sit on the left, own rows on the
 * right. Avatar and bubble taps go to the MessageListItemClickListener the adapter hands over; a
 * bubble tap the listener does not handle runs the subclass's default (play, open, ...). In
 * multi-select mode a check box toggles the message in the adapter's selected list.
 */
public abstract class ChatRowBasePresenter extends EaseChatRowPresenter {

    static final long TIME_GAP_MS = 5 * 60 * 1000L;
    static final int COLOR_SENT = 0xFFA0E75A;
    static final int COLOR_RECEIVED = 0xFFFFFFFF;

    protected Context context;
    protected TextView timeView;
    protected CheckBox selectBox;
    protected LinearLayout line;
    protected ImageView avatarLeft;
    protected ImageView avatarRight;
    protected LinearLayout column;
    protected TextView nickView;
    protected LinearLayout bubbleLine;
    protected FrameLayout bubble;
    protected ProgressBar progressBar;
    protected TextView resendView;
    protected TextView ackView;

    @Override
    protected View onCreateChatRow(Context cxt, EMMessage message, int position, BaseAdapter adapter) {
        context = cxt;
        LinearLayout root = new LinearLayout(cxt);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(dp(8), dp(6), dp(8), dp(6));

        timeView = new TextView(cxt);
        timeView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        timeView.setTextColor(Color.WHITE);
        timeView.setBackground(round(0x66000000, dp(4)));
        timeView.setPadding(dp(6), dp(2), dp(6), dp(2));
        LinearLayout.LayoutParams tlp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        tlp.gravity = Gravity.CENTER_HORIZONTAL;
        tlp.bottomMargin = dp(6);
        root.addView(timeView, tlp);

        line = new LinearLayout(cxt);
        line.setOrientation(LinearLayout.HORIZONTAL);
        root.addView(line, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        selectBox = new CheckBox(cxt);
        selectBox.setClickable(false);
        selectBox.setFocusable(false);
        LinearLayout.LayoutParams slp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        slp.gravity = Gravity.CENTER_VERTICAL;
        line.addView(selectBox, slp);

        avatarLeft = avatar(cxt);
        line.addView(avatarLeft, new LinearLayout.LayoutParams(dp(40), dp(40)));

        column = new LinearLayout(cxt);
        column.setOrientation(LinearLayout.VERTICAL);
        column.setPadding(dp(8), 0, dp(8), 0);
        line.addView(column, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));

        nickView = new TextView(cxt);
        nickView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        nickView.setTextColor(0xFF888888);
        column.addView(nickView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        bubbleLine = new LinearLayout(cxt);
        bubbleLine.setOrientation(LinearLayout.HORIZONTAL);
        bubbleLine.setGravity(Gravity.CENTER_VERTICAL);
        column.addView(bubbleLine, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        bubble = new FrameLayout(cxt);
        bubble.setPadding(dp(10), dp(8), dp(10), dp(8));
        View content = onCreateBubble(cxt, bubble);
        if (content != null && content.getParent() == null) {
            bubble.addView(content);
        }

        progressBar = new ProgressBar(cxt);
        progressBar.setIndeterminate(true);
        resendView = new TextView(cxt);
        resendView.setText("!");
        resendView.setGravity(Gravity.CENTER);
        resendView.setTextColor(Color.WHITE);
        resendView.setBackground(oval(0xFFE53935));
        ackView = new TextView(cxt);
        ackView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
        ackView.setTextColor(0xFF999999);

        avatarRight = avatar(cxt);
        line.addView(avatarRight, new LinearLayout.LayoutParams(dp(40), dp(40)));
        return root;
    }

    @Override
    protected void onBindChatRow(View chatRow, final EMMessage message, int position) {
        if (message == null) {
            chatRow.setVisibility(View.GONE);
            return;
        }
        chatRow.setVisibility(View.VISIBLE);
        final boolean sent = message.direct() == EMMessage.Direct.SEND;
        EaseMessageListItemStyle style = getItemStyle();

        bindTime(message, position);

        // direction
        line.setGravity(sent ? Gravity.END : Gravity.START);
        column.setGravity(sent ? Gravity.END : Gravity.START);
        boolean showAvatar = style == null || style.isShowAvatar();
        avatarLeft.setVisibility(!sent && showAvatar ? View.VISIBLE : View.INVISIBLE);
        avatarRight.setVisibility(sent && showAvatar ? View.VISIBLE : View.INVISIBLE);
        ImageView avatar = sent ? avatarRight : avatarLeft;
        if (showAvatar) {
            try {
                EaseUserUtils.setUserAvatar(context, message.getFrom(), avatar);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // nick
        boolean showNick = !sent && style != null && style.isShowUserNick();
        nickView.setVisibility(showNick ? View.VISIBLE : View.GONE);
        if (showNick) {
            nickView.setText(nickOf(message));
        }

        // bubble and status, status on the inner side
        bubbleLine.removeAllViews();
        LinearLayout.LayoutParams statusLp = new LinearLayout.LayoutParams(dp(20), dp(20));
        statusLp.leftMargin = dp(4);
        statusLp.rightMargin = dp(4);
        if (sent) {
            bubbleLine.addView(ackView);
            bubbleLine.addView(progressBar, statusLp);
            bubbleLine.addView(resendView, new LinearLayout.LayoutParams(statusLp));
            bubbleLine.addView(bubble, bubbleParams());
        } else {
            bubbleLine.addView(bubble, bubbleParams());
            bubbleLine.addView(progressBar, statusLp);
            bubbleLine.addView(resendView, new LinearLayout.LayoutParams(statusLp));
        }
        bubble.setBackground(bubbleBackground(sent));
        bindStatus(message, sent);
        // A received single-chat message on screen is read: the sender sees "已读", and burn after
        // reading (MsgDeleNetUtil.cleanMsgFire) burns only acked messages.
        if (!sent && message.getChatType() == EMMessage.ChatType.Chat && !message.isAcked()) {
            try {
                EMClient.getInstance().chatManager().ackMessageRead(message.getFrom(), message.getMsgId());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        onBindBubble(message, sent);
        bindSelection(chatRow, message);
        bindListeners(message);
    }

    /** Builds the bubble content; it is added to bubble unless it already has a parent. */
    protected abstract View onCreateBubble(Context cxt, FrameLayout bubble);

    /** Shows message in the bubble. */
    protected abstract void onBindBubble(EMMessage message, boolean sent);

    /** The bubble's own action when the listener did not handle the tap. */
    protected void onBubbleClickDefault(EMMessage message) {
    }

    /** Layout params of the bubble inside its line. */
    protected LinearLayout.LayoutParams bubbleParams() {
        return new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /** Background of the bubble; the list style's drawables win over the built-in colours. */
    protected Drawable bubbleBackground(boolean sent) {
        EaseMessageListItemStyle style = getItemStyle();
        Drawable d = style == null ? null : (sent ? style.getMyBubbleBg() : style.getOtherBubbleBg());
        if (d != null && d.getConstantState() != null) {
            return d.getConstantState().newDrawable().mutate();
        }
        return round(sent ? COLOR_SENT : COLOR_RECEIVED, dp(8));
    }

    private void bindTime(EMMessage message, int position) {
        boolean show = true;
        BaseAdapter adapter = getAdapter();
        if (position > 0 && adapter != null && position - 1 < adapter.getCount()) {
            Object prev = adapter.getItem(position - 1);
            if (prev instanceof EMMessage) {
                show = Math.abs(message.getMsgTime() - ((EMMessage) prev).getMsgTime()) > TIME_GAP_MS;
            }
        }
        timeView.setVisibility(show ? View.VISIBLE : View.GONE);
        if (show) {
            timeView.setText(DateXUtils.getTimestampString(new Date(message.getMsgTime())));
        }
    }

    private void bindStatus(EMMessage message, boolean sent) {
        progressBar.setVisibility(View.GONE);
        resendView.setVisibility(View.GONE);
        ackView.setVisibility(View.GONE);
        if (!sent) {
            return;
        }
        EMMessage.Status status = message.status();
        if (status == EMMessage.Status.FAIL) {
            resendView.setVisibility(View.VISIBLE);
        } else if (status == EMMessage.Status.INPROGRESS || status == EMMessage.Status.CREATE) {
            progressBar.setVisibility(View.VISIBLE);
            EaseChatMessageList.MessageListItemClickListener l = getItemClickListener();
            if (l != null) {
                l.onMessageInProgress(message);
            }
        } else if (message.getChatType() == EMMessage.ChatType.Chat && message.isAcked()) {
            ackView.setText("已读");
            ackView.setVisibility(View.VISIBLE);
        }
    }

    /** True while the chat screen is in multi-select mode and the adapter keeps a selection. */
    protected boolean isSelectMode() {
        if (getSelectedMsgs() == null) {
            return false;
        }
        try {
            return SharedPreferencesUtils.getInstance().getBoolean(SharedPreferencesUtils.CHATLIST_IS_OPEN_SELECTED, false);
        } catch (Exception e) {
            return false;
        }
    }

    private void bindSelection(View chatRow, final EMMessage message) {
        final boolean selectMode = isSelectMode();
        selectBox.setVisibility(selectMode ? View.VISIBLE : View.GONE);
        if (selectMode) {
            selectBox.setChecked(getSelectedMsgs().contains(message));
            chatRow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    toggleSelected(message);
                }
            });
        } else {
            chatRow.setOnClickListener(null);
            chatRow.setClickable(false);
        }
    }

    private void toggleSelected(EMMessage message) {
        List<EMMessage> selected = getSelectedMsgs();
        if (selected == null) {
            return;
        }
        if (selected.contains(message)) {
            selected.remove(message);
        } else {
            selected.add(message);
        }
        selectBox.setChecked(selected.contains(message));
    }

    private void bindListeners(final EMMessage message) {
        View.OnClickListener avatarClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EaseChatMessageList.MessageListItemClickListener l = getItemClickListener();
                if (isSelectMode()) {
                    toggleSelected(message);
                } else if (l != null) {
                    l.onUserAvatarClick(message);
                }
            }
        };
        View.OnLongClickListener avatarLong = new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                EaseChatMessageList.MessageListItemClickListener l = getItemClickListener();
                if (l != null && !isSelectMode()) {
                    l.onUserAvatarLongClick(message.getFrom());
                }
                return true;
            }
        };
        avatarLeft.setOnClickListener(avatarClick);
        avatarRight.setOnClickListener(avatarClick);
        avatarLeft.setOnLongClickListener(avatarLong);
        avatarRight.setOnLongClickListener(avatarLong);

        bubble.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isSelectMode()) {
                    toggleSelected(message);
                    return;
                }
                EaseChatMessageList.MessageListItemClickListener l = getItemClickListener();
                if (l == null || !l.onBubbleClick(message)) {
                    onBubbleClickDefault(message);
                }
            }
        });
        bubble.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                EaseChatMessageList.MessageListItemClickListener l = getItemClickListener();
                if (l != null && !isSelectMode()) {
                    l.onBubbleLongClick(message, v);
                }
                return true;
            }
        });
        resendView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EaseChatMessageList.MessageListItemClickListener l = getItemClickListener();
                if (l != null) {
                    l.onResendClick(message);
                }
            }
        });
    }

    /** Name shown above a received bubble: the group nick in groups, else the profile nick. */
    protected String nickOf(EMMessage message) {
        String name = null;
        if (message.getChatType() == EMMessage.ChatType.GroupChat) {
            try {
                name = GroupCacheUtil.I().getGroupName(message.conversationId(), message.getFrom());
            } catch (Exception e) {
                name = null;
            }
        }
        if (TextUtils.isEmpty(name)) {
            TextView probe = new TextView(context);
            EaseUserUtils.setUserNick(message.getFrom(), probe);
            name = probe.getText().toString();
        }
        return name;
    }

    /** The text body of a TXT message, decrypted; "" for other kinds. */
    protected static String plainText(EMMessage message) {
        if (message != null && message.getBody() instanceof com.hyphenate.chat.EMTextMessageBody) {
            String s = ((com.hyphenate.chat.EMTextMessageBody) message.getBody()).getMessage();
            return s == null ? "" : AesUtils.I().decryptI(s);
        }
        return "";
    }

    protected TextView textView(Context cxt, int sp, int color) {
        TextView tv = new TextView(cxt);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
        tv.setTextColor(color);
        return tv;
    }

    protected int dp(float v) {
        return (int) (v * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    protected static GradientDrawable round(int color, float radius) {
        GradientDrawable d = new GradientDrawable();
        d.setColor(color);
        d.setCornerRadius(radius);
        return d;
    }

    private static GradientDrawable oval(int color) {
        GradientDrawable d = new GradientDrawable();
        d.setShape(GradientDrawable.OVAL);
        d.setColor(color);
        return d;
    }

    private ImageView avatar(Context cxt) {
        ImageView iv = new ImageView(cxt);
        iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
        iv.setBackground(round(0xFFDDDDDD, dp(4)));
        return iv;
    }
}
