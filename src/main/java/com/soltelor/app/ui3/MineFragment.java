/*
 * Builds the profile tab. On the first view creation it inflates and caches one root view, routes
 * clicks to onClick, listens for account and notice broadcasts, and asks the server for the full
 * profile. setUserData is the one method here that maps the application's account object onto the
 * views, so login, logout, profile edits and the server reply all finish by calling it. The
 * message dot follows the shared counters in soltelorApplication.sNotice, and the settings dot
 * follows a version check that runs on every view creation. The receiver is registered on the host
 * activity and removed in onDestroy.
 */
package com.soltelor.app.ui3;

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
import com.soltelor.app.control.activity.common.UserInfoActivity;
import com.soltelor.app.control.activity.giftbythinbean.GiftByThinBeanActivity;
import com.soltelor.app.control.activity.message.MessageActivity;
import com.soltelor.app.control.activity.shake.ShakeRecordActivity;
import com.soltelor.app.model.data.mine.DataPersonal;
import com.soltelor.app.model.db.table.UserBase;
import com.soltelor.app.model.protocol.ProtocolUpdate;
import com.soltelor.app.model.protocol.ProtocolUserInfoGet;
import com.soltelor.app.model.protocol.data.ResponseUpdateInfo;
import com.soltelor.app.ui.SettingActivity;
import com.soltelor.app.ui.base.BaseFragment;
import com.soltelor.app.ui.base.soltelorApplication;
import com.soltelor.app.utils.SystemUtils;
import com.soltelor.app.utils.UmengUtil;
import com.lidroid.xutils.util.LogUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.Serializable;

public class MineFragment extends BaseFragment implements View.OnClickListener{

    ImageView mHeadImg;
    TextView mNameText;
    TextView mLevelText;
    TextView mScoreText;
    ViewGroup mLoginLayout;
    ViewGroup mMyGroupLayout;
    ViewGroup mMineLayout;
    /**
     * Cleared and hidden whenever the four activity counters sum to zero; when the sum is positive
     * it is left exactly as it was.
     */
    private TextView mTvMessageCount;
    /**
     * Settings dot: shown by the version check on response code 302, hidden on any other code or
     * by the update_mine_tip broadcast; INVISIBLE keeps its space in the layout.
     */
    ImageView ivSettingNoticeIcon;

    /**
     * Inflated once and reused by later onCreateView calls, so view lookup, receiver registration
     * and the first profile request happen only for the first creation.
     */
    private View mRootView = null;
    private ImageView iv_Message_remind;

    /**
     * 初始化
     */
    public static MineFragment newInstance() {
        // Attaches an empty arguments bundle; no values are passed in.
        MineFragment homeFragment = new MineFragment();
        Bundle args = new Bundle();
        homeFragment.setArguments(args);
        return homeFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        if (mRootView == null) {
            mRootView =  inflater.inflate(R.layout.fragment_mine_new, container, false);
            initView();
            registerReceiver();
            LogUtils.d("user:" + soltelorApplication.getInstance()
                    .getAccountBean().toString());
            setUserData();
            getUserInfo();
        }
        // A cached view may still be attached to the container from an earlier creation. A View
        // can have only one parent, and adding one that already has a parent throws
        // IllegalStateException, so it is detached before it is returned.
        ViewGroup parent = (ViewGroup) mRootView.getParent();
        if (parent != null) {
            parent.removeView(mRootView);
        }

        // Runs on every creation, not only the first, so the settings dot is checked again
        // whenever the tab's view is rebuilt.
        UpdateCheck2(getActivity());
        return mRootView;
    }

    /**
     * Registers on the host activity rather than on the fragment; because of the cached root view
     * this runs once, and onDestroy removes it.
     */
    private void registerReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("login_success");
        intentFilter.addAction("login_out");
        intentFilter.addAction("change_user_info_success");
        intentFilter.addAction("update_mine_tip");
        intentFilter.addAction("update_message_count");
        getActivity().registerReceiver(mBroadcastReceiver, intentFilter);
    }

    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context paramContext, Intent intent) {
            String action = intent.getAction();
            // A fresh login both redraws from the local account and requests the full profile from
            // the server; logout and profile edits only redraw from the local account.
            if (action.equals("login_success")) {
                setUserData();
                getUserInfo();
            } else if (action.equals("login_out")) {
                setUserData();
            } else if (action.equals("change_user_info_success")) {
                setUserData();
            } else if (action.equals("update_mine_tip")) {
                LogUtils.d("---->小红点消失");
                ivSettingNoticeIcon.setVisibility(View.INVISIBLE);
            } else if (action.equals("update_message_count")) {
                // Same rules as in initView. Example: apply 0, circle 1, group 0, letter 0 sums to
                // 1, so the dot shows and the count text is untouched; with all four at 0 and
                // sysNews 2, the text is cleared and hidden but the dot still shows.
                int count = soltelorApplication.sNotice.applyNews
                        + soltelorApplication.sNotice.circleNews
                        + soltelorApplication.sNotice.groupNews
                        +soltelorApplication.sNotice.letterNews;
                LogUtils.d("---->activeCount 2 "+count);
                if(count > 0) {
                    iv_Message_remind.setVisibility(View.VISIBLE);
                }else {
                    mTvMessageCount.setText("");
                    mTvMessageCount.setVisibility(View.GONE);
                    LogUtils.d("---->message count 2 "+soltelorApplication.sNotice.sysNews);
                    if(soltelorApplication.sNotice.sysNews > 0) {
                        iv_Message_remind.setVisibility(View.VISIBLE);
                    }else {
                        iv_Message_remind.setVisibility(View.GONE);
                    }
                }

            }
        }
    };

    /**
     * Looks up the header views and makes this fragment the click listener of eleven rows and
     * buttons; it must run before setUserData or the receiver touch these fields.
     */
    private void initView() {
        mHeadImg = (ImageView) mRootView.findViewById(R.id.ivHead);
        ivSettingNoticeIcon = (ImageView) mRootView.findViewById(R.id.ivSettingNoticeIcon);
        mNameText = (TextView) mRootView.findViewById(R.id.tvName);
        mLevelText = (TextView) mRootView.findViewById(R.id.tvLevel);
        mScoreText = (TextView) mRootView.findViewById(R.id.tvScore);
        mRootView.findViewById(R.id.rlMyInfo).setOnClickListener(this);
        mRootView.findViewById(R.id.rlChangeData).setOnClickListener(this);
        mRootView.findViewById(R.id.rlMyCollect).setOnClickListener(this);
        mRootView.findViewById(R.id.rlMyTopic).setOnClickListener(this);
        mRootView.findViewById(R.id.rlSetting).setOnClickListener(this);
        mRootView.findViewById(R.id.btLogin).setOnClickListener(this);
        mRootView.findViewById(R.id.rl_weight).setOnClickListener(this);
        mRootView.findViewById(R.id.rlMySolution).setOnClickListener(this);
        mRootView.findViewById(R.id.rl_shake).setOnClickListener(this);
        mRootView.findViewById(R.id.rl_ThinBaenGift).setOnClickListener(this);
        mRootView.findViewById(R.id.iv_Message).setOnClickListener(this);
        mTvMessageCount = (TextView) mRootView.findViewById(R.id.tvMessageCount);
        iv_Message_remind = (ImageView) mRootView.findViewById(R.id.iv_Message_remind);
        // Sets the starting state of the message dot from the counters, using the same rules as
        // the update_message_count broadcast.
        int count = soltelorApplication.sNotice.applyNews
                + soltelorApplication.sNotice.circleNews
                + soltelorApplication.sNotice.groupNews
                + soltelorApplication.sNotice.letterNews;
        LogUtils.d("---->activeCount 1 "+count);
        if(count > 0) {
            iv_Message_remind.setVisibility(View.VISIBLE);
        }else {
            mTvMessageCount.setText("");
            mTvMessageCount.setVisibility(View.GONE);
            LogUtils.d("---->message count 1 "+soltelorApplication.sNotice.sysNews);
            if(soltelorApplication.sNotice.sysNews > 0) {
                iv_Message_remind.setVisibility(View.VISIBLE);
            }else {
                iv_Message_remind.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Reads views through mRootView, so it needs onCreateView to have inflated it. The weight row
     * and the thin-bean gift row are hidden in both the logged-in and the logged-out state.
     */
    private void setUserData() {
        if (soltelorApplication.getInstance().isLogin()) {
            mRootView.findViewById(R.id.btLogin).setVisibility(View.GONE);
            mRootView.findViewById(R.id.ll_view).setVisibility(View.VISIBLE);
            mRootView.findViewById(R.id.rlMyInfo).setVisibility(View.VISIBLE);
            mRootView.findViewById(R.id.rlChangeData).setVisibility(View.VISIBLE);
            mRootView.findViewById(R.id.rlMyCollect).setVisibility(View.VISIBLE);
            mRootView.findViewById(R.id.rl_weight).setVisibility(View.GONE);
            mRootView.findViewById(R.id.rlMyTopic).setVisibility(View.VISIBLE);
            mRootView.findViewById(R.id.rlMySolution).setVisibility(View.VISIBLE);
            mRootView.findViewById(R.id.rl_ThinBaenGift).setVisibility(View.GONE);
            mRootView.findViewById(R.id.rl_shake).setVisibility(View.VISIBLE);

            // The avatar is loaded only when iconurl is non-empty; otherwise the image view keeps
            // whatever it last showed.
            if (!TextUtils.isEmpty(soltelorApplication.getInstance()
                    .getAccountBean().iconurl)) {
                ImageLoader.getInstance().displayImage(soltelorApplication
                        .getInstance().getAccountBean().iconurl, mHeadImg,
                        soltelorApplication.userDefaultOptions);
            }

            if (!TextUtils.isEmpty(soltelorApplication.getInstance()
                    .getAccountBean().nickname)) {
                // 已从后台返回昵称
                mNameText.setText(soltelorApplication.getInstance().getAccountBean().nickname);
            } else {
                mNameText.setText("");
            }

            // Level and score become text by concatenation with an empty string, so a level of 3
            // shows as "3".
            mLevelText.setText(""
                    + soltelorApplication.getInstance().getAccountBean().level);
            mScoreText.setText(""
                    + soltelorApplication.getInstance().getAccountBean().score);
        } else {
            mRootView.findViewById(R.id.btLogin).setVisibility(View.VISIBLE);
            mRootView.findViewById(R.id.ll_view).setVisibility(View.GONE);
            mRootView.findViewById(R.id.rlMyInfo).setVisibility(View.GONE);
            mRootView.findViewById(R.id.rlChangeData).setVisibility(View.GONE);
            mRootView.findViewById(R.id.rlMyCollect).setVisibility(View.GONE);
            mRootView.findViewById(R.id.rl_weight).setVisibility(View.GONE);
            mRootView.findViewById(R.id.rlMyTopic).setVisibility(View.GONE);
            mRootView.findViewById(R.id.rlMySolution).setVisibility(View.GONE);
            mRootView.findViewById(R.id.rl_ThinBaenGift).setVisibility(View.GONE);
            mRootView.findViewById(R.id.rl_shake).setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        // Only rlMySolution and rl_weight check the login state here; rlMyInfo, rlChangeData,
        // rlMyCollect, rlMyTopic and rl_shake are hidden by setUserData while logged out.
        switch(v.getId()) {
        case R.id.iv_Message:
            MessageActivity.launch(getActivity());

            break;
        case R.id.rlChangeData:
            UmengUtil.onEvent(getActivity(), "id_mine_change_data");
            UserInfoActivity.launch(getActivity(), null);
            break;

        case R.id.btLogin:
            UmengUtil.onEvent(getActivity(), "id_mine_login");
            ActivityLoginSelect.Launch(getActivity());
            break;
        case R.id.rlMyInfo:
            // 我的空间
            UmengUtil.onEvent(getActivity(), "id_mine_space");
            UserHomePage1Activity.lauchSelf(getActivity(), soltelorApplication
                    .getInstance().getUid(), "", false);
            break;
        case R.id.rlMySolution:
            if(!soltelorApplication.getInstance().isLogin()) {
                ActivityLoginSelect.Launch(getActivity());
            }else {
                ActivityProjectDetails.lunch(getActivity(), new Bundle());
            }
            break;
        case R.id.rl_weight:
            if (!soltelorApplication.getInstance().isLogin()) {
                ActivityLoginSelect.Launch(getActivity());
            } else {
               WeightCurveActivity.launch(getActivity());
            }
            break;

        case R.id.rlMyCollect:
            // 我的收藏
            UmengUtil.onEvent(getActivity(), "id_mine_favorite");
            CollectTrendListActivity.lauchSelf(getActivity());
            break;
        case R.id.rlMyTopic:
            // The topic list opens only when the uid is not 1; for uid 1 the tap does nothing, not
            // even the analytics event.
            if(soltelorApplication.getInstance()
                    .getUid()!=1){
                // 我的话题
                UmengUtil.onEvent(getActivity(), "id_mine_topic");
                CollectListActivity.launch(getActivity(), 3,soltelorApplication.getInstance()
                        .getUid());

            }

            break;
        case R.id.rl_shake:
            //摇一摇历史记录
            ShakeRecordActivity.lunch(getActivity());
            break;
        case R.id.rlSetting:
            // 设置
            UmengUtil.onEvent(getActivity(), "id_mine_setteing");
            SettingActivity.lauchSelft(getActivity());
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

        // Any exception from unregistering, such as when the receiver was never registered, is
        // swallowed so destruction goes on.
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
     * 根据userId获取用户信息
     */
    public void getUserInfo() {
        // Does nothing while logged out. The reply is applied in a Runnable posted to refreshUi:
        // each listed field is copied from the DataPersonal body onto the account object,
        // updateUser receives the changed account, and setUserData redraws the header. Errors are
        // ignored, so the local account stays as it was.
        if(soltelorApplication.getInstance().isLogin()) {
            // The uid is sent as a decimal string; 1024 becomes "1024".
            String selfId = soltelorApplication.getInstance().getAccountBean().uid + "";
            ProtocolUserInfoGet.ActionGetUserInfo(getActivity(),selfId,
                    new ProtocolUserInfoGet.UserInfoGetListener() {

                @Override
                public void onFinish(final Serializable body) {
                    refreshUi.post(new Runnable() {
                        @Override
                        public void run() {
                            DataPersonal data = (DataPersonal) body;
                            int myGid = data.gid;
                            LogUtils.d("get gid:"+ myGid);
                            UserBase user = soltelorApplication.getInstance().getAccountBean();
                            user.gid = myGid;
                            user.groupname = data.gName;
                            user.score = data.nowScore;
                            user.level = data.level;
                            user.nickname = data.mNickname;
                            user.utype = data.mUtype;
                            user.faceurl = data.mFaceUrl;
                            user.iconurl = data.mIconUrl;
                            user.background = data.bgUrl;
                            user.mGender = data.mGender;
                            user.mProvince = data.mProvince;
                            user.mCity = data.mCity;
                            user.mJob = data.mJob;
                            user.mBirthday = data.mBirthday;
                            user.mOath = data.mOath;
                            user.height = data.height;

                            soltelorApplication.getInstance().updateUser(user);
                            setUserData();

                        }
                    });
                }

                @Override
                public void onError(int errorCode, String errorMsg) {

                }
            }, true);
        }
    }


    //检查更新，没有返回具体信息
    public void UpdateCheck2(final Context context) {
        // The installed version string from SystemUtils is sent to the server; on error the
        // settings dot is left as it was.
        final String vid = SystemUtils.getVersion(context);
        ProtocolUpdate.ActionUpdateCheck(context, vid, new ProtocolUpdate.UpdateCheckListener() {
            @Override
            public void onFinish(Serializable body) {
                ResponseUpdateInfo updateInfo = (ResponseUpdateInfo) body;
                if (updateInfo.code == 302) {
                    ivSettingNoticeIcon.setVisibility(View.VISIBLE);
                    LogUtils.d("----->有可以更新的apk");
                } else {
                    ivSettingNoticeIcon.setVisibility(View.INVISIBLE);
                    LogUtils.d("----->没有可以更新的apk");
                }
            }

            @Override
            public void onError(int errorCode, String errorMsg) {

            }
        });

    }
}
