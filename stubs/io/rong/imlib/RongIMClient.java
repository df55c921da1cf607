package io.rong.imlib;

import io.rong.imlib.model.Message;
import io.rong.notification.PushNotificationMessage;

/**
 * Stand-in for the RongCloud IM client library (not served by any registry): only the callback and
 * listener types the app implements. The calls themselves are made through io.rong.imkit.RongIM.
 */
public class RongIMClient {

    /** Why a call failed. The stand-in never fails, so no code is ever reported. */
    public enum ErrorCode {
    }

    public abstract static class ResultCallback<T> {

        public abstract void onSuccess(T t);

        public abstract void onError(ErrorCode errorCode);
    }

    /** Result of connect: onSuccess gets the user id. */
    public abstract static class ConnectCallback extends ResultCallback<String> {

        public abstract void onTokenIncorrect();
    }

    /** Result of sending: both methods get the message id. */
    public abstract static class SendMessageCallback {

        public abstract void onSuccess(Integer messageId);

        public abstract void onError(Integer messageId, ErrorCode errorCode);
    }

    public interface ConnectionStatusListener {

        enum ConnectionStatus {
            CONNECTED, DISCONNECTED, KICKED_OFFLINE_BY_OTHER_CLIENT
        }

        void onChanged(ConnectionStatus status);
    }

    public interface OnReceiveMessageListener {

        boolean onReceived(Message message, int left);
    }

    public interface OnReceivePushMessageListener {

        boolean onReceivePushMessage(PushNotificationMessage message);
    }
}
