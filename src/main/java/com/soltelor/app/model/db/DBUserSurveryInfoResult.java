/*
 * Keeps one survey-result record per uid in the surveryinforesult table. The record holds text
 * columns survey, userinfo, disease, obesity and alarmclock, plus an integer upload flag. Callers
 * write the whole record with insert, then change it with the full update or one of the
 * single-column updaters, each matched by uid. Reads pull one column at a time from the matching
 * row, and queryExist tells callers whether to insert or update. A single lazily created instance,
 * guarded by double-checked locking, is shared.
 */
package com.soltelor.app.model.db;

import android.content.ContentValues;
import android.database.Cursor;

public class DBUserSurveryInfoResult {

    private static volatile DBUserSurveryInfoResult mDao;

    public static DBUserSurveryInfoResult getInstance()
    {
        if(null == mDao)
        {
            synchronized (DBUserSurveryInfoResult.class)
            {
                if(null == mDao)
                {
                    DBUserSurveryInfoResult temp = new DBUserSurveryInfoResult();
                    mDao = temp;
                }
            }
        }
        return  mDao;
    }

    private DBUserSurveryInfoResult()
    {

    }

    /**
     * No check for an existing row is made here, so callers use queryExist first if one uid should
     * map to one record.
     */
    public void insert(String uid, int upload,String survery,String userinfo,String disease,String obesity,String alarmclock)
    {
        ContentValues cv =new ContentValues();
        cv.put("uid",uid);
        cv.put("upload", upload);
        cv.put("survey", survery);
        cv.put("userinfo", userinfo);
        cv.put("disease", disease);
        cv.put("obesity", obesity);
        cv.put("alarmclock", alarmclock);
        DBManager.getInstance().insert("surveryinforesult", null, cv);
    }

    public void delete(String uid)
    {
        DBManager.getInstance().delete("surveryinforesult", "uid=?" , new String[]{uid});
    }

    /**
     * Rewrites the five text columns, and uid to its own value, for the matching uid. The upload
     * column is not in the values, so it keeps whatever it held.
     */
    public void update(String uid, String survery,String userinfo,String disease,String obesity,String alarmclock)
    {

        ContentValues cv =new ContentValues();
        cv.put("uid",uid);
        cv.put("survey", survery);
        cv.put("userinfo", userinfo);
        cv.put("disease", disease);
        cv.put("obesity", obesity);
        cv.put("alarmclock", alarmclock);

        DBManager.getInstance().update("surveryinforesult",
                cv,
                "uid=?",
                new String[]{uid});
    }

    /**
     * Changes only the upload flag (uid is rewritten to the same value). The text columns are left
     * alone.
     */
    public void update(String uid,int upload)
    {
        ContentValues cv = new ContentValues();
        cv.put("uid",uid);
        cv.put("upload",upload);
        DBManager.getInstance().update("surveryinforesult", cv,"uid=?",new String[]{uid});
    }

    /**
     * Each single-column updater puts uid plus one column, so the other columns of the row survive
     * the update.
     */
    public void updateSurveryData(String uid,String survery) {
        ContentValues cv = new ContentValues();
        cv.put("uid",uid);
        cv.put("survey", survery);
        DBManager.getInstance().update("surveryinforesult", cv, "uid=?", new String[]{uid});
    }

    public void updateDiseaseData(String uid,String disease) {
        ContentValues cv = new ContentValues();
        cv.put("uid",uid);
        cv.put("disease", disease);
        DBManager.getInstance().update("surveryinforesult", cv, "uid=? ", new String[]{uid});
    }

    public void updateAlarmClockData(String uid,String alarmclock) {
        ContentValues cv = new ContentValues();
        cv.put("uid",uid);
        cv.put("alarmclock", alarmclock);
        DBManager.getInstance().update("surveryinforesult", cv, "uid=?", new String[]{uid});
    }

    public void updateObesityData(String uid,String obesity) {
        ContentValues cv = new ContentValues();
        cv.put("uid",uid);
        cv.put("obesity", obesity);
        DBManager.getInstance().update("surveryinforesult", cv, "uid=?", new String[]{uid});
    }

    public void updateUserInfo(String uid, int upload,String userinfo) {
        ContentValues cv = new ContentValues();
        cv.put("uid",uid);
        cv.put("userinfo", userinfo);
        DBManager.getInstance().update("surveryinforesult", cv, "uid=?", new String[]{uid});
    }

    /**
     * The column is read from every matching row, so with duplicates the last row's value is
     * returned. With no match, or a null cursor, the result is null.
     */
    public String querySurvery(String uid) {
        Cursor c =  DBManager.getInstance().queryBySeletion("surveryinforesult", "uid=?", new String[]{uid});
        String survery = null;
        if(c != null)
        {
            while (c.moveToNext())
            {
                survery = c.getString(c.getColumnIndex("survey"));
            }
            c.close();
        }
        return survery;
    }

    public String queryUserinfo(String uid) {
        Cursor c =  DBManager.getInstance().queryBySeletion("surveryinforesult", "uid=?", new String[]{uid});
        String userinfo = null;
        if(c != null)
        {
            while (c.moveToNext())
            {
                userinfo = c.getString(c.getColumnIndex("userinfo"));
            }
            c.close();
        }
        return userinfo;
    }

    public String queryDiseaseData(String uid) {
        Cursor c =  DBManager.getInstance().queryBySeletion("surveryinforesult", "uid=?", new String[]{uid});
        String disease = null;
        if(c != null)
        {
            while (c.moveToNext())
            {
                disease = c.getString(c.getColumnIndex("disease"));
            }
            c.close();
        }
        return disease;
    }
    public String queryObesityData(String uid) {
        Cursor c =  DBManager.getInstance().queryBySeletion("surveryinforesult", "uid=?", new String[]{uid});
        String obesity = null;
        if(c != null)
        {
            while (c.moveToNext())
            {
                obesity = c.getString(c.getColumnIndex("obesity"));
            }
            c.close();
        }
        return obesity;
    }

    public String queryAlarmClockData(String uid) {
        Cursor c =  DBManager.getInstance().queryBySeletion("surveryinforesult", "uid=? ", new String[]{uid});
        String alarmclock = null;
        if(c != null)
        {
            while (c.moveToNext())
            {
                alarmclock = c.getString(c.getColumnIndex("alarmclock"));
            }
            c.close();
        }
        return alarmclock;
    }


    public int queryUpload(String uid)
    {
        Cursor c =  DBManager.getInstance().queryBySeletion("surveryinforesult", "uid=? ", new String[]{uid});
        // The result starts at 0, so a missing row reads the same as a stored upload of 0.
        int upload = 0;
        if(c != null)
        {
            while (c.moveToNext())
            {
                upload = c.getInt(c.getColumnIndex("upload"));
            }
            c.close();
        }


        return upload;
    }

    /**
     * The cursor is returned open, and the caller owns it and must close it.
     */
    public Cursor query(String uid)
    {
        return DBManager.getInstance().queryBySeletion("surveryinforesult", "uid=? ", new String[]{uid});
    }


    public boolean queryExist(String uid)
    {
        boolean ret = false;
        Cursor c =  DBManager.getInstance().queryBySeletion("surveryinforesult", "uid=? ", new String[]{uid});
        if(c != null)
        {
            // The result is true as soon as at least one row matches. The loop still walks every
            // row before the cursor is closed.
            while (c.moveToNext())
            {
                ret = true;
            }
            c.close();
        }
        return ret;
    }
}
