/*
 * Serializable question item, built from a server JSON object by one factory method. Missing keys
 * give empty strings or 0. The factory returns null for null input and for any exception while
 * reading.
 */
package com.soltelor.app.model.data.tools;

import java.io.Serializable;

import org.json.JSONObject;

public class DataQuestionModel implements Serializable {
	private static final long serialVersionUID = 1L;
	public int id;
	public int uid;
	public String content;
	public String origin;
	public String filepath;
	public String imgurl;
	public String iconurl;
	public String ctime;
	public int answersCount;
	public int lookCount;
	public int next;
	public static DataQuestionModel newInstanceItem(JSONObject json)
	{
		// Null input short-circuits to null, so callers must check for it before using the result.
		if (json == null)
		{
			return null;
			
		}
		
		DataQuestionModel gm = null;
		try {
			gm = new DataQuestionModel();
			gm.id = json.optInt("id");
			gm.uid = json.optInt("uid");
			gm.content = json.optString("content");
			gm.origin = json.optString("origin");
			gm.imgurl = json.optString("imgurl");
			gm.iconurl = json.optString("iconurl");
			gm.ctime = json.optString("ctime");
			gm.answersCount = json.optInt("answersCount");
			gm.lookCount = json.optInt("lookCount");
			gm.next = json.optInt("next");
		} catch (Exception e) {
			// Any failure while reading discards the partly filled object, so callers get either a
			// whole item or null.
			gm = null;
		}
	
		return gm;
	} 

	

}
