/*
 * Sends a favorite operation for the item bid, with an operation type, as a GET to
 * broad/favorite.do. The call is queued as an ITask on the parser task manager and goes through
 * the usual checks: connection exceptions, empty body, JSON parsing and
 * ParseResponseHead.parseHead. Every callback echoes the type back, so one listener can tell which
 * operation finished or failed.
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

public class ProtocolNewsColletionOperation {
	
	public static void newsColletionsOperation(final Context context, final int bid, final int type , final ColletionOperationListener listener) {
		TaskManagerFactory.createParserTaskManager().addTask(new ITask() {
			@Override
			public void onTaskNumChanged(int taskNum) {
			}

			@Override
			public void execute() {
				JSONObject rspJsonBody = null;
				Map<String, Object> headerMap = ProtocolHead.GetProtocolHead(context);
				String resp;
				try {
					// Both values are ints and go into the query unencoded. For example, type 1
					// and bid 42 give broad/favorite.do?type=1&bid=42.
					String url = HConst.protocol_url.concat("broad/favorite.do?type=" + type + "&bid=" + bid);
					resp = HttpUtil.requestByGet(context, url, headerMap);
				} catch (ConnectTimeoutException timeoutException) {
					timeoutException.printStackTrace();
					if (listener != null) {
						listener.onError(HConst.falg_what_net_work_timeout, "", type);
					}
					return;
				} catch (ConnectException ce) {
					ce.printStackTrace();
					if (listener != null) {
						listener.onError(HConst.falg_what_net_work_connect_err, "", type);
					}
					return;
				} catch(Exception e) {
					e.printStackTrace();
					if (listener != null) {
						listener.onError(HConst.falg_what_net_work_exception, "", type);
					}
					return;
				}
				// A null or empty body is reported as response_failed before parsing, so it never
				// reaches the JSON parse branch.
				if (resp == null || "".equals(resp)) {
					if (listener != null) {
						listener.onError(HConst.falg_what_net_work_response_failed, "", type);
					}
					return;
				}
				try {
					rspJsonBody = new JSONObject(resp);
				} catch (JSONException e) {
					if (listener != null) {
						listener.onError(HConst.falg_what_net_work_json_parse_err, "", type);
					}
					return;
				}

				// On a server error the errcode and desc pass through. A non-JSON exception while
				// reading the error object is only printed, and no callback is made.
				if (!ParseResponseHead.parseHead(rspJsonBody)) {
					if (listener != null){
						try {
							ResponseHeadErr err = ResponseHeadErr.getObj(rspJsonBody);
							if (err != null) {
								listener.onError(err.mErrcode, err.mDesc, type);
							} else {
								listener.onError(HConst.falg_what_net_work_json_parse_err, "", type);
							}
						} catch (JSONException e) {
							listener.onError(HConst.falg_what_net_work_json_parse_err, "", type);
						} catch(Exception e) {
							e.printStackTrace();
						}
					}
				} else {
					if (listener != null) {
						listener.onFinish(type);
					}
				}
			}
		});
	}

	/**
	 * type is the value given to newsColletionsOperation and comes back unchanged, so callers can
	 * match a result to its request without keeping extra state.
	 */
	public interface ColletionOperationListener {
		public void onError(int ercode, String desc, int type);
		public void onFinish(int type);
	}
}
