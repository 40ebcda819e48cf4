// Stand-in for the chat SDK (com.hyphenate): in-memory service, see com.hyphenate.chat.EMService.
package com.hyphenate;

/** Result of an asynchronous SDK call. The stand-in calls it on the caller's thread. */
public interface EMCallBack {
    void onSuccess();
    void onError(int code, String error);
    void onProgress(int progress, String status);
}
