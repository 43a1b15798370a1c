/*
 * Fetches a status and URL from mall/drug.do on a new background thread and passes them to
 * MallDrugGetListener, whose callbacks run on that thread. The body is read directly with no
 * response-head check, and url is read only when status is nonzero.
 */
package com.soltelor.app.model.protocol;

import android.content.Context;

import com.soltelor.app.config.HConst;

import java.net.ConnectException;
import java.util.Map;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONException;
import org.json.JSONObject;

public class ProtocolMallDrugGet {
	public static void getMallDrugUrl(final Context context, final MallDrugGetListener listener) {
		
		new Thread(new Runnable() {
			public void run() {
				Map<String, Object> headerMap = ProtocolHead.GetProtocolHead(context);
				try {
					String resp = HttpUtil.requestByGet(context,
							HConst.protocol_url.concat("mall/drug.do"),
							headerMap);
					// Only null is rejected here. An empty body falls through to new JSONObject,
					// which throws, and is reported as a JSON parse error.
					if (resp == null) {
						if (listener != null) {
							listener.onError(HConst.falg_what_net_work_response_failed, "");
						}
						return;
					}

					JSONObject resJson = new JSONObject(resp);
					// A missing status defaults to 0, and with status 0 the url stays empty. For
					// example, {"status":1,"url":"x"} gives onFinish(1, "x"), while {"url":"x"}
					// gives onFinish(0, "").
					int status = resJson.optInt("status", 0);
					String url = "";
					if (status != 0) {
						url = resJson.optString("url");
					}
					if (listener != null) {
						listener.onFinish(status, url);
					}
				} catch (ConnectTimeoutException timeoutException) {
					timeoutException.printStackTrace();
					if (listener != null) {
						listener.onError(HConst.falg_what_net_work_timeout, "");
					}
				} catch (ConnectException ce) {
					ce.printStackTrace();
					if (listener != null) {
						listener.onError(HConst.falg_what_net_work_connect_err, "");
					}
				} catch (JSONException e) {
					e.printStackTrace();
					if (listener != null) {
						listener.onError(HConst.falg_what_net_work_json_parse_err, "");
					}
				}catch (Exception e) {
					if (listener != null) {
						listener.onError(HConst.falg_what_net_work_json_parse_err, "");
					}
				}
			}
		}).start();
	}

	public interface MallDrugGetListener {
		public void onError(int ercode, String desc);
		public void onFinish(int status, String url);
	}
}
