/*
 * Uploads a piece of user feedback text to the server, tagged with the app's version. The work
 * runs as an ITask on the parser task manager. It builds the protocol headers, POSTs a single
 * content parameter and parses the JSON reply. When ParseResponseHead accepts the reply, the
 * server's success code and description go to onFinish. Timeouts, connect and other request
 * failures, empty replies, bad JSON and rejected heads go to onError with matching codes.
 */
package com.soltelor.app.model.protocol;

import android.content.Context;

import com.soltelor.app.config.HConst;
import com.soltelor.app.model.protocol.data.ResponseHeadErr;
import com.soltelor.app.model.protocol.data.ResponseHeadOK;
import com.soltelor.app.model.transaction.ITask;
import com.soltelor.app.model.transaction.TaskManagerFactory;
import com.soltelor.app.utils.SystemUtils;

import java.net.ConnectException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONException;
import org.json.JSONObject;

public class ProtocolUserSuggestion {

    /**
     * onFinish receives mCode and mDesc from the success head rather than a parsed object. onError
     * gets an HConst code with an empty string, or the server's errcode and desc.
     */
    public interface UserSuggestionListener {
        public void onFinish(int code, String desc);

        public void onError(int errorcode, String errorString);
    }

    /**
     * content is not checked before sending. It gets a version suffix, so "app freezes" is sent as
     * "app freezes v:" followed by SystemUtils.getVersion(context).
     */
    public static void ActionUserSuggestion(final Context context, final String content,
            final UserSuggestionListener listener) {
        TaskManagerFactory.createParserTaskManager().addTask(new ITask() {
            @Override
            public void execute() {
                Map<String, Object> headerMap = ProtocolHead.GetProtocolHead(context);
                // The capacity of 5 is just a starting size; only one entry is stored.
                Map<String, Object> requesParams = new HashMap<String, Object>(5);
                requesParams.put("content", content+" v:"+SystemUtils.getVersion(context));
                
                String rspStr = null;
                try {
                    rspStr = HttpUtil.requestByPost(context, HConst.protocol_url.concat("user/uploadSuggest.do"), headerMap,
                            requesParams);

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
                } catch (Exception e) {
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
                    if (ParseResponseHead.parseHead(rspJsonBody)) {
                        if (listener != null) {
                            try {
                                // ResponseHeadOK.getObj reads the success head from the same body
                                // that parseHead just accepted.
                                ResponseHeadOK result = ResponseHeadOK.getObj(rspJsonBody);
                                listener.onFinish(result.mCode, result.mDesc);
                            } catch (JSONException e) {
                                listener.onError(HConst.falg_what_net_work_json_parse_err, "");
                            } catch(Exception exception){
                                exception.printStackTrace();
                            }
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
