/*
 * Extends the task manager with controls that find download tasks in the inherited task list by
 * path and set their pause, resume, stop or remove flags. Each control holds this manager's lock
 * while it walks the list from the end, so removing an entry by index does not shift entries not
 * yet visited. Entries that are not DownloadTask instances are skipped. waitAllDownload copies the
 * list under the lock, then blocks on each download task's own monitor outside it.
 */
package com.soltelor.app.model.download;

import android.os.Handler;

import java.util.ArrayList;
import java.util.List;

import com.soltelor.app.model.transaction.ITask;
import com.soltelor.app.model.transaction.TaskManager;

public class DownloadManager extends TaskManager
{
	private final String Tag = DownloadManager.class.getSimpleName();
	
	public DownloadManager(int MaxCore, int keepAliveTime)
	{
		super(MaxCore, keepAliveTime);
	}
	/**
	 * Passes a core count of 0 and a keep-alive of 1 to the base manager, which decides what they
	 * mean.
	 */
	public DownloadManager() {
		this(0, 1);
	}
	
	/**
	 * Acts only on the newest matching entry, because the scan runs from the end and stops at the
	 * first task whose path equals url.
	 */
	public synchronized void pauseDownload(String url, Handler errHandler)
	{
		ITask task;
		for(int i = mTaskList.size()-1; i >= 0; i--)
		{
			task = mTaskList.get(i);
			if(task instanceof DownloadTask)
			{
				DownloadTask dTask = (DownloadTask)task;
				if(dTask.getPath().equals(url))
				{
					dTask.pause();
					break;
				}
			}
		}
	}
	
	public synchronized void resumeDownload(String url, Handler errHandler)
	{
		ITask task;
		for(int i = mTaskList.size()-1; i >= 0; i--)
		{
			task = mTaskList.get(i);
			if(task instanceof DownloadTask)
			{
				DownloadTask dTask = (DownloadTask)task;
				if(dTask.getPath().equals(url))
				{
					dTask.resume();
					break;
				}
			}
		}
	}
	
	public synchronized void resumeAllDownload()
	{
		ITask task;
		for(int i = mTaskList.size()-1; i >= 0; i--)
		{
			task = mTaskList.get(i);
			if(task instanceof DownloadTask)
			{
				DownloadTask dTask = (DownloadTask)task;
				if(dTask.isPause())
				{
					dTask.resume();
				}
			}
		}
	}

	/**
	 * Sets the task's remove flag before dropping the entry, so a running task still sees the flag
	 * on its next read and deletes its file.
	 */
	public synchronized void removeDownload(String url, Handler errHandler)
	{
		ITask task;
		for(int i = mTaskList.size()-1; i >= 0; i--)
		{
			task = mTaskList.get(i);
			if(task instanceof DownloadTask)
			{
				DownloadTask dTask = (DownloadTask)task;
				if(dTask.getPath().equals(url))
				{
					dTask.remove();
					mTaskList.remove(i);
					break;
				}
			}
		}
	}
	
	public synchronized void pauseAllDownload()
	{
		ITask task;
		for(int i = mTaskList.size()-1; i >= 0; i--)
		{
			task = mTaskList.get(i);
			if(task instanceof DownloadTask)
			{
				((DownloadTask)task).pause();
			}
		}
	}
	
	public synchronized void stopAllDownload()
	{
		ITask task;
		for(int i = mTaskList.size()-1; i >= 0; i--)
		{
			task = mTaskList.get(i);
			if(task instanceof DownloadTask)
			{
				((DownloadTask)task).stop();
			}
		}
	}
	
	/**
	 * The copy lets the waits happen without holding the manager's lock; tasks are then waited on
	 * one at a time, newest first.
	 */
	public void waitAllDownload()
	{
		ITask task;
		List<ITask> snapshot = new ArrayList<ITask>();
		synchronized (this)
		{
			for(int i = 0; i < mTaskList.size(); i++)
			{
				snapshot.add(mTaskList.get(i));
			}
		}
		for(int i = snapshot.size()-1; i >= 0; i--)
		{
			task = snapshot.get(i);
			if(task instanceof DownloadTask)
			{
				synchronized (task)
				{
					try {
						task.wait();
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	public int getTaskCount()
	{
		return this.mTaskList.size();
	}
}
