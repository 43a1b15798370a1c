/*
 * Holds the group home page answer: code plus one Result made of three independent parts. These
 * are the user's group (Group), a list of RcmdGroup entries and the group's posts (Weibos). Each
 * Weibos carries its author as a nested User, so rendering a post needs both objects. Fields stay
 * null or 0 until their setters run, so a part missing from the JSON shows up as a null object or
 * list.
 */
package com.soltelor.app.model.data.group;

import java.io.Serializable;
import java.util.List;

/**
 * 小组首页（FastJsonUitls.parseJsonToBean 填充）。JSON:
 * {"code":100,"result":{"group":{"id","name","img","wbCount"},
 *  "rcmdGroup":[{"id","name","img","userCount","memberLimitNum","rcmdtag","rcmdTitle"}],
 *  "weibos":[{"id","groupId","groupName","createTime","content","bigimg":[url],"type","isPraise","praiseCount",
 *   "commentCount","user":{"userId","nickname","face","type","weight","age","height","loseWeight","icon"}}]}}
 */
public class GroupPageBean implements Serializable {
	private static final long serialVersionUID = 1L;
	private int code;
	/**
	 * Null until setResult runs, so an answer without "result" leaves every part below
	 * unreachable.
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
		/** 我的小组 */
		private Group group;
		/** 推荐小组 */
		private List<RcmdGroup> rcmdGroup;
		/** 小组动态 */
		private List<Weibos> weibos;

		/**
		 * Null when the answer carries no "group" object; check it before reading id or name.
		 */
		public Group getGroup() {
			return group;
		}

		public void setGroup(Group group) {
			this.group = group;
		}

		public List<RcmdGroup> getRcmdGroup() {
			return rcmdGroup;
		}

		public void setRcmdGroup(List<RcmdGroup> rcmdGroup) {
			this.rcmdGroup = rcmdGroup;
		}

		/**
		 * The posts in JSON order; may be null when the array is absent, so check before
		 * iterating.
		 */
		public List<Weibos> getWeibos() {
			return weibos;
		}

		public void setWeibos(List<Weibos> weibos) {
			this.weibos = weibos;
		}
	}

	/** 我的小组 */
	public static class Group implements Serializable {
		private static final long serialVersionUID = 1L;
		private int id;
		private String name;
		private String img;
		/** 新动态数 */
		private int wbCount;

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

		public String getImg() {
			return img;
		}

		public void setImg(String img) {
			this.img = img;
		}

		/**
		 * A plain count taken as sent; it is also 0 when the field is absent, so 0 alone cannot
		 * tell "none" from "not sent".
		 */
		public int getWbCount() {
			return wbCount;
		}

		public void setWbCount(int wbCount) {
			this.wbCount = wbCount;
		}
	}

	/** 推荐小组 */
	public static class RcmdGroup implements Serializable {
		private static final long serialVersionUID = 1L;
		private int id;
		private String name;
		private String img;
		/**
		 * userCount and memberLimitNum are both taken as sent and are 0 when absent; nothing in
		 * this bean relates one to the other.
		 */
		private int userCount;
		private int memberLimitNum;
		/** 推荐标签：推荐、大气、专业 */
		private String rcmdtag;
		private String rcmdTitle;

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

		public String getImg() {
			return img;
		}

		public void setImg(String img) {
			this.img = img;
		}

		public int getUserCount() {
			return userCount;
		}

		public void setUserCount(int userCount) {
			this.userCount = userCount;
		}

		public int getMemberLimitNum() {
			return memberLimitNum;
		}

		public void setMemberLimitNum(int memberLimitNum) {
			this.memberLimitNum = memberLimitNum;
		}

		/**
		 * One free-text label per recommended group, taken as sent; this bean does not restrict it
		 * to the values listed on the field.
		 */
		public String getRcmdtag() {
			return rcmdtag;
		}

		public void setRcmdtag(String rcmdtag) {
			this.rcmdtag = rcmdtag;
		}

		public String getRcmdTitle() {
			return rcmdTitle;
		}

		public void setRcmdTitle(String rcmdTitle) {
			this.rcmdTitle = rcmdTitle;
		}
	}

	/** 小组动态 */
	public static class Weibos implements Serializable {
		private static final long serialVersionUID = 1L;
		private int id;
		private int groupId;
		private String groupName;
		private String createTime;
		private String content;
		/**
		 * Image URLs of the post, one string each; null unless setBigimg is called, so a post
		 * without images may give null rather than an empty list.
		 */
		private List<String> bigimg;
		/** 15：记录体重，17：新人入驻 */
		private int type;
		/** 1：已赞 */
		private int isPraise;
		private int praiseCount;
		private int commentCount;
		/**
		 * The author of the post. Its fields match the author fields that DynamicBean.DynamicItem
		 * keeps flat on the post (face, nickname, weight, age, height, loseWeight), so moving data
		 * between the two beans means copying them one by one.
		 */
		private User user;

		public int getId() {
			return id;
		}

		public void setId(int id) {
			this.id = id;
		}

		public int getGroupId() {
			return groupId;
		}

		public void setGroupId(int groupId) {
			this.groupId = groupId;
		}

		public String getGroupName() {
			return groupName;
		}

		public void setGroupName(String groupName) {
			this.groupName = groupName;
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

		/**
		 * The kind of post, not to be confused with User.getType, which holds the author's user
		 * type.
		 */
		public int getType() {
			return type;
		}

		public void setType(int type) {
			this.type = type;
		}

		/**
		 * Unlike DynamicBean.DynamicItem, the flag is private here and reachable only through
		 * these accessors.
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
		 * weight and loseWeight are kept as the text the server sends, while age and height are
		 * ints; parse the strings before doing any arithmetic with them.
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
