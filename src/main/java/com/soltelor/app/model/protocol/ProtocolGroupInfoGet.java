/*
 * Fetches a group's info from group/info.do by gid and returns a GroupInfoModeol through the
 * listener. It uses the same endpoint as the details request, but runs as an ITask on the parser
 * task manager, checks the response head first and builds a different model. execute goes through
 * the empty-body, JSON and head checks in order; only after the head passes is the model built,
 * and a null model counts as a parse error.
 */
package com.soltelor.app.model.protocol;

import android.content.Context;

import com.soltelor.app.config.HConst;
import com.soltelor.app.model.data.weightloss.GroupInfoModeol;
import com.soltelor.app.model.protocol.data.ResponseHeadErr;
import com.soltelor.app.model.transaction.ITask;
import com.soltelor.app.model.transaction.TaskManagerFactory;

import java.io.Serializable;
import java.net.ConnectException;
import java.util.Map;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONException;
import org.json.JSONObject;

public class ProtocolGroupInfoGet {
    /**
     * gid 12 gives the query group/info.do?gid=12. The method returns once the task is queued.
     */
    public static void ActionGetGroupInfo(final Context context,
                                                        final int gid,
                                                        final GroupInfoGetListener listener) {
        TaskManagerFactory.createParserTaskManager().addTask(new ITask() {
            @Override
            public void onTaskNumChanged(int num) {
            }
            @Override
            public void execute() {
                // Computed before the try, so a failure here escapes execute without an onError.
                Map<String, Object> headerMap = ProtocolHead.GetProtocolHead(context);
                // Each catch returns; without those returns this variable would not be definitely
                // assigned below.
                String jsonString;
                try {
                    StringBuilder builder = new StringBuilder();
                    builder.append("gid=");
                    builder.append(gid);
                    String url = HConst.protocol_url.concat("group/info.do?" + builder.toString());
                    // Unlike most requests here, neither the URL nor the body is logged.
                    jsonString = HttpUtil.requestByGet(context,url,headerMap);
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
                    // Any other failure, unchecked ones included, is reported as
                    // falg_what_net_work_exception.
                    e.printStackTrace();
                    //网络错误
                    if (listener != null)
                        listener.onError(HConst.falg_what_net_work_exception,"");
                    return;
                }
                // A null or empty body is reported as falg_what_net_work_response_failed.
                if (jsonString != null && !"".equals(jsonString)) {
                    JSONObject rspJsonBody;
                    try{
                        // Non-object JSON also throws here and becomes a parse error.
                        rspJsonBody = new JSONObject(jsonString);
                    } catch (JSONException e) {
                        //后端数据错误
                        if (listener != null)
                            listener.onError(HConst.falg_what_net_work_json_parse_err,"");
                        return;
                    }

                    // Runs even with no listener; in that case the head result is simply dropped.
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
                                // Only JSONException gets a callback in this branch; other
                                // exceptions, including one from onError, are just printed.
                                e.printStackTrace();
                            }
                        }
                    } else {
                        //成功处理
                        if (listener != null) {
                            // Not wrapped in a try, so an exception from newInstance or from
                            // onFinish leaves execute without any callback.
                            GroupInfoModeol data = GroupInfoModeol.newInstance(rspJsonBody);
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
     * Callback for the group-info request; desc is empty for local failures and holds the server's
     * text for server errors.
     */
    public interface GroupInfoGetListener {
        void onError(int code, String desc);
        /**
         * data is passed as Serializable, which requires GroupInfoModeol to implement it for the
         * onFinish call to compile.
         */
        void onFinish(Serializable data);
    }
}
