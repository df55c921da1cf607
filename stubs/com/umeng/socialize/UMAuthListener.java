package com.umeng.socialize;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.Map;

/**
 * Stand-in for the Umeng share SDK's UMAuthListener (not served by any registry): the outcome of a
 * third-party sign-in (UMShareAPI.doOauthVerify); onComplete carries the account data (e.g.
 * "access_token", "openid").
 */
public interface UMAuthListener {

    void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data);

    void onError(SHARE_MEDIA platform, int action, Throwable t);

    void onCancel(SHARE_MEDIA platform, int action);
}
