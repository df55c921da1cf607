package io.dcloud.common.DHInterface;

import android.view.ViewGroup;
import android.webkit.WebView;

/**
 * Stand-in for the DCloud HTML5+ runtime's webview handle (not served by any registry): wraps one
 * android.webkit.WebView; plug-ins receive it and call back into its page with JSUtil.
 */
public interface IWebview {

    /** The web app this webview belongs to, or null for a plain webview. */
    IApp obtainApp();

    IMainViewHolder obtainFrameView();

    WebView obtainWebview();

    /** Told when the layout of the root view that holds the webview changes. */
    void onRootViewGlobalLayout(ViewGroup rootView);
}
