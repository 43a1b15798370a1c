/*
 * Sends a weight record to the health/recordNow.do endpoint and reports the server's score, or an
 * error code, through WeightRecordListener. Each public entry point only builds a task and queues
 * it on the parser task manager. Inside the task it assembles a header map from ProtocolHead and a
 * parameter map, then hands both to RequestCell. ActionWeightRecord can first upload a local image
 * and add its URLs before posting, while ActionWeightRecordNew posts at once with caller-supplied
 * content and a ptype. RequestCell does the blocking POST, maps each kind of failure to an HConst
 * error code and reads the score on success.
 */
package com.soltelor.app.model.protocol;

import android.content.Context;
import android.text.TextUtils;

import com.soltelor.app.config.HConst;
import com.soltelor.app.model.protocol.data.ResponseHeadErr;
import com.soltelor.app.model.transaction.ITask;
import com.soltelor.app.model.transaction.TaskManagerFactory;
import com.lidroid.xutils.util.LogUtils;

import java.io.IOException;
import java.net.ConnectException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONException;
import org.json.JSONObject;

public class ProtocolWeightRecord {
	/**
	 * onError receives either an HConst code or the server's own errcode, and desc is empty unless
	 * the server or a local failure supplies text.
	 */
	public interface WeightRecordListener{
		public void onFinish(int score);
		public void onError(int error,String desc);
	}

	/**
	 * 记录体重
	 *
	 * @param context
	 * @param weight  体重
	 * @param date    日期 为 null 时不传 ctime
	 * @param filePath 本地图片路径
	 * @param shareToTrends 是否分享到社区
	 */
	public static void ActionWeightRecord(final Context context,
                                          final double weight, final String date, final String filePath,final boolean shareToTrends,
                                          final WeightRecordListener listener) {
		ITask task = new ITask() {

			@Override
			public void onTaskNumChanged(int taskNum) {

			}

			@Override
			public void execute() {
                final Map<String, Object> headerMap = ProtocolHead.GetProtocolHead(context);
                // Capacity 5 matches the most keys ActionWeightRecord can add: weight, ctime,
                // content, imgurl and iconurl.
                final Map<String, Object> paramMap = new HashMap<String, Object>(5);
                paramMap.put("weight", weight);
                String content;
                if (date != null) {
                    paramMap.put("ctime", date);
                }
                if(shareToTrends){
                    // The weight is formatted to one decimal place, so 62.44 becomes 62.4, and the
                    // resulting text is sent as content only when sharing.
                    content = "当前体重 " + String.format("%1$.1f",weight) + "公斤";
                    paramMap.put("content",content);
                }
                // TextUtils.isEmpty treats both null and an empty string as no image, so the
                // record is posted straight away without imgurl or iconurl.
                if( TextUtils.isEmpty(filePath)){
                    RequestCell(context, headerMap, paramMap,listener);
                } else {
                    try {
                        // The image upload comes first, and paramMap is posted only from the
                        // upload's onFinish, so the upload's URLs are in the map before
                        // RequestCell reads it.
                        ProtocolFileUpload.sendTrendsImgUpload(context, filePath, new ProtocolFileUpload.UploadTrendsImgListener() {
                            @Override
                            public void onFinish(UploadTrendsModel model) {
                                paramMap.put("imgurl",model.imgurl);
                                paramMap.put("iconurl",model.iconurl);
                                RequestCell(context, headerMap, paramMap,listener);
                            }

                            @Override
                            public void onError(int errType) {
                                // An upload failure passes the upload's own error type through
                                // with an empty desc, and no weight record is posted.
                                if (listener != null) {
                                    listener.onError(errType, "");
                                }
                            }
                        });
                    } catch (IOException e) {
                        // IOException and JSONException thrown directly by the upload call map to
                        // the HConst response-error and parse-error codes.
                        if (listener != null) {
                            listener.onError(HConst.falg_what_net_work_response_err, "数据异常");
                        }
                    } catch (JSONException e) {
                        if (listener != null) {
                            listener.onError(HConst.falg_what_net_work_json_parse_err, "");
                        }
                    }
                }
			}
		};
		// The method returns as soon as the task is queued; all network work and listener calls
		// happen when the task manager runs execute.
		TaskManagerFactory.createParserTaskManager().addTask(task);
	}

	/**
	 * 记录体重
	 *
	 * @param context
	 * @param weight
	 *            体重
	 * @param date
	 *            日期
	 *
	 */
	public static void ActionWeightRecordNew(final Context context,
			final double weight,final String date, final String content,
			final boolean shareToTrends,final int pType,
			final WeightRecordListener listener) {
		ITask task = new ITask() {

			@Override
			public void onTaskNumChanged(int taskNum) {

			}

			@Override
			public void execute() {
				final Map<String, Object> headerMap = ProtocolHead
						.GetProtocolHead(context);
				// Holds weight, ptype, an optional ctime and, when sharing, the caller's content
				// as given; unlike ActionWeightRecord, no text is built and no image is uploaded.
				final Map<String, Object> paramMap = new HashMap<String, Object>(
						5);
				paramMap.put("weight", weight);
                paramMap.put("ptype", pType);

                if (date != null) {
                    paramMap.put("ctime", date);
                }
                if(shareToTrends){
                    paramMap.put("content",content);
                }

                RequestCell(context, headerMap, paramMap,listener);
			}
		};
		TaskManagerFactory.createParserTaskManager().addTask(task);
	}


	/**
	 * Performs the blocking POST and turns its outcome into a listener call; it is reached only
	 * from a queued task body or from the upload callback.
	 */
	private static void RequestCell( Context context,
									 Map<String,Object> headerMap,  Map<String, Object> paramMap,
									 WeightRecordListener listener){
		String rspret = null;
		try {
			// The timeout and connect catches must come before the general Exception catch; each
			// maps to its own HConst code and returns early.
			rspret = HttpUtil.requestByPost(
					context,
					HConst.protocol_url
                            .concat("health/recordNow.do"), headerMap,
					paramMap);
			LogUtils.d("record weight:" + rspret);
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
		} catch (Exception e) {
			e.printStackTrace();
			if (listener != null) {
				listener.onError(HConst.falg_what_net_work_exception, "");
			}
			return;
		}

		// A null or empty body counts as a failed response and is never handed to the JSON parser.
		if (rspret == null || "".equals(rspret)) {
			if (listener != null) {
				listener.onError(HConst.falg_what_net_work_response_failed, "");
			}
			return;
		}
		JSONObject jo1 = null;
		try {
			jo1 = new JSONObject(rspret);
		} catch (JSONException e) {
			if (listener != null) {
				listener.onError(HConst.falg_what_net_work_json_parse_err, "");
			}
			return;
		} catch (Exception e) {
			e.printStackTrace();
		}
		// When parseHead rejects the head, the server's errcode and desc are forwarded if
		// ResponseHeadErr can read them; otherwise a parse error is reported.
		if (!ParseResponseHead.parseHead(jo1)) {
			if (listener != null) {
				try {
					ResponseHeadErr err = ResponseHeadErr.getObj(jo1);
					if (err != null) {
						listener.onError(err.mErrcode, err.mDesc);
					} else {
						listener.onError(HConst.falg_what_net_work_json_parse_err, "");
					}
				} catch (JSONException e) {
					listener.onError(HConst.falg_what_net_work_json_parse_err, "");
				}
			}
			return;
		}

		if (listener != null) {
			LogUtils.d("record succ:" + jo1);
			// optInt yields 0 when score is missing or not numeric, so a successful record without
			// a score reports 0.
			int score = jo1.optInt("score");
			listener.onFinish(score);
		}
	}
}
