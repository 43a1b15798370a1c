/*
 * Lists groups page by page in a pull-to-refresh list. A header pull reloads page 0 and replaces
 * the list; a footer pull fetches the next page only while the server reports more. Tapping a row
 * opens that group's info, and other controls open search or group creation. The page also listens
 * for the join-success broadcast sent at the end of group creation and closes itself when it
 * arrives.
 */
package com.soltelor.app.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.soltelor.app.R;
import com.soltelor.app.model.data.weightloss.GroupInfoModeol;
import com.soltelor.app.model.protocol.ProtocolGroupListGet;
import com.soltelor.app.config.Staticstics;
import com.soltelor.app.ui.base.BaseActivity;
import com.soltelor.app.ui.view.PullToRefreshView;

import java.util.ArrayList;

/**
 * 小组广场页面
 */
public class ActivityGroupSquare extends BaseActivity implements View.OnClickListener,AdapterView.OnItemClickListener{

	private final String Tag = ActivityGroupSquare.class.getSimpleName();
	private Context mContext = null;
	
	private ListView mListView = null;
	private PullToRefreshView groupPtr = null;
	
	private ArrayList<GroupInfoModeol> groups = new ArrayList<GroupInfoModeol>();
	/**
	 * Index of the last page merged into groups; the next footer load asks for groupIndex + 1.
	 */
	private int groupIndex = 0;
	/**
	 * 1 when the last response said more pages exist, otherwise 0. The footer pull checks this
	 * before loading.
	 */
	private int hasNext = 0;
	private GroupListAdapter groupAdapter = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_group_square);
		mContext = this;
		
		ImageButton imgBtn = (ImageButton)this.findViewById(R.id.group_square_search_btn);
		imgBtn.setOnClickListener(this);
		LinearLayout createGroupField = (LinearLayout)this.findViewById(R.id.group_square_create_group_field);
		createGroupField.setOnClickListener(this);
		
		groupPtr = (PullToRefreshView)this.findViewById(R.id.group_sqquare_group_pull_refresh_list);
		groupPtr.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {
			
			@Override
			public void onHeaderRefresh(PullToRefreshView view) {
				loadGroupList(true);
			}
		});
		
		groupPtr.setOnFooterRefreshListener(new PullToRefreshView.OnFooterRefreshListener() {
			
			@Override
			public void onFooterRefresh(PullToRefreshView view) {
				if (1 == hasNext) {
					loadGroupList(false);
				} else {
					showToast("没有更多了");
					resetRefresh();
				}
			}
		});
		mListView = (ListView)this.findViewById(R.id.group_sqquare_group_listview);
		groupAdapter = new GroupListAdapter(groups, this);
		mListView.setAdapter(groupAdapter);
		mListView.setOnItemClickListener(this);
		// On a fresh page the receiver is not yet registered, so this unregister throws and the
		// catch ignores it.
		try {
			unregisterReceiver(receiver);
		} catch (Exception e) {
		}
		try {
			IntentFilter filter = new IntentFilter(
					"SolteLor_Broadcast_Action_Join_In_Weightloss_Group_Success");
			registerReceiver(receiver, filter);
		} catch (Exception e) {
		}
		loadGroupDatas();
	}
	
	public static void LaunchSelf(Context context) {
		Intent intent = new Intent();
		intent.setClass(context, ActivityGroupSquare.class);
		context.startActivity(intent);
	}
	
	private void loadGroupDatas() {
		groupPtr.headerRefreshing();
	}
	
	/**
	 * Finishes this page on the join-success broadcast, which the last creation step sends when
	 * moving to the main tab or going back.
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context,
				Intent intent) {
			finish();
		}

	};
	@Override
	public void finish() {
		// Unregistering here stops the receiver as soon as the page closes, including by the broadcast
		// above; onDestroy covers a page destroyed without finish. The catch absorbs a second unregister.
		try {
			unregisterReceiver(receiver);
		} catch (Exception e) {
		}
		super.finish();
	};

	@Override
	protected void onDestroy() {
		try {
			unregisterReceiver(receiver);
		} catch (Exception e) {
		}
		super.onDestroy();
	}
	
	private void loadGroupList(boolean isRefresh) {
		// Example: after the first page groupIndex is 0, so a footer pull requests page 1 with 20
		// rows, while a header pull always requests page 0.
		int i = isRefresh?0:groupIndex+1;
		ProtocolGroupListGet.getGroupList(getApplicationContext(), i, 20, isRefresh, new ProtocolGroupListGet.GroupListGetListener() {
			
			@Override
			public void onFinish(ArrayList<GroupInfoModeol> gms, int groupIndex,
					boolean hasNext, boolean isRefresh) {

				// The callback's parameters shadow the fields, which is why the runnable uses the
				// ActivityGroupSquare.this qualifiers.
				refreshUi.post(new Runnable() {
					
					@Override
					public void run() {
						ActivityGroupSquare.this.hasNext = hasNext?1:0;
						// An empty or null page changes only hasNext. The list and groupIndex stay
						// as they are, so a refresh that returns nothing keeps the old rows.
						if (gms != null && gms.size() > 0) {
							ActivityGroupSquare.this.groupIndex = groupIndex;
							// On refresh, the old rows are cleared only once new ones have
							// arrived, and the index is reset to 0 whatever the server returned.
							if (isRefresh) {
								ActivityGroupSquare.this.groupIndex = 0;
								groups.clear();
							}
							groups.addAll(gms);
							groupAdapter.notifyDataSetChanged();
						}
					}
				});
				// Called on both success and error, so the pull view always leaves its refreshing
				// state.
				resetRefresh();
			}
			
			@Override
			public void onError(int errorCode, String errorMsg) {
				handleError(errorCode, errorMsg);
				resetRefresh();
			}
		});
	}
	
	/**
	 * Ends both the header and the footer refresh, whichever one started. Errors from either call
	 * are ignored so that the second call still runs.
	 */
	private void resetRefresh() {
		refreshUi.post(new Runnable() {
			public void run() {
				try {
					groupPtr.onHeaderRefreshComplete();
				} catch (Exception e) {
				}
				try {
					groupPtr.onFooterRefreshComplete();
				} catch (Exception e) {
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.group_square_search_btn:
			ActivitySearchWeightlossGroup.LaunchSelf(mContext);
			Staticstics.togetherSearchTeam(getApplicationContext());
			break;
		case R.id.group_square_create_group_field:
			ActivityGroupCreateStep_1.LaunchSelf(mContext);
		default:
			break;
		}
		
	}
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Rows without an item are ignored. Otherwise both the group and its id are passed to the
		// info screen.
		if (groupAdapter.getItem(position) != null) {
			GroupInfoModeol gm = (GroupInfoModeol)groupAdapter.getItem(position);
			ActivityViewGroupInfo.lauchSelf(this,gm, gm.id);
			Staticstics.togetherViewTeam(getApplicationContext());
		}
		
	}
	
}
