package com.umeng.socialize.media;

import android.content.Context;

import java.io.File;

/**
 * Stand-in for the Umeng share SDK's UMImage (not served by any registry): an image to share, by URL or
 * local file.
 */
public class UMImage {

    private final String url;
    private final File file;

    public UMImage(Context context, String url) {
        this.url = url;
        this.file = null;
    }

    public UMImage(Context context, File file) {
        this.url = null;
        this.file = file;
    }

    @Override
    public String toString() {
        return "UMImage [url=" + url + ", file=" + file + "]";
    }
}
