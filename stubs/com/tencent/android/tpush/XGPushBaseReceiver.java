package com.tencent.android.tpush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Stand-in for the Tencent XG push SDK's XGPushBaseReceiver (not served by any registry): the app's
 * receiver, declared in the manifest with an intent-filter for {@link #ACTION}. The push stand-in
 * (XGPushManager) broadcasts each result or message with that action; onReceive hands it to the callback
 * for its kind.
 */
public abstract class XGPushBaseReceiver extends BroadcastReceiver {

    /** The action every push broadcast carries; the app's receiver must declare it. */
    public static final String ACTION = "com.tencent.android.tpush.PUSH";

    static final String EXTRA_KIND = "xg.kind";
    static final String EXTRA_ERROR_CODE = "xg.errorCode";
    static final String EXTRA_DATA = "xg.data";

    static final int KIND_REGISTER = 1;
    static final int KIND_UNREGISTER = 2;
    static final int KIND_TEXT = 3;
    static final int KIND_SHOWED = 4;
    static final int KIND_CLICKED = 5;

    @Override
    public void onReceive(Context context, Intent intent) {
        int errorCode = intent.getIntExtra(EXTRA_ERROR_CODE, 0);
        Object data = intent.getSerializableExtra(EXTRA_DATA);
        switch (intent.getIntExtra(EXTRA_KIND, 0)) {
            case KIND_REGISTER:
                onRegisterResult(context, errorCode, (XGPushRegisterResult) data);
                break;
            case KIND_UNREGISTER:
                onUnregisterResult(context, errorCode);
                break;
            case KIND_TEXT:
                onTextMessage(context, (XGPushTextMessage) data);
                break;
            case KIND_SHOWED:
                onNotifactionShowedResult(context, (XGPushShowedResult) data);
                break;
            case KIND_CLICKED:
                onNotifactionClickedResult(context, (XGPushClickedResult) data);
                break;
            default:
                break;
        }
    }

    public abstract void onRegisterResult(Context context, int errorCode, XGPushRegisterResult message);

    public abstract void onUnregisterResult(Context context, int errorCode);

    public abstract void onSetTagResult(Context context, int errorCode, String tagName);

    public abstract void onDeleteTagResult(Context context, int errorCode, String tagName);

    public abstract void onTextMessage(Context context, XGPushTextMessage message);

    public abstract void onNotifactionClickedResult(Context context, XGPushClickedResult message);

    public abstract void onNotifactionShowedResult(Context context, XGPushShowedResult message);
}
