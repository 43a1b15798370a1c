/*
 * Shows the counts of new mentions, comments and forwards from a notice passed in the launch
 * intent, and opens the matching list when one of the three fields is tapped. lauchSelf puts the
 * notice into the intent, and onCreate reads it back with getSerializableExtra. Each count row is
 * shown only when its count is nonzero, and all three are hidden when no notice arrives. The click
 * listeners are set in every case.
 */
package com.soltelor.app.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.soltelor.app.R;
import com.soltelor.app.model.data.news.NoticeModel;
import com.soltelor.app.ui.base.BaseActivity;

public class MessageNotice extends BaseActivity implements View.OnClickListener{

	private TextView tvAtMe = null;
	private RelativeLayout rllAtMe = null;
	private LinearLayout llAtMe = null;
	private TextView tvComment = null;
	private RelativeLayout rllComment = null;
	private LinearLayout llComment = null;
	private TextView tvForward = null;
	private RelativeLayout rllForward = null;
	private LinearLayout llForward = null;

	/**
	 * Stays null when the intent carries no "data" extra, and onCreate then hides all three count
	 * rows.
	 */
	private NoticeModel.Notice data = null;

	public static void lauchSelf(Context context,NoticeModel.Notice data){
		Intent intent = new Intent();
		intent.setClass(context, MessageNotice.class);
		intent.putExtra("data", data);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message_notice);
		
		rllAtMe = (RelativeLayout)findViewById(R.id.message_notice_mention_me_field);
		rllComment = (RelativeLayout)findViewById(R.id.message_notice_comment_field);
		rllForward = (RelativeLayout)findViewById(R.id.message_notice_forward_field);

		tvAtMe = (TextView)findViewById(R.id.message_mention_me_count_text);
		tvComment = (TextView)findViewById(R.id.message_comment_count_text);
		tvForward = (TextView)findViewById(R.id.message_forward_count_text);
		
		llForward = (LinearLayout)findViewById(R.id.ll_forward_container);
		llComment = (LinearLayout)findViewById(R.id.ll_comment_container);
		llAtMe = (LinearLayout)findViewById(R.id.ll_atme_container);
		
		Intent intent = getIntent();
		if ( intent.getSerializableExtra("data") != null ){
			data = (NoticeModel.Notice)intent.getSerializableExtra("data");
		}
		if ( data == null ){
			llAtMe.setVisibility(View.GONE);
			llComment.setVisibility(View.GONE);
			llForward.setVisibility(View.GONE);
		}else{
			// A zero count hides its row; otherwise the number is written as text, so a count of 5
			// shows "5".
			if ( 0 == data.atme ){
				llAtMe.setVisibility(View.GONE);
			}else{
			    tvAtMe.setText(""+data.atme); 
			    llAtMe.setVisibility(View.VISIBLE);
			}
			if ( 0 == data.reply ){
				llComment.setVisibility(View.GONE);
			}else{
				tvComment.setText("" + data.reply);
				llComment.setVisibility(View.VISIBLE);
			}
			if ( 0 == data.forward ){
				llForward.setVisibility(View.GONE);
			}else{
				tvForward.setText("" + data.forward);
				llForward.setVisibility(View.VISIBLE);
			}
		}

		// The click targets are the RelativeLayout fields, not the count containers, so they are
		// wired even when a count row is hidden.
		rllAtMe.setOnClickListener(this);
		rllComment.setOnClickListener(this);
		rllForward.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.message_notice_mention_me_field:
			// Mentions open their own screen, while comments and forwards share
			// MessageNoticeTrends, told apart by the code 2 for comments and 3 for forwards.
			MessageNoticeAttMe.LaunchSelf(MessageNotice.this);
			break;
		case R.id.message_notice_comment_field:
			MessageNoticeTrends.LaunchSelf(this,2);
			break;
		case R.id.message_notice_forward_field:
			MessageNoticeTrends.LaunchSelf(this,3);
			break;
		}
	}
}
