/*
 * Builds the "mine" tab: one cached root view whose header, counters and menu rows follow the
 * shared login state in soltelorApplication. On its first call, onCreateView inflates the layout,
 * wires the clicks, registers a broadcast receiver, requests the profile from the server and fills
 * the views; later calls only detach and return the same view. Both the receiver and the profile
 * callback end in setUserData, which reads the application's account object, while the red message
 * dot is recomputed from the application-wide sNotice counters. The receiver, registered on the
 * host activity, is unregistered in onDestroy.
 */
package com.soltelor.app.control.fragment.mine;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.soltelor.app.R;
import com.soltelor.app.config.SoltelorResponceCode;
import com.soltelor.app.control.activity.common.UserInfoActivity;
import com.soltelor.app.control.activity.dynamic.PersonDynamicActivity;
import com.soltelor.app.control.activity.giftbythinbean.GiftByThinBeanActivity;
import com.soltelor.app.control.activity.message.MessageActivity;
import com.soltelor.app.control.activity.shake.ShakeActivity;
import com.soltelor.app.control.activity.weight.RecordWeightNewActivity;
import com.soltelor.app.control.service.user.UserService;
import com.soltelor.app.model.data.mine.DataPersonal;
import com.soltelor.app.model.db.table.UserBase;
import com.soltelor.app.model.protocol.ProtocolUpdate;
import com.soltelor.app.model.protocol.ProtocolUserInfoGet;
import com.soltelor.app.model.protocol.data.ResponseUpdateInfo;
import com.soltelor.app.ui.GroupInfoDetailsActivity;
import com.soltelor.app.ui.MessageFans_Attention;
import com.soltelor.app.ui.SettingActivity;
import com.soltelor.app.ui.base.BaseFragment;
import com.soltelor.app.ui.base.soltelorApplication;
import com.soltelor.app.ui3.ActivityLoginSelect;
import com.soltelor.app.ui3.ActivityProjectDetails;
import com.soltelor.app.ui3.ActivitySearchGroup;
import com.soltelor.app.ui3.CollectListActivity;
import com.soltelor.app.ui3.CollectTrendListActivity;
import com.soltelor.app.ui3.foodcaloriesquery.RecordEnergyActivity;
import com.soltelor.app.utils.NetUtils;
import com.soltelor.app.utils.SystemUtils;
import com.soltelor.app.utils.UmengUtil;
import com.lidroid.xutils.util.LogUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.Serializable;

import org.json.JSONObject;

/****
 * 我的 工具
 *
 */
public class MineAndToolFragment extends BaseFragment implements
		View.OnClickListener {

	/**
	 * Inflated once and kept for the fragment's lifetime; null means initView, registerReceiver
	 * and the first fetch have not run yet.
	 */
	private View mRootView = null;

	/**
	 * Last profile fetched by getUserInfo; it stays null until the first successful response, so
	 * until then setUserData skips the fans, follow and post counters.
	 */
	DataPersonal personalData = null;

	private TextView mTvMessageCount;

	private ImageView iv_Message_remind;

	/**
	 * Attaches an empty argument Bundle, so getArguments() is non-null.
	 */
	public static MineAndToolFragment newInstance() {
		MineAndToolFragment mineFrafment = new MineAndToolFragment();
		Bundle bundle = new Bundle();
		mineFrafment.setArguments(bundle);
		return mineFrafment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// The guard makes setup run once per fragment instance; a later onCreateView reuses the
		// same view tree and does not register the receiver a second time.
		if (mRootView == null) {
			mRootView = inflater.inflate(R.layout.fragment_mine_and_tool,
					container, false);
			// initView must assign the view fields before setUserData or the receiver touch them,
			// otherwise those calls would hit null views.
			initView();
			registerReceiver();
			getUserInfo();
			setUserData();
		}

		// 判断父布局
		ViewGroup p = (ViewGroup) mRootView.getParent();
		// A cached view may still be attached to the container of an earlier call; removing it
		// first avoids the IllegalStateException Android raises when a view that already has a
		// parent is added again.
		if (p != null) {
			p.removeView(mRootView);
		}

		// 检查更新
		UpdateCheck2(getActivity());

		return mRootView;
	}

	/**
	 * Listens on the host activity for the five custom actions below; getActivity() must be
	 * non-null here, and the same activity is used again in onDestroy to unregister.
	 */
	private void registerReceiver() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("login_success");
		intentFilter.addAction("login_out");
		intentFilter
				.addAction("change_user_info_success");
		intentFilter.addAction("update_mine_tip");
		intentFilter.addAction("update_message_count");
		getActivity().registerReceiver(mBroadcastReceiver, intentFilter);
	}

	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Every action refreshes from state already held by the application; the intent is
			// read only for its action.
			String action = intent.getAction();

			if (action.equals("login_success")) {
				// 登录成功
				setUserData();
				// After login the header is first filled from the cached account, then getUserInfo
				// fetches fresh profile data and calls setUserData again when it arrives.
				getUserInfo();
			} else if (action.equals("login_out")) {
				// 注销成功
				setUserData();
			} else if (action
					.equals("change_user_info_success")) {
				// 修改用户信息
				setUserData();
			} else if (action.equals("update_mine_tip")) {
				// 小红点消失
				LogUtils.d("---->小红点消失");
			} else if (action.equals("update_message_count")) {
				// Sums the four counters; for example 0 + 2 + 0 + 1 = 3 shows the red dot. The
				// count label is never given a number here; it is only cleared and hidden when the
				// sum is zero.
				int messageCount = soltelorApplication.sNotice.applyNews
						+ soltelorApplication.sNotice.circleNews
						+ soltelorApplication.sNotice.groupNews
						+ soltelorApplication.sNotice.letterNews;
				if (messageCount > 0) {
					iv_Message_remind.setVisibility(View.VISIBLE);
				} else {
					mTvMessageCount.setText("");
					mTvMessageCount.setVisibility(View.GONE);
					// With no counted messages pending, the dot still shows when sysNews is
					// positive, e.g. a sum of 0 with sysNews 1 keeps it visible.
					if (soltelorApplication.sNotice.sysNews > 0) {
						iv_Message_remind.setVisibility(View.VISIBLE);
					} else {
						iv_Message_remind.setVisibility(View.GONE);
					}

				}
			}
		}

	};
	/**
	 * Header views that setUserData fills from the account object of soltelorApplication.
	 */
	ImageView mHeadImg;
	TextView mNameText;
	ViewGroup mMineLayout;
	ViewGroup mLoginLayout;
	ViewGroup mMyGroupLayout;

	private void initView() {

		mHeadImg = (ImageView) mRootView.findViewById(R.id.ivHead);

		mNameText = (TextView) mRootView.findViewById(R.id.tvName);
		tv_declaration = (TextView) mRootView
				.findViewById(R.id.tv_declaration);
		tv_dynamicNum = (TextView) mRootView.findViewById(R.id.tv_dynamicNum);
		tv_attentionNum = (TextView) mRootView
				.findViewById(R.id.tv_attentionNum);
		tv_fansNum = (TextView) mRootView.findViewById(R.id.tv_fansNum);
		tv_groupName = (TextView) mRootView.findViewById(R.id.tv_groupName);
		tv_weightDay = (TextView) mRootView.findViewById(R.id.tv_weightDay);
		tv_calorieDay = (TextView) mRootView.findViewById(R.id.tv_calorieDay);

		// All clickable rows share this fragment as listener and onClick dispatches on the view
		// id, so a new row needs both a listener here and a case there.
		mRootView.findViewById(R.id.ll_dynamicNum).setOnClickListener(this);
		mRootView.findViewById(R.id.ll_attentionNum).setOnClickListener(this);
		mRootView.findViewById(R.id.ll_fansNum).setOnClickListener(this);
		mRootView.findViewById(R.id.ll_groupNmae).setOnClickListener(this);

		mRootView.findViewById(R.id.rlMyInfo).setOnClickListener(this);

		mRootView.findViewById(R.id.rlMyCollect).setOnClickListener(this);
		mRootView.findViewById(R.id.rlMyTopic).setOnClickListener(this);
		mRootView.findViewById(R.id.rlSetting).setOnClickListener(this);
		mRootView.findViewById(R.id.btLogin).setOnClickListener(this);

		mRootView.findViewById(R.id.rl_weight).setOnClickListener(this);
		mRootView.findViewById(R.id.rl_calorie_record).setOnClickListener(
				this);

		mRootView.findViewById(R.id.rlMySolution).setOnClickListener(this);
		mRootView.findViewById(R.id.rl_shake).setOnClickListener(this);
		mRootView.findViewById(R.id.rl_ThinBaenGift).setOnClickListener(this);
		mRootView.findViewById(R.id.iv_Message).setOnClickListener(this);
		mTvMessageCount = (TextView) mRootView.findViewById(R.id.tvMessageCount);
		iv_Message_remind = (ImageView) mRootView
				.findViewById(R.id.iv_Message_remind);

		// Same rule as the update_message_count branch of the receiver, applied once so the dot is
		// right at inflation, before any broadcast arrives.
		int messageCount = soltelorApplication.sNotice.applyNews
				+ soltelorApplication.sNotice.circleNews
				+ soltelorApplication.sNotice.groupNews
				+ soltelorApplication.sNotice.letterNews;

		if (messageCount > 0) {
			iv_Message_remind.setVisibility(View.VISIBLE);
		} else {
			mTvMessageCount.setText("");
			mTvMessageCount.setVisibility(View.GONE);
			if (soltelorApplication.sNotice.sysNews > 0) {
				iv_Message_remind.setVisibility(View.VISIBLE);
			} else {
				iv_Message_remind.setVisibility(View.GONE);
			}

		}
	}

	/**
	 * Filled by setUserData and, for the two day counters, by getWeightDays.
	 */
	TextView tv_calorieDay;
	TextView tv_weightDay;
	TextView tv_declaration;
	TextView tv_dynamicNum;
	TextView tv_attentionNum;
	TextView tv_fansNum;
	TextView tv_groupName;

	/**
	 * 设置用户相关数据
	 */
	private void setUserData() {
		// Both branches set visibility for the same list of rows, so switching login state resets
		// the whole menu; rlMySolution, rl_weight, rl_calorie_record, rl_ThinBaenGift and rl_shake
		// are GONE in either branch.
		if (soltelorApplication.getInstance().isLogin()) {
			// 已登录用户

			// 隐藏登录按钮，显示个人相关项
			mRootView.findViewById(R.id.btLogin).setVisibility(View.GONE);
			mRootView.findViewById(R.id.ll_view).setVisibility(View.VISIBLE);
			mRootView.findViewById(R.id.rlMyInfo).setVisibility(View.VISIBLE);
			mRootView.findViewById(R.id.rlMySolution).setVisibility(View.GONE);
			mRootView.findViewById(R.id.rlMyCollect).setVisibility(View.VISIBLE);
			mRootView.findViewById(R.id.rl_weight).setVisibility(View.GONE);
			mRootView.findViewById(R.id.rlMyTopic).setVisibility(View.VISIBLE);
			mRootView.findViewById(R.id.rl_calorie_record).setVisibility(
					View.GONE);
			mRootView.findViewById(R.id.rl_ThinBaenGift)
					.setVisibility(View.GONE);
			mRootView.findViewById(R.id.rl_shake).setVisibility(View.GONE);

			// An empty icon URL skips loading and leaves whatever image the view already shows;
			// the logged-out branch does not reset the header image or name either.
			if (!TextUtils.isEmpty(soltelorApplication.getInstance()
					.getAccountBean().iconurl)) {
				ImageLoader.getInstance().displayImage(
						soltelorApplication.getInstance().getAccountBean().iconurl,
						mHeadImg, soltelorApplication.userDefaultOptions);
			}
			// Nickname and oath are cleared to an empty string rather than left stale when the
			// account has none.
			if (!TextUtils.isEmpty(soltelorApplication.getInstance()
					.getAccountBean().nickname)) {
				mNameText.setText(soltelorApplication.getInstance()
						.getAccountBean().nickname);
			} else {
				mNameText.setText("");
			}
			if (!TextUtils.isEmpty(soltelorApplication.getInstance()
					.getAccountBean().mOath)) {
				tv_declaration.setText(soltelorApplication.getInstance()
						.getAccountBean().mOath);

			} else {
				tv_declaration.setText("");
			}
			// 组名
			if (!TextUtils.isEmpty(soltelorApplication.getInstance()
					.getGroupName())) {
				tv_groupName.setText(soltelorApplication.getInstance()
						.getGroupName());
			} else {
				// An empty group name shows the placeholder 未加入 instead.
				tv_groupName.setText("未加入");
			}

			// The counters are written only once a fetch has filled personalData; before that they
			// keep the layout's initial text.
			if (personalData != null) {
				// 粉丝
				if (personalData.fans != 0) {
					// Both branches print the plain number: 12 becomes "12" and 0 becomes "0".
					tv_fansNum.setText("" + personalData.fans);
				} else {
					tv_fansNum.setText("0");
				}
				// 关注
				if (personalData.attentions != 0) {
					tv_attentionNum.setText("" + personalData.attentions);
				} else {
					tv_attentionNum.setText("0");
				}
				// 动态
				if (personalData.wcount != 0) {
					tv_dynamicNum.setText("" + personalData.wcount);
				} else {
					tv_dynamicNum.setText("0");
				}
			}

		} else {
			// 未登录用户
			mRootView.findViewById(R.id.btLogin).setVisibility(View.VISIBLE);
			mRootView.findViewById(R.id.ll_view).setVisibility(View.GONE);
			mRootView.findViewById(R.id.rlMyInfo).setVisibility(View.GONE);
			mRootView.findViewById(R.id.rlMySolution).setVisibility(View.GONE);
			mRootView.findViewById(R.id.rlMyCollect).setVisibility(View.GONE);
			mRootView.findViewById(R.id.rl_weight).setVisibility(View.GONE);
			mRootView.findViewById(R.id.rlMyTopic).setVisibility(View.GONE);
			mRootView.findViewById(R.id.rl_calorie_record).setVisibility(
					View.GONE);
			mRootView.findViewById(R.id.rl_ThinBaenGift)
					.setVisibility(View.GONE);
			mRootView.findViewById(R.id.rl_shake).setVisibility(View.GONE);

		}

	}

	@Override
	public void onClick(View v) {
		// Each case opens a screen through the target's static launcher; some first send an event
		// id through UmengUtil.
		switch (v.getId()) {
		case R.id.iv_Message:
			MessageActivity.launch(getActivity());
			break;
		case R.id.btLogin:
			UmengUtil.onEvent(getActivity(), "id_mine_login");
			ActivityLoginSelect.Launch(getActivity());
			break;
		case R.id.rlMyInfo:
			UmengUtil.onEvent(getActivity(), "id_mine_change_data");
			UserInfoActivity.launch(getActivity(), null);
			break;
		case R.id.rlMySolution:
			// Rows that need an account send a logged-out user to ActivityLoginSelect instead of
			// the target screen.
			if (!soltelorApplication.getInstance().isLogin()) {
				ActivityLoginSelect.Launch(getActivity());
			} else {
				ActivityProjectDetails.lunch(getActivity(), new Bundle());
			}
			break;
		case R.id.rl_weight:
			if (!soltelorApplication.getInstance().isLogin()) {
				ActivityLoginSelect.Launch(getActivity());
			} else {
				RecordWeightNewActivity.launch(getActivity());
			}
			break;
		case R.id.rlMyCollect:
			UmengUtil.onEvent(getActivity(), "id_mine_favorite");
			CollectTrendListActivity.lauchSelf(getActivity());
			break;
		case R.id.rlMyTopic:
			// The topic list opens only when getUid() is not 1; for uid 1 the tap does nothing.
			if (soltelorApplication.getInstance().getUid() != 1) {
				UmengUtil.onEvent(getActivity(), "id_mine_topic");
				CollectListActivity.launch(getActivity(), 3, soltelorApplication
						.getInstance().getUid());
			}
			break;
		case R.id.rl_shake:
			ShakeActivity.lunchSelf(getActivity());
			break;
		case R.id.rlSetting:
			UmengUtil.onEvent(getActivity(), "id_mine_setteing");
			SettingActivity.lauchSelft(getActivity());
			break;
		case R.id.ll_dynamicNum:// 动态
			PersonDynamicActivity.lauch(getActivity());
			break;
		case R.id.ll_attentionNum:// 关注
			// The string flag picks the list, "1" for follows and "0" for fans as the case
			// comments mark; both use the current user's uid.
			MessageFans_Attention.launch(getActivity(),
					soltelorApplication.getInstance().getUid(), "1");
			break;
		case R.id.ll_fansNum:// 粉丝
			MessageFans_Attention.launch(getActivity(),
					soltelorApplication.getInstance().getUid(), "0");
			break;
		case R.id.ll_groupNmae:
			// 跳转到小组
			if (soltelorApplication.getInstance().getGid() == 0) {
				// A gid of 0 sends the user to group search; any other gid opens that group's
				// detail screen.
				ActivitySearchGroup.lauchSelf(getActivity());
			} else {
				GroupInfoDetailsActivity.lauchSelf(getActivity(), soltelorApplication.getInstance().getGid());
			}

			break;
		case R.id.rl_calorie_record:
			RecordEnergyActivity.launch(getActivity(), 2);
			break;
		case R.id.rl_ThinBaenGift:
			GiftByThinBeanActivity.lunch(getActivity());
			break;

		default:
			break;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// unregisterReceiver throws IllegalArgumentException for a receiver that is not
		// registered, and getActivity() can be null after detach; both are swallowed so onDestroy
		// never fails here.
		try {
			getActivity().unregisterReceiver(mBroadcastReceiver);
		} catch (Exception e) {
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * 获取个人信息
	 */
	public void getUserInfo() {
		// Does nothing when logged out, so personalData and the counters stay unchanged.
		if (soltelorApplication.getInstance().isLogin()) {
			// The numeric uid becomes a string by concatenation with "".
			final String uid = soltelorApplication.getInstance().getAccountBean().uid
					+ "";
			ProtocolUserInfoGet.ActionGetUserInfo(getActivity(), uid,
					new ProtocolUserInfoGet.UserInfoGetListener() {
						@Override
						public void onFinish(final Serializable data) {

							// The result is handled inside a Runnable posted to refreshUi, so the
							// cast, the account update and setUserData all happen there together
							// rather than in the callback itself.
							refreshUi.post(new Runnable() {

								@Override
								public void run() {
									personalData = (DataPersonal) data;
									int gid = personalData.gid;
									LogUtils.d("---->get gid:" + gid);
									// Copies the fetched profile into the shared account object
									// before setUserData runs, because setUserData reads nickname,
									// icon and oath from that object rather than from
									// personalData; updateUser then receives the same object.
									UserBase user = soltelorApplication
											.getInstance().getAccountBean();
									user.gid = gid;
									user.groupname = personalData.gName;
									user.score = personalData.nowScore;
									user.level = personalData.level;
									user.nickname = personalData.mNickname;
									user.utype = personalData.mUtype;
									user.faceurl = personalData.mFaceUrl;
									user.iconurl = personalData.mIconUrl;
									user.background = personalData.bgUrl;
									user.mGender = personalData.mGender;
									user.mProvince = personalData.mProvince;
									user.mCity = personalData.mCity;
									user.mJob = personalData.mJob;
									user.mBirthday = personalData.mBirthday;
									user.mOath = personalData.mOath;
									user.height = personalData.height;
									soltelorApplication.getInstance().updateUser(
											user);
									// 设置用户信息
									setUserData();
								}

							});

						}

						// Errors are ignored; the views keep whatever the cached account and the
						// previous fetch produced.
						@Override
						public void onError(int errorCode, String msg) {

						}
					}, true);
		}
	}

	/**
	 * 检查更新
	 * 
	 * @param context
	 */
	public void UpdateCheck2(Context context) {
		// Called on every onCreateView, not only the first; sends the installed version string
		// from SystemUtils.getVersion.
		String curVersion = SystemUtils.getVersion(context);
		ProtocolUpdate.ActionUpdateCheck(context, curVersion,
				new ProtocolUpdate.UpdateCheckListener() {
					@Override
					public void onFinish(Serializable data) {
						ResponseUpdateInfo res = (ResponseUpdateInfo) data;
						// A response code of 302 logs one message and any other code logs the
						// other; nothing else is started.
						if (res.code == 302) {
							LogUtils.d("----->有可以更新的apk");
						} else {
							LogUtils.d("----->没有可以更新的apk");
						}
					}

					@Override
					public void onError(int errorCode, String msg) {

					}
				});
	}

	/**
	 * 获取减重天数和热量天数
	 */
	private void getWeightDays() {
		// Requests both streak counts for the current uid; only onLoadingSuccess changes the
		// views, and the other callbacks just log or do nothing.
		UserService.getInstance().getWeightDay(getActivity(),
				soltelorApplication.getInstance().getUid(),
				new NetUtils.ILoadingListener() {

					@Override
					public void onLoadingNoNetWork() {

					}

					@Override
					public void onLoadingStart() {
						LogUtils.d("--->getWeightDays start");
					}

					@Override
					public void onLoadingSuccess(int statusCode,
							JSONObject response) {
						// Proceeds only with HTTP 200, a non-null body and a code field equal to
						// CODE_SUCCESS; a missing code field also returns early.
						if (statusCode == 200 && response != null) {
							LogUtils.d("--->res " + response);
							JSONObject result = response
									.optJSONObject("result");
							if (!response.has("code")
									|| response.optInt("code") != SoltelorResponceCode.CODE_SUCCESS.value) {
								return;
							}
							LogUtils.d("--->dietRecordDays "
									+ result.optInt("dietRecordDays"));
							LogUtils.d("--->weightDays "
									+ result.optInt("weightDays"));

							// optInt yields 0 for a missing key, so a reply with dietRecordDays 15
							// and no weightDays shows 已坚持15天 and 已坚持0天.
							tv_calorieDay.setText("已坚持"
									+ result.optInt("dietRecordDays") + "天");
							tv_weightDay.setText("已坚持"
									+ result.optInt("weightDays") + "天");

						}
					}

					@Override
					public void onLoadingFailure(int statusCode, Throwable e,
							JSONObject errorResponse) {
						// Failures are only logged; the day labels keep their previous text.
						LogUtils.d("--->statusCode " + statusCode + "e " + e
								+ "errorResponse " + errorResponse);
					}

					@Override
					public void onLoadingFinish() {
						LogUtils.d("--->getWeightDays finish");

					}
				});

	}

}
