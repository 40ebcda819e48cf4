/*
 * Base activity that sets up swipe-back, optional EventBus registration, a themed status bar, one
 * shared loading dialog and a container of RxJava subscriptions. onCreate registers with EventBus
 * and colors the status bar according to subclass hooks. onDestroy disposes the subscriptions,
 * dismisses the dialog and unregisters from EventBus using the same hook. The show, title, dismiss
 * and showing methods all act on the single mLoadingDialog field.
 */
package com.hyphenate.chatuidemo.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.ColorInt;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.ColorUtils;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.talnoria.jpzkxlim.Base.slideback.SlideBackAppCompatActivity;
import com.talnoria.jpzkxlim.MainXActivity;
import com.talnoria.jpzkxlim.R;
import com.talnoria.jpzkxlim.activity.WeLoginActivity;
import com.talnoria.jpzkxlim.cache.OnLineTimeManager;
import com.talnoria.jpzkxlim.utils.EventBusUtils;
import com.talnoria.jpzkxlim.view.SPLoadingDialog;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

@SuppressLint("Registered")
public class BaseActivity extends SlideBackAppCompatActivity {
    private static final String TAG = "BaseActivity";
	/**
	 * Stays null until onCreate assigns this, so it is unset before creation.
	 */
	protected Activity mActivity = null;
	/**
	 * Collects subscriptions passed to subscribe so that onDestroy can dispose them all together.
	 */
	private CompositeDisposable mDisposables = new CompositeDisposable();
    /**
     * Null means no dialog exists; the show methods create one only when this is null, so at most
     * one dialog is held at a time.
     */
    private SPLoadingDialog mLoadingDialog = null;
	@Override
	protected void onCreate(Bundle arg0) {
        // Swipe-back is turned off for MainXActivity, WeLoginActivity and any of their subclasses,
        // because instanceof also matches subclasses.
        setSlideable(!(this instanceof MainXActivity ) && !(this instanceof WeLoginActivity));
		super.onCreate(arg0);
		if (isRegisteredEventBus()){
			// 注册eventBus。继承BaseActivity，如果要使用eventBus，重写此类的isRegisteredEventBus方法
			EventBusUtils.register(this);
		}
		mActivity = this;

        // 状态栏颜色
        if(setStatusBar()){
            // Runs only when the subclass hook setStatusBar() returns true, which is the default.
            setStatusBar(ContextCompat.getColor(this,R.color.color_theme));
        }
        OnLineTimeManager.setMain(false);
	}

    /**
     * 状态栏， 子类可选择性重写 它
     * @return  true 状态栏背景颜色为统一风格颜色（@color/color_theme）
     */
    protected boolean setStatusBar(){
        return true;
    }

	@Override
	protected void onStart() {
		super.onStart();

	}

	/**
	 * 是否注册事件分发
	 * 
	 * @return true为注册
	 */
	protected boolean isRegisteredEventBus() {
		return false;
	}

    protected void showToast(String str) {

        if (!TextUtils.isEmpty(str)) {
            try {
                Toast.makeText(this, str, Toast.LENGTH_SHORT).show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * If a dialog already exists, only its title changes and no second dialog is created. A new
     * dialog is not built once the activity is finishing, and any exception is swallowed.
     */
    public void showLogdingDialog(String title) {
        try {
            if (mLoadingDialog != null) {
                setLogdingTitle(title);
            }
            if (mLoadingDialog == null && !isFinishing()) {
                mLoadingDialog = new SPLoadingDialog(BaseActivity.this, title);
                mLoadingDialog.setCanceledOnTouchOutside(false);

                mLoadingDialog.show();
            }
        } catch (Exception e) {
        }

    }
    /**
     * Unlike showLogdingDialog, this leaves an existing dialog's title unchanged.
     */
    public void showLogdingIsDialog(String title) {
        try {

            if (mLoadingDialog == null && !isFinishing()) {
                mLoadingDialog = new SPLoadingDialog(BaseActivity.this, title);
                mLoadingDialog.setCanceledOnTouchOutside(false);

                mLoadingDialog.show();
            }
        } catch (Exception e) {
        }

    }

    public void setLogdingTitle(String title) {
        if (mLoadingDialog != null) {
            mLoadingDialog.setTitle(title);
        }
    }

    public void dismissLogdingDialog() {
        try {
            if (mLoadingDialog != null) {
                mLoadingDialog.dismiss();
                // Clearing the field lets the next show call build a fresh dialog.
                mLoadingDialog = null;
            }
        } catch (Exception e) {
        }

    }

    public boolean ismShowing() {
        boolean isV=false;
        try {
            // When no dialog exists this throws, and the catch returns false.
            isV=mLoadingDialog.isShowing();
        } catch (Exception e) {
            e.printStackTrace();
            isV= false;
        }
        return isV;
    }

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unsubscribe();
        if(mLoadingDialog!=null) {
            mLoadingDialog.dismiss();
        }

		// This must return the same value as in onCreate so that registration and unregistration
		// stay paired.
		if (isRegisteredEventBus()){
			EventBusUtils.unregister(this);
		}
	}


    /**
     * 设置沉浸式状态栏,并设置状态栏颜色，version >= 6.0
     */
    protected void setStatusBar(@ColorInt int statusColor) {
        // Only API 23 (6.0) and later are handled, and earlier versions keep their default bar.
        // Drawing system bar backgrounds is required for setStatusBarColor to take effect, and
        // translucency is cleared so the color shows.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            try {
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                getWindow().setStatusBarColor(statusColor);
                // For example, white has luminance 1.0, so it gets dark icons, while black has
                // luminance 0 and gets light icons. setSystemUiVisibility replaces every UI flag
                // rather than adding to them.
                if (isLightColor(statusColor)) {
                    // 设置状态栏图标变成 黑色
                    getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                } else {
                    //设置状态栏图标 变白色
                    getWindow().getDecorView().setSystemUiVisibility(0);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * 根据颜色得到状态栏亮暗模式
     *
     * @return true 是亮色系，反之暗色系
     */
    private boolean isLightColor(@ColorInt int color) {

        return ColorUtils.calculateLuminance(color) >= 0.5;
    }

	@ColorInt
	protected int getStatusBarColor() {
		// onCreate colors the bar with color_theme, not with this value.
		return Color.WHITE;
	}

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

	public void subscribe(Disposable disposable) {
		// Once unsubscribe has disposed the container, RxJava disposes any disposable added here
		// at once.
		mDisposables.add(disposable);
	}

	public void unsubscribe() {
		// The isDisposed check makes repeated calls, for example from onDestroy after a manual
		// call, do nothing.
		if (mDisposables != null && !mDisposables.isDisposed()) {
			mDisposables.dispose();
			mDisposables.clear();
		}
	}

}
