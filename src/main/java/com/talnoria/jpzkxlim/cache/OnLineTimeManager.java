/*
 * Runs a 60-second timer on a caller-supplied Handler. On each tick it either broadcasts a refresh
 * to the main list or checks the currently open chat: the group's ban state or the other user's
 * online time. When no chat is open, it reports the app as online instead. The same singleton
 * offers request helpers that fetch online lists and pinned data, store them through
 * ChatListManager and report back through small callback interfaces. State is a lazily created
 * instance plus static flags. initEnv must run before startTimer, because the tick and every
 * broadcast use the context and handlers it stores, and each request returns early while the
 * context is null.
 */
package com.talnoria.jpzkxlim.cache;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.hyphenate.chatuidemo.cache.ChatListManager;
import com.hyphenate.chatuidemo.cache.GroupWebBean;
import com.hyphenate.chatuidemo.ui.ChatActivity;
import com.talnoria.jpzkxlim.bean.OnLineBean;
import com.talnoria.jpzkxlim.bean.TopDateBean;
import com.talnoria.jpzkxlim.service.RequestBuilderUtil;
import com.talnoria.jpzkxlim.service.RequestService;
import com.talnoria.jpzkxlim.utils.LogUtils;
import com.talnoria.jpzkxlim.utils.ShareTokenUtils;
import com.talnoria.jpzkxlim.utils.ThreadTool;
import com.talnoria.jpzkxlim.utils.ToolsUtils;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;

public class OnLineTimeManager {

    private static final String TAG = "OnLineTimeManager";
    // 锁
    private static final Object LOCK = new Object();
    // 单例模式
    private static volatile OnLineTimeManager Instance = null;
    /**
     * When true, a tick finishes its work but does not post itself again. It is set by setExit and
     * cleared by initEnv and release.
     */
    private static boolean isExit = false;
    /**
     * Cleared by setNetNO. The next tick that has no open chat skips one online report and sets
     * this back to true, so only a single report is lost.
     */
    private static boolean isNet = true;
    /**
     * Picks the tick branch. True broadcasts the main-list refresh, and false checks the open chat
     * or reports the app as online.
     */
    private static volatile boolean isMain = true;
    private Context mContext = null;
    /**
     * 60 * 1000 ms, which is 60 seconds between ticks and also the delay before the first tick.
     */
    private static long interval = 60 * 1000l;
    /**
     * Handler that timerAcess is posted to. It is null until initEnv, so calling startTimer first
     * would fail on the null handler.
     */
    private Handler timerHandler = null;
    /**
     * Handler that sendBrocast posts each broadcast onto, so sendBroadcast runs on that handler's
     * thread.
     */
    private Handler mHandler = null;

    private OnLineTimeManager() {

    }

    // 创建单例
    public static OnLineTimeManager I() {
        synchronized (LOCK) {
            if (Instance == null) {
                Instance = new OnLineTimeManager();
            }
        }
        return Instance;
    }

    /**
     * One timer tick. Removing pending posts of this runnable first leaves at most the copy posted
     * at the end queued. For example, if startTimer ran twice, two copies wait; the first to run
     * removes the other and then posts one again.
     */
    private Runnable timerAcess = new Runnable() {
        @Override
        public void run() {
            timerHandler.removeCallbacks(timerAcess);
            if (isMain) {
                Intent intent = new Intent("MainXActivity.UpOnLineList");
                sendBrocast(intent);
            } else {
                try {
                    // The chat check reads the static ChatActivity.activityInstance. With no open
                    // chat, or an empty target id, the tick falls through to the online report.
                    if (ChatActivity.activityInstance != null && !TextUtils.
                            isEmpty(ChatActivity.activityInstance.getToChatUsername())) {
                        if (ChatActivity.activityInstance.isGroup()) {
                            final String toChatGroupId = ChatActivity.activityInstance.getToChatUsername();
                            getGroupChat(toChatGroupId,
                                    new OnGroupIdServer() {
                                        @Override
                                        public void onDone(GroupWebBean.DataBean groupAdminBean) {
                                            // Only ordinary members (neither admin nor manager)
                                            // get a broadcast, and only while the group is fully
                                            // banned. No broadcast is sent when the ban is off,
                                            // and errors and network failures are ignored.
                                            if (!groupAdminBean.getIsadmin() && !groupAdminBean.getIsmanager()) {
                                                try {
                                                    if (groupAdminBean.getIsallbanned()) {
                                                        Intent intent = new Intent("GroupChat.chatLineIsPrimaryMenu");
                                                        intent.putExtra("groupid", toChatGroupId);
                                                        intent.putExtra("type", "2");
                                                        sendBrocast(intent);
                                                    }
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }

                                            }
                                        }

                                        @Override
                                        public void onError() {

                                        }

                                        @Override
                                        public void onErrorNet() {

                                        }
                                    });
                        } else {
                            final String toChatUserId = ChatActivity.activityInstance.getToChatUsername();
                            // The broadcast carries the server's time text, which is "" when the
                            // server returned none. Errors send nothing.
                            getUserLineTimeChat(toChatUserId,
                                    new OnUserServer() {
                                        @Override
                                        public void onDone(String content) {
                                            Intent intent = new Intent("GroupChat.UserLineTime");
                                            intent.putExtra("userid", toChatUserId);
                                            intent.putExtra("content", content);
                                            sendBrocast(intent);
                                        }

                                        @Override
                                        public void onError() {

                                        }
                                    });
                        }
                    } else {
                        // Runs only when no chat is open. The callbacks are empty, so the result
                        // of the online report is not used here.
                        if (isNet) {
                            setAppOnLine(new OnLineServer() {
                                @Override
                                public void onDone() {

                                }

                                @Override
                                public void onError() {

                                }
                            });
                        } else {
                            isNet = true;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // The next tick is queued whether or not the work above threw, because exceptions are
            // caught inside the else branch. The log line runs in both cases.
            if (!isExit) {
                timerHandler.postDelayed(timerAcess, interval);
            }
            LogUtils.e("计时器", "isMain:" + isMain + "~~~isNet:" + isNet + "~~~isExit:" + isExit);
        }
    };

    /**
     * The first tick runs after one full interval, not at once. A second call before that queues
     * an extra copy, which the first tick removes.
     */
    public void startTimer() {
        Log.e("启动计时器", "startTimer");
        timerHandler.postDelayed(timerAcess, interval);
    }

    /**
     * Resets all three flags to their defaults and stores the context and handlers on the
     * singleton. After setExit, calling this lets ticks reschedule again, but nothing is queued
     * until startTimer is called.
     */
    public static void initEnv(final Context mContext, final Handler timerHandler, final Handler mHandler) {
        isExit = false;
        isNet = true;
        isMain = true;
        OnLineTimeManager.I().mContext = mContext;
        OnLineTimeManager.I().timerHandler = timerHandler;
        OnLineTimeManager.I().mHandler = mHandler;
    }

    /**
     * Resets the flags, including isExit back to false, and drops any queued tick. Exceptions,
     * such as a null timerHandler, are swallowed. The context and handlers stay set, so broadcasts
     * and requests keep working afterwards.
     */
    private void release() {
        LogUtils.d("release", "Null");
        isExit = false;
        isNet = true;
        isMain = true;
        try {
            timerHandler.removeCallbacks(timerAcess);
        } catch (Exception e) {
        }
    }

    public static void releaseHandler() {
        LogUtils.d("main", "release");
        OnLineTimeManager.I().release();
    }

    /**
     * A tick already queued still runs once, and then it stops posting itself.
     */
    public static void setExit() {
        isExit = true;
    }

    public static void setNetNO() {
        isNet = false;
    }

    public static void setMain(boolean isMian) {
        isMain = isMian;
    }

    /**
     * Drops the intent without notice when the context, the handler or the intent is missing. Each
     * call posts a new runnable, so removeCallbacks inside it only affects that same runnable.
     */
    private void sendBrocast(final Intent intent) {
        if (checkContext()) {
            return;
        }
        if (mContext == null || mHandler == null || intent == null) {
            return;
        }
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    mHandler.removeCallbacks(this);
                    mContext.sendBroadcast(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
    }

    // 隐藏人物圆点    MainXActivity.UpOnLineList
    //    单聊 中的在线离线情况  GroupChat.UserLineTime


    public void sendBrocastMsg(Intent intent) {
        sendBrocast(intent);
    }

    public static void reseat() {
    }


    /**
     * onDone receives the time text from the server's data object, or "" when it is empty.
     */
    public interface OnUserServer {
        void onDone(String content);

        void onError();
    }

    /**
     * Returns without calling either callback when the context or the token is missing. Both
     * "time" and "status" are read before anything else happens, so a response missing either one
     * goes to onError with no stored change.
     */
    public void getUserLineTimeChat(final String userId, final OnUserServer ordersServer) {
        if (checkContext()) {
            return;
        }
        final String token = ShareTokenUtils.getToken(mContext);
        if (TextUtils.isEmpty(token)) {
            return;
        }
        RequestService.Request req = RequestBuilderUtil.requestUserLineTime(token, userId);
        RequestService.getInstance(mContext).requestData(req, new Callback.CacheCallback<String>() {
            @Override
            public void onSuccess(String json) {
                LogUtils.d("getUserLineTimeChat", "result:" + json);
                if (!TextUtils.isEmpty(json)) {
                    try {
                        JSONObject jsonObject1 = new JSONObject(json);
                        if ("200".equals(jsonObject1.getString("code"))) {
                            JSONObject dataJson = jsonObject1.getJSONObject("data");
                            String data = dataJson.getString("time");
                            final String status = dataJson.getString("status");
                            if (!TextUtils.isEmpty(status)) {
                                // The online record is updated through ThreadTool. Status "1"
                                // marks the user online, any other non-empty value removes the
                                // record, and an empty status leaves it untouched.
                                ThreadTool.I().executeSafe(new Runnable() {
                                    @Override
                                    public void run() {
                                        if ("1".equals(status)) {
                                            ChatListManager.saveSingleOnLine(userId);
                                        } else {
                                            ChatListManager.deleOnLine(userId);
                                        }
                                    }
                                });

                            }
                            if (!TextUtils.isEmpty(data)) {
                                if (ordersServer != null) {
                                    ordersServer.onDone(data);
                                }
                            } else {
                                if (ordersServer != null) {
                                    ordersServer.onDone("");
                                }
                            }
                        } else {
                            // A non-200 code is passed to LogUtils.apiError with the raw body
                            // before onError is called.
                            LogUtils.apiError(mContext, TAG, json, null);
                            if (ordersServer != null) {
                                ordersServer.onError();
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        if (ordersServer != null) {
                            ordersServer.onError();
                        }
                    }
                } else {
                    if (ordersServer != null) {
                        ordersServer.onError();
                    }
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Log.e("getUserLineTimeChat", "异常:" + ex.toString());
                LogUtils.apiError(mContext, TAG, "getUserLineTimeChat：" + ex.toString(), ex);
                if (ordersServer != null) {
                    ordersServer.onError();
                }
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                if (ordersServer != null) {
                    ordersServer.onError();
                }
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
     * onErrorNet is used only when the request itself fails and no network is connected. Bad or
     * failed responses use onError.
     */
    public interface OnGroupIdServer {
        void onDone(GroupWebBean.DataBean groupBean);

        void onError();

        void onErrorNet();
    }

    /**
     * Same early returns as getUserLineTimeChat. After a "200" code, the whole body is mapped by
     * Gson into GroupWebBean, and a null bean or null data is reported as an error.
     */
    public void getGroupChat(final String groupId, final OnGroupIdServer ordersServer) {
        if (checkContext()) {
            return;
        }
        final String token = ShareTokenUtils.getToken(mContext);
        if (TextUtils.isEmpty(token)) {
            return;
        }
        RequestService.Request req = RequestBuilderUtil.requestGroupDetail(token, groupId);
        RequestService.getInstance(mContext).requestData(req, new Callback.CacheCallback<String>() {
            @Override
            public void onSuccess(String json) {
                LogUtils.d("getGroupChat", "result:" + json);
                if (!TextUtils.isEmpty(json)) {
                    try {
                        JSONObject jsonObject1 = new JSONObject(json);
                        if ("200".equals(jsonObject1.getString("code"))) {
                            Gson gson = new Gson();
                            GroupWebBean loginBean = gson.fromJson(json, GroupWebBean.class);
                            if (loginBean != null && loginBean.getData() != null) {
                                if (ordersServer != null) {
                                    ordersServer.onDone(loginBean.getData());
                                }
                            } else {
                                if (ordersServer != null) {
                                    ordersServer.onError();
                                }
                            }
                        } else {
                            LogUtils.apiError(mContext, TAG, json, null);
                            if (ordersServer != null) {
                                ordersServer.onError();
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        if (ordersServer != null) {
                            ordersServer.onError();
                        }
                    }
                } else {
                    if (ordersServer != null) {
                        ordersServer.onError();
                    }
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Log.e("getGroupChat", "异常:" + ex.toString());
                LogUtils.apiError(mContext, TAG, ex.toString(), ex);
                try {
                    // This separates offline from server failure. An exception inside the check is
                    // also reported as onError.
                    if (isNetworkAvailable(mContext)) {
                        if (ordersServer != null) {
                            ordersServer.onError();
                        }
                    } else {
                        if (ordersServer != null) {
                            ordersServer.onErrorNet();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (ordersServer != null) {
                        ordersServer.onError();
                    }
                }
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                if (ordersServer != null) {
                    ordersServer.onError();
                }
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
     * 判断手机是否有网络
     *
     * @param context
     * @return
     */
    @SuppressLint("MissingPermission")
    private boolean isNetworkAvailable(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cm != null) {
                NetworkInfo[] info = cm.getAllNetworkInfo();
                if (info != null) {
                    for (int i = 0; i < info.length; i++) {
                        if (info[i].getState() == NetworkInfo.State.CONNECTED) {
                            return true;
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public interface OnLineServer {
        void onDone();

        void onError();
    }

    /**
     * Reports the app as online. It only signals onDone for a "200" code and onError otherwise,
     * and it stores nothing locally.
     */
    public void setAppOnLine(final OnLineServer ordersServer) {
        if (checkContext()) {
            return;
        }
        final String token = ShareTokenUtils.getToken(mContext);
        if (TextUtils.isEmpty(token)) {
            return;
        }
        RequestService.Request req = RequestBuilderUtil.requestOnLine(token);
        RequestService.getInstance(mContext).requestData(req, new Callback.CacheCallback<String>() {
            @Override
            public void onSuccess(String json) {
                LogUtils.d("setAppOnLine", "result:" + json);
                if (!TextUtils.isEmpty(json)) {
                    try {
                        JSONObject jsonObject1 = new JSONObject(json);
                        if ("200".equals(jsonObject1.getString("code"))) {
                            if (ordersServer != null) {
                                ordersServer.onDone();
                            }
                        } else {
                            if (ordersServer != null) {
                                ordersServer.onError();
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        if (ordersServer != null) {
                            ordersServer.onError();
                        }
                    }
                } else {
                    if (ordersServer != null) {
                        ordersServer.onError();
                    }
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Log.e("setAppOnLine", "异常:" + ex.toString());
                if (ordersServer != null) {
                    ordersServer.onError();
                }
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                if (ordersServer != null) {
                    ordersServer.onError();
                }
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
     * Shared by both online-list requests and getRoofList. Results are stored in ChatListManager,
     * so onDone carries no data.
     */
    public interface OnLineListServer {
        void onDone();

        void onError();
    }

    // 获取在线列表
    public synchronized void getAppOnLineList(String userIds, final OnLineListServer ordersServer) {
        if (checkContext()) {
            return;
        }
        final String token = ShareTokenUtils.getToken(mContext);
        if (TextUtils.isEmpty(token)) {
            return;
        }
        RequestService.Request req = RequestBuilderUtil.requestgetOnLineList(userIds, token);
        RequestService.getInstance(mContext).requestData(req, new Callback.CacheCallback<String>() {
            @Override
            public void onSuccess(String json) {
                LogUtils.d("getAppOnLineList", "result:" + json);
                if (!TextUtils.isEmpty(json)) {
                    try {
                        JSONObject jsonObject1 = new JSONObject(json);
                        if ("200".equals(jsonObject1.getString("code"))) {
                            Gson gson = new Gson();
                            OnLineBean contXBean = gson.fromJson(json, OnLineBean.class);
                            if (contXBean != null && contXBean.getData() != null) {
                                // Clearing before saving makes the response replace the stored
                                // online set. Saving first and then clearing would leave it empty.
                                ChatListManager.deleOnLineAll();
                                ChatListManager.saveOnLine(contXBean.getData());
                                if (ordersServer != null) {
                                    ordersServer.onDone();
                                }
                            } else {
                                if (ordersServer != null) {
                                    ordersServer.onError();
                                }
                            }
                        } else {
                            if (ordersServer != null) {
                                ordersServer.onError();
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        if (ordersServer != null) {
                            ordersServer.onError();
                        }
                    }
                } else {
                    if (ordersServer != null) {
                        ordersServer.onError();
                    }
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Log.e("getAppOnLineList", "异常:" + ex.toString());
                if (ordersServer != null) {
                    ordersServer.onError();
                }
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                if (ordersServer != null) {
                    ordersServer.onError();
                }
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
     * Sends the same request as getAppOnLineList but changes only the one user. Exactly one entry
     * marks the returned id online, and zero entries removes userIds as a single key. Two or more
     * entries change nothing, yet onDone is still called.
     */
    public synchronized void getAppSingleOnLineList(final String userIds, final OnLineListServer ordersServer) {
        if (checkContext()) {
            return;
        }
        final String token = ShareTokenUtils.getToken(mContext);
        if (TextUtils.isEmpty(token)) {
            return;
        }
        RequestService.Request req = RequestBuilderUtil.requestgetOnLineList(userIds, token);
        RequestService.getInstance(mContext).requestData(req, new Callback.CacheCallback<String>() {
            @Override
            public void onSuccess(String json) {
                LogUtils.d("getAppOnLineList", "result:" + json);
                if (!TextUtils.isEmpty(json)) {
                    try {
                        JSONObject jsonObject1 = new JSONObject(json);
                        if ("200".equals(jsonObject1.getString("code"))) {
                            Gson gson = new Gson();
                            OnLineBean contXBean = gson.fromJson(json, OnLineBean.class);
                            if (contXBean != null && contXBean.getData() != null) {
                                if (contXBean.getData() != null) {
                                    if (contXBean.getData().size() == 1) {
                                        ChatListManager.saveSingleOnLine(contXBean.getData().get(0).getId());
                                    } else if (contXBean.getData().size() == 0) {
                                        ChatListManager.deleOnLine(userIds);
                                    }
                                }
                                if (ordersServer != null) {
                                    ordersServer.onDone();
                                }
                            } else {
                                if (ordersServer != null) {
                                    ordersServer.onError();
                                }
                            }
                        } else {
                            if (ordersServer != null) {
                                ordersServer.onError();
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        if (ordersServer != null) {
                            ordersServer.onError();
                        }
                    }
                } else {
                    if (ordersServer != null) {
                        ordersServer.onError();
                    }
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Log.e("getAppOnLineList", "异常:" + ex.toString());
                if (ordersServer != null) {
                    ordersServer.onError();
                }
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                if (ordersServer != null) {
                    ordersServer.onError();
                }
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
     * Fetches pinned ("roof") data and replaces the stored set, clearing it before saving for the
     * same reason as the online list. Any code other than "200" ends in onError.
     */
    public synchronized void getRoofList(final OnLineListServer ordersServer) {
        if (checkContext()) {
            return;
        }
        final String token = ShareTokenUtils.getToken(mContext);
        if (TextUtils.isEmpty(token)) {
            return;
        }
        RequestService.Request req = RequestBuilderUtil.requestTopData(token);
        RequestService.getInstance(mContext).requestData(req, new Callback.CacheCallback<String>() {

            @Override
            public boolean onCache(String result) {
                return false;
            }

            @Override
            public void onSuccess(String result) {
                LogUtils.e("getRoofList+置顶数据", result);
                if (!TextUtils.isEmpty(result)) {
                    try {
                        JSONObject jsonObject1 = new JSONObject(result);
                        if ("200".equals(jsonObject1.getString("code"))) {
                            Gson gson = new Gson();
                            TopDateBean contXBean = gson.fromJson(result, TopDateBean.class);
                            if (contXBean != null && contXBean.getData() != null) {
                                ChatListManager.deleRoofAll();
                                ChatListManager.saveRoof(contXBean.getData());
                                if (ordersServer != null) {
                                    ordersServer.onDone();
                                }
                            } else {
                                if (ordersServer != null) {
                                    ordersServer.onError();
                                }
                            }
                        } else if ("502".equals(jsonObject1.getString("code"))) {   //用户过期
                            // The application context is passed, so the notice does not hold on to
                            // the context stored by initEnv.
                            ToolsUtils.noticeOverdue(mContext.getApplicationContext());
                            if (ordersServer != null) {
                                ordersServer.onError();
                            }
                        } else {
                            if (ordersServer != null) {
                                ordersServer.onError();
                            }
                        }
                    } catch (JSONException e) {
                        if (ordersServer != null) {
                            ordersServer.onError();
                        }
                        e.printStackTrace();
                    }
                } else {
                    if (ordersServer != null) {
                        ordersServer.onError();
                    }
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // The caller is told first, and the message is logged only when it is non-empty.
                if (ordersServer != null) {
                    ordersServer.onError();
                }

                if (ex != null && !TextUtils.isEmpty(ex.getMessage())) {
                    LogUtils.e("UserWeb", "异常 result:" + ex.getMessage());
                }
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                if (ordersServer != null) {
                    ordersServer.onError();
                }
            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * True means initEnv has not set a context yet. Every request and broadcast checks this and
     * returns silently.
     */
    private boolean checkContext() {
        return mContext == null;
    }


}
