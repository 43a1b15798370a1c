/*
 * Loads one trend by numeric id from posts/info.do on a new thread and delivers the parsed
 * TrendsModel through GetTrendDetailsListener. ProtocolForward calls it right after a forward
 * succeeds, so its callbacks also decide how those forwards finish.
 */
package com.soltelor.app.model.protocol;

import android.content.Context;

import com.soltelor.app.config.HConst;
import com.soltelor.app.model.data.trends.DataTrends;
import com.soltelor.app.model.data.trends.TrendsModel;
import com.lidroid.xutils.util.LogUtils;

import java.net.ConnectException;
import java.util.Map;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONException;
import org.json.JSONObject;

/*
 * get the trend info by id
 *
 */

public class ProtocolGetInfo {

    /**
     * Both callbacks run on the thread started by getTrendInfo.
     */
    public interface GetTrendDetailsListener {

        void onFinish(TrendsModel trendsModel);

        void onError(int errCode, String errorDesc);
    }


    /*
      * get trends info
      *
      */
    public static void getTrendInfo(final Context context, final int id, final GetTrendDetailsListener listener) {
        // The request URL is logged on the calling thread before the worker starts. The int id is
        // appended directly to the query string.
        LogUtils.d("------>api："+HConst.protocol_url.concat("posts/info.do?id=" + id));
        new Thread(new Runnable() {
            @Override
            public void run() {
                Map<String, Object> hm = ProtocolHead.GetProtocolHead(context);
                try {
                    String result = HttpUtil.requestByGet(context, HConst.protocol_url.concat("posts/info.do?id=" + id), hm);

                    // A null result from HttpUtil is reported as a response failure without
                    // parsing.
                    if (result == null) {
                        if(listener != null){
                            listener.onError(HConst.falg_what_net_work_response_failed,"");
                        }
                    }else{
                        LogUtils.d("------>result:"+result);
                        JSONObject job = new JSONObject(result);
                        // The post is read from the posts key. When DataTrends.getTrendsData
                        // returns null, the call is reported as a parse error, not a success.
                        TrendsModel tm = DataTrends.getTrendsData(job.optJSONObject("posts"));
                        if (tm != null) {

                            if(listener != null){
                                listener.onFinish(tm);
                            }
                        }else{
                            if(listener != null){
                                listener.onError(HConst.falg_what_net_work_json_parse_err,"");
                            }
                        }
                    }
                } catch (ConnectTimeoutException e) {
                    e.printStackTrace();
                    if (listener != null) {
                        listener.onError(HConst.falg_what_net_work_timeout, "");
                    }
                } catch (ConnectException e) {
                    e.printStackTrace();
                    if (listener != null) {
                        listener.onError(HConst.falg_what_net_work_connect_err, "");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    if (listener != null) {
                        listener.onError(HConst.falg_what_net_work_json_parse_err, "");
                    }
                }catch (NullPointerException e){
                    e.printStackTrace();
                    if (listener != null) {
                        listener.onError(HConst.falg_what_net_work_json_parse_err, "");
                    }
                }
            }
        }).start();
    }
}
