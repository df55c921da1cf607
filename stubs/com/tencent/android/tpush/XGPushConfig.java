package com.tencent.android.tpush;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Stand-in for the Tencent XG push SDK's XGPushConfig (not served by any registry): the device token,
 * which XGPushManager.registerPush issues and keeps in the app's preferences.
 */
public class XGPushConfig {

    static final String PREFS = "xg_push_standin";
    static final String KEY_TOKEN = "token";

    /** The token issued by the last registerPush, or null before any registration (or after unregisterPush). */
    public static String getToken(Context context) {
        return prefs(context).getString(KEY_TOKEN, null);
    }

    static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
