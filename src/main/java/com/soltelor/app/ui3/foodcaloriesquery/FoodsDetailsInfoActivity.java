/*
 * Shows the details of one food and lets the user favourite it, record it or delete its record.
 * onCreate reads a FoodsEntity, a record date and a meal time from the launching Intent, then
 * fetches the full food on a worker thread. The worker posts the result to mHandler, which
 * refreshes the views on the main thread. The favourite checkbox sends collect or cancel POSTs
 * through HttpUtils, and the delete row removes the record and broadcasts "add_food_succ". The
 * static intent and fromCtx are shared by every launch, and a broadcast receiver closes the screen
 * on any registered action except "login_success".
 */
package com.soltelor.app.ui3.foodcaloriesquery;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.soltelor.app.R;
import com.soltelor.app.config.HConst;
import com.soltelor.app.config.SoltelorResponceCode;
import com.soltelor.app.ui.base.BaseActivity;
import com.soltelor.app.ui.base.soltelorApplication;
import com.soltelor.app.ui3.ActivityLoginSelect;
import com.soltelor.app.utils.ApiClient;
import com.soltelor.app.utils.NetUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.ResponseStream;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 食物详情页
 */
public class FoodsDetailsInfoActivity extends BaseActivity implements
		View.OnClickListener, Observer {
	/**
	 * ViewUtils.inject in onCreate fills these fields, so they are null until setContentView and
	 * inject have run.
	 */
	@ViewInject(value = R.id.titleLayout)
	private ViewGroup titleRootView;
	@ViewInject(value = R.id.tv_FoodsDetailsInfo_titleText)
	private TextView tv_FoodsDetailsInfo_titleText;
	@ViewInject(value = R.id.tv_food_title)
	private TextView tv_food_title;
	@ViewInject(value = R.id.tv_foods_calories)
	private TextView tv_foods_calories;
	@ViewInject(value = R.id.tv_foods_calories_unit)
	private TextView tv_foods_calories_unit;
	@ViewInject(value = R.id.foods_calorie_Component)
	private ListView foods_calorie_Component;
	@ViewInject(value = R.id.look_foods_calorie_ComponentInfo)
	private TextView look_foods_calorie_ComponentInfo;
	@ViewInject(value = R.id.ivArrow)
	private ImageView ivArrow;
	@ViewInject(value = R.id.iv_food_img)
	private ImageView iv_food_img;
	@ViewInject(value = R.id.iv_FoodsDetailsInfo_back)
	private ImageView iv_FoodsDetailsInfo_back;
	@ViewInject(value = R.id.vgLookMore)
	private ViewGroup vgLookMore;
	@ViewInject(value = R.id.vgDelete)
	private ViewGroup vgDelete;

	@ViewInject(value = R.id.iv_FoodsDetailsInfo_lovestar)
	private CheckBox iv_FoodsDetailsInfo_lovestar;
	@ViewInject(value = R.id.bt_record_heat)
	private Button bt_record_heat;
	@ViewInject(value = R.id.tv_estimate_foods)
	private TextView tv_estimate_foods;

	/**
	 * Holds the launch extra or a placeholder at first, then is replaced on the worker thread by
	 * the food parsed in getFoodDetail.
	 */
	private FoodsEntity entity;
	/**
	 * Nutrient labels from resources; label i pairs with the i-th value the adapter constructor
	 * adds, so both orders must match.
	 */
	String[] foods_calorie_ComponentArray;
	public static final String SLECTEDENTITY = "slectedEntity";
	public static Intent intent;
	/**
	 * Set only by lunch, not by lunchNoHistory, so after lunchNoHistory it still holds whatever
	 * context the last lunch call gave, or null. The collect callbacks use it to notify
	 * FoodCaloriesQueryActivity.
	 */
	public static Context fromCtx;
	private PartFoodsCalorieComponentAdpter partFoodsCalorieComponentAdpter;
	private HttpUtils httpUtils;
	/**
	 * True only while freshFoodDetail sets the checkbox, so the change listener can skip that
	 * update.
	 */
	private boolean updatingLoveStar = false;

	/**
	 * Also acts as the collapsed marker: onClick expands only when exactly this many rows are
	 * shown.
	 */
	public static final int FIRSTSHOWITEMCOUNT = 4;// 首次显示成份的项数

	/**
	 * The Intent is static and reused by every launch; each launch clears the extras and flags of
	 * the earlier one. Passing a null ctx throws only after the shared Intent has been created.
	 */
	public static void lunch(Context ctx, Bundle bundle) {

		if (intent == null) {
			intent = new Intent();
		}
		// Clears the bundle of the earlier launch so its extras do not carry into this one.
		intent.replaceExtras((Bundle) null);
		intent.setFlags(0);

		if (ctx == null) {
			throw new RuntimeException("非法参数异常");
		}

		fromCtx = ctx;
		intent.setClass(ctx, FoodsDetailsInfoActivity.class);

		if (bundle != null) {
			intent.putExtras(bundle);
		}
		ctx.startActivity(intent);
	}

	/**
	 * Works like lunch but marks the activity with FLAG_ACTIVITY_NO_HISTORY. setFlags replaces
	 * every flag, so a later lunch call resets them to 0.
	 */
	public static void lunchNoHistory(Context ctx, Bundle bundle) {

		if (intent == null) {
			intent = new Intent();
		}
		intent.replaceExtras((Bundle) null);

		if (ctx == null) {
			throw new RuntimeException("非法参数异常");
		}
		intent.setClass(ctx, FoodsDetailsInfoActivity.class);

		if (bundle != null) {
			intent.putExtras(bundle);
		}
		intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
		ctx.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_food_detailsinfo);

		ViewUtils.inject(this);

		TitleManager.showTitleItem(titleRootView, getClass());
		// Needs the launching Intent to carry extras; with none, getExtras() returns null and this
		// call throws.
		recordDate = getIntent().getExtras().getString(
				FoodCaloriesQueryActivity.RECORD_DATE);
		LogUtils.d("recordDate:" + recordDate);

		// Defaults to 0 when the extra is absent; it is passed on to the delete request and the
		// record screen.
		mealTime = getIntent().getIntExtra(FoodCaloriesQueryActivity.MEAL_TIME,
				0);
		LogUtils.d("mealTime:" + mealTime);
		// initView must run first because it sets entity, and getFoodDetail reads entity.id on the
		// next lines.
		initView();

		historyClass.add(FoodsDetailsInfoActivity.this);

		getFoodDetail(entity.id);
	}

	private void initView() {
		tv_estimate_foods.setOnClickListener(this);

		/**
		 * 监听广播
		 */
		initReceiver();
		// Stays disabled until freshFoodDetail creates the adapter and enables it, so the expand
		// branch in onClick never sees a null adapter.
		findViewById(R.id.vgLookMore).setEnabled(false);
		if (getIntent().getExtras() != null) {
			if (getIntent().getExtras().getSerializable(SLECTEDENTITY) instanceof FoodsEntity) {
				entity = (FoodsEntity) getIntent().getExtras().getSerializable(
						SLECTEDENTITY);
			}
		}
		// Used when the extra is missing or is not a FoodsEntity; the detail request then asks for
		// id 0.
		if (entity == null) {
			LogUtils.d("----->参数错误");
			entity = new FoodsEntity();
			entity.id = 0;
			entity.weight = 0;
			entity.currCalorie = 0;
		}
		LogUtils.d("------>entity: id:" + entity.id + " weight:"
				+ entity.weight + " currCalorie:" + entity.currCalorie);
		// The delete row shows only for an existing record. With weight 0 and currCalorie 0 it is
		// hidden; with weight 100 it is shown.
		if (entity.weight <= 0 && entity.currCalorie <= 0) {
			vgDelete.setVisibility(View.GONE);
		} else {
			vgDelete.setVisibility(View.VISIBLE);
		}

		foods_calorie_ComponentArray = getResources().getStringArray(
				R.array.foods_calorie_Component);

		vgLookMore.setOnClickListener(this);
		bt_record_heat.setOnClickListener(this);
		iv_FoodsDetailsInfo_back.setOnClickListener(this);

		iv_FoodsDetailsInfo_lovestar
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (updatingLoveStar) {
							return;
						}
						if (isChecked) {
							// State set by freshFoodDetail is ignored above, so only user changes
							// send a request. The listener runs only on an actual change.
							FoodCollect(entity.id);
						} else {
							cancelFoodCollect(entity.id);
						}
					}
				});
		vgDelete.setOnClickListener(this);
	}

	private void freshFoodDetail() {
		findViewById(R.id.vgLookMore).setEnabled(true);
		// The adapter is built once and copies the nutrient values at that moment. Later calls
		// only redraw the rows from that stored list.
		if (partFoodsCalorieComponentAdpter == null) {
			partFoodsCalorieComponentAdpter = new PartFoodsCalorieComponentAdpter(
					entity, foods_calorie_ComponentArray);
			partFoodsCalorieComponentAdpter
					.setShowItemCount(FIRSTSHOWITEMCOUNT);
			foods_calorie_Component.setAdapter(partFoodsCalorieComponentAdpter);

		} else {
			partFoodsCalorieComponentAdpter.notifyDataSetChanged();
		}

		tv_FoodsDetailsInfo_titleText.setText("" + entity.getFoodName());
		tv_food_title.setText("" + entity.getFoodName());
		ImageLoader.getInstance().displayImage(entity.img, iv_food_img);
		tv_foods_calories.setText(entity.calorie + "");
		tv_foods_calories_unit.setText(entity.calorieUnit);
		// The flag is set and cleared on the main thread around setChecked, so the listener's
		// early return covers exactly this programmatic change.
		updatingLoveStar = true;
		if (entity.favorite == 0) {
			iv_FoodsDetailsInfo_lovestar.setChecked(false);
		} else
			iv_FoodsDetailsInfo_lovestar.setChecked(true);
		updatingLoveStar = false;
	}

	/**
	 * Created as a field during construction on the main thread, so messages sent from the worker
	 * threads are handled there and may touch views.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Runs for every message, including GET_FOOD_DETAIL_FAIL.
			dismissLoadingDialog();
			switch (msg.what) {
			case GET_FOOD_DETAIL_SUCC:
				freshFoodDetail();
				break;
			case GET_FOOD_DETAIL_FAIL:
				// The object is null when the status was not 200, and then no toast is shown.
				if (msg.obj != null) {
					showToast((String) msg.obj);
				}
				break;
			case DELETE_FOOD_RECORD_SUCC:
				finish();
				break;
			case DELETE_FOOD_RECORD_FAIL:
				showToast((String) msg.obj);
				break;
			default:
				break;
			}
		}
	};

	public static final int GET_FOOD_DETAIL_SUCC = 1;
	public static final int GET_FOOD_DETAIL_FAIL = 2;
	public static final int DELETE_FOOD_RECORD_SUCC = 3;
	public static final int DELETE_FOOD_RECORD_FAIL = 4;
	private String recordDate;
	private int mealTime = 0;

	/**
	 * The message starts as GET_FOOD_DETAIL_FAIL and becomes SUCC only after the food is parsed. A
	 * non-200 status leaves it as a silent failure, and an exception sets the network error text.
	 */
	private void getFoodDetail(final int id) {
		showLoadingDialog();
		new Thread(new Runnable() {

			@Override
			public void run() {
				Message msg = Message.obtain();
				msg.what = GET_FOOD_DETAIL_FAIL;
				try {

					ResponseStream rs = ApiClient.getFoodDetail_new(
							FoodsDetailsInfoActivity.this, id,
							soltelorApplication.getInstance().getUid());
					LogUtils.d("------food detail:" + rs.readString());
					if (rs.getStatusCode() == 200) {
						JSONObject root = new JSONObject(rs.readString());

						// A non-null return is used as the toast text; null lets parsing go on
						// with the "result" object.
						String e = ApiClient.dealwithError2(root);
						if (e != null)
							msg.obj = e;
						else {
							root = root.optJSONObject("result");

							// FoodsEntity.getFood builds a new entity, so the record's weight and
							// currCalorie from the launch extras are saved here and copied back
							// onto it.
							int weight = entity.weight;
							int currCalorie = entity.currCalorie;
							entity = FoodsEntity.getFood(root
									.optJSONObject("food"));
							// 代表获取成功
							msg.what = GET_FOOD_DETAIL_SUCC;
							entity.weight = weight;
							entity.currCalorie = currCalorie;
							LogUtils.d("get entity: id:"+entity.id
									+ " weight:"+entity.weight + " currCalorie:"+entity.currCalorie);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					msg.obj = "网络异常，请检查网络重试哦～";
				}
				mHandler.sendMessage(msg);
			}
		}).start();
	}

	/**
	 * Uses the same worker-thread and default-to-FAIL pattern as getFoodDetail; on success the
	 * handler closes this screen.
	 */
	private void deleteFoodRecord() {
		showLoadingDialog();
		new Thread(new Runnable() {

			@Override
			public void run() {
				Message msg = Message.obtain();
				msg.what = DELETE_FOOD_RECORD_FAIL;
				try {

					ResponseStream rs = ApiClient.deleteFoodRecord(
							FoodsDetailsInfoActivity.this, entity, mealTime,
							recordDate);
					LogUtils.d("delete food record:" + rs.readString());
					if (rs.getStatusCode() == 200) {
						JSONObject root = new JSONObject(rs.readString());

						String e = ApiClient.dealwithError2(root);
						if (e != null)
							msg.obj = e;
						else {
							msg.what = DELETE_FOOD_RECORD_SUCC;
							// Sent before the success message is posted, so receivers of
							// "add_food_succ" learn of the deletion while this screen is still
							// closing.
							sendBroadcast(new Intent("add_food_succ"));
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					msg.obj = "网络异常，请检查网络重试哦～";
				}
				mHandler.sendMessage(msg);
			}
		}).start();
	}

	@SuppressWarnings("unused")
	private void setUnderLineForTextView(TextView tv) {
		tv.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); // 下划线
		tv.getPaint().setAntiAlias(true);// 抗锯齿
	}

	/**
	 * Pairs the label array with the value list by position. getCount returns showItemCount rather
	 * than a list size, so that count must not exceed either length.
	 */
	private class PartFoodsCalorieComponentAdpter extends BaseAdapter {
		private String[] foodsComponentArray;

		private List<String> foodsComponentValueList;
		private int showItemCount = 0;

		public PartFoodsCalorieComponentAdpter(FoodsEntity entity,
				String[] foodsComponentArray) {

			this.foodsComponentArray = foodsComponentArray;

			foodsComponentValueList = new ArrayList<String>();

			// Twenty-two values are added in a fixed order that must match the labels in the
			// foods_calorie_Component resource array.
			foodsComponentValueList.add(entity.fat);
			foodsComponentValueList.add(entity.carbohydrate);
			foodsComponentValueList.add(entity.protein);
			foodsComponentValueList.add(entity.dietaryFiber);
			foodsComponentValueList.add(entity.riboflavin);
			foodsComponentValueList.add(entity.niacin);
			foodsComponentValueList.add(entity.se);
			foodsComponentValueList.add(entity.thiamine);

			foodsComponentValueList.add(entity.phosphorus);
			foodsComponentValueList.add(entity.va);
			foodsComponentValueList.add(entity.vc);
			foodsComponentValueList.add(entity.ve);
			foodsComponentValueList.add(entity.cholesterol);
			foodsComponentValueList.add(entity.carotene);
			foodsComponentValueList.add(entity.ca);
			foodsComponentValueList.add(entity.na);

			foodsComponentValueList.add(entity.k);
			foodsComponentValueList.add(entity.fe);
			foodsComponentValueList.add(entity.cu);
			foodsComponentValueList.add(entity.zn);

			foodsComponentValueList.add(entity.mn);
			foodsComponentValueList.add(entity.mg);

		}

		public int getShowItemCount() {
			return showItemCount;
		}

		public void setShowItemCount(int showItemCount) {
			this.showItemCount = showItemCount;
		}

		@Override
		public int getCount() {
			return showItemCount;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are inflated only when there is no recycled view. The two TextViews are looked
			// up again on every call.
			if (convertView == null) {
				convertView = View.inflate(FoodsDetailsInfoActivity.this,
						R.layout.item_foods_calorie_component, null);

			}
			TextView item_calore_title = (TextView) convertView
					.findViewById(R.id.item_calore_title);
			TextView item_calore_value = (TextView) convertView
					.findViewById(R.id.item_calore_value);

			item_calore_title.setText("" + foodsComponentArray[position]);
			item_calore_value
					.setText("" + foodsComponentValueList.get(position));
			return convertView;
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_estimate_foods:
			FoodsEstimateHeatActivity.lunch(FoodsDetailsInfoActivity.this,
					new Bundle());
			break;
		case R.id.vgLookMore:

			// Toggles between collapsed and expanded. With 22 labels, the first tap shows 22 rows
			// and an up arrow, and the next tap returns to 4.
			if (foods_calorie_ComponentArray != null
					&& partFoodsCalorieComponentAdpter.getShowItemCount() == FIRSTSHOWITEMCOUNT) {
				partFoodsCalorieComponentAdpter
						.setShowItemCount(foods_calorie_ComponentArray.length);

				partFoodsCalorieComponentAdpter.notifyDataSetChanged();
				ivArrow.setImageResource(R.drawable.ic_energy_query_arrow_up);
				look_foods_calorie_ComponentInfo.setText("收起详情");

			} else if (foods_calorie_ComponentArray != null
					&& partFoodsCalorieComponentAdpter.getShowItemCount() != FIRSTSHOWITEMCOUNT) {
				partFoodsCalorieComponentAdpter
						.setShowItemCount(FIRSTSHOWITEMCOUNT);
				partFoodsCalorieComponentAdpter.notifyDataSetChanged();
				ivArrow.setImageResource(R.drawable.ic_energy_query_arrow);
				look_foods_calorie_ComponentInfo.setText("查看详情");
			}

			break;
		case R.id.bt_record_heat:
			// A user who is not logged in goes to the login screen and this screen stays open.
			// Otherwise the record screen opens with type 0 and this one finishes.
			if (!soltelorApplication.getInstance().isLogin()) {
				ActivityLoginSelect.Launch(this);
			} else {
				Bundle bundle3 = new Bundle();
				bundle3.putString("foodName", "" + entity.getFoodName());
				bundle3.putInt("food_id", entity.id);
				bundle3.putString(FoodCaloriesQueryActivity.RECORD_DATE,
						recordDate);
				bundle3.putInt("type", 0);
				bundle3.putInt(FoodCaloriesQueryActivity.MEAL_TIME,
						mealTime);
				FoodsRecordHeatActivity.lunch(FoodsDetailsInfoActivity.this,
						bundle3);
				finish();
			}
			break;
		case R.id.vgDelete:
			deleteFoodRecord();
			break;
		case R.id.iv_FoodsDetailsInfo_back:
			this.finish();
			break;

		default:
			break;
		}
	}

	/**
	 * Observer callback: any notification from an observed Observable closes this screen.
	 */
	@Override
	public void update(Observable observable, Object data) {
		this.finish();
	}

	/**
	 * Sends nothing when no network is available. It changes only entity.favorite from the
	 * response and never resets the checkbox.
	 */
	private void FoodCollect(int foodId) {
		if (NetUtils.isNetworkAvailable(this)) {
			if (!soltelorApplication.getInstance().isLogin()) {
				ActivityLoginSelect.Launch(this);
			} else {
				if (httpUtils == null) {
					httpUtils = new HttpUtils();
				}
				RequestParams params = new RequestParams();

				Map<String, Object> content = new HashMap<String, Object>();
				content.put("foodId", entity.id);
				content.put("userId", "" + soltelorApplication.getInstance().getUid());

				// Builds a body such as {"foodId":12,"userId":"34"}; the "" + makes userId a
				// string. It is sent as the "json" query parameter of the POST.
				JSONObject jsonObject = new JSONObject(content);

				params.addQueryStringParameter("json", "" + jsonObject);

				// Index 0 is the json parameter added just above.
				LogUtils.d("----->参数:"
						+ String.valueOf(params.getQueryStringParams().get(0)));

				httpUtils.send(HttpRequest.HttpMethod.POST, HConst.COLLECTFOOD, params,
						new RequestCallBack<String>() {

							@Override
							public void onFailure(HttpException error,
									String msg) {
								LogUtils.d("------>erro:" + msg);
							}

							@Override
							public void onSuccess(
									ResponseInfo<String> responseInfo) {
								LogUtils.d("----->返回:" + responseInfo.result);
								JSONObject res = null;
								try {
									res = new JSONObject(responseInfo.result);
								} catch (JSONException e) {
									e.printStackTrace();
								}
								if (res != null) {
									if (SoltelorResponceCode.CODE_SUCCESS.value == res.optInt("code")) {
										entity.favorite = 1;
										if (fromCtx != null) {

											// Posts getFoodsCollect to the handler of the
											// FoodCaloriesQueryActivity that launched this screen.
											if (fromCtx instanceof FoodCaloriesQueryActivity) {
												((FoodCaloriesQueryActivity) fromCtx)
														.getmHandler()
														.sendEmptyMessage(FoodCaloriesQueryActivity.getFoodsCollect);
											} else if (fromCtx instanceof QueryFoodsActivity) {
											}
											LogUtils.d("----->更新UI");
										}
									} else if (101 == res.optInt("code")) {
										entity.favorite = 0;
										Toast.makeText(
												FoodsDetailsInfoActivity.this,
												"您的收藏已达到上限啦！", Toast.LENGTH_SHORT).show();
									} else {
										entity.favorite = 0;
									}
								} else {
									entity.favorite = 0;
								}
							}
						});
			}
		}
	}

	/**
	 * Unlike FoodCollect, there is no network check here. Any failure code or unreadable response
	 * sets favorite back to 1.
	 */
	private void cancelFoodCollect(int foodId) {
		if (!soltelorApplication.getInstance().isLogin()) {
			ActivityLoginSelect.Launch(this);
		} else {
			if (httpUtils == null) {
				httpUtils = new HttpUtils();
			}
			RequestParams params = new RequestParams();

			Map<String, Object> content = new HashMap<String, Object>();
			content.put("foodId", entity.id);
			content.put("userId", "" + soltelorApplication.getInstance().getUid());

			JSONObject jsonObject = new JSONObject(content);

			params.addQueryStringParameter("json", "" + jsonObject);

			httpUtils.send(HttpRequest.HttpMethod.POST, HConst.COLLECTFOODCANCEL, params,
					new RequestCallBack<String>() {

						@Override
						public void onFailure(HttpException error, String msg) {
							LogUtils.d("------>erro:" + msg);
						}

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							JSONObject res = null;
							try {
								res = new JSONObject(responseInfo.result);
							} catch (JSONException e) {
								e.printStackTrace();
							}
							if (res != null) {
								if (SoltelorResponceCode.CODE_SUCCESS.value == res.optInt("code")) {// 取消收藏成功
									entity.favorite = 0;
									// No null check is needed, because instanceof is false for a
									// null fromCtx.
									if (fromCtx instanceof FoodCaloriesQueryActivity) {
										((FoodCaloriesQueryActivity) fromCtx)
												.getmHandler()
												.sendEmptyMessage(FoodCaloriesQueryActivity.getFoodsCollect);
									} else if (fromCtx instanceof QueryFoodsActivity) {
									}
								} else {
									entity.favorite = 1;
								}
							} else {
								entity.favorite = 1;
							}

						}
					});
		}
	}

	@Override
	protected void onDestroy() {
		try {
			// unregisterReceiver throws if the receiver is not registered, so the exception is
			// caught and ignored.
			unregisterReceiver(mBroadcastReceiver);
		} catch (Exception e) {
		}
		super.onDestroy();
	}

	private void initReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("login_success");
		filter.addAction("login_out");
		filter.addAction("get_survey_success");
		filter.addAction("save_survey_success");
		filter.addAction("update_home_trend_list");
		filter.addAction("delete_trend_success");
		filter.addAction("update_task_state");
		filter.addAction("finish_task_state");
		filter.addAction("delete_task_has_finished");
		filter.addAction("delete_task_no_finished");

		// Unregistering first keeps a repeated initView from registering the receiver twice. On
		// the first call the exception is ignored.
		try {
			unregisterReceiver(mBroadcastReceiver);
		} catch (Exception e) {
		}
		registerReceiver(mBroadcastReceiver, filter);
	}

	/**
	 * The intent parameter hides the static intent field inside this method.
	 */
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Only the actions in the filter reach here, so the action is never null. Every one
			// except "login_success" closes the screen.
			if (!action.equals("login_success")) {
				// 如果不是登陆成功，则finish
				finish();
			}
		}
	};
}
