/*
 * Fetches video lists on background threads in two ways, from a fixed JSON file for the week-based
 * flow and from a server endpoint for the login flow, stores them through VideoDBManager and
 * reports to a listener. Each path sends the reply through insertMetalAndGet, parses it, builds
 * YokaModel rows tagged with a group number, saves them with VideoDBManager.update, and then
 * answers with the sorted rows read back from the database for the current group, not with the
 * parsed list. Callbacks run on the worker thread, failures map to HConst error flags, and the
 * listener may be null.
 */
package com.soltelor.app.model.protocol;

import android.content.Context;

import com.soltelor.app.model.data.yoka.YokaModel;
import com.soltelor.app.model.db.VideoDBManager;
import com.soltelor.app.model.util.HConst;

import java.net.ConnectException;
import java.util.ArrayList;
import java.util.Map;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取优咔视频信息
 */
public class ProtocolGetYokaVideoInfo {
    /**
     * 定义获取事件监听器
     */
    public interface GetYokaInfosListener {

        /**
         * Gets the rows of the current group as read back from the database, not the list that was
         * just parsed.
         */
        void onFinish(ArrayList<YokaModel> ymList);

        /**
         * errcode is one of the HConst network flags, and every call in this class passes an empty
         * strErr.
         */
        void onError(int errcode, String strErr);
    }

    public static void getYokaVideoInfo(final Context context, final GetYokaInfosListener listener) {
        // Each call starts its own thread.
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String result = HttpUtil.requestByGet(context, "http://cdn.example/data/video.json",
                            null);

                    if (result == null) {
                        if (listener != null) {
                            listener.onError(HConst.falg_what_net_work_response_failed, "");
                        }
                    } else {
                        // The first-use date is set before any rows are saved, so getGroup counts
                        // weeks from the first successful fetch.
                        VideoDBManager.getInstance().modifyFirstUse();
                        result = VideoDBManager.getInstance().insertMetalAndGet(result);

                        JSONObject json = new JSONObject(result);
                        // An array of arrays: the outer index becomes each row's group number, so
                        // [[a,b],[c]] puts a and b in group 0 and c in group 1.
                        JSONArray ja = json.optJSONArray("groups");

                        if (ja != null) {
                            ArrayList<YokaModel> yms = new ArrayList<YokaModel>();
                            for (int i = 0; i < ja.length(); i++) {
                                JSONArray jaSub = null;
                                jaSub = ja.optJSONArray(i);
                                for (int j = 0; j < jaSub.length(); j++) {
                                    YokaModel ym = YokaModel.getInstance(jaSub.optJSONObject(j), i);
                                    yms.add(ym);
                                }
                            }
                            // Saving also recounts the groups, which the modulo inside
                            // getYokaVideoByWeek depends on.
                            VideoDBManager.getInstance().update(yms);
                            if (listener != null) {
                                listener.onFinish(VideoDBManager.getInstance().getYokaVideoByWeek());
                            }

                        } else {
                            if (listener != null) {
                                listener.onError(HConst.falg_what_net_work_json_parse_err, "");
                            }
                        }
                    }
                } catch (ConnectTimeoutException e) {
                    e.printStackTrace();
                    if (listener != null) {
                        listener.onError(HConst.falg_what_net_work_timeout, "");
                    }
                } catch (ConnectException ce) {
                    ce.printStackTrace();
                    if (listener != null) {
                        listener.onError(HConst.falg_what_net_work_connect_err, "");
                    }
                } catch (JSONException je) {
                    je.printStackTrace();
                    if (listener != null) {
                        listener.onError(HConst.falg_what_net_work_json_parse_err, "");
                    }
                }
            }
        });
        t.start();
    }


    public static void getYokaVideoInfoAsLogin(final Context context, final GetYokaInfosListener listener) {
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                // Headers are built once, before the request.
                Map<String, Object> headerMap = ProtocolHead.GetProtocolHead(context);

                try {
                    String result = HttpUtil.requestByGet(context,
                            HConst.protocol_url.concat("/video/todayYoGo.do"), headerMap);
                    if (result == null) {
                        if (listener != null) {
                            listener.onError(HConst.falg_what_net_work_response_failed, "");
                        }
                    } else {
                        result = VideoDBManager.getInstance().insertMetalAndGet(result);
                        JSONObject json = new JSONObject(result);
                        // The login reply carries a flat group array; index, day and sumday are
                        // stored before that array is checked, and optInt gives 0 for a missing
                        // field.
                        JSONArray ja = json.optJSONArray("group");
                        int group = json.optInt("index");
                        VideoDBManager.getInstance().setGroupLogin(group);

                        int day = json.optInt("day");
                        VideoDBManager.getInstance().setWitchDayLogin(day);

                        int days = json.optInt("sumday");
                        VideoDBManager.getInstance().setDaysLogin(days);

                        if (ja != null) {
                            ArrayList<YokaModel> yms = new ArrayList<YokaModel>();
                            for (int i = 0; i < ja.length(); i++) {

                                // Rows are stored under index - 1, the same shift getYokasByGroup
                                // applies to the login index; index 3 lands in groupnumber 2.
                                YokaModel ym = YokaModel.getInstance(ja.optJSONObject(i), group - 1);
                                yms.add(ym);
                            }
                            VideoDBManager.getInstance().update(yms);

                            // Marks today as served, so todayLoginHasData reports true until the
                            // date changes.
                            VideoDBManager.getInstance().setTodayLoginHasData();
                            if (listener != null) {
                                listener.onFinish(VideoDBManager.getInstance().getYokaVideoByGroupLogin());
                            }

                        } else {
                            if (listener != null) {
                                listener.onError(HConst.falg_what_net_work_json_parse_err, "");
                            }
                        }
                    }
                } catch (ConnectTimeoutException e) {
                    e.printStackTrace();
                    if (listener != null) {
                        listener.onError(HConst.falg_what_net_work_timeout, "");
                    }
                } catch (ConnectException ce) {
                    ce.printStackTrace();
                    if (listener != null) {
                        listener.onError(HConst.falg_what_net_work_connect_err, "");
                    }
                } catch (JSONException je) {
                    je.printStackTrace();
                    if (listener != null) {
                        listener.onError(HConst.falg_what_net_work_json_parse_err, "");
                    }
                }
            }
        });
        t.start();
    }
}
