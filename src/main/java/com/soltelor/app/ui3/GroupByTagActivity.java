/*
 * Lists the groups for one tag in a pull-to-refresh list with paging. The tag id and title arrive
 * as Intent extras. getGroupList fetches one page via ApiClient.getGroupByTag; on success it
 * replaces (refresh) or extends allTrendsTeamListData and hands the list to GroupAdapter. mMaxid
 * records the last page that returned groups, so paging requests mMaxid + 1 and pulling down
 * starts over at page 0. Tapping a group opens its details, and tapping the footer row requests
 * the next page.
 */
package com.soltelor.app.ui3;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.soltelor.app.R;
import com.soltelor.app.bean.Group;
import com.soltelor.app.ui.GroupInfoDetailsActivity;
import com.soltelor.app.ui.adapter.GroupAdapter;
import com.soltelor.app.ui.base.BaseActivity;
import com.soltelor.app.utils.ApiClient;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.util.LogUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GroupByTagActivity extends BaseActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener{

	TextView mTitleView;
	
	PullToRefreshListView mPtTrend;
	private ListView lvContainer = null;
	private GroupAdapter mTrendsListAdapter = null;
	/**
	 * The accumulated list across pages, passed whole to the adapter after every successful load.
	 */
	private ArrayList<Group> allTrendsTeamListData = new ArrayList<Group>();

	
	/**
	 * Index of the last page that returned at least one group; an empty page leaves it unchanged,
	 * so the next paging request asks for the same page again.
	 */
	private int mMaxid = 0;
	/**
	 * Reaching the end of the list loads more only when this equals 1; otherwise a no-more toast
	 * is shown.
	 */
	private int mTrendNext = 0;

	View mFootView;
	
	int mViewType = 1;

	int mTagId = 0;
	
	public static void lauchSelf(Context context,int tid, String tag) {
		Intent intent = new Intent(context, GroupByTagActivity.class);
		intent.putExtra("tid", tid);
		intent.putExtra("tag", tag);
		context.startActivity(intent);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_group_tag_list);
		
		initView();
		initListView();
		
		getGroupList(true);
	}
	
	private void initView() {
		mTitleView = (TextView)findViewById(R.id.tvTitle);
		findViewById(R.id.ivBack).setOnClickListener(this);
		findViewById(R.id.tvCreateGroup).setOnClickListener(this);
		
		// Without extras the title keeps its layout text and mTagId stays 0.
		if(getIntent().getExtras() != null) {
			mTitleView.setText(getIntent().getExtras().getString("tag"));
			mTagId = getIntent().getExtras().getInt("tid");
		}
	}
	
	protected void showFooterView() {
		mFootView.findViewById(R.id.loading_progressbar).setVisibility(
				View.VISIBLE);
		mFootView.findViewById(R.id.laod_failed).setVisibility(View.GONE);
	}

	protected void dismissFooterView() {
		View progressbar = mFootView.findViewById(R.id.loading_progressbar);
		progressbar.setVisibility(View.GONE);
		mFootView.findViewById(R.id.laod_failed).setVisibility(View.GONE);
	}

	private void initListView() {
		mPtTrend = (PullToRefreshListView) findViewById(R.id.ptTopic);
		mPtTrend.setOnRefreshListener(mRecommendRefreshListener);
		mPtTrend.setOnLastItemVisibleListener(mTrendsVisibleListener);

		lvContainer = mPtTrend.getRefreshableView();
		// The footer is added before setAdapter, which ListView requires on older platform
		// versions.
		mFootView = LayoutInflater.from(this).inflate(R.layout.listview_footer_layout, null);
		lvContainer.addFooterView(mFootView);
		// The footer starts with both its spinner and its failure text hidden.
		dismissFooterView();
		
		mTrendsListAdapter = new GroupAdapter(this);
		lvContainer.setAdapter(mTrendsListAdapter);
		lvContainer.setOnItemClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.ivBack:
			finish();
			break;
		case R.id.tvCreateGroup:
			GroupCreateActivity.launchToCreate(this);
			break;
		}
	}
	
	PullToRefreshBase.OnRefreshListener mRecommendRefreshListener = new PullToRefreshBase.OnRefreshListener() {
		@Override
		public void onRefresh(PullToRefreshBase refreshView) {
			// getGroupList(true) requests page 0 regardless; resetting mMaxid keeps later paging
			// consistent with the refreshed list.
			mMaxid = 0;
			getGroupList(true);
		}
	};

	PullToRefreshBase.OnLastItemVisibleListener mTrendsVisibleListener = new PullToRefreshBase.OnLastItemVisibleListener() {
		@Override
		public void onLastItemVisible() {
			// Nothing happens while the list is empty.
			if (mTrendsListAdapter.getCount() > 0) {
				if (1 == mTrendNext) {
					getGroupList(false);
				} else {
					showToast("没有更多了");
					// Ends the refresh indicator even though no request is made.
					mPtTrend.onRefreshComplete();
				}
			}
		}
	};
	
	private void getGroupList(final boolean fresh) {
		// index is a page number: a refresh asks for page 0, paging for the page after the last one
		// that returned groups.
		final int index = fresh ? 0 : mMaxid + 1;
		ApiClient.getGroupByTag(this, mTagId, index, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException error, String msg) {
				LogUtils.d(msg);
				mPtTrend.onRefreshComplete();
				// Only the network-error text is shown as it is; any other failure message is
				// replaced by the generic load-error text.
				if (msg.equals(getResources().getString(R.string.net_error))) {
					showToast(msg);
				} else {
					showToast(getResources().getString(R.string.load_error));
				}
			}

			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				mPtTrend.onRefreshComplete();
				LogUtils.d("group by tag:" + arg0.result);
				ArrayList<Group> list = new ArrayList<Group>();
				try {
					JSONObject root = new JSONObject(arg0.result);
					String e = ApiClient.dealwithError(root);
					if (e != null) {
						showToast(e);
					} else {
						JSONArray array = root.getJSONArray("list");
						for (int i = 0; i < array.length(); i++) {
							Group groupTag = Group.getData(array.getJSONObject(i));
							list.add(groupTag);
						}
						// a refresh replaces the list instead of appending to it
						if (fresh) {
							allTrendsTeamListData.clear();
						}
						allTrendsTeamListData.addAll(list);
						// For example, if page 2 returns 5 groups, mMaxid becomes 2; if page 3
						// then returns none, mMaxid stays 2.
						if (list.size() > 0) {
							mMaxid = index;
						}
						mTrendsListAdapter.setData(allTrendsTeamListData, false);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// List positions include header rows, so the adapter index is position minus the header
		// count; any position past the adapter's items (the footer row) loads the next page.
		if (position - lvContainer.getHeaderViewsCount() < mTrendsListAdapter
				.getCount()
				&& position >= lvContainer.getHeaderViewsCount()) {
			Group teamInfo = (Group) mTrendsListAdapter
					.getItem(position - lvContainer.getHeaderViewsCount());
			GroupInfoDetailsActivity.lauchSelf(this, teamInfo.id);
		} else {
			getGroupList(false);
		}
	}
}
