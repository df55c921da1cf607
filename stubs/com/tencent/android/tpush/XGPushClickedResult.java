package com.tencent.android.tpush;

import java.io.Serializable;

/**
 * Stand-in for the Tencent XG push SDK's XGPushClickedResult (not served by any registry): a click on
 * (action type 0) or a clearing of (action type 2) a shown notification, handed to
 * XGPushBaseReceiver.onNotifactionClickedResult and returned once by XGPushManager.onActivityStarted.
 */
public class XGPushClickedResult implements Serializable {

    private static final long serialVersionUID = 1L;

    private final long msgId;
    private final String title;
    private final String customContent;
    private final long actionType;

    XGPushClickedResult(long msgId, String title, String customContent, long actionType) {
        this.msgId = msgId;
        this.title = title;
        this.customContent = customContent;
        this.actionType = actionType;
    }

    public String getCustomContent() {
        return customContent;
    }

    public long getActionType() {
        return actionType;
    }

    @Override
    public String toString() {
        return "XGPushClickedResult [msgId=" + msgId + ", title=" + title + ", customContent=" + customContent
                + ", actionType=" + actionType + "]";
    }
}
