// Stand-in for the QR scanner screen (com.zxing.activity.CaptureActivity): the camera is a device, so the scanned text is typed in; it is returned under the extra "qr_scan_result".
package com.zxing.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

public class CaptureActivity extends Activity {
    public static final String INTENT_EXTRA_KEY_QR_SCAN = "qr_scan_result";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int pad = (int) (16 * getResources().getDisplayMetrics().density);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(pad, pad, pad, pad);
        TextView hint = new TextView(this);
        hint.setText("扫描二维码：请输入二维码内容");
        root.addView(hint);
        final EditText input = new EditText(this);
        input.setHint("二维码内容");
        root.addView(input, new LinearLayout.LayoutParams(-1, -2));
        Button ok = new Button(this);
        ok.setText("确定");
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = input.getText().toString().trim();
                if (TextUtils.isEmpty(text)) return;
                setResult(RESULT_OK, new Intent().putExtra(INTENT_EXTRA_KEY_QR_SCAN, text));
                finish();
            }
        });
        root.addView(ok);
        setContentView(root);
    }
}
