package io.dcloud.common.util;

import android.os.Looper;
import android.webkit.WebView;

import io.dcloud.common.DHInterface.IWebview;

import org.json.JSONObject;

/**
 * Stand-in for the DCloud HTML5+ runtime's JSUtil (not served by any registry): turns plug-in
 * results into JS literals and calls back into a page. execCallback evaluates, in the IWebview's
 * WebView, {@code window.__nativeCallback && window.__nativeCallback(callbackId, status, message,
 * keepCallback)}; a page that wants plug-in results defines that function.
 */
public final class JSUtil {

    /** Status passed to the page for a result. */
    public static final int OK = 1;

    private static final String PAGE_FUNCTION = "window.__nativeCallback";

    private JSUtil() {
    }

    /** A JS string literal, or null. */
    public static String wrapJsVar(String value) {
        return value == null ? "null" : JSONObject.quote(value);
    }

    /** A JS object literal, or null. */
    public static String wrapJsVar(JSONObject value) {
        return value == null ? "null" : value.toString();
    }

    public static void execCallback(IWebview webview, String callbackId, JSONObject message,
            int status, boolean keepCallback) {
        final WebView view = webview.obtainWebview();
        final String js = PAGE_FUNCTION + " && " + PAGE_FUNCTION + "(" + wrapJsVar(callbackId) + ","
                + status + "," + wrapJsVar(message) + "," + keepCallback + ");";
        if (Looper.myLooper() == Looper.getMainLooper()) {
            view.evaluateJavascript(js, null);
        } else {
            view.post(new Runnable() {
                @Override
                public void run() {
                    view.evaluateJavascript(js, null);
                }
            });
        }
    }
}
