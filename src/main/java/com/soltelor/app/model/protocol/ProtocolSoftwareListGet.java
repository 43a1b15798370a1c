/*
 * Fetches one page of partner-relationship apps from the server and reports the outcome through a
 * SoftwareListListener. ActionSoftwareList queues an ITask on the parser task manager. Its execute
 * method builds the protocol headers, sends a GET with maxid and num, parses the JSON body and
 * checks the response head. It then calls onFinish with a DataFriendShipApp or onError with a
 * code, and passes fresh through to onFinish unchanged.
 */
package com.soltelor.app.model.protocol;

import android.content.Context;

import com.soltelor.app.model.data.mine.DataFriendShipApp;
import com.soltelor.app.model.protocol.data.ResponseHeadErr;
import com.soltelor.app.model.transaction.ITask;
import com.soltelor.app.model.transaction.TaskManagerFactory;
import com.soltelor.app.model.util.HConst;

import java.io.Serializable;
import java.net.ConnectException;
import java.util.Map;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 伙伴关系的 APP  列表获取
 * @ClassName: ProtocolSoftwareListGet 
 *
 */
public class ProtocolSoftwareListGet {
	
	/**
	 * 伙伴关系的 APP  返回监听
	 * @ClassName: SoftwareListListener
	 *
	 */
	public interface SoftwareListListener {
		
		/**
		 * sucessed 获取成功的返回
		 * @param obj DataFriendShipApp
		 * @param fresh true 刷新
		 */
		public void onFinish(Serializable obj, boolean fresh);
		
		/**
		 * error
		 * @param errorCode 错误码
		 * @param errorMessage 错误描述
		 */
		public void onError(int errorCode, String errorMessage);
	}
	
	/**
	 * APP 列表
	 * @param context 上下文
	 * @param maxid 分页ID
	 * @param count 获取个数
	 * @param fresh true 刷新
	 * @param listener 回调
	 */
	public static void ActionSoftwareList(final Context context, final int maxid, final int count, final boolean fresh, final SoftwareListListener listener) {
		// The caller gets no return value and learns each outcome only through the listener; with
		// a null listener the request still runs but nothing is reported.
		TaskManagerFactory.createParserTaskManager().addTask(new ITask() {
			@Override
			public void onTaskNumChanged(int taskNum) {
				//不需要
			}
			@Override
			public void execute() {
				Map<String, Object> headerMap = ProtocolHead.GetProtocolHead(context);
				
				String rspData = null;
				
				// A timeout, a failed connection and any other request failure each map to their
				// own error code, and each returns at once so parsing never runs without a body.
				try {
					// With maxid 0 and count 20 this appends soft/list.do?maxid=0&num=20 to
					// HConst.protocol_url.
					String url = HConst.protocol_url.concat("soft/list.do?maxid=" + maxid+"&num=" + count);
					rspData = HttpUtil.requestByGet(context, url, headerMap);
				} catch (ConnectTimeoutException e) {
					e.printStackTrace();
					if (null != listener) {
						listener.onError(HConst.falg_what_net_work_timeout, "");
					}
					return;
				} catch (ConnectException e) {
					e.printStackTrace();
					if (null != listener) {
						listener.onError(HConst.falg_what_net_work_connect_err, "");
					}
					return;
				} catch (Exception e) {
					e.printStackTrace();
					if (null != listener) {
						listener.onError(HConst.falg_what_net_work_exception, "");
					}
					return;
				}
				
				// A null or empty body is reported as falg_what_net_work_response_failed instead
				// of being handed to the JSON parser.
				if (rspData != null && ! "".equals(rspData)) {
					JSONObject rspJsonBody = null;
					try {
						rspJsonBody = new JSONObject(rspData);
					} catch (JSONException e) {
						if (null != listener) {
							listener.onError(HConst.falg_what_net_work_json_parse_err, "");
						}
						return;
					}
					
					// parseHead on the whole body picks the branch: success builds the data
					// object, failure reads the server's error code and description.
					boolean isSuc = ParseResponseHead.parseHead(rspJsonBody);
					
					if (isSuc) {
						if (null != listener) {
							try {
								DataFriendShipApp data = DataFriendShipApp.getInstance(rspJsonBody);
								listener.onFinish(data, fresh);
							} catch (JSONException e) {
								listener.onError(HConst.falg_what_net_work_json_parse_err, "");
							} catch (Exception e) {
								// Exceptions other than JSONException are only printed here, so
								// the listener then receives neither onFinish nor onError.
								e.printStackTrace();
							}
						}
					} else {
						if (null != listener) {
							try {
								ResponseHeadErr err = ResponseHeadErr.getObj(rspJsonBody);
								if (null != err) {
									listener.onError(err.mErrcode, err.mDesc);
								} else {
									listener.onError(HConst.falg_what_net_work_json_parse_err, "");
								}
							} catch (JSONException e) {
								listener.onError(HConst.falg_what_net_work_json_parse_err, "");
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				} else {
					if (null != listener) {
						listener.onError(HConst.falg_what_net_work_response_failed, "");
					}
				}
			}
		});
	}
	

}
