/*
 * Stores HabbitModel records in the habbit table, keyed by uid and time. insertOrUpdateHabbit
 * looks the pair up with getHabbitByTime, then updates or inserts, and reports success as a
 * boolean. Reads turn each cursor row into a HabbitModel through setValue. One instance is made
 * lazily over the DBManager instance.
 */
package com.soltelor.app.model.db;

import android.database.Cursor;

import com.soltelor.app.model.data.habbit.HabbitModel;

import java.util.ArrayList;

public class HabbitDBManager {
    private static HabbitDBManager instance = null;
    private DBManager manager = null;

    public static HabbitDBManager getInstance() {
        if (instance == null) {
            instance = new HabbitDBManager();
        }
        return instance;
    }

    private HabbitDBManager() {
        manager = DBManager.getInstance();
    }

    public boolean insertOrUpdateHabbit(HabbitModel hm) {
        boolean isSuccess;
        HabbitModel old = getHabbitByTime(hm.uid, hm.time);
        if (old != null) {
            // Success means at least one row changed; an update that matches no row reports false.
            if (manager.update("habbit", hm.getCV(), "uid=? and time =?", new String[]{"" + hm.uid, hm.time}) > 0) {
                isSuccess = true;
            } else {
                isSuccess = false;
            }

        } else {
            // Success means the insert returned a value above zero.
            if (0L < manager.insert("habbit", null, hm.getCV())) {
                isSuccess = true;
            } else {
                isSuccess = false;
            }
        }
        return isSuccess;
    }

    public HabbitModel getHabbitByTime(int uid, String time) {
        HabbitModel hm = null;
        // Only the first matching row is read; none gives null.
        Cursor cs = manager.queryBySeletion("habbit", "uid=? and time =?", new String[]{"" + uid, time});
        if (cs != null) {
            if (cs.moveToNext()) {
                hm = new HabbitModel();
                hm.setValue(cs);
            }
            cs.close();
        }
        return hm;
    }

    public ArrayList<HabbitModel> getHabbit(int uid) {
        ArrayList<HabbitModel> habs = new ArrayList<HabbitModel>();
        // Returns all rows for the uid in cursor order, or an empty list when nothing matches.
        Cursor cs = manager.queryBySeletion("habbit", "uid=?", new String[]{"" + uid});
        if (cs != null) {
            while (cs.moveToNext()) {
                HabbitModel hm = new HabbitModel();
                hm.setValue(cs);
                habs.add(hm);
            }
            cs.close();
        }
        return habs;
    }

}
