/*
 * Sends an oldId and newId pair as a POST to other/merger.do, using the login headers from
 * ProtocolHead.GetProtocolLoginHead. The request runs as an ITask on the parser task manager and
 * follows the same checks as the login calls: connection exceptions, empty body, JSON parsing,
 * then ParseResponseHead.parseHead. Success passes the whole parsed body to
 * ActionLoginMergerListener.onFinish.
 */
package com.soltelor.app.model.protocol;

import android.content.Context;

import com.soltelor.app.config.HConst;
import com.soltelor.app.model.protocol.data.ResponseHeadErr;
import com.soltelor.app.model.transaction.ITask;
import com.soltelor.app.model.transaction.TaskManagerFactory;

import java.net.ConnectException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONException;
import org.json.JSONObject;

public class ProtocolMerger {
	
	public static void ActionMergerLogin(final Context context, final int oldId, final int newId, final ActionLoginMergerListener listener) {
		TaskManagerFactory.createParserTaskManager().addTask(new ITask() {
			@Override
			public void onTaskNumChanged(int taskNum) {
			}

			@Override
			public void execute() {
				JSONObject rspJsonBody;
				Map<String, Object> headerMap = ProtocolHead.GetProtocolLoginHead(context);
				
				Map<String, Object> paramMap = new HashMap<String, Object>(5);
				// Both ids are stored as boxed Integers. No check is made here that they differ or
				// are positive, so the server decides what such values mean.
				paramMap.put("oldId", oldId);
				paramMap.put("newId", newId);
				String resp;
				try {
					resp = HttpUtil.requestByPost(context, HConst.protocol_url.concat("other/merger.do"), headerMap, paramMap);
				} catch (ConnectTimeoutException timeoutException) {
					timeoutException.printStackTrace();
					if (listener != null) {
						listener.onError(HConst.falg_what_net_work_timeout, "");
					}
					return;
				} catch (ConnectException ce) {
					ce.printStackTrace();
					if (listener != null) {
						listener.onError(HConst.falg_what_net_work_connect_err, "");
					}
					return;
				} catch(Exception e) {
					e.printStackTrace();
					if (listener != null) {
						listener.onError(HConst.falg_what_net_work_exception, "");
					}
					return;
				}
				if (resp == null || "".equals(resp)) {
					if (listener != null) {
						listener.onError(HConst.falg_what_net_work_response_failed, "");
					}
					return;
				}
				try {
					rspJsonBody = new JSONObject(resp);
				} catch (JSONException e) {
					if (listener != null) {
						listener.onError(HConst.falg_what_net_work_json_parse_err, "");
					}
					return;
				}

				// Server errors pass the server's errcode and desc through. If reading the error
				// object throws anything other than JSONException, the exception is only printed
				// and no callback is made.
				if (!ParseResponseHead.parseHead(rspJsonBody)) {
					if (listener != null){
						try {
							ResponseHeadErr err = ResponseHeadErr.getObj(rspJsonBody);
							if (err != null) {
								listener.onError(err.mErrcode, err.mDesc);
							} else {
								listener.onError(HConst.falg_what_net_work_json_parse_err, "");
							}
						} catch (JSONException e) {
							listener.onError(HConst.falg_what_net_work_json_parse_err, "");
						} catch(Exception e) {
							e.printStackTrace();
						}
					}
				} else {
					if (listener != null) {
						listener.onFinish(rspJsonBody);
					}
				}
			}
		});
	}

	/**
	 * Has the same shape as ActionLoginListener but is a separate type, so a login listener cannot
	 * be passed to ActionMergerLogin.
	 */
	public interface ActionLoginMergerListener {
		public void onError(int ercode, String desc);
		public void onFinish(JSONObject jsonBody);
	}
}
