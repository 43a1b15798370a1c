/*
 * Fetches notice data from user/oldNotice.do on a new background thread and turns it into a
 * NoticeModel for NoticeGetListener, whose callbacks run on that thread. There is no response-head
 * check; NoticeModel.getInstance decides whether the JSON is usable, and a null result is reported
 * as a parse error.
 */
package com.soltelor.app.model.protocol;

import android.content.Context;

import com.soltelor.app.config.HConst;
import com.soltelor.app.model.data.news.NoticeModel;
import com.lidroid.xutils.util.LogUtils;

import java.net.ConnectException;
import java.util.Map;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONException;
import org.json.JSONObject;

public class ProtocolMessageNotice {
	public static void getNoticeInfo(final Context context, final NoticeGetListener listener) {
		
		new Thread(new Runnable() {
			public void run() {
				Map<String, Object> headerMap = ProtocolHead.GetProtocolHead(context);
				try {
					String resp = HttpUtil.requestByGet(context,
							HConst.protocol_url.concat("user/oldNotice.do"),
							headerMap);
					// The raw body is logged before the null check, so a null response still shows
					// up in the log as "old Notice:null".
					LogUtils.d("old Notice:"+resp);
					// Only null is rejected here. An empty body makes new JSONObject throw and
					// ends in the JSONException branch.
					if (resp == null) {
						if (listener != null) {
							listener.onError(HConst.falg_what_net_work_response_failed, "");
						}
						return;
					}
					JSONObject resJson = new JSONObject(resp);
					NoticeModel nm = NoticeModel.getInstance(resJson);
					if (nm == null) {
						if (listener != null) {
							listener.onError(HConst.falg_what_net_work_json_parse_err, "");
						}
					} else {
						if (listener != null) {
							listener.onFinish(nm);
						}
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
					e.printStackTrace();
					if (listener != null) {
						listener.onError(HConst.falg_what_net_work_json_parse_err, "");
					}
				}
				
			}
		}).start();
	}

	public interface NoticeGetListener {
		public void onError(int ercode, String desc);

		public void onFinish(NoticeModel nm);
	}
}
