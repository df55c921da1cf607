package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.Map;

/**
 * Stand-in for the Umeng share SDK's UMShareAPI (not served by any registry). There is no QQ or WeChat
 * app here: a sign-in is answered at once with the account a test supplied through
 * {@link #setNextAuthResult(Map)}, else as cancelled by the user.
 */
public class UMShareAPI {

    /** Action code passed to UMAuthListener for a sign-in. */
    public static final int ACTION_AUTH = 0;

    private static final UMShareAPI instance = new UMShareAPI();

    private static Map<String, String> nextAuthResult;

    public static UMShareAPI get(Context context) {
        return instance;
    }

    /** Test hook: the next doOauthVerify completes with this account data. Used once; null restores cancel. */
    public static void setNextAuthResult(Map<String, String> data) {
        nextAuthResult = data;
    }

    public void doOauthVerify(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
        Map<String, String> data = nextAuthResult;
        nextAuthResult = null;
        if (data == null) {
            listener.onCancel(platform, ACTION_AUTH);
        } else {
            listener.onComplete(platform, ACTION_AUTH, data);
        }
    }

    /** Requests here start no platform screen, so no activity result belongs to the SDK. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
