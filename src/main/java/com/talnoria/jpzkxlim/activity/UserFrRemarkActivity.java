/*
 * Edits one short text remark and returns it to the caller, which starts the screen for a result
 * with the current value. The value pre-fills the input box. The header's right button returns the
 * trimmed input, but only when it is non-empty. The back button returns the value first received.
 * Both paths deliver result code 213 with the text in the "remark" extra.
 */
package com.talnoria.jpzkxlim.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;

import com.hyphenate.chatuidemo.ui.BaseActivity;
import com.talnoria.jpzkxlim.R;
import com.talnoria.jpzkxlim.view.ClearEditText;
import com.talnoria.jpzkxlim.view.HeaderView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UserFrRemarkActivity extends BaseActivity {
    private static final String TAG = "UserFrRemarkActivity";
    private ClearEditText edit_xsearch = null;
    private String name = "";

    /**
     * Request code 213 comes back in the caller's onActivityResult. finish(String) also sets 213
     * as the result code, so callers must match that value rather than RESULT_OK.
     */
    public static void lauch(Activity context, String remark) {
        Intent intent = new Intent();
        intent.setClass(context, UserFrRemarkActivity.class);
        intent.putExtra("remark", remark);
        context.startActivityForResult(intent, 213);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        name = getIntent().getStringExtra("remark");
        setContentView(LayoutInflater.from(this).inflate(R.layout.activity_modify_name, null, false));
        edit_xsearch = (ClearEditText) findViewById(R.id.edit_xsearch);
        edit_xsearch.setHint("请填写内容");
        if (name != null) {
            try {
                edit_xsearch.setText(name);
                // Moving the cursor to the end lets the user keep typing after the pre-filled
                // remark; any failure here is only printed and the screen still opens.
                edit_xsearch.setSelection(edit_xsearch.getText().length());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // The filters are installed after the prefill, so a received remark longer than 16
        // characters, or one holding blocked symbols, is kept as it is. Only later edits are
        // checked, first by the symbol filter and then by the length cap.
        edit_xsearch.setFilters(new InputFilter[]{inputFilter, new InputFilter.LengthFilter(16)});

        HeaderView headerView = (HeaderView) findViewById(R.id.header_view);
        headerView.setTitle("验证申请");
        headerView.setOnButtonClickListener(new HeaderView.OnButtonClickRightListener() {
            @Override
            public void onRightTextClick() {
                String name = edit_xsearch.getText().toString().trim();
                if (TextUtils.isEmpty(name)) {
                    showToast("请填写内容");
                } else {
                    finish(name);
                }
            }

            @Override
            public void onClickBack() {
                // Here name is the field holding the remark received at launch, not the edited
                // input. Going back therefore discards edits and may return null.
                finish(name);
            }

            @Override
            public void onClickSearch() {

            }

            @Override
            public void onClickSaveOrAdd(View view) {

            }
        });
    }

    public void finish(String name) {
        Intent intent = new Intent();
        intent.putExtra("remark", name);
        setResult(213, intent);
        super.finish();
    }

    InputFilter inputFilter = new InputFilter() {
        Pattern pattern = Pattern.compile(
                "[\uD83C\uDC00-\uD83C\uDFFF]|" +
                        "[\uD83D\uDC00-\uD83D\uDFFF]|" +
                        "[\u2600-\u27ff]");

        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            // If any match occurs anywhere in the inserted text, the whole text is dropped:
            // pasting three letters plus one blocked symbol inserts nothing. Returning null keeps
            // the input as typed.
            Matcher matcher = pattern.matcher(source);
            if (matcher.find()) {
                showToast("只能输入汉字,英文，数字");
                return "";
            }
            return null;
        }
    };
}
