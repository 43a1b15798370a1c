/*
 * Sends a group placard text to the server with a GET and reports only success or failure. It runs
 * as an ITask on the parser task manager; content is joined directly onto the query string, and
 * the response head alone decides between onFinish and onError.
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

public class ProtocolGroupUpgrade {
	/**
	 * content is appended as given with no encoding step in this code, so characters that are
	 * special in a URL reach HttpUtil unchanged.
	 */
	public static void ActionGroupUpgrade(final Context context,final String content, final GroupUpgradeListener listener) {

		TaskManagerFactory.createParserTaskManager().addTask(new ITask() {
			@Override
			public void onTaskNumChanged(int taskNum) {

			}

			@Override
			public void execute() {
				// mcontext is only another name for the captured context and is used for both the
				// headers and the request.
				final Context mcontext = context;
				Map<String, Object> headerMap = ProtocolHead.GetProtocolHead(mcontext);
				// 接口URL组装
				String url = HConst.protocol_url
						+ "group/updatePlacard.do?content="+content;
				String json = null;
				try {
					json = HttpUtil.requestByGet(mcontext, url, headerMap);
				} catch (ConnectTimeoutException e) {// 请求超时
					e.printStackTrace();
					if (listener != null) {
						listener.onError(HConst.falg_what_net_work_timeout, "");
					}
					return;
				} catch (ConnectException e) {// 没有连上网络
					e.printStackTrace();
					if (listener != null) {
						listener.onError(HConst.falg_what_net_work_connect_err, "");
					}
					return;
				} catch (Exception e) {// 请求异常
					e.printStackTrace();
					if (listener != null) {
						listener.onError(HConst.falg_what_net_work_exception, "");
					}
					return;
				}

				// 判断接口返回结果
				if (json != null && !"".equals(json)) {
					JSONObject rspJsonBody = null;
					try {
						rspJsonBody = new JSONObject(json);
					} catch (JSONException e1) {
						listener.onError(HConst.falg_what_net_work_json_parse_err, "");
						return;
					}

					// A rejected head gives the server's code and description, or json_parse_err
					// when the error object is null or cannot be read.
					if (!ParseResponseHead.parseHead(rspJsonBody)) {
						if (listener != null) {
							try {
								ResponseHeadErr res = ResponseHeadErr.getObj(rspJsonBody);
								if (res != null)
									listener.onError(res.mErrcode, res.mDesc);
								else
									listener.onError(HConst.falg_what_net_work_json_parse_err, "");
							} catch (JSONException e) {
								listener.onError(HConst.falg_what_net_work_json_parse_err, "");
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					} else {
						if (listener != null) {
							// No response fields are read on success.
							listener.onFinish();
						}
					}
				} else {
					if (listener != null) {
						listener.onError(HConst.falg_what_net_work_response_failed, "");
					}
				}
			}

		});
	}

	/**
	 * onError receives either an HConst network code or the server's error code, in the same int
	 * parameter.
	 */
	public interface GroupUpgradeListener {
		public void onError(int errCode, String errDesc);

		public void onFinish();

	}
}
