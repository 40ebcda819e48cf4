package com.talnoria.jpzkxlim.fragment;

import static com.talnoria.jpzkxlim.fragment.ChatJobsTest.chatFromProfile;
import static com.talnoria.jpzkxlim.fragment.ChatJobsTest.clickUp;
import static com.talnoria.jpzkxlim.fragment.ChatJobsTest.fragment;
import static com.talnoria.jpzkxlim.fragment.ChatJobsTest.group;
import static com.talnoria.jpzkxlim.fragment.ChatJobsTest.groupChat;
import static com.talnoria.jpzkxlim.fragment.ChatJobsTest.id;
import static com.talnoria.jpzkxlim.fragment.ChatJobsTest.input;
import static com.talnoria.jpzkxlim.fragment.ChatJobsTest.token;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.hyphenate.EMError;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMFileMessageBody;
import com.hyphenate.chat.EMImageMessageBody;
import com.hyphenate.chat.EMLocationMessageBody;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMService;
import com.hyphenate.chat.EMVideoMessageBody;
import com.hyphenate.chat.EMVoiceMessageBody;
import com.hyphenate.chatuidemo.ui.ChatActivity;
import com.hyphenate.chatuidemo.ui.VideoNewCallHXActivity;
import com.hyphenate.chatuidemo.ui.VoiceNewCallHXActivity;
import com.luck.picture.lib.PictureSelectorActivity;
import com.talnoria.jpzkxlim.AppTestBase;
import com.talnoria.jpzkxlim.MainXActivity;
import com.talnoria.jpzkxlim.R;
import com.talnoria.jpzkxlim.activity.BaiduMapXActivity;
import com.talnoria.jpzkxlim.activity.GroupDetailsXActivity;
import com.talnoria.jpzkxlim.activity.UserProfileXActivity;
import com.talnoria.jpzkxlim.activity.UserSetActivity;
import com.talnoria.jpzkxlim.activity.VideoActivity;
import com.talnoria.jpzkxlim.activity.VideoCameraActivity;
import com.talnoria.jpzkxlim.bean.LoginBean;
import com.talnoria.jpzkxlim.cache.ImgChatManager;
import com.talnoria.jpzkxlim.service.RequestBuilderUtil;
import com.talnoria.jpzkxlim.view.CustomJzvd.MyJzvdStd;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/** Voice, pictures, video, files, location, chat background, video player and calls (jobs.md §E, §K). */
public class MediaJobsTest extends AppTestBase {

    static LoginBean alice, bob;

    // ------------------------------------------------------------------ set-up steps

    /** Accounts bob and alice, friends through the backend (bob applies, alice agrees). Nobody is signed in. */
    static void friends() throws Exception {
        bob = signUp("13700000002", "abc123", "bob");
        alice = signUp("13700000001", "abc123", "alice");
        assertEquals("200", send(RequestBuilderUtil.requestApplyFor(token(bob), id(alice), "bob", "hi")).getString("code"));
        assertEquals("200", send(RequestBuilderUtil.requestAgree(token(alice), id(bob))).getString("code"));
    }

    /** Alice signs in from the app's start on a device where she has granted the app's permissions. */
    static MainXActivity signInAlice() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        return signInFromStart("13700000001", "abc123");
    }

    /** The user comes back to the chat screen from the screens opened over it. */
    static void backTo(ChatActivity chat) throws Exception {
        android.app.Instrumentation instrumentation = (android.app.Instrumentation) field(chat, "mInstrumentation");
        instrumentation.callActivityOnPause(chat);
        instrumentation.callActivityOnResume(chat);
        settle();
    }

    /** Opens the "+" panel of the input bar and taps the item with this label. */
    static void extendItem(ChatActivity chat, String label) throws Exception {
        GridView grid = (GridView) field(fragment(chat).inputMenu, "extendGrid");
        if (grid.getVisibility() != View.VISIBLE) {
            View more = viewWithText(input(chat), "+");
            assertNotNull("no + button", more);
            more.performClick();
        }
        assertEquals(View.VISIBLE, grid.getVisibility());
        tapItem(chat, label);
    }

    /** Taps the item with this label in the "+" panel. */
    static void tapItem(ChatActivity chat, String label) throws Exception {
        GridView grid = (GridView) field(fragment(chat).inputMenu, "extendGrid");
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            View cell = grid.getAdapter().getView(i, null, grid);
            if (viewWithText(cell, label) != null) {
                grid.performItemClick(cell, i, grid.getAdapter().getItemId(i));
                settle();
                return;
            }
            labels.add(String.valueOf(find(cell, TextView.class).getText()));
        }
        throw new AssertionError("no item " + label + " in " + labels);
    }

    /** Hands the result a started screen finished with back to the screen that started it. */
    static void deliver(Activity host, Intent started, Activity screen) throws Exception {
        assertTrue(screen.isFinishing());
        shadowOf(host).receiveResult(started, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        settle();
    }

    /** Picks the named file in the gallery stand-in that host started, and returns the result to host. */
    static void pickInGallery(Activity host, String name) throws Exception {
        Intent started = next(host);
        assertNotNull("no picker started", started);
        assertEquals(PictureSelectorActivity.class.getName(), started.getComponent().getClassName());
        PictureSelectorActivity picker = open(PictureSelectorActivity.class, started);
        ListView files = find(picker.getWindow().getDecorView(), ListView.class);
        for (int i = 0; i < files.getAdapter().getCount(); i++) {
            if (String.valueOf(files.getAdapter().getItem(i)).startsWith(name + " ")) {
                files.performItemClick(null, i, i);
                deliver(host, started, picker);
                return;
            }
        }
        throw new AssertionError("the gallery does not list " + name);
    }

    static File dir(String type) {
        File dir = Environment.getExternalStoragePublicDirectory(type);
        dir.mkdirs();
        return dir;
    }

    /** A photo of noise (so it does not shrink by itself), written as JPEG. */
    static File photo(String type, String name, int side) throws Exception {
        Bitmap bm = Bitmap.createBitmap(side, side, Bitmap.Config.ARGB_8888);
        Random r = new Random(side);
        for (int y = 0; y < side; y++) {
            for (int x = 0; x < side; x++) {
                bm.setPixel(x, y, 0xFF000000 | r.nextInt(0xFFFFFF));
            }
        }
        File f = new File(dir(type), name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            bm.compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        return f;
    }

    /**
     * A fake video: some bytes, with the length (ms), size and a frame the platform decoder would
     * report for it registered with Robolectric's MediaMetadataRetriever.
     */
    static File video(String type, String name, int ms) throws Exception {
        File f = new File(dir(type), name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            byte[] data = new byte[64 * 1024];
            new Random(ms).nextBytes(data);
            out.write(data);
        }
        String path = f.getAbsolutePath();
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(ms));
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "160");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "120");
        Bitmap frame = Bitmap.createBitmap(160, 120, Bitmap.Config.ARGB_8888);
        frame.eraseColor(0xFF336699);
        ShadowMediaMetadataRetriever.addFrame(path, ms * 1000L / 2, frame);
        return f;
    }

    /** A file of this many bytes (sparse: only the length is set). */
    static File sized(File dir, String name, long bytes) throws Exception {
        dir.mkdirs();
        File f = new File(dir, name);
        try (RandomAccessFile raf = new RandomAccessFile(f, "rw")) {
            raf.write("GIF89a".getBytes());
            raf.setLength(bytes);
        }
        return f;
    }

    static List<EMMessage> shownMessages(ChatActivity chat) {
        ListView lv = fragment(chat).messageList.getListView();
        List<EMMessage> out = new ArrayList<>();
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            out.add((EMMessage) lv.getAdapter().getItem(i));
        }
        return out;
    }

    /** The last message the chat list shows once it is of this kind. */
    static EMMessage lastShown(ChatActivity chat, EMMessage.Type type) throws Exception {
        assertTrue("no " + type + " row in " + kinds(chat) + ", toast " + toast(), waitFor(() -> {
            List<EMMessage> all = shownMessages(chat);
            EMMessage last = all.isEmpty() ? null : all.get(all.size() - 1);
            return last != null && last.getType() == type
                    && (last.direct() == EMMessage.Direct.RECEIVE || last.status() == EMMessage.Status.SUCCESS);
        }));
        List<EMMessage> all = shownMessages(chat);
        return all.get(all.size() - 1);
    }

    static List<String> kinds(ChatActivity chat) {
        List<String> out = new ArrayList<>();
        for (EMMessage m : shownMessages(chat)) {
            out.add(m.getType() + "/" + m.status());
        }
        return out;
    }

    /**
     * The next screen started (the started-screen queue is app-wide): the main screen's
     * battery-optimisation request and permission requests, which the system handles, are passed over.
     */
    static Intent next(Activity from) throws Exception {
        final Intent[] next = new Intent[1];
        waitFor(() -> {
            do {
                next[0] = shadowOf(from).getNextStartedActivity();
            } while (next[0] != null && system(next[0]));
            return next[0] != null;
        });
        return next[0];
    }

    static boolean system(Intent i) {
        return android.provider.Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS.equals(i.getAction())
                || "android.content.pm.action.REQUEST_PERMISSIONS".equals(i.getAction());
    }

    static void nothingStarted(Activity a) {
        Intent i;
        while ((i = shadowOf(a).getNextStartedActivity()) != null) {
            assertTrue("started " + i, system(i));
        }
    }

    static <T extends Activity> T to(Activity from, Class<T> expected) throws Exception {
        Intent i = next(from);
        assertNotNull("no screen started from " + from.getClass().getSimpleName(), i);
        assertEquals(expected.getName(), String.valueOf(i.getComponent() == null ? i : i.getComponent().getClassName()));
        return open(expected, i);
    }

    /** The row the chat list draws for the message. */
    static View row(ChatActivity chat, EMMessage m) {
        ListView lv = fragment(chat).messageList.getListView();
        ListAdapter adapter = lv.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (((EMMessage) adapter.getItem(i)).getMsgId().equals(m.getMsgId())) {
                return adapter.getView(i, null, lv);
            }
        }
        throw new AssertionError("no row for " + m.getMsgId());
    }

    static int count(ChatActivity chat, EMMessage.Type type) {
        int n = 0;
        for (EMMessage m : shownMessages(chat)) {
            if (m.getType() == type) {
                n++;
            }
        }
        return n;
    }

    static String toast() {
        CharSequence t = ShadowToast.getTextOfLatestToast();
        return t == null ? null : t.toString();
    }

    static List<EMMessage> conversationOf(String peer) {
        EMConversation c = EMClient.getInstance().chatManager().getConversation(peer);
        List<EMMessage> out = new ArrayList<>();
        if (c != null) {
            c.loadMoreMsgFromDB(null, 1000);
            out.addAll(c.getAllMessages());
        }
        return out;
    }

    static MotionEvent touch(int action, float y) {
        return MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, 10, y, 0);
    }

    // ------------------------------------------------------------------ E5 voice

    @Test
    public void e5HoldToTalkSendsAVoiceMessageThatPlays() throws Exception {
        friends();
        MainXActivity main = signInAlice();
        ChatActivity chat = chatFromProfile(main, id(bob));
        clickText(chat, "语音");
        View talk = viewWithText(input(chat), "按住 说话");
        assertNotNull(talk);

        talk.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 10));
        // the recorder's file: the platform recorder writes nothing under Robolectric, so the test does
        File recording = (File) field(fragment(chat).voiceRecorderView, "voiceFile");
        assertNotNull("not recording", recording);
        try (FileOutputStream out = new FileOutputStream(recording)) {
            out.write("#!AMR\n".getBytes());
            out.write(new byte[3000]);
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        talk.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 10));

        EMMessage voice = lastShown(chat, EMMessage.Type.VOICE);
        assertEquals(3, ((EMVoiceMessageBody) voice.getBody()).getLength());
        assertEquals(2, voice.getIntAttribute("callType", 0));
        View row = row(chat, voice);
        assertNotNull(viewWithText(row, "3\u2033"));

        // tapping the row plays the recording
        String local = ((EMVoiceMessageBody) voice.getBody()).getLocalUrl();
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(local), new ShadowMediaPlayer.MediaInfo(3000, 0));
        clickUp(viewWithText(row, "\u25B6"));
        assertNotNull("not playing", viewWithText(row, "\u25A0"));

        loginAs(bob);
        EMMessage got = conversationOf(id(alice)).get(0);
        assertEquals(EMMessage.Type.VOICE, got.getType());
        assertEquals(3, ((EMVoiceMessageBody) got.getBody()).getLength());
    }

    @Test
    public void e5VoiceButtonIsHiddenForPlainGroupMembersAndShortRecordingsAreDropped() throws Exception {
        friends();
        group(bob, "team", alice);
        MainXActivity main = signInAlice();
        ChatActivity team = groupChat(main, "team");
        assertTrue(waitFor(() -> viewWithText(input(team), "语音") == null));

        ChatActivity chat = chatFromProfile(main, id(bob));
        clickText(chat, "语音");
        View talk = viewWithText(input(chat), "按住 说话");
        talk.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 10));
        talk.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 10));
        settle();
        assertEquals("录音时间太短", toast());
        assertEquals(0, count(chat, EMMessage.Type.VOICE));
    }

    // ------------------------------------------------------------------ E6 gallery

    @Test
    public void e6PictureFromTheGalleryIsCompressedAndSent() throws Exception {
        friends();
        File original = photo(Environment.DIRECTORY_PICTURES, "beach.jpg", 600);
        MainXActivity main = signInAlice();
        ChatActivity chat = chatFromProfile(main, id(bob));
        extendItem(chat, "相册");
        pickInGallery(chat, "beach.jpg");

        EMMessage image = lastShown(chat, EMMessage.Type.IMAGE);
        File sent = new File(((EMImageMessageBody) image.getBody()).getLocalUrl());
        assertTrue(sent.getPath(), sent.getName().startsWith("luban_"));
        assertTrue(sent.length() < original.length());
        assertFalse(((EMImageMessageBody) image.getBody()).isSendOriginalImage());
        assertNotNull(((EMFileMessageBody) image.getBody()).getRemoteUrl());
    }

    @Test
    public void e6VideoFromTheGalleryIsCompressedAndSentWithItsLength() throws Exception {
        friends();
        video(Environment.DIRECTORY_DCIM, "clip.mp4", 5000);
        MainXActivity main = signInAlice();
        ChatActivity chat = chatFromProfile(main, id(bob));
        extendItem(chat, "相册");
        pickInGallery(chat, "clip.mp4");

        EMMessage video = lastShown(chat, EMMessage.Type.VIDEO);
        EMVideoMessageBody body = (EMVideoMessageBody) video.getBody();
        assertEquals(5000, body.getDuration());
        assertTrue(new File(body.getLocalThumb()).length() > 0);
        assertNotNull(viewWithText(row(chat, video), "0:05"));
    }

    @Test
    public void e6GalleryRefusesPicturesOver10MbAndVideosOver11Seconds() throws Exception {
        friends();
        sized(dir(Environment.DIRECTORY_PICTURES), "huge.gif", 11L * 1024 * 1024);
        video(Environment.DIRECTORY_DCIM, "long.mp4", 15000);
        MainXActivity main = signInAlice();
        ChatActivity chat = chatFromProfile(main, id(bob));

        extendItem(chat, "相册");
        pickInGallery(chat, "huge.gif");
        assertEquals("文件不能超过10M", toast());

        extendItem(chat, "相册");
        pickInGallery(chat, "long.mp4");
        assertEquals("只能发11秒以内视频!", toast());
        assertTrue(shownMessages(chat).isEmpty());
    }

    // ------------------------------------------------------------------ E7 camera

    @Test
    public void e7CameraPhotoAndVideoAreSent() throws Exception {
        friends();
        File snap = photo(Environment.DIRECTORY_DCIM, "snap.jpg", 200);
        video(Environment.DIRECTORY_MOVIES, "rec.mp4", 4000);
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED); // the phone's storage
        MainXActivity main = signInAlice();
        ChatActivity chat = chatFromProfile(main, id(bob));

        extendItem(chat, "拍照");
        Intent started = next(chat);
        assertEquals(VideoCameraActivity.class.getName(), started.getComponent().getClassName());
        VideoCameraActivity camera = open(VideoCameraActivity.class, started);
        clickText(camera, "[照片] snap.jpg");
        assertEquals(61, shadowOf(camera).getResultCode());
        deliver(chat, started, camera);
        EMMessage image = lastShown(chat, EMMessage.Type.IMAGE);
        assertEquals(snap.getAbsolutePath(), ((EMImageMessageBody) image.getBody()).getLocalUrl());

        extendItem(chat, "拍照");
        started = next(chat);
        camera = open(VideoCameraActivity.class, started);
        clickText(camera, "[视频] rec.mp4");
        assertEquals(62, shadowOf(camera).getResultCode());
        deliver(chat, started, camera);
        EMMessage video = lastShown(chat, EMMessage.Type.VIDEO);
        assertEquals(4000, ((EMVideoMessageBody) video.getBody()).getDuration());
        assertNotNull(viewWithText(row(chat, video), "0:04"));
    }

    // ------------------------------------------------------------------ E8 files

    @Test
    public void e8FileFromThePickerIsSent() throws Exception {
        friends();
        File doc = new File(dir(Environment.DIRECTORY_DOWNLOADS), "notes.txt");
        try (FileOutputStream out = new FileOutputStream(doc)) {
            out.write("meeting at ten".getBytes());
        }
        MainXActivity main = signInAlice();
        ChatActivity chat = chatFromProfile(main, id(bob));
        extendItem(chat, "文件");
        Intent started = next(chat);
        assertEquals(Intent.ACTION_GET_CONTENT, started.getAction());
        shadowOf(chat).receiveResult(started, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(doc)));

        EMMessage file = lastShown(chat, EMMessage.Type.FILE);
        assertEquals("notes.txt", ((EMFileMessageBody) file.getBody()).getFileName());
        assertNotNull(viewWithText(row(chat, file), "notes.txt"));
        loginAs(bob);
        assertEquals(EMMessage.Type.FILE, conversationOf(id(alice)).get(0).getType());
    }

    @Test
    public void e8ApkAndFilesOver10MbAreRefused() throws Exception {
        friends();
        File downloads = dir(Environment.DIRECTORY_DOWNLOADS);
        File apk = sized(downloads, "game.apk", 2048);
        File big = sized(downloads, "movie.bin", 10L * 1024 * 1024 + 1);
        MainXActivity main = signInAlice();
        ChatActivity chat = chatFromProfile(main, id(bob));

        extendItem(chat, "文件");
        shadowOf(chat).receiveResult(next(chat), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(apk)));
        settle();
        assertEquals("不支持apk文件发送", toast());

        extendItem(chat, "文件");
        shadowOf(chat).receiveResult(next(chat), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(big)));
        settle();
        assertEquals("文件不能超过10M", toast());
        assertTrue(shownMessages(chat).isEmpty());
    }

    @Test
    public void e8FilesAreBlockedWhileTheGroupIsMuted() throws Exception {
        friends();
        String gid = group(bob, "quiet", alice);
        assertEquals("200", send(RequestBuilderUtil.requestGroupSheild(token(bob), gid)).getString("code"));
        MainXActivity main = signInAlice();
        ChatActivity team = groupChat(main, "quiet");
        assertTrue(waitFor(() -> input(team).isOpenGroup()));
        // the input bar offers no "+" while muted; an item of a panel left open is refused
        assertNull(viewWithText(input(team), "+"));
        tapItem(team, "文件");
        assertEquals("您现在被禁言了", toast());
        nothingStarted(team);
    }

    // ------------------------------------------------------------------ E9 location

    @Test
    public void e9LocationFromTheMapScreenIsSent() throws Exception {
        friends();
        MainXActivity main = signInAlice();
        ChatActivity chat = chatFromProfile(main, id(bob));
        extendItem(chat, "位置");
        Intent started = next(chat);
        assertEquals(BaiduMapXActivity.class.getName(), started.getComponent().getClassName());
        nothingStarted(chat);
        BaiduMapXActivity map = open(BaiduMapXActivity.class, started);
        List<android.widget.EditText> fields = all(map.getWindow().getDecorView(), android.widget.EditText.class);
        fields.get(0).setText("31.2304");
        fields.get(1).setText("121.4737");
        clickText(map, "发送");
        assertEquals("请输入地址", toast());
        assertFalse(map.isFinishing());
        fields.get(2).setText("上海市人民广场");
        clickText(map, "发送");
        deliver(chat, started, map);

        EMMessage location = lastShown(chat, EMMessage.Type.LOCATION);
        EMLocationMessageBody body = (EMLocationMessageBody) location.getBody();
        assertEquals("上海市人民广场", body.getAddress());
        assertEquals(31.2304, body.getLatitude(), 1e-6);
        assertEquals(121.4737, body.getLongitude(), 1e-6);
    }

    @Test
    public void e9AResultWithoutAnAddressIsRefused() throws Exception {
        friends();
        MainXActivity main = signInAlice();
        ChatActivity chat = chatFromProfile(main, id(bob));
        extendItem(chat, "位置");
        shadowOf(chat).receiveResult(next(chat), Activity.RESULT_OK,
                new Intent().putExtra("latitude", 1.0).putExtra("longitude", 2.0).putExtra("address", ""));
        settle();
        assertEquals("无法获取到你的位置信息", toast());
        assertTrue(shownMessages(chat).isEmpty());
    }

    // ------------------------------------------------------------------ E20 chat background

    static String backgroundOnServer(String target) throws Exception {
        Map<String, String> params = new HashMap<>();
        params.put("token", token(alice));
        params.put("target_id", target);
        return send(RequestBuilderUtil.requestCreate(token(alice), "api/user/getChatBackground", params)).getString("data");
    }

    @Test
    public void e20FriendChatBackgroundIsUploadedSavedAndShown() throws Exception {
        friends();
        photo(Environment.DIRECTORY_PICTURES, "sky.jpg", 300);
        MainXActivity main = signInAlice();
        ChatActivity chat = chatFromProfile(main, id(bob));
        ((View) field(field(fragment(chat), "titleBar"), "rightLayout")).performClick();
        UserProfileXActivity profile = to(chat, UserProfileXActivity.class);
        assertTrue(waitFor(() -> field(profile, "dataBean") != null));
        profile.findViewById(R.id.iv_add_headerview).performClick();
        UserSetActivity set = to(profile, UserSetActivity.class);
        assertTrue(waitFor(() -> field(set, "dataBean") != null));
        set.findViewById(R.id.rl_switch_backfground).performClick();
        clickUp(viewWithText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "从相册选择"));
        pickInGallery(set, "sky.jpg");
        assertTrue(waitFor(() -> "设置成功".equals(toast())));

        String url = backgroundOnServer(id(bob));
        assertTrue(url, url.contains("files/"));
        assertEquals(url, ImgChatManager.getFromCache(id(bob), 1).getBgImgUrl());

        // back in the chat, it is shown behind the messages
        backTo(chat);
        ImageView bg = chat.findViewById(R.id.iv_background);
        assertTrue(waitFor(() -> bg.getDrawable() != null));
    }

    @Test
    public void e20GroupChatBackgroundIsSavedForTheGroup() throws Exception {
        friends();
        String gid = group(alice, "family", bob);
        photo(Environment.DIRECTORY_PICTURES, "tree.jpg", 300);
        MainXActivity main = signInAlice();
        ChatActivity team = groupChat(main, "family");
        ((View) field(field(fragment(team), "titleBar"), "rightLayout")).performClick();
        GroupDetailsXActivity details = to(team, GroupDetailsXActivity.class);
        settle();
        details.findViewById(R.id.line_groupinfo_background).performClick();
        clickUp(viewWithText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "从相册选取图片"));
        pickInGallery(details, "tree.jpg");
        assertTrue(waitFor(() -> "设置成功".equals(toast())));

        String url = backgroundOnServer(gid);
        assertTrue(url, url.contains("files/"));
        assertEquals(url, ImgChatManager.getFromCache(gid, 2).getBgImgUrl());
    }

    // ------------------------------------------------------------------ E26 video player

    @Test
    public void e26ReceivedVideoPlaysFullScreenAndIsSaved() throws Exception {
        friends();
        File clip = video(Environment.DIRECTORY_MOVIES, "party.mp4", 6000);
        File thumb = photo(Environment.DIRECTORY_PICTURES, "party.jpg", 80);
        EMService.sendMessageAs(id(bob), EMMessage.createVideoSendMessage(clip.getAbsolutePath(), thumb.getAbsolutePath(), 6000, id(alice)));
        MainXActivity main = signInAlice();
        ChatActivity chat = chatFromProfile(main, id(bob));
        EMMessage received = lastShown(chat, EMMessage.Type.VIDEO);
        clickUp(viewWithText(row(chat, received), "\u25B6"));

        VideoActivity player = to(chat, VideoActivity.class);
        MyJzvdStd view = player.findViewById(R.id.jz_video);
        String playing = view.jzDataSource.getCurrentUrl().toString();
        assertTrue(playing, new File(playing).isFile());

        clickText(player, "保存");
        assertTrue(waitFor(() -> toast() != null && toast().startsWith("保存成功:")));
        File saved = new File(toast().substring("保存成功:".length()));
        assertEquals(new File(Environment.getExternalStorageDirectory(), "jpzim/downvideo"), saved.getParentFile());
        assertTrue(saved.getName().endsWith(".mp4"));
        assertEquals(clip.length(), saved.length());
    }

    // ------------------------------------------------------------------ K1 / K2 / K3 calls

    @Test
    public void k1VoiceCallFromTheChatAndFromTheProfile() throws Exception {
        friends();
        MainXActivity main = signInAlice();
        ChatActivity chat = chatFromProfile(main, id(bob));
        extendItem(chat, "语音通话");
        VoiceNewCallHXActivity call = to(chat, VoiceNewCallHXActivity.class);
        assertEquals(id(bob), call.getIntent().getStringExtra("username"));
        assertFalse(call.getIntent().getBooleanExtra("isComingCall", true));
        assertNotNull(viewWithText(call.getWindow().getDecorView(), "bob"));
        clickText(call, "挂断");
        assertTrue(call.isFinishing());

        UserProfileXActivity.lauch(main, id(bob));
        UserProfileXActivity profile = to(main, UserProfileXActivity.class);
        profile.findViewById(R.id.ll_send_video).performClick();
        VoiceNewCallHXActivity second = to(profile, VoiceNewCallHXActivity.class);
        assertEquals(id(bob), second.getIntent().getStringExtra("username"));
    }

    @Test
    public void k1CallsNeedTheChatServiceConnected() throws Exception {
        friends();
        MainXActivity main = signInAlice();
        ChatActivity chat = chatFromProfile(main, id(bob));
        EMService.disconnect(EMError.GENERAL_ERROR);
        extendItem(chat, "语音通话");
        assertEquals("未连接到服务器", toast());
        nothingStarted(chat);
    }

    @Test
    public void k2VideoCallHandlerOpensTheVideoCallScreen() throws Exception {
        friends();
        MainXActivity main = signInAlice();
        ChatActivity chat = chatFromProfile(main, id(bob));
        fragment(chat).startVideoCall();
        VideoNewCallHXActivity call = to(chat, VideoNewCallHXActivity.class);
        assertEquals(id(bob), call.getIntent().getStringExtra("username"));
        clickText(call, "挂断");
        EMMessage record = conversationOf(id(bob)).get(0);
        assertTrue(record.getBooleanAttribute("is_video_call", false));
    }

    @Test
    public void k3CallRecordsAreShownAndCannotBeCopiedForwardedOrDeletedForAll() throws Exception {
        friends();
        MainXActivity main = signInAlice();
        ChatActivity chat = chatFromProfile(main, id(bob));
        extendItem(chat, "语音通话");
        clickText(to(chat, VoiceNewCallHXActivity.class), "挂断");

        ChatActivity again = chat;
        backTo(chat);
        EMMessage record = lastShown(again, EMMessage.Type.TXT);
        assertTrue(record.getBooleanAttribute("is_voice_call", false));
        View row = row(again, record);
        assertNotNull(viewWithText(row, "\u260E"));
        assertNotNull(viewWithText(row, "已取消"));

        // long press: neither copy nor forward nor recall
        View bubble = viewWithText(row, "已取消");
        while (!bubble.isLongClickable()) {
            bubble = (View) bubble.getParent();
        }
        bubble.performLongClick();
        settle();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        List<String> items = new ArrayList<>();
        ViewGroup bar = (ViewGroup) popup.getContentView();
        for (int i = 0; i < bar.getChildCount(); i++) {
            if (bar.getChildAt(i) instanceof TextView) {
                items.add(((TextView) bar.getChildAt(i)).getText().toString());
            }
        }
        assertEquals(Arrays.asList("多选", "删除"), items);

        // multi-select: forwarding a call record is refused
        viewWithText(popup.getContentView(), "多选").performClick();
        settle();
        row(again, record).performClick();
        again.findViewById(R.id.tv_forward_selected).performClick();
        assertEquals("不支持转发语音电话", toast());
        nothingStarted(again);
    }

    @Test
    public void k3DeletingACallRecordRemovesItHereOnlyWithoutAsking() throws Exception {
        friends();
        MainXActivity main = signInAlice();
        ChatActivity chat = chatFromProfile(main, id(bob));
        extendItem(chat, "语音通话");
        clickText(to(chat, VoiceNewCallHXActivity.class), "挂断");
        ChatActivity again = chat;
        backTo(chat);
        EMMessage record = lastShown(again, EMMessage.Type.TXT);
        View bubble = viewWithText(row(again, record), "已取消");
        while (!bubble.isLongClickable()) {
            bubble = (View) bubble.getParent();
        }
        android.app.Dialog before = ShadowDialog.getLatestDialog();
        bubble.performLongClick();
        settle();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        viewWithText(popup.getContentView(), "删除").performClick();
        assertTrue(waitFor(() -> shownMessages(again).isEmpty()));
        assertEquals(before, ShadowDialog.getLatestDialog());
        assertTrue(conversationOf(id(bob)).isEmpty());
    }
}
