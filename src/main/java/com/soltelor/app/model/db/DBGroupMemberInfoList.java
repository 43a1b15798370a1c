/*
 * Singleton access layer for the "groupmemberinfos" table, whose rows are identified by uid
 * together with gid. Calls go through DBManager, and MemberData converts to ContentValues and back
 * from a Cursor row. Deletes work by uid or by gid alone.
 */
package com.soltelor.app.model.db;

import android.database.Cursor;

import com.soltelor.app.model.data.weightloss.GroupMemberList;

import java.util.LinkedList;

public class DBGroupMemberInfoList {
    private static volatile DBGroupMemberInfoList mDao;

    public static DBGroupMemberInfoList getInstance() {
        if (mDao == null) {
            synchronized (DBGroupMemberInfoList.class) {
                if (mDao == null) {
                    mDao = new DBGroupMemberInfoList();
                }
            }
        }
        return mDao;
    }


    private DBGroupMemberInfoList() {
    }

    public void insert(GroupMemberList.MemberData info) {
        DBManager.getInstance().insert("groupmemberinfos", null, info.getContentValues());
    }

    /**
     * Removes every row with this uid, whatever its group.
     */
    public void delete(String uid) {
        DBManager.getInstance().delete("groupmemberinfos", "uid=?", new String[]{uid});
    }

    /**
     * Removes all members of one group in a single statement.
     */
    public void deleteByGid(String gid) {
        DBManager.getInstance().delete("groupmemberinfos", "gid=?", new String[]{gid});
    }

    public void update(GroupMemberList.MemberData info) {
        // The uid is turned into a string for the bound argument. Only the row with that uid in
        // the member's own group is overwritten.
        DBManager.getInstance().update("groupmemberinfos", info.getContentValues(), "uid=? and gid=?",
                new String[]{info.mUid + "", info.getContentValues().getAsString("gid")});
    }

    /**
     * Returns members in cursor order. The list is empty when the group has none or the cursor is
     * null.
     */
    public LinkedList<GroupMemberList.MemberData> queryAllByGid(String gid) {
        Cursor c = DBManager.getInstance().queryBySeletion("groupmemberinfos", "gid=? ", new String[]{gid});
        LinkedList<GroupMemberList.MemberData> list = new LinkedList<GroupMemberList.MemberData>();
        if(c != null) {
            while(c.moveToNext()) {
                GroupMemberList.MemberData info = new GroupMemberList.MemberData(c);
                list.add(info);
            }
            c.close();
        }
        return list;
    }
}
