/*
 * Parses community post feeds from server JSON into TrendsModel objects and defines the post-type
 * and send-status codes. getObj walks the list array and passes each element to getTrendsData.
 * That method fills the post, its group, author, reply page and tag map, and uses
 * getTrendsOriginData for a forwarded post under posts. getTrendsData2 reads a flatter record with
 * fewer fields. TrendsComment4Send and TrendsSend are serializable holders for outgoing comments
 * and posts. TrendsOrigin holds a forwarded post and converts to a TrendsModel.
 */
package com.soltelor.app.model.data.trends;

import android.text.TextUtils;

import com.soltelor.app.model.data.weightloss.GroupInfoModeol;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @description trends data
 * 
 */
public class DataTrends implements Serializable {

	private static final long serialVersionUID = -3596253763001408319L;
	// 全部动态
	public static final int TRENDS_TYPE_ALL = 0;
	// 其他
	public static final int TRENDS_TYPE_OTHERS = 1;
	// 体重
	public static final int TRENDS_TYPE_WEIGHT = 2;
	// 饮食
	public static final int TRENDS_TYPE_FOOD = 3;
	// 运动
	public static final int TRENDS_TYPE_SPORTS = 4;
	// 身型
	public static final int TRENDS_TYPE_BODY = 5;
	//我的心得
	public static final int TRENDS_TYPE_MYFEEL = 6;
	
	/**
	 * Team feed codes are not contiguous: 9 is unused and the last one is 90.
	 */
	public static final int TEAM_TRENDS_TYPE_ALL = 7;
	public static final int TEAM_TRENDS_TYPE_SPORTS = 8;
	public static final int TEAM_TRENDS_TYPE_BODY = 10;
	public static final int TEAM_TRENDS_TYPE_FOOD = 11;
	public static final int TEAM_TRENDS_TYPE_WEIGHT = 12;
	public static final int TEAM_TRENDS_TYPE_MYFEEL = 90;
	
	
	/**
	 * Send states: 0 success, 1 failed, 2 still sending.
	 */
	public static final int SENDING = 2;
	public static final int SUCCESS = 0;
	public static final int FAILED = 1;
	
	public int next = 0; 
	
	public ArrayList<TrendsModel> mTrendsList = null;
	
	/**
	 * The list starts empty, not null, so getObj can add to it directly.
	 */
	public DataTrends() {
		super();
		mTrendsList = new ArrayList<TrendsModel>();
	}

	/**
	 * Outgoing comment on a post. pid and puid refer to the post and its owner, rid and ruid to
	 * the reply and its user. All default to 0 with empty content.
	 */
	public static class TrendsComment4Send 
	implements Serializable{
		
		private static final long serialVersionUID = 3867916016456324325L;
		public int puid;
		public int pid;
		public String content;
		public int ruid;
		public int rid;
		public long localId;
		
		public TrendsComment4Send() {
			super();
			this.puid = 0;
			this.pid = 0;
			this.content = "";
			this.ruid = 0;
			this.rid = 0;
			this.localId = 0;
		}
		
		public static TrendsComment4Send create4Send(
				String content ,
				int pid,
				int puid,
				int rid,
				int ruid) {
			
			TrendsComment4Send send = new TrendsComment4Send();
			send.content = content;
			// localId is the creation time in milliseconds, which lets a pending comment be
			// matched locally before the server assigns an id.
			send.localId = System.currentTimeMillis();
			send.pid = pid;
			send.puid = puid;
			send.rid = rid;
			send.ruid = ruid;
			
			return send;
		}
			
	}


	public static class TrendsSend 
	implements Serializable {

		
		
		private static final long serialVersionUID = -6457150129734689309L;
		public String filePath;
		public ArrayList<String> files;
		public String content;
		public String imgurl ;
		public String iconurl ;
		public double lat;
		public double lon;
		public int id;
		public int status;
		public long localId;
		public int type;

		/**
		 * New outgoing posts start with id and localId at -1, status 0, type 1, an empty file list
		 * and both coordinates set to 1000.
		 */
		public TrendsSend() {
			super();
			filePath = null;
			files = new ArrayList<String>();
			content = null;
			imgurl = null;
			iconurl = null;
			lat = 1000;
			lon = 1000;
			id = -1;
			status = 0;
			localId = -1;
			type = 1;
		}
		

		
	}

	/**
	 * Holds the post that a feed item forwards. getTrendsOriginData fills it from the same keys as
	 * getTrendsData, but has no nested posts, group, reply or tag parsing, so forwarding resolves
	 * only one level deep.
	 */
	public static class TrendsOrigin 
	implements Serializable 
	{
		public int mUid;
		public int mId;
		public int mPid;
		public int mFCount;
		public int mRCount;
		private static final long serialVersionUID = 1421966105801283876L;
		public String mContent = null;
		public String mOrigin = null;
		public GroupInfoModeol mOriginGroup = null;
		/**
		 * 中小截图
		 */
		public String mIconUrl = null;
		/**
		 * 大图url
		 */
		public String mImgUrl = null;
		

		public ArrayList<String> mIconUrls = new ArrayList<String>();
		/**
		 * 大图url
		 */
		public ArrayList<String> mImgUrls = new ArrayList<String>();
		public String mTime = null;
		public DataUserInfo mUser = null;
		public int favorite =0;
		public TrendsModel.TagMap tagMap = null;
		public boolean isDel = false;
		
		/**
		 * Unlike getTrendsFromOrigin, this copies isDel and tagMap. Neither method copies
		 * mIconUrls or mImgUrls. mUser, mOriginGroup and tagMap are assigned, not copied, so the
		 * objects they point to are shared with the origin.
		 */
		public TrendsModel toTrendsModel(){
			 TrendsModel tm = new TrendsModel();

		        tm.favorite= this.favorite;
		        tm.mContent= this.mContent;
		        tm.mFCount= this.mFCount;
		        tm.mIconUrl= this.mIconUrl;
		        tm.mId= this.mId;
		        tm.mImgUrl= this.mImgUrl;
		        tm.mOrigin= this.mOrigin;
		        tm.mOriginGroup= this.mOriginGroup;
		        tm.mPid= this.mPid;
		        tm.mRCount = this.mRCount;
		        tm.mTime= this.mTime;
		        tm.mUid= this.mUid;
		        tm.mUser= this.mUser;
		        
		        tm.isDel = this.isDel;
		        
		        tm.tagMap = tagMap;
		        return tm;
			
		}
		
	}

	
	/**
	 * Returns null when the input is null or has no list array. Otherwise it returns a container
	 * with next (default 0) and one model per element.
	 */
	public static DataTrends getObj(JSONObject jsonString) throws JSONException  {
		DataTrends result = null;
		if (jsonString != null) {
			JSONArray body = jsonString.optJSONArray("list");
			if (body != null) {
				result = new DataTrends();
				result.next = jsonString.optInt("next", 0);
				int i = 0;
				try {
					// getJSONObject throws for a non-object element, and getTrendsData throws for
					// bad nested data. Either failure aborts the whole page.
					for (; i < body.length(); i++) {
						JSONObject obj = body.getJSONObject(i);
						result.mTrendsList.add(getTrendsData(obj));
					}
				} catch (Exception e) {
				e.printStackTrace();
				// The rethrown exception carries only the class's simple name, and the cause is
				// printed rather than chained.
				throw new JSONException(DataTrends.class.getSimpleName());
				}
			} 
		} 
		return result;
	}
	
	/**
	 * Expects a non-null object.
	 */
	public static TrendsOrigin getTrendsOriginData(JSONObject obj) throws JSONException  {
		TrendsOrigin trends = new TrendsOrigin();
		// A del key marks the post as deleted, and its text replaces the content.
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
		// A positive gid builds a group with that id and the gname text. 0 or a missing key leaves
		// mOriginGroup null.
		int gid = obj.optInt("gid");
		if (gid > 0) {
			trends.mOriginGroup = new GroupInfoModeol();
			trends.mOriginGroup.id = gid;
			trends.mOriginGroup.name = obj.optString("gname");
			
		}
		trends.mImgUrl = obj.optString("imgurl");
		trends.mIconUrl = obj.optString("iconurl");
		
		// Splitting a comma list and skipping empty parts turns "a.jpg,,b.jpg" into two URLs. An
		// empty or missing value gives an empty list. The raw joined string is also kept in
		// mIconUrl.
		String[] iconArray = obj.optString("iconurl").split(",");
		
		for (int i=0; i< iconArray.length; i++) {
			if (!TextUtils.isEmpty(iconArray[i])) {
				trends.mIconUrls.add(iconArray[i]);
			}
		}
		
		String[] imgArray = obj.optString("imgurl").split(",");
		
		for (int i=0; i< imgArray.length; i++) {
			if (!TextUtils.isEmpty(imgArray[i])) {
				trends.mImgUrls.add(imgArray[i]);
			}
		}

		trends.mTime = obj.optString("ctime");
		trends.favorite = obj.optInt("favorite", 0);
		trends.mUser = DataUserInfo.getObj(obj.optJSONObject("user"));

		return trends;
	}

	
	
	
	/**
	 * A null object throws NullPointerException at once, which getObj turns into a JSONException.
	 */
	public static TrendsModel getTrendsData(JSONObject obj) throws JSONException, NullPointerException {
		
		if (obj == null) {
			throw new NullPointerException();
		}
		
		TrendsModel trends = new TrendsModel();
		if (obj.has("del")) {
			trends.mContent = obj.optString("del");
			trends.isDel = true;
		} else {
			trends.mContent = obj.optString("content");
		}
		
		// getJSONObject throws JSONException if group exists but is not an object.
		if(obj.has("group")){
			JSONObject groupObj = obj.getJSONObject("group");

			trends.gid = groupObj.optInt("id");
			trends.gLevel = groupObj.optInt("level");
			trends.gName = groupObj.optString("name");

		}
		
		trends.mUid = obj.optInt("uid");
		trends.mQid = obj.optInt("qid");  //问题qid
		trends.mId = obj.optInt("id");
		trends.mPid = obj.optInt("pid");
		trends.mFCount = obj.optInt("fcount");
		trends.mRCount = obj.optInt("rcount");
		trends.mOrigin = obj.optString("origin");
		// This group comes from the flat gid and gname keys and is kept apart from the nested
		// group data above.
		int gid = obj.optInt("gid");
		if (gid > 0) {
			trends.mOriginGroup = new GroupInfoModeol();
			trends.mOriginGroup.id = gid;
			trends.mOriginGroup.name = obj.optString("gname");
		}
		trends.mImgUrl = obj.optString("imgurl");
		trends.mIconUrl = obj.optString("iconurl");
		
		String[] iconArray = obj.optString("iconurl").split(",");
		
		for (int i=0; i< iconArray.length; i++) {
			if (!TextUtils.isEmpty(iconArray[i])) {
				trends.mIconUrls.add(iconArray[i]);
			}
		}
		
		String[] imgArray = obj.optString("imgurl").split(",");
		
		for (int i=0; i< imgArray.length; i++) {
			if (!TextUtils.isEmpty(imgArray[i])) {
				trends.mImgUrls.add(imgArray[i]);
			}
		}
		
		trends.mTime = obj.optString("ctime");
		trends.favorite = obj.optInt("favorite", 0);
		// istop is true only when the value is exactly 1. A missing key counts as 0.
		trends.istop = 1==obj.optInt("istop", 0);
		// ptype defaults to 1 when absent.
		trends.ptype = obj.optInt("ptype", 1);
        //是否点赞
		trends.ispraise=obj.optInt("ispraise");
		//点赞数
		trends.pcount = obj.optInt("pcount");
        //评论
		if(obj.has("maxid")){
			trends.maxid=obj.optInt("maxid");
		}
		// Keeps the full source JSON text of the post alongside the parsed fields.
		trends.jsonString = obj.toString();
		
		trends.mUser = DataUserInfo.getObj(obj.optJSONObject("user"));
		// The forwarded post is parsed by getTrendsOriginData into mTrendsForward.
		if (obj.has("posts")) {
			trends.mTrendsForward = getTrendsOriginData(obj.optJSONObject("posts"));
		}
		
		trends.tagMap = TrendsModel.TagMap.getObj(obj.optJSONObject("tagMap"));
		
		if(obj.has("replys")){
			JSONObject replys=obj.optJSONObject("replys");
			trends.hasMoreComments=replys.optInt("next");
			JSONArray replyArray=replys.optJSONArray("list");
			if(replyArray!=null&&replyArray.length()>0){
				
				for(int i=0;i<replyArray.length();i++){
					// mUid is set before this loop, so each comment is built with the post
					// author's uid. replys.next is kept in hasMoreComments to show whether more
					// replies can be fetched.
					TrendsComment tc=TrendsComment.newInstance(replyArray.optJSONObject(i), trends.mUid);
					trends.comments.add(tc);
				}
			}
		}
		return trends;
	}
	
	/**
	 * Parses a flat post record in which author name, avatar and group level are top-level keys
	 * (userNickname, userFace, glevel) rather than nested objects. The praise flag is read from
	 * isPraise. Null input throws NullPointerException.
	 */
	public static TrendsModel getTrendsData2(JSONObject obj) throws JSONException, NullPointerException {
		
		if (obj == null) {
			throw new NullPointerException();
		}
		
		TrendsModel trends = new TrendsModel();
		
		trends.mId = obj.optInt("id");
		trends.mUid = obj.optInt("uid");
		trends.mContent = obj.optString("content");
		
		trends.mImgUrl = obj.optString("imgurl");
		trends.mIconUrl = obj.optString("iconurl");
		
		/*
		 * 将iconurl的图片路径切割为数组
		 */
		String iconUrl = obj.optString("iconurl");
		
		// The literal text null is excluded as well, since optString renders a JSON null value as
		// that text.
		if (!TextUtils.isEmpty(iconUrl) && !iconUrl.equals("null")) {
			
			String [] iconArray = iconUrl.split(",");
			
			for (int i=0; i< iconArray.length; i++) {
				
				if (!TextUtils.isEmpty(iconArray[i])) {
					
					trends.mIconUrls.add(iconArray[i]);
				}
			}
		}
		
		/*
		 * 将imgurl的图片路径切割为数组
		 */
		String[] imgArray = obj.optString("imgurl").split(",");
		
		for (int i=0; i< imgArray.length; i++) {
			if (!TextUtils.isEmpty(imgArray[i])) {
				trends.mImgUrls.add(imgArray[i]);
			}
		}
		
		trends.mTime = obj.optString("ctime");
		trends.gName = obj.optString("gname");
		trends.gid = obj.optInt("gid");
		
		// Writes into the mUser object that TrendsModel itself supplies, since this record has no
		// nested user object.
		trends.mUser.mNickname = obj.optString("userNickname");
		trends.mUser.mIconUrl = obj.optString("userFace");
		
		trends.gid = obj.optInt("gid");
		trends.gLevel = obj.optInt("glevel");
		trends.gName = obj.optString("gname");
		
        //是否点赞
		trends.ispraise=obj.optInt("isPraise");
		//评论数
		trends.mRCount=obj.optInt("rcount");
		//动态类型
		trends.ptype=obj.optInt("ptype", 1);
		
		return trends;
	}


	/**
	 * Converts a forwarded post into a standalone model with mTrendsForward cleared. isDel, tagMap
	 * and the URL lists are not carried over.
	 */
	public static TrendsModel getTrendsFromOrigin(TrendsOrigin origin){
		TrendsModel trends = new TrendsModel();
		trends.mContent = origin.mContent;
		trends.mUid = origin.mUid;
		trends.mId = origin.mId;
		trends.mPid = origin.mPid;
		trends.mFCount = origin.mFCount;
		trends.mRCount = origin.mRCount;
		trends.mOrigin = origin.mOrigin;
		trends.mOriginGroup = origin.mOriginGroup;
		trends.mImgUrl = origin.mImgUrl;
		trends.mIconUrl = origin.mIconUrl;
		trends.mTime = origin.mTime;
		trends.favorite = origin.favorite;
		trends.mUser = origin.mUser;
		trends.mTrendsForward = null;
		return trends;
	}
	
}
