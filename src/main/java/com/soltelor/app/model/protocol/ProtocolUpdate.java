/*
 * Asks the server whether a newer app version exists for the given version string. The work is
 * added as an ITask to the parser task manager. It sends a GET with the protocol headers and
 * parses the JSON reply. On a successful head it turns the body into a ResponseUpdateInfo and
 * hands it to onFinish. Timeouts, connect failures, empty replies, bad JSON and rejected heads
 * each map to their own onError code. No state is shared between calls.
 */
package com.soltelor.app.model.protocol;

import android.content.Context;

import com.soltelor.app.config.HConst;
import com.soltelor.app.model.protocol.data.ResponseHeadErr;
import com.soltelor.app.model.protocol.data.ResponseUpdateInfo;
import com.soltelor.app.model.transaction.ITask;
import com.soltelor.app.model.transaction.TaskManagerFactory;
import com.lidroid.xutils.util.LogUtils;

import java.io.Serializable;
import java.net.ConnectException;
import java.util.Map;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONException;
import org.json.JSONObject;

public class ProtocolUpdate {
    /**
     * onFinish receives the ResponseUpdateInfo typed as Serializable, so callers cast it back.
     * onError gets an HConst code with an empty string for local failures, or the server's errcode
     * and desc.
     */
    public interface UpdateCheckListener {
        public void onFinish(Serializable data);
        public void onError(int errorcode, String errorString);
    }

    /**
     * Only queues the task and returns. version is appended as given, so "1.2" requests
     * version/new.do?v=1.2. A null listener is tolerated on every path.
     */
    public static void ActionUpdateCheck(final Context context, final String version,
            final UpdateCheckListener listener) {
        TaskManagerFactory.createParserTaskManager().addTask(new ITask() {
            @Override
            public void execute() {
                Map<String, Object> headerMap = ProtocolHead.GetProtocolHead(context);

                String rspStr = null;
                try {
                    rspStr = HttpUtil.requestByGet(context, HConst.protocol_url.concat("version/new.do?v=" + version),
                            headerMap);
                    LogUtils.d("update:" + rspStr);
                } catch (ConnectTimeoutException e) {
                    e.printStackTrace();
                    if (listener != null) {
                        listener.onError(HConst.falg_what_net_work_timeout, "");
                    }
                    return;
                } catch (ConnectException e1) {
                    e1.printStackTrace();
                    if (listener != null) {
                        listener.onError(HConst.falg_what_net_work_connect_err, "");
                    }
                    return;
                }
                // Both null and the empty string count as no response and become response_failed.
                if (rspStr != null && !"".equals(rspStr)) {
                    JSONObject rspJsonBody = null;
                    try {
                        rspJsonBody = new JSONObject(rspStr);
                    } catch (JSONException e) {
                        if (listener != null) {
                            listener.onError(HConst.falg_what_net_work_json_parse_err, "");
                        }
                        return;
                    }
                    if (ParseResponseHead.parseHead(rspJsonBody)) {
                        if (listener != null) {
                            // Besides a JSONException from ResponseUpdateInfo.getObj, any other
                            // exception here becomes a parse-error callback. That includes an
                            // unchecked one thrown from inside onFinish, so the listener can then
                            // see onError after onFinish.
                            try {
                                listener.onFinish(ResponseUpdateInfo.getObj(rspJsonBody));
                            } catch (JSONException e) {
                                listener.onError(HConst.falg_what_net_work_json_parse_err, "");
                            } catch (Exception exception) {
                                exception.printStackTrace();
                                listener.onError(HConst.falg_what_net_work_json_parse_err, "");
                            }
                        }
                    } else {
                        if (listener != null) {
                            try {
                                ResponseHeadErr error = ResponseHeadErr.getObj(rspJsonBody);
                                // A null error object falls back to the generic parse-error code,
                                // so the caller still gets a callback.
                                if (error != null) {
                                    listener.onError(error.mErrcode, error.mDesc);
                                } else {
                                    listener.onError(HConst.falg_what_net_work_json_parse_err, "");
                                }
                            } catch (Exception e) {
                                listener.onError(HConst.falg_what_net_work_json_parse_err, "");
                            }
                        }
                    }
                } else {
                    if (listener != null) {
                        listener.onError(HConst.falg_what_net_work_response_failed, "");
                    }
                }
            }

            // Task-count changes are ignored; only execute matters for this request.
            @Override
            public void onTaskNumChanged(int taskNum) {
            }
        });
    }
}
