package com.isseiaoki.simplecropview.b;

import android.net.Uri;

/**
 * Stand-in for SimpleCropView's save callback (not served by any registry): told the Uri the cropped image was
 * written to, or {@link #a()} when it could not be written.
 */
public interface d {
    void onSuccess(Uri outputUri);

    /** The save failed. */
    void a();
}
