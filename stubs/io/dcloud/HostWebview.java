package io.dcloud;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import io.dcloud.common.DHInterface.IApp;
import io.dcloud.common.DHInterface.IMainViewHolder;
import io.dcloud.common.DHInterface.IWebview;
import io.dcloud.common.DHInterface.IWebviewStateListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Part of the DCloud HTML5+ runtime stand-in (not served by any registry): the IWebview that
 * SDK.createWebview and SDK.startWebApp hand out, one android.webkit.WebView with JavaScript on.
 * Its WebViewClient reports page start (0) and finish (1), its WebChromeClient the title (4), to
 * the state listener. Its frame view's main view is the WebView itself.
 */
public class HostWebview implements IWebview, IMainViewHolder {

    /** Webviews not yet stopped, for EntryProxy's lifecycle calls. */
    static final List<HostWebview> LIVE = new ArrayList<HostWebview>();

    private final Activity activity;
    private final WebView webView;
    private final IApp app;

    public HostWebview(Activity activity, IApp app, final IWebviewStateListener listener) {
        this.activity = activity;
        this.app = app;
        webView = new WebView(activity);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                if (listener != null) {
                    listener.onCallBack(0, null);
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                if (listener != null) {
                    listener.onCallBack(1, null);
                }
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                if (listener != null) {
                    listener.onCallBack(4, title);
                }
            }
        });
        LIVE.add(this);
    }

    Activity getActivity() {
        return activity;
    }

    @Override
    public IApp obtainApp() {
        return app;
    }

    @Override
    public IMainViewHolder obtainFrameView() {
        return this;
    }

    @Override
    public View obtainMainView() {
        return webView;
    }

    @Override
    public WebView obtainWebview() {
        return webView;
    }

    /** The WebView fills its root view, so a new layout needs nothing here. */
    @Override
    public void onRootViewGlobalLayout(ViewGroup rootView) {
    }
}
