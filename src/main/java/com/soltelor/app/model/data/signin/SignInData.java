/*
 * Holds one page of a group's sign-in view: a status code and a Result with the next-page flag,
 * the current user's sign-in state (My) and the users who signed in. The types only carry values;
 * no counts or percentages are derived from the user list.
 */
package com.soltelor.app.model.data.signin;

import java.io.Serializable;
import java.util.List;

/**
 * 小组签到（FastJsonUitls.parseJsonToBean 填充）。JSON:
 * {"code":100,"result":{"next":1,"my":{"isSignin","totalDays","tempo"},"users":[{"userId","nickname","face"}]}}
 */
public class SignInData implements Serializable {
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
		/** 1：还有下一页 */
		private int next;
		/** 我的签到情况 */
		private My my;
		/** 已签到的用户 */
		private List<SigninItem> users;

		public int getNext() {
			return next;
		}

		public void setNext(int next) {
			this.next = next;
		}

		public My getMy() {
			return my;
		}

		public void setMy(My my) {
			this.my = my;
		}

		/**
		 * Returns the stored list, not a copy; null when the key is missing.
		 */
		public List<SigninItem> getUsers() {
			return users;
		}

		public void setUsers(List<SigninItem> users) {
			this.users = users;
		}
	}

	/** 我的签到情况 */
	public static class My implements Serializable {
		private static final long serialVersionUID = 1L;
		/** 0：今天未签到 */
		private int isSignin;
		/** 累计签到天数 */
		private int totalDays;
		/** 超越的百分比 */
		private int tempo;

		/**
		 * A missing isSignin key also leaves 0, so absence reads as not signed in today.
		 */
		public int getIsSignin() {
			return isSignin;
		}

		public void setIsSignin(int isSignin) {
			this.isSignin = isSignin;
		}

		public int getTotalDays() {
			return totalDays;
		}

		public void setTotalDays(int totalDays) {
			this.totalDays = totalDays;
		}

		/**
		 * tempo is an int, so a percentage arrives whole, e.g. 85 for 85 percent, with no fraction
		 * kept.
		 */
		public int getTempo() {
			return tempo;
		}

		public void setTempo(int tempo) {
			this.tempo = tempo;
		}
	}

	/** 已签到的用户 */
	public static class SigninItem implements Serializable {
		private static final long serialVersionUID = 1L;
		/**
		 * SigninItem holds only id, nickname and face; no sign-in time or day count comes with
		 * each user.
		 */
		private int userId;
		private String nickname;
		private String face;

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
	}
}
