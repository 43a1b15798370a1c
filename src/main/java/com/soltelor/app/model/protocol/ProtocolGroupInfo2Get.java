/*
 * Fetches the group info returned by group/myGroup.do and hands a GroupInfo2Model to the listener.
 * The call queues an ITask whose execute sends a GET with no query string, only the protocol
 * headers, and logs the body. It then checks for an empty body, invalid JSON and a failing
 * response head before building the model. A failing head yields the server's error code and
 * description when the error head can be read.
 */
package com.soltelor.app.model.protocol;

import android.content.Context;

import com.soltelor.app.config.HConst;
import com.soltelor.app.model.data.weightloss.GroupInfo2Model;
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

public class ProtocolGroupInfo2Get {
    /**
     * Takes no ids; the request is fixed apart from the headers that GetProtocolHead supplies.
     */
    public static void ActionGetMyGroupInfo(final Context context,
                                           final MyGroupInfoGetListener listener) {
        TaskManagerFactory.createParserTaskManager().addTask(new ITask() {
            @Override
            public void onTaskNumChanged(int num) {
            }
            @Override
            public void execute() {
                // Outside the try, so a header-building failure reaches no listener callback.
                Map<String, Object> headerMap = ProtocolHead.GetProtocolHead(context);
                // Every catch below returns, which keeps this definitely assigned for the checks
                // that follow.
                String jsonString;
                try {
                    // No parameters are appended, so the URL is exactly protocol_url followed by
                    // group/myGroup.do.
                    String url = HConst.protocol_url.concat("group/myGroup.do");
                    jsonString = HttpUtil.requestByGet(context,url,headerMap);
                    // The raw body is logged before any check, so an absent body appears as null
                    // in the log.
                    LogUtils.d("group/myGroup:" + jsonString);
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
                // null and "" both end in falg_what_net_work_response_failed.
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
                    // The branch is chosen by the head alone; the model is built only when it
                    // passes.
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
                                // Non-JSON exceptions in this branch, including one thrown by
                                // onError, are printed and no callback follows.
                                e.printStackTrace();
                            }
                        }
                    } else {
                        //成功处理
                        if (listener != null) {
                            // newInstance is called outside any try, so an exception from it or
                            // from onFinish leaves execute with no listener callback; a null
                            // result is reported as a parse error.
                            GroupInfo2Model data = GroupInfo2Model.newInstance(rspJsonBody);
                            if (data != null)
                                listener.onFinish(data);
                            else
                                //后端数据错误
                                listener.onError(HConst.falg_what_net_work_json_parse_err,"");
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
     * Callback for the my-group request; codes are local HConst values with an empty desc, or the
     * server's mErrcode and mDesc.
     */
    public interface MyGroupInfoGetListener {
        void onError(int code, String desc);
        /**
         * data is the model typed as Serializable, so this call compiles only because
         * GroupInfo2Model implements it.
         */
        void onFinish(Serializable data);
    }
}
