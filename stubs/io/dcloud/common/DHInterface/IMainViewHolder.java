package io.dcloud.common.DHInterface;

import android.view.View;

/**
 * Stand-in for the DCloud HTML5+ runtime's view wrappers (not served by any registry): what
 * IWebview.obtainFrameView() and IApp.obtainWebAppRootView() return; obtainMainView() is the
 * Android view to show, hide or add to a layout.
 */
public interface IMainViewHolder {

    View obtainMainView();
}
