/*
 * Shows one day's energy balance: base consumption, exercise burned, food eaten and the remainder.
 * The user can step through earlier days one at a time. On creation it clears the shared static
 * record lists, resets the labels and asks the server for the calorie list for today. The callback
 * appends the entries to mCalArray, fills the labels for that date and parses today's JSON record
 * into the static sports and per-meal lists while summing their energies. Results from the sports
 * and diet screens replace the totals, and leaving the screen writes the lists back as JSON and
 * saves them if a total changed.
 */
package com.soltelor.app.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.TextView;

import com.soltelor.app.R;
import com.soltelor.app.model.data.tools.DataCalModel;
import com.soltelor.app.model.data.tools.DataFoodRecord;
import com.soltelor.app.model.data.tools.DataSportsRecord;
import com.soltelor.app.model.protocol.ProtocolCalListGet;
import com.soltelor.app.model.protocol.ProtocolCalListGet.CalListGetListener;
import com.soltelor.app.model.protocol.ProtocolSaveCal;
import com.soltelor.app.model.protocol.ProtocolSaveCal.SaveCalListener;
import com.soltelor.app.ui.base.BaseActivity;
import com.soltelor.app.utils.LogUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 记录
 */
public class ActivityEnergyCal extends BaseActivity implements OnClickListener {

	ImageView mReduceDateBtn, mAddDateBtn;
	DatePicker mDatePicker;
	TextView mDateTextView, mBaseConsumeText, mSportsConsumeText, mDietEnergyText, mRemainEnergyText;
	TextView mDateText;
	Button mSportRecordBtn, mDietRecordBtn;
	ImageView mReturnButton;

	boolean mbChanged = false;
	/**
	 * Totals stored on the server for today, captured by getTodayCalData; onBackPressed compares
	 * the current totals with these to decide whether to save.
	 */
	int mTodayDietEnergy = 0, mTodaySportsEnergy = 0;

	/**
	 * Working totals for the remaining-energy sum: getTodayCalData adds each parsed item's energy
	 * here, and onActivityResult overwrites them with values sent back by the record screens.
	 */
	int mBaseConsume = 0, mDietEnergy = 0, mSportsEnergy = 0;
	/**
	 * Static, so the lists outlive this instance; onCreate clears them, getTodayCalData fills them
	 * from today's record and onBackPressed serializes them. The "Add" lists are read and saved
	 * under their own keys, apart from the main meal lists.
	 */
	public static ArrayList<DataSportsRecord> sSportsArray = new ArrayList<DataSportsRecord>();
	public static ArrayList<DataFoodRecord> sBreakfastArray = new ArrayList<DataFoodRecord>(), sBreakfastAddArray = new ArrayList<DataFoodRecord>();
	public static ArrayList<DataFoodRecord> sLunchArray = new ArrayList<DataFoodRecord>(), sLunchAddArray = new ArrayList<DataFoodRecord>();
	public static ArrayList<DataFoodRecord> sSupperArray = new ArrayList<DataFoodRecord>(), sSupperAddArray = new ArrayList<DataFoodRecord>();

	/**
	 * mCalendar is the day on screen, mTodayCalendar the day the activity was created, and
	 * mLastCalendar the anchor of the last fetch, which addDate uses to decide when to fetch
	 * again.
	 */
	Calendar mCalendar = Calendar.getInstance(), mTodayCalendar = Calendar.getInstance(), mLastCalendar = Calendar.getInstance();

	/**
	 * Entries from every successful fetch are appended, so the list grows across fetches; lookups
	 * take the first entry whose date matches.
	 */
	ArrayList<DataCalModel> mCalArray = new ArrayList<DataCalModel>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_energy_cal);
		// Clearing first means getTodayCalData starts from empty lists; otherwise items left from
		// an earlier visit would be appended to and saved with today's record.
		sSportsArray.clear();
		sBreakfastArray.clear();
		sBreakfastAddArray.clear();
		sLunchArray.clear();
		sLunchAddArray.clear();
		sSupperArray.clear();
		sSupperAddArray.clear();
		// Views must be found before bindData attaches listeners and initCalData writes the
		// placeholder labels.
		initViews();
		bindData();
		initCalData();
		Calendar calendar = Calendar.getInstance();
		// Year-month-day with dashes, the same shape setCalData compares against each entry's date
		// field.
		SimpleDateFormat sd = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
		String date = sd.format(calendar.getTime());
		loadCalList(date);
	}

	/**
	 * Opens the screen without expecting a result, unlike the record screens, which are opened for
	 * a result from onClick.
	 */
	public static void LaunchSelf(Context context) {
		Intent intent = new Intent();
		intent.setClass(context, ActivityEnergyCal.class);
		context.startActivity(intent);
	}


	private void initViews() {
		mDatePicker = (DatePicker) findViewById(R.id.activity_energy_cal_date_picker);
		mDateText = (TextView) findViewById(R.id.activity_energy_cal_date_text);
		mSportRecordBtn = (Button) findViewById(R.id.activity_energy_cal_sport_add);
		mDietRecordBtn = (Button) findViewById(R.id.activity_energy_cal_diet_add);
		mDietEnergyText = (TextView) findViewById(R.id.activity_energy_cal_diet_energy);
		mRemainEnergyText = (TextView) findViewById(R.id.activity_energy_cal_remain);
		mReduceDateBtn = (ImageView) findViewById(R.id.activity_energy_cal_date_reduce);
		mAddDateBtn = (ImageView) findViewById(R.id.activity_energy_cal_date_add);
		mDateTextView = (TextView) findViewById(R.id.activity_energy_cal_date);
		mBaseConsumeText = (TextView) findViewById(R.id.activity_energy_cal_base_consume);
		mSportsConsumeText = (TextView) findViewById(R.id.activity_energy_cal_sport_consume);
		ImageView back = (ImageView) findViewById(R.id.iv_back);
		back.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Going through onBackPressed makes the arrow run the same save check as the
				// system back key.
				ActivityEnergyCal.this.onBackPressed();
				ActivityEnergyCal.this.finish();
			}
		});
	}

	private void bindData() {
		mSportRecordBtn.setOnClickListener(this);
		mDietRecordBtn.setOnClickListener(this);
		mReduceDateBtn.setOnClickListener(this);
		mAddDateBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View arg0) {
		// Record results come back through onActivityResult, which tells diet from sports by
		// result code.
		switch (arg0.getId()) {
		case R.id.activity_energy_cal_date_reduce:
			addDate(-1);
			break;
		case R.id.activity_energy_cal_date_add:
			addDate(1);
			break;
		case R.id.activity_energy_cal_sport_add:
			ActivitySportRecord.LaunchSelfForResult(this);
			break;
		case R.id.activity_energy_cal_diet_add:
			ActivityDietRecord.LaunchSelfForResult(this);
			break;
		}
	}

	/**
	 * 获取热量计算列表
	 */
	private void loadCalList(final String date) {
		ProtocolCalListGet.getCalList(getApplicationContext(), date,
				new CalListGetListener() {
					@Override
					public void onFinish(final ArrayList<DataCalModel> gms) {
						// Work on a successful result is posted through refreshUi before it
						// touches mCalArray or any view; a null or empty list leaves the screen
						// unchanged.
						refreshUi.post(new Runnable() {
							@Override
							public void run() {
								if (null != gms && gms.size() > 0) {
									mCalArray.addAll(gms);
									setCalData(date);
									// getTodayCalData looks up the current day whatever date was
									// requested, so a fetch for an older day also parses today's
									// record again.
									getTodayCalData();
									
								}
							}
						});
					}

					@Override
					public void onError(int errorCode, String errorMsg) {
						handleError(errorCode, errorMsg);
					}
				});
	}

	/**
	 * Sends base, sports and food totals plus the record JSON; a successful reply is ignored and
	 * errors go to handleError.
	 */
	void saveCal(int base, int sports, int food, String record) {
		ProtocolSaveCal.ActionSaveCal(this, base, sports, food, record,
				new SaveCalListener() {
					@Override
					public void onFinish(int code, String msg) {
					}

					@Override
					public void onError(int errorCode, String errorMsg) {
						handleError(errorCode, errorMsg);
					}
				});
	}

	/**
	 * value is the number of days to move; -1 steps back and 1 steps forward.
	 */
	void addDate(int value) {
		mCalendar.add(Calendar.DATE, value);
		mDateTextView.setText(mCalendar.get(Calendar.YEAR) + "年" + (mCalendar.get(Calendar.MONTH) + 1) + "月" + mCalendar.get(Calendar.DATE) + "日");
		mAddDateBtn.setVisibility(View.VISIBLE);
		mSportRecordBtn.setVisibility(View.GONE);
		mDietRecordBtn.setVisibility(View.GONE);
		// Labels are reset before setCalData so a day without an entry shows the placeholders
		// instead of the previous day's figures.
		initCalData();//将数据重置
		String date = new SimpleDateFormat("yyyy-MM-dd").format(mCalendar.getTime());
		String today = new SimpleDateFormat("yyyy-MM-dd").format(mTodayCalendar.getTime());
		if (date.equals(today)) {
			mDateTextView.setText("今天");
			// On today the forward arrow is hidden, so the user cannot step past today, and only
			// today shows the record buttons.
			mAddDateBtn.setVisibility(View.INVISIBLE);
			mSportRecordBtn.setVisibility(View.VISIBLE);
			mDietRecordBtn.setVisibility(View.VISIBLE);
		}
		// Milliseconds are divided down to whole days with truncation. Stepping back from the
		// anchor, the 30th press gives 30 and triggers a fetch, then moves the anchor to that day,
		// so the next fetch comes 30 days further back. Forward steps give a negative difference
		// and never fetch.
		if ((mLastCalendar.getTimeInMillis() - mCalendar.getTimeInMillis()) / 1000 / 60 / 60 / 24 >= 30) {
			showToast("load");
			mLastCalendar = (Calendar) mCalendar.clone();
			loadCalList(date);
		}
		// Renders from what mCalArray already holds; if a fetch was just started, its callback
		// renders this date again when it returns.
		setCalData(date);
	}

	/**
	 * Uses the first entry for the date; no match leaves the labels as initCalData set them.
	 * Remaining is base + sports - food, e.g. 1800 + 300 - 1500 = 600.
	 */
	void setCalData(String date) {
		for (int i = 0; i < mCalArray.size(); i++) {
			if (mCalArray.get(i).date.equals(date)) {
				mBaseConsumeText.setText(mCalArray.get(i).base + "千卡");
				mSportsConsumeText.setText(mCalArray.get(i).sports + "千卡");
				mDietEnergyText.setText(mCalArray.get(i).food + "千卡");
				mRemainEnergyText.setText((mCalArray.get(i).base + mCalArray.get(i).sports - mCalArray.get(i).food) + "千卡");
				break;
			}
		}
	}
	
	
	/**
	 * Finds today's entry, keeps its stored food and sports totals, then rebuilds the static lists
	 * from its record JSON.
	 */
	void getTodayCalData(){
		Calendar calendar = Calendar.getInstance();
		SimpleDateFormat sd = new SimpleDateFormat("yyyy-MM-dd");
		String date = sd.format(calendar.getTime());
		LogUtil.debug("jlb", "today date:" + date);
		boolean bExist = false;
		String record = null;
		for(int i = 0; i < mCalArray.size(); i++){
			if(mCalArray.get(i).date.equals(date)){
				mTodayDietEnergy = mCalArray.get(i).food;
				mTodaySportsEnergy = mCalArray.get(i).sports;
				record = mCalArray.get(i).record;
				LogUtil.debug("jlb", "record:" + record);
				bExist = true;
				break;
			}
		}
		// No entry for today: totals and lists stay as they are, so nothing is shown beyond the
		// placeholders.
		if(bExist == false){
			return;
		}
		// Each array element has name, amount and energy; amount becomes time for sports and
		// weight for food. All six food arrays add into mDietEnergy, e.g. breakfast 300 plus
		// lunch_add 200 gives 500.
		try {
			JSONObject jsonobj = new JSONObject(record);
			JSONArray sports_array = jsonobj.optJSONArray("sports");
			for(int i = 0; i < sports_array.length(); i++){
				DataSportsRecord model = new DataSportsRecord();
				model.sportsname = sports_array.getJSONObject(i).optString("name");
				model.time = sports_array.getJSONObject(i).optInt("amount");
				model.energy = sports_array.getJSONObject(i).optInt("energy");
				sSportsArray.add(model);
				mSportsEnergy += model.energy;
			}
			JSONArray breakfast_array = jsonobj.optJSONArray("breakfast");
			for(int i = 0; i < breakfast_array.length(); i++){
				DataFoodRecord model = new DataFoodRecord();
				model.foodname = breakfast_array.getJSONObject(i).optString("name");
				model.weight = breakfast_array.getJSONObject(i).optInt("amount");
				model.energy = breakfast_array.getJSONObject(i).optInt("energy");
				sBreakfastArray.add(model);
				mDietEnergy += model.energy;
			}
			JSONArray breakfast_add_array = jsonobj.optJSONArray("breakfast_add");
			for(int i = 0; i < breakfast_add_array.length(); i++){
				DataFoodRecord model = new DataFoodRecord();
				model.foodname = breakfast_add_array.getJSONObject(i).optString("name");
				model.weight = breakfast_add_array.getJSONObject(i).optInt("amount");
				model.energy = breakfast_add_array.getJSONObject(i).optInt("energy");
				sBreakfastAddArray.add(model);
				mDietEnergy += model.energy;
			}
			JSONArray lunch_array = jsonobj.optJSONArray("lunch");
			for(int i = 0; i < lunch_array.length(); i++){
				DataFoodRecord model = new DataFoodRecord();
				model.foodname = lunch_array.getJSONObject(i).optString("name");
				model.weight = lunch_array.getJSONObject(i).optInt("amount");
				model.energy = lunch_array.getJSONObject(i).optInt("energy");
				sLunchArray.add(model);
				mDietEnergy += model.energy;
			}
			JSONArray lunch_add_array = jsonobj.optJSONArray("lunch_add");
			for(int i = 0; i < lunch_add_array.length(); i++){
				DataFoodRecord model = new DataFoodRecord();
				model.foodname = lunch_add_array.getJSONObject(i).optString("name");
				model.weight = lunch_add_array.getJSONObject(i).optInt("amount");
				model.energy = lunch_add_array.getJSONObject(i).optInt("energy");
				sLunchAddArray.add(model);
				mDietEnergy += model.energy;
			}
			JSONArray supper_array = jsonobj.optJSONArray("supper");
			for(int i = 0; i < supper_array.length(); i++){
				DataFoodRecord model = new DataFoodRecord();
				model.foodname = supper_array.getJSONObject(i).optString("name");
				model.weight = supper_array.getJSONObject(i).optInt("amount");
				model.energy = supper_array.getJSONObject(i).optInt("energy");
				sSupperArray.add(model);
				mDietEnergy += model.energy;
			}
			JSONArray supper_add_array = jsonobj.optJSONArray("supper_add");
			for(int i = 0; i < supper_add_array.length(); i++){
				DataFoodRecord model = new DataFoodRecord();
				model.foodname = supper_add_array.getJSONObject(i).optString("name");
				model.weight = supper_add_array.getJSONObject(i).optInt("amount");
				model.energy = supper_add_array.getJSONObject(i).optInt("energy");
				sSupperAddArray.add(model);
				mDietEnergy += model.energy;
			}
			// These labels show the sums of item energies rather than the entry's stored totals,
			// and the remaining label keeps the value setCalData wrote.
			mDietEnergyText.setText(mDietEnergy + "千卡");
			mSportsConsumeText.setText(mSportsEnergy + "千卡");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}

	/**
	 * With nothing counted for sports or food, the remainder equals the base consumption.
	 */
	void initCalData() {
		mBaseConsumeText.setText(mBaseConsume + "千卡");
		mSportsConsumeText.setText("暂未记录");
		mDietEnergyText.setText("暂未记录");
		mRemainEnergyText.setText(mBaseConsume + "千卡");
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Dispatches on resultCode, not requestCode: 100 carries diet_energy and 101 carries
		// sports_energy. Each replaces one total and recomputes the remainder with the other, e.g.
		// base 1800, sports 300, diet 900 gives 1200.
		switch (resultCode) {
		case 100:
			mDietEnergy = data.getExtras().getInt("diet_energy");
			mDietEnergyText.setText(mDietEnergy + "千卡");
			mRemainEnergyText.setText((mBaseConsume + mSportsEnergy - mDietEnergy) + "千卡");
			break;
		case 101:
			mSportsEnergy = data.getExtras().getInt("sports_energy");
			mSportsConsumeText.setText(mSportsEnergy + "千卡");
			mRemainEnergyText.setText((mBaseConsume + mSportsEnergy - mDietEnergy) + "千卡");
		// Case 101 falls through to here, which only breaks.
		default:
			break;
		}
	}

	public void onBackPressed() {
		// Saves only when a working total differs from the one loaded for today; e.g. stored food
		// 500 and current 700 triggers a save, while equal totals just close the screen.
		if(!(mSportsEnergy == mTodaySportsEnergy && mDietEnergy == mTodayDietEnergy)){
			//运动记录
			Map record = new HashMap();
			List<JSONObject> sports_list = new ArrayList<JSONObject>();
			JSONArray sports_array = new JSONArray();
			for(int i = 0; i < sSportsArray.size(); i++){
				Map item = new HashMap();
				item.put("name", sSportsArray.get(i).sportsname);
				item.put("amount", sSportsArray.get(i).time);
				item.put("energy", sSportsArray.get(i).energy);
				JSONObject jsonobj = new JSONObject(item);
				sports_list.add(jsonobj);
				try {
					sports_array.put(i, jsonobj);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			record.put("sports", sports_array);
			
			//早餐
			List<JSONObject> breakfast_list = new ArrayList<JSONObject>();
			JSONArray breakfast_array = new JSONArray();
			for(int i = 0; i < sBreakfastArray.size(); i++){
				Map item = new HashMap();
				item.put("name", sBreakfastArray.get(i).foodname);
				item.put("amount", sBreakfastArray.get(i).weight);
				item.put("energy", sBreakfastArray.get(i).energy);
				JSONObject jsonobj = new JSONObject(item);
				breakfast_list.add(jsonobj);
				try {
					breakfast_array.put(i, jsonobj);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			record.put("breakfast", breakfast_array);
			
			//早餐增加记录
			List<JSONObject> breakfast_add_list = new ArrayList<JSONObject>();
			JSONArray breakfast_add_array = new JSONArray();
			for(int i = 0; i < sBreakfastAddArray.size(); i++){
				Map item = new HashMap();
				item.put("name", sBreakfastAddArray.get(i).foodname);
				item.put("amount", sBreakfastAddArray.get(i).weight);
				item.put("energy", sBreakfastAddArray.get(i).energy);
				JSONObject jsonobj = new JSONObject(item);
				breakfast_add_list.add(jsonobj);
				try {
					breakfast_add_array.put(i, jsonobj);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			record.put("breakfast_add", breakfast_add_array);
			
			//午餐
			List<JSONObject> lunch_list = new ArrayList<JSONObject>();
			JSONArray lunch_array = new JSONArray();
			for(int i = 0; i < sLunchArray.size(); i++){
				Map item = new HashMap();
				item.put("name", sLunchArray.get(i).foodname);
				item.put("amount", sLunchArray.get(i).weight);
				item.put("energy", sLunchArray.get(i).energy);
				JSONObject jsonobj = new JSONObject(item);
				lunch_list.add(jsonobj);
				try {
					lunch_array.put(i, jsonobj);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			record.put("lunch", lunch_array);
			
			//午餐增加
			List<JSONObject> lunch_add_list = new ArrayList<JSONObject>();
			JSONArray lunch_add_array = new JSONArray();
			for(int i = 0; i < sLunchAddArray.size(); i++){
				Map item = new HashMap();
				item.put("name", sLunchAddArray.get(i).foodname);
				item.put("amount", sLunchAddArray.get(i).weight);
				item.put("energy", sLunchAddArray.get(i).energy);
				JSONObject jsonobj = new JSONObject(item);
				lunch_add_list.add(jsonobj);
				try {
					lunch_add_array.put(i, jsonobj);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			record.put("lunch_add", lunch_add_array);
			
			//晚餐
			List<JSONObject> supper_list = new ArrayList<JSONObject>();
			JSONArray supper_array = new JSONArray();
			for(int i = 0; i < sSupperArray.size(); i++){
				Map item = new HashMap();
				item.put("name", sSupperArray.get(i).foodname);
				item.put("amount", sSupperArray.get(i).weight);
				item.put("energy", sSupperArray.get(i).energy);
				JSONObject jsonobj = new JSONObject(item);
				supper_list.add(jsonobj);
				try {
					supper_array.put(i, jsonobj);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			record.put("supper", supper_array);
			
			//晚餐增加记录
			List<JSONObject> supper_add_list = new ArrayList<JSONObject>();
			JSONArray supper_add_array = new JSONArray();
			for(int i = 0; i < sSupperAddArray.size(); i++){
				Map item = new HashMap();
				item.put("name", sSupperAddArray.get(i).foodname);
				item.put("amount", sSupperAddArray.get(i).weight);
				item.put("energy", sSupperAddArray.get(i).energy);
				JSONObject jsonobj = new JSONObject(item);
				supper_add_list.add(jsonobj);
				try {
					supper_add_array.put(i, jsonobj);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			record.put("supper_add", supper_add_array);
			
			JSONObject js = new JSONObject(record);
			LogUtil.debug("jlb", "oo:" + js.toString());
			String s = js.toString();
			// Every backslash is stripped from the serialized text, so an escaped slash written as
			// \/ is sent as a plain slash.
			s = s.replace("\\", "");
			LogUtil.debug("jlb", "s:" + s);
			// The request is started without waiting for its reply before the screen closes.
			saveCal(mBaseConsume, mSportsEnergy, mDietEnergy, s);
		}
		// Runs whether or not a save was started.
		super.onBackPressed();
	}

}
