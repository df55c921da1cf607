package com.isseiaoki.simplecropview.b;

import android.graphics.Bitmap;

/**
 * Stand-in for SimpleCropView's crop callback (not served by any registry): told the cropped Bitmap, or {@link #a()}
 * when there was nothing to crop.
 */
public interface b {
    void onSuccess(Bitmap cropped);

    /** The crop failed. */
    void a();
}
