/*
 * Stand-in for the WeChat SDK (com.tencent.mm.sdk.openapi.IWXAPI); see WXAPIFactory.
 */
package com.tencent.mm.sdk.openapi;

public interface IWXAPI {
	/** False: no WeChat to register with. */
	boolean registerApp(String appId);

	/** The API level of the installed WeChat; 0 when there is none. */
	int getWXAppSupportAPI();

	/** False: the request is not sent, as no WeChat is installed. */
	boolean sendReq(BaseReq req);
}
