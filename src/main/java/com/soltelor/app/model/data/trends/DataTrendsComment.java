/*
 * Parses a comment-list response into a DataTrendsComment. getObj walks the top-level "list" array
 * and turns each element into a TrendsCommentModel through getTrendsCommentData. That method hands
 * any nested "replys" object to getTrendsCommentReply and getTrendsCommentReplyData, giving a
 * two-level tree of comments and their replies, each level with its own "next" value. User details
 * for every comment and reply come from DataUserInfo.getObj. TrendsCommentForSend is a separate
 * holder for a comment being posted, built by create4Send.
 */
package com.soltelor.app.model.data.trends;

import android.widget.ImageView;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DataTrendsComment implements Serializable {
	private static final long serialVersionUID = -3634882699748259454L;

	public DataTrendsComment() {
		// Field initializers run before the constructor body, so this assignment replaces the null
		// set at the field declaration and a parsed result never has a null list.
		mTrendsCommentList = new ArrayList<TrendsCommentModel>();
	}

	public ArrayList<TrendsCommentModel> mTrendsCommentList = null;
	/**
	 * Paging value copied from the response's "next"; 0 when the key is absent or not a number.
	 */
	public int mNext = 0;

	/**
	 * 解析评论列表，JSONObject中"list"为评论数组
	 * 
	 * @param jsonString
	 * @return 无"list"时返回null
	 * @throws JSONException
	 */
	public static DataTrendsComment getObj(JSONObject jsonString,
			boolean isRefresh) throws JSONException {
		DataTrendsComment result = null;
		// Returns null, not an empty object, when the input is null or has no "list" array, so
		// callers must check for null before reading mTrendsCommentList.
		if (jsonString == null)
			return result;
		JSONArray body = jsonString.optJSONArray("list");
		if (body == null)
			return result;

		result = new DataTrendsComment();
		// Any failure in the loop is printed and rethrown as a JSONException whose message is only
		// this class's simple name, and the partly filled result is discarded. Such failures
		// include an element that is not an object, or a nested "replys" without a "list" array.
		try {
			result.mNext = jsonString.optInt("next");

			for (int i = 0; i < body.length(); i++) {

				JSONObject obj = body.getJSONObject(i);
				result.mTrendsCommentList.add(getTrendsCommentData(obj));
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw new JSONException(DataTrendsComment.class.getSimpleName());
		}
		return result;
	}

	public static TrendsCommentModel getTrendsCommentData(JSONObject obj)
			throws JSONException {
		TrendsCommentModel trends = new TrendsCommentModel();
		trends.mContent = obj.optString("content");
		trends.mUid = obj.optInt("uid");
		trends.mId = obj.optInt("id");
		trends.mPid = obj.optInt("pid");

		trends.mOrigin = obj.optString("origin");

		trends.mImgUrl = obj.optString("imgurl");
		trends.mIconUrl = obj.optString("iconurl");
		trends.mTime = obj.optString("ctime");

		// mUser stays null when the element has no "user" object, since DataUserInfo.getObj
		// returns null for null input.
		trends.mUser = DataUserInfo.getObj(obj.optJSONObject("user"));

		trends.rnickname = obj.optString("rnickname");
		trends.ruid = obj.optInt("ruid", 0);
		// Replies are parsed only when "replys" is a JSON object; otherwise mReplys stays null
		// rather than an empty TrendsCommentReply.
		if (obj.optJSONObject("replys") != null)
			trends.mReplys = getTrendsCommentReply(obj.optJSONObject("replys"));

		return trends;
	}

	/**
	 * 解析评论下的回复列表
	 * 
	 * @param obj
	 * @return
	 * @throws JSONException
	 */
	public static TrendsCommentReply getTrendsCommentReply(JSONObject obj)
			throws JSONException {
		TrendsCommentReply reply = new TrendsCommentReply();
		reply.mNext = obj.optInt("next");
		// Unlike the top-level parser, a missing "list" here throws from getJSONArray, which
		// aborts the whole comment list when reached through getObj.
		JSONArray array = obj.getJSONArray("list");
		for (int i = 0; i < array.length(); i++) {
			JSONObject model = array.getJSONObject(i);
			reply.mTrendsCommentReplyList.add(getTrendsCommentReplyData(model));
		}
		return reply;
	}

	public static class TrendsCommentReplyModel implements Serializable {
		private static final long serialVersionUID = -5169960618261172887L;
		public String mContent = null;
		public int mUid = 0;
		public int mId = 0;
		public int mPid = 0;
		public String mOrigin = null;
		public String mImgUrl = null;
		public String mIconUrl = null;
		public String mTime = null;
		public DataUserInfo mUser = null;
		public int mRrid = 0;
		public int mRruid = 0;
		public String mRrniackname = null;
	}

	public static class TrendsCommentReply implements Serializable {
		private static final long serialVersionUID = -2255936868192899471L;

		public TrendsCommentReply() {
			mTrendsCommentReplyList = new ArrayList<TrendsCommentReplyModel>();
		}

		public ArrayList<TrendsCommentReplyModel> mTrendsCommentReplyList = null;
		public int mNext = 0;
	}

	public static TrendsCommentReplyModel getTrendsCommentReplyData(
			JSONObject obj) throws JSONException {
		TrendsCommentReplyModel reply = new TrendsCommentReplyModel();
		reply.mContent = obj.optString("content");
		reply.mUid = obj.optInt("uid");
		reply.mId = obj.optInt("id");
		reply.mPid = obj.optInt("pid");
		reply.mOrigin = obj.optString("origin");
		reply.mImgUrl = obj.optString("imgurl");
		reply.mIconUrl = obj.optString("iconurl");
		reply.mTime = obj.optString("ctime");
		reply.mUser = DataUserInfo.getObj(obj.optJSONObject("user"));
		reply.mRrid = obj.optInt("rrid");
		reply.mRruid = obj.optInt("rruid");
		reply.mRrniackname = obj.optString("rrnickname");
		return reply;
	}

	public static class TrendsCommentModel implements Serializable {
		private static final long serialVersionUID = -1794331653662060895L;
		public String mContent = null;
		public int mUid = 0;
		public int mId = 0;
		public int mPid = 0;
		public String mOrigin = null;
		public String mImgUrl = null;
		public String mIconUrl = null;
		public String mTime = null;
		public DataUserInfo mUser = null;
		public TrendsCommentReply mReplys = null;
		/**
		 * No parser here sets this, so every parsed comment starts with isOpen true.
		 */
		public boolean isOpen = true;
		public String rnickname;
		public int ruid = 0;
	}

	public static class TrendsCommentForSend implements Serializable {
		/**
		 * 发送评论时需要的参数类
		 */
		private static final long serialVersionUID = 7845307970007841462L;
		public int puid = 0;
		public int pid = 0;
		public String content = null;
		// 回复评论时的ID
		public int rid = 0;
		public int ruid = 0;
		// 回复评论的评论时的ID
		public int rrid = 0;
		public int rruid = 0;
		public String[] imgs = null;
		public float lat = 1000;
		public float lon = 1000;

		public TrendsCommentModel tcm = null;
		public long localId = -1;

		public ImageView ivReplyOper = null;
		public DataUserInfo mUser = null;

		/**
		 * Only pid, puid, rid, ruid, tcm, localId and content are filled; rrid, rruid, imgs, lat,
		 * lon, ivReplyOper and mUser keep their defaults unless the caller sets them.
		 */
		public static TrendsCommentForSend create4Send(String content,
				int topPid, int topPuid, int rid, int ruid,
				TrendsCommentModel tm) {
			TrendsCommentForSend send = new TrendsCommentForSend();
			send.pid = topPid;
			send.puid = topPuid;
			send.rid = rid;
			send.ruid = ruid;
			send.tcm = tm;
			// The creation time in milliseconds serves as localId, so two sends created in the
			// same millisecond get the same value.
			send.localId = System.currentTimeMillis();
			send.content = content;
			return send;
		}
	}
}
