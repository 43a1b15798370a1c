/*
 * Parses a reply from JSON: getData copies five keys, giving 0 or an empty string for any missing
 * one, and a null obj throws a NullPointerException to the caller.
 */
package com.soltelor.app.bean;

import org.json.JSONObject;

/**
 * 微吧回复
 *
 */
public class TrendComment {
    public int id;
    public int uid;
    public String nickname;
    public String content;
    public int pid;

    public TrendComment() {

    }

    public static TrendComment getData(JSONObject obj) {
        TrendComment trendComment = new TrendComment();
        trendComment.content = obj.optString("content");
        trendComment.nickname = obj.optString("nickname");
        trendComment.uid = obj.optInt("uid");
        trendComment.pid = obj.optInt("pid");
        trendComment.id = obj.optInt("id");
        return trendComment;
    }
}
