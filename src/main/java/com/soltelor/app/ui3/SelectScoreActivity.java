/*
 * Asks the user to pick a reward score from four checkboxes that act as a single choice, and
 * returns it to the caller. A tap on a row layout or on a checkbox goes through setCheck, which
 * checks one box and clears the others. getScore then reads the boxes in order and maps the first
 * checked one to 10, 20, 50 or 100. Confirm and back return that score with result code 201,
 * cancel returns 0 with the same code, and each path then finishes.
 */
package com.soltelor.app.ui3;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.soltelor.app.R;
import com.soltelor.app.ui.base.BaseActivity;
import com.lidroid.xutils.util.LogUtils;

public class SelectScoreActivity extends BaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
	ViewGroup mCheck1Layout;
	ViewGroup mCheck2Layout;
	ViewGroup mCheck3Layout;
	ViewGroup mCheck4Layout;
	CheckBox mCheck1Btn;
	CheckBox mCheck2Btn;
	CheckBox mCheck3Btn;
	CheckBox mCheck4Btn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTheme(R.style.TransparentStyle);
		setContentView(R.layout.activity_select_score);
		initView();
	}

	private void initView() {
		mCheck1Layout = (ViewGroup) findViewById(R.id.check1Layout);
		mCheck1Btn = (CheckBox) findViewById(R.id.check1Btn);
		mCheck1Btn.setOnCheckedChangeListener(this);
		mCheck1Layout.setOnClickListener(this);
		mCheck2Layout = (ViewGroup) findViewById(R.id.check2Layout);
		mCheck2Btn = (CheckBox) findViewById(R.id.check2Btn);
		mCheck2Btn.setOnCheckedChangeListener(this);
		mCheck2Layout.setOnClickListener(this);
		mCheck3Layout = (ViewGroup) findViewById(R.id.check3Layout);
		mCheck3Btn = (CheckBox) findViewById(R.id.check3Btn);
		mCheck3Btn.setOnCheckedChangeListener(this);
		mCheck3Layout.setOnClickListener(this);
		mCheck4Layout = (ViewGroup) findViewById(R.id.check4Layout);
		mCheck4Btn = (CheckBox) findViewById(R.id.check4Btn);
		mCheck4Btn.setOnCheckedChangeListener(this);
		mCheck4Layout.setOnClickListener(this);
		Button okBtn=(Button) findViewById(R.id.okBtn);
		okBtn.setOnClickListener(this);
		Button cancelBtn=(Button) findViewById(R.id.cancelBtn);
		cancelBtn.setOnClickListener(this);
	}

	/**
	 * The caller must be an Activity to receive the result under requestCode.
	 */
	public static void launchForResult(Activity context,int requestCode) {
		Intent it = new Intent();
		it.setClass(context, SelectScoreActivity.class);
		context.startActivityForResult(it,requestCode);
		context.overridePendingTransition(R.drawable.aishou_right_in, R.drawable.aishou_left_out);
	}

	/**
	 * The exit slides downward, although launchForResult makes the screen enter from the right.
	 */
	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(0, R.anim.aishou_down_out);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.okBtn:
			LogUtils.d("getScore():"+getScore());
			setMyResult(getScore());
			finish();
			break;
		case R.id.check1Layout:
			setCheck(1);
			break;
		case R.id.check2Layout:
			setCheck(2);
			break;
		case R.id.check3Layout:
			setCheck(3);
			break;
		case R.id.check4Layout:
			setCheck(4);
			break;
		case R.id.cancelBtn:
			setMyResult(0);
			SelectScoreActivity.this.finish();
			break;
		}
	}

	/**
	 * Makes the chosen box the only checked one; numbers outside 1 to 4 change nothing.
	 */
	private void setCheck(int checkNo){
		switch (checkNo) {
		case 1:
			mCheck1Btn.setChecked(true);
			mCheck2Btn.setChecked(false);
			mCheck3Btn.setChecked(false);
			mCheck4Btn.setChecked(false);
			break;
		case 2:
			mCheck1Btn.setChecked(false);
			mCheck2Btn.setChecked(true);
			mCheck3Btn.setChecked(false);
			mCheck4Btn.setChecked(false);
			break;
		case 3:
			mCheck1Btn.setChecked(false);
			mCheck2Btn.setChecked(false);
			mCheck3Btn.setChecked(true);
			mCheck4Btn.setChecked(false);
			break;
		case 4:
			mCheck1Btn.setChecked(false);
			mCheck2Btn.setChecked(false);
			mCheck3Btn.setChecked(false);
			mCheck4Btn.setChecked(true);
			break;
		}
	}
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if(isChecked){
			switch(buttonView.getId()){
			case R.id.check1Btn:
				setCheck(1);
				break;
			case R.id.check2Btn:
				setCheck(2);
				break;
			case R.id.check3Btn:
				setCheck(3);
				break;
			case R.id.check4Btn:
				setCheck(4);
				break;
			}
		}
		
	}
	/**
	 * Returns the score for the first checked box in order 1 to 4, or 0 when none is checked.
	 */
	private int getScore(){
		if(mCheck1Btn.isChecked()){
			return 10;
		}else if(mCheck2Btn.isChecked()){
			return 20;
		}else if(mCheck3Btn.isChecked()){
			return 50;
		}else if(mCheck4Btn.isChecked()){
			return 100;
		}
		return 0;
	}

	/**
	 * Confirm, cancel and back all use result code 201, so the caller reads the "reward_score"
	 * extra, where 0 means cancel or no choice.
	 */
	private void setMyResult(int score) {
		Intent i = new Intent();
		i.putExtra("reward_score", score);
		setResult(201, i);
		LogUtils.d("setMyResult:201");
	}
	/**
	 * Back is not treated as cancel: it returns whatever score is currently checked.
	 */
	@Override
	public void onBackPressed(){
		LogUtils.d("onBackPressed");
		setMyResult(getScore());
		finish();
	}

}
