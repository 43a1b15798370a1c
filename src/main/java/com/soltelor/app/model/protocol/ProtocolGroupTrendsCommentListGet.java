/*
 * Fetches one page of replies for a post and turns each list item into a TrendsComment. The
 * request runs as an ITask on the parser task manager; after the head check, the "list" array and
 * the "next" value go to the listener together, so the caller can request the next page.
 */
package com.soltelor.app.model.protocol;

import android.content.Context;

import com.soltelor.app.config.HConst;
import com.soltelor.app.model.data.trends.TrendsComment;
import com.soltelor.app.model.protocol.data.ResponseHeadErr;
import com.soltelor.app.model.transaction.ITask;
import com.soltelor.app.model.transaction.TaskManagerFactory;

import java.net.ConnectException;
import java.util.ArrayList;
import java.util.Map;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProtocolGroupTrendsCommentListGet {
	/**
	 * id goes into the query as pid and puid is passed only to TrendsComment.newInstance, for
	 * example id 5, maxid 0, num 10 gives "reply/list.do?pid=5&maxid=0&num=10".
	 */
	public static void ActionGroupTrendsCommentListGet(final Context context, final int puid,
			final int id, final int maxid, final int num,final GrouprendsCommentListGetListener listener) {

		TaskManagerFactory.createParserTaskManager().addTask(
				new ITask() {

					@Override
					public void onTaskNumChanged(int taskNum) {

					}

					@Override
					public void execute() {

						Map<String, Object> headerMap = ProtocolHead
								.GetProtocolHead(context);
						// 接口URL组装
						String url = HConst.protocol_url
								+ "reply/list.do?pid=" + id + "&maxid=" + maxid
								+ "&num=" + num;
						String json = null;
						try {
							json = HttpUtil.requestByGet(context, url, headerMap);
						} catch (ConnectTimeoutException e) {// 请求超时
							e.printStackTrace();
							if (listener != null) {
								listener.onError(HConst.falg_what_net_work_timeout, "");
							}
							return ;
						} catch (ConnectException e) {// 没有连上网络
							e.printStackTrace();
							if (listener != null) {
								listener.onError(HConst.falg_what_net_work_connect_err, "");
							}
							return;
						} catch (Exception e) {// 请求异常
							e.printStackTrace();
							if (listener != null) {
								listener.onError(HConst.falg_what_net_work_exception, "");
							}
							return;
						}

						// 判断接口返回结果
						if (json != null && !"".equals(json)) {
							JSONObject rspJsonBody = null;
							try {
								rspJsonBody = new JSONObject(json);
							} catch (JSONException e) {
								listener.onError(HConst.falg_what_net_work_json_parse_err, "");
								return;
							}

							if (!ParseResponseHead.parseHead(rspJsonBody)) {
								if (listener != null) {
									try {
										ResponseHeadErr res = ResponseHeadErr
												.getObj(rspJsonBody);
										if (res != null)
											listener.onError(res.mErrcode,
													res.mDesc);
										else
											listener.onError(HConst.falg_what_net_work_json_parse_err, "");
									} catch (JSONException e) {
										listener.onError(HConst.falg_what_net_work_json_parse_err, "");
									}
								}
							} else {
								if (listener != null) {
									try {
										// optJSONArray returns null when "list" is missing or is
										// not an array, and the loop below then adds nothing.
										JSONArray jsonArr = rspJsonBody
												.optJSONArray("list");
										// optInt yields 0 when "next" is absent or not numeric, so
										// 0 is what the listener sees in that case.
										int next = rspJsonBody.optInt("next");
										ArrayList<TrendsComment> list = new ArrayList<TrendsComment>();
										TrendsComment prfm;
										if (jsonArr != null && jsonArr.length() > 0) {
											for (int i = 0; i < jsonArr.length(); i++) {
												// Items that newInstance cannot build come back null
												// and are skipped, so the list may be shorter than
												// the JSON array.
												prfm = TrendsComment.newInstance(jsonArr.optJSONObject(i),puid);
												if (prfm != null)
													list.add(prfm);
											}
										}
										// An empty or missing array still calls onFinish with an
										// empty list, not onError.
										listener.onFinish(list, next);
									} catch (Exception e) {
										// Any exception while building the list, including one
										// thrown by onFinish, is reported as json_parse_err.
										listener.onError(HConst.falg_what_net_work_json_parse_err, "");
									}
								}
							}
						} else {
							if (listener != null) {
								listener.onError(HConst.falg_what_net_work_response_failed, "");
							}
						}
					}

				});
	}

	/**
	 * comments is never null on success; next is the raw "next" value from the body.
	 */
	public interface GrouprendsCommentListGetListener {
		public void onError(int errCode, String errDesc);

		public void onFinish(ArrayList<TrendsComment> comments, int next);
	}
}
