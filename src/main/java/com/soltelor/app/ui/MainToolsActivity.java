/*
 * Shows a grid of seven tool entries and routes each tap to its screen, plus a search bar that
 * opens the search screen. onCreate builds the item list in a fixed order and hands it to
 * MainToolsGridViewAdapter, and onItemClick maps the tapped position back to that same order, so
 * the list and the switch must change together. Several entries first pass through
 * isWeightLossPlanMade, which shows a prompt and blocks the entry until the survey is done.
 * newSelector is a static helper that builds pressed and focused backgrounds from drawable ids.
 */
package com.soltelor.app.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.soltelor.app.R;
import com.soltelor.app.model.cfg.ToolsDataManager;
import com.soltelor.app.model.data.tools.DataMeProfile;
import com.soltelor.app.model.data.tools.MainToolsGridModel;
import com.soltelor.app.model.util.HConst;
import com.soltelor.app.utils.SharedUtil;
import com.soltelor.app.config.Staticstics;
import com.soltelor.app.ui.base.BaseActivity;
import com.soltelor.app.ui.dialog.CustomTipsSureCancelDialog;

import java.util.ArrayList;

public class MainToolsActivity extends BaseActivity implements AdapterView.OnItemClickListener, View.OnClickListener
{
	private Context mContext=null;
	private GridView mGridView=null;
	private final int WEIGHT_PLANT = 1;
	private final int SET_CLOCK = 2;
	private final int TODAY_YOKA = 3;
	private final int WEIGHT_FOOD = 4;
	private final int CALCULATOR = 5;
	private final int NEWS = 6;
	
	private RelativeLayout rlSearch = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Kept so the anonymous dialog callback and the toasts can reach the activity.
		mContext=this;
		
		this.setContentView(R.layout.activity_main_tools);
		rlSearch = (RelativeLayout)findViewById(R.id.rll_search);
		rlSearch.setOnClickListener(this);
		
		mGridView=(GridView)findViewById(R.id.activity_main_tools_gridview);
		
		// The order of the adds below fixes grid positions 0 to 6, which onItemClick switches on;
		// inserting or reordering an entry shifts every later case.
		ArrayList<MainToolsGridModel> listData=new ArrayList<MainToolsGridModel>(6);
		
		MainToolsGridModel modelWeightRecord=new MainToolsGridModel();
		modelWeightRecord.setmIconResId(R.drawable.ic_reduce_weight_record);
		modelWeightRecord.setmNameResId(R.string.reduce_weight_record_text);
		listData.add(modelWeightRecord);
		
		MainToolsGridModel modelPlant=new MainToolsGridModel();
		modelPlant.setmIconResId(R.drawable.ic_reduce_weight_plan);
		modelPlant.setmNameResId(R.string.reduce_weight_plan_text);
		listData.add(modelPlant);
		
		MainToolsGridModel modelClock=new MainToolsGridModel();
		modelClock.setmIconResId(R.drawable.ic_reduce_weight_clock_setting);
		modelClock.setmNameResId(R.string.reduce_weight_clock_setting_text);
		listData.add(modelClock);
		
		MainToolsGridModel modelYoka=new MainToolsGridModel();
		modelYoka.setmIconResId(R.drawable.ic_reduce_weight_yago);
		modelYoka.setmNameResId(R.string.reduce_weight_today_yoga_text);
		listData.add(modelYoka);
		
		MainToolsGridModel modelFood=new MainToolsGridModel();
		modelFood.setmIconResId(R.drawable.ic_reduce_weight_recipes);
		modelFood.setmNameResId(R.string.reduce_weight_recipes_text);
		listData.add(modelFood);
		
		MainToolsGridModel calculator = new MainToolsGridModel();
		calculator.setmIconResId(R.drawable.ic_calculator);
		calculator.setmNameResId(R.string.calculator_text);
		listData.add(calculator);
		
		MainToolsGridModel modelNews=new MainToolsGridModel();
		modelNews.setmIconResId(R.drawable.ic_aishounews);
		modelNews.setmNameResId(R.string.tool_news);
		listData.add(modelNews);

		
		// The adapter holds this same list rather than a copy.
		MainToolsGridViewAdapter gridAdapter=new MainToolsGridViewAdapter(mContext, listData);
		
		mGridView.setAdapter(gridAdapter);
		
		mGridView.setOnItemClickListener(this);
		
		
	}

	@Override
	public void onStart()
	{
		super.onStart();
	}
	
	
	@Override
	public void onDestroy()
	{
		super.onDestroy();	
	}

	@Override
	public void onClick(View v)
	{
		switch(v.getId())
		{
			case R.id.rll_search:
				
				SearchActivity.lauchSelft(this);
				
				break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		// Only taps whose item view carries this id are routed; a view with any other id is
		// ignored.
		if(R.id.toos_gtid_item==view.getId())
		{
			// position is the index into listData built in onCreate: 0 weight record, 1 plan, 2
			// alarm, 3 yoga, 4 recipes, 5 calculator, 6 news.
			switch(position)
			{
				case 0:
				{//目前减重记录
					if(isWeightLossPlanMade())
					{
						
						DataMeProfile userinfo = ToolsDataManager.getInstance().getMeProfile();
						// Opens the record only when the starting weight is above the minimum
						// weight HConst gives for the stored height; otherwise a toast says no
						// weight loss is needed.
						if(userinfo.mInitWeight > HConst.getMinWeight(userinfo.mHeight))
						{
							ActivityWeightlossRecord.LaunchSelf(mContext);
						}
						else
						{
							Toast.makeText(mContext, mContext.getString(R.string.dont_need_weight_loss_tips), Toast.LENGTH_SHORT).show();
						}
						
						
					}
				}break;
				
				case 1:
				{//减肥计划
					// Statistics are logged only after the screen launches, so a tap blocked by
					// the survey check records nothing.
					if(isWeightLossPlanMade())
					{
						MyWeightlossPlanActivity.LaunchSelf(mContext,false);
						Staticstics.weightlossPlan(getApplicationContext(), "主页");//统计：减肥计划
						Staticstics.plantView(getApplicationContext());
						
					}
				}break;

				case 2:
				{//设置闹钟
					// The alarm, calculator and news entries open without the survey check.
					AlarmClockActivity.LaunchSelf(mContext);
				}break;
				case 3:
				{//今日瑜伽
					if(isWeightLossPlanMade())
					{
						TadayYogaActivity.LaunchSelf(mContext);
					}
				}break;
				case 4:
				{//减肥食谱
					if(isWeightLossPlanMade())
					{
						DataMeProfile userinfo = ToolsDataManager.getInstance().getMeProfile();
						// The recipes screen uses the same weight gate as position 0.
						if(userinfo.mInitWeight > HConst.getMinWeight(userinfo.mHeight))
						{
							WeightLossRecipesActivity.LaunchSelf(mContext);
						}
						else
						{
							Toast.makeText(mContext, mContext.getString(R.string.dont_need_weight_loss_tips), Toast.LENGTH_SHORT).show();
						}
					}
				}break;
				case 5:
				{ // 计算器
				   ActivityCalculator.LaunchSelf(mContext);
				   Staticstics.useCalc(getApplicationContext());
				}break;
				case 6:
				{ // 新闻
					Staticstics.watchMsgNewsDetails(getApplicationContext()); // 统计-主页-爱瘦新闻
					NewsListActivity.lauchSeflt(this);
				}break;
			}
		}
	}
	
	/**
	 * Returns true only when the survey flag is stored as done. Otherwise it shows a confirm
	 * dialog and returns false at once, without waiting for the user. Only the confirm button
	 * leads anywhere, by opening the survey screen, and the original tap is dropped, so the user
	 * must tap the entry again afterwards.
	 */
	private boolean isWeightLossPlanMade()
	{
		boolean result=false;
		
		if(! SharedUtil.getSurveryActionDone(mContext))
		{
			new CustomTipsSureCancelDialog(mContext, CustomTipsSureCancelDialog.TYPE.TipsType_MakeWeightLossPlan, 
											null, 
											new CustomTipsSureCancelDialog.ICustomTipsDialogCallBack()
											{
												@Override
												public void onCustomTipsDialogSureCallBack(CustomTipsSureCancelDialog.TYPE tipsType)
												{
													SurveryHabitActivity.LaunchSelf(mContext);
												}
												
												@Override
												public void onCustomTipsDialogCancelCallBack(CustomTipsSureCancelDialog.TYPE tipsType)
												{
													
												}
											}).show();

			
			
		}
		else
		{
			result=true;
		}

		return result;
	}
	
	
	/**
	 * Builds a StateListDrawable from up to three drawable ids, where -1 means no drawable for
	 * that state. A StateListDrawable uses the first state set that matches, so the order below
	 * matters: pressed wins over focused, focused-and-enabled wins over plain enabled, and the
	 * empty set comes last to catch every remaining state. For example, a disabled view that is
	 * not focused falls through to the normal drawable.
	 */
	public static StateListDrawable newSelector(Context context, int idNormal,
			int idPressed, int idFocused) {
		StateListDrawable bg = new StateListDrawable();
		Drawable normal = idNormal == -1 ? null : context.getResources()
				.getDrawable(idNormal);
		Drawable pressed = idPressed == -1 ? null : context.getResources()
				.getDrawable(idPressed);
		Drawable focused = idFocused == -1 ? null : context.getResources()
				.getDrawable(idFocused);
		bg.addState(new int[] { android.R.attr.state_enabled,
				android.R.attr.state_pressed }, pressed);
		bg.addState(new int[] { android.R.attr.state_focused,
				android.R.attr.state_enabled }, focused);
		bg.addState(new int[] { android.R.attr.state_enabled }, normal);
		bg.addState(new int[] { android.R.attr.state_focused }, focused);
		bg.addState(new int[] {}, normal);
		return bg;
	}
}
