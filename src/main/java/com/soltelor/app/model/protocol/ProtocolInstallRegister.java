/*
 * Registers an install as a visitor with a POST to "user/visitor.do" and hands the server's
 * success code and description to the listener. It runs as an ITask on the parser task manager,
 * sends the install-register headers with an empty parameter map, and reads a ResponseHeadOK when
 * parseHead accepts the body or a ResponseHeadErr when it does not.
 */
package com.soltelor.app.model.protocol;

import android.content.Context;

import com.soltelor.app.config.HConst;
import com.soltelor.app.model.protocol.data.ResponseHeadErr;
import com.soltelor.app.model.protocol.data.ResponseHeadOK;
import com.soltelor.app.model.transaction.ITask;
import com.soltelor.app.model.transaction.TaskManagerFactory;

import java.net.ConnectException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONException;
import org.json.JSONObject;

public class ProtocolInstallRegister {
    /**
     * The listener gets onFinish with the server's code and description, or onError with an HConst
     * code or the server's error code.
     */
    public static void ActionInstallRegister(final Context context,
                                             final InstallRegisterListener listener) {
        TaskManagerFactory.createParserTaskManager().addTask(
                new ITask() {
                    @Override
                    public void onTaskNumChanged(int taskNum) {

                    }

                    @Override
                    public void execute() {

                        // Uses GetProtocolInstallRegister, so no uid or token is sent even when
                        // the user is logged in.
                        Map<String, Object> headerMap = ProtocolHead
                                .GetProtocolInstallRegister(context);

                        // 接口请求参数组装
                        Map<String, Object> paramMap = new HashMap<String, Object>(5);

                        // The parameter map above is empty, so every value the server sees comes
                        // from the headers.
                        String json = null;
                        try {
                            json = HttpUtil.requestByPost(context, HConst.protocol_url + "user/visitor.do",headerMap,paramMap);
                        } catch (ConnectTimeoutException e) {// 请求超时
                            e.printStackTrace();
                            if (listener != null) {
                                listener.onError(HConst.falg_what_net_work_timeout, "");
                            }
                            return;
                        } catch (ConnectException e) {// 没有连上网络
                            e.printStackTrace();
                            if (listener != null) {
                                listener.onError(HConst.falg_what_net_work_connect_err, "");
                            }
                            return;
                        } catch (Exception e) {// 请求异常
                            e.printStackTrace();
                            if (listener != null) {
                                listener.onError(HConst.falg_what_net_work_exception, "");
                            }
                            return;
                        }

                        // 判断接口返回结果
                        if (json != null && !"".equals(json)) {
                            JSONObject rspJsonBody = null;
                            try {
                                rspJsonBody = new JSONObject(json);
                            } catch (JSONException e1) {
                                listener.onError(HConst.falg_what_net_work_json_parse_err, "");
                                return;
                            }

                            // When parseHead rejects the body, the error head is read and passed
                            // to onError.
                            if (!ParseResponseHead.parseHead(rspJsonBody)) {
                                if (listener != null) {
                                    try {
                                        ResponseHeadErr res = ResponseHeadErr.getObj(rspJsonBody);
                                        // There is no null check before reading res, so a null
                                        // error object throws and the catch below reports it as
                                        // json_parse_err.
                                        listener.onError(res.mErrcode, res.mDesc);
                                    } catch (Exception e) {
                                        listener.onError(HConst.falg_what_net_work_json_parse_err, "");
                                    }
                                }
                            } else {
                                if (listener != null) {
                                    try {
                                        // On an accepted head, the success code and description
                                        // are read and passed on as they are.
                                        ResponseHeadOK result = ResponseHeadOK.getObj(rspJsonBody);
                                        // A null ResponseHeadOK is reported as json_parse_err, as
                                        // is a JSONException or any other exception below,
                                        // including one thrown from onFinish.
                                        if (result != null) {
                                            listener.onFinish(result.mCode,result.mDesc);
                                        } else {
                                            listener.onError(HConst.falg_what_net_work_json_parse_err, "");
                                        }
                                    } catch (JSONException e) {
                                        listener.onError(HConst.falg_what_net_work_json_parse_err, "");
                                    } catch (Exception e) {
                                        listener.onError(HConst.falg_what_net_work_json_parse_err, "");
                                    }
                                }
                            }
                        } else {
                            // A null or empty body is reported as response_failed.
                            if (listener != null) {
                                listener.onError(HConst.falg_what_net_work_response_failed, "");
                            }
                        }
                    }
                });
    }

    /**
     * onFinish passes the response head's code and description; no other response fields are given
     * to the caller.
     */
    public interface InstallRegisterListener {
        public void onError(int errCode, String errDesc);

        public void onFinish(int code,String desc);
    }
}
