package io.dcloud.common.DHInterface;

import android.content.Context;

/**
 * Stand-in for the DCloud HTML5+ runtime's splash hook (not served by any registry):
 * onCreateSplash is asked once when a web app starts (the stand-in shows no splash whatever it
 * returns); onCloseSplash is called when the app's first page has finished loading.
 */
public interface IOnCreateSplashView {

    Object onCreateSplash(Context context);

    void onCloseSplash();
}
