/*
 * Holds one user's profile and builds it from JSON in two shapes. getObj reads a flat user object,
 * as nested under "user" in posts and comments. getInstance reads a wrapper whose "user" object
 * carries identity and counts, and whose sibling "health" and "group" objects carry weights and
 * group data. The two factories fill different subsets of fields, so any field one of them does
 * not read keeps its declared default.
 */
package com.soltelor.app.model.data.trends;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class DataUserInfo implements Serializable {
    private static final long serialVersionUID = -7215064383741329970L;

    public int mUid = 0;
    public int mUtype = 0;
    /**
     * Starts at 1, but getObj overwrites it with optInt("level"), giving 0 when the key is absent;
     * getInstance leaves it at 1.
     */
    public int mLevel = 1;
    public String mNickname = "";
    public String mFaceurl = null;
    public String mIconUrl = "";
    public String mInfo = null;
    public int mAttention = 0;
    public int mWCount = 0;
    public int mFCount = 0;
    public int mRCount = 0;
    public int mFansCount = 0;
    public int mAttenCount = 0;
    public int diaryCount;
    public double margin;

    public int gid = 0;
    public double initWeight = 0;
    public String gName = "";
    public String gInfo = "";
    public double targetWeight;
    public double currentWeight;
    public String background = "";

    public static DataUserInfo getObj(JSONObject body) throws JSONException {
        DataUserInfo result = null;
        if (body == null) return result;

        result = new DataUserInfo();
        try {
            result.mUid = body.optInt("uid");
            result.mNickname = body.optString("nickname");
            result.mFaceurl = body.optString("faceurl");
            result.mIconUrl = body.optString("iconurl");
            result.mUtype = body.optInt("utype");
            result.mInfo = body.optString("info");
            result.gid = body.optInt("gid");
            result.mLevel = body.optInt("level");
            result.diaryCount = body.optInt("diaryCount");
            // optDouble yields NaN, not 0, when "margin" is missing.
            result.margin = body.optDouble("margin");

        } catch (Exception e) {
            // The original message survives only in the printed stack trace; the rethrown
            // exception carries just a class name.
            e.printStackTrace();
            throw new JSONException(DataTrends.class.getSimpleName());
        }

        return result;
    }

    public static DataUserInfo getInstance(JSONObject jsonString)
            throws JSONException {
        DataUserInfo result = null;
        if (jsonString == null) {
            return result;
        }
        // This is read before the try block, so a missing "user" object throws getJSONObject's own
        // JSONException rather than the wrapped one.
        JSONObject body = jsonString.getJSONObject("user");

        result = new DataUserInfo();
        try {
            JSONObject tmp;
            result.mUid = body.optInt("uid");
            result.mNickname = body.optString("nickname");
            result.mFaceurl = body.optString("faceurl");
            result.mIconUrl = body.optString("iconurl");
            result.mUtype = body.optInt("utype");
            result.mAttention = body.optInt("attention");
            result.mInfo = body.optString("info");
            result.background = body.optString("background");
            // has only checks that the key exists. A "ucount" value that is not an object makes
            // tmp null, and the resulting NullPointerException is rethrown below as a
            // JSONException.
            if (body.has("ucount")) {
                tmp = body.optJSONObject("ucount");
                result.mWCount = tmp.optInt("wcount");
                result.mFCount = tmp.optInt("fcount");
                result.mRCount = tmp.optInt("rcount");
                result.mFansCount = tmp.optInt("fanscount");
                result.mAttenCount = tmp.optInt("attencount");
            }
            // "health" and "group" are read from the wrapper, not from the user object. They are
            // skipped when absent or JSON null, which leaves the weights at 0 and the group
            // strings empty.
            if (jsonString.has("health") && !jsonString.isNull("health")) {
                tmp = jsonString.optJSONObject("health");
                result.currentWeight = tmp.optDouble("nowweight");
                result.initWeight = tmp.optDouble("initweight");
                result.targetWeight = tmp.optDouble("targetweight");
            }
            if (jsonString.has("group") && !jsonString.isNull("group")) {
                tmp = jsonString.optJSONObject("group");
                result.gid = tmp.optInt("id");
                result.gName = tmp.optString("name");
                result.gInfo = tmp.optString("info");
            }

        } catch (Exception e) {
            e.printStackTrace();
            throw new JSONException(DataTrends.class.getSimpleName());
        }
        return result;
    }

}
