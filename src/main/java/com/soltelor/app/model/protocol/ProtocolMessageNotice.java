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
					LogUtils.d("old Notice:"+resp);
					if (resp == null) {
						if (listener != null) {
							listener.onError(104, "");
						}
						return;
					}
					JSONObject resJson = new JSONObject(resp);
					NoticeModel nm = NoticeModel.getInstance(resJson);
					if (nm == null) {
						if (listener != null) {
							listener.onError(106, "");
						}
					} else {
						if (listener != null) {
							listener.onFinish(nm);
						}
					}
				} catch (ConnectTimeoutException timeoutException) {
					timeoutException.printStackTrace();
					if (listener != null) {
						listener.onError(101, "");
					}
				} catch (ConnectException ce) {
					ce.printStackTrace();
					if (listener != null) {
						listener.onError(102, "");
					}
				} catch (JSONException e) {
					e.printStackTrace();
					if (listener != null) {
						listener.onError(106, "");
					}
				}catch (Exception e) {
					e.printStackTrace();
					if (listener != null) {
						listener.onError(106, "");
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
