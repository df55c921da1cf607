/*
 * Carries one needUpdate flag, posted on the event bus after a pass-through message is stored.
 */
package com.talrorel.teacher.common.xg;

public final class UpdateEvent {
    private boolean needUpdate;
    
    public UpdateEvent(boolean needUpdate) {
    	super();
    	this.needUpdate = needUpdate;
    }

    public final void setIsNeedUpdate(boolean needUpdate) {
        this.needUpdate = needUpdate;
    }
}
