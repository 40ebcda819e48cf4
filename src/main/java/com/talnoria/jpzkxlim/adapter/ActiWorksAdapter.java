/*
 * Binds a list of ContXBean.DataBean entries into rows that show an avatar, a nickname and, for
 * person entries, an ID line. Rows are inflated once per holder and rebound as RecyclerView
 * recycles them. Each bind therefore first clears the text and hides the optional views, then
 * fills them from the item at that position. Entries with uitype "1" are drawn as people and all
 * others as groups, and a tap on a row is reported to the listener set through setListener with
 * type 0.
 */
package com.talnoria.jpzkxlim.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.hyphenate.easeui.EaseUI;
import com.hyphenate.easeui.domain.EaseAvatarOptions;
import com.hyphenate.easeui.widget.EaseImageView;
import com.talnoria.jpzkxlim.R;
import com.talnoria.jpzkxlim.bean.ContXBean;

public class ActiWorksAdapter extends BaseRecyclerAdapter<ContXBean.DataBean> {

    /**
     * Optional; while it is null, row taps do nothing. The click handler reads this field at tap
     * time, so a listener set after binding still receives taps.
     */
    private OnItemListener listener = null;
    public ActiWorksAdapter(Context mContext) {
        super(mContext);
    }

    public void setListener(OnItemListener listener) {
        this.listener = listener;
    }

    public interface OnItemListener {
        void onClick(ContXBean.DataBean bean, int type);
    }

    /**
     * Ids are the positions, so an item that moves in the list gets a different id.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.adapter_actiworks_item, parent, false);
        return new MyViewHolder(view);
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Any exception during binding is printed and swallowed, and the row keeps whatever was
        // set before it.
        try {
            MyViewHolder myholder = (MyViewHolder) holder;
            // Reset every optional view first, because a recycled holder may still carry the ID
            // text or group icon of another item. A null item leaves the row in this blank state.
            myholder.tv_actiworks_name_item.setText("");
            myholder.tv_name_num.setText("");
            myholder.tv_name_num.setVisibility(View.GONE);
            myholder.iv_grouplist_item.setVisibility(View.GONE);
            myholder.ll_actiworks_item.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
            final ContXBean.DataBean data = mItems.get(position);
            if (data != null) {
                // Person entry: show the ID number and use the person placeholder while the
                // portrait loads. Any other uitype, including null, takes the group branch.
                if ("1".equals(data.getUitype())) {
                    myholder.tv_name_num.setVisibility(View.VISIBLE);
                    myholder.tv_name_num.setText(data.getIdcard());
                    RequestOptions options = new RequestOptions().placeholder(R.mipmap.ic_set_head);
                    Glide.with(mContext).load(data.getPortrait()).apply(options).into(myholder.select_imagive);
                } else {
                    myholder.tv_name_num.setVisibility(View.GONE);
                    // The group icon appears only when uigroup_type is "1"; otherwise it stays
                    // hidden from the reset above.
                    if ("1".equals(data.getUigroup_type())) {
                        myholder.iv_grouplist_item.setVisibility(View.VISIBLE);
                    }
                    RequestOptions options = new RequestOptions().placeholder(R.mipmap.ic_group_head);
                    Glide.with(mContext).load(data.getPortrait()).apply(options).into(myholder.select_imagive);
                }
                myholder.tv_actiworks_name_item.setText(data.getTarget_user_nickname());
                // Global avatar settings are read on every bind. A zero value for any setting
                // leaves that property of the view as it is.
                final EaseAvatarOptions avatarOptions = EaseUI.getInstance().getAvatarOptions();
                if (avatarOptions != null && myholder.select_imagive instanceof EaseImageView) {
                    EaseImageView avatarView = (EaseImageView) myholder.select_imagive;
                    if (avatarOptions.getAvatarShape() != 0)
                        avatarView.setShapeType(avatarOptions.getAvatarShape());
                    if (avatarOptions.getAvatarBorderWidth() != 0)
                        avatarView.setBorderWidth(avatarOptions.getAvatarBorderWidth());
                    if (avatarOptions.getAvatarBorderColor() != 0)
                        avatarView.setBorderColor(avatarOptions.getAvatarBorderColor());
                    if (avatarOptions.getAvatarRadius() != 0)
                        avatarView.setRadius(avatarOptions.getAvatarRadius());
                }
                // The captured data is the item of this bind, so a tap reports the item currently
                // shown, always with type 0.
                myholder.ll_actiworks_item.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onClick(data, 0);
                        }
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Caches the row's views so that each bind avoids findViewById lookups.
     */
    private class MyViewHolder extends RecyclerView.ViewHolder {
        public LinearLayout ll_actiworks_item = null;//整条数据布局
        public EaseImageView select_imagive = null;//头像
        public TextView tv_actiworks_name_item = null;//名字
        public TextView tv_name_num = null;//名字ID
        public ImageView iv_grouplist_item = null;//群名前图标

        public MyViewHolder(View view) {
            super(view);
            ll_actiworks_item = (LinearLayout) view.findViewById(R.id.ll_actiworks_item);
            select_imagive = (EaseImageView) view.findViewById(R.id.iv_actiworks_img_item);
            tv_actiworks_name_item = (TextView) view.findViewById(R.id.tv_actiworks_name_item);
            tv_name_num = (TextView) view.findViewById(R.id.tv_name_num);
            iv_grouplist_item = (ImageView) view.findViewById(R.id.iv_grouplist_item);
        }
    }
}
