/*
 * Shows a swipeable series of images taken from an AdvertBean, then opens the main screen when
 * type is 0 and the login screen for any other type. If no images are supplied, onCreate skips the
 * guide and goes straight to that screen. Otherwise the screen is left by posting message 111 to
 * the handler, either from the enter or skip button or from a scroll that ends idle on the last
 * page. The isStart flag makes sure the next screen is started only once.
 */
package com.talnoria.jpzkxlim.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.hyphenate.chatuidemo.ui.BaseActivity;
import com.talnoria.jpzkxlim.MainXActivity;
import com.talnoria.jpzkxlim.R;
import com.talnoria.jpzkxlim.bean.AdvertBean;
import com.vondear.rxtools.RxBarTool;
import com.xheng.bgabanner.BGABanner;

import java.util.ArrayList;
import java.util.List;

/**
 * 启动引导页面
 * 实现引导页滑动到最后一页时，再滑动就进入主页面的效果
 */
public class GuideActivity extends BaseActivity {
    private static final String TAG = GuideActivity.class.getSimpleName();

    private BGABanner mBackgroundBanner;
    private boolean isStart = true;
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 111://点击跳转
                    // Both the skip button and an overscroll on the last page can post 111; only
                    // the first one starts the next screen.
                    if (isStart) {
                        isStart = false;
                        if (type == 0) {
                            startActivity(new Intent(GuideActivity.this, MainXActivity.class));
                        } else {
                            startActivity(new Intent(GuideActivity.this, WeLoginActivity.class));
                        }
                        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_in_left);
                        finish();
                    }
                    break;
            }
            super.handleMessage(msg);
        }
    };
    private AdvertBean advertBean = null;
    private List<AdvertBean.DataBean> dataBeans = null;
    private int type = 0;

    /**
     * The AdvertBean travels as a Serializable extra and is read back with getSerializableExtra in
     * onCreate.
     */
    public static void lauch(Context context, int type, AdvertBean advertBean) {
        Intent intent = new Intent();
        intent.setClass(context, GuideActivity.class);
        intent.putExtra("type", type);
        intent.putExtra("AdvertBean", advertBean);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        advertBean = (AdvertBean) getIntent().getSerializableExtra("AdvertBean");
        type = getIntent().getIntExtra("type", 0);
        // A missing bean or an empty data list means there is nothing to show. Calling finish()
        // inside onCreate makes Android skip onResume, which matters because mBackgroundBanner is
        // never assigned on this path.
        if (advertBean == null || advertBean.getData() == null || advertBean.getData().size() == 0) {
            if (type == 0) {
                startActivity(new Intent(GuideActivity.this, MainXActivity.class));
            } else {
                startActivity(new Intent(GuideActivity.this, WeLoginActivity.class));
            }
            finish();
        } else {
            dataBeans = advertBean.getData();
            initView();
            processLogic();
        }
    }

    private void initView() {
        // 透明状态栏
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            RxBarTool.setNoTitle(this);
        }
        setContentView(LayoutInflater.from(this).inflate(R.layout.activity_guide, null, false));
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            RxBarTool.setTransparentStatusBar(this);
        }

        mBackgroundBanner = findViewById(R.id.banner_guide_background);
    }

    private void processLogic() {
        // 设置数据
        if (dataBeans != null) {
            loadData(mBackgroundBanner, dataBeans);
        }
    }

    /**
     * True while the selected page is the last one.
     */
    private boolean currentItem = false;
    /**
     * False from the start of a drag until the next settle or idle; an idle state reached while it
     * is still false means the drag moved no page.
     */
    private boolean misScrolled = false;

    /**
     * 设置数据
     *
     * @param banner
     */
    private void loadData(final BGABanner banner, final List<AdvertBean.DataBean> dataBeans) {
        // The enter and skip views in the banner both post the same message 111 as an overscroll
        // on the last page.
        banner.setEnterSkipViewIdAndDelegate(R.id.btn_guide_enter, R.id.tv_guide_skip, new BGABanner.GuideDelegate() {
            @Override
            public void onClickEnterOrSkip() {
                Message msg = new Message();
                msg.what = 111;
                handler.sendMessage(msg);
            }
        });
        List<String> imgs = new ArrayList<>();
        List<String> tips = new ArrayList<>();
        for (int i = 0; i < dataBeans.size(); i++) {
            AdvertBean.DataBean dataBean = dataBeans.get(i % dataBeans.size());
            imgs.add(dataBean.getPicture_url());
            // One empty tip per image, so the tips list is the same length as the image list
            // passed to setData.
            tips.add("");
        }
        // Auto-play is off, so pages change only when the user swipes.
        banner.setAutoPlayAble(false);
        banner.setAdapter(new BGABanner.Adapter<ImageView, String>() {
            @Override
            public void fillBannerItem(BGABanner banner, ImageView itemView, String model, int position) {
                // Glide caches every image on disk, shows R.mipmap.ic_star if loading fails and
                // crops each image to fill its page.
                Glide.with(itemView.getContext()).load(model)
                        .apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL)
                                .error(R.mipmap.ic_star).dontAnimate().centerCrop()).into(itemView);
            }
        });
        banner.setData(imgs, tips);
        banner.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // 判断滑动到最后一页
                if (position == dataBeans.size() - 1) {
                    currentItem = true;
                } else {
                    currentItem = false;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // On the last page, a drag that moves nowhere goes DRAGGING, which clears
                // misScrolled, then straight to IDLE, so 111 is posted. A swipe that lands on the
                // last page goes DRAGGING, SETTLING, IDLE, so nothing is posted until the user
                // drags again. Setting misScrolled to true on IDLE stops repeated idle events from
                // posting again.
                switch (state) {
                    case ViewPager.SCROLL_STATE_IDLE:
                        if (currentItem && !misScrolled) {
                            Message msg = new Message();
                            msg.what = 111;
                            handler.sendMessage(msg);
                        }
                        misScrolled = true;
                        break;
                    case ViewPager.SCROLL_STATE_DRAGGING:
                        misScrolled = false;
                        break;
                    case ViewPager.SCROLL_STATE_SETTLING:
                        misScrolled = true;
                        break;
                }
            }
        });
        banner.setDelegate(new BGABanner.Delegate() {
            @Override
            public void onBannerItemClick(BGABanner banner, View itemView, @Nullable Object model, int position) {

            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Gives the banner a white background each time the screen resumes.
        mBackgroundBanner.setBackgroundResource(android.R.color.white);
    }
}
