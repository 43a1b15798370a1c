/*
 * Holds an action result code and message plus praise, favourite and follow flags.
 */
package com.soltelor.app.bean;

import org.json.JSONObject;

/**
 * 执行结果
 * 
 * 
 */
public class Result {

	/** 响应代码 */
	public int code = 0;
	/** 状态消息 */
	public String desc;
	/** 状态积分值 */
	public int score = 0;
	/** 点赞人数 */
	public int pcount = 0;
	/** 是否已赞 */
	public int ispraise = 0;
	/** 是否已经收藏 */
	public int favorite = 0;
	/** 是否已经关注 */
	public int attention = 0;
	
	public int hasGood= 0;

	/**
	 * Each int is 0 and desc is "" when its key is missing, because of the optInt and optString
	 * defaults. A null input throws.
	 */
	public static Result getData(JSONObject jsonObj) {

		Result result = new Result();

		if (jsonObj == null) {
			throw new NullPointerException();
		}

		try {
			result.code = jsonObj.optInt("code");
			result.desc = jsonObj.optString("desc");
			result.score = jsonObj.optInt("score");
			result.pcount = jsonObj.optInt("pcount");
			result.ispraise = jsonObj.optInt("ispraise");
			result.favorite = jsonObj.optInt("favorite");
			result.attention = jsonObj.optInt("attention");
			result.hasGood = jsonObj.optInt("hasGood");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
}
