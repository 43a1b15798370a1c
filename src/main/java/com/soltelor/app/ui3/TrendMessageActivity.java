/*
 * Shows a paged list of trend messages loaded from the server. Pull-to-refresh reloads the first
 * page, and reaching the last row loads the next page while the server's next flag is 1.
 * getGroupNewsList handles both cases: it sends the maxid cursor, keeps only certain message
 * types, advances mAllTrendsMaxid and mAllTrendsNext, then passes the kept messages and the
 * refresh flag to the adapter on the UI thread. Tapping a row opens a screen chosen by its view
 * type. The adapter opens a shared comment panel through showCommentInput or
 * showCommentReplyInput, which sets at most one send target; sending runs on a worker thread and
 * reports back through mHandler.
 */
package com.soltelor.app.ui3;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.soltelor.app.R;
import com.soltelor.app.bean.TrendMessage;
import com.soltelor.app.model.data.trends.TrendsComment;
import com.soltelor.app.model.data.trends.TrendsModel;
import com.soltelor.app.smiley.SmileyPicker;
import com.soltelor.app.smiley.SmileyPickerUtility;
import com.soltelor.app.ui.ActivityGroupApplyForJoin;
import com.soltelor.app.ui.ActivityTweetNewInfoList;
import com.soltelor.app.ui.AtSelectActivity;
import com.soltelor.app.ui.SystemNofiyDetails;
import com.soltelor.app.ui.adapter.TrendMessageAdapter;
import com.soltelor.app.ui.base.BaseActivity;
import com.soltelor.app.ui.base.soltelorApplication;
import com.soltelor.app.utils.ApiClient;
import com.soltelor.app.utils.StringUtil;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.ResponseStream;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.util.LogUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 动态消息
 */
public class TrendMessageActivity extends BaseActivity implements
		View.OnClickListener, onTrendCommentListener {

	/**
	 * Pull-to-refresh wrapper; the list it wraps is kept in mAllTrendsLv.
	 */
	PullToRefreshListView mPtTopic;
	/**
	 * Made visible only after a successful load that leaves the adapter with no items.
	 */
	ViewGroup llEmpty;
	/**
	 * Shown when the response's history field is 1; tapping it opens the history list.
	 */
	ImageView ivHistoryMsg;

	/**
	 * Set from the response's next field after each successful load; bottom-of-list paging
	 * requests another page only while it equals 1.
	 */
	private int mAllTrendsNext = 0;// 0没有更多数据，1有更多数据
	/**
	 * Paging cursor sent as maxid. 0 asks for the first page. After each load it holds the id of
	 * the last kept message, or of the last received one when a page keeps none.
	 */
	private int mAllTrendsMaxid = 0;// 推荐的分页数据max id

	private ListView mAllTrendsLv = null;
	private TrendMessageAdapter mMessageAdapter;
	/**
	 * Footer holding a loading progress bar and a load-failed view, toggled by dismissFooterView
	 * and showFooterView.
	 */
	View mFootView;

	/**
	 * False while the comment panel is open, true after hideCommentInput.
	 */
	boolean mbShowGohome = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_trend_message);
		initListView();
		initView();
		// Both init methods run before the first request, so its callbacks find mPtTopic, the
		// adapter, llEmpty and ivHistoryMsg already set; cursor 0 with refresh true asks for the
		// first page.
		mPtTopic.setRefreshing();
		getGroupNewsList(mAllTrendsMaxid, true);
	}

	private void initListView() {
		// 空视图
		llEmpty = (ViewGroup) findViewById(R.id.llEmpty);
		llEmpty.setVisibility(View.GONE);
		llEmpty.setOnClickListener(this);
		// 推荐tab
		mPtTopic = (PullToRefreshListView) findViewById(R.id.ptTopic);
		mPtTopic.setOnRefreshListener(mRecommendRefreshListener);
		mPtTopic.setOnLastItemVisibleListener(mTrendsVisibleListener);
		mAllTrendsLv = mPtTopic.getRefreshableView();
		// Shows the back-to-top popup once the first visible row index passes 5 (index 6 shows it,
		// index 5 hides it).
		mPtTopic.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				if (firstVisibleItem > 5) {
					BaseActivity.showBackFirstPop(TrendMessageActivity.this,
							mAllTrendsLv, View.inflate(TrendMessageActivity.this,
									R.layout.comm_backfirstpop_layout, null),
							mAllTrendsLv);
				} else {
					BaseActivity.hiddenBackFirstPop();
				}

			}
		});

		// Any touch on the list closes the comment panel without clearing its text and hides the
		// smiley picker; returning false lets the list still scroll and take clicks.
		mAllTrendsLv.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				hideCommentInput(false);
				if (mSmiley.isShown()) {
					mSmiley.setVisibility(View.GONE);
				}
				return false;
			}
		});

		// The footer is added before setAdapter below, which older Android versions require for
		// addFooterView to take effect.
		mFootView = LayoutInflater.from(this).inflate(
				R.layout.listview_footer_layout, null);
		mAllTrendsLv.addFooterView(mFootView);
		dismissFooterView();

		mAllTrendsLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				// Positions include the list's header views. For example, with 1 header and 10
				// items, positions 1 to 10 map to items 0 to 9, and position 11 (the footer) falls
				// to the else branch.
				if (position - mAllTrendsLv.getHeaderViewsCount() < mMessageAdapter
						.getCount()
						&& position >= mAllTrendsLv.getHeaderViewsCount()) {
					int pos = position - mAllTrendsLv.getHeaderViewsCount();
					int mtype = mMessageAdapter.getItemViewType(pos);
					TrendMessage message = (TrendMessage) mMessageAdapter
							.getItem(pos);
					// Types 1 to 3 open the trend by its id, and 17 and 18 open it by the
					// comment's or reply's pid; types the load filter keeps but not listed here,
					// such as 6 or 19, do nothing on tap.
					switch (mtype) {
					case 1:
					case 2:
					case 3:
						if (message.trend != null) {
							LogUtils.d("mtype:" + mtype + " message.trend.id:"
									+ message.trend.id);
							TrendsDetail3Activity.LaunchSelfById(
									TrendMessageActivity.this, message.trend.id);
						}
						break;
					case 17:
						if (message.comment != null) {
							LogUtils.d("mtype:" + mtype + " message.comment.pid:"
									+ message.comment.pid);
							TrendsDetail3Activity.LaunchSelfById(
									TrendMessageActivity.this, message.comment.pid);
						}
						break;
					case 18:
						if (message.reply != null) {
							LogUtils.d("mtype:" + mtype + " message.reply.pid:"
									+ message.reply.pid);
							TrendsDetail3Activity.LaunchSelfById(
									TrendMessageActivity.this, message.reply.pid);
						}
						break;
					case 100:
						ActivityGroupApplyForJoin.LaunchSelf(
								TrendMessageActivity.this, null);
						break;
					case 99:// 系统通知
						// Clears the system notice counter and broadcasts update_message_count so
						// receivers can refresh their counts, then marks the row read and redraws
						// it before opening the notice screen.
						soltelorApplication.sNotice.sysNews = 0;
						// 发送更新通知数量广播
						Intent intent = new Intent("update_message_count");
						sendBroadcast(intent);
						message.read = 0;
						mMessageAdapter.notifyDataSetChanged();
						SystemNofiyDetails.lauchSelft(TrendMessageActivity.this);
						break;
					default:
						break;
					}
				} else {
					// A tap on the footer requests the next page with the current cursor and
					// appends it (refresh false).
					getGroupNewsList(mAllTrendsMaxid, false);
				}

			}
		});

		mMessageAdapter = new TrendMessageAdapter(this, this);
		mAllTrendsLv.setAdapter(mMessageAdapter);
	}

	/**
	 * 让footview不可见
	 */
	protected void dismissFooterView() {

		// Hides both the progress bar and the failure view.
		View progressbar = mFootView.findViewById(R.id.loading_progressbar);
		progressbar.setVisibility(View.GONE);
		mFootView.findViewById(R.id.laod_failed).setVisibility(View.GONE);
	}

	/**
	 * 让footview可见
	 */
	protected void showFooterView() {


		// Shows the progress bar and keeps the failure view hidden.
		mFootView.findViewById(R.id.loading_progressbar).setVisibility(
				View.VISIBLE);
		mFootView.findViewById(R.id.laod_failed).setVisibility(View.GONE);
	}

	/**
	 * Starts this screen with a slide transition; the context must be an Activity because of the
	 * cast below.
	 */
	public static void launch(Context context) {

		Intent intent = new Intent();
		intent.setClass(context, TrendMessageActivity.class);
		context.startActivity(intent);
		((Activity) context).overridePendingTransition(
				R.drawable.aishou_right_in, R.drawable.aishou_left_out);
	}

	/**
	 * 以新任务启动activity
	 * 
	 * @param context
	 */
	public static void launchForNewTask(Context context) {

		// NEW_TASK allows starting from a non-Activity context; together with MULTIPLE_TASK it
		// starts a new task even if one for this activity exists. setFlags replaces any earlier
		// flags before addFlags adds to them.
		Intent intent = new Intent();
		intent.setClass(context, TrendMessageActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	/** 推荐下拉刷新监听 */
	PullToRefreshBase.OnRefreshListener mRecommendRefreshListener = new PullToRefreshBase.OnRefreshListener() {

		@Override
		public void onRefresh(PullToRefreshBase refreshView) {
			// Resetting the cursor to 0 requests the first page, and refresh true makes the
			// adapter treat it as a reload.
			mAllTrendsMaxid = 0;
			getGroupNewsList(mAllTrendsMaxid, true);
		}

	};

	/** 圈子动态到底部自动加载 */
	PullToRefreshBase.OnLastItemVisibleListener mTrendsVisibleListener = new PullToRefreshBase.OnLastItemVisibleListener() {

		@Override
		public void onLastItemVisible() {
			// Paging only starts once the list has items; when next is not 1 the user is told
			// there is nothing more.
			if (mMessageAdapter.getCount() > 0) {
				if (1 == mAllTrendsNext) {
					getGroupNewsList(mAllTrendsMaxid, false);
				} else {
					showToast("没有更多了");
					dismissFooterView();
				}
			}
		}
	};

	/**
	 * 通知列表
	 */
	private void getGroupNewsList(int maxid, final boolean pRefresh) {
		// The loading dialog shown here is dismissed in both callbacks below.
		showLoadingDialog();
		ApiClient.getGroupNewsList(TrendMessageActivity.this, maxid,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						LogUtils.d(arg1);
						mPtTopic.onRefreshComplete();
						dismissLoadingDialog();
						// A failure message equal to the net_error string is shown as it is; any
						// other message is replaced by the generic load_error text.
						if (arg1.equals(getResources().getString(
								R.string.net_error))) {
							showToast(arg1);
						} else {
							showToast(getResources().getString(
									R.string.load_error));
						}

					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						LogUtils.d("message:" + arg0.result);
						// Footer, refresh indicator and dialog are closed before parsing, so they
						// stop even if the JSON is malformed.
						dismissFooterView();
						mPtTopic.onRefreshComplete();
						dismissLoadingDialog();
						JSONObject root = null;
						try {
							root = new JSONObject(arg0.result);
							// A non-null result is the server's error text; the list, cursor and
							// next flag then stay unchanged.
							String e = ApiClient.dealwithError(root);
							if (e != null) {
								showToast(e);
							} else {
								JSONArray body = root.optJSONArray("list");
								// When the response has no list array, nothing changes, including
								// the cursor and the next flag.
								if (body != null) {
									final List<TrendMessage> list = new ArrayList<TrendMessage>();
									for (int i = 0; i < body.length(); i++) {

										JSONObject obj = body.getJSONObject(i);
										TrendMessage result = TrendMessage
												.getData(obj);
										// Only these message types are kept; dropped ones can
										// still move the cursor through the fallback below.
										if (result.mtype == 1
												|| result.mtype == 2
												|| result.mtype == 3
												|| result.mtype == 6
												|| result.mtype == 7
												|| result.mtype == 9
												|| result.mtype == 10
												|| result.mtype == 11
												|| result.mtype == 12
												|| result.mtype == 17
												|| result.mtype == 18
												|| result.mtype == 19
												|| result.mtype == 99
												|| result.mtype == 8
												|| result.mtype == 100) {
											list.add(result);
										}

									}
									// If a page keeps no messages, the cursor moves to the last
									// received message, so the next page request still advances.
									if (list.size() > 0) {
										// For example, kept ids 50, 49 and 47 set the cursor to 47
										// for the next request.
										mAllTrendsMaxid = list.get(list.size() - 1).id;
									} else if (body.length() > 0) {
										mAllTrendsMaxid = TrendMessage.getData(body
												.getJSONObject(body.length() - 1)).id;
									}
									// optInt returns 0 when the field is absent, so a response
									// without next stops paging.
									mAllTrendsNext = root.optInt("next");
									final int history = root.optInt("history");
									// The adapter and views are updated inside runOnUiThread;
									// list, pRefresh and history are final so the Runnable can
									// capture them.
									runOnUiThread(new Runnable() {

										@Override
										public void run() {
											mMessageAdapter.setData(list,
													pRefresh);
											// Checked after setData, so a refresh that keeps no
											// messages shows the empty view.
											if (mMessageAdapter.getCount() <= 0) {
												llEmpty.setVisibility(View.VISIBLE);
											} else {
												llEmpty.setVisibility(View.GONE);
											}

											if (history == 1) {
												ivHistoryMsg
														.setVisibility(View.VISIBLE);
											} else {
												ivHistoryMsg
														.setVisibility(View.GONE);
											}

										}
									});

								}
							}
						} catch (JSONException e) {
							LogUtils.d("e:" + e.getMessage());
							e.printStackTrace();
						}
					}
				});
	}

	/**
	 * Comment panel, its shared text field and the smiley picker bound to that field; all are set
	 * in initView.
	 */
	RelativeLayout mContainerGroup;
	private EditText mContent;
	private SmileyPicker mSmiley;

	/**
	 * The comment panel and picker start hidden until the adapter asks for comment input.
	 */
	private void initView() {
		ivHistoryMsg = (ImageView) findViewById(R.id.ivHistoryMsg);
		ivHistoryMsg.setOnClickListener(this);
		findViewById(R.id.iv_back).setOnClickListener(this);
		// 社交输入框
		mContainerGroup = (RelativeLayout) findViewById(R.id.social_panel);
		mContent = (EditText) findViewById(R.id.comment_content);
		mSmiley = (SmileyPicker) findViewById(R.id.smiley_picker);
		mSmiley.setEditText(this, mContent);
		// Touching the text field hides the picker; returning false lets the field still take
		// focus and the keyboard.
		mContent.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (mSmiley.isShown()) {
					mSmiley.setVisibility(View.GONE);
				}
				return false;
			}
		});

		mContainerGroup.setVisibility(View.GONE);
		mSmiley.setVisibility(View.GONE);
		findViewById(R.id.smiley).setOnClickListener(this);
		findViewById(R.id.social_at).setOnClickListener(this);
		findViewById(R.id.social_send).setOnClickListener(this);

	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.social_send:
			// Empty text is rejected before the panel is hidden, so the send target stays set and
			// the user can type again.
			String content = mContent.getText().toString();
			if (content.length() <= 0) {
				showToast("内容不能为空");
				return;
			}
			// Text is kept here and cleared only when mHandler reports success, so a failed send
			// leaves it in the field.
			hideCommentInput(false);
			// 执行发送评论
			if (mTrend4Comment != null) {
				sendComment(mTrend4Comment.mId, content);
				// 清除数据
				mTrend4Comment = null;
			}
			// 执行发送回复
			if (mTrendComment4Reply != null) {
				sendCommentReply(mTrendComment4Reply.id, content);
				// 清除数据
				mTrendComment4Reply = null;
			}
			break;

		case R.id.smiley:
			// API level 12 and below cannot open the smiley picker.
			if (Build.VERSION.SDK_INT <= 12) {
				Toast.makeText(this, "系统版本过低", Toast.LENGTH_SHORT).show();
				return;
			}
			if (mSmiley.isShown()) {
				hideSmileyPicker(true);
			} else {
				// The show animation is used only when the soft keyboard is currently visible.
				showSmileyPicker(SmileyPickerUtility.isKeyBoardShow(this));
			}
			break;

		case R.id.social_at:
			// The receiver is registered before the selection screen opens so its result broadcast
			// is caught; registering first unregisters, so repeated taps do not register it twice.
			registerAtReceiver();
			AtSelectActivity.lauchSelf(TrendMessageActivity.this, 0);
			break;

		case R.id.ivHistoryMsg:
			ActivityTweetNewInfoList.LaunchSelf(this, null);
			break;

		default:
			break;
		}
	}

	/**
	 * Message codes that the send threads post to mHandler.
	 */
	private final int SEND_COMMENT_ERROR = 6;
	private final int SEND_COMMENT_SUCCESS = 7;
	private final int SEND_COMMENT_REPLY_ERROR = 8;
	private final int SEND_COMMENT_REPLY_SUCCESS = 9;

	/**
	 * Created during activity construction on the main thread, so handleMessage runs on the UI
	 * thread. Errors toast the string in obj; success closes the panel, clears the text and leaves
	 * the TrendsComment in obj unused.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case SEND_COMMENT_ERROR:
				showToast((String) msg.obj);
				break;
			case SEND_COMMENT_SUCCESS:
				hideCommentInput(true);
				showToast("发送成功");
				break;
			case SEND_COMMENT_REPLY_ERROR:
				showToast((String) msg.obj);
				break;
			case SEND_COMMENT_REPLY_SUCCESS:
				hideCommentInput(true);
				showToast("发送成功");
				break;
			default:
				break;
			}
		}
	};

	/**
	 * 发送评论
	 * 
	 * @param pid
	 * @param content
	 */
	private void sendComment(final int pid, final String content) {
		// Runs the blocking request on a new thread. msg starts as an error, so only a 200
		// response with no server error becomes SEND_COMMENT_SUCCESS; exceptions set a retry
		// message.
		new Thread(new Runnable() {
			@Override
			public void run() {
				Message msg = Message.obtain();
				msg.what = SEND_COMMENT_ERROR;
				try {
					ResponseStream rs = ApiClient.sendCommentSync(
							TrendMessageActivity.this, pid, content);
					LogUtils.d("---->send comment:" + rs.readString());
					if (rs.getStatusCode() == 200) {
						JSONObject root = new JSONObject(rs.readString());
						String e = ApiClient.dealwithError(root);
						if (e != null) {
							msg.obj = e;
						} else {
							// Parses the "pr" object into a TrendsComment, copying uid from the
							// user when one is present.
							JSONObject job = new JSONObject(root.optString("pr"));
							TrendsComment tcmComment = new TrendsComment();
							tcmComment.content = job.optString("content");
							tcmComment.id = job.optInt("id");
							tcmComment.pid = job.optInt("pid");
							tcmComment.ctime = job.optString("ctime");
							tcmComment.user = TrendsComment.CommentUserInfo
									.newInstance(job);
							if (tcmComment.user != null) {
								tcmComment.uid = tcmComment.user.uid;
							}
							msg.obj = tcmComment;
							msg.what = SEND_COMMENT_SUCCESS;
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					LogUtils.d("----->exception:" + e);
					msg.obj = "发送失败，请稍后重试";
				}
				mHandler.sendMessage(msg);
			}
		}).start();

	}

	/**
	 * 评论回复
	 * 
	 * @param rid
	 * @param content
	 */
	private void sendCommentReply(final int rid, final String content) {
		// Same flow as sendComment, but against the reply endpoint and using the reply message
		// codes.
		new Thread(new Runnable() {
			@Override
			public void run() {
				Message msg = Message.obtain();
				msg.what = SEND_COMMENT_REPLY_ERROR;
				try {
					ResponseStream rs = ApiClient.sendCommentReplySync(
							TrendMessageActivity.this, rid, content);
					LogUtils.d("send reply:" + rs.readString());
					if (rs.getStatusCode() == 200) {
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
							tcmComment.user = TrendsComment.CommentUserInfo
									.newInstance(job);
							if (tcmComment.user != null) {
								tcmComment.uid = tcmComment.user.uid;
							}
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
	 * On the at-selected action it unregisters itself, so each registration handles one selection,
	 * then inserts the chosen link into mContent.
	 */
	private BroadcastReceiver atReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.soltelor.app.aishou_ACTION_SEND_AT_SELECTED".equals(action)) {
				unRegisterAtReceiver();
				StringUtil.addTextLinkAt(intent, mContent);
			}
		}
	};

	/**
	 * 注册@结果选择广播接收
	 */
	private void registerAtReceiver() {
		IntentFilter atFilter = new IntentFilter();
		atFilter.addAction("com.soltelor.app.aishou_ACTION_SEND_AT_SELECTED");
		// unregisterReceiver throws IllegalArgumentException when the receiver is not registered;
		// that case is swallowed here and in unRegisterAtReceiver.
		try {
			unregisterReceiver(atReceiver);
		} catch (Exception e) {
		}
		registerReceiver(atReceiver, atFilter);
	}

	/**
	 * 反注册广播
	 */
	private void unRegisterAtReceiver() {
		try {
			unregisterReceiver(atReceiver);
		} catch (Exception e) {
		}
	}

	@Override
	protected void onDestroy() {
		// Unregisters so the receiver does not outlive the activity.
		unRegisterAtReceiver();
		super.onDestroy();
	}

	// 表情代码块
	private void showSmileyPicker(boolean showAnimation) {
		// 显示表情选择页
		mSmiley.show(TrendMessageActivity.this, showAnimation);
	}

	/**
	 * Does nothing unless the picker is shown. With showKeyBoard true it opens the keyboard on
	 * mContent; otherwise it resets the panel weight.
	 */
	public void hideSmileyPicker(boolean showKeyBoard) {
		if (mSmiley.isShown()) {
			if (showKeyBoard) {
				mSmiley.hide(TrendMessageActivity.this);
				SmileyPickerUtility.showKeyBoard(mContent);
				mContent.postDelayed(new Runnable() {
					@Override
					public void run() {
					}
				}, 200L);
			} else {
				mSmiley.hide(TrendMessageActivity.this);
				unlockContainerHeightDelayed();
			}
		}
	}

	/**
	 * Assumes the panel's layout params are LinearLayout.LayoutParams; sets its weight to 0.
	 */
	public void unlockContainerHeightDelayed() {
		((LinearLayout.LayoutParams) mContainerGroup.getLayoutParams()).weight = 0.0F;
	}

	/**
	 * Pending send target: the trend to comment on, or the comment to reply to.
	 */
	TrendsModel mTrend4Comment = null;
	TrendsComment mTrendComment4Reply = null;

	/**
	 * 显示评论
	 * 
	 * @param trend
	 */
	@Override
	public void showCommentInput(TrendsModel trend) {
		// Called by the adapter through onTrendCommentListener. It opens and focuses the panel,
		// shows the keyboard 300 ms later, makes the trend the only target and clears any reply
		// target.
		LogUtils.d("showCommentInput");
		mContainerGroup.setVisibility(View.VISIBLE);
		mContent.requestFocus();
		refreshUi.postDelayed(new Runnable() {

			@Override
			public void run() {
				showSoftKeyBoard();
			}
		}, 300);
		mTrend4Comment = trend;
		mTrendComment4Reply = null;
		mbShowGohome = false;
	}

	/**
	 * 显示评论回复
	 * 
	 * @param comment
	 */
	@Override
	public void showCommentReplyInput(TrendsComment comment) {
		// Reply version of showCommentInput: the comment becomes the only target, and the hint
		// names its author.
		mContainerGroup.setVisibility(View.VISIBLE);
		mContent.requestFocus();
		refreshUi.postDelayed(new Runnable() {

			@Override
			public void run() {
				showSoftKeyBoard();
			}
		}, 300);
		mTrendComment4Reply = comment;
		mTrend4Comment = null;
		// Reads user.nickname, so the comment passed in must have a non-null user.
		if (!TextUtils.isEmpty(mTrendComment4Reply.user.nickname)) {
			mContent.setHint("回复" + mTrendComment4Reply.user.nickname + ":");
		} else {
			mContent.setHint("回复:");
		}
		mbShowGohome = false;
	}

	/**
	 * 隐藏输入面板
	 * 
	 * @param clear
	 *            是否清空输入内容
	 */
	private void hideCommentInput(boolean clear) {
		// Hides the panel at once and the keyboard 300 ms later; the hint is reset to 评论 so a
		// reply hint does not carry over to the next comment.
		mContainerGroup.setVisibility(View.GONE);
		refreshUi.postDelayed(new Runnable() {

			@Override
			public void run() {
				hideSoftKeyBoard();
			}
		}, 300);
		mSmiley.setVisibility(View.GONE);
		if (clear) {
			mContent.setText("");
		}
		mContent.setHint("评论");
		mbShowGohome = true;

	}

}
