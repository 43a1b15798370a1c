/*
 * Parses a page of comments: getInstance reads "next" and the "list" array and builds one
 * NewsCommentItem per element. Both factories return null for a null JSON object, and an absent or
 * empty array leaves items empty.
 */
package com.soltelor.app.model.data.news;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 本Model为评论信息Model
 *
 */
public class NewsCommentModel implements Serializable{

    private static final long serialVersionUID = -1861864990120273555L;
    /**
     * Paging cursor from "next"; 0 when the key is missing.
     */
    public int next = 0;
    public ArrayList<NewsCommentItem> items = new ArrayList<NewsCommentModel.NewsCommentItem>();

    public static class NewsCommentItem implements Serializable{
        private static final long serialVersionUID = -8749033283249722344L;
        public String ctime = "";
        public String content = "";
        public String nickname = "";
        public int bid = 0;
        public int id = 0;

        /**
         * Missing keys give "" for strings and 0 for bid and id.
         */
        public static NewsCommentItem getInstance(JSONObject json){
            NewsCommentItem nim = null;
            if(json == null){

            }else{
                nim = new NewsCommentItem();
                nim.bid = json.optInt("bid");
                nim.content = json.optString("content");
                nim.ctime = json.optString("ctime");
                nim.id = json.optInt("id");
                nim.nickname = json.optString("nickname");
            }
            return nim;
        }
    }

    public static NewsCommentModel getInstance(JSONObject json) throws JSONException{
        NewsCommentModel nm = null;
        if(json == null){

        }else{
            nm = new NewsCommentModel();
            nm.next = json.optInt("next");
            JSONArray ja = json.optJSONArray("list");
            if(ja == null || ja.length() == 0){

            }else{
                for(int i=0; i<ja.length(); i++){
                    // getJSONObject throws JSONException when an element is not an object, which
                    // aborts the whole parse out of getInstance; because it never returns null, no
                    // null item is added.
                    nm.items.add(NewsCommentItem.getInstance(ja.getJSONObject(i)));
                }
            }
        }
        return nm;
    }
}
