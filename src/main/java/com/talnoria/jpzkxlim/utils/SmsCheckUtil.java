package com.talnoria.jpzkxlim.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.CountDownTimer;
import android.os.Handler;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * mContext is set only by the SmsObserver constructor, so getSmsFromPhone must not run before an
 * observer exists.
 */
public class SmsCheckUtil {
    private static Uri SMS_INBOX = Uri.parse("content://sms/");
    private static Context mContext;

    /**
     * 读取短信内容
     */
    public static String getSmsFromPhone() {
        ContentResolver cr = mContext.getContentResolver();
        String[] projection = new String[]{"body", "address", "person"};
        // only messages from the last 10 minutes
        String where = " date >  " + (System.currentTimeMillis() - 10 * 60 * 1000);
        Cursor cur = cr.query(SMS_INBOX, projection, where, null, "date desc");
        if (null == cur)
            return "";
        String body = "";
        // Only the newest row is read (date desc). The first run of 4 letters or digits is
        // returned, e.g. "code 5A7Z" gives "5A7Z"; otherwise "".
        if (cur.moveToNext()) {
            body = cur.getString(cur.getColumnIndex("body"));
            Pattern p = Pattern.compile("[a-zA-Z0-9]{4}");
            Matcher m = p.matcher(body);
            if (m.find()) {
                return m.group().substring(0, 4);
            }
        }
        return "";
    }


    public static abstract class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
        }

        @Override
        public void onFinish() {// 计时完毕时触发
            myFinish();
        }

        @Override
        public void onTick(long millisUntilFinished) {// 计时过程显示
            myTick(millisUntilFinished);
        }

        public abstract void myFinish();

        public abstract void myTick(long millisUntilFinished);
    }

    public static abstract class SmsObserver extends ContentObserver {
        public SmsObserver(Context context, Handler handler) {
            super(handler);
            // A later observer replaces the stored context.
            SmsCheckUtil.mContext = context;
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            change();
        }

        public abstract void change();
    }

}
