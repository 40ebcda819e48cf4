package com.talnoria.jpzkxlim.fragment;

import android.view.LayoutInflater;
import android.view.View;

import com.talnoria.jpzkxlim.R;
import com.talnoria.jpzkxlim.activity.GroupListActivity;
import com.talnoria.jpzkxlim.activity.NewXFriendsActivity;
import com.talnoria.jpzkxlim.activity.UserProfileXActivity;
import com.talnoria.jpzkxlim.bean.ContXBean;

/**
 * Tab 1 of MainXActivity: the friend list of BaseContactListFragment (stars first, A-Z, pull to
 * refresh, count footer) with the two head rows of contactsx_header on top of its list: new
 * friends (NewXFriendsActivity) and groups (GroupListActivity). A friend row opens
 * UserProfileXActivity.
 */
public class ContkxlListFragment extends BaseContactListFragment {

    /** Result of deleting a friend (UserSetActivity implements it). */
    public interface DelCallback {
        void onCompleted();

        void onError();
    }

    private View headView;

    @Override
    protected void initView() {
        super.initView();
        headView = LayoutInflater.from(getActivity()).inflate(R.layout.contactsx_header, listView, false);
        headView.findViewById(R.id.application_item).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NewXFriendsActivity.lauch(getActivity());
            }
        });
        headView.findViewById(R.id.group_item).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GroupListActivity.lauch(getActivity());
            }
        });
        // Not selectable, so list clicks never hand the head rows to the item listener.
        listView.addHeaderView(headView, null, false);
        // Set here because BaseContactListFragment wires the item click in setUpView.
        setContactListItemClickListener(new EaseContactListItemClickListener() {
            @Override
            public void onListItemClicked(ContXBean.DataBean user) {
                // The count footer has no item, so it arrives as null.
                if (user != null && getActivity() != null) {
                    UserProfileXActivity.lauch(getActivity(), user.getUser_id());
                }
            }
        });
    }

    /** Reloads the friend list from the server; a no-op until the view exists. */
    @Override
    public void refresh() {
        if (!isAdded() || getView() == null || listView == null) {
            return;
        }
        super.refresh();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            refreshDel();
        }
    }
}
