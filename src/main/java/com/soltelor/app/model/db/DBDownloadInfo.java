/*
 * Singleton access layer for the "download" table, where rows are matched by their path column.
 * Every call goes through the DBManager singleton. DownloadInfoModel supplies ContentValues for
 * writes and is built from a Cursor row on reads. Each read closes its cursor before returning.
 */
package com.soltelor.app.model.db;

import android.database.Cursor;

import com.soltelor.app.model.db.model.DownloadInfoModel;

import java.util.ArrayList;
import java.util.List;

public class DBDownloadInfo {
    /**
     * volatile so the double-checked locking in getInstance never hands out a partly built
     * instance.
     */
    private static volatile DBDownloadInfo mDao;

    public static DBDownloadInfo getInstance() {
        if (mDao == null) {
            synchronized (DBDownloadInfo.class) {
                if (mDao == null) {
                    mDao = new DBDownloadInfo();
                }
            }
        }
        return mDao;
    }


    private DBDownloadInfo() {
    }

    public void insert(DownloadInfoModel info) {
        DBManager.getInstance().insert("download", null, info.getContentValues());
    }

    public void delete(String path) {
        DBManager.getInstance().delete("download", "path=?", new String[]{path});
    }

    /**
     * update and updateStatus run the same statement. Both, like query, lock this instance, while
     * insert and delete do not.
     */
    public synchronized void update(DownloadInfoModel info) {
        DBManager.getInstance().update("download", info.getContentValues(), "path=?", new String[]{info.getPath()});
    }

    public synchronized void updateStatus(DownloadInfoModel info) {
        DBManager.getInstance().update("download", info.getContentValues(), "path=?", new String[]{info.getPath()});
    }

    /**
     * If several rows share the path, the loop keeps the last one. No match or a null cursor gives
     * null.
     */
    public synchronized DownloadInfoModel query(String path) {
        Cursor c = DBManager.getInstance().queryBySeletion("download", "path=?", new String[]{path});
        if(c != null) {
            DownloadInfoModel info = null;
            while(c.moveToNext()) {
                info = new DownloadInfoModel(c);
            }
            c.close();
            return info;
        }
        return null;
    }

    /**
     * Always returns a list, empty when the cursor is null or the table has no rows.
     */
    public List<DownloadInfoModel> queryAll() {
        Cursor c = DBManager.getInstance().queryAll("download");
        List<DownloadInfoModel> list = new ArrayList<DownloadInfoModel>();
        if(c != null) {
            while(c.moveToNext()) {
                DownloadInfoModel info = new DownloadInfoModel(c);
                list.add(info);
            }
            c.close();
        }
        return list;
    }

    /**
     * Reads every row with no status filter and returns each path in cursor order.
     */
    public List<String> queryUndone() {
        Cursor c = DBManager.getInstance().queryAll("download");
        List<String> pathList = new ArrayList<String>();
        if(c != null) {
            while(c.moveToNext()) {
                pathList.add(c.getString(c.getColumnIndex("path")));
            }
            c.close();
        }
        return pathList;
    }
}
