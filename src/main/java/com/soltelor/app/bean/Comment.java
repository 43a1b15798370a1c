/*
 * Parses one reply under a floor from JSON, including the nested writer.
 */
package com.soltelor.app.bean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 评论
 * 
 * 
 */
public class Comment extends Entity {

	private static final long serialVersionUID = 1L;
	public int id;
	public int fid;// 楼层id
	public int uid;// 回复者的uid
	public int fuid;// 楼主的uid
	public int ruid = 0;// 评论者的uid 0或没有为楼主回复
	public String rnickname;
	public String content;
	public String ctime;
	public User user = new User();

	public static Comment getData(JSONObject jsonObj) throws JSONException,
			NullPointerException {

		if (jsonObj == null) {
			throw new NullPointerException();
		}

		Comment comment = new Comment();

		try {
			comment.id = jsonObj.optInt("id");
			comment.uid = jsonObj.optInt("uid");
			// The floor id comes from the key rfid. fuid is not read here; Floor.getFloorData sets
			// it after parsing.
			comment.fid = jsonObj.optInt("rfid");
			comment.ruid = jsonObj.optInt("ruid");
			comment.rnickname = jsonObj.optString("rnickname");
			comment.content = jsonObj.optString("content");
			comment.ctime = jsonObj.optString("ctime");
			// Without a user key the comment keeps the empty User created at field initialisation,
			// so user is never null.
			if (jsonObj.has("user")) {
				JSONObject obj = jsonObj.optJSONObject("user");
				comment.user = User.getUserData(obj);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return comment;
	}

}
