/*
 * Flat user profile, one property per key of the user object, used both to show a profile and to
 * gather the changes to submit. Nothing here tracks which fields were set: an untouched int stays
 * 0 and an untouched string stays null.
 */
package com.soltelor.app.model.data.mine;

import java.io.Serializable;

/**
 * 用户资料（也用于收集要提交的修改）（FastJsonUitls.parseJsonToBean 填充）。JSON:
 * {"nickname","iconurl","faceurl","info","gender","birthday","height","nowScore","job","utype","city","level"}（接口返回的 "user" 对象）
 */
public class UserInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	private String nickname;
	/** 头像小图 */
	private String iconurl;
	/** 头像大图 */
	private String faceurl;
	/** 减肥宣言 */
	private String info;
	/** 0：男，1：女 */
	private int gender;
	/**
	 * Kept as the text the server sent; no date format is parsed or checked here.
	 */
	private String birthday;
	private int height;
	/** 积分 */
	private int nowScore;
	private String job;
	/** 用户类型 */
	private int utype;
	/**
	 * city and level are plain numbers; no name or label for them is held here.
	 */
	private int city;
	private int level;

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getIconurl() {
		return iconurl;
	}

	public void setIconurl(String iconurl) {
		this.iconurl = iconurl;
	}

	public String getFaceurl() {
		return faceurl;
	}

	public void setFaceurl(String faceurl) {
		this.faceurl = faceurl;
	}

	public String getInfo() {
		return info;
	}

	public void setInfo(String info) {
		this.info = info;
	}

	/**
	 * Since 0 also means male, a profile whose gender was never filled in reads as male.
	 */
	public int getGender() {
		return gender;
	}

	public void setGender(int gender) {
		this.gender = gender;
	}

	public String getBirthday() {
		return birthday;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	public int getHeight() {
		return height;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public int getNowScore() {
		return nowScore;
	}

	public void setNowScore(int nowScore) {
		this.nowScore = nowScore;
	}

	public String getJob() {
		return job;
	}

	public void setJob(String job) {
		this.job = job;
	}

	public int getUtype() {
		return utype;
	}

	public void setUtype(int utype) {
		this.utype = utype;
	}

	public int getCity() {
		return city;
	}

	public void setCity(int city) {
		this.city = city;
	}

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}
}
