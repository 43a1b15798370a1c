/*
 * Parses a comment from JSON with the same five keys as TrendComment; missing keys give 0 or an
 * empty string, and a null obj throws a NullPointerException to the caller.
 */
package com.soltelor.app.bean;

import org.json.JSONObject;

/**
 * 微吧评论
 *
 */
public class TrendReply {
    public int id;
    public int uid;
    public String nickname = "";
    public String content;
    public int pid;

    public TrendReply() {

    }

    public static TrendReply getData(JSONObject obj) {
        TrendReply comment = new TrendReply();
        comment.content = obj.optString("content");
        comment.nickname = obj.optString("nickname");
        comment.uid = obj.optInt("uid");
        comment.pid = obj.optInt("pid");
        comment.id = obj.optInt("id");
        return comment;
    }
}
