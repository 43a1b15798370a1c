/*
 * Sends a join request for a group as a GET to group/join.do and reports the outcome through
 * JoinGroupListener. Both entry points queue an ITask on the parser task manager. Its execute
 * builds the URL from gid, an optional vid and optional URL-encoded content, and sends it with the
 * headers from ProtocolHead.GetProtocolHead. It then walks a fixed ladder of checks: transport
 * exceptions, empty body, JSON parsing, and ParseResponseHead.parseHead. Each failing step calls
 * onError with its own HConst code and stops, and only a response whose head passes reaches
 * onFinish. Every callback is null-guarded, so a null listener still sends the request but reports
 * nothing.
 */
package com.soltelor.app.model.protocol;

import android.content.Context;
import android.text.TextUtils;

import com.soltelor.app.config.HConst;
import com.soltelor.app.model.protocol.data.ResponseHeadErr;
import com.soltelor.app.model.transaction.ITask;
import com.soltelor.app.model.transaction.TaskManagerFactory;
import com.lidroid.xutils.util.LogUtils;

import java.net.ConnectException;
import java.net.URLEncoder;
import java.util.Map;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONException;
import org.json.JSONObject;

public class ProtocolJoinGroup {
	// 加入群组
	public static void JoinGroup(final Context context, final int gid, int vid, String content, final JoinGroupListener listener) {
		// The work is queued rather than run here, so the method returns at once and every result
		// arrives later through the listener from inside execute.
		TaskManagerFactory.createParserTaskManager().addTask(new ITask() {
			@Override
			public void onTaskNumChanged(int taskNum) {
			}

			@Override
			public void execute() {
				JSONObject rspJsonBody;
				Map<String, Object> headerMap = ProtocolHead.GetProtocolHead(context);
				String resp;
				try {
					String requestUrl;
					// Two tests give four URL shapes: content is added only when non-empty, and
					// vid only when nonzero. For example, gid 12, vid 0 and content "hi" gives
					// group/join.do?gid=12&content=hi.
					if (!TextUtils.isEmpty(content)) {
						if (vid == 0) {
							// Content is encoded as UTF-8 so spaces and non-ASCII text survive the
							// query string; gid and vid are ints and need no encoding.
							requestUrl = HConst.protocol_url.concat("group/join.do?gid="+gid+"&content="+ URLEncoder.encode(content, "UTF-8"));
						} else {
							requestUrl = HConst.protocol_url.concat("group/join.do?gid="+gid+"&vid="+vid+"&content="+ URLEncoder.encode(content, "UTF-8"));
						}
					} else {
						if (vid == 0) {
							requestUrl = HConst.protocol_url.concat("group/join.do?gid="+gid);
						} else {
							requestUrl = HConst.protocol_url.concat("group/join.do?gid="+gid+"&vid="+vid);
						}
					}
					// Any exception from building or sending the request ends the task with a
					// network code. Timeouts and refused connections are caught first and get
					// their own codes before the general Exception catch.
					resp = HttpUtil.requestByGet(context, requestUrl, headerMap);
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
				// A null or empty body is reported as response_failed before parsing; otherwise
				// new JSONObject would throw on it and it would be reported as a parse error
				// instead.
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

				// When the head check fails, the server's description is forwarded under
				// falg_server_msg rather than under the server's own error code. If no error
				// object can be read, the failure is reported as a JSON parse error.
				if (!ParseResponseHead.parseHead(rspJsonBody)) {
					if (listener != null){
						try {
							ResponseHeadErr err = ResponseHeadErr.getObj(rspJsonBody);
							if (err != null) {
								listener.onError(HConst.falg_server_msg, err.mDesc);
							} else {
								listener.onError(HConst.falg_what_net_work_json_parse_err, "");
							}
						} catch (JSONException e) {
							listener.onError(HConst.falg_what_net_work_json_parse_err, "");
						}
					}
				} else {
					if (listener != null) {
						// Success carries no payload, so callers learn only that the server
						// accepted the join.
						listener.onFinish();
					}
				}
			}
		});
	}
	
	/**
	 * Follows the same flow as JoinGroup but also takes mid. Mid is appended only when content is
	 * non-empty and vid is nonzero, so the other three URL shapes are identical to JoinGroup's.
	 */
	public static void JoinGroupNew(final Context context, final int mid, final int gid, int vid, String content, final JoinGroupListener listener) {
		TaskManagerFactory.createParserTaskManager().addTask(new ITask() {
			@Override
			public void onTaskNumChanged(int taskNum) {
			}

			@Override
			public void execute() {
				JSONObject rspJsonBody;
				Map<String, Object> headerMap = ProtocolHead.GetProtocolHead(context);
				String resp;
				try {
					String requestUrl;
					if (!TextUtils.isEmpty(content)) {
						if (vid == 0) {
							requestUrl = HConst.protocol_url.concat("group/join.do?gid="+gid+"&content="+ URLEncoder.encode(content, "UTF-8"));
						} else {
							requestUrl = HConst.protocol_url.concat("group/join.do?gid="+gid+"&vid="+vid+"&content="+ URLEncoder.encode(content, "UTF-8")+"&mid="+mid);
						}
					} else {
						if (vid == 0) {
							requestUrl = HConst.protocol_url.concat("group/join.do?gid="+gid);
						} else {
							requestUrl = HConst.protocol_url.concat("group/join.do?gid="+gid+"&vid="+vid);
						}
					}
					resp = HttpUtil.requestByGet(context, requestUrl, headerMap);
					// The raw response is logged before any check, so it appears even when it
					// later fails parsing.
					LogUtils.d("join:"+resp);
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

				if (!ParseResponseHead.parseHead(rspJsonBody)) {
					if (listener != null){
						try {
							ResponseHeadErr err = ResponseHeadErr.getObj(rspJsonBody);
							if (err != null) {
								listener.onError(HConst.falg_server_msg, err.mDesc);
							} else {
								listener.onError(HConst.falg_what_net_work_json_parse_err, "");
							}
						} catch (JSONException e) {
							listener.onError(HConst.falg_what_net_work_json_parse_err, "");
						}
					}
				} else {
					if (listener != null) {
						listener.onFinish();
					}
				}
			}
		});
	}

	/**
	 * Callback contract for both join methods. onError receives an HConst code, or falg_server_msg
	 * together with the server's text, and onFinish signals success.
	 */
	public interface JoinGroupListener {
		public void onError(int ercode, String desc);
		public void onFinish();
	}
}
