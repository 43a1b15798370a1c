/*
 * Sends the fields of a DataPersonal to the server to update a user's extended profile. The work
 * runs as an ITask on the parser task manager. It copies ten fields into a parameter map and POSTs
 * them with the protocol headers. It then parses the JSON reply and reports through
 * UserInfoSetListener. Success carries no data back.
 */
package com.soltelor.app.model.protocol;

import android.content.Context;

import com.soltelor.app.config.HConst;
import com.soltelor.app.model.data.mine.DataPersonal;
import com.soltelor.app.model.protocol.data.ResponseHeadErr;
import com.soltelor.app.model.transaction.ITask;
import com.soltelor.app.model.transaction.TaskManagerFactory;

import java.net.ConnectException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONException;
import org.json.JSONObject;

public class ProtocolUserInfoSet {

    /**
     * onFinish has no payload. onError gets an HConst code with an empty string, or the server's
     * errcode and desc.
     */
    public interface UserInfoSetListener {
        public void onFinish();

        public void onError(int errorcode, String errorString);
    }

    /**
     * personal is only read when the task executes, so changes made to it after this call but
     * before execute runs end up in the request.
     */
    public static void ActionSetUserInfo(final Context context, final DataPersonal personal, final UserInfoSetListener listener) {
        TaskManagerFactory.createParserTaskManager().addTask(new ITask() {
            @Override
            public void execute() {
                Map<String, Object> headerMap = ProtocolHead.GetProtocolHead(context);
                // The capacity of 5 is only a starting size; the map grows to hold all ten
                // entries.
                Map<String, Object> requesParams = new HashMap<String, Object>(5);
                requesParams.put("uid", personal.mUid);
                requesParams.put("nickname", personal.mNickname);
                requesParams.put("faceurl", personal.mFaceUrl);
                requesParams.put("iconurl", personal.mIconUrl);
                requesParams.put("birthday", personal.mBirthday);
                requesParams.put("gender", personal.mGender);
                // Request keys differ from field names here: mOath is sent as info, and mProvince
                // as area.
                requesParams.put("info", personal.mOath);
                requesParams.put("area", personal.mProvince);
                requesParams.put("city", personal.mCity);
                requesParams.put("job", personal.mJob);
                
                String rspStr = null;
                try {
                    // POST to user/updateExt.do; how the map is encoded into the body is up to
                    // HttpUtil.requestByPost.
                    rspStr = HttpUtil.requestByPost(context, HConst.protocol_url.concat("user/updateExt.do"), headerMap,
                            requesParams);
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
                } catch (Exception e) {
                    e.printStackTrace();
                    if (listener != null) {
                        listener.onError(HConst.falg_what_net_work_exception, "");
                    }
                    return;
                }
                // Both null and "" count as no response and become response_failed.
                if (rspStr != null && !"".equals(rspStr)) {
                    JSONObject rspJsonBody = null;
                    try {
                        rspJsonBody = new JSONObject(rspStr);
                    } catch (JSONException e) {
                        listener.onError(HConst.falg_what_net_work_json_parse_err, "");
                        return;
                    }catch(Exception exception){
                        exception.printStackTrace();
                    }
                    // A true head is treated as success, and nothing further is read from the
                    // body.
                    if (ParseResponseHead.parseHead(rspJsonBody)) {
                        if (listener != null) {
                            listener.onFinish();
                        }
                    } else {
                        if (listener != null) {
                            try {
                                ResponseHeadErr error = ResponseHeadErr.getObj(rspJsonBody);
                                // A null error object falls back to the generic parse-error code.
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
