package io.rong.notification;

/**
 * Stand-in for the RongCloud IM push notification message (not served by any registry): the app only
 * receives it in OnReceivePushMessageListener; the stand-in has no push channel, so it carries nothing.
 */
public class PushNotificationMessage {
}
