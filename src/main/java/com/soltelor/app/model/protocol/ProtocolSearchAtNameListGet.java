/*
 * Searches users by name with paging, calling user/likeUser.do by GET and handing the parsed
 * result to a SearchByNameListGetListener. searchByName queues an ITask on the parser task
 * manager; execute builds the query URL, fetches, parses JSON, checks the response head and on
 * success builds a DataAttention_Fans from the body with getInstanceBySearch. Failures before that
 * point end in onError with an HConst code and an empty message.
 */
package com.soltelor.app.model.protocol;

import android.content.Context;

import com.soltelor.app.config.HConst;
import com.soltelor.app.model.data.message.DataAttention_Fans;
import com.soltelor.app.model.protocol.data.ResponseHeadErr;
import com.soltelor.app.model.transaction.ITask;
import com.soltelor.app.model.transaction.TaskManagerFactory;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.ConnectException;
import java.net.URLEncoder;
import java.util.Map;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONException;
import org.json.JSONObject;

public class ProtocolSearchAtNameListGet {
	public static void searchByName(final Context context, final String name,final int maxid,final int count,
			final SearchByNameListGetListener listener) {
		
		ITask task = new ITask() {
			@Override
			public void onTaskNumChanged(int taskNum) {
			}
			
			@Override
			public void execute() {
				Map<String, Object> head= ProtocolHead.GetProtocolHead(context);
				String result = null;
				try {
					String url = "";
					try {
						// The name is URL-encoded as UTF-8 so spaces and non-ASCII characters
						// survive the query string, for example "a b" is sent as a+b; maxid and
						// num are appended as plain integers for paging.
						url = HConst.protocol_url.concat("user/likeUser.do?" + "name=" + URLEncoder.encode(name, "utf-8")
								+ "&maxid=" + maxid
								+ "&num=" + count);
					} catch (UnsupportedEncodingException e1) {
						e1.printStackTrace();
					}
					result = HttpUtil.requestByGet(context, url, head);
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

				if (!ParseResponseHead.parseHead(obj)) {
					if (listener != null) {
						try {
							ResponseHeadErr err = ResponseHeadErr.getObj(obj);
							listener.onError(err.mErrcode, err.mDesc);
						} catch (JSONException e) {
							listener.onError(HConst.falg_what_net_work_json_parse_err, "");
						}
					}
				} else {
					if (listener != null) {
						try {							
							// The whole response object goes to getInstanceBySearch; a
							// JSONException there becomes the parse error code, while any other
							// exception is only printed and the listener gets no callback.
							DataAttention_Fans unit = DataAttention_Fans
									.getInstanceBySearch(obj);	
							listener.onFinish(unit);
						} catch (JSONException e) {
							listener.onError(HConst.falg_what_net_work_json_parse_err, "");
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}		
			}
		};
		TaskManagerFactory.createParserTaskManager().addTask(task);
	}
	
	public interface SearchByNameListGetListener {
		public void onError(int errorCode, String errorMsg);

		public void onFinish(Serializable unit);
	}

}
