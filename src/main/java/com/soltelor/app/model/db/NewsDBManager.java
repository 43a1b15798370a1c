/*
 * Caches news items in two tables, news and newscolletions, written with getCV(false) and
 * getCV(true) and read back with the same flag. The list versions replace a whole table by
 * deleting every row and then inserting each item. The single-item versions delete rows with the
 * same key (id for news, bid for collections) and then insert, so saving an item again leaves one
 * copy. Reads skip rows for which NewsItemModel.getInstance returns null.
 */
package com.soltelor.app.model.db;

import android.database.Cursor;

import com.soltelor.app.model.data.news.NewsModel.NewsItemModel;

import java.util.ArrayList;

public class NewsDBManager {
    private DBManager manager = null;
    private static NewsDBManager instance = null;

    public static NewsDBManager getInstance() {
        if (instance == null) {
            instance = new NewsDBManager();
        }
        return instance;
    }

    private NewsDBManager() {
        manager = DBManager.getInstance();
    }

    /**
     * 插入或更新热点新闻
     *
     * @param news
     */
    public void insertNews(ArrayList<NewsItemModel> news) {
        // Clearing first drops items absent from the new list; an empty list leaves the table
        // empty.
        manager.delete("news", null, null);
        for (NewsItemModel nm : news) {
            manager.insert("news", null, nm.getCV(false));
        }
    }

    public void insertColletionsNews(ArrayList<NewsItemModel> news) {
        manager.delete("newscolletions", null, null);
        for (NewsItemModel nm : news) {
            manager.insert("newscolletions", null, nm.getCV(true));
        }
    }

    /**
     * Keyed by bid, not by id as in the news table.
     */
    public void insertColletionsNews(NewsItemModel news) {
        deleteColletionsNewsByBid(news.bid);
        manager.insert("newscolletions", null, news.getCV(true));

    }

    public void deleteColletionsNewsByBid(int bid) {
        manager.delete("newscolletions", "bid=?", new String[]{"" + bid});

    }

    public void insertNews(NewsItemModel news) {
        manager.delete("news", "id=?", new String[]{"" + news.id});
        manager.insert("news", null, news.getCV(false));

    }

    public ArrayList<NewsItemModel> getNewsCache() {
        ArrayList<NewsItemModel> news = new ArrayList<NewsItemModel>();
        Cursor cs = manager.queryAll("news");
        if (cs != null) {
            while (cs.moveToNext()) {
                NewsItemModel nim = NewsItemModel.getInstance(cs, false);
                if (nim != null) {
                    news.add(nim);
                }
            }
            cs.close();
        }
        return news;
    }

    public ArrayList<NewsItemModel> getNewsColletionsCache() {
        ArrayList<NewsItemModel> news = new ArrayList<NewsItemModel>();
        Cursor cs = manager.queryAll("newscolletions");
        if (cs != null) {
            while (cs.moveToNext()) {
                NewsItemModel nim = NewsItemModel.getInstance(cs, true);
                if (nim != null) {
                    news.add(nim);
                }
            }
            cs.close();
        }
        return news;
    }

    /**
     * Reads only the first row with the id. It returns null when no row matches, and also when
     * getInstance returns null for that row.
     */
    public NewsItemModel getNewsCache(int id) {
        NewsItemModel nim = null;
        Cursor cs = manager.queryBySeletion("news", "id=?", new String[]{"" + id});
        if (cs != null) {
            if (cs.moveToNext()) {
                nim = NewsItemModel.getInstance(cs, false);
            }
            cs.close();
        }
        return nim;
    }
}
