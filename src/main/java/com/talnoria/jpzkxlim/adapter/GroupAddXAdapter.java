package com.talnoria.jpzkxlim.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.talnoria.jpzkxlim.R;
import com.talnoria.jpzkxlim.bean.ContXBean;

/**
 * Friends to tick when creating a group or adding members: check box (uichtype), avatar,
 * nickname and number. A tap reports the friend and its position; the screen toggles uichtype.
 */
public class GroupAddXAdapter extends BaseRecyclerAdapter<ContXBean.DataBean> {

    public interface OnItemListener {
        void onClick(ContXBean.DataBean data, int position);
    }

    private OnItemListener listener;

    public GroupAddXAdapter(Activity activity) {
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
        final ContXBean.DataBean data = mItems.get(position);
        MemberRowView row = (MemberRowView) holder.itemView;
        row.bind(null, data.uichtype, data.getPortrait(), R.mipmap.ic_set_head, data.getTarget_user_nickname(), null, 0, data.getIdcard());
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
