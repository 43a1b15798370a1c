/*
 * Displays up to fifteen MAINFOOD category icons, but only when NetUtils reports a network
 * connection; otherwise initView shows the net_error toast and loads nothing. With a connection,
 * initView reads the URL list from the bundled categories asset, logs its size and draws the URLs
 * into the fifteen injected image views by index through ImageLoader. onCreate must inject the
 * views before initView runs. lunch starts the screen with a reused static Intent, and onClick
 * finishes it on the back icon.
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
import com.soltelor.app.utils.NetUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Shows up to 15 icons of the MAINFOOD category. initView reads the title from the intent that
 * started it.
 */
public class MainFoodEstimateActivity extends BaseActivity implements View.OnClickListener {
	
	@ViewInject(R.id.titleLayout)
	private ViewGroup titleRootView;
	//返回按钮
	@ViewInject(R.id.iv_MainFoodEstimateActivity_back)
	private ImageView iv_back;
	//标题文字
	@ViewInject(R.id.tv_MainFoodEstimateActivity_titleText)
	private TextView tv_titleText;
	
	@ViewInject(R.id.iv_main_food1)
	private ImageView imgView1;
	@ViewInject(R.id.iv_main_food2)
	private ImageView imgView2;
	@ViewInject(R.id.iv_main_food3)
	private ImageView imgView3;
	@ViewInject(R.id.iv_main_food4)
	private ImageView imgView4;
	@ViewInject(R.id.iv_main_food5)
	private ImageView imgView5;
	@ViewInject(R.id.iv_main_food6)
	private ImageView imgView6;
	@ViewInject(R.id.iv_main_food7)
	private ImageView imgView7;
	@ViewInject(R.id.iv_main_food8)
	private ImageView imgView8;
	@ViewInject(R.id.iv_main_food9)
	private ImageView imgView9;
	@ViewInject(R.id.iv_main_food10)
	private ImageView imgView10;
	@ViewInject(R.id.iv_main_food11)
	private ImageView imgView11;
	@ViewInject(R.id.iv_main_food12)
	private ImageView imgView12;
	@ViewInject(R.id.iv_main_food13)
	private ImageView imgView13;
	@ViewInject(R.id.iv_main_food14)
	private ImageView imgView14;
	@ViewInject(R.id.iv_main_food15)
	private ImageView imgView15;
    /**
     * URLs in display order; entry i goes to the view at index i, so entry 0 goes to imgView1.
     */
    private List<String> foodImgList;
    /**
     * Built only on the network branch, so it stays null when the network check fails.
     */
    private List<ImageView> imgViewList;
	
	// 维护intent对象
	public static Intent intent;
	public final static String TITLE = "title";
	public final static String AssertPath = "file:///android_asset/food/";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main_food_estimate);
		ViewUtils.inject(this);
		TitleManager.showTitleItem(titleRootView, this.getClass());

		initView();
	}
	
    private void initView() {
        // The title comes from the TITLE extra; without that extra the text reads null.
        tv_titleText.setText(""+getIntent().getStringExtra(TITLE));
        iv_back.setOnClickListener(this);
        foodImgList = new ArrayList<String>();
        // The network is checked before the asset is read, so an offline start shows the toast and
        // leaves every image view as the layout defines it.
        if (!NetUtils.isNetworkAvailable(this)) {
			showToast(R.string.net_error);
		} else {
			try {
				// If opening the asset throws, foodImgList remains the empty list created above
				// and the logged size is 0.
				foodImgList = FoodsService.getInstance().getFoodCalorieIconUrl(getAssets().open(FoodsService.FILE_URL_FOOD_CATEGORIES_ICON), FoodsService.FoodCalorieIconUrlType.MAINFOOD);
			} catch (IOException e) {
				e.printStackTrace();
			}
	        
	        LogUtils.d("----->size:"+foodImgList.size());
			
	    	imgViewList = new ArrayList<ImageView>();
	    	imgViewList.add(imgView1);
	    	imgViewList.add(imgView2);
	    	imgViewList.add(imgView3);
	    	imgViewList.add(imgView4);
	    	imgViewList.add(imgView5);
	    	imgViewList.add(imgView6);
	    	imgViewList.add(imgView7);
	    	imgViewList.add(imgView8);
	    	imgViewList.add(imgView9);
	    	imgViewList.add(imgView10);
	    	imgViewList.add(imgView11);
	    	imgViewList.add(imgView12);
	    	imgViewList.add(imgView13);
	    	imgViewList.add(imgView14);
	    	imgViewList.add(imgView15);

	    	if (foodImgList != null && imgViewList != null) {
				// Twenty URLs fill all fifteen views; eight URLs fill only imgView1 to imgView8.
				int min = Math.min(foodImgList.size(), imgViewList.size());
				for (int i = 0; i < min; i++) {
					ImageLoader.getInstance().displayImage(foodImgList.get(i), imgViewList.get(i));
				}
	    	}
        }
    }
    
	/**
	 * 启动本Activity，可携带一个Bundle传值
	 */
	public static void lunch(Context ctx, Bundle bundle) {
		// The same Intent object serves every launch, so extras set by an earlier bundle stay on
		// it unless overwritten.
		if (MainFoodEstimateActivity.intent == null) {
			MainFoodEstimateActivity.intent = new Intent();
		}
		// A null context is rejected only after the shared Intent may already have been created.
		if (ctx == null) {
			throw new RuntimeException("非法参数异常");
		}
		MainFoodEstimateActivity.intent.setClass(ctx, MainFoodEstimateActivity.class);
		if (bundle != null) {
			MainFoodEstimateActivity.intent.putExtras(bundle);
		}
		ctx.startActivity(intent);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		// The back icon is the only view registered with this listener, so it is the only case
		// handled.
		case R.id.iv_MainFoodEstimateActivity_back:
			MainFoodEstimateActivity.this.finish();
			break;
		}
	}
	
	
}
