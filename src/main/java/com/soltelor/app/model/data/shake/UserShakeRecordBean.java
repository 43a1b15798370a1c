/*
 * Holds one page of a user's shake history: a next flag and the records on this page, each with an
 * id, a task name and a time. There is no field for the answer's code.
 */
package com.soltelor.app.model.data.shake;

import java.io.Serializable;
import java.util.List;

/**
 * 用户的摇一摇记录（FastJsonUitls.parseJsonToBean 填充）。JSON:
 * {"code":100,"result":{"next":1,"list":[{"id","name","time"}]}}
 */
public class UserShakeRecordBean implements Serializable {
	private static final long serialVersionUID = 1L;
	private Result result;

	public Result getResult() {
		return result;
	}

	public void setResult(Result result) {
		this.result = result;
	}

	public static class Result implements Serializable {
		private static final long serialVersionUID = 1L;
		/** 1：还有下一页 */
		private int next;
		/**
		 * One item per record in the order sent; no sorting is done here.
		 */
		private List<UserShakeRecordBeanItem> list;

		/**
		 * next is 0 when the key is missing, so a missing flag reads as no further page.
		 */
		public int getNext() {
			return next;
		}

		public void setNext(int next) {
			this.next = next;
		}

		public List<UserShakeRecordBeanItem> getList() {
			return list;
		}

		public void setList(List<UserShakeRecordBeanItem> list) {
			this.list = list;
		}
	}

	/** 一条记录 */
	public static class UserShakeRecordBeanItem implements Serializable {
		private static final long serialVersionUID = 1L;
		private int id;
		/** 任务 */
		private String name;
		/**
		 * time stays text; no date is parsed here.
		 */
		private String time;

		public int getId() {
			return id;
		}

		public void setId(int id) {
			this.id = id;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public String getTime() {
			return time;
		}

		public void setTime(String time) {
			this.time = time;
		}
	}
}
