/*
 * Loads a group's details with a GET to group/info.do?gid=… on a newly started Thread and delivers
 * a GroupDetailsInfo to the listener on that thread. There is no response-head check. A null body
 * is a response failure, and a body that GroupDetailsInfo.newInstance cannot turn into an object
 * is a parse error. Connection and JSON exceptions map to their own HConst codes.
 */
package com.soltelor.app.model.protocol;

import android.content.Context;

import com.soltelor.app.config.HConst;
import com.soltelor.app.model.data.group.GroupDetailsInfo;
import com.lidroid.xutils.util.LogUtils;

import java.net.ConnectException;
import java.util.Map;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONException;
import org.json.JSONObject;

public class ProtocolGroupDetailsInfo {
    public static void getGroupDetailsInfo(final Context context,
                                              final int gid,
                                              final ProtocolGroupDetailsInfoListener listener) {
        // A new Thread on every call, with no queueing, so callbacks run on that thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Map<String, Object> headerMap = ProtocolHead.GetProtocolHead(context);
                try {
                    StringBuilder sb = new StringBuilder();
                    sb.append(HConst.protocol_url);
                    sb.append("group/info.do?");
                    sb.append("gid=");
                    sb.append(gid);
                    // For gid 12 the URL is protocol_url followed by group/info.do?gid=12; the
                    // body is logged with the gid even when it is null.
                    String result = HttpUtil.requestByGet(context,sb.toString(), headerMap);
                    LogUtils.d("group detail info:" + result + " gid:" + gid);
                    // An empty string is not caught here; new JSONObject then throws JSONException
                    // and the caller gets a parse error.
                    if (result == null) {
                        if (listener != null)
                            listener.onError(HConst.falg_what_net_work_response_failed,"");
                    } else {
                        //parse json
                        JSONObject json = new JSONObject(result);
                        GroupDetailsInfo gsi = GroupDetailsInfo.newInstance(json);
                        // A server error body that newInstance rejects is reported only as a parse
                        // error; the server's description is never read.
                        if (gsi != null) {
                            if (listener != null)
                                listener.onFinish(gsi);
                        } else {
                            if (listener != null)
                                listener.onError(HConst.falg_what_net_work_json_parse_err,"");
                        }
                    }
                } catch (ConnectTimeoutException cte) {
                    cte.printStackTrace();
                    //网络连接超时
                    if (listener != null)
                        listener.onError(HConst.falg_what_net_work_timeout,"");
                } catch (ConnectException ce) {
                    ce.printStackTrace();
                    //连接被拒绝
                    if (listener != null)
                        listener.onError(HConst.falg_what_net_work_connect_err,"");
                } catch (JSONException e) {
                    e.printStackTrace();
                    //json解析错误
                    if (listener != null)
                        listener.onError(HConst.falg_what_net_work_json_parse_err,"");
                } catch (Exception e) {
                    //未知错误
                    if (listener != null) {
                        // An exception thrown by onFinish is also caught here, so onError(HConst.falg_what_net_work_json_parse_err) can
                        // follow onFinish.
                        listener.onError(HConst.falg_what_net_work_json_parse_err, ""); //后端数据错误
                    }
                }
            }
        }).start();
    }
    /**
     * Callback for the details request; every onError call in this file passes an empty desc.
     */
    public interface ProtocolGroupDetailsInfoListener {
        void onError(int code, String desc);
        void onFinish(GroupDetailsInfo data);
    }
}
