// Stand-in for the chat SDK (com.hyphenate): in-memory service, see com.hyphenate.chat.EMService.
package com.hyphenate;

/** Result of an SDK call that yields a value. */
public interface EMValueCallBack<T> {
    void onSuccess(T value);
    void onError(int error, String errorMsg);
}
