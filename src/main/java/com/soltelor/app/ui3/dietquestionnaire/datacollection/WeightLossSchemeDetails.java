package com.soltelor.app.ui3.dietquestionnaire.datacollection;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.soltelor.app.R;
import com.soltelor.app.config.HConst;
import com.soltelor.app.ui.base.BaseActivity;
import com.soltelor.app.ui.base.soltelorApplication;
import com.soltelor.app.ui3.foodcaloriesquery.TitleManager;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class WeightLossSchemeDetails extends BaseActivity implements View.OnClickListener
{
	/**
	 * Scheme indexes into titleArr, passed under the URLTYPE extra.
	 */
	public static final int TYPE_0 = 0;
	
	public static final int TYPE_1 = 1;
	
	public static final int TYPE_2 = 2;
	
	public static final String URLTYPE = "urlType";
	
	/**
	 * Shared Intent reused by lunch; getParam reads the scheme index from this static field, not
	 * from getIntent.
	 */
	public static Intent intent = null;
	
	public static final String[] titleArr = { "饮食方案", "运动方案", "调理方案" };
	/* 标题布局 */
	@ViewInject(R.id.titleLayout)
	private ViewGroup titleRootView;

	@ViewInject(R.id.iv_WeightLossSchemeDetails_back)
	private ImageView bt_back;

	@ViewInject(R.id.tv_WeightLossSchemeDetails_titleText)
	private TextView tv_titleText;

	private HttpUtils httpUtils;
	
	private WebViewClient client;

	private Context context;

	@ViewInject(R.id.ps_error)
	private PullToRefreshScrollView ps_error;

	@ViewInject(R.id.iv_erro_log)
	private ImageView iv_erro_log;

	@ViewInject(R.id.wb_evaluation)
	private WebView wb_sheme;

	/**
	 * Set by onReceivedError, read in onPageFinished, and cleared on pull-to-refresh.
	 */
	private boolean loadPageFailure = false;
	private Map<String, String> content;
	private int type;
	private String url;
	private int height;
	/**
	 * Last measured height of the error image, stored by the layout listener in initView.
	 */
	public static int iv_erro_log_Height = 0;

	/**
	 * 启动本页面
	 */
	public static void lunch(Context ctx, Bundle bundle)
	{
		if (null == intent)
			intent = new Intent();
		if (ctx != null)
		{
			intent.setClass(ctx, WeightLossSchemeDetails.class);
			if (null != bundle)
				intent.putExtras(bundle);
		}
		else
			throw new RuntimeException("非法参数异常");
		// The cast below needs ctx to be an Activity; any other Context throws ClassCastException
		// after the start.
		ctx.startActivity(intent);

		((Activity) ctx).overridePendingTransition(0, 0);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_weightloss_scheme_details);
		// 注入带注解的视图
		ViewUtils.inject(this);
		context = this;
		// 根据需求显示特定的态标题项
		TitleManager.showTitleItem(titleRootView, this.getClass());
		getParam();
		content = new HashMap<String, String>();
		content.put("userId", "" + soltelorApplication.getInstance().getUid());
		// Sent one-based: index 0 (diet) goes as "1" and index 2 as "3".
		content.put("type", "" + (type+1));
		initView();
		initClient();
		getURL(content);
	}
	
	private void getURL(Map<String, String> content)
	{
		// Shows the dialog and hides both views until a callback picks success or failure;
		// INVISIBLE keeps the WebView's layout space.
		initLoadingState();
		HttpUtils httpUtils = new HttpUtils();
		JSONObject json = new JSONObject(content);
		RequestParams params = new RequestParams();
		// The whole map travels as one JSON string in a query parameter named json, e.g.
		// {"userId":"42","type":"1"}.
		params.addQueryStringParameter("json", "" + json);
		httpUtils.send(HttpRequest.HttpMethod.POST, HConst.DIETSOLUTION, params, new RequestCallBack<String>()
		{

			@Override
			public void onFailure(HttpException arg0, String arg1)
			{
				Toast.makeText(context, "网络异常，请检查网络重试哦～", Toast.LENGTH_SHORT).show();
				changeLoadingFailureState();
			}

			@Override
			public void onSuccess(ResponseInfo<String> res)
			{
				changeLoadingSuccessState();
				JSONObject obj = null;
				try
				{
					obj = new JSONObject(res.result);
				}
				catch (JSONException e)
				{
					e.printStackTrace();
					changeLoadingFailureState();
				}
				if (obj != null)
				{
					// optString gives an empty string when result is missing, which falls through
					// to the failure branch.
					url = obj.optString("result");
					if (url.startsWith("http://"))
					{
						wb_sheme.loadUrl(url);
						// From here the client's onPageFinished and onReceivedError decide the
						// shown state.
						wb_sheme.setWebViewClient(client);
					}
					else
					{
						Toast.makeText(context, "网络异常，请检查网络重试哦～" + url, Toast.LENGTH_SHORT).show();
						changeLoadingFailureState();
					}
				}
			}

		});

	}

	private void initView()
	{
		WindowManager wm = this.getWindowManager();
		// Display height in pixels, used to place the error image near the vertical middle.
		height = wm.getDefaultDisplay().getHeight();
		if (height > 0)
		{
			final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			iv_erro_log.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
			{

				@Override
				public void onGlobalLayout()
				{
					// Removed on the first layout pass, so the margin is set once per listener
					// after the image has a measured height.
					iv_erro_log.getViewTreeObserver().removeGlobalOnLayoutListener(this);
					// Puts the image's top at half the screen height minus its own height; a 1920
					// screen and a 300 image give a margin of 660.
					params.topMargin = height / 2 - iv_erro_log.getHeight();
					iv_erro_log_Height = iv_erro_log.getHeight();
					iv_erro_log.setLayoutParams(params);
				}
			});
		}
		
		bt_back.setOnClickListener(this);
		ps_error.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>()
		{

			@Override
			public void onRefresh(PullToRefreshBase<ScrollView> refreshView)
			{
				// Refetches the address. The flag is reset right after, while the request is still
				// pending, so no page of the new load has finished yet.
				getURL(content);
				loadPageFailure = false;
			}
		});
	}

	private void getParam()
	{
		if (intent != null)
		{
			// A missing extra gives TYPE_0.
			type = intent.getIntExtra(URLTYPE, TYPE_0);
		}

		// An out-of-range index falls back to 0, which keeps the titleArr lookup in bounds.
		if (type < 0 || type > titleArr.length - 1)
			type = 0;

		tv_titleText.setText("" + titleArr[type]);

	}

	private void initClient()
	{
		WebSettings settings = wb_sheme.getSettings();

		settings.setUseWideViewPort(false);
		settings.setBuiltInZoomControls(false);
		// No cache, so each load fetches fresh content.
		settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		/**
		 * 设置启用Javascript api
		 */
		settings.setJavaScriptEnabled(true);
		client = new WebViewClient()
		{

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon)
			{
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url)
			{
				// Links open in this WebView and add to its history for back navigation.
				view.loadUrl(url);
				return true;
			}

			@Override
			public void onPageFinished(WebView view, String url)
			{
				super.onPageFinished(view, url);
				// Any error during the load shows the error view even though the page finished.
				if (loadPageFailure)
					changeLoadingFailureState();
				else
					changeLoadingSuccessState();
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
			{
				loadPageFailure = true;
			}
		};

	}

	private void changeLoadingFailureState()
	{
		ps_error.onRefreshComplete();
		dismissLoadingDialog();
		ps_error.setVisibility(View.VISIBLE);
		wb_sheme.setVisibility(View.GONE);
		// initView runs again on each failure and adds the layout and refresh listeners again, so
		// the error image is placed again.
		initView();
	}

	private void changeLoadingSuccessState()
	{
		ps_error.onRefreshComplete();
		dismissLoadingDialog();
		ps_error.setVisibility(View.GONE);
		wb_sheme.setVisibility(View.VISIBLE);
	}

	private void initLoadingState()
	{
		showLoadingDialog();
		ps_error.setVisibility(View.GONE);
		wb_sheme.setVisibility(View.INVISIBLE);
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.iv_WeightLossSchemeDetails_back:
			// The back icon walks WebView history first, like the hardware back key below.
			if (wb_sheme.canGoBack())
			{
				wb_sheme.goBack();
			}
			else
			{
				finish();
				overridePendingTransition(0, 0);
			}
			break;
		}
	}

	/**
	 * 在webview浏览过程中按返回键WebView回到上一个页面。
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Other keys, and back with no history, go to default handling, which closes the activity
		// on back.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && wb_sheme.canGoBack())
		{
			wb_sheme.goBack(); // goBack()表示返回WebView的上一页面
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

}
