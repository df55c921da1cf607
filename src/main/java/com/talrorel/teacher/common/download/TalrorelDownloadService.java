/*
 * Downloads an app update APK and hands it to the system installer. Each start builds a
 * DownloadInfoData whose file name embeds the "ver" extra. If a file is already recorded for the
 * URL and the file at that destination has the same signing certificates as the installed app, it
 * is installed directly. Otherwise the stale records are cleared and a fresh download is queued,
 * and its id is remembered. onEvent acts only on events for that id: a completed file is checked
 * again and installed, while a signature mismatch or a failure stops the service and exits the
 * app. EventBus registration spans onCreate to onDestroy.
 */
package com.talrorel.teacher.common.download;

import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;

import com.talrorel.teacher.R;
import com.talrorel.teacher.common.CommonUtils;
import com.talrorel.teacher.common.TeacherApplication;
import com.talrorel.teacher.common.database.DownloadInfoData;

import io.rong.eventbus.EventBus;

import java.io.File;
import java.util.Arrays;

public class TalrorelDownloadService extends Service {
    /**
     * Id from the latest enqueue. Each new start that queues a download replaces it, so events
     * from earlier downloads are then ignored.
     */
    private int downloadId;
    /**
     * Created with the service, so runnables posted to it run on the thread that constructed the
     * service.
     */
    private Handler mainHandler = new Handler();

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        EventBus.getDefault().register(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // After the process is killed, the system restarts a sticky service with a null intent.
        // That start is stopped, since there is no URL to work with.
        if (intent == null) {
            stopSelf(startId);
            return START_NOT_STICKY;
        }
        String ver = intent.getStringExtra("ver");
        String url = intent.getStringExtra("url");


        DownloadInfoData downloadInfo = new DownloadInfoData("apk");
        downloadInfo.setUrl(url);
        // For ver "2.1" the destination is the download directory plus "/<apk_name>_2.1.apk".
        downloadInfo.setDestPath(CommonUtils.getDownloadDir().getAbsolutePath() + File.separator + this.getString(R.string.apk_name) + "_" + ver + ".apk");

        File f = DownloadManager.findDownloadedFile(url);
        // The signature check reads the computed destination path, not the path of the file
        // findDownloadedFile returned.
        if (f != null && hasSameSignature(new File(downloadInfo.getDestPath()))) {
            installApk(Uri.fromFile(new File(downloadInfo.getDestPath())));
        } else {
            if (f != null) {
                // Removing the old file and records first keeps findDownloadedFile from returning
                // them on a later start.
                DownloadManager.getInstance().deleteDownloaded(url);
            }
            downloadId = DownloadManager.getInstance().enqueue(downloadInfo);
        }
        return START_STICKY;
    }

    /**
     * Events are posted from whichever thread runs the listener callback, and this method handles
     * them on that thread.
     */
    public void onEvent(DownloadEvent event) {
        if (downloadId != event.getEventId()) {
            return;
        }
        switch (event.getStatus()) {
            case 1: { // download complete
                // Looks the record up by event id in the manager's in-memory map to get the
                // destination and URL.
                DownloadInfoData downloadInfo = DownloadManager.getInstance().getDownloadInfo(event.getEventId());
                if (hasSameSignature(new File(downloadInfo.getDestPath()))) {
                    installApk(Uri.fromFile(new File(downloadInfo.getDestPath())));
                } else {
                    // A downloaded file signed differently from the installed app is deleted
                    // together with its records before the app exits.
                    DownloadManager.getInstance().deleteDownloaded(downloadInfo.getUrl());
                    stopSelf();
                    TeacherApplication.exitApp();
                }
                break;
            }
            // Status 2 progress events match no case and are ignored.
            case 3: // download failed
                stopSelf();
                TeacherApplication.exitApp();
                break;
        }
    }

    /**
     * Returns false when the archive cannot be parsed, carries no signatures, or this app's own
     * package info is missing. Otherwise Arrays.equals compares the two signature arrays element
     * by element and in order.
     */
    private boolean hasSameSignature(File apk) {
        PackageManager pm = getPackageManager();
        PackageInfo archive = pm.getPackageArchiveInfo(apk.getAbsolutePath(), PackageManager.GET_SIGNATURES);
        if (archive == null || archive.signatures == null || archive.signatures.length == 0) {
            return false;
        }
        try {
            PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            return Arrays.equals(installed.signatures, archive.signatures);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    private void installApk(final Uri uri) {
        // Posting moves the installer launch and stopSelf onto the handler's thread, whatever
        // thread delivered the event.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                // FLAG_ACTIVITY_NEW_TASK is needed to start an activity from a Service context,
                // which has no task of its own.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setDataAndType(uri, "application/vnd.android.package-archive");
                startActivity(intent);
                stopSelf();
            }
        });

    }

    @Override
    public void onDestroy() {
        // Unregistering here stops the bus from calling onEvent on a destroyed service.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
