package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * Stand-in for the Tencent QQ open SDK's Tencent (not served by any registry). There is no QQ app or
 * service here: a request is answered at once on its listener, with the result a test supplied through
 * {@link #setNextResult(Object)}, else as cancelled by the user.
 */
public class Tencent {

    private static Object nextResult;

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent();
    }

    /**
     * Test hook: the next request completes with this response, or fails with it if it is a UiError.
     * Used once; null restores cancel.
     */
    public static void setNextResult(Object result) {
        nextResult = result;
    }

    /** Publishes to QZone: the listener gets the supplied result, or onCancel. */
    public void publishToQzone(Activity activity, Bundle params, IUiListener listener) {
        Object result = nextResult;
        nextResult = null;
        if (result == null) {
            listener.onCancel();
        } else if (result instanceof UiError) {
            listener.onError((UiError) result);
        } else {
            listener.onComplete(result);
        }
    }

    /**
     * Result of a QQ screen started for a request: RESULT_OK completes with the returned intent, anything
     * else is a cancel. Requests here start no screen, so only a test's own result arrives here.
     */
    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        if (resultCode == Activity.RESULT_OK) {
            listener.onComplete(data);
        } else {
            listener.onCancel();
        }
        return true;
    }
}
