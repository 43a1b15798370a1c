/*
 * Fetches the signed-in user's third-party account bindings from other/myBinds.do on a background
 * thread. Each entry of the binds array becomes a ConfigSolteLorSystem.ThirdPartInfo. The network
 * call and the JSON parse sit in separate try blocks, and each reports through GetBindsListener
 * and returns early, so a failure never reaches the conversion step.
 */
package com.soltelor.app.model.protocol;

import android.content.Context;
import android.text.TextUtils;

import com.soltelor.app.config.HConst;
import com.soltelor.app.model.cfg.ConfigSolteLorSystem;
import com.soltelor.app.ui.base.soltelorApplication;

import java.net.ConnectException;
import java.util.ArrayList;
import java.util.Map;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProtocolGetBinds {
    /**
     * Callbacks are invoked on the worker thread started by getBinds.
     */
    public interface GetBindsListener {
        void onFinish(ArrayList<ConfigSolteLorSystem.ThirdPartInfo> thirdPartInfo);
        void onError(int errCode, String errorDesc);
    }

    /**
     * 获取用户的第三方账号绑定信息
     */
    public static void getBinds(final Context context, final GetBindsListener listener) throws JSONException {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Map<String, Object> hm = ProtocolHead.GetProtocolHead(context);

                String info =null;
                try {
                    // Only the two connection exception types are caught here. A null or empty
                    // reply falls through to the response-failure branch at the end.
                    info = HttpUtil.requestByGet(context, HConst.protocol_url.concat("other/myBinds.do"), hm);
                } catch (ConnectTimeoutException e) {
                    if (listener != null) {
                        listener.onError(HConst.falg_what_net_work_timeout, "");
                    }
                    return;
                }catch (ConnectException e){
                    if (listener != null) {
                        listener.onError(HConst.falg_what_net_work_connect_err, "");
                    }
                    return;
                }
                if (!TextUtils.isEmpty(info)) {
                    JSONObject rsp;

                    try {
                        rsp = new JSONObject(info);
                    } catch (JSONException e) {
                        e.printStackTrace();

                        if (listener != null) {
                            listener.onError(HConst.falg_what_net_work_json_parse_err, "");
                        }

                        return;
                    }

                    JSONArray ja = rsp.optJSONArray("binds");

                    ArrayList<ConfigSolteLorSystem.ThirdPartInfo> infos = new ArrayList<ConfigSolteLorSystem.ThirdPartInfo>();

                    // uid defaults to "1" and keeps that value if reading the account bean throws,
                    // because that exception is swallowed.
                    String uid = "1";

                    try {
                        uid = "" + soltelorApplication.getInstance().getAccountBean().uid;
                    } catch (Exception e){

                    }

                    // A missing or empty binds array is not an error: onFinish receives an empty
                    // list.
                    if (ja != null && ja.length() > 0) {

                        for (int i = 0; i < ja.length(); i++) {
                            ConfigSolteLorSystem.ThirdPartInfo tpi = new ConfigSolteLorSystem.ThirdPartInfo();

                            JSONObject jo = ja.optJSONObject(i);

                            // Absent keys give 0 from optLong and an empty string from optString,
                            // so a partial entry still yields a ThirdPartInfo.
                            tpi.expires = jo.optLong("expires");
                            tpi.token = jo.optString("btoken");
                            tpi.type = jo.optString("mtype");

                            // An empty uid from the account bean is also replaced by "1", so every
                            // entry carries a non-empty uid, and all entries share the same one.
                            if (TextUtils.isEmpty(uid)) {
                                uid = "1";
                            }

                            tpi.uid = uid;

                            infos.add(tpi);
                        }
                    }

                    if (listener != null) {
                        listener.onFinish(infos);
                    }
                } else {
                    if (listener != null) {
                        listener.onError(HConst.falg_what_net_work_response_failed, "");
                    }
                    return;
                }
            }
        }).start();
    }


}
