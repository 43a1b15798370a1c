/*
 * Fetches user profiles from the server in two forms: an extended profile parsed into
 * DataPersonal, and a trends profile parsed into DataUserInfo. Each method adds an ITask to the
 * parser task manager. The task builds the protocol headers, sends a GET and parses the reply as
 * JSON. ParseResponseHead then decides between onFinish with the parsed object and onError with a
 * server or local code. The extended request also carries an suid, taken either from the viewed
 * uid or from the uid held by soltelorApplication.
 */
package com.soltelor.app.model.protocol;

import android.content.Context;
import android.text.TextUtils;

import com.soltelor.app.config.HConst;
import com.soltelor.app.model.data.mine.DataPersonal;
import com.soltelor.app.model.data.trends.DataUserInfo;
import com.soltelor.app.model.protocol.data.ResponseHeadErr;
import com.soltelor.app.model.transaction.ITask;
import com.soltelor.app.model.transaction.TaskManagerFactory;
import com.soltelor.app.ui.base.soltelorApplication;
import com.lidroid.xutils.util.LogUtils;

import java.io.Serializable;
import java.net.ConnectException;
import java.util.Map;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONException;
import org.json.JSONObject;

public class ProtocolUserInfoGet {
    
    /**
     * Delivers the DataPersonal typed as Serializable on success. onError gets an HConst code with
     * an empty string, or the server's errcode and desc.
     */
    public interface UserInfoGetListener{
        public void onFinish(Serializable user);
        public void onError(int errorcode, String errorString);
    }

    /**
     * isLookSelf picks the suid. True sends the viewed uid in both places; false pairs it with the
     * application's own uid.
     */
    public static void ActionGetUserInfo(final Context context, final String uid,
            final UserInfoGetListener listener, final boolean isLookSelf) {
        // An empty or null uid is rejected before anything is queued. This onError therefore runs
        // synchronously on the caller's thread, and no request is made.
        if (TextUtils.isEmpty(uid)) {
            if (listener != null) {
                listener.onError(HConst.falg_what_net_work_response_failed, "");
            }
            return;
        }
        TaskManagerFactory.createParserTaskManager().addTask(new ITask() {
            @Override
            public void execute() {
                Map<String, Object> headerMap = ProtocolHead.GetProtocolHead(context);
                
                String rspStr = null;
                try {
                    LogUtils.d("----->uid:"+uid);
                    // Example: uid "42" with isLookSelf true requests
                    // user/infoExt.do?uid=42&suid=42. With false and an application uid of "7", it
                    // requests uid=42&suid=7.
                    if(isLookSelf){
                        rspStr = HttpUtil.requestByGet(context, HConst.protocol_url.concat("user/infoExt.do?uid="+uid + "&suid=" + uid),
                                headerMap);
                    } else{
                        rspStr = HttpUtil.requestByGet(context, HConst.protocol_url.concat("user/infoExt.do?uid="+uid + "&suid=" + soltelorApplication.getInstance().getUid()),
                                headerMap);
                    }
                    
                    LogUtils.d("------>user/infoExt:" + rspStr);
                } catch (ConnectTimeoutException e) {
                    e.printStackTrace();
                    if (listener != null) {
                        listener.onError(HConst.falg_what_net_work_timeout, "");
                    }
                    return;
                } catch (ConnectException e1) {
                    e1.printStackTrace();
                    if (listener != null) {
                        listener.onError(HConst.falg_what_net_work_connect_err, "");
                    }
                    return;
                }catch (Exception e) {
                    e.printStackTrace();
                    if (listener != null) {
                        listener.onError(HConst.falg_what_net_work_exception, "");
                    }
                    return;
                }
                // Both null and "" count as an empty reply and become response_failed.
                if (rspStr != null && !"".equals(rspStr)) {
                    JSONObject rspJsonBody = null;
                    try {
                        rspJsonBody = new JSONObject(rspStr);
                    } catch (JSONException e) {
                        listener.onError(HConst.falg_what_net_work_json_parse_err, "");
                        return;
                    }
                    if (ParseResponseHead.parseHead(rspJsonBody)) {
                        try {
                            // DataPersonal is parsed before the listener check, so parsing happens
                            // even when no listener will receive the result.
                            DataPersonal user = DataPersonal.getObj(rspJsonBody);
                            if (listener != null) {
                                listener.onFinish(user);
                            }
                        } catch (JSONException e) {
                            listener.onError(HConst.falg_what_net_work_json_parse_err, "");
                        } catch(Exception e){
                            listener.onError(HConst.falg_what_net_work_json_parse_err, "");
                        }
                    } else {
                        if (listener != null) {
                            try {
                                ResponseHeadErr error = ResponseHeadErr.getObj(rspJsonBody);
                                // A null error object falls back to the generic parse-error code,
                                // so the caller still gets a callback.
                                if (error != null) {
                                    listener.onError(error.mErrcode, error.mDesc);
                                } else {
                                    listener.onError(HConst.falg_what_net_work_json_parse_err, "");
                                }
                            } catch (JSONException e) {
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

            @Override
            public void onTaskNumChanged(int taskNum) {
            }
        });
    }
    
    /**
     * Callback for the trends profile; onFinish receives a DataUserInfo typed as Serializable.
     */
    public interface TrendsUserInfoGetListener{
        public void onFinish(Serializable trendsUser);
        public void onError(int errorcode, String errorString);
    }
    
    /**
     * Unlike ActionGetUserInfo, this has no empty-uid check before queuing and no general
     * exception catch. Only timeouts and connect failures are mapped before the reply is examined.
     * uid "42" yields user/info.do?uid=42.
     */
    public static void ActionGetTrendsUserInfo(final Context context, final String uid,
            final TrendsUserInfoGetListener listener) {
        TaskManagerFactory.createParserTaskManager().addTask(new ITask() {
            @Override
            public void execute() {
                Map<String, Object> headerMap = ProtocolHead.GetProtocolHead(context);
                
                String rspStr = null;
                try {
                    rspStr = HttpUtil.requestByGet(context, HConst.protocol_url.concat("user/info.do?uid="+uid),
                            headerMap);
                    LogUtils.d("uid:"+uid + " userinfo:" + rspStr);
                } catch (ConnectTimeoutException e) {
                    e.printStackTrace();
                    if (listener != null) {
                        listener.onError(HConst.falg_what_net_work_timeout, "");
                    }
                    return;
                } catch (ConnectException e1) {
                    e1.printStackTrace();
                    if (listener != null) {
                        listener.onError(HConst.falg_what_net_work_connect_err, "");
                    }
                    return;
                }
                if (rspStr != null && !"".equals(rspStr)) {
                    JSONObject rspJsonBody = null;
                    try {
                        rspJsonBody = new JSONObject(rspStr);
                    } catch (JSONException e) {
                        listener.onError(HConst.falg_what_net_work_json_parse_err, "");
                        return;
                    }
                    if (ParseResponseHead.parseHead(rspJsonBody)) {
                        if (listener != null) {
                            try {
                                // DataUserInfo.getInstance builds the result from the whole body,
                                // and a JSONException from it becomes a parse-error callback.
                                listener.onFinish(DataUserInfo.getInstance(rspJsonBody));
                            } catch (JSONException e) {
                                listener.onError(HConst.falg_what_net_work_json_parse_err, "");
                            }
                        }
                    } else {
                        if (listener != null) {
                            try {
                                ResponseHeadErr error = ResponseHeadErr.getObj(rspJsonBody);
                                // Same fallback as above: a null error object yields the
                                // parse-error code.
                                if (error != null) {
                                    listener.onError(error.mErrcode, error.mDesc);
                                } else {
                                    listener.onError(HConst.falg_what_net_work_json_parse_err, "");
                                }
                            } catch (JSONException e) {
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

            // Task-count changes are ignored; only execute matters here.
            @Override
            public void onTaskNumChanged(int taskNum) {
            }
        });
    }
}
