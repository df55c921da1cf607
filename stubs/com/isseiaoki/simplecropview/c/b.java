package com.isseiaoki.simplecropview.c;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Stand-in for SimpleCropView's Uri helper (not served by any registry): takes the image Uri out of an
 * ACTION_OPEN_DOCUMENT / ACTION_GET_CONTENT result, keeping read access to it where the system allows.
 */
public class b {

    public static Uri a(Context context, Intent result) {
        Uri uri = result == null ? null : result.getData();
        if (uri != null && (result.getFlags() & Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION) != 0) {
            try {
                context.getContentResolver().takePersistableUriPermission(uri,
                        result.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION);
            } catch (SecurityException e) {
                // Not persistable: the grant of this result still allows reading it now.
            }
        }
        return uri;
    }
}
