/*
 * Updates a group's invitation text by posting gid and info to group/updateInfo.do, reporting
 * through GroupInviteInfoSetListener. ActionnviteInfoSet wraps the work in an ITask given to the
 * parser task manager. execute builds the head, sends the form, then checks the reply stage by
 * stage, returning after the first failure. Success carries no data: onFinish is called as soon as
 * parseHead accepts the reply.
 */
package com.soltelor.app.model.protocol;

import android.content.Context;

import com.soltelor.app.config.HConst;
import com.soltelor.app.model.protocol.data.ResponseHeadErr;
import com.soltelor.app.model.transaction.ITask;
import com.soltelor.app.model.transaction.TaskManagerFactory;

import java.net.ConnectException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 类描述:好友邀请语
 */
public class ProtocolGroupInviteInfoSet {
    /**
     * info goes into the body as given, with no checks, so null or empty text is passed to
     * HttpUtil unchanged.
     */
    public static void ActionnviteInfoSet(final Context context,
                                          final int gid, final String info, final GroupInviteInfoSetListener listener) {
        TaskManagerFactory.createParserTaskManager().addTask(new ITask() {
            @Override
            public void onTaskNumChanged(int i) {

            }

            @Override
            public void execute() {
                Map<String, Object> head = ProtocolHead.GetProtocolHead(context);
                Map<String, Object> body = new HashMap<String, Object>(5);
                String requestUrl = HConst.protocol_url.concat("group/updateInfo.do");
                body.put("gid", gid);
                body.put("info", info);


                String responseJsonStr = null;
                // Left unassigned here. The compiler accepts it because every path that reaches a
                // use passes through the successful parse below; each failing catch returns.
                JSONObject rspJsonBody;
                try {
                    responseJsonStr = HttpUtil.requestByPost(context, requestUrl, head, body);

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

                // Only null and the empty string count as no response. Whitespace or other
                // non-JSON text goes on to parsing and fails there with the parse error code.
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

                // On a rejected head the server's errcode and desc are forwarded when available. A
                // missing error object or a JSONException falls back to the parse error code;
                // other exceptions are only printed, and the listener gets no call.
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
     * onFinish has no arguments because nothing is read from the success reply. onError's desc is
     * empty unless it comes from the server.
     */
    public interface GroupInviteInfoSetListener {

        void onFinish();

        void onError(int code, String desc);

    }

}
