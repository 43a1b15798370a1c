/*
 * Turns one notification JSON object into a TrendMessage: getData first reads id, mtype, read and
 * ctime, then lets mtype decide which nested parts to parse. Post-related types fill trend from
 * "posts" through getTrend, most of the listed types fill user from "user" through getUser, and
 * others pick up "reply", "comment", "group", "invite", "attention", "content" or "applyNum".
 * getTrend and getUser catch parse errors and return null, and failures inside the switch are
 * caught by getData, so a message comes back with whatever was parsed before the failure.
 */
package com.soltelor.app.bean;

import com.soltelor.app.model.data.trends.DataTrendsComment;
import com.lidroid.xutils.util.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 微吧信息结构封装 type=1 微吧帖子提到我 type=2 收到微吧回复
 *
 */
public class TrendMessage {
    public User user;
    public int read;
    public int id = 0;
    public String ctime;
    public int mtype;
    public TrendModel trend;
    public TrendComment comment;
    public TrendReply reply;
    /**
     * Set only for mtype 19; otherwise stays 0.
     */
    public int attention = 0;
    public int vid;
    /**
     * groupname, grouplevel and gid come from "group" for mtypes 6, 7 and 9 to 11, or from
     * "invite" for mtype 12.
     */
    public String groupname;
    public int grouplevel;
    public int gid;
    /**
     * content is read only for mtypes 99 and 100, and applyNum only for 100; for other types
     * content stays null and applyNum 0.
     */
    public String content;
    public int applyNum;


    public static TrendMessage getData(JSONObject obj) throws JSONException,
            NullPointerException {
        // Unlike the parsing below, a null obj is not caught here: the caller gets the exception.
        if (obj == null) {
            throw new NullPointerException();
        }
        TrendMessage trendMsg = new TrendMessage();
        try {
            trendMsg.id = obj.optInt("id");
            trendMsg.mtype = obj.optInt("mtype");
            trendMsg.read = obj.optInt("read");
            trendMsg.ctime = obj.optString("ctime");
            // An mtype with no case, including 0 for a missing key, leaves trend, user and the
            // other nested parts null or zero.
            switch (trendMsg.mtype) {
                // Types 1 and 3 parse the same parts; type 2 adds a reply.
                case 1:
                    trendMsg.trend = getTrend(obj);
                    trendMsg.user = getUser(obj);
                    break;
                case 2:
                    trendMsg.trend = getTrend(obj);
                    trendMsg.user = getUser(obj);
                    if (obj.has("reply")) {
                        // A "reply" that is not an object makes TrendReply.getData throw on null;
                        // the outer catch keeps the trend and user already set.
                        JSONObject replyObj = obj.optJSONObject("reply");
                        trendMsg.reply = TrendReply.getData(replyObj);
                    }
                    break;
                case 3:
                    trendMsg.trend = getTrend(obj);
                    trendMsg.user = getUser(obj);
                    break;
                case 6:
                case 7:
                case 9:
                case 10:
                case 11:
                    trendMsg.user = getUser(obj);
                    if (obj.has("group")) {
                        JSONObject picObj = obj.optJSONObject("group");
                        trendMsg.groupname = picObj.optString("gname");
                        trendMsg.grouplevel = picObj.optInt("level");
                        trendMsg.gid = picObj.optInt("gid");
                    }
                    break;
                case 8:
                    trendMsg.user = getUser(obj);
                    break;
                case 12:
                    trendMsg.user = getUser(obj);
                    if (obj.has("invite")) {
                        JSONObject picObj = obj.optJSONObject("invite");
                        trendMsg.groupname = picObj.optString("gname");
                        // vid takes the invite's own "id", kept apart from its "gid".
                        trendMsg.vid = picObj.optInt("id");
                        trendMsg.gid = picObj.optInt("gid");
                        trendMsg.grouplevel = picObj.optInt("level");
                    }
                    break;
                // Type 17 reads trend, comment and reply in that order; if the comment parse
                // throws, the reply is never parsed.
                case 17:
                    trendMsg.user = getUser(obj);
                    trendMsg.trend = getTrend(obj);
                    if (obj.has("comment")) {
                        JSONObject comObj = obj.optJSONObject("comment");
                        trendMsg.comment = TrendComment.getData(comObj);
                    }
                    if (obj.has("reply")) {
                        JSONObject replyObj = obj.optJSONObject("reply");
                        trendMsg.reply = TrendReply.getData(replyObj);
                    }
                    break;
                case 18:
                    trendMsg.user = getUser(obj);
                    if (obj.has("reply")) {
                        JSONObject replyObj = obj.optJSONObject("reply");
                        trendMsg.reply = TrendReply.getData(replyObj);
                    }
                    break;
                case 19:
                    trendMsg.user = getUser(obj);
                    trendMsg.attention = obj.optInt("attention");
                    break;
                case 99:
                    if (obj.has("content")) {
                        trendMsg.content = obj.optString("content");
                    }
                    break;
                case 100:
                    if (obj.has("content")) {
                        trendMsg.content = obj.optString("content");
                    }
                    if (obj.has("applyNum")) {
                        trendMsg.applyNum = obj.optInt("applyNum");
                    }
                    break;

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return trendMsg;
    }

    /**
     * Returns null when "posts" is absent; when it is present but not an object,
     * TrendModel.getData gets null, throws, and the catch also yields null.
     */
    public static TrendModel getTrend(JSONObject obj) {
        TrendModel trendModel = null;
        if (obj.has("posts")) {
            JSONObject picObj = obj.optJSONObject("posts");
            try {
                trendModel = TrendModel.getData(picObj);
            } catch (NullPointerException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return trendModel;
    }

    /**
     * Same pattern for "user": null when the key is absent or when User.getUserData rejects a
     * non-object value.
     */
    public static User getUser(JSONObject obj) {
        User user = null;
        if (obj.has("user")) {
            JSONObject userObj = obj.optJSONObject("user");
            try {
                user = User.getUserData(userObj);
            } catch (NullPointerException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return user;
    }

    /**
     * Parses "reply" with the trends-comment parser rather than TrendReply, after logging the
     * whole obj; returns null if the key is absent or that parser throws a NullPointerException or
     * JSONException, while other exceptions reach the caller.
     */
    public static DataTrendsComment.TrendsCommentModel getComment(JSONObject obj) {
        DataTrendsComment.TrendsCommentModel trendsCommentModel = null;
        LogUtils.d("reply:" + obj);
        if (obj.has("reply")) {
            JSONObject comObj = obj.optJSONObject("reply");
            try {
                trendsCommentModel = DataTrendsComment.getTrendsCommentData(comObj);
            } catch (NullPointerException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return trendsCommentModel;
    }
}
