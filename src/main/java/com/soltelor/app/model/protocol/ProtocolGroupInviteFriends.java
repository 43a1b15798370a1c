/*
 * Asks the server to send a group invitation for the given uid, using a GET on group/sendInvite.do
 * with the uid in the query string. ActionGroupInviteFriends queues an ITask on the parser task
 * manager. execute sends the request, checks the reply in stages and stops at the first failure
 * with a matching HConst error code. On success the listener receives the integer code field from
 * the reply instead of a description.
 */
package com.soltelor.app.model.protocol;

import android.content.Context;

import com.soltelor.app.config.HConst;
import com.soltelor.app.model.protocol.data.ResponseHeadErr;
import com.soltelor.app.model.transaction.ITask;
import com.soltelor.app.model.transaction.TaskManagerFactory;
import com.lidroid.xutils.util.LogUtils;

import java.net.ConnectException;
import java.util.Map;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 类描述:邀请好友
 */
public class ProtocolGroupInviteFriends {
    /**
     * uid is appended to the URL as a plain int. The listener may be null; the request still runs
     * and no outcome is reported.
     */
    public static void ActionGroupInviteFriends(final Context context, final int uid,
                                                final GroupnviteFriendsListener listener) {
        TaskManagerFactory.createParserTaskManager().addTask(new ITask() {
            @Override
            public void onTaskNumChanged(int i) {

            }

            @Override
            public void execute() {
                Map<String, Object> head = ProtocolHead.GetProtocolHead(context);
                String requestUrl = HConst.protocol_url.concat("group/sendInvite.do" + "?uid=" + uid);


                String responseJsonStr = null;
                JSONObject rspJsonBody = null;
                try {
                    // Transport failures split into timeout, connect error and any other
                    // exception, each reported with its own code and an empty description.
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
                    // The parsed body is logged in full at debug level before the head is checked.
                    rspJsonBody = new JSONObject(responseJsonStr);
                    LogUtils.d("---->邀请好友 rspJsonBody "+rspJsonBody);

                } catch (JSONException ee) {
                    if (null != listener) {
                        listener.onError(HConst.falg_what_net_work_json_parse_err, "");
                    }
                    return;
                }

                // A rejected head forwards the server's errcode and desc when
                // ResponseHeadErr.getObj returns an object. A null object or a JSONException
                // becomes the parse error code, and any other exception is only printed.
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
                        // optInt returns 0 when code cannot be read as an int. A reply whose code
                        // is 3 gives onFinish(3); a reply without code, or with a non-numeric one,
                        // gives onFinish(0).
                        if(rspJsonBody != null && rspJsonBody.has("code")){
                            listener.onFinish(rspJsonBody.optInt("code"));
                            LogUtils.d("--->邀请 code "+rspJsonBody.optInt("code"));
                        }else{
                            listener.onFinish(0);
                        }
                    }

                }

            }
        });
    }

    /**
     * onFinish carries only the reply's code. onError carries either a local HConst code with an
     * empty desc or the server's error code and description.
     */
    public interface GroupnviteFriendsListener {

        void onFinish(int code);

        void onError(int code, String desc);

    }

}
