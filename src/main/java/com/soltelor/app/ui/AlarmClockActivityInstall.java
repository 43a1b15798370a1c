/*
 * Shows the settings of one alarm, chosen by the int extra "soltelor_broadcast_alarm_type", and
 * lets the user edit them. onCreate only finds views and wires listeners, while onResume re-reads
 * the stored values through AlarmClockActivity.getSettingValue each time the screen is shown, so
 * edits made in the time and week screens appear on return. The two switches write their value
 * through setAlarmValue as soon as they change. A ringtone is picked through a dialog that starts
 * a picker with request code 1 or 2, and onActivityResult stores the chosen URI. The confirm
 * button saves nothing because every change has already been stored.
 */
package com.soltelor.app.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.soltelor.app.R;
import com.soltelor.app.config.HConst;
import com.soltelor.app.ui.base.BaseActivity;
import com.soltelor.app.utils.SystemUtils;

import java.util.Map;

/**
 * 闹铃设置
 * 
 */
public class AlarmClockActivityInstall extends BaseActivity implements
		View.OnClickListener, CompoundButton.OnCheckedChangeListener {
	/**
	 * Alarm selector, 0 when the extra is missing; it is passed to both child screens and to every
	 * setAlarmValue call.
	 */
	private int mType = 0;
	private RelativeLayout mTitle = null;// 标题
	/**
	 * Each row layout below contains its own child views, which are looked up inside the row
	 * rather than in the whole screen.
	 */
	private RelativeLayout mRing = null;// 铃声设置
	private RelativeLayout mTime = null;// 时间修改
	private RelativeLayout mLoop = null;// 重复时间
	private RelativeLayout mZvibrate = null;// 震动开关
	private TextView mRingName = null;// 铃声名称

	/**
	 * Vibrate switch; its checked state is stored under Alarm_Value_Field_Vibrate.
	 */
	private CheckBox cb_vibrate_off;// 震动
	/**
	 * Switch in the title row; its checked state is stored under Alarm_Value_Field_Subswitch.
	 */
	private CheckBox cb_on_off;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_alarmclock_open_time_layout);
		ImageView back = (ImageView) findViewById(R.id.iv_back);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				AlarmClockActivityInstall.this.finish();
			}
		});

		mTitle = (RelativeLayout) findViewById(R.id.alarmclock_open_time_title);
		mRing = (RelativeLayout) findViewById(R.id.header_alm_choosetime_ring);
		mTime = (RelativeLayout) findViewById(R.id.header_alm_choosetime_time);
		mLoop = (RelativeLayout) findViewById(R.id.header_alm_choosetime_loop);
		mZvibrate = (RelativeLayout) findViewById(R.id.header_alm_choosetime_vibrate);
		cb_vibrate_off = (CheckBox) mZvibrate
				.findViewById(R.id.cb_alm_choosetime_off);
		cb_on_off = (CheckBox) mTitle
				.findViewById(R.id.cb_header_alm_choosetime_title);

		Button sureBtn = (Button) findViewById(R.id.alarmclock_open_time_sure_btn);

		mRingName = (TextView) mRing.findViewById(R.id.tv_alarm_ring_name);

		// The two checkboxes also get this click listener, but their ids match no case in onClick,
		// so only onCheckedChanged stores their state.
		mRing.setOnClickListener(this);
		cb_vibrate_off.setOnClickListener(this);
		cb_on_off.setOnClickListener(this);
		mTime.setOnClickListener(this);
		mLoop.setOnClickListener(this);
		sureBtn.setOnClickListener(this);

		cb_on_off.setOnCheckedChangeListener(this);
		cb_vibrate_off.setOnCheckedChangeListener(this);

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Read here rather than in onCreate, so the value is set before the map lookup that
		// follows.
		mType = getIntent().getIntExtra("soltelor_broadcast_alarm_type", 0);
		Map<HConst.SolteLor_Alarm_Value_Field, String> map = AlarmClockActivity
				.getSettingValue(mType);
		TextView titleText = (TextView) mTitle
				.findViewById(R.id.header_alm_choosetime_title_text);
		titleText.setText(map.get(HConst.SolteLor_Alarm_Value_Field.Alarm_Value_Field_Title));
		// The time row and the repeat row both use the id tv_alarm_time, so each lookup is scoped
		// to its own row to get the right label.
		TextView timeText = (TextView) mTime.findViewById(R.id.tv_alarm_time);
		timeText.setText(map.get(HConst.SolteLor_Alarm_Value_Field.Alarm_Value_Field_Time));
		TextView loopText = (TextView) mLoop.findViewById(R.id.tv_alarm_time);
		loopText.setText(AlarmClockActivity.getLoopText(map
				.get(HConst.SolteLor_Alarm_Value_Field.Alarm_Value_Field_Loop)));

		// Prefer the ringtone's display title; if the URI cannot be resolved or has no title, the
		// fallback below shows the text after the last "/", e.g. "file:/sdcard/music/a.mp3" shows
		// "a.mp3". A value with no "/" gives lastIndexOf -1 + 1 = 0 and is shown whole. An empty
		// value leaves the label as the layout sets it.
		String ring = map.get(HConst.SolteLor_Alarm_Value_Field.Alarm_Value_Field_Ring);
		if (!TextUtils.isEmpty(ring)) {
			boolean isOk = false;

			try {
				Uri uri = Uri.parse(ring);

				if (uri != null) {
					Ringtone ringhtone = RingtoneManager
							.getRingtone(getApplicationContext(), uri);
					if (ringhtone != null) {
						String title = ringhtone.getTitle(getApplicationContext());
						if (!TextUtils.isEmpty(title)) {
							ring = title;
							isOk = true;
						}
					}
				}
			} catch (Exception e) {

			}

			// 取不到铃声标题时显示路径中的文件名
			if (!isOk) {
				ring = ring.substring(ring.lastIndexOf("/") + 1);
			}

			mRingName.setText(ring);
		}

		// Only the exact string "true" turns a switch on; null or any other value leaves it off.
		// When setChecked changes the state it fires onCheckedChanged, which writes the same value
		// back.
		boolean subswitch = String.valueOf(true).equals(
				map.get(HConst.SolteLor_Alarm_Value_Field.Alarm_Value_Field_Subswitch));// 获取开关
		cb_on_off.setChecked(subswitch);

		boolean vibrate = String.valueOf(true).equals(
				map.get(HConst.SolteLor_Alarm_Value_Field.Alarm_Value_Field_Vibrate));// 获取震动开关
		cb_vibrate_off.setChecked(vibrate);

	}

	@Override
	public void onClick(View v) {
		// The time and repeat screens get the same mType and save on their own; their result
		// reaches this screen through onResume.
		switch (v.getId()) {
		case R.id.header_alm_choosetime_time:// 时间
			Intent intent = new Intent();
			intent.setClass(this, AlarmClockActivityTimeChoose.class);
			intent.putExtra("soltelor_broadcast_alarm_type", mType);
			startActivity(intent);
			break;
		case R.id.header_alm_choosetime_loop:// 重复
			Intent intent2 = new Intent();
			intent2.setClass(this, AlarmClockActivityWeekChoose.class);
			intent2.putExtra("soltelor_broadcast_alarm_type", mType);
			startActivity(intent2);
			break;
		case R.id.header_alm_choosetime_ring:// 铃声
			showCommonDialog();
			break;
		case R.id.alarmclock_open_time_sure_btn:// 确定
			finish();
			break;

		default:
			break;
		}

	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Both switches share this listener and are told apart by view id.
		if (buttonView.getId() == R.id.cb_alm_choosetime_off) {// 震动
			AlarmClockActivity.setAlarmValue(getApplicationContext(), mType,
					HConst.SolteLor_Alarm_Value_Field.Alarm_Value_Field_Vibrate, String.valueOf(isChecked));
		} else if (buttonView.getId() == R.id.cb_header_alm_choosetime_title) {// 标题
			AlarmClockActivity.setAlarmValue(getApplicationContext(), mType,
					HConst.SolteLor_Alarm_Value_Field.Alarm_Value_Field_Subswitch, String.valueOf(isChecked));
		}

	}

	/**
	 * 选择铃声来源：系统或本地
	 */
	private void showCommonDialog() {
		// The "系统" button uses request code 1 and the "本地" button uses code 2, and
		// onActivityResult depends on these same codes.
		Dialog dialog = new AlertDialog.Builder(this)
				.setIcon(android.R.drawable.btn_star).setTitle("铃声")
				.setMessage("请选择铃声")
				.setPositiveButton("系统", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						SystemUtils.doPickAlarmRingtone(
								AlarmClockActivityInstall.this, 1);
					}

				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				}).setNeutralButton("本地", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						SystemUtils.doPickSdcardRingtone(
								AlarmClockActivityInstall.this, 2);
					}
				}).create();
		dialog.show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any result other than RESULT_OK, such as a cancel, leaves the stored ringtone unchanged.
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == 1)// 选择系统闹铃
			{
				try {
					// The system picker returns its choice in EXTRA_RINGTONE_PICKED_URI. A null
					// URI stores nothing.
					Uri uri = data
							.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
					if (uri != null) {
						String ring = uri.getScheme() + ":"
								+ uri.getSchemeSpecificPart();
						AlarmClockActivity.setAlarmValue(getApplicationContext(),
								mType, HConst.SolteLor_Alarm_Value_Field.Alarm_Value_Field_Ring, ring);
					}

				} catch (Exception e) {

				}
			} else if (requestCode == 2)// 选择音乐文件作为闹铃
			{
				// The file picker returns its choice as the intent data URI rather than as an
				// extra.
				Uri uri = data.getData();
				if (uri != null) {
					String ring = uri.getScheme() + ":"
							+ uri.getSchemeSpecificPart();
					AlarmClockActivity.setAlarmValue(getApplicationContext(),
							mType, HConst.SolteLor_Alarm_Value_Field.Alarm_Value_Field_Ring, ring);
				}
			}
		}
	}
}
