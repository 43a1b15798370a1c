/*
 * Offers seven home backgrounds, marks the currently chosen one, and returns the chosen index to
 * the caller. The caller passes its index in the "checked_index" extra; tapping a background
 * stores its index and closes the screen. finish always returns result code 2 with
 * "home_bg_index", so a back tap returns the index that was passed in.
 */
package com.soltelor.app.ui3;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.soltelor.app.R;
import com.soltelor.app.ui.base.BaseActivity;

public class ChangeHomeBgActivity extends BaseActivity implements
		View.OnClickListener {
	/**
	 * Zero-based, 0 to 6 for the seven backgrounds; it starts at 0, so the first background is
	 * marked when no index is passed.
	 */
	private int mCheckedIndex = 0;
	private static String CHECKED_INDEX = "checked_index";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change_home_bg);
		// All marks are hidden first, so setDefaultBg can show exactly one.
		initView();
		hideCheckBox();
		setDefaultBg();
	}
	/**
	 * A missing "checked_index" key leaves the index at 0; an index outside 0 to 6 shows no mark.
	 */
	private void setDefaultBg() {
		if (getIntent().getExtras() != null) {
			mCheckedIndex = getIntent().getExtras().getInt(CHECKED_INDEX);
		}
		showCheckBox();
	}

	/**
	 * Starts the screen from the fragment with request code 1, so the result reaches that
	 * fragment; ctx must be an Activity for the transition cast.
	 */
	public static void launchForResult(Context ctx,Fragment fragment,int index) {
		Intent intent = new Intent();
		intent.setClass(ctx, ChangeHomeBgActivity.class);
		intent.putExtra(CHECKED_INDEX, index);
		fragment.startActivityForResult(intent, 1);
		((Activity) ctx).overridePendingTransition(R.drawable.aishou_right_in,
				R.drawable.aishou_left_out);		
	}

	private void initView() {
		findViewById(R.id.ivBg1)
				.setBackgroundResource(R.drawable.ic_home_bg1);
		findViewById(R.id.ivBg2)
				.setBackgroundResource(R.drawable.ic_home_bg2);
		findViewById(R.id.ivBg3)
				.setBackgroundResource(R.drawable.ic_home_bg3);
		findViewById(R.id.ivBg4)
				.setBackgroundResource(R.drawable.ic_home_bg4);
		findViewById(R.id.ivBg5)
				.setBackgroundResource(R.drawable.ic_home_bg5);
		findViewById(R.id.ivBg6)
				.setBackgroundResource(R.drawable.ic_home_bg6);
		findViewById(R.id.ivBg7)
				.setBackgroundResource(R.drawable.ic_home_bg7);

		findViewById(R.id.rlBg1).setOnClickListener(this);
		findViewById(R.id.rlBg2).setOnClickListener(this);
		findViewById(R.id.rlBg3).setOnClickListener(this);
		findViewById(R.id.rlBg4).setOnClickListener(this);
		findViewById(R.id.rlBg5).setOnClickListener(this);
		findViewById(R.id.rlBg6).setOnClickListener(this);
		findViewById(R.id.rlBg7).setOnClickListener(this);
		
		findViewById(R.id.ivBack).setOnClickListener(this);
	}
	
	private void hideCheckBox(){
		findViewById(R.id.cbBg1).setVisibility(View.GONE);
		findViewById(R.id.cbBg2).setVisibility(View.GONE);
		findViewById(R.id.cbBg3).setVisibility(View.GONE);
		findViewById(R.id.cbBg4).setVisibility(View.GONE);
		findViewById(R.id.cbBg5).setVisibility(View.GONE);
		findViewById(R.id.cbBg6).setVisibility(View.GONE);
		findViewById(R.id.cbBg7).setVisibility(View.GONE);
	}
	private void showCheckBox() {
		switch (mCheckedIndex) {
		case 0:
			findViewById(R.id.cbBg1).setVisibility(View.VISIBLE);
			break;
		case 1:
			findViewById(R.id.cbBg2).setVisibility(View.VISIBLE);
			break;
		case 2:
			findViewById(R.id.cbBg3).setVisibility(View.VISIBLE);
			break;
		case 3:
			findViewById(R.id.cbBg4).setVisibility(View.VISIBLE);
			break;
		case 4:
			findViewById(R.id.cbBg5).setVisibility(View.VISIBLE);
			break;
		case 5:
			findViewById(R.id.cbBg6).setVisibility(View.VISIBLE);
			break;
		case 6:
			findViewById(R.id.cbBg7).setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {
		// Clears every mark first so only the tapped background stays marked.
		hideCheckBox();
		switch (v.getId()) {
		// Back leaves the index untouched, so the caller gets back the index it passed in.
		case R.id.ivBack:
			finish();
			break;
		// Each background tap stores its index, marks it, and closes at once; finish then returns
		// that index.
		case R.id.rlBg1:
			mCheckedIndex = 0;
			findViewById(R.id.cbBg1).setVisibility(View.VISIBLE);
			finish();
			break;
		case R.id.rlBg2:
			mCheckedIndex = 1;
			findViewById(R.id.cbBg2).setVisibility(View.VISIBLE);
			finish();
			break;
		case R.id.rlBg3:
			mCheckedIndex = 2;
			findViewById(R.id.cbBg3).setVisibility(View.VISIBLE);
			finish();
			break;
		case R.id.rlBg4:
			mCheckedIndex = 3;
			findViewById(R.id.cbBg4).setVisibility(View.VISIBLE);
			finish();
			break;
		case R.id.rlBg5:
			mCheckedIndex = 4;
			findViewById(R.id.cbBg5).setVisibility(View.VISIBLE);
			finish();
			break;
		case R.id.rlBg6:
			mCheckedIndex = 5;
			findViewById(R.id.cbBg6).setVisibility(View.VISIBLE);
			finish();
			break;
		case R.id.rlBg7:
			mCheckedIndex = 6;
			findViewById(R.id.cbBg7).setVisibility(View.VISIBLE);
			finish();
			break;

		default:
			break;
		}
	}

	@Override
	public void finish() {
		Intent intent = new Intent();
		intent.putExtra("home_bg_index", mCheckedIndex);
		ChangeHomeBgActivity.this.setResult(2,intent);
		super.finish();
	}
}
