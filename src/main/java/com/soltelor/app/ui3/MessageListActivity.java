/*
 * Shows a paged list of messages in a pull-to-refresh view and lets the user reply to a topic from
 * a bottom input bar. onCreate builds the views, registers the broadcast receiver, sets up the
 * adapter and then starts a header refresh, which loads page 0. Footer pulls load further pages
 * only while the last successful reply carried next equal to 1. Tapping a row opens a topic or
 * answer detail screen chosen by the message's type and channel id. A topic-comment broadcast
 * stores the reply target and opens the input bar, and the send button posts the text on a
 * background thread that reports back through refreshUi.
 */
package com.soltelor.app.ui3;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.soltelor.app.R;
import com.soltelor.app.bean.Comment;
import com.soltelor.app.bean.CommentModel;
import com.soltelor.app.bean.CommentPara;
import com.soltelor.app.bean.Floor;
import com.soltelor.app.bean.Message;
import com.soltelor.app.bean.Topic;
import com.soltelor.app.ui.AtSelectActivity;
import com.soltelor.app.ui.adapter.MessageAdapter;
import com.soltelor.app.ui.base.BaseActivity;
import com.soltelor.app.ui.base.soltelorApplication;
import com.soltelor.app.ui.view.PullToRefreshView;
import com.soltelor.app.ui.view.PullToRefreshView.OnFooterRefreshListener;
import com.soltelor.app.ui.view.PullToRefreshView.OnHeaderRefreshListener;
import com.soltelor.app.utils.ApiClient;
import com.soltelor.app.utils.StringUtil;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.ResponseStream;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.util.LogUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageListActivity extends BaseActivity implements OnClickListener{

	/**
	 * Holds the next flag from the last successful page reply; footer refresh fetches more only
	 * when it is 1, and it starts at 0, so the footer loads nothing before a first load has
	 * succeeded.
	 */
	private int mTopicNext = 0;
	/**
	 * Page to request on the next footer refresh; a refresh sets it to 1 and each later page adds
	 * 1, so requests run 0, 1, 2 and so on.
	 */
	private int mTopicPageIndex = 0;
	
	private ListView mAllListView;
	private PullToRefreshView mAllPullRefreshListView;
	/**
	 * The same list object is handed to the adapter and indexed by row position in the click
	 * handler, so it is cleared or appended in place rather than replaced.
	 */
	private List<Message> mMessagelist = new ArrayList<Message>();
	private MessageAdapter mMessageAdapter;
	private ViewGroup ll_bottom_layout;
	/**
	 * Topic and parent id that publishComment sends to; only the action_topic_comment broadcast
	 * sets it, and while it is null a send with text returns without doing anything.
	 */
	CommentPara mCommentPara;
	private EditText mEditTextContent;
	private RelativeLayout facechooseLayout;
	private LinearLayout showPicLayout;
	private ImageView btn_send;
	private Button btn_camera,btn_link;
	private Button upfilePhotoButton;
	private File mPhotoFile;
	private String mPhotoPath;
	private ArrayList<String> photoPathList;
	/**
	 * Used only to size the upload button to a fifth of the screen width.
	 */
	private int screenWidth;
	InputMethodManager inputMethodManager;
	Floor mFloor = null;
	CommentModel mCommentModel = new CommentModel();
	private static final int CAMERA_RESULT = 0;
	private static final int ALBUM_RESULT = 1;
	private Topic mTopic;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message_list);
		
		ImageView back = (ImageView)findViewById(R.id.iv_back);
		back.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				MessageListActivity.this.finish();
			}
		});

		// initView must run first because bindData sets the adapter on mAllListView, which
		// initView looks up.
		initView();
		bindData();
		// Starts the first load: the header listener calls getMessageList(true), which requests
		// page 0.
		mAllPullRefreshListView.headerRefreshing();
	}
	
	/**
	 * Starts the screen with a slide animation; ctx is cast to Activity for the transition, so a
	 * non-Activity context throws ClassCastException after the activity has already been started.
	 */
	public static void launch(Context ctx) {
		Intent intent = new Intent();
		intent.setClass(ctx, MessageListActivity.class);
		ctx.startActivity(intent);
		((Activity) ctx).overridePendingTransition(R.drawable.aishou_right_in,
				R.drawable.aishou_left_out);
	}
	
	/**
	 * For callers without an Activity: NEW_TASK is required to start an activity from such a
	 * context, and setFlags replaces any earlier flags before NEW_TASK is added.
	 */
	public static void launchForNewTask(Context ctx)
	{
		Intent intent = new Intent();
		intent.setClass(ctx, MessageListActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		ctx.startActivity(intent);
	}
	
	private void initView()
	{
		mAllListView = (ListView) findViewById(R.id.allList);
		mAllPullRefreshListView = (PullToRefreshView) findViewById(R.id.allPullList);
		mAllPullRefreshListView
				.setOnFooterRefreshListener(new OnFooterRefreshListener() {
					@Override
					public void onFooterRefresh(PullToRefreshView view) {
						// Loads more only when the server said there is more; otherwise the footer
						// animation must still be ended, or the spinner would stay.
						if (1 == mTopicNext) {
							getMessageList(false);
						} else {
							showToast("没有更多了");
							resetAllRefresh();
						}
					}
				});
		mAllPullRefreshListView
				.setOnHeaderRefreshListener(new OnHeaderRefreshListener() {
					@Override
					public void onHeaderRefresh(PullToRefreshView view) {
						getMessageList(true);
					}
				});
		mAllListView.setOnScrollListener(new OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				switch (scrollState) {
				case OnScrollListener.SCROLL_STATE_IDLE:
					System.out.println("停止...");
					break;
				case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
					System.out.println("正在滑动...");
					// Dragging the list dismisses an open input bar but keeps the typed text,
					// because false is passed for clearing.
					if (ll_bottom_layout.getVisibility() == View.VISIBLE) {
						setInputContainerNone(false);
					}

					break;
				case OnScrollListener.SCROLL_STATE_FLING:
					System.out.println("开始滚动...");
					break;
				}

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		});
		
		ViewGroup root = (RelativeLayout) findViewById(R.id.root);
		root.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returning false leaves the touch unconsumed, so it still reaches other handlers
				// after the input bar is hidden.
				if (ll_bottom_layout.getVisibility() == View.VISIBLE) {
					setInputContainerNone(false);
				}
				return false;
			}
		});
		// The scroll and touch listeners above read this field only when an event arrives, so
		// assigning it after setting them up is enough.
		ll_bottom_layout = (ViewGroup) findViewById(R.id.ll_bottom_layout);

		inputMethodManager = (InputMethodManager) this
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Keeps the keyboard hidden when the screen opens; it is shown later only when the input
		// bar is opened by a broadcast.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		screenWidth = getWindowManager().getDefaultDisplay().getWidth();

		mEditTextContent = (EditText) findViewById(R.id.et_sendmessage);
		
		btn_camera = (Button) findViewById(R.id.btn_camera);
		btn_camera.setOnClickListener(this);
		btn_link = (Button) findViewById(R.id.btn_link);
		btn_send = (ImageView) findViewById(R.id.btn_send);
		btn_send.setOnClickListener(this);
		
		facechooseLayout = (RelativeLayout) findViewById(R.id.ll_facechoose);
		showPicLayout = (LinearLayout) findViewById(R.id.ll_showPic);
		upfilePhotoButton = (Button) findViewById(R.id.bt_upfile_pic);
	
		btn_camera.setOnClickListener(this);
		btn_link.setOnClickListener(this);
		upfilePhotoButton.setOnClickListener(this);

		photoPathList = new ArrayList<String>();
		
		// Makes the upload button a square a fifth of the screen wide, e.g. a 1080 px screen gives
		// 216 by 216 px with a 20 px left margin.
		LinearLayout.LayoutParams linearParams =new LinearLayout.LayoutParams(screenWidth/5,
				screenWidth/5);
		linearParams.leftMargin = 20;
		upfilePhotoButton.setLayoutParams(linearParams);
	}
	
	/**
	 * Closes the input bar, hides the keyboard and resets the reply target in mCommentModel; the
	 * text is cleared only when bClear is true, which happens after a successful send, so a draft
	 * survives a scroll or tap dismissal.
	 */
	private void setInputContainerNone(boolean bClear) {
		ll_bottom_layout.setVisibility(View.GONE);
		hideSoftKeyBoard();
		mCommentModel.reset();
		if (bClear)
			mEditTextContent.setText("");

		mEditTextContent.clearFocus();
	}
	
	/**
	 * Opens the input bar and records which floor the reply belongs to in mFloor.
	 */
	public void showInputContainer(Floor floor)
	{
		ll_bottom_layout.setVisibility(View.VISIBLE);
		mFloor = floor;
	}
	
	private void bindData() {
		
		try {
			// Unregisters first so that calling bindData again does not register the receiver
			// twice; the exception thrown when it was not registered is ignored.
			unregisterReceiver(receiver);
		} catch (Exception e) {
		}

		try {
			// The receiver gets the topic-comment action, which opens the input bar, and the
			// at-selected action, which inserts a mention into the text.
			IntentFilter f = new IntentFilter("action_topic_comment");
			f.addAction("com.soltelor.app.aishou_ACTION_SEND_AT_SELECTED");
			registerReceiver(receiver, f);
		} catch (Exception e) {
		}
		
		mMessageAdapter = new MessageAdapter(this);
		mAllListView.setAdapter(mMessageAdapter);
		mAllListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				try {
					// Row position maps directly to an index in mMessagelist; channel 3 opens the
					// Ask/Answer screens, and any other channel opens TopicAskDetailActivity.
					Message message = mMessagelist.get(position);
					if (message.type == 1)
					{
						if (message.topicChannelId == 3)
						{
							AskTopicDetailActivity.launch(MessageListActivity.this, message.topic);
						} else {
							TopicAskDetailActivity.launch(MessageListActivity.this, message.topic);
						}
					} else if (message.type == 2)
					{
						if (message.topicChannelId == 3)
						{
							AnswerDetailActivity.launch(MessageListActivity.this, message.floor);
						}
					} else if (message.type == 3)
					{
						if (message.topicChannelId == 3)
						{
							AskTopicDetailActivity.launch(MessageListActivity.this, message.topic);
						} else {
							TopicAskDetailActivity.launch(MessageListActivity.this, message.topic);
						}
					} else if (message.type == 4)
					{
						if (message.topicChannelId == 3)
						{
							AnswerDetailActivity.launch(MessageListActivity.this, message.floor);
						} else {
							// Outside channel 3 a type 4 message opens the topic by building a
							// Topic that carries only the id taken from floor.tid.
							Topic topic = new Topic();
							topic.id = message.floor.tid;
							TopicAskDetailActivity.launch(MessageListActivity.this, topic);
						}
					} else if (message.type == 5)
					{
						if (message.topicChannelId == 3)
						{
							AskTopicDetailActivity.launch(MessageListActivity.this, message.topic);
						} else {
							TopicAskDetailActivity.launch(MessageListActivity.this, message.topic);
						}
					} else if (message.type == 6){
						
					} else if (message.type == 7){
						
					} else if (message.type == 8){
						
					} else if (message.type == 9)
					{
						if (message.topicChannelId == 3)
						{
							AskTopicDetailActivity.launch(MessageListActivity.this, message.topic);
						} else {
							TopicAskDetailActivity.launch(MessageListActivity.this, message.topic);
						}
					} else if (message.type == 10){
						if (message.topicChannelId == 3)
						{
							AnswerDetailActivity.launch(MessageListActivity.this, message.floor);
						}
					} 
				} catch (Exception e) {

				}
			}
		});
	}
	
	/**
	 * Ends both header and footer animations, because callers do not track which refresh is
	 * running; it is posted through refreshUi so it is safe from callback threads, and each call
	 * has its own try so a failure in one still runs the other.
	 */
	private void resetAllRefresh() {
		refreshUi.post(new Runnable() {
			@Override
			public void run() {
				try {
					mAllPullRefreshListView.onHeaderRefreshComplete();
				} catch (Exception e) {
				}

				try {
					mAllPullRefreshListView.onFooterRefreshComplete();
				} catch (Exception e) {
				}
			}
		});
	}
	
	private void setEmptyView(String err)
	{
		findViewById(R.id.vgEmpty).setVisibility(View.VISIBLE);
	}
	
	/**
	 * A refresh replaces the rows and a load-more appends them; the empty view shows when the
	 * adapter then has no rows, e.g. a refresh that returns an empty list.
	 */
	private void updateTopic(List<Message> list, boolean pRefresh) {
		if (pRefresh) {
			mMessagelist.clear();
		}
		mMessagelist.addAll(list);
		
		mMessageAdapter.setData(mMessagelist);
		mMessageAdapter.notifyDataSetChanged();
		if (mMessageAdapter.getCount() <= 0) {
			setEmptyView("暂无圈子消息");
		} else {
			findViewById(R.id.vgEmpty).setVisibility(View.GONE);
		}
	}	
	
	/**
	 * A refresh always requests page 0; a footer load requests mTopicPageIndex.
	 */
	private void getMessageList(final boolean pRefresh) {
		int index = 0;
		if (pRefresh) {
			index = 0;
		} else {
			index = mTopicPageIndex;
		}
		ApiClient.getMessageList(MessageListActivity.this,
				index, new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException error, String msg) {
						LogUtils.d("messagelist err:" + msg);
						// The network-error message is shown as received; any other failure shows
						// the generic load error.
						if (msg.equals(getResources().getString(
								R.string.net_error))) {
							showToast(msg);
						} else {
							showToast(getResources().getString(
									R.string.load_error));
						}
						resetAllRefresh();
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						List<Message> list = new ArrayList<Message>();
						LogUtils.d("messagelist:"+responseInfo.result);
						try {
							JSONObject root = new JSONObject(responseInfo.result);
							// A non-null result from dealwithError is an error message: it is
							// shown, and the list and paging state stay unchanged.
							String errCode = ApiClient.dealwithError(root);
							if (errCode != null) {
								showToast(errCode);
								resetAllRefresh();
							} else{	
									JSONArray array = root.optJSONArray("list");
									for (int i = 0; i < array.length(); i++) {
										Message message = Message.getData(array
												.getJSONObject(i));
										list.add(message);
									}
									// optInt gives 0 when next is absent, which turns off further
									// footer loads.
									int next = root.optInt("next");
									
									updateTopic(list, pRefresh);
									// Paging state changes only after rows are added, so a failed
									// request leaves the page index alone and the next pull asks
									// for the same page; e.g. refresh sets it to 1, the next
									// footer load requests 1 and then sets 2.
									mTopicNext = next;
									mTopicPageIndex = pRefresh ? 1 : mTopicPageIndex + 1;
									resetAllRefresh();
								}
							} catch (JSONException e) {
								e.printStackTrace();
								resetAllRefresh();
							}

					}
				});
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Send needs a logged-in user, otherwise the login chooser opens; the at button closes the
		// picture and face panels before opening the mention picker.
		case R.id.iv_back:
			finish();
			break;
		case R.id.btn_link:
			
			showPicLayout.setVisibility(View.GONE);
			facechooseLayout.setVisibility(View.GONE);
			AtSelectActivity.lauchSelf(this, 0);
			
			break;
		case R.id.btn_send:
			if (!soltelorApplication.getInstance().isLogin()) {
				ActivityLoginSelect.Launch(this);
			} else {
				publishComment();
			}
			break;
		}
	}
	
	private void publishComment() {

		// The text is read on the UI thread and captured as final, so the worker thread never
		// touches the EditText.
		final String content = mEditTextContent.getEditableText().toString();
		if (TextUtils.isEmpty(content)) {
			showToast("内容不能为空");
		} else {
			// Returns before the loading dialog is shown, so nothing needs dismissing when no
			// reply target is set.
			if (mCommentPara == null)
				return;
			
			showLoadingDialog();
			// createCommentSync blocks, so it runs on a new thread; every UI change goes back
			// through refreshUi, and each path below, whether error code, success, non-200 status
			// or exception, dismisses the loading dialog.
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					try {
						ResponseStream rs = ApiClient.createCommentSync(
								MessageListActivity.this,
								mCommentPara.topicId, 
								mCommentPara.parentId,
								content,
								null);
						
						String result = rs.readString();
						LogUtils.d("create comment:"+result);
						
						// Only a 200 response body is parsed; a non-null value from dealwithError2
						// is shown as the error message.
						if (rs.getStatusCode() == 200) {
							JSONObject root = new JSONObject(result);
							final String errCode = ApiClient.dealwithError2(root);
							if (errCode != null) {
								refreshUi.post(new Runnable() {
									
									@Override
									public void run() {
										dismissLoadingDialog();
										showToast(errCode);
									}
								});
								return ;
							}
							
							refreshUi.post(new Runnable() {
								
								@Override
								public void run() {
									dismissLoadingDialog();
									showToast("发布成功");
									// On success the bar is closed and the text cleared, because
									// true is passed.
									setInputContainerNone(true);
								}
							});
							
						} else {
							refreshUi.post(new Runnable() {
								
								@Override
								public void run() {
									dismissLoadingDialog();
									showToast(getResources().getString(R.string.load_error));
								}
							});
						}
					} catch (Exception e) {
						e.printStackTrace();
						refreshUi.post(new Runnable() {
							
							@Override
							public void run() {
								dismissLoadingDialog();
								showToast(getResources().getString(R.string.load_error));
							}
						});
					}
					}
			}).start();
		}
	}
	
	private void comment() {
		String comment = mEditTextContent.getEditableText().toString();
		if (TextUtils.isEmpty(comment)) {
			showToast("内容不能为空");
		} else {
			Comment newComment = new Comment();
			newComment.content = comment;
			newComment.fid = mCommentModel.fid;
			newComment.fuid = mCommentModel.fuid;
			newComment.id = mCommentModel.rid;
			newComment.ruid = mCommentModel.ruid;
			
			ApiClient.replyFloor(MessageListActivity.this, newComment,
					new RequestCallBack<String>() {

						@Override
						public void onFailure(HttpException error, String msg) {
							LogUtils.d("error:" + msg);

						}

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							LogUtils.d("replyFloor:"
									+ responseInfo.result);
							try {
								JSONObject root = new JSONObject(
										responseInfo.result);
								String errCode = ApiClient.dealwithError(root);
								if (errCode != null) {
									showToast(errCode);
								} else {
									int score = root.optInt("score");
									if (score > 0) {
										// 有经验
										showToast(
												"评论成功");
									} else {
										showToast(
												"评论成功");
									}
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}

					});
			
			setInputContainerNone(true);
		}

	}
	
	private BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context arg0, Intent intent) {
			LogUtils.d("ACTION");
			if ("floor_comment_comment".equals(intent.getAction()))
			{
				Comment comment = (Comment) intent.getExtras().get("data");
				LogUtils.d("fid:" + comment.fid);
				LogUtils.d("fuid:" + comment.fuid);
				LogUtils.d("rid:" + comment.id);
				LogUtils.d("ruid:" + comment.user.uid);
				mCommentModel.fid = comment.fid;
				mCommentModel.fuid = comment.fuid;
				mCommentModel.rid = comment.id;
				mCommentModel.ruid = comment.user.uid;
				
				ll_bottom_layout.setVisibility(View.VISIBLE);
				mEditTextContent.requestFocus();

				refreshUi.postDelayed(new Runnable() {
					@Override
					public void run() {
						showSoftKeyBoard();
					}
				}, 300);
			} else if ("floor_comment".equals(intent.getAction())) {
				Floor floor = (Floor) intent.getExtras().get("data");
				LogUtils.d("fid:"+floor.id);
				LogUtils.d("fuid:"+floor.uid);
				mCommentModel.fid = floor.id;
				mCommentModel.fuid = floor.uid;
				

				ll_bottom_layout.setVisibility(View.VISIBLE);
				mEditTextContent.requestFocus();

				refreshUi.postDelayed(new Runnable() {
					@Override
					public void run() {
						showSoftKeyBoard();
					}
				}, 300);
				
			} else if ("action_topic_comment".equals(intent.getAction())) {
				// This is the only place mCommentPara is set, which publishComment requires before
				// it will send.
				mCommentPara = (CommentPara) intent.getExtras().get("data");

				ll_bottom_layout.setVisibility(View.VISIBLE);
				mEditTextContent.requestFocus();

				// The keyboard is shown 300 ms later through refreshUi instead of at once, after
				// the bar has been made visible and the text box has asked for focus.
				refreshUi.postDelayed(new Runnable() {
					@Override
					public void run() {
						showSoftKeyBoard();
					}
				}, 300);

			} else if ("com.soltelor.app.aishou_ACTION_SEND_AT_SELECTED".equals(intent
					.getAction())) {
				// A selected mention is passed with the edit text to StringUtil.addTextLinkAt.
				StringUtil.addTextLinkAt(intent,
						mEditTextContent);
			}
		}

	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Ignores the exception raised if the receiver was never registered.
		try {
			unregisterReceiver(receiver);
		} catch (Exception e) {
		}
	}
}
