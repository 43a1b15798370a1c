/*
 * Changes a group's status by sending gid and status as query parameters on a GET to
 * group/updateStatus.do, run as an ITask on the parser task manager. The checks run in a fixed
 * order: transport exception, empty reply, JSON parse, then the response head. Each failure
 * reports one onError and returns. A head that passes triggers onFinish with no data from the
 * reply.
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

public class ProtocolGroupInviteSwitchSet {
	/**
	 * gid and status are ints, so they are joined into the query with no encoding, and status is
	 * sent as given with no range check.
	 */
	public static void ActionGroupClose(final Context context, final int gid, final int status, final GroupGroupInviteSwitchListener listener) {
		TaskManagerFactory.createParserTaskManager().addTask(new ITask() {
			@Override
			public void onTaskNumChanged(int i) {

			}

			@Override
			public void execute() {
				Map<String, Object> head = ProtocolHead.GetProtocolHead(context);
				String requestUrl = HConst.protocol_url.concat("group/updateStatus.do?gid=" + gid + "&status="+ status);

				String responseJsonStr = null;
				JSONObject rspJsonBody;
				try {
					responseJsonStr = HttpUtil.requestByGet(context, requestUrl, head);

				} catch (ConnectTimeoutException ce) {
					ce.printStackTrace();
					if (null != listener) {
						listener.onError(HConst.falg_what_net_work_timeout, "");
					}

					return;

				} catch (ConnectException e) {
					e.printStackTrace();
					if (null != listener) {
						listener.onError(HConst.falg_what_net_work_connect_err, "");
					}

					return;

				} catch (Exception ecz) {
					ecz.printStackTrace();
					if (null != listener) {
						listener.onError(HConst.falg_what_net_work_exception, "");
					}

					return;
				}

				if (null == responseJsonStr || "".equals(responseJsonStr)) {
					if (null != listener) {
						listener.onError(HConst.falg_what_net_work_response_failed, "");
					}
					return;
				}

				try {
					rspJsonBody = new JSONObject(responseJsonStr);

				} catch (JSONException ee) {
					if (null != listener) {
						listener.onError(HConst.falg_what_net_work_json_parse_err, "");
					}
					return;
				}

				// A false result from parseHead leads to the server's error code and description,
				// or to the parse error code when ResponseHeadErr cannot be built.
				if (!ParseResponseHead.parseHead(rspJsonBody)) {
					if (null != listener) {
						try {
							ResponseHeadErr errHead = ResponseHeadErr.getObj(rspJsonBody);
							if(null != errHead) {
								listener.onError(errHead.mErrcode, errHead.mDesc);

							}else{
								listener.onError(HConst.falg_what_net_work_json_parse_err, "");
							}

						} catch (JSONException e) {
							listener.onError(HConst.falg_what_net_work_json_parse_err, "");
						}catch (Exception ee){
							ee.printStackTrace();
						}
					}

				} else {
					if (null != listener) {
						listener.onFinish();
					}

				}

			}
		});
	}

	/**
	 * Both callbacks run inside execute; a null listener drops every outcome.
	 */
	public interface GroupGroupInviteSwitchListener{

		void onFinish();

		void onError(int code, String desc);

	}

}
