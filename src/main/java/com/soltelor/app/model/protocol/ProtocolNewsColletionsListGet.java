/*
 * Fetches one page of the user's favourite news items on a newly started thread and reports the
 * result through NewsListGetListener. The GET URL is built from the paging arguments. The reply is
 * parsed into a NewsModel, passing true as NewsModel.getInstance's second argument, where the
 * plain news list passes false. Every path ends in a listener call when a listener is given. Those
 * calls run on the new thread, not the caller's, so the listener must post any UI work back
 * itself.
 */
package com.soltelor.app.model.protocol;

import android.content.Context;

import com.soltelor.app.config.HConst;
import com.soltelor.app.model.data.news.NewsModel;

import java.net.ConnectException;
import java.util.Map;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 
 * 新闻收藏数据获取协议
 * 
 * 
 * 
 */
public class ProtocolNewsColletionsListGet {
	/**
	 * maxid and num are ints, so they are concatenated without URL encoding; maxid=0 and num=20
	 * give protocol_url + "broad/favoriteList.do?maxid=0&num=20".
	 */
	public static void getNewsList(final Context context, final int maxid, final int num,
			final NewsListGetListener listener) {
		new Thread(new Runnable() {

			@Override
			public void run() {

				Map<String, Object> headerMap = ProtocolHead.GetProtocolHead(context);

				try {
					String url = HConst.protocol_url.concat("broad/favoriteList.do?maxid=" + maxid + "&num="
							+ num);
					String jsonString = HttpUtil.requestByGet(context, url, headerMap);
					if (jsonString == null) {
						if (null != listener) {
							listener.onError(HConst.falg_what_net_work_response_failed, "");// 协议获取为空
						}
					} else {
						JSONObject json = new JSONObject(jsonString);
						NewsModel nm = NewsModel.getInstance(json, true);

						if (null == nm) {
							if (null != listener) {
								listener.onError(HConst.falg_what_net_work_json_parse_err, "");// 协议解析失败
							}
						} else {
							if (null != listener) {
								listener.onFinish(nm);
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
				} catch (Exception e) {
					e.printStackTrace();
					if (null != listener) {
						listener.onError(HConst.falg_what_net_work_json_parse_err, "");// 协议解析失败
					}
				}

			}
		}).start();
	}

	public interface NewsListGetListener {
		/**
		 * 收藏数据获取完毕
		 * 
		 * @param model 收藏数据模型
		 **/
		public void onFinish(NewsModel model);

		/**
		 * 收藏数据获取错误
		 * 
		 * @param code 错误代码
		 * @param desc 错误描述
		 **/
		public void onError(int code, String desc);
	}
}
