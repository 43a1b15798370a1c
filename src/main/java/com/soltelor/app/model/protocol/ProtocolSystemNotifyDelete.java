/*
 * Deletes one system notice on the server by calling sysnotice/del.do with its id as a GET
 * parameter, and reports success or failure to a SystemNotifyDeleteListener.
 * ActionSystemNotifyDelete queues an ITask on the parser task manager; execute performs the
 * request, parses the reply and lets ParseResponseHead.parseHead decide between the error and
 * success callbacks.
 */
package com.soltelor.app.model.protocol;

import android.content.Context;

import com.soltelor.app.config.HConst;
import com.soltelor.app.model.protocol.data.ResponseHeadErr;
import com.soltelor.app.model.transaction.ITask;
import com.soltelor.app.model.transaction.TaskManagerFactory;

import java.net.ConnectException;
import java.util.Map;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONException;
import org.json.JSONObject;

public class ProtocolSystemNotifyDelete {
	public static void ActionSystemNotifyDelete(final Context context,final int id,
			final SystemNotifyDeleteListener listener) {


		ITask task = new ITask() {
			@Override
			public void onTaskNumChanged(int taskNum) {
			}

			@Override
			public void execute() {
				Map<String, Object> head = ProtocolHead.GetProtocolHead(context);
				String result = null;
			
				try {
					// The id is appended as a plain integer, so id 42 gives sysnotice/del.do?id=42
					// after the protocol URL.
					String url = HConst.protocol_url.concat("sysnotice/del.do?id="+id);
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
					// Success passes nothing back; the caller learns only that the server accepted
					// the deletion.
					if (listener != null) {
						listener.onFinish();
					}
				}
			}
		};
		TaskManagerFactory.createParserTaskManager().addTask(task);
	}

	public interface SystemNotifyDeleteListener {
		public void onError(int errorCode, String errorMsg);
		public void onFinish();
	}
}
