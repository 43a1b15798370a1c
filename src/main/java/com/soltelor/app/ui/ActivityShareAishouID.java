/*
 * Shows a share sheet that posts the current user's own group to Sina Weibo, QQ or the WeChat
 * timeline. The group name is read once in onCreate from the local group store by the configured
 * uid, falling back to a default name. For Sina and QQ, a click looks for a bound third-party
 * account of the matching type in the system config: if one is found, ProtocolShareGroupTo3rd is
 * asked to share and the sheet closes, and otherwise a dialog offers to bind that account. For
 * WeChat, the client's supported API level is checked and a text message built from shareText is
 * sent to the timeline. WeChat responses delivered to onResp are turned into a toast.
 */
package com.soltelor.app.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.soltelor.app.R;
import com.soltelor.app.model.cfg.ConfigSolteLorSystem;
import com.soltelor.app.model.cfg.InitAppManager;
import com.soltelor.app.model.data.weightloss.GroupInfoModeol;
import com.soltelor.app.model.db.GroupDBManager;
import com.soltelor.app.model.protocol.ProtocolShareGroupTo3rd;
import com.soltelor.app.model.util.HConst;
import com.soltelor.app.ui.base.BaseActivity;
import com.soltelor.app.ui.dialog.CustomTipsSureCancelDialog;
import com.tencent.mm.sdk.openapi.BaseReq;
import com.tencent.mm.sdk.openapi.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXTextObject;

public class ActivityShareAishouID extends BaseActivity implements
		View.OnClickListener, IWXAPIEventHandler {
	/**
	 * Default used when no group record exists for the uid; replaced in onCreate.
	 */
	private String gName = "爱瘦一起减肥";
	/**
	 * Created and registered in onCreate, before any click can reach the WeChat branch that uses
	 * it.
	 */
	private IWXAPI api;
	/**
	 * Has a single %s, filled with gName when sharing to WeChat.
	 */
	private final String shareText = "我正在使用#爱瘦#，我发起的减肥小组叫：%s，快来和我一起减肥吧！这里还有超级减肥王的专家教练专门指导，各种方法总有一种适合你。扫描一下二维码马上让你瘦下来，或者登陆www.weightloss.example马上下载开始减掉肥肉。@爱瘦";
	/** 当前wx版本是否支持分享到朋友圈 **/
	private static final int TIMELINE_SUPPORTED_VERSION = 0x21020001;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// requestWindowFeature has to run before any content is set, so it comes before
		// setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setTheme(R.style.TransparentStyle);
		setContentView(R.layout.activity_share_aishou_id);

		hasEnterAnimi = true;
		hasExitAnimi = true;

		// The same app id is passed to the factory and to registerApp.
		api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", false);
		api.registerApp("YOUR_WX_APP_ID");

		Button cancel = (Button) findViewById(R.id.share_aishou_id_cancenl_btn);
		cancel.setOnClickListener(this);

		LinearLayout sinaField = (LinearLayout) findViewById(R.id.share_aishou_id_to_sina_field);
		sinaField.setOnClickListener(this);

		LinearLayout qqField = (LinearLayout) findViewById(R.id.share_aishou_id_to_qq_field);
		qqField.setOnClickListener(this);

		LinearLayout wxField = (LinearLayout) findViewById(R.id.share_aishou_id_to_wx_field);
		wxField.setOnClickListener(this);

		// A null record leaves gName at its default.
		ConfigSolteLorSystem cfg = InitAppManager.getInstance(this)
				.getSolteLorSysConfig();
		String uid = cfg.getUid();
		GroupInfoModeol gm = GroupDBManager.getInstance().getGroupInfo(uid);
		if (gm != null) {
			gName = gm.name;
		}
	}

	/**
	 * Takes an Activity rather than a Context because overridePendingTransition is an Activity
	 * method; the sheet slides in while the caller gets no exit animation.
	 */
	public static void LaunchSelf(Activity context) {
		Intent intent = new Intent();
		intent.setClass(context, ActivityShareAishouID.class);
		context.startActivity(intent);
		context.overridePendingTransition(R.anim.aishou_down_in, 0);
	}

	/**
	 * Every close path (cancel, after a share, unsupported WeChat) goes through here, so the
	 * slide-out animation always plays.
	 */
	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(0, R.anim.aishou_down_out);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The first config entry with type sinaweibo counts as a binding; an empty list skips the
		// loop and leads to the bind prompt.
		case R.id.share_aishou_id_to_sina_field:
			ConfigSolteLorSystem cfg = InitAppManager.getInstance(
					getApplicationContext()).getSolteLorSysConfig();
			boolean hasSina = false;
			if (cfg.thirdPartInfos.size() > 0) {
				ConfigSolteLorSystem.ThirdPartInfo share = null;
				for (ConfigSolteLorSystem.ThirdPartInfo tpi : cfg.thirdPartInfos) {
					if ("sinaweibo".equals(tpi.type)) {
						share = tpi;
						break;
					}
				}
				if (share != null) {
					hasSina = true;
				}
			}
			// Only the bound case closes the sheet; the unbound case keeps it open behind the bind
			// dialog.
			if (hasSina) {
				ProtocolShareGroupTo3rd.ShareGroupInfo(
						getApplicationContext(),
						"sinaweibo");
				showToast("已发出分享");
				finish();
			} else {
				bindSinaWeibo();
			}
			break;
		// Same flow as the Sina branch, keyed on type qqdenglu.
		case R.id.share_aishou_id_to_qq_field:
			ConfigSolteLorSystem cfg1 = InitAppManager.getInstance(getApplicationContext()).getSolteLorSysConfig();
			boolean hasQQ = false;
			if (cfg1.thirdPartInfos.size() > 0) {
				ConfigSolteLorSystem.ThirdPartInfo share = null;
				for (ConfigSolteLorSystem.ThirdPartInfo tpi : cfg1.thirdPartInfos) {
					if ("qqdenglu".equals(tpi.type)) {
						share = tpi;
						break;
					}
				}
				if (share != null) {
					hasQQ = true;
				}
			}
			if (hasQQ) {
				ProtocolShareGroupTo3rd.ShareGroupInfo(getApplicationContext(),
						"qqdenglu");
				showToast("已发出分享");
				finish();
			} else {
				bindQQWeibo();
			}
			break;
		case R.id.share_aishou_id_to_wx_field:
			// A client reporting an API level below TIMELINE_SUPPORTED_VERSION cannot post to the
			// timeline, so the sheet shows a toast and closes without sending.
			boolean isLow = api.getWXAppSupportAPI() < TIMELINE_SUPPORTED_VERSION;
			if (isLow) {
				showToast("微信版本不支持分享");
				finish();
				return;
			}
			final String text = String
					.format(shareText, gName);
			if (text == null || text.length() == 0) {
				return;
			}
			try {
				// The message is text only, with the same text used as its description.
				WXTextObject textObj = new WXTextObject();
				textObj.text = text;

				WXMediaMessage msg = new WXMediaMessage();
				msg.mediaObject = textObj;
				msg.description = text;

				SendMessageToWX.Req req = new SendMessageToWX.Req();
				req.transaction = buildTransaction("text");
				req.message = msg;
				// Sent to the timeline scene rather than a chat.
				req.scene = SendMessageToWX.Req.WXSceneTimeline;
				api.sendReq(req);
			} catch (Exception e) {
				// A failure while building or sending is only printed; the sheet still closes
				// below.
				e.printStackTrace();
			}
			finish();
			break;
		case R.id.share_aishou_id_cancenl_btn:
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * Gives each request a distinct transaction id: the type followed by the current time in
	 * milliseconds, for example "text" plus the millisecond count; a null type yields the
	 * millisecond count alone.
	 */
	private String buildTransaction(final String type) {
		return (type == null) ? String.valueOf(System.currentTimeMillis())
				: type + System.currentTimeMillis();
	}
	/**
	 * On confirm, opens the third-party login screen in bind mode with the base login URL plus the
	 * Sina constant; cancel does nothing, and the sheet stays open in both cases.
	 */
	private void bindSinaWeibo(){
		new CustomTipsSureCancelDialog(ActivityShareAishouID.this,
				CustomTipsSureCancelDialog.TYPE.TipsType_Binds,
				"您还未绑定新浪微博",
				new CustomTipsSureCancelDialog.ICustomTipsDialogCallBack() {
					@Override
					public void onCustomTipsDialogSureCallBack(CustomTipsSureCancelDialog.TYPE type) {
						String url = HConst.Other_Platform_Login_Url
								+ HConst.Sina_WeiBo;
						ActivityLogin_3rd_Platform.lauchByBind(
								ActivityShareAishouID.this, url);
					}

					@Override
					public void onCustomTipsDialogCancelCallBack(CustomTipsSureCancelDialog.TYPE type) {

					}
				}).show();
	}
	/**
	 * Same as bindSinaWeibo but appends the QQ constant to the login URL.
	 */
	private void bindQQWeibo(){
		new CustomTipsSureCancelDialog(ActivityShareAishouID.this,
				CustomTipsSureCancelDialog.TYPE.TipsType_Binds,
				"您还未绑定腾讯微博",
				new CustomTipsSureCancelDialog.ICustomTipsDialogCallBack() {

					@Override
					public void onCustomTipsDialogSureCallBack(CustomTipsSureCancelDialog.TYPE type) {
						String url = HConst.Other_Platform_Login_Url
								+ HConst.QQ;
						ActivityLogin_3rd_Platform.lauchByBind(ActivityShareAishouID.this,
								url);
					}

					@Override
					public void onCustomTipsDialogCancelCallBack(
							CustomTipsSureCancelDialog.TYPE type) {

					}
				}).show();
	}

	@Override
	public void onReq(BaseReq arg0) {
		// No request type is handled; every request falls to the empty default.
		switch (arg0.getType()) {
		default:
			break;
		}
	}

	@Override
	public void onResp(BaseResp arg0) {
		int result = 0;
		// Success, user cancel and auth denied each get their own string resource; any other code
		// maps to errcode_unknown.
		switch (arg0.errCode) {
		case BaseResp.ErrCode.ERR_OK:
			result = R.string.errcode_success;
			break;
		case BaseResp.ErrCode.ERR_USER_CANCEL:
			result = R.string.errcode_cancel;
			break;
		case BaseResp.ErrCode.ERR_AUTH_DENIED:
			result = R.string.errcode_deny;
			break;
		default:
			result = R.string.errcode_unknown;
			break;
		}
		Toast.makeText(this, result, Toast.LENGTH_LONG).show();
	}
}
