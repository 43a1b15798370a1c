/*
 * Reads and writes comments on a news item. newsCommentListGet queues a GET for one page of
 * replies on the parser task manager and turns the JSON into a NewsCommentModel.
 * publishNewsComment starts its own thread to POST a reply and judges the result by the response
 * head alone. The two methods share no state, and each reports through its own listener. Network
 * failures map to the HConst timeout or connect codes before any parsing is tried.
 */
package com.soltelor.app.model.protocol;

import android.content.Context;

import com.soltelor.app.config.HConst;
import com.soltelor.app.model.data.news.NewsCommentModel;
import com.soltelor.app.model.protocol.data.ResponseHeadErr;
import com.soltelor.app.model.transaction.ITask;
import com.soltelor.app.model.transaction.TaskManagerFactory;

import java.net.ConnectException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONException;
import org.json.JSONObject;

/** 资讯获取评论列表协议 */
public class ProtocolNewsCommentList {
	/**
	 * bid picks the news item, and maxid and num page through its replies; bid=7, maxid=0 and
	 * num=10 give the path broad/replyList.do?bid=7&maxid=0&num=10.
	 */
	public static void newsCommentListGet(final Context context, final int bid, final int maxid, final int num,
			final newsCommentListGetListener listener) {

		// 开启异步任务池
		TaskManagerFactory.createParserTaskManager().addTask(new ITask() {

			@Override
			public void onTaskNumChanged(int taskNum) {
			}

			@Override
			public void execute() {
				Map<String, Object> headerMap = ProtocolHead.GetProtocolHead(context);

				// 向服务器发送GET请求，并获取协议返回的JSON字符串
				String jsonString = null;
				try {
					String url = HConst.protocol_url.concat("broad/replyList.do?bid=" + bid + "&maxid=" + maxid
							+ "&num=" + num);
					jsonString = HttpUtil.requestByGet(context, url, headerMap);
				} catch (ConnectTimeoutException e) {
					e.printStackTrace();
					if (null != listener) {
						listener.onError(HConst.falg_what_net_work_timeout, "");// 连接超时
					}
					// Returning here stops the parsing below from running on a null body after the
					// error has already been reported.
					return;
				} catch (ConnectException e) {
					e.printStackTrace();

					if (null != listener) {
						listener.onError(HConst.falg_what_net_work_connect_err, "");// 设备无网络
					}
					return;
				}

				// A null body and an empty body both count as no response and get
				// HConst.falg_what_net_work_response_failed, so an empty reply is never reported
				// as a parse error.
				if (jsonString != null && !"".equals(jsonString)) {
					JSONObject rspJsonBody = null;
					try {
						rspJsonBody = new JSONObject(jsonString);
					} catch (JSONException e) {
						if (null != listener) {
							listener.onError(HConst.falg_what_net_work_json_parse_err, "");// 协议解析失败
						}
						return;
					}

					try {
						NewsCommentModel nm = NewsCommentModel.getInstance(rspJsonBody);
						// Unlike the news list, a null model here is reported as
						// HConst.falg_what_net_work_response_failed rather than as a parse error.
						if (null == nm) {
							if (null != listener) {
								listener.onError(HConst.falg_what_net_work_response_failed, "");// 协议获取为空
							}
						} else {
							if (null != listener) {
								listener.onFinish(nm);
							}
						}
					} catch (JSONException e) {
						if (null != listener) {
							listener.onError(HConst.falg_what_net_work_json_parse_err, "");// 协议解析失败
						}
					} catch (Exception e) {
						e.printStackTrace();
					}

					if (null != listener) {

					}
				} else {

					// 调用回调接口，通知协议获取错误
					if (null != listener) {
						listener.onError(HConst.falg_what_net_work_response_failed, "");// 协议获取为空
					}
				}

			}
		});
	}

	public interface newsCommentListGetListener {
		/**
		 * 评论列表获取错误
		 * 
		 * @param arrcodeCode
		 *            错误代码
		 * @param desc
		 *            错误描述
		 */
		public void onError(int arrcodeCode, String desc);

		/**
		 * 评论列表获取完毕
		 * 
		 * @param newsComment
		 *            评论数据模型
		 */
		public void onFinish(NewsCommentModel newsComment);
	}

	/**
	 * Sends content and bid as POST parameters to broad/addReply.do on a new thread; bid goes into
	 * the map as a boxed Integer, and the map is encoded by HttpUtil.requestByPost.
	 */
	public static void publishNewsComment(final Context context, final int bid, final String content,
			final NewsCommentPublishListener listener) {
		new Thread(new Runnable() {

			@Override
			public void run() {

				Map<String, Object> headerMap = ProtocolHead.GetProtocolHead(context);

				Map<String, Object> rawParams = new HashMap<String, Object>();
				rawParams.put("content", content);
				rawParams.put("bid", bid);

				try {
					String jsonString = HttpUtil.requestByPost(context,
							HConst.protocol_url.concat("broad/addReply.do"), headerMap, rawParams);
					if (jsonString == null) {
						if (null != listener) {
							listener.onError(HConst.falg_what_net_work_response_failed, "");// 协议获取为空
						}
					} else {
						JSONObject json = new JSONObject(jsonString);

						// ParseResponseHead.parseHead decides success from the response head
						// alone; on success no body fields are read, so onFinish gets no data.
						if (ParseResponseHead.parseHead(json)) {
							if (null != listener) {
								listener.onFinish();
							}
						} else {
							ResponseHeadErr rhe = ResponseHeadErr.getObj(json);
							if (null != listener) {
								// The server's own error code is not passed on; in this branch the
								// listener receives HConst.falg_server_msg together with the
								// server's description text.
								listener.onError(HConst.falg_server_msg, rhe.mDesc);
							}
						}
					}
				} catch (ConnectTimeoutException e) {
					e.printStackTrace();

					if (null != listener) {
						listener.onError(HConst.falg_what_net_work_timeout, "");// 连接超时
					}
				} catch (ConnectException e) {
					e.printStackTrace();

					if (null != listener) {
						listener.onError(HConst.falg_what_net_work_connect_err, "");// 设备无网络
					}
				} catch (JSONException e) {
					e.printStackTrace();

					if (null != listener) {
						listener.onError(HConst.falg_what_net_work_json_parse_err, "");// 协议解析失败
					}
				}

			}
		}).start();
	}

	/**
	 * onFinish takes no arguments because publishNewsComment reads nothing beyond the response
	 * head.
	 */
	public interface NewsCommentPublishListener {
		public void onFinish();

		/**
		 * 发布评论错误
		 * 
		 * @param code
		 *            错误代码
		 * @param desc
		 *            错误描述
		 **/
		public void onError(int code, String desc);
	}
}
