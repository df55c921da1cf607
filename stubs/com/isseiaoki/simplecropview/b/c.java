package com.isseiaoki.simplecropview.b;

/**
 * Stand-in for SimpleCropView's load callback (not served by any registry): {@link #b()} once the image from the Uri
 * is shown, {@link #a()} when it could not be read.
 */
public interface c {
    /** The image could not be loaded. */
    void a();

    /** The image is loaded and shown. */
    void b();
}
