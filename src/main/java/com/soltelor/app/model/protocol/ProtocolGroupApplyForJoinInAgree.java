/*
 * Sends a decision on a group join application to the server and reports the result through a
 * callback. Each public method queues an ITask on the parser task manager. That task's execute
 * builds a GET URL from HConst.protocol_url, group/agreeApply.do and the application id, then
 * sends it with the protocol headers. It then checks, in a fixed order, for a transport exception,
 * an empty body, invalid JSON, a failing response head, and finally success. Agree and refuse use
 * the same endpoint and differ only in the extra type parameter, and a null listener skips the
 * callbacks and the payload building behind them.
 */
package com.soltelor.app.model.protocol;

import android.content.Context;

import com.soltelor.app.config.HConst;
import com.soltelor.app.model.protocol.data.ResponseHeadErr;
import com.soltelor.app.model.protocol.data.ResponseHeadOK;
import com.soltelor.app.model.transaction.ITask;
import com.soltelor.app.model.transaction.TaskManagerFactory;
import com.lidroid.xutils.util.LogUtils;

import java.net.ConnectException;
import java.util.Map;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONException;
import org.json.JSONObject;

public class ProtocolGroupApplyForJoinInAgree {
    /**
     * Approves the application with this id. Only id is sent, so for id 42 the query is
     * group/agreeApply.do?id=42. The method returns as soon as the task is queued, and the
     * listener hears back later from whatever thread runs execute.
     */
    public static void ActionAgreeForApplyJoinGroup(final Context context,
                                              final int id,
                                              final AgreeForApplyJoinGroupListener listener) {
        TaskManagerFactory.createParserTaskManager().addTask(new ITask() {
            // Queue-size changes are ignored; all the work is in execute.
            @Override
            public void onTaskNumChanged(int num) {
            }
            @Override
            public void execute() {
                // Headers are built before the try, so an exception from GetProtocolHead never
                // becomes an onError call.
                Map<String, Object> headerMap = ProtocolHead.GetProtocolHead(context);
                // Left unassigned here. Every catch below returns, and that is what lets the
                // compiler accept the read after the try; removing one return would break
                // compilation.
                String jsonString;
                try {
                    StringBuilder builder = new StringBuilder();
                    builder.append("id=");
                    builder.append(id);
                    // protocol_url is used as a plain string prefix, so it has to end where
                    // group/agreeApply.do can follow directly. id is an int, so nothing needs URL
                    // escaping.
                    String url = HConst.protocol_url.concat("group/agreeApply.do?" + builder.toString());
                    jsonString = HttpUtil.requestByGet(context,url,headerMap);
                } catch (ConnectTimeoutException cte) {
                    // The timeout and connect catches must stay ahead of the catch of Exception,
                    // which would otherwise make them unreachable and fail compilation. Each one
                    // maps to its own HConst code.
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
                    // Any other failure while building or sending the request ends here, unchecked
                    // exceptions included.
                    e.printStackTrace();
                    //网络错误
                    if (listener != null)
                        listener.onError(HConst.falg_what_net_work_exception,"");
                    return;
                }
                // A null body and an empty body both count as no data and end in
                // falg_what_net_work_response_failed.
                if (jsonString != null && !"".equals(jsonString)) {
                    JSONObject rspJsonBody;
                    try{
                        // Valid JSON that is not an object, such as an array, also throws here and
                        // becomes a parse error.
                        rspJsonBody = new JSONObject(jsonString);
                    } catch (JSONException e) {
                        //后端数据错误
                        if (listener != null)
                            listener.onError(HConst.falg_what_net_work_json_parse_err,"");
                        return;
                    }

                    // This runs even when listener is null. Its result only picks which branch
                    // builds the callback payload.
                    boolean rsp_succ = ParseResponseHead.parseHead(rspJsonBody);
                    if (!rsp_succ) {
                        //错误处理
                        if (listener != null) {
                            try {
                                // Inside this try, a JSONException maps to a parse error. Any
                                // other exception, including one thrown by onError itself, is only
                                // printed, so the listener can end up with no callback at all.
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
                                e.printStackTrace();
                            }
                        }
                    } else {
                        //成功处理
                        if (listener != null) {
                            try{
                                // On success the payload is just the response head object. A null
                                // result or any exception, including one thrown from onFinish, is
                                // reported as a parse error, so onError can follow onFinish.
                                ResponseHeadOK ret = ResponseHeadOK.getObj(rspJsonBody);
                                if (ret != null)
                                    listener.onFinish(ret);
                                else
                                    //后端数据错误
                                    listener.onError(HConst.falg_what_net_work_json_parse_err,"");
                            } catch (Exception e) {
                                e.printStackTrace();
                                //后端数据错误
                                listener.onError(HConst.falg_what_net_work_json_parse_err,"");
                            }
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
     * Rejects the application with this id through the same endpoint and listener type as the
     * approve call; for id 42 the query becomes group/agreeApply.do?id=42&type=1. The rest of
     * execute matches the approve path step for step, so a change to one usually needs the same
     * change in the other.
     */
    public static void ActionRefuseForApplyJoinGroup(final Context context,
                                                   final int id,
                                                   final AgreeForApplyJoinGroupListener listener) {
        TaskManagerFactory.createParserTaskManager().addTask(new ITask() {
            @Override
            public void onTaskNumChanged(int num) {
            }
            @Override
            public void execute() {
                Map<String, Object> headerMap = ProtocolHead.GetProtocolHead(context);
                String jsonString;
                try {
                    StringBuilder builder = new StringBuilder();
                    builder.append("id=");
                    builder.append(id);
                    builder.append("&");
                    builder.append("type=");
                    // The approve request sends no type at all, so this parameter is the only
                    // difference on the wire.
                    builder.append(1);//拒绝
                    String url = HConst.protocol_url.concat("group/agreeApply.do?" + builder.toString());
                    jsonString = HttpUtil.requestByGet(context,url,headerMap);
                    // The raw body is logged before any checks, so a null body shows up as
                    // refuse:null.
                    LogUtils.d("refuse:" + jsonString);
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
                    e.printStackTrace();
                    //网络错误
                    if (listener != null)
                        listener.onError(HConst.falg_what_net_work_exception,"");
                    return;
                }
                if (jsonString != null && !"".equals(jsonString)) {
                    JSONObject rspJsonBody;
                    try{
                        rspJsonBody = new JSONObject(jsonString);
                    } catch (JSONException e) {
                        //后端数据错误
                        if (listener != null)
                            listener.onError(HConst.falg_what_net_work_json_parse_err,"");
                        return;
                    }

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
                                // As in the approve path, a non-JSON failure while reading the
                                // error head only prints and gives no callback.
                                e.printStackTrace();
                            }
                        }
                    } else {
                        //成功处理
                        if (listener != null) {
                            try{
                                ResponseHeadOK ret = ResponseHeadOK.getObj(rspJsonBody);
                                if (ret != null)
                                    listener.onFinish(ret);
                                else
                                    //后端数据错误
                                    listener.onError(HConst.falg_what_net_work_json_parse_err,"");
                            } catch (Exception e) {
                                e.printStackTrace();
                                //后端数据错误
                                listener.onError(HConst.falg_what_net_work_json_parse_err,"");
                            }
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
     * Callback contract shared by the approve and refuse calls.
     */
    public interface AgreeForApplyJoinGroupListener {
        /**
         * code is either an HConst falg_what_ value with an empty desc for local failures, or the
         * server's mErrcode with its mDesc.
         */
        void onError(int code, String desc);
        /**
         * ret is the parsed response head; nothing else from the body is passed on.
         */
        void onFinish(ResponseHeadOK ret);
    }
}
