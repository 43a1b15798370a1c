/*
 * Pages through a group's announcements by requesting group/postList.do with gid, a maxid cursor
 * and a count, inside a task queued on the parser task manager. Transport errors, JSON errors and
 * a failed response head each end in onError. Only a passing head leads to
 * GroupAnnouncementList.getInstance building the result. isFresh is not sent; it is handed back in
 * onFinish next to the list.
 */
package com.soltelor.app.model.protocol;

import android.content.Context;

import com.soltelor.app.config.HConst;
import com.soltelor.app.model.data.weightloss.GroupAnnouncementList;
import com.soltelor.app.model.protocol.data.ResponseHeadErr;
import com.soltelor.app.model.transaction.ITask;
import com.soltelor.app.model.transaction.TaskManagerFactory;

import java.io.Serializable;
import java.net.ConnectException;
import java.util.Map;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONException;
import org.json.JSONObject;

/*
 * get the group announcement list
 *
 */

public class ProtocolGroupAnnouncementListGet {

    public interface GroupAnnouncementListGetListener {

        /**
         * The list is declared only as Serializable. Its concrete type is whatever
         * GroupAnnouncementList.getInstance returns.
         */
        void onFinish(Serializable announcementList,boolean isFresh);

        void onError(int errCode,String errorDesc);
    }


    /**
     * startid is sent as maxid and count as num. Neither is checked here, so any value, including
     * 0 or a negative count, reaches the server unchanged.
     */
    public static void ActionGetGroupAnnouncementList(final Context context,final int gid,final int startid ,final int count,final boolean isFresh,final GroupAnnouncementListGetListener listener){

        TaskManagerFactory.createParserTaskManager().addTask(new ITask() {
            // Task-count notifications are ignored.
            @Override
            public void onTaskNumChanged(int i) {

            }

            @Override
            public void execute() {
                Map<String, Object> hm = ProtocolHead.GetProtocolHead(context);


                JSONObject rspJsonBody = null;

                String jsonString;

                try {
                    // All three ints are concatenated into the query string. For example, gid 5,
                    // startid 100 and count 20 give group/postList.do?gid=5&maxid=100&num=20 after
                    // the base URL.
                    String url = HConst.protocol_url.concat("group/postList.do?gid=" + gid + "&maxid=" + startid + "&num=" +count);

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
                    // Any other request failure is reported with the generic network exception
                    // code.
                    e.printStackTrace();
                    if (listener != null) {
                        listener.onError(HConst.falg_what_net_work_exception, "");
                    }
                    return;
                }

                // A null or empty reply is reported as a response failure.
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
                        // When the head fails, the server's errcode and desc are forwarded if
                        // ResponseHeadErr can read them. Otherwise the parse error code is used.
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
                                e.printStackTrace();
                            }
                        }
                        return;
                    }

                    if (listener != null) {
                        try {

                            // The list is built only when a listener exists. A JSONException while
                            // building it is reported as a parse error.
                            listener.onFinish(GroupAnnouncementList.getInstance(rspJsonBody),isFresh);
                        } catch (JSONException e) {
                            listener.onError(HConst.falg_what_net_work_json_parse_err, "");
                        }catch (Exception e){
                            // Other exceptions from getInstance are only printed, leaving the
                            // listener without any callback.
                            e.printStackTrace();
                        }
                    }
                } else {
                    if (listener != null)
                        listener.onError(HConst.falg_what_net_work_response_failed, "");
                }
            }
        });
    }
}
