/*
 * Stores UpsetModel entries in the upset table and reads them back by kind. insertUpset first
 * deletes rows with the same type and info, so saving the same text twice leaves one row.
 * getAlert, getComeon and getUpset each query one type value, 0, 1 and 2, matching UpsetModel's
 * ALERT, COMEON and UPSET constants, and return rows in cursor order.
 */
package com.soltelor.app.model.db;

import android.content.ContentValues;
import android.database.Cursor;

import com.soltelor.app.model.data.upset.UpsetModel;

import java.util.ArrayList;

/**
 * 我的-健康管家-焦虑烦躁
 */
public class UpsetDBManager {
    private static UpsetDBManager instance = null;
    private DBManager manager = null;

    public static UpsetDBManager getInstance() {
        if (instance == null) {
            instance = new UpsetDBManager();
        }
        return instance;
    }

    private UpsetDBManager() {
        manager = DBManager.getInstance();
    }

    public boolean insertUpset(UpsetModel um) {
        boolean isSuccess;
        // The delete result is ignored: finding nothing to remove is the normal case for a new
        // entry.
        delete(um);
        ContentValues cv = um.getCV();
        // Reports success only when the insert returns a value above zero.
        if (0L < manager.insert("upset", null, cv)) {
            isSuccess = true;
        } else {
            isSuccess = false;
        }
        return isSuccess;
    }

    public ArrayList<UpsetModel> getAlert() {
        ArrayList<UpsetModel> ums = new ArrayList<UpsetModel>();
        // The type is passed as a string because selection arguments are strings.
        Cursor cs = manager.queryBySeletion("upset", "type=?", new String[]{"0"});
        if (cs != null) {
            while (cs.moveToNext()) {
                UpsetModel um = new UpsetModel();
                um.setValue(cs);
                ums.add(um);
            }
            cs.close();
        }
        return ums;
    }

    public ArrayList<UpsetModel> getComeon() {
        ArrayList<UpsetModel> ums = new ArrayList<UpsetModel>();
        Cursor cs = manager.queryBySeletion("upset", "type=?", new String[]{"1"});
        if (cs != null) {
            while (cs.moveToNext()) {
                UpsetModel um = new UpsetModel();
                um.setValue(cs);
                ums.add(um);
            }
            cs.close();
        }
        return ums;
    }

    public ArrayList<UpsetModel> getUpset() {
        ArrayList<UpsetModel> ums = new ArrayList<UpsetModel>();
        Cursor cs = manager.queryBySeletion("upset", "type=?", new String[]{"2"});
        if (cs != null) {
            while (cs.moveToNext()) {
                UpsetModel um = new UpsetModel();
                um.setValue(cs);
                ums.add(um);
            }
            cs.close();
        }
        return ums;
    }

    /**
     * Returns true when at least one row with this type and info was removed, and false when none
     * matched.
     */
    public boolean delete(UpsetModel um) {
        boolean isSuccess = false;
        if (manager.delete("upset", "type=? and info=?",
                new String[]{"" + um.type, um.info}) > 0) {
            isSuccess = true;
        } else {
            isSuccess = false;
        }
        return isSuccess;
    }
}
