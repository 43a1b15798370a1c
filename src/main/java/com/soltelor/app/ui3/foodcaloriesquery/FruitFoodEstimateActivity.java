/*
 * Displays a grid of FRUITFOOD category icons. onCreate inflates the layout, binds the annotated
 * views through ViewUtils, lets TitleManager configure the shared title bar and then calls
 * initView. initView must run after injection because it uses the bound views. It pulls an ordered
 * list of image URLs out of a bundled asset and hands them, index by index, to the 22 image views
 * through ImageLoader. The static lunch method starts the screen with a class-wide Intent it
 * reuses, and onClick closes the screen when the back icon is tapped.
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

/**
 * Shows up to 22 icons of the FRUITFOOD category, read from the food categories asset. initView
 * reads the title from the intent that started it.
 */
public class FruitFoodEstimateActivity extends BaseActivity implements View.OnClickListener{
	
	@ViewInject(R.id.titleLayout)
	private ViewGroup titleRootView;
	//返回按钮
	@ViewInject(R.id.iv_FruitFoodEstimateActivity_back)
	private ImageView iv_back;
	//标题文字
	@ViewInject(R.id.tv_FruitFoodEstimateActivity_titleText)
	private TextView tv_titleText;
	@ViewInject(R.id.ivFruit1)
	private ImageView ivFruit1;
	@ViewInject(R.id.ivFruit2)
	private ImageView ivFruit2;
	@ViewInject(R.id.ivFruit3)
	private ImageView ivFruit3;
	@ViewInject(R.id.ivFruit4)
	private ImageView ivFruit4;
	@ViewInject(R.id.ivFruit5)
	private ImageView ivFruit5;
	@ViewInject(R.id.ivFruit6)
	private ImageView ivFruit6;
	@ViewInject(R.id.ivFruit7)
	private ImageView ivFruit7;
	@ViewInject(R.id.ivFruit8)
	private ImageView ivFruit8;
	@ViewInject(R.id.ivFruit9)
	private ImageView ivFruit9;
	@ViewInject(R.id.ivFruit10)
	private ImageView ivFruit10;
	@ViewInject(R.id.ivFruit11)
	private ImageView ivFruit11;
	@ViewInject(R.id.ivFruit12)
	private ImageView ivFruit12;
	@ViewInject(R.id.ivFruit13)
	private ImageView ivFruit13;
	@ViewInject(R.id.ivFruit14)
	private ImageView ivFruit14;
	@ViewInject(R.id.ivFruit15)
	private ImageView ivFruit15;
	@ViewInject(R.id.ivFruit16)
	private ImageView ivFruit16;
	@ViewInject(R.id.ivFruit17)
	private ImageView ivFruit17;
	@ViewInject(R.id.ivFruit18)
	private ImageView ivFruit18;
	@ViewInject(R.id.ivFruit19)
	private ImageView ivFruit19;
	@ViewInject(R.id.ivFruit20)
	private ImageView ivFruit20;
	@ViewInject(R.id.ivFruit21)
	private ImageView ivFruit21;
	@ViewInject(R.id.ivFruit22)
	private ImageView ivFruit22;
	
    /**
     * Icon URLs in display order; entry i is drawn into entry i of imgViewList.
     */
    private List<String> foodImgList;
    /**
     * The 22 image views in ivFruit1 to ivFruit22 order, so the first URL lands in ivFruit1.
     */
    private List<ImageView> imgViewList;
	
	// 维护intent对象
	public static Intent intent;
	/**
	 * Extra key whose string value becomes the title text; callers put it in the bundle passed to
	 * lunch.
	 */
	public final static String TITLE = "title";
	public final static String AssertPath = "file:///android_asset/food/";
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fruit_food_estimate);
		ViewUtils.inject(this);
		TitleManager.showTitleItem(titleRootView, this.getClass());

		initView();
	}
	
    private void initView() {
        // Concatenating with an empty string turns a missing title extra into the literal text
        // null instead of throwing.
        tv_titleText.setText(""+getIntent().getStringExtra(TITLE));
        iv_back.setOnClickListener(this);
        
        // Starts as an empty list so that, if opening the asset throws, the loop below draws
        // nothing.
        foodImgList = new ArrayList<String>();
        try {
			foodImgList = FoodsService.getInstance().getFoodCalorieIconUrl(getAssets().open(FoodsService.FILE_URL_FOOD_CATEGORIES_ICON), FoodsService.FoodCalorieIconUrlType.FRUITFOOD);
		} catch (IOException e) {
			e.printStackTrace();
		}
        
    	imgViewList = new ArrayList<ImageView>();
    	imgViewList.add(ivFruit1);
    	imgViewList.add(ivFruit2);
    	imgViewList.add(ivFruit3);
    	imgViewList.add(ivFruit4);
    	imgViewList.add(ivFruit5);
    	imgViewList.add(ivFruit6);
    	imgViewList.add(ivFruit7);
    	imgViewList.add(ivFruit8);
    	imgViewList.add(ivFruit9);
    	imgViewList.add(ivFruit10);
    	imgViewList.add(ivFruit11);
    	imgViewList.add(ivFruit12);
    	imgViewList.add(ivFruit13);
    	imgViewList.add(ivFruit14);
    	imgViewList.add(ivFruit15);
    	imgViewList.add(ivFruit16);
    	imgViewList.add(ivFruit17);
    	imgViewList.add(ivFruit18);
    	imgViewList.add(ivFruit19);
    	imgViewList.add(ivFruit20);
    	imgViewList.add(ivFruit21);
    	imgViewList.add(ivFruit22);

		if (imgViewList != null && foodImgList != null) {
			// Pairs only as many entries as both lists hold: with 30 URLs all 22 views are filled
			// and 8 URLs are ignored; with 10 URLs, ivFruit11 to ivFruit22 keep whatever the
			// layout gives them.
			int min = Math.min(imgViewList.size(), foodImgList.size());
			for (int i = 0; i < min; i++) {
				ImageLoader.getInstance().displayImage(foodImgList.get(i), imgViewList.get(i));
			}
		}
    }
    
	/**
	 * 启动本Activity，可携带一个Bundle传值
	 */
	public static void lunch(Context ctx, Bundle bundle) {
		// The Intent is created once and reused for every launch, so extras from an earlier bundle
		// stay on it unless a later bundle sets the same key.
		if (FruitFoodEstimateActivity.intent == null) {
			FruitFoodEstimateActivity.intent = new Intent();
		}
		// A null context is rejected here, after the shared Intent may already have been created.
		if (ctx == null) {
			throw new RuntimeException("非法参数异常");
		}
		FruitFoodEstimateActivity.intent.setClass(ctx, FruitFoodEstimateActivity.class);
		if (bundle != null) {
			FruitFoodEstimateActivity.intent.putExtras(bundle);
		}
		ctx.startActivity(intent);
	}


	@Override
	public void onClick(View v) {
		switch(v.getId()){
		// Only the back icon is given this listener in initView, so it is the only case handled.
		case R.id.iv_FruitFoodEstimateActivity_back:
			FruitFoodEstimateActivity.this.finish();
			break;
		}
	}
	
	
}
