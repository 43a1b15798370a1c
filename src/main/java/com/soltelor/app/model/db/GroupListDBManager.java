package com.soltelor.app.model.db;

import android.content.ContentValues;
import android.database.Cursor;

import com.soltelor.app.model.data.weightloss.GroupInfoModeol;

import java.util.ArrayList;

public class GroupListDBManager {
	private static GroupListDBManager instance = null;
	private DBManager manager = null;

	public static GroupListDBManager getInstance() {
		if (instance == null) {
			instance = new GroupListDBManager();
		}
		return instance;
	}

	private GroupListDBManager() {
		manager = DBManager.getInstance();
	}

	/**
	 * 插入组信息集合
	 * 
	 * @param gms
	 *            组信息集合
	 */
	public boolean insertGroupInfo(ArrayList<GroupInfoModeol> gms) {
		// The table is cleared first, so the given list replaces the whole cache rather than
		// adding to it.
		deleteGroupInfo();
		boolean isSuccess = false;
		boolean hasFailed = false;
		// Any failed insert makes the result false, whatever the later inserts return. An
		// empty list returns false after the table has been emptied.
		for (GroupInfoModeol gm : gms) {
			ContentValues cv = gm.getCV();
			long num = manager.insert("grouplistinfos", null, cv);
			if (num > 0) {
				isSuccess = true;
			} else {
				isSuccess = false;
				hasFailed = true;
			}
		}
		return isSuccess && !hasFailed;
	}

	/**
	 * 获取组信息集合
	 * 
	 * @return gms 组信息集合
	 */
	public ArrayList<GroupInfoModeol> getGroupInfo() {
		ArrayList<GroupInfoModeol> gms = new ArrayList<GroupInfoModeol>();
		Cursor cs = manager.queryBySeletion("grouplistinfos",
				null, null);
		if (cs != null) {
			while (cs.moveToNext()) {
				GroupInfoModeol gm = GroupInfoModeol.newInstance(cs);
				if (gm != null) {
					gms.add(gm);
				}
			}
			cs.close();
		}
		return gms;
	}

	/**
	 * 删除组信息集合
	 * 
	 * @return false 删除失败 true 删除成功
	 */
	public boolean deleteGroupInfo() {
		// Returns false when no rows were removed, including when the table was already empty.
		boolean isSuccess = false;
		long num = manager.delete("grouplistinfos", null, null);
		if (num > 0) {
			isSuccess = true;
		}
		return isSuccess;
	}
}
