/*
 * Creates a group by posting its fields to group/create.do and returns the new group's info
 * through a callback. The three-field overload packs name, view and info into a map and delegates
 * to the map overload. The map overload starts a fresh Thread on each call, so listener methods
 * run on that thread. Unlike the task-based requests, success is decided by whether
 * GroupInfoModeol.newInstance yields an object rather than by a head check. A refusal is reported
 * with falg_server_msg and the server's description.
 */
package com.soltelor.app.model.protocol;

import android.content.Context;

import com.soltelor.app.config.HConst;
import com.soltelor.app.model.data.weightloss.GroupInfoModeol;
import com.soltelor.app.model.protocol.data.ResponseHeadErr;

import java.net.ConnectException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONException;
import org.json.JSONObject;

public class ProtocolGroupCreate {
    /**
     * 小组名称、公开(0)或不公开(1)、招募信息
     */
    public static void createGroup(final Context context, String name, int view, String info,
                                   final GroupCreateListener listener) {
        // Keys here are the field names the server receives; HashMap keeps a null name or info as
        // a null value.
        Map<String, Object> rawParam = new HashMap<String, Object>();
        rawParam.put("name", name);
        rawParam.put("view", view);
        rawParam.put("info", info);
        createGroup(context, rawParam, listener);
    }

    /**
     * rawParam goes to requestByPost unchanged.
     */
    public static void createGroup(final Context context,
                                   final Map<String, Object> rawParam,
                                   final GroupCreateListener listener) {
        // Each call spawns its own Thread instead of using the task manager, so concurrent creates
        // run side by side and callbacks never arrive on the caller's thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Map<String, Object> headerMap = ProtocolHead.GetProtocolHead(context);
                try {
                    StringBuilder sb = new StringBuilder();
                    sb.append(HConst.protocol_url);
                    // The URL ends in a bare '?' with no query; the fields travel only through
                    // rawParam.
                    sb.append("group/create.do?");

                    String result = HttpUtil.requestByPost(context,sb.toString(),headerMap, rawParam);
                    // Only null is tested here. An empty string reaches new JSONObject, which
                    // throws JSONException, and that is reported as a parse error.
                    if (result == null) {
                        if (listener != null)
                            listener.onError(HConst.falg_what_net_work_response_failed,"");
                    } else {
                        //parse json
                        JSONObject json = new JSONObject(result);
                        // A null model is taken as a server refusal. The head is then read only
                        // for its description, and falg_server_msg is used as the code in place of
                        // the server's mErrcode.
                        GroupInfoModeol gm = GroupInfoModeol.newInstance(json);
                        if (gm != null) {
                            if (listener != null)
                                listener.onFinish(gm);
                        } else {
                            if (listener != null) {
                                ResponseHeadErr respErr = ResponseHeadErr.getObj(json);
                                if (respErr != null)
                                    listener.onError(HConst.falg_server_msg,respErr.mDesc);
                                else
                                    listener.onError(HConst.falg_what_net_work_json_parse_err,"");
                            }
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
                        // Any other exception lands here, including one thrown by onFinish, so a
                        // listener can get onError(HConst.falg_what_net_work_json_parse_err) after onFinish.
                        listener.onError(HConst.falg_what_net_work_json_parse_err, ""); //后端数据错误
                    }
                }
            }
        }).start();
    }
    /**
     * Callback for group creation; data is the parsed new-group model.
     */
    public interface GroupCreateListener {
        void onError(int code, String desc);
        void onFinish(GroupInfoModeol data);
    }
}
