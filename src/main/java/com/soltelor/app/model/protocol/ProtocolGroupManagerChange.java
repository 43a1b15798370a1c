/*
 * Transfers a group by a GET to group/changeOwner.do that carries gid and suid in the query,
 * queued as an ITask on the parser task manager. execute runs the request, then checks the reply
 * in a fixed order: transport exception, null or empty body, JSON parse, response head. It returns
 * after the first failure with one onError call. When parseHead accepts the reply, onFinish is
 * called without reading any data from it.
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

public class ProtocolGroupManagerChange {
    /**
     * gid and suid are ints appended with no encoding; nothing here checks that they differ or are
     * positive. The listener may be null, and the request still runs.
     */
    public static void ActionGroupManagerChange(final Context context, final int gid, final int suid, final GroupManagerChangeListener listener) {
        TaskManagerFactory.createParserTaskManager().addTask(new ITask() {
            @Override
            public void onTaskNumChanged(int i) {

            }

            @Override
            public void execute() {
                Map<String, Object> head = ProtocolHead.GetProtocolHead(context);
                String requestUrl = HConst.protocol_url.concat("group/changeOwner.do" + "?gid=" + gid + "&suid=" + suid);

                String responseJsonStr = null;
                JSONObject rspJsonBody;
                // Each catch maps to its own HConst code, so callers can tell a timeout from a
                // refused connection from any other request error. The description is always empty
                // for these.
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

                // A null or empty reply stops here with the response-failed code, before any JSON
                // parsing.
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

                // On a rejected head, the server's error code and text are passed on when
                // ResponseHeadErr.getObj returns an object. A null result or a JSONException gives
                // the parse error code. Any other exception is printed without notifying the
                // listener.
                if (!ParseResponseHead.parseHead(rspJsonBody)) {
                    if (null != listener) {
                        try {
                            ResponseHeadErr errHead = ResponseHeadErr.getObj(rspJsonBody);
                            if (null != errHead) {
                                listener.onError(errHead.mErrcode, errHead.mDesc);

                            } else {
                                listener.onError(HConst.falg_what_net_work_json_parse_err, "");
                            }

                        } catch (JSONException e) {
                            listener.onError(HConst.falg_what_net_work_json_parse_err, "");
                        } catch (Exception ee) {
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
     * onFinish takes no arguments. onError receives either an HConst code with an empty desc or
     * the server's errcode and desc.
     */
    public interface GroupManagerChangeListener {

        void onFinish();

        void onError(int code, String desc);

    }

}
