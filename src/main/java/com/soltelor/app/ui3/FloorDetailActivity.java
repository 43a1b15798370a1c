/*
 * Shows one Floor and lets the user comment on it or on one of its comments. The Floor comes in as
 * a serializable intent extra from launch. It is shown at once as the only item of mFloorsList,
 * and a header refresh reloads it from the server through getFloorInfo. Broadcasts set the reply
 * target in mCommentModel and open the input bar. comment() posts the text with
 * ApiClient.replyFloor. The receiver is registered in bindData and unregistered in onDestroy.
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
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.soltelor.app.R;
import com.soltelor.app.utils.ApiClient;
import com.soltelor.app.bean.Comment;
import com.soltelor.app.bean.CommentModel;
import com.soltelor.app.bean.Floor;
import com.soltelor.app.bean.FloorsList;
import com.soltelor.app.model.data.smiley.SmileyModel;
import com.soltelor.app.utils.StringUtil;
import com.soltelor.app.ui.AtSelectActivity;
import com.soltelor.app.ui.SmileyAdapter;
import com.soltelor.app.ui.adapter.FloorAdapter;
import com.soltelor.app.ui.base.BaseActivity;
import com.soltelor.app.ui.base.soltelorApplication;
import com.soltelor.app.ui.view.PullToRefreshView;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.util.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class FloorDetailActivity extends BaseActivity implements View.OnClickListener{

	PullToRefreshView mCommentPullRefreshListView;
	private ListView mFloorLv;
	private Floor mFloor;
	/**
	 * Holds exactly one Floor once onCreate has run; the adapter keeps this same object, so
	 * reloads clear and refill it rather than replacing it.
	 */
	private FloorsList mFloorsList = new FloorsList();
	private FloorAdapter mFloorAdapter;
	TextView mTitleText;
	TextView mTopicBtn;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_floor_detail);
		ImageView back = (ImageView) findViewById(R.id.iv_back);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// The extra must be present: mFloor is dereferenced in bindData for its fnum and again on
		// each refresh.
		mFloor = (Floor) getIntent().getSerializableExtra("floor");
		mFloorsList.getFloorslist().add(mFloor);
		initView();
		bindData();
		// Runs after initView and bindData, so the header listener and mFloorAdapter exist before
		// any reload result comes back.
		mCommentPullRefreshListView.headerRefreshing();
	}
	
	/**
	 * context must be an Activity because it is cast for overridePendingTransition; any other
	 * context throws ClassCastException.
	 */
	public static void launch(Context context , Floor floor) {
		Intent intent = new Intent();
		intent.setClass(context, FloorDetailActivity.class);
		intent.putExtra("floor", floor);
		context.startActivity(intent);
		((Activity) context).overridePendingTransition(
				R.drawable.aishou_right_in, R.drawable.aishou_left_out);
	}
	
	private void initView() {
		mFloorLv = (ListView) findViewById(R.id.floorLv);
		mTitleText = (TextView) findViewById(R.id.title);
		mTopicBtn = (TextView) findViewById(R.id.topicBtn);
		mTopicBtn.setOnClickListener(this);

		llInputContainer = (LinearLayout) findViewById(R.id.rll_group_thrends_input_container);
		etCommentContent = (EditText) findViewById(R.id.et_group_trends_commentcontent);
		llSendComment = (LinearLayout) findViewById(R.id.ll_group_trends_send_comment);
		llSendComment.setOnClickListener(this);
		gvSmiley = (GridView) findViewById(R.id.gv_smiley);
		smileyAdapter = new SmileyAdapter(getApplicationContext(),
				etCommentContent.getTextSize());
		gvSmiley.setAdapter(smileyAdapter);
		ivSmiley = (ImageView) findViewById(R.id.iv_group_trends_smiley);
		ivSmiley.setOnClickListener(this);
		gvSmiley.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// The tapped grid position picks the smiley, which is inserted by name into the
				// comment field.
				SmileyModel sm = (SmileyModel) smileyAdapter.getItem(arg2);
				StringUtil.insertSmileyToEditText(getApplicationContext(),
						sm.smileyName, etCommentContent);
			}
		});
		ivAt = (ImageView) findViewById(R.id.iv_group_trends_at);
		ivAt.setOnClickListener(this);

		mCommentPullRefreshListView = (PullToRefreshView) findViewById(R.id.commentPullList);
		// Pull-up is disabled and its listener does nothing; only the header pull reloads the
		// floor.
		mCommentPullRefreshListView.DisenablePullUp();
		mCommentPullRefreshListView.setOnFooterRefreshListener(new PullToRefreshView.OnFooterRefreshListener() {
			@Override
			public void onFooterRefresh(PullToRefreshView view) {
			}
		});
		mCommentPullRefreshListView
				.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {
					@Override
					public void onHeaderRefresh(PullToRefreshView view) {
						getFloorInfo(mFloor.id);
					}
				});
	}
	
	/**
	 * Both completions are posted through refreshUi, each in its own try, so a failure ending the
	 * header refresh still lets the footer one run.
	 */
	private void resetRefresh() {
		refreshUi.post(new Runnable() {

			@Override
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
	private void bindData() {
		mFloorAdapter = new FloorAdapter(this);
		mFloorAdapter.setData(mFloorsList);
		mFloorLv.setAdapter(mFloorAdapter);
		// The title is the floor number followed by a fixed suffix.
		mTitleText.setText(mFloor.fnum + "楼");
		// Touching the list closes an open input bar but keeps the typed text (false). Returning
		// false lets the list still scroll.
		mFloorLv.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (llInputContainer.getVisibility() == View.VISIBLE) {
					setInputContainerNone(false);
				}
				return false;
			}
		});
		// Unregistering first means a repeated bindData cannot register the receiver twice; the
		// exception thrown when it was never registered is swallowed.
		try {
			unregisterReceiver(receiver);
		} catch (Exception e1) {
		}
		try {
			IntentFilter myIntentFilter = new IntentFilter("floor_comment");
			myIntentFilter.addAction("floor_comment_comment");
			myIntentFilter.addAction("com.soltelor.app.aishou_ACTION_SEND_AT_SELECTED");
			registerReceiver(receiver, myIntentFilter);
		} catch (Exception e1) {
		}

	}
	
	private LinearLayout llInputContainer = null;
	private EditText etCommentContent = null;
	private LinearLayout llSendComment = null;

	private boolean isSmileyShow = false;
	private SmileyAdapter smileyAdapter = null;
	private GridView gvSmiley = null;

	private ImageView ivSmiley = null;

	private ImageView ivAt = null;
	
	/**
	 * Target of the next reply: fid and fuid name the floor, and rid and ruid are added when
	 * replying to a comment. reset() runs whenever the input bar hides.
	 */
	CommentModel mCommentModel = new CommentModel();
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {

			LogUtils.d("ACTION");
			// A reply to a comment reads the Comment extra "data" and sets all four target fields.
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
				etCommentContent.requestFocus();
				// The keyboard is requested 300 ms later, after the newly shown bar has taken
				// focus.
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
				etCommentContent.requestFocus();
				refreshUi.postDelayed(new Runnable() {
					@Override
					public void run() {
						showSoftKeyBoard();
					}
				}, 300);
			} else if ("com.soltelor.app.aishou_ACTION_SEND_AT_SELECTED".equals(intent.getAction())) {
				LogUtils.d("ACTION_SEND_AT_SELECTED:"+intent.getStringExtra("data"));
				// After a mention is inserted, an open smiley panel is closed so isSmileyShow
				// matches the screen.
				StringUtil.insertAtToEditText(intent.getStringExtra("data"), etCommentContent);
				if (isSmileyShow) {
					isSmileyShow = false;
					ivSmiley.setBackgroundResource(R.drawable.group_comment_input_smiley);
					gvSmiley.setVisibility(View.GONE);
				}
			}

		}
	};
	
	/**
	 * bClear is true only after a send; closing the bar by touch keeps the draft but still resets
	 * the reply target.
	 */
	private void setInputContainerNone(boolean bClear) {
		llInputContainer.setVisibility(View.GONE);
		hideSoftKeyBoard();
		mCommentModel.reset();
		if (bClear) {
			etCommentContent.setText("");
		}
		ivSmiley.setBackgroundResource(R.drawable.group_comment_input_smiley);
		gvSmiley.setVisibility(View.GONE);
		isSmileyShow = false;
		etCommentContent.clearFocus();
	}
	
	/**
	 * Every path ends in resetRefresh so the header spinner stops. On failure, a message equal to
	 * net_error is shown as is; any other message is replaced by load_error.
	 */
	private void getFloorInfo(int id){
		ApiClient.getFloorInfo(this, id, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				if(arg1.equals(getResources().getString(R.string.net_error))){
					showToast(arg1);
				}else{
					showToast(getResources().getString(R.string.load_error));
				}
				resetRefresh();
			}

			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				LogUtils.d("floorInfo:"+arg0.result);
				JSONObject root;
				try {
					root = new JSONObject(arg0.result);
					String error = ApiClient.dealwithError(root);
					if(error!=null){
						showToast(error);
						resetRefresh();
					}
					else
					{
						// mFloor is replaced too, so the topic button and later refreshes use the
						// server's copy.
						mFloor = Floor.getFloorData(root.getJSONObject("floor"));
						mFloorsList.getFloorslist().clear();
						mFloorsList.getFloorslist().add(mFloor);
						mFloorAdapter.notifyDataSetChanged();
						resetRefresh();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					showToast(getResources().getString(R.string.load_error));
					resetRefresh();
				}
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		try {
			unregisterReceiver(receiver);
		} catch (Exception e1) {
		}
	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.topicBtn:
			// The topic button opens the floor's parent topic by its tid.
			TopicAskDetailActivity.launch(this,mFloor.tid);
			break;
		case R.id.iv_group_trends_at:
			AtSelectActivity.lauchSelf(this, 0);
			break;
		case R.id.iv_group_trends_smiley:
			hideSoftKeyBoard();
			// The button toggles between the smiley grid and the keyboard, and its icon changes to
			// show the other choice.
			if (isSmileyShow) {
				isSmileyShow = false;
				ivSmiley.setBackgroundResource(R.drawable.group_comment_input_smiley);
				gvSmiley.setVisibility(View.GONE);
				// 显示键盘
				showSoftKeyBoard();
			} else {
				gvSmiley.setVisibility(View.VISIBLE);
				ivSmiley.setBackgroundResource(R.drawable.group_comment_input_keybord);
				isSmileyShow = true;
			}
			break;
		case R.id.ll_group_trends_send_comment:
			// Sending needs a login; otherwise the login selection screen opens and the draft
			// stays in the field.
			if (!soltelorApplication.getInstance().isLogin()) {
				ActivityLoginSelect.LaunchSelf(this);
			} 
			else{
				comment();
			}
			break;
		case R.id.bottomCommentLayout:
		case R.id.commentNum:
			if (!soltelorApplication.getInstance().isLogin()) {
				ActivityLoginSelect.LaunchSelf(this);
			}
			break;
		default:
			break;
		}
	}
	
	private void comment(){
		// Kept final so the failure callback can put the text back after
		// setInputContainerNone(true) has cleared the field.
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
			

			// The request is asynchronous: setInputContainerNone(true) below runs at once,
			// clearing the field and the target before any reply arrives.
			ApiClient.replyFloor(this, comment, new RequestCallBack<String>() {

						@Override
						public void onFailure(HttpException arg0, String arg1) {
							LogUtils.d("error:" + arg1);
							showToast(getResources().getString(R.string.net_error));
							etCommentContent.setText(content);
						}

						@Override
						public void onSuccess(ResponseInfo<String> arg0) {
							LogUtils.d("replyFloor:" + arg0.result);
							JSONObject root;
							try {
								root = new JSONObject(arg0.result);
								String error = ApiClient.dealwithError(root);
								if (error != null) {
									showToast(error);
								}

								else {
									// optInt gives 0 when "score" is missing, which leads to the
									// plain success toast; a positive score is added to the
									// message.
									int score = root.optInt("score");
									if (score > 0) {
										showToast("评论成功，增加" + score + "积分");
									}
									else
										showToast("评论成功");
								}
							} catch (JSONException e) {
								e.printStackTrace();
								showToast(getResources().getString(R.string.load_error));
							}
						}
					});
			setInputContainerNone(true);
		}
	}

}
