/*
 * Queues file downloads and keeps an in-memory map from each download id to the DownloadInfoData
 * that started it, so callers can look the record up later by event id. Cancelling by URL removes
 * the matching ids from both the downloader and the map. Finished downloads are found or removed
 * through DownloadInfoController records keyed by URL. The stored records and the files they point
 * to are checked and deleted together.
 */
package com.talrorel.teacher.common.download;

import android.net.Uri;

import com.e.a.i;
import com.talrorel.teacher.common.database.DownloadInfoController;
import com.talrorel.teacher.common.database.DownloadInfoData;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public final class DownloadManager {
	/**
	 * Maps a boxed Integer download id to its DownloadInfoData. A Hashtable synchronizes each put,
	 * get and remove, but iteration in cancel is not locked as a whole.
	 */
	private Hashtable downloads = new Hashtable();

	private i downloader = new i(1);

	protected DownloadManager() {
	}

	/**
	 * The holder class is loaded only on the first call, so the single instance is created lazily
	 * and the JVM's class initialization makes creation thread-safe.
	 */
	public static DownloadManager getInstance() {
		return InstanceHolder.instance;
	}

	public final int enqueue(DownloadInfoData downloadInfo) {
		Uri uri = Uri.parse(Uri.encode(downloadInfo.getUrl().replaceAll("//", "/")
				.replaceFirst("/", "//"), "@#&=*+-_.,:!?()/~'%"));

		Uri destUri = Uri.fromFile(new File(downloadInfo.getDestPath()));
		// The Accept-Encoding: identity header asks the server for an uncompressed body.
		com.e.a.c request = new com.e.a.c(uri).a(downloadInfo).a("Accept-Encoding", "identity")
				.i().a(com.e.a.c.a_2.c).a(new com.e.a.a_2()).a(destUri)
				.a(new DownloadTaskListener());
		final int downloadId = downloader.a(request);
		// The id is recorded so that getDownloadInfo can map a later DownloadEvent back to its
		// request.
		downloads.put(downloadId, downloadInfo);
		return downloadId;
	}

	public final void cancel(String url) {
		// 因为在循环内移除Hashtable元素了,用一个属性保存移除的key
		Iterator it = downloads.entrySet().iterator();
		List ids = new ArrayList();

		while (it.hasNext()) {
			Map.Entry entry = (Map.Entry) it.next();
			int downloadId = (Integer) entry.getKey();
			DownloadInfoData downloadInfo = (DownloadInfoData) entry.getValue();
			// Matches by exact string equality with the stored URL, so a URL differing only in
			// slashes or encoding does not match.
			if (downloadInfo.getUrl().equals(url)) {
				ids.add(downloadId);
			}
		}

		// Each matched id is passed to the downloader and then dropped from the map, so
		// getDownloadInfo returns null for it afterwards.
		for (int downloadId : (List<Integer>)ids) {
			downloader.a(downloadId);
			downloads.remove(downloadId);
		}

	}

	public final DownloadInfoData getDownloadInfo(int eventId) {
		return (DownloadInfoData) downloads.get(eventId);
	}

	static final class InstanceHolder {
		static DownloadManager instance = new DownloadManager();
	}

	/**
	 * Returns the first recorded file for url that still exists, or null. When no recorded file
	 * exists and a record's file is missing, all records for that URL are deleted.
	 */
	public static File findDownloadedFile(String url) {
		Map<String,Object> conditionMap = new HashMap<String,Object>();
		conditionMap.put("url", url);
		ArrayList<DownloadInfoData> downloadInfoData = DownloadInfoController.queryForFieldValues(conditionMap);

		if (downloadInfoData!= null && downloadInfoData.size() > 0) {
			boolean missing = false;
			for (DownloadInfoData data : downloadInfoData) {
				// Records without a destination path are skipped and do not count as missing, so
				// if every record lacks a path, the records are kept.
				if (data.getDestPath()!=null){
					File destination = new File(data.getDestPath());
					if (destination.exists()) {
						return destination;
					} else {
						missing = true;
					}
				}
			}
			if (missing) {
				DownloadInfoController.deleteFieldValues("url", url);
			}
		}
		return null;
	}

	/**
	 * Any queued download for the URL is cancelled first, before its records and files are
	 * removed.
	 */
	public final void deleteDownloaded(String url) {
		cancel(url);
		Map<String,Object> conditionMap = new HashMap<String,Object>();
		conditionMap.put("url", url);
		ArrayList<DownloadInfoData> downloadInfoData = DownloadInfoController.queryForFieldValues(conditionMap);

		if (downloadInfoData!= null && downloadInfoData.size() > 0) {
			for (DownloadInfoData data : downloadInfoData) {
				if (data.getDestPath()!=null){

					File destination = new File(data.getDestPath());
					if (destination.exists()) {
						destination.delete();
					}

					// Deletes every record for the URL, not just this one. The loop still walks
					// the list fetched earlier, so each later record's file is also deleted.
					DownloadInfoController.deleteFieldValues("url", url);
				}
			}
		}
	}
}
