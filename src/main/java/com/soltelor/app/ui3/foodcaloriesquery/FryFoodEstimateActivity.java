/*
 * Displays four FRYFOOD category icons. onCreate inflates the layout, injects the title bar views,
 * configures the title through TitleManager and then runs initView. initView reads the URL list
 * from the bundled categories asset and draws each URL into the matching image view by index.
 * lunch starts the screen with a reused static Intent, and onClick closes it on the back icon.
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
 * Shows up to four icons of the FRYFOOD category. initView reads the title from the intent that
 * started it.
 */
public class FryFoodEstimateActivity extends BaseActivity implements View.OnClickListener{
	
	@ViewInject(R.id.titleLayout)
	private ViewGroup titleRootView;
	//返回按钮
	@ViewInject(R.id.iv_FryFoodEstimateActivity_back)
	private ImageView iv_back;
	//标题文字
	@ViewInject(R.id.tv_FryFoodEstimateActivity_titleText)
	private TextView tv_titleText;
	
    private List<String> imgUrlList;
    private List<ImageView> imgViewList;
	
	// 维护intent对象
	public static Intent intent;
	public final static String TITLE = "title";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fry_food_estimate);
		ViewUtils.inject(this);
		TitleManager.showTitleItem(titleRootView, this.getClass());

		initView();
	}
	
    private void initView() {
        // A missing title extra shows as the text null, because the empty-string concatenation
        // converts it.
        tv_titleText.setText(""+getIntent().getStringExtra(TITLE));
        iv_back.setOnClickListener(this);
        
        // Stays empty if the asset fails to open, which leaves the four views untouched.
        imgUrlList = new ArrayList<String>();
        try {
			imgUrlList = FoodsService.getInstance().getFoodCalorieIconUrl(getAssets().open(FoodsService.FILE_URL_FOOD_CATEGORIES_ICON), FoodsService.FoodCalorieIconUrlType.FRYFOOD);
		} catch (IOException e) {
			e.printStackTrace();
		}

		imgViewList = new ArrayList<ImageView>();
		// These four views are looked up by id here rather than injected, so they only exist once
		// setContentView has run in onCreate.
		imgViewList.add((ImageView) findViewById(R.id.iv_fry_food0));
		imgViewList.add((ImageView) findViewById(R.id.iv_fry_food1));
		imgViewList.add((ImageView) findViewById(R.id.iv_fry_food2));
		imgViewList.add((ImageView) findViewById(R.id.iv_fry_food3));

		if (imgUrlList != null && imgViewList != null) {
			// Five URLs fill all four views; two URLs fill only iv_fry_food0 and iv_fry_food1.
			int min = Math.min(imgUrlList.size(), imgViewList.size());
			for (int i = 0; i < min; i++) {
				ImageLoader.getInstance().displayImage(imgUrlList.get(i), imgViewList.get(i));
			}
		}
    }
    
	/**
	 * 启动本Activity，可携带一个Bundle传值
	 */
	public static void lunch(Context ctx, Bundle bundle) {
		// The Intent is reused across launches, so extras from earlier bundles persist unless a
		// later bundle overwrites them.
		if (FryFoodEstimateActivity.intent == null) {
			FryFoodEstimateActivity.intent = new Intent();
		}
		if (ctx == null) {
			throw new RuntimeException("非法参数异常");
		}
		FryFoodEstimateActivity.intent.setClass(ctx, FryFoodEstimateActivity.class);
		if (bundle != null) {
			FryFoodEstimateActivity.intent.putExtras(bundle);
		}
		ctx.startActivity(intent);
	}


	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.iv_FryFoodEstimateActivity_back:
			FryFoodEstimateActivity.this.finish();
			break;
		}
	}
	
	
}
