package io.dcloud.common.DHInterface;

import android.content.Context;
import android.os.Bundle;

/**
 * Stand-in for the DCloud HTML5+ runtime's plug-in base class (not served by any registry). A
 * plug-in's JS methods are public methods taking (IWebview, JSONArray); the runtime's own
 * plug-in loading is not rebuilt, so a host creates the plug-in and calls them directly.
 */
public class StandardFeature {

    /** Lifecycle hook called when the runtime starts the plug-in. */
    public void onStart(Context context, Bundle bundle, String[] args) {
    }
}
