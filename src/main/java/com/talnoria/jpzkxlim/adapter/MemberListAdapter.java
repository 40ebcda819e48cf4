package com.talnoria.jpzkxlim.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.talnoria.jpzkxlim.R;
import com.talnoria.jpzkxlim.bean.GroupUserListBean;

import java.util.ArrayList;
import java.util.List;

/**
 * ListView adapter over group-member rows (GroupUserListBean.DataBean and its MemberXBean form):
 * avatar, display name, role tag (群主 / 管理员) and, for viewers with grouptype 1 (owner, managers,
 * or groups opened that way), the member's number and mute state. The list is kept by reference.
 */
abstract class MemberListAdapter<T extends GroupUserListBean.DataBean> extends BaseAdapter {

    protected final Context context;
    protected List<T> userList;
    protected int grouptype;

    MemberListAdapter(Context context, List<T> userList) {
        this.context = context;
        this.userList = userList != null ? userList : new ArrayList<T>();
    }

    public void setUserList(List<T> userList) {
        this.userList = userList != null ? userList : new ArrayList<T>();
        notifyDataSetChanged();
    }

    /** 1 shows numbers and mute state; anything else only names and roles. */
    public void setGrouptype(int grouptype) {
        this.grouptype = grouptype;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return userList.size();
    }

    @Override
    public T getItem(int position) {
        return position >= 0 && position < userList.size() ? userList.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MemberRowView row = convertView instanceof MemberRowView ? (MemberRowView) convertView : new MemberRowView(context);
        T user = getItem(position);
        if (user == null) {
            return row;
        }
        String sub = null;
        if (grouptype == 1) {
            sub = user.getIdcard();
            if (user.getIsshield()) {
                sub = sub + "  禁言中";
            }
        }
        row.bind(headerFor(position), null, user.getPortrait(), R.mipmap.ic_set_head, user.getGroupnickname(),
                roleOf(user), roleColor(user), sub);
        onBindRow(row, user, position);
        return row;
    }

    /** Letter header above the row, or null. */
    protected String headerFor(int position) {
        return null;
    }

    /** Extra binding (click handling) of subclasses. */
    protected void onBindRow(View row, T user, int position) {
    }

    static String roleOf(GroupUserListBean.DataBean user) {
        if (user.getIs_admin()) {
            return "群主";
        }
        if (user.getIsmanager()) {
            return "管理员";
        }
        return null;
    }

    static int roleColor(GroupUserListBean.DataBean user) {
        return user.getIs_admin() ? 0xFFFF9800 : 0xFF2E7CF6;
    }
}
