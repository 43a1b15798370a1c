/*
 * Keeps one group-info row per integer uid in the groupinfos table through DBManager.
 * inserOrUpdate first looks the uid up with getGroupInfo, then updates the row if it exists or
 * inserts one if not. In both cases the values come from GroupInfoModeol.getCV(uid). String-uid
 * overloads parse to int and delegate. The instance is created lazily on first call and keeps a
 * reference to the DBManager singleton.
 */
package com.soltelor.app.model.db;

import android.content.ContentValues;
import android.database.Cursor;

import com.soltelor.app.model.data.weightloss.GroupInfoModeol;

public class GroupDBManager {
	private static GroupDBManager instance = null;
	private DBManager manager = null;

	public static GroupDBManager getInstance() {
		if (instance == null) {
			instance = new GroupDBManager();
		}
		return instance;
	}

	private GroupDBManager() {
		manager = DBManager.getInstance();
	}

	/**
	 * 插入和更新组信息
	 */
	public boolean inserOrUpdate(GroupInfoModeol gm, int uid) {
		boolean isSuccess = false;
		// An existing row is detected by reading it back. If two rows share a uid, the update
		// rewrites both.
		if (getGroupInfo(uid) != null) {
			isSuccess = updateGroupInfo(gm, uid);
		} else {
			isSuccess = insertGroupInfo(gm, uid);
		}
		return isSuccess;
	}

	/***
	 * 插入组信息
	 */
	private boolean insertGroupInfo(GroupInfoModeol gm, int uid) {
		ContentValues cv = gm.getCV(uid);
		boolean isSuccess = false;
		long num = manager.insert("groupinfos", null, cv);
		// A positive insert result counts as success; zero or a negative value returns false.
		if (num > 0) {
			isSuccess = true;
		}
		return isSuccess;
	}

	/**
	 * 更新组信息
	 */
	private boolean updateGroupInfo(GroupInfoModeol gm, int uid) {
		ContentValues cv = gm.getCV(uid);
		boolean isSuccess = false;
		long num = manager.update("groupinfos", cv,
				"uid=?", new String[] { uid + "" });
		if (num > 0) {
			isSuccess = true;
		}
		return isSuccess;
	}

	/**
	 * 获取组信息
	 */
	public GroupInfoModeol getGroupInfo(int uid) {
		GroupInfoModeol gm = null;
		Cursor cs = manager.queryBySeletion("groupinfos",
				"uid=?", new String[] { uid + "" });
		if (cs != null) {
			// Only the first matching row is turned into a model.
			if (cs.moveToNext()) {
				gm = GroupInfoModeol.newInstance(cs);
			}
			cs.close();
		}
		return gm;
	}

	/**
	 * 获取组信息
	 */
	public GroupInfoModeol getGroupInfo(String uid) {
		GroupInfoModeol gm = null;
		// A uid that is not a number, for example "abc", prints the stack trace and returns null,
		// the same as a missing row.
		try {
			gm = getGroupInfo(Integer.parseInt(uid));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return gm;
	}

	public boolean deleteGroupInfo(int uid) {
		boolean isSuccess = false;
		long num = manager.delete("groupinfos","uid=?",
				new String[] { uid + "" });
		if (num > 0) {
			isSuccess = true;
		}
		return isSuccess;
	}

	/**
	 * 删除组信息
	 */
	public boolean deleteGroupInfo(String uid) {
		// Unlike getGroupInfo(String), a non-numeric uid here throws NumberFormatException to the
		// caller.
		return deleteGroupInfo(Integer.parseInt(uid));
	}

}
