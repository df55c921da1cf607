package com.umeng.socialize.utils;

import android.util.Log;

/**
 * Stand-in for the Umeng share SDK's obfuscated log helper com.umeng.socialize.utils.f (not served by any
 * registry): b(tag, message) writes a debug log line.
 */
public class f {

    public static void b(String tag, String message) {
        Log.d(tag, message);
    }
}
