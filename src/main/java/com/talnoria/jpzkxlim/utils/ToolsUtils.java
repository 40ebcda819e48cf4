package com.talnoria.jpzkxlim.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.ViewConfiguration;
import android.widget.Toast;

import com.hyphenate.chatuidemo.DemoHelper;
import com.hyphenate.chatuidemo.cache.UserCacheManager;
import com.talnoria.jpzkxlim.ApiConstValue;
import com.talnoria.jpzkxlim.activity.AddContXActivity;
import com.talnoria.jpzkxlim.activity.WeLoginActivity;
import com.talnoria.jpzkxlim.bean.ContXBean;
import com.talnoria.jpzkxlim.bean.GroupUserListBean;
import com.talnoria.jpzkxlim.bean.MemberXBean;
import com.talnoria.jpzkxlim.service.RequestBuilderUtil;
import com.talnoria.jpzkxlim.service.RequestService;
import com.xheng.country.Cn2Spell;

import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.regex.Pattern;

/**
 * Static helpers shared by the screens.
 */
public class ToolsUtils {

    private static final String TAG = "ToolsUtils";

    /** Broadcast MainXActivity turns into the "signed in elsewhere" dialog and a logout. */
    private static final String ACTION_TOKEN_EXPIRED = "MainHXActivity.ExitTokenLogon";
    /** Broadcast on which MainXActivity finishes itself. */
    private static final String ACTION_EXIT_MAIN = "MainHXActivity.Exitlogon";
    /** The welcome screen, named here so this class does not pull the screens into its build. */

    /** Mainland mobile numbers: 11 digits starting with 1 and a second digit 3-9. */
    private static final Pattern PHONE = Pattern.compile("^1[3-9]\\d{9}$");

    public interface OnCallback {
        void onSuccess(String url);

        void onError();
    }

    // ------------------------------------------------------------------ session

    private static long lastOverdue;

    /**
     * The server answered "502" (token expired) to a screen: the token and the chat session are
     * dropped and the welcome screen opens as a new task, closing every other screen. Repeats
     * within 2 s (several replies failing at once) do nothing.
     */
    public static void overdueLogin(Context context) {
        synchronized (ToolsUtils.class) {
            long now = System.currentTimeMillis();
            if (now - lastOverdue < 2000) {
                return;
            }
            lastOverdue = now;
        }
        Context app = context.getApplicationContext();
        ShareTokenUtils.setCleanToken(app);
        DemoHelper.getInstance().logout(false, null);
        Intent intent = new Intent(app, WeLoginActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        app.startActivity(intent);
    }

    /**
     * The same case from background work: the token is dropped and the main screen is told, which
     * shows its logged-out dialog, signs out and opens the welcome screen.
     */
    public static void noticeOverdue(Context context) {
        ShareTokenUtils.setCleanToken(context);
        context.sendBroadcast(new Intent(ACTION_TOKEN_EXPIRED));
    }

    /**
     * After a logout started the welcome screen: closes the main screen behind it.
     */
    public static void setMainHome(Activity activity) {
        activity.sendBroadcast(new Intent(ACTION_EXIT_MAIN));
    }

    // ------------------------------------------------------------------ click guards

    private static long lastFastClick;
    private static long lastChatClick;
    private static long lastMsgClick;
    private static long lastTokenClick;

    /** True unless the previous true answer of the same guard was less than minGap ms ago. */
    private static boolean pass(long last, long minGap) {
        return System.currentTimeMillis() - last >= minGap;
    }

    /** Button taps: at most one per second. */
    public static synchronized boolean isFastClick() {
        if (pass(lastFastClick, 1000)) {
            lastFastClick = System.currentTimeMillis();
            return true;
        }
        return false;
    }

    /** Chat-screen actions and notices: at most one per 2 s. */
    public static synchronized boolean isChatFastClick() {
        if (pass(lastChatClick, 2000)) {
            lastChatClick = System.currentTimeMillis();
            return true;
        }
        return false;
    }

    /** Marking all chats read from the tab bar: at most once per second. */
    public static synchronized boolean isMsgClick() {
        if (pass(lastMsgClick, 1000)) {
            lastMsgClick = System.currentTimeMillis();
            return true;
        }
        return false;
    }

    /** The token-expired dialog: at most once per 5 s. */
    public static synchronized boolean isTokenClick() {
        if (pass(lastTokenClick, 5000)) {
            lastTokenClick = System.currentTimeMillis();
            return true;
        }
        return false;
    }

    // ------------------------------------------------------------------ text

    public static boolean isPhone(String phone) {
        return phone != null && PHONE.matcher(phone.trim()).matches();
    }

    public static void showToast(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    /**
     * The sort letter of a name: the first letter of its pinyin spelling, upper case, or "#" when it
     * does not start with a letter.
     */
    private static String initialLetter(String name) {
        if (TextUtils.isEmpty(name)) {
            return "#";
        }
        String spelling = Cn2Spell.getInstance().getSelling(name.trim());
        if (TextUtils.isEmpty(spelling)) {
            return "#";
        }
        char first = Character.toUpperCase(spelling.charAt(0));
        return first >= 'A' && first <= 'Z' ? String.valueOf(first) : "#";
    }

    public static void setUserInitialLetter(ContXBean.DataBean user) {
        user.setInitialLetter(initialLetter(user.getTarget_user_nickname()));
    }

    public static void setGroupInitialLetter(GroupUserListBean.DataBean user) {
        user.setInitialLetter(initialLetter(user.getUser_name()));
    }

    /** Member-list rows: the same rule as setGroupInitialLetter. */
    public static void setGroupInitialLetter1(MemberXBean.DataBean user) {
        setGroupInitialLetter(user);
    }

    // ------------------------------------------------------------------ images and files

    /**
     * Makes sure the folder exists and returns it; "" when it cannot be created or written.
     */
    public static String getImagePath(String path) {
        if (TextUtils.isEmpty(path)) {
            return "";
        }
        File dir = new File(path);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.isDirectory() && dir.canWrite() ? path : "";
    }

    /**
     * The image file decoded, or null when it is missing or unreadable.
     */
    public static Bitmap getFilePathUri(String path, Context context) {
        if (TextUtils.isEmpty(path) || !new File(path).isFile()) {
            return null;
        }
        return BitmapFactory.decodeFile(path);
    }

    /**
     * Copies the file, creating the target's folder; failures are printed.
     */
    public static void copy(File from, File to) {
        File parent = to.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new FileInputStream(from);
            out = new FileOutputStream(to);
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            close(in);
            close(out);
        }
    }

    private static void close(java.io.Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException ignored) {
            }
        }
    }

    /**
     * Uploads the image to the backend (multipart POST of api/common/upload) and gives the URL it
     * stores the file under; the callers then send that URL as portrait / group_portrait /
     * img_path / phiz_name. A missing file, a failed request or a non-200 reply gives onError.
     * Callbacks run on the main thread.
     */
    public static void upImg(Context context, String path, final OnCallback callback) {
        final File file = TextUtils.isEmpty(path) ? null : new File(path);
        if (file == null || !file.isFile()) {
            callback.onError();
            return;
        }
        final Context app = context.getApplicationContext();
        RequestService.Request req = new RequestService.Request();
        req.reqMethod = 1;
        req.params = new RequestParams(ApiConstValue.BASE_URL + "api/common/upload");
        req.params.setMultipart(true);
        req.params.addBodyParameter("token", ShareTokenUtils.getToken(app));
        req.params.addBodyParameter("file", file);
        RequestService.getInstance(app).requestData(req, new Callback.CacheCallback<String>() {
            @Override
            public void onSuccess(String json) {
                try {
                    JSONObject reply = new JSONObject(json);
                    String url = reply.optString("data");
                    if ("200".equals(reply.optString("code")) && !TextUtils.isEmpty(url)) {
                        callback.onSuccess(url);
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                LogUtils.apiError(app, TAG, json, null);
                callback.onError();
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                LogUtils.apiError(app, TAG, String.valueOf(ex), ex);
                callback.onError();
            }

            @Override
            public void onCancelled(CancelledException cex) {
                callback.onError();
            }

            @Override
            public void onFinished() {
            }

            @Override
            public boolean onCache(String result) {
                return false;
            }
        });
    }

    // ------------------------------------------------------------------ server helpers

    /**
     * Joins the signed-in user to the group of a scanned QR code (api/groupUser/addOneLinshi).
     * "200" gives onCompleted; "502" ends the session (overdueLogin); any other reply toasts its
     * message and gives onError, as does a failed request.
     */
    public static void addGroupid(Context context, String groupId, final AddContXActivity.AddCallback callback) {
        final Context app = context.getApplicationContext();
        String token = ShareTokenUtils.getToken(app);
        if (TextUtils.isEmpty(token) || TextUtils.isEmpty(groupId)) {
            callback.onError();
            return;
        }
        RequestService.getInstance(app).requestData(RequestBuilderUtil.requestAddGroupid(token, groupId),
                new Callback.CacheCallback<String>() {
                    @Override
                    public void onSuccess(String json) {
                        try {
                            JSONObject reply = new JSONObject(json);
                            String code = reply.optString("code");
                            if ("200".equals(code)) {
                                callback.onCompleted();
                                return;
                            }
                            showToast(app, reply.optString("message"));
                            if ("502".equals(code)) {
                                overdueLogin(app);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        callback.onError();
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        LogUtils.apiError(app, TAG, String.valueOf(ex), ex);
                        callback.onError();
                    }

                    @Override
                    public void onCancelled(CancelledException cex) {
                        callback.onError();
                    }

                    @Override
                    public void onFinished() {
                    }

                    @Override
                    public boolean onCache(String result) {
                        return false;
                    }
                });
    }

    /**
     * Refreshes the cached name, avatar and account number of a user from the server.
     */
    public static void upFriendid(Context context, String userId) {
        UserCacheManager.upUseridData(userId, null);
    }

    // ------------------------------------------------------------------ device

    /** Whether the device shows an on-screen navigation bar. */
    public static boolean hasNavBar(Context context) {
        Resources res = context.getResources();
        int id = res.getIdentifier("config_showNavigationBar", "bool", "android");
        if (id > 0) {
            return res.getBoolean(id);
        }
        return !ViewConfiguration.get(context).hasPermanentMenuKey()
                && !KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK);
    }

    /** The navigation bar height in px; 0 when the system does not define it. */
    public static int getNavigationBarHeight(Context context) {
        Resources res = context.getResources();
        int id = res.getIdentifier("navigation_bar_height", "dimen", "android");
        return id > 0 ? res.getDimensionPixelSize(id) : 0;
    }

    public static float dp2px(Context context, int dp) {
        return dp * context.getResources().getDisplayMetrics().density;
    }

    /** Opens the system settings page of this app (to grant permissions by hand). */
    public static void goToSetting(Activity activity) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", activity.getPackageName(), null));
        activity.startActivity(intent);
    }
}
