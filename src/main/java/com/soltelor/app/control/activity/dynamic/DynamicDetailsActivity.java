/*
 * Opens the detail screen; onCreate only runs the base activity setup and sets no layout of its
 * own.
 */
package com.soltelor.app.control.activity.dynamic;

import android.os.Bundle;

import com.soltelor.app.ui.base.BaseActivity;

/**
 *
 * 动态详情页面
 *
 */
public class DynamicDetailsActivity extends BaseActivity{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}
	

}
