package com.talnoria.jpzkxlim.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.talnoria.jpzkxlim.R;
import com.talnoria.jpzkxlim.bean.GroupUserListBean;

/**
 * Group members to tick for removal: check box (uitype), avatar, display name and number. A tap
 * reports the member and its position; the screen toggles uitype.
 */
public class GroupDelXAdapter extends BaseRecyclerAdapter<GroupUserListBean.DataBean> {

    public interface OnItemListener {
        void onClick(GroupUserListBean.DataBean data, int type);
    }

    private OnItemListener listener;

    public GroupDelXAdapter(Activity activity) {
        super(activity);
    }

    public void setListener(OnItemListener listener) {
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new RecyclerView.ViewHolder(new MemberRowView(mContext)) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final GroupUserListBean.DataBean data = mItems.get(position);
        MemberRowView row = (MemberRowView) holder.itemView;
        row.bind(null, data.uitype, data.getPortrait(), R.mipmap.ic_set_head, data.getGroupnickname(),
                MemberListAdapter.roleOf(data), MemberListAdapter.roleColor(data), data.getIdcard());
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClick(data, position);
                }
            }
        });
    }
}
