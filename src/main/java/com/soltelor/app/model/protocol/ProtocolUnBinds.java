/*
 * Asks the server to remove a binding of the given mtype and reports the outcome through
 * UnBindsListener. Each call starts its own new thread, which builds the protocol headers, sends a
 * GET, parses the reply as JSON and lets ParseResponseHead choose between onFinish and onError, so
 * both callbacks arrive on that background thread.
 */
package com.soltelor.app.model.protocol;

import android.content.Context;
import android.text.TextUtils;

import com.soltelor.app.config.HConst;
import com.soltelor.app.model.protocol.data.ResponseHeadErr;

import java.net.ConnectException;
import java.util.Map;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONException;
import org.json.JSONObject;

public class ProtocolUnBinds {

    /**
     * At most one of these fires per unBinds call; onError carries either a local HConst code with
     * an empty string or the server's errcode and description.
     */
    public interface UnBindsListener {
        public void onFinish();
        public void onError(int errorcode, String errorString);
    }
    
    /**
     * Returns as soon as the thread is started. A null listener is allowed and silences every
     * outcome. The type goes into the query exactly as passed, so "x" requests
     * other/unbind.do?mtype=x.
     */
    public static void unBinds(final Context context, final String type, final UnBindsListener listener)
            throws JSONException {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Map<String, Object> headerMap = ProtocolHead.GetProtocolHead(context);
                
                String rspStr = null;
                try {
                    rspStr = HttpUtil.requestByGet(context, HConst.protocol_url.concat("other/unbind.do?mtype=" + type),
                            headerMap);
                    
                } catch (ConnectTimeoutException e) {
                    if (listener != null) {
                        listener.onError(HConst.falg_what_net_work_timeout, "");
                    }
                    return;
                } catch (ConnectException e1) {
                    if (listener != null) {
                        listener.onError(HConst.falg_what_net_work_connect_err, "");
                    }
                    return;
                }
                // TextUtils.isEmpty treats both null and "" as no response, which is reported as
                // response_failed instead of being parsed.
                if (!TextUtils.isEmpty(rspStr)) {
                    JSONObject rspJsonBody = null;
                    try {
                        rspJsonBody = new JSONObject(rspStr);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        if (listener != null) {
                            listener.onError(HConst.falg_what_net_work_json_parse_err, "");
                        }
                        return;
                    }
                    // A false head means the server rejected the call, so its errcode and desc are
                    // read from the same body and passed on unchanged.
                    if (!ParseResponseHead.parseHead(rspJsonBody)) {
                        if (listener != null) {
                            try {
                                ResponseHeadErr error = ResponseHeadErr.getObj(rspJsonBody);
                                listener.onError(error.mErrcode, error.mDesc);
                            } catch (JSONException e) {
                                listener.onError(HConst.falg_what_net_work_json_parse_err, "");
                            } 
                        }
                    } else if (listener != null) {
                        listener.onFinish();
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
