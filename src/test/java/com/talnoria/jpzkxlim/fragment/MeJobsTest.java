package com.talnoria.jpzkxlim.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chatuidemo.DemoHelper;
import com.hyphenate.chatuidemo.ui.OfflinePushSettingsActivity;
import com.talnoria.jpzkxlim.activity.UserDetaXActivity;
import com.talnoria.jpzkxlim.ApiConstValue;
import com.talnoria.jpzkxlim.AppTestBase;
import com.talnoria.jpzkxlim.MainXActivity;
import com.talnoria.jpzkxlim.MyApplication;
import com.talnoria.jpzkxlim.R;
import com.talnoria.jpzkxlim.activity.AboutActivity;
import com.talnoria.jpzkxlim.activity.AddMineActivity;
import com.talnoria.jpzkxlim.activity.AuxiliaryActivity;
import com.talnoria.jpzkxlim.activity.HtmlUseActivity;
import com.talnoria.jpzkxlim.activity.ModifyActivity;
import com.talnoria.jpzkxlim.activity.ModifyMActivity;
import com.talnoria.jpzkxlim.activity.MsgXActivity;
import com.talnoria.jpzkxlim.activity.QrCodeActivity;
import com.talnoria.jpzkxlim.activity.SetUserActivity;
import com.talnoria.jpzkxlim.activity.WholeActivity;
import com.talnoria.jpzkxlim.bean.LoginBean;
import com.talnoria.jpzkxlim.dialog.HeadDialog;
import com.talnoria.jpzkxlim.service.RequestBuilderUtil;
import com.talnoria.jpzkxlim.utils.ShareTokenUtils;
import com.luck.picture.lib.PictureSelectorActivity;
import com.xheng.country.PickActivity;
import com.yalantis.ucrop.UCrop;
import com.zxing.activity.CaptureActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import android.graphics.Bitmap;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.Scanner;

import backend.BackendServer;

/** Jobs I1-I13 of the Me tab (profile, settings, QR codes), from a signed-in start. I14 = B8 (LoginJobsTest). */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MeJobsTest extends AppTestBase {

    static final String MOBILE = "13700000001";

    /** Storage access granted earlier, so the login screen does not ask for it (a system screen). */
    @org.junit.Before
    public void storageGranted() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** Signs up "alice" and signs in from the app's start, then opens the Me tab and waits for its header. */
    static MainXActivity meTab() throws Exception {
        signUp(MOBILE, "abc123", "alice");
        EMClient.getInstance().logout(true);
        MainXActivity main = signInFromStart(MOBILE, "abc123");
        main.findViewById(R.id.bottom_item_3).performClick();
        final TextView name = main.findViewById(R.id.tv_mine_name);
        assertTrue(waitUntil(() -> "alice".contentEquals(name.getText())));
        return main;
    }

    static String token() {
        return ShareTokenUtils.getToken(MyApplication.getContext());
    }

    static JSONObject me() throws Exception {
        return send(RequestBuilderUtil.requestUserInfo(token())).getJSONObject("data").getJSONObject("db");
    }

    /** A finger tap on a view (down and up at its centre), then the looper runs any animation. */
    static void tap(View v) {
        long t = SystemClock.uptimeMillis();
        float x = Math.max(1, v.getWidth() / 2f), y = Math.max(1, v.getHeight() / 2f);
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** Hands the finished child's result back to the screen that started it for a result. */
    static void returnResult(Activity parent, Intent started, Activity child) {
        assertTrue(child.isFinishing());
        shadowOf(parent).receiveResult(started, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static <T extends Activity> T openStarted(Intent started, Class<T> type) {
        assertNotNull(started);
        assertEquals(type.getName(), started.getComponent().getClassName());
        return open(type, started);
    }

    static TextView text(Activity a, int id) {
        return a.findViewById(id);
    }

    static View inDialog(Dialog dialog, String text) {
        View v = viewWithText(dialog.getWindow().getDecorView(), text);
        assertNotNull("dialog has no \"" + text + "\"", v);
        return v;
    }

    /** A picture file in the device's Pictures folder, as the gallery would list it. */
    static File picture(String name, int size) throws Exception {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        dir.mkdirs();
        File f = new File(dir, name);
        Bitmap bm = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        bm.eraseColor(0xFF3366CC);
        try (FileOutputStream out = new FileOutputStream(f)) {
            bm.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return f;
    }

    static SetUserActivity personalPage(MainXActivity main) throws Exception {
        clearClickGuards();
        main.findViewById(R.id.line_new_set_head).performClick();
        return follow(main, SetUserActivity.class);
    }

    // ---------------------------------------------------------------- I1, I2

    @Test
    public void i1MeTabShowsMyNameAccountNumberAndAvatar() throws Exception {
        MainXActivity main = meTab();
        JSONObject me = me();
        assertEquals("alice", text(main, R.id.tv_mine_name).getText().toString());
        assertTrue(text(main, R.id.tv_mine_num).getText().toString().endsWith(me.getString("id_card")));
        assertNotNull(((ImageView) main.findViewById(R.id.iv_mine_head)));
    }

    @Test
    public void i2AvatarOpensLarge() throws Exception {
        MainXActivity main = meTab();
        main.findViewById(R.id.iv_mine_head).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof HeadDialog);
        assertTrue(dialog.isShowing());
    }

    // ---------------------------------------------------------------- I3

    @Test
    public void i3ChangeAvatarFromTheGalleryCropsAndUploads() throws Exception {
        picture("holiday.jpg", 400);
        MainXActivity main = meTab();
        String before = me().optString("portrait");

        main.findViewById(R.id.tv_update_header).performClick();
        inDialog(ShadowDialog.getLatestDialog(), "从相册选择").performClick();
        Intent pick = nextStarted(main);
        PictureSelectorActivity picker = openStarted(pick, PictureSelectorActivity.class);
        ListView files = find(picker.getWindow().getDecorView(), ListView.class);
        files.performItemClick(null, 0, 0);
        returnResult(main, pick, picker);

        // UCrop's screen is started on the picked file; the crop it writes comes back as its result.
        Intent crop = nextStarted(main);
        assertNotNull(crop);
        assertEquals("com.yalantis.ucrop.UCropActivity", crop.getComponent().getClassName());
        Uri out = crop.getParcelableExtra(UCrop.EXTRA_OUTPUT_URI);
        File cropped = new File(out.getPath());
        cropped.getParentFile().mkdirs();
        try (FileOutputStream o = new FileOutputStream(cropped)) {
            Bitmap.createBitmap(800, 800, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, o);
        }
        shadowOf(main).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, out));

        assertTrue(waitUntil(() -> {
            String now = me().optString("portrait");
            return !now.isEmpty() && !now.equals(before);
        }));
        assertTrue(me().getString("portrait").contains("files/"));
    }

    // ---------------------------------------------------------------- I4, I5

    @Test
    public void i4PersonalPageShowsMeAndItsRows() throws Exception {
        MainXActivity main = meTab();
        SetUserActivity page = personalPage(main);
        assertEquals("alice", text(page, R.id.tv_mine_name).getText().toString());
        for (int id : new int[]{R.id.line_setuser_setname, R.id.line_setuser_setphone, R.id.line_setuser_setpass,
                R.id.line_setuser_setqrcode, R.id.line_setuser_addme, R.id.line_bottom}) {
            assertTrue(page.findViewById(id).hasOnClickListeners());
        }
    }

    @Test
    public void i5ChangeNicknameReloadsThePage() throws Exception {
        SetUserActivity page = personalPage(meTab());
        page.findViewById(R.id.line_setuser_setname).performClick();
        Intent started = nextStarted(page);
        ModifyActivity modify = openStarted(started, ModifyActivity.class);
        type(modify, R.id.edit_xsearch, "Alice W");
        modify.findViewById(R.id.tv_right_title_headerview).performClick();
        assertTrue(waitUntil(modify::isFinishing));
        assertEquals("Alice W", me().getString("user_name"));

        returnResult(page, started, modify);
        assertTrue(waitUntil(() -> "Alice W".contentEquals(text(page, R.id.tv_mine_name).getText())));
    }

    @Test
    public void i5NicknameRefusesEmojiOverlongAndEmpty() throws Exception {
        SetUserActivity page = personalPage(meTab());
        page.findViewById(R.id.line_setuser_setname).performClick();
        ModifyActivity modify = openStarted(nextStarted(page), ModifyActivity.class);
        EditText edit = modify.findViewById(R.id.edit_xsearch);

        edit.setText("hi\uD83D\uDE00");
        assertEquals("", edit.getText().toString());
        assertEquals("只能输入汉字,英文，数字", ShadowToast.getTextOfLatestToast());

        edit.setText("abcdefghijklmnopqrst");
        assertEquals("abcdefghijklmnop", edit.getText().toString());

        edit.setText("   ");
        modify.findViewById(R.id.tv_right_title_headerview).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(modify.isFinishing());
        assertEquals("alice", me().getString("user_name"));
    }

    // ---------------------------------------------------------------- I6

    @Test
    public void i6ChangePhoneNumberWithCountryCodeAndSmsCode() throws Exception {
        SetUserActivity page = personalPage(meTab());
        page.findViewById(R.id.line_setuser_setphone).performClick();
        Intent started = nextStarted(page);
        ModifyMActivity modify = openStarted(started, ModifyMActivity.class);

        modify.findViewById(R.id.line_login_code).performClick();
        Intent pickIntent = nextStarted(modify);
        PickActivity pick = openStarted(pickIntent, PickActivity.class);
        ((EditText) find(pick.getWindow().getDecorView(), EditText.class)).setText("852");
        find(pick.getWindow().getDecorView(), ListView.class).performItemClick(null, 0, 0);
        returnResult(modify, pickIntent, pick);
        assertTrue(text(modify, R.id.tv_login_codename).getText().toString().length() > 0);

        type(modify, R.id.edit_xsearch, "61234567");
        modify.findViewById(R.id.tv_login_yzm).performClick();
        assertTrue(waitUntil(() -> codeSent(modify)));
        type(modify, R.id.et_login_code, BackendServer.lastSmsCode("61234567"));
        modify.findViewById(R.id.btn_confirm).performClick();
        assertTrue(String.valueOf(ShadowToast.getTextOfLatestToast()), waitUntil(modify::isFinishing));
        assertEquals("61234567", me().getString("mobile"));

        returnResult(page, started, modify);
        assertTrue(waitUntil(() -> "61234567".contentEquals(text(page, R.id.tv_view_contentone).getText())));
    }

    @Test
    public void i6PhoneNumberChecksTheNumberAndTheCode() throws Exception {
        SetUserActivity page = personalPage(meTab());
        page.findViewById(R.id.line_setuser_setphone).performClick();
        ModifyMActivity modify = openStarted(nextStarted(page), ModifyMActivity.class);

        modify.findViewById(R.id.tv_login_yzm).performClick();
        assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast());
        type(modify, R.id.edit_xsearch, "12345");
        modify.findViewById(R.id.tv_login_yzm).performClick();
        assertEquals("您输入的手机号不正确，请重新输入", ShadowToast.getTextOfLatestToast());
        modify.findViewById(R.id.btn_confirm).performClick();
        assertEquals("请先获取验证码", ShadowToast.getTextOfLatestToast());

        type(modify, R.id.edit_xsearch, "13800000009");
        modify.findViewById(R.id.tv_login_yzm).performClick();
        assertTrue(waitUntil(() -> codeSent(modify)));
        modify.findViewById(R.id.btn_confirm).performClick();
        assertEquals("请填写验证码", ShadowToast.getTextOfLatestToast());
        type(modify, R.id.et_login_code, "000000".equals(BackendServer.lastSmsCode("13800000009")) ? "111111" : "000000");
        modify.findViewById(R.id.btn_confirm).performClick();
        idle();
        assertFalse(modify.isFinishing());
        assertEquals(MOBILE, me().getString("mobile"));
    }

    /** The app got the SMS answer: the 60 s countdown shows on the "get code" button. */
    static boolean codeSent(Activity modify) {
        return text(modify, R.id.tv_login_yzm).getText().toString().matches("\\d+");
    }

    // ---------------------------------------------------------------- I7, I8

    @Test
    public void i7MyQrCodeHoldsMyUserId() throws Exception {
        SetUserActivity page = personalPage(meTab());
        page.findViewById(R.id.line_setuser_setqrcode).performClick();
        QrCodeActivity qr = follow(page, QrCodeActivity.class);
        ImageView code = (ImageView) find(qr.getWindow().getDecorView(), ImageView.class);
        assertNotNull(code.getDrawable());
        JSONObject content = new JSONObject(code.getContentDescription().toString());
        assertEquals(1, content.getInt("type"));
        assertEquals(me().getString("user_id"), content.getString("id"));
    }

    @Test
    public void i8AddWaysAreSavedAndRevertedOnFailure() throws Exception {
        SetUserActivity page = personalPage(meTab());
        page.findViewById(R.id.line_setuser_addme).performClick();
        AddMineActivity addMe = follow(page, AddMineActivity.class);
        final com.suke.widget.SwitchButton phone = addMe.findViewById(R.id.switch_phonenum);
        final com.suke.widget.SwitchButton qr = addMe.findViewById(R.id.switch_erweima);
        assertTrue(waitUntil(() -> phone.isChecked() && qr.isChecked()));

        tap(phone);
        tap(qr);
        assertFalse(phone.isChecked());
        String self = DemoHelper.getInstance().getCurrentUsernName();
        assertTrue(waitUntil(() -> {
            JSONObject data = send(RequestBuilderUtil.requestgetUserIdInfo(token(), self)).getJSONObject("data");
            return addWayOff(data);
        }));

        BackendServer.expireToken(token());
        tap(phone);
        assertTrue(waitUntil(() -> !phone.isChecked()));
        assertEquals("设置失败", ShadowToast.getTextOfLatestToast());
        // put back from code, the switch sends nothing again
        settle();
        assertFalse(phone.isChecked());
    }

    static boolean addWayOff(JSONObject data) throws Exception {
        com.hyphenate.chatuidemo.cache.UserWebBean.DataBean d = new com.google.gson.Gson().fromJson(data.toString(),
                com.hyphenate.chatuidemo.cache.UserWebBean.DataBean.class);
        return !d.isAddbyMobile() && !d.isAddbyEWM() && d.isAddbyGroup() && d.isAddbyIdCard() && d.isAddbyCard();
    }

    // ---------------------------------------------------------------- I9

    @Test
    public void i9NotificationSettingsAreSaved() throws Exception {
        MainXActivity main = meTab();
        main.findViewById(R.id.line_xsetting_msg).performClick();
        MsgXActivity msg = follow(main, MsgXActivity.class);
        com.hyphenate.chatuidemo.DemoModel model = DemoHelper.getInstance().getModel();
        assertTrue(model.getSettingMsgSound());

        tap(msg.findViewById(R.id.switch_two));
        assertFalse(model.getSettingMsgSound());
        tap(msg.findViewById(R.id.switch_one));
        assertFalse(model.getSettingMsgNotification());
        assertEquals(View.GONE, msg.findViewById(R.id.rl_switch_four).getVisibility());
        tap(msg.findViewById(R.id.switch_one));
        assertTrue(model.getSettingMsgNotification());

        msg.findViewById(R.id.rl_switch_four).performClick();
        OfflinePushSettingsActivity push = follow(msg, OfflinePushSettingsActivity.class);
        Switch s = (Switch) find(push.getWindow().getDecorView(), Switch.class);
        assertTrue(s.isChecked());
        s.performClick();
        assertFalse(OfflinePushSettingsActivity.isOfflinePushOn(push));

        msg.findViewById(R.id.rl_switch_five).performClick();
        assertEquals("android.settings.APP_NOTIFICATION_SETTINGS", nextStarted(msg).getAction());
    }

    // ---------------------------------------------------------------- I10

    /** Opens the scanner from the Me tab, "scans" the text and hands the result back. */
    static void scan(MainXActivity main, String text) throws Exception {
        clearClickGuards();
        main.findViewById(R.id.line_xsetting_qrcode).performClick();
        scanned(main, nextStarted(main), text);
    }

    /** "Scans" the text in the scanner that was started and hands the result back. */
    static void scanned(MainXActivity main, Intent started, String text) {
        CaptureActivity capture = openStarted(started, CaptureActivity.class);
        ((EditText) find(capture.getWindow().getDecorView(), EditText.class)).setText(text);
        clickText(capture, "确定");
        returnResult(main, started, capture);
    }

    @Test
    public void i10ScanUserGroupUrlAndText() throws Exception {
        LoginBean bob = signUp("13700000002", "abc123", "bob");
        String bobToken = bob.getData().getToken();
        String groupId = send(RequestBuilderUtil.requestCreateGroup(bobToken, "hikers", "", 2)).getString("data");
        String bobId = send(RequestBuilderUtil.requestUserInfo(bobToken)).getJSONObject("data").getJSONObject("db").getString("user_id");
        MainXActivity main = meTab();

        clearClickGuards();
        main.findViewById(R.id.line_xsetting_qrcode).performClick();
        ShadowActivity.PermissionsRequest asked = shadowOf(main).getLastRequestedPermission();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked.requestedPermissions);
        main.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[asked.requestedPermissions.length]);
        assertEquals("授权成功", ShadowToast.getTextOfLatestToast());
        scanned(main, nextAppScreen(main), "{\"type\":1,\"id\":\"" + bobId + "\"}");
        Intent profile = nextAppScreen(main);
        assertEquals(UserDetaXActivity.class.getName(), profile.getComponent().getClassName());

        scan(main, "{\"type\":2,\"id\":\"" + groupId + "\"}");
        assertTrue(waitUntil(() -> "加入成功".equals(ShadowToast.getTextOfLatestToast())));
        assertTrue(send(RequestBuilderUtil.requestGroupUList(token(), groupId)).toString().contains(me().getString("user_id")));

        scan(main, "https://example.org/page");
        Intent browser = nextStarted(main);
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://example.org/page", browser.getDataString());

        scan(main, "just some words");
        assertEquals("just some words", ShadowToast.getTextOfLatestToast());
    }

    // ---------------------------------------------------------------- I11, I12, I13

    @Test
    public void i11AuxiliaryFunctionsLeadToMassMessage() throws Exception {
        MainXActivity main = meTab();
        main.findViewById(R.id.ll_auxiliary_function).performClick();
        AuxiliaryActivity aux = follow(main, AuxiliaryActivity.class);
        clickText(aux, "群发消息");
        assertEquals(WholeActivity.class.getName(), nextStarted(aux).getComponent().getClassName());
    }

    @Test
    public void i12ClearImageCacheShowsTheSizeFirst() throws Exception {
        MainXActivity main = meTab();
        File cacheDir = Glide.getPhotoCacheDir(main.getApplicationContext());
        cacheDir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(cacheDir, "cached.0"))) {
            out.write(new byte[2048]);
        }
        main.findViewById(R.id.ll_clear_cache).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        inDialog(dialog, "确定要清除2.0KB缓存吗?");
        inDialog(dialog, "确定").performClick();
        assertTrue(String.valueOf(ShadowToast.getTextOfLatestToast()), waitUntil(() -> "清除缓存成功".equals(ShadowToast.getTextOfLatestToast())));
    }

    @Test
    public void i13AboutShowsVersionAndPrivacyPageFromThisMachine() throws Exception {
        MainXActivity main = meTab();
        main.findViewById(R.id.ll_about_us).performClick();
        AboutActivity about = follow(main, AboutActivity.class);
        assertTrue(text(about, R.id.tv_about).getText().toString().startsWith("HappyChat V"));
        about.findViewById(R.id.tv_about_content).performClick();
        HtmlUseActivity html = follow(about, HtmlUseActivity.class);
        String url = shadowOf((android.webkit.WebView) html.findViewById(R.id.web_usexy)).getLastLoadedUrl();
        assertEquals(ApiConstValue.BASE_URL + "privacy", url);

        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        assertEquals(200, c.getResponseCode());
        try (InputStream in = c.getInputStream(); Scanner s = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
            assertTrue(s.next().contains("隐私政策"));
        }
    }
}
