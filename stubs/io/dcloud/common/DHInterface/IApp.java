package io.dcloud.common.DHInterface;

/**
 * Stand-in for the DCloud HTML5+ runtime's web app handle (not served by any registry): a web app
 * started by SDK.startWebApp, with its root view and a status listener.
 */
public interface IApp {

    IMainViewHolder obtainWebAppRootView();

    void setIAppStatusListener(IAppStatusListener listener);

    interface IAppStatusListener {
        void onStart();

        /** The app stops (the stand-in calls it from EntryProxy.onStop). */
        boolean onStop();

        void onPause(IApp source, IApp next);
    }
}
