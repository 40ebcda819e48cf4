/*
 * Fills a contact-list RecyclerView from a list of PyEntity items and builds three kinds of rows
 * through the superclass hooks it overrides: letter section rows, contact rows held in ContactXVH,
 * and a header row with two fixed entries. Contact rows are bound from ContactXBean: the avatar is
 * styled from EaseUI's shared avatar options and loaded by Glide, followed by the nickname and
 * idcard text. Taps and long presses go to three optional listeners set through setters. Each
 * listener field is read when the click happens, not at bind time, so it may be set or changed
 * after rows are bound.
 */
package com.talnoria.jpzkxlim.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.hyphenate.chatuidemo.widget.ContactItemView;
import com.hyphenate.easeui.EaseUI;
import com.hyphenate.easeui.domain.EaseAvatarOptions;
import com.hyphenate.easeui.widget.EaseImageView;
import com.talnoria.jpzkxlim.R;
import com.talnoria.jpzkxlim.bean.ContactXBean;
import com.xheng.country.LetterHolder;
import com.xheng.country.PyAdapter;
import com.xheng.country.PyEntity;

import java.util.List;

public class ContactXAdapter extends PyAdapter<RecyclerView.ViewHolder> {
    protected Activity mContext;
    private OnItemListener listener = null;
    private OnLongItemListener longItemListener = null;
    private OnHeadItemListener onHeadItemListener = null;
    /**
     * Each HeadVH constructor assigns this to its application entry, so it points at the entry of
     * the most recently created header holder and stays null until one exists.
     */
    public ContactItemView contactItemView;

    public ContactXAdapter(Activity context, List<? extends PyEntity> list) {
        super(list);
        mContext = context;
    }

    public void setListener(OnItemListener listener) {
        this.listener = listener;
    }

    public OnLongItemListener getLongItemListener() {
        return longItemListener;
    }

    public void setLongItemListener(OnLongItemListener longItemListener) {
        this.longItemListener = longItemListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateLetterHolder(ViewGroup parent, int viewType) {
        // Inflating with attachToRoot false leaves attaching the row to the RecyclerView, while
        // the parent still supplies layout params.
        return new LetterHolder(mContext.getLayoutInflater().inflate(R.layout.item_xletter, parent, false));
    }

    @Override
    public RecyclerView.ViewHolder onCreateHolder(ViewGroup parent, int viewType) {
        View root = mContext.getLayoutInflater().inflate(R.layout.adapter_contactx_item, parent, false);
        return new ContactXVH(root);
    }

    @Override
    public RecyclerView.ViewHolder onCreateHeadHolder(ViewGroup parent, int viewType) {
        View root = mContext.getLayoutInflater().inflate(R.layout.contactsx_header, parent, false);
        return new HeadVH(root);
    }

    @Override
    public void onBindHolder(RecyclerView.ViewHolder holder, PyEntity entity, int position) {
        // This cast sits outside the try, so a holder of another type throws out of the method. A
        // failed entity cast below is caught and printed instead, and the row keeps its earlier
        // contents.
        ContactXVH vh = (ContactXVH) holder;
        try {
            ContactXBean country = (ContactXBean) entity;
            // Height is reset on every bind, so a recycled row never carries over a height set on
            // it elsewhere.
            vh.line_invite_msg_bg.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
            EaseAvatarOptions avatarOptions = EaseUI.getInstance().getAvatarOptions();
            if (avatarOptions != null && vh.avatar instanceof EaseImageView) {
                EaseImageView avatarView = vh.avatar;
                // A zero option counts as unset: each attribute is applied only when nonzero,
                // otherwise the view keeps its own value.
                if (avatarOptions.getAvatarShape() != 0) {
                    avatarView.setShapeType(avatarOptions.getAvatarShape());
                }
                if (avatarOptions.getAvatarBorderWidth() != 0) {
                    avatarView.setBorderWidth(avatarOptions.getAvatarBorderWidth());
                }
                if (avatarOptions.getAvatarBorderColor() != 0) {
                    avatarView.setBorderColor(avatarOptions.getAvatarBorderColor());
                }
                if (avatarOptions.getAvatarRadius() != 0) {
                    avatarView.setRadius(avatarOptions.getAvatarRadius());
                }
            }
            // The placeholder shows while Glide loads the portrait. DiskCacheStrategy.ALL keeps
            // both the source and the decoded image on disk for later binds.
            RequestOptions options = new RequestOptions()
                    .placeholder(R.mipmap.ic_set_head)
                    .diskCacheStrategy(DiskCacheStrategy.ALL);
            Glide.with(mContext)
                    .load(country.getPortrait())
                    .apply(options)
                    .into(vh.avatar);

            vh.name.setText(country.getTarget_user_nickname());

            vh.tv_num.setVisibility(View.VISIBLE);
            vh.tv_num.setText(country.getIdcard());

            // Here position is the one passed at bind time, captured in the lambda together with
            // this row's bean.
            holder.itemView.setOnClickListener(v -> {
                if (listener != null) {
                    listener.onClick(country, position);
                }
            });

            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (longItemListener != null) {
                        longItemListener.onClick(country, v, position);
                    }
                    // Returning true consumes the long press, so the normal click listener does
                    // not also fire.
                    return true;
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onBindLetterHolder(RecyclerView.ViewHolder holder, LetterEntity entity, final int position) {
        // The star letter gets a fixed starred-friends label. Any other letter is shown
        // upper-cased, so a section letter "a" appears as "A".
        if (entity.letter.toUpperCase().equals("☆")) {
            ((LetterHolder) holder).textView.setText("星标朋友");
        } else {
            ((LetterHolder) holder).textView.setText(entity.letter.toUpperCase());
        }
    }

    @Override
    public void onBindHeadHolder(RecyclerView.ViewHolder holder, int position) {
        HeadVH headVH = (HeadVH) holder;
        headVH.line_contact_head.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
        // Header taps report tag 0 for the application entry and tag 1 for the group entry, with
        // the tapped view.
        headVH.applicationItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onHeadItemListener != null) {
                    onHeadItemListener.onClick(v, 0);
                }
            }
        });

        headVH.groupitem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onHeadItemListener != null) {
                    onHeadItemListener.onClick(v, 1);
                }
            }
        });


    }

    public class HeadVH extends RecyclerView.ViewHolder {
        private ContactItemView applicationItem;
        private ContactItemView groupitem;
        private LinearLayout line_contact_head;

        HeadVH(View itemView) {
            super(itemView);
            applicationItem = (ContactItemView) itemView.findViewById(R.id.application_item);
            contactItemView = applicationItem;
            groupitem = (ContactItemView) itemView.findViewById(R.id.group_item);
            line_contact_head = (LinearLayout) itemView.findViewById(R.id.line_contact_head);
        }
    }


    public interface OnItemListener {
        void onClick(ContactXBean v, int tag);
    }

    public interface OnLongItemListener {
        void onClick(ContactXBean same, View convertView, int tag);
    }

    public interface OnHeadItemListener {
        void onClick(View convertView, int tag);
    }

    public void setOnHeadItemListener(OnHeadItemListener onHeadItemListener) {
        this.onHeadItemListener = onHeadItemListener;
    }
}
