package io.dcloud.feature.internal.sdk;

import android.app.Activity;
import android.view.ViewGroup;

import io.dcloud.HostApp;
import io.dcloud.HostWebview;
import io.dcloud.common.DHInterface.IApp;
import io.dcloud.common.DHInterface.ICore;
import io.dcloud.common.DHInterface.IOnCreateSplashView;
import io.dcloud.common.DHInterface.IWebview;
import io.dcloud.common.DHInterface.IWebviewStateListener;

/**
 * Stand-in for the DCloud HTML5+ runtime's integration entry SDK (not served by any registry):
 * creates a webview showing a URL, or starts a web app from the APK's assets, each in an
 * android.webkit.WebView. The runtime's own plug-in loading is not rebuilt, so initSDK and
 * requestAllFeature have nothing to do.
 */
public final class SDK {

    public enum IntegratedMode {
        WEBVIEW, WEBAPP
    }

    private SDK() {
    }

    public static void initSDK(ICore core) {
    }

    public static void requestAllFeature() {
    }

    /**
     * Creates the webview, reports -1 with it (not yet in any layout), then loads the url (none if
     * null). The name is not used by the stand-in.
     */
    public static IWebview createWebview(Activity activity, String url, String name,
            IWebviewStateListener listener) {
        HostWebview webview = new HostWebview(activity, null, listener);
        if (listener != null) {
            listener.onCallBack(-1, webview);
        }
        if (url != null) {
            webview.obtainWebview().loadUrl(url);
        }
        return webview;
    }

    /** Adds the webview's main view to the root view, filling it. */
    public static void attach(ViewGroup rootView, IWebview webview) {
        rootView.addView(webview.obtainFrameView().obtainMainView(), new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /** Starts the web app at basePath in the assets with the given start arguments. */
    public static IApp startWebApp(Activity activity, String basePath, String args,
            IWebviewStateListener listener, IOnCreateSplashView splash) {
        return new HostApp(activity, basePath, args, listener, splash);
    }
}
