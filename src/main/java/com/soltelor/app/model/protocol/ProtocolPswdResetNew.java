/*
 * Changes a password by sending MD5Util.md5To16 hashes of the old and new passwords to
 * user/updatePwd.do from a task on the parser task manager. No account or verification fields go
 * in the body, only the two hashes. Response handling matches the mobile-based reset. Transport
 * errors, an empty body and bad JSON get fixed HConst codes. A failing head forwards the server's
 * code and description, and a passing head forwards its result code and description to onFinish.
 */
package com.soltelor.app.model.protocol;

import android.content.Context;

import com.soltelor.app.config.HConst;
import com.soltelor.app.model.protocol.data.ResponseHeadErr;
import com.soltelor.app.model.protocol.data.ResponseHeadOK;
import com.soltelor.app.model.transaction.ITask;
import com.soltelor.app.model.transaction.TaskManagerFactory;
import com.soltelor.app.utils.MD5Util;

import java.net.ConnectException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 
 * 重置密码(新)协议
 * 
 */
public class ProtocolPswdResetNew {
	/**
	 * Neither password is checked locally; an empty new password, or one equal to the old one, is
	 * still hashed and sent.
	 */
	public static void ActionPswdResetNew(final Context context, final String oldPassword,
			final String newPassword, final PswdResetNewListener listener) {
		// 开启异步任务池
		TaskManagerFactory.createParserTaskManager().addTask(new ITask() {

			@Override
			public void onTaskNumChanged(int taskNum) {
			}

			@Override
			public void execute() {

				Map<String, Object> headerMap = ProtocolHead.GetProtocolHead(context);
				String opsd = MD5Util.md5To16(oldPassword);
				String npsd = MD5Util.md5To16(newPassword);

				// 参数变量
				Map<String, Object> paramMap = new HashMap<String, Object>(5);
				paramMap.put("oldPassword", opsd);
				paramMap.put("newPassword", npsd);

				// 向服务器发送POST请求，并获取协议返回的JSON字符串
				String jsonString = null;
				try {
					// The path is user/updatePwd.do, not the user/updatePsw.do used by
					// ProtocolPswdReset; the two strings are different endpoints and must not be
					// swapped.
					jsonString = HttpUtil.requestByPost(context,
							HConst.protocol_url.concat("user/updatePwd.do"), headerMap, paramMap);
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
				}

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

					// A server-side rejection arrives as a normal body whose head fails
					// ParseResponseHead.parseHead, so it is handled here and not by the catches
					// above.
					if (!ParseResponseHead.parseHead(rspJsonBody)) {
						if (null != listener) {
							try {
								ResponseHeadErr errobj = ResponseHeadErr.getObj(rspJsonBody);

								if (null == errobj) {// 协议解析失败
									listener.onError(HConst.falg_what_net_work_json_parse_err, "");
								} else {
									listener.onError(errobj.mErrcode, errobj.mDesc);
								}

							} catch (Exception e) {// 协议解析失败
								listener.onError(HConst.falg_what_net_work_json_parse_err, "");
							}
						}

					} else {
						if (null != listener) {
							try {
								// mCode and mDesc come from ResponseHeadOK.getObj; a JSONException
								// there becomes a parse error rather than a success.
								ResponseHeadOK result = ResponseHeadOK.getObj(rspJsonBody);
								listener.onFinish(result.mCode, result.mDesc);
							} catch (JSONException e) {
								listener.onError(HConst.falg_what_net_work_json_parse_err, "");// 协议解析失败
							}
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

	public interface PswdResetNewListener {
		/**
		 * 重置密码(新)错误
		 * 
		 * @param arrcodeCode
		 *            异常代码
		 * @param desc
		 *            异常代码描述
		 */
		public void onError(int arrcodeCode, String desc);

		/**
		 * 重置密码(新)完成
		 * 
		 * @param code
		 *            结果码
		 * @param desc
		 *            结果描述
		 */
		public void onFinish(int code, String desc);
	}
}
