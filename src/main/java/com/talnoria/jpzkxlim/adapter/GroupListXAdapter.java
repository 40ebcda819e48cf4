package com.talnoria.jpzkxlim.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.talnoria.jpzkxlim.R;
import com.talnoria.jpzkxlim.bean.GroupXListBean;

/**
 * "My groups": group avatar and name per row; a tap reports the row view and the group.
 */
public class GroupListXAdapter extends BaseRecyclerAdapter<GroupXListBean.DataBean> {

    public interface OnItemListener {
        void onClick(View v, GroupXListBean.DataBean data);
    }

    private OnItemListener listener;

    public GroupListXAdapter(Activity activity) {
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
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final GroupXListBean.DataBean data = mItems.get(position);
        MemberRowView row = (MemberRowView) holder.itemView;
        row.bind(null, null, data.getGroup_portrait(), R.mipmap.ic_group_head, data.getGroup_name(), null, 0, null);
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClick(v, data);
                }
            }
        });
    }
}
