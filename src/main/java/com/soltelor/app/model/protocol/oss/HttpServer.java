/*
 * Fetches the key needed for OSS uploads with an asynchronous GET request through the xUtils
 * HttpUtils class. requestKeyByGet adds two query parameters and logs them, then sends the
 * request. The sign parameter is the SHA1Util encoding of the OS constant, and the os parameter is
 * "1". On success, the response body string is passed unchanged to the caller's
 * ReturnRequestResult. On failure, a long toast is shown and the error text is passed to the
 * caller.
 */
package com.soltelor.app.model.protocol.oss;

import android.content.Context;
import android.widget.Toast;

import com.soltelor.app.R;
import com.soltelor.app.utils.AESUtil;
import com.soltelor.app.utils.SHA1Util;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;

public class HttpServer {

	/**
	 * 得到向oss上传图片的key
	 * 请求参数为sign=signstr&os=oscode,当os的值为1时代表从手机端请求的,
	 * sign参数的值是字符串os1进行SHA1加密后的字符串.
	 * 
	 * @param context
	 */
	public static void requestKeyByGet(final Context context,String requestPath,final AESUtil.ReturnRequestResult returnRequestResult) {
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addQueryStringParameter(ConstantData.SIGN_PARAM,
				SHA1Util.encode(
						ConstantData.SHA1, ConstantData.OS));
		params.addQueryStringParameter(ConstantData.OPERATING_SYSTEM_PARAM, ConstantData.OS_TYPE_ANDROID);
		LogUtils.d("------>api:" + requestPath);
		LogUtils.d("------>param:" + ConstantData.SIGN_PARAM + ":"
				+ SHA1Util.encode(ConstantData.SHA1, ConstantData.OS)
				+ "     " + ConstantData.OPERATING_SYSTEM_PARAM + ":"
				+ ConstantData.OS_TYPE_ANDROID);
		// send returns before the response arrives, and results come only through the callback, so
		// callers must not expect the key when this method returns.
		httpUtils.send(HttpRequest.HttpMethod.GET, requestPath, params,
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException exception,
							String httpExceptionInfo) {
						// The user sees this toast before the caller's failure handler runs.
						Toast.makeText(context,
								context.getString(R.string.request_data_failure),
								Toast.LENGTH_LONG).show();
						returnRequestResult.valueOnFailure(httpExceptionInfo);
						LogUtils.d("------>get key 7 failure"
								+ context
										.getString(R.string.request_failure_info)
								+ "=" + httpExceptionInfo);
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String result = responseInfo.result;
						LogUtils.d("----->get key res");
						returnRequestResult.valueOnSuccess(result);
					}
				});
	}

}
