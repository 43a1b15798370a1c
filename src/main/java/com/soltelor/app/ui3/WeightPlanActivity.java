/*
 * Shows the user's weight plan as HTML fetched by ApiClient.getUserInfo and rendered in a WebView,
 * with buttons to open the task screen or to start a new plan. The loading bar and text are hidden
 * once the request fails or succeeds, or when the WebView finishes or fails a page. Two launch
 * methods choose a horizontal or a bottom-up entry animation. finish() picks the matching exit
 * animation from animScroll, which only the close icon sets.
 */
package com.soltelor.app.ui3;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.soltelor.app.R;
import com.soltelor.app.ui.base.BaseActivity;
import com.soltelor.app.utils.ApiClient;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.util.LogUtils;

public class WeightPlanActivity extends BaseActivity implements View.OnClickListener{
	private WebView wvContent = null;
	private ProgressBar pbLoading = null;
	private TextView tvLoading = null;


	/**
	 * True only while finishing from the close icon; finish() reads it to slide the screen down
	 * instead of sideways, then clears it.
	 */
	private boolean animScroll = false; // 是否向下滑动退出
	
	/**
	 * Starts the screen with a horizontal slide; the context is cast to Activity for the
	 * transition, so it must be one.
	 */
	public static void lauchSeflt(Context context) {
		Intent intent = new Intent();
		intent.setClass(context, WeightPlanActivity.class);
		context.startActivity(intent);
		((Activity) context).overridePendingTransition(R.drawable.aishou_right_in, R.drawable.aishou_left_out);

	}
	
	//从底部向上滑动
	public static void lauchSefltWidthSlidAnim(Context context){
		// Bottom-up entry, matching the slide-down exit used when the close icon is pressed.
		Intent intent = new Intent();
		intent.setClass(context, WeightPlanActivity.class);
		context.startActivity(intent);
		((Activity)context).overridePendingTransition(R.anim.slide_up_in, R.anim.slide_down_out) ;
	}
	
	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_weight_plan);
		ImageView back = (ImageView) findViewById(R.id.ivClose);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Set before finish() so that finish() picks the vertical exit animation.
				animScroll = true ;
				finish();
			}
		});

		pbLoading = (ProgressBar) findViewById(R.id.pb_news_loading);
		tvLoading = (TextView) findViewById(R.id.tv_news_loading);
		
		wvContent = (WebView) findViewById(R.id.wv_content);
		wvContent.getSettings().setBlockNetworkImage(false);
		wvContent.getSettings().setJavaScriptEnabled(true);
		wvContent.setWebViewClient(new WebViewClient() {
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
				refreshUi.post(new Runnable() {
					@Override
					public void run() {
						pbLoading.setVisibility(View.GONE);
						tvLoading.setVisibility(View.GONE);
						showToast("对不起!加载失败!请检查网络是否通畅");
					}
				});
			}
		});
		
		findViewById(R.id.btViewTask).setOnClickListener(this);
		findViewById(R.id.btResetPlan).setOnClickListener(this);
		getUserInfo();
	}
	private void getUserInfo() {
		ApiClient.getUserInfo(this, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException error, String msg) {
				LogUtils.d(msg);
				pbLoading.setVisibility(View.GONE);
				tvLoading.setVisibility(View.GONE);
				// A message equal to the network-error string is shown as is; any other failure
				// shows the generic load-error text.
				if (msg.equals(getResources().getString(R.string.net_error))) {
					showToast(msg);
				} else {
					showToast(getResources().getString(R.string.load_error));
				}
			}
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				LogUtils.d("getUserInfo:" + responseInfo.result);
				pbLoading.setVisibility(View.GONE);
				tvLoading.setVisibility(View.GONE);
				String html = responseInfo.result;
				wvContent.loadDataWithBaseURL("file://", html , "text/html", "UTF-8","about:blank");

			}
		});
	}
	
	
	
	
	
	@Override
	public void onBackPressed() {
		// Stops any page load before leaving; exceptions from stopping or unregistering are
		// ignored so the back navigation still happens.
		if (wvContent != null) {
			try {
				wvContent.stopLoading();
				this.unregisterForContextMenu(wvContent);
			} catch (Exception e) {
			}
		}
		super.onBackPressed();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	

	@Override
	public void onClick(View view) {
		switch(view.getId()){
			case R.id.btViewTask:
				WeightTaskActivity.lauchSeflt(this); 
				break ;
			// Starts plan creation and closes this screen so back from there does not return here;
			// animScroll is false, so the exit is horizontal.
			case R.id.btResetPlan:
				MakePlanActivity.launchSelf(this) ;
				finish() ;
				break ;
		}
	}

	@Override
	public void finish() {
		super.finish();
		if (animScroll) {
			overridePendingTransition(R.anim.slide_up_in, R.anim.slide_down_out);
			// Reset so that any later finish() falls back to the horizontal exit.
			animScroll = false;
		} else {
			overridePendingTransition(R.drawable.aishou_left_in, R.drawable.aishou_right_out);
		}
	}
}
