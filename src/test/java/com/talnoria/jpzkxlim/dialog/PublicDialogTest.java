package com.talnoria.jpzkxlim.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.TextView;

import com.talnoria.jpzkxlim.AppTestBase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The confirm dialog shared by the screens: its two buttons reach OnListener and close it. */
@RunWith(RobolectricTestRunner.class)
public class PublicDialogTest {

    private Activity activity;
    private int confirms;
    private int cancels;

    private final PublicDialog.OnListener listener = new PublicDialog.OnListener() {
        @Override
        public void doConfirm() {
            confirms++;
        }

        @Override
        public void doCancel() {
            cancels++;
        }
    };

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private static TextView button(PublicDialog dialog, String text) {
        TextView v = (TextView) AppTestBase.viewWithText(dialog.getWindow().getDecorView(), text);
        assertNotNull("button " + text, v);
        return v;
    }

    @Test
    public void confirmReachesListenerAndCloses() {
        PublicDialog dialog = new PublicDialog(activity, "温馨提示", "确定要退出吗?");
        dialog.setClicklistener(listener);
        dialog.show();
        assertNotNull(AppTestBase.viewWithText(dialog.getWindow().getDecorView(), "确定要退出吗?"));

        button(dialog, "确定").performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, confirms);
        assertEquals(0, cancels);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void cancelReachesListenerAndCloses() {
        PublicDialog dialog = new PublicDialog(activity, "温馨提示", "确定要删除吗?");
        dialog.setClicklistener(listener);
        dialog.show();

        button(dialog, "取消").performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(0, confirms);
        assertEquals(1, cancels);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void ownConfirmTextAndDismissListener() {
        PublicDialog dialog = new PublicDialog(activity, "温馨提示", "没有发现该用户信息!", "设置");
        dialog.setClicklistener(listener);
        final boolean[] dismissed = {false};
        dialog.show();
        dialog.setOnDismissListener(d -> dismissed[0] = true);

        button(dialog, "设置").performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, confirms);
        assertTrue(dismissed[0]);
    }

    @Test
    public void backKeyCountsAsCancel() {
        DouDialog dialog = new DouDialog(activity, "确定要抖好友吗？");
        dialog.setClicklistener(listener);
        dialog.show();

        dialog.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, cancels);
        assertEquals(0, confirms);
        assertFalse(dialog.isShowing());
    }
}
