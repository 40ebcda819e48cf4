package com.talnoria.jpzkxlim.adapter;

import android.app.Activity;

import com.talnoria.jpzkxlim.bean.ContXBean;

import java.util.List;

/**
 * The members chosen for a new group, shown with OldContXAdapter's rows.
 */
public class GroupNameAdapter extends OldContXAdapter {

    public GroupNameAdapter(Activity context, List<ContXBean.DataBean> objects) {
        super(context, objects);
    }
}
