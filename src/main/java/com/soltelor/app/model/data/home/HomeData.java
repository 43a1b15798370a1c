/*
 * Carries the home screen answer as one object tree: a status code plus a Result that groups the
 * focus banners, a calorie summary, a weight summary and the task cards. JSON keys map onto the
 * properties of the same names, and nothing here checks or derives a value. Every nested type
 * implements Serializable because Java serialization of the outer object writes each reachable
 * field. A key missing from the JSON leaves its field at the Java default: 0 for ints, and null
 * for strings, lists and nested objects.
 */
package com.soltelor.app.model.data.home;

import java.io.Serializable;
import java.util.List;

/**
 * 首页（FastJsonUitls.parseJsonToBean 填充）。JSON:
 * {"code":100,"result":{"focus":[{"type":1话题/2菜谱,"content","img","title"}],"calorie":{"days","consumeCalorie","estimateCAL","record","icon"},
 *  "weight":{"days","record","icon"},"tasks":[{"id","type","name","days","record","icon"}]}}
 */
public class HomeData implements Serializable {
	/**
	 * A fixed serialVersionUID is compared instead of one computed from the class shape, so adding
	 * or removing fields does not by itself make earlier serialized data unreadable.
	 */
	private static final long serialVersionUID = 1L;
	private int code;
	/**
	 * Stays null when the answer has no result object, so check it before reading any section.
	 */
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
		/** 轮播图 */
		private List<Focus> focus;
		/** 热量记录 */
		private Calorie calorie;
		/** 体重记录 */
		private Weight weight;
		/** 任务 */
		private List<Task> tasks;

		/**
		 * Returns the stored list itself, not a copy, so a caller that edits it edits this object.
		 */
		public List<Focus> getFocus() {
			return focus;
		}

		public void setFocus(List<Focus> focus) {
			this.focus = focus;
		}

		public Calorie getCalorie() {
			return calorie;
		}

		public void setCalorie(Calorie calorie) {
			this.calorie = calorie;
		}

		public Weight getWeight() {
			return weight;
		}

		public void setWeight(Weight weight) {
			this.weight = weight;
		}

		public List<Task> getTasks() {
			return tasks;
		}

		public void setTasks(List<Task> tasks) {
			this.tasks = tasks;
		}
	}

	/** 轮播图 */
	public static class Focus implements Serializable {
		private static final long serialVersionUID = 1L;
		/** 1：话题详情，2：菜谱详情 */
		private int type;
		/** 话题id或菜谱地址 */
		private String content;
		private String img;
		private String title;

		/**
		 * Selects how content is read; the number is not checked, so a value other than those
		 * listed is kept as it came.
		 */
		public int getType() {
			return type;
		}

		public void setType(int type) {
			this.type = type;
		}

		/**
		 * Held as text in both cases, so a topic id must be parsed by whoever needs it as a
		 * number.
		 */
		public String getContent() {
			return content;
		}

		public void setContent(String content) {
			this.content = content;
		}

		public String getImg() {
			return img;
		}

		public void setImg(String img) {
			this.img = img;
		}

		public String getTitle() {
			return title;
		}

		public void setTitle(String title) {
			this.title = title;
		}
	}

	/** 热量记录 */
	public static class Calorie implements Serializable {
		private static final long serialVersionUID = 1L;
		/** 已坚持天数 */
		private int days;
		/** 已摄入 */
		private int consumeCalorie;
		/** 推荐摄入 */
		private int estimateCAL;
		/** 1：今天已记录 */
		public int record;
		private String icon;

		public int getDays() {
			return days;
		}

		public void setDays(int days) {
			this.days = days;
		}

		public int getConsumeCalorie() {
			return consumeCalorie;
		}

		public void setConsumeCalorie(int consumeCalorie) {
			this.consumeCalorie = consumeCalorie;
		}

		public int getEstimateCAL() {
			return estimateCAL;
		}

		public void setEstimateCAL(int estimateCAL) {
			this.estimateCAL = estimateCAL;
		}

		/**
		 * record is also a public field, so it can be read or written directly without these
		 * accessors; both reach the same value.
		 */
		public int getRecord() {
			return record;
		}

		public void setRecord(int record) {
			this.record = record;
		}

		public String getIcon() {
			return icon;
		}

		public void setIcon(String icon) {
			this.icon = icon;
		}
	}

	/** 体重记录 */
	public static class Weight implements Serializable {
		private static final long serialVersionUID = 1L;
		/** 已坚持天数 */
		private int days;
		/** 1：今天已记录 */
		public int record;
		private String icon;

		public int getDays() {
			return days;
		}

		public void setDays(int days) {
			this.days = days;
		}

		public int getRecord() {
			return record;
		}

		public void setRecord(int record) {
			this.record = record;
		}

		public String getIcon() {
			return icon;
		}

		public void setIcon(String icon) {
			this.icon = icon;
		}
	}

	/** 任务 */
	public static class Task implements Serializable {
		private static final long serialVersionUID = 1L;
		private int id;
		/** 1：打卡，2：热量，3：食谱，4：签到，5：摇一摇 */
		private int type;
		private String name;
		/** 已坚持天数 */
		private int days;
		/** 1：今天已完成 */
		public int record;
		private String icon;

		/**
		 * HomeData.Task shares its simple name with com.soltelor.app.model.data.task.Task, so a
		 * file using both must qualify one of them.
		 */
		public int getId() {
			return id;
		}

		public void setId(int id) {
			this.id = id;
		}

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

		public int getDays() {
			return days;
		}

		public void setDays(int days) {
			this.days = days;
		}

		public int getRecord() {
			return record;
		}

		public void setRecord(int record) {
			this.record = record;
		}

		public String getIcon() {
			return icon;
		}

		public void setIcon(String icon) {
			this.icon = icon;
		}
	}
}
