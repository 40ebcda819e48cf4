// Stand-in for the group live-stream screen (reached only from dormant chat menu items).
package com.hyphenate.chatuidemo.conference;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.LinearLayout;

import com.hyphenate.chatuidemo.ui.BaseActivity;
import com.talnoria.jpzkxlim.activity.PlainScreens;

/** A plain screen showing the group ("groupId" extra) a live stream would be held in. */
public class LiveActivity extends BaseActivity {

    public static void startLive(Context context, String groupId) {
        context.startActivity(new Intent(context, LiveActivity.class).putExtra("groupId", groupId));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout body = PlainScreens.page(this, "直播");
        PlainScreens.add(body, PlainScreens.text(this, "群组ID: " + getIntent().getStringExtra("groupId"), 15));
    }
}
