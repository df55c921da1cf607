package com.e.a;

/**
 * Stand-in for the download library's status listener (not served by any registry). The manager calls it on the
 * main thread.
 */
public interface f {
    void onDownloadComplete(c request);

    /** The download failed: errorCode is the HTTP status, or -1 for an I/O error. */
    void a(c request, int errorCode, String errorMessage);

    /** Progress: bytes so far out of totalBytes (-1 when the server gave no length), progress in percent. */
    void a(c request, long totalBytes, long downloadedBytes, int progress);
}
