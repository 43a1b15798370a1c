/*
 * Holds a public static notification id of 327 and a static entry point that takes a context and a
 * task count.
 */
package com.soltelor.app.model.download;

import android.content.Context;

public class DownloadNotificationWorker
{
	public static int updateNotificationId = 327;
	public static void NotifyRemote(Context mContext, int mTaskCount)
	{
	}
}
