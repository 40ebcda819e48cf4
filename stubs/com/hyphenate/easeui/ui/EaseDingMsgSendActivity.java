// Stand-in for the easeui fork (com.hyphenate.easeui.ui.EaseDingMsgSendActivity): compose a "ding" message.
package com.hyphenate.easeui.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

/**
 * A text box and a send button. Send with text finishes with RESULT_OK and the extra "msg";
 * back finishes with RESULT_CANCELED. The extra "userId" names the chat (shown as the title).
 */
public class EaseDingMsgSendActivity extends Activity {
    public static final String EXTRA_USER_ID = "userId";
    public static final String EXTRA_MSG = "msg";

    private EditText msgEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String userId = getIntent().getStringExtra(EXTRA_USER_ID);
        setTitle(userId == null ? "钉消息" : "钉消息 - " + userId);
        int pad = (int) (16 * getResources().getDisplayMetrics().density);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(pad, pad, pad, pad);
        msgEdit = new EditText(this);
        msgEdit.setHint("输入消息内容");
        msgEdit.setMinLines(3);
        root.addView(msgEdit, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        Button send = new Button(this);
        send.setText("发送");
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String msg = msgEdit.getText().toString();
                if (TextUtils.isEmpty(msg.trim())) {
                    return;
                }
                setResult(RESULT_OK, new Intent().putExtra(EXTRA_MSG, msg));
                finish();
            }
        });
        root.addView(send);
        setContentView(root);
    }
}
