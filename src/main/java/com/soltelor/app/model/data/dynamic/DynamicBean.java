/*
 * Holds one page of the trend feed: code and a DynamicResult. Its list carries DynamicItem posts
 * and its recommendTags carries TagMap entries, while next tells whether another page can be
 * fetched. Each DynamicItem describes one post with its author fields, text, image URLs, counters
 * and a single TagMap. Fields stay at Java defaults until their setters run, except loseWeight and
 * tagMap, which start filled.
 */
package com.soltelor.app.model.data.dynamic;

import java.io.Serializable;
import java.util.List;

/**
 * 动态列表（FastJsonUitls.parseJsonToBean 填充）。JSON:
 * {"code":100,"result":{"next":1,"recommendTags":[{"id","name"}],"list":[{"id","uid","userFace","userNickname","utype","ctime","content",
 *  "bigimg":[url],"pcount","rcount","isPraise","weiboType","groupId","groupName","weight","age","height",
 *  "loseWeight","tagMap":{"id","name"}}]}}
 */
public class DynamicBean implements Serializable {
	private static final long serialVersionUID = 1L;

	private int code;
	private DynamicResult result;

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public DynamicResult getResult() {
		return result;
	}

	public void setResult(DynamicResult result) {
		this.result = result;
	}

	public static class DynamicResult implements Serializable {
		private static final long serialVersionUID = 1L;
		/** 1：还有下一页 */
		private int next;
		/**
		 * The posts of this page in JSON order; stays null when the answer carries no list, so
		 * check it before iterating.
		 */
		private List<DynamicItem> list;
		/** 推荐的标签（热门页） */
		private List<TagMap> recommendTags;

		public int getNext() {
			return next;
		}

		public void setNext(int next) {
			this.next = next;
		}

		public List<DynamicItem> getList() {
			return list;
		}

		public void setList(List<DynamicItem> list) {
			this.list = list;
		}

		public List<TagMap> getRecommendTags() {
			return recommendTags;
		}

		public void setRecommendTags(List<TagMap> recommendTags) {
			this.recommendTags = recommendTags;
		}
	}

	/** 动态的标签 */
	public static class TagMap implements Serializable {
		private static final long serialVersionUID = 1L;
		private int id;
		private String name;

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
	}

	/** 一条动态 */
	public static class DynamicItem implements Serializable {
		private static final long serialVersionUID = 1L;
		private int id;
		private int uid;
		private String userFace;
		private String userNickname;
		/** 用户类型（领队标记） */
		private int utype;
		private String ctime;
		private String content;
		/**
		 * Image URLs of the post, one string each; null unless setBigimg is called, so a post
		 * without images may give null rather than an empty list.
		 */
		private List<String> bigimg;
		/** 赞数 */
		private int pcount;
		/** 评论数 */
		private int rcount;
		/** 1：已赞 */
		public int isPraise;
		/** 15：记录体重，17：新人入驻 */
		private int weiboType;
		private int groupId;
		private String groupName;
		/**
		 * weight and loseWeight are kept as the text the server sends, while age and height are
		 * ints; parse the strings before doing any arithmetic with them.
		 */
		private String weight;
		private int age;
		private int height;
		/**
		 * Starts as an empty string, so getLoseWeight returns "" rather than null when the JSON
		 * omits the field, unless setLoseWeight is given null.
		 */
		private String loseWeight = "";
		/**
		 * Starts as an empty TagMap (id 0, name null), so a post without a tag still returns a
		 * non-null getTagMap unless setTagMap replaces it.
		 */
		private TagMap tagMap = new TagMap();

		public int getId() {
			return id;
		}

		public void setId(int id) {
			this.id = id;
		}

		public int getUid() {
			return uid;
		}

		public void setUid(int uid) {
			this.uid = uid;
		}

		public String getUserFace() {
			return userFace;
		}

		public void setUserFace(String userFace) {
			this.userFace = userFace;
		}

		public String getUserNickname() {
			return userNickname;
		}

		public void setUserNickname(String userNickname) {
			this.userNickname = userNickname;
		}

		public int getUtype() {
			return utype;
		}

		public void setUtype(int utype) {
			this.utype = utype;
		}

		public String getCtime() {
			return ctime;
		}

		public void setCtime(String ctime) {
			this.ctime = ctime;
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

		public int getPcount() {
			return pcount;
		}

		public void setPcount(int pcount) {
			this.pcount = pcount;
		}

		public int getRcount() {
			return rcount;
		}

		public void setRcount(int rcount) {
			this.rcount = rcount;
		}

		/**
		 * isPraise is also public, so code may read or write the field directly; the accessors and
		 * direct access see the same value.
		 */
		public int getIsPraise() {
			return isPraise;
		}

		public void setIsPraise(int isPraise) {
			this.isPraise = isPraise;
		}

		public int getWeiboType() {
			return weiboType;
		}

		public void setWeiboType(int weiboType) {
			this.weiboType = weiboType;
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

		public TagMap getTagMap() {
			return tagMap;
		}

		/**
		 * Replaces the default empty TagMap; passing null makes getTagMap return null from then
		 * on.
		 */
		public void setTagMap(TagMap tagMap) {
			this.tagMap = tagMap;
		}
	}
}
