/*
 * Fetches one page from reply/toMyList.do or posts/forwardMy.do, chosen by type, and reports a
 * DataTrends through TrendsMyListGetListener. ActionTrendsMyListGet only queues an ITask on the
 * parser task manager. Its execute() builds protocol headers, picks the endpoint, sends a GET,
 * logs the URL and body, parses the JSON and checks its head before building the result. The
 * listener receives no type, so answers from the two endpoints look the same to it.
 */
package com.soltelor.app.model.protocol;

import android.content.Context;

import com.soltelor.app.config.HConst;
import com.soltelor.app.model.data.trends.DataTrends;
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

/**
 * 我的回帖(获取)协议
 */

public class ProtocolTrendsMyListGet {


    public interface TrendsMyListGetListener {
        void onError(int code, String description);

        /**
         * isPullUp is the caller's isReferesh, passed back unchanged.
         */
        void onFinish(Serializable obj, boolean isPullUp);
    }

    /**
     * 我的回帖(获取)
     */
    public static void ActionTrendsMyListGet(final Context context, final int type, final int maxid, final int num, final boolean isReferesh, final ProtocolTrendsMyListGet.TrendsMyListGetListener listener) {
        // Returns once queued; callbacks come from execute() on whatever thread the task manager
        // uses.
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
                    // Only types 2 and 3 pick an endpoint, and both add old=1 to the query; for
                    // any other type, url is still null when the GET is made. Example: type 3,
                    // maxid 0 and num 20 give posts/forwardMy.do?maxid=0&num=20&old=1.
                    switch (type) {
                        case 2:
                            url = HConst.protocol_url + "reply/toMyList.do?maxid=" + maxid + "&" + "num=" + num + "&old=1";
                            break;
                        case 3:
                            url = HConst.protocol_url + "posts/forwardMy.do?maxid=" + maxid + "&" + "num=" + num + "&old=1";
                            break;
                        default:
                            break;
                    }

                    json = HttpUtil.requestByGet(context, url, headers);
                    // The URL and raw body are logged only after the request returns, so a failing
                    // request leaves no log line here.
                    LogUtils.d("url:" + url);
                    LogUtils.d("json:" + json);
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
                        // Unlike the trends list class, failures other than a timeout or
                        // ConnectException get their own falg_what_net_work_exception code.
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
                        listener.onError(HConst.falg_what_net_work_json_parse_err, "");
                        return;
                    }

                    if (!ParseResponseHead.parseHead(obj)) {
                        // 处理头部不是正常状态时返回的数据
                        if (listener != null) {
                            try {
                                ResponseHeadErr err = ResponseHeadErr.getObj(obj);
                                // A missing error object is reported with the parse-error code, so
                                // the listener still hears back.
                                if (err != null) {
                                    listener.onError(err.mErrcode, err.mDesc);
                                } else {
                                    listener.onError(HConst.falg_what_net_work_json_parse_err, "");
                                }
                            } catch (JSONException e) {
                                listener.onError(HConst.falg_what_net_work_json_parse_err, "");
                            }
                        }
                    } else {
                        if (listener != null) {
                            try {
                                // DataTrends.getObj runs only after parseHead passed, and its
                                // result goes back with the caller's flag.
                                DataTrends data = DataTrends.getObj(obj);
                                listener.onFinish(data, isReferesh);
                            } catch (JSONException e) {
                                listener.onError(HConst.falg_what_net_work_json_parse_err, "");
                                return;
                            } catch (Exception e) {
                                // Any other failure while building or delivering the data is
                                // printed and also reported as a parse error, so this branch does
                                // not end without a callback.
                                e.printStackTrace();
                                listener.onError(HConst.falg_what_net_work_json_parse_err, "");
                            }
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
