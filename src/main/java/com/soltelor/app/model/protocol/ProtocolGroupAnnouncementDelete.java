/*
 * Deletes one group announcement by sending gid and id as query parameters to group/delPost.do,
 * from an ITask queued on the parser task manager. The reply is checked in three stages:
 * transport, JSON parse, then ParseResponseHead. Each stage reports its own HConst or server error
 * code and returns. Only a response whose head passes ends in onFinish.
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

/*
 * the group announcement delete
 *
 */

public class ProtocolGroupAnnouncementDelete {

    /**
     * onFinish has no payload. Success is signalled only by the head check passing.
     */
    public interface GroupAnnouncementDeleteListener {

        void onFinish();

        void onError(int errCode,String errorDesc);
    }


    public static void ActionGroupAnnouncementDelete(final Context context,final int gid, final int id,final GroupAnnouncementDeleteListener listener){

        // The work happens in execute, when the task manager runs the task. This method only
        // queues it.
        TaskManagerFactory.createParserTaskManager().addTask(new ITask() {
            // Task-count changes are ignored.
            @Override
            public void onTaskNumChanged(int i) {

            }

            @Override
            public void execute() {
                Map<String, Object> hm = ProtocolHead.GetProtocolHead(context);


                JSONObject rspJsonBody = null;

                String jsonString;

                try {
                    // gid and id are ints concatenated straight into the query string.
                    String url = HConst.protocol_url.concat("group/delPost.do?gid=" + gid + "&id=" + id);

                    jsonString = HttpUtil.requestByGet(context, url, hm);
                } catch (ConnectTimeoutException e) {
                    e.printStackTrace();
                    if (listener != null) {
                        listener.onError(HConst.falg_what_net_work_timeout, "");
                    }
                    return;
                } catch (ConnectException e) {
                    e.printStackTrace();
                    if (listener != null) {
                        listener.onError(HConst.falg_what_net_work_connect_err, "");
                    }
                    return;
                }catch (Exception e){
                    // Any other failure of the request itself is reported with the generic network
                    // exception code.
                    e.printStackTrace();
                    if (listener != null) {
                        listener.onError(HConst.falg_what_net_work_exception, "");
                    }
                    return;
                }

                // null and empty replies are both treated as a response failure in the else
                // branch.
                if (jsonString != null && !"".equals(jsonString)) {
                    try {
                        rspJsonBody = new JSONObject(jsonString);
                    } catch (JSONException e) {
                        if (listener != null) {
                            listener.onError(HConst.falg_what_net_work_json_parse_err, "");
                        }

                        return;
                    }

                    // 数据解析：响应头
                    if (!ParseResponseHead.parseHead(rspJsonBody)) {
                        // On a failed head, the server's own errcode and desc are passed on. If
                        // ResponseHeadErr.getObj returns null or throws JSONException, the parse
                        // error code is used instead.
                        if (listener != null) {
                            try {
                                ResponseHeadErr errBody = ResponseHeadErr.getObj(rspJsonBody);

                                if(errBody != null) {
                                    listener.onError(errBody.mErrcode, errBody.mDesc);
                                }else{
                                    listener.onError(HConst.falg_what_net_work_json_parse_err, "");
                                }

                            } catch (JSONException e) {
                                listener.onError(HConst.falg_what_net_work_json_parse_err, "");
                            } catch (Exception e) {
                                // A non-JSON exception while reading the error body is only
                                // printed, so the listener gets no callback in that case.
                                e.printStackTrace();
                            }
                        }
                        return;
                    }

                    if (listener != null)
                        listener.onFinish();
                } else {
                    if (listener != null)
                        listener.onError(HConst.falg_what_net_work_response_failed, "");
                }
            }
        });
    }
}
