/*
 * Posts third-party login credentials to the server as a task on the parser task manager and
 * reports the result through a listener. The task builds a login header from the context and a
 * form of five fields, then sends them with HttpUtil.requestByPost. Timeouts, connect errors,
 * other transport errors, empty replies, unparsable JSON and replies carrying errcode each lead to
 * one onError call with its own code. A good reply goes to onFinish as the whole parsed object.
 * Callbacks run on whatever thread executes the task.
 */
package com.soltelor.app.model.protocol;

import android.content.Context;

import com.soltelor.app.config.HConst;
import com.soltelor.app.model.protocol.data.ResponseHeadErr;
import com.soltelor.app.model.transaction.ITask;
import com.soltelor.app.model.transaction.TaskManagerFactory;
import com.lidroid.xutils.util.LogUtils;

import java.net.ConnectException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONException;
import org.json.JSONObject;

public class Protocol3rdUserLogin {
    /**
     * 第三方登录获取用户信息
     */
    public static void Action3rdUserInfo(final Context context, final String access_token,final String expires_in,final String mediaType,
                                               final String origin,final String openid,final UserLoginListener listener){
        // All inputs are captured as finals, so nothing is sent until the task manager calls
        // execute.
        ITask taskGetFollowsList = new ITask(){
            @Override
            public void onTaskNumChanged(int taskNum) {
            }

            @Override
            public void execute() {
                final String protocol_head = HConst.protocol_url;
                Map<String, Object> headParames = ProtocolHead.GetProtocolLoginHead(context);
                // The capacity of 5 matches the five fields put below.
                Map<String, Object> paraMap = new HashMap<String, Object>(5);


                paraMap.put("access_token", access_token);
                paraMap.put("expires_in", expires_in);

                paraMap.put("mediaType", mediaType);
                paraMap.put("origin", origin);
                paraMap.put("openid", openid);
                String url2 = protocol_head + "other/login2.do";

                String ret = null;
                try {
                    ret = HttpUtil.requestByPost(context, url2, headParames, paraMap);
                    LogUtils.d("--->3rd login2:"+ret);
                } catch (ConnectTimeoutException e){
                    e.printStackTrace();
                    if(listener != null){
                        listener.onError(HConst.falg_what_net_work_timeout, "");
                    }
                    return;
                } catch (ConnectException e){
                    e.printStackTrace();
                    if(listener != null){
                        listener.onError(HConst.falg_what_net_work_connect_err, "");
                    }
                    return;
                } catch (Exception e)
                {
                    e.printStackTrace();
                    if(listener != null){
                        listener.onError(HConst.falg_what_net_work_exception, "");
                    }
                    return;
                }

                if (ret == null || "".equals(ret))// 请求直接出错， 数据为空的问题
                {
                    if (listener != null) {
                        listener.onError(HConst.falg_what_net_work_response_failed, "");
                    }
                    return;
                }

                JSONObject jsnObj = null;
                try {
                    jsnObj = new JSONObject(ret);
                } catch (JSONException e) // 结构化数据出错
                {
                    if (listener != null) {
                        listener.onError(HConst.falg_what_net_work_json_parse_err, "");
                    }
                    return;
                } catch (Exception e) {
                    e.printStackTrace();
                }

                /** 回复数据 */
                JSONObject rspJsonBody = jsnObj;

                // When errcode is present, ResponseHeadErr supplies the server's code and
                // description; if it returns null or throws, the JSON parse code is reported
                // instead.
                if (!ParseResponseHead.parseHead(rspJsonBody))// 服务器返回异常
                {
                    if (listener != null) {
                        try {
                            ResponseHeadErr respHeadErr = ResponseHeadErr
                                    .getObj(rspJsonBody);
                            if (respHeadErr != null) {
                                listener.onError(respHeadErr.mErrcode,
                                        respHeadErr.mDesc);
                            } else {
                                listener.onError(HConst.falg_what_net_work_json_parse_err, "");
                            }
                        } catch (JSONException e) {
                            listener.onError(HConst.falg_what_net_work_json_parse_err, "");
                        }
                    }
                    return;
                }
                if (listener != null) {
                    // rspJsonBody cannot be null here, because parseHead returns false for null
                    // and the method has already returned.
                    if (rspJsonBody != null) {
                        listener.onFinish(rspJsonBody);
                    }
                }
                return;
            }

        };
        // The parser task manager from TaskManagerFactory decides when and on which thread execute
        // runs.
        TaskManagerFactory.createParserTaskManager().addTask(taskGetFollowsList);
    }

    /**
     * Each request with a non-null listener ends in exactly one call to one of these two methods.
     */
    public interface UserLoginListener {
        /**
         * 请求成功的时候会调用
         *
         * @param result
         *            用户登录数据成功。
         */
        public void onFinish(JSONObject result);

        /**
         * 请求出错的时候调用
         *
         * @param errcode
         *            主要错误编号
         * @param errStr
         *            主要错误信息
         */
        public void onError(int errcode, String errStr);
    }
}
