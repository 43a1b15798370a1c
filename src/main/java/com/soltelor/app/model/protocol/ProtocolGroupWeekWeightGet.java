/*
 * Loads weekly weight records for a group between stime and etime on a new background thread. The
 * raw body is handed to GroupWeekWeightModel.parseJsonToArr together with a flag telling whether
 * stime falls in the current week; no response-head check is done here.
 */
package com.soltelor.app.model.protocol;

import android.content.Context;

import com.soltelor.app.config.HConst;
import com.soltelor.app.model.data.weightloss.GroupWeekWeightModel;
import com.soltelor.app.utils.DateFormatUtil;
import com.lidroid.xutils.util.LogUtils;

import java.net.ConnectException;
import java.util.ArrayList;
import java.util.Map;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONException;

/***
 * 获取小组体重信息
 *
 */
public class ProtocolGroupWeekWeightGet {

	/**
	 * Callbacks run on the new thread, for example gid 3 requests
	 * "group/weekRecord.do?gid=3&stime=...&etime=..." with both times inserted as given.
	 */
	public static void getGroupWeekWeight(final Context context,final int gid,final String stime,final String etime,
			final GroupWeekWeightListener listener) {

		Thread thread = new Thread(new Runnable() {
					@Override
					public void run() {

						Map<String, Object> headerMap = ProtocolHead.GetProtocolHead(context);
						// 接口URL组装
						String url = HConst.protocol_url + "group/weekRecord.do?gid="+gid+"&stime="+stime+"&etime="+etime;
						String json = null;
						try {
							json = HttpUtil.requestByGet(context, url, headerMap);
							LogUtils.d("weekRecord:" + json);
							if (json == null) {
								if (listener != null) {
									listener.onError(HConst.falg_what_net_work_response_failed, "");
								}
							} else {
								// The filter flag depends only on stime, so the same range can
								// parse differently depending on when the call is made.
								boolean isNeedFilter = DateFormatUtil.isCurrentWeek(stime);
								ArrayList<GroupWeekWeightModel> gwwms = GroupWeekWeightModel.parseJsonToArr(stime,etime,json,isNeedFilter);
								// 回调
								if ( listener != null) {
									// onFinish gets whatever parseJsonToArr returns, with no null
									// check in this code.
									listener.onFinish(gwwms);
								} 
							}
						} catch (ConnectTimeoutException e) {// 请求超时
							e.printStackTrace();
							if (listener != null) {
								listener.onError(HConst.falg_what_net_work_timeout, "");
							}
						} catch (ConnectException e) {// 没有连上网络
							e.printStackTrace();
							if (listener != null) {
								listener.onError(HConst.falg_what_net_work_connect_err, "");
							}
						} catch (JSONException e) {// 数据解析异常
							e.printStackTrace();
							if (listener != null) {
								listener.onError(HConst.falg_what_net_work_json_parse_err, "");
							}
						} catch (Exception e) {// 请求异常
							// Any other exception, including one from the listener, is reported as
							// json_parse_err without a stack trace.
							if (listener != null) {
								listener.onError(HConst.falg_what_net_work_json_parse_err, "");
							}
						} 
					}
				});
		
		// Starts and drops the thread, so the call returns before any result arrives.
		thread.start();
	}

	public interface GroupWeekWeightListener {
		public void onError(int errCode, String errDesc);

		public void onFinish(ArrayList<GroupWeekWeightModel> arr);
	}
}
