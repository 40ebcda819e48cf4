package com.talnoria.jpzkxlim.dialog;

import android.content.Context;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

/**
 * Confirms sending a contact card: shows the card's avatar and name above "取消" / "发送".
 * Shares PublicDialog.OnListener.
 */
public class MsgDialog extends PublicDialog {

    public MsgDialog(Context context, String name, String avatarUrl) {
        super(context, "发送名片", null, "发送");
        LinearLayout row = new LinearLayout(context);
        row.setOrientation(LinearLayout.HORIZONTAL);
        row.setGravity(Gravity.CENTER_VERTICAL);

        ImageView avatar = new ImageView(context);
        avatar.setScaleType(ImageView.ScaleType.CENTER_CROP);
        avatar.setBackground(rounded(0xFFD8D8D8, dp(6)));
        row.addView(avatar, new LinearLayout.LayoutParams(dp(48), dp(48)));

        TextView nameView = text(context, name, 16, 0xFF222222);
        nameView.setPadding(dp(12), 0, 0, 0);
        row.addView(nameView, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        body.addView(row, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        try {
            Glide.with(context).load(avatarUrl).apply(new RequestOptions().centerCrop()).into(avatar);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
