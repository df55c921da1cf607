package com.tencent.android.tpush;

import java.io.Serializable;

/**
 * Stand-in for the Tencent XG push SDK's XGPushTextMessage (not served by any registry): a
 * pass-through message, handed to XGPushBaseReceiver.onTextMessage.
 */
public class XGPushTextMessage implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String title;
    private final String content;
    private final String customContent;

    XGPushTextMessage(String title, String content, String customContent) {
        this.title = title;
        this.content = content;
        this.customContent = customContent;
    }

    public String getCustomContent() {
        return customContent;
    }

    @Override
    public String toString() {
        return "XGPushTextMessage [title=" + title + ", content=" + content + ", customContent=" + customContent + "]";
    }
}
