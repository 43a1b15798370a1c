/*
 * Fetches one page of a user's fans and returns it parsed as DataAttention_Fans. The work is
 * wrapped in an ITask and queued on the parser task manager from TaskManagerFactory, so the call
 * returns at once and the listener is called from whatever runs the task. execute follows a fixed
 * order with early returns: GET, empty check, JSON parse, header check, body parse, each failure
 * mapped to an HConst code. The fresh flag is never sent; it is only handed back with the data.
 */
package com.soltelor.app.model.protocol;

import android.content.Context;

import com.soltelor.app.config.HConst;
import com.soltelor.app.model.data.message.DataAttention_Fans;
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

public class ProtocolFansListGet {
	
	/**
	 * 获取粉丝列表的回调
	 */
	public interface FansListGetListener{
		/**
		 * 获取粉丝列表成功后回调
		 * @param obj
		 * @param isFresh
		 */
		public void onFinish(Serializable obj,boolean isFresh);
		
		/**
		 * 获取粉丝列表失败回调
		 * @param error
		 * @param des
		 */
		public void onError(int error,String des);
	}
	public static void ActionGetFansList(
			final Context context,
			final int uid,
			final int startid,
			final int count,
			final boolean fresh,
			final FansListGetListener listener) {
		
		ITask task= new ITask() {
			
			// No action is taken when the task count changes.
			@Override
			public void onTaskNumChanged(int taskNum) {
				
			}
			
			

			@Override
			public void execute() {
				
				Map<String, Object> headerMap = ProtocolHead
						.GetProtocolHead(context);

				String jsonString=null;
				
				try {
					
					// startid is sent as maxid and count as num.
					String url = HConst.protocol_url.concat("user/fansList.do?uid="+uid+"&maxid="+startid+"&num="+count);
					jsonString = HttpUtil.requestByGet(context, url, headerMap);
					LogUtils.d("fans:"+jsonString);
				}  catch (ConnectTimeoutException e) {
					e.printStackTrace();
					if (listener != null) {
						listener.onError(HConst.falg_what_net_work_timeout, "");
					}
					return;
				}catch (ConnectException e) {
					e.printStackTrace();
					if (listener != null) {
						listener.onError(HConst.falg_what_net_work_connect_err, "");
					}
					return;
				}catch (Exception e) {
					e.printStackTrace();
					if (listener != null) {
						listener.onError(HConst.falg_what_net_work_exception, "");
					}
					return;
				}

				// A null or empty body is reported as response failed.
				if ( jsonString == null ||"".equals(jsonString)) {
					if (listener != null) {
						listener.onError(HConst.falg_what_net_work_response_failed, "");
					}
					return;
				}

				JSONObject rspJsonBody = null;
				try {
					rspJsonBody = new JSONObject(jsonString);
				} catch (JSONException e) {
					if (listener != null) {
						listener.onError(HConst.falg_what_net_work_json_parse_err, "");
					}
					return;
				}

				boolean b = ParseResponseHead.parseHead(rspJsonBody);
				if (!b) {
					if (listener != null) {
						try {
							ResponseHeadErr err = ResponseHeadErr.getObj(rspJsonBody);
							// A null error object falls back to the parse-error code.
							if(err!=null){
								listener.onError(err.mErrcode, err.mDesc);
							}else{
								listener.onError(HConst.falg_what_net_work_json_parse_err, "");
							}
						} catch (JSONException e) {
							listener.onError(HConst.falg_what_net_work_json_parse_err, "");
						}catch (Exception e) {
							e.printStackTrace();
						}
					}
					return;
				} else {
					// With no listener the body is not parsed at all.
					if (listener != null) {
						Serializable data;
						try {
							// A body that fails to parse as a fans list is reported as 106. Any
							// other parse exception is logged and also reported as 106.
							data = DataAttention_Fans.getObj(rspJsonBody);
						} catch (JSONException e) {
							listener.onError(HConst.falg_what_net_work_json_parse_err, "");
							return;
						}catch (Exception e) {
							e.printStackTrace();
							listener.onError(HConst.falg_what_net_work_json_parse_err, "");
							return;
						}
						// fresh is returned exactly as the caller passed it.
						listener.onFinish(data,fresh);
					}
					return;
				}

			}
		};
		TaskManagerFactory.createParserTaskManager().addTask(task);
	}
}
