// Stand-in for the easeui fork (com.hyphenate.easeui.widget.EaseChatPrimaryMenu): the input bar, built in code.
package com.hyphenate.easeui.widget;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * [语音/键盘] [edit text | 按住 说话 | muted banner] [表情] [+ | 发送].
 * The voice toggle can be withheld (setWenVoiceGone, plain group members), the text length capped
 * (setWenEditLengthLimit), and the whole bar replaced by the "group muted" banner (setOpenGroup).
 * The owner (ChatXInputMenu) hears the buttons through EaseChatPrimaryMenuListener.
 */
public class EaseChatPrimaryMenu extends LinearLayout {

    /** Events of the bar for its owner. */
    public interface EaseChatPrimaryMenuListener {
        /** Send pressed with this text (not while muted); the edit text is already cleared. */
        void onSendBtnClicked(String content);

        void onTyping(CharSequence s, int start, int before, int count);

        /** Touches on "按住 说话"; return true when consumed. */
        boolean onPressToSpeakBtnTouch(View v, MotionEvent event);

        void onToggleVoiceBtnClicked();

        void onToggleExtendClicked();

        void onToggleEmojiconClicked();

        void onEditTextClicked();
    }

    protected final Button voiceToggle;
    protected final EditText editText;
    protected final TextView pressToSpeak;
    protected final TextView stopSpeakTv;
    protected final Button faceButton;
    protected final Button moreButton;
    protected final Button sendButton;

    private EaseChatPrimaryMenuListener listener;
    private boolean voiceAllowed = true;
    private boolean voiceMode;
    private boolean openGroup;

    public EaseChatPrimaryMenu(Context context) {
        this(context, null);
    }

    public EaseChatPrimaryMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        int pad = dp(6);
        setPadding(pad, pad, pad, pad);

        voiceToggle = button(context, "语音");
        addView(voiceToggle, wrap());

        editText = new EditText(context);
        editText.setMaxLines(4);
        editText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        addView(editText, fill());

        pressToSpeak = new TextView(context);
        pressToSpeak.setText("按住 说话");
        pressToSpeak.setGravity(Gravity.CENTER);
        pressToSpeak.setMinHeight(dp(40));
        pressToSpeak.setVisibility(GONE);
        addView(pressToSpeak, fill());

        stopSpeakTv = new TextView(context);
        stopSpeakTv.setText("禁言中");
        stopSpeakTv.setTextColor(Color.GRAY);
        stopSpeakTv.setGravity(Gravity.CENTER);
        stopSpeakTv.setMinHeight(dp(40));
        stopSpeakTv.setVisibility(GONE);
        addView(stopSpeakTv, fill());

        faceButton = button(context, "表情");
        addView(faceButton, wrap());
        moreButton = button(context, "+");
        addView(moreButton, wrap());
        sendButton = button(context, "发送");
        sendButton.setVisibility(GONE);
        addView(sendButton, wrap());

        voiceToggle.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setVoiceMode(!voiceMode);
                if (listener != null) {
                    listener.onToggleVoiceBtnClicked();
                }
            }
        });
        faceButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onToggleEmojiconClicked();
                }
            }
        });
        moreButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onToggleExtendClicked();
                }
            }
        });
        sendButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (openGroup) {
                    return;
                }
                String content = editText.getText().toString();
                editText.setText("");
                if (listener != null) {
                    listener.onSendBtnClicked(content);
                }
            }
        });
        editText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onEditTextClicked();
                }
            }
        });
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                refreshButtons();
                if (listener != null) {
                    listener.onTyping(s, start, before, count);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        pressToSpeak.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return listener != null && listener.onPressToSpeakBtnTouch(v, event);
            }
        });
    }

    private Button button(Context context, String text) {
        Button b = new Button(context);
        b.setText(text);
        b.setMinWidth(0);
        b.setMinimumWidth(0);
        b.setPadding(dp(8), 0, dp(8), 0);
        return b;
    }

    private LayoutParams wrap() {
        return new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    private LayoutParams fill() {
        return new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f);
    }

    private int dp(int value) {
        return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
    }

    public void setChatPrimaryMenuListener(EaseChatPrimaryMenuListener listener) {
        this.listener = listener;
    }

    public EditText getEditText() {
        return editText;
    }

    /** Shows the voice toggle (owners and admins). */
    public void setWenVoiceVisidle() {
        voiceAllowed = true;
        refreshButtons();
    }

    /** Hides the voice toggle and returns to the keyboard (plain members). */
    public void setWenVoiceGone() {
        voiceAllowed = false;
        voiceMode = false;
        refreshButtons();
    }

    /** Caps the input at maxLength characters; 0 removes the cap. */
    public void setWenEditLengthLimit(int maxLength) {
        editText.setFilters(maxLength > 0 ? new InputFilter[]{new InputFilter.LengthFilter(maxLength)} : new InputFilter[0]);
    }

    /** Group muted: input, voice and buttons give way to getStopSpeakTv(); sending is blocked. */
    public void setOpenGroup() {
        openGroup = true;
        hideKeyboard();
        refreshButtons();
    }

    /** Group no longer muted: the normal bar returns. */
    public void setCloseGroup() {
        openGroup = false;
        refreshButtons();
    }

    public boolean isOpenGroup() {
        return openGroup;
    }

    /** The muted banner. */
    public TextView getStopSpeakTv() {
        return stopSpeakTv;
    }

    private void setVoiceMode(boolean voice) {
        voiceMode = voice && voiceAllowed;
        if (voiceMode) {
            hideKeyboard();
        } else {
            editText.requestFocus();
        }
        refreshButtons();
    }

    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        }
    }

    private void refreshButtons() {
        boolean hasText = editText.getText().length() > 0;
        stopSpeakTv.setVisibility(openGroup ? VISIBLE : GONE);
        voiceToggle.setVisibility(!openGroup && voiceAllowed ? VISIBLE : GONE);
        voiceToggle.setText(voiceMode ? "键盘" : "语音");
        editText.setVisibility(!openGroup && !voiceMode ? VISIBLE : GONE);
        pressToSpeak.setVisibility(!openGroup && voiceMode ? VISIBLE : GONE);
        faceButton.setVisibility(!openGroup && !voiceMode ? VISIBLE : GONE);
        sendButton.setVisibility(!openGroup && !voiceMode && hasText ? VISIBLE : GONE);
        moreButton.setVisibility(!openGroup && (voiceMode || !hasText) ? VISIBLE : GONE);
    }
}
