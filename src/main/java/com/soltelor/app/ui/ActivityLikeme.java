/*
 * Shows a paged list of LikeMeModel.LikeInfo entries fetched through ProtocollLikemeListGet, with
 * a pull-down that reloads the list and a pull-up that appends to it. The datas list is shared
 * with LikemeListAdapter, so getByNet changes it in place and then notifies the adapter. The next
 * value from the latest reply decides whether a footer pull sends another request. Tapping a row
 * converts its entry and opens TrendsDetailActivity.
 */
package com.soltelor.app.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.soltelor.app.R;
import com.soltelor.app.model.data.news.LikeMeModel;
import com.soltelor.app.model.protocol.ProtocollLikemeListGet;
import com.soltelor.app.ui.base.BaseActivity;
import com.soltelor.app.ui.base.soltelorApplication;
import com.soltelor.app.ui.view.PullToRefreshView;

import java.util.ArrayList;

public class ActivityLikeme extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
	private ImageView ivBack = null;
	private PullToRefreshView ptrLike = null;
	private ListView lvLike = null;
	/**
	 * The same list instance is handed to the adapter in onCreate, so it must be mutated in place
	 * and never reassigned.
	 */
	private ArrayList<LikeMeModel.LikeInfo> datas = new ArrayList<LikeMeModel.LikeInfo>();
	private LikemeListAdapter adapter = null;
	/**
	 * Copied from every non-null reply; while it is 0 a footer pull ends at once with a toast and
	 * makes no request.
	 */
	private int next = 0;
	
	/**
	 * Shown after a successful load that leaves datas empty, and hidden otherwise.
	 */
	RelativeLayout rllNothingTrendsContainer;
	
	public static void lauchSelf(Context context) {
		Intent intent = new Intent(context, ActivityLikeme.class);
		context.startActivity(intent);
	}
	
	/**
	 * FLAG_ACTIVITY_NEW_TASK lets this be started from a Context that is not an Activity.
	 */
	public static void LaunchNewTask(Context context) {
		Intent intent = new Intent(context, ActivityLikeme.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_likeme);
		
		ivBack = (ImageView) findViewById(R.id.iv_back);
		ivBack.setOnClickListener(this);
		rllNothingTrendsContainer=(RelativeLayout) findViewById(R.id.rll_nothing_trends);
		ptrLike = (PullToRefreshView) findViewById(R.id.ptr_likeme);
		ptrLike.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {

			@Override
			public void onHeaderRefresh(PullToRefreshView view) {
				// A header pull always passes true, so maxid stays 0 and the reply replaces the
				// list.
				getByNet(true);
			}
		});
		ptrLike.setOnFooterRefreshListener(new PullToRefreshView.OnFooterRefreshListener() {

			@Override
			public void onFooterRefresh(PullToRefreshView view) {
				if (next == 0) {
					hideHeaderAndFooter();
					showToast("没有更多了");
				} else {
					getByNet(false);
				}
			}
		});
		String nick = soltelorApplication.getInstance().getAccountBean().nickname;
		adapter = new LikemeListAdapter(this, datas, nick);
		lvLike = (ListView) findViewById(R.id.lv_likeme_container);
		lvLike.setAdapter(adapter);
		lvLike.setOnItemClickListener(this);
		// Starts in the header-refreshing state, which is how the first page is requested without
		// a user pull.
		ptrLike.headerRefreshing();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;

		default:
			break;
		}
	}

	/**
	 * Each complete call has its own try so an exception from one still lets the other run;
	 * exceptions are dropped.
	 */
	private void hideHeaderAndFooter() {
		try {
			ptrLike.onHeaderRefreshComplete();
		} catch (Exception e) {
		}
		try {
			ptrLike.onFooterRefreshComplete();
		} catch (Exception e) {
		}
	}
	
	/**
	 * For a footer load maxid is the id of the last loaded entry, e.g. if the last item has id 57
	 * then 57 is sent; a refresh, or an empty list, sends 0.
	 */
	private void getByNet(final boolean refresh) {
		int maxid = 0;
		if(!refresh && datas.size() > 0) {
			maxid  = datas.get(datas.size()-1).id;
		}
		ProtocollLikemeListGet.getLikemeList(getApplicationContext(), maxid, 300, refresh, new ProtocollLikemeListGet.ProtocollLikemeListener() {
			
			@Override
			public void onFinish(final LikeMeModel nm, final boolean isrefresh) {
				// List, next and the empty view are all changed inside one posted Runnable, so the
				// adapter never sees a half-updated list.
				refreshUi.post(new Runnable() {
					
					@Override
					public void run() {
						hideHeaderAndFooter();
						// A null model only stops the indicators; datas, next and the empty view
						// keep their previous state.
						if(nm != null) {
							// Uses the refresh flag handed back by the protocol, not the captured
							// refresh argument.
							if(isrefresh) {
								datas.clear();
							}
							next = nm.next;
							if(nm.list != null && nm.list.size() > 0) {
								datas.addAll(nm.list);
							}
							adapter.notifyDataSetChanged();
							// For example, a refresh whose reply has an empty list clears datas,
							// so the empty view becomes visible.
							if(datas.size()>0){
								rllNothingTrendsContainer.setVisibility(View.GONE);
							}else{
								rllNothingTrendsContainer.setVisibility(View.VISIBLE);
							}
						}
					}
				});

			}
			
			@Override
			public void onError(int errorCode, String errorMsg) {
				refreshUi.post(new Runnable() {
					
					@Override
					public void run() {
						hideHeaderAndFooter();
					}
				});
				// handleError runs directly in the callback, not inside the posted Runnable.
				handleError(errorCode, errorMsg);
			}
		});
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int pos, long arg3) {
		// pos is used directly as the adapter index, and the guard skips clicks while the adapter
		// is empty.
		if(adapter != null && adapter.getCount() > 0) {
			LikeMeModel.LikeInfo info = (LikeMeModel.LikeInfo) adapter.getItem(pos);
			TrendsDetailActivity.LaunchSelf(ActivityLikeme.this, info.toTrendsModel(getApplicationContext()));
		}
	}
}
