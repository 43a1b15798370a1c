/*
 * Asks the server to disband a group and reports only success or an error code. The call queues an
 * ITask whose execute sends a GET to group/disband.do with the gid and protocol headers, logs the
 * URL and raw body, then checks in turn for an empty body, invalid JSON and a failing response
 * head. Success carries no payload: once the head check passes, onFinish is called with no
 * arguments and the rest of the body is ignored.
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

public class ProtocolGroupClose {
    /**
     * gid is appended as is, so gid 7 gives group/disband.do?gid=7. The method returns right after
     * queuing, and the listener hears back later from execute.
     */
    public static void ActionGroupClose(final Context context,
                                                    final int gid,
                                                    final GroupCloseListener listener) {
        TaskManagerFactory.createParserTaskManager().addTask(new ITask() {
            @Override
            public void onTaskNumChanged(int num) {
            }
            @Override
            public void execute() {
                // Built outside the try, so a failure while building headers leaves execute
                // without reaching onError.
                Map<String, Object> headerMap = ProtocolHead.GetProtocolHead(context);
                // Every catch below returns, which keeps jsonString definitely assigned for the
                // checks after the try.
                String jsonString;
                try {
                    StringBuilder builder = new StringBuilder();
                    builder.append("gid=");
                    builder.append(gid);
                    String url = HConst.protocol_url.concat("group/disband.do?" + builder.toString());
                    jsonString = HttpUtil.requestByGet(context,url,headerMap);
                    // The URL and body are logged together only after a request that did not
                    // throw.
                    LogUtils.d("url:" + url + " jsonString:" + jsonString);
                } catch (ConnectTimeoutException cte) {
                    cte.printStackTrace();
                    //网络连接超时
                    if (listener != null)
                        listener.onError(HConst.falg_what_net_work_timeout,"");
                    return;
                } catch (ConnectException ce) {
                    ce.printStackTrace();
                    //连接被拒绝
                    if (listener != null)
                        listener.onError(HConst.falg_what_net_work_connect_err,"");
                    return;
                } catch (Exception e) {
                    // Anything not caught above, unchecked exceptions included, maps to
                    // falg_what_net_work_exception.
                    e.printStackTrace();
                    //网络错误
                    if (listener != null)
                        listener.onError(HConst.falg_what_net_work_exception,"");
                    return;
                }
                // null and "" are both reported as falg_what_net_work_response_failed.
                if (jsonString != null && !"".equals(jsonString)) {
                    JSONObject rspJsonBody;
                    try{
                        // A body that parses to something other than a JSON object also throws and
                        // gives a parse error.
                        rspJsonBody = new JSONObject(jsonString);
                    } catch (JSONException e) {
                        //后端数据错误
                        if (listener != null)
                            listener.onError(HConst.falg_what_net_work_json_parse_err,"");
                        return;
                    }

                    // With a null listener this still parses and checks the head, but nothing else
                    // happens.
                    boolean rsp_succ = ParseResponseHead.parseHead(rspJsonBody);
                    if (!rsp_succ) {
                        //错误处理
                        if (listener != null) {
                            try {
                                ResponseHeadErr errObj = ResponseHeadErr.getObj(rspJsonBody);
                                if (errObj != null)
                                    listener.onError(errObj.mErrcode, errObj.mDesc);
                                else
                                    //后端数据错误
                                    listener.onError(HConst.falg_what_net_work_json_parse_err,"");
                            } catch (JSONException e) {
                                //后端数据错误
                                listener.onError(HConst.falg_what_net_work_json_parse_err,"");
                            } catch (Exception e) {
                                // An exception other than JSONException while reading the error
                                // head, or one thrown by onError, is only printed, so no callback
                                // reaches the caller.
                                e.printStackTrace();
                            }
                        }
                    } else {
                        //成功处理
                        if (listener != null) {
                            // A passing head check is the whole success condition here.
                            listener.onFinish();
                        }
                    }
                } else {
                    //没取到数据
                    if (listener != null)
                        listener.onError(HConst.falg_what_net_work_response_failed,"");
                }

            }
        });
    }
    /**
     * Callback for the disband request; onError gets either a local HConst code with an empty desc
     * or the server's code and description.
     */
    public interface GroupCloseListener {
        void onError(int code, String desc);
        void onFinish();
    }
}
