/*
 * Reports a user's app launch to the server. The uid is first encrypted through AESUtil. On
 * success, the encrypted value is sent as userId to USER_LAUNCH_TIME with no response listener; on
 * failure, only a log line is written.
 */
package com.soltelor.app.control.service.login;

import com.soltelor.app.config.HConst;
import com.soltelor.app.ui.base.soltelorApplication;
import com.soltelor.app.utils.AESUtil;
import com.soltelor.app.utils.NetUtils;
import com.lidroid.xutils.util.LogUtils;

import java.util.HashMap;
import java.util.Map;

public class LoginService
{
	private static LoginService loginService;

	private LoginService()
	{
	}

	public static LoginService getInstance()
	{
		if (null == loginService)
		{
			loginService = new LoginService();
		}
		return loginService;
	}

	public void updateUserLaunchTime(int uid)
	{
		// Uses the application context rather than a caller's context. The request is sent only
		// from the success callback.
		AESUtil.enCryptContentToServer(soltelorApplication.getInstance(), "" + uid, new AESUtil.ReturnRequestResult()
		{
			@Override
			public void valueOnSuccess(String successResult)
			{
				Map<String, String> content = new HashMap<String, String>();
				// The encrypted string is sent as userId, not the raw uid.
				content.put("userId", "" + successResult);
				// The null listener means no part of this code handles the server's reply.
				NetUtils.getAsync(soltelorApplication.getInstance(), HConst.USER_LAUNCH_TIME, content, null);
				// Logs the application's current uid, which may differ from the uid argument and
				// is not the encrypted value.
				LogUtils.d("------>send userId:" + soltelorApplication.getInstance().getUid());
			}

			@Override
			public void valueOnFailure(String failureResult)
			{
				LogUtils.d("----->enCrypt failure");
			}
		});
	}

}
