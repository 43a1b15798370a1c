/*
 * Runs a trend search as an ITask on the parser task manager and reports at most one callback, a
 * DataTrends or an error flag. execute URL-encodes the key as UTF-8, sends it with maxid and num
 * in the query string, and parses the reply with DataTrends.getObj, with no response-head check
 * and no cache.
 */
package com.soltelor.app.model.protocol;

import android.content.Context;

import com.soltelor.app.model.data.trends.DataTrends;
import com.soltelor.app.model.transaction.ITask;
import com.soltelor.app.model.transaction.TaskManagerFactory;
import com.soltelor.app.model.util.HConst;

import java.io.UnsupportedEncodingException;
import java.net.ConnectException;
import java.net.URLEncoder;
import java.util.Map;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONException;
import org.json.JSONObject;

public class ProtocolSearchTrendResult {
    /**
     * 定义获取事件监听器
     */
    public interface TrendSearchListener {

        void onFinish(DataTrends dt);

        void onError(int errcode, String strErr);
    }

    public static void searchTrend(final Context context, final String key, final int maxid, final int num, final TrendSearchListener listener) {

        ITask task = new ITask() {

            @Override
            public void onTaskNumChanged(int taskNum) {

            }

            @Override
            public void execute() {
                Map<String, Object> headerMap = ProtocolHead.GetProtocolHead(context);
                String jsonString = null;
                try {
                    String url = null;
                    try {
                        // Only the key is encoded; maxid and num go in as plain numbers.
                        url = HConst.protocol_url.concat("search.do?type=0&key=" + URLEncoder.encode(key, "utf-8") + "&maxid=" + maxid + "&num=" + num);
                        jsonString = HttpUtil.requestByGet(context, url, headerMap);
                    } catch (UnsupportedEncodingException e1) {
                        // UTF-8 is a standard charset. If this branch ran, jsonString would stay
                        // null and the check below would report a failed response.
                        e1.printStackTrace();
                    }

                } catch (ConnectTimeoutException e1) {
                    // jsonString stays null here too, but only 101 is reported.
                    e1.printStackTrace();
                    if (listener != null) {
                        listener.onError(HConst.falg_what_net_work_timeout, "");
                    }
                    return;
                } catch (ConnectException ce) {
                    ce.printStackTrace();
                    if (listener != null) {
                        listener.onError(HConst.falg_what_net_work_connect_err, "");
                    }
                    return;
                }

                if (jsonString == null || "".equals(jsonString)) {
                    if (listener != null) {
                        listener.onError(HConst.falg_what_net_work_response_failed, "");
                    }
                    return;
                }

                JSONObject rspJsonBody = null;
                try {
                    rspJsonBody = new JSONObject(jsonString);
                } catch (JSONException e1) {
                    if (listener != null) {
                        listener.onError(HConst.falg_what_net_work_json_parse_err, "");
                    }
                    return;
                }


                DataTrends dt = null;
                try {
                    dt = DataTrends.getObj(rspJsonBody);
                } catch (JSONException e) {
                    if (listener != null) {
                        listener.onError(HConst.falg_what_net_work_json_parse_err, "");
                    }
                    return;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (dt == null) {
                    if (listener != null) {
                        listener.onError(HConst.falg_what_net_work_response_failed, "");
                    }
                    return;
                }


                if (listener != null) {
                    listener.onFinish(dt);
                }

            }
        };
        TaskManagerFactory.createParserTaskManager().addTask(task);

    }
}
