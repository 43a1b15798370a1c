/*
 * Registers a new account from a task on the parser task manager. It POSTs the mobile number, an
 * MD5Util.md5To16 hash of the password, a nickname and a verification code to user/register.do.
 * Unlike the other protocol classes alongside it, it builds its headers with
 * ProtocolHead.GetProtocolLoginHead. Transport errors, an empty body and bad JSON map to fixed
 * HConst codes. A failing response head forwards the server's code and description, while a
 * passing one hands the whole parsed body to onFinish so the caller can read whatever the server
 * returned.
 */
package com.soltelor.app.model.protocol;

import android.content.Context;

import com.soltelor.app.config.HConst;
import com.soltelor.app.model.protocol.data.ResponseHeadErr;
import com.soltelor.app.model.transaction.ITask;
import com.soltelor.app.model.transaction.TaskManagerFactory;
import com.soltelor.app.utils.MD5Util;
import com.lidroid.xutils.util.LogUtils;

import java.net.ConnectException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 
 * 新用户注册
 * 
 */
public class ProtocolRegister {
	/**
	 * acot becomes mobile, name becomes nickname and vercode becomes code; only pswd is hashed,
	 * and the other three are sent as given.
	 */
	public static void ActionRegister(final Context context, final String acot, final String pswd,
			final String name, final String vercode, final ActionRegisterListener listener) {
		// 开启异步任务池
		TaskManagerFactory.createParserTaskManager().addTask(new ITask() {

			@Override
			public void onTaskNumChanged(int taskNum) {
			}

			@Override
			public void execute() {

				Map<String, Object> headerMap = ProtocolHead.GetProtocolLoginHead(context);
				String psd = MD5Util.md5To16(pswd);
				// 参数变量
				Map<String, Object> paramMap = new HashMap<String, Object>(5);
				paramMap.put("mobile", acot);
				paramMap.put("password", psd);
				paramMap.put("nickname", name);
				paramMap.put("code", vercode);

				// 向服务器发送POST请求，并获取协议返回的JSON字符串
				String jsonString = null;
				try {
					jsonString = HttpUtil.requestByPost(context,
							HConst.protocol_url.concat("user/register.do"), headerMap, paramMap);
					
					LogUtils.d("mobile:"+acot);
					LogUtils.d("nickname:"+name);
					LogUtils.d("register:"+jsonString);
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
						LogUtils.d("rspJsonBody:"+rspJsonBody.toString());
					} catch (JSONException e) {
						listener.onError(HConst.falg_what_net_work_json_parse_err, "");// 协议解析失败
						LogUtils.d("1");
						return;
					}

					// A rejected registration comes back as a parseable body whose head fails this
					// check, so the server's reasons arrive through this branch and not through
					// the catches.
					if (!ParseResponseHead.parseHead(rspJsonBody)) {
						LogUtils.d("2");
						if (null != listener) {
							LogUtils.d("3");
							try {
								ResponseHeadErr errobj = ResponseHeadErr.getObj(rspJsonBody);

								// A null error object means the head could not be read and becomes
								// a parse error; otherwise the server's mErrcode and mDesc are
								// forwarded.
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
						LogUtils.d("4");
						if (null != listener) {
							LogUtils.d("5");
							// The entire parsed body, head included, is passed on, so the listener
							// does its own field extraction.
							listener.onFinish(rspJsonBody);
						}
					}
				} else {
					// 调用回调接口，通知协议获取错误
					if (null != listener) {
						LogUtils.d("6");
						listener.onError(HConst.falg_what_net_work_response_failed, "");// 协议获取为空
					}
				}

			}
		});

	}

	public interface ActionRegisterListener {
		/**
		 * 错误回调
		 * 
		 * @param arrcodeCode
		 *            异常代码
		 * @param desc
		 *            异常代码描述
		 */
		public void onError(int arrcodeCode, String desc);

		/**
		 * 注册成功回调
		 * 
		 * @param body
		 *            协议返回的JSON数据
		 */
		public void onFinish(JSONObject body);
	}
}
