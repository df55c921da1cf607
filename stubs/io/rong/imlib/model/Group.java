package io.rong.imlib.model;

import android.net.Uri;

/**
 * Stand-in for the RongCloud IM group info (not served by any registry): what the app's GroupInfoProvider
 * hands back for a group id.
 */
public class Group {

    private String id;
    private String name;

    public Group(String id, String name, Uri portraitUri) {
        this.id = id;
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
