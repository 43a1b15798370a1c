/*
 * Shows and edits the reminder settings held in ToolsDataManager's DataAlarmClock. Five on-screen
 * groups map by position to entries 0 to 4 of mAlarmClockList, and their sub-rows map to that
 * entry's mClockItems. Each onResume runs initViewData, which strips old check listeners, fills
 * the views from getSettingValue, and then attaches listeners that write every toggle back through
 * setAlarmValue and keep a group's master switch and sub-switches in step. Edits stay in memory
 * until onStop calls SaveEx and sends the "soltelor_broadcast_action_alarm_set" broadcast. Tapping
 * a row opens AlarmClockActivityInstall for that alarm type.
 */
package com.soltelor.app.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.soltelor.app.R;
import com.soltelor.app.config.HConst;
import com.soltelor.app.config.Staticstics;
import com.soltelor.app.model.cfg.ToolsDataManager;
import com.soltelor.app.model.data.tools.DataAlarmClock;
import com.soltelor.app.ui.base.BaseActivity;

import java.util.HashMap;
import java.util.Map;

/**
 * The activity itself listens only for the back arrow; every switch and row listener is an
 * anonymous class created anew in initViewData.
 */
public class AlarmClockActivity extends BaseActivity implements OnClickListener{
	
	/**
	 * Set to this in onCreate, so it is only valid after onCreate; listeners pass it to
	 * setAlarmValue and onStop uses it to send the broadcast.
	 */
	private Context mContext = null;
	
	/**
	 * Groups map to stored entries by position: item1 is entry 0 (two clocks), item2 is entry 1,
	 * item3 is entry 2, item4 is entry 3 (two clocks) and item5 is entry 4 (three clocks).
	 */
	private LinearLayout item1 = null;
	private LinearLayout item2 = null;
	private LinearLayout item3 = null;
	private LinearLayout item4 = null;
	private LinearLayout item5 = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_alarmclock);
		mContext = this;
		
		item1 = (LinearLayout) findViewById(R.id.alarmclock_header_item_one);
		item2 = (LinearLayout) findViewById(R.id.alarmclock_header_item_two);
		item3 = (LinearLayout) findViewById(R.id.alarmclock_header_item_three);
		item4 = (LinearLayout) findViewById(R.id.alarmclock_header_item_four);
		item5 = (LinearLayout) findViewById(R.id.alarmclock_header_item_five);
		
		// Only groups two to five get per-category switch backgrounds here; item1's sub-row
		// checkboxes keep whatever the layout gives them.
		item2.findViewById(R.id.header_alm_bottom).findViewById(R.id.cb_alarm_clock).setBackgroundResource(R.drawable.switch_hapid_clock_selector);
		item3.findViewById(R.id.header_alm_bottom).findViewById(R.id.cb_alarm_clock).setBackgroundResource(R.drawable.switch_sport_clock_selector);
		item4.findViewById(R.id.header_alm_item2_item).findViewById(R.id.cb_alarm_clock).setBackgroundResource(R.drawable.switch_walk_clock_selector);
		item4.findViewById(R.id.header_alm_item2_subitem).findViewById(R.id.cb_alarm_clock).setBackgroundResource(R.drawable.switch_walk_clock_selector);
		item5.findViewById(R.id.header_alm_item3_item).findViewById(R.id.cb_alarm_clock).setBackgroundResource(R.drawable.switch_eat_clock_selector);
		item5.findViewById(R.id.header_alm_item3_subitem).findViewById(R.id.cb_alarm_clock).setBackgroundResource(R.drawable.switch_eat_clock_selector);
		item5.findViewById(R.id.header_alm_item3_subitem_one).findViewById(R.id.cb_alarm_clock).setBackgroundResource(R.drawable.switch_eat_clock_selector);
		
		// The back arrow is the only view that routes to this class's onClick.
		ImageView backImageView = (ImageView) findViewById(R.id.iv_back);
		backImageView.setOnClickListener(this);
	}

	/**
	 * Starts this screen with an explicit intent and no extra flags, so callers should pass an
	 * Activity context rather than an application context.
	 */
	public static void LaunchSelf(Context context){
		Intent intent = new Intent();
		intent.setClass(context, AlarmClockActivity.class);
		context.startActivity(intent);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Rebinding on every resume makes changes saved in the detail screen appear when the user
		// returns to this list.
		initViewData();
	}
	
	@Override
	protected void onStop() {
		// All edits made by setAlarmValue live only in the shared in-memory DataAlarmClock until
		// the save below.
		super.onStop();
		
		// 关闭后，保存数据
		ToolsDataManager.getInstance().SaveEx();
		
		// 设置完成，发送广播
		Intent intent = new Intent("soltelor_broadcast_action_alarm_set");
		// The broadcast goes out on every stop, whether or not any switch was changed.
		mContext.sendBroadcast(intent);
	}

	@Override
    protected void onDestroy() {
        super.onDestroy();
    }

	@Override
	public void onClick(View v) {
		// Only iv_back is registered with this listener, so other ids fall through to default and
		// do nothing.
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		default:
			break;
		}
	}

    /**
     * Walks the view tree depth-first and detaches the check listener from every CompoundButton it
     * reaches, so a later setChecked triggers no stored write, no cascade and no statistics.
     */
    private static void clearCheckListeners(View v){
    	if(v instanceof CompoundButton){
    		((CompoundButton) v).setOnCheckedChangeListener(null);
    	}else if(v instanceof ViewGroup){
    		ViewGroup g = (ViewGroup) v;
    		for(int i = 0; i < g.getChildCount(); i++){
    			clearCheckListeners(g.getChildAt(i));
    		}
    	}
    }

    /**
     * Each block below runs only when mAlarmClockList has more entries than its index. For
     * example, with three entries only item1 to item3 are filled, while item4 and item5 keep their
     * layout state and, after the clearing below, have no check listeners.
     */
    private void initViewData(){
    	// Clearing must come first: otherwise listeners left from the previous resume would fire
    	// on the setChecked calls below and write the stored values back.
    	clearCheckListeners(item1);
    	clearCheckListeners(item2);
    	clearCheckListeners(item3);
    	clearCheckListeners(item4);
    	clearCheckListeners(item5);
    	// When this is null, every block is skipped and the screen shows only layout defaults.
    	DataAlarmClock da = ToolsDataManager.getInstance().getDataAlarmClock();
    	
    	// The master switch im_weight1 takes its title and on/off from the weight_measure_1 map.
    	// The sub-row cb_clock is clock 0 of entry 0, and the second sub-row cb_clock1 is clock 1
    	// (type weight_measure_2).
    	if(da != null && da.mAlarmClockList.size() > 0){	// 每日记体重
    		// each_day_weight
    		Map<HConst.SolteLor_Alarm_Value_Field, String> map_weight1 = getSettingValue(HConst.SolteLor_Broadcast_Alarm_Type_weight_measure_1);
    		TextView tv_weight1 = (TextView) item1.findViewById(R.id.header_title_alarm_title_text);
    		tv_weight1.setText(map_weight1.get(HConst.SolteLor_Alarm_Value_Field.Alarm_Value_Field_Title));
    		// String.valueOf(true) is "true", so a null or any other stored text reads as off.
    		boolean on_off_weitht1 = String.valueOf(true).equals(map_weight1.get(HConst.SolteLor_Alarm_Value_Field.Alarm_Value_Field_Switch));
    		final CheckBox im_weight1 = (CheckBox) item1.findViewById(R.id.header_title_alarm_switch);
    		// On every call, stored state is applied before any listener below is attached.
    		// Filling the screen then writes nothing back and counts no statistics.
    		im_weight1.setChecked(on_off_weitht1);
    		boolean subSwitch = String.valueOf(true).equals(map_weight1.get(HConst.SolteLor_Alarm_Value_Field.Alarm_Value_Field_Subswitch));
    		RelativeLayout subItem = (RelativeLayout) item1.findViewById(R.id.header_alm_item2_item);
    		final CheckBox cb_clock = (CheckBox) subItem.findViewById(R.id.cb_alarm_clock);
    		cb_clock.setChecked(subSwitch);
    		TextView tv_time = (TextView) subItem.findViewById(R.id.tv_alarm_time);
    		tv_time.setText(map_weight1.get(HConst.SolteLor_Alarm_Value_Field.Alarm_Value_Field_Time));
    		TextView tv_day = (TextView) subItem.findViewById(R.id.tv_alarm_day);
    		// getLoopText needs seven "|"-separated fields; the default "1|1|1|1|1|1|1" from
    		// getSettingValue shows as 每天.
    		tv_day.setText(getLoopText(map_weight1.get(HConst.SolteLor_Alarm_Value_Field.Alarm_Value_Field_Loop)));
    		
    		RelativeLayout subField = (RelativeLayout) subItem.findViewById(R.id.header_alarm_subitem_touch_field);
    		// Each touch field opens the detail screen with the type of its own clock, here
    		// weight_measure_1.
    		subField.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					startToDetailAlarmActivity(mContext, HConst.SolteLor_Broadcast_Alarm_Type_weight_measure_1);
				}
			});

    		Map<HConst.SolteLor_Alarm_Value_Field, String> map_weight2 = getSettingValue(HConst.SolteLor_Broadcast_Alarm_Type_weight_measure_2);
    		subSwitch = String.valueOf(true).equals(map_weight2.get(HConst.SolteLor_Alarm_Value_Field.Alarm_Value_Field_Subswitch));
    		RelativeLayout subItem1 = (RelativeLayout) item1.findViewById(R.id.header_alm_item2_subitem);
    		final CheckBox cb_clock1 = (CheckBox) subItem1.findViewById(R.id.cb_alarm_clock);
    		cb_clock1.setChecked(subSwitch);
    		// Stores the sub-switch first, then moves the master only when both sub-switches now
    		// agree and differ from it. For example, with the master on and cb_clock1 off, turning
    		// cb_clock off sets the master off. If cb_clock1 were on, the master would stay on.
    		cb_clock.setOnCheckedChangeListener(new OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					setAlarmValue(mContext,
							HConst.SolteLor_Broadcast_Alarm_Type_weight_measure_1,
							HConst.SolteLor_Alarm_Value_Field.Alarm_Value_Field_Subswitch,
							String.valueOf(isChecked));
					
					if(isChecked == cb_clock1.isChecked()
							&& isChecked != im_weight1.isChecked()){
						im_weight1.setChecked(isChecked);
					}
					
					// Every turn-off is counted here, on top of the toolClockSetting count that
					// setAlarmValue makes on each call.
					if(isChecked == false){
						Staticstics.toolClockTurnOff(getApplicationContext());
					}
				}
			});
    		
    		// Mirror of the rule above for the second weight clock; it checks cb_clock as the
    		// other sub-switch.
    		cb_clock1.setOnCheckedChangeListener(new OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					setAlarmValue(mContext,
							HConst.SolteLor_Broadcast_Alarm_Type_weight_measure_2,
							HConst.SolteLor_Alarm_Value_Field.Alarm_Value_Field_Subswitch,
							String.valueOf(isChecked));

					if(isChecked == cb_clock.isChecked()
							&& isChecked != im_weight1.isChecked()){
						im_weight1.setChecked(isChecked);
					}
					
					if(isChecked == false){
						Staticstics.toolClockTurnOff(getApplicationContext());
					}
				}
			});
    		
    		// each_day_weight
    		TextView tv_time1 = (TextView) subItem1.findViewById(R.id.tv_alarm_time);
    		tv_time1.setText(map_weight2.get(HConst.SolteLor_Alarm_Value_Field.Alarm_Value_Field_Time));
    		TextView tv_day1 = (TextView) subItem1.findViewById(R.id.tv_alarm_day);
    		tv_day1.setText(getLoopText(map_weight2.get(HConst.SolteLor_Alarm_Value_Field.Alarm_Value_Field_Loop)));
    		
    		RelativeLayout subField1 = (RelativeLayout) subItem1.findViewById(R.id.header_alarm_subitem_touch_field);
    		subField1.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					startToDetailAlarmActivity(mContext, HConst.SolteLor_Broadcast_Alarm_Type_weight_measure_2);
				}
			});

    		// 总开关
    		im_weight1.setOnCheckedChangeListener(new OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					setAlarmValue(mContext,
							HConst.SolteLor_Broadcast_Alarm_Type_weight_measure_1,
							HConst.SolteLor_Alarm_Value_Field.Alarm_Value_Field_Switch,
							String.valueOf(isChecked));
					setAlarmValue(mContext,
							HConst.SolteLor_Broadcast_Alarm_Type_weight_measure_2,
							HConst.SolteLor_Alarm_Value_Field.Alarm_Value_Field_Switch,
							String.valueOf(isChecked));
					// The master pushes its value down to each sub-switch that differs; the
					// inequality check limits calls to sub-switches that actually change.
					if(isChecked != cb_clock.isChecked()){
						cb_clock.setChecked(isChecked);
					}
					if(isChecked != cb_clock1.isChecked()){
						cb_clock1.setChecked(isChecked);
					}
					
					if(isChecked == false){
						Staticstics.toolClockTurnOff(getApplicationContext());
					}
				}
			});
    	}

    	// Entry 1 has one sub-switch, so the master simply follows it rather than waiting for
    	// agreement.
    	if(da != null && da.mAlarmClockList.size() > 1){
    		Map<HConst.SolteLor_Alarm_Value_Field, String> map = getSettingValue(HConst.SolteLor_Broadcast_Alarm_Type_habits_to_improve);
    		
    		TextView tv = (TextView) item2.findViewById(R.id.header_title_alarm_title_text);
    		tv.setText(map.get(HConst.SolteLor_Alarm_Value_Field.Alarm_Value_Field_Title));
    		boolean on_off = String.valueOf(true).equals(map.get(HConst.SolteLor_Alarm_Value_Field.Alarm_Value_Field_Switch));
    		final CheckBox im = (CheckBox) item2.findViewById(R.id.header_title_alarm_switch);
    		im.setChecked(on_off);
    		boolean subSwitch = String.valueOf(true).equals(map.get(HConst.SolteLor_Alarm_Value_Field.Alarm_Value_Field_Subswitch));
    		// Looked up directly under item2, so it takes the first cb_alarm_clock found in that
    		// group.
    		final CheckBox cb_clock = (CheckBox) item2.findViewById(R.id.cb_alarm_clock);
    		cb_clock.setChecked(subSwitch);
    		cb_clock.setOnCheckedChangeListener(new OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					setAlarmValue(mContext,
							HConst.SolteLor_Broadcast_Alarm_Type_habits_to_improve,
							HConst.SolteLor_Alarm_Value_Field.Alarm_Value_Field_Subswitch,
							String.valueOf(isChecked));
					
					// This fires the master's listener once it is attached, which stores Switch
					// and finds cb_clock already matching, so the change does not bounce back.
					im.setChecked(isChecked);
					
					if(isChecked == false){
						Staticstics.toolClockTurnOff(getApplicationContext());
					}
				}
			});
    		
    		TextView tv_time = (TextView) item2.findViewById(R.id.tv_alarm_time);
    		tv_time.setText(map.get(HConst.SolteLor_Alarm_Value_Field.Alarm_Value_Field_Time));
    		TextView tv_day = (TextView) item2.findViewById(R.id.tv_alarm_day);
    		tv_day.setText(getLoopText(map.get(HConst.SolteLor_Alarm_Value_Field.Alarm_Value_Field_Loop)));
    		RelativeLayout subField = (RelativeLayout) item2.findViewById(R.id.header_alarm_subitem_touch_field);
    		subField.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					startToDetailAlarmActivity(mContext, HConst.SolteLor_Broadcast_Alarm_Type_habits_to_improve);
				}
			});
    		
    		im.setOnCheckedChangeListener(new OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					setAlarmValue(mContext,
							HConst.SolteLor_Broadcast_Alarm_Type_habits_to_improve,
							HConst.SolteLor_Alarm_Value_Field.Alarm_Value_Field_Switch,
							String.valueOf(isChecked));
					if(isChecked != cb_clock.isChecked()){
						cb_clock.setChecked(isChecked);
					}
					
					if(isChecked == false){
						Staticstics.toolClockTurnOff(getApplicationContext());
					}
				}
			});
    	}

    	// Entry 2 follows the same one-sub-switch pattern as the block for entry 1.
    	if(da != null && da.mAlarmClockList.size() > 2){	// 运动提醒
    		Map<HConst.SolteLor_Alarm_Value_Field, String> map = getSettingValue(HConst.SolteLor_Broadcast_Alarm_Type_aerobic_exercise);
    		
    		TextView tv = (TextView) item3.findViewById(R.id.header_title_alarm_title_text);
    		tv.setText(map.get(HConst.SolteLor_Alarm_Value_Field.Alarm_Value_Field_Title));
    		boolean on_off = String.valueOf(true).equals(map.get(HConst.SolteLor_Alarm_Value_Field.Alarm_Value_Field_Switch));
    		final CheckBox im = (CheckBox) item3.findViewById(R.id.header_title_alarm_switch);
    		im.setChecked(on_off);
    		boolean subSwitch = String.valueOf(true).equals(map.get(HConst.SolteLor_Alarm_Value_Field.Alarm_Value_Field_Subswitch));
    		final CheckBox cb_clock = (CheckBox) item3.findViewById(R.id.cb_alarm_clock);
    		cb_clock.setChecked(subSwitch);
    		cb_clock.setOnCheckedChangeListener(new OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					setAlarmValue(mContext,
							HConst.SolteLor_Broadcast_Alarm_Type_aerobic_exercise,
							HConst.SolteLor_Alarm_Value_Field.Alarm_Value_Field_Subswitch,
							String.valueOf(isChecked));
					
					im.setChecked(isChecked);
					
					if(isChecked == false){
						Staticstics.toolClockTurnOff(getApplicationContext());
					}
				}
			});
    		
    		TextView tv_time = (TextView) item3.findViewById(R.id.tv_alarm_time);
    		tv_time.setText(map.get(HConst.SolteLor_Alarm_Value_Field.Alarm_Value_Field_Time));
    		TextView tv_day = (TextView) item3.findViewById(R.id.tv_alarm_day);
    		tv_day.setText(getLoopText(map.get(HConst.SolteLor_Alarm_Value_Field.Alarm_Value_Field_Loop)));
    		RelativeLayout subField = (RelativeLayout) item3.findViewById(R.id.header_alarm_subitem_touch_field);
    		subField.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					startToDetailAlarmActivity(mContext, HConst.SolteLor_Broadcast_Alarm_Type_aerobic_exercise);
				}
			});
    		
    		im.setOnCheckedChangeListener(new OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					setAlarmValue(mContext,
							HConst.SolteLor_Broadcast_Alarm_Type_aerobic_exercise,
							HConst.SolteLor_Alarm_Value_Field.Alarm_Value_Field_Switch,
							String.valueOf(isChecked));
					if(isChecked != cb_clock.isChecked()){
						cb_clock.setChecked(isChecked);
					}
					
					if(isChecked == false){
						Staticstics.toolClockTurnOff(getApplicationContext());
					}
				}
			});
    	}
    	
    	// Entry 3 follows the two-clock agreement rule of the weight block. walk_after_meal_1 and
    	// walk_after_meal_2 both resolve to entry 3, so the master's Switch writes land on the
    	// same mOnoff.
    	if(da != null && da.mAlarmClockList.size() > 3){	// 步行提醒
    		Map<HConst.SolteLor_Alarm_Value_Field, String> map = getSettingValue(HConst.SolteLor_Broadcast_Alarm_Type_walk_after_meal_1);
    		TextView tv = (TextView) item4.findViewById(R.id.header_title_alarm_title_text);
    		tv.setText(map.get(HConst.SolteLor_Alarm_Value_Field.Alarm_Value_Field_Title));
    		boolean on_off = String.valueOf(true).equals(map.get(HConst.SolteLor_Alarm_Value_Field.Alarm_Value_Field_Switch));
    		final CheckBox im = (CheckBox) item4.findViewById(R.id.header_title_alarm_switch);
    		im.setChecked(on_off);
    		boolean subSwitch = String.valueOf(true).equals(map.get(HConst.SolteLor_Alarm_Value_Field.Alarm_Value_Field_Subswitch));
    		RelativeLayout subItem = (RelativeLayout) item4.findViewById(R.id.header_alm_item2_item);
    		final CheckBox cb_clock = (CheckBox) subItem.findViewById(R.id.cb_alarm_clock);
    		cb_clock.setChecked(subSwitch);

    		TextView tv_time = (TextView) subItem.findViewById(R.id.tv_alarm_time);
    		tv_time.setText(map.get(HConst.SolteLor_Alarm_Value_Field.Alarm_Value_Field_Time));
    		TextView tv_day = (TextView) subItem.findViewById(R.id.tv_alarm_day);
    		tv_day.setText(getLoopText(map.get(HConst.SolteLor_Alarm_Value_Field.Alarm_Value_Field_Loop)));
    		RelativeLayout subField = (RelativeLayout) subItem.findViewById(R.id.header_alarm_subitem_touch_field);
    		subField.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					startToDetailAlarmActivity(mContext, HConst.SolteLor_Broadcast_Alarm_Type_walk_after_meal_1);
				}
			});
    		
    		Map<HConst.SolteLor_Alarm_Value_Field, String> map1 = getSettingValue(HConst.SolteLor_Broadcast_Alarm_Type_walk_after_meal_2);
    		subSwitch = String.valueOf(true).equals(map1.get(HConst.SolteLor_Alarm_Value_Field.Alarm_Value_Field_Subswitch));
    		RelativeLayout subItem1 = (RelativeLayout) item4.findViewById(R.id.header_alm_item2_subitem);
    		final CheckBox cb_clock1 = (CheckBox) subItem1.findViewById(R.id.cb_alarm_clock);
    		cb_clock1.setChecked(subSwitch);
    		// The sub-switch listeners are attached only after both sub checkboxes are set from
    		// storage, so the initial setChecked calls store nothing.
    		cb_clock.setOnCheckedChangeListener(new OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					setAlarmValue(mContext,
							HConst.SolteLor_Broadcast_Alarm_Type_walk_after_meal_1,
							HConst.SolteLor_Alarm_Value_Field.Alarm_Value_Field_Subswitch,
							String.valueOf(isChecked));

					// The master changes only when cb_clock1 agrees with the new value and the
					// master differs, as in the weight group.
					if(isChecked == cb_clock1.isChecked()
							&& isChecked != im.isChecked()){
						im.setChecked(isChecked);
					}
					
					if(isChecked == false){
						Staticstics.toolClockTurnOff(getApplicationContext());
					}
				}
			});
    		
    		cb_clock1.setOnCheckedChangeListener(new OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					setAlarmValue(mContext,
							HConst.SolteLor_Broadcast_Alarm_Type_walk_after_meal_2,
							HConst.SolteLor_Alarm_Value_Field.Alarm_Value_Field_Subswitch,
							String.valueOf(isChecked));
					if(isChecked == cb_clock.isChecked()
							&& isChecked != im.isChecked()){
						im.setChecked(isChecked);
					}
					
					if(isChecked == false){
						Staticstics.toolClockTurnOff(getApplicationContext());
					}
				}
			});
    		
    		TextView tv_time1 = (TextView) subItem1.findViewById(R.id.tv_alarm_time);
    		tv_time1.setText(map1.get(HConst.SolteLor_Alarm_Value_Field.Alarm_Value_Field_Time));
    		TextView tv_day1 = (TextView) subItem1.findViewById(R.id.tv_alarm_day);
    		tv_day1.setText(getLoopText(map1.get(HConst.SolteLor_Alarm_Value_Field.Alarm_Value_Field_Loop)));
    		RelativeLayout subField1 = (RelativeLayout) subItem1.findViewById(R.id.header_alarm_subitem_touch_field);
    		subField1.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					startToDetailAlarmActivity(mContext, HConst.SolteLor_Broadcast_Alarm_Type_walk_after_meal_2);
				}
			});
    		
    		// The master writes Switch to both walk types, then pushes its value to each differing
    		// sub-switch; those sub listeners find the master already matching and leave it alone.
    		im.setOnCheckedChangeListener(new OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					setAlarmValue(mContext,
							HConst.SolteLor_Broadcast_Alarm_Type_walk_after_meal_1,
							HConst.SolteLor_Alarm_Value_Field.Alarm_Value_Field_Switch,
							String.valueOf(isChecked));

					setAlarmValue(mContext,
							HConst.SolteLor_Broadcast_Alarm_Type_walk_after_meal_2,
							HConst.SolteLor_Alarm_Value_Field.Alarm_Value_Field_Switch,
							String.valueOf(isChecked));
					
					if(isChecked != cb_clock.isChecked()){
						cb_clock.setChecked(isChecked);
					}
					if(isChecked != cb_clock1.isChecked()){
						cb_clock1.setChecked(isChecked);
					}
					
					if(isChecked == false){
						Staticstics.toolClockTurnOff(getApplicationContext());
					}
				}
			});
    	}

    	// Entry 4 has three sub-switches (three_meal_1 to three_meal_3), all read from the same
    	// entry, so the master's stored on/off is shared by all three.
    	if(da != null && da.mAlarmClockList.size() > 4){	// 饮食提醒
    		Map<HConst.SolteLor_Alarm_Value_Field, String> map = getSettingValue(HConst.SolteLor_Broadcast_Alarm_Type_three_meal_1);
    		
    		TextView tv = (TextView) item5.findViewById(R.id.header_title_alarm_title_text);
    		tv.setText(map.get(HConst.SolteLor_Alarm_Value_Field.Alarm_Value_Field_Title));
    		boolean on_off = String.valueOf(true).equals(map.get(HConst.SolteLor_Alarm_Value_Field.Alarm_Value_Field_Switch));
    		final CheckBox im = (CheckBox) item5.findViewById(R.id.header_title_alarm_switch);
    		im.setChecked(on_off);
    		
    		RelativeLayout subItem = (RelativeLayout) item5.findViewById(R.id.header_alm_item3_item);
    		boolean subSwitch = String.valueOf(true).equals(map.get(HConst.SolteLor_Alarm_Value_Field.Alarm_Value_Field_Subswitch));
    		final CheckBox cb_clock = (CheckBox) subItem.findViewById(R.id.cb_alarm_clock);
    		cb_clock.setChecked(subSwitch);
    		TextView tv_time = (TextView) subItem.findViewById(R.id.tv_alarm_time);
    		tv_time.setText(map.get(HConst.SolteLor_Alarm_Value_Field.Alarm_Value_Field_Time));
    		TextView tv_day = (TextView) subItem.findViewById(R.id.tv_alarm_day);
    		tv_day.setText(getLoopText(map.get(HConst.SolteLor_Alarm_Value_Field.Alarm_Value_Field_Loop)));
    		RelativeLayout subField = (RelativeLayout) subItem.findViewById(R.id.header_alarm_subitem_touch_field);
    		subField.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					startToDetailAlarmActivity(mContext, HConst.SolteLor_Broadcast_Alarm_Type_three_meal_1);
				}
			});

    		Map<HConst.SolteLor_Alarm_Value_Field, String> map1 = getSettingValue(HConst.SolteLor_Broadcast_Alarm_Type_three_meal_2);
    		subSwitch = String.valueOf(true).equals(map1.get(HConst.SolteLor_Alarm_Value_Field.Alarm_Value_Field_Subswitch));
    		RelativeLayout subItem1 = (RelativeLayout) item5.findViewById(R.id.header_alm_item3_subitem);
    		final CheckBox cb_clock1 = (CheckBox) subItem1.findViewById(R.id.cb_alarm_clock);
    		cb_clock1.setChecked(subSwitch);
    		TextView tv_time1 = (TextView) subItem1.findViewById(R.id.tv_alarm_time);
    		tv_time1.setText(map1.get(HConst.SolteLor_Alarm_Value_Field.Alarm_Value_Field_Time));
    		TextView tv_day1 = (TextView) subItem1.findViewById(R.id.tv_alarm_day);
    		tv_day1.setText(getLoopText(map1.get(HConst.SolteLor_Alarm_Value_Field.Alarm_Value_Field_Loop)));
    		RelativeLayout subField1 = (RelativeLayout) subItem1.findViewById(R.id.header_alarm_subitem_touch_field);
    		subField1.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					startToDetailAlarmActivity(mContext, HConst.SolteLor_Broadcast_Alarm_Type_three_meal_2);
				}
			});
    		
    		Map<HConst.SolteLor_Alarm_Value_Field, String> map2 = getSettingValue(HConst.SolteLor_Broadcast_Alarm_Type_three_meal_3);
    		subSwitch = String.valueOf(true).equals(map2.get(HConst.SolteLor_Alarm_Value_Field.Alarm_Value_Field_Subswitch));
    		RelativeLayout subItem2 = (RelativeLayout) item5.findViewById(R.id.header_alm_item3_subitem_one);
    		final CheckBox cb_clock2 = (CheckBox) subItem2.findViewById(R.id.cb_alarm_clock);
    		cb_clock2.setChecked(subSwitch);
    		// For the master to move, all three sub-switches must agree with the new value.
    		cb_clock.setOnCheckedChangeListener(new OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					setAlarmValue(mContext,
							HConst.SolteLor_Broadcast_Alarm_Type_three_meal_1,
							HConst.SolteLor_Alarm_Value_Field.Alarm_Value_Field_Subswitch,
							String.valueOf(isChecked));
					// Example: with the subs on, on, off and the master off, turning the third one
					// on makes all three on, so the master turns on. Turning any single one off
					// from all on leaves the master on, because the other two still differ from
					// the new value.
					if(isChecked 
							&& cb_clock1.isChecked()
							&& cb_clock2.isChecked()
							&& isChecked != im.isChecked()){
						im.setChecked(isChecked);
					}else if(!isChecked
							&& !cb_clock1.isChecked()
							&& !cb_clock2.isChecked()
							&& isChecked != im.isChecked()){
						im.setChecked(isChecked);
					}
					
					if(isChecked == false){
						Staticstics.toolClockTurnOff(getApplicationContext());
					}
				}
			});
    		// Same all-agree rule, with cb_clock and cb_clock2 as the other two sub-switches.
    		cb_clock1.setOnCheckedChangeListener(new OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					setAlarmValue(mContext,
							HConst.SolteLor_Broadcast_Alarm_Type_three_meal_2,
							HConst.SolteLor_Alarm_Value_Field.Alarm_Value_Field_Subswitch,
							String.valueOf(isChecked));
					if(isChecked 
							&& cb_clock.isChecked()
							&& cb_clock2.isChecked()
							&& isChecked != im.isChecked()){
						im.setChecked(isChecked);
					}else if(!isChecked
							&& !cb_clock.isChecked()
							&& !cb_clock2.isChecked()
							&& isChecked != im.isChecked()){
						im.setChecked(isChecked);
					}
					
					if(isChecked == false){
						Staticstics.toolClockTurnOff(getApplicationContext());
					}
				}
			});
    		// Same all-agree rule, with cb_clock and cb_clock1 as the other two sub-switches.
    		cb_clock2.setOnCheckedChangeListener(new OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					setAlarmValue(mContext,
							HConst.SolteLor_Broadcast_Alarm_Type_three_meal_3,
							HConst.SolteLor_Alarm_Value_Field.Alarm_Value_Field_Subswitch,
							String.valueOf(isChecked));
					if(isChecked 
							&& cb_clock.isChecked()
							&& cb_clock1.isChecked()
							&& isChecked != im.isChecked()){
						im.setChecked(isChecked);
					}else if(!isChecked
							&& !cb_clock.isChecked()
							&& !cb_clock1.isChecked()
							&& isChecked != im.isChecked()){
						im.setChecked(isChecked);
					}
					
					if(isChecked == false){
						Staticstics.toolClockTurnOff(getApplicationContext());
					}
				}
			});
    		
    		TextView tv_time2 = (TextView) subItem2.findViewById(R.id.tv_alarm_time);
    		tv_time2.setText(map2.get(HConst.SolteLor_Alarm_Value_Field.Alarm_Value_Field_Time));
    		TextView tv_day2 = (TextView) subItem2.findViewById(R.id.tv_alarm_day);
    		tv_day2.setText(getLoopText(map2.get(HConst.SolteLor_Alarm_Value_Field.Alarm_Value_Field_Loop)));
    		RelativeLayout subField2 = (RelativeLayout) subItem2.findViewById(R.id.header_alarm_subitem_touch_field);
    		subField2.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					startToDetailAlarmActivity(mContext, HConst.SolteLor_Broadcast_Alarm_Type_three_meal_3);
				}
			});
    		
    		// The three Switch writes all hit entry 4's mOnoff. The pushes below then fire each
    		// differing sub listener, which sees the master already equal to its value and does
    		// not change it again.
    		im.setOnCheckedChangeListener(new OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					setAlarmValue(mContext,
							HConst.SolteLor_Broadcast_Alarm_Type_three_meal_1,
							HConst.SolteLor_Alarm_Value_Field.Alarm_Value_Field_Switch,
							String.valueOf(isChecked));

					setAlarmValue(mContext,
							HConst.SolteLor_Broadcast_Alarm_Type_three_meal_2,
							HConst.SolteLor_Alarm_Value_Field.Alarm_Value_Field_Switch,
							String.valueOf(isChecked));

					setAlarmValue(mContext,
							HConst.SolteLor_Broadcast_Alarm_Type_three_meal_3,
							HConst.SolteLor_Alarm_Value_Field.Alarm_Value_Field_Switch,
							String.valueOf(isChecked));
					
					if(isChecked != cb_clock.isChecked()){
						cb_clock.setChecked(isChecked);
					}
					if(isChecked != cb_clock1.isChecked()){
						cb_clock1.setChecked(isChecked);
					}
					if(isChecked != cb_clock2.isChecked()){
						cb_clock2.setChecked(isChecked);
					}
					
					if(isChecked == false){
						Staticstics.toolClockTurnOff(getApplicationContext());
					}
				}
			});
    	}
    }
    
    /////////////////////////////////////////////////////////////////////////////////
    private static void startToDetailAlarmActivity(Context context, int type){
    	// The type constant travels under the extra key "soltelor_broadcast_alarm_type"; the same
    	// constants select the entry and clock in getSettingValue and setAlarmValue.
    	Intent intent = new Intent(context, AlarmClockActivityInstall.class);
    	intent.putExtra("soltelor_broadcast_alarm_type", type);
    	context.startActivity(intent);
    }
    
    /////////////////////////////////////////////////////////////////////////////////
    public static Map<HConst.SolteLor_Alarm_Value_Field, String> getSettingValue(int type){
    	// Returns a fresh map of seven fields for one type. It starts from defaults and overrides
    	// them from the stored entry and clock item that the type selects. A missing store only
    	// logs; the defaults are still returned.
    	DataAlarmClock da = ToolsDataManager.getInstance().getDataAlarmClock();
    	if(da == null || da.mAlarmClockList.size() == 0){
    		Log.e("Tag", "DataAlarmClock null, err~");
    	}

    	// These defaults stay whenever no entry or clock matches, as with an unknown type, a
    	// missing store or too few entries.
    	String title = "体重测量提示";
    	String time = "08:30";
    	String loop = "1|1|1|1|1|1|1";
    	String on_off = String.valueOf(true);
    	String ring = "";
		String vibrate = String.valueOf(true);
		String subSwitch = String.valueOf(true);
    	DataAlarmClock.AlarmClockItem alarmClockItem = null;
    	DataAlarmClock.ClockItem clockItem = null;
    	
    	// Type to position: weight_measure_1 is (0,0), weight_measure_2 is (0,1), habits is (1,0),
    	// aerobic is (2,0), walk 1 and 2 are (3,0) and (3,1), three_meal 1 to 3 are (4,0 to 2) and
    	// today_yoga 1 to 3 are (5,0 to 2). Only weight_measure_2 checks the clock count; every
    	// other case expects the entry to hold enough clock items, because get on a shorter list
    	// throws.
    	switch (type) {
		case HConst.SolteLor_Broadcast_Alarm_Type_weight_measure_1:{	// 每日记体重
			if(da != null && da.mAlarmClockList.size() > 0){
				alarmClockItem = da.mAlarmClockList.get(0);
				clockItem = alarmClockItem.mClockItems.get(0);
			}
			}
			break;
		case HConst.SolteLor_Broadcast_Alarm_Type_habits_to_improve:{
			if(da != null && da.mAlarmClockList.size() > 1){
				alarmClockItem = da.mAlarmClockList.get(1);
				clockItem = alarmClockItem.mClockItems.get(0);
			}
			}
			break;
		case HConst.SolteLor_Broadcast_Alarm_Type_aerobic_exercise:{	// 运动提醒
			if(da != null && da.mAlarmClockList.size() > 2){
				alarmClockItem = da.mAlarmClockList.get(2);
				clockItem = alarmClockItem.mClockItems.get(0);
			}
			}
			break;
		case HConst.SolteLor_Broadcast_Alarm_Type_walk_after_meal_1:{	// 步行提醒
			if(da != null && da.mAlarmClockList.size() > 3){
				alarmClockItem = da.mAlarmClockList.get(3);
				clockItem = alarmClockItem.mClockItems.get(0);
			}
			}
			break;
		case HConst.SolteLor_Broadcast_Alarm_Type_walk_after_meal_2:{
			if(da != null && da.mAlarmClockList.size() > 3){
				alarmClockItem = da.mAlarmClockList.get(3);
				clockItem = alarmClockItem.mClockItems.get(1);
			}
			}
			break;
		case HConst.SolteLor_Broadcast_Alarm_Type_three_meal_1:{	// 饮食提醒
			if(da != null && da.mAlarmClockList.size() > 4){
				alarmClockItem = da.mAlarmClockList.get(4);
				clockItem = alarmClockItem.mClockItems.get(0);
			}
			}
			break;
		case HConst.SolteLor_Broadcast_Alarm_Type_three_meal_2:{
			if(da != null && da.mAlarmClockList.size() > 4){
				alarmClockItem = da.mAlarmClockList.get(4);
				clockItem = alarmClockItem.mClockItems.get(1);
			}
			}
			break;
		case HConst.SolteLor_Broadcast_Alarm_Type_three_meal_3:{
			if(da != null && da.mAlarmClockList.size() > 4){
				alarmClockItem = da.mAlarmClockList.get(4);
				clockItem = alarmClockItem.mClockItems.get(2);
			}
			}
			break;
		case HConst.SolteLor_Broadcast_Alarm_Type_today_yoga_1:{
			if(da != null && da.mAlarmClockList.size() > 5){
				alarmClockItem = da.mAlarmClockList.get(5);
				clockItem = alarmClockItem.mClockItems.get(0);
			}
			}
			break;
		case HConst.SolteLor_Broadcast_Alarm_Type_today_yoga_2:{
			if(da != null && da.mAlarmClockList.size() > 5){
				alarmClockItem = da.mAlarmClockList.get(5);
				clockItem = alarmClockItem.mClockItems.get(1);
			}
			}
			break;
		case HConst.SolteLor_Broadcast_Alarm_Type_today_yoga_3:{
			if(da != null && da.mAlarmClockList.size() > 5){
				alarmClockItem = da.mAlarmClockList.get(5);
				clockItem = alarmClockItem.mClockItems.get(2);
			}
			}
			break;
		case HConst.SolteLor_Broadcast_Alarm_Type_weight_measure_2:{	// 每日记体重，第二个闹钟
			if(da != null && da.mAlarmClockList.size() > 0){
				alarmClockItem = da.mAlarmClockList.get(0);
				// When entry 0 has a single clock, title and Switch still come from entry 0, while
				// time, loop, ring, vibrate and Subswitch keep the defaults.
				if(alarmClockItem.mClockItems.size() > 1)
					clockItem = alarmClockItem.mClockItems.get(1);
			}
			}
			break;
		default:
			break;
		}
    	
    	// Title and Switch belong to the entry as a whole, while the other five fields belong to
    	// one clock, which is why Switch is shared across a group's rows.
    	if(alarmClockItem != null){
    		title = alarmClockItem.mTitle;
    		on_off = String.valueOf(alarmClockItem.mOnoff);
    	}
    	if(clockItem != null){
    		time = clockItem.mTime;
    		loop = clockItem.mLoop;
    		ring = clockItem.mRing;
    		vibrate = String.valueOf(clockItem.mVibrate);
    		subSwitch = String.valueOf(clockItem.mSwitch);
    	}
    	
    	// The map holds whatever the stored fields hold, so a null mTime or mLoop is returned as
    	// null and would fail in getLoopText.
    	Map<HConst.SolteLor_Alarm_Value_Field, String> valueMap = new HashMap<HConst.SolteLor_Alarm_Value_Field, String>(5);
    	valueMap.put(HConst.SolteLor_Alarm_Value_Field.Alarm_Value_Field_Title, title);
    	valueMap.put(HConst.SolteLor_Alarm_Value_Field.Alarm_Value_Field_Time, time);
    	valueMap.put(HConst.SolteLor_Alarm_Value_Field.Alarm_Value_Field_Loop, loop);
    	valueMap.put(HConst.SolteLor_Alarm_Value_Field.Alarm_Value_Field_Switch, on_off);
    	valueMap.put(HConst.SolteLor_Alarm_Value_Field.Alarm_Value_Field_Ring, ring);
    	valueMap.put(HConst.SolteLor_Alarm_Value_Field.Alarm_Value_Field_Vibrate, vibrate);
    	valueMap.put(HConst.SolteLor_Alarm_Value_Field.Alarm_Value_Field_Subswitch, subSwitch);
    	
		return valueMap;
    }
    
    /**
     * Changes the in-memory value of one field for one type, using the same type-to-position
     * mapping as getSettingValue; nothing is saved until SaveEx runs. If the type is unknown or
     * the entry is missing, the call changes nothing.
     */
    public static void setAlarmValue(Context context, int type, HConst.SolteLor_Alarm_Value_Field field, String value){
    	DataAlarmClock da = ToolsDataManager.getInstance().getDataAlarmClock();
    	
    	// The setting statistic is counted on every call, before the lookup and whether or not
    	// anything is written.
    	Staticstics.toolClockSetting(context);
    	
    	switch (type) {
		case HConst.SolteLor_Broadcast_Alarm_Type_weight_measure_1:{	// 每日记体重
			if(da != null && da.mAlarmClockList.size() > 0){
				DataAlarmClock.AlarmClockItem alarmClockItem = da.mAlarmClockList.get(0);
				DataAlarmClock.ClockItem clockItem = alarmClockItem.mClockItems.get(0);
				
				setAlarmValue(field, alarmClockItem, clockItem, value);
				
				if(HConst.SolteLor_Alarm_Value_Field.Alarm_Value_Field_Time == field){
					// pass
				}
			}
			}
			break;
		case HConst.SolteLor_Broadcast_Alarm_Type_habits_to_improve:{
			if(da != null && da.mAlarmClockList.size() > 1){
				DataAlarmClock.AlarmClockItem alarmClockItem = da.mAlarmClockList.get(1);
				DataAlarmClock.ClockItem clockItem = alarmClockItem.mClockItems.get(0);
				
				setAlarmValue(field, alarmClockItem, clockItem, value);
				
				if(HConst.SolteLor_Alarm_Value_Field.Alarm_Value_Field_Time == field){
					// pass
				}
			}
			}
			break;
		case HConst.SolteLor_Broadcast_Alarm_Type_aerobic_exercise:{	// 运动
			if(da != null && da.mAlarmClockList.size() > 2){
				DataAlarmClock.AlarmClockItem alarmClockItem = da.mAlarmClockList.get(2);
				DataAlarmClock.ClockItem clockItem = alarmClockItem.mClockItems.get(0);
				
				setAlarmValue(field, alarmClockItem, clockItem, value);
				
				if(HConst.SolteLor_Alarm_Value_Field.Alarm_Value_Field_Time == field){
					// pass
				}
			}
			}
			break;
		case HConst.SolteLor_Broadcast_Alarm_Type_walk_after_meal_1:{	// 步行1
			if(da != null && da.mAlarmClockList.size() > 3){
				DataAlarmClock.AlarmClockItem alarmClockItem = da.mAlarmClockList.get(3);
				DataAlarmClock.ClockItem clockItem = alarmClockItem.mClockItems.get(0);
				
				setAlarmValue(field, alarmClockItem, clockItem, value);
				
				if(HConst.SolteLor_Alarm_Value_Field.Alarm_Value_Field_Time == field){
					// pass
				}
			}
			}
			break;
		case HConst.SolteLor_Broadcast_Alarm_Type_walk_after_meal_2:{	// 步行2
			if(da != null && da.mAlarmClockList.size() > 3){
				DataAlarmClock.AlarmClockItem alarmClockItem = da.mAlarmClockList.get(3);
				DataAlarmClock.ClockItem clockItem = alarmClockItem.mClockItems.get(1);
				
				setAlarmValue(field, alarmClockItem, clockItem, value);
				
				if(HConst.SolteLor_Alarm_Value_Field.Alarm_Value_Field_Time == field){
					// pass
				}
			}
			}
			break;
		case HConst.SolteLor_Broadcast_Alarm_Type_three_meal_1:{	// 饮食1
			if(da != null && da.mAlarmClockList.size() > 4){
				DataAlarmClock.AlarmClockItem alarmClockItem = da.mAlarmClockList.get(4);
				DataAlarmClock.ClockItem clockItem = alarmClockItem.mClockItems.get(0);
				
				setAlarmValue(field, alarmClockItem, clockItem, value);
				
				if(HConst.SolteLor_Alarm_Value_Field.Alarm_Value_Field_Time == field){
					// pass
				}
			}
			}
			break;
		case HConst.SolteLor_Broadcast_Alarm_Type_three_meal_2:{	// 饮食2
			if(da != null && da.mAlarmClockList.size() > 4){
				DataAlarmClock.AlarmClockItem alarmClockItem = da.mAlarmClockList.get(4);
				DataAlarmClock.ClockItem clockItem = alarmClockItem.mClockItems.get(1);
				
				setAlarmValue(field, alarmClockItem, clockItem, value);
				
				if(HConst.SolteLor_Alarm_Value_Field.Alarm_Value_Field_Time == field){
					// pass
				}
			}
			}
			break;
		case HConst.SolteLor_Broadcast_Alarm_Type_three_meal_3:{	// 饮食3
			if(da != null && da.mAlarmClockList.size() > 4){
				DataAlarmClock.AlarmClockItem alarmClockItem = da.mAlarmClockList.get(4);
				DataAlarmClock.ClockItem clockItem = alarmClockItem.mClockItems.get(2);
				
				setAlarmValue(field, alarmClockItem, clockItem, value);
				
				if(HConst.SolteLor_Alarm_Value_Field.Alarm_Value_Field_Time == field){
					// pass
				}
			}
			}
			break;
		case HConst.SolteLor_Broadcast_Alarm_Type_today_yoga_1:{
			if(da != null && da.mAlarmClockList.size() > 5){
				DataAlarmClock.AlarmClockItem alarmClockItem = da.mAlarmClockList.get(5);
				DataAlarmClock.ClockItem clockItem = alarmClockItem.mClockItems.get(0);
				
				setAlarmValue(field, alarmClockItem, clockItem, value);
				
				if(HConst.SolteLor_Alarm_Value_Field.Alarm_Value_Field_Time == field){
					// pass
				}
			}
			}
			break;
		case HConst.SolteLor_Broadcast_Alarm_Type_today_yoga_2:{
			if(da != null && da.mAlarmClockList.size() > 5){
				DataAlarmClock.AlarmClockItem alarmClockItem = da.mAlarmClockList.get(5);
				DataAlarmClock.ClockItem clockItem = alarmClockItem.mClockItems.get(1);
				
				setAlarmValue(field, alarmClockItem, clockItem, value);
				
				if(HConst.SolteLor_Alarm_Value_Field.Alarm_Value_Field_Time == field){
					// pass
				}
			}
			}
			break;
		case HConst.SolteLor_Broadcast_Alarm_Type_today_yoga_3:{
			if(da != null && da.mAlarmClockList.size() > 5){
				DataAlarmClock.AlarmClockItem alarmClockItem = da.mAlarmClockList.get(5);
				DataAlarmClock.ClockItem clockItem = alarmClockItem.mClockItems.get(2);
				
				setAlarmValue(field, alarmClockItem, clockItem, value);
				
				if(HConst.SolteLor_Alarm_Value_Field.Alarm_Value_Field_Time == field){
					// pass
				}
			}
			}
			break;
		case HConst.SolteLor_Broadcast_Alarm_Type_weight_measure_2:{	// 每日记体重，第二个闹钟
			if(da != null && da.mAlarmClockList.size() > 0){
				DataAlarmClock.AlarmClockItem alarmClockItem = da.mAlarmClockList.get(0);
				// Unlike the other types, this one writes only when a second clock exists;
				// otherwise the call amounts to the statistic alone.
				if(alarmClockItem.mClockItems.size() > 1){
					DataAlarmClock.ClockItem clockItem = alarmClockItem.mClockItems.get(1);
					
					setAlarmValue(field, alarmClockItem, clockItem, value);
					
					if(HConst.SolteLor_Alarm_Value_Field.Alarm_Value_Field_Time == field){
						// pass
					}
				}
			}
			}
			break;
		default:
			break;
		}

    }
    
    /**
     * Routes Switch to the entry, so it affects every clock of that entry, and routes the other
     * fields to the single clock. Boolean fields become true only for the exact text "true". Title
     * has no case and falls to default, so it cannot be changed here.
     */
    private static void setAlarmValue(HConst.SolteLor_Alarm_Value_Field field, DataAlarmClock.AlarmClockItem alarmClockItem, DataAlarmClock.ClockItem clockItem, String value){
    	switch (field) {
		case Alarm_Value_Field_Time:
			clockItem.mTime = value;
			break;
		case Alarm_Value_Field_Switch:
			alarmClockItem.mOnoff =String.valueOf(true).equals(value);
			break;
		case Alarm_Value_Field_Loop:
			clockItem.mLoop = value;
			break;
		case Alarm_Value_Field_Ring:
			clockItem.mRing = value;
			break;
		case Alarm_Value_Field_Vibrate:
			clockItem.mVibrate = String.valueOf(true).equals(value);
			break;
		case Alarm_Value_Field_Subswitch:
			clockItem.mSwitch = String.valueOf(true).equals(value);
			break;
		default:
			break;
		}
    }
    
    // 将 "1|0|1|..." 形式的星期循环设置转为显示文字
    public static String getLoopText(String loop){
    	// Splits on a literal "|" (escaped because split takes a regex) into seven fields, read as
    	// Monday through Sunday. Only "0" means off; any other text counts as on. For example,
    	// "1|0|1|0|1|0|0" gives 周一三五, and all zeros give 周 alone. split drops trailing empty
    	// fields, so "1|1|1|1|1|1|" yields six fields and the seventh lookup throws, as does a
    	// null loop.
    	String text = "每天";
    	
    	boolean one = true;
		boolean two = true;
		boolean three = true;
		boolean four = true;
		boolean five = true;
		boolean six = true;
		boolean seven = true;
		
    	String[] loops = loop.split("\\|");
    	
    	if(loops[0].equals("0"))
    		one = false;
    	
    	if(loops[1].equals("0"))
    		two = false;

    	if(loops[2].equals("0"))
    		three = false;

    	if(loops[3].equals("0"))
    		four = false;

    	if(loops[4].equals("0"))
    		five = false;

    	if(loops[5].equals("0"))
    		six = false;

    	if(loops[6].equals("0"))
    		seven = false;

    	// All seven days on collapse to 每天 instead of listing every day.
    	if(one && two && three && four && five && six && seven){
    		text = "每天";
    	}else{
    		text = "周";
    		if(one) text += "一";
    		if(two) text += "二";
    		if(three) text += "三";
    		if(four) text += "四";
    		if(five) text += "五";
    		if(six) text += "六";
    		if(seven) text += "日";
    	}
    	
    	return text;
    }
}
