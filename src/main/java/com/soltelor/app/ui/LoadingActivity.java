/*
 * Splash screen that prepares the app and then chooses the next screen. onCreate sets up the
 * database if needed, then starts a worker thread that loads the app config and personal data and,
 * while the install-registered flag is false, sends the install registration. The worker then
 * posts a one-second delayed step to the main-thread handler, which opens IntroduceActivity on
 * first run, or otherwise MainTabActivity (passing on a "type" extra if present), and finishes.
 * onDestroy and finish() clear the handler so the step never runs after this screen is gone.
 */
package com.soltelor.app.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;

import com.soltelor.app.R;
import com.soltelor.app.model.cfg.InitAppManager;
import com.soltelor.app.model.data.mine.PersonalDataManager;
import com.soltelor.app.model.db.DBManager;
import com.soltelor.app.model.protocol.ProtocolInstallRegister;
import com.soltelor.app.model.protocol.ProtocolInstallRegister.InstallRegisterListener;
import com.soltelor.app.config.Staticstics;

/**
 * 首次进入程序显示的第一个activity
 * 加载所需要的内容后延时跳转
 */
public class LoadingActivity extends Activity
{
	/* 标签 */
    private final String			Tag			= LoadingActivity.class.getSimpleName();
	
    /* 当前的activity上下文 */
    private Context 				mContext	= null;
	/**
	 * Created while the activity is built on the main thread, so the handler uses the main looper
	 * and the step posted from the worker runs on the UI thread.
	 */
	private Handler 				handler 	= new Handler();
	
    @Override
    protected void onCreate( Bundle savedInstanceState )
	{
        super.onCreate( savedInstanceState );
        
        //去掉标题栏
        requestWindowFeature( Window.FEATURE_NO_TITLE );
        //加载背景页面
        setContentView( R.layout.activity_loading );
        
        // The database singleton is set up only when it does not exist yet, so a later return to
        // this screen reuses it.
        if (DBManager.getInstance () == null)
        	DBManager.init ( getApplicationContext () );        
        
        mContext = this;
        Staticstics.lauchApp( getApplicationContext() );
        
        // 启动一个线程加载数据
        Thread wkRunnable = new Thread(new Runnable()
        {
			@Override
			public void run()
			{			
				try
				{
					//加载初始化配置文件
					InitAppManager.getInstance ( mContext ).LoadEx ();
					PersonalDataManager.getInstance ( mContext ).LoadEx ();
					//上传设备激活信息
					if (InitAppManager.getInstance ( mContext ).getSolteLorSysConfig().isInstallReg () == false)
					{
						// The first-launch statistic is sent whenever registration has not yet
						// succeeded; only onFinish sets the flag, so after an error the next
						// launch tries again.
						Staticstics.lauchAppFirst( getApplicationContext() );
						ProtocolInstallRegister.ActionInstallRegister ( mContext, new InstallRegisterListener () {							
							@Override
							public void onFinish (int action, String obj) {
								
								InitAppManager.getInstance ( mContext ).getSolteLorSysConfig().setInstallReg ( true );
							}
							
							@Override
							public void onError (int action, String msg) {
							}
						});
					} 
				}
				catch( Exception e )
				{
					e.printStackTrace();
				}
				
				// Posted after the try block, so the app still moves on when loading or
				// registration throws.
				handler.postDelayed(new Runnable()
				{
					public void run()
					{						
						Intent intent = new Intent();
						if ( InitAppManager.getInstance ( getApplicationContext() ).getSolteLorSysConfig().getmIsFristInit () ) {
							intent.setClass ( mContext, IntroduceActivity.class );
							startActivity( intent );
						}else if (getIntent().hasExtra( "type" )) {
							// The "type" extra is checked only when this is not the first run; 0
							// is the fallback value.
							MainTabActivity.LaunchSelf ( mContext, getIntent().getIntExtra ( "type", 0) );
						}else {
							MainTabActivity.LaunchSelf ( mContext );  
						}						
						finish();//把自己干掉
						
						// Applied right after finish() so the exit uses these slide animations.
						overridePendingTransition(R.drawable.aishou_right_in, R.drawable.aishou_left_out);		
					}
				}, 1000 );				
			}	        	
        });        
        wkRunnable.start();
	}//onCreate()
    
	@Override
	protected void
	onPause()
	{
		super.onPause();
		
		// Every pause and resume is reported to the statistics helper.
		Staticstics.onPause( this );
	}

	@Override
	protected void
	onResume()
	{
		super.onResume();
		
		Staticstics.onResume( this );
	}//onResume()
    
	@Override
	protected void
	onDestroy()
	{
		// A screen turned during the delay is destroyed; the new one posts its own step.
		handler.removeCallbacksAndMessages( null );
		super.onDestroy();
	}//onDestroy()
    
	@Override
	public void
	finish()
	{
		// Left during the delay (e.g. back): the posted step to the next screen is dropped.
		handler.removeCallbacksAndMessages( null );
		super.finish();
	}// finish()	
}// LoadingActivity
