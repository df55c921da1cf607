package com.tencent.open.utils;

import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the Tencent QQ open SDK's ThreadManager (not served by any registry): a handler on the
 * main thread.
 */
public class ThreadManager {

    public static Handler getMainHandler() {
        return new Handler(Looper.getMainLooper());
    }
}
