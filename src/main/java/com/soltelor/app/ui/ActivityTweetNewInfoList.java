/*
 * Shows a message center: fixed system and team rows, the atme, reply, forward and praise counter
 * rows, and a list of conversation items. onCreate reads an optional NoticeModel from the news
 * extra, sets up the list and its adapter, fills each row's views and turns on a badge only where
 * its count is above zero. Tapping a row clears that count in the model and on screen before
 * opening the matching detail screen. Tapping a list item opens a session, and a return with
 * result code 0 reloads the list through getTweetList.
 */
package com.soltelor.app.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.soltelor.app.R;
import com.soltelor.app.config.Staticstics;
import com.soltelor.app.model.data.message.DataTweet;
import com.soltelor.app.model.data.news.NoticeModel;
import com.soltelor.app.ui.base.BaseActivity;
import com.soltelor.app.ui.view.PullToRefreshView;
import com.soltelor.app.ui.view.Scroll_Listview;

import java.util.LinkedList;
import java.util.List;

public class ActivityTweetNewInfoList extends BaseActivity implements AdapterView.OnItemClickListener, View.OnClickListener {

	private PullToRefreshView mPullRefreshListView;
	private Scroll_Listview    mListView;
	
	private Context 			mContext = null;

	private List<DataTweet.NewTweetItemModel> mListData = null;

	private MessageTweetItemAdapter mAdapter = null;
	
	private TextView tvSystemPretext = null;
	private LinearLayout llSysNumber = null;
	private TextView tvSysNumber = null;
	
	private TextView tvSysTime = null;
	private TextView tvTeamPretext = null;
	private LinearLayout llTeamNumber = null;
	private TextView tvTeamNumber = null;
	
	private TextView tvTeamTime = null;

	
	private NoticeModel model = null;
	
	private TextView tvComment = null;
	private RelativeLayout rllComment = null;
	private LinearLayout llComment = null;
	
	private TextView tvAtme = null;
	private RelativeLayout rllAtme = null;
	private LinearLayout llAtme = null;
	
	private TextView tvForwardme = null;
	private RelativeLayout rllForwardme = null;
	private LinearLayout llForwardme = null;
	
	private ImageView ivBack = null;
	
	private TextView tvLikeme = null;
	private RelativeLayout rllLikeme = null;
	private LinearLayout llLikeme = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this; 
		
		setContentView(R.layout.activity_message_tweet);
		
		ivBack = (ImageView)findViewById(R.id.iv_back);
		ivBack.setOnClickListener(this);
		
		mPullRefreshListView = (PullToRefreshView) findViewById(R.id.activity_message_tweet_pull_refresh_list);
		// Pull gestures are turned off in both directions; the listeners below have empty bodies
		// either way.
		mPullRefreshListView.DisenablePullDown();
		mPullRefreshListView.DisenablePullUp();

		mPullRefreshListView.setOnFooterRefreshListener(new PullToRefreshView.OnFooterRefreshListener() {
			@Override
			public void onFooterRefresh(PullToRefreshView view) {
			}
		});
		mPullRefreshListView.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {
			@Override
			public void onHeaderRefresh(PullToRefreshView view) {

			}
		});

		// model stays null when the extra is missing; every later use checks for that before
		// touching model.notice.
		if(this.getIntent().hasExtra("news")){
			model = (NoticeModel)getIntent().getSerializableExtra("news");
		}
		mListData = new LinkedList<DataTweet.NewTweetItemModel>();
		// The adapter is given mListData itself, so getTweetList refills that same list object in
		// place instead of assigning a new one.
		mAdapter = new MessageTweetItemAdapter(mContext, mListData);

		mListView = (Scroll_Listview) findViewById(R.id.message_tweet_listview_container);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(this);
		
		
		// Runs only after the adapter exists, because getTweetList calls notifyDataSetChanged on
		// it.
		getTweetList();
		
		// system_msg and team_msg share the same child ids, so each lookup goes through the row
		// view rather than the activity to reach the right child.
		View view = findViewById(R.id.system_msg);
		ImageView user_header = (ImageView) view.findViewById(R.id.tweet_message_item_header_field);
		user_header.setImageResource(R.drawable.msg_system);
	
		TextView name  = (TextView) view.findViewById(R.id.tweet_message_item_name_text);
		name.setText(R.string.msg_sytem_title);
		tvSystemPretext = (TextView) view.findViewById(R.id.tweet_message_item_description_text);
		tvSystemPretext.setText("");

		llSysNumber = (LinearLayout) view.findViewById(R.id.tweet_message_item_circle);
		// Badges start INVISIBLE with blank text, so a missing model leaves every row without a
		// count.
		llSysNumber.setVisibility(View.INVISIBLE);
		tvSysNumber = (TextView) view.findViewById(R.id.tweet_message_item_consultation_count);
		tvSysTime = (TextView) view.findViewById(R.id.tweet_message_item_time_text);
		tvSysTime.setText("");
		tvSysNumber.setText("");
		
		view.setOnClickListener(this);
		
		view = findViewById(R.id.team_msg);
		user_header = (ImageView) view.findViewById(R.id.tweet_message_item_header_field);
		user_header.setImageResource(R.drawable.msg_team);
		name  = (TextView) view.findViewById(R.id.tweet_message_item_name_text);
		name.setText(R.string.msg_team_title);
		tvTeamPretext = (TextView) view.findViewById(R.id.tweet_message_item_description_text);
		tvTeamPretext.setText("");
		llTeamNumber = (LinearLayout) view.findViewById(R.id.tweet_message_item_circle);
		llTeamNumber.setVisibility(View.INVISIBLE);
		
		tvTeamNumber = (TextView) view.findViewById(R.id.tweet_message_item_consultation_count);

		tvTeamTime = (TextView) view.findViewById(R.id.tweet_message_item_time_text);
		tvTeamTime.setText("");
		tvTeamNumber.setText("");
		
		view.setOnClickListener(this);

		rllComment = (RelativeLayout)findViewById(R.id.rll_msg_comment);
		tvComment = (TextView)findViewById(R.id.tv_comment_count);
		llComment = (LinearLayout)findViewById(R.id.ll_comment_circle);
		llComment.setVisibility(View.INVISIBLE);
		rllComment.setOnClickListener(this);
		
		rllForwardme = (RelativeLayout)findViewById(R.id.rll_msg_forwardme);
		tvForwardme = (TextView)findViewById(R.id.tv_forwardme_count);
		
		llForwardme = (LinearLayout)findViewById(R.id.ll_forwardme_circle);
		llForwardme.setVisibility(View.INVISIBLE);
		rllForwardme.setOnClickListener(this);
		
		rllAtme = (RelativeLayout)findViewById(R.id.rll_msg_atme);
		tvAtme = (TextView)findViewById(R.id.tv_atme_count);
		llAtme = (LinearLayout)findViewById(R.id.ll_atme_circle);
		llAtme.setVisibility(View.INVISIBLE);
		rllAtme.setOnClickListener(this);
		
		rllLikeme = (RelativeLayout)findViewById(R.id.rll_msg_likeme);
		tvLikeme = (TextView)findViewById(R.id.tv_likeme_count);
		llLikeme = (LinearLayout)findViewById(R.id.ll_likeme_circle);
		llLikeme.setVisibility(View.INVISIBLE);
		rllLikeme.setOnClickListener(this);
		
		// Counts are written even when zero, but each badge becomes visible only for a count above
		// zero; for example system 3 and group 0 shows only the system badge, reading 3.
		if(model!=null && model.notice!=null){
			tvSysNumber.setText(""+model.notice.system);
			tvTeamNumber.setText(""+model.notice.group);
			tvAtme.setText(""+model.notice.atme);
			tvComment.setText(""+model.notice.reply);
			tvForwardme.setText(""+model.notice.forward);
			tvLikeme.setText(""+model.notice.praise);
			if(model.notice.system>0){
				llSysNumber.setVisibility(View.VISIBLE);
			}
			if(model.notice.group>0){
				llTeamNumber.setVisibility(View.VISIBLE);
			}
			if(model.notice.atme>0){
				llAtme.setVisibility(View.VISIBLE);
			}
			if(model.notice.reply>0){
				llComment.setVisibility(View.VISIBLE);
			}
			if(model.notice.forward>0){
				llForwardme.setVisibility(View.VISIBLE);
			}
			if(model.notice.praise>0){
				llLikeme.setVisibility(View.VISIBLE);
			}
		}
		
		
		
		this.mAdapter.notifyDataSetChanged();
		
		ScrollView scrollView = (ScrollView)findViewById(R.id.msg_scroll_view);
		// Scrolls the outer ScrollView to y = 20 pixels after the rows are filled.
		scrollView.smoothScrollTo(0, 20);
	}
	
	/**
	 * Clears mListData and adds the list of a freshly built model that was itself just cleared, so
	 * after the call mListData is empty and the adapter redraws with no rows.
	 */
	void getTweetList(){
		DataTweet.NewTweetInfoModel cacheData = new DataTweet.NewTweetInfoModel();
	
		cacheData.mTweetInfoList.clear();
		
		mListData.clear();
		mListData.addAll(cacheData.mTweetInfoList);
		
		this.mAdapter.notifyDataSetChanged();
	}
	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * The NoticeModel goes in as the news extra, which onCreate reads back with
	 * getSerializableExtra.
	 */
	public static void LaunchSelf(Context context, NoticeModel news) {

		Intent intent = new Intent();
		intent.setClass(context, ActivityTweetNewInfoList.class);
		intent.putExtra("news", news);

		context.startActivity(intent);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		// Each row case zeroes its count in model when present, blanks the count text and hides
		// the badge; the system and team rows use GONE while the other four use INVISIBLE, which
		// keeps their space.
		case R.id.system_msg:
			SystemNofiyDetails.lauchSelft(this);
			Staticstics.meMyMsgSys(getApplicationContext());
			tvSysNumber.setText("");
			if(model!=null && model.notice!=null) model.notice.system = 0;
			llSysNumber.setVisibility(View.GONE);
			break;
		case R.id.team_msg:
			TeamNofiyDetails.lauchSelft(this);
			if(model!=null && model.notice!=null) model.notice.group = 0;
			tvTeamNumber.setText("");
			llTeamNumber.setVisibility(View.GONE);
			break;
		case R.id.rll_msg_likeme:
			if(model!=null && model.notice!=null) model.notice.praise = 0;
			llLikeme.setVisibility(View.INVISIBLE);
			tvLikeme.setText("");
			ActivityLikeme.lauchSelf(this);
			break;
		case R.id.rll_msg_comment:
			if(model!=null && model.notice!=null) model.notice.reply = 0;
			llComment.setVisibility(View.INVISIBLE);
			tvComment.setText("");
			Staticstics.meMyMsgCommentMe(getApplicationContext());
			// MessageNoticeTrends is opened with 2 here and with 3 for the forward row, so the
			// same screen is reached from both rows.
			MessageNoticeTrends.LaunchSelf(this,2);
			break;
		case R.id.rll_msg_atme:
			if(model!=null && model.notice!=null) model.notice.atme = 0;
			llAtme.setVisibility(View.INVISIBLE);
			tvAtme.setText("");
			MessageNoticeAttMe.LaunchSelf(this);
			Staticstics.meMyMsgAtMe(getApplicationContext());
			break;
		case R.id.rll_msg_forwardme:
			if(model!=null && model.notice!=null) model.notice.forward = 0;
			llForwardme.setVisibility(View.INVISIBLE);
			tvForwardme.setText("");
			MessageNoticeTrends.LaunchSelf(this,3);
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Positions at or past the end of mListData are ignored.
		if (position < mListData.size()) {
			DataTweet.NewTweetItemModel model = mListData.get(position);
			DataTweet.UserModel user = new DataTweet.UserModel();
			user.mSuid = model.mSuid;
			user.mIconurl = model.mIconurl;
			user.mFaceurl = model.mFaceurl;
			user.mNickName = model.mNickName;

			// Clears the row's mNum and refreshes before leaving, so the row already shows the
			// change when the user comes back.
			model.mNum = 0;
			mAdapter.notifyDataSetChanged();
			
			ActivityTweetSession.LaunchSelfForResult(mContext, user);
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		switch (resultCode) {
			// Code 0 equals Activity.RESULT_CANCELED, the value Android delivers when the finished
			// activity set no result.
			case 0:
				this.getTweetList();
				
				break;

			default:
				break;
		}
	}
}
