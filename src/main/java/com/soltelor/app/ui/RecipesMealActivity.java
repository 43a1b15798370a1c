/*
 * Shows a paged list of recipes for one meal, with a calorie target derived from the user's
 * profile. onCreate reads the meal type from the intent, scales the daily figure into a per-meal
 * target, builds the title, wires pull-up paging and the reload button, then makes the first
 * request. getRecipes sends the target, the next page index, the page size and the type to
 * ProtocolRecipesGet. On success its listener appends the page to the list the adapter was given;
 * on error it closes the dialog and the footer. mHasNext from the last response decides whether a
 * pull-up asks for more.
 */
package com.soltelor.app.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.soltelor.app.R;
import com.soltelor.app.model.cfg.ToolsDataManager;
import com.soltelor.app.model.data.tools.DataMeProfile;
import com.soltelor.app.model.data.tools.DataWeightLossRecipes;
import com.soltelor.app.model.protocol.ProtocolRecipesGet;
import com.soltelor.app.model.protocol.ProtocolRecipesGet.RecipesGetListensr;
import com.soltelor.app.model.util.HConst;
import com.soltelor.app.config.Staticstics;
import com.soltelor.app.ui.base.BaseActivity;
import com.soltelor.app.ui.view.PullToRefreshView;
import com.soltelor.app.ui.view.PullToRefreshView.OnFooterRefreshListener;

import java.io.Serializable;

public class RecipesMealActivity extends BaseActivity implements OnClickListener{

	private final String Tag = RecipesMealActivity.class.getSimpleName();
	private Context mContext = null;
	
	//定义变量
	//当前的页码
	protected int mCurrentPageIndex = 0;
	//当前的申请类型
	protected int mType = 1;
	//获取单餐的卡路里
	protected int mMealHeat = 0;
	//设置title的文字
	protected String mTitleText = null;
	//每次申请的条数
	protected int mCount = 10;
	//接收下来的数据
	private DataWeightLossRecipes mFoodList = null;
	//等待对话框
	private ProgressDialog progressDialog = null;
	//刷新按钮layout
	private RelativeLayout freshBtnLayout = null;
	//软刷新listview
	private PullToRefreshView pullFreshList = null;
	private ListView mListView = null;
	private RecipiesMealListAdapter mAdapter = null;
	
	/**
	 * Set from the next field of each response; 0 means no further pages, so a pull-up then only
	 * shows a toast and sends no request.
	 */
	private int mHasNext = 0;
	//下一次请求的页码
	private int mNextPageIndex = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_recipes_meal);
		mContext = this;
		
		//初始化重新载入
		freshBtnLayout = (RelativeLayout) findViewById(R.id.reload_field);
		Button realodBtn = (Button) findViewById(R.id.realod_btn);
		realodBtn.setOnClickListener(this);
		
		//获取餐次类型
		mType = getIntent().getIntExtra("special_key", 1);
		//根据餐次计算热量
		DataMeProfile userinfo = ToolsDataManager.getInstance().getMeProfile();
		//获取bmxpal
		int dailyHeat = HConst.BMMultiplybyPALDurationWeightLoss(userinfo);
		// The daily figure is the starting value; each recognised meal type below scales it by
		// that meal's proportion from the profile.
		mMealHeat = dailyHeat;
		
		// Types 1 to 4 each pick a proportion and a title; any other type keeps the full daily
		// figure and leaves mTitleText null. The int cast truncates, so a product of 450.7 becomes
		// 450.
		switch (mType) {
		case 1:
			mMealHeat = (int) (mMealHeat*userinfo.mProportionBreakfast);
			mTitleText = "建议早餐≈"+mMealHeat+"千卡";
			break;
		case 2:
			mMealHeat = (int) (mMealHeat*userinfo.mProportionLunch);
			mTitleText = "建议午餐≈"+mMealHeat+"千卡";
			break;
		case 3:
			mMealHeat = (int) (mMealHeat*userinfo.mProportionSupper);
			mTitleText = "建议晚餐≈"+mMealHeat+"千卡";
			break;
		case 4:
			mMealHeat = (int) (mMealHeat*userinfo.mProportionExtraMeal);
			mTitleText = "建议加餐≈"+mMealHeat+"千卡";
			break;

		default:
			break;
		}
		//设置title数据
		TextView titleView = (TextView) findViewById(R.id.recipes_meal_title_text_field);
		titleView.setText(mTitleText);
		
		//设置刷新形式
		pullFreshList = (PullToRefreshView) findViewById(R.id.recipes_meal_list_pull_fresh_view);
		// Only the footer (pull-up) refresh is used, and it loads the next page.
		pullFreshList.DisenablePullDown();
		pullFreshList.setOnFooterRefreshListener(new OnFooterRefreshListener() {
			
			@Override
			public void onFooterRefresh(PullToRefreshView view) {
				// When the last response reported no next page, the footer is closed at once
				// instead of requesting.
				if(mHasNext == 0)
				{
					showToast("没有更多了");
					try {
						pullFreshList.onFooterRefreshComplete();
					} catch (Exception e) {
						
					}
				}
				else {
					getRecipes();
				}
			}
		});
		
		//设置listview
		mFoodList = new DataWeightLossRecipes();
		// The adapter receives mFoodList.mMealList; getRecipes appends each page to that same list
		// and then calls notifyDataSetChanged.
		mAdapter = new RecipiesMealListAdapter(mContext, refreshUi, mFoodList.mMealList);
		mListView = (ListView) findViewById(R.id.recipes_meal_list_container);
		mListView.setAdapter(mAdapter);
		
		//开启进度框
		progressDialog = ProgressDialog.show(mContext, null, mContext.getString(R.string.loading_dialog_tips));
		// Touching outside closes the dialog; getRecipes shows it again on the next request if it
		// is not showing.
		progressDialog.setCanceledOnTouchOutside(true);
		
		//获取数据
		getRecipes();
	}

	@Override
	protected void onDestroy() {
		// Dismissing here keeps the dialog from outliving the activity's window.
		if(progressDialog != null && progressDialog.isShowing())
			progressDialog.dismiss();
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.header_recipes_reference_field:
			
			String foodtype = "";
			switch (mType) {
			case 1:
				foodtype = "早餐";
				break;
			case 2:
				foodtype = "午餐";
				break;
			case 3:
				foodtype = "晚餐";
				break;
			case 4:
				foodtype = "加餐";
				break;

			default:
				break;
			}
			//统计
			Staticstics.lossWeightFoodBook(getApplicationContext(), foodtype+"的图片");
			//跳转到食谱参照
			RecipesMealReferenceActivity.LaunchSelf(mContext, mFoodList.mMealList.get(mCurrentPageIndex), mMealHeat);
			
			break;
		case R.id.realod_btn:
			// A retry asks for the same mNextPageIndex, because the index only advances on
			// success.
			getRecipes();
			break;
		default:
			break;
		}
		
	}
	
	/**
	 * Requests the page at mNextPageIndex with mCount items. It is called on create, on pull-up
	 * when more pages exist, and from the reload button; since the index grows only in the success
	 * path, a failed page is requested again with the same number.
	 */
	private void getRecipes()
	{
		if(progressDialog != null && !progressDialog.isShowing())
			progressDialog.show();
		
		freshBtnLayout.setVisibility(View.GONE);
		
		RecipesGetListensr listenser = new RecipesGetListensr() {
			
			@Override
			public void onFinish(Serializable body, boolean isCache) {
				if(body!=null)
				{
					final DataWeightLossRecipes foodList = (DataWeightLossRecipes) body;
					refreshUi.post(new Runnable() {
						
						@Override
						public void run() {
							// Each successful page raises the index by one: the first call asks
							// for page 0, the next pull-up for page 1, and so on.
							mHasNext = foodList.next;
							//将当前页码累加
							mNextPageIndex++;
							
							try {
								pullFreshList.onFooterRefreshComplete();
							} catch (Exception e) {
								
							}
							//合并入链表
							mFoodList.mMealList.addAll(foodList.mMealList);
							//重新设置适配器呈现的内容
							mAdapter.notifyDataSetChanged();
							
							if(progressDialog != null && progressDialog.isShowing())
								progressDialog.dismiss();
							
							freshBtnLayout.setVisibility(View.GONE);
						}
					});
				}
			}
			
			@Override
			public void onError(int errorCode, String errorMsg) 
			{
				// handleError runs directly in the callback; only the view changes are posted to
				// refreshUi.
				handleError(errorCode,errorMsg);
				//回复进度框和刷新按钮状态
				refreshUi.post(new Runnable() {
					
					@Override
					public void run() {
						// The reload button appears only when nothing has been loaded yet; if a
						// later page fails, the list already shown stays as it is.
						if(progressDialog != null && progressDialog.isShowing())
							progressDialog.dismiss();
						
						//判断是否列表中存在数据
						if(mFoodList.mMealList.size()==0)
							freshBtnLayout.setVisibility(View.VISIBLE);
						
						try {
							pullFreshList.onFooterRefreshComplete();
						} catch (Exception e) {
							
						}
					}
				});
			}
		};
		
		//请求网络
		ProtocolRecipesGet.ActionRecipesGet(mContext, mMealHeat, mNextPageIndex, mCount, mType, listenser);
	}
	
}
