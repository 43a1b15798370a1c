/*
 * Publishes a new post in two stages on a fresh background thread. The image file or files go up
 * through ProtocolFileUpload first, and only when that upload reports success are the returned
 * image and icon URLs posted with the text, coordinates and type to posts/upload.do. A successful
 * post is followed by a detail fetch through ProtocolGetInfo.getTrendInfo, so the listener gets
 * the full TrendsModel of the new post rather than the bare upload response. The two group
 * variants add visibility and group fields to the body, and the multi-file one also forwards a
 * score from a differently shaped response.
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

/**
 * Holds only static entry points with no fields, so nothing is shared between calls and each
 * call's state lives in its captured final parameters.
 */
public class ProtocolTrends {

    /**
     * Single-image personal post. The score passed to onFinish is always 0 here. Every callback
     * echoes localId so the caller can match it to its pending local entry. Error codes are 101
     * for a connect timeout, 102 for a connect failure, 103 when the upload call throws
     * IOException or the post fails otherwise, 104 for no response, 106 for unparsable JSON, and 107
     * for a server rejection or a failed follow-up fetch. Upload failures pass on the upload's own
     * code.
     */
    public static void sendTrends(final Context context, final String filePath, final String content, final long localId, final double lat, final double lon, final int ptype, final SendTrendsListener listener) {
        // A new thread is started per call, so sendTrends returns without waiting for the upload,
        // the post or the detail fetch.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The post request is built inside the upload listener, so it is never sent
                    // unless the image upload reports success; the URLs in the UploadTrendsModel
                    // are the only link between the two requests.
                    ProtocolFileUpload.sendTrendsImgUpload(context, filePath, new ProtocolFileUpload.UploadTrendsImgListener() {
                        @Override
                        public void onFinish(UploadTrendsModel model) {
                            //upload trends data
                            Map<String, Object> headerMap = ProtocolHead.GetProtocolHead(context);
                            // Body for posts/upload.do: the caller's text, the uploaded image and
                            // icon URLs, the coordinates and ptype. Longitude goes under the key
                            // "long", not "lon".
                            Map<String, Object> rawParams = new HashMap<>();
                            rawParams.put("content", content);
                            rawParams.put("imgurl", model.imgurl);
                            rawParams.put("iconurl", model.iconurl);
                            rawParams.put("lat", lat);
                            rawParams.put("long", lon);
                            rawParams.put("ptype", ptype);
                            try {
                                // A null result is reported as a failed response. Connection
                                // problems arrive as exceptions instead and are sorted by the
                                // catch blocks below.
                                String result = HttpUtil.requestByPost(context, HConst.protocol_url.concat("posts/upload.do"), headerMap, rawParams);
                                if (result == null) {
                                    if (listener != null) {
                                        listener.onError(HConst.falg_what_net_work_response_failed, "", localId);
                                    }
                                } else {
                                    // A body that is not a JSON object throws JSONException here,
                                    // which the JSON catch maps to the parse-error code.
                                    JSONObject job = new JSONObject(result);
                                    // An "id" field is the only success signal for this endpoint;
                                    // without it the body is treated as a server rejection
                                    // whatever else it holds.
                                    if (job.has("id")) {
                                        int id = job.optInt("id");
                                        // The upload response carries only the new post's id, so a
                                        // second request loads the full TrendsModel before success
                                        // is reported. Example: a body of {"id":42} leads to
                                        // getTrendInfo(context, 42, ...) and then onFinish(tm,
                                        // localId, 0).
                                        ProtocolGetInfo.getTrendInfo(context, id, new ProtocolGetInfo.GetTrendDetailsListener() {
                                            @Override
                                            public void onFinish(TrendsModel tm) {
                                                if (listener != null) {
                                                    listener.onFinish(tm, localId, 0);
                                                }
                                            }

                                            @Override
                                            public void onError(int errorCode, String errorMsg) {
                                                // The post already exists on the server here, yet
                                                // the caller gets onError with the server-message
                                                // code and a text saying it was sent but needs a
                                                // manual refresh, so this error does not mean the
                                                // post failed.
                                                if (listener != null) {
                                                    listener.onError(HConst.falg_server_msg, "发送成功,但网络过慢请手动刷新才能显示这条动态", localId);
                                                }
                                            }
                                        });
                                    } else {
                                        // ResponseHeadErr.getObj may give null, in which case a
                                        // fixed unknown-error text replaces the server's
                                        // description.
                                        ResponseHeadErr rhe = ResponseHeadErr.getObj(job);
                                        if (listener != null) {
                                            listener.onError(HConst.falg_server_msg, rhe != null ? rhe.mDesc : "未知错误", localId);
                                        }
                                    }
                                }
                            } catch (ConnectTimeoutException e) {
                                // Timeouts and plain connect failures get separate codes so the
                                // caller can tell a slow network from an unreachable one. Both
                                // must stay ahead of the catch-all Exception below.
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
                                // The catch-all takes anything not matched above, including other
                                // I/O failures from requestByPost and runtime exceptions in this
                                // block. It reports them with the response-error code and a
                                // generic data-error text.
                                e.printStackTrace();
                                if (listener != null) {
                                    listener.onError(HConst.falg_what_net_work_response_err, "数据异常", localId);
                                }
                            }
                        }

                        @Override
                        public void onError(int errorType) {
                            // Only an int reaches this callback, so the listener gets an empty
                            // message and must derive any text from the code.
                            if (listener != null) {
                                listener.onError(errorType, "", localId);
                            }
                        }
                    });
                } catch (IOException e) {
                    // These two catches cover checked exceptions thrown by the sendTrendsImgUpload
                    // call itself rather than reported through its listener. Unlike the inner
                    // handlers, they print no stack trace.
                    if (listener != null) {
                        listener.onError(HConst.falg_what_net_work_response_err, "数据异常", localId);
                    }
                } catch (JSONException e) {
                    if (listener != null) {
                        listener.onError(HConst.falg_what_net_work_json_parse_err, "", localId);
                    }
                }

            }
        }).start();
    }

    /**
     * Group variant of sendTrends for one file. It keeps the same upload, post and detail-fetch
     * sequence and the same error mapping, and adds view and gid to the body. The score passed to
     * onFinish is always 0 because the response is read only for "id".
     */
    public static void sendTeamTrends(final Context context, final String filePath, final String content, final long localId, final double lat, final double lon, final int ptype, final int view, final int gid, final SendTrendsListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    ProtocolFileUpload.sendTrendsImgUpload(context, filePath, new ProtocolFileUpload.UploadTrendsImgListener() {
                        @Override
                        public void onFinish(UploadTrendsModel model) {
                            //upload trends data
                            Map<String, Object> headerMap = ProtocolHead.GetProtocolHead(context);
                            Map<String, Object> rawParams = new HashMap<>();
                            rawParams.put("content", content);
                            rawParams.put("imgurl", model.imgurl);
                            rawParams.put("iconurl", model.iconurl);
                            rawParams.put("lat", lat);
                            rawParams.put("long", lon);
                            rawParams.put("ptype", ptype);
                            // view and gid are the only body fields that differ from sendTrends;
                            // the endpoint stays posts/upload.do.
                            rawParams.put("view", view);
                            rawParams.put("gid", gid);
                            try {
                                String result = HttpUtil.requestByPost(context, HConst.protocol_url.concat("posts/upload.do"), headerMap, rawParams);
                                if (result == null) {
                                    if (listener != null) {
                                        listener.onError(HConst.falg_what_net_work_response_failed, "", localId);
                                    }
                                } else {
                                    JSONObject job = new JSONObject(result);
                                    // This single-file path expects the new id at the top level.
                                    // The multi-file overload instead reads it from a nested
                                    // "posts" object.
                                    if (job.has("id")) {
                                        int id = job.optInt("id");
                                        ProtocolGetInfo.getTrendInfo(context, id, new ProtocolGetInfo.GetTrendDetailsListener() {
                                            @Override
                                            public void onFinish(TrendsModel tm) {
                                                if (listener != null) {
                                                    listener.onFinish(tm, localId, 0);
                                                }
                                            }

                                            @Override
                                            public void onError(int errorCode, String errorMsg) {
                                                if (listener != null) {
                                                    // Reported as an error even though the post was
                                                    // created; only the detail fetch failed.
                                                    listener.onError(HConst.falg_server_msg, "发送成功,但网络过慢请手动刷新才能显示这条动态", localId);
                                                }
                                            }
                                        });
                                    } else {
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
        }).start();
    }

    /**
     * Multi-file group variant: the whole path list goes to the list overload of
     * sendTrendsImgUpload in one call, and its single onFinish drives one post request for all
     * files.
     */
    public static void sendTeamTrends(final Context context, final ArrayList<String> filePath, final String content, final long localId, final double lat, final double lon, final int ptype, final int view, final int gid, final SendTrendsListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    ProtocolFileUpload.sendTrendsImgUpload(context, filePath, new ProtocolFileUpload.UploadTrendsImgListener() {
                        @Override
                        public void onFinish(UploadTrendsModel model) {
                            //upload trends data
                            Map<String, Object> headerMap = ProtocolHead.GetProtocolHead(context);
                            Map<String, Object> rawParams = new HashMap<>();
                            rawParams.put("content", content);
                            rawParams.put("imgurl", model.imgurl);
                            rawParams.put("iconurl", model.iconurl);
                            rawParams.put("lat", lat);
                            rawParams.put("long", lon);
                            rawParams.put("ptype", ptype);
                            rawParams.put("view", view);
                            rawParams.put("gid", gid);
                            try {
                                String result = HttpUtil.requestByPost(context, HConst.protocol_url.concat("posts/upload.do"), headerMap, rawParams);
                                if (result == null) {
                                    if (listener != null) {
                                        listener.onError(HConst.falg_what_net_work_response_failed, "", localId);
                                    }
                                } else {
                                    JSONObject job = new JSONObject(result);
                                    // score falls back to 0 when absent, and optInt also gives 0
                                    // for a non-numeric value. Example:
                                    // {"score":5,"posts":{"id":42}} yields score 5 and id 42,
                                    // ending in onFinish(tm, localId, 5).
                                    int score = job.has("score") ? job.optInt("score") : 0;
                                    // Here success is signalled by "posts" rather than "id"; a
                                    // body without it falls through to the server-error branch.
                                    if (job.has("posts")) {
                                        // optString returns the text of "posts" whether it is a
                                        // nested object or a string holding JSON, and that text is
                                        // parsed again. If it is not a JSON object, the
                                        // JSONException catch reports a parse error; a missing id
                                        // inside gives 0.
                                        int id = new JSONObject(job.optString("posts")).optInt("id");
                                        ProtocolGetInfo.getTrendInfo(context, id, new ProtocolGetInfo.GetTrendDetailsListener() {
                                            @Override
                                            public void onFinish(TrendsModel tm) {
                                                if (listener != null) {
                                                    // score is captured from the enclosing scope and so
                                                    // must stay effectively final. This is the only
                                                    // place in the class that can pass a non-zero score.
                                                    listener.onFinish(tm, localId, score);
                                                }
                                            }

                                            @Override
                                            public void onError(int errorCode, String errorMsg) {
                                                if (listener != null) {
                                                    listener.onError(HConst.falg_server_msg, "发送成功,但网络过慢请手动刷新才能显示这条动态", localId);
                                                }
                                            }
                                        });
                                    } else {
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
        }).start();
    }

    /**
     * Callback contract shared by all three send methods. onFinish's score carries a value only
     * for the multi-file group send and is 0 otherwise.
     */
    public interface SendTrendsListener {
        public void onFinish(TrendsModel tm, long localId, int score);

        /**
         * errorCode is either an HConst code chosen in this class or an upload error code passed
         * through unchanged. errorMsg is often empty, so display text may have to come from the
         * code.
         */
        public void onError(int errorCode, String errorMsg, long localId);
    }
}
