/*
 * Saves a consultant's booking number by sending it as a query parameter of a GET to
 * consultant/saveNumber.do, queued on the parser task manager. The number is URL-encoded as UTF-8
 * first, so characters such as spaces or plus signs survive the query string. Transport and
 * encoding failures get HConst codes, an empty body counts as no response, and malformed JSON is a
 * parse error. The response head then decides between onError with the server's code and
 * description and an onFinish that carries no data.
 */
package com.soltelor.app.model.protocol;

import android.content.Context;

import com.soltelor.app.config.HConst;
import com.soltelor.app.model.protocol.data.ResponseHeadErr;
import com.soltelor.app.model.transaction.ITask;
import com.soltelor.app.model.transaction.TaskManagerFactory;

import java.net.ConnectException;
import java.net.URLEncoder;
import java.util.Map;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 
 * 设置咨询师的预约号码
 * 
 * 
 */
public class ProtocolReserverNumberSet {
	public static void ActionSetReserverNumber(final Context context, final String number,
			final ReserverNumberSetListener listener) {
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
					// URLEncoder.encode turns a space into + and a plus sign into %2B, so "a b+c"
					// is sent as number=a+b%2Bc; a null number throws here and is reported through
					// the generic catch below.
					String url = HConst.protocol_url.concat("consultant/saveNumber.do?number=" + URLEncoder.encode(number, "UTF-8"));
					jsonString = HttpUtil.requestByGet(context, url, headerMap);
				} catch (ConnectTimeoutException e) {
					e.printStackTrace();
					if (null != listener) {
						listener.onError(HConst.falg_what_net_work_timeout, "");// 连接超时
					}
					return;
				} catch (ConnectException e) {
					e.printStackTrace();

					if (null != listener) {
						listener.onError(HConst.falg_what_net_work_connect_err, "");// 设备无网络
					}
					return;
				} catch (Exception e) {
					e.printStackTrace();

					if (null != listener) {
						listener.onError(HConst.falg_what_net_work_exception, "");
					}
					return;
				}

				if (jsonString != null && !"".equals(jsonString)) {
					JSONObject rspJsonBody = null;
					try {
						rspJsonBody = new JSONObject(jsonString);
					} catch (JSONException e) {
						listener.onError(HConst.falg_what_net_work_json_parse_err, "");// 协议解析失败
						return;
					}

					// A server rejection is a readable body whose head fails this check, so it is
					// reported here with the server's own code whenever ResponseHeadErr.getObj can
					// read one.
					if (!ParseResponseHead.parseHead(rspJsonBody)) {
						if (null != listener) {
							try {
								ResponseHeadErr errobj = ResponseHeadErr.getObj(rspJsonBody);

								if (null == errobj) {// 协议解析失败
									listener.onError(HConst.falg_what_net_work_json_parse_err, "");
								} else {
									listener.onError(errobj.mErrcode, errobj.mDesc);
								}

							} catch (JSONException e) {// 协议解析失败
								listener.onError(HConst.falg_what_net_work_json_parse_err, "");
							} catch (Exception e) {
								e.printStackTrace();
							}
						}

					} else {
						// Success is decided by the head alone; nothing else in the body is read.
						if (null != listener) {
							listener.onFinish();
						}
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

	public interface ReserverNumberSetListener {
		/**
		 * 完成
		 */
		public void onFinish();

		/**
		 * 错误回调
		 * 
		 * @param arrcodeCode
		 *            异常代码
		 * @param desc
		 *            异常代码描述
		 */
		public void onError(int arrcodeCode, String desc);
	}
}
