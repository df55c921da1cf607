package io.rong.imkit.model;

import io.rong.imlib.model.Message;

/**
 * Stand-in for the RongCloud IM kit's UIMessage (not served by any registry): a message as shown in a chat
 * list, handed to message providers.
 */
public class UIMessage {

    private Message message;

    public static UIMessage obtain(Message message) {
        UIMessage uiMessage = new UIMessage();
        uiMessage.message = message;
        return uiMessage;
    }

    public Message getMessage() {
        return message;
    }

    public Message.MessageDirection getMessageDirection() {
        return message.getMessageDirection();
    }

    public String getTargetId() {
        return message.getTargetId();
    }
}
