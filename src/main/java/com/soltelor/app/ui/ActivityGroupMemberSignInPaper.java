/*
 * Shows one week of group sign-in records at a time, fetched from the network for a start and end
 * date, with buttons to step to the previous or next week. The range lives in displayDate and is
 * rebuilt from day offsets of inteval * 7 + startIndex. Each step clears the shared list,
 * recomputes the range, updates the label and fetches again. Both week buttons stay disabled while
 * a request is in flight and are re-enabled in a Runnable posted to refreshUi when it finishes or
 * fails.
 */
package com.soltelor.app.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.soltelor.app.R;
import com.soltelor.app.model.data.weightloss.GroupSignInDataModel;
import com.soltelor.app.model.protocol.ProtocolGroupSignInListGet;
import com.soltelor.app.ui.base.BaseActivity;
import com.soltelor.app.ui.view.PullToRefreshView;
import com.soltelor.app.utils.DateFormatUtil;
import com.lidroid.xutils.util.LogUtils;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 成员签到纸条页面
 *
 */
public class ActivityGroupMemberSignInPaper extends BaseActivity implements View.OnClickListener  {
	
	private Context mContext = null;
	private ImageView ibtnLastWeek = null;
	private ImageView ibtnNextWeek = null;
	private TextView tvDate = null;
	private String[] displayDate;
	/**
	 * Starts at 0, the week opened with; last-week lowers it by one, and a nonzero value is what
	 * lets next-week be enabled after a load.
	 */
	private int inteval = 0;  //上下周的一个时间间隔标志位
	/**
	 * Base day offset from DateFormatUtil.getWeekDayIndex, added to every inteval * 7 when the
	 * range is recomputed.
	 */
	private int startIndex = 0;
	private ListView mListview = null;
	private PullToRefreshView mPullToRefreshView = null;
	private GroupMemberSignPaperItemAdapter mAdapter = null;
	private ArrayList<GroupSignInDataModel.SignDataModel> signDatas = null;
	
	/**
	 * Passes the group id as the int extra "gid".
	 */
	public static void LaunchSelf(Context context, int gid) {
		Intent intent = new Intent();
		intent.putExtra("gid", gid);
		intent.setClass(context, ActivityGroupMemberSignInPaper.class);
		context.startActivity(intent);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_group_member_sign_in_paper);
		
		mContext = this;
		
		//返回按钮
		ImageView backImg = (ImageView) findViewById(R.id.group_member_sign_paper_back_field);
		backImg.setOnClickListener(this);
		
		//上周
		ibtnLastWeek = (ImageView) findViewById(R.id.ibtn_sign_paper_lastweek);
		ibtnLastWeek.setOnClickListener(this);
		//下周
		ibtnNextWeek = (ImageView) findViewById(R.id.ibtn_sign_paper_nextweek);
		ibtnNextWeek.setOnClickListener(this);
		
		//日期
		tvDate = (TextView)findViewById(R.id.tv_signin_date);
		
		//获取当前周
		displayDate = DateFormatUtil.getCurrentWeekByWeekDay();
		startIndex = DateFormatUtil.getWeekDayIndex();
		setDisplayDate();
		
		//pulltorefresh
		mPullToRefreshView = (PullToRefreshView) findViewById(R.id.group_member_sign_paper_pull_refresh_list);
		// Both pull gestures are off, so the header animation appears only when getDatasFromNet
		// starts it in code.
		mPullToRefreshView.DisenablePullDown();
		mPullToRefreshView.DisenablePullUp();
		
		//signpaperlist
		mListview = (ListView) findViewById(R.id.group_member_sign_paper_list);
        signDatas = new ArrayList<GroupSignInDataModel.SignDataModel>();
		// The adapter shares signDatas, so every clear or addAll on that list must be followed by
		// notifyDataSetChanged.
		mAdapter = new GroupMemberSignPaperItemAdapter(mContext, refreshUi, signDatas);
		mListview.setAdapter(mAdapter);
        getDatas();
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.group_member_sign_paper_back_field:
			finish();
			break;
		case R.id.ibtn_sign_paper_lastweek:
			ibtnNextWeek.setEnabled(false);
			ibtnLastWeek.setEnabled(false);
			// Emptying the list first keeps the previous week's rows from showing while the new
			// week loads.
			signDatas.clear();
			mAdapter.notifyDataSetChanged();
			inteval--;
			// Example: with startIndex 0 and inteval -1 after one tap, the offsets are -7 for the
			// start and -1 for the end.
			displayDate[0] = DateFormatUtil.getDate(inteval*7+startIndex);
			displayDate[1] = DateFormatUtil.getDate(inteval*7+startIndex+6);
			LogUtils.d("interval:"+inteval+" startIndex:"+startIndex+" displayDate[0]:"+displayDate[0]+" displayDate[1]:"+displayDate[1]);
			setDisplayDate();
			getDatas();
			break;
		case R.id.ibtn_sign_paper_nextweek:
			ibtnNextWeek.setEnabled(false);
			ibtnLastWeek.setEnabled(false);
			signDatas.clear();
			mAdapter.notifyDataSetChanged();
			// At offset 0 the offset is left unchanged, so the same week is fetched again instead
			// of moving past it.
			if(inteval == 0)
			{
				ibtnNextWeek.setEnabled(false);
			}
			else
			{
				inteval++;
			}
		    displayDate[0] = DateFormatUtil.getDate(inteval*7+startIndex);
			displayDate[1] = DateFormatUtil.getDate(inteval*7+startIndex+6);
			DateFormatUtil.dateParseToWeek(displayDate[0]);
			DateFormatUtil.dateParseToWeek(displayDate[1]);
			setDisplayDate();
			getDatas();
			break;
		default:
			break;
		}
	}
	
	/**
	 * Disabling both buttons before the request stops rapid taps from starting overlapping
	 * fetches; only the callbacks turn them back on.
	 */
	private void getDatas() {
		ibtnNextWeek.setEnabled(false);
		ibtnLastWeek.setEnabled(false);
		getDatasFromNet();
		
		
	}
	
	//从网络获取数据
	private void getDatasFromNet() {
		mPullToRefreshView.headerRefreshing();
		// Requests the records between the current displayDate start and end; the callbacks read
		// the fields again when they run.
		ProtocolGroupSignInListGet.ActionGroupSignInListGet(mContext,
                displayDate[0],
                displayDate[1],
                new ProtocolGroupSignInListGet.GroupSignInListGetListener() {

					@Override
					public void onFinish(Serializable body) {
						
                            refreshUi.post(new Runnable() {
		
								@Override
								public void run() {
									// A null body still clears the list, so the previous rows do
									// not remain, and a toast reports no data.
									GroupSignInDataModel data = (GroupSignInDataModel) body;
									signDatas.clear();
									if(data != null)
									{
										signDatas.addAll(data.mList);
									}
									else
									{
										showToast("没有数据");
									}
									ibtnLastWeek.setEnabled(true);
									// Last-week is always re-enabled, but next-week only when the
									// offset is not zero.
									if(inteval == 0)
									{
										ibtnNextWeek.setEnabled(false);
									}
									else
									{
										ibtnNextWeek.setEnabled(true);
									}
									try{
										// Any exception from finishing the animation is ignored so
										// the adapter update below still runs.
										mPullToRefreshView.onHeaderRefreshComplete();
									}
									catch(Exception e){}
									// Gives the adapter the week's end date before it redraws the
									// rows.
									mAdapter.setMaxDisplayData(displayDate[1]);
									mAdapter.notifyDataSetChanged();
									
								}
                            });
					}

					@Override
					public void onError(int errorCode, String errorMsg) {
						// The error is passed to handleError first; the button and animation reset
						// is posted to refreshUi so it runs in the same way as the success path.
						handleError(errorCode, errorMsg);
						refreshUi.post(new Runnable() {
							@Override
							public void run() {
								ibtnLastWeek.setEnabled(true);
								if(inteval == 0)
								{
									ibtnNextWeek.setEnabled(false);
								}
								else
								{
									ibtnNextWeek.setEnabled(true);
								}
								try{
									mPullToRefreshView.onHeaderRefreshComplete();
								}
								catch(Exception e){}
							}
						});
					}
                });
	}
	
	/**
	 * Label format is "start - end" built from both displayDate entries.
	 */
	private void setDisplayDate()
	{
		tvDate.setText(displayDate[0] + " - " + displayDate[1]);
	}
	

}
