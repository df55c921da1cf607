package io.dcloud;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.WebView;

import io.dcloud.common.DHInterface.IApp;
import io.dcloud.common.DHInterface.ICore;
import io.dcloud.common.DHInterface.IOnCreateSplashView;
import io.dcloud.common.DHInterface.ISysEventListener;
import io.dcloud.feature.internal.sdk.SDK;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the DCloud HTML5+ runtime's EntryProxy (not served by any registry): the core an
 * activity hosts. onCreate tells the status listener the core is ready and then set up, at once
 * on the calling thread; the other calls pass the activity's lifecycle on to the webviews that
 * activity created (pause, resume, stop) and let the back key step back in a page's history.
 */
public class EntryProxy implements ICore {

    private final ICore.ICoreStatusListener listener;

    private EntryProxy(ICore.ICoreStatusListener listener) {
        this.listener = listener;
    }

    public static EntryProxy init(Activity activity, ICore.ICoreStatusListener listener) {
        return new EntryProxy(listener);
    }

    public void onCreate(Activity activity, Bundle savedInstanceState, SDK.IntegratedMode mode,
            IOnCreateSplashView splash) {
        listener.onCoreReady(this);
        listener.onCoreInitEnd(this);
    }

    private static List<HostWebview> webviewsOf(Activity activity) {
        List<HostWebview> list = new ArrayList<HostWebview>();
        for (HostWebview webview : HostWebview.LIVE) {
            if (webview.getActivity() == activity) {
                list.add(webview);
            }
        }
        return list;
    }

    /**
     * Handles an activity event; returns true when it was consumed. Only the back key is
     * handled: it goes back in the first of the activity's pages that has a history.
     */
    public boolean onActivityExecute(Activity activity, ISysEventListener.SysEventType type,
            Object args) {
        if (type == ISysEventListener.SysEventType.onKeyDown && args instanceof Object[]) {
            Object[] keyArgs = (Object[]) args;
            if (keyArgs.length > 0 && Integer.valueOf(KeyEvent.KEYCODE_BACK).equals(keyArgs[0])) {
                for (HostWebview webview : webviewsOf(activity)) {
                    WebView view = webview.obtainWebview();
                    if (view.canGoBack()) {
                        view.goBack();
                        return true;
                    }
                }
            }
        }
        return false;
    }

    public void onPause(Activity activity) {
        for (HostWebview webview : webviewsOf(activity)) {
            webview.obtainWebview().onPause();
        }
    }

    public void onResume(Activity activity) {
        for (HostWebview webview : webviewsOf(activity)) {
            webview.obtainWebview().onResume();
        }
    }

    public void onNewIntent(Activity activity, Intent intent) {
    }

    public void onConfigurationChanged(Activity activity, int orientation) {
    }

    /**
     * Stops the activity's web apps (their status listeners' onStop) and webviews, then tells the
     * core's listener.
     */
    public void onStop(Activity activity) {
        for (HostWebview webview : webviewsOf(activity)) {
            IApp app = webview.obtainApp();
            if (app instanceof HostApp && ((HostApp) app).getStatusListener() != null) {
                ((HostApp) app).getStatusListener().onStop();
            }
            HostWebview.LIVE.remove(webview);
            webview.obtainWebview().destroy();
        }
        listener.onCoreStop();
    }
}
