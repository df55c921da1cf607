package com.tencent.android.tpush;

import java.io.Serializable;

/**
 * Stand-in for the Tencent XG push SDK's XGPushShowedResult (not served by any registry): a
 * notification the service has shown, handed to XGPushBaseReceiver.onNotifactionShowedResult.
 */
public class XGPushShowedResult implements Serializable {

    private static final long serialVersionUID = 1L;

    private final long msgId;
    private final String title;
    private final String content;
    private final String customContent;
    /** Class name of the activity the notification opens. */
    private final String activity;
    /** 1: a click opens {@link #getActivity()}. */
    private final int notificationActionType;

    XGPushShowedResult(long msgId, String title, String content, String customContent, String activity,
                       int notificationActionType) {
        this.msgId = msgId;
        this.title = title;
        this.content = content;
        this.customContent = customContent;
        this.activity = activity;
        this.notificationActionType = notificationActionType;
    }

    public long getMsgId() {
        return msgId;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getCustomContent() {
        return customContent;
    }

    public String getActivity() {
        return activity;
    }

    public int getNotificationActionType() {
        return notificationActionType;
    }

    @Override
    public String toString() {
        return "XGPushShowedResult [msgId=" + msgId + ", title=" + title + ", content=" + content
                + ", customContent=" + customContent + ", activity=" + activity
                + ", notificationActionType=" + notificationActionType + "]";
    }
}
