package com.talnoria.jpzkxlim.adapter;

import android.app.Activity;

import com.talnoria.jpzkxlim.bean.ContXBean;

import java.util.List;

/**
 * Searchable friend list (OldContXAdapter rows: letter headers, avatar, nickname, number). Unlike
 * its base, the rows shown are always the list last given to setUserList, so a search result
 * replaces the display. Taps are handled by the ListView's item-click listener.
 */
public class CardAdapter extends OldContXAdapter {

    public CardAdapter(Activity context, List<ContXBean.DataBean> objects) {
        super(context, objects);
    }

    @Override
    public int getCount() {
        return userList == null ? 0 : userList.size();
    }

    @Override
    public ContXBean.DataBean getItem(int position) {
        return userList != null && position >= 0 && position < userList.size() ? userList.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
