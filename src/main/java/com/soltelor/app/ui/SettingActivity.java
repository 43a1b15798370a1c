/*
 * Builds the settings screen, where onClick routes every row tap: it toggles a privacy password,
 * opens other screens, logs the user out and runs the app-update flow. On create it starts a
 * silent update check, and MyHandler gets the result as a message that shows or hides the
 * ivNoticeUpdate dot. A manual check shows progressDialog, and MyHandler then either shows a toast
 * or passes the response to ShowUpdateDialog, which leads to getLastestApk queuing a download.
 * Download progress messages rebuild notification 100 up to the install prompt, and the
 * "update_mine_tip" broadcast, caught by mBroadcastReceiver, hides the dot.
 */
package com.soltelor.app.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RemoteViews;
import android.widget.TextView;
import android.widget.Toast;

import com.soltelor.app.R;
import com.soltelor.app.config.HConst;
import com.soltelor.app.config.Staticstics;
import com.soltelor.app.control.service.user.UserService;
import com.soltelor.app.model.db.table.UserBase;
import com.soltelor.app.model.download.DownloadManager;
import com.soltelor.app.model.download.DownloadTask;
import com.soltelor.app.model.protocol.ProtocolUpdate;
import com.soltelor.app.model.protocol.ProtocolUpdate.UpdateCheckListener;
import com.soltelor.app.model.protocol.data.ResponseUpdateInfo;
import com.soltelor.app.model.transaction.TaskManagerFactory;
import com.soltelor.app.ui.base.BaseActivity;
import com.soltelor.app.ui.base.soltelorApplication;
import com.soltelor.app.ui.dialog.CustomTipsSureCancelDialog;
import com.soltelor.app.ui.dialog.CustomTipsSureCancelDialog.ICustomTipsDialogCallBack;
import com.soltelor.app.ui.dialog.CustomTipsSureCancelDialog.TYPE;
import com.soltelor.app.utils.ApiClient;
import com.soltelor.app.utils.MD5Util;
import com.soltelor.app.utils.SharedPreferencesUtils;
import com.soltelor.app.utils.SharedUtil;
import com.soltelor.app.utils.SystemUtils;
import com.lidroid.xutils.util.LogUtils;

import java.io.File;
import java.io.Serializable;
import java.text.DecimalFormat;

public class SettingActivity extends BaseActivity implements OnClickListener {
	/**
	 * Message what codes for MyHandler: 1001 shows the update dot, 1002 hides it and 1003 sends
	 * the "update_mine_tip" broadcast. The handler matches the last two by their literal values.
	 */
	public static final int hasNewPackage = 1001;
	public static final int hiddenAllRedPoint = 1003;
	public static final int noNewPackage = 1002;
	private Context mContext = null;
	/**
	 * Created along with the activity, so it handles its messages on the thread that built the
	 * activity. Callbacks from update checks reach the views only through this handler.
	 */
	private MyHandler handler = new MyHandler();
	/**
	 * Created on the first manual update check and reused after that. Both the result path and the
	 * error path dismiss it.
	 */
	private ProgressDialog progressDialog = null;
	private ImageView ivBack = null;
	private ImageView ivNoticeUpdate;
	Button mIntroduceBtn;
	CheckBox mSecretCheck;
	private TextView mNickName;
	private ViewGroup mExitUserView,mChangePassView;
	/**
	 * Registered in onCreate and unregistered in onDestroy. Any "update_mine_tip" broadcast hides
	 * the new-version dot, including the ones this activity sends itself when a download starts
	 * and when it finishes.
	 */
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("update_mine_tip")) {
				ivNoticeUpdate.setVisibility(View.INVISIBLE);
			}
		}
	};

	public static void lauchSelft(Activity context) {
		Intent intent = new Intent(context, SettingActivity.class);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		mContext = this;

		// The checkbox mirrors what is stored: it is checked exactly when a non-empty secret
		// string is saved.
		String secret = SharedUtil.getSecretString(this);

	 
		mSecretCheck = (CheckBox)findViewById(R.id.activity_setting_secret);
		mSecretCheck.setOnClickListener(this);
		if(!TextUtils.isEmpty(secret))
		{
			mSecretCheck.setChecked(true);
		}
		else
		{
			mSecretCheck.setChecked(false);
		}

		ivBack = (ImageView) findViewById(R.id.iv_back);
		ivBack.setOnClickListener(this);
		
		 
		
		// 消息提醒
		View msgnotifyview = findViewById(R.id.setting_msgnotify);
		// Every row reuses one item layout, so the same key text and icon ids are looked up inside
		// each row's own view.
		TextView tv = (TextView) msgnotifyview
				.findViewById(R.id.personal_data_listitem_key_text);
		ImageView view = (ImageView) msgnotifyview
				.findViewById(R.id.iv_personal_data_listitem_key);
		view.setImageResource(R.drawable.setting_msgnotify);;
		tv.setText(R.string.msg_notify_setting);
		msgnotifyview.setOnClickListener(this);
		
		// 爱瘦有你
		View loveusView = findViewById(R.id.activity_main_setting_lovus);
		TextView tv1 = (TextView) loveusView
				.findViewById(R.id.personal_data_listitem_key_text);
		ImageView view1 = (ImageView) loveusView
				.findViewById(R.id.iv_personal_data_listitem_key);
		view1.setImageResource(R.drawable.loveaishou);;
		tv1.setText(R.string.love_aishou);
		loveusView.setOnClickListener(this);
		
		
		//精品推荐
		View llAppRecommend = findViewById(R.id.llAppRecommend);
		TextView tv2 = (TextView) llAppRecommend
				.findViewById(R.id.personal_data_listitem_key_text);
		ImageView view2 = (ImageView) llAppRecommend
				.findViewById(R.id.iv_personal_data_listitem_key);
		view2.setImageResource(R.drawable.loveaishou);
		tv2.setText("精品推荐");
		llAppRecommend.setOnClickListener(this);
		
		
		// 意见反馈
		View adviceview = findViewById(R.id.activity_main_mine_advice_field);
		TextView tv3 = (TextView) adviceview
				.findViewById(R.id.personal_data_listitem_key_text);
		ImageView view3 = (ImageView) adviceview
				.findViewById(R.id.iv_personal_data_listitem_key);
		view3.setImageResource(R.drawable.ic_mine_apinion);
		tv3.setText(R.string.your_advice);
		adviceview.setOnClickListener(this);

		// 检测更新
		View uodateview = findViewById(R.id.activity_main_mine_update_field);
		TextView tv4 = (TextView) uodateview
				.findViewById(R.id.personal_data_listitem_key_text);
		ImageView view4 = (ImageView) uodateview
				.findViewById(R.id.iv_personal_data_listitem_key);
		view4.setImageResource(R.drawable.ic_mine_checkupdate);;
		tv4.setText(R.string.detection_update);
		uodateview.setOnClickListener(this);
		IntentFilter filter = new IntentFilter("update_mine_tip");
		registerReceiver(mBroadcastReceiver, filter);
		// ivNoticeUpdate must be assigned before any handler message or broadcast touches it,
		// because UpdateCheck2 reports its result through handler.
		ivNoticeUpdate = (ImageView) findViewById(R.id.ivNoticeIcon);
		UpdateCheck2(this);

		// 关于爱瘦
		View aboutview = findViewById(R.id.activity_main_mine_about_field);
		TextView tv5 = (TextView) aboutview
				.findViewById(R.id.personal_data_listitem_key_text);
		ImageView view5 = (ImageView) aboutview
				.findViewById(R.id.iv_personal_data_listitem_key);
				tv5.setText(R.string.about_soltelor);
		aboutview.setOnClickListener(this);
		
		// 修改密码
		mChangePassView = (ViewGroup)findViewById(R.id.activity_account_change_password);
		mChangePassView.setOnClickListener(this);
		
		
		// 切换账号
		mExitUserView = (ViewGroup) findViewById(R.id.activity_account_change_account);
		mExitUserView.setOnClickListener(this);
		
		//显示昵称
		mNickName = (TextView)findViewById(R.id.activity_account_nickname);
		
		// The account block and the nickname are shown only while the application reports a
		// logged-in user. Otherwise GONE removes the block from the layout.
		final ViewGroup loginLayout = (ViewGroup) findViewById(R.id.loginLayout);
		if(soltelorApplication.getInstance().isLogin()) {
			loginLayout.setVisibility(View.VISIBLE);
			mNickName.setText(soltelorApplication.getInstance().getAccountBean().nickname);
		}else {
			loginLayout.setVisibility(View.GONE);
		}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.activity_setting_secret:
			// A CheckBox has already flipped its state when this click arrives, so isChecked here
			// means the user just ticked it. The tick is undone at once and comes back only when
			// ActivitySecretSet returns result 11 to onActivityResult. Unticking clears the stored
			// secret instead, by saving an empty string.
			Intent intent2 = new Intent();
			if (mSecretCheck.isChecked()) {
				mSecretCheck.setChecked(false);
				Log.i("jlb", "set secret");
				intent2.setClass(this, ActivitySecretSet.class);
				intent2.putExtra("type", 0);
				startActivityForResult(intent2, 0);

			} else {
				Log.i("jlb", "close secret");
				SharedUtil.setSecretString(this, "");
				showToast("隐私密码已取消");
			}
			break;
		case R.id.setting_msgnotify:// 消息提醒
			MessageNotifySetting.lauchSelft(SettingActivity.this);
			break;
		case R.id.activity_main_setting_lovus:// 爱瘦有你
			// Opens this app's own store page through the market: scheme, and shows a thank-you
			// toast when no app can handle it. The statistics event is recorded in both cases
			// because it sits outside the try.
			Uri uri = Uri.parse("market://details?id=" + getPackageName());
			Intent intent1 = new Intent(Intent.ACTION_VIEW, uri);
			try {
				startActivity(intent1);
			} catch (ActivityNotFoundException e) {
				Toast.makeText(
						this,
						"在您的机器上没有安装任何市场,无法执行该操作,但还是由衷的感谢您!",
						Toast.LENGTH_SHORT).show();
			}
			
			Staticstics.meSettingLikeUs(this.getApplicationContext());

			break;
		case R.id.activity_main_mine_advice_field:// 意见反馈
			PersonalDataAdviceActivity.LaunchSelf(this);
			Staticstics.meSettingOpion(this);
			break;
		case R.id.activity_main_mine_update_field:// 检测更新
			// One dialog serves the whole life of the activity. Tapping outside dismisses it but
			// does not stop the check, whose result still arrives as a Network_Action_UpdateCheck
			// message.
			if (progressDialog == null) {
				progressDialog = ProgressDialog.show(mContext, null,
						"正在检查，请稍后~");
				progressDialog.setCanceledOnTouchOutside(true);
			} else {
				progressDialog.show();
			}
			Staticstics.meSettingUpdate(mContext);
			UpdateCheck(mContext, handler);
			break;
		case R.id.activity_main_mine_about_field:// 关于爱瘦
			PersonalDataAboutActivity.LaunchSelf(mContext);
			Staticstics.meSettingAbout(mContext);
			break;
		case R.id.activity_account_change_password:// 修改密码
			ActivityPswdResetNew.LaunchSelf(SettingActivity.this);
			break;
		case R.id.activity_account_change_account:	//切换账号
			// Logout runs only after the user confirms; cancel does nothing.
			new CustomTipsSureCancelDialog(mContext, TYPE.TipsType_Logout,"",new ICustomTipsDialogCallBack() {
				
				@Override
				public void onCustomTipsDialogSureCallBack(TYPE type) {
					// The steps run in this order: server logout, clearing the stored user,
					// replacing the application user with an empty UserBase, the "login_out"
					// broadcast for other listeners, updating the user count, and closing this
					// screen.
					ApiClient.logout(SettingActivity.this, null);
					
					// 清空用户以及其他信息
					UserBase user = new UserBase();
			        LogUtils.d("---->exit user:"+user.toString());

					SharedPreferencesUtils.clearUser(mContext);
					soltelorApplication.getInstance().updateUser(new UserBase());
					Intent intent = new Intent("login_out");
					mContext.sendBroadcast(intent);
					
					UserService.getInstance().changeUserCount(SettingActivity.this);
					
					finish();
				}
				
				@Override
				public void onCustomTipsDialogCancelCallBack(TYPE type) {
					
				}
			}).show();
			
			break;
		default:
			break;
		}
	}

	/**
	 * Runs every UI-side step of the update flow: download progress notifications, the result of a
	 * manual check, and the dot codes 1001 to 1003.
	 */
	@SuppressLint("HandlerLeak")
	private class MyHandler extends Handler {
		@Override
		@SuppressLint("NewApi")
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Progress messages carry the total length, the amount done and the download path in
			// their data bundle. Each message builds a new notification under id 100, so it
			// replaces the previous one, including the one getLastestApk posted.
			case HConst.flag_what_download_pro:// 下载进度
				int fileLen = msg.getData().getInt("file_len");
				int done = msg.getData().getInt("file_done");
				String path = msg.getData().getString("file_path");
				

				NotificationManager notificationManager = (NotificationManager) mContext
						.getSystemService(Context.NOTIFICATION_SERVICE);
				Notification notification = new Notification();
				notification.icon = (R.drawable.ic_launcher);
				notification.tickerText = "程序更新";
				notification.vibrate = new long[] { 0, 0, 0, 0 };
				notification.contentIntent = PendingIntent.getBroadcast(
						mContext, 0, new Intent(),
						PendingIntent.FLAG_UPDATE_CURRENT);
				notification.contentView = new RemoteViews(
						mContext.getPackageName(),
						R.layout.update_progressbar_layout);
				// While the download is incomplete the percentage has exactly one decimal: done
				// 512 of fileLen 2048 gives 25.0, shown as "25.0%". FLAG_NO_CLEAR stops the user
				// from clearing that notification. When done is greater than fileLen, neither
				// branch runs and the bare layout notification is posted.
				if (done < fileLen) {
					DecimalFormat df = new DecimalFormat();
					df.setMaximumFractionDigits(1);
					df.setMinimumFractionDigits(1);
					float tmp = done * 100.0f / fileLen;
					String progress = df.format(tmp);
					notification.flags = Notification.FLAG_NO_CLEAR;

					notification.contentView.setTextViewText(
							R.id.content_view_text1, progress + "%");
					notification.contentView.setProgressBar(
							R.id.content_view_progress, fileLen, done, false);

				} else if (done == fileLen) {
					
					// The downloaded file is found inside HConst.DOWNLOAD_PATH under the name
					// MD5Util.md5To16 makes from the path. The install intent opens it with the
					// APK MIME type.
					String fname = MD5Util.md5To16(path);
					File file = new File(new File(HConst.DOWNLOAD_PATH), fname);

					Uri uri = Uri.fromFile(file);
					
					final Intent installIntent = new Intent(
							Intent.ACTION_VIEW);
					installIntent.setDataAndType(uri,
							"application/vnd.android.package-archive");

					// For this one brand, model and API 16 combination, installing is offered in a
					// dialog instead. The return skips both the completion notification and the
					// "update_mine_tip" broadcast.
					if (Build.BRAND.equals("htccn_chs_ct")
							&& Build.MODEL.equals("HTC T528d")
							&& Build.VERSION.SDK_INT == Build.VERSION_CODES.JELLY_BEAN) {
						
						new CustomTipsSureCancelDialog(mContext,
								TYPE.TipsType_InstallNewApkVersion, null,
								new ICustomTipsDialogCallBack() {

									@Override
									public void onCustomTipsDialogSureCallBack(
											TYPE type) {
										mContext.startActivity(installIntent);
										

									}

									@Override
									public void onCustomTipsDialogCancelCallBack(
											TYPE type) {

									}
								}).show();
						return;

					}

					// The finished notification opens the installer when tapped and then clears
					// itself. From API 24 it is rebuilt with recoverBuilder from the notification
					// made above; older versions use a new Builder with the same icon, ticker,
					// vibration and sound.
					PendingIntent updatePendingIntent = PendingIntent
							.getActivity(mContext, 0, installIntent, 0);
					notification.flags = Notification.FLAG_AUTO_CANCEL;
					notification.defaults = Notification.DEFAULT_SOUND;
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
						notification = Notification.Builder.recoverBuilder(mContext, notification).setContentTitle("爱瘦")
								.setContentText("新版本下载完成,点击安装。").setContentIntent(updatePendingIntent).build();
					} else {
						notification = new Notification.Builder(mContext).setSmallIcon(R.drawable.ic_launcher).setTicker("程序更新")
								.setVibrate(new long[] { 0, 0, 0, 0 }).setAutoCancel(true).setDefaults(Notification.DEFAULT_SOUND)
								.setContentTitle("爱瘦").setContentText("新版本下载完成,点击安装。").setContentIntent(updatePendingIntent)
								.getNotification();
					}
					//发送广播
					Intent intent = new Intent("update_mine_tip");
					// Hides the update dot here and in any other registered receiver.
					sendBroadcast(intent);
				}
				notificationManager.notify(100, notification);

				break;
			case HConst.Network_Action_UpdateCheck:// 检测更新返回
				// The dialog is dismissed first. Code 301 means the app is already current, and
				// 302 opens the update dialog unless the activity is finishing. Any other code
				// shows nothing.
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				ResponseUpdateInfo info = (ResponseUpdateInfo) msg.getData()
						.getSerializable("body");
				if (info.code == 301) {
					Toast.makeText(mContext, "已是最新版本", Toast.LENGTH_SHORT).show();
				} else if (info.code == 302 && !isFinishing()) {
					ShowUpdateDialog(mContext, handler, info);

				}
				break;
			case hasNewPackage:
				ivNoticeUpdate.setVisibility(View.VISIBLE);
				break;
			case 1002:
				ivNoticeUpdate.setVisibility(View.INVISIBLE);
				break;
			case 1003:
				Intent intent = new Intent("update_mine_tip");
				sendBroadcast(intent);
				break;
			default:
				break;
			}
		}

	}

	/**
	 * Sends the installed version string to the update protocol and forwards the response body to
	 * handler as a Network_Action_UpdateCheck message under the key "body". On error, handleError
	 * is called and a runnable posted to handler dismisses the progress dialog. With a null
	 * handler, the response is dropped and only handleError runs on error.
	 */
	public void UpdateCheck(Context context, final Handler handler) {
		String version = SystemUtils.getVersion(context);
		 
		ProtocolUpdate.ActionUpdateCheck(context, version,
				new UpdateCheckListener() {
					@Override
					public void onFinish(Serializable body) {
						// update请求返回
						if (handler != null) {
							Message msg = handler.obtainMessage();
							msg.what = HConst.Network_Action_UpdateCheck;
							msg.getData().putSerializable("body", body);
							msg.sendToTarget();
						}
					}

					@Override
					public void onError(int errorCode, String errorMsg) {
						// 错误信息返回
						handleError(errorCode, errorMsg);
						if (handler != null) {
							handler.post(new Runnable() {
								@Override
								public void run() {
									if (progressDialog != null
											&& progressDialog.isShowing()) {
										progressDialog.dismiss();
									}
								}
							});
						}
					}
				});
	}

	/**
	 * When info.force is 1, the download starts at once without asking. Otherwise a dialog shows
	 * info.des, and only confirming it starts getLastestApk.
	 */
	public static void ShowUpdateDialog(final Context context,
			final Handler handler, final ResponseUpdateInfo info) {
		String tipsString = info.des; 
		if (info.force == 1) {
			getLastestApk(context, handler, info);
		
		}else{
			new CustomTipsSureCancelDialog(context,
					TYPE.TipsType_CheckUpdate, tipsString,
					new ICustomTipsDialogCallBack() {

						@Override
						public void onCustomTipsDialogSureCallBack(
								TYPE type) {
									getLastestApk(context, handler, info);
								

						}

						@Override
						public void onCustomTipsDialogCancelCallBack(
								TYPE type) {

						}
					}).show();
		}
	}

	/**
	 * Posts an empty progress notification under id 100 that the user cannot clear, and sends 1003
	 * so the handler broadcasts "update_mine_tip". It then queues a DownloadTask for info.url,
	 * giving it this same handler. If adding the task fails, the error is only printed.
	 */
	public static void getLastestApk(Context context, Handler handler,
			ResponseUpdateInfo info) {
		String updateUri = info.url;
		NotificationManager notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = new Notification();
		notification.flags = Notification.FLAG_NO_CLEAR;
		notification.icon = (R.drawable.ic_launcher);
		notification.tickerText = "爱瘦版本更新";
		notification.vibrate = new long[] { 0, 0, 0, 0 };
		notification.defaults |= Notification.DEFAULT_SOUND;
		notification.contentIntent = PendingIntent.getBroadcast(
				context, 0, new Intent(),
				PendingIntent.FLAG_UPDATE_CURRENT);
		notification.contentView = new RemoteViews(
				context.getPackageName(),
				R.layout.update_progressbar_layout);
		notificationManager.notify(100, notification);
		handler.sendEmptyMessage(1003);

		DownloadManager downloadManager = TaskManagerFactory
				.createDownloadTaskManager();
		try {
			downloadManager.addTask(new DownloadTask(context, handler,
					updateUri));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * The result code from ActivitySecretSet sets the checkbox: 10 leaves it unticked and 11 ticks
	 * it. Any other result leaves it unticked, as onClick left it. The request code is not
	 * checked.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (resultCode) {
		case 10:
			Log.i("jlb", "close secret comp");
			mSecretCheck.setChecked(false);
			break;
		case 11:
			Log.i("jlb", "set secret comp");
			mSecretCheck.setChecked(true);
			break;
		default:
			break;
		}

	}
	
	//检测是否有新版本更新
	public void UpdateCheck2(Context context){
		// The silent check run from onCreate shows no dialog and treats only code 302 as an
		// update. Every other code, 301 included, sends 1002 to hide the dot. Errors go only to
		// handleError, so the dot stays as it was.
		String version = SystemUtils.getVersion(context);
		 
		ProtocolUpdate.ActionUpdateCheck(context, version,
				new UpdateCheckListener() {
					@Override
					public void onFinish(Serializable body) {
						// update请求返回
						ResponseUpdateInfo info = (ResponseUpdateInfo) body;
						if (info.code == 302) {
							LogUtils.d("----->有可以更新的apk");
							handler.sendEmptyMessage(hasNewPackage);
							
						}else{
							LogUtils.d("----->没有可以更新的apk");
							handler.sendEmptyMessage(1002);
						}
					}

					@Override
					public void onError(int errorCode, String errorMsg) {
						// 错误信息返回
						handleError(errorCode, errorMsg);
					}
				});
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Any exception from unregistering is ignored, so destruction continues.
		try{
			unregisterReceiver(mBroadcastReceiver);	
		}catch(Exception e){
			
		}
		
	}

}
