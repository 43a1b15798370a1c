package com.soltelor.app.model.transaction;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Runs added ITasks in order on at most MaxCore worker threads (one when MaxCore is 0 or less),
 * off the main thread. Idle workers end after keepAliveTime seconds. mTaskList holds every task
 * that is queued or running; a task taken out of it before its turn is not run. When a task ends,
 * threads waiting on the task's monitor are notified.
 */
public class TaskManager {

	protected final List<ITask> mTaskList = new ArrayList<ITask>();

	private final ThreadPoolExecutor mExecutor;

	public TaskManager(int MaxCore, int keepAliveTime) {
		int core = MaxCore > 0 ? MaxCore : 1;
		mExecutor = new ThreadPoolExecutor(core, core, Math.max(keepAliveTime, 1), TimeUnit.SECONDS,
				new LinkedBlockingQueue<Runnable>(), new ThreadFactory() {
					@Override
					public Thread newThread(Runnable r) {
						Thread t = new Thread(r, "TaskManager");
						t.setDaemon(true);
						return t;
					}
				});
		mExecutor.allowCoreThreadTimeOut(true);
	}

	public synchronized void addTask(final ITask task) {
		if (task == null) {
			return;
		}
		mTaskList.add(task);
		notifyTaskNum();
		mExecutor.execute(new Runnable() {
			@Override
			public void run() {
				synchronized (TaskManager.this) {
					if (!mTaskList.contains(task)) {
						return;
					}
				}
				try {
					task.execute();
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					synchronized (TaskManager.this) {
						mTaskList.remove(task);
						notifyTaskNum();
					}
					synchronized (task) {
						task.notifyAll();
					}
				}
			}
		});
	}

	private void notifyTaskNum() {
		int num = mTaskList.size();
		for (int i = 0; i < num; i++) {
			mTaskList.get(i).onTaskNumChanged(num);
		}
	}
}
