/*
 * Shows one meal's reference: up to three dishes with name, energy and weight, and a swipeable
 * gallery of all their pictures with a radio-button strip marking the current page. The meal item
 * and a fallback calorie value arrive as intent extras written by LaunchSelf. onCreate binds the
 * views and the pager, then fills the dish panels and builds the gallery. The page change listener
 * keeps the checked radio button in step with mCurrentPageIndex.
 */
package com.soltelor.app.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.soltelor.app.R;
import com.soltelor.app.model.data.tools.DataWeightLossRecipes.MealItem;
import com.soltelor.app.model.data.tools.DataWeightLossRecipes.RecipesItem;
import com.soltelor.app.ui.base.BaseActivity;
import com.soltelor.app.ui.base.soltelorApplication;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class RecipesMealReferenceActivity extends BaseActivity{

	private Context mContext = null;
	//数据对象
	private MealItem mMeal = null;
	//当餐热量
	private int mHeat = 0;
	
	//定义变量
	//viewpager用的view链表
	protected ArrayList<View> mListViews = null;
	protected ViewPager mViewPager = null;
	//viewpager的adapter
	private ViewPagerAdapter mAdapter = null;
	//图片组中的小按钮容器
	protected RadioGroup mRadioGroup = null;
	//当前页码
	protected int mCurrentPageIndex = 0;
	
	//三个返回的参照数据框
	private LinearLayout mFood1 = null;
	private LinearLayout mFood2 = null;
	private LinearLayout mFood3 = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//不显示title
		requestWindowFeature(Window.FEATURE_NO_TITLE);	
		setContentView(R.layout.activity_recipes_meal_reference);
		mContext = this;
		
		mMeal = (MealItem) getIntent().getSerializableExtra("meal");
		// Both extras are written by LaunchSelf; the heat falls back to 0 when the extra is
		// absent.
		mHeat = getIntent().getIntExtra("heat", 0);
		
		//获取各个view
		mFood1 = (LinearLayout) findViewById(R.id.activity_recipes_meal_reference_food1_field);
		mFood2 = (LinearLayout) findViewById(R.id.activity_recipes_meal_reference_food2_field);
		mFood3 = (LinearLayout) findViewById(R.id.activity_recipes_meal_reference_food3_field);
		
		//设置viewpager
		mListViews = new ArrayList<View>();
		mAdapter = new ViewPagerAdapter(mListViews);
		mViewPager = (ViewPager) findViewById(R.id.activity_recipes_meal_reference_pic_viewpager);
		mViewPager.setAdapter(mAdapter);
		// The adapter is attached while mListViews is still empty; setImgData fills the list
		// afterwards and notifies the adapter.
		mViewPager.setOnPageChangeListener(new ImpPageChangeListener());
		mRadioGroup = (RadioGroup) findViewById(R.id.activity_recipes_meal_reference_radio_group);
		
		setTitleData();
		// Both calls read mMeal.mRecipesGroup, so the meal extra must be present.
		setImgData();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
	}
	
	/**
	 * The keys "meal" and "heat" must match the ones onCreate reads back.
	 */
	public static void LaunchSelf(Context context, MealItem meal, int heat)
	{
		Intent intent = new Intent();
		intent.setClass(context, RecipesMealReferenceActivity.class);
		intent.putExtra("meal", meal);
		intent.putExtra("heat", heat);
		context.startActivity(intent);
	}
	
	/**
	 * Fills the three fixed panels from the first three recipes in order and hides the unused
	 * ones: with one recipe panels 2 and 3 are hidden, with two only panel 3. Recipes past the
	 * third get no panel.
	 */
	private void setTitleData()
	{
		MealItem meal = mMeal;
		
		if(meal.mRecipesGroup.size() > 0)
		{
			RecipesItem tmpData = meal.mRecipesGroup.get(0);
			
			TextView nameText = (TextView) mFood1.findViewById(R.id.activity_recipes_meal_reference_food_name_text);
			TextView heatText = (TextView) mFood1.findViewById(R.id.activity_recipes_meal_reference_food_energy_text);
			TextView quantityText = (TextView) mFood1.findViewById(R.id.activity_recipes_meal_reference_food_quantity_text);
			
			nameText.setText(tmpData.mDishes);
			
			// Only the first dish falls back to the meal's heat when its own energy is null or
			// empty; the second and third keep their layout text in that case.
			if(tmpData.mEnergy != null && !"".equals(tmpData.mEnergy))
				heatText.setText(tmpData.mEnergy+"千卡");
			else
				heatText.setText(mHeat+"千卡");
			quantityText.setText(tmpData.mQuantity+"克");
		}
		
		if(meal.mRecipesGroup.size() > 1)
		{
			RecipesItem tmpData = meal.mRecipesGroup.get(1);
			
			TextView nameText = (TextView) mFood2.findViewById(R.id.activity_recipes_meal_reference_food_name_text2);
			TextView heatText = (TextView) mFood2.findViewById(R.id.activity_recipes_meal_reference_food_energy_text2);
			TextView quantityText = (TextView) mFood2.findViewById(R.id.activity_recipes_meal_reference_food_quantity_text2);
			
			nameText.setText(tmpData.mDishes);
			if(tmpData.mEnergy != null && !"".equals(tmpData.mEnergy))
				heatText.setText(tmpData.mEnergy+"千卡");
			quantityText.setText(tmpData.mQuantity+"克");
		}
		//不显示其它信息框
		else {
			mFood2.setVisibility(View.GONE);
			mFood3.setVisibility(View.GONE);
		}
		
		if(meal.mRecipesGroup.size() > 2)
		{
			RecipesItem tmpData = meal.mRecipesGroup.get(2);
			
			TextView nameText = (TextView) mFood3.findViewById(R.id.activity_recipes_meal_reference_food_name_text3);
			TextView heatText = (TextView) mFood3.findViewById(R.id.activity_recipes_meal_reference_food_energy_text3);
			TextView quantityText = (TextView) mFood3.findViewById(R.id.activity_recipes_meal_reference_food_quantity_text3);
			
			nameText.setText(tmpData.mDishes);
			if(tmpData.mEnergy != null && !"".equals(tmpData.mEnergy))
				heatText.setText(tmpData.mEnergy+"千卡");
			quantityText.setText(tmpData.mQuantity+"克");
		}
		//不显示其它信息框
		else {
			mFood3.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Builds one pager page and one radio button per picture URL. Each recipe's mImgPath holds
	 * comma-separated URLs, so recipes with paths "a,b" and "c" give three pages in recipe order.
	 */
	private void setImgData()
	{
		LayoutInflater inflater = LayoutInflater.from(mContext);
		MealItem meal = mMeal;
		
		for(int j=0; j<meal.mRecipesGroup.size(); j++)
		{
			RecipesItem tmpData = meal.mRecipesGroup.get(j);
			String[] url = tmpData.mImgPath.split(",");
			
			for(int i=0; i<url.length; i++)
			{
				LinearLayout view = (LinearLayout) inflater.inflate(R.layout.recipes_meal_reference_img_layout, null);
				ImageView pic = (ImageView) view.findViewById(R.id.activity_recipes_meal_reference_pic);
				mListViews.add(view);
				
				// Universal Image Loader fills the image asynchronously with the shared options
				// from soltelorApplication, so the page is added before its picture arrives.
				ImageLoader.getInstance().displayImage(url[i],pic,soltelorApplication.options,null);
				//添加radiobutton组
				final LinearLayout ll = (LinearLayout) inflater.inflate( R.layout.radio_btn_item, null);
				mRadioGroup.addView(ll, i);
			}
		}
		// Notifying once after the loop lets the pager pick up every page together.
		mAdapter.notifyDataSetChanged();
		
		// Checks the button for page 0 at start; this needs at least one picture so that
		// getChildAt returns a child.
		RadioButton btn = (RadioButton) mRadioGroup.getChildAt(mCurrentPageIndex).findViewById(R.id.activity_recipes_meal_radio_btn);
		btn.setChecked(true);
	}
	
	//自定义的监听器，对于对应设置用adapter适配的内容
	//根据按钮组，给予一个回调的选中改变监听
	private class ImpPageChangeListener implements OnPageChangeListener{

		@Override
		public void onPageSelected(int position) {
			// Each RadioButton sits inside its own inflated LinearLayout, so the RadioGroup does
			// not uncheck siblings itself and this listener does it by hand. The old button is
			// unchecked before mCurrentPageIndex is overwritten; reversing those steps would
			// uncheck the new page instead.
			RadioButton btn1 = (RadioButton) mRadioGroup.getChildAt(mCurrentPageIndex).findViewById(R.id.activity_recipes_meal_radio_btn);
			btn1.setChecked(false);
			RadioButton btn2 = (RadioButton) mRadioGroup.getChildAt(position).findViewById(R.id.activity_recipes_meal_radio_btn);
			btn2.setChecked(true);
			mCurrentPageIndex = position;
			
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
			
		}

		@Override
		public void onPageScrollStateChanged(int arg0) {
			
		}
		
	}
	
}
