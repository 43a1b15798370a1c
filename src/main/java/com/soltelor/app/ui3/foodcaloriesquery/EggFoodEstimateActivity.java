/*
 * Screen that shows a title taken from the launch extras and up to four images. The image URLs are
 * read by FoodsService from an asset file. lunch starts it; onCreate sets the layout, injects
 * views, applies TitleManager, then calls initView to fill the title, wire the back icon and load
 * the images.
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
import com.soltelor.app.control.service.food.FoodsService;
import com.soltelor.app.ui.base.BaseActivity;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class EggFoodEstimateActivity extends BaseActivity implements View.OnClickListener{
	private List<String> imgUrlList;
	private List<ImageView> imgViewList;
	@ViewInject(R.id.iv_EggFoodEstimateActivity_back)
	private ImageView iv_back;
	@ViewInject(R.id.titleLayout)
	private ViewGroup titleRootView;
	@ViewInject(R.id.tv_EggFoodEstimateActivity_titleText)
	private TextView tv_titleText;
	public static final String TITLE="title";

	/**
	 * One static Intent is shared by every launch. lunch resets its target class and merges the
	 * new bundle's extras into it, and initView reads the title from getIntent().
	 */
	public static Intent intent;
	/**
	 * ctx must be non-null, or this throws before anything starts. Because putExtras merges, a
	 * TITLE from an earlier launch stays on the shared intent when bundle is null or lacks that
	 * key.
	 */
	public static void lunch(Context ctx, Bundle bundle) {
		if (intent == null) {
			intent = new Intent();
		}
		if (ctx != null) {
			intent.setClass(ctx, EggFoodEstimateActivity.class);
		} else {
			throw new RuntimeException("非法参数异常");
		}
		if (bundle != null) {
			intent.putExtras(bundle);
		}
		ctx.startActivity(intent);
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_egg_food_estimate);
		ViewUtils.inject(this);
		TitleManager.showTitleItem(titleRootView, getClass());
		initView();
	}
	private void initView() {
		// Concatenating with "" means a missing TITLE extra shows the text "null".
		tv_titleText.setText(""+getIntent().getStringExtra(TITLE));
		iv_back.setOnClickListener(this);
		imgUrlList=new ArrayList<String>();
		// If opening the asset fails, the trace is printed and imgUrlList stays the empty list
		// made above, so no image is loaded.
		try {
			imgUrlList=FoodsService.getInstance().getFoodCalorieIconUrl(getAssets().open(FoodsService.FILE_URL_FOOD_CATEGORIES_ICON), FoodsService.FoodCalorieIconUrlType.EGGFOOD);
		} catch (IOException e) {
			e.printStackTrace();
		}
		imgViewList=new ArrayList<ImageView>();
		imgViewList.add(((ImageView) findViewById(R.id.iv_egg0)));
		imgViewList.add(((ImageView) findViewById(R.id.iv_egg1)));
		imgViewList.add(((ImageView) findViewById(R.id.iv_egg2)));
		imgViewList.add(((ImageView) findViewById(R.id.iv_egg3)));
		if(imgUrlList!=null&&imgViewList!=null){
			// Example: with six URLs, only iv_egg0 to iv_egg3 get images. With two URLs, iv_egg2
			// and iv_egg3 are left as the layout defines them.
			int count=Math.min(imgUrlList.size(),imgViewList.size());
			for(int i=0;i<count;i++){
				ImageLoader.getInstance().displayImage(imgUrlList.get(i), imgViewList.get(i));
			}
		}
	}
	@Override
	public void onClick(View v) {
		// Only the back icon is handled, and it closes the screen.
		switch(v.getId()){
			case R.id.iv_EggFoodEstimateActivity_back:{
				finish();
				break;
			}
		}
	}
}
