// Stand-in for the easeui fork's EaseUserUtils: nick and avatar from the app's profile provider.
package com.hyphenate.easeui.utils;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.hyphenate.easeui.EaseUI;
import com.hyphenate.easeui.domain.EaseUser;

public class EaseUserUtils {

    /** The provider's profile of username, or null when there is no provider or no such user. */
    public static EaseUser getUserInfo(String username) {
        EaseUI.EaseUserProfileProvider provider = EaseUI.getInstance().getUserProfileProvider();
        return provider == null ? null : provider.getUser(username);
    }

    /**
     * Loads the user's avatar: a drawable id written as digits, else a URL through Glide. Without
     * an avatar the app's ease_default_avatar drawable (looked up by name) is shown.
     */
    public static void setUserAvatar(Context context, String username, ImageView imageView) {
        EaseUser user = getUserInfo(username);
        String avatar = user == null ? null : user.getAvatar();
        int fallback = context.getResources().getIdentifier("ease_default_avatar", "drawable", context.getPackageName());
        if (avatar != null && !avatar.isEmpty()) {
            if (avatar.matches("\\d+")) {
                imageView.setImageResource(Integer.parseInt(avatar));
                return;
            }
            RequestOptions options = new RequestOptions();
            if (fallback != 0) {
                options = options.placeholder(fallback).error(fallback);
            }
            Glide.with(context).load(avatar).apply(options).into(imageView);
        } else if (fallback != 0) {
            imageView.setImageResource(fallback);
        }
    }

    /** Shows the user's nickname, or the user name itself when there is no profile. */
    public static void setUserNick(String username, TextView textView) {
        if (textView == null) {
            return;
        }
        EaseUser user = getUserInfo(username);
        if (user != null && user.getNickname() != null) {
            textView.setText(user.getNickname());
        } else {
            textView.setText(username);
        }
    }
}
