/*
 * Describes a circle and fills it from one of two JSON shapes, or from local values through the
 * six-argument constructor. getCircleData reads the keys name, id and info. getCircleData2 reads
 * id, channelName and intro, plus the topic and comment counts. Either parser throws on a null
 * object, and fields it does not read keep their defaults.
 */
package com.soltelor.app.bean;

import com.lidroid.xutils.util.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 圈子
 * 
 * 
 */
public class Circle extends Entity {

	private static final long serialVersionUID = 1L;
	public int commentCount;
	public int topicCount;
	public int id;
	public String name;
	public String info;
	public int resourceId;
	public int resourceBtnId;
	public int resourceFromId;

	public Circle(){
		
	}
	
	/**
	 * The fifth argument fills resourceFromId and the sixth fills resourceBtnId, the reverse of
	 * the field order above.
	 */
	public Circle(int id, String name, String info, int resourceId,
			int fromResourceId, int resourceBtnId) {
		this.id = id;
		this.name = name;
		this.info = info;
		this.resourceId = resourceId;
		this.resourceFromId = fromResourceId;
		this.resourceBtnId = resourceBtnId;
	}

	public static Circle getCircleData(JSONObject jsonObj) throws JSONException,
			NullPointerException {

		if (jsonObj == null) {
			throw new NullPointerException();
		}

		Circle circle = new Circle();

		try {
			circle.name = jsonObj.optString("name");
			circle.id = jsonObj.optInt("id");
			circle.info = jsonObj.optString("info");

		} catch (Exception e) {
			e.printStackTrace();

		}
		return circle;
	}

	/**
	 * Maps channelName to name and intro to info, so each JSON shape must go to its matching
	 * parser.
	 */
	public static Circle getCircleData2(JSONObject jsonObj) throws JSONException,
			NullPointerException {

		if (jsonObj == null) {
			throw new NullPointerException();
		}

		Circle circle = new Circle();
		
		LogUtils.d("json:" + jsonObj);
		try {
			circle.id = jsonObj.optInt("id");
			circle.name = jsonObj.optString("channelName");
			circle.info = jsonObj.optString("intro");
			circle.topicCount = jsonObj.optInt("topicCount");
			circle.commentCount = jsonObj.optInt("commentCount");
		} catch (Exception e) {
			e.printStackTrace();

		}
		return circle;
	}
}
