package com.talnoria.jpzkxlim.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.talnoria.jpzkxlim.R;
import com.talnoria.jpzkxlim.bean.WholeBean;
import com.xheng.country.PyEntity;

import java.util.ArrayList;

/**
 * Friend picker of the mass message: ContactXAdapter's letter-grouped list (letter rows, "☆" as
 * 星标朋友, getLetterPosition for the side bar, update to regroup) over WholeBean rows with a
 * check box (ischeckBox). It has no "new friends / groups" head. A tap reports the friend; the
 * screen toggles ischeckBox.
 */
public class WholeAdapter extends ContactXAdapter {

    public interface OnItemListener {
        void onClick(WholeBean data, int type);
    }

    private OnItemListener wholeListener;

    public WholeAdapter(Activity context, ArrayList<WholeBean> list) {
        super(context, list);
    }

    public void setListener(OnItemListener listener) {
        this.wholeListener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateHolder(ViewGroup parent, int viewType) {
        return new RecyclerView.ViewHolder(new MemberRowView(mContext)) {
        };
    }

    /** The inherited head slot stays empty (zero height). */
    @Override
    public RecyclerView.ViewHolder onCreateHeadHolder(ViewGroup parent, int viewType) {
        View empty = new View(mContext);
        empty.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
        return new RecyclerView.ViewHolder(empty) {
        };
    }

    @Override
    public void onBindHeadHolder(RecyclerView.ViewHolder holder, int position) {
    }

    @Override
    public void onBindHolder(RecyclerView.ViewHolder holder, PyEntity entity, final int position) {
        final WholeBean bean = (WholeBean) entity;
        MemberRowView row = (MemberRowView) holder.itemView;
        row.bind(null, bean.ischeckBox, bean.getPortrait(), R.mipmap.ic_set_head, bean.getTarget_user_nickname(), null, 0, bean.getIdcard());
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (wholeListener != null) {
                    wholeListener.onClick(bean, position);
                }
            }
        });
    }
}
