/*
 * Stores and reads tweet item models in the tweetinfocache table through the shared DBManager.
 * Single rows are matched by suid and lists by uid. For writes the model supplies its own
 * ContentValues, and for reads it rebuilds itself from a cursor row, so the column layout lives in
 * DataTweet.NewTweetItemModel. One lazily created instance serves every caller.
 */
package com.soltelor.app.model.db;

import android.database.Cursor;

import com.soltelor.app.model.data.message.DataTweet;

import java.util.LinkedList;

public class DBTweetInfoList {

    private static volatile DBTweetInfoList mDao;

    public static DBTweetInfoList getInstance()
    {
        if(null == mDao)
        {
            synchronized (DBTweetInfoList.class)
            {
                if(null == mDao)
                {
                    // The object is built in a local and then assigned to the volatile field, so a
                    // thread that passes the outer unlocked check sees either null or a fully
                    // constructed instance.
                    DBTweetInfoList temp = new DBTweetInfoList();
                    mDao = temp;
                }
            }
        }
        return  mDao;
    }

    private DBTweetInfoList()
    {

    }

    public void insert(DataTweet.NewTweetItemModel info)
    {
        DBManager.getInstance().insert("tweetinfocache", null, info.getContentValues());
    }

    public void delete(String suid)
    {
        DBManager.getInstance().delete("tweetinfocache", "suid=?" , new String[]{suid});
    }

    public void update(DataTweet.NewTweetItemModel info)
    {
        DBManager.getInstance().update("tweetinfocache",
                info.getContentValues(),
                "suid=?",
                new String[]{info.mSuid + ""});
    }

    public DataTweet.NewTweetItemModel query(String suid)
    {
        Cursor c =  DBManager.getInstance().queryBySeletion("tweetinfocache", "suid=?", new String[]{suid});
        DataTweet.NewTweetItemModel info = null;
        if(c != null)
        {
            // If several rows share the suid, the last one read is returned. No match, or a null
            // cursor, returns null.
            while (c.moveToNext())
            {
                info = new DataTweet.NewTweetItemModel(c);
            }
            c.close();
        }


        return info;
    }

    public LinkedList<DataTweet.NewTweetItemModel> queryAll(String uid)
    {
        // The selection text ends with an order clause, so rows for the uid are requested with num
        // descending. The list keeps that cursor order. It is empty, not null, when nothing
        // matches.
        Cursor c =  DBManager.getInstance().queryBySeletion("tweetinfocache",
                "uid=? order by num desc",
                new String[]{uid});
        DataTweet.NewTweetItemModel info;
        LinkedList<DataTweet.NewTweetItemModel> list = new LinkedList<DataTweet.NewTweetItemModel>();
        if(c != null)
        {
            while (c.moveToNext())
            {
                info = new DataTweet.NewTweetItemModel(c);
                list.add(info);
            }
            c.close();
        }

        return list;
    }

}
