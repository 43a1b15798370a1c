/*
 * Sends a validation request to the server that carries nothing but what
 * ProtocolHead.GetProtocolHead puts in the headers. The request runs as an ITask on the parser
 * task manager. It makes a GET to user/validate.do and parses the reply as JSON. ParseResponseHead
 * then decides between an empty onFinish and onError with the server's errcode and desc. Network
 * failures, empty replies and parse failures produce HConst codes instead.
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

public class ProtocolVeriLoginInfo {

    /**
     * onFinish carries no data, because a successful head is the whole answer. onError gets an
     * HConst code with an empty string, or the server's errcode and desc.
     */
    public interface VeriLoginInfoListener {
        public void onFinish();

        public void onError(int errorcode, String errorString);
    }

    /**
     * Shares its name with the method in ProtocolVericodeGet, but takes no phone or type and adds
     * no query parameters.
     */
    public static void ActionVericodeGet(final Context context, final VeriLoginInfoListener listener) {
        TaskManagerFactory.createParserTaskManager().addTask(new ITask() {
            @Override
            public void execute() {
                Map<String, Object> headerMap = ProtocolHead.GetProtocolHead(context);
                
                String rspStr = null;
                try {
                    rspStr = HttpUtil.requestByGet(context, HConst.protocol_url.concat("user/validate.do"),
                            headerMap);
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
                }catch (Exception e) {
                    e.printStackTrace();
                    if (listener != null) {
                        listener.onError(HConst.falg_what_net_work_exception, "");
                    }
                    return;
                }
                // Both null and "" count as no response and become response_failed.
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
                    // Nothing beyond the head is read on success.
                    if (ParseResponseHead.parseHead(rspJsonBody)) {
                        if (listener != null) {
                            listener.onFinish();
                        }
                    } else {
                        if (listener != null) {
                            try {
                                ResponseHeadErr error = ResponseHeadErr.getObj(rspJsonBody);
                                // A null error object falls back to the generic parse-error code.
                                if (error != null) {
                                    listener.onError(error.mErrcode, error.mDesc);
                                } else {
                                    listener.onError(HConst.falg_what_net_work_json_parse_err, "");
                                }
                            } catch (JSONException e) {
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

            // Task-count changes are ignored; only execute matters here.
            @Override
            public void onTaskNumChanged(int taskNum) {
            }
        });
    }
}
