/*
 * Base fragment that prepares shared screen helpers once its activity exists. onActivityCreated
 * fetches the input method service before calling the subclass hooks initView and then setUpView,
 * so both hooks can already use inputMethodManager. Subclasses then call helpers for toasts, for
 * hiding the keyboard, for one loading dialog held in mLoadingDialog, and for a status bar color
 * whose icons turn dark or light by the color's luminance.
 */
package com.talnoria.jpzkxlim.Base;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.ColorInt;
import android.support.annotation.ColorRes;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.ColorUtils;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.talnoria.jpzkxlim.view.SPLoadingDialog;

/**
 * BaseFragment 是APP基础Fragment类，其业务Fragment需继承此类
 */
public abstract class BaseFragment extends Fragment {

    private SPLoadingDialog mLoadingDialog=null;
    protected InputMethodManager inputMethodManager;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        initView();
        setUpView();
    }


    protected abstract void initView();

    protected abstract void setUpView();

    /**
     * 隐藏软键盘
     */
    protected void hideSoftKeyboard(){
        // Skipped when the window's soft input mode is exactly the hidden state. A focused view is
        // also needed, since its window token names the window to hide the keyboard from.
        if(getActivity().getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN){
            if(getActivity().getCurrentFocus() != null)
                inputMethodManager.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }


    protected  void showToast(String msg)
    {
        // TextUtils.isEmpty skips null as well as empty messages, and a toast failure is only
        // logged.
        if(!TextUtils.isEmpty(msg)) {
            try {
                Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    public void showLogdingDialog(String message) {
        try{
            // Any held dialog is dismissed first, so a new call replaces it rather than stacking a
            // second one. A finishing activity gets no dialog, and exceptions are swallowed.
            if(mLoadingDialog!=null)
            {
                mLoadingDialog.dismiss();
                mLoadingDialog=null;
            }
            if (mLoadingDialog == null && !getActivity().isFinishing()) {
                mLoadingDialog = new SPLoadingDialog(getActivity(), message);
                mLoadingDialog.setCanceledOnTouchOutside(false);
                mLoadingDialog.show();
            }
        }catch(Exception e){
        }
    }



    public void onStatusBar(@ColorRes int id) {
        if (getActivity()!=null) {
            setStatusBar(ContextCompat.getColor(getActivity(),id));
        }
    }


    public void dismissLogdingDialog() {
        try{
            if (mLoadingDialog!=null) {
                mLoadingDialog.dismiss();
                mLoadingDialog=null;
            }
        }catch(Exception e){

        }
    }

    /**
     * 判断是否显示了菊花
     */
    public boolean ismShowing() {
        // With no dialog held, the call throws on null and the catch leaves the result false.
        boolean mShowing = false;
        try {
            mShowing  = mLoadingDialog.isShowing();
        }catch (Exception e){
            e.printStackTrace();
        }
        return  mShowing;
    }


    /**
     * 设置 状态栏颜色
     */
    protected void setStatusBar(@ColorInt int color) {
        // Runs only on API 23 and up. The bar-background flag must be set and the translucent flag
        // cleared for setStatusBarColor to take effect, and any exception is only logged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            try{getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                getActivity().getWindow().setStatusBarColor(color);
                if (isLightColor(color)) {
                    getActivity().getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                } else {
                    getActivity().getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
                }
            } catch (Exception e){
                e.printStackTrace();
            }

        }
    }

    /**
     * @param color 颜色 RGB 值
     * @return 是否为浅色
     */
    private boolean isLightColor(@ColorInt int color) {
        //当光照值为0.5时 深浅颜色得分界限
        if (ColorUtils.calculateLuminance(color) >= 0.5) {
            // White has luminance 1.0 and gets dark icons. Mid-gray 0x808080 is about 0.22, so it
            // counts as dark and keeps light icons.
            return true;
        } else {
            return false;
        }
    }

}
