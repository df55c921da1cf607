package com.tendcloud.tenddata;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the TalkingData analytics agent TCAgent (not served by any registry). Nothing is sent
 * anywhere: each call (e.g. "onEvent:name", "onPageStart:name") is logged when LOG_ON is set.
 */
public class TCAgent {

    public static boolean LOG_ON = true;

    public static void init(Context context) {
        keep("init", context.getPackageName());
    }

    public static void setReportUncaughtExceptions(boolean report) {
        keep("setReportUncaughtExceptions", String.valueOf(report));
    }

    public static void onEvent(Context context, String eventId) {
        keep("onEvent", eventId);
    }

    public static void onPageStart(Context context, String pageName) {
        keep("onPageStart", pageName);
    }

    public static void onPageEnd(Context context, String pageName) {
        keep("onPageEnd", pageName);
    }

    public static void onResume(Activity activity) {
        keep("onResume", activity.getClass().getSimpleName());
    }

    public static void onPause(Activity activity) {
        keep("onPause", activity.getClass().getSimpleName());
    }

    private static void keep(String call, String name) {
        if (LOG_ON) {
            Log.d("TCAgent", call + ":" + name);
        }
    }
}
