/*
 * Parses task comments from JSON. getData walks the list array and builds each item with
 * getTaskComment. The replied-to comment's text and nickname are copied from a nested taskReply
 * object into reply and rnickname.
 */
package com.soltelor.app.bean;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 每日任务评论列表
 * 
 * 
 */
public class TaskComment extends Entity {

	private static final long serialVersionUID = 1L;
	public int id;
	/** 任务 id */
	public int tid;
	public int uid;
	public String nickname;
	public String rnickname;
	public String content,reply;
	public String ctime;
	/** 被回复、评论的 id */
	public int rid;
	/** 被回复、评论的 uid */
	public int ruid;

	public static ArrayList<TaskComment> getData(JSONObject jsonObj)
			throws JSONException, NullPointerException {

		if (jsonObj == null) {
			throw new NullPointerException();
		}
		ArrayList<TaskComment> tasks = new ArrayList<TaskComment>();

		try {
			// A missing list makes the length call throw. The catch returns whatever was gathered
			// before that, an empty list when nothing was read.
			JSONArray listArray = jsonObj.optJSONArray("list");
			for (int i = 0; i < listArray.length(); i++) {
				jsonObj = listArray.optJSONObject(i);
				TaskComment task = TaskComment.getTaskComment(jsonObj);
				tasks.add(task);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return tasks;

	}

	public static TaskComment getTaskComment(JSONObject jsonObj)
			throws JSONException, NullPointerException {

		if (jsonObj == null) {
			throw new NullPointerException();
		}

		TaskComment task = new TaskComment();

		try {
			task.id = jsonObj.optInt("id");
			task.uid = jsonObj.optInt("uid");
			task.content = jsonObj.optString("content");
			task.nickname = jsonObj.optString("nickname");
			
			task.content = jsonObj.optString("content");
			task.rid = jsonObj.optInt("rid");
			task.ruid = jsonObj.optInt("ruid");
			task.tid = jsonObj.optInt("tid");
			task.ctime = jsonObj.optString("ctime");
			// reply and rnickname stay null without taskReply. If taskReply is present but not an
			// object, obj is null and the call throws. The catch keeps every field set before
			// that.
			if (jsonObj.has("taskReply")) {
				JSONObject obj = jsonObj.optJSONObject("taskReply");
				task.reply = obj.optString("content");
				task.rnickname = obj.optString("nickname");
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return task;
	}

}
