/*
 * Fetches the calorie records for one date and passes them to a listener as a list of
 * DataCalModel. Unlike the other protocol calls, it starts a new Thread for each request instead
 * of queuing a task. The reply's list array is read item by item, and entries for which
 * newInstance returns null are skipped; a missing or empty array still ends in onFinish with an
 * empty list. A null reply, network exceptions and JSON errors map to onError codes, and any other
 * exception is reported with the JSON parse code.
 */
package com.soltelor.app.model.protocol;

import android.content.Context;

import com.soltelor.app.config.HConst;
import com.soltelor.app.model.data.tools.DataCalModel;
import com.soltelor.app.utils.LogUtil;

import java.net.ConnectException;
import java.util.ArrayList;
import java.util.Map;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取卡路里消耗详情
 */
public class ProtocolCalListGet {
    public static void getCalList(final Context context, final String date,
                                  final CalListGetListener listener){
        // protocol_url is read on the caller's thread before the new thread starts.
        final String protocol_head = HConst.protocol_url;
        new Thread(new Runnable() {
            @Override
            public void run() {
                Map<String, Object> headParames = ProtocolHead.GetProtocolHead(context);
                try {
                    String url2 = protocol_head + "user/findCalorie.do?date=" + date;
                    String ret = HttpUtil.requestByGet(context,url2,headParames);
                    LogUtil.debug("jlb", "cals:" + ret);
                    // Only null is checked here; an empty string reaches the JSONObject
                    // constructor, throws JSONException and is reported as a parse error.
                    if(ret == null){
                        if(listener != null){
                            listener.onError(HConst.falg_what_net_work_response_failed,"");
                        }
                        return;
                    }
                    JSONObject json = new JSONObject(ret);
                    ArrayList<DataCalModel> gms = null;
                    gms = new ArrayList<DataCalModel>();
                    // optJSONArray returns null when list is missing or is not an array, which
                    // leads to the empty-list branch.
                    JSONArray ja = json.optJSONArray("list");
                    if(ja != null && ja.length()>0){
                        for(int i=0;i<ja.length();i++){
                            DataCalModel gm = DataCalModel.newInstance(ja.optJSONObject(i));
                            if(gm != null){
                                gms.add(gm);
                            }
                        }
                        // Both branches pass gms, so the listener gets an empty list rather than
                        // null when no item parses.
                        if(listener != null){
                            listener.onFinish(gms);
                        }
                    }else{
                        if(listener != null){
                            listener.onFinish(gms);
                        }
                    }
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
                } catch (JSONException e) {
                    e.printStackTrace();
                    if (listener != null) {
                        listener.onError(HConst.falg_what_net_work_json_parse_err, "");
                    }
                    return;
                } catch (Exception e) {
                    if (listener != null) {
                        listener.onError(HConst.falg_what_net_work_json_parse_err,"");
                    }
                }
            }
        }).start();
    }
    /**
     * Callbacks arrive on the request thread, not on the thread that called getCalList.
     */
    public interface CalListGetListener {
        /**
         * 请求成功的时候会调用
         * @param calList
         *            卡路里消耗列表。
         */
        public void onFinish(ArrayList<DataCalModel> calList);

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
