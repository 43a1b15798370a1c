/*
 * Wraps the list of users who keep checking in: a status code and a Result whose users list holds
 * one UserItem per person. Values are stored as sent, with no sorting or totals computed, and
 * everything is Serializable so the object can be serialized whole.
 */
package com.soltelor.app.model.data.punchcard;

import java.io.Serializable;
import java.util.List;

/**
 * 坚持打卡的用户（FastJsonUitls.parseJsonToBean 填充）。JSON:
 * {"code":100,"result":{"users":[{"userId","nickname","face","loseWeight","days","count"}]}}
 */
public class PunchCardInsistNumBean implements Serializable {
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
		/**
		 * null when the answer has no users key; getUsers returns this same list, not a copy.
		 */
		private List<UserItem> users;

		public List<UserItem> getUsers() {
			return users;
		}

		public void setUsers(List<UserItem> users) {
			this.users = users;
		}
	}

	/** 坚持打卡的用户 */
	public static class UserItem implements Serializable {
		private static final long serialVersionUID = 1L;
		private int userId;
		private String nickname;
		private String face;
		/** 已减重（Kg） */
		private String loseWeight;
		/** 连续打卡天数 */
		private int days;
		/** 累计打卡天数 */
		private int count;

		public int getUserId() {
			return userId;
		}

		public void setUserId(int userId) {
			this.userId = userId;
		}

		public String getNickname() {
			return nickname;
		}

		public void setNickname(String nickname) {
			this.nickname = nickname;
		}

		public String getFace() {
			return face;
		}

		public void setFace(String face) {
			this.face = face;
		}

		/**
		 * loseWeight is text, so a value like 3.5 keeps its written form and must be parsed for
		 * any arithmetic.
		 */
		public String getLoseWeight() {
			return loseWeight;
		}

		public void setLoseWeight(String loseWeight) {
			this.loseWeight = loseWeight;
		}

		public int getDays() {
			return days;
		}

		public void setDays(int days) {
			this.days = days;
		}

		public int getCount() {
			return count;
		}

		public void setCount(int count) {
			this.count = count;
		}
	}
}
