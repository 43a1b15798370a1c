/*
 * Holds one page of the user's tasks: the next flag and the items sit at the top level, with no
 * result wrapper and no code field. Each TaskItem is Serializable so the whole list can be
 * serialized.
 */
package com.soltelor.app.model.data.task;

import java.io.Serializable;
import java.util.List;

/**
 * 用户的任务列表（也存为本地提醒缓存）（FastJsonUitls.parseJsonToBean 填充）。JSON:
 * {"code":100,"next":1,"list":[{"id","taskId","type","title","finish","remindTime"}]}
 */
public class Task implements Serializable {
	private static final long serialVersionUID = 1L;
	/** 1：还有下一页 */
	private int next;
	private List<TaskItem> list;

	public int getNext() {
		return next;
	}

	public void setNext(int next) {
		this.next = next;
	}

	public List<TaskItem> getList() {
		return list;
	}

	public void setList(List<TaskItem> list) {
		this.list = list;
	}

	/** 一个任务 */
	public static class TaskItem implements Serializable {
		private static final long serialVersionUID = 1L;
		/** 用户任务条目 id（也用作提醒闹钟的 id） */
		private int id;
		/** 任务 id */
		private int taskId;
		/** 任务类型 */
		private int type;
		private String title;
		/** 1：今天已完成 */
		private int finish;
		/** 提醒时间，如 "13:30" */
		private String remindTime;

		/**
		 * Declaring TaskItem(int) removes Java's implicit no-argument constructor, so this one is
		 * written out to keep new TaskItem() available.
		 */
		public TaskItem() {
		}

		/** 只带类型的条目，如列表末尾的"添加任务"项 */
		public TaskItem(int type) {
			// Only type is set; id and taskId stay 0, finish stays 0, and title and remindTime
			// stay null.
			this.type = type;
		}

		public int getId() {
			return id;
		}

		public void setId(int id) {
			this.id = id;
		}

		public int getTaskId() {
			return taskId;
		}

		public void setTaskId(int taskId) {
			this.taskId = taskId;
		}

		public int getType() {
			return type;
		}

		public void setType(int type) {
			this.type = type;
		}

		public String getTitle() {
			return title;
		}

		public void setTitle(String title) {
			this.title = title;
		}

		public int getFinish() {
			return finish;
		}

		public void setFinish(int finish) {
			this.finish = finish;
		}

		public String getRemindTime() {
			return remindTime;
		}

		public void setRemindTime(String remindTime) {
			this.remindTime = remindTime;
		}
	}
}
