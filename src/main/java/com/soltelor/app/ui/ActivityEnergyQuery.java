/*
 * Lets the user search foods and, when opened in selection mode, pick one and return its energy to
 * the caller. Each edit of the query field starts a fresh search through searchFood. Results
 * arrive through ProtocolSearchFoodResult and are posted back through refreshUi, where they are
 * stored in foodDatas and shown by FoodResultAdapter. The load-more footer asks for the next page,
 * using the id of the last item as the cursor. With type 1, tapping a row opens
 * ActivityFoodWeightRecord, and onActivityResult turns the chosen weight into energy and returns a
 * DataFoodRecord.
 */
package com.soltelor.app.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.soltelor.app.R;
import com.soltelor.app.model.data.search.FoodResultModel;
import com.soltelor.app.model.data.tools.DataFoodRecord;
import com.soltelor.app.model.data.trends.TrendsModel;
import com.soltelor.app.model.protocol.ProtocolSearchFoodResult;
import com.soltelor.app.ui.base.BaseActivity;

import java.util.ArrayList;

public class ActivityEnergyQuery extends BaseActivity{

	EditText mContentEdit;
	
	/**
	 * List modes for currentType; 0 is the trends list and 1 is food search.
	 */
	private final int TYPE_TREANDS = 0;
	private final int TYPE_FOOD = 1;
	private EditText etContent = null;
	private ImageView ivClear = null;
	private Button btnSearch = null;
	private TextView tvNoResult = null;

	private ListView lvResult = null;
	/**
	 * Paging marker from the last response; 0 means there are no further pages and the footer
	 * stays hidden.
	 */
	private int foodNext = 0;
	/**
	 * Starts at the food type and is not reassigned in this class, so the switches below take
	 * their case-1 branches.
	 */
	private int currentType = 1;
	private ProgressBar pbLoading = null;
	private ArrayList<FoodResultModel.FoodResultItem> foodDatas = new ArrayList<FoodResultModel.FoodResultItem>();
	private ArrayList<TrendsModel> trendDatas = new ArrayList<TrendsModel>();
	private FoodResultAdapter foodAdapter = new FoodResultAdapter();
	private TrendsListAdapter trendsListAdapter = null;
	
	private View loadMoreView = null;
	/**
	 * Latest query text; searchFood compares each response's query against it to discard responses
	 * for older text.
	 */
	private String key = "";
	private ImageView mReturnBtn;
	private ImageView mContentClear = null;
	public static void lauchSelf(Context context) {
		Intent intent = new Intent(context,ActivityEnergyQuery.class);
		context.startActivity(intent);
	}
	
	/**
	 * No requestCode extra is added here, so mRequestCode stays 0 and onActivityResult sets no
	 * result before finishing.
	 */
	public static void lauchSelfForResult(Activity context,int type){
		Intent intent = new Intent(context,ActivityEnergyQuery.class);
		intent.putExtra("type", type);
		context.startActivityForResult(intent,0);
	}
	
	/**
	 * The request code is also stored as an extra because onActivityResult needs it to choose the
	 * reply code (10 gives 11, 20 gives 21, and so on).
	 */
	public static void lauchSelfForResult(Activity context,int type,int requestCode){
		Intent intent = new Intent(context,ActivityEnergyQuery.class);
		intent.putExtra("type", type);
		intent.putExtra("requestCode", requestCode);
		context.startActivityForResult(intent,requestCode);
		
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Asks for the soft keyboard to be shown as soon as the window appears, so typing can
		// start right away.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_energy_query);
		
		if(getIntent()!=null){
			// Type 1 is selection mode: it changes the title and lets row taps lead to the weight
			// picker.
			mType = getIntent().getIntExtra("type", 0);
			mRequestCode = getIntent().getIntExtra("requestCode", 0);
		}
		TextView title = (TextView) findViewById(R.id.activity_energy_query_title);
		if(mType==1){
			title.setText("选择食物");
		}
		mContentEdit = (EditText) findViewById(R.id.activity_energy_query_content);
		// There is no debounce, so each keystroke sends a refresh search; stale replies are
		// dropped later by the key check in searchFood.
		mContentEdit.addTextChangedListener(new TextWatcher(){
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				key = s.toString();
				searchFood(true, s.toString());
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// This only shows the clear icon; it is hidden again by the clear button's own
				// handler.
				if(!TextUtils.isEmpty(s.toString())){
					mContentClear.setVisibility(View.VISIBLE);
				}
			}
			
		});
		
		mReturnBtn = (ImageView) findViewById(R.id.activity_energy_query_return);
		mReturnBtn.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				finish();
			}
			
		});
		btnSearch = (Button)findViewById(R.id.btn_search);
		btnSearch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 8 is the value of View.GONE, so the no-result text is hidden before each search.
				tvNoResult.setVisibility(8);
				// Reads the second search field, etContent, not mContentEdit.
				key = etContent.getText().toString();
				if (TextUtils.isEmpty(key)) {
					Toast.makeText(getApplicationContext(), "请输入关键词",
							Toast.LENGTH_SHORT).show();
				} else {
					hideSoftKeyBoard();
					switch (currentType) {
					case 0:
						break;

					case 1:
						pbLoading.setVisibility(View.VISIBLE);
						searchFood(true, key);
						break;

					default:
						break;
					}
				}
			}
		});
		trendsListAdapter = new TrendsListAdapter(ActivityEnergyQuery.this,
				refreshUi, trendDatas);
		pbLoading = (ProgressBar) findViewById(R.id.pb_news_loading);
		lvResult = (ListView) findViewById(R.id.lv_search_container);
		lvResult.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Only reached when currentType is 0, which this class never sets, so taps
				// normally fall through to the selection branch.
				if (currentType == TYPE_TREANDS
						&& trendsListAdapter != null
						&& trendsListAdapter.getCount() > 0) {
					TrendsModel tm = (TrendsModel) trendsListAdapter
							.getItem(position);
					TrendsDetailActivity.LaunchSelf(ActivityEnergyQuery.this,
							tm);
				}
				if(mType==1){
					// With a footer attached, tapping it reports position equal to
					// foodDatas.size(), so this check skips footer taps.
					if(foodDatas.size()> position){
						mFoodData.foodname = foodDatas.get(position).name;
						// heat is treated as energy per 100 units of weight; onActivityResult
						// scales it by the picked weight.
						mUnitEnergy = Integer.parseInt(foodDatas.get(position).heat);
						// The reply is matched on result code 100 in onActivityResult, not on this
						// request code.
						ActivityFoodWeightRecord.LaunchSelfForResult(ActivityEnergyQuery.this, 1);
					}
				}
			}

		});

		LayoutInflater inflater = (LayoutInflater) getBaseContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The footer is added before any adapter is set and starts hidden; searchFood shows it
		// only when the response reports more pages.
		loadMoreView = inflater.inflate(R.layout.list_view_loadmore, null);
		lvResult.addFooterView(loadMoreView);
		loadMoreView.setVisibility(View.GONE);
		Button btnLoadmre = (Button) loadMoreView
				.findViewById(R.id.trends_detail_loadmore);
		btnLoadmre.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (currentType) {
				case 0:
					break;
				case 1:
					hideSoftKeyBoard();
					pbLoading.setVisibility(View.VISIBLE);
					searchFood(false, key);
					break;
				default:
					break;
				}
			}
		});
		tvNoResult = (TextView) findViewById(R.id.tv_search_noresult);
		mContentClear = (ImageView) findViewById(R.id.activity_energy_query_clear);
		mContentClear.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clearing the text fires the watcher, which runs a refresh search for the empty
				// key.
				mContentEdit.setText("");
				tvNoResult.setVisibility(View.GONE);
				mContentClear.setVisibility(View.GONE);
				mContentEdit.requestFocus();
			}
		});
		mContentClear.setVisibility(View.GONE);
		ivClear = (ImageView) findViewById(R.id.iv_clear_search);
		ivClear.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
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
				// Clear-icon visibility follows the trimmed text, so input made only of spaces
				// keeps it hidden.
				if (!TextUtils.isEmpty(etContent.getText().toString().trim())) {
					if (View.GONE == ivClear.getVisibility())
						ivClear.setVisibility(View.VISIBLE);
				} else {
					if (ivClear.getVisibility() == View.VISIBLE)
						ivClear.setVisibility(View.GONE);
				}
			}
		});

	}
	@Override
	protected void onStop() {
		super.onStop();
	}

	/**
	 * With isRefresh, the list is replaced and the cursor is 0. Otherwise the id of the last shown
	 * item is sent as maxid so the server continues after it.
	 */
	private void searchFood(final boolean isRefresh, final String key) {
		int maxid = 0;
		if (!isRefresh && foodAdapter != null && foodAdapter.getCount() > 0) {
			FoodResultModel.FoodResultItem fri = (FoodResultModel.FoodResultItem) foodAdapter
					.getItem(foodAdapter.getCount() - 1);
			maxid = fri.id;
		}
		ProtocolSearchFoodResult.searchFood(getApplicationContext(), key,
				maxid, 300, new ProtocolSearchFoodResult.foodSearchListener() {
					@Override
					public void onFinish(final FoodResultModel food) {
						refreshUi.post(new Runnable() {
							@Override
							public void run() {
								// Drops replies for outdated text: if "ap" is answered after the
								// user has typed "app", the field holds "app", the comparison
								// fails, and the list is left untouched.
								if (!key.equals(ActivityEnergyQuery.this.key)) {
									return;
								}
								pbLoading.setVisibility(View.GONE);
								// A refresh always clears the old rows, and an empty or null reply
								// then shows the no-result text with the footer hidden.
								if (isRefresh) {
									foodDatas.clear();
									if (food == null || food.items.size() == 0) {
										foodNext = 0;
										tvNoResult.setVisibility(View.VISIBLE);
										loadMoreView.setVisibility(View.GONE);
										foodAdapter.notifyDataSetChanged();
										return;
									}
								}
								// A null reply while loading more leaves the current rows as they
								// are; only the spinner was hidden.
								if (food == null) {
									return;
								}
								foodNext = food.next;
								if (foodNext == 0) {
									loadMoreView.setVisibility(View.GONE);
								} else {
									loadMoreView.setVisibility(View.VISIBLE);
								}
								foodDatas.addAll(food.items);
								// Re-attaches the food adapter when the list has none, is empty,
								// or holds items of another type such as trends.
								if (lvResult.getAdapter() == null
										|| lvResult.getAdapter().getCount() == 0) {
									lvResult.setAdapter(foodAdapter);
								} else {
									if (!(lvResult.getAdapter().getItem(0) instanceof FoodResultModel.FoodResultItem)) {
										lvResult.setAdapter(foodAdapter);
									}
								}
								foodAdapter.notifyDataSetChanged();
								tvNoResult.setVisibility(View.GONE);
							}
						});
					}

					@Override
					public void onError(int errorCode, String errorMsg) {
						// The spinner is hidden in a posted runnable, like the success path, while
						// handleError is called directly.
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
	 * Reads foodDatas directly, so each change to that list must be followed by
	 * notifyDataSetChanged.
	 */
	class FoodResultAdapter extends BaseAdapter {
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
			if (convertView == null) {
				LayoutInflater inflater = (LayoutInflater) getBaseContext()
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater
						.inflate(R.layout.item_food_search, null);
				holder = new ViewHolder();
				holder.tvName = (TextView) convertView
						.findViewById(R.id.tv_search_food_name);
				holder.tvHeat = (TextView) convertView
						.findViewById(R.id.tv_search_food_energy);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
				// Recycled rows are blanked before being filled again with the new item's text.
				holder.tvName.setText("");
				holder.tvHeat.setText("");
			}
			FoodResultModel.FoodResultItem fri = foodDatas.get(position);
			holder.tvName.setText(fri.name);
			holder.tvHeat.setText(fri.heat + "千卡每" + fri.weight);
			return convertView;
		}

		class ViewHolder {
			public TextView tvName;
			public TextView tvHeat;
		}
	}
	/**
	 * Filled in by the row tap (name) and by onActivityResult (weight and energy) before being
	 * returned to the caller.
	 */
	DataFoodRecord mFoodData = new DataFoodRecord();
	int mUnitEnergy = 1;
	
	int mType = 0;
	int mRequestCode = 0;
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 100 is the result code ActivityFoodWeightRecord sets when its record button is pressed;
		// a cancelled picker leaves this screen open.
		switch (resultCode) {
		case 100:
			int weight = data.getExtras().getInt("weight");
			mFoodData.weight =weight;
			// Integer arithmetic: heat 52 with weight 150 gives 52*150/100 = 78; heat 33 with
			// weight 25 gives 825/100 = 8, truncated.
			mFoodData.energy = mUnitEnergy*weight/100;
			Intent intent = new Intent();
			intent.putExtra("data", mFoodData);
			// Each supported request code is answered with that code plus one; any other value
			// finishes without setting a result.
			switch (mRequestCode) {
			case 10:
				setResult(11,intent);
				break;

			case 20:
				setResult(21,intent);
				break;
			case 30:
				setResult(31,intent);
				break;
			case 40:
				setResult(41,intent);
				break;
			case 50:
				setResult(51,intent);
				break;
			case 60:
				setResult(61,intent);
				break;
			default:
				break;
			}
			finish();
			break;

		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	
}
