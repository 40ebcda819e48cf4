// Stand-in for SmartRefreshLayout (com.scwang.smartrefresh.layout): a container around one content view; pulling down at the top calls onRefresh, pulling up at the end calls onLoadMore, with a status line shown in the gap.
package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.RecyclerView;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

public class SmartRefreshLayout extends FrameLayout implements RefreshLayout {
    private final TextView header, footer;
    private final int trigger, touchSlop;
    private boolean enableRefresh = true, enableLoadMore = true, overScrollBounce = true, overScrollDrag = false;
    private boolean refreshing, loading, noMoreData;
    private OnRefreshListener refreshListener;
    private OnLoadMoreListener loadMoreListener;
    private float downY;
    private int dragging; // 1 pulling down, -1 pulling up, 0 none

    public SmartRefreshLayout(Context context) {
        this(context, null);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        trigger = (int) (60 * context.getResources().getDisplayMetrics().density);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        header = status(Gravity.TOP);
        footer = status(Gravity.BOTTOM);
    }

    private TextView status(int gravity) {
        TextView tv = new TextView(getContext());
        tv.setGravity(Gravity.CENTER);
        tv.setVisibility(GONE);
        super.addView(tv, -1, new LayoutParams(LayoutParams.MATCH_PARENT, trigger, gravity));
        return tv;
    }

    /** The first child that is not one of the status lines. */
    private View content() {
        for (int i = 0; i < getChildCount(); i++) {
            View v = getChildAt(i);
            if (v != header && v != footer) return v;
        }
        return null;
    }

    private static View scrollable(View v) {
        if (v instanceof AbsListView || v instanceof RecyclerView || v instanceof ScrollView || v instanceof NestedScrollView) return v;
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                View s = scrollable(g.getChildAt(i));
                if (s != null) return s;
            }
        }
        return null;
    }

    private boolean canPullDown() {
        View c = content();
        View s = c == null ? null : scrollable(c);
        return enableRefresh && !refreshing && !loading && (s == null || !s.canScrollVertically(-1));
    }

    private boolean canPullUp() {
        View c = content();
        View s = c == null ? null : scrollable(c);
        return (enableLoadMore || overScrollDrag) && !refreshing && !loading && s != null && !s.canScrollVertically(1);
    }

    private void startDrag(float dy) {
        if (dy > touchSlop && canPullDown()) dragging = 1;
        else if (dy < -touchSlop && canPullUp()) dragging = -1;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = ev.getY();
            dragging = 0;
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && dragging == 0) {
            startDrag(ev.getY() - downY);
        }
        return dragging != 0;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = ev.getY();
            dragging = 0;
            return canPullDown() || canPullUp();
        }
        if (dragging == 0 && ev.getActionMasked() == MotionEvent.ACTION_MOVE) startDrag(ev.getY() - downY);
        if (dragging == 0) return ev.getActionMasked() == MotionEvent.ACTION_MOVE;
        View c = content();
        float dy = ev.getY() - downY;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                float offset = dragging == 1 ? Math.max(0, dy / 2) : Math.min(0, dy / 2);
                if (c != null) c.setTranslationY(offset);
                TextView tv = dragging == 1 ? header : footer;
                tv.setVisibility(VISIBLE);
                if (dragging == -1 && (noMoreData || !enableLoadMore)) tv.setText(noMoreData ? "没有更多数据了" : "");
                else tv.setText(Math.abs(offset) >= trigger ? (dragging == 1 ? "释放立即刷新" : "释放立即加载") : (dragging == 1 ? "下拉刷新" : "上拉加载更多"));
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                boolean fire = ev.getActionMasked() == MotionEvent.ACTION_UP && Math.abs(dy / 2) >= trigger;
                int dir = dragging;
                dragging = 0;
                if (fire && dir == 1) autoRefresh();
                else if (fire && dir == -1 && enableLoadMore && !noMoreData) autoLoadMore();
                else reset(dir == 1 ? header : footer);
                return true;
        }
        return true;
    }

    private void hold(TextView tv, String text, int offset) {
        tv.setVisibility(VISIBLE);
        tv.setText(text);
        View c = content();
        if (c != null) {
            c.animate().cancel();
            c.setTranslationY(offset);
        }
    }

    private void reset(TextView tv) {
        tv.setVisibility(GONE);
        View c = content();
        if (c != null) {
            if (overScrollBounce) c.animate().translationY(0).setDuration(200).start();
            else c.setTranslationY(0);
        }
    }

    /** Shows the refreshing state and calls onRefresh; false when refresh is disabled or already running. */
    public boolean autoRefresh() {
        if (!enableRefresh || refreshing || loading) return false;
        refreshing = true;
        hold(header, "正在刷新...", trigger);
        if (refreshListener != null) refreshListener.onRefresh(this);
        return true;
    }

    /** Shows the loading state and calls onLoadMore; false when disabled, running or out of data. */
    public boolean autoLoadMore() {
        if (!enableLoadMore || noMoreData || refreshing || loading) return false;
        loading = true;
        hold(footer, "正在加载...", -trigger);
        if (loadMoreListener != null) loadMoreListener.onLoadMore(this);
        return true;
    }

    @Override
    public SmartRefreshLayout finishRefresh() {
        refreshing = false;
        reset(header);
        return this;
    }

    @Override
    public SmartRefreshLayout finishLoadMore() {
        loading = false;
        reset(footer);
        return this;
    }

    @Override
    public SmartRefreshLayout finishLoadMoreWithNoMoreData() {
        noMoreData = true;
        return finishLoadMore();
    }

    @Override
    public SmartRefreshLayout setNoMoreData(boolean noMoreData) {
        this.noMoreData = noMoreData;
        return this;
    }

    @Override
    public boolean isRefreshing() {
        return refreshing;
    }

    @Override
    public boolean isLoading() {
        return loading;
    }

    public boolean isNoMoreData() {
        return noMoreData;
    }

    public SmartRefreshLayout setEnableRefresh(boolean enabled) {
        enableRefresh = enabled;
        return this;
    }

    public SmartRefreshLayout setEnableLoadMore(boolean enabled) {
        enableLoadMore = enabled;
        return this;
    }

    /** Whether the content springs back (animated) after a pull. */
    public SmartRefreshLayout setEnableOverScrollBounce(boolean enabled) {
        overScrollBounce = enabled;
        return this;
    }

    /** Whether the content may be pulled up at its end even with load-more disabled. */
    public SmartRefreshLayout setEnableOverScrollDrag(boolean enabled) {
        overScrollDrag = enabled;
        return this;
    }

    public SmartRefreshLayout setOnRefreshListener(OnRefreshListener listener) {
        refreshListener = listener;
        return this;
    }

    public SmartRefreshLayout setOnLoadMoreListener(OnLoadMoreListener listener) {
        loadMoreListener = listener;
        return this;
    }
}
