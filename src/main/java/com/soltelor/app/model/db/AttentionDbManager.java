/*
 * Keeps a local attention table in step with FansSimpleInfo entries, each row tied to an owner uid
 * in the buid column and to the entry's mUid in auid. insertOrUpdateAttention checks isExistData
 * for each entry and then updates or inserts, so repeated saves of the same pair rewrite one row.
 * Reads rebuild FansSimpleInfo objects from the cursor. A single instance is made lazily over the
 * DBManager instance.
 */
package com.soltelor.app.model.db;

import android.content.ContentValues;
import android.database.Cursor;

import com.soltelor.app.model.data.message.DataAttention_Fans.FansSimpleInfo;

import java.util.ArrayList;

public class AttentionDbManager {
    private DBManager manager = null;
    private static AttentionDbManager instance = null;

    private AttentionDbManager() {
        manager = DBManager.getInstance();
    }

    public static AttentionDbManager getInstance() {
        if (instance == null) {
            instance = new AttentionDbManager();

        }
        return instance;
    }

    /**
     * A null list is ignored; entries are saved one by one in list order.
     */
    public void insertOrUpdateAttention(int uid, ArrayList<FansSimpleInfo> infos) {
        if (infos != null) {
            for (FansSimpleInfo fans : infos) {
                insertOrUpdateAttention(uid, fans);
            }
        }
    }

    public void insertOrUpdateAttention(int uid, FansSimpleInfo info) {
        // Each entry costs one query before its write.
        if (isExistData(uid, info)) {
            update(uid, info);
        } else {
            insert(uid, info);
        }

    }

    public void deleteAll() {
        manager.delete("attention", null, null);
    }

    public void deleteByUid(int uid) {
        manager.delete("attention", "buid=?", new String[]{"" + uid});
    }

    private void insert(int uid, FansSimpleInfo info) {
        ContentValues values = info.getContentValues();
        // buid is added to the entry's own values so the row is tied to the owner.
        values.put("buid", uid);
        manager.insert("attention", null, values);
    }

    private void update(int uid, FansSimpleInfo info) {
        ContentValues values = info.getContentValues();
        values.put("buid", uid);
        manager.update("attention", values, "buid=? and auid=?",
                new String[]{"" + uid, "" + info.mUid});
    }

    /**
     * True only when a matching row exists and FansSimpleInfo.getInstance builds a non-null object
     * from the first one. The cursor is closed in both cases.
     */
    public boolean isExistData(int uid, FansSimpleInfo info) {
        boolean has = false;
        Cursor cs = manager.queryBySeletion("attention", "buid = ? and auid = ?",
                new String[]{"" + uid, "" + info.mUid});
        if (cs != null && cs.getCount() > 0) {
            cs.moveToNext();
            FansSimpleInfo fans = FansSimpleInfo
                    .getInstance(cs);
            if (fans != null) {
                has = true;
            } else {
                has = false;
            }
        }
        if (cs != null) {
            cs.close();
        }
        return has;

    }

    public ArrayList<FansSimpleInfo> getAttentionsByUid(int uid) {
        ArrayList<FansSimpleInfo> fansArray = new ArrayList<FansSimpleInfo>();
        // Returns an empty list, never null, when there are no rows or no cursor.
        Cursor cs = manager.queryBySeletion("attention", "buid = ?", new String[]{"" + uid});
        if (cs != null && cs.getCount() > 0) {
            while (cs.moveToNext()) {
                FansSimpleInfo fans = FansSimpleInfo
                        .getInstance(cs);
                fansArray.add(fans);
            }
        }
        if (cs != null) {
            cs.close();
        }
        return fansArray;
    }
}
