/*
 * Posts a comment or reply to reply/add.do on a new background thread and hands the listener a
 * model built from the server's echo. The nesting level is worked out from the request ids and
 * decides which model comes back: a new top-level comment, a reply to a comment, or a reply added
 * to the caller's existing comment. Every callback carries data.localId so the caller can match
 * the result to the entry it placed locally. Success is judged by an id in the echoed object, not
 * by parseHead as the other protocol classes do.
 */
package com.soltelor.app.model.protocol;

import android.content.Context;

import com.soltelor.app.config.HConst;
import com.soltelor.app.model.data.trends.DataTrendsComment;
import com.soltelor.app.model.data.trends.DataUserInfo;
import com.soltelor.app.model.protocol.data.ResponseHeadErr;

import java.net.ConnectException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONException;
import org.json.JSONObject;

public class ProtocolComment {
	/**
	 * 添加评论
	 */
	public interface CommentListener {
		/**
		 * level is 1, 2 or 3 as computed in sendComment, and score is the server's score field, or
		 * 0 when the field is absent.
		 */
		public void onFinish(DataTrendsComment.TrendsCommentModel tcmList, long localId, int level, int score);

		public void onError(int error, String des, long localId);
	}

	public static void sendComment(
			final Context context, 
			final DataTrendsComment.TrendsCommentForSend data,
			final CommentListener listener) {

		new Thread(new Runnable() {
			@Override
			public void run() {
				Map<String, Object> headerMap = ProtocolHead
						.GetProtocolHead(context);

				// Level starts at 1 and rises with the reply ids; rrid is checked last, so rid=0
				// with rrid=5 still gives level 3.
				int level = 1;
				Map<String, Object> rawParams = new HashMap<String, Object>();
				if (data.rid > 0) {
					level = 2;
				}
				if (data.rrid > 0) {
					level = 3;
				}
				// puid is sent as a string, the other ids as their raw values.
				rawParams.put("puid", data.puid+"");
				rawParams.put("pid", data.pid);
				rawParams.put("content", data.content);
				rawParams.put("rid", data.rid);
				rawParams.put("ruid", data.ruid);
				rawParams.put("rrid", data.rrid);
				rawParams.put("rruid", data.rruid);
				
				// Image names are joined with commas, so a.jpg and b.jpg become a.jpg,b.jpg; an
				// empty array leaves an empty string rather than null.
				if(data.imgs!=null){
					String imges = "";
					for (int i = 0; i < data.imgs.length; i++) {
						imges+=data.imgs[i];
						imges+=",";
					}
					// strip the trailing comma
					if(imges.length()>0){
						imges=imges.substring(0, imges.length()-1);
					}
					rawParams.put("imgs", imges);
				}else{
					rawParams.put("imgs", null);
				}
				
				rawParams.put("lat", data.lat);
				// The longitude is sent under the key long.
				rawParams.put("long", data.lon);
				
				try {
					String result = HttpUtil.requestByPost(
							context,
							HConst.protocol_url.concat("reply/add.do"),
							headerMap,rawParams);
					if(result==null){
						if(listener!=null)
							listener.onError(HConst.falg_what_net_work_response_failed, "",data.localId);
					}else{
						JSONObject sc = new JSONObject(result);
						int score = 0;
						if(sc.has("score")){
							score = sc.optInt("score");
						}
						// The body nests the comment under pr; optString yields its JSON text, and
						// a missing pr gives an empty string, which makes this constructor throw
						// JSONException.
						JSONObject job = new JSONObject(sc.optString("pr"));
						
						
						// Without an id the object is treated as an error body and read as
						// ResponseHeadErr.
						if(job.has("id")){
							DataTrendsComment.TrendsCommentModel tcmComment = new DataTrendsComment.TrendsCommentModel();
							if(listener!=null){
								switch (level) {
								case 1:
									tcmComment = new DataTrendsComment.TrendsCommentModel();
									tcmComment.mContent = job.optString("content");
									tcmComment.mId = job.optInt("id");
									tcmComment.mPid = job.optInt("pid");
									tcmComment.mTime = job.optString("ctime");
									tcmComment.mUser = DataUserInfo.getObj(job.optJSONObject("user"));
									if(tcmComment.mUser!=null){
										tcmComment.mUid = tcmComment.mUser.mUid;
									}
									break;
								// Level 2 also keeps the nickname and uid of the user being
								// replied to.
								case 2:
									tcmComment = new DataTrendsComment.TrendsCommentModel();
									tcmComment.mContent = job.optString("content");
									tcmComment.mId = job.optInt("id");
									tcmComment.mPid = job.optInt("pid");
									tcmComment.mTime = job.optString("ctime");
									tcmComment.mUser = DataUserInfo.getObj(job.optJSONObject("user"));
									tcmComment.rnickname = job.optString("rnickname");
									tcmComment.ruid = job.optInt("ruid");
									if(tcmComment.mUser!=null){
										tcmComment.mUid = tcmComment.mUser.mUid;
									}
									break;
								case 3:
									// Level 3 builds no new model: the reply goes to the front of
									// data.tcm's reply list, creating the container and list when
									// null, and that same object is handed back.
									tcmComment = data.tcm;
									DataTrendsComment.TrendsCommentReplyModel tcrm = DataTrendsComment.getTrendsCommentReplyData(job);
									if(tcmComment.mReplys==null){
										tcmComment.mReplys = new DataTrendsComment.TrendsCommentReply();
									}
									if(tcmComment.mReplys.mTrendsCommentReplyList==null){
										tcmComment.mReplys.mTrendsCommentReplyList = new ArrayList<DataTrendsComment.TrendsCommentReplyModel>();
									}
									tcmComment.mReplys.mTrendsCommentReplyList.add(0, tcrm);
									break;
								}
								listener.onFinish(tcmComment,data.localId,level,score);
							}
						}else{
							ResponseHeadErr rhe = ResponseHeadErr.getObj(job);
							if(listener!=null)
							listener.onError(HConst.falg_server_msg, (rhe!=null?rhe.mDesc:""),
									data.localId);
						}	
					}
					
					
						
				} catch (ConnectTimeoutException e) {
					e.printStackTrace();
					if (listener != null) {
						listener.onError(HConst.falg_what_net_work_timeout, "",data.localId);
					}

				} catch (ConnectException e) {
					e.printStackTrace();
					if (listener != null) {
						listener.onError(HConst.falg_what_net_work_connect_err, "",data.localId);
					}

				} catch (JSONException e) {
					e.printStackTrace();
					if (listener != null) {
						listener.onError(HConst.falg_what_net_work_json_parse_err, "",data.localId);
					}

				} catch (Exception e) {
					// Other exceptions, such as a null data.tcm at level 3, are logged and
					// reported as 104.
					e.printStackTrace();
					if (listener != null) {
						listener.onError(HConst.falg_what_net_work_response_failed, "",data.localId);
					}
				}
			}
		}).start();
	}

	
	
}
