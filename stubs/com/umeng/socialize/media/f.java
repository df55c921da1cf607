package com.umeng.socialize.media;

import android.app.Activity;

/**
 * Stand-in for the Umeng share SDK's obfuscated media type com.umeng.socialize.media.f (not served by any
 * registry): a share medium made from the sharing activity, passed to ShareAction.withMedia.
 */
public class f {

    private final String activity;

    public f(Activity activity) {
        this.activity = activity.getClass().getName();
    }

    @Override
    public String toString() {
        return "f [activity=" + activity + "]";
    }
}
