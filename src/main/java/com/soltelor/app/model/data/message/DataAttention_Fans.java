/*
 * Models a paged list of users, built either from a follower/fan JSON response or from a search
 * response, and maps each user to and from a cached SQLite row. getObj and getInstanceBySearch
 * share the same outline: they read "next", walk "list" in order, and build one FansSimpleInfo per
 * element. They differ only in the per-item mapper they call. Any error inside the loop is
 * rethrown as a JSONException that carries just the class name.
 */
package com.soltelor.app.model.data.message;

import android.content.ContentValues;
import android.database.Cursor;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DataAttention_Fans implements Serializable {
	private static final long serialVersionUID = 4919560275793099747L;

	public int mNext = 0;
	public ArrayList<FansSimpleInfo> mFansList = null;

	public DataAttention_Fans() {
		mNext = 0;
		// The list starts with room for 10 entries and grows as needed.
		mFansList = new ArrayList<FansSimpleInfo>(10);
	}

	public static class FansSimpleInfo implements Serializable {
		private static final long serialVersionUID = -9015797030947591683L;
		
		public String mFaceUrl = null;
		public String mIconUrl = null;
		public int mId = 0;
		public String mInfo = null;
		public String mNickname = null;
		public int mType = 0;
		public int mUid = 0;
		/**
		 * This flag is set only by the search parser, and it is neither written by
		 * getContentValues nor read from a cursor, so a user loaded from the database always has
		 * it false.
		 */
		public boolean attetion = false;

		public FansSimpleInfo() {
			mFaceUrl = null;
			mIconUrl = null;
			mId = 0;
			mInfo = null;
			mNickname = null;
			mType = 0;
			mUid = 0;
		}
		
		/**
		 * Reads the same seven "a"-prefixed columns that getContentValues writes, so a stored user
		 * reads back with equal fields apart from attetion.
		 */
		public static FansSimpleInfo getInstance(Cursor cs) {
			FansSimpleInfo fans = new FansSimpleInfo();
			fans.mFaceUrl = cs.getString(cs.getColumnIndex("afaceurl"));
			fans.mIconUrl = cs.getString(cs.getColumnIndex("aiconurl"));
			fans.mId = cs.getInt(cs.getColumnIndex("aid"));
			fans.mInfo = cs.getString(cs.getColumnIndex("ainfo"));
			fans.mNickname = cs.getString(cs.getColumnIndex("anickname"));
			fans.mType = cs.getInt(cs.getColumnIndex("atype"));
			fans.mUid = cs.getInt(cs.getColumnIndex("auid"));

			return fans;
		}
		public ContentValues getContentValues() {
			ContentValues cv = new ContentValues();
			cv.put("afaceurl", mFaceUrl);
			cv.put("aiconurl", mIconUrl);
			cv.put("aid", mId);
			cv.put("ainfo", mInfo);
			cv.put("anickname", mNickname);
			cv.put("atype", mType);
			cv.put("auid", mUid);
			return cv;
		}
	}

	public static DataAttention_Fans getObj(JSONObject jsonString)
			throws JSONException {
		DataAttention_Fans result = null;
		if (jsonString != null) {
			// getJSONArray throws JSONException when "list" is missing or is not an array, so that
			// case surfaces as an exception. Only a null jsonString makes this method return null.
			JSONArray body = jsonString.getJSONArray("list");
			if (body != null) {
				result = new DataAttention_Fans();
				try {
					result.mNext = jsonString.optInt("next");
					// 关注我们的信息
					FansSimpleInfo userInfo = null;
					for (int i = 0; i < body.length(); i++) {
						JSONObject obj = body.getJSONObject(i);
						// The result object is passed in, but getFansInfo reads only obj.
						userInfo = getFansInfo(obj, result);
						result.mFansList.add(userInfo);
					}
				} catch (Exception e) {
					e.printStackTrace();
					throw new JSONException(DataAttention_Fans.class
							.getSimpleName());
				}
			}
		}
		return result;
	}
	/**新加的用于解析通过搜索达人 获得的json数据*/
    public static DataAttention_Fans getInstanceBySearch(JSONObject jsonString)
            throws JSONException {
        DataAttention_Fans result = null;
        if (jsonString != null) {
            // As in getObj, a missing "list" throws here instead of returning null.
            JSONArray body = jsonString.getJSONArray("list");
            if (body != null) {
                result = new DataAttention_Fans();
                try {
                    result.mNext = jsonString.optInt("next");
                    // 搜索到的达人信息
                    FansSimpleInfo userInfo = null;
                    for (int i = 0; i < body.length(); i++) {
                        JSONObject obj = body.getJSONObject(i);
                        userInfo = getFansSimpleInfoBySearch(obj);
                        result.mFansList.add(userInfo);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    throw new JSONException(DataAttention_Fans.class
                            .getSimpleName());
                }
            }
        }
        return result;
    }

	/** json---》enetity */
	private static FansSimpleInfo getFansInfo(JSONObject obj,
			DataAttention_Fans fans) {
		FansSimpleInfo user = new FansSimpleInfo();

		user.mId = obj.optInt("id");
		user.mUid = obj.optInt("uid");
		user.mType = obj.optInt("utype");
		user.mNickname = obj.optString("nickname");
		user.mFaceUrl = obj.optString("faceurl");
		user.mIconUrl = obj.optString("iconurl");
		user.mInfo = obj.optString("info");

		return user;
	}

	/** jsone----》model;这里接收搜索达人的数据 */
	private static FansSimpleInfo getFansSimpleInfoBySearch(JSONObject obj) {
		FansSimpleInfo user = new FansSimpleInfo();

		user.mUid = obj.optInt("id");
		user.mType = obj.optInt("utype");
		user.mNickname = obj.optString("nickname");
		user.mFaceUrl = obj.optString("faceurl");
		user.mIconUrl = obj.optString("iconurl");
		user.mInfo = obj.optString("info");
		// Only the presence of the key is tested, so {"atten":0} still sets attetion to true.
		if(obj.has("atten")){
		    user.attetion = true;
		}else{
		    user.attetion = false;
		}

		return user;
	}

}
