/*
 * Builds a topic reply from a server JSON object, logging the raw JSON first.
 */
package com.soltelor.app.bean;

import com.lidroid.xutils.util.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 话题的回复
 * 
 */
public class AnswerComment extends Entity {

	private static final long serialVersionUID = 1L;
	public int id;
    public String userNickname;
    public String createTime;
    public String content;
    public static AnswerComment getData(JSONObject jsonObj) throws JSONException,
    		NullPointerException{
    	
    	if (jsonObj == null) {
    		throw new NullPointerException();
    	}
    	
    	AnswerComment comment = new AnswerComment();
    	
    	LogUtils.d("json:"+jsonObj);
    	
    	// Only nickname, creation time and content are read, so id keeps its default of 0.
    	// optString returns an empty string for a missing key, so these fields are never null.
    	try {
    		comment.userNickname = jsonObj.optString("userNickname");
    		comment.createTime = jsonObj.optString("createTime");
    		comment.content = jsonObj.optString("content");
    	} catch (Exception e) {
    		e.printStackTrace();
    	}
    	return comment;
    }
}
