/*
 * Builds the header maps sent with protocol requests. Each method returns a new HashMap, so a
 * caller may change its copy without affecting later requests. GetProtocolHead serves ordinary
 * calls and adds credentials only when logged in, the two login variants carry device details, and
 * the install-register variant carries the smallest set.
 */
package com.soltelor.app.model.protocol;

import android.content.Context;
import android.os.Build;

import com.soltelor.app.config.HConst;
import com.soltelor.app.ui.base.soltelorApplication;
import com.soltelor.app.utils.SystemUtils;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class ProtocolHead {
	
	/**
	 * Channel, version, origin and key are always set, and uid and token are added only when
	 * soltelorApplication reports a login.
	 */
	public static Map<String, Object> GetProtocolHead(Context context) {

		Map<String, Object> headerMap = new HashMap<String, Object>();

		headerMap.put("channel", SystemUtils.getChannelId(context));
		headerMap.put("version", SystemUtils.getVersion(context));
		if (soltelorApplication.getInstance().isLogin()) {
			// uid is turned into a string, for example 42 becomes "42"; token is put in as it is.
			headerMap.put("uid", soltelorApplication.getInstance().getAccountBean().uid
					+ "");
			headerMap.put("token",
					soltelorApplication.getInstance().getAccountBean().token);
		} 
		headerMap.put("origin", "android");
		headerMap.put("key",
				SystemUtils.getLocalMacAddressFromIp(context));
		
		return headerMap;
	}

	/**
	 * The login header includes device brand, model, SDK level, screen size, language and the two
	 * ids from HConst.getImei_Imsi, and no uid or token.
	 */
	public static Map<String, Object> GetProtocolLoginHead(Context context) {
		// The code reads indexes 0 and 1, so getImei_Imsi must return at least two elements.
		String[] ids = HConst.getImei_Imsi(context);
		String imei = ids[0];
		String imsi = ids[1];

		Map<String, Object> headerMap = new HashMap<String, Object>();
		headerMap.put("brand", Build.BRAND);
		headerMap.put("model", Build.MODEL);
		headerMap.put("sdk", Build.VERSION.SDK_INT + "");
		headerMap.put("origin", "android");

		// The screen is sent as width_height, for example 720 and 1280 give "720_1280".
		headerMap.put("screen",
				soltelorApplication.WIDTH + "_" + soltelorApplication.HEIGHT);
		headerMap.put("language", Locale.getDefault().getLanguage());

		headerMap.put("imei", imei);
		headerMap.put("imsi", imsi);

		headerMap.put("channel", SystemUtils.getChannelId(context));
		headerMap.put("version", SystemUtils.getVersion(context));
		headerMap.put("key", SystemUtils.getLocalMacAddressFromIp(context));

		return headerMap;

	}
	
	/**
	 * Same keys and values as GetProtocolLoginHead, but typed as Map<String, String> for callers
	 * that need string values.
	 */
	public static Map<String, String> GetProtocolLoginHeadStr(Context context) {
		String[] ids = HConst.getImei_Imsi(context);
		String imei = ids[0];
		String imsi = ids[1];

		Map<String, String> headerMap = new HashMap<String, String>();
		headerMap.put("brand", Build.BRAND);
		headerMap.put("model", Build.MODEL);
		headerMap.put("sdk", Build.VERSION.SDK_INT + "");
		headerMap.put("origin", "android");

		headerMap.put("screen",
				soltelorApplication.WIDTH + "_" + soltelorApplication.HEIGHT);
		headerMap.put("language", Locale.getDefault().getLanguage());

		headerMap.put("imei", imei);
		headerMap.put("imsi", imsi);

		headerMap.put("channel", SystemUtils.getChannelId(context));
		headerMap.put("version", SystemUtils.getVersion(context));
		headerMap.put("key", SystemUtils.getLocalMacAddressFromIp(context));

		return headerMap;
	}
	
	/**
	 * Only channel, version, key and origin, with no login or device fields.
	 */
	public static Map<String, Object> GetProtocolInstallRegister(Context context)
	{
		Map<String, Object> headerMap = new HashMap<String, Object>();
		
		headerMap.put("channel", SystemUtils.getChannelId(context));
		headerMap.put("version", SystemUtils.getVersion(context));
		headerMap.put("key", SystemUtils.getLocalMacAddressFromIp(context));
		headerMap.put("origin", "android");
		
		return headerMap;
	}

}
