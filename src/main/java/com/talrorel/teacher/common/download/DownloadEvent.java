/*
 * Carries one download's state from the download listener to EventBus subscribers. It holds the id
 * of the download it belongs to, a status code (the listener sets 1 for complete, 2 for in
 * progress and 3 for failed), byte counts and progress, and error details.
 */
package com.talrorel.teacher.common.download;

public final class DownloadEvent {
	/**
	 * Id taken from the task when the event is built; the service ignores events whose id is not
	 * the one enqueue returned to it.
	 */
	private int eventId;

	private int status;

	private long totalBytes;

	private long downloadedBytes;

	private int progress;

	private int errorCode;

	private String errorMessage;

	public DownloadEvent(int eventId) {
		this.eventId = eventId;
	}

	public final int getEventId() {
		return eventId;
	}

	public final int getStatus() {
		return status;
	}

	public final void setStatus(int status) {
		this.status = status;
	}

	public final void setTotalBytes(long totalBytes) {
		this.totalBytes = totalBytes;
	}

	public final void setDownloadedBytes(long downloadedBytes) {
		this.downloadedBytes = downloadedBytes;
	}

	public final int getProgress() {
		return progress;
	}

	public final void setProgress(int progress) {
		this.progress = progress;
	}

	public final void setErrorCode(int errorCode) {
		this.errorCode = errorCode;
	}

	public final void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
	}
}
