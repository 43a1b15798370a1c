/*
 * Sends a follow-state change for a target user as a GET with type, uid and live, run as a task on
 * the parser task manager. Every callback, whether error or success, passes back the request's
 * type and live, so the listener can match the reply to its request. Failures are mapped as in the
 * other protocol calls: timeout, connect error, other transport error, empty reply, bad JSON, then
 * an errcode head read through ResponseHeadErr. On success the score field is read from the reply
 * and passed to onFinish.
 */
package com.soltelor.app.model.protocol;

import android.content.Context;

import com.soltelor.app.config.HConst;
import com.soltelor.app.model.protocol.data.ResponseHeadErr;
import com.soltelor.app.model.transaction.ITask;
import com.soltelor.app.model.transaction.TaskManagerFactory;

import java.net.ConnectException;
import java.util.Map;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONException;
import org.json.JSONObject;

public class ProtocolAttentionOperation {
    public static void ActionAttentionOperation(final Context context, final int uid,
                                              final int type,final int live,
                                              final AttentionOperationListener listener){
        ITask taskOperate = new ITask(){
            @Override
            public void onTaskNumChanged(int taskNum) {
            }

            @Override
            public void execute() {
                final String protocol_head = HConst.protocol_url;
                Map<String, Object> headParames = ProtocolHead.GetProtocolHead(context);

                // Type 1, uid 42 and live 0 give a URL ending in
                // user/attention.do?type=1&uid=42&live=0; live is sent even when negative.
                String url2 = protocol_head + "user/attention.do?type=" + type
                        + "&uid=" + uid + "&live="
                        + live;

                String ret = null;
                try {
                    ret = HttpUtil.requestByGet(context, url2, headParames);
                } catch (ConnectTimeoutException e) {
                    e.printStackTrace();
                    if (listener != null) {
                        listener.onError(HConst.falg_what_net_work_timeout, "",type,live);
                    }
                    return;
                } catch (ConnectException e) {
                    e.printStackTrace();
                    if (listener != null) {
                        listener.onError(HConst.falg_what_net_work_connect_err, "",type,live);
                    }
                    return;
                } catch (Exception e) {
                    e.printStackTrace();
                    if (listener != null) {
                        listener.onError(HConst.falg_what_net_work_exception, "",type,live);
                    }
                    return;
                }
                if (ret == null || "".equals(ret))// 请求直接出错， 数据为空的问题
                {
                    if (listener != null) {
                        listener.onError(HConst.falg_what_net_work_response_failed, "",type,live);
                    }
                    return;
                }
                JSONObject jsnObj = null;
                try {
                    jsnObj = new JSONObject(ret);
                } catch (JSONException e)
                {
                    if (listener != null) {
                        listener.onError(HConst.falg_what_net_work_json_parse_err, "",type,live);
                    }
                    return;
                }
                /** 回复数据 */
                JSONObject rspJsonBody = jsnObj;
                if (!ParseResponseHead.parseHead(rspJsonBody))// 服务器返回异常
                {
                    if (listener != null) {
                        try {
                            ResponseHeadErr respHeadErr = ResponseHeadErr
                                    .getObj(rspJsonBody);
                            if (respHeadErr != null) {
                                listener.onError(respHeadErr.mErrcode,
                                        respHeadErr.mDesc,type,live);
                            } else {
                                listener.onError(HConst.falg_what_net_work_json_parse_err, "",type,live);
                            }
                        } catch (JSONException e) {
                            listener.onError(HConst.falg_what_net_work_json_parse_err, "",type,live);
                        }catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    return;
                }
                if (listener != null) {
                    // optInt gives 0 when score is missing or not numeric, so success does not
                    // depend on that field.
                    int score = rspJsonBody.optInt("score");
                    listener.onFinish(type,live,score);
                }
            }

        };
        TaskManagerFactory.createParserTaskManager().addTask(taskOperate);
    }
    public interface AttentionOperationListener {
        /**
         * 请求成功的时候会调用
         */
        public void onFinish(int type,int live,int score);

        /**
         * 请求出错的时候调用
         *
         * @param errcode
         *            主要错误编号
         * @param errStr
         *            主要错误信息
         */
        public void onError(int errcode, String errStr,int type,int live);
    }
}
