/*
 * Searches users by name and lists the results. A search starts from the search button or the
 * keyboard action: both store the text in keyWord and request the first page with maxid 0 and
 * isfresh true, which replaces the list. Pulling up the footer requests the next page, passing the
 * mUid of the last listed entry as maxid, and appends the results. friends is the same list the
 * adapter shows, and resetPtr ends both the header and the footer refresh state once a request
 * finishes.
 */
package com.soltelor.app.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.soltelor.app.R;
import com.soltelor.app.model.data.message.DataAttention_Fans;
import com.soltelor.app.model.protocol.ProtocolSearchAtNameListGet;
import com.soltelor.app.ui.base.BaseActivity;
import com.soltelor.app.ui.view.PullToRefreshView;

import java.io.Serializable;
import java.util.ArrayList;

public class ActivityInvietFriendsWeightloss extends BaseActivity
		implements View.OnClickListener, AdapterView.OnItemClickListener {
	/**
	 * The activity itself, passed to the list adapter.
	 */
	private Context mContext = null;
	private PullToRefreshView ptrContainer = null;
	private ListView mListView = null;
	private EditText mEditText = null;

	private ArrayList<DataAttention_Fans.FansSimpleInfo> friends = 
			new ArrayList<DataAttention_Fans.FansSimpleInfo>();
	private GroupMemberFriendInviteItemAdapter mAdapter = null;
 
	/**
	 * The last submitted search text, not the live text in the box. Paging keeps using it even
	 * after the box is edited, and the clear button empties it, after which a footer pull only
	 * shows a prompt.
	 */
	private String keyWord = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_invite_friend_to_weightloss);
		mContext = this;

		ImageView shareBtn = (ImageView) findViewById(R.id.aishou_id_share_btn);

		shareBtn.setOnClickListener(this);

		ImageView backImg = (ImageView) findViewById(R.id.iv_back);
		backImg.setOnClickListener(this);

		ImageView searchBen = (ImageView) findViewById(R.id.invite_friend_btn_search);
		searchBen.setOnClickListener(this);

		mEditText = (EditText) findViewById(R.id.invite_friend_et_content);

		ImageView clearView = (ImageView) findViewById(R.id.invite_friend_clear_search);
		clearView.setOnClickListener(this);

		ptrContainer = (PullToRefreshView) findViewById(R.id.ptr_invitefri_pull_refresh_list);
		ptrContainer.DisenablePullDown();
		// With no keyword the refresh is ended and a prompt is shown; with an empty list it is
		// just ended; otherwise the last entry's mUid becomes maxid.
		ptrContainer.setOnFooterRefreshListener(new PullToRefreshView.OnFooterRefreshListener() {

					@Override
					public void onFooterRefresh(PullToRefreshView view) {
						if (TextUtils.isEmpty(keyWord)) {
							resetPtr();
							showToast("请输入关键字");
						} else {
							if (friends.size() > 0) {
								int maxId = friends.get(friends.size() - 1).mUid;
								getDateFromNetSynvc(maxId, false);
							} else {
								resetPtr();
							}
						}
					}
				});
		mListView = (ListView) findViewById(R.id.lv_invitefri_container);
		// The adapter gets the same friends list, so changes to friends appear once
		// notifyDataSetChanged is called.
		mAdapter = new GroupMemberFriendInviteItemAdapter(mContext, refreshUi,
				friends);
		mListView.setAdapter(mAdapter);
		// Returning false leaves the action unconsumed, so default editor handling still runs
		// after the search starts.
		mEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				keyWord = mEditText.getText().toString();
				if (TextUtils.isEmpty(keyWord)) {
					showToast("请输入搜索关键词");
				} else {
					// Puts the header into its refreshing state even though pull-down is disabled;
					// resetPtr ends it when the response arrives.
					ptrContainer.headerRefreshing();
					getDateFromNetSynvc(0, true);
				}
				return false;
			}
		});
	}

	/**
	 * load activity
	 * 
	 * @param context
	 */
	public static void LaunchSelf(Context context) {
		Intent intent = new Intent();
		intent.setClass(context, ActivityInvietFriendsWeightloss.class);
		context.startActivity(intent);
 	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.invite_friend_btn_search:
			keyWord = mEditText.getText().toString();
			if (TextUtils.isEmpty(keyWord)) {
				showToast("请输入搜索关键词");
			} else {
				ptrContainer.headerRefreshing();
				getDateFromNetSynvc(0, true);
			}
			break;
		case R.id.invite_friend_clear_search:
			// Only the keyword and the text box are cleared; the current results stay listed.
			mEditText.setText("");
			keyWord = "";
			mEditText.requestFocus();
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

	}

	/**
	 * maxid 0 with isfresh true starts a new search; a nonzero maxid with isfresh false fetches
	 * the page after that uid.
	 */
	private void getDateFromNetSynvc(int maxid, boolean isfresh) {
		

	 ProtocolSearchAtNameListGet.searchByName(getApplicationContext(),
				keyWord, maxid, 300, new ProtocolSearchAtNameListGet.SearchByNameListGetListener() {

					@Override
					public void onFinish(final Serializable body) {
						refreshUi.post(new Runnable() {

							@Override
							public void run() {
								resetPtr();
								// A null body only ends the refresh state; otherwise it is cast to
								// DataAttention_Fans. A non-empty page replaces the list on a
								// fresh search and is appended otherwise, while an empty page
								// shows "not found" on a fresh search or "no more" when paging.
								if (body != null) {	
									DataAttention_Fans fans = (DataAttention_Fans)body ;
									if (fans.mFansList != null
											&& fans.mFansList.size() > 0) {
										if (isfresh) {
											friends.clear();
										}
										friends.addAll(fans.mFansList);
										mAdapter.notifyDataSetChanged();
									} else {
										if (isfresh) {
											Toast.makeText(getApplicationContext(), "未搜索到任何数据,换关键词试试?",
													Toast.LENGTH_SHORT).show();
										} else {
											showToast("没有更多了");
										}
									}
								}
							}
						});
					}
					@Override
					public void onError(int errorCode, String errorMsg) {
						// resetPtr posts its work to refreshUi, so it can be called straight from
						// this callback.
						resetPtr();
						handleError(errorCode, errorMsg);
					}
				});

	}

	/**
	 * Each completion call has its own try block, so an exception from one does not skip the
	 * other, and both exceptions are ignored.
	 */
	private void resetPtr() {
		refreshUi.post(new Runnable() {
			@Override
			public void run() {
				try {
					ptrContainer.onHeaderRefreshComplete();
				} catch (Exception e) {
				}
				try {
					ptrContainer.onFooterRefreshComplete();
				} catch (Exception e) {
				}
			}
		});
	}
}
