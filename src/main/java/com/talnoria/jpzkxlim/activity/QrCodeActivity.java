package com.talnoria.jpzkxlim.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.hyphenate.chatuidemo.ui.BaseActivity;
import com.talnoria.jpzkxlim.bean.QrCodeBean;
import com.talnoria.jpzkxlim.bean.UserBean;
import com.talnoria.jpzkxlim.utils.ShareTokenUtils;

import java.util.EnumMap;
import java.util.Map;

/**
 * "My QR code", from SetUserActivity. The code holds the QrCodeBean JSON {"type":1,"id":userId}
 * that the scanner (Me tab / MainXActivity, request 11002) reads to open this user's profile.
 */
public class QrCodeActivity extends BaseActivity {

    public static void lauch(Context context, UserBean.DbBean dbBean) {
        Intent intent = new Intent(context, QrCodeActivity.class);
        intent.putExtra("UserBean.DbBean", dbBean);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UserBean.DbBean dbBean = (UserBean.DbBean) getIntent().getSerializableExtra("UserBean.DbBean");
        String userId = dbBean != null ? dbBean.getUser_id() : null;
        if (TextUtils.isEmpty(userId)) {
            userId = ShareTokenUtils.getUserId(this);
        }

        LinearLayout body = PlainScreens.page(this, "我的二维码");
        body.setGravity(Gravity.CENTER_HORIZONTAL);
        if (dbBean != null) {
            TextView name = PlainScreens.add(body, PlainScreens.text(this, dbBean.getUser_name(), 18));
            name.setGravity(Gravity.CENTER);
            TextView idCard = PlainScreens.add(body, PlainScreens.text(this, dbBean.getIdcard(), 14));
            idCard.setGravity(Gravity.CENTER);
        }
        QrCodeBean bean = new QrCodeBean();
        bean.setType(1);
        bean.setId(userId);
        ImageView qr = new ImageView(this);
        int size = PlainScreens.dp(this, 240);
        Bitmap bitmap = createQrBitmap(new Gson().toJson(bean), size);
        if (bitmap != null) {
            qr.setImageBitmap(bitmap);
        }
        qr.setContentDescription(new Gson().toJson(bean));
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size, size);
        lp.topMargin = PlainScreens.dp(this, 24);
        lp.gravity = Gravity.CENTER_HORIZONTAL;
        body.addView(qr, lp);
        TextView hint = PlainScreens.add(body, PlainScreens.text(this, "扫一扫上面的二维码，加我为好友", 14));
        hint.setGravity(Gravity.CENTER);
    }

    /** The text drawn as a black-on-white QR code of size x size pixels; null if it cannot be encoded. */
    public static Bitmap createQrBitmap(String text, int size) {
        try {
            Map<EncodeHintType, Object> hints = new EnumMap<>(EncodeHintType.class);
            hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
            hints.put(EncodeHintType.MARGIN, 1);
            BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size, size, hints);
            int w = matrix.getWidth();
            int h = matrix.getHeight();
            int[] pixels = new int[w * h];
            for (int y = 0; y < h; y++) {
                for (int x = 0; x < w; x++) {
                    pixels[y * w + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
                }
            }
            Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
            return bitmap;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
