/*
 * Parses the "list" of a JSON response about activity that concerns the user into
 * TrendsAttentionMe entries, along with the "next" paging value. Each entry's "atype" decides its
 * shape: "posts" is parsed by DataTrends.getTrendsOriginData into postModel, and "reply" is parsed
 * locally into an AttentionMeReplyModel. Any error while walking the list is rethrown as a
 * JSONException whose message is only this class's simple name. A null input or a missing "list"
 * array yields null.
 */
package com.soltelor.app.model.data.message;

import com.soltelor.app.model.data.trends.DataTrends;
import com.soltelor.app.model.data.trends.DataUserInfo;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 关注我的 实体
 * */
public class DataAttentionMe implements Serializable{
	private static final long serialVersionUID = 6511240948523367319L;
	
	public int next = 0;
	public ArrayList<TrendsAttentionMe> mTrendsList = null;
	
	public DataAttentionMe(){
		mTrendsList = new ArrayList<TrendsAttentionMe>();
	}
	
	/**
	 * 获取关注我实体
	 * */
	public static DataAttentionMe getInstance(JSONObject jsonString) throws JSONException{
		DataAttentionMe result = null;
		if(jsonString != null){
			JSONArray body = jsonString.optJSONArray("list");
			if (body != null) {
				result = new DataAttentionMe();
				// A missing "next" gives 0.
				result.next = jsonString.optInt("next", 0);
				TrendsAttentionMe model = null;
				try{
					for(int i = 0; i < body.length(); i++){
						JSONObject obj = body.getJSONObject(i);
						model = getTrendsAttentionMeData(obj);
						result.mTrendsList.add(model);
					}
				}catch(Exception e){
					e.printStackTrace();
					throw new JSONException(DataAttentionMe.class.getSimpleName());
				}
			}
		}
		return result;
	}
	
	/**
	 * 获取我关注的特定动态实体
	 * */
	private static TrendsAttentionMe getTrendsAttentionMeData(JSONObject obj) throws JSONException{
		TrendsAttentionMe model = new TrendsAttentionMe();
		model.mType = obj.optString("atype");
		model.maxid = obj.optInt("maxid");
		// When "atype" is neither "posts" nor "reply", or is absent (""), both postModel and
		// replyModel stay null.
		if(model.mType.equals("posts")){
			model.postModel = DataTrends.getTrendsOriginData(obj);
		}else if(model.mType.equals("reply")){
			model.replyModel = getReplyModel(obj);
		}
		
		return model;
	}
	
	/**
	 * Reads the reply fields from the same flat object that carries "atype"; the time comes from
	 * the "ctime" key, and the user comes from the nested "user" object.
	 */
	private static TrendsAttentionMe.AttentionMeReplyModel getReplyModel(JSONObject obj) throws JSONException{
		TrendsAttentionMe.AttentionMeReplyModel replyModel = new TrendsAttentionMe.AttentionMeReplyModel();
		replyModel.mContent = obj.optString("content");
		replyModel.mId = obj.optInt("id");
		replyModel.mOrigin = obj.optString("origin");
		replyModel.mUid = obj.optInt("uid");
		replyModel.mPid = obj.optInt("pid");
		replyModel.mTime = obj.optString("ctime");
		// 回复者信息
		replyModel.mUser = DataUserInfo.getObj(obj.optJSONObject("user"));
		
		return replyModel;
	}
	

	/**
	 * 关注我与我相关的动态数据实体
	 * */
	public static class TrendsAttentionMe implements Serializable{
		private static final long serialVersionUID = 7024989788937200488L;
		
		/**
		 * The default "posts" holds only for instances built outside the parser, because
		 * getTrendsAttentionMeData always overwrites it from "atype".
		 */
		private String mType = "posts";
		public DataTrends.TrendsOrigin postModel = null;
		public AttentionMeReplyModel replyModel = null;
		
		public int maxid;
		
		/**判断类型，是否是posts*/
		public boolean isPostData(){
			return mType.equals("posts");
		}
		
		public TrendsAttentionMe(){
			postModel = null;
			replyModel = null;
		}
		
		/**
		 * 关注的动态，回复信息实体
		 * */
		public static class AttentionMeReplyModel implements Serializable{
			private static final long serialVersionUID = 7247231955510001269L;
			public String mContent = null;
			public int mId;
			public String mOrigin = null;
			public int mUid;
			public int mPid;
			public String mTime = null;
			public DataUserInfo mUser = null;
		}
	}

}
