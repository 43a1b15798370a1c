/*
 * Shows a menu of five food categories; tapping one opens that category's estimate screen and
 * passes the category's display title in a Bundle under the "title" key. Other screens start this
 * one through the static lunch method, which reuses one shared Intent and rejects a null context.
 * onCreate injects the title bar views and wires the five category views and the back icon to
 * onClick.
 */
package com.soltelor.app.ui3.foodcaloriesquery;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.soltelor.app.R;
import com.soltelor.app.ui.base.BaseActivity;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

/**
 * 食物热量测算
 **/
public class FoodsEstimateHeatActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Created on the first lunch call and reused by every later one, so extras put by an earlier
	 * call stay on it unless a later Bundle overwrites the same key.
	 */
	public static Intent intent = null;
	private Bundle bundle;

	@ViewInject(R.id.iv_FoodsEstimateHeatActivity_back)
	private ImageView iv_FoodsEstimateHeatActivity_back;
	@ViewInject(R.id.tv_FoodsEstimateHeatActivity_titleText)
	private TextView tv_titleText;
	@ViewInject(R.id.titleLayout)
	private ViewGroup titleRootView;

	public static void lunch(Context ctx, Bundle bun) {
		if (intent == null)
			intent = new Intent();
		if (ctx != null) {
			intent.setClass(ctx, FoodsEstimateHeatActivity.class);
			if (bun != null) {
				intent.putExtras(bun);
			}
			ctx.startActivity(intent);
		} else {
			// A null context cannot start an activity, so the call fails with an unchecked
			// exception instead of silently doing nothing.
			throw new RuntimeException("非法参数异常");
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_foods_estimate_heat);
		// Must run after setContentView, since it looks the annotated views up in the inflated
		// layout, and before the back icon gets its listener below, or that field would still be
		// null.
		ViewUtils.inject(this);
		TitleManager.showTitleItem(titleRootView, getClass());
		findViewById(R.id.vgFood).setOnClickListener(this);
		findViewById(R.id.vgFryFood).setOnClickListener(this);
		findViewById(R.id.vgFruit).setOnClickListener(this);
		findViewById(R.id.vgVegetable).setOnClickListener(this);
		findViewById(R.id.vgEgg).setOnClickListener(this);
		iv_FoodsEstimateHeatActivity_back.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// One Bundle is made lazily and reused for every tap; each case overwrites "title" before
		// handing it on.
		if (bundle == null)
			bundle = new Bundle();
		switch (v.getId()) {
		case R.id.vgFood:
			bundle.putString("title", "主食");
			MainFoodEstimateActivity.lunch(this, bundle);
			break;
		case R.id.vgFryFood:
			bundle.putString("title", "炒菜");
			FryFoodEstimateActivity.lunch(this, bundle);
			break;
		case R.id.vgFruit:
			bundle.putString("title", "水果");
			FruitFoodEstimateActivity.lunch(this, bundle);
			break;
		case R.id.vgVegetable:
			bundle.putString("title", "蔬菜");
			VegetableFoodEstimateActivity.lunch(this, bundle);
			break;
		case R.id.vgEgg:
			bundle.putString("title", "豆奶制品");
			EggFoodEstimateActivity.lunch(this, bundle);
			break;
		// The back icon shares this listener and only closes the screen.
		case R.id.iv_FoodsEstimateHeatActivity_back:
			finish();
			break;

		default:
			break;
		}
	}
}
