package com.umeng.socialize.c;

import com.umeng.socialize.bean.SHARE_MEDIA;

/**
 * Stand-in for the Umeng share SDK's obfuscated type the app names com.umeng.socialize.c.a_2 (not served
 * by any registry): the platform a share went to, as handed to UMShareListener.
 */
public class a_2 {

    private final SHARE_MEDIA platform;

    public a_2(SHARE_MEDIA platform) {
        this.platform = platform;
    }

    @Override
    public String toString() {
        return String.valueOf(platform);
    }
}
