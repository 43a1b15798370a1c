/*
 * Runs a two-step phone sign-up screen. Step 1 checks the phone number and the terms checkbox,
 * then requests a verification code; the first successful reply slides in step 2, where the code,
 * nickname and password are submitted. The same tap starts a one-second countdown on the handler,
 * which drives `times`, relabels `mResendCode` and finally re-enables it through `runnable`;
 * `onPause`/`onResume` suspend and resume that countdown. A location client started in `onCreate`
 * fills `city` or `district`; after a successful registration the user is saved and one of those
 * values is uploaded.
 */
package com.soltelor.app.ui3;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.soltelor.app.R;
import com.soltelor.app.config.Staticstics;
import com.soltelor.app.control.iinterface.GetEmojiFilterResult;
import com.soltelor.app.control.service.user.UserService;
import com.soltelor.app.model.db.table.UserBase;
import com.soltelor.app.model.protocol.ProtocolRegister;
import com.soltelor.app.model.protocol.ProtocolVericodeGet;
import com.soltelor.app.ui.base.BaseActivity;
import com.soltelor.app.ui.base.soltelorApplication;
import com.soltelor.app.utils.NetUtils;
import com.soltelor.app.utils.SharedPreferencesUtils;
import com.soltelor.app.utils.StringUtil;
import com.lidroid.xutils.util.LogUtils;

import java.io.Serializable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * 布局分为两个step，在step1中输入注册用的手机号；
 * step2中输入验证码、昵称和密码。
 */
public class ActivityRegister extends BaseActivity implements
		View.OnClickListener, CompoundButton.OnCheckedChangeListener {

	private Context mContext = null;
	private EditText etNickname, password,verifyCode,mPhone_number;

	Button mResendCode;
	
	/**
	 * Overwritten in `onCreate` with the checkbox's initial state, then kept in sync by
	 * `onCheckedChanged`; step 1 reads it before requesting a code.
	 */
	private boolean mAgreeServicesItems = true;

	ViewGroup mStep1View,mStep2View;
	Animation translateAnimation;
	Animation reTranslateAnimation;
	/**
	 * Only 1 or 2; `jumpToStep2` is the only writer, so the slide animation plays once even if a
	 * code is requested again.
	 */
	int mCurrentStep = 1;   // 当前步骤 1  2  


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);

		this.mContext = this;

		initView();

		// Both animations use the screen width, so step 1 slides fully out to the left while step
		// 2 slides in from the right edge.
		int width = getWindowManager().getDefaultDisplay().getWidth();
		
		translateAnimation = new TranslateAnimation(0, 0-width, 0, 0);
		translateAnimation.setDuration(300);
		// With fill-after, each view stays at its end offset once the 300 ms slide finishes.
		translateAnimation.setFillAfter(true);
		translateAnimation.setFillEnabled(true);
		reTranslateAnimation = new TranslateAnimation(0 + width, 0, 0, 0);
		reTranslateAnimation.setDuration(300);
		reTranslateAnimation.setFillAfter(true);
		reTranslateAnimation.setFillEnabled(true);
		
		mResendCode.setOnClickListener(this);
		findViewById(R.id.ivBack).setOnClickListener(this);
		Button vericodeBtn = (Button)findViewById(R.id.register_done_btn);
		vericodeBtn.setOnClickListener(this);

		CheckBox cb_service = (CheckBox) findViewById(R.id.cb_register_service);
		cb_service.setOnCheckedChangeListener(this);
		// Read after the listener is attached, so the flag starts from the layout's checkbox state
		// rather than the field's default.
		mAgreeServicesItems = cb_service.isChecked();

		TextView register_service = (TextView) findViewById(R.id.tv_register_service);
		register_service.setOnClickListener(this);
		
		Staticstics.register(this.getApplicationContext());
		
		findViewById(R.id.btRegister).setOnClickListener(this);

		// The emoji filters are attached to fields found in `initView`, so `initView` must run
		// before this call.
		initEmojiFilter();

		//初始化定位
		initLoaction();
	}
	
    private void initView(){
    	etNickname = (EditText) findViewById(R.id.etNickname);
		password = (EditText) findViewById(R.id.etPassword);
		verifyCode = (EditText) findViewById(R.id.etCode);
		mStep1View = (ViewGroup) findViewById(R.id.llStep1);
	    mStep2View = (ViewGroup) findViewById(R.id.llStep2);
		mResendCode = (Button) findViewById(R.id.btResend);
		mPhone_number = (EditText)findViewById(R.id.etUsername);
    }

    private void initEmojiFilter(){
		// When the filter reports a change, the field text is replaced with the filtered result
		// and the cursor moves to its end; the toast says symbols are not allowed.
		StringUtil.emojiFilter(etNickname, new GetEmojiFilterResult() {
			@Override
			public void returnResult(String filterResult) {
				showToast("用户名不能为符号");
				etNickname.setText(filterResult);
				etNickname.setSelection(filterResult.length());
			}
		});

		StringUtil.emojiFilter(password, new GetEmojiFilterResult() {
			@Override
			public void returnResult(String filterResult) {
				showToast("密码不能为符号");
				password.setText(filterResult);
				password.setSelection(filterResult.length());
			}
		});
	}

	/**
	 * The context must be an Activity, because it is cast to one to set the slide transition; any
	 * other context throws a ClassCastException.
	 */
	public static void LaunchSelf(Context context) {
		Intent intent = new Intent();
		intent.setClass(context, ActivityRegister.class);
		context.startActivity(intent);
		((Activity) context).overridePendingTransition(R.drawable.aishou_right_in, R.drawable.aishou_left_out);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.ivBack:
			finish();
			break;
			
		// Step 1: the number must pass `isMobileNO` and the terms box must be checked before a
		// code is requested.
		case R.id.register_done_btn:
			String phone= mPhone_number.getText().toString();
			boolean VeryIsPhone = isMobileNO(phone);
			if (!VeryIsPhone) {
				Toast.makeText(mContext, "请输入正确的手机号码", Toast.LENGTH_SHORT).show();
				
			}else {
				if(mAgreeServicesItems) {
					GetVericode(phone);
					// The pending tick is removed first, so repeated taps restart a single
					// countdown instead of stacking several.
					handler.removeMessages(1);
					handler.sendEmptyMessageDelayed(1, 1000);
				} else {
					Toast.makeText(mContext, "您好，请查阅并同意服务条款!", Toast.LENGTH_SHORT).show();
				}
			}
			break;

			//重新获得验证码
		case R.id.btResend:
			// Resending does not recheck the number; it greys and disables the button until
			// `runnable` restores it when the countdown ends.
			Toast.makeText(this, "请求间隔10分钟！", Toast.LENGTH_SHORT).show();
			String phone1= mPhone_number.getText().toString();
			GetVericode(phone1);
			handler.removeMessages(1);
			handler.sendEmptyMessageDelayed(1, 1000);
			mResendCode.setBackgroundResource(R.drawable.bt_grey_bg);
			mResendCode.setTextColor(Color.rgb(128, 128, 128));
			mResendCode.setText("60秒后重新发送");
			mResendCode.setEnabled(false);
			break;

			//完成注册
		case R.id.btRegister:
			final String nickName = etNickname.getText().toString();
			String pass = password.getText().toString();
			String phone2= mPhone_number.getText().toString();
			String code=verifyCode.getText().toString();
			// Checks run in order (code, nickname, password), and only the first failure is
			// toasted. A nickname needs at least 3 characters, so "ab" is rejected.
			if (code.length() <= 0) {
				Toast.makeText(mContext, getString(R.string.input_verify_code), Toast.LENGTH_SHORT).show();
			} else if (nickName.length() < 3) {
				Toast.makeText(mContext, getString(R.string.nickname_length), Toast.LENGTH_SHORT).show();
			} else if (pass.length() <= 0) {
				Toast.makeText(mContext, getString(R.string.password_is_not_null), Toast.LENGTH_SHORT).show();
			} else {
				hideSoftKeyBoard();
				RegisterServer(phone2, pass, ""+nickName,code);
			}
			break;

		}

	}
	
	/**
	 * Matches exactly 11 digits: 13x, 15x except 154, or 18x, then eight digits. For example,
	 * "13812345678" passes but "15412345678" and "1381234567" fail.
	 */
	public static boolean isMobileNO(String mobiles) {  
	    Pattern p = Pattern.compile("^((13[0-9])|(15[^4,\\D])|(18[0-9]))\\d{8}$");  
	    Matcher m = p.matcher(mobiles);  
	    return m.matches();  
	} 
	
	private void GetVericode(final String phone){
		ProtocolVericodeGet.ActionVericodeGet(mContext, phone, "register",new ProtocolVericodeGet.VericodeGetListener() {
			
			@Override
			public void onFinish(final Serializable body) {
				// Posted to `refreshUi` so the views are changed from that handler's thread rather
				// than from the callback's thread; only the first success switches to step 2.
				refreshUi.post(new Runnable() {
					
					@Override
					public void run() {

						if (mCurrentStep == 1){
							jumpToStep2();
						}

						((TextView) findViewById(R.id.tvSendTips)).setText("验证码已发送到你的手机 "+phone);
					}
					
				});
				
			}
			@Override
			public void onError(int errorCode, String errorMsg) {
				handleError(errorCode, errorMsg);
			}
		});
	}
	
	private void RegisterServer(String phone,String pswd,String nickname,String checkcode){
		ProtocolRegister.ActionRegister(mContext, phone,pswd,nickname,checkcode ,new ProtocolRegister.ActionRegisterListener() {

			@Override
			public void onFinish(final JSONObject body) {
				LogUtils.d("---->8");
				// A null body does nothing: there is no toast and no error handling.
				if(body != null){
					refreshUi.post(new Runnable() {
						
						@Override
						public void run() {
						try {
							LogUtils.d("---->9");
								// A null user from parsing shows "注册失败" (registration failed); any
								// exception while parsing or saving is reported as error 106.
								UserBase user = UserBase.getObj(body);
								if(user != null){
									LogUtils.d("---->10:" + user.toString());
									// Saved to preferences, then handed to the application object,
									// before the broadcast and `MainActivity` so both see the new
									// user.
									SharedPreferencesUtils.saveUser(mContext, user);
									LogUtils.d("---->11");
									soltelorApplication.getInstance().updateUser(user);
									LogUtils.d("---->12");
									showToast("注册成功");
									//登录成功广播
									Intent intent = new Intent("login_success");
									mContext.sendBroadcast(intent);
									LogUtils.d("---->14");

									// The address upload below comes after `updateUser`, so
									// `getUid` is read once the new user is set. The district is
									// preferred over the city, and nothing is uploaded if location
									// has not yet reported either.
									MainActivity.LaunchSelf(mContext);
									LogUtils.d("---->15");

									//根据定位的用户所在详细地址上传
									if(district !=null){
										uploadAdress(district);
									}else if(city != null){
										uploadAdress(city);
									}

									finish();
								}else{
									LogUtils.d("---->11");
									Toast.makeText(mContext, "注册失败", 1).show();
								}																
								
							} catch (Exception e) {
								LogUtils.d("eeeee"+e.getMessage());
								handleError(106, "");
							}
						}					
						
					});
				}				
			}

			@Override
			public void onError(int errorCode, String errorMsg) {
				LogUtils.d("register err:"+errorMsg+" errcode:"+errorCode);
				// Every protocol failure is passed on as code 1, with the server message kept.
				handleError(1, errorMsg);
			}

		});
	}

	// 第一步手机号码输入页 滑出  第二步输入昵称页 面
	private void jumpToStep2() {
		// The step-1 view is hidden and then animated out, while step 2 is shown and animated in.
		mStep1View.setVisibility(View.GONE);
		mStep1View.startAnimation(translateAnimation);
		
		mStep2View.setVisibility(View.VISIBLE);
		mStep2View.startAnimation(reTranslateAnimation);
		
		mCurrentStep = 2;
	}
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		switch (buttonView.getId()) {
		case R.id.cb_register_service:
			mAgreeServicesItems = isChecked;
			break;

		}
	}
    /**
     * Each message 1 shows `times`, decrements it and schedules the next tick one second later.
     * Starting from 60, the label counts 60 down to 1; when `times` reaches 0 it resets to 60 and
     * `runnable` re-enables the button.
     */
    Handler handler=new  Handler(){
    	
    	@Override
    	public void handleMessage(Message msg) {
    		super.handleMessage(msg);
    		switch (msg.what) {
			case 1:
					mResendCode.setText(times+"秒后重新发送");
					LogUtils.d("times:"+times);
					times--;
					// Resetting before posting `runnable` lets the next countdown start again from
					// 60.
					if (times==0) {
						times=60;
						handler.postDelayed(runnable, 0);
					}else{
						handler.removeMessages(1);
						handler.sendEmptyMessageDelayed(1, 1000);
						LogUtils.d("send 1");
					}
				break;

			default:
				break;
			}
    	}
    };
    /**
     * Restores the red, enabled "重新获取" (get again) button once the countdown ends.
     */
    Runnable runnable=new Runnable() {
		
		@Override
		public void run() {
			try {
				mResendCode.setBackgroundResource(R.drawable.bt_red_bg);
				mResendCode.setTextColor(Color.rgb(255, 255, 255));
				mResendCode.setText("重新获取");
				mResendCode.setEnabled(true);
			} catch (Exception e) {  
	            e.printStackTrace();  
	        } 
		}
	};
    /**
     * 计时器次数
     */
	private int times=60;
	/**
	 * True only if a tick was pending when the activity paused, so `onResume` restarts the
	 * countdown from the current `times` instead of from 60.
	 */
	private boolean mCountdownPaused = false;
	
	@Override
	protected void onPause() {
		super.onPause();
		// A countdown tick is always pending while the countdown runs, so checking for message 1
		// shows whether one was active.
		mCountdownPaused = handler.hasMessages(1);
		handler.removeMessages(1);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (mCountdownPaused) {
			mCountdownPaused = false;
			handler.removeMessages(1);
			handler.sendEmptyMessageDelayed(1, 1000);
		}
	}

	/**
	 * 定位服务
	 */
	public LocationClient mLocationClient = null;
	/**
	 * Created with the activity instance; it reaches `mLocationClient` and the address fields of
	 * the outer activity.
	 */
	public BDLocationListener myListener = new MyLocationListener();
	/**
	 * Both stay null until a location arrives; after registration the district is used first, then
	 * the city.
	 */
	private String city,district;//定位城市、区


	/**
	 * 定位监听类实现
	 */
	public class MyLocationListener implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			//没有位置数据
			if (location == null){
				LogUtils.d("----> location null  "+location);
			}else{
				// A null location leaves the client running and polling every 1000 ms; the first
				// non-null result stops it.
				mLocationClient.stop();
				uploadCurrentAdress(location);
			}
		}

		@Override
		public void onReceivePoi(BDLocation poiLocation) {
		}
	}

	//根据location 记录当前位置信息
	public void uploadCurrentAdress(BDLocation location){
		// When city equals province, only the district is stored. Otherwise the city is stored
		// only if the district is non-empty. With neither case, both fields stay null.
		if (!(TextUtils.isEmpty(location.getCity())) && TextUtils.equals(location.getCity(), location.getProvince())){
			LogUtils.d("--->district  " + location.getDistrict());
			//存储用户所在区
			district = location.getDistrict();
		}
		if (!(TextUtils.isEmpty(location.getCity())) && (!(TextUtils.equals(location.getCity(), location.getProvince())))
				&& (!(TextUtils.isEmpty(location.getDistrict())))){
			LogUtils.d("--->city "+location.getCity());
			//存储用户所在城市
			city = location.getCity();
		}
	}

	//初始化定位
	private void initLoaction() {
		mLocationClient = new LocationClient( getApplicationContext() );
		mLocationClient.setAccessKey("YOUR_BAIDU_ACCESS_KEY");//设置百度地图的ak
		mLocationClient.registerLocationListener( myListener );    //注册监听函数
		setLocationOption(); //设置定位参数
		// Started from `onCreate`, so location can arrive while the user is still filling in the
		// form.
		mLocationClient.start();
	}
	/**
	 * 设置相关参数
	 */
	private void setLocationOption() {
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);                   //打开gps
		option.setIsNeedAddress(true);
		option.setAddrType("all");                 //返回的定位结果包含地址信息
		option.setCoorType("bd09ll");              //设置坐标类型
		// The scan interval is what keeps requests repeating until `onReceiveLocation` gets a
		// result and stops the client.
		option.setScanSpan(1000);                  //设置发起定位请求的间隔时间为1000ms
		option.disableCache(true);                 //禁止启用缓存定位
		option.setPoiNumber(5);                    //最多返回POI个数
		option.setPoiDistance(1000);               //poi查询距离
		option.setPoiExtraInfo(true);              //是否需要POI的电话和地址等详细信息
		mLocationClient.setLocOption(option);
	}

	//根据用户所在区 上传相关地址信息
	private void uploadAdress(String city){
			// The result is only logged; success needs status 200 and a non-null response, and
			// failures or no network change nothing on screen.
			UserService.getInstance().uploadAdress(mContext, soltelorApplication.getInstance().getUid(), city, new NetUtils.ILoadingListener() {
				@Override
				public void onLoadingStart() {
					LogUtils.d("---->uploadAdress start");
				}
				@Override
				public void onLoadingNoNetWork() {
				}

				@Override
				public void onLoadingSuccess(int statusCode, JSONObject response) {
					if (statusCode == 200 && response != null) {
						LogUtils.d("---->uploadAdress res " + response);
					}
				}

				@Override
				public void onLoadingFailure(int statusCode, Throwable e, JSONObject errorResponse) {
					LogUtils.d("----->erro:"+statusCode+"   "+e);
				}

				@Override
				public void onLoadingFinish() {
					LogUtils.d("---->uploadAdress start");
				}
			});
		}
}
