/*
 * Shows the daily yoga lesson list: a header with the day and group counters, then one row per
 * video with its download status. Data comes from VideoDBManager, either cached or refreshed
 * through ProtocolGetYokaVideoInfo, and the path taken depends on whether ActivityLogin reports a
 * logged-in user. Tapping a row plays the finished video, shows progress for a running download,
 * or starts a download by broadcast. When there is no network, it shows a prompt instead of
 * starting the download. Status broadcasts that come back carry the same url and are merged into
 * the in-memory list while the activity sits between onResume and onPause.
 */
package com.soltelor.app.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.soltelor.app.R;
import com.soltelor.app.model.data.yoka.YokaModel;
import com.soltelor.app.model.db.VideoDBManager;
import com.soltelor.app.model.protocol.HttpUtil;
import com.soltelor.app.model.protocol.ProtocolGetYokaVideoInfo;
import com.soltelor.app.model.protocol.ProtocolGetYokaVideoInfo.GetYokaInfosListener;
import com.soltelor.app.ui.base.BaseActivity;
import com.soltelor.app.ui.dialog.DownLoadingProgress;
import com.soltelor.app.ui.dialog.DownLoadingPrompt;

import java.util.ArrayList;

/**
 * 瑜伽每日课
 */
public class TadayYogaActivity extends BaseActivity {
	// header view
	private View headerView = null;
	/**
	 * The list owns the header, so every click position is one higher than the index into datas.
	 */
	private ListView lvYoga = null;

	private LayoutInflater inflater = null;

	// data
	private ArrayList<YokaModel> datas = new ArrayList<YokaModel>();

	/**
	 * The adapter reads datas directly, so every change to datas must be followed by
	 * notifyDataSetChanged.
	 */
	private YokaVideoAdapter yokaAdpater = null;

	private DownLoadingProgress progressDialog = null;
	/**
	 * Url of the model shown in progressDialog, so status broadcasts for other videos leave the
	 * dialog alone.
	 */
	private String currentDiaologKey = null;
	private DownLoadingPrompt ddlPrompt = null;
	/**
	 * Model remembered when the no-network prompt opens, so that its dismiss listener can download
	 * it later.
	 */
	private YokaModel promptModel = null;

	private TextView tvUsesDays = null;
	private TextView tvNowGroup = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_taday_yoga);
		lvYoga = (ListView) findViewById(R.id.lv_today_yoga);
		inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		headerView = inflater.inflate(R.layout.today_yoga_header, null);
		tvUsesDays = (TextView) headerView.findViewById(R.id.header_yoga_head_text1);// 第多少天
		tvNowGroup = (TextView) headerView.findViewById(R.id.header_yoga_head_text2);// 第一组第一天,每组练习7天,每周更新一组。
		lvYoga.addHeaderView(headerView);
		yokaAdpater = new YokaVideoAdapter();
		lvYoga.setAdapter(yokaAdpater);

		ddlPrompt = new DownLoadingPrompt(this);
		ddlPrompt.setOnDismissListener(new OnDismissListener() {
			
			@Override
			public void onDismiss(DialogInterface dialog) {
				// The keep-going flag in VideoDBManager decides whether dismissing the prompt
				// should still download. It is cleared afterwards so a later dismissal does not
				// repeat the download.
				if(VideoDBManager.getInstance().isKeepGoon()){
					if (promptModel != null) {		
						downLoad(promptModel);
					}
					VideoDBManager.getInstance().setKeepGon(false);
				}
				
			}
		});
		lvYoga.setOnItemClickListener(new OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view, int pos,
					long id) {
				switch (pos) {
				case 0:// header view

					break;
				default:
					// Adapter index is the list position minus the header count, for example
					// position 3 with one header reads datas index 2.
					YokaModel yk = (YokaModel) yokaAdpater.getItem(pos
							- lvYoga.getHeaderViewsCount());
					// Status is read from the database rather than from the list copy, because the
					// list copy only changes when a broadcast arrives.
					YokaModel ykDb = VideoDBManager.getInstance()
							.getYokaByUrl(yk.url);
					switch (ykDb.status) {
					case 0:// 下载完成
						// Copies the stored path into the list model so the player gets the
						// finished file's location.
						yk.status = ykDb.status;
						yk.storepath = ykDb.storepath;
						VideoActivity.lauchSeft(TadayYogaActivity.this, yk);
						break;
					case 1:// 初始化
						if (!HttpUtil.checkNet(getApplicationContext())) {

							promptModel = yk;
							ddlPrompt.show();
						} else {
							// 下载
							downLoad(yk);
						}
						break;
					case 2:// 下载中
						// A new dialog is built per tap, and currentDiaologKey ties later
						// broadcasts to it.
						progressDialog = new DownLoadingProgress(
								TadayYogaActivity.this);
						currentDiaologKey = yk.url;
						if (ykDb.status != yk.status)
							yk.status = ykDb.status;	
						progressDialog.setYm(ykDb);
						progressDialog.show();
						break;
					case 3:// 下载失败
						if (!HttpUtil.checkNet(getApplicationContext())) {

							promptModel = yk;
							ddlPrompt.show();
						} else {
							// 下载
							downLoad(yk);
						}
						break;
					}
					break;
				}
			}
		});
		// Data loading also runs in onResume, so a fresh start loads twice.
		if (!ActivityLogin.isLogin(getApplicationContext())) {
			noLoginUser();
		} else {
			loginUser();
		}
	}

	public static void LaunchSelf(Context context) {
		Intent intent = new Intent();
		intent.setClass(context, TadayYogaActivity.class);
		context.startActivity(intent);
	}

	/**
	 * Loads the view for a user who is not logged in. If the database says an update is due, it
	 * fetches from the network, and the callback calls this method again to draw from the
	 * refreshed database.
	 */
	private void noLoginUser() {
		if (VideoDBManager.getInstance().needUpdate()) {

			updateFromNetNoLogin();
		} else {

			// Converts the running day count to a day within a 7-day group. For example, 9 gives
			// 2, and 14 gives 7 rather than 0.
			long stepDay = VideoDBManager.getInstance().getUseDays();
			if (0 == stepDay % 7) {
				stepDay = 7;
			} else {
				stepDay = stepDay % 7;
			}
			// The stored group here is zero-based, hence the +1; the logged-in path prints
			// getGroupLogin unchanged.
			tvNowGroup.setText("第" + (VideoDBManager.getInstance().getGroup() + 1) + "组第"
					+ stepDay + "天,每组练习7天,每周更新一组。");
			tvUsesDays.setText("第"
					+ VideoDBManager.getInstance().getUseDays() + "天");
			datas.clear();
			ArrayList<YokaModel> models = VideoDBManager.getInstance()
					.getYokaVideoByWeek();
			if (models != null) {
				datas.addAll(models);
				yokaAdpater.notifyDataSetChanged();
			}
		}
	}

	/**
	 * Starts an asynchronous refresh when today has no data, but still draws whatever the database
	 * already holds. The refresh callback then replaces the list.
	 */
	private void loginUser() {
		if (!VideoDBManager.getInstance().todayLoginHasData()) {
			updateLogin();
		}

		long stepDay = VideoDBManager.getInstance().getDaysLogin();
		// A day count of zero means nothing is stored for the logged-in user yet, so the header
		// and list are left as they are.
		if (0 != stepDay) {

			tvNowGroup.setText("第" + VideoDBManager.getInstance().getGroupLogin()
					+ "组第"
					+ VideoDBManager.getInstance().getWitchDayLogin()
					+ "天,每组练习7天,每周更新一组。");
			tvUsesDays.setText("第"
					+ stepDay + "天");
			datas.clear();
			datas.addAll(VideoDBManager.getInstance().getYokaVideoByGroupLogin());
			yokaAdpater.notifyDataSetChanged();
		}

	}

	/**
	 * Asks the download component to fetch the video. Progress comes back as the status broadcast
	 * carrying the same url extra.
	 */
	private void downLoad(YokaModel yk) {
		Intent intent = new Intent();
		intent.setAction("com.soltelor.app.aishou_DOWNLOAD_YOKA_CMD");
		intent.putExtra("url", yk.url);
		sendBroadcast(intent);
	}

	@Override
	protected void onResume() {
		// 注册广播ACTION_DOWNLOAD_YOKA_STATUS
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction("com.soltelor.app.aishou_ACTION_DOWNLOAD_YOKA_STATUS");
		// Registration here is paired with the unregister in onPause, so broadcasts only update
		// the UI while the activity is in front.
		registerReceiver(broadcastReceiver, myIntentFilter);
		super.onResume();
		if (!ActivityLogin.isLogin(getApplicationContext())) {
			noLoginUser();
		} else {
			loginUser();
		}
	}

	@Override
	protected void onPause() {
		unregisterReceiver(broadcastReceiver);
		super.onPause();
	}

	@Override
	protected void onStop() {

		super.onStop();
	}

	@Override
	protected void onDestroy() {

		super.onDestroy();
		try {
			// The receiver is normally already unregistered in onPause, and the exception from a
			// second unregister is swallowed.
			unregisterReceiver(broadcastReceiver);
		} catch (Exception e) {

		}
	}

	private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.soltelor.app.aishou_ACTION_DOWNLOAD_YOKA_STATUS".equals(action)) {
				final String url = intent.getStringExtra("url");

				// The lookup and list update run later through refreshUi instead of inside
				// onReceive.
				refreshUi.post(new Runnable() {

					public void run() {
						YokaModel ymCurrent = VideoDBManager.getInstance()
								.getYokaByUrl(url);
						for (YokaModel ym : datas) {

							// Only the first model with a matching url is updated, then the loop
							// stops.
							if (ym.url.equals(url)) {
								ym.downloadsize = ymCurrent.downloadsize;
								ym.maxsize = ymCurrent.maxsize;
								ym.storepath = ymCurrent.storepath;
								// The dialog is refreshed only if it is showing and belongs to
								// this url.
								if (progressDialog != null
										&& progressDialog.isShowing()
										&& ym.url.equals(currentDiaologKey)) {
									progressDialog.setYm(ymCurrent);
									progressDialog.updateProgress();
								}
								// Byte counts change without a redraw; the list is only redrawn
								// when the status changes, because rows show only the status.
								if (ym.status != ymCurrent.status) {

									ym.status = ymCurrent.status;
									yokaAdpater.notifyDataSetChanged();
								}
								break;
							}
						}
					}
				});
			}

		}
	};

	/**
	 * 未登陆获取信息后更新UI
	 */
	private void updateFromNetNoLogin() {

		ProtocolGetYokaVideoInfo.getYokaVideoInfo(getApplicationContext(),
				new GetYokaInfosListener() {
					@Override
					public void onFinish(ArrayList<YokaModel> yks) {

						// The yks argument is not used here; noLoginUser rereads from the
						// database.
						refreshUi.post(new Runnable() {
							public void run() {

								noLoginUser();
							}
						});
					}

					@Override
					public void onError(int errorCode, String errorMsg) {
						// On failure the header and list are left unchanged for the not-logged-in
						// path.
						handleError(errorCode, errorMsg);
					}
				});
	}

	/**
	 * 登陆状态下更新UI
	 */
	private void updateLogin() {

		ProtocolGetYokaVideoInfo.getYokaVideoInfoAsLogin(
				getApplicationContext(),
				new GetYokaInfosListener() {
					@Override
					public void onFinish(final ArrayList<YokaModel> yks) {

						refreshUi.post(new Runnable() {
							public void run() {
								long stepDay = VideoDBManager.getInstance().getDaysLogin();

								tvNowGroup.setText("第" + VideoDBManager.getInstance().getGroupLogin()
										+ "组第"
										+ VideoDBManager.getInstance().getWitchDayLogin()
										+ "天,每组练习7天,每周更新一组。");
								tvUsesDays.setText("第"
										+ stepDay + "天");

								datas.clear();
								datas.addAll(yks);
								yokaAdpater.notifyDataSetChanged();
							}
						});
					}

					@Override
					public void onError(int errorCode, String errorMsg) {
						// On failure it falls back to the stored logged-in data. If no day count
						// is stored, it falls back to the not-logged-in view.
						refreshUi.post(new Runnable() {
							public void run() {
								long stepDay = VideoDBManager.getInstance()
										.getDaysLogin();

								if (0 != stepDay) {

									tvNowGroup.setText("第"
											+ VideoDBManager.getInstance()
													.getGroupLogin()
											+ "组第"
											+ VideoDBManager.getInstance()
													.getWitchDayLogin()
											+ "天,每组练习7天,每周更新一组。");
									tvUsesDays.setText("第"
											+ stepDay + "天");
									datas.clear();
									datas.addAll(VideoDBManager.getInstance()
											.getYokaVideoByGroupLogin());
								} else {
									noLoginUser();
								}

								yokaAdpater.notifyDataSetChanged();
							}
						});
					}
				});
	}

	/**
	 * Holds no data of its own; positions index straight into datas, so callers must subtract the
	 * header count first.
	 */
	class YokaVideoAdapter extends BaseAdapter {
		public int getCount() {
			return datas.size();
		}

		public Object getItem(int position) {
			return datas.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.yoka_list_item, null);

				holder.tvVideoLength = (TextView) convertView
						.findViewById(R.id.header_yoga_exercise_time_text1);
				holder.tvTitle = (TextView) convertView
						.findViewById(R.id.header_yoga_step_name_text);
				holder.tvStatus = (TextView) convertView
						.findViewById(R.id.tv_status);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
				// A recycled row may still carry the arrow drawable from a finished video, so its
				// background is reset before the status switch.
				holder.tvStatus.setBackgroundDrawable(null);
				holder.tvStatus.setBackgroundColor(Color.WHITE);
			}
			YokaModel ym = datas.get(position);
			holder.tvVideoLength.setText(ym.getVideoLength());

			// Statuses outside 0 to 3 leave the text from whatever row this view showed before.
			switch (ym.status) {
			case 0:// 下载完成
				holder.tvStatus.setText("");
				holder.tvStatus.setBackgroundResource(R.drawable.ic_arror_right);
				break;
			case 1:// 初始化
				holder.tvStatus.setText("未下载");
				holder.tvStatus.setBackgroundDrawable(null);
				holder.tvStatus.setBackgroundColor(Color.WHITE);
				break;
			case 2:// 下载中
				holder.tvStatus.setText("下载中");
				holder.tvStatus.setBackgroundDrawable(null);
				holder.tvStatus.setBackgroundColor(Color.WHITE);
				break;
			case 3:// 下载失败
				holder.tvStatus.setText("下载失败");
				holder.tvStatus.setBackgroundDrawable(null);
				holder.tvStatus.setBackgroundColor(Color.WHITE);
				break;
			}
			holder.tvTitle.setText(ym.title);
			return convertView;
		}

		class ViewHolder {
			TextView tvVideoLength = null;
			TextView tvTitle = null;
			TextView tvStatus = null;
		}

	}
	
}
