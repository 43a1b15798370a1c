/*
 * Posts one letter to the peer suid through letter/send.do and reports the score the server
 * returns. ActionTweetSend queues an ITask whose execute() puts suid, content, imgurl and iconurl
 * into the POST parameters, sends them with protocol headers, parses the reply and checks its
 * head. On success only the score field is read. Failures go to onError with an HConst code, or
 * with the server's errcode and mDesc.
 */
package com.soltelor.app.model.protocol;

import android.content.Context;

import com.soltelor.app.config.HConst;
import com.soltelor.app.model.protocol.data.ResponseHeadErr;
import com.soltelor.app.model.transaction.ITask;
import com.soltelor.app.model.transaction.TaskManagerFactory;

import java.net.ConnectException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 动态聊天发送信息 协议
 */

public class ProtocolTweetSend {


    public interface TweetSendListener {
        void onError(int code, String description);

        /**
         * score comes from the top level of the reply and is 0 when that field is absent.
         */
        void onFinish(int score);
    }


    /**
     * 动态聊天信息发送
     *
     * @param context 上下文
     * @param suid    目标对象id
     * @param content 发送内容
     * @param iconurl 用户头像
     * @param imgurl  用户图片
     */
    public static void ActionTweetSend(final Context context, final int suid, final String content, final String iconurl, final String imgurl, final ProtocolTweetSend.TweetSendListener listener) {
        // The call returns once queued; a null listener still lets the letter be sent.
        TaskManagerFactory.createParserTaskManager().addTask(new ITask() {
            @Override
            public void onTaskNumChanged(int number) {
            }

            @Override
            public void execute() {
                String json = null;
                JSONObject obj = null;
                Map<String, Object> headers = ProtocolHead.GetProtocolHead(context);
                String url = null;
                try {
                    // All four values go as POST parameters in a map built fresh on each run;
                    // nothing is placed in the URL.
                    Map<String, Object> requestDataParams = new HashMap<String, Object>();
                    requestDataParams.put("suid", suid);
                    requestDataParams.put("content", content);
                    requestDataParams.put("imgurl", imgurl);
                    requestDataParams.put("iconurl", iconurl);
                    url = HConst.protocol_url + "letter/send.do";
                    json = HttpUtil.requestByPost(context, url, headers, requestDataParams);
                } catch (ConnectTimeoutException e) {
                    e.printStackTrace();
                    if (listener != null) {
                        listener.onError(HConst.falg_what_net_work_timeout, "");
                    }
                    return;
                } catch (ConnectException e) {
                    e.printStackTrace();
                    if (listener != null) {
                        listener.onError(HConst.falg_what_net_work_connect_err, "");
                    }
                    return;
                } catch (Exception e) {
                    e.printStackTrace();
                    if (listener != null) {
                        // Any failure other than a timeout or ConnectException gets the generic
                        // exception code.
                        listener.onError(HConst.falg_what_net_work_exception, "");
                    }
                    return;
                }
                if (json != null && !"".equals(json)) {
                    // 解析获取到的json数据
                    try {
                        obj = new JSONObject(json);
                    } catch (JSONException e) {
                        // json数据不符合协议
                        if (listener != null) {
                            listener.onError(HConst.falg_what_net_work_json_parse_err, "");
                        }
                        return;
                    }

                    // A head that does not pass means the send is reported as failed with the
                    // server's errcode and mDesc.
                    if (!ParseResponseHead.parseHead(obj)) {
                        // 处理头部不是正常状态时返回的数据
                        if (listener != null) {
                            try {
                                ResponseHeadErr err = ResponseHeadErr.getObj(obj);
                                if (err != null) {
                                    // A missing error object falls back to the parse-error code.
                                    listener.onError(err.mErrcode, err.mDesc);
                                } else {
                                    listener.onError(HConst.falg_what_net_work_json_parse_err, "");
                                }
                            } catch (JSONException e) {
                                listener.onError(HConst.falg_what_net_work_json_parse_err, "");
                            } catch (Exception e) {
                                // Other exceptions here are only printed, and the listener gets no
                                // callback.
                                e.printStackTrace();
                            }
                        }
                    } else {
                        if (listener != null) {
                            // optInt returns 0 when score is missing or cannot be read as a
                            // number, so onFinish(0) cannot be told apart from a real score of 0.
                            int score = obj.optInt("score");
                            listener.onFinish(score);
                        }
                    }
                } else {
                    if (listener != null) {
                        listener.onError(HConst.falg_what_net_work_response_failed, "");
                    }
                }
            }
        });
    }
}
