/*
 * Shows one topic with its paged list of floors (replies), and lets a signed-in user comment,
 * praise, collect, follow the author and delete their own floors. Each list load goes through
 * getTopicDetailList, which parses the JSON and, when a "topic" object is present, calls
 * updateTopic before updateFloor. That order matters: updateTopic builds mFloorAdapter, which
 * updateFloor then notifies. The paging state is shared by every load path: mViewType picks the
 * filter, mMaxId is the cursor and mNext says whether more pages exist. A broadcast receiver
 * registered in bindData opens the reply input, inserts @ mentions and adds new floors, while
 * mCommentModel carries the reply target from that receiver to comment().
 */
package com.soltelor.app.ui3;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.soltelor.app.R;
import com.soltelor.app.utils.ApiClient;
import com.soltelor.app.bean.Circle;
import com.soltelor.app.bean.Comment;
import com.soltelor.app.bean.CommentModel;
import com.soltelor.app.bean.Floor;
import com.soltelor.app.bean.FloorsList;
import com.soltelor.app.bean.Result;
import com.soltelor.app.bean.Topic;
import com.soltelor.app.model.data.smiley.SmileyModel;
import com.soltelor.app.utils.DateFormatUtil;
import com.soltelor.app.utils.StringUtil;
import com.soltelor.app.ui.AtSelectActivity;
import com.soltelor.app.ui.SmileyAdapter;
import com.soltelor.app.ui.adapter.FloorAdapter;
import com.soltelor.app.ui.adapter.MyGridAdapter;
import com.soltelor.app.ui.base.BaseActivity;
import com.soltelor.app.ui.base.soltelorApplication;
import com.soltelor.app.ui.view.NoScrollGridView;
import com.soltelor.app.ui.view.PullToRefreshView;
import com.soltelor.app.ui.view.TextViewFixTouchConsume;
import com.soltelor.app.ui3.view.PopupWindowCircleDetailMenu;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.util.LogUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.LinkedList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TopicAskDetailActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener,
		View.OnClickListener {
	/**
	 * Intent extra keys. Each launch method puts only one of them, and onCreate reads both: the
	 * Topic object when it is passed, otherwise the id.
	 */
	private static final String TOPIC = "topic";
	private static final String TOPIC_ID = "topic_id";
	/**
	 * Filter codes passed as the type argument of ApiClient.getTopicDetailList. The radio buttons
	 * and the popup entries both set them into mViewType.
	 */
	private static final int ALL = 0;
	private static final int HOST_ONLY = 1;
	private static final int NEWEST = 2;
	private static final int PIC_ONLY = 3;
	/**
	 * Created once and never reassigned. Each adapter built in updateTopic receives it through
	 * setData, so a rebuilt adapter still shows the floors already loaded. Loads clear it or
	 * append to it in place.
	 */
	private FloorsList mFloorsList = new FloorsList();
	private Topic mTopic = null;
	/**
	 * Used for list loads and praise. When the intent holds no TOPIC_ID it defaults to 0 and is
	 * then taken from the passed Topic.
	 */
	private int mTopicId = 0;
	private NoScrollGridView gridView;
	TextView mBottomPraiseText;
	TextView mBottomCommentText;
	ViewGroup mBottomLayout;
	private ViewGroup mRuleLayout;
	PullToRefreshView mCommentPullRefreshListView;
	TextViewFixTouchConsume mContent;
	ImageView mCollect;
	ImageView mHead;
	ImageView mAttention;
	TextView mTime;
	TextView mName;
	TextView mCircleFrom;
	TextView mTitle;
	TextView mPraise;
	TextView mComment;
	TextView mHeight;
	TextView mAge;
	TextView mWeight;
	private FloorAdapter mFloorAdapter;
	private ListView mFloorLv;

	private LinearLayout llInputContainer = null;
	private EditText etCommentContent = null;
	private LinearLayout llSendComment = null;
	private boolean isSmileyShow = false;
	private SmileyAdapter smileyAdapter = null;
	private GridView gvSmiley = null;
	private ImageView ivSmiley = null;
	private ImageView ivAt = null;
	private TextView mTitleText;
	/**
	 * mMaxId is the paging cursor; 0 asks for the first page. mNext holds the server's "next"
	 * flag, and only the value 1 lets a footer pull load another page.
	 */
	int mViewType = 0;
	int mMaxId = 0;
	int mNext = 0;
	Floor mFloor = null;

	/**
	 * The reply target. The receiver fills it from a floor or a comment, comment() copies it into
	 * the request, and setInputContainerNone resets it.
	 */
	CommentModel mCommentModel = new CommentModel();
	PopupWindowCircleDetailMenu mPopupCircleDetailMenu;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_topic_detail);
		// launch(Context, int) and launchNewTask put only TOPIC_ID, so mTopic is null in those
		// cases and the topic arrives later with the first list response.
		this.mTopic = (Topic) getIntent().getExtras().get(TOPIC);
		this.mTopicId = getIntent().getIntExtra(TOPIC_ID, 0);
		if (mTopicId == 0)
			mTopicId = mTopic.id;
		// initView must run first, because bindData's receiver and updateTopic both write into the
		// views it looks up.
		initView();
		bindData();
		// With no Topic object there is nothing to draw yet; the header is filled once a response
		// carries "topic". With a Topic, the header is drawn right away from it.
		if (mTopic == null) {
			this.mViewType = ALL;
			this.mMaxId = 0;
			LogUtils.d("mTopic == null");
		} else {
			updateTopic();
			LogUtils.d("mTopic != null");
		}
	}

	/**
	 * overridePendingTransition is reached through a cast to Activity, so both launch overloads
	 * need an Activity context; launchNewTask is the variant for other contexts.
	 */
	public static void launch(Context context, Topic topic) {
		Intent intent = new Intent();
		intent.setClass(context, TopicAskDetailActivity.class);
		intent.putExtra(TOPIC, topic);
		context.startActivity(intent);
		((Activity) context).overridePendingTransition(R.drawable.aishou_right_in, R.drawable.aishou_left_out);
	}

	public static void launch(Context context, int tid) {
		Intent intent = new Intent();
		intent.setClass(context, TopicAskDetailActivity.class);
		intent.putExtra(TOPIC_ID, tid);
		context.startActivity(intent);
		((Activity) context).overridePendingTransition(R.drawable.aishou_right_in, R.drawable.aishou_left_out);
	}

	/**
	 * 从非 Activity 的 context（推送、轮播图）打开
	 */
	public static void launchNewTask(Context context, int tid) {
		Intent intent = new Intent();
		intent.setClass(context, TopicAskDetailActivity.class);
		intent.putExtra(TOPIC_ID, tid);
		// Starting an activity from a non-Activity context requires FLAG_ACTIVITY_NEW_TASK. No
		// transition is applied, since there is no Activity to apply it to.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	private void initView() {
		mFloorLv = (ListView) findViewById(R.id.floorLv);
		// The listener is attached only when signed in at creation time. Inside it, the delete
		// item appears only when the pressed floor's uid equals the account's uid.
		if (soltelorApplication.getInstance().isLogin()) {
			this.mFloorLv.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
				public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
					int i = ((AdapterView.AdapterContextMenuInfo) menuInfo).position;
					// Adapter positions count the header view added below as position 0, so floor
					// index = position - 1. A press on the header yields -1 and gets no menu.
					i--;
					LogUtils.d("i:" + i + " mFloorsList.getFloorslist().size:" + mFloorsList.getFloorslist().size());

					if (i >= 0 && i < mFloorsList.getFloorslist().size()
							&& soltelorApplication.getInstance().getAccountBean().uid == mFloorsList
									.getFloorslist().get(i).uid)
						menu.add(0, 0, 0, "删除楼层");
				}
			});
		}
		// Any touch on the list closes the reply input while keeping the draft text (bClear
		// false). Returning false lets the list still scroll and handle clicks.
		mFloorLv.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (llInputContainer.getVisibility() == View.VISIBLE) {
					setInputContainerNone(false);
				}
				return false;
			}
		});
		mFloorLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Position 0 is the topic header; floors start at position 1.
				if (position > 0)
					FloorDetailActivity.launch(TopicAskDetailActivity.this,
							mFloorsList.getFloorslist().get(position - 1));
			}
		});
		View lvHeader = View.inflate(this, R.layout.topic_detail_content, null);
		mFloorLv.addHeaderView(lvHeader);
		mCommentPullRefreshListView = (PullToRefreshView) this.findViewById(R.id.commentPullList);
		mCommentPullRefreshListView.setOnFooterRefreshListener(new PullToRefreshView.OnFooterRefreshListener() {

			@Override
			public void onFooterRefresh(PullToRefreshView view) {
				// A footer pull asks for the page after mMaxId with the current filter and appends
				// it (pRefresh false). When mNext is not 1 it only shows a toast and stops the
				// spinner.
				if (1 == mNext) {
					getTopicDetailList(mMaxId, mTopicId, mViewType, false);
				} else {
					showToast("没有更多了");
					resetRefresh();
				}
			}
		});

		mCommentPullRefreshListView.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {

			@Override
			public void onHeaderRefresh(PullToRefreshView view) {
				// A header pull restarts from the first page and replaces the list (pRefresh
				// true).
				mMaxId = 0;
				getTopicDetailList(mMaxId, mTopicId, mViewType, true);
			}
		});

		mRuleLayout = (ViewGroup) this.findViewById(R.id.rootLayout);
		mRuleLayout.setOnClickListener(this);
		mTitleText = (TextView) this.findViewById(R.id.titleText);
		mTitleText.setOnClickListener(this);
		// The popup is given this activity as its click listener, so its popup_* entries arrive in
		// onClick.
		mPopupCircleDetailMenu = new PopupWindowCircleDetailMenu(this, mTitleText, this);
		RadioButton radioButtonAll = (RadioButton) this.findViewById(R.id.topicAllBtn);
		radioButtonAll.setOnCheckedChangeListener(this);
		// The listener is attached before setChecked(true). If the button was not already checked,
		// onCheckedChanged runs here and starts the first ALL load, which is how an id-only launch
		// gets its topic.
		radioButtonAll.setChecked(true);
		RadioButton radioButtonHostOnly = (RadioButton) this.findViewById(R.id.topicHostBtn);
		radioButtonHostOnly.setOnCheckedChangeListener(this);
		RadioButton radioButtonCommentNew = (RadioButton) this.findViewById(R.id.topicCommentNewBtn);
		radioButtonCommentNew.setOnCheckedChangeListener(this);
		RadioButton radioButtonPicOnly = (RadioButton) this.findViewById(R.id.topicPicOnlyBtn);
		radioButtonPicOnly.setOnCheckedChangeListener(this);
		ImageView ivBack = (ImageView) this.findViewById(R.id.iv_back);
		ivBack.setOnClickListener(this);

		mCircleFrom = (TextView) lvHeader.findViewById(R.id.from);
		mCircleFrom.setOnClickListener(this);
		mCollect = (ImageView) lvHeader.findViewById(R.id.collect);
		mCollect.setOnClickListener(this);
		mHead = (ImageView) lvHeader.findViewById(R.id.head);
		mHead.setOnClickListener(this);
		mName = (TextView) lvHeader.findViewById(R.id.name);
		mTime = (TextView) lvHeader.findViewById(R.id.time);
		mTitle = (TextView) lvHeader.findViewById(R.id.title);
		mContent = (TextViewFixTouchConsume) lvHeader.findViewById(R.id.content);

		mAttention = (ImageView) lvHeader.findViewById(R.id.attention);
		mAttention.setOnClickListener(this);

		mPraise = (TextView) lvHeader.findViewById(R.id.praise);
		mPraise.setOnClickListener(this);
		mComment = (TextView) lvHeader.findViewById(R.id.commentNum);
		mComment.setOnClickListener(this);

		mHeight = (TextView) lvHeader.findViewById(R.id.height);
		mAge = (TextView) lvHeader.findViewById(R.id.age);
		mWeight = (TextView) lvHeader.findViewById(R.id.weight);

		gridView = (NoScrollGridView) lvHeader.findViewById(R.id.gridView);

		llInputContainer = (LinearLayout) findViewById(R.id.rll_group_thrends_input_container);
		etCommentContent = (EditText) findViewById(R.id.et_group_trends_commentcontent);
		llSendComment = (LinearLayout) findViewById(R.id.ll_group_trends_send_comment);
		llSendComment.setOnClickListener(this);
		gvSmiley = (GridView) findViewById(R.id.gv_smiley);
		// The smiley adapter is built with the edit text's text size, and a tapped smiley is
		// inserted into that edit text by its name.
		smileyAdapter = new SmileyAdapter(getApplicationContext(), etCommentContent.getTextSize());
		gvSmiley.setAdapter(smileyAdapter);
		ivSmiley = (ImageView) findViewById(R.id.iv_group_trends_smiley);
		ivSmiley.setOnClickListener(this);
		gvSmiley.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				SmileyModel sm = (SmileyModel) smileyAdapter.getItem(position);
				StringUtil.insertSmileyToEditText(getApplicationContext(), sm.smileyName, etCommentContent);
			}

		});
		ivAt = (ImageView) findViewById(R.id.iv_group_trends_at);
		ivAt.setOnClickListener(this);

		// Touches on the root layout close the input just as list touches do, and the draft is
		// kept.
		ViewGroup root = (RelativeLayout) findViewById(R.id.root);
		root.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (llInputContainer.getVisibility() == View.VISIBLE) {
					setInputContainerNone(false);
				}
				return false;
			}
		});

		mBottomLayout = (ViewGroup) this.findViewById(R.id.bottomLayout);
		ViewGroup mBottomPraiseLayout = (ViewGroup) this.findViewById(R.id.bottomPraiseLayout);
		mBottomPraiseLayout.setOnClickListener(this);
		mBottomPraiseText = (TextView) this.findViewById(R.id.bottomPraise);
		ViewGroup mBottomCommentLayout = (ViewGroup) this.findViewById(R.id.bottomCommentLayout);
		mBottomCommentLayout.setOnClickListener(this);
		mBottomCommentText = (TextView) this.findViewById(R.id.bottomComment);
	}

	private void resetRefresh() {
		// Both completions run on the refreshUi handler, and each has its own try, so a failure in
		// one does not skip the other. Every load path calls this on each outcome so the spinners
		// stop.
		refreshUi.post(new Runnable() {
			public void run() {
				try {
					mCommentPullRefreshListView.onHeaderRefreshComplete();
				} catch (Exception e) {
				}
				try {
					mCommentPullRefreshListView.onFooterRefreshComplete();
				} catch (Exception e) {
				}
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		try {
			unregisterReceiver(receiver);
		} catch (Exception e) {
		}
	}

	private void bindData() {
		try {
			// Unregistering first keeps a repeat call from registering the same receiver twice.
			// The exception thrown when it was never registered is ignored.
			unregisterReceiver(receiver);
		} catch (Exception e) {
		}
		try {
			IntentFilter filter;
			filter = new IntentFilter("floor_comment");
			filter.addAction("floor_comment_comment");
			filter.addAction("com.soltelor.app.aishou_ACTION_SEND_AT_SELECTED");
			filter.addAction("com.soltelor.app.aishou_ACTION_SEND_FLOOR_SUCCESS");
			registerReceiver(receiver, filter);
		} catch (Exception e) {
		}
	}

	/**
	 * Handles four actions. Two open the reply input aimed at a floor or at a comment, one inserts
	 * a chosen @ name, and one adds a newly posted floor to the top of the list.
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			LogUtils.d("ACTION");
			// A reply to a comment sets all four target fields. rid and ruid come from the comment
			// being answered.
			if ("floor_comment_comment".equals(intent.getAction())) {
				Comment comment = (Comment) intent.getExtras().get("data");
				LogUtils.d("fid:" + comment.fid);
				LogUtils.d("fuid:" + comment.fuid);
				LogUtils.d("rid:" + comment.id);
				LogUtils.d("ruid:" + comment.user.uid);
				mCommentModel.fid = comment.fid;
				mCommentModel.fuid = comment.fuid;
				mCommentModel.rid = comment.id;
				mCommentModel.ruid = comment.user.uid;
				llInputContainer.setVisibility(View.VISIBLE);
				mBottomLayout.setVisibility(View.GONE);

				etCommentContent.requestFocus();
				// The keyboard is shown 300 ms after focus is requested, posted on refreshUi,
				// rather than at once.
				refreshUi.postDelayed(new Runnable() {

					@Override
					public void run() {
						showSoftKeyBoard();
					}
				}, 300);

			} else if ("floor_comment".equals(intent.getAction())) {
				Floor floor = (Floor) intent.getExtras().get("data");
				LogUtils.d("fid:" + floor.id);
				LogUtils.d("fuid:" + floor.uid);
				mCommentModel.fid = floor.id;
				mCommentModel.fuid = floor.uid;
				llInputContainer.setVisibility(View.VISIBLE);
				mBottomLayout.setVisibility(View.GONE);

				etCommentContent.requestFocus();
				refreshUi.postDelayed(new Runnable() {

					@Override
					public void run() {
						showSoftKeyBoard();
					}
				}, 300);

			} else if ("com.soltelor.app.aishou_ACTION_SEND_AT_SELECTED".equals(intent.getAction())) {
				String value = intent.getStringExtra("data");
				StringUtil.insertAtToEditText(value, etCommentContent);
				if (isSmileyShow) {
					isSmileyShow = false;
					ivSmiley.setImageResource(R.drawable.biaoqing_before);
					gvSmiley.setVisibility(View.GONE);
				}
			} else if ("com.soltelor.app.aishou_ACTION_SEND_FLOOR_SUCCESS".equals(intent.getAction())) {
				Floor floor = (Floor) intent.getExtras().get("floor_data");
				addFloor(floor);
			}
		}
	};

	private void updateRuleLayout() {
		// Toggles the filter layout's visibility. Every checked radio button passes through here,
		// so each filter change flips it.
		mRuleLayout.setVisibility(mRuleLayout.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
	}

	/**
	 * Hides the input and shows the bottom bar again, hides the keyboard and closes the smiley
	 * grid. bClear true also empties the text. Touch dismissals pass false, so a draft survives;
	 * comment() passes true.
	 */
	private void setInputContainerNone(boolean bClear) {
		llInputContainer.setVisibility(View.GONE);
		mBottomLayout.setVisibility(View.VISIBLE);
		hideSoftKeyBoard();
		// Resetting here is why comment() must read the target fields before calling this method.
		mCommentModel.reset();
		if (bClear)
			etCommentContent.setText("");
		ivSmiley.setBackgroundResource(R.drawable.group_comment_input_smiley);
		gvSmiley.setVisibility(View.GONE);
		isSmileyShow = false;
		etCommentContent.clearFocus();
	}

	public void showInputContainer(Floor floor) {
		llInputContainer.setVisibility(View.VISIBLE);
		mBottomLayout.setVisibility(View.GONE);
		mFloor = floor;
	}

	private void getTopicDetailList(int maxid, int tid, int type, final boolean pRefresh) {
		// All four filters and both pull directions share this call. pRefresh decides whether the
		// response replaces or extends mFloorsList.
		ApiClient.getTopicDetailList(this, maxid, tid, type, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException error, String msg) {
				// A message equal to the net_error string is shown as is; any other failure shows
				// the generic load_error text.
				if (msg.equals(getResources().getString(R.string.net_error))) {
					showToast(msg);
				} else {
					showToast(getResources().getString(R.string.load_error));
				}
				resetRefresh();
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				LogUtils.d("detail:" + responseInfo.result);
				FloorsList list = new FloorsList();
				try {
					JSONObject root = new JSONObject(responseInfo.result);
					String errMsg;
					// dealwithError returns a message when the response reports an error; the code
					// then shows it and leaves the list untouched.
					if (null != (errMsg = ApiClient.dealwithError(root))) {
						showToast(errMsg);
						resetRefresh();
						return;
					}
					// The topic is applied before the floors so that mFloorAdapter exists, and
					// points at the fresh topic, when updateFloor notifies it.
					if (root.has("topic")) {
						mTopic = Topic.getTopicData(root.getJSONObject("topic"));
						updateTopic();
					}
					Floor goodFloor = null;
					if (root.has("goodFloor")) {
						goodFloor = Floor.getFloorData(root.getJSONObject("goodFloor"));
						// A parsed goodFloor whose id is 0 counts as absent and is not shown.
						if (goodFloor.id == 0)
							goodFloor = null;
					}
					JSONArray array = root.optJSONArray("floorList");
					// Floors are added in the order the server sent them.
					for (int i = 0; i < array.length(); i++) {
						Floor floor = Floor.getFloorData(array.getJSONObject(i));
						list.getFloorslist().add(floor);
					}
					if (goodFloor != null) {
						// A good floor is put in front of the page's floors, so it shows first on
						// a refresh and at the join point when a page is appended.
						list.getFloorslist().add(0, goodFloor);
					}

					LogUtils.d("list.getFloorslist().size():" + list.getFloorslist().size());
					updateFloor(list, pRefresh);
					// mNext is stored only after the floors are merged. The next footer pull reads
					// it together with the mMaxId that updateFloor just set.
					mNext = root.optInt("next");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				resetRefresh();
			}
		});
	}

	private void updateFloor(FloorsList pFloors, boolean pRefresh) {
		// A refresh clears the shared list in place instead of replacing it, so the adapter keeps
		// its reference.
		if (pRefresh) {
			mFloorsList.getFloorslist().clear();
		}
		mFloorsList.getFloorslist().addAll(pFloors.getFloorslist());
		int size = mFloorsList.getFloorslist().size();
		// The cursor is the id of the last floor now held. Example: after floors with ids 50, 49
		// and 48 are appended, mMaxId is 48 and the next footer load sends 48. An empty list keeps
		// the old cursor.
		if (size > 0)
			mMaxId = mFloorsList.getFloorslist().get(size - 1).id;
		mFloorAdapter.notifyDataSetChanged();
	}

	private void updateTopic() {
		// A new adapter is built on each call so it holds the current mTopic. It is given the same
		// mFloorsList, and setAdapter makes the list redraw.
		mFloorAdapter = new FloorAdapter(this, mTopic, null);
		mFloorAdapter.setData(mFloorsList);
		mFloorLv.setAdapter(mFloorAdapter);

		// The circle name comes from a lookup in MainActivity by cid. When that returns null, the
		// "from" text keeps its previous value.
		Circle circle = MainActivity.getCircleInfo(mTopic.cid);
		if (null != circle) {
			mCircleFrom.setText(circle.name);
		}

		ImageLoader.getInstance().displayImage(mTopic.user.icon, mHead);
		mName.setText(mTopic.user.name);
		mTime.setText(DateFormatUtil.getTime4TrendsList(mTopic.ctime));
		mTitle.setText(mTopic.title);
		mPraise.setText("" + mTopic.praise);
		mComment.setText("" + mTopic.floor);
		mHeight.setText(mTopic.user.height + "cm");
		mAge.setText(mTopic.user.age + "岁");
		mWeight.setText(mTopic.user.weight + "Kg");
		mBottomCommentText.setText("" + mTopic.floor);

		// HandleTrendsContent sets a LinkMovementMethod of its own, so the local movement method
		// must be set after that call to take effect.
		TopicAskDetailActivity.HandleTrendsContent(this, mContent, mTopic.content);
		mContent.setMovementMethod(TextViewFixTouchConsume.LocalLinkMovementMethod.getInstance_2());

		// The grid is shown only when icons is non-empty, yet it is filled with imgs, and a tap
		// opens the image pager at the tapped index.
		if (mTopic.icons != null && mTopic.icons.size() > 0) {
			gridView.setVisibility(View.VISIBLE);
			gridView.setAdapter(new MyGridAdapter(mTopic.imgs.toArray(new String[0]), this));
			gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					ImagePagerActivity.launch(TopicAskDetailActivity.this, mTopic.imgs.toArray(new String[0]), position);
				}
			});
		} else {
			gridView.setVisibility(View.GONE);
		}

		if (mTopic.favorite == 0) {
			mCollect.setImageResource(R.drawable.ic_collect_nor);
		} else {
			mCollect.setImageResource(R.drawable.ic_collect_chk);
		}
		if (mTopic.user.attention == 0) {
			mAttention.setImageResource(R.drawable.sl_attention_selector);
		} else {
			mAttention.setImageResource(R.drawable.sl_attentioned_selector);
		}
		int id = soltelorApplication.getInstance().getUid();
		// The follow button is hidden on the user's own topic, and only when the signed-in uid is
		// greater than 1.
		if (1 < id && id == mTopic.user.uid)
			mAttention.setVisibility(View.GONE);

		if (mTopic.essence == 0) {
			mTitle.setCompoundDrawables(null, null, null, null);
		} else {
			// setCompoundDrawables draws with the drawable's own bounds, so setBounds must be
			// called first or the icon gets zero size.
			Drawable left = getResources().getDrawable(R.drawable.ic_top_essence);
			left.setBounds(0, 0, left.getMinimumWidth(), left.getMinimumHeight());
			mTitle.setCompoundDrawables(left, null, null, null);
		}
		updatePraise();
	}

	/**
	 * Turns <at uid="N">name</at> tags into clickable names: it strips the tags, records where
	 * each name lands in the stripped text, then rebuilds the text with a ClickableSpan over each
	 * name. Smiley codes are converted last. A tap on a name works only when signed in. It
	 * broadcasts two actions, one to hide a comment input and one to cancel a comment delete, then
	 * opens that user's home page.
	 */
	public static void HandleTrendsContent(final Context context, TextViewFixTouchConsume tv, String content) {
		String result = content;

		// Group 1 is the numeric uid and group 2 the displayed name, which cannot contain angle
		// brackets. Whitespace is allowed after "at" and before ">".
		String reg = "<at\\s+uid=\"(\\d+)\"\\s?>([^<>]*?)</at>";
		Pattern pattern = Pattern.compile(reg);
		Matcher matcher = pattern.matcher(result);

		/* 获取@的id和nickName */
		LinkedList<String> idList = new LinkedList<String>();
		LinkedList<String> atList = new LinkedList<String>();
		LinkedList<Integer> posList = new LinkedList<Integer>();
		int removed = 0;
		while (matcher.find()) {
			// The matcher still scans the original string, so start() is an offset there.
			// Subtracting the characters already removed gives the name's offset in the stripped
			// text.
			result = result.replace(matcher.group(0), matcher.group(2));
			idList.add(matcher.group(1));
			atList.add(matcher.group(2));
			posList.add(matcher.start() - removed);
			// Example: "Hi <at uid=\"7\">Ann</at>!" has a 20-character tag at start 3 and name
			// "Ann". The name goes to position 3 and removed becomes 17, so a later tag at
			// original start 30 maps to 13. The result reads "Hi Ann!".
			removed += matcher.group(0).length() - matcher.group(2).length();
		}

		tv.setMovementMethod(LinkMovementMethod.getInstance());
		CharSequence text = result;
		// The view is cleared, and then the plain text and the spans are appended piece by piece,
		// so the spans live inside the view's own text.
		tv.setText("");
		int index = 0;
		for (int i = 0; i < atList.size(); i++) {
			final int len = atList.get(i).length();
			final String id = idList.get(i);
			final String nickname = atList.get(i);

			ClickableSpan clickSpan = new ClickableSpan() {
				@Override
				public void onClick(View widget) {
					if (soltelorApplication.getInstance().isLogin()) {
						Intent intent = new Intent("com.soltelor.app.aishou_ACTION_GROUP_TRENDS_HIDE_COMMENT_INPUT");
						context.sendBroadcast(intent);

						Intent intent2 = new Intent("com.soltelor.app.aishou_ACTION_GROUP_TRENDS_CANCEL_DELETE_COMMENT");
						context.sendBroadcast(intent2);

						UserHomePageActivity.lauchSelf(context, Integer.parseInt(id), nickname);
					}
				}

				@Override
				public void updateDrawState(TextPaint ds) {
					// The span is drawn in a fixed opaque color with no underline, unlike the
					// default link style.
					ds.setColor(Color.argb(0xff, 0xff, 0x87, 0xa0));
					ds.setUnderlineText(false);
				}
			};

			SpannableString spanText = new SpannableString(atList.get(i));
			spanText.setSpan(clickSpan, 0, len, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

			// Each name is placed where its own tag stood, so an earlier plain copy of the name
			// stays plain, and each span lands at its own position.
			int st = posList.get(i);
			tv.append(text.subSequence(index, st));
			tv.append(spanText);
			index = st + len;
		}
		// Appends whatever follows the last name; with no tags this is the whole text.
		tv.append(text.subSequence(index, text.length()));

		// Smiley conversion reads back the text already built, so the @ spans are in place before
		// the smiley images are added.
		tv.setText(StringUtil.getCharSequenceWithSmileyFromText(tv.getText(), context, tv.getTextSize()));
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// A RadioGroup switch calls this both for the button turning off and for the one turning
		// on; only the checked button reloads.
		if (isChecked) {
			updateRuleLayout();
			switch (buttonView.getId()) {
			case R.id.topicAllBtn:
				mTitleText.setText(getResources().getString(R.string.topic_all));
				mViewType = ALL;
				// Each filter change restarts at the first page and replaces the list.
				mMaxId = 0;
				getTopicDetailList(mMaxId, mTopicId, mViewType, true);
				break;
			case R.id.topicHostBtn:
				mTitleText.setText(getResources().getString(R.string.topic_host));
				mViewType = HOST_ONLY;
				mMaxId = 0;
				getTopicDetailList(mMaxId, mTopicId, mViewType, true);
				break;
			case R.id.topicCommentNewBtn:
				mTitleText.setText(getResources().getString(R.string.topic_comment_new));
				mViewType = NEWEST;
				mMaxId = 0;
				getTopicDetailList(mMaxId, mTopicId, mViewType, true);
				break;
			case R.id.topicPicOnlyBtn:
				mTitleText.setText(getResources().getString(R.string.topic_pic_only));
				mViewType = PIC_ONLY;
				mMaxId = 0;
				getTopicDetailList(mMaxId, mTopicId, mViewType, true);
				break;

			default:
				break;
			}
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.titleText:
			this.mPopupCircleDetailMenu.showPopupWindow();
			break;
		case R.id.head:
			UserHomePageActivity.lauchSelf(this, this.mTopic.user.uid, this.mTopic.user.name);
			break;
		case R.id.rootLayout:
			mRuleLayout.setVisibility(View.GONE);
			break;
		case R.id.iv_group_trends_at:
			AtSelectActivity.lauchSelf(this, 0);
			break;
		// Toggles between the smiley grid and the keyboard. The keyboard is hidden in both cases
		// and shown again only when the grid closes; the icon switches to match.
		case R.id.iv_group_trends_smiley:
			hideSoftKeyBoard();
			if (isSmileyShow) {
				isSmileyShow = false;
				ivSmiley.setBackgroundResource(R.drawable.group_comment_input_smiley);
				gvSmiley.setVisibility(View.GONE);
				showSoftKeyBoard();
			} else {
				gvSmiley.setVisibility(View.VISIBLE);
				ivSmiley.setBackgroundResource(R.drawable.group_comment_input_keybord);
				isSmileyShow = true;
			}
			break;
		case R.id.ll_group_trends_send_comment:
			// The send, collect, praise, comment and follow actions all open the login screen
			// instead when not signed in.
			if (!soltelorApplication.getInstance().isLogin()) {
				ActivityLoginSelect.LaunchSelf(this);
				return;
			}
			if (null != mTopic)
				comment();
			break;
		case R.id.collect:
			if (!soltelorApplication.getInstance().isLogin()) {
				ActivityLoginSelect.LaunchSelf(this);
				return;
			}
			if (null != mTopic) {
				collect();
			}
			break;
		case R.id.praise:
		case R.id.bottomPraiseLayout:
			if (!soltelorApplication.getInstance().isLogin()) {
				ActivityLoginSelect.LaunchSelf(this);
				return;
			}
			praiseUser();
			break;
		case R.id.commentNum:
		case R.id.bottomCommentLayout:
			if (!soltelorApplication.getInstance().isLogin()) {
				ActivityLoginSelect.LaunchSelf(this);
				return;
			}
			// The topic's author may always add a floor. Another user may do so only when the
			// topic's insert flag is 0; otherwise a toast is shown.
			if (null != mTopic) {
				String uid = soltelorApplication.getInstance().getAccountBean().uid + "";
				if (TextUtils.isEmpty(uid))
					return;
				int id = Integer.parseInt(uid);
				if (mTopic.user.uid != id) {
					if (mTopic.insert == 0) {
						PublishTopicActivity.launchToComment(this, mTopic.id);
					} else {
						showToast("该主题用户设置不允许插楼");
					}
				}
				else
					PublishTopicActivity.launchToComment(this, mTopic.id);
					
			}
			break;
		case R.id.from:
			// cid 2 opens AskCircleActivity and any other cid opens CircleDetailActivity for that
			// circle. In both cases this screen then finishes.
			if (mTopic.cid == 2) {
				AskCircleActivity.launchSelf(this);
			} else {
				CircleDetailActivity.launch(this, mTopic.cid);
			}
			this.finish();
			break;
		// The popup entries mirror the radio buttons without changing their checked state.
		// showPopupWindow is called again after the reload starts.
		case R.id.popup_all:
			mTitleText.setText(getResources().getString(R.string.topic_all));
			mViewType = ALL;
			mMaxId = 0;
			getTopicDetailList(mMaxId, mTopicId, mViewType, true);
			mPopupCircleDetailMenu.showPopupWindow();
			break;
		case R.id.popup_host_only:
			mTitleText.setText(getResources().getString(R.string.topic_host));
			mViewType = HOST_ONLY;
			mMaxId = 0;
			getTopicDetailList(mMaxId, mTopicId, mViewType, true);
			mPopupCircleDetailMenu.showPopupWindow();
			break;
		case R.id.popup_comment_new:
			mTitleText.setText(getResources().getString(R.string.topic_comment_new));
			mViewType = NEWEST;
			mMaxId = 0;
			getTopicDetailList(mMaxId, mTopicId, mViewType, true);
			mPopupCircleDetailMenu.showPopupWindow();
			break;
		case R.id.popup_pic_only:
			mTitleText.setText(getResources().getString(R.string.topic_pic_only));
			mViewType = PIC_ONLY;
			mMaxId = 0;
			getTopicDetailList(mMaxId, mTopicId, mViewType, true);
			mPopupCircleDetailMenu.showPopupWindow();
			break;
		case R.id.attention:
			if (!soltelorApplication.getInstance().isLogin()) {
				ActivityLoginSelect.LaunchSelf(this);
				return;
			}
			// The author's uid is sent; the response decides whether the user is now followed or
			// not.
			attentionUser(this.mTopic.user.uid);
			break;
		default:
			break;
		}
	}

	/**
	 * Empty text is rejected with a toast. The comment's fields are copied from mCommentModel
	 * before setInputContainerNone(true) resets it. The input closes as soon as the request is
	 * sent, not when the response arrives; a request that fails puts the text back into it.
	 */
	private void comment() {
		final String content = etCommentContent.getEditableText().toString();
		if (TextUtils.isEmpty(content)) {
			showToast("内容不能为空");
		} else {
			Comment comment = new Comment();
			comment.content = content;
			comment.fid = mCommentModel.fid;
			comment.fuid = mCommentModel.fuid;
			comment.id = mCommentModel.rid;
			comment.ruid = mCommentModel.ruid;

			ApiClient.replyFloor(this, comment, new RequestCallBack<String>() {
				@Override
				public void onFailure(HttpException error, String msg) {
					LogUtils.d("error:" + msg);
					showToast(getResources().getString(R.string.net_error));
					etCommentContent.setText(content);
				}

				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					LogUtils.d("replyFloor:" + responseInfo.result);
					try {
						JSONObject root = new JSONObject(responseInfo.result);
						String errMsg = null;
						if (null != (errMsg = ApiClient.dealwithError(root))) {
							showToast(errMsg);
						} else {
							// The created comment is read from the "fr" object, and a positive
							// "score" adds the points gained to the toast.
							Comment comment = Comment.getData(root.getJSONObject("fr"));
							int score = root.optInt("score");
							if (score > 0) {
								showToast("评论成功，增加" + score + "积分");
							} else {
								showToast("评论成功");
							}
							// The list is updated only here, on a successful response, and is not
							// reloaded from the server.
							updateComment(comment);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			});
			setInputContainerNone(true);
		}
	}

	/**
	 * The first floor whose id equals fid gains the comment and one more rcount (its number, fnum, stays). If no loaded floor
	 * matches, the list is only refreshed.
	 */
	private void updateComment(Comment pComment) {
		for (int i = 0; i < mFloorsList.getFloorslist().size(); i++) {
			Floor floor = mFloorsList.getFloorslist().get(i);
			if (floor.id == pComment.fid) {
				floor.rcount++;
				floor.comments.add(pComment);
				break;
			}
		}
		mFloorAdapter.notifyDataSetChanged();
	}

	private void addFloor(Floor pFloor) {
		// The count is raised before updateTopic so the header and bottom bar show it. The floor
		// is then put at index 0 of the shared list that the rebuilt adapter holds.
		mTopic.floor++;
		updateTopic();
		mFloorsList.getFloorslist().add(0, pFloor);
		mFloorAdapter.notifyDataSetChanged();
	}

	private void praiseUser() {
		// The topic id is sent without the current praise state. The response supplies the new
		// count and state, so a second tap undoes the praise.
		ApiClient.praiseTopic(this, this.mTopicId, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException error, String msg) {
				LogUtils.d("error:" + msg);
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				LogUtils.d("praiseTopic:" + responseInfo.result);
				try {
					JSONObject root = new JSONObject(responseInfo.result);
					String errMsg = null;
					if (null != (errMsg = ApiClient.dealwithError(root))) {
						showToast(errMsg);
					} else {
						Result result = Result.getData(root);
						// Only a positive code updates the state. Then ispraise picks between the
						// praised and unpraised toast, and a positive score adds the points to it.
						if (result.code > 0) {
							mTopic.praise = result.pcount;
							mTopic.ispraise = result.ispraise;
							updatePraise();
							if (result.score > 0) {
								if (mTopic.ispraise > 0) {
									showToast("成功赞，增加" + result.score + "积分");
								} else {
									showToast("取消赞");
								}
							} else {
								if (mTopic.ispraise > 0) {
									showToast("成功赞");
								} else {
									showToast("取消赞");
								}
							}
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	private void updatePraise() {
		// The praised icons are loaded first and replaced by the plain ones when ispraise is 0.
		// The header and bottom bar get separate drawable pairs, and both counts are set from
		// mTopic.praise.
		Drawable left = getResources().getDrawable(R.drawable.sl_praise_big_chk);
		left.setBounds(0, 0, left.getMinimumWidth(), left.getMinimumHeight());
		if (mTopic.ispraise == 0) {
			left = getResources().getDrawable(R.drawable.sl_praise_big_nor);
			left.setBounds(0, 0, left.getMinimumWidth(), left.getMinimumHeight());
		}
		mBottomPraiseText.setCompoundDrawables(left, null, null, null);

		left = getResources().getDrawable(R.drawable.sl_praise_chk);
		left.setBounds(0, 0, left.getMinimumWidth(), left.getMinimumHeight());
		if (mTopic.ispraise == 0) {
			left = getResources().getDrawable(R.drawable.sl_praise_nor);
			left.setBounds(0, 0, left.getMinimumWidth(), left.getMinimumHeight());
		}
		mPraise.setCompoundDrawables(left, null, null, null);
		mPraise.setText(mTopic.praise + "");
		mBottomPraiseText.setText(mTopic.praise + "");
	}

	private void collect() {
		LogUtils.d("mTopic.id:" + mTopic.id);
		// The request toggles the favorite. The icon follows the favorite value in the response,
		// not the icon shown before.
		ApiClient.favoriteTopic(this, mTopic.id, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException error, String msg) {
				if (msg.equals(getResources().getString(R.string.net_error))) {
					showToast(msg);
				} else {
					showToast(getResources().getString(R.string.deal_error));
				}
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				LogUtils.d("favorite:" + responseInfo.result);
				try {
					JSONObject root = new JSONObject(responseInfo.result);
					String errMsg = null;
					if (null != (errMsg = ApiClient.dealwithError(root))) {
						showToast(errMsg);
					} else {
						Result result = Result.getData(root);
						// A positive favorite means the topic is now collected; 0 or less means it
						// was removed.
						if (result.favorite > 0) {
							showToast("已收藏");
							mCollect.setImageResource(R.drawable.ic_collect_chk);
						} else {
							showToast("取消收藏");
							mCollect.setImageResource(R.drawable.ic_collect_nor);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	private void attentionUser(int uid) {
		// Follow toggles the same way. Only when code is positive is the returned attention value
		// stored on the topic's user and the header redrawn.
		ApiClient.attentionUser(this, uid, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException error, String msg) {
				if (msg.equals(getResources().getString(R.string.net_error))) {
					showToast(msg);
				} else {
					showToast(getResources().getString(R.string.deal_error));
				}
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				LogUtils.d("attention:" + responseInfo.result);
				try {
					JSONObject root = new JSONObject(responseInfo.result);
					String errMsg = null;
					if (null != (errMsg = ApiClient.dealwithError(root))) {
						showToast(errMsg);
					} else {
						Result result = Result.getData(root);
						if (result.code > 0) {
							if (result.score > 0) {
								if (result.attention > 0) {
									showToast("成功关注，增加积分" + result.score);
								} else {
									showToast("取消关注");
								}
							} else {
								if (result.attention > 0) {
									showToast("成功关注");
								} else {
									showToast("取消关注");
								}
							}
							// updateTopic also rebuilds the floor adapter, so this redraw resets
							// the list's adapter too.
							mTopic.user.attention = result.attention;
							updateTopic();
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		// The same header offset as in the context-menu listener applies here, so this pos matches
		// the index that listener checked.
		int pos = info.position;
		pos--;
		LogUtils.d("pos:" + pos);
		switch (item.getItemId()) {
		case 0:
			// Item id 0 is the only item the menu listener adds, the delete entry shown only for
			// the user's own floor.
			deleteFloor(mFloorsList.getFloorslist().get(pos).id);
			break;
		}
		return super.onContextItemSelected(item);
	}

	private void deleteFloor(final int fid) {
		// The local list changes only after the server confirms, and only the first floor with a
		// matching id is removed.
		ApiClient.deleteFloor(this, fid, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException error, String msg) {
				LogUtils.d("deleteFloor err:" + msg);
				if (msg.equals(getResources().getString(R.string.net_error))) {
					showToast(msg);
				} else {
					showToast(getResources().getString(R.string.load_error));
				}
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				LogUtils.d("deleteFloor:" + responseInfo.result);
				try {
					JSONObject root = new JSONObject(responseInfo.result);
					String errMsg = null;
					if (null != (errMsg = ApiClient.dealwithError(root))) {
						showToast(errMsg);
					} else {
						for (int i = 0; i < mFloorsList.getFloorslist().size(); i++) {
							if (mFloorsList.getFloorslist().get(i).id == fid) {
								mFloorsList.getFloorslist().remove(i);
								mFloorAdapter.notifyDataSetChanged();
								break;
							}
						}
						// The topic's floor count is decreased and the header redrawn even when no
						// loaded floor had the id.
						mTopic.floor--;
						updateTopic();
						showToast("删除成功");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
}
