/*
 * Models the check-in feed page: a status code and a Result holding the current user's check-in
 * summary (My) and the list of posts, each post carrying its author as a User. The types only hold
 * values; likes, counts and images are stored exactly as sent and never recomputed. Each nested
 * type is Serializable so the whole feed can be serialized with the outer object. Keys absent from
 * the JSON leave ints at 0 and objects or lists at null.
 */
package com.soltelor.app.model.data.punchcard;

import java.io.Serializable;
import java.util.List;

/**
 * 打卡动态（FastJsonUitls.parseJsonToBean 填充）。JSON:
 * {"code":100,"result":{"my":{"count","days","ranking","userCount"},"list":[{"id","createTime","content","bigimg":[url],"type","isPraise",
 *  "praiseCount","commentCount","user":{"userId","nickname","face","type","weight","age","height","loseWeight","icon"}}]}}
 */
public class PunchCardDynamic implements Serializable {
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

	/**
	 * my and list are independent; either may be null while the other is filled.
	 */
	public static class Result implements Serializable {
		private static final long serialVersionUID = 1L;
		/** 我的打卡情况 */
		private My my;
		private List<PunchCardDynamicItem> list;

		public My getMy() {
			return my;
		}

		public void setMy(My my) {
			this.my = my;
		}

		/**
		 * Returns the stored list, not a copy; an empty feed may arrive as an empty list or, with
		 * no key, as null.
		 */
		public List<PunchCardDynamicItem> getList() {
			return list;
		}

		public void setList(List<PunchCardDynamicItem> list) {
			this.list = list;
		}
	}

	/** 我的打卡情况 */
	public static class My implements Serializable {
		private static final long serialVersionUID = 1L;
		/** 累计打卡天数 */
		private int count;
		/** 连续打卡天数 */
		private int days;
		/** 排名 */
		private int ranking;
		/** 坚持人数 */
		private int userCount;

		public int getCount() {
			return count;
		}

		public void setCount(int count) {
			this.count = count;
		}

		public int getDays() {
			return days;
		}

		public void setDays(int days) {
			this.days = days;
		}

		/**
		 * ranking and userCount are stored as given; no position-of-total value is derived from
		 * them here.
		 */
		public int getRanking() {
			return ranking;
		}

		public void setRanking(int ranking) {
			this.ranking = ranking;
		}

		public int getUserCount() {
			return userCount;
		}

		public void setUserCount(int userCount) {
			this.userCount = userCount;
		}
	}

	/** 一条打卡动态 */
	public static class PunchCardDynamicItem implements Serializable {
		private static final long serialVersionUID = 1L;
		private int id;
		/**
		 * createTime stays text; no date is parsed, so its format is whatever the server sent.
		 */
		private String createTime;
		private String content;
		/**
		 * bigimg holds image URLs in order; it is null when the key is missing, so a post without
		 * pictures should be checked for both null and empty.
		 */
		private List<String> bigimg;
		/** 15：记录体重，17：新人入驻 */
		private int type;
		/** 1：已赞 */
		private int isPraise;
		private int praiseCount;
		private int commentCount;
		private User user;

		public int getId() {
			return id;
		}

		public void setId(int id) {
			this.id = id;
		}

		public String getCreateTime() {
			return createTime;
		}

		public void setCreateTime(String createTime) {
			this.createTime = createTime;
		}

		public String getContent() {
			return content;
		}

		public void setContent(String content) {
			this.content = content;
		}

		public List<String> getBigimg() {
			return bigimg;
		}

		public void setBigimg(List<String> bigimg) {
			this.bigimg = bigimg;
		}

		public int getType() {
			return type;
		}

		public void setType(int type) {
			this.type = type;
		}

		/**
		 * Changing isPraise does not touch praiseCount; a caller that toggles a like has to update
		 * both.
		 */
		public int getIsPraise() {
			return isPraise;
		}

		public void setIsPraise(int isPraise) {
			this.isPraise = isPraise;
		}

		public int getPraiseCount() {
			return praiseCount;
		}

		public void setPraiseCount(int praiseCount) {
			this.praiseCount = praiseCount;
		}

		public int getCommentCount() {
			return commentCount;
		}

		public void setCommentCount(int commentCount) {
			this.commentCount = commentCount;
		}

		public User getUser() {
			return user;
		}

		public void setUser(User user) {
			this.user = user;
		}
	}

	/** 发动态的用户 */
	public static class User implements Serializable {
		private static final long serialVersionUID = 1L;
		private int userId;
		private String nickname;
		private String face;
		/** 用户类型（领队标记） */
		private int type;
		/**
		 * weight and loseWeight are strings while age and height are ints, so the weight values
		 * keep the server's formatting, such as decimals, and need parsing for arithmetic.
		 */
		private String weight;
		private int age;
		private int height;
		private String loseWeight;
		private String icon;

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

		public int getType() {
			return type;
		}

		public void setType(int type) {
			this.type = type;
		}

		public String getWeight() {
			return weight;
		}

		public void setWeight(String weight) {
			this.weight = weight;
		}

		public int getAge() {
			return age;
		}

		public void setAge(int age) {
			this.age = age;
		}

		public int getHeight() {
			return height;
		}

		public void setHeight(int height) {
			this.height = height;
		}

		public String getLoseWeight() {
			return loseWeight;
		}

		public void setLoseWeight(String loseWeight) {
			this.loseWeight = loseWeight;
		}

		public String getIcon() {
			return icon;
		}

		public void setIcon(String icon) {
			this.icon = icon;
		}
	}
}
