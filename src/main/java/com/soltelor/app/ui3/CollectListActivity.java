/*
 * Shows a paged, pull-to-refresh list of topics in one of three modes chosen by an Intent extra:
 * favorites, friends' activity or one user's posts. The header and footer pull listeners pick the
 * ApiClient request that matches mType. Each parsed reply turns its "list" array into Topic
 * objects, stores the "next" flag, advances mPageIndex and hands the page to updateTopic, which
 * replaces or extends mTopicList. Failures, error replies, parse errors and successes of the list
 * requests all end in resetRefresh so the pull spinner stops. In posts mode a logged-in owner can
 * long-press a topic to delete it on the server and then from the list.
 */
package com.soltelor.app.ui3;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.soltelor.app.R;
import com.soltelor.app.bean.Topic;
import com.soltelor.app.bean.TopicsList;
import com.soltelor.app.ui.adapter.TopicNewAdapter;
import com.soltelor.app.ui.base.BaseActivity;
import com.soltelor.app.ui.base.soltelorApplication;
import com.soltelor.app.ui.view.PullToRefreshView;
import com.soltelor.app.utils.ApiClient;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.util.LogUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CollectListActivity extends BaseActivity {
	/**
	 * Open modes passed under OPEN_TYPE: 1 favorites, 2 friends' activity, 3 the posts of the user
	 * given under USERID.
	 */
	public static final int TYPE_FAVORITE = 1;
	public static final int TYPE_FRIENDS = TYPE_FAVORITE + 1;
	public static final int TYPE_MYTOPIC = TYPE_FRIENDS + 1;
	private static final String OPEN_TYPE = "TYPE";
	private static final String USERID = "USERID";
	private List<Topic> mTopicList = new ArrayList<Topic>();
	private TopicNewAdapter mTopicAdapter;// 话题列表适配器
	private ListView mListView;// 话题列表
	private int mType;// 1收藏 2好友 3我的
	private int mTopicNext = 0;// 话题列表
								// 返回的是否还有更多数据标志(0没有,1代表有还有)
	private int mPageIndex = 0;
	/**
	 * User whose posts are loaded in TYPE_MYTOPIC mode; it is 1 when the Intent carries no USERID
	 * extra.
	 */
	private int mUid;
	private com.soltelor.app.ui.view.PullToRefreshView mAllPullRefreshListView;// 话题下拉上拉列表

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_collect_list);
		ImageView back = (ImageView) findViewById(R.id.iv_back);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}

		});
		// A missing TYPE extra opens the favorites list.
		mType = getIntent().getIntExtra(OPEN_TYPE, TYPE_FAVORITE);
		if (mType == TYPE_MYTOPIC) {
			mUid = getIntent().getIntExtra(USERID, 1);
		}
		initView();
		bindData();
		mUid = getIntent().getIntExtra(USERID, 1);
		// Called after initView and bindData, once the listeners and the adapter are in place, to
		// start the first load.
		mAllPullRefreshListView.headerRefreshing();
	}

	/**
	 * The Context must be an Activity, because the cast for the slide transition throws
	 * ClassCastException otherwise. This form sends no USERID, so a posts list opened this way
	 * loads user 1.
	 */
	public static void launch(Context mContext, int type) {
		Intent i = new Intent();
		i.setClass(mContext, CollectListActivity.class);
		i.putExtra(OPEN_TYPE, type);
		mContext.startActivity(i);
		((Activity) mContext).overridePendingTransition(R.drawable.aishou_right_in, R.drawable.aishou_left_out);
	}

	public static void launch(Context mContext, int type, int userid) {
		Intent i = new Intent();
		i.setClass(mContext, CollectListActivity.class);
		i.putExtra(OPEN_TYPE, type);
		i.putExtra(USERID, userid);
		mContext.startActivity(i);
		((Activity) mContext).overridePendingTransition(R.drawable.aishou_right_in, R.drawable.aishou_left_out);
	}

	private void initView() {
		TextView title = (TextView) findViewById(R.id.title);
		// A type outside 1 to 3 keeps the layout's title and matches no case in either refresh
		// listener, so nothing loads.
		switch (mType) {
		case TYPE_FAVORITE:
			title.setText("我的收藏");
			break;
		case TYPE_FRIENDS:
			title.setText("好友动态");
			break;
		case TYPE_MYTOPIC:
			title.setText("我的帖子");
			break;
		}
		// 内容部分ListView
		mListView = (ListView) findViewById(R.id.allList);
		// ContextMenu给对应的ListView添加类别
		if (soltelorApplication.getInstance().isLogin() && mType == TYPE_MYTOPIC) {
			// Registered only for a logged-in user in posts mode. The delete entry, item id 0, is
			// added only for topics whose uid equals the account's uid, and onContextItemSelected
			// handles it.
			mListView.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {

				@Override
				public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
					AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
					int menuIndex = info.position;
					if (soltelorApplication.getInstance().getAccountBean().uid == mTopicList.get(menuIndex).uid) {
						menu.add(0, 0, 0, "删除话题");
					}
				}
			});
		}
		// 列表点击事件
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// 跳转到话题详细页面
				TopicAskDetailActivity.launch(CollectListActivity.this, mTopicList.get(position));
			}
		});
		// 内容部分上拉下拉刷新界面
		mAllPullRefreshListView = (PullToRefreshView) findViewById(R.id.allPullList);
		mAllPullRefreshListView.setOnFooterRefreshListener(new PullToRefreshView.OnFooterRefreshListener() {
			@Override
			public void onFooterRefresh(PullToRefreshView view) {
				// mTopicNext is set from the reply's "next" field. optInt gives 0 when that field
				// is missing, so paging then stops with the "no more" toast.
				if (1 == mTopicNext) {// 还有更多数据
					switch (mType) {
					case TYPE_FAVORITE:
						getFavoriteList(false);
						break;
					case TYPE_FRIENDS:
						getFriendsTopicList(false);
						break;
					case TYPE_MYTOPIC:
						getUserTopicList(mUid, false);
						break;
					default:
						break;
					}
				} else {
					showToast("没有更多了");
					resetRefresh();
				}
			}
		});
		mAllPullRefreshListView.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {
			@Override
			public void onHeaderRefresh(PullToRefreshView view) {
				// A pull from the top restarts paging. The request asks for index 0 and on success
				// mPageIndex becomes 1, so the next footer pull asks for index 1, then 2, and so
				// on.
				mPageIndex = 0;
				switch (mType) {
				case TYPE_FAVORITE:
					getFavoriteList(true);
					break;
				case TYPE_FRIENDS:
					getFriendsTopicList(true);
					break;
				case TYPE_MYTOPIC:
					getUserTopicList(mUid, true);
					break;
				default:
					break;
				}
			}
		});
	}

	private void bindData() {
		mTopicAdapter = new TopicNewAdapter(CollectListActivity.this);
		mListView.setAdapter(mTopicAdapter);
	}

	private void setEmptyView(String msg) {
		// 服务器端取数据出错情况设定
		findViewById(R.id.vgEmpty).setVisibility(View.VISIBLE);
		TextView tvError = ((TextView) findViewById(R.id.tvError));
		tvError.setText(msg);
	}

	private void resetRefresh() {
		// Both completion calls go through refreshUi. Each call has its own try block, so an
		// exception while finishing the header does not skip finishing the footer.
		refreshUi.post(new Runnable() {
			@Override
			public void run() {
				try {
					mAllPullRefreshListView.onHeaderRefreshComplete();
				} catch (Exception e) {
				}
				try {
					mAllPullRefreshListView.onFooterRefreshComplete();
				} catch (Exception e) {
				}
			}
		});
	}

	/**
	 * 我的收藏列表
	 * 
	 * @param pRefresh
	 */
	private void getFavoriteList(final boolean pRefresh) {
		// A refresh always asks for index 0. A footer load asks for mPageIndex, the number of
		// pages received since the last refresh.
		final int index = pRefresh ? 0 : mPageIndex;
		LogUtils.d("index:" + index);
		ApiClient.getFavoriteList(this, index, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException error, String msg) {
				// A failure message equal to the network-error string is shown as given. Any other
				// reason is replaced by the generic load-error text.
				if (msg.equals(getResources().getString(R.string.net_error))) {
					showToast(msg);
				} else {
					showToast(getResources().getString(R.string.load_error));
				}
				resetRefresh();
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				TopicsList topicslist = new TopicsList();
				LogUtils.d("favoritelist:" + responseInfo.result);
				try {
					JSONObject object = new JSONObject(responseInfo.result);
					String errMsg = ApiClient.dealwithError(object);
					// An error reply only shows the message and ends the spinner. The list, page
					// index and next flag stay unchanged.
					if (null != errMsg) {
						showToast(errMsg);
						resetRefresh();
					} else {
						// mPageIndex is advanced only after the whole array has been parsed. A
						// JSONException therefore leaves the index unchanged, and the same page is
						// asked for again.
						JSONArray jarray = object.optJSONArray("list");
						for (int i = 0; i < jarray.length(); i++) {
							JSONObject jobject = jarray.getJSONObject(i);
							Topic mTopic = Topic.getTopicData(jobject);
							topicslist.getTopicslist().add(mTopic);
						}
						mTopicNext = object.optInt("next");
						mPageIndex++;
						updateTopic(topicslist, pRefresh);
						resetRefresh();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					resetRefresh();
				}
			}

		});
	}

	/**
	 * 好友动态列表
	 * 
	 * @param pRefresh
	 */
	private void getFriendsTopicList(final boolean pRefresh) {
		// Same request, parsing and paging as getFavoriteList, but against the friends' activity
		// list. It shares mPageIndex and mTopicNext with the other loaders, and an activity only
		// calls the loader chosen by its mType.
		final int index = pRefresh ? 0 : mPageIndex;
		LogUtils.d("index:" + index);
		ApiClient.getFriendsTopicList(this, index, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException error, String msg) {
				if (msg.equals(getResources().getString(R.string.net_error))) {
					showToast(msg);
				} else {
					showToast(getResources().getString(R.string.load_error));
				}
				resetRefresh();
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				TopicsList topicslist = new TopicsList();
				LogUtils.d("favoritelist:" + responseInfo.result);
				try {
					JSONObject object = new JSONObject(responseInfo.result);
					String errMsg = ApiClient.dealwithError(object);
					if (null != errMsg) {
						showToast(errMsg);
						resetRefresh();
					} else {
						JSONArray jarray = object.optJSONArray("list");
						for (int i = 0; i < jarray.length(); i++) {
							JSONObject jobject = jarray.getJSONObject(i);
							Topic mTopic = Topic.getTopicData(jobject);
							topicslist.getTopicslist().add(mTopic);
						}
						mTopicNext = object.optInt("next");
						mPageIndex++;
						updateTopic(topicslist, pRefresh);
						resetRefresh();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					resetRefresh();
				}
			}

		});
	}

	/**
	 * 我的帖子列表
	 * 
	 * @param pRefresh
	 */
	private void getUserTopicList(int userid, final boolean pRefresh) {
		// Loads the posts of userid, which the listeners take from mUid. Paging and parsing are
		// the same as in getFavoriteList.
		final int index = pRefresh ? 0 : mPageIndex;
		LogUtils.d("index:" + index);
		ApiClient.getUserTipicList(this, userid, index, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException error, String msg) {
				LogUtils.d("fail:" + msg);
				if (msg.equals(getResources().getString(R.string.net_error))) {
					showToast(msg);
				} else {
					showToast(getResources().getString(R.string.load_error));
				}
				resetRefresh();
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				TopicsList topicslist = new TopicsList();
				LogUtils.d("userlist:" + responseInfo.result);
				try {
					JSONObject object = new JSONObject(responseInfo.result);
					String errMsg = ApiClient.dealwithError(object);
					if (null != errMsg) {
						showToast(errMsg);
						resetRefresh();
					} else {
						JSONArray jarray = object.optJSONArray("list");
						for (int i = 0; i < jarray.length(); i++) {
							JSONObject jobject = jarray.getJSONObject(i);
							Topic mTopic = Topic.getTopicData(jobject);
							topicslist.getTopicslist().add(mTopic);
						}
						mTopicNext = object.optInt("next");
						mPageIndex++;
						updateTopic(topicslist, pRefresh);
						resetRefresh();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					resetRefresh();
				}
			}

		});
	}

	/**
	 * 更新话题界面
	 * 
	 * @param topicslist
	 */
	private void updateTopic(TopicsList topicslist, boolean isRefresh) {
		// A refresh drops earlier pages before appending. A refresh that returns 3 topics leaves
		// exactly 3, while a footer load of 3 on top of 10 leaves 13.
		if (isRefresh) {
			mTopicList.clear();
		}
		mTopicList.addAll(topicslist.getTopicslist());
		mTopicAdapter.setData(mTopicList);
		mTopicAdapter.notifyDataSetChanged();
		// The empty view appears whenever the adapter has no rows after the update, with the same
		// text in every mode.
		if (mTopicAdapter.getCount() <= 0) {
			setEmptyView("暂未发表帖子");
		}
	}

	/**
	 * 长按时菜单处理函数
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// info.position is used directly as an index into mTopicList, so the adapter rows must
		// follow that list's order.
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		int menuIndex = info.position;
		// Item id 0 is the delete entry added by the context menu listener. Any other id only goes
		// on to the superclass.
		switch (item.getItemId()) {
		case 0:// 删除话题
			deleteTopic(mTopicList.get(menuIndex).id);
			break;
		}
		return super.onContextItemSelected(item);
	}

	/**
	 * 用户删除自己发表的话题
	 * 
	 * @param tid
	 */
	private void deleteTopic(final int tid) {
		// A failure here only shows a toast, and the local list stays as it was.
		ApiClient.deleteTopic(this, tid, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException error, String msg) {
				LogUtils.d("deleteTopic err:" + msg);
				if (msg.equals(getResources().getString(R.string.net_error))) {
					showToast(msg);
				} else {
					showToast(getResources().getString(R.string.load_error));
				}
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				LogUtils.d("deleteTopic:" + responseInfo.result);
				try {
					JSONObject object = new JSONObject(responseInfo.result);
					String errMsg = ApiClient.dealwithError(object);
					// After a successful reply only the first topic with the matching id is
					// removed. The success toast shows even if no local topic had that id.
					if (null == errMsg) {
						for (int i = 0; i < mTopicList.size(); i++) {
							if (mTopicList.get(i).id == tid) {
								mTopicList.remove(i);
								mTopicAdapter.notifyDataSetChanged();
								break;
							}
						}
						showToast("删除成功");
					} else {
						showToast(errMsg);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

		});
	}
}
