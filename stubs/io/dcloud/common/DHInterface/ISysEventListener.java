package io.dcloud.common.DHInterface;

/**
 * Stand-in for the DCloud HTML5+ runtime's system event types (not served by any registry): the
 * activity events handed to EntryProxy.onActivityExecute.
 */
public interface ISysEventListener {

    enum SysEventType {
        onActivityResult, onCreateOptionMenu, onKeyDown, onKeyUp, onKeyLongPress
    }
}
