// Stand-in for the easeui fork (com.hyphenate.easeui.ui.EaseBaseFragment): support Fragment with a title bar.
package com.hyphenate.easeui.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;

import com.hyphenate.easeui.widget.EaseTitleBar;

/**
 * onActivityCreated fills titleBar and then calls initView() and setUpView(). titleBar is the first
 * EaseTitleBar in the fragment's view (put one in the layout to place it); when there is none, one
 * is created and inserted as the first child of the root view.
 */
public abstract class EaseBaseFragment extends Fragment {
    protected EaseTitleBar titleBar;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        View root = getView();
        titleBar = findTitleBar(root);
        if (titleBar == null) {
            titleBar = new EaseTitleBar(getActivity());
            if (root instanceof ViewGroup) {
                ((ViewGroup) root).addView(titleBar, 0,
                        new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
        }
        initView();
        setUpView();
    }

    private static EaseTitleBar findTitleBar(View view) {
        if (view instanceof EaseTitleBar) {
            return (EaseTitleBar) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                EaseTitleBar found = findTitleBar(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Looks up the views (getView() is ready). */
    protected abstract void initView();

    /** Fills the views and attaches listeners; runs right after initView. */
    protected abstract void setUpView();
}
