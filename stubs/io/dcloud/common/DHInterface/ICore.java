package io.dcloud.common.DHInterface;

/**
 * Stand-in for the DCloud HTML5+ runtime's core handle (not served by any registry): EntryProxy
 * is the core; its status listener hears when the core is ready, set up and stopped.
 */
public interface ICore {

    interface ICoreStatusListener {
        /** The core is up: the listener sets up the SDK here. */
        void onCoreReady(ICore core);

        /** Set-up is done: the listener creates its webview or starts its web app here. */
        void onCoreInitEnd(ICore core);

        /** The core stops; the return value is not used by the stand-in. */
        boolean onCoreStop();
    }
}
