/*
 * Fetches one page of posts that mention the current user from posts/atme.do, paged by maxid and
 * num, and hands the parsed result to a TrendsAttMeListListener. The request and parsing run later
 * as an ITask queued on the parser task manager, so the method returns at once and isRefresh is
 * only echoed back. Failures are sorted into timeout, connect, generic network, empty-response,
 * parse and server-header codes.
 */
package com.soltelor.app.model.protocol;

import android.content.Context;

import com.soltelor.app.config.HConst;
import com.soltelor.app.model.data.trends.TrendsModel;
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

public class ProtocolTrendsAttMeListGet {

    public static void ActionTrendsAttMeListGet(Context context, int maxid, int num, boolean isRefresh, TrendsAttMeListListener listener) {
        // Final copies let the anonymous task capture the arguments.
        final Context context_t = context;
        final int maxid_t = maxid;
        final int num_t = num;
        final boolean isRefresh_t = isRefresh;
        final TrendsAttMeListListener listener_t = listener;

        ITask task = new ITask() {
            @Override
            public void onTaskNumChanged(int num) {
            }

            @Override
            public void execute() {
                Map<String, Object> headerMap = ProtocolHead.GetProtocolHead(context_t);
                String jsonString = null;
                try {
                    // Both query values are ints, so plain concatenation needs no escaping.
                    // Example: maxid 0 and num 20 give posts/atme.do?maxid=0&num=20.
                    String url=HConst.protocol_url.concat("posts/atme.do?maxid=" + maxid_t + "&num=" + num_t);
                    jsonString = HttpUtil.requestByGet(context_t, url, headerMap);
                    LogUtils.d("atme:"+jsonString);
                } catch (ConnectTimeoutException cte) {
                    cte.printStackTrace();
                    if (listener_t != null) {
                        listener_t.onError(HConst.falg_what_net_work_timeout, "");
                    }
                    // Each catch returns so that the still-null jsonString below does not also
                    // trigger a response-failed callback.
                    return;
                } catch (ConnectException ce) {
                    ce.printStackTrace();
                    if (listener_t != null) {
                        listener_t.onError(HConst.falg_what_net_work_connect_err, "");
                    }
                    return;
                } catch (Exception e) {
                    e.printStackTrace();
                    if (listener_t != null) {
                        listener_t.onError(HConst.falg_what_net_work_exception, "");
                    }
                    return;
                }
                // An empty body is handled like null and reported as a response failure.
                if (jsonString != null && !"".equals(jsonString)) {
                    JSONObject rspJsonBody;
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
                        // A rejected header is reported with the server's own errcode and
                        // description when ResponseHeadErr can read them, and otherwise as a parse
                        // error.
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
                                // Payload parse failures become a parse-error callback; any other
                                // exception from getTrendsData or the listener is only printed.
                                listener_t.onFinish(TrendsModel.getTrendsData(rspJsonBody), isRefresh_t);
                            } catch (JSONException e) {
                                listener_t.onError(HConst.falg_what_net_work_json_parse_err, "");
                            } catch (Exception e) {
                                e.printStackTrace();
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

        // Queuing is the last step; nothing here waits for the task to run.
        TaskManagerFactory.createParserTaskManager().addTask(task);
    }

    public interface TrendsAttMeListListener {
        void onFinish(Serializable data, boolean isRefresh);

        void onError(int errorType, String errorMsg);
    }
}
