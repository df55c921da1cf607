package io.rong.imkit;

import java.util.ArrayList;
import java.util.List;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;

/**
 * Stand-in for the RongCloud IM kit's client wrapper (not served by any registry): no server. Every
 * message sent is reported sent (on the main thread, as the kit does) and kept in getSentMessages() for
 * tests; logout and disconnect report DISCONNECTED to the status listener.
 */
public class RongIMClientWrapper {

    private static RongIMClient.ConnectionStatusListener statusListener;
    private static final List<Message> sentMessages = new ArrayList<Message>();

    RongIMClientWrapper() {
    }

    public static void setConnectionStatusListener(RongIMClient.ConnectionStatusListener listener) {
        statusListener = listener;
    }

    static void notifyStatus(RongIMClient.ConnectionStatusListener.ConnectionStatus status) {
        if (statusListener != null) {
            statusListener.onChanged(status);
        }
    }

    /** Test hook: every message sent so far, oldest first. */
    public static List<Message> getSentMessages() {
        return sentMessages;
    }

    public void sendMessage(Conversation.ConversationType conversationType, String targetId, MessageContent content,
                            String pushContent, String pushData, final RongIMClient.SendMessageCallback sendCallback,
                            final RongIMClient.ResultCallback<Message> resultCallback) {
        final Message message = Message.obtain(targetId, conversationType, content);
        message.setMessageDirection(Message.MessageDirection.SEND);
        synchronized (sentMessages) {
            sentMessages.add(message);
            message.setMessageId(sentMessages.size());
        }
        RongIM.post(new Runnable() {
            @Override
            public void run() {
                if (resultCallback != null) {
                    resultCallback.onSuccess(message);
                }
                if (sendCallback != null) {
                    sendCallback.onSuccess(message.getMessageId());
                }
            }
        });
    }

    public void logout() {
        disconnect();
    }

    public void disconnect() {
        RongIM.post(new Runnable() {
            @Override
            public void run() {
                notifyStatus(RongIMClient.ConnectionStatusListener.ConnectionStatus.DISCONNECTED);
            }
        });
    }
}
