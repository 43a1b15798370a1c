/*
 * Sends pid and sign to posts/praise.do on a fresh background thread and reports the result,
 * including the server's score, through LikeTrendsListener. The checks run in order: connection
 * errors, empty body, JSON parsing, then ParseResponseHead.parseHead. An outer catch turns any
 * other exception into falg_what_net_work_response_failed.
 */
package com.soltelor.app.model.protocol;

import android.content.Context;
import android.text.TextUtils;

import com.soltelor.app.config.HConst;
import com.soltelor.app.model.protocol.data.ResponseHeadErr;

import java.net.ConnectException;
import java.util.Map;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONException;
import org.json.JSONObject;

public class ProtocolLikeTrends {
	public static void likeTrends(final Context context, final int pid, final int sign, final LikeTrendsListener listener) {
		// This method starts its own thread instead of using the task manager, so every listener
		// callback runs on that thread and the caller must post any UI work back itself.
		new Thread(new Runnable(){
			public void run() {
				try {
					JSONObject rspJsonBody;
					
					Map<String, Object> headerMap = ProtocolHead.GetProtocolHead(context);
					String resp = null;
					// Only timeout and connect failures are caught here. Any other exception from
					// the request reaches the outer catch and is reported as response_failed, not
					// as a generic network exception.
					try {
						resp = HttpUtil.requestByGet(context, HConst.protocol_url.concat("posts/praise.do?pid="+pid+"&sign="+sign), headerMap);
					} catch (ConnectTimeoutException timeoutException) {
						if (listener != null) {
							listener.onError(HConst.falg_what_net_work_timeout, "");
						}
						return;
					} catch (ConnectException ce) {
						if (listener != null) {
							listener.onError(HConst.falg_what_net_work_connect_err, "");
						}
						return;
					}

					if (TextUtils.isEmpty(resp)) {
						if (listener != null) {
							listener.onError(HConst.falg_what_net_work_response_failed, "");
						}
						return;
					}
					try {
						rspJsonBody = new JSONObject(resp);
					} catch (JSONException e) {
						e.printStackTrace();
						if (listener != null) {
							listener.onError(HConst.falg_what_net_work_json_parse_err, "");
						}
						return;
					}

					if (!ParseResponseHead.parseHead(rspJsonBody)) {
						if (listener != null) {
							try {
								ResponseHeadErr err = ResponseHeadErr.getObj(rspJsonBody);
								if (err == null) {
									listener.onError(HConst.falg_what_net_work_json_parse_err, "");
								} else {
									// The server's own errcode is passed through here, whereas the
									// join calls report falg_server_msg.
									listener.onError(err.mErrcode, err.mDesc);
								}
							} catch (JSONException e) {
								if (listener != null) {
									listener.onError(HConst.falg_what_net_work_json_parse_err, "");
								}
							}
						}
					} else {
						if (listener != null) {
							// optInt yields 0 when score is absent or not numeric, so a success
							// without a score reports 0.
							int score = rspJsonBody.optInt("score");
							listener.onFinish(pid, sign, score);
						}
					}
				} catch (Exception e) {
					if (listener != null) {
						listener.onError(HConst.falg_what_net_work_response_failed, "");
					}
				}
			}
		}).start();
	}
	
	public interface LikeTrendsListener {
		public void onError(int ercode, String desc);
		public void onFinish(int pid, int sign, int score);
	}
}
