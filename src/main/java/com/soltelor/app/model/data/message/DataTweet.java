/*
 * Holds the private-message models and their parsers. SessionModel parses one conversation: the
 * other party's UserModel plus its SessionItemModel messages. NewTweetInfoModel parses the
 * latest-message summary list, and its NewTweetItemModel entries can also be cached to and read
 * from SQLite. Every parser returns null for a null input. Each one wraps failures in a
 * JSONException whose message is the Tag string.
 */
package com.soltelor.app.model.data.message;

import android.content.ContentValues;
import android.database.Cursor;
import android.util.Log;

import com.soltelor.app.ui.base.soltelorApplication;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DataTweet implements Serializable{

	private static final long serialVersionUID = 5041564155212484408L;
	/**
	 * This value serves both as the log tag and as the only message in the JSONExceptions thrown
	 * below, so the original cause appears only in the printed stack trace.
	 */
	private static final String Tag = DataTweet.class.getSimpleName();
	
	/** 发送信息格式*/
	public static class SendModel implements Serializable {
		private static final long serialVersionUID = -8776770530961417619L;
		public String mContent = null;		// 内容
		public int mUid = 0;
		public String mImgurl = null;
		public String mIconurl = null;
	}
	
	/** 对话*/
	public static class SessionModel implements Serializable {
		private static final long serialVersionUID = 5489755423705390976L;
		public int next = 0;
		public UserModel mUser = null;
		public ArrayList<SessionItemModel> mSessionList = null;
		
		public SessionModel() {
			mSessionList = new ArrayList<SessionItemModel>();
		}
		
		/**
		 * A missing "user" object makes getJSONObject throw. A missing "list" leaves body null,
		 * and the exception that follows from body.length() is caught and rethrown as a
		 * JSONException.
		 */
		public static SessionModel getInstance(JSONObject jsonString) throws JSONException{
			SessionModel result = null;
			if (jsonString != null) {
				result = new SessionModel();
				try{
					result.next = jsonString.optInt("next");
					result.mUser = UserModel.getInstance(jsonString.getJSONObject("user"));
					JSONArray body = jsonString.optJSONArray("list");
					SessionItemModel item = null;
					// The loop walks the array from its end, so the stored order is the reverse of
					// the server's; a list of [a, b, c] becomes [c, b, a].
					for(int i = body.length()-1; i >= 0; i--) {
						JSONObject obj = body.getJSONObject(i);
						item = SessionItemModel.getInstance(obj);
						// SessionItemModel.getInstance returns null only for a null argument, and
						// that case is only logged and skipped.
						if (null != item) {
							result.mSessionList.add(item);
						} else {
							Log.i(Tag, "null item");
						}
					}
				}catch(Exception e){
					e.printStackTrace();
					throw new JSONException(Tag);
				}
			}
			return result;
		}
	}
	
	public static class SessionItemModel implements Serializable {
		private static final long serialVersionUID = 5489755423705390976L;
		public int mId;
		public int mUid;
		public int mSuid;
		public String mContent = null;
		public String mImgurl = null;
		public String mIconurl = null;
		public String mTime = null;
		
		public SessionItemModel() {
			mId = 0;
			mUid = 0;
			mSuid = 0;
			mContent = null;
			mImgurl = null;
			mIconurl = null;
			mTime = null;
		}
		
		/**
		 * Returns null for a null input. Otherwise every field falls back to 0 or "" when its key
		 * is absent, and the time comes from "ctime".
		 */
		public static SessionItemModel getInstance(JSONObject jsonString) throws JSONException{
			SessionItemModel result = null;
			if (jsonString != null) {
				result = new SessionItemModel();
				
				try{
					result.mId = jsonString.optInt("id");
					result.mUid = jsonString.optInt("uid");
					result.mSuid = jsonString.optInt("suid");
					result.mContent = jsonString.optString("content");
					result.mImgurl = jsonString.optString("imgurl");
					result.mIconurl = jsonString.optString("iconurl");
					result.mTime = jsonString.optString("ctime");
					// A JSON null here reads back as the text "null", so any casing of that
					// literal is replaced with "" and the URLs then look empty to callers.
					if (result.mIconurl.equalsIgnoreCase("null")) {
						result.mIconurl = "";
					}
					if (result.mImgurl.equalsIgnoreCase("null")) {
						result.mImgurl = "";
					}
				}catch(Exception e){
					e.printStackTrace();
					throw new JSONException(Tag);
				}
			}
			return result;
		}
	}
	
	/** 对话用户信息*/
	public static class UserModel implements Serializable {
		private static final long serialVersionUID = -6087518043515945681L;
		public int mSuid = 0;
		public String mNickName = null;
		public String mFaceurl = null;
		public String mIconurl = null;
		
		/**
		 * Reads the other party's suid, nickname, faceurl and iconurl; absent keys give 0 or "".
		 */
		public static UserModel getInstance(JSONObject jsonString) throws JSONException{
			UserModel result = null;
			if (jsonString != null) {
				result = new UserModel();
				try{
					result.mSuid = jsonString.optInt("suid");
					result.mNickName = jsonString.optString("nickname");
					result.mFaceurl = jsonString.optString("faceurl");
					result.mIconurl = jsonString.optString("iconurl");
				}catch(Exception e){
					e.printStackTrace();
					throw new JSONException(Tag);
				}
			}
			return result;
		}
	}

	/** 最新信息*/
	public static class NewTweetInfoModel implements Serializable {
		private static final long serialVersionUID = -8833748848659156526L;
		public ArrayList<NewTweetItemModel> mTweetInfoList;
		
		public NewTweetInfoModel() {
			mTweetInfoList = new ArrayList<NewTweetItemModel>();
		}
		
		/**
		 * Returns null when "list" is missing. Unlike SessionModel, the items keep the server's
		 * order here.
		 */
		public static NewTweetInfoModel getInstance(JSONObject jsonString) throws JSONException{
			NewTweetInfoModel result = null;
			if (jsonString != null) {
				JSONArray body = jsonString.optJSONArray("list");
				if (body != null) {
					result = new NewTweetInfoModel();
					NewTweetItemModel item = null;
					try{
						for(int i = 0; i < body.length(); i++) {
							JSONObject obj = body.getJSONObject(i);
							item = NewTweetItemModel.getInstance(obj);
							if (null != item) {
								result.mTweetInfoList.add(item);
							}
						}
					}catch(Exception e){
						e.printStackTrace();
						throw new JSONException(Tag);
					}
				}
			}
			return result;
		}
	}
	
	public static class NewTweetItemModel implements Serializable {
		private static final long serialVersionUID = 703098086284262675L;
		public int mSuid = 0;
		public String mNickName = null;
		public String mFaceurl = null;
		public String mIconurl = null;
		public String mContent = null;
		public String mTime = null;
		public int mNum = 0;
		
		public NewTweetItemModel() {
			mSuid = 0;
			mNum = 0;
			mNickName = null;
			mFaceurl = null;
			mIconurl = null;
			mContent = null;
			mTime = null;
		}
		
		/**
		 * The cursor must be positioned on a row that has the suid, num, nickname, faceurl,
		 * iconurl, content and time columns.
		 */
		public NewTweetItemModel(Cursor c) {
			mSuid = c.getInt(c.getColumnIndex("suid"));
			mNum = c.getInt(c.getColumnIndex("num"));
			mNickName =c.getString(c.getColumnIndex("nickname"));
			mFaceurl = c.getString(c.getColumnIndex("faceurl"));
			mIconurl = c.getString(c.getColumnIndex("iconurl"));
			mContent = c.getString(c.getColumnIndex("content"));
			mTime = c.getString(c.getColumnIndex("time"));
		}
		
		public ContentValues getContentValues() {
			ContentValues cv = new ContentValues();
			// Adds a "uid" column taken from the application's account bean and stored as a
			// string; getContentValues needs soltelorApplication to have an account bean when it
			// is called.
			cv.put("uid", ""+soltelorApplication.getInstance().getAccountBean().uid);
			cv.put("suid", mSuid);
			cv.put("num", mNum);
			cv.put("nickname", mNickName);
			cv.put("faceurl", mFaceurl);
			cv.put("iconurl", mIconurl);
			cv.put("content", mContent);
			cv.put("time", mTime);
			
			return cv;
		}
		/**
		 * The server's "ctime" fills mTime, which is written to the "time" column. Missing keys
		 * give 0 or "".
		 */
		public static NewTweetItemModel getInstance(JSONObject jsonString) throws JSONException{
			NewTweetItemModel result = null;
			if (jsonString != null) {
				result = new NewTweetItemModel();
				
				try{
					result.mSuid = jsonString.optInt("suid");
					result.mNickName = jsonString.optString("nickname");
					result.mFaceurl = jsonString.optString("faceurl");
					result.mIconurl = jsonString.optString("iconurl");
					result.mNum = jsonString.optInt("num");
					result.mContent = jsonString.optString("content");
					result.mTime = jsonString.optString("ctime");
				}catch(Exception e){
					e.printStackTrace();
					throw new JSONException(Tag);
				}
			}
			return result;
		}
	}

}
