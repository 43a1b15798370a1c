/*
 * Models one feed post and builds it from JSON, from a cached database row, or from a pending
 * send. getTrendsData parses a full post, including an optional forwarded original and a first
 * page of comments, and keeps the source JSON in jsonString. getCV writes that string to a "json"
 * column, and getInstance(Cursor) re-parses that column through getTrendsData, so a cached row
 * yields the same model as a fresh response. getTrendsDataBySend handles a response with the post
 * nested under "posts".
 */
package com.soltelor.app.model.data.trends;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.soltelor.app.model.data.weightloss.GroupInfoModeol;
import com.soltelor.app.ui.base.soltelorApplication;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 由JSONObject直接生成动态实例
 * 
 */
public class TrendsModel implements Serializable {
    /**
     * 动态model
     */
    private static final long serialVersionUID = 7709568422161999543L;
    public String headUrl;
    public String mContent = null;
    public int tagId;
    public String tagName;
    public String mOrigin = null;
    public GroupInfoModeol mOriginGroup = null;//该条信息来自小组的详细信息

    public String mIconUrl = null;
    public String mImgUrl = null;
    public ArrayList<String> mIconUrls = new ArrayList<>();
    public ArrayList<String> mImgUrls = new ArrayList<>();
    public String mTime = null;
    public DataUserInfo mUser = new DataUserInfo();
    public DataTrends.TrendsOrigin mTrendsForward = null;
    public int mUid = 0;
    public int mId = 0;
    public int mFCount = 0;
    public int mRCount = 0;
    public int mPid = 0;
    public int gid;
    public int gLevel;
    public String gName;

    public int next = 0;
    public int favorite = 0;
    public int reply = 0;
    public int mQid;
    public boolean istop = false;
    public int pcount = 0;

    public int maxid = 0;
    public boolean isDel = false;
    /**
     * Only getTrendsData fills this, and getCV stores it as the cached form of the post.
     */
    public String jsonString = "";
    public DataTrends.TrendsSend send = null;
    public int ptype = 1; //1为原创,2为转发
    public int ispraise = 0; // 显示用户是否赞过(0未赞,1已赞)

    public TagMap tagMap = new TagMap();

    /**
     * volatile covers only the list reference; additions to the list itself get no extra
     * synchronization.
     */
    public volatile ArrayList<TrendsComment> comments = new ArrayList<TrendsComment>();
    public int hasMoreComments = 0;

    /**
     * The author uid comes from the current account, not from ts. jsonString stays empty, so getCV
     * on a model built only this way writes an empty string.
     */
    public void addTrendsSend(DataTrends.TrendsSend ts, Context context) {
        send = ts;
        mUid =soltelorApplication.getInstance().getAccountBean().uid;
        mContent = ts.content;
        ptype = ts.type;
    }

    public ContentValues getCV() {
        ContentValues cv = new ContentValues();
        cv.put("json", jsonString);
        return cv;
    }

    public static TrendsModel getInstance(Cursor cs) throws Exception {
        // The row must have a "json" column whose text parses as a JSON object.
        JSONObject json = new JSONObject(cs.getString(cs.getColumnIndex("json")));
        return getTrendsData(json);
    }

    /**
     * 获取动态内容
     * 
     * @param obj 动态的JSON数据
     * @return TrendsModel对象
     */
    public static TrendsModel getTrendsData(JSONObject obj) throws JSONException, NullPointerException {
        // A null input is rejected with NullPointerException instead of returning null, unlike
        // DataUserInfo.getObj and TagMap.getObj.
        if (obj == null) {
            throw new NullPointerException();
        }

        TrendsModel trends = new TrendsModel();
        // For a deleted post, the "del" value takes the place of the content and isDel is set.
        if (obj.has("del")) {
            trends.mContent = obj.optString("del");
            trends.isDel = true;
        } else {
            trends.mContent = obj.optString("content");
        }
        trends.next = obj.optInt("next", 0);
        trends.mUid = obj.optInt("uid");
        trends.mId = obj.optInt("id");
        trends.mPid = obj.optInt("pid");
        trends.mFCount = obj.optInt("fcount");
        trends.mRCount = obj.optInt("rcount");
        trends.mOrigin = obj.optString("origin");

        trends.pcount = obj.optInt("pcount");
        int gid;
        // A positive "gid" creates mOriginGroup with that id and "gname"; a missing or 0 gid
        // leaves it null. This is separate from the "group" object below, which fills gid, gLevel
        // and gName.
        if ((gid = obj.optInt("gid")) > 0) {
            trends.mOriginGroup = new GroupInfoModeol();
            trends.mOriginGroup.id = gid;
            trends.mOriginGroup.name = obj.optString("gname");
        }
        if (obj.has("group")) {
            JSONObject groupObject = obj.getJSONObject("group");
            trends.gid = groupObject.optInt("id");
            trends.gLevel = groupObject.optInt("level");
            trends.gName = groupObject.optString("name");
        }

        trends.mImgUrl = obj.optString("imgurl");
        trends.mIconUrl = obj.optString("iconurl");

        trends.mTime = obj.optString("ctime");
        trends.favorite = obj.optInt("favorite", 0);
        // Only the value 1 counts as pinned; for example, 2 or a missing key gives false.
        trends.istop = 1 == obj.optInt("istop", 0);
        trends.ptype = obj.optInt("ptype", 1);
        trends.ispraise = obj.optInt("ispraise");
        if (obj.has("maxid")) {
            trends.maxid = obj.optInt("maxid");
        }
        // The whole input object is kept so that getInstance can rebuild the same model from the
        // cache.
        trends.jsonString = obj.toString();

        trends.mUser = DataUserInfo.getObj(obj.optJSONObject("user"));
        if (obj.has("posts")) {
            trends.mTrendsForward = TrendsModel.getTrendsOriginData(obj.optJSONObject("posts"));
        }
        // mUid, read above, is passed to each comment as its puid, so this block must stay after
        // that assignment. hasMoreComments takes the "next" value.
        if (obj.has("replys")) {
            JSONObject replys = obj.optJSONObject("replys");
            trends.hasMoreComments = replys.optInt("next");
            JSONArray replyArray = replys.optJSONArray("list");
            if (replyArray != null && replyArray.length() > 0) {
                for (int i = 0; i < replyArray.length(); i++) {
                    TrendsComment tc = TrendsComment.newInstance(replyArray.optJSONObject(i), trends.mUid);
                    trends.comments.add(tc);
                }
            }
        }
        return trends;
    }

    /**
     * Every field except the user comes from the nested "posts" object; when "posts" is absent,
     * only mUser is filled. When "posts" is present, a missing top-level "tagMap" throws
     * JSONException. jsonString, isDel, comments and the group fields are never set here.
     */
    public static TrendsModel getTrendsDataBySend(JSONObject obj) throws JSONException, NullPointerException {
        if (obj == null) {
            throw new NullPointerException();
        }
        TrendsModel trends = new TrendsModel();
        if (obj.has("posts")) {
            JSONObject trendJson = obj.getJSONObject("posts");
            trends.mContent = trendJson.optString("content");
            trends.next = trendJson.optInt("next", 0);
            trends.mUid = trendJson.optInt("uid");
            trends.mId = trendJson.optInt("id");
            trends.mPid = trendJson.optInt("pid");
            trends.mFCount = trendJson.optInt("fcount");
            trends.mRCount = trendJson.optInt("rcount");
            trends.mOrigin = trendJson.optString("origin");

            trends.pcount = trendJson.optInt("pcount");
            trends.mImgUrl = trendJson.optString("imgurl");
            trends.mIconUrl = trendJson.optString("iconurl");

            trends.mTime = trendJson.optString("ctime");
            trends.favorite = trendJson.optInt("favorite", 0);
            trends.ptype = trendJson.optInt("ptype", 1);
            trends.ispraise = trendJson.optInt("ispraise");
            trends.tagMap = TagMap.getObj(obj.getJSONObject("tagMap"));
        }

        trends.mUser = DataUserInfo.getObj(obj.optJSONObject("user"));
        if (obj.has("group")) {

        }
        return trends;
    }

    /**
     * Parses a forwarded original post with the same deleted-post and gid rules as getTrendsData,
     * but without the group object, paging, comments or raw JSON.
     */
    public static DataTrends.TrendsOrigin getTrendsOriginData(JSONObject obj) throws JSONException {
        DataTrends.TrendsOrigin trends = new DataTrends.TrendsOrigin();
        if (obj.has("del")) {
            trends.isDel = true;
            trends.mContent = obj.optString("del");
        } else {
            trends.mContent = obj.optString("content");
        }

        trends.mUid = obj.optInt("uid");
        trends.mId = obj.optInt("id");
        trends.mPid = obj.optInt("pid");
        trends.mFCount = obj.optInt("fcount");
        trends.mRCount = obj.optInt("rcount");
        trends.mOrigin = obj.optString("origin");
        int gid;
        if ((gid = obj.optInt("gid")) > 0) {
            trends.mOriginGroup = new GroupInfoModeol();
            trends.mOriginGroup.id = gid;
            trends.mOriginGroup.name = obj.optString("gname");
        }
        trends.mImgUrl = obj.optString("imgurl");
        trends.mIconUrl = obj.optString("iconurl");
        trends.mTime = obj.optString("ctime");
        trends.favorite = obj.optInt("favorite", 0);
        trends.mUser = DataUserInfo.getObj(obj.optJSONObject("user"));
        return trends;
    }

    public static class TagMap implements Serializable {
        private static final long serialVersionUID = -6196242176788128596L;
        public int tagId;
        public String tagName;

        public int getTagId() {
            return tagId;
        }

        public void setTagId(int tagId) {
            this.tagId = tagId;
        }

        public String getTagName() {
            return tagName;
        }

        public void setTagName(String tagName) {
            this.tagName = tagName;
        }

        public static TagMap getObj(JSONObject body) throws JSONException {
            TagMap result = null;
            // A null body yields null; otherwise the tag's "id" and "name" are copied.
            if (body == null) return result;

            result = new TagMap();
            try {
                result.tagId = body.optInt("id");
                result.tagName = body.optString("name");

            } catch (Exception e) {
                e.printStackTrace();
                throw new JSONException(DataTrends.class.getSimpleName());
            }

            return result;
        }
    }
}
