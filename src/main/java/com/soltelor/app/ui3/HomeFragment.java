/*
 * Drives the home screen: a pull-to-refresh list whose header shows today's, starting and target
 * weight, a task-progress ring and tool shortcuts, and whose rows are recommended topics. On first
 * view creation it shows cached home JSON from shared preferences, then posts a home-data request
 * whose result refreshes the weight header and the paged topic list. The index of the next topic
 * page lives in requestTopicIndex and advances while the server's "next" flag is nonzero.
 * Background threads for database reads, survey sync and comment sending hand their results to
 * mHandler by message code, so views are updated from the handler rather than from those threads.
 * App-wide broadcasts for login, logout, survey and task changes keep the header in step.
 */
package com.soltelor.app.ui3;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.soltelor.app.R;
import com.soltelor.app.bean.Survey;
import com.soltelor.app.bean.TaskState;
import com.soltelor.app.bean.Topic;
import com.soltelor.app.bean.TopicsList;
import com.soltelor.app.bean.TrendList;
import com.soltelor.app.bean.Weight;
import com.soltelor.app.config.HConst;
import com.soltelor.app.control.activity.dynamic.DynamicListActivity;
import com.soltelor.app.model.data.trends.TrendsComment;
import com.soltelor.app.model.data.trends.TrendsModel;
import com.soltelor.app.model.db.table.DbHelper;
import com.soltelor.app.model.db.table.SurveyTable;
import com.soltelor.app.smiley.SmileyPicker;
import com.soltelor.app.smiley.SmileyPickerUtility;
import com.soltelor.app.ui.AlarmClockActivity;
import com.soltelor.app.ui.adapter.RecommendTopicAdapter;
import com.soltelor.app.ui.adapter.RecommendTrendAdapter;
import com.soltelor.app.ui.base.BaseFragment;
import com.soltelor.app.ui.base.soltelorApplication;
import com.soltelor.app.ui3.foodcaloriesquery.FoodCaloriesQueryActivity;
import com.soltelor.app.ui3.foodcaloriesquery.RecordEnergyActivity;
import com.soltelor.app.ui3.view.DialogRecordWeight;
import com.soltelor.app.ui3.view.RoundProgressBar;
import com.soltelor.app.utils.ApiClient;
import com.soltelor.app.utils.DateFormatUtil;
import com.soltelor.app.utils.NetUtils;
import com.soltelor.app.utils.NetUtils.ILoadingListener;
import com.soltelor.app.utils.SharedPreferencesUtils;
import com.soltelor.app.utils.StringUtil;
import com.soltelor.app.utils.UmengUtil;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.ResponseStream;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.util.LogUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.HttpStatus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fragment retains its instance and caches its root view, so the header, list and receivers
 * are built once per instance; the static mFootView and sSurvey are reachable from static helpers
 * and other classes.
 */
@SuppressLint("HandlerLeak") 
public class HomeFragment extends BaseFragment implements OnClickListener, onTrendCommentListener {

	private View mRootView = null;
	private View mHeadView = null;

	/**
	 * Latest parsed health survey; replaced from a worker thread in getHealthSurvey, and its
	 * todayweight is updated by setTodayWeight.
	 */
	public static Survey sSurvey = new Survey();// 数据中心

	ImageView showWeightCurve;

	private TextView alarmClock;

	private TextView punchCard;

	static View mFootView;
	/**
	 * Message code handled by mHandler to reset the footer; the value 0 stays clear of the private
	 * codes at the end of the class, which start at 1.
	 */
	public final static int CLOSE_FOOTER_VIEW = 0;

	public static final int LOAD_TOPICS_FLAG = 0;
	/**
	 * Page index sent as "index" in the home-data request; reset to 0 on refresh and increased by
	 * loadTopics each time the server reports more pages.
	 */
	private int requestTopicIndex = 0;
	/**
	 * Last "next" value from the server; 0 makes reaching the list end show a no-more toast
	 * instead of requesting another page.
	 */
	private int loadTopicFlag = 0;
	PullToRefreshListView ptHome;
	ListView ptTopic;
	private RoundProgressBar weightRoundProgressBar;
	TextView mCurrentWeight;
	TextView startWeight;
	TextView targetWeight;
	ImageView mIvRecordTips;// 是否需要记录体重的TIP标志
	private RelativeLayout currentWeight;
	RecommendTopicAdapter mTopicAdapter;
	RecommendTrendAdapter mAllTrendsAdapter;
	HttpUtils httpUtils;
	ImageView changeHomeBackground;
	ImageView homeBackgroudImage;

	/**
	 * Index into sHomeBgArray read from shared preferences; passed to ChangeHomeBgActivity when
	 * the user changes the background.
	 */
	private int mHomeBgIndex = 0;
	/**
	 * Seven background drawables chosen by the stored index; setHomeBg ignores indexes at or
	 * beyond the array length.
	 */
	public static int[] sHomeBgArray = { R.drawable.ic_home_bg1, R.drawable.ic_home_bg2, R.drawable.ic_home_bg3,
			R.drawable.ic_home_bg4, R.drawable.ic_home_bg5, R.drawable.ic_home_bg6, R.drawable.ic_home_bg7 };

	public HomeFragment() {
	}

	private soltelorApplication mApp;
	private ListView mAllTrendsLv = null;

	private EditText commentContent;
	ImageView socialSend, smiley, socialAt;
	RelativeLayout socialPanel;
	private SmileyPicker mSmiley = null;

	/**
	 * Set in onAttach only when the host activity implements the interface; otherwise it stays
	 * null, which the comment-input methods check before use.
	 */
	onHideMainTabListener mHideMainTabListener = null;

	TrendsModel mTrend4Comment = null;
	TrendsComment mTrendComment4Reply = null;

	/**
	 * False while the comment input panel is open, true again after hideCommentInput.
	 */
	boolean mbShowGohome = true;
	/**
	 * Backing list for mTopicAdapter; item clicks index into it, so it has to stay in step with
	 * what the adapter shows.
	 */
	private List<Topic> mTopicList = new ArrayList<Topic>();

	TextView tvNoTaskCount;
	TextView tvComTaskCount;
	TextView solution;
	ViewGroup vgHasTask;
	ViewGroup vgNoTask;
	/**
	 * Counts of completed and incomplete tasks plus the plan flag; edited in place by task
	 * broadcasts and redrawn by setTaskView.
	 */
	TaskState mTaskState = new TaskState();

	/**
	 * Bound to the looper of the thread that constructs the fragment; receives results posted from
	 * worker threads and the timer, and every message first ends any running pull-to-refresh
	 * animation.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			ptHome.onRefreshComplete();
			switch (msg.what) {
			case CLOSE_FOOTER_VIEW:
				// Sent by delayCloseProgressBar two seconds after a successful load; leaves the
				// footer visible but with progress, image and text all hidden.
				HomeFragment.showFooterView(false, false, true);
				break;
			case GET_HOME_TREND_SUCCESS:
				dismissFooterView();
				updateHomeTrends((TrendList) msg.obj, msg.arg1 == 1);
				break;
			case UPDATE_TASK_SUCCESS:
				// Payloads that are not a TaskState are ignored.
				if (msg.obj instanceof TaskState) {
					TaskState task = (TaskState) msg.obj;

					mTaskState = task;
					setTaskView();
				}
				break;
			case GET_TODAY_WEIGHT_SUCCESS:
				// Weight payloads arrive boxed as Float from setCurrentWeight and are unboxed into
				// the setters.
				setTodayWeight((Float) msg.obj);
				break;
			case GET_INIT_WEIGHT_SUCCESS:
				setInitWeight((Float) msg.obj);
				break;
			case GET_TARGET_WEIGHT_SUCCESS:
				setTargetWeight((Float) msg.obj);
				break;
			case SEND_COMMENT_ERROR:
				showToast(((String) msg.obj));
				break;
			case SEND_COMMENT_SUCCESS:
				// The success payload is the parsed comment; it is prepended to its trend, then
				// the input panel is closed and its text cleared.
				addComment((TrendsComment) msg.obj);
				hideCommentInput(true);
				showToast("发送成功");
				break;
			case SEND_COMMENT_REPLY_ERROR:
				showToast(((String) msg.obj));
				break;
			case SEND_COMMENT_REPLY_SUCCESS:
				addComment((TrendsComment) msg.obj);
				hideCommentInput(true);
				showToast("发送成功");
				break;
			case GET_ALL_TOPIC_FAIL:
				showToast(((String) msg.obj));
				break;
			case GET_ALL_TOPIC_SUCCESS:
				hideLoadingPopup();
				// Replaces the whole topic list, because pRefresh is true.
				updateTopicEssence((TopicsList) msg.obj, true);
				LogUtils.d("------->update topic");
				break;
			case GET_HOME_DATA_FAIL:
				hideLoadingPopup();
				break;
			}
		}

	};
	/**
	 * Registered on the application context in initReceiver and removed in onDestroy; each action
	 * updates the header from broadcasts sent by other screens and by getHealthSurvey itself.
	 */
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals("login_success")) {
				// On login, re-syncs weights with a count of 1000 and the survey, and takes the
				// task counts delivered with the intent when present.
				getWeightList(1000);
				getHealthSurvey();

				TaskState taskState = (TaskState) intent.getSerializableExtra("task");
				if (taskState != null) {
					mTaskState = taskState;
					setTaskView();
				}

			} else if (action.equals("update_task_state")) {
				TaskState taskState = (TaskState) intent.getSerializableExtra("task");
				if (taskState != null) {
					mTaskState = taskState;
					setTaskView();
				}
			} else if (action.equals("finish_task_state")) {
				// Moves one task from incomplete to complete; for example 2 done and 3 pending
				// become 3 and 2, and the ring then shows 3 * 100 / 5 = 60 percent.
				mTaskState.comTask = mTaskState.comTask + 1;
				mTaskState.incomTask = mTaskState.incomTask - 1;
				setTaskView();
			} else if (action.equals("delete_task_has_finished")) {
				mTaskState.comTask = mTaskState.comTask - 1;
				setTaskView();
			} else if (action.equals("delete_task_no_finished")) {
				mTaskState.incomTask = mTaskState.incomTask - 1;
				setTaskView();
			} else if (action.equals("login_out")) {
				// Logout clears the weight header and resets the task counts to a fresh TaskState.
				setDefaultWeight();
				mTaskState = new TaskState();
				setTaskView();
			} else if (action.equals("get_survey_success")) {
				// Sent by getHealthSurvey after it saves the survey; reloads the three weights
				// from the database.
				setCurrentWeight();
			} else if (action.equals("save_survey_success")) {
				getHealthSurvey();
			} else if (action.equals("update_home_trend_list")) {

				// Shows the pull indicator and reloads page 0 of the home data.
				ptHome.setRefreshing();
				getHomeData(true);
			} else if ("delete_trend_success".equals(intent.getAction())) {
				// The id is read only for the log line.
				int id = intent.getIntExtra("id", 0);
				LogUtils.d("DELETE_TREND_SUCCESS: id:" + id);
			}
		}
	};

	/**
	 * One-shot receiver: registered on the activity by registerAtReceiver and unregistered as soon
	 * as its action arrives, after which the delivered strings are inserted into commentContent
	 * through StringUtil.insertAtToEditText.
	 */
	private BroadcastReceiver atReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.soltelor.app.aishou_ACTION_SEND_AT_SELECTED".equals(action)) {
				unRegisterAtReceiver();
				// An array extra takes precedence, skipping empty entries; the single "data" extra
				// is used only when no array was sent.
				if (intent.getStringArrayExtra("dataList") != null) {
					String[] dataStr = intent.getStringArrayExtra("dataList");
					for (int i = 0; i < dataStr.length; i++) {
						if (!TextUtils.isEmpty(dataStr[i])) {
							StringUtil.insertAtToEditText(dataStr[i], commentContent);
						}
					}
				} else {
					if (!TextUtils.isEmpty(intent.getStringExtra("data")))
						StringUtil.insertAtToEditText(intent.getStringExtra("data"), commentContent);
				}
			}

		}
	};

	/**
	 * A null list or null inner list leaves the current topics untouched; otherwise a refresh
	 * replaces and paging appends, and the adapter is handed the same list object again.
	 */
	private void updateTopicEssence(TopicsList list, boolean pRefresh) {
		if (list == null || list.getTopicslist() == null) {
			return;
		}
		if (pRefresh) {
			mTopicList.clear();
		}
		mTopicList.addAll(list.getTopicslist());
		mTopicAdapter.setData(mTopicList);
		mTopicAdapter.notifyDataSetChanged();
	}

	/**
	 * Stores the trend list in the application's object cache under HOME_TREND and reads it back
	 * only to log its size; no view is updated here.
	 */
	private void updateHomeTrends(TrendList trends, boolean fresh) {

		mApp.saveObject(trends, soltelorApplication.HOME_TREND);
		LogUtils.d("save trend list:" + trends.getList().size());
		TrendList trendList = (TrendList) mApp.readObject(soltelorApplication.HOME_TREND);
		if (trendList != null)
			LogUtils.d("save list:" + trendList.getList().size());
	}

	/**
	 * Factory that attaches an empty arguments bundle.
	 */
	public static HomeFragment newInstance() {
		HomeFragment fragment = new HomeFragment();
		Bundle args = new Bundle();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (mRootView == null) {
			mRootView = inflater.inflate(R.layout.fragment_home, container, false);
			showLoadingPopup();
			mApp = (soltelorApplication) getActivity().getApplication();
			initView();
			initClickListener();
			setHomeBg();
			initListView();
			initReceiver();
			getHealthSurvey();
			getWeightList(1000);

			getCacheData();
			getHomeData(true);
		}

		return mRootView;
	}

	/**
	 * Prepending "" turns a null cache into the text "null", which JSONObject rejects as not an
	 * object, so a missing cache ends with json null and nothing shown; any parse failure is
	 * ignored.
	 */
	private void getCacheData() {
		String cacheStr = SharedPreferencesUtils.getHomePageData(getActivity());
		JSONObject json = null;
		try {
			json = new JSONObject("" + cacheStr);
		} catch (JSONException e) {
		}
		if (json != null) {
			showHomePageData(json, true);
		}
	}

	/**
	 * True from onLoadingStart to onLoadingFinish of a home-data request; it blocks load-more
	 * calls only, never refreshes.
	 */
	private boolean isRefreshing = false;

	/**
	 * Requests one page of home data. A refresh resets the page index to 0 and goes ahead
	 * regardless; a load-more call is dropped while another request is running. On success a
	 * refresh also overwrites the cache, showHomePageData updates the weights and topics, and a
	 * timer resets the footer two seconds later.
	 */
	private void getHomeData(final boolean isRefresh) {
		if (isRefresh)
			requestTopicIndex = 0;

		if (isRefreshing && !isRefresh)
			return;
		hideLoadingPopup();

		NetUtils.post(getActivity(), HConst.GET_HOME_DATA, encapsulateRequestParam("" + requestTopicIndex),
				new ILoadingListener() {

					@Override
					public void onLoadingNoNetWork() {
						ptHome.onRefreshComplete();
						// Without network the footer shows its error state: image and text, no
						// progress.
						HomeFragment.showFooterView(false, true, false);

					}

					@Override
					public void onLoadingStart() {
						isRefreshing = true;
						LogUtils.d("----->api:" + HConst.GET_HOME_DATA + " param:"
								+ encapsulateRequestParam("" + requestTopicIndex));

					}

					@Override
					public void onLoadingSuccess(int statusCode, JSONObject response) {
						// Only a 200 response with a body is shown; anything else is just logged.
						if (statusCode == 200 && response != null) {
							LogUtils.d("----->topic respose" + response);
							// Only page 0 is cached, so the cache starts from the top of the list.
							if (isRefresh)
								setCacheData(response);
							showHomePageData(response, isRefresh);
							delayCloseProgressBar();
						} else {
							LogUtils.d("----->erver error");
						}
					}

					@Override
					public void onLoadingFailure(int statusCode, Throwable e, JSONObject errorResponse) {
						ptHome.onRefreshComplete();
						LogUtils.d("----->error:" + e);
					}

					@Override
					public void onLoadingFinish() {
						ptHome.onRefreshComplete();
						dismissFooterView();
						isRefreshing = false;

					}
				});
	}

	/**
	 * Clears, then saves the response's string form; getCacheData parses it back on the next view
	 * creation.
	 */
	private void setCacheData(JSONObject response) {
		SharedPreferencesUtils.clearHomePageData(getActivity());
		SharedPreferencesUtils.saveHomePageData(getActivity(), "" + response);

	}

	/**
	 * Expects the payload under "result"; a missing "result" throws JSONException, which is logged
	 * and leaves the screen as it was.
	 */
	private void showHomePageData(JSONObject response, boolean isRefrsh) {
		try {
			JSONObject jsonObject = response.getJSONObject("result");
			showWeightData(jsonObject);
			loadTopics(jsonObject, isRefrsh);
		} catch (JSONException e) {
			LogUtils.d("---->showHomePageData  error");
		}

	}

	/**
	 * Reads nowweight, targetweight and initweight from the "weight" object and hands each to its
	 * setter, which shows the unrecorded style for values at or below 0.
	 */
	private void showWeightData(JSONObject response) {
		JSONObject weightJson = response.optJSONObject("weight");
		Float todayWeight = (float) weightJson.optDouble("nowweight");
		LogUtils.d("todayWeight==" + todayWeight);
		setTodayWeight(todayWeight);

		Float targetweight = (float) weightJson.optDouble("targetweight");
		setTargetWeight(targetweight);

		Float initweight = (float) weightJson.optDouble("initweight");
		setInitWeight(initweight);
	}

	/**
	 * Returns the url only when it is non-empty and its version is newer than the one stored after
	 * the last download; e.g. stored version 3 with version 3 gives "", version 4 gives the url.
	 * An empty result means nothing needs downloading.
	 */
	private String getLoadingUrl(String url, int version) {
		LogUtils.d("getLoadingUrl url:" + url + " version:" + version);
		if (TextUtils.isEmpty(url)) {// 无图片?
			url = "";
		} else {// 有图片
			int pVer = (Integer) SharedPreferencesUtils.getParam(getActivity(), "loading_img_ver", 0);
			if (version <= pVer) {
				url = "";
			}
		}

		return url;
	}

	/**
	 * Downloads the image into the app's files directory under a fixed file name and, only on
	 * success, stores its version and a saved flag that getLoadingUrl and getSavedFlashPic read.
	 * The HttpUtils instance is created on first use and kept for later calls; an empty url skips
	 * the download.
	 */
	public void saveNetFlashPicture(final String picUrl, final int version) {
		if (!picUrl.endsWith(".png")) {
		}

		if (!TextUtils.isEmpty(picUrl)) {// 保存图片
			if (httpUtils == null)
				httpUtils = new HttpUtils();
			File fileRoot = getActivity().getFilesDir();
			File targetFile = new File(fileRoot, "homeFlash.pngg");
			if (!targetFile.exists()) {
				try {
					targetFile.createNewFile();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			LogUtils.d("down pic ... " + targetFile.getAbsolutePath());
			httpUtils.download(picUrl, targetFile.getAbsolutePath(), true, true, new RequestCallBack<File>() {

				@Override
				public void onFailure(HttpException arg0, String arg1) {
					LogUtils.d("down pic err:" + arg1);

				}

				@Override
				public void onSuccess(ResponseInfo<File> arg0) {
					LogUtils.d("down pic succ");
					SharedPreferencesUtils.setParam(getActivity(), "loading_img_ver", version);
					SharedPreferencesUtils.setParam(getActivity(), "loading_img_save_success", true);

				}

			});
		}

	}

	/**
	 * Decodes the saved image scaled toward the screen size, or returns null when no download has
	 * succeeded or the file is missing or empty. The context has to be an Activity, as it is cast
	 * to reach the window manager.
	 */
	public static Bitmap getSavedFlashPic(Context context) {
		DisplayMetrics outMetrics = new DisplayMetrics();
		((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
		Boolean isFinishSave = (Boolean) SharedPreferencesUtils.getParam(context, "loading_img_save_success", false);
		if (isFinishSave) {
			File fileRoot = context.getFilesDir();
			File targetFile = new File(fileRoot, "homeFlash.pngg");
			if (!targetFile.exists() || targetFile.length() <= 0) {
				return null;
			} else {
				// The first decode reads only the image bounds; the second decodes pixels with the
				// chosen sample size.
				BitmapFactory.Options op = new BitmapFactory.Options();
				op.inJustDecodeBounds = true;
				BitmapFactory.decodeFile(targetFile.getAbsolutePath(), op);
				int wRatio = (int) Math.ceil((double) op.outWidth / outMetrics.widthPixels);
				int hRatio = (int) Math.ceil((double) op.outHeight / outMetrics.heightPixels);
				// Subsampling applies only when the image is larger than the screen in both
				// directions, using the larger ratio; e.g. 2200x4000 on a 1080x1920 screen gives
				// ceil ratios 3 and 3, so inSampleSize 3, while 2000x1000 gives 2 and 1 and
				// decodes at full size.
				if (wRatio > 1 && hRatio > 1) {
					if (wRatio > hRatio) {
						op.inSampleSize = wRatio;
					} else {
						op.inSampleSize = hRatio;
					}
				}

				op.inJustDecodeBounds = false;
				return BitmapFactory.decodeFile(targetFile.getAbsolutePath(), op);
			}
		}
		return null;
	}

	/**
	 * Skipped when logged out. For a response without an error, a worker thread passes each listed
	 * weight and its ctime to DbHelper.updateWeight; a missing "list" ends in the caught
	 * NullPointerException and a bad item stops the loop with a logged JSONException.
	 */
	private void getWeightList(int num) {
		if (soltelorApplication.getInstance().isLogin()) {
			ApiClient.getWeightList(getActivity(), 0, num, new RequestCallBack<String>() {

				@Override
				public void onFailure(com.lidroid.xutils.exception.HttpException e, String error) {
					LogUtils.d("get weight list error:" + error);
				}

				@Override
				public void onSuccess(ResponseInfo<String> response) {
					LogUtils.d("weightList:" + response.result);
					try {
						final JSONObject root = new JSONObject(response.result);
						String e = ApiClient.dealwithError(root);
						if (e == null) {
							new Thread(new Runnable() {
								@Override
								public void run() {
									try {
										JSONArray array = root.optJSONArray("list");
										for (int i = 0; i < array.length(); i++) {
											Weight weight = Weight.getData(array.getJSONObject(i));
											DbHelper.getInstance().updateWeight(weight.weight, weight.ctime, true);
										}
									} catch (NullPointerException e) {
										e.printStackTrace();
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}

							}).start();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			});
		}
	}

	/**
	 * Skipped when logged out. A response without an error is saved raw to SurveyTable for the
	 * current uid with upload set, parsed into sSurvey, and announced with a get_survey_success
	 * broadcast; mBroadcastReceiver answers that by reloading the weights.
	 */
	private void getHealthSurvey() {
		if (soltelorApplication.getInstance().isLogin()) {
			ApiClient.getHealthSurvey(getActivity(), new RequestCallBack<String>() {

				@Override
				public void onFailure(com.lidroid.xutils.exception.HttpException e, String error) {
					LogUtils.d(error);
				}

				@Override
				public void onSuccess(ResponseInfo<String> response) {
					LogUtils.d("HealthSurvey:" + response.result);
					try {
						final JSONObject root = new JSONObject(response.result);
						String e = ApiClient.dealwithError(root);
						if (e == null) {
							new Thread(new Runnable() {
								@Override
								public void run() {
									SurveyTable surveyTable = new SurveyTable();
									surveyTable.uid = soltelorApplication.getInstance().getUid();
									surveyTable.survey = root.toString();
									surveyTable.upload = true;
									DbHelper.getInstance().saveSurrey(surveyTable);
									try {
										sSurvey = Survey.getData(root);
										sSurvey.log();
									} catch (JSONException e) {
										e.printStackTrace();
									}
									// The broadcast needs getActivity, so it is sent only while
									// the fragment is still added.
									if (isAdded()) {
										Intent intent = new Intent("get_survey_success");
										getActivity().sendBroadcast(intent);
									}
								}
							}).start();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}

				}
			});
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			mHideMainTabListener = (onHideMainTabListener) activity;
		} catch (ClassCastException e) {
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		((ViewGroup) mRootView.getParent()).removeView(mRootView);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Retaining the instance keeps mRootView and all state across activity recreation, which
		// is what lets onCreateView reuse the view.
		setRetainInstance(true);
	}

	/**
	 * Registers on the application context, so delivery does not depend on the current activity;
	 * unregistering first, with the not-registered exception swallowed, keeps a single
	 * registration if this runs again.
	 */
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
		try {
			getActivity().getApplicationContext().unregisterReceiver(mBroadcastReceiver);
		} catch (Exception e) {

		}
		getActivity().getApplicationContext().registerReceiver(mBroadcastReceiver, filter);
	}

	/**
	 * Same unregister-then-register pattern as initReceiver, but on the activity, for the one-shot
	 * atReceiver.
	 */
	private void registerAtReceiver() {
		IntentFilter atFilter = new IntentFilter();
		atFilter.addAction("com.soltelor.app.aishou_ACTION_SEND_AT_SELECTED");
		try {
			getActivity().unregisterReceiver(atReceiver);
		} catch (Exception e) {

		}
		getActivity().registerReceiver(atReceiver, atFilter);
	}

	private void unRegisterAtReceiver() {
		try {
			getActivity().unregisterReceiver(atReceiver);
		} catch (Exception e) {

		}
	}

	/**
	 * Inflates the footer into the static mFootView and the header, attaches both to the inner
	 * ListView as non-selectable rows, and looks up every header view; the alarm, check-in and
	 * curve buttons are found in the root layout rather than the header.
	 */
	private void initView() {
		mFootView = LayoutInflater.from(getActivity()).inflate(R.layout.listview_footer_new_home, null);
		mHeadView = LayoutInflater.from(getActivity()).inflate(R.layout.header_home_pager_other_function, null);
		ptHome = (PullToRefreshListView) mRootView.findViewById(R.id.ptHome);
		ptHome.getRefreshableView().addHeaderView(mHeadView, null, false);
		ptHome.getRefreshableView().setHeaderDividersEnabled(false);
		ptHome.getRefreshableView().addFooterView(mFootView, null, false);

		initListViewClickListener();
		currentWeight = (RelativeLayout) mHeadView.findViewById(R.id.rl_current_weight);
		mCurrentWeight = (TextView) mHeadView.findViewById(R.id.current_weight);
		startWeight = (TextView) mHeadView.findViewById(R.id.start_weight);
		targetWeight = (TextView) mHeadView.findViewById(R.id.tv_target_weight);
		mIvRecordTips = (ImageView) mHeadView.findViewById(R.id.ivRecordTips);
		changeHomeBackground = (ImageView) mHeadView.findViewById(R.id.change_home_background);
		homeBackgroudImage = (ImageView) mHeadView.findViewById(R.id.home_image);
		weightRoundProgressBar = (RoundProgressBar) mHeadView.findViewById(R.id.weight_round_progress_bar);
		vgHasTask = (ViewGroup) mHeadView.findViewById(R.id.vgHasTask);
		vgHasTask.setOnClickListener(this);
		mHeadView.findViewById(R.id.btSetPlan).setOnClickListener(this);
		vgNoTask = (ViewGroup) mHeadView.findViewById(R.id.vgNoTask);
		vgNoTask.setOnClickListener(this);
		tvNoTaskCount = (TextView) mHeadView.findViewById(R.id.tvNoTaskCount);
		tvComTaskCount = (TextView) mHeadView.findViewById(R.id.tvComTaskCount);
		solution = (TextView) mHeadView.findViewById(R.id.solution);

		mHeadView.findViewById(R.id.tvToolFood).setOnClickListener(this);
		mHeadView.findViewById(R.id.tvToolEnergyRecord).setOnClickListener(this);
		mHeadView.findViewById(R.id.tvToolCircleExperience).setOnClickListener(this);
		mHeadView.findViewById(R.id.tvToolCircleDiary).setOnClickListener(this);
		mHeadView.findViewById(R.id.tvToolTrend).setOnClickListener(this);
		alarmClock = (TextView) mRootView.findViewById(R.id.alarmClock);
		alarmClock.setOnClickListener(this);
		punchCard = (TextView) mRootView.findViewById(R.id.punch_card);
		punchCard.setOnClickListener(this);
		mRootView.findViewById(R.id.ivShowCurve).setOnClickListener(this);
	}

	private void showRecordWeightDialog() {
		DialogRecordWeight currentDialog = new DialogRecordWeight(getActivity(), DialogRecordWeight.sCurrentWeight,
				DbHelper.getInstance().getCurrentWeight());
		currentDialog.show();
	}

	private void initListViewClickListener() {
		ptHome.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Subtracting 2 skips the rows ahead of the first topic, mHeadView among them, so
				// position 2 opens mTopicList.get(0).
				TopicAskDetailActivity.launch(getActivity(), mTopicList.get(position - 2));
				LogUtils.d("------>i===" + position);
			}
		});
		ptHome.setOnRefreshListener(new OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// Pull-down reloads from page 0.
				getHomeData(true);
			}

		});
		ptHome.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {

			@Override
			public void onLastItemVisible() {
				// With no further pages the footer is reduced to its empty state and a toast is
				// shown; otherwise the next page is requested and appended.
				if (loadTopicFlag == 0) {
					Toast.makeText(getActivity(), "没有更多了", Toast.LENGTH_SHORT).show();
					HomeFragment.showFooterView(false, false, true);
				} else {
					getHomeData(false);
				}
			}
		});
	}

	/**
	 * Each header weight control sends users who are not logged in to the login screen first,
	 * otherwise opens the matching weight dialog; the background button opens the picker for a
	 * result that onActivityResult reads.
	 */
	private void initClickListener() {

		OnClickListener listener = new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!soltelorApplication.getInstance().isLogin()) {
					ActivityLoginSelect.LaunchSelf(getActivity());
				} else {
					showRecordWeightDialog();
				}

			}
		};
		currentWeight.setOnClickListener(listener);

		startWeight.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!soltelorApplication.getInstance().isLogin()) {
					ActivityLoginSelect.LaunchSelf(getActivity());
				} else {
					showStartWeightDialog();
				}

			}
		});

		targetWeight.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!soltelorApplication.getInstance().isLogin()) {
					ActivityLoginSelect.LaunchSelf(getActivity());
				} else {
					showTargetWeight();
				}

			}
		});

		changeHomeBackground.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				ChangeHomeBgActivity.launchForResult(getActivity(), HomeFragment.this, mHomeBgIndex);
			}
		});

		solution.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!soltelorApplication.getInstance().isLogin()) {
					ActivityLoginSelect.LaunchSelf(getActivity());
				} else {
					ActivityProjectDetails.lunch(getActivity(), new Bundle());
				}
			}
		});
	}

	private void showTargetWeight() {
		DialogRecordWeight targetDialog = new DialogRecordWeight(getActivity(), DialogRecordWeight.sTargetWeight,
				DbHelper.getInstance().getTargetWeight());
		targetDialog.show();
	}

	private void showStartWeightDialog() {
		DialogRecordWeight initDialog = new DialogRecordWeight(getActivity(), DialogRecordWeight.sInitWeight,
				DbHelper.getInstance().getInitialWeight());
		initDialog.show();
	}

	/**
	 * Indexes at or beyond the array length leave the current background in place.
	 */
	private void setHomeBg() {
		mHomeBgIndex = SharedPreferencesUtils.getHomeBgIndex(getActivity());
		if (mHomeBgIndex < sHomeBgArray.length) {
			LogUtils.d("mHomeBgIndex:" + mHomeBgIndex);
			homeBackgroudImage.setBackgroundResource((sHomeBgArray[mHomeBgIndex]));
		}
	}

	/**
	 * The adapter is attached here; updateTopicEssence later hands it mTopicList.
	 */
	private void initListView() {
		mTopicAdapter = new RecommendTopicAdapter(getActivity());

		ptHome.setAdapter(mTopicAdapter);
	}

	View mLoadingView;

	/**
	 * Builds an empty-list view with a linearly spinning loading image and attaches it to the
	 * given list; setEmptyView and setLoadingView then switch between its loading and error
	 * groups.
	 */
	private void setupLoadingView(PullToRefreshListView ptLv) {
		mLoadingView = View.inflate(getActivity(), R.layout.layout_loading_empty, null);
		final ImageView iv = (ImageView) mLoadingView.findViewById(R.id.infoOperating);

		Animation operatingAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.anim_page_loading);
		LinearInterpolator lin = new LinearInterpolator();
		operatingAnim.setInterpolator(lin);
		if (operatingAnim != null) {
			iv.startAnimation(operatingAnim);
		}
		ptLv.setEmptyView(mLoadingView);
		mLoadingView.findViewById(R.id.vgEmpty).setOnClickListener(this);
	}

	/**
	 * No-op until setupLoadingView has created the view.
	 */
	private void setEmptyView(String err) {
		if (mLoadingView != null) {
			mLoadingView.findViewById(R.id.vgLoading).setVisibility(View.GONE);
			mLoadingView.findViewById(R.id.vgEmpty).setVisibility(View.VISIBLE);
			((TextView) mLoadingView.findViewById(R.id.tvError)).setText(err);
		}
	}

	private void setLoadingView() {
		if (mLoadingView != null) {
			mLoadingView.findViewById(R.id.vgLoading).setVisibility(View.VISIBLE);
			mLoadingView.findViewById(R.id.vgEmpty).setVisibility(View.GONE);
		}
	}

	/**
	 * Static so the handler and listeners can call it by class name. Flags are applied in order,
	 * so a later true flag overrides an earlier one: (true, false, true) ends with everything
	 * hidden; with all false the footer is only made visible and its children keep their state.
	 */
	public static void showFooterView(boolean isLoad, boolean loadError, boolean allCanNotLoad) {
		mFootView.setVisibility(View.VISIBLE);
		View progress = mFootView.findViewById(R.id.loading_progressbar);
		ImageView loading_image = (ImageView) mFootView.findViewById(R.id.loading_image);
		View text = mFootView.findViewById(R.id.laod_tv);
		if (isLoad) {
			progress.setVisibility(View.VISIBLE);
			loading_image.setVisibility(View.GONE);
			text.setVisibility(View.GONE);
		}
		if (loadError) {
			progress.setVisibility(View.GONE);
			loading_image.setVisibility(View.VISIBLE);
			text.setVisibility(View.VISIBLE);
		}
		if (allCanNotLoad) {
			progress.setVisibility(View.GONE);
			loading_image.setVisibility(View.GONE);
			text.setVisibility(View.GONE);
		}
	}

	/**
	 * Hides the whole footer, unlike showFooterView(false, false, true), which keeps it visible
	 * but empty.
	 */
	protected void dismissFooterView() {
		mFootView.setVisibility(View.GONE);
	}

	/**
	 * Same visible state as showFooterView with only loadError set: image and text shown, progress
	 * hidden.
	 */
	protected void showFooterNotice() {
		mFootView.setVisibility(View.VISIBLE);
		mFootView.findViewById(R.id.loading_progressbar).setVisibility(View.GONE);
		ImageView loading_image = (ImageView) mFootView.findViewById(R.id.loading_image);
		loading_image.setVisibility(View.VISIBLE);
		View text = mFootView.findViewById(R.id.laod_tv);
		text.setVisibility(View.VISIBLE);
	}

	/**
	 * Reads today's, the initial and the target weight from the database on a worker thread and
	 * posts each to mHandler; the last two are delayed 100 ms after today's.
	 */
	private void setCurrentWeight() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				float todayWeight = DbHelper.getInstance().getWeight(DateFormatUtil.getCurrentData());
				LogUtils.d("todayWeight:" + todayWeight);
				Message msg = Message.obtain();
				msg.what = GET_TODAY_WEIGHT_SUCCESS;
				msg.obj = todayWeight;
				mHandler.sendMessage(msg);

				float initWeight = DbHelper.getInstance().getInitialWeight();
				LogUtils.d("initWeight:" + initWeight);
				Message iMsg = Message.obtain();
				iMsg.what = GET_INIT_WEIGHT_SUCCESS;
				iMsg.obj = initWeight;
				mHandler.sendMessageDelayed(iMsg, 100);

				float targetWeight = DbHelper.getInstance().getTargetWeight();
				LogUtils.d("targetWeight:" + targetWeight);
				Message tMsg = Message.obtain();
				tMsg.what = GET_TARGET_WEIGHT_SUCCESS;
				tMsg.obj = targetWeight;
				mHandler.sendMessageDelayed(tMsg, 100);
			}

		}).start();
	}

	/**
	 * A weight at or below 0 counts as not recorded and shows the record prompt; a positive weight
	 * shows e.g. 65.5 above "kg" and is copied into sSurvey.todayweight.
	 */
	private void setTodayWeight(float weight) {
		if (weight <= 0) {
			mCurrentWeight.setBackgroundResource(R.drawable.bt_unrecord_weight);
			mIvRecordTips.setImageResource(R.drawable.ic_record_today_tip);
			mCurrentWeight.setText("");
		} else {
			mIvRecordTips.setImageResource(R.drawable.ic_today_tip);
			mCurrentWeight.setBackgroundResource(R.drawable.bt_record_weight);
			mCurrentWeight.setText(weight + "\nkg");
			sSurvey.todayweight = weight;

		}
	}

	/**
	 * At or below 0 shows the empty starting-weight style; otherwise the value above "kg".
	 */
	private void setInitWeight(float weight) {
		if (weight <= 0) {
			startWeight.setBackgroundResource(R.drawable.sl_init_weight);
			startWeight.setText("");
		} else {
			startWeight.setBackgroundResource(R.drawable.bt_target_record_weight);
			startWeight.setText(weight + "\nkg");
			LogUtils.d("initWeight set text:" + weight);

		}
	}

	/**
	 * At or below 0 shows the unrecorded target style; otherwise the value above "kg".
	 */
	private void setTargetWeight(float weight) {
		if (weight <= 0) {
			targetWeight.setBackgroundResource(R.drawable.bt_target_unrecord_weight);
			targetWeight.setText("");
		} else {
			targetWeight.setBackgroundResource(R.drawable.bt_target_record_weight);
			targetWeight.setText(weight + "\nkg");
		}
	}

	/**
	 * With a plan, shows the counts and sets the ring to the integer percentage done: 3 done and 1
	 * pending give 300 / 4 = 75; zero tasks give 0 instead of dividing by zero. Without a plan
	 * only the no-task group is shown.
	 */
	private void setTaskView() {
		if (mTaskState.hasHealth == 1) {// 有方案
			tvNoTaskCount.setText("" + mTaskState.incomTask);
			tvComTaskCount.setText("" + mTaskState.comTask);
			vgHasTask.setVisibility(View.VISIBLE);
			vgNoTask.setVisibility(View.GONE);

			if ((mTaskState.incomTask + mTaskState.comTask) == 0) {
				weightRoundProgressBar.setProgress(0);
			} else {
				int rate = mTaskState.comTask * 100 / (mTaskState.incomTask + mTaskState.comTask);
				weightRoundProgressBar.setProgress(rate);
			}
		} else {
			vgHasTask.setVisibility(View.GONE);
			vgNoTask.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Puts all three weight controls in their unrecorded state without touching the database; used
	 * on logout.
	 */
	private void setDefaultWeight() {
		mCurrentWeight.setBackgroundResource(R.drawable.bt_unrecord_weight);
		mCurrentWeight.setText("");
		mIvRecordTips.setImageResource(R.drawable.ic_record_today_tip);
		startWeight.setBackgroundResource(R.drawable.sl_init_weight);
		startWeight.setText("");
		targetWeight.setBackgroundResource(R.drawable.bt_target_unrecord_weight);
		targetWeight.setText("");
	}

	/**
	 * Dispatches on resultCode, not requestCode: 1 reloads the weights from the database, 2 stores
	 * and applies the background index returned in "home_bg_index" when data is present.
	 */
	@SuppressLint("NewApi")
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (resultCode) {
		case 1:
			setCurrentWeight();
			break;
		case 2:
			if (data != null) {
				int index = data.getExtras().getInt("home_bg_index");
				SharedPreferencesUtils.setHomeBgIndex(getActivity(), index);
				setHomeBg();
			}
			break;
		default:
			break;
		}

	}

	/**
	 * Shared handler for header and root buttons; the weight curve and energy record require
	 * login, the task and plan entries require MainActivity.checkUserHasNickname to pass, and the
	 * other entries open directly.
	 */
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.ivShowCurve:
			if (!soltelorApplication.getInstance().isLogin()) {
				ActivityLoginSelect.LaunchSelf(getActivity());
			} else {// 已登录,跳转体重曲线

				WeightCurveActivity.launch(getActivity());
			}
			break;
		case R.id.tvToolEnergyRecord:
			if (!soltelorApplication.getInstance().isLogin()) {
				ActivityLoginSelect.LaunchSelf(getActivity());
			} else {
				RecordEnergyActivity.launch(getActivity());
			}
			break;
		case R.id.tvToolFood:
			// Opens the food query with meal time 0 and an empty record date.
			Bundle bundle = new Bundle();
			bundle.putInt(FoodCaloriesQueryActivity.MEAL_TIME, 0);
			bundle.putString(FoodCaloriesQueryActivity.RECORD_DATE, "");
			FoodCaloriesQueryActivity.launch(getActivity(), bundle);
			break;
		case R.id.alarmClock:
			UmengUtil.onEvent(getActivity(), "id_tool_clock");
			Intent intent = new Intent();
			intent.setClass(getActivity(), AlarmClockActivity.class);
			startActivity(intent);
			break;
		case R.id.tvToolCircleExperience:
			CircleDetailNewActivity.launch(getActivity(), 2);
			break;
		case R.id.tvToolCircleDiary:
			CircleDetailNewActivity.launch(getActivity(), 1);
			break;
		case R.id.punch_card:// 打卡
			UmengUtil.onEvent(getActivity(), "id_tool_checkin");
			CheckinActivity.launchSelf(getActivity());
			break;
		case R.id.tvToolTrend:
			DynamicListActivity.launch(getActivity());
			break;
		case R.id.vgHasTask:
			if (MainActivity.checkUserHasNickname(getActivity())) {
				WeightTaskActivity.lauchSeflt(getActivity());
			}
			break;
		case R.id.vgNoTask:
		case R.id.btSetPlan:
			if (MainActivity.checkUserHasNickname(getActivity())) {
				MakePlanActivity.launchSelf(getActivity());
			}
			break;
		}
	}

	/**
	 * Posts a comment on a worker thread. The message starts as SEND_COMMENT_ERROR and becomes
	 * SEND_COMMENT_SUCCESS with the parsed comment only when the status is 200, dealwithError
	 * returns null and "pr" parses; otherwise the server's error text, or for any exception a
	 * generic retry text, is the payload.
	 */
	private void sendComment(final int pid, final String content) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				Message msg = Message.obtain();
				msg.what = SEND_COMMENT_ERROR;
				try {
					ResponseStream rs = ApiClient.sendCommentSync(getActivity(), pid, content);
					LogUtils.d("send comment:" + rs.readString());
					if (rs.getStatusCode() == HttpStatus.SC_OK) { // 发送成功
						JSONObject root = new JSONObject(rs.readString());
						String e = ApiClient.dealwithError(root);
						if (e != null) {
							msg.obj = e;
						} else {
							// The new comment arrives as a JSON string in "pr"; its user is built
							// from the same object, and uid is copied only when a user was built.
							JSONObject job = new JSONObject(root.optString("pr"));
							TrendsComment tcmComment = new TrendsComment();
							tcmComment.content = job.optString("content");
							tcmComment.id = job.optInt("id");
							tcmComment.pid = job.optInt("pid");
							tcmComment.ctime = job.optString("ctime");
							tcmComment.user = TrendsComment.CommentUserInfo.newInstance(job);
							if (tcmComment.user != null)
								tcmComment.uid = tcmComment.user.uid;
							msg.obj = tcmComment;
							msg.what = SEND_COMMENT_SUCCESS;
						}

					}
				} catch (Exception e) {
					e.printStackTrace();
					msg.obj = "发送失败，请稍后重试";
				}
				mHandler.sendMessage(msg);
			}
		}).start();
	}

	/**
	 * Same flow as sendComment, but sends a reply and uses the reply message codes.
	 */
	private void sendCommentReply(final int rid, final String content) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				Message msg = Message.obtain();
				msg.what = SEND_COMMENT_REPLY_ERROR;
				try {
					ResponseStream rs = ApiClient.sendCommentReplySync(getActivity(), rid, content);
					LogUtils.d("send reply:" + rs.readString());
					if (rs.getStatusCode() == HttpStatus.SC_OK) { // 发送成功
						JSONObject root = new JSONObject(rs.readString());
						String e = ApiClient.dealwithError(root);
						if (e != null) {
							msg.obj = e;
						} else {
							JSONObject job = new JSONObject(root.optString("pr"));
							TrendsComment tcmComment = new TrendsComment();
							tcmComment.content = job.optString("content");
							tcmComment.id = job.optInt("id");
							tcmComment.pid = job.optInt("pid");
							tcmComment.ctime = job.optString("ctime");
							tcmComment.user = TrendsComment.CommentUserInfo.newInstance(job);
							if (tcmComment.user != null)
								tcmComment.uid = tcmComment.user.uid;
							msg.obj = tcmComment;
							msg.what = SEND_COMMENT_REPLY_SUCCESS;
						}

					}
				} catch (Exception e) {
					e.printStackTrace();
					msg.obj = "发送失败，请稍后重试";
				}
				mHandler.sendMessage(msg);
			}
		}).start();
	}

	/**
	 * Prepends the comment to the first trend whose mId equals its pid; with no match the list is
	 * only redrawn.
	 */
	private void addComment(TrendsComment tcm) {
		for (TrendsModel tm : mAllTrendsAdapter.getList()) {
			if (tcm.pid == tm.mId) {
				tm.comments.add(0, tcm);
				break;
			}
		}
		mAllTrendsAdapter.notifyDataSetChanged();
	}

	private void showSmileyPicker(boolean showAnimation) {
		mSmiley.show(getActivity(), showAnimation);
	}

	/**
	 * Does nothing when the picker is hidden; otherwise hides it and either brings up the keyboard
	 * on the comment box or resets the panel's layout weight.
	 */
	public void hideSmileyPicker(boolean showKeyBoard) {
		if (mSmiley.isShown()) {
			if (showKeyBoard) {
				mSmiley.hide(getActivity());
				SmileyPickerUtility.showKeyBoard(commentContent);
				commentContent.postDelayed(new Runnable() {

					@Override
					public void run() {
					}
				}, 200L);
			} else {
				mSmiley.hide(getActivity());
				unlockContainerHeightDelayed();
			}
		}

	}

	/**
	 * Sets the panel's layout weight back to 0 straight away.
	 */
	public void unlockContainerHeightDelayed() {
		((LinearLayout.LayoutParams) socialPanel.getLayoutParams()).weight = 0.0F;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Drops the application-context receiver; the exception from a receiver that is no longer
		// registered is ignored.
		try {
			getActivity().getApplicationContext().unregisterReceiver(mBroadcastReceiver);
		} catch (Exception e) {

		}
	}

	@Override
	public void showCommentInput(TrendsModel trend) {
		LogUtils.d("------->showCommentInput");
		socialPanel.setVisibility(View.VISIBLE);
		commentContent.requestFocus();
		if (mHideMainTabListener != null) {
			mHideMainTabListener.hideMainTab();
		}
		refreshUi.postDelayed(new Runnable() {
			public void run() {
				showSoftKeyBoard();
			}
		}, 300);
		mTrend4Comment = trend;
		mbShowGohome = false;
	}

	@Override
	public void showCommentReplyInput(TrendsComment comment) {
		LogUtils.d("------>showCommentReplyInput");
		socialPanel.setVisibility(View.VISIBLE);
		commentContent.requestFocus();
		if (mHideMainTabListener != null) {
			mHideMainTabListener.hideMainTab();
		}
		refreshUi.postDelayed(new Runnable() {
			public void run() {
				showSoftKeyBoard();
			}
		}, 300);
		mTrendComment4Reply = comment;
		// The reply target's user must be set, because its nickname goes into the hint.
		commentContent.setHint("回复" + mTrendComment4Reply.user.nickname + ":");
		mbShowGohome = false;
	}

	/**
	 * Reverses the show methods: hides panel and picker, restores the main tab, hides the keyboard
	 * after 300 ms and resets the hint; clear also empties the typed text.
	 */
	private void hideCommentInput(boolean clear) {
		socialPanel.setVisibility(View.GONE);
		if (mHideMainTabListener != null) {
			mHideMainTabListener.showMainTab();
		}
		refreshUi.postDelayed(new Runnable() {
			public void run() {
				hideSoftKeyBoard();
			}
		}, 300);
		mSmiley.setVisibility(View.GONE);
		if (clear)
			commentContent.setText("");
		commentContent.setHint("评论");
		mbShowGohome = true;
	}

	/**
	 * Builds the home-data request body with userId and index as strings, e.g.
	 * {"userId":"42","index":"1"}.
	 */
	private JSONObject encapsulateRequestParam(String index) {
		Map<String, String> hashMap = new HashMap<String, String>();
		hashMap.put("userId", "" + soltelorApplication.getInstance().getUid());
		hashMap.put("index", "" + index);
		LogUtils.d("index===" + index);
		return new JSONObject(hashMap);
	}

	/**
	 * Records the server's "next" flag and advances the page index only when it is nonzero: a
	 * refresh answered with next 1 leaves index 1 for the following load-more, while next 0 keeps
	 * the index and ends paging.
	 */
	private void loadTopics(JSONObject jsonObject, boolean isRefresh) {
		loadTopicFlag = jsonObject.optInt("next");
		if (loadTopicFlag != 0) {
			requestTopicIndex++;
		}
		showTopics(jsonObject, isRefresh);
	}

	/**
	 * Creates a new Timer on each call; its thread posts CLOSE_FOOTER_VIEW to mHandler after 2000
	 * ms.
	 */
	private void delayCloseProgressBar() {
		TimerTask delayCloseProgressBarTask = new TimerTask() {
			public void run() {
				mHandler.sendEmptyMessage(CLOSE_FOOTER_VIEW);
			}
		};
		Timer timer = new Timer();
		long delay = 2000;
		timer.schedule(delayCloseProgressBarTask, delay);
	}

	/**
	 * Parses each "topics" item with Topic.getTopicData2, skipping items that fail to parse, then
	 * replaces or appends through updateTopicEssence.
	 */
	private void showTopics(JSONObject response, boolean isRefresh) {
		TopicsList recommendList = new TopicsList();
		JSONArray array = response.optJSONArray("topics");
		for (int i = 0; i < array.length(); i++) {
			try {
				Topic topic = Topic.getTopicData2(array.getJSONObject(i));
				recommendList.getTopicslist().add(topic);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		updateTopicEssence(recommendList, isRefresh);
	}

	@Override
	public void onStop() {
		super.onStop();
		LogUtils.d("----->home fragment stop");
	}

	/**
	 * Private message codes for mHandler, numbered 1 to 12 in declaration order.
	 */
	private final int GET_HOME_TREND_SUCCESS = 1;
	private final int UPDATE_TASK_SUCCESS = GET_HOME_TREND_SUCCESS + 1;
	private final int GET_TODAY_WEIGHT_SUCCESS = UPDATE_TASK_SUCCESS + 1;
	private final int GET_INIT_WEIGHT_SUCCESS = GET_TODAY_WEIGHT_SUCCESS + 1;
	private final int GET_TARGET_WEIGHT_SUCCESS = GET_INIT_WEIGHT_SUCCESS + 1;
	private final int SEND_COMMENT_ERROR = GET_TARGET_WEIGHT_SUCCESS + 1;
	private final int SEND_COMMENT_SUCCESS = SEND_COMMENT_ERROR + 1;
	private final int SEND_COMMENT_REPLY_ERROR = SEND_COMMENT_SUCCESS + 1;
	private final int SEND_COMMENT_REPLY_SUCCESS = SEND_COMMENT_REPLY_ERROR + 1;
	private final int GET_ALL_TOPIC_FAIL = SEND_COMMENT_REPLY_SUCCESS + 1;
	private final int GET_ALL_TOPIC_SUCCESS = GET_ALL_TOPIC_FAIL + 1;
	private final int GET_HOME_DATA_FAIL = GET_ALL_TOPIC_SUCCESS + 1;
}
