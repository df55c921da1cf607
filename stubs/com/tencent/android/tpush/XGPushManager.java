package com.tencent.android.tpush;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.io.Serializable;
import java.util.UUID;

/**
 * Stand-in for the Tencent XG push SDK's XGPushManager (not served by any registry). There is no push
 * service: registration issues a local device token, and results and messages reach the app the way the
 * service delivers them, as a broadcast with {@link XGPushBaseReceiver#ACTION} to the app's own
 * XGPushBaseReceiver. showNotification, clickNotification and pushTextMessage are what the service would
 * do when a push arrives; tests call them.
 */
public class XGPushManager {

    private static final String EXTRA_CLICKED = "xg.clicked";

    private static long lastMsgId;

    public static void registerPush(Context context, XGIOperateCallback callback) {
        registerPush(context, null, callback);
    }

    /**
     * Issues the device token (kept until unregisterPush), reports it to the receiver's onRegisterResult
     * and then to callback.onSuccess(token, 0) on the main thread.
     */
    public static void registerPush(Context context, String account, final XGIOperateCallback callback) {
        String token = XGPushConfig.getToken(context);
        if (token == null) {
            token = UUID.randomUUID().toString().replace("-", "");
            XGPushConfig.prefs(context).edit().putString(XGPushConfig.KEY_TOKEN, token).apply();
        }
        broadcast(context, XGPushBaseReceiver.KIND_REGISTER, new XGPushRegisterResult(token, account));
        final String issued = token;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess(issued, 0);
            }
        });
    }

    /** Drops the device token and reports onUnregisterResult(context, 0) to the receiver. */
    public static void unregisterPush(Context context) {
        XGPushConfig.prefs(context).edit().remove(XGPushConfig.KEY_TOKEN).apply();
        broadcast(context, XGPushBaseReceiver.KIND_UNREGISTER, null);
    }

    /** Local notifications are only those the app adds itself; the app adds none, so there is nothing to clear. */
    public static void clearLocalNotifications(Context context) {
    }

    /**
     * The click that started this activity from a notification (see clickNotification), or null. It is
     * returned once: the activity's intent no longer carries it afterwards.
     */
    public static XGPushClickedResult onActivityStarted(Activity activity) {
        Intent intent = activity.getIntent();
        if (intent == null || !intent.hasExtra(EXTRA_CLICKED)) {
            return null;
        }
        XGPushClickedResult click = (XGPushClickedResult) intent.getSerializableExtra(EXTRA_CLICKED);
        intent.removeExtra(EXTRA_CLICKED);
        return click;
    }

    /** A pass-through message arrives: the receiver gets onTextMessage. */
    public static void pushTextMessage(Context context, String title, String content, String customContent) {
        broadcast(context, XGPushBaseReceiver.KIND_TEXT, new XGPushTextMessage(title, content, customContent));
    }

    /**
     * A notification arrives and is shown (nothing is drawn): the receiver gets onNotifactionShowedResult.
     * A click on it opens the given activity; the result is what clickNotification takes.
     */
    public static XGPushShowedResult showNotification(Context context, String title, String content,
                                                      String customContent, Class<? extends Activity> activity) {
        XGPushShowedResult shown = new XGPushShowedResult(++lastMsgId, title, content, customContent,
                activity.getName(), 1);
        broadcast(context, XGPushBaseReceiver.KIND_SHOWED, shown);
        return shown;
    }

    /**
     * The user clicks a shown notification: the receiver gets onNotifactionClickedResult (action type 0)
     * and the notification's activity is started with the click, for onActivityStarted.
     */
    public static void clickNotification(Context context, XGPushShowedResult shown) {
        XGPushClickedResult click = new XGPushClickedResult(shown.getMsgId(), shown.getTitle(),
                shown.getCustomContent(), 0L);
        broadcast(context, XGPushBaseReceiver.KIND_CLICKED, click);
        Intent intent = new Intent();
        intent.setClassName(context.getPackageName(), shown.getActivity());
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(EXTRA_CLICKED, click);
        context.startActivity(intent);
    }

    private static void broadcast(Context context, int kind, Serializable data) {
        Intent intent = new Intent(XGPushBaseReceiver.ACTION);
        intent.setPackage(context.getPackageName());
        intent.putExtra(XGPushBaseReceiver.EXTRA_KIND, kind);
        intent.putExtra(XGPushBaseReceiver.EXTRA_ERROR_CODE, 0);
        intent.putExtra(XGPushBaseReceiver.EXTRA_DATA, data);
        context.sendBroadcast(intent);
    }
}
