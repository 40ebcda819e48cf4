package com.talnoria.jpzkxlim.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.hyphenate.chat.EMClient;
import com.talnoria.jpzkxlim.AppTestBase;
import com.talnoria.jpzkxlim.MainXActivity;
import com.talnoria.jpzkxlim.MyApplication;
import com.talnoria.jpzkxlim.R;
import com.vondear.rxtools.RxAppTool;
import com.xheng.bgabanner.BGABanner;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.Arrays;

import backend.BackendServer;

/** A1-A3: the launcher, the advert guide, resuming a session and the update prompt. */
public class StartJobsTest extends AppTestBase {

    /** Storage access granted earlier, so the login screen does not ask for it (the request would open a system screen). */
    @Before
    public void storageGranted() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    private static ViewPager pager(Activity guide) {
        BGABanner banner = guide.findViewById(R.id.banner_guide_background);
        return (ViewPager) banner.getChildAt(0);
    }

    @Test
    public void advertGuidePagesToTheLastPictureAndEntersTheWelcomeScreen() throws Exception {
        String base = BackendServer.baseUrl();
        BackendServer.setAdverts(Arrays.asList(base + "files/a1.png", base + "files/a2.png", base + "files/a3.png"));

        Activity guide = launch();
        assertTrue(guide instanceof GuideActivity);
        ViewPager pager = pager(guide);
        assertEquals(3, pager.getAdapter().getCount());
        View enter = guide.findViewById(R.id.btn_guide_enter);
        View skip = guide.findViewById(R.id.tv_guide_skip);
        assertEquals(View.VISIBLE, skip.getVisibility());
        assertEquals(View.GONE, enter.getVisibility());

        pager.setCurrentItem(1);
        pager.setCurrentItem(2);
        assertEquals(View.VISIBLE, enter.getVisibility());
        assertEquals(View.GONE, skip.getVisibility());
        enter.performClick();
        follow(guide, WeLoginActivity.class);
        assertTrue(guide.isFinishing());
    }

    @Test
    public void swipingPastTheLastAdvertEntersTheApp() throws Exception {
        BackendServer.setAdverts(Arrays.asList(BackendServer.baseUrl() + "files/b1.png", BackendServer.baseUrl() + "files/b2.png"));
        Activity guide = launch();
        View root = guide.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 720, 1280);
        ViewPager pager = pager(guide);
        pager.setCurrentItem(1, false);

        pager.beginFakeDrag();
        pager.fakeDragBy(-300);
        pager.endFakeDrag();
        follow(guide, WeLoginActivity.class);
    }

    @Test
    public void signedInUserSkipsTheGuideToTheMainScreen() throws Exception {
        signedInBefore("13800000011");
        BackendServer.setAdverts(Arrays.asList(BackendServer.baseUrl() + "files/c1.png", BackendServer.baseUrl() + "files/c2.png"));

        Activity guide = launch();
        assertTrue(guide instanceof GuideActivity);
        guide.findViewById(R.id.tv_guide_skip).performClick();
        follow(guide, MainXActivity.class);
    }

    @Test
    public void withoutAdvertsTheGuideForwardsAtOnce() throws Exception {
        assertTrue(launch() instanceof WeLoginActivity);
        signedInBefore("13800000012");
        assertTrue(launch() instanceof MainXActivity);
    }

    @Test
    public void signedInSessionResumesOnTheMainScreen() throws Exception {
        signUp("13800000013", "abc123", "dora");
        EMClient.getInstance().logout(true);
        signInFromStart("13800000013", "abc123");
        skipSystemScreens();

        // The app is started again: no login screen, the main screen opens directly.
        Activity again = launch();
        assertTrue(again instanceof MainXActivity);
        // A login screen opened with the session still there forwards to the main screen too,
        // and closes, so back does not land on an empty screen.
        Activity login = open(LoginXActivity.class, null);
        follow(login, MainXActivity.class);
        assertTrue(login.isFinishing());
        Activity smsLogin = open(LoginXMsgActivity.class, null);
        follow(smsLogin, MainXActivity.class);
        assertTrue(smsLogin.isFinishing());
    }

    @Test
    public void newerVersionOnTheServerShowsTheUpdatePrompt() throws Exception {
        assertEquals(1, RxAppTool.getAppVersionCode(MyApplication.getContext()));
        BackendServer.setAndroidCode(2);

        Activity welcome = launch();
        clickText(welcome, "密码登录");
        follow(welcome, LoginXActivity.class);
        assertTrue(waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null));
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("发现新版本", shadowOf(prompt).getTitle().toString());
        assertTrue(shadowOf(prompt).getMessage().toString().contains("2"));

        // The main screen checks again half a second after it opens.
        prompt.dismiss();
        ShadowAlertDialog.reset();
        signedInBefore("13800000014");
        Activity main = launch();
        assertTrue(main instanceof MainXActivity);
        skipSystemScreens();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertTrue(waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null));
        assertEquals("发现新版本", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
    }

    @Test
    public void sameVersionOnTheServerShowsNoPrompt() throws Exception {
        BackendServer.setAndroidCode(1);
        Activity welcome = launch();
        clickText(welcome, "密码登录");
        follow(welcome, LoginXActivity.class);
        idle();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        signedInBefore("13800000015");
        launch();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        idle();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }
}
