// Stand-in for Luban (com.xheng.luban): compression callbacks, on the main thread.
package com.xheng.luban;

import java.io.File;

public interface OnCompressListener {
    void onStart();

    void onSuccess(File file);

    void onError(Throwable e);
}
