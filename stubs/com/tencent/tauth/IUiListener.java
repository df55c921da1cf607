package com.tencent.tauth;

/**
 * Stand-in for the Tencent QQ open SDK's IUiListener (not served by any registry): the outcome of a QQ
 * request such as publishToQzone.
 */
public interface IUiListener {

    void onComplete(Object response);

    void onError(UiError e);

    void onCancel();
}
