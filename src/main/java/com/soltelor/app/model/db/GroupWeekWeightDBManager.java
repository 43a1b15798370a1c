/*
 * Caches one JSON string per weekly weight record in the groupweekweight table. Each record is
 * identified by uid, start date, end date and group id together. inserOrUpdate reads the JSON back
 * to decide between update and insert, and both paths build their values with getCv. String-uid
 * overloads parse the uid with Integer.parseInt and delegate, so non-numeric text throws
 * NumberFormatException. The instance is created lazily and holds the DBManager singleton.
 */
package com.soltelor.app.model.db;

import android.content.ContentValues;
import android.database.Cursor;

public class GroupWeekWeightDBManager {

	private static GroupWeekWeightDBManager instance = null;
	private DBManager manager = null;

	public static GroupWeekWeightDBManager getInstance() {
		if (instance == null) {
			instance = new GroupWeekWeightDBManager();
		}
		return instance;
	}

	private GroupWeekWeightDBManager() {
		manager = DBManager.getInstance();
	}

	/**
	 * 
	 * @param startDate
	 *            开始时间
	 * @param endDate
	 *            结束时间
	 * @param gid
	 *            分组ID
	 * @param json
	 *            json数据
	 * @param uid
	 *            用户ID
	 */
	public boolean inserOrUpdate(String startDate, String endDate, int gid,
			String json, int uid) {
		boolean isSuccess = false;
		// The four key values are the lookup key. For example, uid 7, group 3 and a given
		// start/end pair update only that week's row, and any other date range gets a new row.
		if (getGroupWeekWeightJsonStr(startDate, endDate, gid, uid) != null) {
			isSuccess = updateGroupWeekWeight(startDate, endDate, gid, json, uid);
		} else {
			isSuccess = insertGroupWeekWeight(startDate, endDate, gid, json, uid);
		}
		return isSuccess;
	}

	public boolean inserOrUpdate(String startDate, String endDate, int gid,
			String json, String uid) {
		return inserOrUpdate(startDate, endDate, gid, json,
				Integer.parseInt(uid));
	}

	/***
	 * 插入周体重记录
	 */
	private boolean insertGroupWeekWeight(String startDate, String endDate, int gid,
			String json, int uid) {
		ContentValues cv = getCv(startDate, endDate, gid, json, uid);
		boolean isSuccess = false;
		long num = manager.insert("groupweekweight", null, cv);
		if (num > 0) {
			isSuccess = true;
		}
		return isSuccess;
	}

	/**
	 * 获取内容集合
	 * 
	 * @param startDate
	 *            开始时间
	 * @param endDate
	 *            结束时间
	 * @param gid
	 *            分组ID
	 * @param json
	 *            json数据
	 * @param uid
	 *            用户ID
	 * @return cv 内容集合
	 */
	private ContentValues getCv(String startDate, String endDate, int gid,
			String json, int uid) {
		ContentValues cv = new ContentValues();
		// The key columns are included alongside json, so an update rewrites them with the same
		// values they were matched on.
		cv.put("uid",uid);
		cv.put("startdate", startDate);
		cv.put("enddate", endDate);
		cv.put("json", json);
		cv.put("gid", gid);
		return cv;
	}

	/**
	 * 更新周体重记录
	 */
	private boolean updateGroupWeekWeight(String startDate, String endDate, int gid,
			String json, int uid) {
		ContentValues cv = getCv(startDate, endDate, gid, json, uid);
		boolean isSuccess = false;
		// Every key column must match, so a row with the same dates but another gid is left
		// unchanged.
		long num = manager.update("groupweekweight", cv,
				"uid=? and startdate=? and enddate=? and gid=?", new String[] {uid + "",
						startDate, endDate, gid + "" });
		if (num > 0) {
			isSuccess = true;
		}
		return isSuccess;
	}

	/**
	 * 根据开始时间\结束时间\组ID\用户ID 查询该条数据的json字符串
	 */
	public String getGroupWeekWeightJsonStr(String startDate, String endDate,
			int gid, int uid) {
		String json = null;
		Cursor cs = manager.queryBySeletion("groupweekweight",
				"uid=?  and startdate=? and enddate=? and gid=?", new String[] {uid + "",
						startDate, endDate, gid + "" });
		if (cs != null) {
			// Only the first matching row's json is read. With no row, or a null cursor, the
			// result is null.
			if (cs.moveToNext()) {
				json = cs.getString(cs.getColumnIndex("json"));
			}
			cs.close();
		}
		return json;
	}

	/**
	 * 根据开始时间\结束时间\组ID\用户ID 查询该条数据的json字符串
	 */
	public String getGroupWeekWeightJsonStr(String startDate, String endDate,
			int gid, String uid) {
		return getGroupWeekWeightJsonStr(startDate, endDate, gid,
				Integer.parseInt(uid));
	}

	/**
	 * Every weekly record for the uid is removed, across all groups and dates. The result is false
	 * when nothing was deleted.
	 */
	public boolean deleteAll(int uid) {
		boolean isSuccess = false;
		long num = manager.delete("groupweekweight","uid=?",
				new String[] { uid + "" });
		if (num > 0) {
			isSuccess = true;
		}
		return isSuccess;
	}

	/**
	 * 删除该用户的全部周体重记录
	 */
	public boolean deleteAll(String uid) {
		return deleteAll(Integer.parseInt(uid));
	}

}
