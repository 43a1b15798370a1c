/*
 * Logs a user in with mobile number, password and verification code, or creates a tourist account,
 * by POSTing to user/login.do or user/createTourist.do. Both methods queue an ITask on the parser
 * task manager. Its execute builds headers from ProtocolHead.GetProtocolLoginHead, sends the form,
 * and applies the same ordered checks: connection exceptions, empty body, JSON parsing and
 * ParseResponseHead.parseHead. Failures go to ActionLoginListener.onError with an HConst code or
 * the server's errcode. Success hands the whole parsed response to onFinish for the caller to
 * read.
 */
package com.soltelor.app.model.protocol;

import android.content.Context;

import com.soltelor.app.config.HConst;
import com.soltelor.app.model.protocol.data.ResponseHeadErr;
import com.soltelor.app.model.transaction.ITask;
import com.soltelor.app.model.transaction.TaskManagerFactory;
import com.soltelor.app.utils.MD5Util;
import com.lidroid.xutils.util.LogUtils;

import java.net.ConnectException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONException;
import org.json.JSONObject;

public class ProtocolLogin {
	
	/**
	 * acot is sent as mobile, and pswd is sent only after passing through MD5Util.md5To16, so the
	 * raw password never enters the parameter map. vercode is sent as given.
	 */
	public static void ActionLogin(final Context context, final String acot, final String pswd, final String vercode, final ActionLoginListener listener) {
		TaskManagerFactory.createParserTaskManager().addTask(new ITask() {
			@Override
			public void onTaskNumChanged(int taskNum) {
			}

			@Override
			public void execute() {
				JSONObject rspJsonBody;
				Map<String, Object> headerMap = ProtocolHead.GetProtocolLoginHead(context);
				// This extra action header, set to 1, is what sets the login request apart from
				// the tourist request. The map returned by GetProtocolLoginHead must accept a put
				// for this line to work.
				headerMap.put("action", 1);
				
				String psd = MD5Util.md5To16(pswd);
				// Initial capacity 5 is only a sizing hint for the three entries; the HashMap
				// grows if more are added.
				Map<String, Object> paramMap = new HashMap<String, Object>(5);
				paramMap.put("mobile", acot);
				paramMap.put("password", psd);
				paramMap.put("vercode", vercode);
				String resp;
				try {
					resp = HttpUtil.requestByPost(context, HConst.protocol_url.concat("user/login.do"), headerMap, paramMap);
					// The numbered log tags show which exit the task took, for example e9 for
					// success and e5 for a server error that has a description.
					LogUtils.d("---->login res:"+resp);
				} catch (ConnectTimeoutException timeoutException) {
					timeoutException.printStackTrace();
					LogUtils.d("----->e1:"+timeoutException);
					if (listener != null) {
						listener.onError(HConst.falg_what_net_work_timeout, "");
					}
					return;
				} catch (ConnectException ce) {
					LogUtils.d("----->e2:"+ce);
					ce.printStackTrace();
					if (listener != null) {
						listener.onError(HConst.falg_what_net_work_connect_err, "");
					}
					return;
				} catch(Exception e) {
					LogUtils.d("----->e3:"+e);
					e.printStackTrace();
					if (listener != null) {
						listener.onError(HConst.falg_what_net_work_exception, "");
					}
					return;
				}
				if (resp == null || "".equals(resp)) {
					LogUtils.d("----->e10:");
					if (listener != null) {
						listener.onError(HConst.falg_what_net_work_response_failed, "");
					}
					return;
				}
				try {
					rspJsonBody = new JSONObject(resp);
				} catch (JSONException e) {
					LogUtils.d("----->e4:"+e);
					if (listener != null) {
						listener.onError(HConst.falg_what_net_work_json_parse_err, "");
					}
					return;
				}

				// On a failed head, the server's errcode and desc go to onError. The extra catch
				// of Exception only logs and prints, so a non-JSON failure while reading the error
				// object ends the task without any listener callback.
				if (!ParseResponseHead.parseHead(rspJsonBody)) {
					if (listener != null){
						try {
							ResponseHeadErr err = ResponseHeadErr.getObj(rspJsonBody);
							if (err != null) {
								LogUtils.d("----->e5:");
								listener.onError(err.mErrcode, err.mDesc);
							} else {
								LogUtils.d("----->e6:");
								listener.onError(HConst.falg_what_net_work_json_parse_err, "");
							}
						} catch (JSONException e) {
							LogUtils.d("----->e7:");
							listener.onError(HConst.falg_what_net_work_json_parse_err, "");
						} catch(Exception e) {
							LogUtils.d("----->e8:");
							e.printStackTrace();
						}
					}
				} else {
					LogUtils.d("----->e9:");
					if (listener != null) {
						// The caller receives the full parsed body, head included, and reads
						// whatever account fields it needs from it.
						listener.onFinish(rspJsonBody);
					}
				}
			}
		});
	}

	/**
	 * Requests a tourist account with an empty form. It shares ActionLoginListener, so success
	 * also delivers the full parsed response.
	 */
	public static void ActionTouristLogin(final Context context, final ActionLoginListener listener) {
		TaskManagerFactory.createParserTaskManager().addTask(new ITask() {
			@Override
			public void onTaskNumChanged(int taskNum) {
			}

			@Override
			public void execute() {
				JSONObject rspJsonBody;
				// No action header is added here, which is the only header difference from
				// ActionLogin.
				Map<String, Object> headerMap = ProtocolHead.GetProtocolLoginHead(context);

				Map<String, Object> paramMap = new HashMap<String, Object>(5);
				String resp;
				try {
					resp = HttpUtil.requestByPost(context, HConst.protocol_url.concat("user/createTourist.do"), headerMap, paramMap);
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
	 * Shared by both login calls. ercode is either an HConst falg_ code or the server's errcode,
	 * and desc is empty except when the server supplied a description.
	 */
	public interface ActionLoginListener {
		public void onError(int ercode, String desc);
		public void onFinish(JSONObject jsonBody);
	}
}
