/*
 * Sends a phone number and a type to the server's validateMobile endpoint. The work runs as an
 * ITask queued on the parser task manager. The task URL-encodes phone and type, adds an sid from
 * SystemUtils.getLocalMacAddressFromIp, sends a GET with the protocol headers and parses the JSON
 * reply. On an accepted head the ResponseHeadOK object goes to onFinish. Otherwise the server's
 * error or a local HConst code goes to onError.
 */
package com.soltelor.app.model.protocol;

import android.content.Context;

import com.soltelor.app.config.HConst;
import com.soltelor.app.model.protocol.data.ResponseHeadErr;
import com.soltelor.app.model.protocol.data.ResponseHeadOK;
import com.soltelor.app.model.transaction.ITask;
import com.soltelor.app.model.transaction.TaskManagerFactory;
import com.soltelor.app.utils.SystemUtils;
import com.lidroid.xutils.util.LogUtils;

import java.io.Serializable;
import java.net.ConnectException;
import java.net.URLEncoder;
import java.util.Map;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONException;
import org.json.JSONObject;

public class ProtocolVericodeGet {

    /**
     * onFinish receives a ResponseHeadOK typed as Serializable. onError gets an HConst code with
     * an empty string, or the server's errcode and desc.
     */
    public interface VericodeGetListener {
        public void onFinish(Serializable data);

        public void onError(int errorcode, String errorString);
    }

    /**
     * phone and type must be non-null. URLEncoder.encode throws on null, and that exception lands
     * in the general catch as net_work_exception.
     */
    public static void ActionVericodeGet(final Context context, final String phone,
            final String type, final VericodeGetListener listener) {
        TaskManagerFactory.createParserTaskManager().addTask(new ITask() {
            @Override
            public void execute() {
                Map<String, Object> headerMap = ProtocolHead.GetProtocolHead(context);
                
                String rspStr = null;
                try {
                    // Encoding example: phone "+1 555" becomes %2B1+555, because URLEncoder turns
                    // + into %2B and a space into +. Naming the charset as a string makes
                    // UnsupportedEncodingException a checked exception, which the general catch
                    // below handles.
                    rspStr = HttpUtil.requestByGet(context, HConst.protocol_url
                            .concat("user/validateMobile.do?mobile=" + URLEncoder.encode(phone, "UTF-8")
                                    + "&type=" + URLEncoder.encode(type, "UTF-8")
                                    + "&sid=" + SystemUtils.getLocalMacAddressFromIp(context)), headerMap);
                    LogUtils.d("------>validateMobile:"+rspStr);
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
                    if (ParseResponseHead.parseHead(rspJsonBody)) {
                        if (listener != null) {
                            try {
                                // ResponseHeadOK.getObj parses the success head from the body that
                                // parseHead just accepted.
                                listener.onFinish(ResponseHeadOK.getObj(rspJsonBody));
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
