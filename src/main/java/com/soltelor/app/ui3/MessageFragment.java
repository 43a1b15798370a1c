package com.soltelor.app.ui3;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.soltelor.app.R;
import com.soltelor.app.config.Staticstics;
import com.soltelor.app.ui.base.BaseFragment;
import com.soltelor.app.ui.base.soltelorApplication;
import com.soltelor.app.utils.ApiClient;
import com.soltelor.app.utils.UmengUtil;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.util.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageFragment extends BaseFragment implements View.OnClickListener {
	private View mRootView = null;
    View groupMessageTips;
	ViewGroup mGroupMessage;
    TextView tvCircleMsgCount,tvGroupMsgCount,tvLetterMsgCount;
    private View mFriendsTips;
	public static MessageFragment newInstance() {
		MessageFragment fragment = new MessageFragment();
		Bundle args = new Bundle();
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * 清空提醒
	 */
	private void removeNews() {
		// Counts are cleared before broadcasting so receivers redraw with zeros.
		soltelorApplication.sNotice.clear();
		sendUpdateNewsBroadcast();
	}

	private void initReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("login_success");
		filter.addAction("login_out");
		filter.addAction("update_message_count");
		// Unregistering first keeps the receiver from being registered twice. If it was never
		// registered, the call throws and the exception is ignored.
		try {
			getActivity().unregisterReceiver(mBroadcastReceiver);
		} catch (Exception e) {
		}
		getActivity().registerReceiver(mBroadcastReceiver, filter);
	}

	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {

			String action = intent.getAction();
			// The intent filter admits only these three actions, so action is not null here.
			if (action.equals("login_success")) {
				getNewsNotice();
			} else if (action.equals("login_out")) {
				removeNews();
			} else if (action.equals("update_message_count")) {
				LogUtils.d("----->has msg count");
				updateNews();
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflation, view lookup, receiver registration and the first fetch happen only once per
		// fragment instance. Later calls reuse mRootView.
		if (mRootView == null) {
			mRootView = inflater.inflate(R.layout.fragment_message, container,
					false);
			LogUtils.d("onCreateView");
			initView();
			initReceiver();
			getNewsNotice();
		}
		// The root view is cached across onCreateView calls, so it may still be attached to the
		// previous container. It must be detached first, or adding it to the new container throws
		// IllegalStateException.
		ViewGroup p = (ViewGroup) mRootView.getParent();
		if (p != null) {
			p.removeView(mRootView);
		}
		return mRootView;
	}

	private void initView() {
		ViewGroup message = (ViewGroup) mRootView
				.findViewById(R.id.rlCircle);
		message.setOnClickListener(this);
		mGroupMessage = (ViewGroup) mRootView
				.findViewById(R.id.groupMessageLayout);
		mGroupMessage.setOnClickListener(this);
		groupMessageTips = mRootView
				.findViewById(R.id.groupMessageTips);
        tvGroupMsgCount = (TextView) mRootView
                .findViewById(R.id.tvGroupMsgCount);
		ViewGroup friends = (ViewGroup) mRootView
				.findViewById(R.id.friendsLayout);
		friends.setOnClickListener(this);
		ViewGroup letter = (ViewGroup) mRootView
				.findViewById(R.id.letterLayout);
		letter.setOnClickListener(this);
		mRootView.findViewById(R.id.messageTips).setVisibility(View.GONE);
		tvCircleMsgCount = (TextView) mRootView.findViewById(R.id.tvCircleMsgCount);
		mRootView.findViewById(R.id.letterTips)
				.setVisibility(View.INVISIBLE);
		tvLetterMsgCount = (TextView) mRootView
				.findViewById(R.id.tvLetterMsgCount);
		mFriendsTips = mRootView.findViewById(R.id.friendsTips);
	}

	/**
	 * getActivity() is null once detached, and the broadcast is then skipped.
	 */
	private void sendUpdateNewsBroadcast() {
		Intent intent = new Intent("update_message_count");
		if(getActivity()!=null)
		getActivity().sendBroadcast(intent);
	}

	@Override
	public void onClick(View v) {
		// Without a login, a click only opens the login screen, and no counts are cleared.
		if (!soltelorApplication.getInstance().isLogin()) {
			ActivityLoginSelect.Launch(getActivity());
		} else {
			switch (v.getId()) {
			case R.id.rlCircle:
				soltelorApplication.sNotice.circleNews = 0;
				soltelorApplication.sNotice.topicNews = 0;
				sendUpdateNewsBroadcast();
				Staticstics.messageUser(getActivity()
						.getApplicationContext());
				UmengUtil.onEvent(getActivity(),
						"id_message_circle");
				MessageListActivity.launch(getActivity());
				break;
			case R.id.groupMessageLayout:
				soltelorApplication.sNotice.groupNews = 0;
				sendUpdateNewsBroadcast();
				UmengUtil.onEvent(getActivity(),
						"id_message_group");
				TrendMessageActivity.launch(getActivity());
				break;
			case R.id.friendsLayout:
				UmengUtil.onEvent(getActivity(),
						"id_message_friend");
				mFriendsTips.setVisibility(View.GONE);
				TrendListActivity.launchFriendTrend(getActivity());
				break;
			case R.id.letterLayout:
				soltelorApplication.sNotice.letterNews = 0;
				sendUpdateNewsBroadcast();
				Staticstics.messageLetter(getActivity()
						.getApplicationContext());
				UmengUtil.onEvent(getActivity(),
						"id_message_circle");
				LetterListActivity.launch(getActivity());
				break;

			default:
				break;
			}
		}
	}

	private void updateNews() {
		// The circle badge reads topicNews, not circleNews.
		if (soltelorApplication.sNotice.topicNews > 0) {
			tvCircleMsgCount.setText(soltelorApplication.sNotice.topicNews + "");
            tvCircleMsgCount.setVisibility(View.VISIBLE);
		} else {
			tvCircleMsgCount.setText("");
            tvCircleMsgCount.setVisibility(View.GONE);
		}
		if (soltelorApplication.sNotice.friendNews > 0) {
			mFriendsTips.setVisibility(View.VISIBLE);
		} else {
			mFriendsTips.setVisibility(View.GONE);
		}
		if (soltelorApplication.sNotice.letterNews > 0) {
			tvLetterMsgCount.setText(soltelorApplication.sNotice.letterNews + "");
            tvLetterMsgCount.setVisibility(View.VISIBLE);
		} else {
			tvLetterMsgCount.setText("");
            tvLetterMsgCount.setVisibility(View.GONE);
		}
		// The group badge shows group and apply counts together, for example 2 + 3 shows "5". The
		// system-notice tip appears only when that sum is zero and sysNews is above zero.
		int count=soltelorApplication.sNotice.groupNews + soltelorApplication.sNotice.applyNews;
		if (count> 0) {
			tvGroupMsgCount.setText(count + "");
            tvGroupMsgCount.setVisibility(View.VISIBLE);
            groupMessageTips.setVisibility(View.GONE);
		} else {
			tvGroupMsgCount.setText("");
            tvGroupMsgCount.setVisibility(View.GONE);
            if(soltelorApplication.sNotice.sysNews>0){
                groupMessageTips.setVisibility(View.VISIBLE);
            }else{
                groupMessageTips.setVisibility(View.GONE);
            }
		}
	}

	/**
	 * 获取各种提醒信息
	 */
	private void getNewsNotice() {
		ApiClient.getNewsInfo(getActivity(), new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				LogUtils.d("----->news:" + responseInfo.result);
				// The response can arrive after the fragment is detached. Returning here keeps it
				// from touching views or a null activity.
				if (!isAdded()) {
					return;
				}
				try {
					JSONObject obj = new JSONObject(responseInfo.result);
					String errorInfo = ApiClient.dealwithError(obj);
					if (errorInfo != null) {
						return;
					}
					soltelorApplication.sNotice.friendNews = obj
							.optInt("friendNews");
					soltelorApplication.sNotice.letterNews = obj
							.optInt("letterNews");
					soltelorApplication.sNotice.circleNews = obj
							.optInt("allNews");
					soltelorApplication.sNotice.sysNews = obj
							.optInt("sysNews");
					soltelorApplication.sNotice.groupNews = obj
							.optInt("groupNews");
					soltelorApplication.sNotice.applyNews = obj
							.optInt("applyNews");
					soltelorApplication.sNotice.postsNews = obj
							.optInt("postsNews");
					LogUtils.d("---->消息:"
							+ soltelorApplication.sNotice.postsNews);
					// optInt gives 0 when a key is absent, so every count above is reset on each
					// response. topicNews is the exception: it keeps its previous value unless the
					// key is present.
					if (obj.has("topicNews")) {
						soltelorApplication.sNotice.topicNews = obj
								.optInt("topicNews");
						LogUtils.d("---->消息2:"
								+ soltelorApplication.sNotice.postsNews);
					}
					updateNews();
					// This fragment's own receiver also hears this broadcast, so updateNews runs
					// again from onReceive.
					sendUpdateNewsBroadcast();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		if (soltelorApplication.getInstance().isLogin()
				&& soltelorApplication.getInstance().getGid() <= 0) {
		}

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		try {
			// getActivity() may be null, or the receiver may not be registered. Either exception
			// is swallowed.
			getActivity().unregisterReceiver(mBroadcastReceiver);
		} catch (Exception e) {
		}
	}
}
