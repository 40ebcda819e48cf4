package com.talnoria.jpzkxlim.utils;

import android.content.Context;
import android.os.Build;

import com.vondear.rxtools.RxBarTool;
import com.vondear.rxtools.RxSPTool;

/**
 * Thin wrappers over RxSPTool preferences. Every method catches exceptions; getters then return
 * "", false or 0.
 */
public class ShareTokenUtils {

    /**
     * Serves as the preference name for the user key and as the suffix of shield keys, e.g. "ab"
     * becomes "abjpzim".
     */
    private final static String key = "jpzim";

    public static void setBarHeight(Context mContext) {
        try {
            int height = RxBarTool.getStatusBarHeight(mContext);
            RxSPTool.putInt(mContext, "height", height);
            LogUtils.e("height", "height:" + height);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The stored height is returned only on API 23 (M) and above; older releases always get 0. If
     * reading throws, 0 is returned.
     */
    public static int getBarHeight(Context mContext) {
        int height = 0;
        try {
            height = RxSPTool.getInt(mContext, "height");
            LogUtils.e("height", "height:" + height);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                return height;
            } else {
                return 0;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return height;
        }
    }

    /**
     * Stores 0 when there is no navigation bar, so a read cannot tell "no bar" from "never
     * stored".
     */
    public static void setNvBarHeight(Context mContext) {
        int height = 0;
        try {
            if (ToolsUtils.hasNavBar(mContext)) {
                height = ToolsUtils.getNavigationBarHeight(mContext);
            }
            RxSPTool.putInt(mContext, "navbarheight", height);
            LogUtils.e("navbarheight", "navbarheight:" + height);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static int getNvBarHeight(Context mContext) {
        int height = 0;
        try {
            height = RxSPTool.getInt(mContext, "navbarheight");
            LogUtils.e("navbarheight", "navbarheight:" + height);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                return height;
            } else {
                return 0;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return height;
        }
    }

    /**
     * Height is in pixels, as the log line states.
     */
    public static void setKeyboardHeight(Context mContext, int realKeyboardHeight) {
        try {
            RxSPTool.putInt(mContext, "keyboardheight", realKeyboardHeight);
            LogUtils.e("键盘", "keyboard height(单位像素) = " + realKeyboardHeight);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static int getKeyboardHeight(Context mContext) {
        int height = 0;
        try {
            height = RxSPTool.getInt(mContext, "keyboardheight");
            LogUtils.e("键盘", "keyboard height(单位像素) = " + height);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                return height;
            } else {
                return 0;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return height;
        }
    }



    /**
     * Returns "" when reading fails. MsgDeleNetUtil sends no request when the token is empty.
     */
    public static String getToken(Context mContext) {
        String token = "";
        try {
            token = RxSPTool.getString(mContext, "token");
        } catch (Exception e) {
            e.printStackTrace();
            token = "";
        }
        return token;

    }

    public static void putToken(Context mContext, String token) {
        try {
            RxSPTool.putString(mContext, "token", token);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Clears by writing "" instead of removing the key; isEmpty checks treat that as no token.
     */
    public static void setCleanToken(Context mContext) {
        try {
            RxSPTool.putString(mContext, "token", "");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The preference key is userandtauser + "jpzim".
     */
    public static void setUserShield(Context mContext, String userandtauser, boolean isOpen) {
        try {
            RxSPTool.putBoolean(mContext, userandtauser + key, isOpen);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static boolean getUserShield(Context mContext, String userandtauser) {
        boolean token = false;
        try {
            token = RxSPTool.getBoolean(mContext, userandtauser + key);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return token;
    }

    public static void setUserKey(Context mContext, String pass) {
        try {
            RxSPTool.putString(mContext, key, pass);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static String getUserKey(Context mContext) {
        String token = "";
        try {
            token = RxSPTool.getString(mContext, key);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return token;
    }

    public static String getUserId(Context mContext) {
        String token = "";
        try {
            token = RxSPTool.getString(mContext, "userjpzim");
            LogUtils.e("userId", token);
        } catch (Exception e) {
            e.printStackTrace();
            token = "";
        }
        return token;

    }

    public static void putUserId(Context mContext, String userId) {
        try {
            RxSPTool.putString(mContext, "userjpzim", userId);
            LogUtils.e("userId", userId);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
