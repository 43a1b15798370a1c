/*
 * Sends a favorite request for a post on a new background thread and reports the outcome through
 * CollentionListener. The GET goes to posts/favorite.do with pid and type in the query and the
 * headers from ProtocolHead. A null reply, a header that parseHead rejects and each caught
 * exception type map to an HConst error code, and onFinish runs only when the header passes.
 * Callbacks run on that new thread, so a listener that touches views must switch to the UI thread
 * itself.
 */
package com.soltelor.app.model.protocol;

import android.content.Context;

import com.soltelor.app.config.HConst;
import com.soltelor.app.model.protocol.data.ResponseHeadErr;

import java.net.ConnectException;
import java.util.Map;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONException;
import org.json.JSONObject;

public class ProtocolColletion {
	
	public interface CollentionListener {
		/**
		 * Receives the pid and the type that were sent in the request; the type arrives as state
		 * unchanged.
		 */
		public void onFinish(int pid, int state);

		public void onError(int error, String des);
	}

	public static void colletion(
			final Context context, 
			final int pid,
			final int type,
			final CollentionListener listener) {

		new Thread(new Runnable() {
			@Override
			public void run() {
				Map<String, Object> headerMap = ProtocolHead.GetProtocolHead(context);

				try {
					String result = HttpUtil.requestByGet(
							context,
							HConst.protocol_url.concat("posts/favorite.do?pid="+pid+"&type="+type),
							headerMap);
					// A null result means the GET returned no body, reported with an empty
					// description.
					if(result==null){
						if(listener!=null)
							listener.onError(HConst.falg_what_net_work_response_failed, "");
					}else{
						JSONObject job = new JSONObject(result);
						boolean b = ParseResponseHead.parseHead(job);
						if(!b){
							// The server's own description reaches the listener as des.
							ResponseHeadErr rhe = ResponseHeadErr.getObj(job);
							
							if(listener!=null)
								listener.onError(HConst.falg_server_msg, rhe.mDesc);
								
						}else{
							if(listener!=null)
								listener.onFinish(pid,type);
						}	
					}
						
				} catch (ConnectTimeoutException e) {
					e.printStackTrace();
					if (listener != null) {
						listener.onError(HConst.falg_what_net_work_timeout, "");
					}

				} catch (ConnectException e) {
					e.printStackTrace();
					if (listener != null) {
						listener.onError(HConst.falg_what_net_work_connect_err, "");
					}

				} catch (JSONException e) {
					e.printStackTrace();
					if (listener != null) {
						listener.onError(HConst.falg_what_net_work_json_parse_err, "");
					}

				} catch (Exception e) {
					// Any other exception is logged and reported as 106, as a reply that could not be parsed.
					e.printStackTrace();
					if (listener != null) {
						listener.onError(HConst.falg_what_net_work_json_parse_err, "");
					}
				}
			}
		}).start();
	}
}
