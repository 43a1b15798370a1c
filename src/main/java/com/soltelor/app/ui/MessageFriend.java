/*
 * Shows the signed-in user's paged attention list in a pull-to-refresh ListView, with links to the
 * fans and attention screens and to friend search. Pull gestures call GetAttentionList, whose
 * network callbacks post Messages to MyHandler on the UI thread. MyHandler is the only code that
 * ends the refresh animations and changes mListData, and it tells mAdapter after each change.
 * mHasNext, set from each response, decides whether a footer pull fetches another page.
 */
package com.soltelor.app.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.soltelor.app.R;
import com.soltelor.app.config.HConst;
import com.soltelor.app.model.cfg.ConfigSolteLorSystem;
import com.soltelor.app.model.cfg.InitAppManager;
import com.soltelor.app.model.data.message.DataAttention_Fans;
import com.soltelor.app.model.data.news.NoticeModel;
import com.soltelor.app.model.protocol.ProtocolAttentionListGet;
import com.soltelor.app.ui.base.BaseActivity;
import com.soltelor.app.ui.view.PullToRefreshView;

import java.io.Serializable;
import java.util.LinkedList;
import java.util.List;

/**
 * Nothing in onCreate starts a request, so the list stays empty until the user pulls the header or
 * footer.
 */
public class MessageFriend extends BaseActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener {
	private final String Tag = MessageFriend.class.getSimpleName();
    private NoticeModel.Friend       data    = null;
	private Context mContext = null;
	private RelativeLayout rel_message_myfans = null;
	private RelativeLayout rel_message_attention = null;
	private List<DataAttention_Fans.FansSimpleInfo> mListData = null;
	private PullToRefreshView mPullRefreshListView = null;
	private MessageItemAdapter mAdapter = null;
	private MyHandler mHandler = null;
	/**
	 * Holds the mNext flag of the last response; 0 means the footer pull only shows a toast and
	 * fetches nothing.
	 */
	private int mHasNext = 0;
	private ListView mListView;
	private LinearLayout llFans = null;
	private TextView tvFans = null;

	/**
	 * The Friend extra is read back with getSerializableExtra in onCreate, so it travels through
	 * the intent in serialized form.
	 */
	public static void lauchSelf(Context context, NoticeModel.Friend data) {
		Intent intent = new Intent();
		intent.setClass(context, MessageFriend.class);
	    intent.putExtra("data", data);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mContext = this;
		mHandler = new MyHandler();
		setContentView(R.layout.activity_message_goodfriends);
		this.llFans = (LinearLayout) this.findViewById(R.id.ll_fans_container);
		this.tvFans = (TextView) this.findViewById(R.id.tv_fans);
		rel_message_myfans = (RelativeLayout) this
				.findViewById(R.id.rel_message_myfans);
		rel_message_attention = (RelativeLayout) this
				.findViewById(R.id.rel_message_attention);
		mPullRefreshListView = (PullToRefreshView) this
				.findViewById(R.id.message_friend_pull_refresh_list);

		mPullRefreshListView
				.setOnFooterRefreshListener(new PullToRefreshView.OnFooterRefreshListener() {
					@Override
					public void onFooterRefresh(PullToRefreshView view) {
						// A footer pull before any response still sees 0 here, so no page is
						// fetched.
						if (mHasNext == 0) {
							Toast.makeText(mContext, "没有更多了",
									Toast.LENGTH_SHORT).show();
							// An empty message only ends the refresh animation
							Message	msg = mHandler.obtainMessage();
							msg.sendToTarget();
						} else {
							// Continue after the last loaded item
							int startid = 0;
							// With an empty list the request starts from id 0, the same as a
							// header refresh but without clearing.
							if (mListData.size() > 0) {
								DataAttention_Fans.FansSimpleInfo lastItem = mListData
										.get(mListData.size() - 1);
								startid = lastItem.mId;
							}
							GetAttentionList(startid, false);
						}
					}
				});

		mPullRefreshListView
				.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {
					@Override
					public void onHeaderRefresh(PullToRefreshView view) {
						// fresh is true, so the handler clears the list before adding this first
						// page.
						GetAttentionList(0, true);
					}
				});
		rel_message_myfans.setOnClickListener(this);
		rel_message_attention.setOnClickListener(this);
		mListData = new LinkedList<DataAttention_Fans.FansSimpleInfo>();
		mAdapter = new MessageItemAdapter(mContext, mHandler, mListData);
		mListView = (ListView) findViewById(R.id.message_friend_listview_container);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(this);
		
		Intent intent = getIntent();
		if(intent.getSerializableExtra("data") != null){
			data = (NoticeModel.Friend)intent.getSerializableExtra("data");
		}
		// The fans count row is hidden when no extra was passed or the count is 0; for example,
		// fans = 3 shows "3".
		if(data == null)
		{
			llFans.setVisibility(View.GONE);
		}else{
			if(data.fans == 0)
			{
				llFans.setVisibility(View.GONE);
			}else{
				tvFans.setText(data.fans+"");
				llFans.setVisibility(View.VISIBLE);
			}
		}

		Button findFriendBtn = (Button) this.findViewById(R.id.message_friend_add_new_friend_btn_field);
		findFriendBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rel_message_myfans:
			Intent intent = new Intent();
			intent.setClass(this, MessageFans_Attention.class);
			// The screen type is passed as the string "0" for fans and "1" for attention, not as
			// an int.
			intent.putExtra("type", "0");
			startActivity(intent);
			break;
		case R.id.rel_message_attention:
			intent = new Intent();
			intent.setClass(this, MessageFans_Attention.class);
			intent.putExtra("type", "1");
			startActivity(intent);
			break;
		case R.id.message_friend_add_new_friend_btn_field:
			ActivitySearchFriend.LaunchSelf(mContext);
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Skips a click whose position falls outside the loaded data.
		if (position < mListData.size()) {
			DataAttention_Fans.FansSimpleInfo model = mListData.get(position);
			PersonalArchiveActivity.LaunchSelf(mContext, ""+model.mUid);
		}
	}

	private void GetAttentionList(int startid, boolean fresh) {
		ConfigSolteLorSystem cfg = InitAppManager.getInstance(mContext)
				.getSolteLorSysConfig();
		// Without a uid no request is sent and no message reaches the handler.
		if (cfg.getUid() == null) {
			Toast.makeText(mContext, "用户信息(uid)错误", Toast.LENGTH_SHORT)
					.show();
			return;
		}
		// Integer.valueOf throws NumberFormatException if the stored uid is not a decimal integer.
		int uid = Integer.valueOf(cfg.getUid());

		// Requests 20 items starting after startid; fresh is passed through and comes back in
		// onFinish.
		ProtocolAttentionListGet
				.ActionGetAttentionList(
						mContext,
						uid,
						startid,
						20,
						1,
						fresh,
						new ProtocolAttentionListGet.AttentionListGetListener() {

							@Override
							public void onFinish(Serializable body,boolean fresh) {
								Message msg = mHandler.obtainMessage();
								msg.what = HConst.falg_what_net_work_response_ok;
								// The body and the fresh flag travel in the message's Bundle so
								// that the handler can read them on the UI thread.
								msg.getData().putSerializable("body", body);
								msg.getData().putBoolean("fresh", fresh);
								msg.sendToTarget();
							}

							@Override
							public void onError(int errorCode, String errorMsg) {
								handleError(errorCode, errorMsg);
								// An empty message after the error still lets the handler end the
								// refresh animations.
								Message msg = mHandler.obtainMessage();
								msg.sendToTarget();
							}
						});
	}

	@SuppressLint("HandlerLeak")
	private class MyHandler extends Handler {

		/**
		 * Every message, whatever its code, first ends both the header and the footer refresh,
		 * each guarded on its own.
		 */
		@Override
		public void handleMessage(Message msg) {
			try {
				mPullRefreshListView.onHeaderRefreshComplete();
			} catch (Exception e) {

			}

			try {
				mPullRefreshListView.onFooterRefreshComplete();
			} catch (Exception e) {

			}

			switch (msg.what) {

			case HConst.falg_what_net_work_response_ok: {
				DataAttention_Fans attList = (DataAttention_Fans) msg.getData()
						.getSerializable("body");
				boolean resh = msg.getData().getBoolean("fresh");
				if (resh) {
					mListData.clear();
				}

				// Appends the page after clearing on a fresh load, so a header refresh replaces
				// the list and a footer pull extends it.
				mListData.addAll(attList.mFansList);
				mHasNext = attList.mNext;
				mAdapter.notifyDataSetChanged();
			}
				break;
			// Removes only the first entry whose mUid matches the uid in the message; mHandler is
			// also given to mAdapter.
			case 12: {
				Toast.makeText(mContext, "取消关注成功", Toast.LENGTH_SHORT).show();
				int uid = msg.getData().getInt("uid");
				for (int i = 0; i < mListData.size(); i++) {
					DataAttention_Fans.FansSimpleInfo item = mListData.get(i);
					if (item.mUid == uid) {
						mListData.remove(i);
						mAdapter.notifyDataSetChanged();
						break;
					}
				}
			}
				break;
			default:
				break;
			}
		}
	}
}
