/*
 * Loads weight-loss recipes for a calorie value, page index, count and food type, answering from a
 * cached copy first and then from the server. The work runs as an ITask on the parser task
 * manager; execute reads the cache, requests the server, checks the response head and then parses
 * the body with DataWeightLossRecipes. One call can reach the listener twice: a cached onFinish
 * with fromCache true, followed by either a fresh onFinish or an error.
 */
package com.soltelor.app.model.protocol;

import android.content.Context;

import com.soltelor.app.model.data.tools.DataWeightLossRecipes;
import com.soltelor.app.model.protocol.data.ResponseHeadErr;
import com.soltelor.app.model.transaction.ITask;
import com.soltelor.app.model.transaction.TaskManagerFactory;
import com.soltelor.app.model.util.HConst;
import com.soltelor.app.utils.SharedUtil;

import java.io.Serializable;
import java.net.ConnectException;
import java.util.Map;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONException;
import org.json.JSONObject;

public class ProtocolRecipesGet {
    /**
     * 定义获取事件监听器
     */
    public interface RecipesGetListensr {

        /**
         * fromCache separates the early cached answer from the server's answer.
         */
        void onFinish(Serializable obj, boolean fromCache);

        void onError(int errcode, String strErr);
    }

    /**
     * 根据热量获取食谱
     *
     * @param context
     * @param heat    千卡
     * @param index   游标
     * @param count   条数
     * @param type    食物类型
     * @param listener
     */
    public static void ActionRecipesGet(final Context context, final int heat, final int index,
                                        final int count, final int type, final RecipesGetListensr listener) {
        ITask task = new ITask() {

            @Override
            public void onTaskNumChanged(int taskNum) {

            }

            @Override
            public void execute() {
                Map<String, Object> headerMap = ProtocolHead.GetProtocolHead(context);
                String jsonString = null;
                try {

                    //读取缓存
                    String cache_string = SharedUtil.getRecipiesMealCache(context, heat + "_" + index + "_" + count + "_" + type);
                    // The cache key joins the four arguments, so heat 1500, index 0, count 10 and
                    // type 2 give 1500_0_10_2. A cached entry that fails to parse is only logged,
                    // and the request still goes ahead.
                    if (cache_string != null && !"".equals(cache_string)) {
                        try {
                            JSONObject rspJsonBody = new JSONObject(cache_string);
                            if (listener != null) {
                                listener.onFinish(DataWeightLossRecipes.getObj(rspJsonBody), true);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    //开始请求服务端
                    String url = HConst.protocol_url.concat("user/myfood.do?" + "heat=" + heat + "&index=" + index + "&num=" + count + "&type=" + type);
                    // A timeout or connect error is reported on its own, and the task returns
                    // before the 104 check below.
                    jsonString = HttpUtil.requestByGet(context, url, headerMap);
                } catch (ConnectTimeoutException e1) {
                    e1.printStackTrace();
                    if (listener != null) {
                        listener.onError(HConst.falg_what_net_work_timeout, "");
                    }
                    return;
                } catch (ConnectException ce) {
                    ce.printStackTrace();
                    if (listener != null) {
                        listener.onError(HConst.falg_what_net_work_connect_err, "");
                    }
                    return;
                }

                if (jsonString == null || "".equals(jsonString)) {
                    if (listener != null) {
                        listener.onError(HConst.falg_what_net_work_response_failed, "");
                    }
                    return;
                }

                JSONObject rspJsonBody = null;
                try {
                    rspJsonBody = new JSONObject(jsonString);
                } catch (JSONException e1) {
                    if (listener != null) {
                        listener.onError(HConst.falg_what_net_work_json_parse_err, "");
                    }
                    return;
                }

                // A head that parseHead rejects is reported with the error code and text from
                // ResponseHeadErr, and with the parse-error flag if those cannot be read.
                if (!ParseResponseHead.parseHead(rspJsonBody)) {
                    if (listener != null) {
                        try {
                            ResponseHeadErr err = ResponseHeadErr.getObj(rspJsonBody);
                            listener.onError(err.mErrcode, err.mDesc);
                        } catch (Exception e) {
                            listener.onError(HConst.falg_what_net_work_json_parse_err, "");
                        }

                    }
                    return;
                }

                if (listener != null) {
                    try {


                        // Only the first page is cached, so only index 0 requests can get a cached
                        // answer; the write sits inside the listener check, so a call with a null
                        // listener stores nothing.
                        if (index == 0) {
                            SharedUtil.setRecipiesMealCache(context, heat + "_" + index + "_" + count + "_" + type, jsonString);
                        }


                        listener.onFinish(DataWeightLossRecipes.getObj(rspJsonBody), false);
                    } catch (JSONException e) {
                        listener.onError(HConst.falg_what_net_work_json_parse_err, "");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            }
        };
        TaskManagerFactory.createParserTaskManager().addTask(task);

    }
}
