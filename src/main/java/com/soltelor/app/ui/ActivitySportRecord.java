/*
 * Lists the day's sports records and keeps a running energy total for them. The list is the shared
 * static ActivityEnergyCal.sSportsArray, so adds and deletes here change the data other screens
 * read. A tap on a row asks for confirmation before deleting it, and the add button opens
 * ActivitySportsQuery, whose result is appended. On back, the total is returned to the caller with
 * result 101 under "sports_energy".
 */
package com.soltelor.app.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.soltelor.app.R;
import com.soltelor.app.model.data.tools.DataSportsRecord;
import com.soltelor.app.ui.base.BaseActivity;
import com.soltelor.app.ui.dialog.CustomTipsSureCancelDialog;

import java.util.Calendar;

public class ActivitySportRecord extends BaseActivity implements View.OnClickListener {

	TextView mNowDate;
	
	TextView mTitleView;
	
	TextView mWholeEnergyText;
	
	ListView mSportsListView;
	
	Button mAddSportsBtn;
	
	SportsEnergyAdapter mSportsAdapter;
	
	ScrollView mScrollView;
	
	 /**
	  * Sum of energy over sSportsArray; init adds the whole list once, then every add or delete
	  * adjusts it by one record.
	  */
	 int mWholeEnergy = 0;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_sport_record);
		
		initViews();
		
		bindData();
		
		init();
		
		Calendar c = Calendar.getInstance();
		int year = c.get(Calendar.YEAR);
		int month = c.get(Calendar.MONTH);
		int day = c.get(Calendar.DAY_OF_MONTH);
		
		// Calendar months start at 0, so one is added before display.
		mNowDate.setText(year+"年"+(month+1)+"月"+day+"日");
		mTitleView.setText("运动记录"+"-"+year+"年"+(month+1)+"月"+day+"日");
		
	}
	
    
	public static void LaunchSelf(Context context){
		Intent cIntent = new Intent();
		cIntent.setClass(context, ActivitySportRecord.class);
		context.startActivity(cIntent);
	}
	
	/**
	 * Request code 2 identifies this screen to the launching activity, which receives the energy
	 * total on back.
	 */
	public static void LaunchSelfForResult(Activity context){
		Intent cIntent = new Intent();
		cIntent.setClass(context, ActivitySportRecord.class);
		context.startActivityForResult(cIntent, 2);
	}
	
	
	private void initViews() {
		
		mSportsListView = (ListView) findViewById(R.id.activity_sport_record_listview);
		
		mAddSportsBtn = (Button) findViewById(R.id.activity_sport_record_add);
		
		mWholeEnergyText = (TextView) findViewById(R.id.activity_sports_record_diet_all);
		
		mNowDate = (TextView) findViewById(R.id.activity_sport_record_date);
		mScrollView = (ScrollView) findViewById(R.id.activity_sport_record_scrollview);
		
		mTitleView = (TextView) findViewById(R.id.activity_sport_record_title);
		
	}
	
	private void bindData() {
		// The adapter shows the shared list directly, so every change to it must be followed by
		// notifyDataSetChanged.
		mSportsAdapter = new SportsEnergyAdapter(this, ActivityEnergyCal.sSportsArray);
		mSportsListView.setAdapter(mSportsAdapter);
		
		mSportsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					final int arg2, long arg3) {
				
				new CustomTipsSureCancelDialog(ActivitySportRecord.this, CustomTipsSureCancelDialog.TYPE.TipsType_DeleteRecord, "", new CustomTipsSureCancelDialog.ICustomTipsDialogCallBack() {
					
					@Override
					public void onCustomTipsDialogSureCallBack(CustomTipsSureCancelDialog.TYPE type) {
						
						// The energy is subtracted before the removal because arg2 would point at
						// a different record afterwards. With energies 120 and 80 the total is
						// 200; deleting position 0 gives 80.
						mWholeEnergy = mWholeEnergy - ActivityEnergyCal.sSportsArray.get(arg2).energy;
						
						mWholeEnergyText.setText(mWholeEnergy+"千卡");
						
						ActivityEnergyCal.sSportsArray.remove(arg2);
						
						mSportsAdapter.notifyDataSetChanged();
						
					}
					
					@Override
					public void onCustomTipsDialogCancelCallBack(CustomTipsSureCancelDialog.TYPE type) {
						
						
					}
				}).show();
				
				
			}
		});
		
		mAddSportsBtn.setOnClickListener(this);
		
        ImageView back = (ImageView) findViewById(R.id.iv_back);
        back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// onBackPressed sets result 101 with the total before the screen closes.
				onBackPressed();
				finish();
			}
		});
		
	}
	
 /**
  * Created on the main thread, so posted runnables run after the current layout pass.
  */
 Handler handler = new Handler();
	
	void init(){
		
		
		for (int i = 0; i < ActivityEnergyCal.sSportsArray.size(); i++) {
			mWholeEnergy = mWholeEnergy + ActivityEnergyCal.sSportsArray.get(i).energy;
		}
		
		mWholeEnergyText.setText(mWholeEnergy+"千卡");
		
		// Scrolling is posted rather than run at once, so it happens after the list has been laid
		// out and the bottom is known.
		handler.post(new Runnable() {
			
			@Override
			public void run() {
				mScrollView.fullScroll(View.FOCUS_DOWN);
				
			}
		});
	}
	
	@Override
	public void onClick(View arg0) {
		
		switch (arg0.getId()) {
		case R.id.activity_sport_record_add:
			ActivitySportsQuery.LaunchSelfForResult(this);
			break;

		default:
			break;
		}
		
	}
	

    /**
     * Updates the total, appends the record to the shared list and refreshes the adapter, then
     * scrolls to show the new bottom.
     */
    void addView(DataSportsRecord data){
		
    	mWholeEnergy = mWholeEnergy + data.energy;
		
		mWholeEnergyText.setText(mWholeEnergy+"千卡");
		
    	ActivityEnergyCal.sSportsArray.add(data);
    	
    	mSportsAdapter.notifyDataSetChanged();
    
    	
		handler.post(new Runnable() {
			
			@Override
			public void run() {
				mScrollView.fullScroll(View.FOCUS_DOWN);
				
			}
		});
	}
    
    
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	// This checks only the result code, so any returning activity with code 10 is handled as
    	// an added record, whatever the request code.
    	switch (resultCode) {
		case 10:
			 // The added record arrives as a serializable extra under "data".
			 DataSportsRecord foodRecord = (DataSportsRecord) data.getExtras().getSerializable("data");
			 addView(foodRecord);
			break;
		}
    	
    	super.onActivityResult(requestCode, resultCode, data);
    }
    
    
   @Override
    public void onBackPressed() {
	   
	   // The total goes back under "sports_energy" with result 101 before the activity finishes.
	   Intent intent = new Intent();
	   intent.putExtra("sports_energy", mWholeEnergy);
	   setResult(101,intent);
	   super.onBackPressed();
    	
    }
}
