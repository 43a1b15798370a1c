/*
 * Loads letter/list.do and hands a DataTweet.NewTweetInfoModel built from the reply to a
 * NewTweetInfoGetListener. ActionGetTweetInfoList only queues an ITask on the parser task manager.
 * Its execute() builds protocol headers, sends a GET, logs the URL and body, parses the JSON and
 * checks its head before building the model. Failures go to onError with an HConst code, or with
 * the server's errcode and mDesc.
 */
package com.soltelor.app.model.protocol;

import android.content.Context;

import com.soltelor.app.config.HConst;
import com.soltelor.app.model.data.message.DataTweet;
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

/**
 * 新动态（用户信息获取）协议
 */

public class ProtocolTweetNewInfoGet {


    public interface NewTweetInfoGetListener {
        void onError(int code, String description);

        /**
         * isPullUp gets isReferesh unchanged; the task itself never reads it.
         */
        void onFinish(Serializable obj, boolean isPullUp);
    }


    /**
     *  新的聊天对象列表获取
     * @param context 上下文
     */
    public static void ActionGetTweetInfoList(final Context context, final boolean isReferesh, final ProtocolTweetNewInfoGet.NewTweetInfoGetListener listener) {
        // Returns once the task is queued; a null listener lets the request run silently.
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
                    // letter/list.do gets no query parameters, so every call asks for the same
                    // list, and isReferesh only rides back to onFinish.
                    url = HConst.protocol_url + "letter/list.do";

                    // The URL is logged before the request and the raw body after it, so a request
                    // that throws leaves only the URL in the log.
                    LogUtils.d("---->url" + url);
                    json = HttpUtil.requestByGet(context, url, headers);
                    LogUtils.d("--->letter list:" + json);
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
                        // Failures other than a timeout or ConnectException get the generic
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

                    if (!ParseResponseHead.parseHead(obj)) {
                        // 处理头部不是正常状态时返回的数据
                        if (listener != null) {
                            try {
                                ResponseHeadErr err = ResponseHeadErr.getObj(obj);
                                // A missing error object is reported with the parse-error code
                                // instead.
                                if (err != null) {
                                    listener.onError(err.mErrcode, err.mDesc);
                                } else {
                                    listener.onError(HConst.falg_what_net_work_json_parse_err, "");
                                }
                            } catch (JSONException e) {
                                listener.onError(HConst.falg_what_net_work_json_parse_err, "");
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    } else {
                        if (listener != null) {
                            try {
                                // NewTweetInfoModel.getInstance builds the result from the whole
                                // JSONObject and runs only after parseHead passed.
                                DataTweet.NewTweetInfoModel data = DataTweet.NewTweetInfoModel.getInstance(obj);
                                listener.onFinish(data, isReferesh);
                            } catch (JSONException e) {
                                listener.onError(HConst.falg_what_net_work_json_parse_err, "");
                                return;
                            } catch (Exception e) {
                                // Any other failure here is printed and also reported as a parse
                                // error, so the listener is not left waiting.
                                e.printStackTrace();
                                listener.onError(HConst.falg_what_net_work_json_parse_err, "");
                            }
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
