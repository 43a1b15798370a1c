/*
 * Shows a paged list of trend posts that mention the current user, fetched with
 * ApiClient.getAtTrendList and drawn by TrendsListAttMeAdapter from a LinkedList that both objects
 * share. A pull-down, the reload button or the first load asks from start id 0 and replaces the
 * rows. A pull-up asks from the last row's maxid and appends the result. Every request, whether it
 * succeeds or fails, ends in FreshComplete, which posts to refreshUi to close both refresh
 * indicators, notify the adapter and dismiss the loading dialog. Tapping a row opens
 * TrendsDetail3Activity with that row's model.
 */
package com.soltelor.app.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.soltelor.app.R;
import com.soltelor.app.model.data.trends.TrendsModel;
import com.soltelor.app.ui.base.BaseActivity;
import com.soltelor.app.ui.view.PullToRefreshView;
import com.soltelor.app.ui3.TrendsDetail3Activity;
import com.soltelor.app.utils.ApiClient;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.util.LogUtils;

import java.util.ArrayList;
import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageNoticeAttMe extends BaseActivity implements AdapterView.OnItemClickListener,View.OnClickListener  {

	private Context mContext = null;
	
	/**
	 * The adapter holds this same list instance, so rows change by mutating it and then calling
	 * notifyDataSetChanged. Assigning a new list here would leave the adapter showing the old one.
	 */
	private LinkedList<TrendsModel> mTrendsListData = null;
	private TextView mTrendsTitle = null;
	
	private PullToRefreshView mPullRefreshListView = null;
	private TrendsListAttMeAdapter mTrendsListAdapter = null;
	private ListView lvContainer = null;
	/**
	 * Taken from the "next" field of each non-empty page. A value of 0 makes the next pull-up show
	 * a toast.
	 */
	private int hasNext = 0;//是否有搞来更多的文章
	private RelativeLayout freshBtnLayout = null;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		setContentView(R.layout.activity_message_notice_trends);
		

		mTrendsTitle = (TextView) findViewById(R.id.msg_notice_trends_title_textview);
		mTrendsTitle.setText("提到我的");
		
		mPullRefreshListView = (PullToRefreshView) findViewById(R.id.msg_notice_trends_pull_refresh_list);
		mPullRefreshListView.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {

			@Override
			public void onHeaderRefresh(PullToRefreshView view) {
				// fresh is true here, so the start id is 0 and a non-empty reply replaces every
				// row instead of appending.
				GetTrendsList(true);
			}
		});
		mPullRefreshListView.setOnFooterRefreshListener(new PullToRefreshView.OnFooterRefreshListener() {

			@Override
			public void onFooterRefresh(PullToRefreshView view) {
				// The toast only informs the user. GetTrendsList below is still called with the
				// last row's maxid.
				if (hasNext == 0){
					refreshUi.post(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(mContext, "没有更多了", Toast.LENGTH_SHORT).show();
						}
					});
				}
				GetTrendsList(false);
			}
		});
		
		
		mTrendsListData = new LinkedList<TrendsModel>();
		mTrendsListAdapter = new TrendsListAttMeAdapter(mContext,refreshUi,mTrendsListData);
		
		lvContainer = (ListView) findViewById(R.id.msg_notice_trends_trends_container);
		lvContainer.setAdapter(mTrendsListAdapter);
		lvContainer.setOnItemClickListener(this);
		
		freshBtnLayout = (RelativeLayout) findViewById(R.id.reload_field);
		Button realodBtn = (Button)findViewById(R.id.realod_btn);
		realodBtn.setOnClickListener(this);
		findViewById(R.id.iv_back).setOnClickListener(this);
		
		// The dialog shown here is dismissed only by FreshComplete, which runs on both the success
		// path and the failure path of the request below.
		showLoadingDialog();
		GetTrendsList(true);
	}
	
	public static void LaunchSelf(Context context) {
		Intent intent = new Intent();
		intent.setClass(context, MessageNoticeAttMe.class);
		context.startActivity(intent);
	}
	
	/**
	 * FLAG_ACTIVITY_NEW_TASK lets this launch work from a Context that is not an Activity, which
	 * Android requires for such callers.
	 */
	public static void LaunchNewTask(Context context) {
		Intent intent = new Intent();
		intent.setClass(context, MessageNoticeAttMe.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}



	@Override
	public void onClick(View v) {
		// The reload button does the same full refresh as a pull-down.
		if (v.getId() == R.id.realod_btn){
			GetTrendsList(true);
		}
		if(v.getId() == R.id.iv_back){
			finish();
		}

	}


	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,	long id) {
		
		// The row's model goes to the detail screen as is, without copying or rewriting any field.
		TrendsModel model = (TrendsModel) mTrendsListAdapter.getItem(position);
		
		TrendsDetail3Activity.LaunchSelf(this, model);
	}
	
	/**
	 * Works out the paging cursor and then fetches. For example, if the last row has maxid 57, a
	 * pull-up sends startId 57, while a fresh load always sends 0.
	 */
	private void GetTrendsList(final boolean fresh){
		freshBtnLayout.setVisibility(View.GONE);
		int startId = 0;
		if (mTrendsListData.size() > 0 && fresh == false){
			startId = mTrendsListData.get(mTrendsListData.size()-1).maxid;
		}
		
		ApiClient.getAtTrendList(mContext, startId, new RequestCallBack<String>(){
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				// Called before parsing, so the indicators and dialog still close if the JSON is
				// bad or reports an error.
				FreshComplete();
				LogUtils.d("all trends:"+responseInfo.result);
				
				ArrayList<TrendsModel> list = new ArrayList<TrendsModel>();
				JSONObject json;
				try {
					json = new JSONObject(responseInfo.result);
					
					// A non-null result is an error message for the user. In that case the list
					// and hasNext stay as they were.
					String code = ApiClient.dealwithError(json);
					if (code != null){
						showToast(code);
					} else {
						// Rows are parsed into a temporary list first, so a JSONException partway
						// through leaves the visible rows untouched.
						JSONArray jarray = json.getJSONArray("list");
						for (int i = 0; i < jarray.length(); i++){
							
							TrendsModel trend = TrendsModel.getTrendsData(jarray.getJSONObject(i));
							list.add(trend);
						}
						
						// Only a non-empty page changes state: it clears the rows on a fresh load,
						// updates hasNext and appends. An empty page keeps the old rows and the
						// old hasNext.
						if (list.size() > 0){
							if (fresh){
								mTrendsListData.clear();
							}
							
							hasNext = json.getInt("next");
							
		
							mTrendsListData.addAll(list);
							mTrendsListAdapter.notifyDataSetChanged();
							
							if (mTrendsListData.size() != 0) {
								freshBtnLayout.setVisibility(View.GONE);
							} else {
								Toast.makeText(mContext,"没有数据",Toast.LENGTH_SHORT).show();
								freshBtnLayout.setVisibility(View.VISIBLE);
							}
						}
					}
					
				} catch (JSONException e) {
					// Any JSONException, including a missing "list" or "next" key, is only
					// printed. The user sees no message.
					e.printStackTrace();
				}
			}
			@Override
			public void onFailure(HttpException error, String strMsg) {
				FreshComplete();
				// The failure text is shown as is only when it equals the net_error string. Any
				// other failure shows the generic load_error string instead.
				if (strMsg.equals(getResources().getString(R.string.net_error))) {
					showToast(strMsg);
				} else {
					showToast(getResources().getString(R.string.load_error));
				}
			}
		});
	}

	/**
	 * Each complete call sits in its own try, so an exception from one does not stop the other or
	 * the adapter refresh and dialog dismissal.
	 */
	private void FreshComplete(){
		refreshUi.post(new Runnable() {
			@Override
			public void run() {
				try {
					mPullRefreshListView.onHeaderRefreshComplete();
				} catch (Exception e) {
				}
				try {
					mPullRefreshListView.onFooterRefreshComplete();
				} catch (Exception e) {
				}
				mTrendsListAdapter.notifyDataSetChanged();
				dismissLoadingDialog();
			}
		});
	}
}
