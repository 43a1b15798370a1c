/*
 * Holds a page of news items and converts each one between three forms: JSON through getInstance,
 * a database Cursor row, and ContentValues for writing a row. The outer getInstance reads "next"
 * and builds one NewsItemModel per element of "list", skipping elements that are not JSON objects.
 * The fav flag forces favorite to 1 during JSON parsing, so a list loaded as favorites is marked
 * whatever the server sent. The Cursor reader and getCV use the same twelve column names, so a row
 * written from getCV can be read back into an equal item.
 */
package com.soltelor.app.model.data.news;

import android.content.ContentValues;
import android.database.Cursor;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewsModel implements Serializable{
    private static final long serialVersionUID = 8200250506388075519L;
    public int next = 0;
    public ArrayList<NewsItemModel> newsList = new ArrayList<NewsModel.NewsItemModel>();

    public static NewsModel getInstance(JSONObject json,boolean fav){
        NewsModel nm = null;
        if(json == null){

        }else{
            nm = new NewsModel();
            // The explicit default of 0 also covers a missing or non-numeric "next".
            nm.next = json.optInt("next",0);
            JSONArray newsList = json.optJSONArray("list");
            if(newsList == null || newsList.length() <= 0){

            }else{
                for(int i=0; i<newsList.length(); i++){
                    // getJSONObject throws for a non-object element; the catch drops only that
                    // element, and the loop goes on with the rest.
                    try{
                        nm.newsList.add(NewsItemModel.getInstance(newsList.getJSONObject(i), fav));
                    }catch(JSONException e){

                    }
                }
            }
        }
        return nm;
    }

    public static class NewsItemModel implements Serializable{

        private static final long serialVersionUID = 2450728131571811871L;

        public int id = 0;

        public String title = "";

        public String htmlurl = "";

        public String info = "";

        public String origin = "";

        public int uid = 0;

        /**
         * Starts as null, but JSON parsing replaces it with optString's result, which is "" when
         * the key is missing; a Cursor row can bring null back.
         */
        public String imgurl = null;

        public int rcount = 0;

        public int vcount = 0;

        public String ctime = "";

        public int favorite = 0;

        public int bid = 0;

        /**
         * json must not be null here, since it is dereferenced at once; the outer getInstance
         * guarantees this. With fav false, favorite keeps the server value, for example 0; with
         * fav true it becomes 1.
         */
        public static NewsItemModel getInstance(JSONObject json, boolean fav){
            NewsItemModel nim = new NewsItemModel();
            nim.id = json.optInt("id");
            nim.title = json.optString("title");
            nim.htmlurl = json.optString("htmlurl");
            nim.info = json.optString("info");
            nim.origin = json.optString("origin");
            nim.uid = json.optInt("uid");
            nim.imgurl = json.optString("imgurl");
            nim.rcount = json.optInt("rcount");
            nim.vcount = json.optInt("vcount");
            nim.ctime = json.optString("ctime");
            nim.bid = json.optInt("bid");
            nim.favorite = json.optInt("favorite");
            if(fav){
                nim.favorite = 1;
            }
            return nim;
        }

        /**
         * Reads the row the cursor is currently positioned on, looking up each column by name, so
         * the caller must move the cursor to a valid row first.
         */
        public static NewsItemModel getInstance(Cursor cs, boolean fav){
            NewsItemModel nim = new NewsItemModel();
            nim.rcount = cs.getInt(cs.getColumnIndex("rcount"));
            nim.favorite = cs.getInt(cs.getColumnIndex("favorite"));
            nim.bid = cs.getInt(cs.getColumnIndex("bid"));
            nim.ctime = cs.getString(cs.getColumnIndex("ctime"));
            nim.htmlurl = cs.getString(cs.getColumnIndex("htmlurl"));
            nim.id = cs.getInt(cs.getColumnIndex("id"));
            nim.imgurl = cs.getString(cs.getColumnIndex("imgurl"));
            nim.info = cs.getString(cs.getColumnIndex("info"));
            nim.origin = cs.getString(cs.getColumnIndex("origin"));
            nim.title = cs.getString(cs.getColumnIndex("title"));
            nim.uid = cs.getInt(cs.getColumnIndex("uid"));
            nim.vcount = cs.getInt(cs.getColumnIndex("vcount"));
            return nim;
        }

        /**
         * Stores favorite as held in the field, so an item parsed with fav true is written with
         * favorite 1.
         */
        public ContentValues getCV(boolean fav){
            ContentValues cv = new ContentValues();
            cv.put("rcount", rcount);
            cv.put("favorite", favorite);
            cv.put("bid", bid);
            cv.put("ctime", ctime);
            cv.put("htmlurl", htmlurl);
            cv.put("id", id);
            cv.put("imgurl", imgurl);
            cv.put("info", info);
            cv.put("origin", origin);
            cv.put("title", title);
            cv.put("uid", uid);
            cv.put("vcount", vcount);
            return cv;
        }
    }
}
