/*
 * Fetches a page of system notices from sysnotice/list.do and delivers it as a SystemNotifyList to
 * a GroupSystemNotifyListGetListener. ActionGetSystemNotify queues an ITask on the parser task
 * manager; execute sends the GET, parses JSON, checks the response head and on success builds the
 * list from the whole response object. The fresh flag is never sent to the server; it is only
 * echoed back in onFinish alongside the list.
 */
package com.soltelor.app.model.protocol;

import android.content.Context;

import com.soltelor.app.config.HConst;
import com.soltelor.app.model.data.mine.SystemNotifyList;
import com.soltelor.app.model.protocol.data.ResponseHeadErr;
import com.soltelor.app.model.transaction.ITask;
import com.soltelor.app.model.transaction.TaskManagerFactory;

import java.io.Serializable;
import java.net.ConnectException;
import java.util.Map;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONException;
import org.json.JSONObject;

public class ProtocolSystemNotifyListGet {
	/**
	 * startid is sent as maxid and count as num, so startid 0 and count 20 give
	 * list.do?maxid=0&num=20.
	 */
	public static void ActionGetSystemNotify(final Context context,final int startid,final int count,final boolean fresh,
			final GroupSystemNotifyListGetListener listener) {


		ITask task = new ITask() {
			@Override
			public void onTaskNumChanged(int taskNum) {
			}

			@Override
			public void execute() {
				Map<String, Object> head = ProtocolHead.GetProtocolHead(context);
				String result = null;
			
				try {
					String url = HConst.protocol_url.concat("sysnotice/list.do?maxid="+startid+"&num="+count);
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
				} catch (Exception e) {
					e.printStackTrace();
					if (listener != null) {
						listener.onError(HConst.falg_what_net_work_exception, "");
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

				// A false head forwards the server's error code and description; a null or
				// unreadable error head falls back to the JSON parse code.
				if (!ParseResponseHead.parseHead(obj)) {
					if (listener != null) {
						try {
							ResponseHeadErr err = ResponseHeadErr.getObj(obj);
							if (err != null) {
								listener.onError(err.mErrcode, err.mDesc);
							} else {
								listener.onError(HConst.falg_what_net_work_json_parse_err, "");
							}
						} catch (JSONException e) {
							listener.onError(HConst.falg_what_net_work_json_parse_err, "");
						} catch (Exception e1) {
							e1.printStackTrace();
						}
					}
				} else {
					if (listener != null) {
						try{
							// A JSONException from SystemNotifyList.getInstance becomes the parse
							// error code; any other exception is only printed and no callback
							// follows.
							SystemNotifyList list = SystemNotifyList.getInstance(obj);
							listener.onFinish(list,fresh);
						}catch(JSONException e){
							listener.onError(HConst.falg_what_net_work_json_parse_err, "");
						}catch(Exception e1){
							e1.printStackTrace();
						}
						
					}
				}
			}
		};
		TaskManagerFactory.createParserTaskManager().addTask(task);
	}

	/**
	 * onFinish receives the list typed as Serializable together with the caller's fresh flag.
	 */
	public interface GroupSystemNotifyListGetListener {
		public void onError(int errorCode, String errorMsg);
		public void onFinish(Serializable serializable, boolean fresh);
	}
}
