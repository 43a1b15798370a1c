/*
 * Fetches a group sign-in list from the server in two ways: filtered by a time range, or paged by
 * a max id. Each entry point wraps one HTTP GET in an ITask and adds it to the manager from
 * TaskManagerFactory.createParserTaskManager(), whose execute method does the request, checks the
 * response head and builds a GroupSignInDataModel. All results and failures reach the caller only
 * through GroupSignInListGetListener, which must be ready to be called from whatever context that
 * manager runs tasks on. A null listener means the body is fetched but never parsed.
 */
package com.soltelor.app.model.protocol;

import android.content.Context;
import android.text.TextUtils;

import com.soltelor.app.config.HConst;
import com.soltelor.app.model.data.weightloss.GroupSignInDataModel;
import com.soltelor.app.model.protocol.data.ResponseHeadErr;
import com.soltelor.app.model.transaction.ITask;
import com.soltelor.app.model.transaction.TaskManagerFactory;
import com.lidroid.xutils.util.LogUtils;

import java.io.Serializable;
import java.net.ConnectException;
import java.util.Map;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONException;
import org.json.JSONObject;

public class ProtocolGroupSignInListGet {
	/**
	 * Requests the sign-in list, adding stime and etime as query parameters only when both are
	 * non-empty; if either is empty or null, the plain endpoint is called with no range. The same
	 * emptiness test picks the parser later, so the URL and the model factory stay matched.
	 */
	public static void ActionGroupSignInListGet(final Context context,
			final String stime, final String etime,
			final GroupSignInListGetListener listener) {

		TaskManagerFactory.createParserTaskManager().addTask(
				new ITask() {

					@Override
					public void onTaskNumChanged(int taskNum) {

					}

					@Override
					public void execute() {
						GroupSignInDataModel result = null;

						// A fresh header map is built on each run, so it carries the login state
						// current when the task executes, not when it was queued.
						Map<String, Object> headerMap = ProtocolHead
								.GetProtocolHead(context);
						// 接口URL组装
						String url = HConst.protocol_url
								+ "group/checklist.do";

                        // Both bounds must be present; for example, stime set and etime empty
                        // still yields the bare "group/checklist.do" URL.
                        if(!TextUtils.isEmpty(stime) && !TextUtils.isEmpty(etime))
						    url = HConst.protocol_url + "group/checklist.do?stime=" +stime +"&etime="+ etime;
						String json = null;
						// The two specific catches must come before the generic Exception one, or
						// Java rejects them as unreachable; each maps its failure to its own
						// HConst code and stops the task.
						try {
							json = HttpUtil.requestByGet(context, url, headerMap);
							LogUtils.d("stime:" + stime + " etime:" + etime + " json:" + json);
						} catch (ConnectTimeoutException e) {// 请求超时
							e.printStackTrace();
							if (listener != null) {
								listener.onError(HConst.falg_what_net_work_timeout, "");
							}
							return;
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
							// Reached only for a non-empty body; a null or empty string skips
							// parsing and is reported as response_failed in the else branch below.
							JSONObject rspJsonBody = null;
							try {
								rspJsonBody = new JSONObject(json);
							} catch (JSONException e1) {
								listener.onError(HConst.falg_what_net_work_json_parse_err, "");
								return;
							}

							// When parseHead rejects the body, it is read as an error head and the
							// server's own code and description are passed to onError.
							if (!ParseResponseHead.parseHead(rspJsonBody)) {
								if (listener != null) {
									try {
										ResponseHeadErr res = ResponseHeadErr
												.getObj(rspJsonBody);
										// A null error object or a JSONException falls back to the
										// generic json_parse_err code with an empty description.
										if (res != null)
											listener.onError(res.mErrcode,
													res.mDesc);
										else
											listener.onError(HConst.falg_what_net_work_json_parse_err, "");
									} catch (JSONException e) {
										listener.onError(HConst.falg_what_net_work_json_parse_err, "");
									} catch (Exception e) {
										// Any other exception while reading the error head is only
										// printed, so the listener gets no callback on that path.
										e.printStackTrace();
									}
								}
							} else {
								if (listener != null) {
									try {
										// Repeats the test used to build the URL: a ranged request
										// is parsed with getInstanceHandlerTime, an unranged one
										// with getInstance.
										if(!TextUtils.isEmpty(stime) && !TextUtils.isEmpty(etime))
											result = GroupSignInDataModel
													.getInstanceHandlerTime(json);
										else
											result = GroupSignInDataModel
													.getInstance(json);
									} catch (Exception e) {
										e.printStackTrace();
									}
									// A parse exception leaves result null, so both a throwing
									// parser and one returning null end in json_parse_err.
									if (result != null) {
										listener.onFinish(result);
									} else {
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
	 * Pages through the sign-in list by maxid with a fixed page size of 20, for example maxid 0
	 * gives "group/checklist2.do?maxid=0&num=20". Error handling matches the ranged request, but
	 * the body is always parsed with getInstance.
	 */
	public static void ActionGroupSignInListGet2(final Context context,final int maxid,
			final GroupSignInListGetListener listener) {

		TaskManagerFactory.createParserTaskManager().addTask(
				new ITask() {

					@Override
					public void onTaskNumChanged(int taskNum) {

					}

					@Override
					public void execute() {
						GroupSignInDataModel result = null;

						Map<String, Object> headerMap = ProtocolHead
								.GetProtocolHead(context);
						// 接口URL组装
						String url = HConst.protocol_url
								+ "group/checklist2.do?maxid=" + maxid + "&num=20";
						String json = null;
						try {
							json = HttpUtil.requestByGet(context, url, headerMap);
							LogUtils.d("sign:" + json);
						} catch (ConnectTimeoutException e) {// 请求超时
							e.printStackTrace();
							if (listener != null) {
								listener.onError(HConst.falg_what_net_work_timeout, "");
							}
							return;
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
							} catch (JSONException e1) {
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
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							} else {
								if (listener != null) {
									try {
										LogUtils.d("parse sign:" + json);
										result = GroupSignInDataModel.getInstance(json);
									} catch (Exception e) {
										e.printStackTrace();
									}
									if (result != null) {
										listener.onFinish(result);
									} else {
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
	 * onFinish receives a GroupSignInDataModel typed as Serializable, so the receiver has to cast
	 * it back to use its fields.
	 */
	public interface GroupSignInListGetListener {
		public void onError(int errCode, String errDesc);

		public void onFinish(Serializable entity);
	}
}
