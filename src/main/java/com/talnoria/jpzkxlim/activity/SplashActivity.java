package com.talnoria.jpzkxlim.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.TextView;

import com.google.gson.Gson;
import com.hyphenate.chatuidemo.DemoHelper;
import com.hyphenate.chatuidemo.ui.BaseActivity;
import com.talnoria.jpzkxlim.R;
import com.talnoria.jpzkxlim.bean.AdvertBean;
import com.talnoria.jpzkxlim.service.RequestBuilderUtil;
import com.talnoria.jpzkxlim.service.RequestService;
import com.talnoria.jpzkxlim.utils.LogUtils;
import com.talnoria.jpzkxlim.utils.ShareTokenUtils;

import org.json.JSONObject;
import org.xutils.common.Callback;

/**
 * The launcher. Stores the status/navigation bar heights other screens read, fetches the guide
 * adverts and hands them to GuideActivity: type 0 (to MainXActivity) when a chat session and a
 * stored token exist, else 1 (to WeLoginActivity). A failed request passes an AdvertBean with no
 * data, so the guide forwards at once.
 */
public class SplashActivity extends BaseActivity {
    private static final String TAG = "SplashActivity";
    private boolean started = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView name = new TextView(this);
        name.setText(R.string.app_name);
        name.setTextSize(28);
        name.setTextColor(Color.WHITE);
        name.setGravity(Gravity.CENTER);
        name.setBackgroundColor(getResources().getColor(R.color.color_theme));
        setContentView(name);

        ShareTokenUtils.setBarHeight(this);
        ShareTokenUtils.setNvBarHeight(this);

        RequestService.getInstance(this).requestData(RequestBuilderUtil.requestAdvert(), new Callback.CacheCallback<String>() {
            @Override
            public boolean onCache(String s) {
                return false;
            }

            @Override
            public void onSuccess(String result) {
                AdvertBean advertBean = null;
                try {
                    if (!TextUtils.isEmpty(result) && "200".equals(new JSONObject(result).optString("code"))) {
                        advertBean = new Gson().fromJson(result, AdvertBean.class);
                    }
                } catch (Exception e) {
                    LogUtils.e(TAG, "advert reply: " + e.getMessage());
                }
                next(advertBean);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                LogUtils.e(TAG, "advert request failed: " + (ex == null ? "" : ex.getMessage()));
                next(null);
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                next(null);
            }

            @Override
            public void onFinished() {
                next(null);
            }
        });
    }

    private void next(AdvertBean advertBean) {
        if (started || isFinishing()) {
            return;
        }
        started = true;
        boolean signedIn = DemoHelper.getInstance().isLoggedIn() && !TextUtils.isEmpty(ShareTokenUtils.getToken(this));
        GuideActivity.lauch(this, signedIn ? 0 : 1, advertBean != null ? advertBean : new AdvertBean());
        finish();
    }
}
