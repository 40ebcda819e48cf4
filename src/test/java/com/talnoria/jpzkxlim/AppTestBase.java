package com.talnoria.jpzkxlim;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chatuidemo.DemoHelper;
import com.hyphenate.chatuidemo.cache.SqliteHelper;
import com.hyphenate.chatuidemo.db.DemoDBManager;
import com.hyphenate.chatuidemo.ui.ChatActivity;
import com.talnoria.jpzkxlim.activity.SplashActivity;
import com.talnoria.jpzkxlim.bean.LoginBean;
import com.talnoria.jpzkxlim.bean.SendSmsBean;
import com.talnoria.jpzkxlim.cache.GroupCacheUtil;
import com.talnoria.jpzkxlim.cache.NoDisturbSharedPrefUtils;
import com.talnoria.jpzkxlim.service.RequestBuilderUtil;
import com.talnoria.jpzkxlim.service.RequestService;
import com.talnoria.jpzkxlim.utils.AppManager;
import com.talnoria.jpzkxlim.utils.ShareTokenUtils;
import com.talnoria.jpzkxlim.utils.SharedPreferencesUtils;
import com.talnoria.jpzkxlim.utils.ToolsUtils;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.xutils.common.Callback;
import org.xutils.common.task.PriorityExecutor;
import org.xutils.http.HttpTask;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.Predicate;

import backend.BackendServer;

/**
 * Shared set-up of the job tests: a fresh app with the backend stand-in in this JVM, and the steps a user
 * takes from the app's start (launcher, welcome, login) to the screen of a job. The backend keeps running
 * from test to test (its state is reset), so that requests a screen left in flight are still answered
 * instead of holding the HTTP client's threads.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    @Before
    public void freshApp() throws Exception {
        for (Class<?> single : new Class<?>[]{SqliteHelper.class, SharedPreferencesUtils.class, NoDisturbSharedPrefUtils.class, GroupCacheUtil.class}) {
            Field instance = single.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        Field activities = AppManager.class.getDeclaredField("activities");
        activities.setAccessible(true);
        ((List<?>) activities.get(AppManager.getAppManager())).clear();
        clearClickGuards();
        ChatActivity.activityInstance = null;
        // Screens of earlier tests must not hear this test's local broadcasts.
        Field broadcasts = LocalBroadcastManager.class.getDeclaredField("mInstance");
        broadcasts.setAccessible(true);
        broadcasts.set(null, null);
        // Nor their EventBus events (the main screen counts a mute down on 819).
        Field bus = EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        bus.set(null, null);
        DemoDBManager.getInstance().closeDB();
        BackendServer.reset();
        ApiConstValue.useLocalPort(BackendServer.start(0));
        // The reset also dropped the chat listeners the app registered at its start: register them again.
        Field appContext = DemoHelper.class.getDeclaredField("appContext");
        appContext.setAccessible(true);
        appContext.set(DemoHelper.getInstance(), null);
        DemoHelper.getInstance().init(RuntimeEnvironment.getApplication());
    }

    /** Forgets ToolsUtils' repeat-tap and token guards, so that the next tap counts as a new one. */
    public static void clearClickGuards() throws Exception {
        for (String guard : new String[]{"lastOverdue", "lastFastClick", "lastChatClick", "lastMsgClick", "lastTokenClick"}) {
            Field field = ToolsUtils.class.getDeclaredField(guard);
            field.setAccessible(true);
            field.setLong(null, 0L);
        }
    }

    /** Runs the main looper, letting background work (HTTP answers) arrive, until the condition holds. */
    public static boolean waitUntil(Callable<Boolean> condition) throws Exception {
        return poll(condition, Duration.ZERO, 10000);
    }

    /** Runs the main looper, its clock moved on by step each round, until the condition holds or the time is up. */
    private static boolean poll(Callable<Boolean> condition, Duration step, long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(step);
            if (condition.call()) {
                return true;
            }
            Thread.sleep(5);
        }
        return false;
    }

    /**
     * Like waitUntil, but lets the main looper's clock move on too, so that delayed work of the
     * screens (the chat's 100-600 ms posts) runs while the backend answers.
     */
    public static boolean waitFor(Callable<Boolean> condition) throws Exception {
        return poll(condition, Duration.ofMillis(50), 10000);
    }

    /**
     * A request's cache check waits for the main thread to answer it, and a check left pending when a
     * test ends is dropped with the main looper, which would hold its client thread for good.
     */
    @After
    public void answerPending() throws Exception {
        answered();
    }

    /** Runs the main looper until every request sent so far is answered and its answer handled. */
    public static boolean answered() throws Exception {
        // Requests with a CacheCallback (all of RequestService's) run on CACHE_EXECUTOR, the others on HTTP_EXECUTOR.
        List<ThreadPoolExecutor> pools = new ArrayList<>();
        for (String name : new String[] {"HTTP_EXECUTOR", "CACHE_EXECUTOR"}) {
            Field executor = HttpTask.class.getDeclaredField(name);
            executor.setAccessible(true);
            pools.add(((PriorityExecutor) executor.get(null)).getThreadPoolExecutor());
        }
        Callable<Boolean> quiet = () -> pools.stream().allMatch(pool -> pool.getActiveCount() == 0 && pool.getQueue().isEmpty())
                && shadowOf(Looper.getMainLooper()).isIdle();
        return waitUntil(() -> {
            if (!quiet.call()) {
                return false;
            }
            Thread.sleep(20); // a task just taken from the queue is not yet counted as active
            return quiet.call();
        });
    }

    /** Lets pending and delayed work run for a short while. */
    public static void settle() throws Exception {
        poll(() -> false, Duration.ofMillis(50), 300);
    }

    /** A field of the object, declared in its class or a super class. */
    public static Object field(Object owner, String name) throws Exception {
        for (Class<?> c = owner.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(owner);
            } catch (NoSuchFieldException e) {
                // try the super class
            }
        }
        throw new NoSuchFieldException(name);
    }

    /** Lets pending work run for a short while. */
    public static void idle() throws Exception {
        poll(() -> false, Duration.ZERO, 300);
    }

    /** Drops the system screens the main screen asks for (battery optimisation settings), which are not the app's. */
    public static void skipSystemScreens() {
        Intent next;
        while ((next = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity()) != null && next.getComponent() == null) {
            shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
    }

    /** The next activity this one started, waiting for it (null when none comes). */
    public static Intent nextStarted(Activity activity) throws Exception {
        final Intent[] next = new Intent[1];
        waitUntil(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    /** Like nextStarted, but passes over system screens (permission and battery prompts name no component). */
    public static Intent nextAppScreen(Activity activity) throws Exception {
        Intent next = nextStarted(activity);
        while (next != null && next.getComponent() == null) {
            next = nextStarted(activity);
        }
        return next;
    }

    /** Creates an activity and, unless it finished in onCreate as a device would honour, shows it. */
    public static <T extends Activity> T open(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).create();
        if (!controller.get().isFinishing()) {
            controller.start().postCreate(null).resume().visible();
        }
        return controller.get();
    }

    /** Opens the screen that the activity started, asserting that it is of the expected type. */
    public static <T extends Activity> T follow(Activity from, Class<T> expected) throws Exception {
        Intent next = nextAppScreen(from);
        assertNotNull("no screen started from " + from.getClass().getSimpleName(), next);
        assertEquals(expected.getName(), next.getComponent().getClassName());
        return open(expected, next);
    }

    /** Starts the launcher and follows each started screen to the first one that stays. */
    public static Activity launch() throws Exception {
        Activity activity = open(SplashActivity.class, null);
        Intent next;
        while ((next = nextAppScreen(activity)) != null) {
            activity = open(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next);
            if (!activity.isFinishing()) {
                break;
            }
        }
        return activity;
    }

    /** The first visible view under root, itself included, that matches (a hidden view hides what it holds). */
    public static View first(View root, Predicate<View> match) {
        if (root.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (match.test(root)) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = first(((ViewGroup) root).getChildAt(i), match);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The visible views of a type under root, in layout order. */
    public static <T extends View> List<T> all(View root, Class<T> type) {
        List<T> out = new ArrayList<>();
        if (root.getVisibility() != View.VISIBLE) {
            return out;
        }
        if (type.isInstance(root)) {
            out.add(type.cast(root));
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                out.addAll(all(((ViewGroup) root).getChildAt(i), type));
            }
        }
        return out;
    }

    /** The first visible view showing exactly this text. */
    public static View viewWithText(View root, String text) {
        return first(root, v -> v instanceof TextView && text.contentEquals(((TextView) v).getText()));
    }

    /** The first visible view of this type under root, itself included. */
    public static <T extends View> T find(View root, Class<T> type) {
        return type.cast(first(root, type::isInstance));
    }

    public static void clickText(Activity activity, String text) {
        View view = viewWithText(activity.getWindow().getDecorView(), text);
        assertNotNull("no view shows \"" + text + "\"", view);
        view.performClick();
    }

    public static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** Sends a request the way the screens do and waits on the main looper for the answer. */
    public static JSONObject send(RequestService.Request req) throws Exception {
        final String[] body = new String[1];
        RequestService.getInstance(MyApplication.getContext()).requestData(req, new Callback.CacheCallback<String>() {
            @Override
            public void onSuccess(String result) {
                body[0] = result;
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                body[0] = "{\"code\":\"error\",\"message\":\"" + ex + "\"}";
            }

            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onFinished() {
            }

            @Override
            public boolean onCache(String result) {
                return false;
            }
        });
        waitUntil(() -> body[0] != null);
        return new JSONObject(body[0]);
    }

    /** Signs a mobile number in by SMS code on the backend (creating the account) and returns the reply. */
    public static LoginBean smsLogin(String mobile) throws Exception {
        JSONObject sent = send(RequestBuilderUtil.requestsendSms(mobile, "86"));
        SendSmsBean sms = new Gson().fromJson(sent.toString(), SendSmsBean.class);
        JSONObject verified = send(RequestBuilderUtil.requestVerifySms(sms.getData(), BackendServer.lastSmsCode(mobile)));
        assertEquals("200", verified.getString("code"));
        JSONObject login = send(RequestBuilderUtil.requestNewLogin("2", mobile, ""));
        assertEquals("200", login.getString("code"));
        return new Gson().fromJson(login.toString(), LoginBean.class);
    }

    /** An account on the backend with a password and a name, as another user would have made it. */
    public static LoginBean signUp(String mobile, String password, String name) throws Exception {
        LoginBean login = smsLogin(mobile);
        String token = login.getData().getToken();
        assertEquals("200", send(RequestBuilderUtil.requestSetPass(token, password)).getString("code"));
        assertEquals("200", send(RequestBuilderUtil.requestUpName(token, name)).getString("code"));
        return login;
    }

    /** A chat session and a stored token, as a device keeps them after an earlier sign-in. */
    public static void signedInBefore(String mobile) throws Exception {
        LoginBean login = smsLogin(mobile);
        ShareTokenUtils.putToken(MyApplication.getContext(), login.getData().getToken());
        ShareTokenUtils.putUserId(MyApplication.getContext(), login.getData().getUsername());
        EMClient.getInstance().login(login.getData().getUsername(), login.getData().getPassword(), new EMCallBack() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onError(int code, String error) {
            }

            @Override
            public void onProgress(int progress, String status) {
            }
        });
    }

    /** Logs the chat service in as another user (one user at a time). */
    public static void loginAs(LoginBean user) throws Exception {
        final boolean[] done = new boolean[1];
        EMClient.getInstance().login(user.getData().getUsername(), user.getData().getPassword(), new EMCallBack() {
            @Override
            public void onSuccess() {
                done[0] = true;
            }

            @Override
            public void onError(int code, String error) {
                throw new AssertionError(error);
            }

            @Override
            public void onProgress(int progress, String status) {
            }
        });
        assertTrue(waitFor(() -> done[0]));
    }

    /** From the app's start: welcome screen, password login, main screen. */
    public static MainXActivity signInFromStart(String mobile, String password) throws Exception {
        Activity welcome = launch();
        clickText(welcome, "密码登录");
        Activity login = follow(welcome, com.talnoria.jpzkxlim.activity.LoginXActivity.class);
        type(login, R.id.et_login_mobile, mobile);
        type(login, R.id.et_login_code, password);
        login.findViewById(R.id.btn_xlogin).performClick();
        MainXActivity main = follow(login, MainXActivity.class);
        idle();
        skipSystemScreens();
        return main;
    }
}
