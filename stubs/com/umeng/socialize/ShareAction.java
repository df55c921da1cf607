package com.umeng.socialize;

import android.app.Activity;
import android.util.Log;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.c.a_2;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.f;

/**
 * Stand-in for the Umeng share SDK's ShareAction (not served by any registry). There is no QQ or WeChat
 * app and no share board here: share() and open() answer at once on the callback with the result a test
 * supplied through {@link #setNextResult(Throwable)}, else as cancelled by the user.
 */
public class ShareAction {

    private static boolean hasNextResult;
    private static Throwable nextError;

    private final Activity activity;
    private SHARE_MEDIA platform;
    private SHARE_MEDIA[] displayList;
    private String title;
    private String text;
    private String targetUrl;
    private Object media;
    private UMShareListener callback;

    public ShareAction(Activity activity) {
        this.activity = activity;
    }

    /** Test hook: the next share() or open() succeeds, or fails with error if it is not null. Used once. */
    public static void setNextResult(Throwable error) {
        hasNextResult = true;
        nextError = error;
    }

    public ShareAction setPlatform(SHARE_MEDIA platform) {
        this.platform = platform;
        return this;
    }

    public ShareAction setDisplayList(SHARE_MEDIA... displayList) {
        this.displayList = displayList;
        return this;
    }

    public ShareAction withTitle(String title) {
        this.title = title;
        return this;
    }

    public ShareAction withText(String text) {
        this.text = text;
        return this;
    }

    public ShareAction withTargetUrl(String targetUrl) {
        this.targetUrl = targetUrl;
        return this;
    }

    public ShareAction withMedia(UMImage image) {
        this.media = image;
        return this;
    }

    public ShareAction withMedia(f media) {
        this.media = media;
        return this;
    }

    public ShareAction setCallback(UMShareListener callback) {
        this.callback = callback;
        return this;
    }

    /** Shares to the platform set with setPlatform. */
    public void share() {
        report(platform);
    }

    /** Opens the share board over the display list; the choice is its first platform. */
    public void open() {
        report(platform != null || displayList == null || displayList.length == 0 ? platform : displayList[0]);
    }

    private void report(SHARE_MEDIA target) {
        boolean done = hasNextResult;
        Throwable error = nextError;
        hasNextResult = false;
        nextError = null;
        Log.d("ShareAction", activity.getClass().getSimpleName() + " shares to " + target + ": title=" + title
                + ", text=" + text + ", targetUrl=" + targetUrl + ", media=" + media);
        if (callback == null) {
            return;
        }
        a_2 p = new a_2(target);
        if (!done) {
            callback.onCancel(p);
        } else if (error != null) {
            callback.onError(p, error);
        } else {
            callback.onResult(p);
        }
    }
}
