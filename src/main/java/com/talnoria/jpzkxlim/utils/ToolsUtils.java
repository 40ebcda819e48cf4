package com.talnoria.jpzkxlim.utils;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;

import com.talnoria.jpzkxlim.bean.ContXBean;
import com.talnoria.jpzkxlim.bean.GroupUserListBean;
import com.talnoria.jpzkxlim.bean.MemberXBean;
import com.xheng.country.Cn2Spell;

/**
 * Static helpers shared by the screens.
 */
public class ToolsUtils {

    /**
     * The sort letter of a name: the first letter of its pinyin spelling, upper case, or "#" when it
     * does not start with a letter.
     */
    private static String initialLetter(String name) {
        if (TextUtils.isEmpty(name)) {
            return "#";
        }
        String spelling = Cn2Spell.getInstance().getSelling(name.trim());
        if (TextUtils.isEmpty(spelling)) {
            return "#";
        }
        char first = Character.toUpperCase(spelling.charAt(0));
        return first >= 'A' && first <= 'Z' ? String.valueOf(first) : "#";
    }

    public static void setUserInitialLetter(ContXBean.DataBean user) {
        user.setInitialLetter(initialLetter(user.getTarget_user_nickname()));
    }

    public static void setGroupInitialLetter(GroupUserListBean.DataBean user) {
        user.setInitialLetter(initialLetter(user.getUser_name()));
    }

    public static void setGroupInitialLetter1(MemberXBean.DataBean user) {
        user.setInitialLetter(initialLetter(user.getUser_name()));
    }

    /** True when the device shows a software navigation bar. */
    public static boolean hasNavBar(Context context) {
        Resources res = context.getResources();
        int id = res.getIdentifier("config_showNavigationBar", "bool", "android");
        return id != 0 && res.getBoolean(id);
    }

    public static int getNavigationBarHeight(Context context) {
        Resources res = context.getResources();
        int id = res.getIdentifier("navigation_bar_height", "dimen", "android");
        return id > 0 ? res.getDimensionPixelSize(id) : 0;
    }
}
