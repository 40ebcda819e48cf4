/*
 * Shows group members with an avatar, group nickname, optional ID and a switch for manager status.
 * The list is fed through upDate, and taps are reported to the listener with type 1 for checked or
 * 2 for unchecked. Entries with a non-empty typename become label rows in the same layout: the
 * label view is shown and the member part is hidden, so one list can hold headings between
 * members. Each bind sets the visibility of both parts, because a recycled holder may last have
 * shown the other kind.
 */
package com.talnoria.jpzkxlim.adapter;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.hyphenate.easeui.EaseUI;
import com.hyphenate.easeui.domain.EaseAvatarOptions;
import com.hyphenate.easeui.widget.EaseImageView;
import com.talnoria.jpzkxlim.R;
import com.talnoria.jpzkxlim.bean.MemberBean;
import com.talnoria.jpzkxlim.view.SwitchButton;

import java.util.ArrayList;
import java.util.List;

public class AddAdminXAdapter extends RecyclerView.Adapter<AddAdminXAdapter.ViewHolder> {

    protected Activity mContext;
    /**
     * Optional; member rows report nothing while it is null.
     */
    private OnItemListener listener = null;

    public AddAdminXAdapter(Activity mContext, List<MemberBean> entities) {
        this.mContext = mContext;
    }

    public void setListener(OnItemListener listener) {
        this.listener = listener;
    }

    public interface OnItemListener {
        void onClick(MemberBean bean, int type);
    }

    /**
     * Holds label and member entries together in display order; only upDate replaces it.
     */
    private List<MemberBean> entities = new ArrayList<>();

    @Override
    @NonNull
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int position) {
        return new ViewHolder(mContext.getLayoutInflater().inflate(R.layout.adapter_addadmin_item, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {
        try {
            final MemberBean member = entities.get(position);
            // A non-empty typename makes this a label row. Only tvType is shown, no avatar or
            // switch state is set in this bind, and the row click listener is cleared.
            if (!TextUtils.isEmpty(member.getTypename())) {
                // Cleared so that a holder recycled from a member row does not toggle the switch
                // and report that member when the label is tapped.
                holder.itemView.setOnClickListener(null);
                holder.tvType.setVisibility(View.VISIBLE);
                holder.llParent.setVisibility(View.GONE);
                holder.tvType.setText(member.getTypename());
            } else {
                holder.llParent.setVisibility(View.VISIBLE);
                holder.tvType.setVisibility(View.GONE);
                holder.line_invite_msg_bg.getLayoutParams().height = RelativeLayout.LayoutParams.WRAP_CONTENT;
                RequestOptions options = new RequestOptions().placeholder(R.mipmap.ic_set_head).diskCacheStrategy(DiskCacheStrategy.ALL);
                Glide.with(mContext).load(member.portrait).apply(options).into(holder.avatar);
                // Defaults to 2 so that a bad value reads as not a manager. "1" gives a checked
                // switch, and "0" parses to 0 and stays unchecked. For null or a non-number,
                // parseInt throws and type stays 2.
                int type = 2;//用于修改管理员显示样式
                try {
                    type = Integer.parseInt(member.is_manager);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The effect is off only while the bound state is restored, then back on for the
                // user's taps.
                holder.switch_addadmin.setEnableEffect(false);
                holder.switch_addadmin.setChecked(type == 1 ? true : false);
                holder.switch_addadmin.setEnableEffect(true);

                holder.name.setText(member.getGroupnickname());
                String idcard = member.getIdcard();
                // Hidden first so that the ID line shows only when this member has an idcard.
                // Otherwise a recycled holder could keep another member's number.
                holder.tv_addadmin_num.setVisibility(View.GONE);
                if (!TextUtils.isEmpty(idcard)) {
                    holder.tv_addadmin_num.setVisibility(View.VISIBLE);
                    holder.tv_addadmin_num.setText(idcard);
                }
                holder.switch_addadmin.setOnClickListener(new SwitchButton.OnClickListener() {
                    @Override
                    public void onClick(SwitchButton view, boolean isChecked) {
                        if (listener != null) {
                            int type = isChecked ? 1 : 2;
                            listener.onClick(member, type);
                        }
                    }
                });
                // Flips the switch and reports the new state; for example, unchecked becomes
                // checked and type 1 is sent. This listener is set again on every member bind
                // because label binds clear it.
                holder.itemView.setOnClickListener(v -> {
                    if (listener != null) {
                        boolean isChecked = !holder.switch_addadmin.isChecked();
                        holder.switch_addadmin.setChecked(isChecked);
                        int checkedType = !isChecked ? 2 : 1;
                        listener.onClick(member, checkedType);
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return entities.size();
    }

    /**
     * Replaces the entries with a copy of the given references and redraws every row. A null list
     * throws from addAll.
     */
    public void upDate(List<MemberBean> list) {
        entities.clear();
        entities.addAll(list);

        notifyDataSetChanged();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {

        EaseImageView avatar;
        TextView name;
        TextView tv_addadmin_num, tvType;
        LinearLayout llParent;
        RelativeLayout line_invite_msg_bg;
        SwitchButton switch_addadmin;

        ViewHolder(View itemView) {
            super(itemView);
            avatar = itemView.findViewById(R.id.iv_addadminavatar);
            // Global avatar settings are applied once per holder at creation, so later changes
            // reach only newly created holders. Zero values leave the view's defaults.
            final EaseAvatarOptions avatarOptions = EaseUI.getInstance().getAvatarOptions();
            if (avatarOptions != null && avatar instanceof EaseImageView) {
                EaseImageView avatarView = (EaseImageView) avatar;
                if (avatarOptions.getAvatarShape() != 0)
                    avatarView.setShapeType(avatarOptions.getAvatarShape());
                if (avatarOptions.getAvatarBorderWidth() != 0)
                    avatarView.setBorderWidth(avatarOptions.getAvatarBorderWidth());
                if (avatarOptions.getAvatarBorderColor() != 0)
                    avatarView.setBorderColor(avatarOptions.getAvatarBorderColor());
                if (avatarOptions.getAvatarRadius() != 0)
                    avatarView.setRadius(avatarOptions.getAvatarRadius());
            }
            name = itemView.findViewById(R.id.tv_addadmin_name);
            tv_addadmin_num = itemView.findViewById(R.id.tv_addadmin_num);
            // tvType shows the typename on label rows, and llParent is the part those label rows
            // hide.
            tvType = itemView.findViewById(R.id.tv_manager);
            llParent = itemView.findViewById(R.id.ll_parent);
            line_invite_msg_bg = itemView.findViewById(R.id.line_invite_msg_bg);
            switch_addadmin = itemView.findViewById(R.id.switch_addadmin);
        }
    }
}
