/*
 * Parses a group tag's id, name and use count from JSON.
 */
package com.soltelor.app.bean;

import org.json.JSONObject;

/**
 * 小组标签对象
 * 
 * 
 */
public class GroupTag {

	public int id;
	/** 标签名称 */
	public String tag;
	/** 标签使用次数 */
	public int ucount;

	public static GroupTag getData(JSONObject jsonObj) {

		// The tag is created before the null check, but a null input still throws before any field
		// is read.
		GroupTag tag = new GroupTag();

		if (jsonObj == null) {
			throw new NullPointerException();
		}

		try {
			tag.id = jsonObj.optInt("id");
			tag.tag = jsonObj.optString("tag");
			tag.ucount = jsonObj.optInt("ucount");
		} catch (Exception e) {
			e.printStackTrace();
		}

		return tag;
	}
}
