package com.talnoria.jpzkxlim.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;

import com.talnoria.jpzkxlim.bean.MemberXBean;

import java.util.ArrayList;

/**
 * The full member list (members screen, owner transfer): member rows with a letter header where
 * the initial letter changes. The list passed in is kept, so callers refill it and call
 * notifyDataSetChanged. A tap reports the member and the current grouptype.
 */
public class GroupMembXAdapter extends MemberListAdapter<MemberXBean.DataBean> {

    public interface OnItemListener {
        void onClick(MemberXBean.DataBean data, int type);
    }

    private OnItemListener listener;

    public GroupMembXAdapter(Activity activity, ArrayList<MemberXBean.DataBean> userList) {
        super(activity, userList);
    }

    public void setListener(OnItemListener listener) {
        this.listener = listener;
    }

    @Override
    protected String headerFor(int position) {
        MemberXBean.DataBean user = getItem(position);
        String letter = user == null ? null : user.getInitialLetter();
        if (TextUtils.isEmpty(letter)) {
            return null;
        }
        if (position > 0) {
            MemberXBean.DataBean prev = getItem(position - 1);
            if (prev != null && letter.equals(prev.getInitialLetter())) {
                return null;
            }
        }
        return "☆".equals(letter) ? "星标朋友" : letter;
    }

    @Override
    protected void onBindRow(View row, final MemberXBean.DataBean user, int position) {
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClick(user, grouptype);
                }
            }
        });
    }
}
