/*
 * Stores and reads cached group records in the mygroupinfos table, each an integer id plus a JSON
 * string, through the shared DBManager instance, which must already have been initialised.
 */
package com.soltelor.app.model.db;

import android.content.ContentValues;
import android.database.Cursor;

import com.soltelor.app.model.data.weightloss.GroupInfo2Model;

public class DBMyGroupInfo {

	private static volatile DBMyGroupInfo mDao; 
	
	/**
	 * Lazy double-checked singleton; the volatile mDao makes the fully built object visible to
	 * threads that skip the lock.
	 */
	public static DBMyGroupInfo getInstance(){
		if(mDao == null){
			synchronized (DBMyGroupInfo.class) {
				if(mDao == null){
					DBMyGroupInfo temp = new DBMyGroupInfo(); 
					mDao = temp; 
				}
			}
		}
		return mDao;
	}
	
	private DBMyGroupInfo(){
		
	}
	
	/**
	 * Does not replace an existing row with the same id, so repeated inserts leave duplicate rows.
	 */
	public void insert(int id,String json){
		ContentValues cv = new ContentValues(); 
		cv.put("id", id);
		cv.put("info", json);
		DBManager.getInstance().insert(DBManager.MY_GROUP_INFO_TABLE, null, cv);
	}
	
	public void delete(String id){
		DBManager.getInstance().delete(DBManager.MY_GROUP_INFO_TABLE, "id=?", new String[]{id});
	}
	
	/**
	 * Returns null when no row matches or the query failed; when several rows match, the last row
	 * the cursor yields is the one parsed.
	 */
	public GroupInfo2Model query(String id){
		Cursor c = DBManager.getInstance().queryBySeletion(DBManager.MY_GROUP_INFO_TABLE, 
				"id=?", new String[]{id});
		GroupInfo2Model info = null;
		if(c!=null){
			while(c.moveToNext()){
				info = GroupInfo2Model.ParseInfoFromCursor(c); 
			}
			c.close();
		}
		return info; 
	}
}
