/*
 * A base sliding-menu activity that gives subclasses lifecycle hooks, default slide transitions,
 * and helpers that show toasts and error messages from any thread by posting them to a shared
 * Handler. onCreate runs the initSlidingMenu hook and then closes the activity if it was launched
 * with an exit flag. onStart and finish apply the slide animations unless a subclass declares its
 * own. onPause and onResume pass each activity to Staticstics.
 */
package com.soltelor.app.ui.base;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.soltelor.app.R;
import com.soltelor.app.config.HConst;
import com.soltelor.app.config.Staticstics;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;

public class BaseSlideFragmentActivity extends SlidingFragmentActivity implements DisplayEvent,DestroyEvent{
	private String Tag=BaseSlideFragmentActivity.class.getSimpleName();
	protected boolean instanceStateSaved;
	protected boolean hasEnterAnimi=false;//是否拥有进入动画
	protected boolean hasExitAnimi=false;//是否拥有退出动画
	/**
	 * Set on the first onStart so the enter transition is applied only once, and not again when
	 * the activity comes back from the background.
	 */
	private boolean doAnimi=false;
	/**
	 * The activity is constructed on the main thread, so every Runnable posted here runs on the UI
	 * thread; this is what lets handleError and showToast be called from worker threads.
	 */
	protected Handler refreshUi=new Handler();
	 @Override  
	 public void onCreate(Bundle savedInstanceState) {  
	        super.onCreate(savedInstanceState);  
	        // This hook runs before the exit check, so it still runs for an activity that is about
	        // to close at once.
	        initSlidingMenu(savedInstanceState);
	        String exit=getIntent().getStringExtra("exit");
	        // An Intent extra of exit="1" closes the activity as soon as it is created; finish
	        // still plays the exit transition.
	        if(exit!=null&&exit.equals("1")){
	        	finish();
	        }
	 }
	 
	 protected void initSlidingMenu(Bundle bundle) {
	 }
	 
	 @Override 
	 public void onTwiceClick() {
	 	
	 }
	 @Override
	 public void onDisplay() {
		 
	 }
	 @Override
	 public void onDestroyEvent() {
		 
	 }
	 @Override  
	 protected void onStart() {
		  super.onStart();
		  if(!hasEnterAnimi&&!doAnimi){
			  doAnimi=true;
			  overridePendingTransition(R.drawable.aishou_right_in,R.drawable.aishou_left_out);
		  }
	 }
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public void finish() {
		super.finish();
		 // This runs after super.finish, so the slide-out pair replaces the default close
		 // animation; a subclass that sets hasExitAnimi skips it.
		 if(!hasExitAnimi){
			 overridePendingTransition(R.drawable.aishou_left_in,R.drawable.aishou_right_out);
		 }
	}
	
	/**
	 * 
	 * @description 全局处理错误
	 */
	protected void handleError(final int errorCode,final String errorMsg){
		  refreshUi.post(new Runnable() {
				@Override
				public void run() {
					// Known network codes get fixed texts, while response errors, server messages
					// and unknown codes show the caller's errorMsg as given.
					switch (errorCode) {
					  //连接超时
         			  case HConst.falg_what_net_work_timeout:
         				Toast.makeText(getApplicationContext(), "网络连接超时", Toast.LENGTH_LONG).show( );  
         				 break; 
         			//网络连接错误
         			  case HConst.falg_what_net_work_connect_err:
         				 Toast.makeText(getApplicationContext(), "网络连接错误", Toast.LENGTH_LONG).show( );  
         				 break;
         			  case HConst.falg_what_net_work_response_err:
         				 Toast.makeText(getApplicationContext(), errorMsg, Toast.LENGTH_LONG).show( );  
         				 break;
         			  //网络不给力
         			  case HConst.falg_what_net_work_response_failed:
         				 Toast.makeText(getApplicationContext(), "网络不给力!", Toast.LENGTH_LONG).show( );  
         				 break;
         			  case HConst.falg_what_net_work_json_parse_err:
        				 Toast.makeText(getApplicationContext(), "数据解析错误", Toast.LENGTH_LONG).show( ); 
        				 break; 
         			  case HConst.falg_server_msg:
         				 Toast.makeText(getApplicationContext(), errorMsg, Toast.LENGTH_LONG).show( );  
         				 break;
         			case HConst.falg_what_net_work_exception:
        				 Toast.makeText(getApplicationContext(), "网络操作异常", Toast.LENGTH_LONG).show( );  
        				 break;
         			default:
         				 Toast.makeText(getApplicationContext(), errorMsg, Toast.LENGTH_LONG).show( );  
         				 break;
         				
				   }
				 }
			 });
		
	}
	
	/**
	 * 
	 * @description 隐藏软键盘
	 */
	protected void hideSoftKeyBoard(){
	    try{
	         InputMethodManager imm = (InputMethodManager)
	         getSystemService(Context.INPUT_METHOD_SERVICE);
	         // getCurrentFocus returns null when no view has focus; the exception that follows is
	         // caught and ignored, so the call then does nothing.
	         imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
	        }
	        catch(Exception e){
	        	
	         }
	      
	}
	
	/**
	 * 
	 * @description 显示软键盘
	 */
	protected void showSoftKeyBoard(){
	    try{
	         InputMethodManager imm = (InputMethodManager)
	         getSystemService(Context.INPUT_METHOD_SERVICE);
	         imm.showSoftInput(getCurrentFocus(),InputMethodManager.SHOW_IMPLICIT);
	        }
	        catch(Exception e){
	        	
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
		// Each subclass reports pause and resume here, so an override that skips super also skips
		// this call.
		Staticstics.onPause(this);
	}
	@Override
	protected void onResume() {
		super.onResume();
		Staticstics.onResume(this);
	}
}
