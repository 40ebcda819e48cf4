package com.talnoria.jpzkxlim.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chatuidemo.cache.ExprCacheManager;
import com.luck.picture.lib.PictureSelectorActivity;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.talnoria.jpzkxlim.AppTestBase;
import com.talnoria.jpzkxlim.MainXActivity;
import com.talnoria.jpzkxlim.MyApplication;
import com.talnoria.jpzkxlim.R;
import com.talnoria.jpzkxlim.service.RequestBuilderUtil;
import com.talnoria.jpzkxlim.utils.ShareTokenUtils;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

/** Jobs J1-J4: my custom stickers (the chat emoji panel's "+" tile opens AddExpressionActivity). */
public class StickerJobsTest extends AppTestBase {

    /** A 1x1 GIF. */
    static final byte[] GIF = {0x47, 0x49, 0x46, 0x38, 0x39, 0x61, 1, 0, 1, 0, (byte) 0x80, 0, 0, 0, 0, 0, (byte) 0xff, (byte) 0xff,
            (byte) 0xff, 0x21, (byte) 0xf9, 4, 1, 0, 0, 0, 0, 0x2c, 0, 0, 0, 0, 1, 0, 1, 0, 0, 2, 2, 0x44, 1, 0, 0x3b};

    /** Storage access granted earlier, so the login screen does not ask for it (a system screen). */
    @org.junit.Before
    public void storageGranted() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    static String token() {
        return ShareTokenUtils.getToken(MyApplication.getContext());
    }

    static JSONArray phizOnServer() throws Exception {
        return send(RequestBuilderUtil.requestPhizList(token())).getJSONArray("data");
    }

    /** alice with two stickers on the server, signed in from the start (which syncs them), on her sticker screen. */
    static AddExpressionActivity stickerScreen() throws Exception {
        String t = signUp("13700000001", "abc123", "alice").getData().getToken();
        send(RequestBuilderUtil.requestAddPhiz(t, "cat.png", "1"));
        send(RequestBuilderUtil.requestAddPhiz(t, "dog.gif", "1"));
        EMClient.getInstance().logout(true);
        MainXActivity main = signInFromStart("13700000001", "abc123");
        assertTrue(waitFor(() -> ExprCacheManager.getAll().size() == 2)); // the start-up sync (C4), 1 s after start
        // As the chat screen's emoji panel "+" tile does.
        main.startActivityForResult(new Intent(main, AddExpressionActivity.class), AddExpressionActivity.REQUEST_CODE_EXPRESSION);
        AddExpressionActivity screen = follow(main, AddExpressionActivity.class);
        assertTrue(waitUntil(() -> tiles(screen) == 3));
        return screen;
    }

    static int tiles(Activity a) {
        return ((RecyclerView) a.findViewById(R.id.rl_expr_list)).getAdapter().getItemCount();
    }

    static void tapTile(Activity a, int position) {
        RecyclerView list = a.findViewById(R.id.rl_expr_list);
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 1280);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static File inGallery(String name, byte[] data, int copies) throws Exception {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        dir.mkdirs();
        File f = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            for (int i = 0; i < copies; i++) {
                out.write(data);
            }
        }
        return f;
    }

    /** Taps the "+" tile and picks the first gallery picture; the picker's result goes back to the screen. */
    static void addFromGallery(AddExpressionActivity screen) throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        tapTile(screen, 0);
        Intent started = nextStarted(screen);
        assertEquals(PictureSelectorActivity.class.getName(), started.getComponent().getClassName());
        PictureSelectorActivity picker = open(PictureSelectorActivity.class, started);
        find(picker.getWindow().getDecorView(), ListView.class).performItemClick(null, 0, 0);
        assertTrue(picker.isFinishing());
        shadowOf(screen).receiveResult(started, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    @Test
    public void j1BrowseMyStickersAndPullForNewOnes() throws Exception {
        AddExpressionActivity screen = stickerScreen();
        send(RequestBuilderUtil.requestAddPhiz(token(), "owl.png", "1")); // saved from another device
        ((SmartRefreshLayout) screen.findViewById(R.id.refresh_expr)).autoRefresh();
        assertTrue(waitUntil(() -> tiles(screen) == 4));
        assertEquals(3, ExprCacheManager.getAll().size());
        assertEquals(4, ((android.support.v7.widget.GridLayoutManager)
                ((RecyclerView) screen.findViewById(R.id.rl_expr_list)).getLayoutManager()).getSpanCount());
    }

    @Test
    public void j2AddAGifFromTheGallery() throws Exception {
        inGallery("wave.gif", GIF, 1);
        AddExpressionActivity screen = stickerScreen();
        addFromGallery(screen);
        assertTrue(waitUntil(() -> tiles(screen) == 4));
        JSONArray server = phizOnServer();
        assertEquals(3, server.length());
        assertEquals(String.valueOf(GIF.length), server.getJSONObject(2).getString("phiz_size"));
        assertTrue(server.getJSONObject(2).getString("phiz_url").contains("files/"));
    }

    @Test
    public void j2RefusesPicturesOf3MbOrMore() throws Exception {
        inGallery("huge.gif", new byte[1024 * 1024], 3);
        AddExpressionActivity screen = stickerScreen();
        addFromGallery(screen);
        assertEquals("图片过大,图片必须小于3M", ShadowToast.getTextOfLatestToast());
        idle();
        assertEquals(2, phizOnServer().length());
        assertEquals(3, tiles(screen));
    }

    @Test
    public void j3DeleteTickedStickers() throws Exception {
        AddExpressionActivity screen = stickerScreen();
        send(RequestBuilderUtil.requestAddPhiz(token(), "owl.png", "1"));
        ((SmartRefreshLayout) screen.findViewById(R.id.refresh_expr)).autoRefresh();
        assertTrue(waitUntil(() -> tiles(screen) == 4));

        screen.findViewById(R.id.tv_right_title_headerview).performClick(); // 整理
        assertEquals(View.VISIBLE, screen.findViewById(R.id.line_expr_bottom).getVisibility());
        tapTile(screen, 1);
        tapTile(screen, 3);
        screen.findViewById(R.id.tv_expr_dele).performClick();
        assertTrue(waitUntil(() -> tiles(screen) == 2));
        JSONArray server = phizOnServer();
        assertEquals(1, server.length());
        assertTrue(server.getJSONObject(0).getString("phiz_url").endsWith("dog.gif"));
        assertEquals(1, ExprCacheManager.getAll().size());
        assertEquals(View.GONE, screen.findViewById(R.id.line_expr_bottom).getVisibility());
    }

    @Test
    public void j3DeleteWithNothingTickedSendsNothing() throws Exception {
        AddExpressionActivity screen = stickerScreen();
        screen.findViewById(R.id.tv_right_title_headerview).performClick();
        screen.findViewById(R.id.tv_expr_dele).performClick();
        idle();
        assertEquals(2, phizOnServer().length());
        assertEquals(3, tiles(screen));
        assertFalse(screen.isFinishing());
    }

    /** J4: bob sends alice one of his stickers; alice long-presses it in the chat, picks "收藏", and it is in her stickers. */
    @Test
    public void j4SaveAReceivedStickerFromAChat() throws Exception {
        com.talnoria.jpzkxlim.bean.LoginBean bob = signUp("13700000002", "abc123", "bob");
        com.talnoria.jpzkxlim.bean.LoginBean alice = signUp("13700000001", "abc123", "alice");
        String bobId = bob.getData().getUsername();
        // bob asks alice for friendship and she agrees (as ChatJobsTest.befriend).
        send(RequestBuilderUtil.requestApplyFor(bob.getData().getToken(), alice.getData().getUsername(), "b", "hi"));
        send(RequestBuilderUtil.requestAgree(alice.getData().getToken(), bobId));
        String url = send(RequestBuilderUtil.requestAddPhiz(bob.getData().getToken(), "owl.png", "1"))
                .getJSONObject("data").getString("phiz_url");
        com.hyphenate.chat.EMService.sendMessageAs(bobId, com.hyphenate.easeui.utils.EaseCommonUtils
                .createExprXMessage(alice.getData().getUsername(), "owl", url)); // as the sticker panel sends it
        EMClient.getInstance().logout(true);

        MainXActivity main = signInFromStart("13700000001", "abc123");
        UserProfileXActivity.lauch(main, bobId);
        UserProfileXActivity profile = follow(main, UserProfileXActivity.class);
        profile.findViewById(R.id.ll_send_message).performClick();
        com.hyphenate.chatuidemo.ui.ChatActivity chat = follow(profile, com.hyphenate.chatuidemo.ui.ChatActivity.class);
        ListView list = ((com.talnoria.jpzkxlim.view.chatxview.BaseXChatMessageList)
                field(com.talnoria.jpzkxlim.fragment.ChatJobsTest.fragment(chat), "messageList")).getListView();
        assertTrue(waitFor(() -> list.getAdapter().getCount() == 1));

        View bubble = longClickable(list.getAdapter().getView(0, null, list));
        bubble.performLongClick();
        shadowOf(Looper.getMainLooper()).idle();
        android.widget.PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        viewWithText(popup.getContentView(), "收藏").performClick();
        assertTrue(waitFor(() -> ExprCacheManager.getAll().size() == 1));
        assertEquals(url, ExprCacheManager.getAll().get(0).getImghttp());
        JSONArray server = phizOnServer();
        assertEquals(1, server.length());
        assertEquals(url, server.getJSONObject(0).getString("phiz_url"));
    }

    /** The sticker's bubble (the long-clickable frame; the avatars are image views). */
    static View longClickable(View v) {
        return first(v, x -> x.isLongClickable() && x instanceof android.widget.FrameLayout);
    }
}
