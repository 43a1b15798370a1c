/*
 * Hosts recipe pages for each meal in a TabHost, with each tab running RecipesMealActivity inside
 * a LocalActivityManager and passing a meal number as "special_key". getTabItemView builds each
 * tab's indicator and keeps its TextView in a field. onTabChanged later recolors those views to
 * mark the selected tab, then calls onDisplay on the shown activity and logs the meal through
 * Staticstics. The listener is set before initTab, so the selection made while the first tab is
 * added also goes through onTabChanged.
 */
package com.soltelor.app.ui;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.soltelor.app.R;
import com.soltelor.app.config.Staticstics;
import com.soltelor.app.ui.base.BaseActivity;

public class WeightLossRecipesActivity extends BaseActivity implements
		TabHost.OnTabChangeListener{
	
	private Context mContext = null;
	private TabHost mTabHost = null;
	/**
	 * Runs the embedded tab activities; TabHost needs it to host tabs whose content is an Intent.
	 */
	private LocalActivityManager mActivityGroup = null;
	/**
	 * These views are kept only to be recolored in onTabChanged; each stays null until
	 * getTabItemView builds that indicator.
	 */
	private TextView recipestextView = null;
	private TextView breakfasttextView = null;
	private TextView lunchtextView = null;
	private TextView suppertextView = null;
	private TextView extra_mealtextView = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_weightloss_recipes);
		mContext = this;
		mTabHost = (TabHost)findViewById(R.id.activity_weightloss_recipes_tabHost);
		
		mTabHost.setup();
		
		mActivityGroup = new LocalActivityManager(this, true);
		// dispatchCreate hands the saved state to the manager before the TabHost is given the
		// manager, so the embedded activities are created with it.
		mActivityGroup.dispatchCreate(savedInstanceState);
		mTabHost.setup(mActivityGroup);
		
		// Registered before initTab, so when the first addTab selects the breakfast tab,
		// onTabChanged already colors its indicator.
		mTabHost.setOnTabChangedListener(this);
		
		ImageView backImg = (ImageView)findViewById(R.id.activity_weightloss_back_field);
		backImg.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				WeightLossRecipesActivity.this.finish();
			}
		});
		
		ImageView tipImg = (ImageView)findViewById(R.id.activity_weightloss_recipes_tips);
		
		tipImg.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				RecipesPrincipleActivity.LaunchSelf(mContext);
			}
		});
		
		initTab();
	}
	
	public static void LaunchSelf(Context mContext){
		Intent intent = new Intent();
		intent.setClass(mContext, WeightLossRecipesActivity.class);
		mContext.startActivity(intent);
	}
	
	private void initTab(){
		
		// Tabs are added in the order breakfast, lunch, extra meal, supper; each tab's special_key
		// matches the index given to getTabItemView, for example 4 for both on the extra meal tab.
		TabHost.TabSpec spec_breakfast = mTabHost.newTabSpec("breakfast")
				.setIndicator(getTabItemView(1))
				.setContent(new Intent().setClass(this, RecipesMealActivity.class).putExtra("special_key", 1));
		mTabHost.addTab(spec_breakfast);
		
		TabHost.TabSpec spec_lunch = mTabHost.newTabSpec("lunch")
				.setIndicator(getTabItemView(2))
				.setContent(new Intent().setClass(this, RecipesMealActivity.class).putExtra("special_key", 2));
		mTabHost.addTab(spec_lunch);
		
		TabHost.TabSpec spec_extra_meal = mTabHost.newTabSpec("extra_meal_text")
				.setIndicator(getTabItemView(4))
				.setContent(new Intent().setClass(this, RecipesMealActivity.class).putExtra("special_key", 4));
		mTabHost.addTab(spec_extra_meal);
		
		TabHost.TabSpec spec_supper = mTabHost.newTabSpec("supper")
				.setIndicator(getTabItemView(3))
				.setContent(new Intent().setClass(this, RecipesMealActivity.class).putExtra("special_key", 3));
		mTabHost.addTab(spec_supper);

	}
	
	/**
	 * Each call inflates a fresh indicator and stores its TextView in the field for that index; an
	 * index outside 0 to 4 returns the view with its text unset.
	 */
	private View getTabItemView(int index){
		View mView = LayoutInflater.from(mContext).inflate(R.layout.tabhost_recipes4food_item_layout, null);
		
		switch (index) {
		case 0:
			recipestextView = (TextView)mView.findViewById(R.id.tabhost_recipes_item_textview4food);
			recipestextView.setText(R.string.reduce_weight_recipes_principle_text);
			break;
		case 1:
			breakfasttextView = (TextView)mView.findViewById(R.id.tabhost_recipes_item_textview4food);
			breakfasttextView.setText(R.string.breakfast_text);
			break;
		case 2:
			lunchtextView = (TextView)mView.findViewById(R.id.tabhost_recipes_item_textview4food);
			lunchtextView.setText(R.string.lunch_text);
			break;
		case 3:
			suppertextView = (TextView)mView.findViewById(R.id.tabhost_recipes_item_textview4food);
			suppertextView.setText(R.string.supper_text);
			break;
		case 4:
			extra_mealtextView = (TextView)mView.findViewById(R.id.tabhost_recipes_item_textview4food);
			extra_mealtextView.setText(R.string.extera_meal_text);
			break;
			
		default:
			break;
		}

		return mView;	
	}
	
	@Override
	public void onTabChanged(String tabId) {
		
		// Every indicator is first set to the unselected color, then only the one matching tabId
		// gets the selected color; the null checks cover indicators that were never built.
		int unColor = Color.argb(255, 102, 102, 102);
		if ( recipestextView != null ) {
			recipestextView.setTextColor(unColor);
		}
		
		if ( breakfasttextView != null ) {
			breakfasttextView.setTextColor(unColor);
		}
		
		if ( lunchtextView != null ) {
			lunchtextView.setTextColor(unColor);
		}
		
		if ( suppertextView != null ) {
			suppertextView.setTextColor(unColor);
		}
		
		if ( extra_mealtextView != null ) {
			extra_mealtextView.setTextColor(unColor);
		}
		
		int selColor = Color.argb(255, 85, 197, 237);
		if ( tabId.equals("recipes") ){
			if ( recipestextView != null ) {
				recipestextView.setTextColor(selColor);
			}
		}
		
		if ( tabId.equals("breakfast") ) {
			if ( breakfasttextView != null ) {
				breakfasttextView.setTextColor(selColor);
			}
		}
		
		if ( tabId.equals("lunch") ) {
			if ( lunchtextView != null ) {
				lunchtextView.setTextColor(selColor);
			}
		}
		
		if ( tabId.equals("supper") ) {
			if ( suppertextView != null ) {
				suppertextView.setTextColor(selColor);
			}
		}
		if ( tabId.equals("extra_meal_text") ) {
			if ( extra_mealtextView != null ) {
				extra_mealtextView.setTextColor(selColor);
			}
		}

		// getCurrentActivity is the activity of the tab just shown; onDisplay and the statistics
		// call run only when it is a BaseActivity.
		Activity activity = mActivityGroup.getCurrentActivity();
		if ( null != activity && activity instanceof BaseActivity ) {
			BaseActivity ba = (BaseActivity)activity;
			ba.onDisplay();
			
			// The logged label is chosen from tabId, one label per meal tab.
			if ("breakfast".equals(tabId)) {
				Staticstics.lossWeightFoodBook(mContext,"早餐");
			}else if ("lunch".equals(tabId)) {
				Staticstics.lossWeightFoodBook(mContext, "午餐");
			}else if ("supper".equals(tabId)) {
				Staticstics.lossWeightFoodBook(mContext, "晚餐");
			}else if ("extra_meal_text".equals(tabId)) {
				Staticstics.lossWeightFoodBook(mContext, "加餐");
			}
		}
		
	}

}
