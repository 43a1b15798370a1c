/*
 * Shows a fixed list of activities with energy rates, lets the user pick one, asks
 * ActivitySportsTimeRecord for a duration, and returns the computed energy to whoever started this
 * screen. onCreate builds the views, then bindData fills the list and wires item clicks. A click
 * copies the chosen row into the shared mSportsData record and opens the duration picker.
 * onActivityResult reads the minutes, computes energy and hands mSportsData back with result code
 * 10 before finishing.
 */
package com.soltelor.app.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.soltelor.app.R;
import com.soltelor.app.model.data.tools.DataSportsRecord;
import com.soltelor.app.ui.base.BaseActivity;

import java.util.ArrayList;

public class ActivitySportsQuery extends BaseActivity implements View.OnClickListener{


	ListView mSportsListView;

	/**
	 * Backing list for the adapter; the ListView position indexes straight into it, so its order
	 * is the on-screen order.
	 */
	ArrayList<DataSportsRecord> mSportsArray = new ArrayList<>();
	SportsEnergyAdapter mSportsAdapter;

	/**
	 * Single record reused for every pick: each item click overwrites its name and rates, and the
	 * result handler fills time and energy into the same object before sending it back.
	 */
	DataSportsRecord mSportsData = new DataSportsRecord();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sports_query);
		// initViews must run before bindData, which sets the adapter on mSportsListView and would
		// hit a null view otherwise.
		initViews();

		bindData();
	}

	public static void LaunchSelf(Context context) {
		Intent intent = new Intent();
		intent.setClass(context, ActivitySportsQuery.class);
		context.startActivity(intent);
	}

	/**
	 * Request code 1 is fixed; the caller sees result code 10 with a data extra when a pick
	 * completes.
	 */
	public static void LaunchSelfForResult(Activity context) {
		Intent intent = new Intent();
		intent.setClass(context, ActivitySportsQuery.class);
		context.startActivityForResult(intent, 1);
	}

	private void initViews() {
		mSportsListView = (ListView) findViewById(R.id.activity_sports_query_listview);

		ImageView back = (ImageView) findViewById(R.id.iv_back);
		back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void bindData() {

		// Entries with a nonzero mets use the MET formula in onActivityResult; the entries further
		// down set mets to 0 and instead give energyPerMin as a figure divided by 18.
		DataSportsRecord data = new DataSportsRecord();
		data.sportsname="爬楼梯";
		data.mets = 4;
		mSportsArray.add(data);

		data = new DataSportsRecord();
		data.sportsname="散步";
		data.mets = 2.3f;
		mSportsArray.add(data);

		data = new DataSportsRecord();
		data.sportsname="快走";
		data.mets = 2.8f;
		mSportsArray.add(data);

		data = new DataSportsRecord();
		data.sportsname="慢跑";
		data.mets = 5.8f;
		mSportsArray.add(data);

		data = new DataSportsRecord();
		data.sportsname="跳绳";
		data.mets = 11.8f;
		mSportsArray.add(data);

		data = new DataSportsRecord();
		data.sportsname="游泳";
		data.mets = 5.3f;
		mSportsArray.add(data);

		data = new DataSportsRecord();
		data.sportsname="篮球";
		data.mets = 9.3f;
		mSportsArray.add(data);

		data = new DataSportsRecord();
		data.sportsname="足球";
		data.mets = 8.0f;
		mSportsArray.add(data);

		data = new DataSportsRecord();
		data.sportsname="羽毛球";
		data.mets = 5f;
		mSportsArray.add(data);

		data = new DataSportsRecord();
		data.sportsname="乒乓球";
		data.mets = 4f;
		mSportsArray.add(data);

		data = new DataSportsRecord();
		data.sportsname="网球";
		data.mets = 7.3f;
		mSportsArray.add(data);

		// From here on mets is 0, which routes the energy calculation to energyPerMin; for example
		// 72f/18 is 4 per minute, so 30 minutes gives 120.
		data = new DataSportsRecord();
		data.sportsname="哈他瑜伽";
		data.mets = 0;
		data.energyPerMin = 51.6f/18;
		mSportsArray.add(data);

		data = new DataSportsRecord();
		data.sportsname="普拉提";
		data.mets = 0;
		data.energyPerMin = 61.8f/18;
		mSportsArray.add(data);

		data = new DataSportsRecord();
		data.sportsname="太极拳";
		data.mets = 0;
		data.energyPerMin = 61.8f/18;
		mSportsArray.add(data);

		data = new DataSportsRecord();
		data.sportsname="打扫房间";
		data.mets = 0;
		data.energyPerMin = 67.8f/18;
		mSportsArray.add(data);

		data = new DataSportsRecord();
		data.sportsname="带小孩";
		data.mets = 0;
		data.energyPerMin = 72f/18;
		mSportsArray.add(data);

		data = new DataSportsRecord();
		data.sportsname="呼拉圈";
		data.mets = 0;
		data.energyPerMin = 92.4f/18;
		mSportsArray.add(data);

		data = new DataSportsRecord();
		data.sportsname="原地跑";
		data.mets = 0;
		data.energyPerMin = 92.4f/18;
		mSportsArray.add(data);

		data = new DataSportsRecord();
		data.sportsname="深蹲起";
		data.mets = 0;
		data.energyPerMin = 102.6f/18;
		mSportsArray.add(data);

		data = new DataSportsRecord();
		data.sportsname="减肥操";
		data.mets = 0;
		data.energyPerMin = 150f/18;
		mSportsArray.add(data);

		data = new DataSportsRecord();
		data.sportsname="仰卧起坐";
		data.mets = 0;
		data.energyPerMin = 163.8f/18;
		mSportsArray.add(data);

		data = new DataSportsRecord();
		data.sportsname="俯卧撑";
		data.mets = 0;
		data.energyPerMin = 163.8f/18;
		mSportsArray.add(data);

		data = new DataSportsRecord();
		data.sportsname="哑铃操";
		data.mets = 0;
		data.energyPerMin = 205.2f/18;
		mSportsArray.add(data);

		data = new DataSportsRecord();
		data.sportsname="健美操";
		data.mets = 0;
		data.energyPerMin = 123f/18;
		mSportsArray.add(data);

		data = new DataSportsRecord();
		data.sportsname="爬山";
		data.mets = 0;
		data.energyPerMin = 129f/18;
		mSportsArray.add(data);

		data = new DataSportsRecord();
		data.sportsname="慢速骑车";
		data.mets = 0;
		data.energyPerMin = 139.8f/18;
		mSportsArray.add(data);

		
		mSportsAdapter = new SportsEnergyAdapter(this, mSportsArray);

		mSportsListView.setAdapter(mSportsAdapter);
		
		mSportsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Copies the three fields rather than keeping the row reference, so the later
				// writes of time and energy to mSportsData never touch the list entry.
				mSportsData.sportsname = mSportsArray.get(position).sportsname;
				mSportsData.mets = mSportsArray.get(position).mets;
				mSportsData.energyPerMin = mSportsArray.get(position).energyPerMin;

				// The request code 1 is not checked on return; onActivityResult switches on the
				// result code only.
				ActivitySportsTimeRecord.LaunchSelfForResult(ActivitySportsQuery.this, 1);
				
			}
		});

	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {

		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only result code 100, set by the picker's record button, is handled; closing the picker
		// any other way leaves this screen open with nothing changed.
		switch (resultCode) {
		case 100:
			// The picker always attaches an intent carrying time when it returns 100, so data is
			// non-null on this path.
			int time = data.getExtras().getInt("time");
			mSportsData.time = time;
			// Worked example: mets 4 for 30 minutes gives 4*30*3.5/200*65 = 136.5, truncated to
			// 136 by the int cast.
			if(mSportsData.mets!=0){
				// MET formula with a fixed body weight of 65 kg
				mSportsData.energy = (int) (mSportsData.mets * mSportsData.time * 3.5/200*65.0);
			}
			else{
				mSportsData.energy = (int) ((mSportsData.energyPerMin)*mSportsData.time);
			}
			Intent intent = new Intent();
			intent.putExtra("data", mSportsData);
			// Result code 10 is what the caller must test for; the record travels as the data
			// extra, so DataSportsRecord has to be Serializable or Parcelable for putExtra to
			// accept it.
			setResult(10, intent);

			finish();
			break;

		default:
			break;
		}

	}

}
