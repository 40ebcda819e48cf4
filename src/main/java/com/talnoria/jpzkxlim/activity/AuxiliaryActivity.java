package com.talnoria.jpzkxlim.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.hyphenate.chatuidemo.ui.BaseActivity;

/**
 * "Auxiliary functions" (Me tab ll_auxiliary_function): the entry to the mass-message pickers,
 * which no other screen opens. WholeActivity is the list with a search filter, WholeXActivity the
 * A-Z indexed list with starred friends first; both go on to AllMsgActivity.
 */
public class AuxiliaryActivity extends BaseActivity {

    public static void lauch(Context context) {
        context.startActivity(new Intent(context, AuxiliaryActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout body = PlainScreens.page(this, "辅助功能");
        final Activity activity = this;
        PlainScreens.add(body, PlainScreens.button(this, "群发消息", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WholeActivity.lauch(activity);
            }
        }));
        PlainScreens.add(body, PlainScreens.button(this, "群发消息（按字母选择好友）", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WholeXActivity.lauch(activity);
            }
        }));
    }
}
