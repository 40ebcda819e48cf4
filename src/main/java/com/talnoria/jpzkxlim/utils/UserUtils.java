/*
 * Static helpers that fill chat views and map friend-adding codes. An avatar comes from a message
 * attribute, then from the EaseUI profile provider, and finally from the default drawable, all
 * loaded with Glide. A group nickname comes from a message attribute, then from GroupCacheUtil.
 * The two getAddType overloads and the String variant share the codes 1 to 5: each overload turns
 * a code into a permission flag, and the String variant turns it into a label.
 */
package com.talnoria.jpzkxlim.utils;

import android.content.Context;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chatuidemo.cache.UserWebBean;
import com.hyphenate.easeui.EaseUI;
import com.hyphenate.easeui.domain.EaseUser;
import com.talnoria.jpzkxlim.R;
import com.talnoria.jpzkxlim.bean.GroupUserBean;
import com.talnoria.jpzkxlim.cache.GroupCacheUtil;

/**
 * 加载用户头像和name 全局入口
 */
public class UserUtils {

    /**
     * Read once, when the class is initialized. A provider set on EaseUI later is not picked up,
     * and if none existed then, getUserInfo returns null for every name.
     */
    static EaseUI.EaseUserProfileProvider userProvider = EaseUI.getInstance().getUserProfileProvider();

    /**
     * Returns null when there is no provider or when the provider knows no such user.
     */
    public static EaseUser getUserInfo(String username){
        EaseUser user = null;
        if(userProvider != null){
            user = userProvider.getUser(username);
        }

        return user;
    }

    public static void setUserAvatar(Context context, EMMessage emMessage, String key, ImageView imageView) {
        // The empty default makes a missing attribute behave like an empty one, which triggers the
        // fallback to the sender's profile.
        String url = emMessage.getStringAttribute(key,"");
        if (TextUtils.isEmpty(url)){
            EaseUser easeUser = getUserInfo(emMessage.getFrom());
            if (easeUser != null) {
                url = easeUser.getAvatar();
            }
        }
        // Any exception from Glide is printed and swallowed, so the ImageView keeps whatever it
        // showed before.
        try {
            if (!TextUtils.isEmpty(url)){
                RequestOptions options = new RequestOptions().placeholder(R.drawable.ease_default_avatar);
                Glide.with(context).load(url).apply(options).into(imageView);
            }else{
                // The default is loaded explicitly so a reused ImageView does not keep the
                // previous user's avatar.
                Glide.with(context).load(R.drawable.ease_default_avatar).into( imageView);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }



    /**
     * Does nothing for a null TextView. If neither the attribute nor the cache yields a name, the
     * text is left unchanged.
     */
    public static void setGroupName(EMMessage emMessage, String key, TextView textView) {
        if(textView != null){
            try {

                if (!TextUtils.isEmpty(emMessage.getStringAttribute(key,""))){
                    String name = emMessage.getStringAttribute(key);
                    textView.setText(name);
                }else{
                    // The cache is keyed by the message target, the group, and by the sender.
                    String nickName = GroupCacheUtil.I().getGroupName(emMessage.getTo(),emMessage.getFrom());
                    if (!TextUtils.isEmpty(nickName)){
                        textView.setText(nickName);
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Codes map to flags: 1 to IdCard, 2 to Mobile, 3 to Group, 4 to EWM and 5 to Card. Any other
     * code returns true, and so does a getter that throws, for example on null userData. Example:
     * type 2 with isAddbyMobile false returns false.
     */
    public static boolean getAddType(int type, GroupUserBean.DataBean userData) {
        boolean isFlag =true ;
        switch (type){
            case 1:
                try {
                    isFlag = userData.isAddbyIdCard();
                } catch (Exception e) {
                    e.printStackTrace();
                }
               break;
            case 2:
                try {
                    isFlag = userData.isAddbyMobile();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 3:
                try {
                    isFlag = userData.isAddbyGroup();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 4:
               try {
                    isFlag = userData.isAddbyEWM();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 5:
                try {
                    isFlag = userData.isAddbyCard();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
        return isFlag;
    }
    /**
     * Same mapping as the GroupUserBean overload, but with no try blocks, so a null userData
     * throws for codes 1 to 5.
     */
    public static boolean getAddType(int type, UserWebBean.DataBean userData) {
        boolean isFlag =true ;
        switch (type){
            case 1:
                isFlag = userData.isAddbyIdCard();
                break;
            case 2:
                isFlag = userData.isAddbyMobile();
                break;
            case 3:
                isFlag = userData.isAddbyGroup();
                break;
            case 4:
                isFlag = userData.isAddbyEWM();
                break;
            case 5:
                isFlag = userData.isAddbyCard();
                break;
        }
        return isFlag;
    }

    /**
     * Labels for the same codes 1 to 5; any other code gives an empty string.
     */
    public static String getAddType(int type) {
        String addType="";
        switch (type){
            case 1:
                addType = "开心聊号搜索";
                break;
            case 2:
                addType = "手机号搜索";
                break;
            case 3:
                addType = "群聊";
                break;
            case 4:
                addType = "扫描二维码";
                break;
            case 5:
                addType = "名片";
                break;
        }
        return addType;
    }
}
