/*
 * Turns a server JSON object into one comment floor, using one of two key schemes. getFloorData
 * reads the short keys, splits the comma-separated image lists and parses the nested replys block
 * into Comment objects. getFloorData2 reads the camel-case keys, takes the writer's name and face
 * directly, and copies the quoted parent comment. Both throw on a null object, catch any later
 * parsing error and return whatever fields were filled by then.
 */
package com.soltelor.app.bean;

import android.text.TextUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 一级评论楼层
 * 
 * 
 */
public class Floor extends Entity {

	private static final long serialVersionUID = 1L;
	public int id;
	public int uid;// 楼主用户id
	public int tid;// 该楼的话题id
	public int cid;// 该话题的频道id,频道=圈子
	public int rcount;// 回复的总数
	public int fnum;
	public int ispraise;//当前用户是否已赞
	public int praise = 0;// 该楼层评论的赞的个数
	public ArrayList<String> icons = new ArrayList<String>();//小图链接
	public ArrayList<String> imgs = new ArrayList<String>();// 大图链接
	public String origin;// 帖子来源
	public String content;
	public String ctime;
	public int isGood;//是否是精华回复
	public User user = new User();
	public volatile ArrayList<Comment> comments = new ArrayList<Comment>();
	public int next;
	public String face;
	public String nickname;
	public int parentId;//被回复楼层
	public String parentNickname;
	public int parentTierNum;
	public String parentTime;
	public String parentContent;
	public Topic topic;
	

	/**
	 * Each reply in replys.list is built by Comment.getData and given this floor's uid as fuid.
	 * The next value from that block is stored in floor.next.
	 */
	public static Floor getFloorData(JSONObject jsonObj) throws JSONException,
			NullPointerException {

		if (jsonObj == null) {
			throw new NullPointerException();
		}

		Floor floor = new Floor();

		try {

			floor.id = jsonObj.optInt("id");
			floor.uid = jsonObj.optInt("uid");
			floor.cid = jsonObj.optInt("cid");
			floor.origin = jsonObj.optString("origin");
			floor.ispraise=jsonObj.optInt("ispraise");
			floor.rcount = jsonObj.optInt("rcount");
			floor.content = jsonObj.optString("content");
			floor.praise = jsonObj.optInt("pcount");
			floor.tid = jsonObj.optInt("tid");
			floor.isGood = jsonObj.optInt("isGood");
			floor.fnum = jsonObj.optInt("fnumber");
			floor.ctime = jsonObj.optString("ctime");
			String icons = jsonObj.optString("iconurl");
			// org.json's optString turns a JSON null into the text "null", so that value is
			// skipped. A missing key gives "", which splits to one empty word and is filtered out.
			// For example, "a.jpg,,b.jpg" yields a.jpg and b.jpg.
			if (!icons.equals("null")) {
				String[] words = icons.split(",");

				for (int i = 0; i < words.length; i++) {
					if (!TextUtils.isEmpty(words[i]))
						floor.icons.add(words[i]);
				}
			}
			// isNull covers both a missing key and a JSON null, mapping each to "" so that no
			// "null" URL is added.
			String imgs = jsonObj.isNull("imgurl") ? "" : jsonObj.optString("imgurl");

			String[] words = imgs.split(",");

			for (int i = 0; i < words.length; i++) {
				if (!TextUtils.isEmpty(words[i]))
					floor.imgs.add(words[i]);
			}
			
			if (jsonObj.has("user")) {
				JSONObject obj = jsonObj.optJSONObject("user");
				floor.user = User.getUserData(obj);
				// the floor adapters show the writer by floor.nickname
				floor.nickname = floor.user.name;
			}
			if (jsonObj.has("replys")) {
				JSONObject objSub = jsonObj.optJSONObject("replys");
				floor.next=objSub.optInt("next");
				
				// A replys block without a list array leaves comments empty. A null entry in the
				// array makes Comment.getData throw, which the catch swallows, so later replies
				// are dropped.
				JSONArray array = objSub.optJSONArray("list");
				if (array != null) {
					if (array.length() > 0) {
						for (int i = 0; i < array.length(); i++) {
							JSONObject object = array.optJSONObject(i);
							Comment comment = Comment.getData(object);
							comment.fuid = floor.uid;
							floor.comments.add(comment);
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return floor;
	}
	
	public static Floor getFloorData2(JSONObject jsonObj) throws JSONException,
			NullPointerException {

		if (jsonObj == null) {
			throw new NullPointerException();
		}

		Floor floor = new Floor();

		try {
			floor.id = jsonObj.optInt("id");
			floor.content = jsonObj.optString("content");
			floor.praise = jsonObj.optInt("praiseCount");
			
			String icons = jsonObj.optString("smallImgUrl");
			// The extra isEmpty check skips the split entirely when the key is absent.
			if (!TextUtils.isEmpty(icons) && !icons.equals("null")) {
				String[] words = icons.split(",");
				for (int i = 0; i < words.length; i++) {
					if (!TextUtils.isEmpty(words[i]))
						floor.icons.add(words[i]);
				}
			}
			String imgs = jsonObj.isNull("imgUrl") ? "" : jsonObj.optString("imgUrl");
			String[] words = imgs.split(",");
			for (int i = 0; i < words.length; i++) {
				if (!TextUtils.isEmpty(words[i]))
					floor.imgs.add(words[i]);
			}
			floor.uid = jsonObj.optInt("userId");
			floor.tid = jsonObj.optInt("topicId");
			floor.fnum = jsonObj.optInt("tierNum");
			floor.ispraise=jsonObj.optInt("isPraise");
			floor.ctime = jsonObj.optString("createTime");
			floor.rcount = jsonObj.optInt("commentCount");
			floor.nickname = jsonObj.optString("userNickname");
			floor.face =  jsonObj.optString("userFace");
			
			// Parent fields stay null or 0 unless parentTopicComment is a real JSON object.
			floor.parentId = jsonObj.optInt("parentId");
			if (jsonObj.has("parentTopicComment")) {
				JSONObject obj = jsonObj.optJSONObject("parentTopicComment");
				if (obj != null) {
					floor.parentNickname = obj.optString("userNickname");
					floor.parentTime = obj.optString("createTime");
					floor.parentTierNum = obj.optInt("tierNum");
					floor.parentContent = obj.optString("content");
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return floor;
	}
}
