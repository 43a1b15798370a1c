/*
 * Queues a task that asks the server to remove one user from a group through group/removeUser.do,
 * with gid and uid as query parameters and ProtocolHead's header map attached. The reply is
 * checked in order: connection exceptions, empty body, JSON syntax, then the response head. Only
 * the head's verdict matters: on success the listener gets a bare onFinish, and no other body
 * field is read.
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

public class ProtocolGroupMemberRemove {
    /**
     * gid and uid are plain ints written straight into the query, so gid 5 and uid 42 give
     * group/removeUser.do?gid=5&uid=42. Nothing here checks locally that the ids are positive or
     * that the user belongs to the group.
     */
    public static void ActionGroupMemberRemove(final Context context, final int gid, final int uid, final GroupMemberRemoveListener listener) {
        TaskManagerFactory.createParserTaskManager().addTask(new ITask() {
            @Override
            public void execute() {
                Map<String, Object> proto = ProtocolHead.GetProtocolHead(context);

                String requestUrl;
                String resStr;

                try {
                    requestUrl = HConst.protocol_url.concat("group/removeUser.do?gid="+gid+"&uid="+uid);

                    resStr = HttpUtil.requestByGet(context, requestUrl, proto);
                    LogUtils.d("remove user:"+resStr);

                } catch (ConnectTimeoutException e) {
                    e.printStackTrace();
                    if (listener != null) listener.onError(HConst.falg_what_net_work_timeout,"");
                    return;
                } catch (ConnectException e) {
                    e.printStackTrace();
                    if (listener != null) listener.onError(HConst.falg_what_net_work_connect_err,"");
                    return;
                } catch (Exception e) {
                    e.printStackTrace();
                    if (listener != null) listener.onError(HConst.falg_what_net_work_exception,"");
                    return;
                }

                // A null or empty body counts as a response failure, reported separately from a
                // body that is not valid JSON.
                if (resStr==null || "".equals(resStr)) {
                    if (listener != null) listener.onError(HConst.falg_what_net_work_response_failed,"");
                    return;
                }

                JSONObject jsonBody = null;
                try {
                    jsonBody =  new JSONObject(resStr);
                } catch (JSONException e) {
                    if (listener != null) listener.onError(HConst.falg_what_net_work_json_parse_err,"");
                    return;
                }

                // On a failed head, the server's errcode and desc are forwarded when
                // ResponseHeadErr yields them; otherwise the local parse-error code is used. Any
                // other exception in that step is only printed.
                if (!ParseResponseHead.parseHead(jsonBody)) {
                    if (listener != null) {
                        try{
                            ResponseHeadErr responseHeadErr = ResponseHeadErr.getObj(jsonBody);
                            if (responseHeadErr!=null) {
                                listener.onError(responseHeadErr.mErrcode, responseHeadErr.mDesc);
                            }else {
                                listener.onError(HConst.falg_what_net_work_json_parse_err,"");
                            }
                        } catch (JSONException e) {
                            listener.onError(HConst.falg_what_net_work_json_parse_err,"");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    return;
                }else {
                    if (listener != null) {
                        // Success carries no payload; the listener learns only that the head check
                        // passed.
                        listener.onFinish();
                    }
                }
            }

            @Override
            public void onTaskNumChanged(int tasks) {}

        });
    }

    /**
     * Each request ends in at most one of these calls, made from within the task's execute. desc
     * is empty for every locally generated code.
     */
    public interface GroupMemberRemoveListener {
        public void onFinish();
        public void onError(final int errcode, final String desc);
    }
}
