/*
 * Deletes a post by id on a new background thread with a GET to posts/del.do and reports through
 * DeleteTrendsListener. The steps run in order and each failure returns early: network errors, an
 * empty body, unparseable JSON, then a header that parseHead rejects, whose server code and
 * description are passed on. onFinish receives the same pid that was sent.
 */
package com.soltelor.app.model.protocol;

import android.content.Context;
import android.text.TextUtils;

import com.soltelor.app.config.HConst;
import com.soltelor.app.model.protocol.data.ResponseHeadErr;
import com.lidroid.xutils.util.LogUtils;

import java.net.ConnectException;
import java.util.Map;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONException;
import org.json.JSONObject;

public class ProtocolDeleteTrends {
	
	
	
	/**
	 * 删除帖子的监听器回调
	 */
	public interface DeleteTrendsListener{
		
		/**
		 * 删除帖子成功后回调
		 * @param id 帖子ID
		 */
		public void onFinish(int id);
		
		/**
		 * 删除帖子失败回调
		 * @param error
		 * @param des
		 */
		public void onError(int error, String des);
	}
	

	/**
	 * 删除说说
	 * @param context
	 * @param pid 帖子ID
	 * @param listener
	 * @throws JSONException
	 */
	public static void deleteTrends(
			final Context context,
			final int pid,
			final DeleteTrendsListener listener) throws JSONException{
		
		
		// The method returns as soon as the thread starts; the throws JSONException in its
		// signature still makes callers catch or declare it.
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				
				Map<String, Object> headerMap = ProtocolHead
						.GetProtocolHead(context);

				String jsonString = null;
				try {
					jsonString = HttpUtil.requestByGet(context, HConst.protocol_url.concat("posts/del.do?id="+pid), headerMap);
					LogUtils.d("del:" + jsonString + " pid:" + pid);
				}  catch (ConnectTimeoutException e) {
					if (listener != null) {
						listener.onError(HConst.falg_what_net_work_timeout, "");
					}
					return;
				} catch (ConnectException e) {
					if (listener != null) {
						listener.onError(HConst.falg_what_net_work_connect_err, "");
					}
					return;
				}

				// isEmpty treats a null body and an empty string alike.
				if (!TextUtils.isEmpty(jsonString)) {
					JSONObject rspJsonBody = null;
					try {
						rspJsonBody = new JSONObject(jsonString);
					} catch (JSONException e) {
						e.printStackTrace();
						if (listener != null) {
							listener.onError(HConst.falg_what_net_work_json_parse_err, "");
						}
						return;
					}

					boolean b = ParseResponseHead.parseHead(rspJsonBody);
					if (!b) {
						if (listener != null) {
							try {
								ResponseHeadErr rhe = ResponseHeadErr
										.getObj(rspJsonBody);
								// The server's error code is passed through in place of an HConst
								// code.
								listener.onError(rhe.mErrcode, rhe.mDesc);
							} catch (JSONException e) {
								if (listener != null) {
									listener.onError(HConst.falg_what_net_work_json_parse_err, "");
								}
							}
						}
					} else {

						if (listener != null) {
							listener.onFinish(pid);
						}
					}

				} else {
					if (listener != null) {
						listener.onError(HConst.falg_what_net_work_response_failed, "");
					}
				}
				
			}
		}).start();
			
		
	}
}
