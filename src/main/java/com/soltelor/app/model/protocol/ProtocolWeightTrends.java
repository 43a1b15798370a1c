/*
 * Publishes a post that carries an uploaded image, text, location and weight, then fetches the
 * created post's details and returns them as a TrendsModel. Each entry point starts its own Thread
 * that calls ProtocolFileUpload.sendTrendsImgUpload. The image URLs are added to the parameters,
 * and the POST to health/recordNow.do is made, only from that upload's onFinish. When the response
 * identifies the new post, ProtocolGetInfo.getTrendInfo loads it and the listener receives the
 * model; otherwise the failure is reported. localId is never sent to the server; it is only echoed
 * in each listener call, so the caller can match a result to its pending item.
 */
package com.soltelor.app.model.protocol;

import android.content.Context;

import com.soltelor.app.config.HConst;
import com.soltelor.app.model.data.trends.TrendsModel;
import com.soltelor.app.model.protocol.data.ResponseHeadErr;

import java.io.IOException;
import java.net.ConnectException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONException;
import org.json.JSONObject;

public class ProtocolWeightTrends {
    /**
     * onFinish carries the fetched post, the caller's localId and a score, which is 0 in both
     * single-path methods. onError carries an HConst code or the upload's error type, a desc that
     * may be empty, and localId.
     */
    public interface SendWeightTrendsListener{
        public void onFinish(TrendsModel trends,long localId,int score);
        public void onError(int errType,String desc,long localId);
    }

    /**
     * Ordinary post: no view or gid is sent, and the response is expected to hold the new post's
     * id at its top level.
     */
    public static void sendTrends(final Context context,final String filePath,final String content,
                                  final long localId,final double lat,final double lon,
                                  final double weight,
                                  final SendWeightTrendsListener listener){


        (new Thread(new Runnable() {
            @Override
            public void run() {
                // Each call creates a new thread with no pooling; from here the chain of upload,
                // POST and detail fetch proceeds through callbacks.
                try {
                    // Exceptions thrown by this upload call itself are caught by the outer try
                    // below, while failures the upload reports come through its onError.
                    ProtocolFileUpload.sendTrendsImgUpload(context, filePath, new ProtocolFileUpload.UploadTrendsImgListener() {
                        @Override
                        public void onFinish(UploadTrendsModel model) {
                            final Map<String, Object> headerMap = ProtocolHead.GetProtocolHead(context);
                            // Built only after the upload succeeds, because imgurl and iconurl
                            // come from the UploadTrendsModel it returns.
                            Map<String, Object> paramMap = new HashMap<String, Object>();
                            paramMap.put("content", content);
                            paramMap.put("imgurl", model.imgurl);
                            paramMap.put("iconurl", model.iconurl);
                            paramMap.put("lat", lat);
                            // The longitude is sent under the key long, not lon.
                            paramMap.put("long", lon);
                            paramMap.put("weight", weight);
                            // Exceptions from the POST, the JSON parsing and ResponseHeadErr are
                            // caught below. Timeout and connect failures get their own codes, JSON
                            // failures get the parse code, and anything else gets the
                            // response-error code with a fixed desc.
                            try {
                                // Blocking POST to the same health/recordNow.do endpoint used by
                                // ProtocolWeightRecord.
                                String ret = HttpUtil.requestByPost(context, HConst.protocol_url.concat("health/recordNow.do"), headerMap, paramMap);
                                // Only null counts as no response; an empty string reaches new
                                // JSONObject, which throws JSONException, and it is reported as a
                                // parse error.
                                if (ret == null) {
                                    if (listener != null) {
                                        listener.onError(HConst.falg_what_net_work_response_failed, "", localId);
                                    }
                                } else {
                                    JSONObject job = new JSONObject(ret);
                                    // A top-level id marks success; optInt gives 0 if the id is
                                    // present but not numeric.
                                    if(job.has("id")){
                                        int id = job.optInt("id");
                                        // The post already exists at this point, so a failed
                                        // detail fetch is reported with falg_server_msg and a
                                        // fixed message asking the user to refresh by hand, rather
                                        // than as a send failure.
                                        ProtocolGetInfo.getTrendInfo(context, id, new ProtocolGetInfo.GetTrendDetailsListener() {
                                            @Override
                                            public void onFinish(TrendsModel tm) {
                                                if(listener != null){
                                                    // The score is always 0 here, because this method
                                                    // never reads one from the response.
                                                    listener.onFinish(tm,localId,0);
                                                }
                                            }

                                            @Override
                                            public void onError(int errorCode, String errorMsg) {
                                                if(listener != null){
                                                    listener.onError(HConst.falg_server_msg, "发送成功,但网络过慢请手动刷新才能显示这条动态", localId);
                                                }
                                            }
                                        });
                                    }else{
                                        // Without an id the response is treated as an error; the
                                        // server's desc is used when ResponseHeadErr can read one,
                                        // and a fixed unknown-error text otherwise.
                                        ResponseHeadErr rhe = ResponseHeadErr.getObj(job);
                                        if (listener != null) {
                                            listener.onError(HConst.falg_server_msg, rhe != null ? rhe.mDesc : "未知错误", localId);
                                        }
                                    }
                                }
                            } catch (ConnectTimeoutException e) {
                                e.printStackTrace();
                                if (listener != null) {
                                    listener.onError(HConst.falg_what_net_work_timeout, "", localId);
                                }
                            } catch (ConnectException e) {
                                e.printStackTrace();
                                if (listener != null) {
                                    listener.onError(HConst.falg_what_net_work_connect_err, "", localId);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                if (listener != null) {
                                    listener.onError(HConst.falg_what_net_work_json_parse_err, "", localId);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                if (listener != null) {
                                    listener.onError(HConst.falg_what_net_work_response_err, "数据异常", localId);
                                }
                            }
                        }

                        @Override
                        public void onError(int errorType) {
                            // An upload failure ends the chain: nothing is posted, and the
                            // upload's error type is forwarded unchanged with an empty desc.
                            if (listener != null) {
                                listener.onError(errorType, "", localId);
                            }
                        }
                    });
                } catch (IOException e) {
                    // Reached only when the upload call throws before any callback runs; no post
                    // is sent.
                    if (listener != null) {
                        listener.onError(HConst.falg_what_net_work_response_err, "数据异常", localId);
                    }
                } catch (JSONException e) {
                    if (listener != null) {
                        listener.onError(HConst.falg_what_net_work_json_parse_err, "", localId);
                    }
                }
            }
        })).start();

    }

    /**
     * Team post from a single image path; it is identical to sendTrends except that view and gid
     * are added to the parameters.
     */
    public static void sendTeamTrends(final Context context,final String filePath,final String content,
                                  final long localId,final double lat,final double lon,
                                  final double weight,final int view,final int gid,
                                  final SendWeightTrendsListener listener){


        (new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    ProtocolFileUpload.sendTrendsImgUpload(context, filePath, new ProtocolFileUpload.UploadTrendsImgListener() {
                        @Override
                        public void onFinish(UploadTrendsModel model) {
                            final Map<String, Object> headerMap = ProtocolHead.GetProtocolHead(context);
                            Map<String, Object> paramMap = new HashMap<String, Object>();
                            paramMap.put("content", content);
                            paramMap.put("imgurl", model.imgurl);
                            paramMap.put("iconurl", model.iconurl);
                            paramMap.put("lat", lat);
                            paramMap.put("long", lon);
                            paramMap.put("weight", weight);
                            // view and gid are the only extra keys; the response is still checked
                            // for a top-level id.
                            paramMap.put("view",view);
                            paramMap.put("gid",gid);
                            try {
                                String ret = HttpUtil.requestByPost(context, HConst.protocol_url.concat("health/recordNow.do"), headerMap, paramMap);
                                if (ret == null) {
                                    if (listener != null) {
                                        listener.onError(HConst.falg_what_net_work_response_failed, "", localId);
                                    }
                                } else {
                                    JSONObject job = new JSONObject(ret);
                                    if(job.has("id")){
                                        int id = job.optInt("id");
                                        ProtocolGetInfo.getTrendInfo(context, id, new ProtocolGetInfo.GetTrendDetailsListener() {
                                            @Override
                                            public void onFinish(TrendsModel tm) {
                                                if(listener != null){
                                                    // The score stays 0 here as well, because this
                                                    // method also checks the response only for an id.
                                                    listener.onFinish(tm,localId,0);
                                                }
                                            }

                                            @Override
                                            public void onError(int errorCode, String errorMsg) {
                                                if(listener != null){
                                                    listener.onError(HConst.falg_server_msg, "发送成功,但网络过慢请手动刷新才能显示这条动态", localId);
                                                }
                                            }
                                        });
                                    }else{
                                        ResponseHeadErr rhe = ResponseHeadErr.getObj(job);
                                        if (listener != null) {
                                            listener.onError(HConst.falg_server_msg, rhe != null ? rhe.mDesc : "未知错误", localId);
                                        }
                                    }
                                }
                            } catch (ConnectTimeoutException e) {
                                e.printStackTrace();
                                if (listener != null) {
                                    listener.onError(HConst.falg_what_net_work_timeout, "", localId);
                                }
                            } catch (ConnectException e) {
                                e.printStackTrace();
                                if (listener != null) {
                                    listener.onError(HConst.falg_what_net_work_connect_err, "", localId);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                if (listener != null) {
                                    listener.onError(HConst.falg_what_net_work_json_parse_err, "", localId);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                if (listener != null) {
                                    listener.onError(HConst.falg_what_net_work_response_err, "数据异常", localId);
                                }
                            }
                        }

                        @Override
                        public void onError(int errorType) {
                            if (listener != null) {
                                listener.onError(errorType, "", localId);
                            }
                        }
                    });
                } catch (IOException e) {
                    if (listener != null) {
                        listener.onError(HConst.falg_what_net_work_response_err, "数据异常", localId);
                    }
                } catch (JSONException e) {
                    if (listener != null) {
                        listener.onError(HConst.falg_what_net_work_json_parse_err, "", localId);
                    }
                }
            }
        })).start();

    }


    /**
     * Overload that takes several image paths and passes them to the list form of
     * sendTrendsImgUpload. It differs from the other two methods in how it reads the POST
     * response: it takes the id from a nested obj entry and forwards the server's score.
     */
    public static void sendTeamTrends(final Context context,final ArrayList<String> filePath,final String content,
                                      final long localId,final double lat,final double lon,
                                      final double weight,final int view,final int gid,
                                      final SendWeightTrendsListener listener){


        (new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Each onFinish of this upload receives one UploadTrendsModel, whose imgurl
                    // and iconurl are posted exactly as in the single-path methods.
                    ProtocolFileUpload.sendTrendsImgUpload(context, filePath, new ProtocolFileUpload.UploadTrendsImgListener() {
                        @Override
                        public void onFinish(UploadTrendsModel model) {
                            final Map<String, Object> headerMap = ProtocolHead.GetProtocolHead(context);
                            Map<String, Object> paramMap = new HashMap<String, Object>();
                            paramMap.put("content", content);
                            paramMap.put("imgurl", model.imgurl);
                            paramMap.put("iconurl", model.iconurl);
                            paramMap.put("lat", lat);
                            paramMap.put("long", lon);
                            paramMap.put("weight", weight);
                            paramMap.put("view",view);
                            paramMap.put("gid",gid);
                            try {
                                String ret = HttpUtil.requestByPost(context, HConst.protocol_url.concat("health/recordNow.do"), headerMap, paramMap);
                                // As in the other methods, only null counts as no response.
                                if (ret == null) {
                                    if (listener != null) {
                                        listener.onError(HConst.falg_what_net_work_response_failed, "", localId);
                                    }
                                } else {
                                    JSONObject job = new JSONObject(ret);
                                    // tem is assigned twice, so the anonymous listener below
                                    // cannot capture it; score copies it into a final local. A
                                    // missing score leaves 0.
                                    int tem = 0;
                                    if(job.has("score")){
                                        tem = job.optInt("score");
                                    }
                                    final int score = tem;
                                    // Success is marked here by an obj entry rather than a
                                    // top-level id. Its string form is parsed again as a
                                    // JSONObject, so an obj that is not an object throws
                                    // JSONException and is reported as a parse error.
                                    if(job.has("obj")){
                                        JSONObject job1 = new JSONObject(job.optString("obj"));
                                        // optInt gives 0 when obj has no numeric id, and that 0 is
                                        // still passed to getTrendInfo.
                                        int id = job1.optInt("id");
                                        ProtocolGetInfo.getTrendInfo(context, id, new ProtocolGetInfo.GetTrendDetailsListener() {
                                            @Override
                                            public void onFinish(TrendsModel tm) {
                                                if(listener != null){
                                                    // Unlike the single-path methods, the score read
                                                    // above is forwarded; for example, a response with
                                                    // score 5 reports 5 alongside the fetched post.
                                                    listener.onFinish(tm,localId,score);
                                                }
                                            }

                                            @Override
                                            public void onError(int errorCode, String errorMsg) {
                                                if(listener != null){
                                                    listener.onError(HConst.falg_server_msg, "发送成功,但网络过慢请手动刷新才能显示这条动态", localId);
                                                }
                                            }
                                        });
                                    }else{
                                        // With no obj entry the whole response is treated as an
                                        // error, even if it carries a score.
                                        ResponseHeadErr rhe = ResponseHeadErr.getObj(job);
                                        if (listener != null) {
                                            listener.onError(HConst.falg_server_msg, rhe != null ? rhe.mDesc : "未知错误", localId);
                                        }
                                    }
                                }
                            } catch (ConnectTimeoutException e) {
                                e.printStackTrace();
                                if (listener != null) {
                                    listener.onError(HConst.falg_what_net_work_timeout, "", localId);
                                }
                            } catch (ConnectException e) {
                                e.printStackTrace();
                                if (listener != null) {
                                    listener.onError(HConst.falg_what_net_work_connect_err, "", localId);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                if (listener != null) {
                                    listener.onError(HConst.falg_what_net_work_json_parse_err, "", localId);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                if (listener != null) {
                                    listener.onError(HConst.falg_what_net_work_response_err, "数据异常", localId);
                                }
                            }
                        }

                        @Override
                        public void onError(int errorType) {
                            if (listener != null) {
                                listener.onError(errorType, "", localId);
                            }
                        }
                    });
                } catch (IOException e) {
                    // Failures thrown directly by the upload call map to the same codes as in the
                    // other two methods.
                    if (listener != null) {
                        listener.onError(HConst.falg_what_net_work_response_err, "数据异常", localId);
                    }
                } catch (JSONException e) {
                    if (listener != null) {
                        listener.onError(HConst.falg_what_net_work_json_parse_err, "", localId);
                    }
                }
            }
        })).start();

    }

}
