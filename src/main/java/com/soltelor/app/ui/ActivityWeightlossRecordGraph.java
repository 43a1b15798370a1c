/*
 * Shows a weight curve page in a WebView, loaded from health/recordCurve.do under
 * HConst.protocol_url. reLoad picks a num query value from the screen density and sends request
 * headers: the configured uid and token when the uid parses above 1, otherwise a key from
 * SystemUtils. The WebViewClient hides the loading views when a page finishes and replaces the
 * page with a reload button on errors. The WebChromeClient shows JavaScript alerts as a native
 * dialog. onCreate calls reLoad once and the reload button calls it again.
 */
package com.soltelor.app.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.soltelor.app.R;
import com.soltelor.app.model.cfg.ConfigSolteLorSystem;
import com.soltelor.app.model.cfg.InitAppManager;
import com.soltelor.app.model.util.HConst;
import com.soltelor.app.utils.SystemUtils;
import com.soltelor.app.ui.base.BaseActivity;

import java.util.HashMap;

public class ActivityWeightlossRecordGraph extends BaseActivity {

	private final String Tag = ActivityWeightlossRecordGraph.class.getSimpleName();
	private WebView wvDisplay = null;// 显示曲线的网页
	private ProgressBar pbLoading=null;
	private TextView tvLoading=null;
	private Button btnReLoad=null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_weight_loss_record_graph);

		wvDisplay = (WebView) findViewById(R.id.wvDisplay);
		
		pbLoading = (ProgressBar) findViewById(R.id.pb_weight_loading);
		tvLoading = (TextView) findViewById(R.id.tv_weight_loading);
		btnReLoad = (Button) findViewById(R.id.btn_weight_graph);
		btnReLoad.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				btnReLoad.setVisibility(View.GONE);
				wvDisplay.setVisibility(View.VISIBLE);
				reLoad();
			}
		});
		/*---------------webView---------------*/
		wvDisplay.getSettings().setBlockNetworkImage(false);
		// The page needs scripts to run; its alert calls reach onJsAlert below.
		wvDisplay.getSettings().setJavaScriptEnabled(true);
		wvDisplay.getSettings().setBuiltInZoomControls(false);
		wvDisplay.getSettings().setSupportZoom(true);
		// With overview mode, the page is laid out at its viewport width and zoomed out to fit the
		// screen.
		wvDisplay.getSettings().setUseWideViewPort(true);
		wvDisplay.getSettings().setLoadWithOverviewMode(true);
		wvDisplay.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		
		wvDisplay.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				// Returning true marks the long press as handled, so the WebView's own long-press
				// behaviour does not run.
				return true;
			}

		});

		wvDisplay.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				refreshUi.post(new Runnable() {

					@Override
					public void run() {
						pbLoading.setVisibility(View.GONE);
						tvLoading.setVisibility(View.GONE);
					}
				});
			}
			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				// On failure the page is hidden and the reload button shown; the button hides
				// itself again, shows the page and calls reLoad.
				refreshUi.post(new Runnable() {

					@Override
					public void run() {
						pbLoading.setVisibility(View.GONE);
						tvLoading.setVisibility(View.GONE);
						wvDisplay.setVisibility(View.GONE);
						btnReLoad.setVisibility(View.VISIBLE);
						showToast("对不起!加载失败!请检查网络是否通畅");
					}
				});
			}
		});

		wvDisplay.setWebChromeClient(new WebChromeClient() {
			@Override
			public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {

				AlertDialog.Builder b2 = new AlertDialog.Builder(ActivityWeightlossRecordGraph.this).setTitle("来自爱瘦的消息").setMessage(message).setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// confirm releases the page's script, which waits on the alert; the dialog
						// is not cancelable, so this button is the only way out.
						result.confirm();
					}
				});
				b2.setCancelable(false);
				b2.create();
				b2.show();
				// Tells the WebView the alert is handled here, so it shows no dialog of its own.
				return true;
			}
		});

		reLoad();
	}

	public static void LaunchSelf(Context context) {
		Intent intent = new Intent();
		intent.setClass(context, ActivityWeightlossRecordGraph.class);
		context.startActivity(intent);
	}

	@Override
	protected void onStop() {
		try {
			// Stops any page load once the screen is no longer visible; exceptions from it are
			// ignored.
			wvDisplay.stopLoading();
		} catch (Exception e) {
		}
		super.onStop();
	}
	
	private void reLoad(){
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		int mDensity = metrics.densityDpi;
		// num starts at 7 and changes only for densityDpi 160 (10) and 240 (13); 120 and any other
		// density, such as 320 or 480, keep 7.
		int num = 7;
		if (mDensity == 120) {
			num = 7;
		} else if (mDensity == 160) {
			num = 10;
		} else if (mDensity == 240) {
			num = 13;
		}
		
		HashMap<String, String> header = new HashMap<String, String>();
		ConfigSolteLorSystem cfg = InitAppManager.getInstance(this).getSolteLorSysConfig();
		// Stays 0 when the config is missing, its uid is empty or the uid does not parse, which
		// leads to the key header below.
		int uid=0;
		if(null!=cfg&&!TextUtils.isEmpty(cfg.getUid())){
			try {
				uid=Integer.parseInt(cfg.getUid());
			} catch (Exception e) {
			}
		}
		if (1 < uid) {
			// Sends the uid string as stored, not the parsed number.
			header.put("uid", cfg.getUid());
			header.put("token", cfg.getToken());
		} else {
			header.put("key", SystemUtils.getLocalMacAddressFromIp(getApplicationContext()));
		}
		try {
			// Cancels a load still in progress before the new one starts, for example when the
			// reload button is tapped.
			wvDisplay.stopLoading();
		} catch (Exception e) {
		}
		// On a 240 dpi screen the URL ends with health/recordCurve.do?num=13, and the header map
		// goes with this request.
		wvDisplay.loadUrl(HConst.protocol_url.concat("health/recordCurve.do?num=" + num), header);
	}

}
