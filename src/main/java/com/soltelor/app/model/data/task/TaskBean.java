/*
 * Holds the catalogue of tasks that can be added: a status code and a Result with one TaskItem per
 * task. Its TaskItem is a separate class from Task.TaskItem in the same package and has a
 * different shape, so the two must not be mixed.
 */
package com.soltelor.app.model.data.task;

import java.io.Serializable;
import java.util.List;

/**
 * 可添加的任务列表（FastJsonUitls.parseJsonToBean 填充）。JSON:
 * {"code":100,"result":{"tasks":[{"id","type","name","icon","userCount","isAdd"}]}}
 */
public class TaskBean implements Serializable {
	private static final long serialVersionUID = 1L;
	private int code;
	private Result result;

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public Result getResult() {
		return result;
	}

	public void setResult(Result result) {
		this.result = result;
	}

	public static class Result implements Serializable {
		private static final long serialVersionUID = 1L;
		private List<TaskItem> tasks;

		public List<TaskItem> getTasks() {
			return tasks;
		}

		public void setTasks(List<TaskItem> tasks) {
			this.tasks = tasks;
		}
	}

	/** 一个任务 */
	public static class TaskItem implements Serializable {
		private static final long serialVersionUID = 1L;
		private int id;
		/** 1：打卡，3：食谱，4：签到 */
		private int type;
		private String name;
		private String icon;
		/** 坚持人数 */
		private int userCount;
		/** 1：已添加 */
		private int isAdd;

		public int getId() {
			return id;
		}

		public void setId(int id) {
			this.id = id;
		}

		/**
		 * The type is not checked, so a type outside the listed values is kept as sent.
		 */
		public int getType() {
			return type;
		}

		public void setType(int type) {
			this.type = type;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public String getIcon() {
			return icon;
		}

		public void setIcon(String icon) {
			this.icon = icon;
		}

		public int getUserCount() {
			return userCount;
		}

		public void setUserCount(int userCount) {
			this.userCount = userCount;
		}

		/**
		 * isAdd is 0 when the key is missing, so an absent flag reads as not added; setIsAdd
		 * changes only this object.
		 */
		public int getIsAdd() {
			return isAdd;
		}

		public void setIsAdd(int isAdd) {
			this.isAdd = isAdd;
		}
	}
}
