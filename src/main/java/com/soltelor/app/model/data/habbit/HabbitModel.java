/*
 * Holds one stored habit record of uid, time and list, and moves it to and from a SQLite row under
 * those same three column names.
 */
package com.soltelor.app.model.data.habbit;

import android.content.ContentValues;
import android.database.Cursor;

import java.io.Serializable;

public class HabbitModel implements Serializable {
	private static final long serialVersionUID = -17723965019093374L;
	public int uid = 0;
	public String time;
	public String list;
	
	/**
	 * The keys must match the ones setValue reads, so that a row written from here reads back the
	 * same values.
	 */
	public ContentValues getCV() {
		ContentValues cv = new ContentValues();
		cv.put("uid", uid);
		cv.put("time", time);
		cv.put("list", list);
		
		return cv;
	}
	
	/**
	 * The cursor must already be positioned on a row that has the uid, time and list columns.
	 */
	public void setValue(Cursor cs) {
		uid = cs.getInt(cs.getColumnIndex("uid"));
		time = cs.getString(cs.getColumnIndex("time"));
		list = cs.getString(cs.getColumnIndex("list"));
	}
	

}
