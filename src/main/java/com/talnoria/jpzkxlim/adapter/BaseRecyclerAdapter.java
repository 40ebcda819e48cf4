package com.talnoria.jpzkxlim.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * RecyclerView adapter that holds its rows in mItems. updateItems keeps the caller's list object
 * (callers refill it in place and call notifyDataSetChanged), so no copy is made.
 */
public abstract class BaseRecyclerAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    protected Context mContext;
    protected List<T> mItems = new ArrayList<T>();

    public BaseRecyclerAdapter(Context context) {
        this.mContext = context;
    }

    /** Shows the given list (kept by reference; null shows nothing) and redraws. */
    public void updateItems(List<T> items) {
        mItems = items != null ? items : new ArrayList<T>();
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return mItems == null ? 0 : mItems.size();
    }
}
