/*
 * Queues a task that posts a group id and an invite setting to group/updateStintInvint.do and
 * reports the result through GroupInviteListener. ActionGroupInvite only builds an ITask and hands
 * it to the parser task manager. The request, parsing and callbacks all happen inside execute.
 * Each stage returns early on failure with its own HConst code, so the listener gets at most one
 * call. The stages are a transport error, an empty reply, unparseable JSON and a rejected head;
 * success passes the server's code and description.
 */
package com.soltelor.app.model.protocol;

import android.content.Context;

import com.soltelor.app.config.HConst;
import com.soltelor.app.model.protocol.data.ResponseHeadErr;
import com.soltelor.app.model.protocol.data.ResponseHeadOK;
import com.soltelor.app.model.transaction.ITask;
import com.soltelor.app.model.transaction.TaskManagerFactory;

import java.net.ConnectException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONException;
import org.json.JSONObject;

public class ProtocolGroupInvite {
    /**
     * gid and on are sent unchanged as the form fields gid and stintInvint. The listener may be
     * null; the request still runs and every outcome is dropped.
     */
    public static void ActionGroupInvite(final Context context, final int gid, final int on,
                                         final GroupInviteListener listener) {
        TaskManagerFactory.createParserTaskManager().addTask(new ITask() {
            @Override
            public void onTaskNumChanged(int i) {

            }

            @Override
            public void execute() {
                // The head is built when the task executes, not when ActionGroupInvite is called.
                Map<String, Object> head = ProtocolHead.GetProtocolHead(context);

                Map<String, Object> body = new HashMap<String, Object>(5);
                String requestUrl = HConst.protocol_url.concat("group/updateStintInvint.do");
                body.put("gid", gid);
                body.put("stintInvint", on);

                String responseJsonStr = null;
                JSONObject rspJsonBody = null;
                // The catches go from specific to general, so a timeout, a refused connection and
                // any other request failure each give a different error code with an empty
                // description.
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

                // A null or empty body counts as a failed response before parsing, so JSONObject
                // never sees empty input.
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


                // parseHead decides success from the reply. On false, the server's own error code
                // and description are forwarded when ResponseHeadErr can be built; otherwise the
                // parse error code is used.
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
                        }
                    }

                } else {
                    if (null != listener) {
                        try {
                            // If building the OK head throws anything other than JSONException, or
                            // onFinish itself throws, the exception is only printed and the
                            // listener gets no further call.
                            ResponseHeadOK okHead = ResponseHeadOK.getObj(rspJsonBody);
                            listener.onFinish(okHead.mCode, okHead.mDesc);
                        } catch (JSONException ee) {
                            listener.onError(HConst.falg_what_net_work_json_parse_err, "");
                        } catch (Exception eee) {
                            eee.printStackTrace();
                        }
                    }

                }

            }
        });
    }

    /**
     * Both methods are called from inside the task's execute, not on the caller of
     * ActionGroupInvite. desc is empty for failures detected locally.
     */
    public interface GroupInviteListener {

        void onFinish(int code, String desc);

        void onError(int code, String desc);

    }

}
