/*
 * Shows the activity_group_member_x layout inside the shared BaseActivity and adds no behaviour of
 * its own.
 */
package com.talnoria.jpzkxlim.activity;

import android.os.Bundle;

import com.hyphenate.chatuidemo.ui.BaseActivity;
import com.talnoria.jpzkxlim.R;

public class GroupMemberXActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_member_x);
    }
}
