/*
 * Fetches one page of join applications for a group and hands the parsed model back through a
 * callback. The call queues an ITask on the parser task manager. Its execute sends a GET to
 * group/applyList.do with gid, maxid and count, logs the parameters and body, then checks the
 * body, the JSON form and the response head, in that order, before building a
 * GroupApplyForJoinModel. The fresh flag never goes to the server; it is captured by the task and
 * returned unchanged with the result.
 */
package com.soltelor.app.model.protocol;

import android.content.Context;

import com.soltelor.app.config.HConst;
import com.soltelor.app.model.data.weightloss.GroupApplyForJoinModel;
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

public class ProtocolGroupApplyForJoinInListGet {
    /**
     * count is sent under the name num, so gid 3, maxid 0 and count 20 give the query
     * gid=3&maxid=0&num=20. All three are ints and are appended without escaping.
     */
    public static void ActionApplyForJoinGroupLisGet(final Context context,
                                                          final int gid,
                                                          final int maxid,
                                                          final int count,
                                                          final boolean fresh,
                                                          final ApplyForJoinGroupLisGetListener listener) {
        // Returns right after queuing; every result comes through listener from execute.
        TaskManagerFactory.createParserTaskManager().addTask(new ITask() {
            @Override
            public void onTaskNumChanged(int num) {
            }
            @Override
            public void execute() {
                // Built outside the try, so an exception from header building skips every listener
                // callback.
                Map<String, Object> headerMap = ProtocolHead.GetProtocolHead(context);
                // Each catch below returns, which keeps jsonString definitely assigned for the
                // checks after the try.
                String jsonString;
                try {
                    StringBuilder builder = new StringBuilder();
                    builder.append("gid=");
                    builder.append(gid);
                    builder.append("&");
                    builder.append("maxid=");
                    builder.append(maxid);
                    builder.append("&");
                    builder.append("num=");
                    builder.append(count);
                    String url = HConst.protocol_url.concat("group/applyList.do?" + builder.toString());
                    jsonString = HttpUtil.requestByGet(context,url,headerMap);
                    // Logged only after the request returns, so a request that throws leaves no
                    // log of these parameters.
                    LogUtils.d("applylist gid:" +  gid + " maxid:" + maxid + " num:" + count);
                    LogUtils.d("applylist:" + jsonString);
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
                    // Any exception other than the two connection ones is reported as
                    // falg_what_net_work_exception.
                    e.printStackTrace();
                    //网络错误
                    if (listener != null)
                        listener.onError(HConst.falg_what_net_work_exception,"");
                    return;
                }
                // null and "" are both treated as no data.
                if (jsonString != null && !"".equals(jsonString)) {
                    JSONObject rspJsonBody;
                    try{
                        // Non-object JSON, such as an array, fails here too and is reported as a
                        // parse error.
                        rspJsonBody = new JSONObject(jsonString);
                    } catch (JSONException e) {
                        //后端数据错误
                        if (listener != null)
                            listener.onError(HConst.falg_what_net_work_json_parse_err,"");
                        return;
                    }

                    // The head alone picks the branch; the list content is read only once it
                    // reports success.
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
                                // Non-JSON exceptions here, including one from onError, are only
                                // printed and the caller gets no callback.
                                e.printStackTrace();
                            }
                        }
                    } else {
                        //成功处理
                        if (listener != null) {
                            try{
                                // getInstance receives the whole response object, and its result
                                // goes out as Serializable together with the untouched fresh flag.
                                // A JSONException becomes a parse error; any other exception,
                                // including one from onFinish, is only printed.
                                listener.onFinish(GroupApplyForJoinModel.getInstance(rspJsonBody), fresh);
                            } catch (JSONException e) {
                                //后端数据错误
                                listener.onError(HConst.falg_what_net_work_json_parse_err,"");
                            } catch (Exception e) {
                                e.printStackTrace();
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
     * Result callback for the apply-list request; desc is empty for local failures and holds the
     * server's text otherwise.
     */
    public interface ApplyForJoinGroupLisGetListener {
        void onError(int code, String desc);
        /**
         * o is the object built by GroupApplyForJoinModel.getInstance, typed only as Serializable;
         * fresh echoes the value given to the request.
         */
        void onFinish(Serializable o, boolean fresh);
    }
}
