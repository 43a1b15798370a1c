/*
 * Loads one group's basic information by gid on a new background thread and returns it through
 * GroupSimpleInfoListener. The body is not passed through ParseResponseHead; it goes straight to
 * GroupSimpleInfo.newInstance, and a null model counts as a parse error.
 */
package com.soltelor.app.model.protocol;

import android.content.Context;

import com.soltelor.app.config.HConst;
import com.soltelor.app.model.data.group.GroupSimpleInfo;

import java.net.ConnectException;
import java.util.Map;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONException;
import org.json.JSONObject;

/***
 * 获取小组基本信息
 *
 */
public class ProtocolGroupSimpleInfo {

	/**
	 * Every listener call happens on the new thread, not the caller's, so UI work in the callbacks
	 * must be posted back by the receiver.
	 */
	public static void getGroupSimpleInfo(final Context context,final int gid,
			final GroupSimpleInfoListener listener) {

		Thread thread = new Thread(new Runnable() {
					@Override
					public void run() {

						Map<String, Object> headerMap = ProtocolHead
								.GetProtocolHead(context);
						// 接口URL组装
						String url = HConst.protocol_url + "group/info.do?gid="
								+ gid;
						String json = null;
						try {
							json = HttpUtil.requestByGet(context, url, headerMap);
							// Only null counts as no response here; an empty string goes on to new
							// JSONObject, throws JSONException and is reported as json_parse_err.
							if (json == null) {
								if (listener != null) {
									listener.onError(HConst.falg_what_net_work_response_failed, "");
								}
							} else {
								JSONObject js = new JSONObject(json);
								GroupSimpleInfo group = GroupSimpleInfo.newInstance(js);
								if ( group != null) {
									// 回调
									if ( listener != null) {
										listener.onFinish(group);
									} 
								} else {
									if (listener != null)
										listener.onError(HConst.falg_what_net_work_json_parse_err, "");
								}
							}
						} catch (ConnectTimeoutException e) {// 请求超时
							e.printStackTrace();
							if (listener != null) {
								listener.onError(HConst.falg_what_net_work_timeout, "");
							}
						} catch (ConnectException e) {// 没有连上网络
							e.printStackTrace();
							if (listener != null) {
								listener.onError(HConst.falg_what_net_work_connect_err, "");
							}
						} catch (JSONException e) {// 数据解析异常
							e.printStackTrace();
							if (listener != null) {
								listener.onError(HConst.falg_what_net_work_json_parse_err, "");
							}
						} catch (Exception e) {// 请求异常
							// Any other exception, including one thrown from a listener callback
							// inside the try, is reported as json_parse_err without printing the
							// stack trace.
							if (listener != null) {
								listener.onError(HConst.falg_what_net_work_json_parse_err, "");
							}
						} 
					}
				});
		
		// The thread is started and not kept, so the call returns at once and cannot be cancelled
		// or joined.
		thread.start();
	}

	public interface GroupSimpleInfoListener {
		public void onError(int errCode, String errDesc);

		public void onFinish(GroupSimpleInfo group);
	}
}
