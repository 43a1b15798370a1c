/*
 * Searches either the food library or the trends feed by keyword and shows the hits in one
 * ListView that swaps between two adapters. The search button starts a fresh query for the current
 * type with cursor 0. The footer's load-more button repeats the last keyword, using the id of the
 * last row shown as the cursor. searchFood and searchTrend apply their replies inside
 * refreshUi.post: they append to that type's list, store the server's next value that decides
 * whether the footer shows, and hide the progress bar. A trend search is allowed only when the
 * configured uid parses to a number above 1.
 */
package com.soltelor.app.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.soltelor.app.R;
import com.soltelor.app.model.cfg.InitAppManager;
import com.soltelor.app.model.data.search.FoodResultModel;
import com.soltelor.app.model.data.search.FoodResultModel.FoodResultItem;
import com.soltelor.app.model.data.trends.DataTrends;
import com.soltelor.app.model.data.trends.TrendsModel;
import com.soltelor.app.model.protocol.ProtocolSearchFoodResult;
import com.soltelor.app.model.protocol.ProtocolSearchFoodResult.foodSearchListener;
import com.soltelor.app.model.protocol.ProtocolSearchTrendResult;
import com.soltelor.app.model.protocol.ProtocolSearchTrendResult.TrendSearchListener;
import com.soltelor.app.config.Staticstics;
import com.soltelor.app.ui.base.BaseActivity;

import java.util.ArrayList;

/**
 * 搜索结果
 */
public class SearchActivity extends BaseActivity {

	/**
	 * The two type codes are compared against currentType; each type keeps its own data list,
	 * adapter and next value.
	 */
	private final int TYPE_TREANDS = 0;
	private final int TYPE_FOOD = 1;
	private EditText etContent = null;						//搜索文本
	private PopupSearchTypeSel popSearchSel = null;			//搜索类型下拉框
	private LinearLayout llSearchType = null;				//搜索类型容器
	private TextView tvSearchType = null;					//搜索类型文本
	private ImageView ivClear = null;						//清空输入文本按钮
	private Button btnSearch = null;						//搜索按钮
	private TextView tvNoResult = null;						//搜索结果为空文本
	private ListView lvResult = null;						//搜索结果列表展示
	/**
	 * Copied from the server reply's next field; 0 means no further page, so the load-more footer
	 * is hidden.
	 */
	private int foodNext = 0;								//服务器告诉我们该如哪里查询的索引
	private int trendNext = 0;							
	/**
	 * Starts at 1, which equals TYPE_FOOD, so searches go to the food library until the user picks
	 * another type.
	 */
	private int currentType = 1;							//当前搜索的类型
	private ProgressBar pbLoading = null;					//获取数据时的进度条
	private ArrayList<FoodResultItem> foodDatas = new ArrayList<FoodResultItem>();			//食物库数据
	private ArrayList<TrendsModel> trendDatas = new ArrayList<TrendsModel>();			//动态数据
	private FoodResultAdapter foodAdapter = new FoodResultAdapter();
	private TrendsListAdapter trendsListAdapter = null;										//动态数据适配者
	private View loadMoreView = null;						//更多按钮
	/**
	 * Captured when the search button is pressed and reused by load-more, so paging continues the
	 * same query even if the text box was edited since.
	 */
	private String key = null;												//当前查询的关键字
	
	public static void lauchSelft(Context context){
		Intent intent = new Intent(context,SearchActivity.class);
		context.startActivity(intent);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window mode and title feature are set before super.onCreate and setContentView; Android
		// requires requestWindowFeature to come before the content is set.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);//进入时显示输入法
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search);
		
		llSearchType = (LinearLayout) findViewById(R.id.ll_sel_type);
		tvSearchType = (TextView) findViewById(R.id.tv_search_type);					//当前搜索类型select
		llSearchType.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The popup is built on the first tap only and reused on later taps.
				if(popSearchSel == null)
				{
					
					popSearchSel = new PopupSearchTypeSel(SearchActivity.this,llSearchType,
							new OnClickListener() {
								@Override
								public void onClick(View v) {
									// Switching type swaps the adapter but keeps both lists, so
									// earlier results of that type reappear; the footer is
									// restored from that type's next value.
									switch (v.getId()) {
									case R.id.ll_search_type_trends:
										tvSearchType.setText("动态");
										currentType = TYPE_TREANDS;
										lvResult.setAdapter(trendsListAdapter);
										if(trendNext == 0)
											loadMoreView.setVisibility(View.GONE);
										else loadMoreView.setVisibility(View.VISIBLE);
										break;
									case R.id.ll_search_type_food:
										currentType = TYPE_FOOD;
										tvSearchType.setText("食物库");
										lvResult.setAdapter(foodAdapter);
										if(foodNext == 0)
											loadMoreView.setVisibility(View.GONE);
										else loadMoreView.setVisibility(View.VISIBLE);
										break;
									}
									popSearchSel.dismiss();
								}
							});
					popSearchSel.setPopupWindow(R.layout.popup_search);
				}
				popSearchSel.ShowWidgetAsDropDown(true);
			}
		});
		
		btnSearch = (Button) findViewById(R.id.btn_search);
		btnSearch.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				tvNoResult.setVisibility(View.GONE);
				// The raw text is used as the key, untrimmed.
				key = etContent.getText().toString();
				if(TextUtils.isEmpty(key))
				{
					Toast.makeText(getApplicationContext(), "请输入关键词"	, Toast.LENGTH_SHORT).show();
				}
				else
				{
					hideSoftKeyBoard();
					switch (currentType) {
					case TYPE_TREANDS:
						// Trend search needs a login: an empty uid, or one that parses to 1 or
						// less, stops here with a toast and no request.
						String uid = InitAppManager.getInstance(SearchActivity.this).getSolteLorSysConfig().getUid();
						if(TextUtils.isEmpty(uid))
						{
							showToast("对不起!该操作要登陆后才能允许继续。");
							return;
						}
						int nUid = Integer.parseInt(uid);
						if(1>=nUid)
						{
							showToast("对不起!该操作要登陆后才能允许继续。");
							return;
						}
						pbLoading.setVisibility(View.VISIBLE);
						searchTrend(true,key);
						break;
					case TYPE_FOOD:
						pbLoading.setVisibility(View.VISIBLE);
						searchFood(true,key);
						break;
					}
				}
			}
		});
		
		// The adapter is given trendDatas, the same list that searchTrend clears and fills.
		trendsListAdapter = new TrendsListAdapter(this, refreshUi, trendDatas);
		pbLoading = (ProgressBar) findViewById(R.id.pb_news_loading);
		lvResult = (ListView) findViewById(R.id.lv_search_container);
		// Only trend rows open a detail page; tapping a food row does nothing.
		lvResult.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if(currentType == TYPE_TREANDS && trendsListAdapter !=null &&trendsListAdapter.getCount()>0)
				{
					TrendsModel tm = (TrendsModel) trendsListAdapter.getItem(position);
					TrendsDetailActivity.LaunchSelf(SearchActivity.this, tm);
				}
			}
		});
		loadMoreView = ((LayoutInflater) getBaseContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE))
				.inflate(R.layout.list_view_loadmore, null);
		// The footer is attached once, and it stays when setAdapter later swaps between
		// foodAdapter and trendsListAdapter.
		lvResult.addFooterView(loadMoreView);
		loadMoreView.setVisibility(View.GONE);
		Button btnLoadmre = (Button) loadMoreView.findViewById(R.id.trends_detail_loadmore);
		btnLoadmre.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Load-more passes false as isRefresh, so the search methods send the last row's
				// id as the cursor and append instead of clearing.
				switch (currentType) {
				case TYPE_TREANDS:
					hideSoftKeyBoard();
					pbLoading.setVisibility(View.VISIBLE);
					searchTrend(false,key);
					break;
				case TYPE_FOOD:
					hideSoftKeyBoard();
					pbLoading.setVisibility(View.VISIBLE);
					searchFood(false,key);
					break;
				}
			}
		});
		
		tvNoResult = (TextView) findViewById(R.id.tv_search_noresult);
		ivClear = (ImageView) findViewById(R.id.iv_clear_search);
		ivClear.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Setting empty text also fires afterTextChanged, which hides the clear icon as
				// well.
				etContent.setText("");
				tvNoResult.setVisibility(View.GONE);
				ivClear.setVisibility(View.GONE);
				etContent.requestFocus();
			}
		});
		ivClear.setVisibility(View.GONE);
		etContent = (EditText) findViewById(R.id.et_content);
		etContent.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// The text is trimmed before the check, so input made only of spaces keeps the
				// clear icon hidden.
				if (!TextUtils.isEmpty(etContent.getText().toString().trim())) {
					if (View.GONE == ivClear.getVisibility()) {
						ivClear.setVisibility(View.VISIBLE);
					}
				} else {
					if (ivClear.getVisibility() == View.VISIBLE) {
						ivClear.setVisibility(View.GONE);
					}
				}
			}
		});
		
	}
	
	/**
	 * 搜索
	 * @param isRefresh					是否是刷新
	 * @param key						关键字
	 */
	private void searchFood(final boolean isRefresh,String key)
	{
		// A refresh sends maxid 0; load-more sends the id of the last loaded row, e.g. 20 rows
		// whose last id is 537 ask for the next 20 after 537.
		int maxid = 0;
		if(!isRefresh&&foodAdapter!=null && foodAdapter.getCount()>0)
		{
			FoodResultItem fri = (FoodResultItem) foodAdapter.getItem(foodAdapter.getCount()-1);
			maxid = fri.id;
		}
		// Reports the keyword to Staticstics with the library label before each request, including
		// load-more requests.
		Staticstics.search(getApplicationContext(), key, "食物库");
		ProtocolSearchFoodResult.searchFood(getApplicationContext(), key, maxid, 20, new foodSearchListener() {
			@Override
			public void onFinish(final FoodResultModel food) {
				// The reply is applied inside refreshUi.post, so views and foodDatas are changed
				// there rather than in the callback itself.
				refreshUi.post(new Runnable() {
					@Override
					public void run() {
						pbLoading.setVisibility(View.GONE);
						if(isRefresh)
						{
							// A refresh clears old rows first; an empty or null reply then shows
							// the no-result text, hides the footer and stops.
							foodDatas.clear();
							if(food == null || food.items.size() == 0)
							{
								foodNext = 0;
								tvNoResult.setVisibility(View.VISIBLE);
								loadMoreView.setVisibility(View.GONE);
								return;
							}
						}
						// The footer is shown only while the server's next value is non-zero.
						foodNext = food.next;
						if(foodNext == 0)
							loadMoreView.setVisibility(View.GONE);
						else loadMoreView.setVisibility(View.VISIBLE);
						foodDatas.addAll(food.items);
						// foodAdapter is attached when the list has no adapter, has no rows, or
						// holds rows that are not FoodResultItem, so food results replace trend
						// rows on screen.
						if(lvResult.getAdapter() == null||lvResult.getAdapter().getCount() == 0)
						{
							lvResult.setAdapter(foodAdapter);
						}
						else
						{
							if(!(lvResult.getAdapter().getItem(0) instanceof FoodResultItem))
								lvResult.setAdapter(foodAdapter);
						}
						foodAdapter.notifyDataSetChanged();
						tvNoResult.setVisibility(View.GONE);
					}
				});
			}
			
			@Override
			public void onError(int errorCode, String errorMsg) {
				// handleError runs directly in the callback, while the progress bar is hidden
				// through refreshUi.post.
				handleError(errorCode, errorMsg);
				refreshUi.post(new Runnable() {
					@Override
					public void run() {
						pbLoading.setVisibility(View.GONE);
					}
				});
			}
		});
	}
	
	/**
	 * Same flow as searchFood, but it uses TrendsModel.mId as the cursor, trendNext and
	 * trendDatas, and reports under the trends label.
	 */
	private void searchTrend(final boolean isRefresh,String key)
	{
		int maxid = 0;
		if(!isRefresh&&trendsListAdapter!=null &&trendsListAdapter.getCount()>0)
		{
			TrendsModel tm = (TrendsModel) trendsListAdapter.getItem(trendsListAdapter.getCount()-1);
			maxid = tm.mId;
		}
		Staticstics.search(getApplicationContext(), key, "动态库");
		ProtocolSearchTrendResult.searchTrend(getApplicationContext(), key, maxid, 20, new TrendSearchListener() {
			@Override
			public void onFinish(final DataTrends trend) {
				refreshUi.post(new Runnable() {
					@Override
					public void run() {
						pbLoading.setVisibility(View.GONE);
						if(isRefresh)
						{
							trendDatas.clear();
							if(trend == null || trend.mTrendsList.size() == 0)
							{
								trendNext = 0;
								tvNoResult.setVisibility(View.VISIBLE);
								loadMoreView.setVisibility(View.GONE);
								return;
							}
						}
						trendNext = trend.next;
						if(trendNext == 0)
							loadMoreView.setVisibility(View.GONE);
						else loadMoreView.setVisibility(View.VISIBLE);
						trendDatas.addAll(trend.mTrendsList);
						if(lvResult.getAdapter() == null||lvResult.getAdapter().getCount() == 0)
						{
							lvResult.setAdapter(trendsListAdapter);
						}
						else
						{
							if(!(lvResult.getAdapter().getItem(0) instanceof TrendsModel))
								lvResult.setAdapter(trendsListAdapter);
						}
						trendsListAdapter.notifyDataSetChanged();
						tvNoResult.setVisibility(View.GONE);
					}
				});
			}
			
			@Override
			public void onError(int errorCode, String errorMsg) {
				handleError(errorCode, errorMsg);
				refreshUi.post(new Runnable() {
					@Override
					public void run() {
						pbLoading.setVisibility(View.GONE);
					}
				});
			}
		});
	}
	
	/**
	 * Reads foodDatas directly, so rows change only after notifyDataSetChanged; the item id is the
	 * row position.
	 */
	class FoodResultAdapter extends BaseAdapter
	{
		
		@Override
		public int getCount() {
			return foodDatas.size();
		}

		@Override
		public Object getItem(int position) {
			return foodDatas.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Inflates a row only when there is no view to recycle; recycled rows reuse the holder
			// stored in the view's tag.
			if (convertView == null) {
				convertView = ((LayoutInflater) getBaseContext()
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
						.inflate(R.layout.item_food_search, null);
				holder = new ViewHolder();
				holder.tvName = (TextView) convertView.findViewById(R.id.tv_search_food_name);
				holder.tvHeat = (TextView) convertView.findViewById(R.id.tv_search_food_energy);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
				holder.tvName.setText("");
				holder.tvHeat.setText("");
			}
			FoodResultItem fri = foodDatas.get(position);
			holder.tvName.setText(fri.name);
			// Joins energy and weight, e.g. heat 52 and weight 100 give "52千卡每100".
			holder.tvHeat.setText(fri.heat+"千卡每"+fri.weight);
			return convertView;
		}
		
		class ViewHolder {
			public TextView tvName;
			public TextView tvHeat;
		}
	}
}
