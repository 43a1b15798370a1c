/*
 * Maps a typed text entry to and from a database row: getCV writes the type and info columns, and
 * setValue reads them back.
 */
package com.soltelor.app.model.data.upset;

import android.content.ContentValues;
import android.database.Cursor;

import java.io.Serializable;

/**
 * 我的-健康管家-焦虑烦躁
 */
public class UpsetModel implements Serializable {

	private static final long serialVersionUID = 5088006609288011443L;
	public static final int ALERT = 0;// 警醒
	public static final int COMEON = 1;// 加油
	public static final int UPSET = 2;// 烦躁
	public int type = 0;// 0 警醒 1 加油 2 焦虑烦躁
	public String info;

	public ContentValues getCV() {
		ContentValues cv = new ContentValues();
		cv.put("type", type);
		cv.put("info", info);
		return cv;
	}

	/**
	 * Reads the cursor's current row, so the caller must move the cursor onto a row first.
	 */
	public void setValue(Cursor cs) {
		type = cs.getInt(cs.getColumnIndex("type"));
		info = cs.getString(cs.getColumnIndex("info"));
	}

}
