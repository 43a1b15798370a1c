/*
 * Reports a post share to the server on a new thread and passes the reply's code field, or an
 * HConst error flag, to the listener. The request carries the share type, a fixed type of posts
 * and the post id, with headers from ProtocolHead, and every path ends in at most one callback.
 */
package com.soltelor.app.model.protocol;

import android.content.Context;
import android.text.TextUtils;

import com.soltelor.app.model.util.HConst;

import java.net.ConnectException;
import java.util.Map;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 分享内容到三方
 */
public class ProtocolShareThird2Part {

    /**
     * 分享到第三方
     *
     * @param context
     * @param type
     * @param id
     * @param listener
     * @throws JSONException
     */
    public static void sendShare(final Context context, final String type, final int id, final ShareThird2PartListener listener) throws JSONException {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // 读取header信息
                Map<String, Object> headerMap = ProtocolHead.GetProtocolHead(context);
                String result = null;
                try {
                    result = HttpUtil.requestByGet(context,
                            HConst.protocol_url.concat("other/share.do?mtype=") + type + "&type=posts&id=" + id, headerMap);
                } catch (ConnectTimeoutException e) {
                    if (listener != null) {
                        listener.onError(HConst.falg_what_net_work_timeout, "");
                    }
                    return;
                } catch (ConnectException e) {
                    if (listener != null) {
                        listener.onError(HConst.falg_what_net_work_connect_err, "");
                    }
                    return;
                }

              // A null or empty reply counts as a failed response; a JSON reply without a code
              // field passes 0, because optInt defaults to it.
              if (!TextUtils.isEmpty(result)) {
                  JSONObject object = null;
                  try {
                      object = new JSONObject(result);
                  } catch (JSONException e) {
                      e.printStackTrace();
                      if (listener != null) {
                          listener.onError(HConst.falg_what_net_work_json_parse_err, "");
                      }
                      return;
                  }
                  int code = object.optInt("code");
                  if (listener != null) {
                      listener.onFinish(code);
                  }
              } else {
                  if (listener != null) {
                      listener.onError(HConst.falg_what_net_work_response_failed, "");
                  }
              }
            }
        }).start();
    }


    /**
     * 定义获取事件监听器
     */
    public interface ShareThird2PartListener {

        /**
         * code is the raw value from the reply, and callers decide what it means.
         */
        void onFinish(int code);

        void onError(int errcode, String strErr);
    }
}
