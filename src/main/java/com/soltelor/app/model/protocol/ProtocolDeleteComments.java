/*
 * Deletes a comment by id on a new background thread with a GET to reply/del.do and reports
 * through DeleteCommentsListener. Only rid goes to the server; pid is echoed back in onFinish so
 * the caller can find the comment's post. Each failing step returns early with its own code, and
 * the outer catch turns any other exception into the response-failed code.
 */
package com.soltelor.app.model.protocol;

import android.content.Context;
import android.text.TextUtils;

import com.soltelor.app.config.HConst;
import com.soltelor.app.model.protocol.data.ResponseHeadErr;
import com.lidroid.xutils.util.LogUtils;

import java.net.ConnectException;
import java.util.Map;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONException;
import org.json.JSONObject;

public class ProtocolDeleteComments {
	
	
	
	/**
	 * 删除评论
	 */
	public interface DeleteCommentsListener{
		
		/**
		 * 删除评论后回调
		 * @param pid 帖子ID
		 * @param rid 评论ID
		 */
		public void onFinish(int pid,int rid);
		
		/**
		 * 删除评论失败回调
		 * @param error
		 * @param des
		 */
		public void onError(int error, String des);
	}
	

	/**
	 * 删除评论
	 * @param context
	 * @param pid 帖子ID
	 * @param rid 评论ID
	 * @param listener
	 */
	public static void deleteComments(
			final Context context,
			final int pid,
			final int rid,
			final DeleteCommentsListener listener){
		
		
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					
					Map<String, Object> headerMap = ProtocolHead
							.GetProtocolHead(context);

					String jsonString = null;
					// Timeout and refused connection are caught separately so each gets its own
					// code before run returns.
					try {
						jsonString = HttpUtil.requestByGet(context, HConst.protocol_url.concat("reply/del.do?id="+rid), headerMap);
						LogUtils.d("delete cmment:" + jsonString + " pid:" + pid + " rid:" + rid);
					}  catch (ConnectTimeoutException e) {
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

					// TextUtils.isEmpty covers both null and an empty body, which go to the
					// response-failed branch.
					if (!TextUtils.isEmpty(jsonString)) {
						JSONObject rspJsonBody = null;
						try {
							rspJsonBody = new JSONObject(jsonString);
						} catch (JSONException e) {
							e.printStackTrace();
							if (listener != null) {
								listener.onError(HConst.falg_what_net_work_json_parse_err, "");
							}
							return;
						}

						boolean b = ParseResponseHead.parseHead(rspJsonBody);
						if (!b) {
							if (listener != null) {
								try {
									ResponseHeadErr rhe = ResponseHeadErr
											.getObj(rspJsonBody);
									// When the header check fails, the server's own error code and
									// text are passed on instead of an HConst code.
									listener.onError(rhe.mErrcode, rhe.mDesc);
								} catch (JSONException e) {
									if (listener != null) {
										listener.onError(HConst.falg_what_net_work_json_parse_err, "");
									}
								}
							}
						} else {

							if (listener != null) {
								listener.onFinish(pid,rid);
							}
						}

					} else {
						if (listener != null) {
							listener.onError(HConst.falg_what_net_work_response_failed, "");
						}
					}

				} catch (Exception e) {
					if (listener != null) {
						listener.onError(HConst.falg_what_net_work_response_failed, "");
					}
				}
				
			}
		}).start();
	}
}
