package com.hyphenate.chatuidemo.cache;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.talnoria.jpzkxlim.MyApplication;
import com.talnoria.jpzkxlim.bean.GroupUserBean;
import com.talnoria.jpzkxlim.service.RequestBuilderUtil;
import com.talnoria.jpzkxlim.service.RequestService;
import com.talnoria.jpzkxlim.utils.LogUtils;
import com.talnoria.jpzkxlim.utils.ShareTokenUtils;

import org.json.JSONObject;
import org.xutils.common.Callback;

/**
 * Server fetches that feed the caches. Callbacks run on the main thread; a failed or non-200 reply
 * calls onError.
 */
public class UserWebManager {

    private static final String TAG = "UserWebManager";

    public interface GroupCallback {
        void onCompleted(GroupWebBean.DataBean info, String json);

        void onError();
    }

    public interface OnGroupUsCallback {
        void onSuccess(String groupId, GroupUserBean.DataBean dataBean);

        void onError();
    }

    public interface UserCallback {
        void onCompleted(UserWebBean.DataBean dataBean);

        void onError();
    }

    private interface OnReply {
        void onOk(String json);

        void onError();
    }

    private static void request(RequestService.Request req, final OnReply reply) {
        Context context = MyApplication.getContext();
        RequestService.getInstance(context).requestData(req, new Callback.CacheCallback<String>() {
            @Override
            public void onSuccess(String json) {
                try {
                    if (!TextUtils.isEmpty(json) && "200".equals(new JSONObject(json).optString("code"))) {
                        reply.onOk(json);
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                LogUtils.apiError(context, TAG, json, null);
                reply.onError();
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                LogUtils.apiError(context, TAG, String.valueOf(ex), ex);
                reply.onError();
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
    }

    public static void getGroupInfoAync(String groupId, final GroupCallback callback) {
        String token = ShareTokenUtils.getToken(MyApplication.getContext());
        request(RequestBuilderUtil.requestGroupDetail(token, groupId), new OnReply() {
            @Override
            public void onOk(String json) {
                GroupWebBean bean = new Gson().fromJson(json, GroupWebBean.class);
                callback.onCompleted(bean.getData(), json);
            }

            @Override
            public void onError() {
                callback.onError();
            }
        });
    }

    public static void getGroupUsAync(final String groupId, String userId, final OnGroupUsCallback callback) {
        String token = ShareTokenUtils.getToken(MyApplication.getContext());
        request(RequestBuilderUtil.requestGroupUser(token, groupId, userId), new OnReply() {
            @Override
            public void onOk(String json) {
                GroupUserBean bean = new Gson().fromJson(json, GroupUserBean.class);
                if (bean.getData() != null) {
                    callback.onSuccess(groupId, bean.getData());
                } else {
                    callback.onError();
                }
            }

            @Override
            public void onError() {
                callback.onError();
            }
        });
    }

    public static void getUserInfoAync(String userId, final UserCallback callback) {
        String token = ShareTokenUtils.getToken(MyApplication.getContext());
        request(RequestBuilderUtil.requestgetUserIdInfo(token, userId), new OnReply() {
            @Override
            public void onOk(String json) {
                UserWebBean bean = new Gson().fromJson(json, UserWebBean.class);
                if (bean.getData() != null) {
                    callback.onCompleted(bean.getData());
                } else {
                    callback.onError();
                }
            }

            @Override
            public void onError() {
                callback.onError();
            }
        });
    }
}
