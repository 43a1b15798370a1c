/*
 * Parses daily task entries from JSON. getData walks the list array and builds each task with
 * getTask, which reads the task fields and splits the comma-separated imgurl into image links.
 */
package com.soltelor.app.bean;

import android.text.TextUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 每日任务列表
 * 
 * 
 */
public class Task extends Entity {

	private static final long serialVersionUID = 1L;
	/** 任务条目 id */
	public int id;
	/** 任务 id */
	public int tid;
	public int week;
	public int days;
	/** 任务完成情况 */
	public int status;
	public String title;
	public String content;
	public String ctime;
	/** 任务提醒闹钟 */
	public String remindTime;
	/** 其他用户执行该任务的数量 */
	public int ucount;
	/** 该任务的评论数量 */
	public int rcount;
	public ArrayList<String> imgs = new ArrayList<String>();// 大图链接

	public static ArrayList<Task> getData(JSONObject jsonObj)
			throws JSONException, NullPointerException {

		if (jsonObj == null) {
			throw new NullPointerException();
		}
		ArrayList<Task> tasks = new ArrayList<Task>();

		try {
			// When list is absent, listArray is null and the length call throws. The catch then
			// returns the tasks gathered so far, which is an empty list. A null entry stops the
			// loop the same way.
			JSONArray listArray = jsonObj.optJSONArray("list");
			for (int i = 0; i < listArray.length(); i++) {
				jsonObj = listArray.optJSONObject(i);
				Task task = Task.getTask(jsonObj);
				tasks.add(task);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return tasks;

	}

	public static Task getTask(JSONObject jsonObj) throws JSONException,
			NullPointerException {

		if (jsonObj == null) {
			throw new NullPointerException();
		}

		Task task = new Task();

		try {
			task.id = jsonObj.optInt("id");
			task.tid = jsonObj.optInt("tid");
			task.title = jsonObj.optString("title");
			task.ucount = jsonObj.optInt("ucount");
			task.content = jsonObj.optString("content");
			task.rcount = jsonObj.optInt("rcount");
			task.status = jsonObj.optInt("status");
			task.days = jsonObj.optInt("days");
			task.week = jsonObj.optInt("week");
			task.ctime = jsonObj.optString("ctime");
			task.remindTime = jsonObj.optString("remindTime");
			
			// A missing key gives "", which splits to one empty word that the isEmpty check drops.
			// For example, "x.png,y.png" yields two links.
			String imgs = jsonObj.optString("imgurl");
			String[] words = imgs.split(",");
			for (int i = 0; i < words.length; i++) {
				if (!TextUtils.isEmpty(words[i])) {
					task.imgs.add(words[i]);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return task;
	}

}
