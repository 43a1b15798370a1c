/*
 * Fetches one page of weight records with a GET to health/recordList.do and delivers the parsed
 * DataWeightRecord to the listener as a Serializable. The request runs inside a task queued on the
 * parser task manager, so ActionGetWeightRecordList returns at once. Failures are mapped as in
 * ProtocolWeightRecord: a transport exception, an empty body, unparsable JSON and a rejected
 * response head each produce a distinct HConst code, or the server's own errcode and desc.
 */
package com.soltelor.app.model.protocol;

import android.content.Context;

import com.soltelor.app.config.HConst;
import com.soltelor.app.model.data.tools.DataWeightRecord;
import com.soltelor.app.model.protocol.data.ResponseHeadErr;
import com.soltelor.app.model.transaction.ITask;
import com.soltelor.app.model.transaction.TaskManagerFactory;

import java.io.Serializable;
import java.net.ConnectException;
import java.util.Map;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONException;
import org.json.JSONObject;

public class ProtocolWeightRecordListGet {
	public interface WeightRecordListGetListener {
		public void onFinish(Serializable obj);

		public void onError(int error, String desc);
	}


	public static void ActionGetWeightRecordList(final Context context,
                                                 final int maxid,final int num,
                                                 final WeightRecordListGetListener listener) {
		ITask task = new ITask() {

			@Override
			public void onTaskNumChanged(int taskNum) {

			}

			@Override
			public void execute() {
				final Map<String, Object> headerMap = ProtocolHead
						.GetProtocolHead(context);
				String rspret = null;
				try {
					// num and maxid are ints appended without encoding; for example num=20 and
					// maxid=0 give .../health/recordList.do?num=20&maxid=0, and the header map is
					// sent alongside.
					rspret = HttpUtil.requestByGet(context, HConst.protocol_url
                            .concat("health/recordList.do")+"?num="+num+"&maxid="+maxid, headerMap);
				} catch (ConnectTimeoutException e) {
					e.printStackTrace();
					if (listener != null) {
						listener.onError(HConst.falg_what_net_work_timeout, "");
					}
					return;
				} catch (ConnectException e) {
					e.printStackTrace();
					if (listener != null) {
						listener.onError(HConst.falg_what_net_work_connect_err, "");
					}
					return;
				} catch (Exception e) {
					e.printStackTrace();
					if (listener != null) {
						listener.onError(HConst.falg_what_net_work_exception, "");
					}
					return;
				}

				// Only a non-empty body is parsed; null and an empty string are both reported with
				// the response-failed code.
				if (rspret == null || "".equals(rspret)) {
					if (listener != null) {
						listener.onError(HConst.falg_what_net_work_response_failed, "");
					}
					return;
				}
				JSONObject jo1 = null;
				try {
					jo1 = new JSONObject(rspret);
				} catch (JSONException e) {
					if (listener != null) {
						listener.onError(HConst.falg_what_net_work_json_parse_err, "");
					}
					return;
				}
				// Only a response whose head parseHead accepts reaches
				// DataWeightRecord.getInstance, and the object it returns is passed to onFinish as
				// is.
				if (!ParseResponseHead.parseHead(jo1)) {
					if (listener != null) {
						try {
							ResponseHeadErr err = ResponseHeadErr.getObj(jo1);
							if (err != null) {
								listener.onError(err.mErrcode, err.mDesc);
							} else {
                                listener.onError(HConst.falg_what_net_work_json_parse_err, "");
							}
						} catch (JSONException e) {
							listener.onError(HConst.falg_what_net_work_json_parse_err, "");
						}
					}
					return;
				}

                DataWeightRecord data = DataWeightRecord.getInstance(jo1);
				if (listener != null) {
                    listener.onFinish(data);
                }

				return;

			}
		};
		TaskManagerFactory.createParserTaskManager().addTask(task);
	}
}
