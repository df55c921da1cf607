/*
 * Turns downloader callbacks into DownloadEvent posts on the default EventBus, each tagged with
 * task.b() so subscribers can match it to the id that enqueue returned. On completion, the
 * DownloadInfoData cast from task.e() is saved through DownloadInfoController before the event
 * goes out. The callback with an error code and message posts status 3, and the one with byte
 * counts posts status 2.
 */
package com.talrorel.teacher.common.download;

import com.e.a.f;
import com.talrorel.teacher.common.database.DownloadInfoController;
import com.talrorel.teacher.common.database.DownloadInfoData;

import io.rong.eventbus.EventBus;

public final class DownloadTaskListener implements f {
    @Override
    public final void onDownloadComplete(com.e.a.c task) {
        DownloadInfoData downloadInfo = (DownloadInfoData) task.e();
        // When no info object is available, nothing is saved and no complete event is posted, so
        // the service never learns of that completion.
        if (downloadInfo != null) {
            DownloadInfoController.addOrUpdate(downloadInfo);
            DownloadEvent event = new DownloadEvent(task.b());
            event.setStatus(1); // complete
            EventBus.getDefault().post(event);
        }

    }

    @Override
    public final void a(com.e.a.c task, int errorCode, String errorMessage) {
        DownloadEvent event = new DownloadEvent(task.b());
        event.setStatus(3); // failed
        event.setErrorCode(errorCode);
        event.setErrorMessage(errorMessage);
        EventBus.getDefault().post(event);
    }

    @Override
    public final void a(com.e.a.c task, long totalBytes, long downloadedBytes,
                              int progress) {
        DownloadEvent event = new DownloadEvent(task.b());
        event.setStatus(2); // in progress
        event.setProgress(progress);
        event.setDownloadedBytes(downloadedBytes);
        event.setTotalBytes(totalBytes);
        EventBus.getDefault().post(event);
    }
}
