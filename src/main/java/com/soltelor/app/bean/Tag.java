/*
 * Parses a tag's id and name from JSON, throwing on null input.
 */
package com.soltelor.app.bean;

import org.json.JSONObject;

/**
 * 标签对象
 * 
 * 
 */
public class Tag {

	public int id;
	public String name;

	public static Tag getTag(JSONObject jsonObj) {

		Tag tag = new Tag();

		if (jsonObj == null) {
			throw new NullPointerException();
		}

		try {
			tag.id = jsonObj.optInt("id");
			tag.name = jsonObj.optString("name");
		} catch (Exception e) {
			e.printStackTrace();
		}

		return tag;
	}
}
