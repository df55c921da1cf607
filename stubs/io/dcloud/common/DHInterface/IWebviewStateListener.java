package io.dcloud.common.DHInterface;

/**
 * Stand-in for the DCloud HTML5+ runtime's webview state listener (not served by any registry).
 * Types the stand-in reports: -1 the webview was created (args: the IWebview, not yet in any
 * layout), 0 a page starts loading, 1 a page finished loading, 4 the page title is known (args:
 * the title String). Other args are null.
 */
public interface IWebviewStateListener {

    Object onCallBack(int type, Object args);
}
