/*
 * Persists user profile records (DataPersonal) in the userinfo table via DBManager, matching rows
 * by uid. For writes DataPersonal turns itself into ContentValues, and for reads it is rebuilt
 * from each cursor row. One lazily created instance, guarded by double-checked locking on the
 * volatile field, is shared by all callers.
 */
package com.soltelor.app.model.db;

import android.content.ContentValues;
import android.database.Cursor;

import com.soltelor.app.model.data.mine.DataPersonal;

import java.util.LinkedList;

public class DBUserInfo {

    private static volatile DBUserInfo mDao;

    public static DBUserInfo getInstance()
    {
        if(null == mDao)
        {
            synchronized (DBUserInfo.class)
            {
                if(null == mDao)
                {
                    DBUserInfo temp = new DBUserInfo();
                    mDao = temp;
                }
            }
        }
        return  mDao;
    }

    private DBUserInfo()
    {

    }

    public void insert(DataPersonal info)
    {
        DBManager.getInstance().insert("userinfo", null, info.getContentValues());
    }

    public void delete(String uid)
    {
        DBManager.getInstance().delete("userinfo", "uid=?" , new String[]{uid});
    }

    public void update(DataPersonal info)
    {
        DBManager.getInstance().update("userinfo",
                info.getContentValues(),
                "uid=?",
                new String[]{info.mUid + ""});
    }

    public void update(String uid)
    {
        // Only the uid column is written, and only on rows whose uid is the literal "1". For
        // example, update("42") turns that row's uid into "42" and leaves every other row and
        // column as it was.
        ContentValues cv = new ContentValues();
        cv.put("uid",uid);
        DBManager.getInstance().update("userinfo",
                cv,
                "uid=?",
                new String[]{"1"});
    }

    public DataPersonal query(String uid)
    {
        Cursor c =  DBManager.getInstance().queryBySeletion("userinfo", "uid=?", new String[]{uid});
        DataPersonal info = null;
        if(c != null)
        {
            // When several rows match, the last one read wins. No match, or a null cursor, returns
            // null.
            while (c.moveToNext())
            {
                info = new DataPersonal(c);
            }
            c.close();
        }


        return info;
    }

    public LinkedList<DataPersonal> queryAll()
    {
        // Every userinfo row is returned in cursor order. A null cursor or an empty table yields
        // an empty list.
        Cursor c =  DBManager.getInstance().queryAll("userinfo");
        DataPersonal info;
        LinkedList<DataPersonal> list = new LinkedList<DataPersonal>();
        if(c != null)
        {
            while (c.moveToNext())
            {
                info = new DataPersonal(c);
                list.add(info);
            }
            c.close();
        }

        return list;
    }

}
