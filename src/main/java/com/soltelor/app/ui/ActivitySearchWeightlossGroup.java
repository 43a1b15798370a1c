/*
 * Searches weight-loss groups by keyword and shows them in a pull-to-refresh list, 20 per page.
 * The search button calls headerRefreshing on the pull view. A header pull copies the field's text
 * into keyWord and loads page 0. A footer pull asks for the page after groupIndex, but only while
 * hasNext says the server reported more. Each result's list changes are posted through refreshUi,
 * then resetRefresh ends both pull indicators, and tapping a row opens that group's info screen.
 */
package com.soltelor.app.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;

import com.soltelor.app.R;
import com.soltelor.app.model.data.weightloss.GroupInfoModeol;
import com.soltelor.app.model.protocol.ProtocolGroupListSearch;
import com.soltelor.app.config.Staticstics;
import com.soltelor.app.ui.base.BaseActivity;
import com.soltelor.app.ui.view.PullToRefreshView;

import java.util.ArrayList;

public class ActivitySearchWeightlossGroup extends BaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener {

	private ListView mListView = null;
	private EditText mEditText = null;
	private PullToRefreshView groupPtr = null;
	private GroupListAdapter groupAdapter = null;
	/**
	 * The adapter was built on this same list, so it is changed in place and followed by
	 * notifyDataSetChanged rather than replaced.
	 */
	private ArrayList<GroupInfoModeol> groups = new ArrayList<GroupInfoModeol>();
	/**
	 * Set only by the header listener and emptied by the clear icon, so footer paging keeps the
	 * keyword of the last search even if the field has been edited since.
	 */
	private String keyWord = "";
	/**
	 * Index of the last page appended; 0 after any refresh.
	 */
	private int groupIndex = 0;
	/**
	 * 1 when the last response said more pages exist, else 0; the header listener resets it to 0,
	 * so a footer pull during a refresh is refused.
	 */
	private int hasNext = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_search_weightloss_group);

		ImageButton shareBtn = (ImageButton) findViewById(R.id.aishou_id_share_btn);
		shareBtn.setOnClickListener(this);

		Button searchBen = (Button) findViewById(R.id.weightloss_group_btn_search);
		searchBen.setOnClickListener(this);
		mEditText = (EditText) findViewById(R.id.weightloss_group_et_content);

		ImageView clearView = (ImageView) findViewById(R.id.weightloss_group_clear_search);
		clearView.setOnClickListener(this);

		groupPtr = (PullToRefreshView) findViewById(R.id.ptr_weightloss_group_pull_refresh_list);
		groupAdapter = new GroupListAdapter(groups, this);
		mListView = (ListView) findViewById(R.id.lv_weightloss_group_container);
		mListView.setAdapter(groupAdapter);
		mListView.setOnItemClickListener(this);

		groupPtr.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {
			@Override
			public void onHeaderRefresh(PullToRefreshView view) {
				hasNext = 0;
				keyWord = mEditText.getText().toString();
				searchGroups(true);
			}
		});
		groupPtr.setOnFooterRefreshListener(new PullToRefreshView.OnFooterRefreshListener() {
			@Override
			public void onFooterRefresh(PullToRefreshView view) {
				if (TextUtils.isEmpty(keyWord)) {
					showToast("对不起!关键字不能为空!");
					resetRefresh();
					return;
				}
				if (hasNext == 0) {
					showToast("没有更多了!");
					resetRefresh();
					return;
				}
				searchGroups(false);
			}
		});

	}

	public static void LaunchSelf(Context context) {
		Intent intent = new Intent();
		intent.setClass(context, ActivitySearchWeightlossGroup.class);
		context.startActivity(intent);
	}

	private void searchGroups(boolean refresh) {
		// Example: after pages 0 and 1 have loaded, groupIndex is 1 and a footer pull asks for
		// page 2 with size 20; a refresh always asks for page 0.
		int i = refresh ? 0 : groupIndex + 1;
		ProtocolGroupListSearch.searchGroupList(getApplicationContext(), i, 20,
				keyWord, refresh, new ProtocolGroupListSearch.GroupListSearchListener() {
					@Override
					public void onFinish(final ArrayList<GroupInfoModeol> gms,
							final int index, final boolean next, final boolean isRefresh) {
						refreshUi.post(new Runnable() {

							@Override
							public void run() {
								// Updated even when the page comes back empty, so an empty page
								// with next false stops further footer loads.
								hasNext = next ? 1 : 0;
								// An empty or null page result leaves the list and groupIndex
								// unchanged, so the next footer pull asks for the same page again.
								// An empty or null refresh result empties the list.
								if(gms != null && gms.size() > 0){
									// The page index reported by the response is kept, but a
									// refresh overrides it with 0 and clears the list before
									// appending, so the list then holds only the new first page.
									groupIndex = index;
									if (isRefresh) {
										groupIndex = 0;
										groups.clear();
									}
									Staticstics.togetherSearchTeamHas(getApplicationContext());
									groups.addAll(gms);
									groupAdapter.notifyDataSetChanged();
								}else{
									if (isRefresh) {
										groupIndex = 0;
										groups.clear();
										groupAdapter.notifyDataSetChanged();
									}
									Staticstics.togetherSearchTeamHasNo(getApplicationContext());
								}
							}
						});
						// Called outside the runnable, but resetRefresh also posts through
						// refreshUi, so the indicators close after the list update posted above.
						resetRefresh();
					}

					@Override
					public void onError(int errorCode, String errorMsg) {
						// The error path leaves the list, groupIndex and hasNext as they were.
						handleError(errorCode, errorMsg);
						resetRefresh();
					}
				});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.weightloss_group_btn_search:
			// The check uses trimmed text, while the header listener stores the field's untrimmed
			// text.
			if(TextUtils.isEmpty(mEditText.getText().toString().trim())){
				showToast("对不起!关键字不能为空!");
			}else{
				// keyWord is not set here; it is copied from the field in the header refresh
				// listener.
				groupPtr.headerRefreshing();
				Staticstics.togetherSearchTeamEvent(getApplicationContext());
			}
			break;
		case R.id.weightloss_group_clear_search:
			// Emptying keyWord makes later footer pulls show the empty-keyword toast; the shown
			// results stay in the list.
			mEditText.setText("");
			keyWord = "";
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Rows are opened only when the adapter returns an item for the position.
		if (groupAdapter.getItem(position) != null) {
			GroupInfoModeol gm = (GroupInfoModeol) groupAdapter
					.getItem(position);
			ActivityViewGroupInfo.lauchSelf(this, gm, gm.id);
			Staticstics.togetherViewSearchTeam(getApplicationContext());
		}
	}

	private void resetRefresh() {
		refreshUi.post(new Runnable() {
			@Override
			public void run() {
				// Each completion call has its own try so an exception from one does not skip the
				// other; both are called because a load may have started from either end, and
				// exceptions are discarded.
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
}
