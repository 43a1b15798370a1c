/*
 * Parses a paged list of requests to join a group from a JSON response.
 * GroupApplyForJoinModel.getInstance reads the "next" flag and passes each object in the "list"
 * array to ApplyData.getInstance. Non-null results are appended in array order. ApplyData copies
 * the applicant's profile, weight and request fields from the element's JSON keys. Any parsing
 * failure reaches the caller as a JSONException carrying the outer class's simple name.
 */
package com.soltelor.app.model.data.weightloss;

import android.content.ContentValues;
import android.database.Cursor;
import android.util.Log;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GroupApplyForJoinModel implements Serializable {

    private static final long serialVersionUID = 8629465685346395275L;
    private static final String Tag = GroupApplyForJoinModel.class.getSimpleName();

    public int mHasNext = 0;
    /**
     * The constructor allocates this list, so parsing only appends to it; the order matches the
     * JSON array.
     */
    public ArrayList<ApplyData> mListData = null;

    public GroupApplyForJoinModel() {
        mListData = new ArrayList<ApplyData>();
    }

    public static GroupApplyForJoinModel getInstance(JSONObject jsonString)
            throws JSONException {
        if (jsonString == null) {
            return null;
        }
        GroupApplyForJoinModel result = new GroupApplyForJoinModel();
        try {
            result.mHasNext = jsonString.optInt("next");
            JSONArray body = jsonString.optJSONArray("list");
            // A missing "list" leaves body null, so this loop throws and the catch rethrows the
            // error as a JSONException. An empty array yields an empty list, with mHasNext still
            // set.
            for (int i = 0; i < body.length(); i++) {
                JSONObject obj = body.getJSONObject(i);
                ApplyData item = ApplyData.getInstance(obj);
                if (null != item) {
                    result.mListData.add(item);
                } else {
                    Log.i(Tag, "null item");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw new JSONException(Tag);
        }
        return result;
    }

    public static class ApplyData implements Serializable {
        private static final long serialVersionUID = 2343947917256984934L;
        public int mId = 0;
        public int mUid = 0;
        public String mNickname = null;
        public String mIconurl = null;
        /**
         * Starts at 1, but getInstance always overwrites it with optInt, which gives 0 when
         * "gender" is absent.
         */
        public int mGender = 1;
        public int mAge = 0;
        /**
         * The weights are kept as the raw JSON strings, so no number format is checked. A missing
         * key gives an empty string.
         */
        public String mInitweight = null;
        public String mTargetweight = null;
        public String mCurrweight = null;
        public String mReason = null;
        public String mTime = null;
        public int mType = 0;

        public ApplyData() {
        }

        public ApplyData(Cursor c) {

        }

        public ContentValues getContentValues() {
            ContentValues cv = new ContentValues();
            return cv;
        }

        public static ApplyData getInstance(JSONObject jsonString)
                throws JSONException {
            if (jsonString == null) {
                return null;
            }
            ApplyData result = new ApplyData();
            try {
                result.mId = jsonString.optInt("id");
                result.mUid = jsonString.optInt("uid");
                result.mNickname = jsonString.optString("nickname");
                result.mIconurl = jsonString.optString("iconurl");
                result.mGender = jsonString.optInt("gender");
                result.mAge = jsonString.optInt("age");
                result.mInitweight = jsonString.optString("initweight");
                result.mTargetweight = jsonString.optString("targetweight");
                // The current weight is read from the "nowweight" key, not from a key matching the
                // field name.
                result.mCurrweight = jsonString.optString("nowweight");
                // The applicant's reason is read from the "content" key.
                result.mReason = jsonString.optString("content");
                result.mTime = jsonString.optString("ctime");
                // mType holds the request's "status" value, or 0 when that key is absent.
                result.mType = jsonString.optInt("status");
            } catch (Exception e) {
                e.printStackTrace();
                throw new JSONException(Tag);
            }
            return result;
        }
    }
}
