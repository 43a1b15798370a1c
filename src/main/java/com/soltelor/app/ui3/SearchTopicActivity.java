/*
 * Lets the user search topics by keyword and shows the results in a paged list with pull-down
 * refresh and pull-up load-more. The search button and a header pull call search(true), which
 * restarts paging. A footer pull calls search(false) only while the last response said another
 * page exists. searchTopic sends the request, and its callback parses the topics, merges them into
 * mTopicList through updateTopic and advances the paging state. mTopicList is shared with the
 * adapter and the item-click handler, and every path ends in resetAllRefresh so the pull
 * indicators stop.
 */
package com.soltelor.app.ui3;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.soltelor.app.R;
import com.soltelor.app.bean.Topic;
import com.soltelor.app.bean.TopicsList;
import com.soltelor.app.ui.adapter.TopicAdapter;
import com.soltelor.app.ui.base.BaseActivity;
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

public class SearchTopicActivity extends BaseActivity {
	private EditText mContentEdit;
	private ListView mSearchLv;
	private TopicAdapter mTopicAdapter;
	/**
	 * Last "next" flag from the server: 1 means another page can be loaded, and any other value,
	 * including 0 when the field is absent, ends paging.
	 */
	private int mTopicNext = 0;
	/**
	 * Page index sent with the next load-more request. It counts successful responses since the
	 * last fresh search, so after a fresh search and one load-more it is 2.
	 */
	private int mTopicPageIndex = 0;
	/**
	 * The adapter is given this same list object, so positions in the item-click handler index
	 * straight into it.
	 */
	private List<Topic> mTopicList = new ArrayList<Topic>();
	PullToRefreshView mAllPullRefreshListView;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_topic);
		mContentEdit=(EditText) findViewById(R.id.content);
		final ImageView mClearBtn = (ImageView) findViewById(R.id.clear);
		mClearBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mContentEdit.setText("");
			}
		});
		final TextView mSearchBtn = (TextView) findViewById(R.id.search);
		mSearchBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				search(true);
			}
		});
		initView();
		bindData();
	}

	/**
	 * The context must be an Activity, because it is cast to set the slide transition, and that
	 * call has to follow startActivity to apply to this launch.
	 */
	public static void launch(Context context) {
		Intent i = new Intent();
		i.setClass(context, SearchTopicActivity.class);
		context.startActivity(i);
		((Activity) context).overridePendingTransition(R.drawable.aishou_right_in,
				R.drawable.aishou_left_out);
	}

	private void initView() {
		mSearchLv = (ListView) findViewById(R.id.searchList);
		mAllPullRefreshListView = (PullToRefreshView) findViewById(R.id.searchPullList);
		mAllPullRefreshListView
				.setOnFooterRefreshListener(new PullToRefreshView.OnFooterRefreshListener() {
					@Override
					public void onFooterRefresh(PullToRefreshView view) {
						// Loads more only while the previous response set next to 1; otherwise the
						// footer is closed at once after the toast.
						if (1 == mTopicNext) {
							search(false);
						} else {
							showToast("没有更多了");
							resetAllRefresh();
						}
					}
				});
		mAllPullRefreshListView
				.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {
					@Override
					public void onHeaderRefresh(PullToRefreshView view) {
						search(true);
					}
				});
	}

	private void bindData() {
		mTopicAdapter = new TopicAdapter(this);
		mSearchLv.setAdapter(mTopicAdapter);
		mSearchLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				TopicAskDetailActivity.launch(SearchTopicActivity.this, mTopicList.get(position));
			}
		});
	}
	private void search(boolean pRefresh){
		String content=mContentEdit.getEditableText().toString();
		// An empty keyword sends no request and only stops whichever pull indicator triggered this
		// call.
		if(TextUtils.isEmpty(content)){
			showToast("请输入关键字");
			resetAllRefresh();
		}else{
			// only a fresh search restarts paging; loading more continues from the current page
			if(pRefresh){
				mTopicPageIndex = 0;
				mTopicNext = 0;
			}
			searchTopic(content, pRefresh);
		}
		
	}
	/**
	 * Posts through the refreshUi handler so the indicators are closed on the UI thread. Each
	 * completion call has its own try, so a failure in the header call still lets the footer
	 * close.
	 */
	private void resetAllRefresh() {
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
	 * On refresh the old results are dropped before appending. The empty-result toast checks the
	 * merged list, so it shows only when there is nothing at all to display, not when a load-more
	 * page adds nothing.
	 */
	private void updateTopic(TopicsList list, boolean pRefresh) {
		if (pRefresh) {
			mTopicList.clear();
		}
		mTopicList.addAll(list.getTopicslist());
		if (mTopicList.size() <= 0) {
			showToast("搜索结果为空");
		}
		mTopicAdapter.setData(mTopicList);
		mTopicAdapter.notifyDataSetChanged();

	}
	private void searchTopic(String content, final boolean pRefresh) {
		// A fresh search always asks for page 0, whatever mTopicPageIndex holds.
		int index=mTopicPageIndex;
		if(pRefresh){
			index=0;
		}
		ApiClient.searchTopic(this, index, content, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException error, String msg) {
				// Shows the network error message unchanged when it matches that resource text,
				// and a generic load error otherwise.
				if (msg.equals(getResources().getString(R.string.net_error))) {
					showToast(msg);
				} else {
					showToast(getResources().getString(R.string.load_error));
				}
				resetAllRefresh();
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				TopicsList list = new TopicsList();
				LogUtils.d("searchlist:" + responseInfo.result);
				try {
					JSONObject json = new JSONObject(responseInfo.result);
					// A non-null result means the server reported an error, and the list and
					// paging state are left as they were.
					String errorMsg = ApiClient.dealwithError(json);
					if (errorMsg != null) {
						showToast(errorMsg);
						resetAllRefresh();
					} else {
						JSONArray jsonarray = json.optJSONArray("list");
						for (int i = 0; i < jsonarray.length(); i++) {
							JSONObject subObj = jsonarray.getJSONObject(i);
							Topic topic = Topic.getTopicData(subObj);
							list.getTopicslist().add(topic);
						}
						// optInt yields 0 when "next" is missing, which stops further load-more.
						int next = json.optInt("next");
						// Paging state changes only after the merge, so a failed or error response
						// leaves the next load-more on the same page.
						updateTopic(list, pRefresh);
						mTopicNext = next;
						mTopicPageIndex++;
						resetAllRefresh();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					showToast(getResources().getString(R.string.load_error));
					resetAllRefresh();
				}
			}

		});
	}
}
