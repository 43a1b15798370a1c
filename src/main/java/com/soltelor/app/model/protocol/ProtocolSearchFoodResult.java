/*
 * Searches foods by keyword through search.do with type=1, paging by maxid and num, and returns a
 * FoodResultModel to a foodSearchListener. searchFood queues an ITask on the parser task manager;
 * execute fetches, parses JSON and hands the object straight to FoodResultModel.getInstance, with
 * no ParseResponseHead check on this path. A null model is reported as a failed response.
 */
package com.soltelor.app.model.protocol;

import android.content.Context;

import com.soltelor.app.config.HConst;
import com.soltelor.app.model.data.search.FoodResultModel;
import com.soltelor.app.model.transaction.ITask;
import com.soltelor.app.model.transaction.TaskManagerFactory;

import java.io.UnsupportedEncodingException;
import java.net.ConnectException;
import java.net.URLEncoder;
import java.util.Map;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONException;
import org.json.JSONObject;

public class ProtocolSearchFoodResult {

	public static void searchFood(final Context context, final String key,final int maxid, final int num, 
			final foodSearchListener listener) {
		
		ITask task = new ITask() {
			@Override
			public void onTaskNumChanged(int taskNum) {
			}
			
			@Override
			public void execute() {
				Map<String, Object> head= ProtocolHead.GetProtocolHead(context);
				String result = null;
				try {
					try {
						// A null key skips the request and leaves result null, so the listener
						// receives the response-failed code rather than an exception.
						if (key != null) {
							// type is fixed at 1 in this call and the key is UTF-8 URL-encoded, so
							// "green tea" is sent as green+tea.
							String url =  HConst.protocol_url.concat("search.do?"
									+ "type=" + 1						
									+ "&key=" + URLEncoder.encode(key, "utf-8")					
									+ "&maxid=" + maxid
									+ "&num=" + num);
							result = HttpUtil.requestByGet(context, url, head);
						}
					} catch (UnsupportedEncodingException e1) {
						e1.printStackTrace();
					}
				} catch (ConnectTimeoutException e) {
					e.printStackTrace();
					if (listener != null) {
						listener.onError(HConst.falg_what_net_work_timeout,"");
					}
					return;
				} catch (ConnectException e1) {
					e1.printStackTrace();
					if (listener != null) {
						listener.onError(HConst.falg_what_net_work_connect_err, "");
					}
					return;
				}

				if (result == null || "".equals(result)) {
					if (listener != null) {
						listener.onError(HConst.falg_what_net_work_response_failed, "");
					}
					return;
				}

				JSONObject obj = null;
				try {
					obj = new JSONObject(result);
				} catch (JSONException e) {
					if (listener != null) {
						listener.onError(HConst.falg_what_net_work_json_parse_err, "");
					}
					return;
				}

				// A null return from getInstance is the only server-side failure checked here; it
				// maps to the same code as an empty body.
				FoodResultModel nm = FoodResultModel.getInstance(obj);
				if (nm == null) {
					if (listener != null) {
						listener.onError(HConst.falg_what_net_work_response_failed, "");
					}
					return;
				}

				if (listener != null) {
					listener.onFinish(nm);
				}
			}
		};
		TaskManagerFactory.createParserTaskManager().addTask(task);		
	}


	
	public interface foodSearchListener {
		public void onError(int errorCode, String errorMsg);
		public void onFinish(FoodResultModel unit);
	}
}
