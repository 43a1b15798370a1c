/*
 * Shows a circles screen: a list whose header holds an ad pager that advances by itself and a
 * two-page category pager. onCreate fills the list with four circle objects held as statics on
 * MainActivity, starts a five-second timer, shows cached ads, then fetches the topic index on a
 * worker thread. The worker and the timer post Messages to the main-thread handler. The handler
 * merges server fields into the existing circles by id and replaces the ads, and every ad
 * replacement is saved back to the cache. Tapping circle id 7 needs a login and a user-info lookup
 * before its detail screen opens.
 */
package com.soltelor.app.ui3;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.TextView;

import com.soltelor.app.R;
import com.soltelor.app.bean.Circle;
import com.soltelor.app.bean.CircleList;
import com.soltelor.app.bean.Topic;
import com.soltelor.app.bean.TopicsList;
import com.soltelor.app.model.data.mine.DataPersonal;
import com.soltelor.app.model.db.table.UserBase;
import com.soltelor.app.model.protocol.ProtocolUserInfoGet;
import com.soltelor.app.ui.adapter.CircleAdapter;
import com.soltelor.app.ui.base.BaseActivity;
import com.soltelor.app.ui.base.soltelorApplication;
import com.soltelor.app.utils.ApiClient;
import com.soltelor.app.utils.SharedPreferencesUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.ResponseStream;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.util.LogUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 圈子界面
 */
public class CircleActivity extends BaseActivity implements OnClickListener {
	/**
	 * Inflated in initView and added as the list's only header, so list item positions are shifted
	 * by one.
	 */
	private View mHeadView = null;
	ViewPager mPager;
	MyAdapter mAdapter;
	private ViewPager mPagerCategory;
	private CategoryAdapter mCategoryAdapter;
	/**
	 * Backs the ad pager. updateAds replaces its contents in place, so this same object is both
	 * the adapter's source and what gets written to the cache.
	 */
	private TopicsList mAdsList = new TopicsList();
	private soltelorApplication mApp;
	/**
	 * One indicator dot per ad, rebuilt by initAds and repainted by setImageBackground.
	 */
	private ImageView[] tips;
	/**
	 * Starts empty so the page listener and MyAdapter can test the length before taking a modulo;
	 * with no ads loaded, no division by zero happens.
	 */
	private ImageView[] mImageViews = new ImageView[0];
	private ImageView[] mCategoryTips;
	ArrayList<Circle> cirlceList;
	CircleAdapter circleAdapter;
	/**
	 * One timer thread for this screen's ad tick. onDestroy cancels it.
	 */
	private final Timer timer = new Timer();
	private TimerTask task;
	/**
	 * Milliseconds, used both as the first delay and as the repeat period.
	 */
	private static final int PERIOD_AD = 5000;
	/**
	 * Codes the handler switches on. What 1 is the ad timer tick and is written as a literal where
	 * it is used.
	 */
	private final int GET_TOPIC_INDEX_FAIL = 2;
	private final int GET_TOPIC_INDEX_SUCCESS = 3;
	private final int GET_RECOMMEND_TOPIC_FAIL = 3;
	private final int GET_RECOMMEND_TOPIC_SUCCESS = 4;
	public static TopicsList sCircleAdsList = new TopicsList();

	/**
	 * 获取话题列表
	 * 
	 * @param maxid
	 *            最大id
	 * @param pRefresh
	 *            true：下拉刷新
	 */
	private void getRecommendTopicsList(int maxid, final boolean pRefresh) {
		ApiClient.getRecommendTopicsList(CircleActivity.this,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						LogUtils.d(arg1);
						// If the failure text equals the network-error string, it is shown as is.
						// Any other failure shows the generic load-error string instead.
						if (arg1.equals(getResources().getString(
								R.string.net_error))) {
							showToast(arg1);
						} else {
							showToast(getResources().getString(
									R.string.load_error));
						}
					}

					@Override
					public void onSuccess(ResponseInfo<String> suc) {
						LogUtils.d("recommend:" + suc.result);
						TopicsList recommendtopiclist = new TopicsList();
						TopicsList aslist = new TopicsList();
						try {
							JSONObject obj = new JSONObject(suc.result);
							// A non-null result is an error text from the response. It is toasted
							// and the lists are left untouched.
							String err = ApiClient.dealwithError(obj);
							if (err != null) {
								showToast(err);
								return;
							}
							JSONArray array = obj.optJSONArray("list");
							// Each entry carries a "topic", an "imgurl" and a "circle" object. The
							// topic's cid is taken from the circle's id.
							for (int i = 0; i < array.length(); i++) {
								Topic topicData = Topic
										.getTopicData(array.getJSONObject(i)
												.getJSONObject("topic"));
								String img = array.getJSONObject(i).optString(
										"imgurl");
								topicData.img = img;
								Circle circleData = Circle
										.getCircleData(array.getJSONObject(i)
												.getJSONObject("circle"));
								topicData.cid = circleData.id;
								int top = array.getJSONObject(i).optInt("top");
								// top 0 means a regular topic and 1 means an ad. Any other value
								// is dropped. For example, entries with top 0, 1, 1 give one
								// regular topic and two ads.
								if (top == 0) {// 普通话题
									recommendtopiclist.getTopicslist().add(
											topicData);
								} else if (top == 1) {// 广告话题
									aslist.getTopicslist().add(topicData);
								}
							}
							// updateAds runs even when aslist is empty, which clears the ad pager
							// and stores the empty list in the cache.
							updateTopic(recommendtopiclist, pRefresh);
							updateAds(aslist);
							int next = obj.optInt("next");

						} catch (JSONException e) {
							e.printStackTrace();
						}

					}
				});

	}

	/**
	 * Runs a synchronous request off the main thread. Results reach the UI only through handler
	 * messages, and each of those messages closes the loading dialog opened here.
	 */
	private void getTopicIndex() {
		showLoadingDialog();
		// msg starts out as the failure case, so every early return and the catch below (while
		// nothing was sent) deliver a failure without setting what again. The handler dismisses the loading dialog for any
		// message.
		final Message msg = Message.obtain();
		msg.what = GET_TOPIC_INDEX_FAIL;

		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					ResponseStream s = ApiClient
							.getTopicIndexSync(CircleActivity.this);
					String strRes = s.readString();
					LogUtils.d("get topic index:" + strRes);
					// On a non-200 status, msg goes out with obj null, so the handler closes the
					// dialog without a toast.
					if (s.getStatusCode() != 200) {
						LogUtils.d("send err");
						handler.sendMessage(msg);
						return;
					}
					JSONObject obj = new JSONObject(strRes);
					// An error text returned here becomes the toast shown by the handler.
					String err = ApiClient.dealwithError2(obj);
					if (null != err) {
						msg.obj = err;
						LogUtils.d("send err");
						handler.sendMessage(msg);
						return;
					}
					// getJSONObject throws if "result" is missing. The catch then still sees the
					// failure code and sends the network message.
					JSONObject robj = obj.getJSONObject("result");

					// 获取圈子列表数据
					{
						CircleList list = new CircleList();
						// If "channels" is missing, optJSONArray yields null and length() throws.
						// The catch handles that while msg is still the failure case.
						JSONArray chnArray = robj.optJSONArray("channels");
						LogUtils.d("channels:" + chnArray);
						for (int i = 0; i < chnArray.length(); i++) {
							Circle circleData = Circle
									.getCircleData2(chnArray.getJSONObject(i));
							list.getCirclelist().add(circleData);
						}
						// The circles are sent before the recommends are parsed, so they appear
						// even if the block below fails.
						msg.what = GET_TOPIC_INDEX_SUCCESS;
						msg.obj = list;
						handler.sendMessage(msg);
					}
					// 获取话题列表数据
					{
						TopicsList tslist = new TopicsList();
						// Each recommend needs "topicId" and "cover". A missing key throws, and
						// the catch sends nothing more because msg already carries the success
						// code.
						JSONArray array = robj.optJSONArray("recommends");
						for (int i = 0; i < array.length(); i++) {
							Topic topic = new Topic();
							topic.id = array.getJSONObject(i).getInt("topicId");
							topic.img = array.getJSONObject(i)
									.getString("cover");
							tslist.getTopicslist().add(topic);
						}
						// 换图逻辑
						Message msg2 = Message.obtain();
						msg2.what = GET_RECOMMEND_TOPIC_SUCCESS;
						msg2.obj = tslist;
						// These recommends replace the ad pager and, through updateAds, the ad
						// cache.
						handler.sendMessage(msg2);
					}
				} catch (Exception e) {
					e.printStackTrace();
					// Once the circles were sent, msg is queued and the page already shows them.
					if (msg.what == GET_TOPIC_INDEX_FAIL) {
						msg.obj = "\u7f51\u7edc\u5f02\u5e38\uff0c\u8bf7\u68c0\u67e5\u7f51\u7edc\u91cd\u8bd5\u54e6\uff5e";
						LogUtils.d("send err");
						handler.sendMessage(msg);
					}
				} finally {
					LogUtils.d("finally");
				}

			}
		}).start();
	}

	/**
	 * Created during field initialisation on the main thread, so handleMessage runs there. Every
	 * message, timer ticks included, first closes the loading dialog.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			dismissLoadingDialog();
			switch (msg.what) {
			case GET_TOPIC_INDEX_FAIL:
				if (msg.obj != null) {
					showToast((String) msg.obj);
				}
				break;
			case GET_TOPIC_INDEX_SUCCESS:
				updateCircle((CircleList) msg.obj);
				break;
			case 1:
				// Example: with 3 ads and page 2 showing, (2+1)%3 = 0 wraps back to the first ad.
				// With 0 or 1 ads the pager does not move.
				final int size = mAdapter.getCount();
				if (size > 1) {
					int curItem = mPager.getCurrentItem();
					curItem = (curItem + 1) % size;
					mPager.setCurrentItem(curItem, true);
				}
				break;
			case GET_RECOMMEND_TOPIC_SUCCESS:
				// 保存缓存
				updateAds((TopicsList) msg.obj);
				break;
			default:
				break;
			}
		}
	};

	private void updateCircle(CircleList list) {
		// For each local circle, the first server circle with the same id supplies its name, info
		// and counts. Server circles with no local match are ignored, and local circles with no
		// match keep their values. The list's order and members never change.
		for (int i = 0; i < cirlceList.size(); i++) {
			Circle c = cirlceList.get(i);
			for (int j = 0; j < list.getCirclelist().size(); j++) {
				Circle c2 = list.getCirclelist().get(j);
				if (c.id == c2.id) {
					c.name = c2.name;
					c.info = c2.info;
					c.topicCount = c2.topicCount;
					c.commentCount = c2.commentCount;
					break;
				}
			}
		}

		circleAdapter.setData(cirlceList);
		circleAdapter.notifyDataSetChanged();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		View view = View.inflate(this, R.layout.activity_circle, null);
		setContentView(view);
		mApp = (soltelorApplication) getApplication();
		// Sets this flag to true every time the screen is created.
		SharedPreferencesUtils.setParam(this, "user_guide_state", true);

		// 更新工具圈小点标志
		Intent toolintent = new Intent("update_tool_circle_tip");
		sendBroadcast(toolintent);

		// initView must come first: it creates the pagers, adapters and circleAdapter that
		// bindData, getCacheData and the handler all use.
		initView();
		bindData();
		getCacheData();
		getTopicIndex();
	}

	@Override
	protected void onDestroy() {
		// Stops further ticks, then drops any messages still queued so the handler does no work on
		// the destroyed views.
		timer.cancel();
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	/**
	 * 启动
	 */
	public static void launch(Context mCon) {
		// mCon is cast to Activity after the start, so a Context that is not an Activity throws
		// ClassCastException at that cast.
		Intent intent = new Intent();
		intent.setClass(mCon, CircleActivity.class);
		mCon.startActivity(intent);
		((Activity) mCon).overridePendingTransition(R.drawable.aishou_right_in,
				R.drawable.aishou_left_out);
	}

	private void getCacheData() {
		// 从缓存中取数据
		TopicsList cacheList = (TopicsList) mApp
				.readObject(soltelorApplication.HOME_AD);
		if (cacheList != null) {
			updateAds(cacheList);
		}
	}

	private void initView() {

		mHeadView = LayoutInflater.from(this).inflate(
				R.layout.view_circle_head, null);

		mPager = (ViewPager) mHeadView.findViewById(R.id.viewPager);
		mAdapter = new MyAdapter();
		mPager.setOnPageChangeListener(new OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// Guards the modulo until initAds has built at least one image view.
				if (mImageViews.length > 0) {
					setImageBackground(position % mImageViews.length);
				}
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
		mPagerCategory = (ViewPager) mHeadView
				.findViewById(R.id.viewPagerCategory);
		mCategoryAdapter = new CategoryAdapter();
		mPagerCategory.setOnPageChangeListener(new OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// mCategoryViews holds two pages after bindData, so the position maps directly to
				// dot 0 or 1.
				if (mCategoryViews.length > 0) {
					setCategoryTips(position % mCategoryViews.length);
				}
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
		findViewById(R.id.ivBack).setOnClickListener(this);

		findViewById(R.id.publishTopicBtn).setOnClickListener(this);

		// 设置listview
		final ListView lvCircle = (ListView) findViewById(R.id.lvCircle);
		circleAdapter = new CircleAdapter(this);
		cirlceList = new ArrayList<Circle>();
		// The same static objects are stored, not copies, so updateCircle changes these
		// MainActivity fields in place. The list keeps this order.
		cirlceList.add(MainActivity.sGroupCircle);
		cirlceList.add(MainActivity.sVipCircle);
		cirlceList.add(MainActivity.sMotherCircle);
		cirlceList.add(MainActivity.sLifeCircle);
		// The header is added before setAdapter, which older platform versions require.
		lvCircle.addHeaderView(mHeadView);
		lvCircle.setAdapter(circleAdapter);
		circleAdapter.setData(cirlceList);
		lvCircle.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Example: with one header, tapping position 1 gives index 0, the group circle.
				int index = position - lvCircle.getHeaderViewsCount();
				// 点击头部时没有对应的圈子
				if (index < 0) {
					return;
				}
				int whichCircle = cirlceList.get(index).id;
				// A logged-out user is sent to login selection. A logged-in user goes through
				// CheckGroupInfo.
				if (whichCircle == 7) { // 小组进入需要检查验证一下信息
					if (!soltelorApplication.getInstance().isLogin()) {
						ActivityLoginSelect.Launch(CircleActivity.this);
					} else {
						CheckGroupInfo(whichCircle);
					}
				} else {
					CircleDetailNewActivity.launch(CircleActivity.this,
							whichCircle);
				}

			}
		});
	}

	/**
	 * Does nothing when not logged in. Otherwise it fetches the user's info, copies the group
	 * fields into the account bean, saves it, then decides whether the circle may open.
	 */
	public void CheckGroupInfo(final int cid) {
		if (soltelorApplication.getInstance().isLogin()) {
			showLoadingDialog();
			String uid = "" + soltelorApplication.getInstance().getAccountBean().uid;

			ProtocolUserInfoGet.ActionGetUserInfo(CircleActivity.this, uid,
					new ProtocolUserInfoGet.UserInfoGetListener() {
						@Override
						public void onFinish(final Serializable body) {
							// Both listener results are handled in Runnables posted to refreshUi,
							// where the dialog is closed and views are touched.
							refreshUi.post(new Runnable() {

										@Override
										public void run() {
											dismissLoadingDialog();
											DataPersonal data = (DataPersonal) body;
											int gidresult = data.gid;

											LogUtils.d("get gid:" + gidresult);
											LogUtils.d("get mUtype:"
													+ data.mUtype);
											LogUtils.d("get gLevel:"
													+ data.gLevel);

											UserBase accoutBean = soltelorApplication
													.getInstance()
													.getAccountBean();
											accoutBean.gid = gidresult;
											accoutBean.groupname = data.gName;
											accoutBean.score = data.nowScore;
											accoutBean.level = data.level;
											accoutBean.utype = data.mUtype;
											accoutBean.glevel = data.gLevel;

											soltelorApplication
													.getInstance().updateUser(
															accoutBean);

											// The account bean is read again after updateUser, and
											// the checks below use that value.
											UserBase userbase = soltelorApplication
													.getInstance()
													.getAccountBean();

											// Example: utype 1 with glevel 2 gets the toast, and
											// utype 1 with glevel 3 opens the circle. utype 0 gets
											// the toast whatever the level.
											if (userbase.utype <= 0) {
												showToast("达到3级的小组组长才能进入哦");
												return;
											}

											if (userbase.glevel < 3) {
												showToast("达到3级的小组组长才能进入哦");
												return;
											}

											CircleDetailNewActivity
													.launch(CircleActivity.this,
															cid);
										}
									});
						}

						@Override
						public void onError(final int errorCode,
								final String errorMsg) {
							refreshUi.post(new Runnable() {

										@Override
										public void run() {
											dismissLoadingDialog();
											handleError(errorCode, errorMsg);
										}
									});
						}
					}, false);
		}
	}

	private void bindData() {
		// Runs on the timer thread and only posts what 1; the page change happens in the handler.
		task = new TimerTask() {
			@Override
			public void run() {
				Message message = new Message();
				message.what = 1;
				handler.sendMessage(message);
			}
		};
		timer.schedule(task, PERIOD_AD, PERIOD_AD);
		// Both pages are filled before the adapter is notified and attached, so getCount already
		// returns 2.
		mCategoryViews = new View[2];

		{
			View view = getLayoutInflater().inflate(
					R.layout.view_category_page1, null);
			TextView all = (TextView) view.findViewById(R.id.all);
			all.setOnClickListener(this);
			TextView ask = (TextView) view.findViewById(R.id.ask);
			ask.setOnClickListener(this);
			TextView personal = (TextView) view.findViewById(R.id.personal);
			personal.setOnClickListener(this);
			TextView together = (TextView) view.findViewById(R.id.together);
			together.setOnClickListener(this);
			TextView experience = (TextView) view
					.findViewById(R.id.experience);
			experience.setOnClickListener(this);
			mCategoryViews[0] = view;
		}

		{
			View view = getLayoutInflater().inflate(
					R.layout.view_category_page2, null);
			TextView mother = (TextView) view.findViewById(R.id.mother);
			mother.setOnClickListener(this);
			TextView part = (TextView) view.findViewById(R.id.part);
			part.setOnClickListener(this);
			mCategoryViews[1] = view;
		}

		mCategoryAdapter.notifyDataSetChanged();
		mPagerCategory.setAdapter(mCategoryAdapter);
		mPagerCategory.setCurrentItem(0);
		ViewGroup group = (ViewGroup) findViewById(R.id.viewGroupCategory);
		// Two fixed dots match the two category pages, with the first marked focused.
		mCategoryTips = new ImageView[2];
		for (int i = 0; i < mCategoryTips.length; i++) {
			ImageView imageView = new ImageView(this);
			mCategoryTips[i] = imageView;
			if (i == 0) {
				mCategoryTips[i]
						.setBackgroundResource(R.drawable.page_indicator_focused);
			} else {
				mCategoryTips[i]
						.setBackgroundResource(R.drawable.page_indicator_unfocused);
			}

			LayoutParams layoutParams = new LayoutParams(
					new ViewGroup.LayoutParams(LayoutParams.WRAP_CONTENT,
							LayoutParams.WRAP_CONTENT));
			// Margins on LayoutParams are raw pixels.
			layoutParams.leftMargin = 5;
			layoutParams.rightMargin = 5;
			group.addView(imageView, layoutParams);
		}
	}

	/**
	 * Page count is the ad count. Pages are the views in mImageViews at position modulo its
	 * length. instantiateItem returns null while no image views exist.
	 */
	public class MyAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			// mImageViews is sized from this same list in initAds, so the two agree after each
			// updateAds.
			return mAdsList.getTopicslist().size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			if (mImageViews.length > 0) {
				((ViewPager) container).removeView(mImageViews[position
						% mImageViews.length]);
			}
		}

		/**
		 * 载入图片进去，用当前的position 除以 图片数组长度取余数是关键
		 */
		@Override
		public Object instantiateItem(View container, int position) {
			if (mImageViews.length <= 0) {
				return null;
			} else {
				((ViewPager) container).addView(
						mImageViews[position % mImageViews.length], 0);
				return mImageViews[position % mImageViews.length];
			}
		}
	}

	/**
	 * Same position-modulo pattern as MyAdapter, over the two fixed category pages.
	 */
	public class CategoryAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return mCategoryViews.length;
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			if (mCategoryViews.length > 0) {
				((ViewPager) container).removeView(mCategoryViews[position
						% mCategoryViews.length]);
			}
		}

		/**
		 * 载入分类页进去，用当前的position 除以 分类页数组长度取余数是关键
		 */
		@Override
		public Object instantiateItem(View container, int position) {
			if (mCategoryViews.length <= 0) {
				return null;
			} else {
				((ViewPager) container).addView(
						mCategoryViews[position % mCategoryViews.length], 0);
				return mCategoryViews[position % mCategoryViews.length];
			}
		}
	}

	private void updateAds(TopicsList pAds) {
		// A null list or null inner list is ignored. Otherwise the ads are replaced, views and
		// dots rebuilt, the pager reset to the first page and the list saved to the cache.
		if (null != pAds && null != pAds.getTopicslist()) {
			mAdsList.getTopicslist().clear();
			mAdsList.getTopicslist().addAll(pAds.getTopicslist());
			initAds();
			LogUtils.d("mAds size:" + mAdsList.getTopicslist().size());
			mAdapter.notifyDataSetChanged();
			mPager.setCurrentItem(0);
			mApp.saveObject(mAdsList, soltelorApplication.HOME_AD);
		}
	}

	private void updateTopic(TopicsList pTopics, boolean pRefresh) {
		Message message = new Message();
		// What 2 falls into the handler's GET_TOPIC_INDEX_FAIL case. With obj null, it only closes
		// the loading dialog.
		message.what = 2;
		handler.sendMessage(message);
	}

	private void initAds() {
		// Clears the old dots so each call leaves exactly one dot per ad.
		ViewGroup group = (ViewGroup) findViewById(R.id.viewGroup);
		group.removeAllViews();
		tips = new ImageView[mAdsList.getTopicslist().size()];
		for (int i = 0; i < tips.length; i++) {
			ImageView imageView = new ImageView(this);
			tips[i] = imageView;
			if (i == 0) {
				tips[i].setBackgroundResource(R.drawable.page_indicator_focused);
			} else {
				tips[i].setBackgroundResource(R.drawable.page_indicator_unfocused);
			}

			LayoutParams layoutParams = new LayoutParams(
					new ViewGroup.LayoutParams(LayoutParams.WRAP_CONTENT,
							LayoutParams.WRAP_CONTENT));
			layoutParams.leftMargin = 5;
			layoutParams.rightMargin = 5;
			group.addView(imageView, layoutParams);
		}
		mImageViews = new ImageView[mAdsList.getTopicslist().size()];
		for (int i = 0; i < mImageViews.length; i++) {
			ImageView imageView = new ImageView(this);
			imageView.setScaleType(ScaleType.CENTER_CROP);
			mImageViews[i] = imageView;
			// Each view's id is its ad index.
			imageView.setId(i);
			ImageLoader.getInstance().displayImage(
					mAdsList.getTopicslist().get(i).img, imageView);
			// Each click listener captures its own topic, so the tap opens the ad that is being
			// shown.
			final Topic topic = mAdsList.getTopicslist().get(i);
			imageView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					TopicAskDetailActivity.launch(CircleActivity.this, topic);
				}
			});
		}
		// Setting the adapter again makes the pager drop the pages built from the old image views.
		mPager.setAdapter(mAdapter);
		mPagerCategory.setAdapter(mCategoryAdapter);
	}

	private void setImageBackground(int selectItems) {
		// Exactly one dot ends up focused. tips is always built before this runs, because the page
		// listener calls it only when mImageViews is non-empty.
		for (int i = 0; i < tips.length; i++) {
			if (i == selectItems) {
				tips[i].setBackgroundResource(R.drawable.page_indicator_focused);
			} else {
				tips[i].setBackgroundResource(R.drawable.page_indicator_unfocused);
			}
		}
	}

	private void setCategoryTips(int selectItems) {
		if (mCategoryTips == null) {
			showToast("tips = null");
			LogUtils.d("tis null");
		}
		// mCategoryTips is filled in bindData during onCreate, before the category pager can be
		// swiped.
		for (int i = 0; i < mCategoryTips.length; i++) {
			if (i == selectItems) {
				mCategoryTips[i]
						.setBackgroundResource(R.drawable.page_indicator_focused);
			} else {
				mCategoryTips[i]
						.setBackgroundResource(R.drawable.page_indicator_unfocused);
			}
		}
	}

	/**
	 * Starts empty and is replaced in bindData with the two category pages. The adapter and page
	 * listener read its length.
	 */
	private View[] mCategoryViews = new View[0];

	@Override
	public void onClick(View v) {
		// Only ivBack has a case. The other views using this listener, publishTopicBtn and the
		// category labels, reach default.
		switch (v.getId()) {
		case R.id.ivBack:
			finish();
			break;
		default:
			break;
		}

	}

	class ViewHolder {
		public TextView title; // 话题标题
		public TextView time; // 时间
		public TextView praise; // 赞的数量
		public ImageView img;
		public ImageView from;
		public TextView floor; // 楼层
	}

}
