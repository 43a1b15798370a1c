/*
 * Background service that turns broadcast download commands into tasks on a shared DownloadManager
 * and mirrors task state into VideoDBManager. The receiver registered in onCreate reads a "url"
 * extra, queues a DownloadTask bound to this service's handler, marks the URL with status 2 and
 * broadcasts a status intent. The handler writes progress and error messages into the database and
 * rebroadcasts the URL, so listeners reread the row. manager is static, created in onCreate and
 * stopped in onDestroy.
 */
package com.soltelor.app.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.soltelor.app.config.HConst;
import com.soltelor.app.model.db.VideoDBManager;
import com.soltelor.app.model.download.DownloadManager;
import com.soltelor.app.model.download.DownloadTask;
import com.soltelor.app.model.transaction.TaskManagerFactory;

public class DownloadVideoService extends Service {
	/**
	 * Null until onCreate runs; the receiver checks for null and drops commands that arrive while
	 * it is unset.
	 */
	public static DownloadManager manager = null;
	private BroadcastReceiver receiverYoka = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.soltelor.app.aishou_DOWNLOAD_YOKA_CMD".equals(action)) {
				String url = intent.getStringExtra("url");
				if(manager!=null){
					// Each task receives the handler below, and the handler keys every update by
					// URL.
					manager.addTask(new DownloadTask(getApplicationContext(), handler, url));
					
					Intent intent2 = new Intent();
					//修改发起下载的按钮显示正在下载的状态
					VideoDBManager.getInstance().updateStatusByUrl(url, 2);
					intent2.putExtra("url", url);					
					intent2.setAction("com.soltelor.app.aishou_ACTION_DOWNLOAD_YOKA_STATUS");
					sendBroadcast(intent2);
				}
			}
		}
	};

	private Handler handler = new Handler() {

		public void handleMessage(Message msg) {

			// The "file_path" value serves as the database key in both cases.
			String url = msg.getData().getString("file_path");
			int maxsize;
			int currentLength;
			switch (msg.what) {
			case HConst.flag_what_download_pro:
				// 获取传递过来的数据
				maxsize = msg.getData().getInt("file_len");
				currentLength = msg.getData().getInt("file_done");
				//更新存储下载进度
				VideoDBManager.getInstance().updateProgressByUrl(url, maxsize, currentLength);
				
				Intent intent = new Intent();
				intent.setAction("com.soltelor.app.aishou_ACTION_DOWNLOAD_YOKA_STATUS");
				intent.putExtra("url", url);
				// 发送BroadCast给系统
				sendBroadcast(intent);
				break;
			case HConst.flag_what_download_error:
				//更新状态为下载完成
				VideoDBManager.getInstance().updateStatusByUrl(url, 3);
				Intent intent2 = new Intent();
				intent2.setAction("com.soltelor.app.aishou_ACTION_DOWNLOAD_YOKA_STATUS");
				intent2.putExtra("url", url);
				// 发送BroadCast给系统
				sendBroadcast(intent2);
				break;
			}
			super.handleMessage(msg);
		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		
		IntentFilter myIntentFilter = new IntentFilter();

		myIntentFilter.addAction("com.soltelor.app.aishou_DOWNLOAD_YOKA_CMD");
		// On API 33 and later, the receiver is registered as not exported, so only this app's
		// broadcasts reach it.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(receiverYoka, myIntentFilter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(receiverYoka, myIntentFilter);
		}
		
		manager = TaskManagerFactory.createDownloadTaskManager();
	}

	

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The receiver is unregistered first, so no new tasks are queued while downloads stop.
		unregisterReceiver(receiverYoka);
		manager.stopAllDownload();
	}
}
