/*
 * Runs one search screen for either foods or sports, chosen by the "type" extra, and lets the user
 * open a details screen for a result. Pressing search stores the keyword in a three-entry history
 * and starts a worker thread that calls ApiClient, parses the JSON reply and hands success to the
 * main thread. There the paging state is checked and advanced before mhandler swaps the list to
 * the matching adapter and binds the rows. Until a result arrives, the same ListView shows the
 * keyword history. Pulling down repeats the current keyword from page 0, and reaching the last row
 * asks for the next page while the server reports more.
 */
package com.soltelor.app.ui3.foodcaloriesquery;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.soltelor.app.R;
import com.soltelor.app.control.iinterface.GetEmojiFilterResult;
import com.soltelor.app.control.service.search.SearchService;
import com.soltelor.app.ui.base.BaseActivity;
import com.soltelor.app.utils.ApiClient;
import com.soltelor.app.utils.StringUtil;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.ResponseStream;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.Set;

import org.json.JSONObject;

public class QueryFoodsActivity extends BaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener, Observer {
	/**
	 * Message codes read by mhandler. Success messages carry the row list in obj and the fresh
	 * flag in arg1 (1 for a first page, 0 for an appended page); failure messages carry error text
	 * in obj.
	 */
	public static final int GETNETDATASUCCESS = 1;
	public static final int GETNETDATA_FAIL = 2;
	public static final int SEARCH_SPORTS_SUCC = 3;
	public static final int SEARCH_SPORTS_FAIL = 4;
	/**
	 * Separate storage keys, so food and sport histories never mix.
	 */
	private static final String KEYWORD_FOOD = "keyword_food1";
	private static final String KEYWORD_SPORT = "keyword_sport1";
	/**
	 * One shared Intent is reused by every lunch call instead of building a new one each time.
	 */
	public static Intent intent;
	@ViewInject(R.id.et_food_keywords)
	private EditText et_food_keywords;
	@ViewInject(R.id.bt_search)
	private TextView bt_search;
	@ViewInject(R.id.tv_show_searchedkeywords)
	private TextView tv_show_searchedkeywords;
	@ViewInject(R.id.bt_clear)
	private TextView bt_clear;

	@ViewInject(R.id.vgList)
	private ViewGroup vgList;
	@ViewInject(R.id.vgEmpty)
	private ViewGroup vgEmpty;
	@ViewInject(R.id.tvEmpty)
	private TextView tvEmpty;

	@ViewInject(R.id.ptSearchFood)
	private PullToRefreshListView ptSearchFood;
	/**
	 * The ListView inside the pull-to-refresh view, shared by the history adapter and both result
	 * adapters; whichever is set decides what rows mean in onItemClick.
	 */
	ListView lv_search_list;
	private FoodsAdapter foodsAdapter;
	private SportsAdapter sportsAdapter;
	private SearchCacheAdapter searchCacheAdapter;
	/**
	 * Keyword history, newest first and trimmed to three entries; SearchCacheAdapter reads it
	 * directly.
	 */
	private LinkedList<String> searchKeyList;
	/**
	 * 0 selects food mode; any other value selects sport mode.
	 */
	private int mType = 0;
	private String recordDate = "";
	/**
	 * Read only in food mode and passed on to the food details screen.
	 */
	private int mealTime = 0;

	/**
	 * Keyword of the current search; worker replies for any other keyword are dropped, and result
	 * adapters filter by it.
	 */
	private CharSequence keyWord = "";

	private Handler mhandler = new Handler() {
		@Override
		public void dispatchMessage(android.os.Message msg) {
			// Every message, including the empty what 0 sent by a pull without a keyword, first
			// ends the pull animation and the loading dialog.
			ptSearchFood.onRefreshComplete();
			dismissLoadingDialog();
			switch (msg.what) {
			case GETNETDATASUCCESS:
				refreshListView((List<FoodsEntity>) msg.obj, msg.arg1);
				break;
			case GETNETDATA_FAIL:
				// 弹出无数据Toast
				showToast((String) msg.obj);
				break;
			case SEARCH_SPORTS_SUCC:
				refreshSportListView((List<SportsEntity>) msg.obj, msg.arg1);
				break;
			case SEARCH_SPORTS_FAIL:
				// 弹出无数据Toast
				showToast((String) msg.obj);
				break;

			default:
				break;
			}
		};

	};

	public Handler getMhandler() {
		return mhandler;
	}

	public void setMhandler(Handler mhandler) {
		this.mhandler = mhandler;
	}

	/**
	 * Throws a RuntimeException when ctx is null; a non-null bundle is merged into the shared
	 * intent's extras before starting.
	 */
	public static void lunch(Context ctx, Bundle bundle) {
		if (intent == null)
			intent = new Intent();
		if (ctx == null)
			throw new RuntimeException("非法参数异常");
		intent.setClass(ctx, QueryFoodsActivity.class);

		if (bundle != null) {
			intent.putExtras(bundle);
		}
		ctx.startActivity(intent);

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_food_query);
		ViewUtils.inject(this);
		// A missing "type" extra defaults to 0, which is food mode.
		mType = getIntent().getIntExtra("type", 0);
		recordDate = getIntent().getStringExtra(SportsQueryActivity.RECORD_DATE);
		LogUtils.d("recordDate:"+recordDate);
		historyClass.add(this);
		initView();
	}

	private void initView() {
		filterEmoji();
		bt_search.setOnClickListener(this);
		findViewById(R.id.ivClear).setOnClickListener(this);
		findViewById(R.id.ivBack).setOnClickListener(this);
		if (mType == 0) {
			et_food_keywords.setHint("输入食物名称");
			mealTime = getIntent().getIntExtra(
					FoodCaloriesQueryActivity.MEAL_TIME, 0);
		} else {
			et_food_keywords.setHint("输入运动名称");

		}
		// Falls back to a manual lookup when injection left the field null, because the listeners
		// below need the view.
		if (ptSearchFood == null) {
			ptSearchFood = (PullToRefreshListView) findViewById(R.id.ptSearchFood);
		}
		this.lv_search_list = ptSearchFood.getRefreshableView();
		ptSearchFood
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

					@Override
					public void onRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// Pulling down repeats the current keyword from page 0. Before the first
						// search keyWord is "", which only ends the refresh.
						if (!TextUtils.isEmpty(keyWord)) {
							if (mType == 0) {
								searchFoodList(keyWord.toString(), true);
							} else {
								searchSportList(keyWord.toString(), true);
							}

						} else {
							// What 0 reaches only the default case, after the handler has already
							// ended the refresh.
							mhandler.sendEmptyMessage(0);
						}
					}
				});

		ptSearchFood
				.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
					@Override
					public void onLastItemVisible() {
						// mFoodNext holds the "next" value of the last accepted page; only 1 loads
						// another page, with fresh false so rows are appended.
						if (mFoodNext == 1) {
							if (mType == 0) {
								// 再次请求数据
								searchFoodList(keyWord.toString(), false);
							} else {
								searchSportList(keyWord.toString(), false);
							}
						} else {
							showToast("没有更多了");
						}
					}
				});

		// The stored history for the current mode fills searchKeyList and is shown until the first
		// search result replaces the adapter.
		List<String> keyCacheList = new ArrayList<String>();
		if (mType == 0) {
			keyCacheList = SearchService.getIntance().getSearchKeyword(this,
					KEYWORD_FOOD);
		} else {
			keyCacheList = SearchService.getIntance().getSearchKeyword(this,
					KEYWORD_SPORT);

		}

		searchKeyList = new LinkedList<String>();
		searchKeyList.addAll(keyCacheList);
		LogUtils.d("------>size:" + searchKeyList.size());

		// The history header and clear button are shown only when at least one keyword is stored.
		if (searchKeyList.size() == 0) {
			tv_show_searchedkeywords.setVisibility(View.GONE);
			bt_clear.setVisibility(View.GONE);
		} else {
			tv_show_searchedkeywords.setVisibility(View.VISIBLE);
			bt_clear.setVisibility(View.VISIBLE);
		}
		if (searchCacheAdapter == null) {
			searchCacheAdapter = new SearchCacheAdapter();
			lv_search_list.setAdapter(searchCacheAdapter);
		} else {
			searchCacheAdapter.notifyDataSetChanged();
		}
		// 搜索历史清除事件
		bt_clear.setOnClickListener(this);
		lv_search_list.setOnItemClickListener(this);
		// Both result adapters are created once here and attached to the list only when their
		// first result arrives.
		foodsAdapter = new FoodsAdapter(QueryFoodsActivity.this);
		sportsAdapter = new SportsAdapter(QueryFoodsActivity.this);
	}

	private void filterEmoji() {
		StringUtil.emojiFilter(et_food_keywords,
				new GetEmojiFilterResult() {

					@Override
					public void returnResult(String filterResult) {
						// Writes the filtered text back and moves the cursor to its end, so typing
						// continues after the last character.
						et_food_keywords.setText(filterResult);
						et_food_keywords.setSelection(filterResult
								.length());
					}
				});
	}

	/**
	 * Page index and more-pages flag, shared by food and sport searches and written on the main
	 * thread.
	 */
	int mIndex = 0;
	int mFoodNext = 0;

	/**
	 * 搜索数据
	 * 
	 * @param keyword
	 */
	private void searchFoodList(final String keyword, final boolean fresh) {
		// An empty keyword starts no request and shows no dialog.
		if (!TextUtils.isEmpty(keyword)) {
			showLoadingDialog();
			if (fresh) {
				mIndex = 0;
			}
			// Captures the page index before the thread starts, so the request and the stale check
			// below use the same value.
			final int index = mIndex;
			new Thread(new Runnable() {
				public void run() {
					final Message msg = Message.obtain();
					// Starts as a failure; only a status 200 reply with no error from
					// dealwithError turns it into a success.
					msg.what = GETNETDATA_FAIL;
					try {
						ResponseStream rs = ApiClient.searchFood(
								QueryFoodsActivity.this, keyword, index);
						LogUtils.d("search food:" + rs.readString());
						if (rs.getStatusCode() == 200) {
							JSONObject root = new JSONObject(rs.readString());
							String e = ApiClient
									.dealwithError(root);
							if (e != null) {
								msg.obj = e;
							} else {
								root = root.optJSONObject("result");
								List<FoodsEntity> list = FoodsEntity.getFoods(root);
								// arg1 records whether this was a fresh search, so the adapter
								// replaces rather than appends.
								msg.arg1 = fresh ? 1 : 0;
								msg.what = GETNETDATASUCCESS;
								msg.arg2 = root.optInt("next");
								msg.obj = list;
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
						msg.obj = "网络异常，请检查网络重试哦～";
					}
					// Failures go straight to mhandler; it was created on the main thread, so the
					// toast runs there.
					if (msg.what != GETNETDATASUCCESS) {
						mhandler.sendMessage(msg);
						return;
					}
					// Paging state is only touched on the main thread, and a reply for a keyword or
					// page that is no longer current is dropped. The index only advances after a
					// successful page, so a failed page is asked for again with the same index.
					refreshUi.post(new Runnable() {
						public void run() {
							// Example: a search for "rice" is followed by one for "milk" before
							// the rice reply arrives, so keyWord is "milk" and the rice page is
							// dropped. Likewise a page 2 reply is dropped after a fresh search
							// reset mIndex to 0.
							if (!TextUtils.equals(keyword, keyWord) || index != mIndex) {
								return;
							}
							mFoodNext = msg.arg2;
							mIndex++;
							mhandler.sendMessage(msg);
						}
					});
				}
			}).start();
		}
	}

	/**
	 * Same flow as searchFoodList, using the sport API, SportsEntity and the sport message codes.
	 */
	private void searchSportList(final String keyword, final boolean fresh) {
		if (!TextUtils.isEmpty(keyword)) {
			showLoadingDialog();
			if (fresh) {
				mIndex = 0;
			}
			final int index = mIndex;
			new Thread(new Runnable() {
				public void run() {
					final Message msg = Message.obtain();
					msg.what = SEARCH_SPORTS_FAIL;
					try {
						ResponseStream rs = ApiClient.searchSport(
								QueryFoodsActivity.this, keyword, index);
						LogUtils.d("search sport:" + rs.readString());
						if (rs.getStatusCode() == 200) {
							JSONObject root = new JSONObject(rs.readString());
							String e = ApiClient
									.dealwithError(root);
							if (e != null) {
								msg.obj = e;
							} else {
								root = root.optJSONObject("result");
								List<SportsEntity> list = SportsEntity.getSports(root);
								msg.arg1 = fresh ? 1 : 0;
								msg.what = SEARCH_SPORTS_SUCC;
								msg.arg2 = root.optInt("next");
								msg.obj = list;
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
						msg.obj = "网络异常，请检查网络重试哦～";
					}
					if (msg.what != SEARCH_SPORTS_SUCC) {
						mhandler.sendMessage(msg);
						return;
					}
					// Paging state is only touched on the main thread, as for foods.
					refreshUi.post(new Runnable() {
						public void run() {
							if (!TextUtils.equals(keyword, keyWord) || index != mIndex) {
								return;
							}
							mFoodNext = msg.arg2;
							mIndex++;
							mhandler.sendMessage(msg);
						}
					});
				}
			}).start();
		}
	}

	/**
	 * Called on the main thread through mhandler; a null list leaves the screen unchanged.
	 */
	private void refreshListView(List<FoodsEntity> foodsEntities, int fresh) {
		if (foodsEntities != null) {
			Adapter adapter = lv_search_list.getAdapter();
			// Replaces the history adapter or the sport adapter only when the food adapter is not
			// yet shown, so appended pages keep the current adapter.
			if (adapter == null || !(adapter instanceof FoodsAdapter)) {
				lv_search_list.setAdapter(foodsAdapter);
			}
			foodsAdapter.bindData(foodsEntities, fresh);
			// Filters the bound rows by the current keyword when there is one.
			if (!TextUtils.isEmpty(keyWord))
				foodsAdapter.getFilter().filter(keyWord);
			lv_search_list.setTextFilterEnabled(true);
			vgList.setVisibility(View.VISIBLE);
			vgEmpty.setVisibility(View.GONE);
			// 如果集合大小小于等于0
			if (foodsEntities.size() <= 0) {
				vgEmpty.setVisibility(View.VISIBLE);
				vgList.setVisibility(View.GONE);
				tvEmpty.setText("抱歉，地球上找不到此食物");
			}
		}
	}

	/**
	 * Sport counterpart of refreshListView, with its own empty-result text.
	 */
	private void refreshSportListView(List<SportsEntity> sportsEntities, int fresh) {
		if (sportsEntities != null) {
			Adapter adapter = lv_search_list.getAdapter();
			if (adapter == null || !(adapter instanceof SportsAdapter)) {
				lv_search_list.setAdapter(sportsAdapter);
			}
			sportsAdapter.bindData(sportsEntities, fresh);
			if (!TextUtils.isEmpty(keyWord))
				sportsAdapter.getFilter().filter(keyWord);
			lv_search_list.setTextFilterEnabled(true);
			sportsAdapter.notifyDataSetChanged();
			vgList.setVisibility(View.VISIBLE);
			vgEmpty.setVisibility(View.GONE);
			// 如果集合大小小于等于0
			if (sportsEntities.size() <= 0) {
				vgEmpty.setVisibility(View.VISIBLE);
				vgList.setVisibility(View.GONE);
				tvEmpty.setText("抱歉，人类还未开展此项运动");
			}
		}
	}

	/**
	 * Puts the keyword first, removes duplicates and trims the history to three entries, then
	 * saves it under the key for the current mode.
	 */
	private void saveKeyWordsCache(CharSequence s) {
		if (searchKeyList == null) {
			searchKeyList = new LinkedList<String>();
		}
		if (!TextUtils.isEmpty(s)) {
			searchKeyList.addFirst(s.toString());
		}
		LogUtils.d("------->save key:" + s);
		// Remove duplicates while keeping the newest keywords first
		Set set = new LinkedHashSet();
		set.addAll(searchKeyList);
		searchKeyList.clear();
		searchKeyList.addAll(set);
		while (searchKeyList.size() > 3) {
			searchKeyList.removeLast();
		}
		// The adapter reads searchKeyList directly, so the list must be told it changed.
		searchCacheAdapter.notifyDataSetChanged();
		if (mType == 0) {

			SearchService.getIntance().saveSearchKeyword(this, KEYWORD_FOOD,
					searchKeyList);
		} else {
			SearchService.getIntance().saveSearchKeyword(this, KEYWORD_SPORT,
					searchKeyList);
		}

	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ivBack:
			finish();
			break;
		case R.id.ivClear:
			et_food_keywords.setText("");
			break;
		// Starts the search first, then hides the keyboard.
		case R.id.bt_search:
			doSearch();
			hideSoftKeyBoard();
			break;
		case R.id.bt_clear:
			// 将缓存数据置为null
			if (mType == 0) {
				SearchService.getIntance().clearCacheData(this, KEYWORD_FOOD);
			} else {
				SearchService.getIntance().clearCacheData(this, KEYWORD_SPORT);
			}
			tv_show_searchedkeywords.setVisibility(View.GONE);
			bt_clear.setVisibility(View.GONE);
			searchKeyList.clear();
			searchCacheAdapter.notifyDataSetChanged();
			break;
		default:
			break;
		}
	}

	/**
	 * Acts only when the text differs from the last searched keyword, so pressing search again
	 * with the same text does nothing; a pull-down repeats it instead. Clearing the box sets
	 * keyWord to empty without starting a request.
	 */
	private void doSearch() {
		if (!TextUtils.equals(keyWord, et_food_keywords.getText().toString())) {
			keyWord = et_food_keywords.getText().toString();

			// 按照搜索条件进行过滤
			if (!TextUtils.isEmpty(keyWord)) {
				saveKeyWordsCache(keyWord);
				if (TextUtils.isEmpty(keyWord.toString())) {
					// 展示搜索历史缓存

					lv_search_list.setAdapter(searchCacheAdapter);
					tv_show_searchedkeywords.setVisibility(View.VISIBLE);
					bt_clear.setVisibility(View.VISIBLE);

				} else {
					// Hides the history header and clear button while results are being fetched.
					tv_show_searchedkeywords.setVisibility(View.GONE);
					bt_clear.setVisibility(View.GONE);
					if (mType == 0) {
						searchFoodList(keyWord.toString(), true);
					} else {
						searchSportList(keyWord.toString(), true);
					}
				}
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if (mType == 0) {
			// The exact class of the clicked item tells a result row from a history row. Any other
			// item, including the history strings, is treated as a keyword.
			if (parent.getItemAtPosition(position) != null
					&& parent.getItemAtPosition(position).getClass() == FoodsEntity.class) {
				// Reads the adapter at position minus one. For example, the first data row is
				// clicked at position 1 and is read at index 0.
				FoodsEntity slectedEntity = (FoodsEntity) foodsAdapter
						.getItem(position - 1);
				Bundle bundle = new Bundle();
				bundle.putSerializable("slectedEntity", slectedEntity);
				bundle.putString(FoodCaloriesQueryActivity.RECORD_DATE, recordDate);
				bundle.putInt(FoodCaloriesQueryActivity.MEAL_TIME, mealTime);
				FoodsDetailsInfoActivity.lunch(QueryFoodsActivity.this, bundle);
			} else {
				// A history row only fills the search box and puts the cursor at the end; the user
				// still has to press search.
				String key = (String) searchCacheAdapter.getItem(position - 1);
				et_food_keywords.setText(key);
				et_food_keywords.setSelection(key.length());
			}

		} else {
			if (parent.getItemAtPosition(position) != null
					&& parent.getItemAtPosition(position).getClass() == SportsEntity.class) {
				// Sport mode passes no meal time, unlike food mode.
				LogUtils.d("sport date:"+recordDate);
				SportsEntity slectedEntity = (SportsEntity) sportsAdapter
						.getItem(position - 1);
				Bundle bundle = new Bundle();
				bundle.putSerializable("slectedEntity", slectedEntity);
				bundle.putString(FoodCaloriesQueryActivity.RECORD_DATE, recordDate);
				SportsDetailsInfoActivity.lunch(QueryFoodsActivity.this, bundle);
			} else {
				String key = (String) searchCacheAdapter.getItem(position - 1);
				et_food_keywords.setText(key);
				et_food_keywords.setSelection(key.length());
			}
		}
	}

	/**
	 * Shows searchKeyList as plain text rows and reuses convertView when one is given.
	 */
	private class SearchCacheAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return searchKeyList.size();
		}

		@Override
		public Object getItem(int position) {
			return searchKeyList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = View.inflate(QueryFoodsActivity.this,
						R.layout.item_search_keyword_cache, null);
			}
			TextView keyWordsText = (TextView) convertView
					.findViewById(R.id.item_keywords);
			LogUtils.d("------>value:"+searchKeyList.get(position));
			keyWordsText.setText("" + searchKeyList.get(position));
			return convertView;
		}

	}

	/**
	 * Closes the screen whenever an observed object notifies this observer.
	 */
	@Override
	public void update(Observable o, Object arg) {
		finish();
	}

}
