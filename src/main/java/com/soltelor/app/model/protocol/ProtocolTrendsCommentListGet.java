/*
 * Loads paged comment threads through two sibling requests: top-level replies to a post from
 * reply/list.do, keyed by pid, and child replies under one reply from reply/childList.do, keyed by
 * rid. Each builds an ITask that performs the GET, rejects a null or empty body, validates the
 * response header and converts the payload through DataTrendsComment. The task is then queued on
 * the parser task manager and the method returns. Both report to the same
 * TrendsCommentListGetListener with isRefresh echoed back, so one listener type serves both
 * levels.
 */
package com.soltelor.app.model.protocol;

import android.content.Context;

import com.soltelor.app.config.HConst;
import com.soltelor.app.model.data.trends.DataTrendsComment;
import com.soltelor.app.model.protocol.data.ResponseHeadErr;
import com.soltelor.app.model.transaction.ITask;
import com.soltelor.app.model.transaction.TaskManagerFactory;
import com.lidroid.xutils.util.LogUtils;

import java.io.Serializable;
import java.net.ConnectException;
import java.util.Map;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONException;
import org.json.JSONObject;

public class ProtocolTrendsCommentListGet {

    /**
     * Loads one page of top-level comments for post id. Example: id 7, maxid 0 and num 20 request
     * reply/list.do?pid=7&maxid=0&num=20.
     */
    public static void ActionTrendsCommentListGet(Context context, int id, int maxid, int num, boolean isRefresh, TrendsCommentListGetListener listener) {
        final Context context_t = context;
        // Final copies let the anonymous task below capture the arguments.
        final int id_t = id;
        final int maxid_t = maxid;
        final int num_t = num;
        final boolean isRefresh_t = isRefresh;
        final TrendsCommentListGetListener listener_t = listener;

        ITask task = new ITask() {
            @Override
            public void onTaskNumChanged(int num) {
            }

            @Override
            public void execute() {
                Map<String, Object> headerMap = ProtocolHead.GetProtocolHead(context_t);
                String jsonString = null;
                try {
                    jsonString = HttpUtil.requestByGet(context_t, HConst.protocol_url.concat("reply/list.do?pid=" + id_t + "&maxid=" + maxid_t + "&num=" + num_t), headerMap);
                    LogUtils.d("comments:"+jsonString);
                } catch (ConnectTimeoutException cte) {
                    cte.printStackTrace();
                    if (listener_t != null) {
                        listener_t.onError(HConst.falg_what_net_work_timeout, "");
                    }
                    // Returning here keeps the null jsonString from also producing a
                    // response-failed callback.
                    return;
                } catch (ConnectException ce) {
                    ce.printStackTrace();
                    if (listener_t != null) {
                        listener_t.onError(HConst.falg_what_net_work_connect_err, "");
                    }
                    return;
                } catch (Exception e) {
                    // The catch-all maps any other request failure to the generic
                    // network-exception code. Like the catches above, it stops the task at once.
                    e.printStackTrace();
                    if (listener_t != null) {
                        listener_t.onError(HConst.falg_what_net_work_exception, "");
                    }
                    return;
                }
                // A null or empty body skips parsing and is reported as a response failure.
                if (jsonString != null && !"".equals(jsonString)) {
                    JSONObject rspJsonBody = null;
                    try {
                        rspJsonBody = new JSONObject(jsonString);
                    } catch (JSONException e) {
                        if (listener_t != null) {
                            listener_t.onError(HConst.falg_what_net_work_json_parse_err, "");
                        }
                        return;
                    }
                    //解析包头
                    if (!ParseResponseHead.parseHead(rspJsonBody)) {
                        // A failed header check reports the server's errcode and description when
                        // they can be read, and otherwise falls back to the parse-error code.
                        if (listener_t != null) {
                            try {
                                ResponseHeadErr err = ResponseHeadErr.getObj(rspJsonBody);
                                if (err != null) {
                                    listener_t.onError(err.mErrcode, err.mDesc);
                                } else {
                                    listener_t.onError(HConst.falg_what_net_work_json_parse_err, "");
                                }
                            } catch (JSONException e) {
                                listener_t.onError(HConst.falg_what_net_work_json_parse_err, "");
                            }
                        }
                    } else {
                        if (listener_t != null) {
                            try {
                                // isRefresh is passed into DataTrendsComment.getObj as well as
                                // echoed to the listener, so the parsed object can depend on
                                // whether this is a refresh.
                                listener_t.onFinish(DataTrendsComment.getObj(rspJsonBody, isRefresh_t), isRefresh_t);
                            } catch (JSONException e) {
                                listener_t.onError(HConst.falg_what_net_work_json_parse_err, "");
                            }
                        }
                    }
                } else {
                    if (listener_t != null) {
                        listener_t.onError(HConst.falg_what_net_work_response_failed, "");
                    }
                }
            }
        };

        TaskManagerFactory.createParserTaskManager().addTask(task);
    }

    /**
     * Loads one page of replies nested under reply rid. It follows ActionTrendsCommentListGet
     * except for the endpoint, the parser (getTrendsCommentReply, which takes no isRefresh) and
     * the request error handling.
     */
    public static void ActionTrendsCommentChildListGet(Context context, int rid, int maxid, int num, boolean isRefresh, TrendsCommentListGetListener listener) {
        final Context context_t = context;
        final int rid_t = rid;
        final int maxid_t = maxid;
        final int num_t = num;
        final boolean isRefresh_t = isRefresh;
        final TrendsCommentListGetListener listener_t = listener;

        ITask task = new ITask() {
            @Override
            public void onTaskNumChanged(int num) {
            }

            @Override
            public void execute() {
                Map<String, Object> headerMap = ProtocolHead.GetProtocolHead(context_t);
                String jsonString = null;
                try {
                    // Only connect timeouts and connect failures are mapped to error codes in this
                    // variant; there is no catch-all as in the top-level list, and the body is not
                    // logged.
                    jsonString = HttpUtil.requestByGet(context_t, HConst.protocol_url.concat("reply/childList.do?rid=" + rid_t + "&maxid=" + maxid_t + "&num=" + num_t), headerMap);
                } catch (ConnectTimeoutException cte) {
                    cte.printStackTrace();
                    if (listener_t != null) {
                        listener_t.onError(HConst.falg_what_net_work_timeout, "");
                    }
                    // Returning prevents a second, response-failed callback for the null body.
                    return;
                } catch (ConnectException ce) {
                    ce.printStackTrace();
                    if (listener_t != null) {
                        listener_t.onError(HConst.falg_what_net_work_connect_err, "");
                    }
                    return;
                }
                if (jsonString != null && !"".equals(jsonString)) {
                    JSONObject rspJsonBody = null;
                    try {
                        rspJsonBody = new JSONObject(jsonString);
                    } catch (JSONException e) {
                        if (listener_t != null) {
                            listener_t.onError(HConst.falg_what_net_work_json_parse_err, "");
                        }
                        return;
                    }
                    //解析包头
                    if (!ParseResponseHead.parseHead(rspJsonBody)) {
                        if (listener_t != null) {
                            try {
                                // Same header handling as the top-level list: server errcode and
                                // description when present, parse error otherwise.
                                ResponseHeadErr err = ResponseHeadErr.getObj(rspJsonBody);
                                if (err != null) {
                                    listener_t.onError(err.mErrcode, err.mDesc);
                                } else {
                                    listener_t.onError(HConst.falg_what_net_work_json_parse_err, "");
                                }
                            } catch (JSONException e) {
                                listener_t.onError(HConst.falg_what_net_work_json_parse_err, "");
                            }
                        }
                    } else {
                        if (listener_t != null) {
                            try {
                                // Here isRefresh only travels back to the listener; the reply
                                // parser does not receive it.
                                listener_t.onFinish(DataTrendsComment.getTrendsCommentReply(rspJsonBody), isRefresh_t);
                            } catch (JSONException e) {
                                listener_t.onError(HConst.falg_what_net_work_json_parse_err, "");
                            }
                        }
                    }
                } else {
                    if (listener_t != null) {
                        listener_t.onError(HConst.falg_what_net_work_response_failed, "");
                    }
                }
            }
        };

        // Queued like the other requests; the method returns before the request runs.
        TaskManagerFactory.createParserTaskManager().addTask(task);
    }

    /**
     * onFinish receives whatever Serializable the chosen parser returned, so the caller must know
     * which request it made in order to cast it. errorType is either an HConst code or a server
     * errcode from the response header.
     */
    public interface TrendsCommentListGetListener {
        void onFinish(Serializable data, boolean isRefresh);

        void onError(int errorType, String errorMsg);
    }
}
