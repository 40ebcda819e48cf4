package com.talnoria.jpzkxlim.service;

import android.content.Context;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * Sends the requests that RequestBuilderUtil builds, through xUtils' HTTP manager. xUtils
 * delivers onSuccess/onError/onCancelled/onFinished on the main thread; the body arrives in
 * onSuccess as the raw JSON string. xUtils must have been initialised (MyApplication.onCreate
 * calls x.Ext.init).
 */
public class RequestService {

    private static final RequestService INSTANCE = new RequestService();

    private RequestService() {
    }

    /** The one sender; the context is not needed (xUtils holds the application). */
    public static RequestService getInstance(Context context) {
        return INSTANCE;
    }

    /**
     * Sends the request as a form POST (reqMethod 1, the only method RequestBuilderUtil sets) and
     * hands the answer to the callback.
     */
    public void requestData(Request request, Callback.CacheCallback<String> callback) {
        x.http().post(request.params, callback);
    }

    /** One call: its method (1 = POST form) and the xUtils params holding URL and fields. */
    public static class Request {
        public int reqMethod;
        public RequestParams params;

        public Request() {
        }
    }
}
