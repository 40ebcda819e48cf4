// Stand-in for BGABanner (com.xheng.bgabanner): a ViewPager of image pages with optional enter/skip views, tips, click delegate and auto play.
package com.xheng.bgabanner;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings({"rawtypes", "unchecked"})
public class BGABanner extends RelativeLayout {
    public interface Adapter<V extends View, M> {
        void fillBannerItem(BGABanner banner, V itemView, M model, int position);
    }

    public interface Delegate<V extends View, M> {
        void onBannerItemClick(BGABanner banner, V itemView, M model, int position);
    }

    public interface GuideDelegate {
        void onClickEnterOrSkip();
    }

    private final ViewPager pager;
    private final TextView tipView;
    private final List<ImageView> views = new ArrayList<>();
    private List<String> models = new ArrayList<>();
    private List<String> tips = new ArrayList<>();
    private Adapter adapter;
    private Delegate delegate;
    private View enterView, skipView;
    private boolean autoPlay = true;
    private final Runnable autoPlayTask = new Runnable() {
        @Override
        public void run() {
            int n = views.size();
            if (autoPlay && n > 1) {
                pager.setCurrentItem((pager.getCurrentItem() + 1) % n, true);
                postDelayed(this, 3000);
            }
        }
    };

    public BGABanner(Context context) {
        this(context, null);
    }

    public BGABanner(Context context, AttributeSet attrs) {
        super(context, attrs);
        pager = new ViewPager(context);
        pager.setId(View.generateViewId());
        addView(pager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        tipView = new TextView(context);
        tipView.setTextColor(Color.WHITE);
        tipView.setBackgroundColor(0x44000000);
        tipView.setGravity(Gravity.CENTER);
        tipView.setVisibility(GONE);
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        lp.addRule(ALIGN_PARENT_BOTTOM);
        addView(tipView, lp);
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updatePageViews(position);
            }
        });
    }

    /** The views with these ids (found in the window's hierarchy) end the guide when clicked; enter shows on the last page only, skip on the others. */
    public void setEnterSkipViewIdAndDelegate(int enterResId, int skipResId, final GuideDelegate guideDelegate) {
        View root = getRootView();
        enterView = enterResId == 0 ? null : root.findViewById(enterResId);
        skipView = skipResId == 0 ? null : root.findViewById(skipResId);
        OnClickListener l = new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (guideDelegate != null) guideDelegate.onClickEnterOrSkip();
            }
        };
        if (enterView != null) enterView.setOnClickListener(l);
        if (skipView != null) skipView.setOnClickListener(l);
        updatePageViews(pager.getCurrentItem());
    }

    public void setAutoPlayAble(boolean autoPlayAble) {
        autoPlay = autoPlayAble;
        removeCallbacks(autoPlayTask);
        if (autoPlay) postDelayed(autoPlayTask, 3000);
    }

    public void setAdapter(Adapter adapter) {
        this.adapter = adapter;
    }

    public void setDelegate(Delegate delegate) {
        this.delegate = delegate;
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        pager.addOnPageChangeListener(listener);
    }

    /** One ImageView page per model, filled by the Adapter; tips (may be null) are shown under the page when not empty. */
    public void setData(List<String> models, List<String> tips) {
        this.models = models == null ? new ArrayList<String>() : models;
        this.tips = tips == null ? new ArrayList<String>() : tips;
        views.clear();
        for (int i = 0; i < this.models.size(); i++) {
            ImageView iv = new ImageView(getContext());
            iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
            final int position = i;
            iv.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (delegate != null) delegate.onBannerItemClick(BGABanner.this, v, BGABanner.this.models.get(position), position);
                }
            });
            views.add(iv);
        }
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return views.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                ImageView iv = views.get(position);
                container.addView(iv, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
                if (adapter != null) adapter.fillBannerItem(BGABanner.this, iv, BGABanner.this.models.get(position), position);
                return iv;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        updatePageViews(0);
        setAutoPlayAble(autoPlay);
    }

    public int getCurrentItem() {
        return pager.getCurrentItem();
    }

    private void updatePageViews(int position) {
        boolean last = position >= views.size() - 1;
        if (enterView != null) enterView.setVisibility(last ? VISIBLE : GONE);
        if (skipView != null) skipView.setVisibility(last ? GONE : VISIBLE);
        String tip = position < tips.size() ? tips.get(position) : null;
        tipView.setText(tip);
        tipView.setVisibility(TextUtils.isEmpty(tip) ? GONE : VISIBLE);
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(autoPlayTask);
        super.onDetachedFromWindow();
    }
}
