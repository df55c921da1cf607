package com.tencent.android.tpush;

/**
 * Stand-in for the Tencent XG push SDK's XGIOperateCallback (not served by any registry): the result of
 * an XGPushManager operation such as registerPush.
 */
public interface XGIOperateCallback {

    void onSuccess(Object data, int flag);

    void onFail(Object data, int errCode, String msg);
}
