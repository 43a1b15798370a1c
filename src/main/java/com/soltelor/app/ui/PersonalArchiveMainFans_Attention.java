/*
 * Shows a paged list of either a user's fans or the users they follow: the "type" extra "0" picks
 * fans, any other value picks the follow list, and the "uid" extra picks the user. Pulling down
 * reloads from start id 0 and replaces the rows. Pulling up asks for the page after the last row's
 * id, unless the last response said there is no next page. Both network listeners only send
 * messages to MyHandler. MyHandler stops both refresh indicators for every message and, for a
 * success message, merges the body into mListData and updates mHasNext.
 */
package com.soltelor.app.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.soltelor.app.R;
import com.soltelor.app.config.HConst;
import com.soltelor.app.model.data.message.DataAttention_Fans;
import com.soltelor.app.model.protocol.ProtocolAttentionListGet;
import com.soltelor.app.model.protocol.ProtocolFansListGet;
import com.soltelor.app.ui.base.BaseActivity;
import com.soltelor.app.ui.view.PullToRefreshView;

import java.io.Serializable;
import java.util.LinkedList;

public class PersonalArchiveMainFans_Attention extends BaseActivity implements AdapterView.OnItemClickListener{
	private final String Tag = PersonalArchiveMainFans_Attention.class.getSimpleName();
	private Context mContext = null;
	private PullToRefreshView  mPullRefreshListView= null;
	private ListView mListView = null;
	private LinkedList<DataAttention_Fans.FansSimpleInfo> mListData = null;
	private MessageItemAdapter mAdapter = null;
	private Handler mHandler = null;
	/**
	 * True for the fans list and false for the follow list; set once in onCreate from the "type"
	 * extra.
	 */
	private boolean mFansTag = true;
	/**
	 * Next-page flag copied from the last successful response, where 0 means no further page. It
	 * starts at 0, so a pull-up before the first response arrives is treated as "no more".
	 */
	private int mHasNext = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_personal_archive_main_fans);
		mContext = this;
		mHandler = new MyHandler();
		String type = this.getIntent().getStringExtra("type");
		if(!type.equals("0")){
			mFansTag = false;
		}
		mPullRefreshListView = (PullToRefreshView) findViewById(R.id.archive_fans_pull_refresh_list);
		mPullRefreshListView.setOnFooterRefreshListener(new PullToRefreshView.OnFooterRefreshListener()
		{
			public void onFooterRefresh(PullToRefreshView view) {
				
				// No request goes out here, so an empty message is sent only to make the handler
				// stop both refresh indicators.
				if(mHasNext == 0){
					Toast.makeText(mContext, "没有更多了", Toast.LENGTH_SHORT).show();
					Message msg = mHandler.obtainMessage();
					msg.sendToTarget();
				}
				else{
					int startid = 0;
					// The next page starts at the mId of the last row. With an empty list startid
					// stays 0, the same start a full reload uses.
					if (mListData.size() > 0) {
						DataAttention_Fans.FansSimpleInfo bodyInfo = mListData.get(mListData.size() - 1);
						startid = bodyInfo.mId;
					}
					// 获取信息更新
					GetAttentionList(startid, false);
				}
			}
		});
		mPullRefreshListView.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {
			public void onHeaderRefresh(PullToRefreshView view) {
				GetAttentionList(0,true);
			}
		});
		mListData = new LinkedList<DataAttention_Fans.FansSimpleInfo>();
		mAdapter = new MessageItemAdapter(mContext,mHandler, mListData);
		mListView = (ListView) findViewById(R.id.archive_fans_listview_container);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(this);
		// The first load passes fresh=false, which is harmless because the list is still empty.
		GetAttentionList(0, false);
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		
	}
	/**
	 * 获取关注或粉丝列表信息
	 */
	private void GetAttentionList(int startid, boolean fresh) {
		// The user id is re-read from the "uid" extra on every request and defaults to 0 when
		// absent.
		int uid = this.getIntent().getIntExtra("uid", 0);
		// Both branches ask for 20 items from startid and pass fresh to the protocol; the listener
		// gets it back and forwards it in the message.
		if(!mFansTag){
			//关注列表
			ProtocolAttentionListGet.ActionGetAttentionList(mContext, uid,
					startid, 20, -1, fresh, new ProtocolAttentionListGet.AttentionListGetListener() {

						@Override
						public void onFinish(Serializable body, boolean fresh) {
							if (mHandler != null) {
								Message msg = mHandler.obtainMessage();
								msg.what = HConst.falg_what_net_work_response_ok;
								// The body and the fresh flag travel in the message Bundle, so the
								// list is changed only in handleMessage, on the thread that
								// created the handler in onCreate.
								msg.getData().putSerializable("body", body);
								msg.getData().putBoolean("fresh", fresh);
								msg.sendToTarget();
							}
						}

						@Override
						public void onError(int errorCode, String errorMsg) {
							// After handleError, a message without the success code is sent so the
							// handler still ends the refresh animations.
							handleError(errorCode, errorMsg);
							if (mHandler != null) {
								Message msg = mHandler.obtainMessage();
								msg.sendToTarget();
							}
						}
					});
		}
		else{
			//粉丝列表
			ProtocolFansListGet.ActionGetFansList(mContext, uid,
					startid, 20, fresh, new ProtocolFansListGet.FansListGetListener() {

						@Override
						public void onFinish(Serializable body, boolean fresh) {
							Message msg = mHandler.obtainMessage();
							msg.what = HConst.falg_what_net_work_response_ok;
							msg.getData().putSerializable("body", body);
							msg.getData().putBoolean("fresh", fresh);
							msg.sendToTarget();
						}

						@Override
						public void onError(int errorCode, String errorMsg) {
							handleError(errorCode, errorMsg);
							Message msg = mHandler.obtainMessage();
							msg.sendToTarget();
						}
					});
		}
	}
	@SuppressLint("HandlerLeak")
	private class MyHandler extends Handler
	{
		@Override
		public void handleMessage(Message msg) {
			try {
				// This runs for every message (success, error or "no more"). Each call is in its
				// own try so that a failure in one still lets the other run.
				mPullRefreshListView.onHeaderRefreshComplete();
			} catch (Exception excep) {
				
			}
			try {
				mPullRefreshListView.onFooterRefreshComplete();
			} catch (Exception excep) {
				
			}
            switch (msg.what) {
                case HConst.falg_what_net_work_response_ok:
                {
                	DataAttention_Fans attList = (DataAttention_Fans) msg.getData()
        					.getSerializable("body");
        			boolean resh = msg.getData().getBoolean("fresh");
        			// A header pull (fresh true) drops old rows so the first page replaces them,
        			// and a footer load appends. Example: 20 rows plus a footer page of 20 with
        			// mNext non-zero gives 40 rows, and the next pull-up starts from the 40th
        			// row's mId.
        			if (resh) {
        				mListData.clear();
        			}
        			mListData.addAll(attList.mFansList);
        			mHasNext = attList.mNext;
        			mAdapter.notifyDataSetChanged();
                }
                break;
                default:
                    break;
            }
		}
	}

}
