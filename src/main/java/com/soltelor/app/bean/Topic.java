/*
 * Holds one forum topic and builds it from a server JSON object, with two parsers for two key
 * layouts. getTopicData reads short keys such as pcount, rcount and iconurl, while getTopicData2
 * reads longer keys such as praiseCount, commentCount and smallImgUrl into the same fields. Both
 * start from a fresh Topic whose defaults stand for any missing key, split comma-separated image
 * lists into icons and imgs, and catch any exception, so callers get a Topic back rather than an
 * exception, possibly half filled. The nested user object goes through User.getUserData in the
 * first parser, while the second copies its profile fields onto the Topic itself.
 */
package com.soltelor.app.bean;

import android.text.TextUtils;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class Topic extends Entity {
    private static final long serialVersionUID = 1L;
    public int id;
    public int uid = 0;
    public String nickname = "";
    public int cid;
    public String title = "";
    public String content = "";
    public ArrayList<String> icons = new ArrayList<String>();
    public ArrayList<String> imgs = new ArrayList<String>();
    public int praise = 0;
    /**
     * face, height, age and weight are filled only by getTopicData2, from the nested user object,
     * and stay empty strings after getTopicData.
     */
    public String face = "";
    public String height = "";
    public String age = "";
    public String weight = "";
    public int isShare = 0;// 0为未分享
    /**
     * Reply count, read from "rcount" by getTopicData and from "commentCount" by getTopicData2.
     */
    public int floor = 0;
    public String origin = "";
    public int insert = 0;// 是否可以顶楼、插楼 0可以
    public int essence = 0;// 是否为精华帖 1为是 0为否
    public String ctime = "";
    public int score = 0;
    public int pos = 0;// 置顶位置
    public int top = 0;// 置顶位置
    public int favorite = 0; // 0为收藏 1为已经收藏
    public int ispraise = 0; // 0为未赞 1为已经赞
    public int hasGood = 0; //该规则下是否可以打赏35点 0可以  1不可以
    public int viewCount = 0;   //浏览数
    /**
     * Cover image, set only by getTopicData2 from "cover".
     */
    public String img = "";
    /**
     * channelName and topicChannelId are set only by getTopicData2 and stay null and 0 after
     * getTopicData.
     */
    public String channelName;
    public int topicChannelId;
    /**
     * Null unless the JSON has a "user" key that parses; getTopicData2 puts only gid into it.
     */
    public User user;

    /**
     * 话题数据解析
     *
     * @param obj--JSONObject
     * @throws NullPointerException
     * @throws JSONException       解析异常
     */
    public static Topic getTopicData(JSONObject obj) throws JSONException,
            NullPointerException {
        // Created before the try so that every field not reached when an exception is thrown keeps
        // its default.
        Topic topic = new Topic();
        try {
            // optInt and optString give 0 and "" for a missing key; a null obj fails right here
            // with a NullPointerException that the catch below swallows, returning an all-default
            // Topic.
            topic.id = obj.optInt("id");// 信息主ID
            topic.uid = obj.optInt("uid");// 发布用户ID
            topic.nickname = obj.optString("nickname");
            topic.cid = obj.optInt("cid"); // 文章所在频道
            topic.title = obj.optString("title"); // 主题
            topic.content = obj.optString("content"); // 内容
            topic.praise = obj.optInt("pcount"); // 评论点赞数
            topic.floor = obj.optInt("rcount"); // 回帖总数
            topic.origin = obj.optString("origin"); // 信息来源(PC,ANDROID,IOS)
            topic.insert = obj.optInt("replyflag"); // 是否可以顶楼、插楼 0可以
            topic.essence = obj.optInt("essence"); // 是否为精华帖 1为是 0为否
            topic.ctime = obj.optString("ctime"); // 文章发布时间
            topic.pos = obj.optInt("seat");
            topic.top = obj.optInt("top");
            topic.favorite = obj.optInt("favorite");
            topic.ispraise = obj.optInt("ispraise");
            topic.score = obj.optInt("score");
            topic.hasGood = obj.optInt("hasGood");
            // Channel 1 orders by top instead of seat: with cid 1, seat 3 and top 5, pos becomes
            // 5.
            if (topic.cid == 1) {
                topic.pos = topic.top;
            }
            topic.viewCount = obj.optInt("viewCount");
            // split turns an empty value into one empty piece and "a.jpg,,b.jpg" into three
            // pieces; the isEmpty check keeps just a.jpg and b.jpg.
            String[] strs = obj.optString("iconurl").split(",");
            for (int i = 0; i < strs.length; i++) {
                if (!TextUtils.isEmpty(strs[i]))
                    topic.icons.add(strs[i]);
            }
            String[] strs0 = obj.optString("imgurl").split(",");
            for (int i = 0; i < strs0.length; i++) {
                if (!TextUtils.isEmpty(strs0[i]))
                    topic.imgs.add(strs0[i]);
            }
            // If "user" is present but not an object, getUserData gets null and throws; the catch
            // leaves user null while every field above is already set.
            if (obj.has("user")) {
                JSONObject userObj = obj.optJSONObject("user");
                topic.user = User.getUserData(userObj);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return topic;
    }


    /**
     * 话题数据解析(换信息接口)
     *
     * @param obj--JSONObject
     * @throws NullPointerException
     * @throws JSONException       解析异常
     */
    public static Topic getTopicData2(JSONObject obj) throws JSONException,
            NullPointerException {
        Topic topic = new Topic();
        try {
            topic.id = obj.optInt("id");// 信息主ID
            topic.content = obj.optString("content"); // 内容
            topic.praise = obj.optInt("praiseCount"); // 评论点赞数
            topic.title = obj.optString("title"); // 主题
            topic.top = obj.optInt("top");
            String[] strs = obj.optString("smallImgUrl").split(",");
            for (int i = 0; i < strs.length; i++) {
                if (!TextUtils.isEmpty(strs[i]))
                    topic.icons.add(strs[i]);
            }
            String[] strs0 = obj.optString("imgUrl").split(",");
            for (int i = 0; i < strs0.length; i++) {
                if (!TextUtils.isEmpty(strs0[i]))
                    topic.imgs.add(strs0[i]);
            }

            topic.uid = obj.optInt("userId");// 发布用户ID
            topic.ispraise = obj.optInt("isPraise"); // 0为未赞 1为已经赞
            topic.ctime = obj.optString("createTime"); // 文章发布时间
            // cid and topicChannelId are both read from "topicChannelId", so they match after this
            // parser.
            topic.cid = obj.optInt("topicChannelId"); // 文章所在频道
            topic.floor = obj.optInt("commentCount"); // 回帖总数
            topic.favorite = obj.optInt("isFavoriter"); // 0为收藏 1为已经收藏
            topic.viewCount = obj.optInt("viewCount");
            topic.essence = obj.optInt("elite");
            topic.pos = obj.optInt("orderNo");
            topic.nickname = obj.optString("userNickname");
            topic.img = obj.optString("cover");
            topic.channelName = obj.optString("channelName");//话题频道名称
            topic.topicChannelId = obj.optInt("topicChannelId");
            // Nickname, face, height, age and weight go onto the Topic, replacing the userNickname
            // value; the User made here carries only gid, and only when "groupId" is present. If
            // "user" is not an object, uobj is null, the first read throws, user stays null and
            // nickname keeps userNickname.
            if (obj.has("user")) {//如果有子user这个内嵌json
                JSONObject uobj = obj.optJSONObject("user");
                User user = new User();
                topic.nickname = uobj.optString("nickname");
                topic.face = uobj.optString("face");
                topic.height = uobj.optString("height");
                topic.age = uobj.optString("age");
                topic.weight = uobj.optString("weight");
                if (uobj.has("groupId"))
                    user.gid = uobj.optInt("groupId");
                topic.user = user;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return topic;
    }

}
