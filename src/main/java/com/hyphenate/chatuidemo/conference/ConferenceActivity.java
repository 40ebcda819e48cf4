// Stand-in for the group conference call screen (reached only from dormant chat menu items).
package com.hyphenate.chatuidemo.conference;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.LinearLayout;

import com.hyphenate.chatuidemo.ui.BaseActivity;
import com.talnoria.jpzkxlim.activity.PlainScreens;

/** A plain screen showing the group ("groupId" extra) a conference call would be held in. */
public class ConferenceActivity extends BaseActivity {

    public static void startConferenceCall(Activity context, String groupId) {
        context.startActivity(new Intent(context, ConferenceActivity.class).putExtra("groupId", groupId));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout body = PlainScreens.page(this, "多人会议");
        PlainScreens.add(body, PlainScreens.text(this, "群组ID: " + getIntent().getStringExtra("groupId"), 15));
    }
}
