package io.rong.imlib.model;

import android.net.Uri;

/**
 * Stand-in for the RongCloud IM user info (not served by any registry): what the app's UserInfoProvider
 * hands back for a user id.
 */
public class UserInfo {

    private String userId;
    private String name;

    public UserInfo(String userId, String name, Uri portraitUri) {
        this.userId = userId;
        this.name = name;
    }

    public String getUserId() {
        return userId;
    }

    public String getName() {
        return name;
    }
}
