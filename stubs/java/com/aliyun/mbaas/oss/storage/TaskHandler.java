/*
 * Stand-in for the Aliyun OSS SDK (com.aliyun.mbaas.oss.storage.TaskHandler): cancels a running
 * upload of the stand-in OSSFile.
 */
package com.aliyun.mbaas.oss.storage;

public class TaskHandler {

	private volatile boolean cancelled;

	public void cancel() {
		cancelled = true;
	}

	boolean isCancelled() {
		return cancelled;
	}
}
