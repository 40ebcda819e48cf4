/*
 * Builds row views for profile, settings and group screens and appends them to a caller-supplied
 * LinearLayout. Each method inflates one item layout through the stored Context, fills in the icon
 * and text, and, in all but one method, routes clicks on the row's line_view_bg to a no-argument
 * callback. Any exception is caught and printed rather than thrown, so the caller may get null, or
 * a row that was never attached. Some methods return the whole row; others return its content
 * TextView so the caller can update that value after the row is shown.
 */
package com.talnoria.jpzkxlim.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.annotation.DrawableRes;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talnoria.jpzkxlim.R;

public class ViewAdd {

    /**
     * Every method uses this Context to get a LayoutInflater, so it must be one that can inflate
     * app layouts. The object keeps it for as long as the ViewAdd lives.
     */
    private Context context;

    public ViewAdd(Context context){
        this.context=context;
    }


    /**
     *
     * @param layout  外层布局
     * @param img  图片id
     * @param name  标题
     * @param onClickListener
     */
    public View addMineView(LinearLayout layout, @DrawableRes int img, String name, final OnClickListener onClickListener){
        View views=null;
        try {
            // Inflating with a null parent drops the root's layout_ attributes, so addView below
            // gives the row the LinearLayout's default layout params instead.
            views = LayoutInflater.from(context).inflate(R.layout.view_mine_item, null);
            LinearLayout line_view_bg= (LinearLayout) views.findViewById(R.id.line_view_bg);
            TextView tv_view_name= (TextView) views.findViewById(R.id.tv_view_name);
            ImageView iv_view_img= (ImageView) views.findViewById(R.id.iv_view_img);
            iv_view_img.setImageResource(img);
            tv_view_name.setText(name);
            // Only line_view_bg gets the click handler, not the inflated root. The wrapper checks
            // for null, so a row built with a null listener still takes clicks but does nothing.
            line_view_bg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onClickListener!=null){
                        onClickListener.onClick();
                    }
                }
            });
            // The row is attached only after every child lookup and setter has succeeded. If one
            // of them throws, the row is returned but never added.
            layout.addView(views);
        }catch (Exception e){
            // The exception is swallowed here, so the method returns normally. views is null if
            // inflation itself failed, or set but unattached if a later step failed.
            e.printStackTrace();
        }
        return views;
    }

    /**
     *
     * @param layout  外层布局
     * @param img  图片id
     * @param name  标题
     * @param content 联动标题
     * @param onClickListener
     */
    @SuppressLint("ResourceType")
    public View addMineView(LinearLayout layout, @DrawableRes int img, String name, String content, final OnClickListener onClickListener){
         // This method matches the four-argument overload but also fills tv_view_content in the
         // same layout.
         View views = null;
        try {
            views = LayoutInflater.from(context).inflate(R.layout.view_mine_item, null);
            LinearLayout line_view_bg= (LinearLayout) views.findViewById(R.id.line_view_bg);
            TextView tv_view_name= (TextView) views.findViewById(R.id.tv_view_name);
            ImageView iv_view_img= (ImageView) views.findViewById(R.id.iv_view_img);
            iv_view_img.setImageResource(img);
            tv_view_name.setText(name);
            line_view_bg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onClickListener!=null){
                        onClickListener.onClick();
                    }
                }
            });
            TextView tv_view_content= (TextView) views.findViewById(R.id.tv_view_content);
            // This method sets content unconditionally, unlike the TextView-returning methods.
            // Passing null or an empty string blanks any default text from the layout.
            tv_view_content.setText(content);
            layout.addView(views);
        }catch (Exception e){
            e.printStackTrace();
        }
        return views;
    }

    /**
     *
     * @param layout  外层布局
     * @param img  图片id
     * @param name  标题
     * @param content 联动标题
     * @param onClickListener
     */
    @SuppressLint("ResourceType")
    public TextView addSetOneView(LinearLayout layout, @DrawableRes int img, String name, String content, final OnClickListener onClickListener){
         // The returned content TextView stays null if an exception is thrown before the lookup
         // below.
         TextView tv_view_content=null;
        try {
            View views = LayoutInflater.from(context).inflate(R.layout.view_setone_item, null);
            LinearLayout line_view_bg= (LinearLayout) views.findViewById(R.id.line_view_bg);
            TextView tv_view_name= (TextView) views.findViewById(R.id.tv_view_name);
            ImageView iv_view_img= (ImageView) views.findViewById(R.id.iv_view_img);
            // A resource id of 0 or less counts as no icon, and the image is set to GONE so it
            // takes no space. For example, img = 0 hides the icon, while any real drawable id
            // shows it.
            if (img>0){
                iv_view_img.setVisibility(View.VISIBLE);
                iv_view_img.setImageResource(img);
            }else {
                iv_view_img.setVisibility(View.GONE);
            }
            tv_view_name.setText(name);
            line_view_bg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onClickListener!=null){
                        onClickListener.onClick();
                    }
                }
            });
            tv_view_content= (TextView) views.findViewById(R.id.tv_view_content);
            // A null or empty content keeps whatever text the layout declares for tv_view_content,
            // rather than clearing it.
            if (!TextUtils.isEmpty(content)){
                tv_view_content.setText(content);
            }
            layout.addView(views);
        }catch (Exception e){
            e.printStackTrace();
        }
        // The content TextView is returned, not the row, so the caller can change the shown value
        // later. The caller has no handle on the row itself.
        return tv_view_content;
    }

    /**
     *
     * @param layout  外层布局
     * @param img  图片id
     * @param name  标题
     * @param onClickListener
     */
    @SuppressLint("ResourceType")
    public View addUserView(LinearLayout layout, @DrawableRes int img, String name, final OnClickListener onClickListener){
       View views=null;
        try {
            // This uses a different layout and different view ids (tv_user_item_name,
            // iv_user_item_img) from the view_mine_item methods.
            views = LayoutInflater.from(context).inflate(R.layout.view_userprofilex_item, null);
            LinearLayout line_view_bg= (LinearLayout) views.findViewById(R.id.line_view_bg);
            TextView tv_user_item_name= (TextView) views.findViewById(R.id.tv_user_item_name);
            ImageView iv_user_item_img= (ImageView) views.findViewById(R.id.iv_user_item_img);
            // Unlike addSetOneView, an id of 0 or less does not hide the icon. The ImageView keeps
            // whatever the layout gives it.
            if (img>0){
                iv_user_item_img.setImageResource(img);
            }
            tv_user_item_name.setText(name);
            line_view_bg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onClickListener!=null){
                        onClickListener.onClick();
                    }
                }
            });
            layout.addView(views);
        }catch (Exception e){
            e.printStackTrace();
        }
        return views;
    }


    /**
     *
     * @param layout  外层布局
     * @param name  标题
     * @param content 联动标题
     * @param onClickListener
     */
    @SuppressLint("ResourceType")
    public TextView addGroupView(LinearLayout layout, String name, String content, final OnClickListener onClickListener){
         TextView tv_view_content=null;
        try {
            // This row has no icon. Its name and content use the tv_groupview_* ids shared by the
            // group layouts.
            View views = LayoutInflater.from(context).inflate(R.layout.view_groupdetails_item, null);
            LinearLayout line_view_bg= (LinearLayout) views.findViewById(R.id.line_view_bg);
            TextView tv_view_name= (TextView) views.findViewById(R.id.tv_groupview_name);
            tv_view_content= (TextView) views.findViewById(R.id.tv_groupview_content);
            tv_view_name.setText(name);
            // As in addSetOneView, empty content leaves the layout's default text in place.
            if (!TextUtils.isEmpty(content)){
                tv_view_content.setText(content);
            }
            line_view_bg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onClickListener!=null){
                        onClickListener.onClick();
                    }
                }
            });
            layout.addView(views);
        }catch (Exception e){
            e.printStackTrace();
        }
        return tv_view_content;
    }

    /**
     *
     * @param layout  外层布局
     * @param name  标题
     * @param content 联动标题
     * @param onClickListener
     */
    @SuppressLint("ResourceType")
    public TextView addGroupUsView(LinearLayout layout, String name, String content, final OnClickListener onClickListener){
        TextView tv_view_content=null;
        try {
            // Same steps as addGroupView, but it inflates view_groupus_item.
            View views = LayoutInflater.from(context).inflate(R.layout.view_groupus_item, null);
            LinearLayout line_view_bg= (LinearLayout) views.findViewById(R.id.line_view_bg);
            TextView tv_view_name= (TextView) views.findViewById(R.id.tv_groupview_name);
             tv_view_content= (TextView) views.findViewById(R.id.tv_groupview_content);
            tv_view_name.setText(name);
            if (!TextUtils.isEmpty(content)){
                tv_view_content.setText(content);
            }
            line_view_bg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onClickListener!=null){
                        onClickListener.onClick();
                    }
                }
            });
            layout.addView(views);
        }catch (Exception e){
            e.printStackTrace();
        }
        return tv_view_content;
    }

    /**
     *
     * @param layout  外层布局
     * @param name  标题
     * @param content 联动标题
     */
    public TextView addGroupUsViewNo(LinearLayout layout, String name, String content){
        TextView   tv_view_content=null;
        try {
            // No click handler is attached here, so this row only displays its name and content.
            // It still returns the content TextView for later updates.
            View views = LayoutInflater.from(context).inflate(R.layout.view_groupusn_item, null);
            LinearLayout layout1= (LinearLayout) views.findViewById(R.id.line_view_bg);
            TextView tv_view_name= (TextView) views.findViewById(R.id.tv_groupview_name);
              tv_view_content= (TextView) views.findViewById(R.id.tv_groupview_content);
            tv_view_name.setText(name);
            if (!TextUtils.isEmpty(content)){
                tv_view_content.setText(content);
            }
            // If any step above throws, the row is not added. The returned TextView may then
            // belong to a view that is not on screen.
            layout.addView(views);
        }catch (Exception e){
            e.printStackTrace();
        }
        return  tv_view_content;
    }

    /**
     *
     * @param layout  外层布局
     * @param img  图片id
     * @param name  标题
     * @param onClickListener
     */
    @SuppressLint("ResourceType")
    public  View addGroupUsTwoView(LinearLayout layout, @DrawableRes int img, String name, final OnClickListener onClickListener){
        View  views=null;
        try {
            // Same steps as addUserView, including keeping the layout's icon when img is 0 or
            // less, but it inflates view_groupustwo_item.
            views = LayoutInflater.from(context).inflate(R.layout.view_groupustwo_item, null);
            LinearLayout line_view_bg= (LinearLayout) views.findViewById(R.id.line_view_bg);
            TextView tv_user_item_name= (TextView) views.findViewById(R.id.tv_user_item_name);
            ImageView iv_user_item_img= (ImageView) views.findViewById(R.id.iv_user_item_img);
            if (img>0){
                iv_user_item_img.setImageResource(img);
            }
            tv_user_item_name.setText(name);
            line_view_bg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onClickListener!=null){
                        onClickListener.onClick();
                    }
                }
            });
            layout.addView(views);
        }catch (Exception e){
            e.printStackTrace();
        }
        return views;
    }


    /**
     * The callback passes no view or data. A caller with several rows tells them apart by giving
     * each row its own listener instance.
     */
    public interface OnClickListener{
     /**
      * This is invoked on whatever thread delivers the View click, after the null check in each
      * wrapper.
      */
     void onClick();
    }


}
