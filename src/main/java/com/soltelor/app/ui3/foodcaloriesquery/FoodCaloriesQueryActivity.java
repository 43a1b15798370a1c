/*
 * Shows a three-tab food lookup screen: food categories, common foods and favorites. Each tab is a
 * pull-to-refresh list, and tapping an item opens a detail screen with the record date and meal
 * time given at launch. Category pages are fetched on a background thread through ApiClient and
 * reach mHandler only after a main-thread check that the category and page are still current.
 * Common foods and favorites go through NetUtils.post response handlers. Each paged list keeps a
 * page index that resets on refresh and advances only after an accepted reply, and a server "next"
 * flag that decides whether reaching the last item loads more.
 */
package com.soltelor.app.ui3.foodcaloriesquery;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.soltelor.app.R;
import com.soltelor.app.config.HConst;
import com.soltelor.app.config.SoltelorResponceCode;
import com.soltelor.app.ui.base.BaseActivity;
import com.soltelor.app.ui.base.soltelorApplication;
import com.soltelor.app.utils.ApiClient;
import com.soltelor.app.utils.NetUtils;
import com.lidroid.xutils.http.ResponseStream;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.viewpagerindicator.TabPageIndicator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

import org.json.JSONObject;

/**
 * Implements Observer so that any notification closes the screen, and OnClickListener for the back
 * button.
 */
public class FoodCaloriesQueryActivity extends BaseActivity implements View.OnClickListener,Observer {

	//用来绑定页卡对应的布局
	private List<View> mViews;

	private ViewPager mViewPager;
	
	private TabPageIndicator mPageIndicator;
	/**
	 * Highlights the selected category row through setSelectedPos.
	 */
	private FoodsCategoryAdapter foodsCategoryAdapter;
	
	@ViewInject(R.id.searchLayout)
	private ViewGroup searchLayout;
	
	/**
	 * 下拉刷新
	 */
	PullToRefreshListView ptFoodClass;
	/**
	 * 常见食物，下拉刷新
	 */
	PullToRefreshListView ptFoodCommen;
	/**
	 * Favorites tab; no refresh or last-item listener is attached to it, so it reloads only
	 * through getFoodCollect.
	 */
	PullToRefreshListView ptFoodCollect;
	
	/**
	 * 食物列表
	 */
	ListView mFoodClassLv;
	ListView mFoodCommenLv;
	ListView mFoodCollectLv;
	
	/**
	 * 食物列表脚
	 */
	View mClassFoodFootView;
	/**
	 * Footer of the common-foods list, shown with a spinner while the next page loads.
	 */
	View mFoodCommenFootView;
	
	MyViewPagerAdapter myViewPagerAdapter;
	/**
	 * 常见食物当前页码
	 */
	int mCommenFoodIndex = 0;
	/**
	 * 是否有下一页
	 */
	int mFoodNext = 0;
	
	/**
	 * Page index to request next for the current category. It is reset to 0 on a fresh load or a
	 * category change and incremented only when a reply is accepted on the main thread.
	 */
	int mCategoryFoodIndex = 0;
	/**
	 * Server id of the selected category; onCreate starts it at the first list entry, id 14.
	 */
	int mFoodCategoryId = 0;
	/**
	 * The "next" value from the last accepted category reply; only 1 allows loading another page.
	 */
	int mCategoryFoodNext = 0;
	
	private int mFoodCollectIndex = 0;
	private int mFoodCollectNext = 0;
	
	/**
	 * Tab titles in the same order the three pages are added to mViews.
	 */
	private static final String[] mTitleStrings = { "食物分类", "常见食物", "收藏" };
	public static Intent intent;
	
	private FoodsAdapter classFoodsAdapter;
	private List<FoodsEntity> classFoodsList;
	
	private FoodsAdapter commenFoodsAdapter;
	private List<FoodsEntity> commenFoodsList;
	
	private FoodsAdapter collectFoodsAdapter;
	private List<FoodsEntity> collectFoodsList;
	
	
	
	
	/**
	 * Message codes for mHandler. Success codes carry the food list in obj, the fresh flag as 1 or
	 * 0 in arg1 and, for categories, the server "next" value in arg2. Failure codes carry an error
	 * text or nothing.
	 */
	public final static int getCommomFoodsSuccess = 1;
	public final static int getCommomFoodsFailure = getCommomFoodsSuccess + 1;
	
	public final static int getFoodsCategorySuccess = 3;
	public final static int getFoodsCategoryFailure = getFoodsCategorySuccess + 1;
	
	/**
	 * Makes mHandler reload the favorites list from scratch.
	 */
	public final static int getFoodsCollect = 5;

	/**
	 * Filled with fixed entries in initViews; each position matches a row of lvCategory.
	 */
	private List<CategoryType> foodsCategoryList = new ArrayList<CategoryType>();
	
	private View mCollectView;
	private View mFoodCommenView;
	private View mFoodClassView;
	/**
	 * Taken from the launch extras in onCreate; it is null when the extra is absent, because
	 * getStringExtra returns null.
	 */
	private String recordDate = "";
	public static String RECORD_DATE = "record_date";
	/**
	 * Meal time from the launch extras, defaulting to 0.
	 */
	private int mealTime = 0;
	public static String MEAL_TIME = "meal_time";
	
	/**
	 * Opens the search screen with type 0 and the same date and meal time, registering this
	 * activity in historyClass first.
	 */
	public void openQueryFoodActivity(View v){
		Bundle bundle = new Bundle();
		bundle.putInt("type", 0);
		bundle.putString(SportsQueryActivity.RECORD_DATE, recordDate);
		bundle.putInt(MEAL_TIME, mealTime);
		historyClass.add(this);
		QueryFoodsActivity.lunch(this, bundle);
	}
	
	/**
	 * Every message, success or failure, first closes the loading dialog, ends both refresh
	 * animations and hides both footers. Only the success cases rebind an adapter, so a failure
	 * leaves the lists as they were.
	 */
	Handler mHandler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			dismissLoadingDialog();
			ptFoodCommen.onRefreshComplete();
			ptFoodClass.onRefreshComplete();
			dismissFoodFooterView();
			dismissClassFooterView();
			switch (msg.what) {
			case getCommomFoodsSuccess:
				commenFoodsAdapter.bindData((List<FoodsEntity>)msg.obj,msg.arg1);
				commenFoodsAdapter.notifyDataSetChanged();
				break;
			case getFoodsCategorySuccess:
				classFoodsAdapter.bindData((List<FoodsEntity>)msg.obj,msg.arg1);
				classFoodsAdapter.notifyDataSetChanged();
				break;
				
			case getFoodsCollect:
				getFoodCollect(true);
				break;
			default:
				break;
			}
		};
	};

	/**
	 * Exposes the handler so that code holding this activity can send it messages such as
	 * getFoodsCollect.
	 */
	public Handler getmHandler() {
		return mHandler;
	}
	
	/**
	 * The static Intent is shared by every call; each launch clears the extras of the earlier one.
	 * ctx must be an Activity, because it is cast for the transition after the start.
	 */
	public static void launch(Context ctx, Bundle bundle) {
		// The Intent is created once and then reused for every launch.
		if (intent == null) {
			intent = new Intent();
		}
		// Extras from the previous launch are dropped before the new bundle is added.
		intent.replaceExtras((Bundle) null);
		if (ctx == null) {
			throw new RuntimeException("非法参数异常");
		}
		intent.setClass(ctx, FoodCaloriesQueryActivity.class);
		if (bundle != null) {
			intent.putExtras(bundle);
		}
		ctx.startActivity(intent);
		((Activity) ctx).overridePendingTransition(R.drawable.aishou_right_in,
				R.drawable.aishou_left_out);
	}

	/**
	 * Builds the shared Intent like launch, but starts a copy flagged FLAG_ACTIVITY_NO_HISTORY, so
	 * the screen is not kept in the back stack once the user leaves it. No transition is
	 * overridden here, so ctx is never cast to Activity.
	 */
	public static void lunchNoHistory(Context ctx, Bundle bundle) {
		if (intent == null) {
			intent = new Intent();
		}
		intent.replaceExtras((Bundle) null);
		if (ctx == null) {
			throw new RuntimeException("非法参数异常");
		}
		intent.setClass(ctx, FoodCaloriesQueryActivity.class);
		if (bundle != null) {
			intent.putExtras(bundle);
		}
		// Setting the flag on a copy keeps it off the shared static Intent, so a later launch call
		// does not inherit it.
		Intent noHistoryIntent = new Intent(intent);
		noHistoryIntent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
		ctx.startActivity(noHistoryIntent);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_food_calories_query2);
		recordDate = getIntent().getStringExtra(RECORD_DATE);
		LogUtils.d("recordDate:"+recordDate);
		mealTime = getIntent().getIntExtra(MEAL_TIME, 0);
		LogUtils.d("mealTime:"+mealTime);
		mViews = new ArrayList<View>();
		initViews();
		// Must run after initViews, because the pager adapter wraps mViews, which initViews fills.
		bindData();
		// Selects the first category (id 14) by default; initViews has already filled the list, so
		// index 0 exists.
		CategoryType foodType = foodsCategoryList.get(0);
		mFoodCategoryId = foodType.id;			
		mCategoryFoodIndex = 0;
		foodsCategoryAdapter.setSelectedPos(0);
		// When offline, only a toast is shown: no dialog appears and all three lists stay empty.
		if(!NetUtils.isNetworkAvailable(this)){
			NetUtils.showToast(this,R.string.net_error);
		}else{
			// One dialog covers the three requests, and only mHandler closes it. Online, that
			// happens when the category reply arrives, success or failure.
			showLoadingDialog();
			getCommenFoodList(true);
			getFoodByCategory(true);
			getFoodCollect(true);
		}
	}	
	
	/**
	 * Builds the three pages in tab order (category, common, favorites) and wires their lists,
	 * footers and click handlers.
	 */
	private void initViews() {
		findViewById(R.id.ivBack).setOnClickListener(this);
		//初始化ViewPager
		mViewPager = (ViewPager) findViewById(R.id.pager);
		//初始化ViewPagerIndicator
		mPageIndicator = (TabPageIndicator)findViewById(R.id.indicator);
		
		LayoutInflater mLayoutInflater = getLayoutInflater();
		
		//mClassFoodView
		mFoodClassView = mLayoutInflater.inflate(R.layout.view_food_class,null);
		ptFoodClass = (PullToRefreshListView) mFoodClassView.findViewById(R.id.ptFoodClass);
		mFoodClassLv = ptFoodClass.getRefreshableView();
		
		// The footer is added before setAdapter, as older ListView versions require.
		mClassFoodFootView = LayoutInflater.from(this).inflate(R.layout.listview_footer_layout, null);
		mFoodClassLv.addFooterView(mClassFoodFootView);
		// Hidden until a load-more starts.
		dismissClassFooterView();
		
		ptFoodClass.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				getFoodByCategory(true);
			}
		});
		
		ptFoodClass.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
			
			@Override
			public void onLastItemVisible() {
				// Loads the next page only when the server reported next == 1. If this fires twice
				// for the same page, both requests carry the same index. The first accepted reply
				// increments mCategoryFoodIndex, and the second then fails the check and is
				// dropped.
				if(mCategoryFoodNext == 1){
					showClassFooterView(true,false);
					getFoodByCategory(false);
				}else{
					showToast("没有更多了");
				}
			}
		});
		
		ListView lvCategory = (ListView)mFoodClassView.findViewById(R.id.lvCategory);
		lvCategory.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// lvCategory has no header view, so position indexes foodsCategoryList directly.
				CategoryType foodType = foodsCategoryList.get(position);
				// Changing the id makes any reply still in flight for the old category fail the
				// check in getFoodByCategory and be dropped.
				mFoodCategoryId = foodType.id;				
				mCategoryFoodIndex = 0;
				foodsCategoryAdapter.setSelectedPos(position);
				getFoodByCategory(true);
			}
		});
		// Display order differs from id order: row 0 is id 14, and id 1 is row 6.
		CategoryType foodType = null;
		foodsCategoryList.clear();
		
		foodType = new CategoryType();
		foodType.name ="快餐、速食";
		foodType.id = 14;
		foodsCategoryList.add(foodType);
		
		foodType = new CategoryType();
		foodType.name ="家常菜地方菜";
		foodType.id = 6;
		foodsCategoryList.add(foodType);

		foodType = new CategoryType();
		foodType.name ="水果";
		foodType.id = 5;
		foodsCategoryList.add(foodType);

		foodType = new CategoryType();
		foodType.name ="蔬菜（生）";
		foodType.id = 2;
		foodsCategoryList.add(foodType);
		
		foodType = new CategoryType();
		foodType.name ="蛋、奶、豆制品";
		foodType.id = 3;
		foodsCategoryList.add(foodType);

		foodType = new CategoryType();
		foodType.name ="肉类（生）";
		foodType.id = 4;
		foodsCategoryList.add(foodType);

		foodType = new CategoryType();
		foodType.name ="主食、粥";
		foodType.id = 1;
		foodsCategoryList.add(foodType);

		foodType = new CategoryType();
		foodType.name ="汤";
		foodType.id = 7;
		foodsCategoryList.add(foodType);

		foodType = new CategoryType();
		foodType.name ="零食、坚果";
		foodType.id = 8;
		foodsCategoryList.add(foodType);

		foodType = new CategoryType();
		foodType.name ="面包、甜品";
		foodType.id = 9;
		foodsCategoryList.add(foodType);
		
		foodType = new CategoryType();
		foodType.name ="饮料、酒精";
		foodType.id = 10;
		foodsCategoryList.add(foodType);

		foodType = new CategoryType();
		foodType.name ="油类";
		foodType.id = 11;
		foodsCategoryList.add(foodType);


		foodType = new CategoryType();
		foodType.name ="调味品";
		foodType.id = 12;
		foodsCategoryList.add(foodType);


		foodType = new CategoryType();
		foodType.name ="药食、保健品及其他";
		foodType.id = 13;
		foodsCategoryList.add(foodType);
		
		// Each food list starts bound to an empty list and is filled by the first reply.
		classFoodsList = new ArrayList<FoodsEntity>();
		classFoodsAdapter = new FoodsAdapter(this);
		classFoodsAdapter.bindData(classFoodsList,1);
		mFoodClassLv.setAdapter(classFoodsAdapter);
		foodsCategoryAdapter = new FoodsCategoryAdapter(this,foodsCategoryList);
		
		lvCategory.setAdapter(foodsCategoryAdapter);

		mFoodClassLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				//食物详情
				FoodsEntity slectedEntity = (FoodsEntity) classFoodsAdapter.getItem(position - mFoodClassLv.getHeaderViewsCount());
				Bundle bundle = new Bundle();
				bundle.putSerializable("slectedEntity", slectedEntity);
				bundle.putString(RECORD_DATE, recordDate);
				bundle.putInt(MEAL_TIME, mealTime);
				// The contains check keeps this activity from being added to historyClass more
				// than once when several items are opened.
				if (!historyClass.contains(FoodCaloriesQueryActivity.this)) {
					historyClass.add(FoodCaloriesQueryActivity.this);
				}
				FoodsDetailsInfoActivity.lunch(FoodCaloriesQueryActivity.this, bundle);
			}
		});
		mViews.add(mFoodClassView);
		
		//mFoodCommenLv
		mFoodCommenView = mLayoutInflater.inflate(R.layout.view_food_commen,null);
		ptFoodCommen = (PullToRefreshListView) mFoodCommenView.findViewById(R.id.ptFoodCommen);
		mFoodCommenLv = ptFoodCommen.getRefreshableView();
		
		
		// Same footer setup as the category list: added before setAdapter and hidden until needed.
		mFoodCommenFootView = LayoutInflater.from(this).inflate(R.layout.listview_footer_layout, null);
		mFoodCommenLv.addFooterView(mFoodCommenFootView);
		dismissFoodFooterView();

		
		ptFoodCommen.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				getCommenFoodList(true);
			}
		});

		ptFoodCommen.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
			
			@Override
			public void onLastItemVisible() {
				// Same paging rule as the category list, keyed on mFoodNext.
				if(mFoodNext == 1){
					showFoodFooterView(true,false);
					getCommenFoodList(false);
				}else{
					showToast("没有更多了");
				}
			}
		});
		
		commenFoodsList = new ArrayList<FoodsEntity>();
		commenFoodsAdapter  = new FoodsAdapter(this);
		commenFoodsAdapter.bindData(commenFoodsList,1);
		mFoodCommenLv.setAdapter(commenFoodsAdapter);
		mFoodCommenLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				//食物详情
				FoodsEntity slectedEntity = (FoodsEntity) commenFoodsAdapter.getItem(position - mFoodCommenLv.getHeaderViewsCount());
				Bundle bundle = new Bundle();
				bundle.putSerializable("slectedEntity", slectedEntity);
				bundle.putString(RECORD_DATE, recordDate);
				bundle.putInt(MEAL_TIME, mealTime);
				if (!historyClass.contains(FoodCaloriesQueryActivity.this)) {
					historyClass.add(FoodCaloriesQueryActivity.this);
				}
				FoodsDetailsInfoActivity.lunch(FoodCaloriesQueryActivity.this, bundle);
			}
		});
		mViews.add(mFoodCommenView);
		
		//收藏view
		mCollectView = View.inflate(this, R.layout.food_collect_view, null);
		ptFoodCollect = (PullToRefreshListView) mCollectView.findViewById(R.id.ptFoodCollect);
		mFoodCollectLv = ptFoodCollect.getRefreshableView();
		
		View collectFootView = LayoutInflater.from(this).inflate(R.layout.listview_footer_layout, null);
		mFoodCollectLv.addFooterView(collectFootView);
		collectFootView.setVisibility(View.GONE);
		
		collectFoodsList  = new ArrayList<FoodsEntity>();
		collectFoodsAdapter = new FoodsAdapter(this);
		collectFoodsAdapter.bindData(collectFoodsList, 1);
		mFoodCollectLv.setAdapter(collectFoodsAdapter);
		mFoodCollectLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				//食物详情
				FoodsEntity slectedEntity = (FoodsEntity) collectFoodsAdapter.getItem(position - mFoodCollectLv.getHeaderViewsCount());
				Bundle bundle = new Bundle();
				bundle.putSerializable("slectedEntity", slectedEntity);
				bundle.putString(RECORD_DATE, recordDate);
				bundle.putInt(MEAL_TIME, mealTime);
				if (!historyClass.contains(FoodCaloriesQueryActivity.this)) {
					historyClass.add(FoodCaloriesQueryActivity.this);
				}
				FoodsDetailsInfoActivity.lunch(FoodCaloriesQueryActivity.this, bundle);
			}
		});

		mViews.add(mCollectView);
	}

	/**
	 * The fresh flag resets the page to 0. Category and page are copied into finals on the main
	 * thread so that the reply can be matched against the state at request time.
	 */
	private void getFoodByCategory(final boolean fresh){
		if(fresh){
			mCategoryFoodIndex = 0;
		}
		final int categoryId = mFoodCategoryId;
		final int categoryIndex = mCategoryFoodIndex;
		new Thread(new Runnable() {
			@Override
			public void run() {
				final Message msg = Message.obtain();
				// Defaults to failure; only the success branch changes it.
				msg.what = getFoodsCategoryFailure;
				try {
					// Uses the category and page captured on the main thread when the request
					// was made.
					ResponseStream rs = ApiClient.getFoodByCategory(FoodCaloriesQueryActivity.this,""+categoryId,categoryIndex);
					LogUtils.d("food by category:" + rs.readString());
					// A non-200 status leaves the failure code with a null obj.
					if (rs.getStatusCode() == 200) {
						JSONObject root = new JSONObject(rs.readString());

						// A non-null result from dealwithError2 is treated as the server's error
						// text.
						String e = ApiClient.dealwithError2(root);
						if (e != null) {
							msg.obj = e;
						} else {
							root = root.optJSONObject("result");
							List<FoodsEntity> list = FoodsEntity.getFoods(root);
							LogUtils.d("list size:"+list.size());
							msg.arg1 = fresh?1:0;
							msg.what = getFoodsCategorySuccess;
							msg.arg2 = root.optInt("next");
							msg.obj = list;
						}
					}

				} catch (Exception e) {
					e.printStackTrace();
					// Any exception, whether from the network or from JSON parsing, ends up as
					// this message.
					msg.obj = "网络异常，请检查网络重试哦～";
				}

				// A failure changes no paging state, so a retry requests the same page.
				if (msg.what != getFoodsCategorySuccess) {
					mHandler.sendMessage(msg);
					return;
				}
				// Paging state is only touched on the main thread, and a reply for a category or
				// page that is no longer current is dropped.
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						// Example: the user taps category B while page 0 of category A is loading.
						// mFoodCategoryId now differs, so A's reply is dropped, and B's own reply
						// closes the dialog and footer.
						if (categoryId != mFoodCategoryId || categoryIndex != mCategoryFoodIndex) {
							return;
						}
						mCategoryFoodNext = msg.arg2;
						mCategoryFoodIndex ++;
						mHandler.sendMessage(msg);
					}
				});
			}
		}).start();
	}
	
	/**
	 * isLoad shows the spinner and loadError shows the failure text. If both are true the error
	 * wins, because it is applied last; if both are false only the footer becomes visible.
	 */
	protected void showFoodFooterView(boolean isLoad, boolean loadError) {
		mFoodCommenFootView.setVisibility(View.VISIBLE);
		View progress = mFoodCommenFootView.findViewById(R.id.loading_progressbar);
		View text = mFoodCommenFootView.findViewById(R.id.laod_failed);

		if (isLoad) {
			progress.setVisibility(View.VISIBLE);
			text.setVisibility(View.GONE);
		}

		if (loadError) {
			progress.setVisibility(View.GONE);
			text.setVisibility(View.VISIBLE);
		}
			
	}

	protected void dismissFoodFooterView() {
		mFoodCommenFootView.setVisibility(View.GONE);
	}
	
	/**
	 * Same show logic as showFoodFooterView, applied to the category list footer.
	 */
	protected void showClassFooterView(boolean isLoad, boolean loadError) {
		mClassFoodFootView.setVisibility(View.VISIBLE);
		View progress = mClassFoodFootView.findViewById(R.id.loading_progressbar);
		View text = mClassFoodFootView.findViewById(R.id.laod_failed);

		if (isLoad) {
			progress.setVisibility(View.VISIBLE);
			text.setVisibility(View.GONE);
		}

		if (loadError) {
			progress.setVisibility(View.GONE);
			text.setVisibility(View.VISIBLE);
		}
	}

	protected void dismissClassFooterView() {
		mClassFoodFootView.setVisibility(View.GONE);
	}
	
	/**
	 * setCurrentItem(1) opens the screen on the common-foods tab.
	 */
	private void bindData() {
		myViewPagerAdapter = new MyViewPagerAdapter(mViews);
		mViewPager.setAdapter(myViewPagerAdapter);
		mPageIndicator.setViewPager(mViewPager);
		//设置当前页卡
		mPageIndicator.setCurrentItem(1);
	}
	
	/**
	 * Serves the three prebuilt views. instantiateItem adds a view and destroyItem removes it, but
	 * the views are never recreated, so list contents and scroll state survive tab changes.
	 */
	public class MyViewPagerAdapter extends PagerAdapter {
		private List<View> mListViews;
		
		public MyViewPagerAdapter(List<View> mListViews) {
			this.mListViews = mListViews;
		}
		
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView(mListViews.get(position));
		}
		
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			container.addView(mListViews.get(position), 0);
			return mListViews.get(position);
		}
		
		@Override
		public int getCount() {
			return mListViews.size();
		}
		
		@Override
		public boolean isViewFromObject(View view, Object object) {
			// An identity check works because instantiateItem returns the page view itself.
			return view==object;
		}
		
		@Override
		public CharSequence getPageTitle(int position) {
			// The modulo keeps the index in range; uppercasing leaves the Chinese titles
			// unchanged.
			return mTitleStrings[position % mTitleStrings.length].toUpperCase(Locale.US);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.ivBack:
				finish();
				break;
		}
	}
	
	/**
	 * When offline, a failure message is sent so that mHandler still ends the refresh animation
	 * and hides the footer.
	 */
	private void getCommenFoodList(final boolean fresh){
		if(!NetUtils.isNetworkAvailable(this)){
			showToast(R.string.net_error);
			mHandler.sendEmptyMessage(getCommomFoodsFailure);
		}else{
			if(fresh){
				mCommenFoodIndex = 0;
			}
			// Snapshot of the requested page. Example: a refresh resets the index to 0 while page
			// 2 is loading; page 2's reply then carries index 2, which differs from 0, so it is
			// ignored.
			final int index = mCommenFoodIndex;
			
			Map<String, Object> p = new HashMap<String, Object>();
			p.put("index", ""+mCommenFoodIndex);
			p.put("keyword","");	
			
			NetUtils.post(HConst.SEARCH_FOOD,p,new JsonHttpResponseHandler(){
				@Override
				public void onStart() {
					super.onStart();
				}
				
				@Override
				public void onFailure(int statusCode, Throwable e,JSONObject errorResponse) {
					super.onFailure(statusCode, e, errorResponse);
					NetUtils.dealWithException(FoodCaloriesQueryActivity.this,e);
				}
				
				public void onSuccess(int statusCode, org.json.JSONObject response) {
					super.onSuccess(statusCode, response);
					LogUtils.d("-----search food:"+response);
					if(response != null){
						int code = response.optInt("code");
						// Only code 100 is treated as success; any other code, or a reply for a
						// page no longer asked for, leaves the list as it was.
						if(code == SoltelorResponceCode.CODE_SUCCESS.value && index == mCommenFoodIndex){
							JSONObject root = response.optJSONObject("result");
							List<FoodsEntity> list = FoodsEntity.getFoods(root);
							mFoodNext = root.optInt("next");
							// After the first fresh reply at index 0 is accepted, the index
							// becomes 1, and the next load-more requests page 1.
							mCommenFoodIndex ++;
							commenFoodsAdapter.bindData(list, fresh?1:0);
							commenFoodsAdapter.notifyDataSetChanged();
						}
					}
				}
				
				@Override
				public void onFinish() {
					ptFoodCommen.onRefreshComplete();
					dismissFoodFooterView();
					super.onFinish();
				}
			});
		}

	}
	
	/**
	 * 获得收藏的食物
	 */
	private void getFoodCollect(final boolean fresh) {
		if (!NetUtils.isNetworkAvailable(this)) {
			showToast(R.string.net_error);
		} else {
			if (fresh) {
				mFoodCollectIndex = 0;
			}
			// Only the user id is sent, so each reply carries the whole favorites list, which is
			// bound with 1.
			Map<String, Object> content = new HashMap<String, Object>();
			content.put("userId", soltelorApplication.getInstance().getUid());
			NetUtils.post(HConst.COLLECTFOODLIST, content, new JsonHttpResponseHandler() {

				@Override
				public void onStart() {
					super.onStart();
				}

				@Override
				public void onFailure(Throwable e, JSONObject errorResponse) {
					super.onFailure(e, errorResponse);
					NetUtils.dealWithException(FoodCaloriesQueryActivity.this, e);
					// A failed request shows the empty-list placeholder.
					mCollectView.findViewById(R.id.ll_empty_food).setVisibility(View.VISIBLE);
				}

				public void onSuccess(int statusCode, JSONObject response) {
					super.onSuccess(statusCode, response);
					if (response != null) {
						int code = response.optInt("code");
						if (SoltelorResponceCode.CODE_SUCCESS.value == code) {
							JSONObject root = response.optJSONObject("result");
							List<FoodsEntity> list = FoodsEntity.getFoods(root);
							// A non-empty list hides the placeholder with INVISIBLE, which keeps
							// its space. An empty list shows the placeholder and leaves the
							// previous rows bound.
							if (list != null && list.size() > 0) {
								mCollectView.findViewById(R.id.ll_empty_food).setVisibility(View.INVISIBLE);
								collectFoodsAdapter.bindData(list, 1);
								collectFoodsAdapter.notifyDataSetChanged();
							} else {
									LogUtils.d("---->null!");
									mCollectView.findViewById(R.id.ll_empty_food).setVisibility(View.VISIBLE);
							}
						} else {
								mCollectView.findViewById(R.id.ll_empty_food).setVisibility(View.VISIBLE);
						}
					} else {
							mCollectView.findViewById(R.id.ll_empty_food).setVisibility(View.VISIBLE);
					}
				}
			});
		
		}

	}
	@Override
	public void update(Observable observable, Object data) {
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Takes this activity out of the shared historyClass list once it is destroyed.
		if (historyClass.contains(this)) {
			historyClass.remove(this);
		}
	}
}
