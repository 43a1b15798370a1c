/*
 * Loads one page of the praise list with a GET to posts/praiseList.do on a new thread. It hands
 * the parsed LikeMeModel to the listener together with the caller's refresh flag, which passes
 * through untouched. A null body, an unparsable body and a null model each produce an error code
 * instead.
 */
package com.soltelor.app.model.protocol;

import android.content.Context;

import com.soltelor.app.config.HConst;
import com.soltelor.app.model.data.news.LikeMeModel;

import java.net.ConnectException;
import java.util.Map;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONException;
import org.json.JSONObject;

public class ProtocollLikemeListGet {
	public interface ProtocollLikemeListener{
		void onFinish(LikeMeModel like,boolean refresh);
		void onError(int error,String desc);
	}
	
	public static void getLikemeList(final Context context,final int maxid,final int num,final boolean refresh, final ProtocollLikemeListener listener){
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				final Map<String, Object> headerMap = ProtocolHead
						.GetProtocolHead(context);
				
				try {
					// maxid and num are ints appended without encoding; for example maxid=0 and
					// num=10 give .../posts/praiseList.do?maxid=0&num=10.
					String rspret = HttpUtil.requestByGet(context, HConst.protocol_url
							.concat("posts/praiseList.do")+"?maxid="+maxid+"&num="+num, headerMap);
					// Only null counts as no response; an empty body makes new JSONObject throw,
					// and it is reported as a parse error.
					if(rspret == null){
						if(listener!= null){
  						listener.onError(HConst.falg_what_net_work_response_failed, "");
  					}
  					return;
					}else{
						JSONObject json = new JSONObject(rspret);
						LikeMeModel like = LikeMeModel.newInstance(json);
						// A null result from LikeMeModel.newInstance is reported with the
						// parse-error code.
						if(like == null){
							if(listener!= null){
		  						listener.onError(HConst.falg_what_net_work_json_parse_err, "");
		  					}
		  					return;
						}
						if(listener!= null){
	  						listener.onFinish(like, refresh);
	  					}
	  					return;
					}
				} catch (ConnectTimeoutException e) {
					e.printStackTrace();
					if(listener!= null){
  						listener.onError(HConst.falg_what_net_work_timeout, "");
  					}
  					return;
				} catch (ConnectException e) {
					e.printStackTrace();
					if(listener!= null){
  						listener.onError(HConst.falg_what_net_work_connect_err, "");
  					}
  					return;
				} catch (JSONException e) {
					e.printStackTrace();
					if(listener!= null){
  						listener.onError(HConst.falg_what_net_work_json_parse_err, "");
  					}
  					return;
				} catch (Exception e) {
					// Any other exception is also reported with the parse-error code, not with a
					// general network code.
					e.printStackTrace();
					if(listener!= null){
  						listener.onError(HConst.falg_what_net_work_json_parse_err, "");
  					}
  					return;
				}
			}
		});
		thread.start();
	}
}
