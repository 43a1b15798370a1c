package com.soltelor.app.model.transaction;

import com.soltelor.app.model.download.DownloadManager;

/**
 * The app's shared task managers: one for the protocol requests, one for downloads. Each is
 * made on first use and kept for the process.
 */
public class TaskManagerFactory {

	private static TaskManager mParserTaskManager = null;
	private static DownloadManager mDownloadTaskManager = null;

	/** Protocol requests, several at a time. */
	public static synchronized TaskManager createParserTaskManager() {
		if (mParserTaskManager == null) {
			mParserTaskManager = new TaskManager(5, 30);
		}
		return mParserTaskManager;
	}

	/** Downloads, one after the other. */
	public static synchronized DownloadManager createDownloadTaskManager() {
		if (mDownloadTaskManager == null) {
			mDownloadTaskManager = new DownloadManager();
		}
		return mDownloadTaskManager;
	}
}
