package io.dcloud;

import android.app.Activity;

import io.dcloud.common.DHInterface.IApp;
import io.dcloud.common.DHInterface.IMainViewHolder;
import io.dcloud.common.DHInterface.IOnCreateSplashView;
import io.dcloud.common.DHInterface.IWebviewStateListener;

/**
 * Part of the DCloud HTML5+ runtime stand-in (not served by any registry): the IApp that
 * SDK.startWebApp hands out. Starting it asks the splash hook once, reports -1 with its webview,
 * then loads the start page; the splash is closed when a page has finished loading. The app's files are read from the APK's assets under its base path,
 * start page {@code www/index.html}; its root view is its one webview's WebView. The start
 * arguments are kept as given (getArgs()).
 */
public class HostApp implements IApp {

    private final String basePath;
    private final String args;
    private final HostWebview webview;
    private IAppStatusListener statusListener;

    public HostApp(Activity activity, String basePath, String args,
            final IWebviewStateListener listener, final IOnCreateSplashView splash) {
        this.basePath = basePath;
        this.args = args;
        if (splash != null) {
            splash.onCreateSplash(activity);
        }
        webview = new HostWebview(activity, this, new IWebviewStateListener() {
            @Override
            public Object onCallBack(int type, Object pArgs) {
                Object ret = listener != null ? listener.onCallBack(type, pArgs) : null;
                if (type == 1 && splash != null) {
                    splash.onCloseSplash();
                }
                return ret;
            }
        });
        if (listener != null) {
            listener.onCallBack(-1, webview);
        }
        webview.obtainWebview().loadUrl(getStartUrl());
    }

    IAppStatusListener getStatusListener() {
        return statusListener;
    }

    public String getBasePath() {
        return basePath;
    }

    public String getArgs() {
        return args;
    }

    /** The address of the app's start page. */
    public String getStartUrl() {
        String path = basePath.startsWith("/") ? basePath : "/" + basePath;
        return "file:///android_asset" + path + "/www/index.html";
    }

    @Override
    public IMainViewHolder obtainWebAppRootView() {
        return webview;
    }

    @Override
    public void setIAppStatusListener(IAppStatusListener listener) {
        this.statusListener = listener;
    }
}
