/*
 * Parses one notification message from JSON, with its type taken from mtype. It delegates to
 * Floor, Topic, Comment and User for each nested object present.
 */
package com.soltelor.app.bean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 消息
 * 
 * 
 */
public class Message {

	public int id;
	public int type;
	public int read;
	public String ctime;
	public Floor floor;
	public Comment comment;
	public Topic topic;
	public User user;
	public int topicChannelId;

	public static Message getData(JSONObject jsonObj) throws JSONException,
			NullPointerException {

		if (jsonObj == null) {
			throw new NullPointerException();
		}

		Message msg = new Message();
		try {
			msg.id = jsonObj.optInt("id");
			msg.type = jsonObj.optInt("mtype");
			msg.read = jsonObj.optInt("read");
			msg.ctime = jsonObj.optString("ctime");
			msg.topicChannelId = jsonObj.optInt("topicChannelId");
			
			// Nested parts are parsed in the order floor, topic, floorReply, user, and absent ones
			// stay null. A key whose value is not an object passes null to a parser that throws.
			// The catch swallows that, so the parts after it stay unset.
			if (jsonObj.has("floor")) {
				JSONObject obj = jsonObj.optJSONObject("floor");
				msg.floor = Floor.getFloorData(obj);
			}
			if (jsonObj.has("topic")) {
				JSONObject obj = jsonObj.optJSONObject("topic");
				msg.topic = Topic.getTopicData(obj);
			}
			if (jsonObj.has("floorReply")) {
				JSONObject obj = jsonObj.optJSONObject("floorReply");
				msg.comment = Comment.getData(obj);
			}
			if (jsonObj.has("user")) {
				JSONObject obj = jsonObj.optJSONObject("user");
				msg.user = User.getUserData(obj);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return msg;
	}
}
