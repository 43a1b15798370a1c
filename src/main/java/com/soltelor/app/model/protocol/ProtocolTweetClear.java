/*
 * Sends a delete request to letter/del.do for the peer id suid and reports only success or
 * failure. ActionTweetClear queues an ITask whose execute() POSTs suid with protocol headers,
 * parses the reply into a JSONObject and checks its head. Nothing from the body is handed back on
 * success. Failures are mapped to HConst codes, or to the server's errcode and mDesc when the head
 * reports an error.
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
 * 协议 ：删除聊天对象
 */

public class ProtocolTweetClear {


    /**
     * Success is decided by the response head alone, so onFinish carries no data.
     */
    public interface TweetClearListener {
        void onError(int code, String description);

        void onFinish();
    }


    /**
     *  删除聊天对象
     * @param context 上下文
     * @param suid 对方id
     */
    public static void ActionTweetClear(final Context context, final int suid, final ProtocolTweetClear.TweetClearListener listener) {
        // The call only queues the task and returns; a null listener lets the delete run with no
        // callbacks.
        TaskManagerFactory.createParserTaskManager().addTask(new ITask() {
            @Override
            public void onTaskNumChanged(int number) {
            }

            @Override
            public void execute() {
                String json = null;
                JSONObject obj = null;
                Map<String, Object> headers = ProtocolHead.GetProtocolHead(context);
                String url = null;
                try {
                    // suid travels as a POST parameter, not in the URL, and the map is built fresh
                    // on each run.
                    Map<String, Object> requestDataParams = new HashMap<String, Object>();
                    requestDataParams.put("suid", suid);
                    url = HConst.protocol_url + "letter/del.do";
                    json = HttpUtil.requestByPost(context, url, headers, requestDataParams);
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
                } catch (Exception e) {
                    e.printStackTrace();
                    if (listener != null) {
                        // Any failure other than a timeout or ConnectException gets the generic
                        // exception code.
                        listener.onError(HConst.falg_what_net_work_exception, "");
                    }
                    return;
                }

                if (json != null && !"".equals(json)) {
                    // 解析获取到的json数据
                    try {
                        obj = new JSONObject(json);
                    } catch (JSONException e) {
                        // json数据不符合协议
                        if (listener != null) {
                            listener.onError(HConst.falg_what_net_work_json_parse_err, "");
                        }
                        return;
                    }

                    // A head that does not pass is reported with the server's own errcode and
                    // description.
                    if (!ParseResponseHead.parseHead(obj)) {
                        // 处理头部不是正常状态时返回的数据
                        if (listener != null) {
                            try {
                                ResponseHeadErr err = ResponseHeadErr.getObj(obj);
                                // A missing error object falls back to the parse-error code.
                                if (err != null) {
                                    listener.onError(err.mErrcode, err.mDesc);
                                } else {
                                    listener.onError(HConst.falg_what_net_work_json_parse_err, "");
                                }
                            } catch (JSONException e) {
                                listener.onError(HConst.falg_what_net_work_json_parse_err, "");
                            } catch (Exception e) {
                                // Exceptions other than JSONException here are only printed,
                                // leaving the listener without a callback.
                                e.printStackTrace();
                            }
                        }
                    } else {
                        if (listener != null) {
                            // Reached only when the head passed; the rest of the body is not read.
                            listener.onFinish();
                        }
                    }
                } else {
                    if (listener != null) {
                        listener.onError(HConst.falg_what_net_work_response_failed, "");
                    }
                }
            }
        });
    }
}
