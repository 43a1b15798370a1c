package com.soltelor.app.model.transaction;

/**
 * One unit of work for a TaskManager. execute runs on a worker thread of the manager; the task
 * hands its result back itself (listener or Handler). onTaskNumChanged tells each queued task how
 * many tasks its manager holds after a task was added or finished.
 */
public interface ITask {

	public void execute();

	public void onTaskNumChanged(int taskNum);
}
