/*
 * Shows a paged ranking of users' weight loss, laid out three per row, using data fetched from the
 * group-member task service. Pull-to-refresh reloads from page zero. A drag that ends at the
 * bottom of the scroll view asks for the next page. Both paths go through getTaskRankList, which
 * is gated by isLoading and hasNext. The network callback fills a Message and posts it to
 * mHandler, which clears the loading indicators and then either shows a toast or passes the user
 * list to updateWeightStar.
 */
package com.soltelor.app.ui3;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.soltelor.app.R;
import com.soltelor.app.bean.User;
import com.soltelor.app.control.service.group.GroupMemberTaskService;
import com.soltelor.app.ui.base.BaseActivity;
import com.soltelor.app.ui.base.soltelorApplication;
import com.soltelor.app.utils.ApiClient;
import com.soltelor.app.utils.NetUtils;
import com.lidroid.xutils.util.LogUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class WeightStarActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Sent together with mIndex on every call to getOtherGroupMemberTask.
	 */
	public static final int REQUEST_OTHER_MEMBER_NUMBER = 18;
	ViewGroup llStar;
	PullToRefreshScrollView mPullRefreshScrollView;
	ScrollView mScrollView;
	/**
	 * Counts ACTION_MOVE events since the last ACTION_UP, so a plain tap with no drag never
	 * triggers a load-more.
	 */
	private int index = 0;
	boolean isLoading = false;
	/**
	 * Page counter sent to the service. A refresh resets it to 0, and it is incremented only when
	 * a success message is handled.
	 */
	private int mIndex = 0;
	/**
	 * Values for Message.what. A message starts as ERROR and is switched to GET_TASK_STAR_SUCCESS
	 * only after the user list parses.
	 */
	private final int ERROR = -1;
	private final int GET_TASK_STAR_SUCCESS = 0;
	
	ViewGroup flLoading;
	
	/**
	 * Casts the context to Activity to set the slide transition, so it must be called with an
	 * Activity context.
	 */
	public static void lauchSeflt(Context context) {
		Intent intent = new Intent();
		intent.setClass(context, WeightStarActivity.class);
		context.startActivity(intent);
		((Activity) context).overridePendingTransition(R.drawable.aishou_right_in, R.drawable.aishou_left_out);
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_weight_star);
		
		findViewById(R.id.iv_back).setOnClickListener(this);
		llStar = (ViewGroup)findViewById(R.id.llStar);
		mPullRefreshScrollView = (PullToRefreshScrollView) findViewById(R.id.svStar);	
		mPullRefreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
				LogUtils.d("fresh");
				getTaskRankList(true);
			}
		});
		
		flLoading = (ViewGroup)findViewById(R.id.flLoading);
		flLoading.setVisibility(View.GONE);
		flLoading.setOnClickListener(this);
		
		// 滚动到底自动加载...
		mScrollView = mPullRefreshScrollView.getRefreshableView();
		// Returns false so the ScrollView still does its own scrolling; the listener only watches
		// for the end of a drag.
		mScrollView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_MOVE:
					index++;
					break;
				}

				if (event.getAction() == MotionEvent.ACTION_UP && index > 0) {
					index = 0; 
 					View view = ((ScrollView) v).getChildAt(0);
					// The bottom is reached when the content height is no more than scrollY plus
					// the viewport height. For example, content 2000, viewport 800 and scrollY
					// 1200 gives 2000 <= 2000, so the next page loads.
					if (view.getMeasuredHeight() <= (v.getScrollY() + v.getHeight())) {
						LogUtils.d("load more");
						flLoading.setVisibility(View.VISIBLE);
						getTaskRankList(false);
					}
				}
				return false;
			}
		});
		// Shows the refresh header and loads the first page when the screen opens.
		mPullRefreshScrollView.setRefreshing();		
		getTaskRankList(true);
	}
	
	//刷新瘦星榜
	private void updateWeightStar(ArrayList<User> users,int fresh) {
		// fresh is 1 for a reload, which replaces the rows; 0 appends the new page below the
		// existing rows.
		if(fresh == 1) {
			llStar.removeAllViews();
		}
		int count = users.size();
		LogUtils.d("2");
		LayoutInflater inflater = getLayoutInflater();
		// There is no loop increment. Each inflated row consumes up to three users, and i advances
		// once per filled slot. For example, 7 users give rows of 3, 3 and 1.
		for(int i=0; i<count;) {
			View vStar = inflater.inflate(R.layout.layout_weight_star, null);
			/**
			 * first element
			 */
			final ViewGroup llStar1 = (ViewGroup)vStar.findViewById(R.id.llStar1);
			ImageView ivHead1 = (ImageView)vStar.findViewById(R.id.ivHead1);
			TextView tvName1 = (TextView)vStar.findViewById(R.id.tvName1);
			TextView tvWeight1 = (TextView)vStar.findViewById(R.id.tvWeight1);
			TextView tvTask1 = (TextView)vStar.findViewById(R.id.tvTask1);
			/**
			 * second element
			 */
			final ViewGroup llStar2 = (ViewGroup)vStar.findViewById(R.id.llStar2);
			ImageView ivHead2 = (ImageView)vStar.findViewById(R.id.ivHead2);
			TextView tvName2 = (TextView)vStar.findViewById(R.id.tvName2);
 			TextView tvWeight2 = (TextView)vStar.findViewById(R.id.tvWeight2);
			TextView tvTask2 = (TextView)vStar.findViewById(R.id.tvTask2);
			/**
			 * third element
			 */
			final ViewGroup llStar3 = (ViewGroup)vStar.findViewById(R.id.llStar3);
			ImageView ivHead3 = (ImageView)vStar.findViewById(R.id.ivHead3);
			TextView tvName3 = (TextView)vStar.findViewById(R.id.tvName3);
 			TextView tvWeight3 = (TextView)vStar.findViewById(R.id.tvWeight3);
			TextView tvTask3 = (TextView)vStar.findViewById(R.id.tvTask3);
			
			if (i < count) {
				// The later slots start INVISIBLE rather than GONE, so a short last row keeps the
				// three-column spacing.
				llStar1.setVisibility(View.VISIBLE);
				llStar2.setVisibility(View.INVISIBLE);
				llStar3.setVisibility(View.INVISIBLE);
				
				final User user = users.get(i);
				tvName1.setText("" + user.name);
				tvWeight1.setText("减重" + user.margin + "kg");
				tvTask1.setText("" + user.task);
				
				ImageLoader.getInstance().displayImage(user.icon, ivHead1,soltelorApplication.userDefaultOptions);
				// Each listener captures its own user, so tapping a slot opens that user's
				// weight-task page by uid.
				llStar1.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
 						UserWeightTaskActivity.lauchSeflt(WeightStarActivity.this, user.uid);
					}
				});
				i++;
	 		}
			
			if (i < count) {
				llStar2.setVisibility(View.VISIBLE);
				llStar3.setVisibility(View.INVISIBLE);
				
				final User user = users.get(i);
				tvName2.setText("" + user.name);
				tvWeight2.setText("减重" + user.margin + "kg");
				tvTask2.setText("" + user.task);
				
				ImageLoader.getInstance().displayImage(user.icon, ivHead2,soltelorApplication.userDefaultOptions);
				llStar2.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
 						UserWeightTaskActivity.lauchSeflt(WeightStarActivity.this, user.uid);
					}
				});
				i++;
			}
			
			if (i < count) {
				llStar3.setVisibility(View.VISIBLE);
				
				final User user = users.get(i);
				tvName3.setText("" + user.name);
				tvWeight3.setText("减重" + user.margin + "kg");
				tvTask3.setText("" + user.task);
				
				ImageLoader.getInstance().displayImage(user.icon, ivHead3,soltelorApplication.userDefaultOptions);
				llStar3.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
 						UserWeightTaskActivity.lauchSeflt(WeightStarActivity.this, user.uid);
					}
				});
				i++;
			}
			llStar.addView(vStar);
		}
		// The empty placeholder depends on the total row count. A load-more that returns nothing
		// after earlier pages therefore keeps the list and does not show the placeholder.
		findViewById(R.id.vgEmpty).setVisibility(llStar.getChildCount()<=0 ? View.VISIBLE : View.GONE);
		LogUtils.d("3");
	}
	
	/**
	 * Created on the main thread, so network callbacks hand their results here and all view
	 * changes happen on that thread.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			// Every message, success or error, first stops the pull header, the dialog and the
			// footer loader.
			mPullRefreshScrollView.onRefreshComplete();
			dismissLoadingDialog();
			flLoading.setVisibility(View.GONE);
			switch (msg.what) {
			case ERROR:
				showToast((String) msg.obj);
				break;
			case GET_TASK_STAR_SUCCESS:
				LogUtils.d("1");
				mIndex++;
				// arg1 carries the fresh flag set in getTaskRankList.
				updateWeightStar((ArrayList<User>)msg.obj,msg.arg1);
				break;
			}
		};
	};
	/**
	 * Set from the response's "next" field. Once it is false, every later call only clears the
	 * indicators and returns.
	 */
	private boolean hasNext = true;
	/**
	 * 获取task star
	 *     
	 */
	private void getTaskRankList(final boolean fresh) {
		if(!hasNext) {
			mPullRefreshScrollView.onRefreshComplete();
			if(flLoading != null)
				flLoading.setVisibility(View.GONE);
			return;
		}
		// A call made while a request is in flight is ignored.
		if(!isLoading) {
			isLoading = true;
			if(fresh)
				mIndex = 0;
			// One Message is obtained per request and shared by the success and failure callbacks.
			final Message msg = Message.obtain();
			msg.what = ERROR;
			GroupMemberTaskService.getInstants().getOtherGroupMemberTask(WeightStarActivity.this,soltelorApplication.getInstance().getUid(), mIndex, REQUEST_OTHER_MEMBER_NUMBER, new NetUtils.ILoadingListener() {

				@Override
				public void onLoadingStart() {
					LogUtils.d("----->start");
					showLoadingDialog();
				}

				@Override
				public void onLoadingSuccess(int statusCode, JSONObject response) {
					// The response is processed only for status 200.
					if (statusCode == 200) {
						final String e = ApiClient.dealwithError(response);
						// A "next" value of 1 means more pages remain; any other value ends
						// paging.
						if (response != null && response.has("next")) {
							int next = response.optInt("next");
							hasNext = next == 1;
						}
						// A non-null result from dealwithError is server error text and is shown
						// as a toast.
						if (e != null) {
							msg.obj = e;
							isLoading = false;
						} else {
							try {
								ArrayList<User> users = User.getUserList(response);
								msg.what = GET_TASK_STAR_SUCCESS;
								msg.arg1 = fresh?1:0;
								msg.obj =users;
								LogUtils.d("users");
							} catch (JSONException e2) {
								// The message keeps what == ERROR, so this text is shown as a
								// toast.
								msg.obj = "网络异常，请检查网络重试哦～";
							}finally{
								isLoading = false;
							}
						}
						mHandler.sendMessage(msg);
					}
				}

				@Override
				public void onLoadingNoNetWork() {

				}

				@Override
				public void onLoadingFinish() {

				}

				@Override
				public void onLoadingFailure(int reason, Throwable e, JSONObject obj) {
					LogUtils.d("------>task failre");
					LogUtils.d("------>statusCode" + reason);
					// Clearing isLoading lets a later tap on the footer retry the request.
					isLoading = false;
					msg.obj = "网络异常，请检查网络重试哦～";
					mHandler.sendMessage(msg);
				}
			});
		
		}
	}
	@Override
	public void onClick(View arg0) {
		switch(arg0.getId()) {
			case R.id.iv_back:
				finish();
				break;
			// Tapping the footer loader requests the next page without a refresh.
			case R.id.flLoading:
				getTaskRankList(false);
				break;
		}
	}
	
}
