/*
 * Shows a group's feed of trend posts, filtered by watch type, with pull-to-refresh paging,
 * posting, forwarding and deletion. Each watch type (7 all, 8 sports, 9 feel, 10 body, 11 food, 12
 * weight) has its own list. The adapter is pointed at the list for the current watchType, so a
 * category is filled from the local database or the network only once and then reused. Broadcasts
 * drive the writes: send and forward drain queues held by the application object, delete calls the
 * server, and group exit clears everything. Network callbacks apply list changes through
 * refreshUi.post, and only when the returned type still matches watchType.
 */
package com.soltelor.app.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.soltelor.app.R;
import com.soltelor.app.model.cfg.ConfigSolteLorSystem;
import com.soltelor.app.model.cfg.InitAppManager;
import com.soltelor.app.model.data.mine.PersonalDataManager;
import com.soltelor.app.model.data.trends.DataTrends;
import com.soltelor.app.model.data.trends.TrendsModel;
import com.soltelor.app.model.data.weightloss.GroupInfoModeol;
import com.soltelor.app.model.db.GroupDBManager;
import com.soltelor.app.model.db.GroupWeekWeightDBManager;
import com.soltelor.app.model.db.RecordDbManager;
import com.soltelor.app.model.db.TrendsDBManager;
import com.soltelor.app.model.protocol.ProtocolDeleteTrends;
import com.soltelor.app.model.protocol.ProtocolForward;
import com.soltelor.app.model.protocol.ProtocolGroupInfoGet;
import com.soltelor.app.model.protocol.ProtocolSurveryInfoSet;
import com.soltelor.app.model.protocol.ProtocolTrends;
import com.soltelor.app.model.protocol.ProtocolTrendsListGet;
import com.soltelor.app.model.protocol.ProtocolWeightTrends;
import com.soltelor.app.model.util.HConst;
import com.soltelor.app.utils.SharedUtil;
import com.soltelor.app.utils.SystemUtils;
import com.soltelor.app.config.Staticstics;
import com.soltelor.app.ui.base.BaseFragment;
import com.soltelor.app.ui.base.soltelorApplication;
import com.soltelor.app.ui.dialog.CustomTipsSureCancelDialog;
import com.soltelor.app.ui.view.PullToRefreshView;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.concurrent.LinkedBlockingQueue;

import org.json.JSONException;

/**
 * Acts as the click listener both for its own views and for the two popup menus it builds, which
 * is why onClick also handles the send and watch-type menu item ids.
 */
public class FragmentWeightlossTogether extends BaseFragment implements View.OnClickListener,
        AdapterView.OnItemClickListener {

    private PullToRefreshView mPullRefreshListView = null;
    private ListView lvContainer = null;
    private TrendsListAdapter mTrendsListAdapter = null;
    /**
     * Every post lands in this list, and it is the list the adapter starts on; each of the five
     * category lists below also holds the posts of its own type.
     */
    private ArrayList<TrendsModel> allTrendsTeamListData = null;
    private ArrayList<TrendsModel> sportsTrendsTeamListData = null;
    private ArrayList<TrendsModel> foodTrendsTeamListData = null;
    private ArrayList<TrendsModel> knowTrendsTeamListData = null;
    private ArrayList<TrendsModel> bodyTrendsTeamListData = null;
    private ArrayList<TrendsModel> weightTrendsTeamListData = null;
    /**
     * Passed unchanged as the view argument of every send and forward request; nothing in this
     * class assigns it after initialisation.
     */
    private int view = 0;
    /**
     * Group id sent with every list, send and forward request. It is set in onCreateView and
     * replaced whenever getGroupInfo gets a non-null reply.
     */
    private int gid = 0;
    /**
     * Current filter code; 7 means the all list. GetTrendsList, switchCaheData and the response
     * callbacks compare against it to choose the list to use.
     */
    private int watchType = 7;
    private PopupTrendsWatchTypeMenu popupWatchType = null;
    private ConfigSolteLorSystem cfg = null;
    private TextView tvGroupName = null;

    /**
     * The empty panel and the failure panel are never shown together: setNothingVisible and
     * setFailedVisible each hide the other before deciding on their own.
     */
    private RelativeLayout rllNothingTrendsContainer = null;
    private ImageView ivNothing = null;
    private RelativeLayout rllFailedTrendsContainer = null;
    private ImageView ivFailed = null;

    /**
     * Ends any header or footer refresh still in progress, then starts a new header refresh. The
     * header listener set in onActivityCreated is what calls GetTrendsList with fresh true.
     */
    public void refresh() {
        try {
            this.PullRefreshListViewComplete(1);
            this.mPullRefreshListView.headerRefreshing();
        } catch (Exception e) {
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Unregisters both receivers first, so the same receiver is not registered twice when the
        // view is created again for the same fragment instance.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mBroadcastReceiver);
        try {
            // The global unregister throws if the receiver was never registered with the activity,
            // so that exception is swallowed.
            getActivity().unregisterReceiver(mBroadcastReceiver);
        } catch (Exception e) {
        }
        // Send, forward, group-update and group-exit actions come through the activity's global
        // receiver. Delete is registered only with the local manager, so it is handled by the same
        // receiver but through a different channel.
        try {
            IntentFilter myIntentFilter = new IntentFilter();
            myIntentFilter.addAction("com.soltelor.app.aishou_ACTION_SEND_TEAM_TRENDS");
            myIntentFilter.addAction("com.soltelor.app.aishou_ACTION_SEND_TEAM_FORWARDS");
            myIntentFilter.addAction("soltelor_broadcast_action_updata_group_info");
            myIntentFilter.addAction("soltelor_broadcast_action_group_exit");
            myIntentFilter.addAction("soltelor_broadcast_action_close_weightloss_group");
            getActivity().registerReceiver(mBroadcastReceiver, myIntentFilter);
            // 删除帖子只收本应用内的广播
            LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mBroadcastReceiver, new IntentFilter("com.soltelor.app.aishou_ACTION_DELETE_TRENDS"));
        } catch (Exception e) {
        }
        // The uid from this config is the key for group info, cached trends and every list
        // request.
        cfg = InitAppManager.getInstance(getActivity()).getSolteLorSysConfig();
        String uid = cfg.getUid();
        // Prefers the group stored for this user in the local group table. If none is stored, it
        // falls back to the gid in the personal data, so a first request can go out before
        // getGroupInfo replies.
        gm = GroupDBManager.getInstance().getGroupInfo(uid);
        if (null != gm) {
            gid = gm.id;
        } else {
            gid = PersonalDataManager.getInstance(getActivity()).getPersonalData().gid;
        }
        cfg = InitAppManager.getInstance(getActivity()).getSolteLorSysConfig();
        return inflater.inflate(R.layout.fragment_weightloss_together, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        cfg = InitAppManager.getInstance(getActivity()).getSolteLorSysConfig();
        String uid = cfg.getUid();
        // Reads the stored group again because onActivityCreated runs after onCreateView and uses
        // gm right away to fill in the group name.
        gm = GroupDBManager.getInstance().getGroupInfo(uid);

        ImageView slideMenu = (ImageView) getActivity().findViewById(R.id.weight_loss_silder_menu_icon);
        slideMenu.setOnClickListener(this);

        ImageView newTrendsBtn = (ImageView) getActivity().findViewById(R.id.weightloss_trends_write_icon);
        newTrendsBtn.setOnClickListener(this);
        // The send popup gets this fragment as its click listener, so its menu ids
        // (ll_trends_send_*, iv_trends_send_*) are handled in onClick.
        popupSend = new PopupSendTrendsMenu(getActivity(), newTrendsBtn, 0, this);

        mPullRefreshListView = (PullToRefreshView) getActivity().findViewById(
                R.id.weightloss_trends_pull_refresh_list);
        getActivity().findViewById(R.id.ll_group_trends_watchtype).setOnClickListener(this);
        tvGroupName = (TextView) getActivity().findViewById(R.id.tv_group_trend_groupname);
        if (gm != null) {
            tvGroupName.setText(gm.name);
        }

        rllNothingTrendsContainer = (RelativeLayout) getActivity().findViewById(R.id.rll_nothing_trends);
        ivNothing = (ImageView) getActivity().findViewById(R.id.iv_nothing_trends);
        ivNothing.setOnClickListener(this);
        rllFailedTrendsContainer = (RelativeLayout) getActivity().findViewById(R.id.rll_fails_trends);
        ivFailed = (ImageView) getActivity().findViewById(R.id.iv_fails_trends);
        ivFailed.setOnClickListener(this);
        // Asks the server for group info with the gid chosen above; the reply can change both gid
        // and the title text.
        getGroupInfo();
        // A header pull hides both status panels and reloads page one of the current filter; fresh
        // true makes GetTrendsList start from id 0.
        mPullRefreshListView.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {
            @Override
            public void onHeaderRefresh(final PullToRefreshView view) {
                rllFailedTrendsContainer.setVisibility(View.GONE);
                rllNothingTrendsContainer.setVisibility(View.GONE);
                GetTrendsList(watchType, true);
            }
        });

        // A footer pull loads the next page, which starts after the last item of the current
        // filter's list.
        mPullRefreshListView.setOnFooterRefreshListener(new PullToRefreshView.OnFooterRefreshListener() {
            @Override
            public void onFooterRefresh(final PullToRefreshView view) {
                rllFailedTrendsContainer.setVisibility(View.GONE);
                rllNothingTrendsContainer.setVisibility(View.GONE);
                GetTrendsList(watchType, false);
            }
        });

        // The six lists are created before the adapter and never reassigned, so references handed
        // to the adapter by setList stay valid.
        allTrendsTeamListData = new ArrayList<TrendsModel>();
        bodyTrendsTeamListData = new ArrayList<TrendsModel>();
        sportsTrendsTeamListData = new ArrayList<TrendsModel>();
        foodTrendsTeamListData = new ArrayList<TrendsModel>();
        weightTrendsTeamListData = new ArrayList<TrendsModel>();
        knowTrendsTeamListData = new ArrayList<TrendsModel>();

        // The adapter starts on the all list, which matches the default watchType of 7.
        mTrendsListAdapter = new TrendsListAdapter(getActivity(), refreshUi, allTrendsTeamListData);
        mTrendsListAdapter.showGroupInfo(false);
        lvContainer = (ListView) getActivity().findViewById(R.id.weightloss_trends_container);
        lvContainer.setAdapter(mTrendsListAdapter);
        lvContainer.setOnItemClickListener(this);
        // The watch-type popup also reports its item clicks back to onClick, where the watch codes
        // 7 to 12 are set.
        popupWatchType = new PopupTrendsWatchTypeMenu(getActivity(), newTrendsBtn, 0, this);
        // Shows cached posts at once, and only starts a network refresh when the cache is empty.
        getCache();
    }

    /**
     * Shows the empty panel only when the list just loaded has no items. The failure panel is
     * always hidden here, because a successful reply clears any earlier failure.
     */
    private void setNothingVisible(ArrayList<TrendsModel> datas) {
        rllFailedTrendsContainer.setVisibility(View.GONE);
        if (datas.size() > 0) {
            rllNothingTrendsContainer.setVisibility(View.GONE);
        } else {
            rllNothingTrendsContainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Group model from the local table or the latest server reply; gm.id and gm.name feed gid and
     * the title.
     */
    private GroupInfoModeol gm = null;

    /**
     * Requests the group's info for the current gid. On success the model replaces gm and, when
     * not null, updates gid and the title through refreshUi. On error the code and message go to
     * handleError.
     */
    private void getGroupInfo() {
        ProtocolGroupInfoGet.ActionGetGroupInfo(getActivity(), gid, new ProtocolGroupInfoGet.GroupInfoGetListener() {
            @Override
            public void onFinish(final Serializable body) {
                refreshUi.post(new Runnable() {
                    public void run() {
                        GroupInfoModeol data = (GroupInfoModeol) body;
                        gm = data;
                        if (gm != null) {
                            gid = gm.id;
                            tvGroupName.setText(gm.name);
                        }
                    }
                });
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                handleError(errorCode, errorMsg);
            }
        });
    }

    /**
     * Reads the user's cached all-type posts on a background thread so the database query stays
     * off the caller's thread. Only the list and view changes are posted through refreshUi.
     */
    private void getCache() {
        new Thread(new Runnable() {

            @Override
            public void run() {
                // Integer.valueOf throws NumberFormatException if the configured uid is not
                // numeric; that exception would be thrown inside this thread.
                final ArrayList<TrendsModel> trends = TrendsDBManager.getInstance().getTeamAllTrends(
                        Integer.valueOf(cfg.getUid()));
                // With cached rows the all list is replaced and no network call is made. Without
                // them a header refresh is started, which loads page one from the server.
                if (trends.size() > 0) {
                    refreshUi.post(new Runnable() {
                        public void run() {
                            allTrendsTeamListData.clear();
                            allTrendsTeamListData.addAll(trends);
                            mTrendsListAdapter.notifyDataSetChanged();
                        }
                    });
                } else {
                    refreshUi.post(new Runnable() {
                        public void run() {
                            mPullRefreshListView.headerRefreshing();
                        }
                    });
                }
            }
        }).start();
    }

    private PopupSendTrendsMenu popupSend = null;

    @Override
    public void onClick(View v) {
        // Handles clicks from the fragment's own views as well as from the send and watch popups,
        // since all of them share this listener.
        switch (v.getId()) {
        // Both the empty-state image and the failure image act as retry buttons that start a
        // header refresh.
        case R.id.iv_nothing_trends:
            mPullRefreshListView.headerRefreshing();
            break;
        case R.id.iv_fails_trends:
            mPullRefreshListView.headerRefreshing();
            break;
        case R.id.weightloss_trends_write_icon:

            // Posting and changing the filter require a logged-in user; otherwise the login screen
            // opens and the click does nothing else.
            if (!ActivityLogin.isLogin(getActivity())) {
                ActivityLogin.LaunchSelf(getActivity());
                return;
            }
            this.popupSend.ShowWidgetAtLocation(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            break;
        case R.id.ll_group_trends_watchtype:
            if (!ActivityLogin.isLogin(getActivity())) {
                ActivityLogin.LaunchSelf(getActivity());
                return;
            }
            if (popupWatchType != null) {
                popupWatchType.ShowWidgetAsDropDown(true);
            }
            break;
        case R.id.weight_loss_silder_menu_icon:
            // Relies on MainTabActivity.mContext being a SlidingFragmentActivity; the cast throws
            // ClassCastException if it is not.
            SlidingFragmentActivity instance = (SlidingFragmentActivity) MainTabActivity.mContext;
            instance.toggle();
            break;
        case R.id.ll_trends_send_weight:
        case R.id.iv_trends_send_weight:
            // A weight post is gated in three stages. If the habit survey was never done, a dialog
            // offers to open it. If it was done but not uploaded, the upload runs first and the
            // record screen opens only after it succeeds. Otherwise the record screen opens at
            // once.
            if (!SharedUtil.getSurveryActionDone(this.getActivity())) {

                new CustomTipsSureCancelDialog(this.getActivity(), CustomTipsSureCancelDialog.TYPE.TipsType_MakeWeightLossPlan, null,
                        new CustomTipsSureCancelDialog.ICustomTipsDialogCallBack() {

                            @Override
                            public void onCustomTipsDialogSureCallBack(CustomTipsSureCancelDialog.TYPE type) {
                                SurveryHabitActivity.LaunchSelf(FragmentWeightlossTogether.this.getActivity());
                            }

                            @Override
                            public void onCustomTipsDialogCancelCallBack(CustomTipsSureCancelDialog.TYPE type) {
                            }
                        }).show();
                return;
            }
            if (!SharedUtil.getSurveryResultUpload(this.getActivity())) {
                Toast.makeText(getActivity(), "请稍后...", Toast.LENGTH_SHORT).show();
                // The upload callbacks post their work through refreshUi before touching the
                // activity or showing a toast.
                ProtocolSurveryInfoSet.ActionSetSurveryInfo(getActivity(), new ProtocolSurveryInfoSet.SurveryInfoSetListener() {

                    @Override
                    public void onFinish() {
                        refreshUi.post(new Runnable() {

                            @Override
                            public void run() {
                                ActivityWeightlossRecordDo4Trends.LaunchSelfForTeamTrends(getActivity());
                            }
                        });
                    }

                    @Override
                    public void onError(int errorCode, String errorMsg) {
                        refreshUi.post(new Runnable() {

                            @Override
                            public void run() {
                                Toast.makeText(getActivity(), "对不起!网络不给力,不能做这个操作!", Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                });
                return;
            }
            // Guards against the fragment being detached when this path is reached.
            if (getActivity() != null) {
                ActivityWeightlossRecordDo4Trends.LaunchSelfForTeamTrends(getActivity());
            }
            break;
        case R.id.ll_trends_send_sports:
        case R.id.iv_trends_send_sports:
            TrendsSendActivity.lauchSelftForTeamTrendsSendSports(getActivity());
            break;
        case R.id.ll_trends_send_myfeel:
        case R.id.iv_trends_send_myfeel:
            TrendsSendActivity.lauchSelftForTeamTrendsSendMyFeel(getActivity());
            break;
        case R.id.ll_trends_send_others:
        case R.id.iv_trends_send_others:
            TrendsSendActivity.lauchSelftForTeamTrendsSendOthers(getActivity());
            break;

        // Each watch item sets the filter code and then swaps the list. For example, the food item
        // sets 11, and switchCaheData then shows foodTrendsTeamListData.
        case R.id.ll_trends_watch_all:
        case R.id.iv_trends_watch_all:
            watchType = 7;
            switchCaheData();
            break;
        case R.id.ll_trends_watch_body:
        case R.id.iv_trends_watch_body:
            watchType = 10;
            switchCaheData();
            break;
        case R.id.ll_trends_watch_food:
        case R.id.iv_trends_watch_food:
            watchType = 11;
            switchCaheData();
            break;
        case R.id.ll_trends_watch_myfeel:
        case R.id.iv_trends_watch_myfeel:
            watchType = 9;
            switchCaheData();
            break;
        case R.id.ll_trends_watch_sports:
        case R.id.iv_trends_watch_sports:
            watchType = 8;
            switchCaheData();
            break;
        case R.id.ll_trends_watch_weight:
        case R.id.iv_trends_watch_weight:
            watchType = 12;
            switchCaheData();
            break;
        // Each camera or album button passes its own request code, so the activity result can tell
        // body and food photos, and camera and album, apart.
        case R.id.ll_trends_sendbody_camera:
            callCamera(9016);
            break;
        case R.id.ll_trends_sendbody_album:
            callAlbum(4104);
            break;
        case R.id.ll_trends_sendfood_camera:
            callCamera(9017);
            break;
        case R.id.ll_trends_sendfood_album:
            callAlbum(4105);
            break;

        default:
            break;
        }
    }

    /**
     * Switches the adapter to the current filter's list. An empty list is first filled from the
     * local database on the calling thread; if the database also has nothing, a header refresh is
     * started to fetch page one. The adapter is switched in either case, so an empty list shows at
     * once while the refresh runs.
     */
    private void switchCaheData() {
        // The filter change is recorded in statistics before any list work.
        Staticstics.teamWatch(getActivity(), watchType);
        switch (watchType) {
        case 7:
            // A list that already has items is shown as it is, so switching back to a category
            // does not query the database or the server again.
            if (allTrendsTeamListData.size() == 0) {
                ArrayList<TrendsModel> newsTrends = TrendsDBManager.getInstance().getTeamAllTrends(
                        Integer.valueOf(cfg.getUid()));
                if (newsTrends.size() == 0) {
                    mPullRefreshListView.headerRefreshing();
                } else {
                    allTrendsTeamListData.addAll(newsTrends);
                }
            }
            mTrendsListAdapter.setList(allTrendsTeamListData);
            mTrendsListAdapter.notifyDataSetChanged();
            break;
        case 8:
            if (sportsTrendsTeamListData.size() == 0) {
                ArrayList<TrendsModel> newsTrends = TrendsDBManager.getInstance().getTeamSportsTrends(
                        Integer.valueOf(cfg.getUid()));
                if (newsTrends.size() == 0) {
                    mPullRefreshListView.headerRefreshing();
                } else {
                    sportsTrendsTeamListData.addAll(newsTrends);
                }
            }
            mTrendsListAdapter.setList(sportsTrendsTeamListData);
            mTrendsListAdapter.notifyDataSetChanged();
            break;
        case 9:
            if (knowTrendsTeamListData.size() == 0) {
                ArrayList<TrendsModel> newsTrends = TrendsDBManager.getInstance().getTeamKnowTrends(
                        Integer.valueOf(cfg.getUid()));
                if (newsTrends.size() == 0) {
                    mPullRefreshListView.headerRefreshing();
                } else {
                    knowTrendsTeamListData.addAll(newsTrends);
                }
            }
            mTrendsListAdapter.setList(knowTrendsTeamListData);
            mTrendsListAdapter.notifyDataSetChanged();
            break;
        case 10:
            if (bodyTrendsTeamListData.size() == 0) {
                ArrayList<TrendsModel> newsTrends = TrendsDBManager.getInstance().getTeamBodyTrends(
                        Integer.valueOf(cfg.getUid()));
                if (newsTrends.size() == 0) {
                    mPullRefreshListView.headerRefreshing();
                } else {
                    bodyTrendsTeamListData.addAll(newsTrends);
                }
            }
            mTrendsListAdapter.setList(bodyTrendsTeamListData);
            mTrendsListAdapter.notifyDataSetChanged();
            break;
        case 11:
            if (foodTrendsTeamListData.size() == 0) {
                ArrayList<TrendsModel> newsTrends = TrendsDBManager.getInstance().getTeamFoodTrends(
                        Integer.valueOf(cfg.getUid()));
                if (newsTrends.size() == 0) {
                    mPullRefreshListView.headerRefreshing();
                } else {
                    foodTrendsTeamListData.addAll(newsTrends);
                }
            }
            mTrendsListAdapter.setList(foodTrendsTeamListData);
            mTrendsListAdapter.notifyDataSetChanged();
            break;
        case 12:
            if (weightTrendsTeamListData.size() == 0) {
                ArrayList<TrendsModel> newsTrends = TrendsDBManager.getInstance().getTeamWeightTrends(
                        Integer.valueOf(cfg.getUid()));
                if (newsTrends.size() == 0) {
                    mPullRefreshListView.headerRefreshing();
                } else {
                    weightTrendsTeamListData.addAll(newsTrends);
                }
            }
            mTrendsListAdapter.setList(weightTrendsTeamListData);
            mTrendsListAdapter.notifyDataSetChanged();
            break;

        }
    }

    /**
     * Routes the five global actions and the local delete action. Send and forward only drain
     * their queues, delete needs the post id, and the two exit actions wipe cached data.
     */
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.soltelor.app.aishou_ACTION_SEND_TEAM_TRENDS".equals(action)) {
                sendTrends();
            } else if ("com.soltelor.app.aishou_ACTION_DELETE_TRENDS".equals(action)) {
                // An intent without an id extra yields 0, and delete ignores id 0.
                int id = intent.getIntExtra("id", 0);
                delete(id);
            } else if ("com.soltelor.app.aishou_ACTION_SEND_TEAM_FORWARDS".equals(action)) {
                sendForwards();
            } else if ("soltelor_broadcast_action_updata_group_info".equals(action)) {
                getGroupInfo();
            } else if ("soltelor_broadcast_action_group_exit".equals(action)
                    || "soltelor_broadcast_action_close_weightloss_group".equals(action)) {
                // Leaving or closing the group clears this user's stored week weights and stored
                // team posts, then empties all six in-memory lists. The next switch or refresh
                // therefore has to refetch.
                int uid = PersonalDataManager.getInstance(context).getPersonalData().mUid;
                GroupWeekWeightDBManager.getInstance().deleteAll(uid);
                TrendsDBManager.getInstance().deleteAllTeamTrends(uid);
                allTrendsTeamListData.clear();
                sportsTrendsTeamListData.clear();
                foodTrendsTeamListData.clear();
                knowTrendsTeamListData.clear();
                bodyTrendsTeamListData.clear();
                weightTrendsTeamListData.clear();
                mTrendsListAdapter.notifyDataSetChanged();
            }
        }
    };

    /**
     * Opens a post's detail view, but only for a logged-in user and only for a post that is not
     * still being sent.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (!ActivityLogin.isLogin(getActivity())) {
            ActivityLogin.LaunchSelf(getActivity());
        } else {
            TrendsModel model = (TrendsModel) mTrendsListAdapter.getItem(position);
            // A placeholder still being sent carries a send record with a non-zero status. For
            // example, forward placeholders are made with status 2, so tapping one shows the wait
            // toast instead of opening it.
            if (model.send != null && model.send.status != 0) {
                showToast("帖子还在发送中..请稍后再操作...");
            } else {
                TrendsDetailActivity.LaunchSelf4Team(getActivity(), model, false);
            }
        }
    }

    /**
     * Unregisters from both channels before the parent's onDestroy; the global unregister is
     * wrapped because it throws if the receiver was never registered.
     */
    @Override
    public void onDestroy() {
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mBroadcastReceiver);
        try {
            getActivity().unregisterReceiver(mBroadcastReceiver);
        } catch (Exception e) {
        }
        super.onDestroy();
    }

    /**
     * Picks a writable file for the camera output. It first tries a timestamped name under
     * HConst.CACHE_PATH, then the same name under /cache/ on external storage. A toast is shown if
     * neither can be created.
     */
    private void callCamera(int requestCode) {
        String fileName = HConst.CACHE_PATH + System.currentTimeMillis() + "camera.jpg";
        File file = new File(fileName);
        try {
            file.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // createNewFile failures are only logged, so existence is checked here to decide whether
        // to try the fallback location.
        if (!file.exists()) {
            file = new File(Environment.getExternalStorageDirectory() + "/cache/" + System.currentTimeMillis()
                    + "camera.jpg");
            try {
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        if (!file.exists()) {
            Toast.makeText(getActivity(), "对不起!sdcard可能未插或者空间不足。", Toast.LENGTH_SHORT).show();
        } else {
            // The chosen Uri is kept in MainTabActivity.mUri, which must hold the path until the
            // photo result comes back.
            MainTabActivity.mUri = Uri.fromFile(file);
            // The file was created only to test that the location is writable; it is deleted so
            // that only the path is handed to the camera.
            file.delete();
            SystemUtils.doTakePhotoAction(MainTabActivity.mContext, MainTabActivity.mUri, requestCode);
        }
    }

    /**
     * Opens the album through the main tab activity with the given request code; the result goes
     * to that activity, not to this fragment.
     */
    private void callAlbum(int requestCode) {
        SystemUtils.lauchAlbum(MainTabActivity.mContext, requestCode);
    }

    /**
     * Drains the application's team send queue. Each queued item is shown at once as a placeholder
     * at the top of the all list and of its category list, then uploaded. When the server replies,
     * the placeholder is found by localId and replaced by the server model, or simply removed if
     * the upload failed.
     */
    private void sendTrends() {
        final LinkedBlockingQueue<DataTrends.TrendsSend> sends = ((soltelorApplication) getActivity().getApplication())
                .getSendTeamTrendsQueue();
        // Holds the localId of the latest item that got past the assignment below; the catch block
        // uses it to find the placeholder to remove.
        long LoTempId = Long.MIN_VALUE;
        while (!sends.isEmpty()) {
            try {
                DataTrends.TrendsSend send = sends.poll();
                final TrendsModel tmDisplay = new TrendsModel();
                tmDisplay.addTrendsSend(send, getActivity());
                LoTempId = send.localId;
                // Placeholders go in at index 0, so the newest sent post comes first, ahead of
                // loaded posts.
                allTrendsTeamListData.add(0, tmDisplay);
                // Map the local trends type to the server post type
                int sendType = 1;
                // Worked example: a queued type 11 (food) post is sent as server type 3 and also
                // shown in the food list. Type 7 and any other value keep server type 1 and appear
                // only in the all list.
                switch (send.type) {
                case 8:
                    sendType = 4;
                    sportsTrendsTeamListData.add(0, tmDisplay);
                    break;
                case 9:
                    sendType = 6;
                    knowTrendsTeamListData.add(0, tmDisplay);
                    break;
                case 10:
                    sendType = 5;
                    bodyTrendsTeamListData.add(0, tmDisplay);
                    break;
                case 11:
                    sendType = 3;
                    foodTrendsTeamListData.add(0, tmDisplay);
                    break;
                case 12:
                    sendType = 2;
                    weightTrendsTeamListData.add(0, tmDisplay);
                    break;
                }
                // The send is recorded in statistics with the server type before the request is
                // made.
                Staticstics.sendTeamTrends(getActivity(), sendType);
                mTrendsListAdapter.notifyDataSetChanged();
                // Server type 2 (local weight type 12) goes through the weight protocol, which
                // also sends the current recorded weight. Every other type uses the general trends
                // protocol.
                if (2 != sendType) {
                    ProtocolTrends.sendTeamTrends(getActivity(), send.filePath, send.content, send.localId, send.lat,
                            send.lon, sendType, view, gid, new ProtocolTrends.SendTrendsListener() {

                                @Override
                                public void onFinish(final TrendsModel tm, final long localId, int score) {
                                    refreshUi.post(new Runnable() {
                                        public void run() {
                                            // The placeholder is removed from all six lists
                                            // because the local type decides which category list
                                            // it joined; the lookup by localId touches only lists
                                            // that actually hold it.
                                            removeTempData(allTrendsTeamListData, localId);
                                            removeTempData(bodyTrendsTeamListData, localId);
                                            removeTempData(sportsTrendsTeamListData, localId);
                                            removeTempData(foodTrendsTeamListData, localId);
                                            removeTempData(knowTrendsTeamListData, localId);
                                            removeTempData(weightTrendsTeamListData, localId);
                                            allTrendsTeamListData.add(0, tm);
                                            // The reply is filed by its own ptype, using the same
                                            // server codes as the mapping above. For example, a
                                            // ptype 4 reply goes to the sports list, and a ptype 1
                                            // reply appears only in the all list.
                                            switch (tm.ptype) {
                                            case 4:
                                                sportsTrendsTeamListData.add(0, tm);
                                                break;
                                            case 6:
                                                knowTrendsTeamListData.add(0, tm);
                                                break;
                                            case 5:
                                                bodyTrendsTeamListData.add(0, tm);
                                                break;
                                            case 3:
                                                foodTrendsTeamListData.add(0, tm);
                                                break;
                                            case 2:
                                                weightTrendsTeamListData.add(0, tm);
                                                break;
                                            }
                                            mTrendsListAdapter.notifyDataSetChanged();
                                        }
                                    });
                                }

                                @Override
                                public void onError(int errorCode, String msg, final long localId) {
                                    refreshUi.post(new Runnable() {
                                        public void run() {
                                            // On failure the placeholders are dropped from every
                                            // list, and the error is passed to handleError.
                                            removeTempData(allTrendsTeamListData, localId);
                                            removeTempData(bodyTrendsTeamListData, localId);
                                            removeTempData(sportsTrendsTeamListData, localId);
                                            removeTempData(foodTrendsTeamListData, localId);
                                            removeTempData(knowTrendsTeamListData, localId);
                                            removeTempData(weightTrendsTeamListData, localId);
                                            mTrendsListAdapter.notifyDataSetChanged();
                                        }
                                    });
                                    handleError(errorCode, msg);
                                }
                            });
                } else {
                    // Weight posts were placed only in the all and weight lists, so the callbacks
                    // below touch just those two.
                    ProtocolWeightTrends.sendTeamTrends(getActivity(), send.filePath, send.content, send.localId,
                            send.lat, send.lon, RecordDbManager.getInstance().getCurrentWeight(), view, gid,
                            new ProtocolWeightTrends.SendWeightTrendsListener() {
                                @Override
                                public void onFinish(final TrendsModel ts, final long localId, int score) {
                                    refreshUi.post(new Runnable() {
                                        public void run() {
                                            removeTempData(allTrendsTeamListData, localId);
                                            removeTempData(weightTrendsTeamListData, localId);
                                            allTrendsTeamListData.add(0, ts);
                                            weightTrendsTeamListData.add(0, ts);
                                            mTrendsListAdapter.notifyDataSetChanged();
                                        }
                                    });
                                }

                                @Override
                                public void onError(int errorCode, String errorMsg, final long localId) {
                                    handleError(errorCode, errorMsg);
                                    refreshUi.post(new Runnable() {
                                        public void run() {
                                            removeTempData(allTrendsTeamListData, localId);
                                            removeTempData(weightTrendsTeamListData, localId);
                                            mTrendsListAdapter.notifyDataSetChanged();
                                        }
                                    });
                                }
                            });
                }
            } catch (Exception e) {
                // If building or sending one item throws, its placeholder is looked up by the last
                // recorded localId, in the all list only, and a send-failed toast is shown. The
                // loop then moves on to the next queued item.
                final long searchId = LoTempId;
                refreshUi.post(new Runnable() {
                    public void run() {
                        for (int i = 0; i < allTrendsTeamListData.size(); i++) {
                            TrendsModel tmp = allTrendsTeamListData.get(i);
                            if (tmp.send != null && tmp.send.localId == searchId) {
                                allTrendsTeamListData.remove(i);
                                mTrendsListAdapter.notifyDataSetChanged();
                                break;
                            }
                        }
                        Toast.makeText(getActivity(), "发送失败!", Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }
    }

    /**
     * Removes the first entry whose send record has the given localId; loaded posts without a send
     * record are never matched. The early break assumes one placeholder per localId in each list.
     */
    private void removeTempData(ArrayList<TrendsModel> trends, long localId) {
        for (int i = 0; i < trends.size(); i++) {
            TrendsModel tmp = trends.get(i);
            if (tmp.send != null && tmp.send.localId == localId) {
                trends.remove(i);
                break;
            }
        }
    }

    @Override
    protected void showToast(final String msg) {
        refreshUi.post(new Runnable() {
            public void run() {
                Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Deletes a post on the server and then removes it, matched by server mId, from all six lists.
     * If the request cannot be built or the server reports an error, a failure toast is shown and
     * the lists are left unchanged.
     */
    private void delete(final int id) {
        // An id of 0 means the broadcast had no id extra, so nothing is sent.
        if (id != 0) {
            try {
                ProtocolDeleteTrends.deleteTrends(getActivity(), id, new ProtocolDeleteTrends.DeleteTrendsListener() {

                    @Override
                    public void onFinish(final int id) {
                        refreshUi.post(new Runnable() {
                            public void run() {
                                deleteNewsTrends(allTrendsTeamListData, id);
                                deleteNewsTrends(bodyTrendsTeamListData, id);
                                deleteNewsTrends(foodTrendsTeamListData, id);
                                deleteNewsTrends(knowTrendsTeamListData, id);
                                deleteNewsTrends(sportsTrendsTeamListData, id);
                                deleteNewsTrends(weightTrendsTeamListData, id);
                            }
                        });
                    }

                    @Override
                    public void onError(int errorCode, String msg) {
                        showToast("对不起!删除失败!");
                    }
                });
            } catch (JSONException e) {
                showToast("对不起!删除失败!");
            }
        }
    }

    /**
     * Removes the first item with the given mId and notifies the adapter. A list that does not
     * hold the id is left untouched.
     */
    private void deleteNewsTrends(ArrayList<TrendsModel> trends, int id) {
        for (int i = 0; i < trends.size(); i++) {
            if (trends.get(i).mId == id) {
                trends.remove(i);
                mTrendsListAdapter.notifyDataSetChanged();
                break;
            }
        }
    }

    /**
     * Builds a page request for the current filter. A fresh load starts at id 0; a footer load
     * starts at the mId of the last item in the list being viewed. For example, a list of 20
     * ending in mId 1234 requests startId 1234 with count 20.
     */
    private void GetTrendsList(final int type, boolean fresh) {
        int startId = 0;
        // Page size for every list request.
        int count = 20;
        // The start id comes from watchType, while type is passed on only to the completion step.
        switch (watchType) {
        case 7:
            startId = getMaxiId(allTrendsTeamListData);
            break;
        case 8:
            startId = getMaxiId(sportsTrendsTeamListData);
            break;
        case 9:
            startId = getMaxiId(knowTrendsTeamListData);
            break;
        case 10:
            startId = getMaxiId(bodyTrendsTeamListData);
            break;
        case 11:
            startId = getMaxiId(foodTrendsTeamListData);
            break;
        case 12:
            startId = getMaxiId(weightTrendsTeamListData);
            break;
        }
        if (fresh) {
            startId = 0;
        }
        final int tStartId = startId;
        final int tCount = count;
        getTeamList(tStartId, tCount, fresh, type);
    }

    /**
     * Ends both the header and footer refresh states, since the caller does not track which one
     * started, and then redraws the list. Each call is wrapped on its own so a failure in one does
     * not skip the other.
     */
    private void PullRefreshListViewComplete(int id) {
        try {
            mPullRefreshListView.onHeaderRefreshComplete();
        } catch (Exception e) {
        }
        try {
            mPullRefreshListView.onFooterRefreshComplete();
        } catch (Exception e) {
        }
        mTrendsListAdapter.notifyDataSetChanged();
    }

    /**
     * Returns the mId of the last element, not a maximum, so the paging cursor depends on the list
     * staying in server order with the oldest item at the end. An empty list gives 0, which is the
     * same as a fresh load.
     */
    private int getMaxiId(ArrayList<TrendsModel> trends) {
        int startId = 0;
        if (trends.size() > 0) {
            TrendsModel model = trends.get(trends.size() - 1);
            startId = model.mId;
        }
        return startId;
    }

    /**
     * With cached items still on screen, the error goes to handleError and the failure panel stays
     * hidden; only an empty list shows the failure panel.
     */
    private void setFailedVisible(ArrayList<TrendsModel> datas, int errorCode, String errorMsg) {
        rllNothingTrendsContainer.setVisibility(View.GONE);
        if (datas.size() > 0) {
            rllFailedTrendsContainer.setVisibility(View.GONE);
            handleError(errorCode, errorMsg);
        } else {
            rllFailedTrendsContainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Requests one page with the current watchType and gid. The reply names its own type, so the
     * callback files it into the matching list even if the user has switched filters since the
     * request was sent.
     */
    private void getTeamList(int tStartId, int tCount, boolean fresh, final int type) {
        ProtocolTrendsListGet.ActionTeamTrendsListGet(soltelorApplication.getIsApplicationContext(),
                Integer.valueOf(cfg.getUid()), tStartId, tCount, fresh, watchType, gid,
                new ProtocolTrendsListGet.TrendsListGetListener() {
                    @Override
                    public void onFinish(final Serializable body, final int watchTypeReturn, final boolean fresh) {
                        refreshUi.post(new Runnable() {
                            public void run() {
                                DataTrends trendsList = (DataTrends) body;
                                // Replies are filed by the local watch codes 7 to 12, the same
                                // values that onClick assigns.
                                switch (watchTypeReturn) {
                                case 7:
                                    // A fresh reply replaces the list only when it has items, so a
                                    // refresh that returns nothing keeps the posts already shown.
                                    // A non-fresh reply is always appended after the existing
                                    // items.
                                    if (trendsList != null && trendsList.mTrendsList.size() > 0 && fresh) {
                                        allTrendsTeamListData.clear();
                                    }
                                    allTrendsTeamListData.addAll(trendsList.mTrendsList);
                                    // The adapter and the empty panel are updated only when the
                                    // reply matches the filter now selected; otherwise the reply
                                    // just fills its list for later.
                                    if (watchType == watchTypeReturn) {
                                        mTrendsListAdapter.setList(allTrendsTeamListData);
                                        setNothingVisible(allTrendsTeamListData);
                                    }
                                    break;
                                case 10:
                                    if (trendsList != null && trendsList.mTrendsList.size() > 0 && fresh) {
                                        bodyTrendsTeamListData.clear();
                                    }
                                    bodyTrendsTeamListData.addAll(trendsList.mTrendsList);
                                    if (watchType == watchTypeReturn) {
                                        mTrendsListAdapter.setList(bodyTrendsTeamListData);
                                        setNothingVisible(bodyTrendsTeamListData);
                                    }
                                    break;
                                case 11:
                                    if (trendsList != null && trendsList.mTrendsList.size() > 0 && fresh) {
                                        foodTrendsTeamListData.clear();
                                    }
                                    foodTrendsTeamListData.addAll(trendsList.mTrendsList);
                                    if (watchType == watchTypeReturn) {
                                        mTrendsListAdapter.setList(foodTrendsTeamListData);
                                        setNothingVisible(foodTrendsTeamListData);
                                    }
                                    break;
                                case 12:
                                    if (trendsList != null && trendsList.mTrendsList.size() > 0 && fresh) {
                                        weightTrendsTeamListData.clear();
                                    }
                                    weightTrendsTeamListData.addAll(trendsList.mTrendsList);
                                    if (watchType == watchTypeReturn) {
                                        mTrendsListAdapter.setList(weightTrendsTeamListData);
                                        setNothingVisible(weightTrendsTeamListData);
                                    }
                                    break;
                                case 9:
                                    if (trendsList != null && trendsList.mTrendsList.size() > 0 && fresh) {
                                        knowTrendsTeamListData.clear();
                                    }
                                    knowTrendsTeamListData.addAll(trendsList.mTrendsList);
                                    if (watchType == watchTypeReturn) {
                                        mTrendsListAdapter.setList(knowTrendsTeamListData);
                                        setNothingVisible(knowTrendsTeamListData);
                                    }
                                    break;
                                case 8:
                                    if (trendsList != null && trendsList.mTrendsList.size() > 0 && fresh) {
                                        sportsTrendsTeamListData.clear();
                                    }
                                    sportsTrendsTeamListData.addAll(trendsList.mTrendsList);
                                    if (watchType == watchTypeReturn) {
                                        mTrendsListAdapter.setList(sportsTrendsTeamListData);
                                        setNothingVisible(sportsTrendsTeamListData);
                                    }
                                    break;
                                }
                                // After a fresh load the list is scrolled to the top. The
                                // selection is posted so it runs after the data change has been
                                // applied.
                                if (fresh) {
                                    if (mTrendsListAdapter.getCount() > 0) {
                                        lvContainer.clearFocus();
                                        lvContainer.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                lvContainer.setSelection(0);
                                            }
                                        });
                                    }
                                }
                                mTrendsListAdapter.notifyDataSetChanged();
                                // Ends the pull state on success; the error path does the same
                                // before showing any failure.
                                PullRefreshListViewComplete(type);
                            }
                        });

                    }

                    @Override
                    public void onError(final int errorCode, final String errorMsg, final int watchTypeReturn) {
                        refreshUi.post(new Runnable() {
                            public void run() {
                                PullRefreshListViewComplete(type);
                                // Error replies are keyed by server post type, as in the send
                                // mapping: 0 all, 5 body, 3 food, 2 weight, 6 feel, 4 sports. Each
                                // one is checked against the matching local watch code before its
                                // failure state is shown.
                                switch (watchTypeReturn) {
                                case 0:
                                    if (watchType == 7) {
                                        setFailedVisible(allTrendsTeamListData, errorCode, errorMsg);
                                    }
                                    break;
                                case 5:
                                    if (watchType == 10) {
                                        setFailedVisible(bodyTrendsTeamListData, errorCode, errorMsg);
                                    }
                                    break;
                                case 3:
                                    if (watchType == 11) {
                                        setFailedVisible(foodTrendsTeamListData, errorCode, errorMsg);
                                    }
                                    break;
                                case 2:
                                    if (watchType == 12) {
                                        setFailedVisible(weightTrendsTeamListData, errorCode, errorMsg);
                                    }
                                    break;
                                case 6:
                                    if (watchType == 9) {
                                        setFailedVisible(knowTrendsTeamListData, errorCode, errorMsg);
                                    }
                                    break;
                                case 4:
                                    if (watchType == 8) {
                                        setFailedVisible(sportsTrendsTeamListData, errorCode, errorMsg);
                                    }
                                    break;
                                }
                            }
                        });

                    }
                });

    }

    /**
     * Drains the application's forward queue. Each post to forward is shown at the top of the all
     * list with a temporary send record, then sent to the group; the reply replaces it, or an
     * error removes it.
     */
    private void sendForwards() {
        final LinkedBlockingQueue<TrendsModel> sends = ((soltelorApplication) getActivity().getApplication())
                .getSendTeamForwardTrendsQueue();
        long localID = Long.MIN_VALUE;
        while (!sends.isEmpty()) {

            try {
                TrendsModel send = sends.poll();
                final DataTrends.TrendsSend ts = new DataTrends.TrendsSend();
                // The current time in milliseconds is the only key linking this placeholder to its
                // server reply and to the cleanup code.
                ts.localId = System.currentTimeMillis();
                localID = ts.localId;
                // A non-zero status marks the item as still sending, which onItemClick checks
                // before opening the detail view.
                ts.status = 2;
                ts.content = send.mContent;
                // The forwarded post keeps its own ptype, which is also the type passed to
                // statistics.
                ts.type = send.ptype;
                Staticstics.sendTeamTrendsForward(getActivity(), ts.type);
                send.addTrendsSend(ts, getActivity());
                // Forwards are added only to the all list, so every cleanup path below searches
                // that list alone.
                allTrendsTeamListData.add(0, send);
                mTrendsListAdapter.notifyDataSetChanged();
                ProtocolForward.sendTeamForward(getActivity(), ts.localId, send, view, gid,
                        new ProtocolForward.ForwardListener() {
                            @Override
                            public void onFinish(final TrendsModel tm, final long localId) {
                                refreshUi.post(new Runnable() {
                                    public void run() {
                                        for (int i = 0; i < allTrendsTeamListData.size(); i++) {
                                            TrendsModel tmp = allTrendsTeamListData.get(i);
                                            if (tmp.send != null && tmp.send.localId == localId) {
                                                allTrendsTeamListData.remove(i);
                                                break;
                                            }
                                        }
                                        allTrendsTeamListData.add(0, tm);
                                        mTrendsListAdapter.notifyDataSetChanged();
                                    }
                                });

                            }

                            @Override
                            public void onError(int errorCode, String msg, final long localId) {
                                handleError(errorCode, msg);
                                refreshUi.post(new Runnable() {
                                    public void run() {
                                        for (int i = 0; i < allTrendsTeamListData.size(); i++) {
                                            TrendsModel tmp = allTrendsTeamListData.get(i);
                                            if (tmp.send != null && tmp.send.localId == localId) {
                                                allTrendsTeamListData.remove(i);
                                                break;
                                            }
                                        }
                                        mTrendsListAdapter.notifyDataSetChanged();
                                    }
                                });
                            }
                        });
            } catch (Exception e) {
                // On an exception the last localId that was assigned is used to remove the
                // placeholder, and a forward-failed toast is shown; draining then continues with
                // the next queued item.
                final long localId = localID;
                refreshUi.post(new Runnable() {
                    public void run() {
                        for (int i = 0; i < allTrendsTeamListData.size(); i++) {
                            TrendsModel tmp = allTrendsTeamListData.get(i);
                            if (tmp.send != null && tmp.send.localId == localId) {
                                allTrendsTeamListData.remove(i);
                                break;
                            }
                        }
                        mTrendsListAdapter.notifyDataSetChanged();
                        Toast.makeText(getActivity(), "转发失败!", Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }
    }
}
