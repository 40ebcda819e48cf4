/*
 * Holds the views of one contact row, looked up once when the row is inflated, so that binding in
 * ContactXAdapter doesn't search the layout again.
 */
package com.talnoria.jpzkxlim.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hyphenate.easeui.widget.EaseImageView;
import com.talnoria.jpzkxlim.R;

public class ContactXVH extends RecyclerView.ViewHolder {
    EaseImageView avatar;
    TextView name;
    TextView tv_num;
    /**
     * Row container whose height ContactXAdapter resets to wrap content on every bind.
     */
    LinearLayout line_invite_msg_bg;
    ContactXVH(View itemView) {
        super(itemView);
        avatar = (EaseImageView) itemView.findViewById(R.id.iv_contact_avatar);
        name = (TextView) itemView.findViewById(R.id.tv_contact_name);
        tv_num= (TextView) itemView.findViewById(R.id.tv_contact_num);
        line_invite_msg_bg = (LinearLayout) itemView.findViewById(R.id.line_contact_bg);
    }
}
