/*
 * Fetches a page of a user's follow list with a GET query built from uid, maxid and num, and adds
 * live only when it is zero or more. The request runs as a task on the parser task manager. The
 * reply passes through the same checks as the other protocol calls: transport exceptions, an empty
 * body, bad JSON, then an errcode head, each mapped to one onError code. A good reply is turned
 * into DataAttention_Fans and passed to onFinish with the caller's fresh flag, which is passed
 * through unchanged.
 */
package com.soltelor.app.model.protocol;

import android.content.Context;

import com.soltelor.app.config.HConst;
import com.soltelor.app.model.data.message.DataAttention_Fans;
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
 * 关注列表协议
 */
public class ProtocolAttentionListGet {
    /**
     * 获取关注列表
     *
     * @param context
     * @param startid
     *            开始id
     * @param count
     *            获取数量
     * @param listener
     */
    public static void ActionGetAttentionList(final Context context, final int uid,
                                              final int startid, final int count,final int live, final boolean fresh,
                                              final AttentionListGetListener listener){
        ITask taskGetFollowsList = new ITask(){
            @Override
            public void onTaskNumChanged(int taskNum) {
            }

            @Override
            public void execute() {
                final String protocol_head = HConst.protocol_url;
                Map<String, Object> headParames = ProtocolHead.GetProtocolHead(context);

                // startid is sent as maxid; uid 7, startid 0, count 20 and live 1 give
                // user/attenList.do?uid=7&maxid=0&num=20&live=1.
                String url2 = protocol_head + "user/attenList.do?" + "uid=" + uid
                                + "&maxid=" + startid + "&num=" + count;
                // A negative live leaves the parameter out.
                if (live >= 0) {
                    url2 += "&live=" + live;
                }
                String ret = null;
                try {
                    ret = HttpUtil.requestByGet(context, url2, headParames);
                    LogUtils.d("url:"+url2);
                    LogUtils.d("attention:"+ret);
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
                // Only JSONException is caught; any other exception from the constructor
                // propagates out of execute.
                JSONObject jsnObj;
                try {
                    jsnObj = new JSONObject(ret);
                } catch (JSONException e)
                {
                    if (listener != null) {
                        listener.onError(HConst.falg_what_net_work_json_parse_err, "");
                    }
                    return;
                }
                /** 回复数据 */
                JSONObject rspJsonBody = jsnObj;
                // An errcode head is turned into the server's code and description, or into the
                // JSON parse code when ResponseHeadErr yields null or throws.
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
                    // A JSONException while building DataAttention_Fans becomes the JSON parse
                    // code; any other exception is only logged, and then no callback is made.
                    try {
                        DataAttention_Fans result = DataAttention_Fans
                                .getObj(rspJsonBody);
                        listener.onFinish(result, fresh);
                    } catch (JSONException e) {
                        listener.onError(HConst.falg_what_net_work_json_parse_err, "");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                return;
            }

        };
        TaskManagerFactory.createParserTaskManager().addTask(taskGetFollowsList);
    }
    /**
     * fresh in onFinish is the value given to ActionGetAttentionList.
     */
    public interface AttentionListGetListener {
        /**
         * 请求成功的时候会调用
         *
         * @param result
         *            数据
         * @param fresh
         */
        public void onFinish(Serializable result,boolean fresh);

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
