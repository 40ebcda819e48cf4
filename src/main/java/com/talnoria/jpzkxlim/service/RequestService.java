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

    /** reqMethod value for a GET with the params as query string. */
    public static final int METHOD_GET = 0;
    /** reqMethod value for a POST with the params as form body (what RequestBuilderUtil uses). */
    public static final int METHOD_POST = 1;

    private static final RequestService INSTANCE = new RequestService();

    private RequestService() {
    }

    /** The one sender; the context is not needed (xUtils holds the application). */
    public static RequestService getInstance(Context context) {
        return INSTANCE;
    }

    /**
     * Sends the request by its method and hands the answer to the callback. Returns the handle
     * that can cancel the call.
     */
    public Callback.Cancelable requestData(Request request, Callback.CacheCallback<String> callback) {
        if (request.reqMethod == METHOD_GET) {
            return x.http().get(request.params, callback);
        }
        return x.http().post(request.params, callback);
    }

    /** One call: its method (1 = POST form) and the xUtils params holding URL and fields. */
    public static class Request {
        public int reqMethod;
        public RequestParams params;

        public Request() {
        }
    }
}
