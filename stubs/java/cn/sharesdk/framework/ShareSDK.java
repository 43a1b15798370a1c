/*
 * Stand-in for ShareSDK (cn.sharesdk.framework.ShareSDK): the sharing and sign-in service cannot be
 * reached here. It keeps the platforms the callers map by id and does no network work.
 */
package cn.sharesdk.framework;

import android.content.Context;

import cn.sharesdk.renren.Renren;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

public class ShareSDK {

	private static Context sContext;

	public static void initSDK(Context context) {
		sContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
	}

	public static void stopSDK(Context context) {
	}

	/**
	 * The platforms by the ids the share dialogs map them with: 1 Sina Weibo, 2 Tencent Weibo,
	 * 3 QZone, 4 WeChat friends, 5 WeChat moments; then QQ and Renren. Null before initSDK.
	 */
	public static Platform[] getPlatformList() {
		Context context = sContext;
		if (context == null) {
			return null;
		}
		return new Platform[] {
				new SinaWeibo(context),
				new Platform(context, 2, "TencentWeibo") {},
				new Platform(context, 3, "QZone") {},
				new Wechat(context),
				new WechatMoments(context),
				new QQ(context),
				new Renren(context) };
	}

	/** The platform of that name, or null when there is none. */
	public static Platform getPlatform(Context context, String name) {
		if (context != null && sContext == null) {
			initSDK(context);
		}
		Platform[] list = getPlatformList();
		if (list != null) {
			for (Platform p : list) {
				if (p.getName().equals(name)) {
					return p;
				}
			}
		}
		return null;
	}
}
