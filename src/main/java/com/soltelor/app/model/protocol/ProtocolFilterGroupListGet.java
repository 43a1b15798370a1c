/*
 * Posts group filter criteria and a paging window to group/filterGroup.do on a new background
 * thread, then turns the JSON reply into a list of group models. The listener gets onFinish with
 * the parsed page or onError with an HConst code. Both callbacks run on the spawned thread, not on
 * the caller's.
 */
package com.soltelor.app.model.protocol;

import android.content.Context;

import com.soltelor.app.config.HConst;
import com.soltelor.app.model.data.weightloss.GroupInfoModeol;

import java.net.ConnectException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
 * 按条件筛选小组接口
 */

public class ProtocolFilterGroupListGet {


    /**
     * index is sent to the server and also echoed in onFinish, while isRefresh is only echoed, so
     * the caller can tell which request a result belongs to.
     */
    public static void getFilterGroupList(final Context context, final int index, final int num, final boolean isRefresh,
                                       final String object, final String way, final String dietSite, final FilterGroupListGetListener listener) {
        new Thread(new Runnable() {

            @Override
            public void run() {
                // Request headers come from ProtocolHead, and the five filter and paging values go
                // in the POST body map.
                Map<String, Object> hm = ProtocolHead.GetProtocolHead(context);
                Map<String, Object> params = new HashMap<String, Object>(5);

                params.put("num", num);
                params.put("index", index);
                params.put("object", object);
                params.put("way", way);
                params.put("dietSite", dietSite);

                String info = null;

                try {
                    info = HttpUtil.requestByPost(context, HConst.protocol_url.concat("group/filterGroup.do"), hm, params);
                    // A null reply from HttpUtil is reported as a response failure and is not
                    // parsed.
                    if (info == null) {
                        if (listener != null) {
                            listener.onError(HConst.falg_what_net_work_response_failed, "");
                        }
                    } else {
                        JSONObject jo = new JSONObject(info);
                        ArrayList<GroupInfoModeol> gms = new ArrayList<GroupInfoModeol>();

                        boolean isNext;
                        // Only next == 1 means there are more pages. A missing key defaults to 0,
                        // so any other value or an absent key gives false.
                        if (1 == jo.optInt("next", 0)) {
                            isNext = true;
                        } else {
                            isNext = false;
                        }
                        JSONArray ja = jo.optJSONArray("list");

                        // A missing or empty list ends paging: onFinish gets an empty list and
                        // hasNext false, whatever next said. For example, {"next":1,"list":[]}
                        // yields hasNext false.
                        if (ja != null && ja.length() > 0) {
                            for (int i = 0; i < ja.length(); i++) {
                                // Entries that newInstanceItem turns into null are skipped, so the
                                // returned list can be shorter than the JSON array.
                                GroupInfoModeol gm = GroupInfoModeol.newInstanceItem(ja.optJSONObject(i));
                                if (gm != null)
                                    gms.add(gm);
                            }

                            if (listener != null)
                                listener.onFinish(gms, index, isNext,isRefresh);
                        } else {
                            if (listener != null)
                                listener.onFinish(gms, index, false,isRefresh);
                        }
                    }

                } catch (ConnectTimeoutException e) {
                    e.printStackTrace();

                    if (listener != null)
                        listener.onError(HConst.falg_what_net_work_timeout, "");
                } catch (ConnectException e) {
                    e.printStackTrace();

                    if (listener != null)
                        listener.onError(HConst.falg_what_net_work_connect_err, "");
                } catch (JSONException e) {
                    e.printStackTrace();

                    if (listener != null)
                        listener.onError(HConst.falg_what_net_work_json_parse_err, "");
                } catch (Exception e) {
                    // Any other exception, including runtime ones, is reported with the JSON parse
                    // error code and no stack trace.
                    if (listener != null)
                        listener.onError(HConst.falg_what_net_work_json_parse_err, "");
                }
            }
        }).start();
    }


    /**
     * Callback pair for getFilterGroupList. Both methods are invoked on the worker thread.
     */
    public interface FilterGroupListGetListener {

        void onFinish(ArrayList<GroupInfoModeol> groupInfoModeols,int index,boolean hasNext,boolean isrefresh);

        void onError(int errCode, String errorDesc);

    }
}
