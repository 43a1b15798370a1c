/*
 * Keeps today's diet record in six meal sections: breakfast, breakfast add, lunch, lunch add,
 * supper and supper add. Each section has a list view backed by a static list on ActivityEnergyCal
 * and a running kilocalorie total. onCreate runs initViews, bindData and init in that order: views
 * are found, adapters are attached to the static lists, and totals are then summed from whatever
 * those lists already hold. Tapping a section header opens ActivityEnergyQuery, and the result
 * code it returns tells onActivityResult which section gets the new record. Tapping a row confirms
 * and then deletes it. Back hands the whole total to the caller.
 */
package com.soltelor.app.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.soltelor.app.R;
import com.soltelor.app.model.data.tools.DataFoodRecord;
import com.soltelor.app.ui.base.BaseActivity;
import com.soltelor.app.ui.dialog.CustomTipsSureCancelDialog;
import com.soltelor.app.utils.LogUtil;

import java.util.Calendar;

public class ActivityDietRecord extends BaseActivity implements View.OnClickListener{

	TextView mTitleView;
	DatePicker mDatePicker;
	
	ViewGroup mBreakfastView;
	ListView mBreakfastListview;
	TextView mBreakfastEnergyText;
	ViewGroup mBreakfastAddView;
	ListView mBreakfastAddListview;
	TextView mBreakfastAddEnergyText;
	ViewGroup mLunchView;
	ListView mLunchListview;
	TextView mLunchEnergyText;
	ViewGroup mLunchAddView;
	ListView mLunchAddListview;
	TextView mLunchAddEnergyText;
	ViewGroup mSupperView;
	ListView mSupperListview;
	TextView mSupperEnergyText;
	ViewGroup mSupperAddView;
	ListView mSupperAddListview;
	TextView mSupperAddEnergyText;
	
	/**
	 * Each adapter wraps one ActivityEnergyCal static list directly. Edits to that list appear on
	 * screen only after notifyDataSetChanged is called on the matching adapter.
	 */
	AdapterFoodEnergy mBreakfastAdapter;
	AdapterFoodEnergy mBreakfastAddAdapter;
	AdapterFoodEnergy mLunchAdapter;
	AdapterFoodEnergy mLunchAddAdapter;
	AdapterFoodEnergy mSupperAdapter;
	AdapterFoodEnergy mSupperAddAdapter;

	/**
	 * These six section totals must match the energy sum of their static lists. init seeds them,
	 * the add methods raise them, and the delete callbacks lower them. mWholeEnergy is their sum
	 * and is written only by updateWholeEnergy.
	 */
	int mBreakfastEnergy = 0;
	int mBreakfastAddEnergy = 0;
	int mLunchEnergy = 0;
	int mLunchAddEnergy = 0;
	int mSupperEnergy = 0;
	int mSupperAddEnergy = 0;
	int mWholeEnergy = 0;
	
	Button mSportRecordBtn;
	Button mDietRecordBtn;
	ImageView mReturnButton;
	TextView mWholeEnergyText;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_diet_record);
		initViews();
		bindData();
		init();
	}

	public static void LaunchSelf(Context context) {
		Intent i = new Intent();
		i.setClass(context, ActivityDietRecord.class);
		context.startActivity(i);
	}

	/**
	 * Starts this screen with request code 1. The caller later receives result code 100 and the
	 * "diet_energy" extra set in onBackPressed.
	 */
	public static void LaunchSelfForResult(Activity context) {
		Intent i = new Intent();
		i.setClass(context, ActivityDietRecord.class);
		context.startActivityForResult(i,1);
	}

	private void initViews() {
		ImageView back = (ImageView)findViewById(R.id.iv_back);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// onBackPressed sets the result and then finishes through super, so the finish
				// call that follows runs after the result is already in place.
				ActivityDietRecord.this.onBackPressed();
				ActivityDietRecord.this.finish();
			}
		});
		mTitleView = (TextView) findViewById(R.id.activity_diet_record_title);
		// The title uses today's date. Calendar.MONTH counts from zero, so March is read as 2 and
		// shown as 3.
		Calendar calendar = Calendar.getInstance();       
		int year = calendar.get(Calendar.YEAR);    
		int month = calendar.get(Calendar.MONTH);  
		int day = calendar.get(Calendar.DATE); 
		mTitleView.setText("饮食记录-" + year + "年" + (month + 1) + "月" + day + "日");
                
		mBreakfastView = (ViewGroup) findViewById(R.id.activity_diet_record_breakfast_layout);
		mBreakfastListview = (ListView) findViewById(R.id.activity_diet_record_breakfast_listview);
		mBreakfastEnergyText = (TextView) findViewById(R.id.activity_diet_record_breakfast_energy);
		mBreakfastAddView = (ViewGroup) findViewById(R.id.activity_diet_record_breakfast_add_layout);
		mBreakfastAddListview = (ListView) findViewById(R.id.activity_diet_record_breakfast_add_listview);
		mBreakfastAddEnergyText = (TextView) findViewById(R.id.activity_diet_record_breakfast_add_energy);
		mLunchView = (ViewGroup) findViewById(R.id.activity_diet_record_lunch_layout);
		mLunchListview = (ListView) findViewById(R.id.activity_diet_record_lunch_listview);
		mLunchEnergyText = (TextView) findViewById(R.id.activity_diet_record_lunch_energy);
		mLunchAddView = (ViewGroup) findViewById(R.id.activity_diet_record_lunch_add_layout);
		mLunchAddListview = (ListView) findViewById(R.id.activity_diet_record_lunch_add_listview);
		mLunchAddEnergyText = (TextView) findViewById(R.id.activity_diet_record_lunch_add_energy);
		mSupperView = (ViewGroup) findViewById(R.id.activity_diet_record_supper_layout);
		mSupperListview = (ListView) findViewById(R.id.activity_diet_record_supper_listview);
		mSupperEnergyText = (TextView) findViewById(R.id.activity_diet_record_supper_energy);
		mSupperAddView = (ViewGroup) findViewById(R.id.activity_diet_record_supper_add_layout);
		mSupperAddListview = (ListView) findViewById(R.id.activity_diet_record_supper_add_listview);
		mSupperAddEnergyText = (TextView) findViewById(R.id.activity_diet_record_supper_add_energy);
		mWholeEnergyText = (TextView) findViewById(R.id.activity_diet_record_diet_all);
	}
	
	/**
	 * Every section is wired the same way. A header click goes to onClick, the adapter is bound to
	 * that section's static list, and a row click opens a delete confirmation for that row.
	 */
	private void bindData() {
		mBreakfastView.setOnClickListener(this);
		mBreakfastAdapter = new AdapterFoodEnergy(this, ActivityEnergyCal.sBreakfastArray);
        mBreakfastListview.setAdapter(mBreakfastAdapter);
        mBreakfastListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					final int arg2, long arg3) {
				CustomTipsSureCancelDialog customDialog = new CustomTipsSureCancelDialog(ActivityDietRecord.this, 
						CustomTipsSureCancelDialog.TYPE.TipsType_DeleteRecord, "", new CustomTipsSureCancelDialog.ICustomTipsDialogCallBack() {
                            
                            @Override
                            public void onCustomTipsDialogSureCallBack(CustomTipsSureCancelDialog.TYPE mType) {
                                // The energy is read and subtracted before remove(arg2), because
                                // removing an item shifts the later items down and the record
                                // would no longer sit at arg2. The index is the one captured when
                                // the row was clicked.
                                mBreakfastEnergy -= ActivityEnergyCal.sBreakfastArray.get(arg2).energy;
                                mBreakfastEnergyText.setText(mBreakfastEnergy + "千卡");
                                updateWholeEnergy();
                                ActivityEnergyCal.sBreakfastArray.remove(arg2);
                                mBreakfastAdapter.notifyDataSetChanged();
                            }
                            
                            @Override
                            public void onCustomTipsDialogCancelCallBack(CustomTipsSureCancelDialog.TYPE mType) {
                                
                            }
                        });
				customDialog.show();
			}
        });
        
        mBreakfastAddView.setOnClickListener(this);
        mBreakfastAddAdapter = new AdapterFoodEnergy(this, ActivityEnergyCal.sBreakfastAddArray);
        mBreakfastAddListview.setAdapter(mBreakfastAddAdapter);
        mBreakfastAddListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					final int arg2, long arg3) {
				CustomTipsSureCancelDialog customDialog = new CustomTipsSureCancelDialog(ActivityDietRecord.this, 
						CustomTipsSureCancelDialog.TYPE.TipsType_DeleteRecord, "", new CustomTipsSureCancelDialog.ICustomTipsDialogCallBack() {
                            
                            @Override
                            public void onCustomTipsDialogSureCallBack(CustomTipsSureCancelDialog.TYPE mType) {
                                // Uses the same order as the breakfast section: subtract, show the
                                // new total, recompute the whole total, then remove the item and
                                // refresh.
                                mBreakfastAddEnergy -= ActivityEnergyCal.sBreakfastAddArray.get(arg2).energy;
                                mBreakfastAddEnergyText.setText(mBreakfastAddEnergy + "千卡");
                                updateWholeEnergy();
                                ActivityEnergyCal.sBreakfastAddArray.remove(arg2);
                                mBreakfastAddAdapter.notifyDataSetChanged();
                            }
                            
                            @Override
                            public void onCustomTipsDialogCancelCallBack(CustomTipsSureCancelDialog.TYPE mType) {
                                
                            }
                        });
				customDialog.show();
			}
        });

        mLunchView.setOnClickListener(this);
        mLunchAdapter = new AdapterFoodEnergy(this, ActivityEnergyCal.sLunchArray);
        mLunchListview.setAdapter(mLunchAdapter);
        mLunchListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					final int arg2, long arg3) {
				CustomTipsSureCancelDialog customDialog = new CustomTipsSureCancelDialog(ActivityDietRecord.this, 
						CustomTipsSureCancelDialog.TYPE.TipsType_DeleteRecord, "", new CustomTipsSureCancelDialog.ICustomTipsDialogCallBack() {
                            
                            @Override
                            public void onCustomTipsDialogSureCallBack(CustomTipsSureCancelDialog.TYPE mType) {
                                // Takes the lunch total down by this record's energy before the
                                // record leaves the list.
                                mLunchEnergy -= ActivityEnergyCal.sLunchArray.get(arg2).energy;
                                mLunchEnergyText.setText(mLunchEnergy + "千卡");
                                updateWholeEnergy();
                                ActivityEnergyCal.sLunchArray.remove(arg2);
                                mLunchAdapter.notifyDataSetChanged();
                            }
                            
                            @Override
                            public void onCustomTipsDialogCancelCallBack(CustomTipsSureCancelDialog.TYPE mType) {
                                
                            }
                        });
				customDialog.show();
			}
        });
        
        mLunchAddView.setOnClickListener(this);
        mLunchAddAdapter = new AdapterFoodEnergy(this, ActivityEnergyCal.sLunchAddArray);
        mLunchAddListview.setAdapter(mLunchAddAdapter);
        mLunchAddListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					final int arg2, long arg3) {
				CustomTipsSureCancelDialog customDialog = new CustomTipsSureCancelDialog(ActivityDietRecord.this, 
						CustomTipsSureCancelDialog.TYPE.TipsType_DeleteRecord, "", new CustomTipsSureCancelDialog.ICustomTipsDialogCallBack() {
                            
                            @Override
                            public void onCustomTipsDialogSureCallBack(CustomTipsSureCancelDialog.TYPE mType) {
                                mLunchAddEnergy -= ActivityEnergyCal.sLunchAddArray.get(arg2).energy;
                                mLunchAddEnergyText.setText(mLunchAddEnergy + "千卡");
                                updateWholeEnergy();
                                ActivityEnergyCal.sLunchAddArray.remove(arg2);
                                mLunchAddAdapter.notifyDataSetChanged();
                            }
                            
                            @Override
                            public void onCustomTipsDialogCancelCallBack(CustomTipsSureCancelDialog.TYPE mType) {
                                
                            }
                        });
				customDialog.show();
			}
        });

        mSupperView.setOnClickListener(this);
        mSupperAdapter = new AdapterFoodEnergy(this, ActivityEnergyCal.sSupperArray);
        mSupperListview.setAdapter(mSupperAdapter);
        mSupperListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					final int arg2, long arg3) {
				CustomTipsSureCancelDialog customDialog = new CustomTipsSureCancelDialog(ActivityDietRecord.this, 
						CustomTipsSureCancelDialog.TYPE.TipsType_DeleteRecord, "", new CustomTipsSureCancelDialog.ICustomTipsDialogCallBack() {
                            
                            @Override
                            public void onCustomTipsDialogSureCallBack(CustomTipsSureCancelDialog.TYPE mType) {
                                // Supper deletion, kept in step with mSupperEnergy in the same
                                // order as the other sections.
                                mSupperEnergy -= ActivityEnergyCal.sSupperArray.get(arg2).energy;
                                mSupperEnergyText.setText(mSupperEnergy + "千卡");
                                updateWholeEnergy();
                                ActivityEnergyCal.sSupperArray.remove(arg2);
                                mSupperAdapter.notifyDataSetChanged();
                            }
                            
                            @Override
                            public void onCustomTipsDialogCancelCallBack(CustomTipsSureCancelDialog.TYPE mType) {
                                
                            }
                        });
				customDialog.show();
			}
        });
        
        mSupperAddView.setOnClickListener(this);
        mSupperAddAdapter = new AdapterFoodEnergy(this, ActivityEnergyCal.sSupperAddArray);
        mSupperAddListview.setAdapter(mSupperAddAdapter);
        mSupperAddListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					final int arg2, long arg3) {
				CustomTipsSureCancelDialog customDialog = new CustomTipsSureCancelDialog(ActivityDietRecord.this, 
						CustomTipsSureCancelDialog.TYPE.TipsType_DeleteRecord, "", new CustomTipsSureCancelDialog.ICustomTipsDialogCallBack() {
                            
                            @Override
                            public void onCustomTipsDialogSureCallBack(CustomTipsSureCancelDialog.TYPE mType) {
                                mSupperAddEnergy -= ActivityEnergyCal.sSupperAddArray.get(arg2).energy;
                                mSupperAddEnergyText.setText(mSupperAddEnergy + "千卡");
                                updateWholeEnergy();
                                ActivityEnergyCal.sSupperAddArray.remove(arg2);
                                mSupperAddAdapter.notifyDataSetChanged();
                            }
                            
                            @Override
                            public void onCustomTipsDialogCancelCallBack(CustomTipsSureCancelDialog.TYPE mType) {
                                
                            }
                        });
				customDialog.show();
			}
        });
        
	}

	/**
	 * Adds each list's energies onto its field with +=. This relies on the fields starting at 0,
	 * so calling init a second time would double every total. For example, breakfast records of
	 * 120 and 80 give mBreakfastEnergy 200, shown as "200千卡".
	 */
	void init() {
		for (int i = 0; i < ActivityEnergyCal.sBreakfastArray.size(); i++)
		{
			mBreakfastEnergy += ActivityEnergyCal.sBreakfastArray.get(i).energy;
		}
		mBreakfastEnergyText.setText(mBreakfastEnergy + "千卡");
		for (int i = 0; i < ActivityEnergyCal.sBreakfastAddArray.size(); i++)
		{
			mBreakfastAddEnergy += ActivityEnergyCal.sBreakfastAddArray.get(i).energy;
		}
		mBreakfastAddEnergyText.setText(mBreakfastAddEnergy + "千卡");
		for (int i = 0; i < ActivityEnergyCal.sLunchArray.size(); i++)
		{
			mLunchEnergy += ActivityEnergyCal.sLunchArray.get(i).energy;
		}
		mLunchEnergyText.setText(mLunchEnergy + "千卡");
		for (int i = 0; i < ActivityEnergyCal.sLunchAddArray.size(); i++)
		{
			mLunchAddEnergy += ActivityEnergyCal.sLunchAddArray.get(i).energy;
		}
		mLunchAddEnergyText.setText(mLunchAddEnergy + "千卡");
		for (int i = 0; i < ActivityEnergyCal.sSupperArray.size(); i++)
		{
			mSupperEnergy += ActivityEnergyCal.sSupperArray.get(i).energy;
		}
		mSupperEnergyText.setText(mSupperEnergy + "千卡");
		for (int i = 0; i < ActivityEnergyCal.sSupperAddArray.size(); i++)
		{
			mSupperAddEnergy += ActivityEnergyCal.sSupperAddArray.get(i).energy;
		}
		mSupperAddEnergyText.setText(mSupperAddEnergy + "千卡");
		updateWholeEnergy();
        
    }

	@Override
	public void onClick(View v) {
		// Passes 1 and a per-section value from 10 to 60 to ActivityEnergyQuery. onActivityResult
		// maps result codes 11 to 61 onto the same sections in the same order, so each section's
		// result code is the value passed here plus one.
		switch (v.getId())
		{
		case R.id.activity_diet_record_breakfast_layout:
			ActivityEnergyQuery.lauchSelfForResult(ActivityDietRecord.this, 1, 10);
			break;
		case R.id.activity_diet_record_breakfast_add_layout:
			ActivityEnergyQuery.lauchSelfForResult(ActivityDietRecord.this, 1, 20);
			break;
		case R.id.activity_diet_record_lunch_layout:
			ActivityEnergyQuery.lauchSelfForResult(ActivityDietRecord.this, 1, 30);
			break;
		case R.id.activity_diet_record_lunch_add_layout:
			ActivityEnergyQuery.lauchSelfForResult(ActivityDietRecord.this, 1, 40);
			break;
		case R.id.activity_diet_record_supper_layout:
			ActivityEnergyQuery.lauchSelfForResult(ActivityDietRecord.this, 1, 50);
			break;
		case R.id.activity_diet_record_supper_add_layout:
			ActivityEnergyQuery.lauchSelfForResult(ActivityDietRecord.this, 1, 60);
			break;
		default:
			break;
		}
	}

	/**
	 * Adds the record's energy to the section total, shows it, appends the record to the static
	 * list and refreshes the adapter. The whole total is not touched here; onActivityResult calls
	 * updateWholeEnergy after each add.
	 */
	void addBreakfastView(DataFoodRecord data) {
		mBreakfastEnergy += data.energy;
		mBreakfastEnergyText.setText(mBreakfastEnergy + "千卡");
		ActivityEnergyCal.sBreakfastArray.add(data);
        mBreakfastAdapter.notifyDataSetChanged();
    }
	
	/**
	 * Same steps as addBreakfastAddView's neighbours, applied to the breakfast-add list and total.
	 */
	void addBreakfastAddView(DataFoodRecord data) {
		mBreakfastAddEnergy += data.energy;
		mBreakfastAddEnergyText.setText(mBreakfastAddEnergy + "千卡");
		ActivityEnergyCal.sBreakfastAddArray.add(data);
        mBreakfastAddAdapter.notifyDataSetChanged();
    }
	
	void addLunchView(DataFoodRecord data) {
		mLunchEnergy += data.energy;
		mLunchEnergyText.setText(mLunchEnergy + "千卡");
		ActivityEnergyCal.sLunchArray.add(data);
        mLunchAdapter.notifyDataSetChanged();
    }
	
	/**
	 * Same add sequence for the lunch-add section.
	 */
	void addLunchAddView(DataFoodRecord data) {
		mLunchAddEnergy += data.energy;
		mLunchAddEnergyText.setText(mLunchAddEnergy + "千卡");
		ActivityEnergyCal.sLunchAddArray.add(data);
        mLunchAddAdapter.notifyDataSetChanged();
    }
	
	void addSupperView(DataFoodRecord data) {
		mSupperEnergy += data.energy;
		mSupperEnergyText.setText(mSupperEnergy + "千卡");
		ActivityEnergyCal.sSupperArray.add(data);
        mSupperAdapter.notifyDataSetChanged();
    }
	
	/**
	 * Same add sequence for the supper-add section.
	 */
	void addSupperAddView(DataFoodRecord data) {
		mSupperAddEnergy += data.energy;
		mSupperAddEnergyText.setText(mSupperAddEnergy + "千卡");
		ActivityEnergyCal.sSupperAddArray.add(data);
        mSupperAddAdapter.notifyDataSetChanged();
    }
	
	/**
	 * Adds the six section totals, for example 200 + 0 + 500 + 0 + 300 + 50 = 1050, shown as
	 * "1050千卡".
	 */
	void updateWholeEnergy() {
		mWholeEnergy = mBreakfastEnergy + mBreakfastAddEnergy + mLunchEnergy + mLunchAddEnergy + mSupperEnergy + mSupperAddEnergy;
		mWholeEnergyText.setText(mWholeEnergy + "千卡");
    }

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A null intent, which usually means the picker was left without choosing, is ignored
		// entirely, including the super call.
		if(data != null){
			Bundle bundle = data.getExtras();
			// The chosen record arrives as a Serializable under the "data" key.
			DataFoodRecord foodRecord = (DataFoodRecord)bundle.getSerializable("data");
			// Only the result code selects the section; the request code is not checked. Any code
			// outside 11 to 61 adds nothing.
			switch(resultCode){
			case 11:
				addBreakfastView(foodRecord);
                LogUtil.debug("jlb", "breakfast");
				updateWholeEnergy();
				break;
			case 21:
				addBreakfastAddView(foodRecord);
				updateWholeEnergy();
				break;
			case 31:
				addLunchView(foodRecord);
				updateWholeEnergy();
				break;
			case 41:
				addLunchAddView(foodRecord);
				updateWholeEnergy();
				break;
			case 51:
				addSupperView(foodRecord);
				updateWholeEnergy();
				break;
			case 61:
				addSupperAddView(foodRecord);
				updateWholeEnergy();
				break;
			default:
				break;
			}
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void onBackPressed() {
		Intent intent=new Intent();
		// The extra carries the current whole total, which is also the value updateWholeEnergy
		// last displayed.
		intent.putExtra("diet_energy",mWholeEnergy);
		// The result is set before super.onBackPressed finishes the activity, so the caller
		// receives code 100 with "diet_energy".
		setResult(100,intent);
		super.onBackPressed();
	}
}
