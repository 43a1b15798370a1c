/*
 * Sends a group update as a POST and reports only success or failure. The request runs as an ITask
 * on the parser task manager; the caller's map becomes the POST parameters, and an accepted
 * response head is all the listener learns, since no body data is read on success.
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

public class ProtocolGroupUpdate {
	/**
	 * rawParam is captured and read later when the task runs, so the caller should not change the
	 * map after this call.
	 */
	public static void UpdateGroup(final Context context,final Map<String, Object> rawParam,
			final GroupUpdateListener listener) {

		TaskManagerFactory.createParserTaskManager().addTask(new ITask() {
            @Override
            public void onTaskNumChanged(int taskNum) {
            }

            @Override
            public void execute() {

				Map<String, Object> headerMap = ProtocolHead.GetProtocolHead(context);
                // 接口URL组装
				String url = HConst.protocol_url + "group/update.do";
				
                String json = null;
                try {
                    // The POST carries the shared protocol headers plus rawParam as its
                    // parameters.
                    json = HttpUtil.requestByPost(context, url,headerMap,rawParam);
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

                    // parseHead decides success: false turns the body into an error report, true
                    // calls onFinish.
                    if (!ParseResponseHead.parseHead(rspJsonBody)) {
                        if (listener != null) {
                            try {
                                // The server's code and description are forwarded as they are; a
                                // null error object or a JSONException gives json_parse_err
                                // instead.
                                ResponseHeadErr res = ResponseHeadErr.getObj(rspJsonBody);
                                if (res != null)
                                    listener.onError(res.mErrcode, res.mDesc);
                                else
                                    listener.onError(HConst.falg_what_net_work_json_parse_err, "");
                            } catch (JSONException e) {
                                listener.onError(HConst.falg_what_net_work_json_parse_err, "");
                            } catch (Exception e) {
                                // Any other exception here is only printed, leaving the listener
                                // without a callback.
                                e.printStackTrace();
                            }
                        }
                    } else {
                        if (listener != null) {
							// Success carries no data, so the caller has to refresh the group on
							// its own to see the new values.
							listener.onFinish();
                        }
                    }
                } else {
                    // A null or empty body is reported as response_failed.
                    if (listener != null) {
                        listener.onError(HConst.falg_what_net_work_response_failed, "");
                    }
                }
            }

        });
	}
	
	/**
	 * onFinish has no arguments because this endpoint returns nothing the client reads on success.
	 */
	public interface GroupUpdateListener {
		public void onError(int errCode, String errDesc);

		public void onFinish();

	}
}
