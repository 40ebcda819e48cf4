/*
 * Binds group notification entries to RecyclerView rows. Each row shows the group's portrait
 * loaded through Glide, the group name and the message text, and a tap on the row hands the bound
 * bean to an optional listener. Rows come from mItems and mContext, which are inherited from
 * BaseRecyclerAdapter. onCreateViewHolder inflates the row layout and caches its views in
 * MyViewHolder, and onBindViewHolder resets and refills them for each position. The avatar view is
 * also reshaped with the global EaseUI avatar options when they are set.
 */
package com.talnoria.jpzkxlim.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.hyphenate.easeui.EaseUI;
import com.hyphenate.easeui.domain.EaseAvatarOptions;
import com.hyphenate.easeui.widget.EaseImageView;
import com.talnoria.jpzkxlim.R;
import com.talnoria.jpzkxlim.bean.GroupNotifyBean;

public class GroupNotifyAdapter extends BaseRecyclerAdapter<GroupNotifyBean> {
    /**
     * Null until setListener is called, and row taps are ignored while it is null. Click handlers
     * read this field at tap time, so a listener set after binding still receives them.
     */
    private OnItemListener listener = null;

    public GroupNotifyAdapter(Context actiWorkActivity) {
        super(actiWorkActivity);
    }

    public void setListener(OnItemListener listener) {
        this.listener = listener;
    }

    @Override
    public long getItemId(int i) {
        // Uses the position as the item id, so ids follow row order rather than identifying the
        // bean.
        return i;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.adapter_groupnotify_item, viewGroup, false);
        MyViewHolder holder = new MyViewHolder(view);
        return holder;
    }

    /**
     * Looks up the row's views once per inflated layout, so rebinding a recycled row does not
     * search the view tree again.
     */
    private class MyViewHolder extends RecyclerView.ViewHolder {
        public EaseImageView select_imagive;
        public TextView tv_actiworks_name_item,tv_name_num;
        public LinearLayout ll_actiworks_item = null;

        public MyViewHolder(View itemView) {
            super(itemView);
            ll_actiworks_item = (LinearLayout) itemView.findViewById(R.id.ll_actiworks_item);
            select_imagive=itemView.findViewById(R.id.iv_actiworks_img_item);
            tv_actiworks_name_item=itemView.findViewById(R.id.tv_actiworks_name_item);
            tv_name_num=itemView.findViewById(R.id.tv_name_num);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Any exception during binding, including a cast or index error, is printed and swallowed,
        // leaving the row in whatever state it had reached.
        try {
            MyViewHolder myholder  = (MyViewHolder) holder;
            // Clearing and hiding come first because holders are recycled: a row whose bean is
            // null would otherwise keep the previous bean's texts.
            myholder.tv_actiworks_name_item.setText("");
            myholder.tv_name_num.setText("");
            myholder.tv_name_num.setVisibility(View.GONE);
            //修改宽高
            myholder.ll_actiworks_item.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
            final GroupNotifyBean data = mItems.get(position);
            if (data != null) {
                // The group placeholder image is shown in the avatar view while Glide loads the
                // portrait.
                RequestOptions requestOptions = (RequestOptions) new RequestOptions().placeholder(R.mipmap.ic_group_head);
                Glide.with(mContext).load(data.getGroup_portrait()).apply(requestOptions).into(myholder.select_imagive);
                myholder.tv_actiworks_name_item.setText(data.getGroup_name());
                myholder.tv_name_num.setVisibility(View.VISIBLE);
                myholder.tv_name_num.setText(data.getMsg());
                //设置圆角
                EaseAvatarOptions avatarOptionsSupplied =EaseUI.getInstance().getAvatarOptions();
                // Each option is applied only when non-zero, so a zero value keeps the shape,
                // border or radius the view already has; for example, a border width of 0 leaves
                // the current width unchanged.
                if (avatarOptionsSupplied != null) {
                    if (avatarOptionsSupplied != null && myholder.select_imagive instanceof EaseImageView) {
                        EaseImageView avatarView = myholder.select_imagive;
                        if (avatarOptionsSupplied.getAvatarShape() != 0)
                            avatarView.setShapeType(avatarOptionsSupplied.getAvatarShape());
                        if (avatarOptionsSupplied.getAvatarBorderWidth() != 0)
                            avatarView.setBorderWidth(avatarOptionsSupplied.getAvatarBorderWidth());
                        if (avatarOptionsSupplied.getAvatarBorderColor() != 0)
                            avatarView.setBorderColor(avatarOptionsSupplied.getAvatarBorderColor());
                        if (avatarOptionsSupplied.getAvatarRadius() != 0)
                            avatarView.setRadius(avatarOptionsSupplied.getAvatarRadius());
                    }
                }

                // A new click listener is set on every bind so that it captures the current bean.
                // The position argument it passes is always 0, not the row index.
                myholder.ll_actiworks_item.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if(listener!=null){
                            listener.onClick(data,0);
                        }
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Callback for row taps; this adapter always fills the position argument with 0.
     */
    public interface OnItemListener {
        void onClick(GroupNotifyBean data, int position );
    }
}
