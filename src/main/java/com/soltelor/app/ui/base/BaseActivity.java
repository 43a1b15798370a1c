/*
 * Base Activity for the app's screens, sharing loading popups, toasts, keyboard helpers and
 * analytics hooks. Posted runnables are used throughout, so UI work can be requested from other
 * threads or before the layout is attached. Two loading popups exist: one held by each instance
 * and one static popup shared by the static helpers. A static back-to-top popup over a list is
 * also shared by all activities, and any activity's onDestroy hides it and drops it.
 */
package com.soltelor.app.ui.base;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.soltelor.app.R;
import com.soltelor.app.config.HConst;
import com.soltelor.app.config.Staticstics;
import com.soltelor.app.ui.dialog.LoadingDialog;
import com.soltelor.app.utils.DensityUtil;
import com.lidroid.xutils.util.LogUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.Observer;

public abstract class BaseActivity extends Activity implements DisplayEvent,DestroyEvent{

	/** 保存历史界面 **/
	public static List<Observer> historyClass = new ArrayList<Observer>();
	/**
	 * Set to true once onSaveInstanceState has run on this instance.
	 */
	protected boolean instanceStateSaved;
	
	/**播放动画标志*/
	protected boolean hasEnterAnimi = false;
	
	/**是否完成退出动画*/
	protected boolean hasExitAnimi = false;
	/**是否允许执行动画*/
	protected boolean doAnimi = false;
	/**
	 * Written by showBackFirstPop from the context's resources; shared by every activity.
	 */
	protected static DisplayMetrics dm;
	/**返回到第一页的popwindow*/
	public  static PopupWindow backFirstPop;

	public static PopupWindow noCacheColorPopWindow;
	
	/**
	 * Created while the activity is constructed, so it posts to the main thread; handleError and
	 * showToast rely on this to show toasts from any thread.
	 */
	protected Handler refreshUi = new Handler();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String exit = getIntent().getStringExtra("exit");
		// An exit extra of "1" finishes the activity at once, but a subclass's onCreate still
		// continues after this call returns.
		if(exit!=null&&exit.equals("1")){
			this.finish();
		}
	}
	
	
	View loadingLayout = null;
	LoadingDialog mLoadingDialog = null;
	public void showLoadingDialog(){
		  View contentView = LayoutInflater.from(this).inflate(R.layout.dialog_loading, null);
		  
		  View LocationView = getRootView(this);
		  // Posting to the root view defers showing until the view's queue runs, so the popup is
		  // anchored to a view that is attached.
		  LocationView.post(new Runnable() {
				@Override
				public void run() {
					 DisplayMetrics dm = new DisplayMetrics();
					 getWindowManager().getDefaultDisplay().getMetrics(dm);
					 // The popup and its looping animation are created only on the first call;
					 // later calls reuse and reshow the same window.
					 if(mLoadingPopupWindow==null){
						 mLoadingPopupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
						 ImageView iv = (ImageView) contentView.findViewById(R.id.infoOperating);
						 iv.setImageResource(R.drawable.ani_loading);
						 AnimationDrawable animationDrawable = (AnimationDrawable) iv.getDrawable();
						 animationDrawable.start();
					 }
					 mLoadingPopupWindow.showAtLocation(LocationView, Gravity.CENTER, 0, 0);
			}});
		
		
	}

	public PopupWindow mLoadingPopupWindow;

	/**
	 * The dismiss runs 100 ms later on the root view's queue; onPause and onDestroy both call it.
	 */
	public void dismissLoadingDialog(){
		View LocationView = getRootView(this);
		LocationView.postDelayed(new Runnable() {
			@Override
			public void run() {
				if(mLoadingPopupWindow!=null&&mLoadingPopupWindow.isShowing()){
					mLoadingPopupWindow.dismiss();
				}
				}
				}, 100);
	}
	
	
	/**
	 * Returns the first child of the content frame, the layout set with setContentView, so callers
	 * need that layout to exist.
	 */
	private static View getRootView(Activity context)
	{
	    return ((ViewGroup)context.findViewById(android.R.id.content)).getChildAt(0);
	}
	
	
	/**
	 * The context must be an Activity because it is cast for the root view and window manager.
	 */
	public static void showLoadingDialog2(final Context context){
		  View contentView = View.inflate(context, R.layout.dialog_loading, null);
		  
		  View LocationView = getRootView((Activity) context);
		  LocationView.post(new Runnable() {
				@Override
				public void run() {
					 DisplayMetrics dm = new DisplayMetrics();
					 ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);
					// Any popup still showing is dismissed before a new one replaces the static
					// reference, so the field never tracks more than one popup.
					if(noCacheColorPopWindow!=null&&noCacheColorPopWindow.isShowing()){
						noCacheColorPopWindow.dismiss();
					}
					noCacheColorPopWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
					ImageView iv = (ImageView) contentView.findViewById(R.id.infoOperating);
					iv.setImageResource(R.drawable.ani_loading);
					AnimationDrawable animationDrawable = (AnimationDrawable) iv.getDrawable();
					animationDrawable.start();
					 noCacheColorPopWindow.showAtLocation(LocationView, Gravity.CENTER, 0, 0);
					 LogUtils.d("show");
			}});
		
		
	}
	
	public static void dismissLoadingDialog2(final Context context){
		LogUtils.d("hide2");
		View LocationView = getRootView((Activity)context);
		LocationView.postDelayed(new Runnable() {
			@Override
			public void run() {
				if(noCacheColorPopWindow!=null&&noCacheColorPopWindow.isShowing()){
					// The static popup is dismissed only when the activity is not finishing.
					if(context!=null&&!((Activity) context).isFinishing()){
						noCacheColorPopWindow.dismiss();
					}
					LogUtils.d("hide");
				}
				}
				}, 100);
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		instanceStateSaved = true;
	}

	@Override
	public void onDisplay() {
		
	}
	
	@Override
	public void onTwiceClick() {
		
	}

	@Override
	public void onDestroyEvent() {
		
	}

	public void needReset() {
		
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		if(!hasEnterAnimi&&!doAnimi){
			doAnimi = true;
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		dismissLoadingDialog();
		hiddenBackFirstPop();
		backFirstPop = null;
	}
	
	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(R.drawable.aishou_left_in, R.drawable.aishou_right_out);

	}
	
	/**
	 * Timeout and connect errors show a fixed network message, response-failed and JSON-parse
	 * errors show nothing, and every other code shows errorMsg.
	 */
	protected void handleError(final int errorCode,final String errorMsg) {
		refreshUi.post(new Runnable() {
			@Override
			public void run() {
				switch (errorCode) {
				case HConst.falg_what_net_work_timeout:
					Toast.makeText(getApplicationContext(), "网络不太给力哦", Toast.LENGTH_SHORT).show();
					break;
				case HConst.falg_what_net_work_connect_err:
					Toast.makeText(getApplicationContext(), "网络不太给力哦", Toast.LENGTH_SHORT).show();
					break;
				case HConst.falg_what_net_work_response_err:
					Toast.makeText(getApplicationContext(),errorMsg , Toast.LENGTH_SHORT).show();
					break;
				case HConst.falg_what_net_work_response_failed:
				case HConst.falg_what_net_work_json_parse_err:
					break;
				case HConst.falg_server_msg:
					Toast.makeText(getApplicationContext(), errorMsg, Toast.LENGTH_SHORT).show();
					break;
				case HConst.falg_what_net_work_exception:
					Toast.makeText(getApplicationContext(), errorMsg, Toast.LENGTH_SHORT).show();
					break;

				default:
					Toast.makeText(getApplicationContext(), errorMsg, Toast.LENGTH_SHORT).show();
					break;
				}
			}
		});
	};
	
	protected void hideSoftKeyBoard(){
		try {
			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			// With no focused view, getCurrentFocus returns null and the exception is swallowed,
			// so the call does nothing.
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
		} catch (Exception e) {
		}
	}
	
	protected void showSoftKeyBoard(){
		try {
			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			imm.showSoftInput(getCurrentFocus(),InputMethodManager.SHOW_IMPLICIT);
		} catch (Exception e) {
		}
	}
	
	protected void showToast(final String msg){
		refreshUi.post(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
			}
		});
	}
	
	protected void showToast(final int msgRid){
		refreshUi.post(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(getApplicationContext(), msgRid, Toast.LENGTH_SHORT).show();
			}
		});
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		
		// Hides this instance's loading popup before reporting the pause to both statistics
		// services.
		dismissLoadingDialog();
		Staticstics.onPause(this); // 统计
		MobclickAgent.onPause(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		Staticstics.onResume(this); // 统计
		MobclickAgent.onResume(this); // 统计
	}
	
	public void onSubResume() {
		
	}
	
	/**
	 * The Vibrator service needs the VIBRATE permission in the manifest.
	 */
	public static void vibrate(final Activity activity, long milliseconds) {
		Vibrator vib = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
		vib.vibrate(milliseconds);
	}
	
	
	public static void showBackFirstPop(Context ctx,final ListView listview,final View contentView,final View locationView){
		if(backFirstPop!=null&&backFirstPop.isShowing()){
			
		}
		// contentView and listview must be non-null, and contentView must contain a btGohome
		// button; otherwise a RuntimeException is thrown.
		if(contentView==null){
			throw new  RuntimeException("contentView非法参数异常");
		}
		if (listview==null) {
			throw new  RuntimeException("listview非法参数异常");
		}
		
		// Nothing is shown while the list is hidden; the static popup is created once and reused
		// after that.
		if(listview.getVisibility() == View.VISIBLE){
			if(backFirstPop==null)
			{
				backFirstPop = new PopupWindow(ctx);
				backFirstPop.setBackgroundDrawable(null);
				backFirstPop.setAnimationStyle(R.style.PopupAnimation);
			}
			
			if(contentView==null){
				LogUtils.d("contentView == null");
			}
			
			backFirstPop.setContentView(contentView);
			
			Button btn = (Button) contentView.findViewById(R.id.btGohome);
			if(btn!=null){
				btn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Hides the popup and jumps the list back to its first item.
						hiddenBackFirstPop();
						listview.setSelection(0);
					}
				});
			}else{
				throw new  RuntimeException("contentview must have a button and named id whith btGhome");
			}
			
			backFirstPop.setWidth(DensityUtil.dip2px(ctx, 53));
			backFirstPop.setHeight(DensityUtil.dip2px(ctx, 60));
			
			dm = new DisplayMetrics();
			dm = ctx.getResources().getDisplayMetrics();
			
            
			// The y offset is the display height minus DensityUtil.dip2px(ctx, 100), measured from
			// the top right; if that call returns 300 on a 1920-pixel display, y is 1620.
			backFirstPop.showAtLocation(locationView, Gravity.TOP|Gravity.RIGHT,0, dm.heightPixels - DensityUtil.dip2px(ctx,100));
		}
	}
	
	/**
	 * Safe to call at any time: it does nothing when no popup exists or it is already hidden.
	 */
	public static void hiddenBackFirstPop(){
		if(backFirstPop!=null&&backFirstPop.isShowing())backFirstPop.dismiss();
	}
}
