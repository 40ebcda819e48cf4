package com.talnoria.jpzkxlim.adapter;

import android.app.Activity;

import com.talnoria.jpzkxlim.bean.GroupUserListBean;

import java.util.List;

/**
 * Member rows under the header of the group-detail screen; taps are handled by the ListView's
 * item-click listener (getItem gives the member).
 */
public class GroupDetailsAdapter extends MemberListAdapter<GroupUserListBean.DataBean> {

    public GroupDetailsAdapter(Activity activity, List<GroupUserListBean.DataBean> userList) {
        super(activity, userList);
    }
}
