/*
 * Queues a task that performs a group check-in through group/checkin.do, then passes the parsed
 * result and a score to a listener. The request takes no query parameters and carries only
 * ProtocolHead's header map. Failures are filtered in order: transport exceptions, empty body,
 * JSON syntax, then the response head, each mapped to its own HConst code. Once the head passes,
 * GroupSignInDataModel.SignInResult is built from the whole JSON body, and the top-level score
 * field is read separately from the same object.
 */
package com.soltelor.app.model.protocol;

import android.content.Context;

import com.soltelor.app.config.HConst;
import com.soltelor.app.model.data.weightloss.GroupSignInDataModel;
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

public class ProtocolGroupSignIn {
    /**
     * Only the context and listener are needed, because the request names no group or user. The
     * full response is logged at debug level.
     */
    public static void ActionGroupSignIn(final Context context, final GroupSignInListener listener) {
        TaskManagerFactory.createParserTaskManager().addTask(new ITask() {
            @Override
            public void execute() {

                Map<String, Object> proto = ProtocolHead.GetProtocolHead(context);

                String requestUrl;
                String resStr;
                // Connect timeout and refused connection are caught ahead of the general Exception
                // so each keeps its own code. Any other failure in building or sending the request
                // is reported as falg_what_net_work_exception.
                try {
                    requestUrl = HConst.protocol_url.concat("group/checkin.do");
                    resStr = HttpUtil.requestByGet(context, requestUrl, proto);
                    LogUtils.d("checkin:"+resStr);
                } catch (ConnectTimeoutException e) {
                    e.printStackTrace();
                    if (listener != null) listener.onError(HConst.falg_what_net_work_timeout,"");
                    return;
                } catch (ConnectException e) {
                    e.printStackTrace();
                    if (listener != null) listener.onError(HConst.falg_what_net_work_connect_err,"");
                    return;
                } catch (Exception e) {
                    e.printStackTrace();
                    if (listener != null) listener.onError(HConst.falg_what_net_work_exception,"");
                    return;
                }

                // A null or empty body is a response failure, checked before new JSONObject so it
                // is not reported as malformed JSON.
                if (resStr==null || "".equals(resStr)) {
                    if (listener != null) listener.onError(HConst.falg_what_net_work_response_failed,"");
                    return;
                }

                JSONObject jsonBody = null;
                try {
                    jsonBody =  new JSONObject(resStr);
                } catch (JSONException e) {
                    if (listener != null) listener.onError(HConst.falg_what_net_work_json_parse_err,"");
                    return;
                }

                // When the head fails, the server's errcode and desc are forwarded if
                // ResponseHeadErr yields them; otherwise the local parse-error code is sent.
                if (!ParseResponseHead.parseHead(jsonBody)) {
                    if (listener != null) {
                        try{
                            ResponseHeadErr responseHeadErr = ResponseHeadErr.getObj(jsonBody);
                            if (responseHeadErr!=null) {
                                listener.onError(responseHeadErr.mErrcode, responseHeadErr.mDesc);
                            }else {
                                listener.onError(HConst.falg_what_net_work_json_parse_err,"");
                            }
                        } catch (JSONException e) {
                            listener.onError(HConst.falg_what_net_work_json_parse_err,"");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    return;
                }else {
                    if (listener != null) {
                        // Any exception from getInstance is printed and leaves signInModel null.
                        // That case then falls through to onError(HConst.falg_what_net_work_json_parse_err), so the listener always
                        // gets exactly one callback here.
                        GroupSignInDataModel.SignInResult signInModel = null;
                        try {
                            signInModel = GroupSignInDataModel.SignInResult.getInstance(jsonBody);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (signInModel != null) {
                            // score falls back to 0 when the top-level key is absent. optInt also
                            // converts numeric strings and returns 0 for values it cannot convert:
                            // {"score":15} and {"score":"15"} both yield 15, while {"score":"abc"}
                            // yields 0.
                            int score = 0;
                            if (jsonBody.has("score")) {
                                score=jsonBody.optInt("score");
                            }
                            // The listener receives the sign-in model as a Serializable and the
                            // score as a separate int taken straight from the body.
                            listener.onFinish(signInModel,score);
                        }else {
                            listener.onError(HConst.falg_what_net_work_json_parse_err,"");
                        }
                    }
                }
            }

            @Override
            public void onTaskNumChanged(int tasks) {}

        });
    }



    /**
     * At most one method is called per request, from within the task's execute. desc is empty for
     * local codes and taken from the server's head otherwise.
     */
    public interface GroupSignInListener {
        public void onFinish(Serializable result, int score);
        public void onError(final int errcode, final String desc);
    }
}
