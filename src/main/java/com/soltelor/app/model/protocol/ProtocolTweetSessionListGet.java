/*
 * Loads one page of letter/info.do for the peer id suid and hands a DataTweet.SessionModel to a
 * TweetSessionListGetListener. ActionTweetSessionListGet queues an ITask whose execute() builds
 * protocol headers, sends a GET, logs the URL and body, parses the JSON, checks its head and then
 * builds the model. The caller's isReferesh flag is passed back unchanged as isPullUp.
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
 * 动态人物聊天列表（每个用户聊天内容独立）协议
 */

public class ProtocolTweetSessionListGet {


    /**
     * Callbacks carry no suid, so one listener used for several peers cannot tell which request
     * answered.
     */
    public interface TweetSessionListGetListener {
        void onError(int code, String description);

        void onFinish(Serializable obj, boolean isPullUp);
    }


    /**
     * 动态聊天列表（每个人的信息内不同）
     *
     * @param context 上下文
     * @param suid    对方id
     * @param startid 起始id
     * @param count   条数
     */
    public static void ActionTweetSessionListGet(final Context context, final int suid, final int startid, final int count, final boolean isReferesh, final ProtocolTweetSessionListGet.TweetSessionListGetListener listener) {
        // Returns once queued; a null listener lets the request run without callbacks.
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

                    // startid is sent as maxid and count as num. Example: suid 7, startid 0 and
                    // count 20 give letter/info.do?suid=7&maxid=0&num=20.
                    url = HConst.protocol_url + "letter/info.do?suid=" + suid + "&maxid=" + startid + "&num=" + count;
                    // The URL is logged before the request and the body only after it returns.
                    LogUtils.d("--->letter url : " + url);
                    json = HttpUtil.requestByGet(context, url, headers);
                    LogUtils.d("---->letter info:" + json);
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
                                // SessionModel.getInstance builds the page from the whole
                                // JSONObject, only after parseHead passed.
                                DataTweet.SessionModel data = DataTweet.SessionModel.getInstance(obj);
                                listener.onFinish(data, isReferesh);
                            } catch (JSONException e) {
                                listener.onError(HConst.falg_what_net_work_json_parse_err, "");
                                return;
                            } catch (Exception e) {
                                // Other exceptions in building or delivering the model are only
                                // printed, so the listener gets no callback in that case.
                                e.printStackTrace();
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
