/*
 * Runs the slide-out group menu: it lists the members of the user's weight-loss group in a
 * pull-to-refresh list and offers group weight records, friend invites, and either group
 * management or leaving the group. The group is taken from the GroupDBManager cache by uid, or
 * else from the gid in personal data plus a server fetch. Members are shown from the
 * DBGroupMemberInfoList cache first, then replaced by paged server results of 20. Clicks, local
 * broadcasts and network callbacks posted through refreshUi all share the group fields, role flag,
 * member list and paging counters. ShowActionField or HidenActionField should be called before
 * onActivityCreated if they are to affect which action rows are visible.
 */
package com.soltelor.app.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.soltelor.app.R;
import com.soltelor.app.model.cfg.ConfigSolteLorSystem;
import com.soltelor.app.model.cfg.InitAppManager;
import com.soltelor.app.model.data.mine.PersonalDataManager;
import com.soltelor.app.model.data.trends.DataUserInfo;
import com.soltelor.app.model.data.weightloss.GroupInfoModeol;
import com.soltelor.app.model.data.weightloss.GroupMemberList;
import com.soltelor.app.model.db.DBGroupMemberInfoList;
import com.soltelor.app.model.db.GroupDBManager;
import com.soltelor.app.model.protocol.ProtocolGroupExit;
import com.soltelor.app.model.protocol.ProtocolGroupInfoGet;
import com.soltelor.app.model.protocol.ProtocolGroupMemberListGet;
import com.soltelor.app.config.Staticstics;
import com.soltelor.app.ui.base.BaseFragment;
import com.soltelor.app.ui.dialog.CustomTipsSureCancelDialog;
import com.soltelor.app.ui.view.PullToRefreshView;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Of the four sliding-menu callbacks, only onOpened does any work, and it is where member loading
 * starts.
 */
public class FragmentWeightlossGroupSlideMenu extends BaseFragment implements View.OnClickListener,AdapterView.OnItemClickListener, SlidingMenu.OnOpenListener,SlidingMenu.OnOpenedListener,SlidingMenu.OnCloseListener,SlidingMenu.OnClosedListener {

	private final String Tag=FragmentWeightlossGroupSlideMenu.class.getSimpleName();

    /**
     * Member-count label, filled from the cached group's nownum and then from the server's
     * mTotalNum after each member-list response.
     */
    private TextView mGroupMemberCountText=null;

    private PullToRefreshView mPullRefreshListView=null;
    private ListView mListView = null;
    private TextView mGroupActionText=null;
    private GroupMemberItemAdapter mAdapter=null;
    private ArrayList<GroupMemberList.MemberData> mListData=null;
    /**
     * Has-more flag from the last member-list response; 0 makes a footer pull only show the
     * no-more toast, and a positive value lets GetMemberList advance the page.
     */
    private int mHasNext=0;
    /**
     * Zero-based page to request; reset to 0 by every fresh load, bumped before a follow-up page
     * and rolled back if that request fails.
     */
    private int mNextPageIndex=0;
    /**
     * Null until group info is known; once set, its suid is used to mark the owner in each member
     * page.
     */
    private GroupInfoModeol mGroupInfo=null;
    private int mGroupId=0;
    /**
     * True only when the current uid string equals the group's suid, e.g. uid "1024" and suid
     * 1024; it picks manage versus exit behaviour.
     */
    private boolean mBeGroupManager=false;
    /**
     * Starts true; when false the action rows are hidden, onOpened loads nothing, and only the
     * send-group-info broadcast fills the list.
     */
    private boolean mShowActionField=true;
    private LinearLayout mInviteFriend=null;


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent, so layout parameters on the layout's root element are not
        // applied.
        return inflater.inflate(R.layout.fragment_weightloss_group, null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Views are looked up through the activity rather than the returned view, so these ids
        // must be unique in the whole activity window; the first match is used.
        mGroupMemberCountText=(TextView)getActivity().findViewById(R.id.weightloss_group_member_text);

        mPullRefreshListView=(PullToRefreshView) getActivity().findViewById(R.id.weight_loss_group_pull_to_refresh_listview);

        mPullRefreshListView.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {

            @Override
            public void onHeaderRefresh(PullToRefreshView view) {
                // A header pull reloads from page 0 and replaces the list; with group id 0 it only
                // stops the spinner.
                if(mGroupId!=0){
                    GetMemberList(mGroupId,true);
                }else{
                    FinshLoading();
                }
            }
        });


        mPullRefreshListView.setOnFooterRefreshListener(new PullToRefreshView.OnFooterRefreshListener() {

            @Override
            public void onFooterRefresh(PullToRefreshView view) {
                // A footer pull requests the next page only while the server says more exist.
                if( mHasNext==0){
                    Toast.makeText(getActivity(),"没有更多了",Toast.LENGTH_SHORT).show();
                    FinshLoading();
                }else{
                    if(mGroupId!=0){
                        GetMemberList(mGroupId,false);
                    }else{
                        FinshLoading();
                    }
                }
            }
        });

        mListView=(ListView)getActivity().findViewById(R.id.weight_loss_group_listview);
        // The adapter keeps this same list, so later clear and addAll calls followed by
        // notifyDataSetChanged are what update the screen; refreshUi is the same object the
        // network callbacks post to.
        mListData =new ArrayList<GroupMemberList.MemberData>();
        mAdapter=new GroupMemberItemAdapter(getActivity(),refreshUi, mListData);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(this);

        // The initial role check uses only the locally cached group; when none exists, the gid
        // from personal data is taken and no server fetch happens until LoadingData runs.
        ConfigSolteLorSystem cfg=InitAppManager.getInstance(getActivity()).getSolteLorSysConfig();
        String uid=cfg.getUid();
        GroupInfoModeol gm= GroupDBManager.getInstance().getGroupInfo(uid);
        if(gm!=null){
            mGroupInfo=gm;
            mGroupId=mGroupInfo.id;
            mGroupMemberCountText.setText("小组成员"+mGroupInfo.nownum+"人");
            mGroupMemberCountText.setVisibility(View.VISIBLE);
            if(uid.equals(""+mGroupInfo.suid)){
                mBeGroupManager=true;
            }else{
                mBeGroupManager=false;
            }
        }else{
            mGroupId=PersonalDataManager.getInstance(getActivity()).getPersonalData().gid;
        }

        LinearLayout weightRecord=(LinearLayout)getActivity().findViewById(R.id.group_menu_group_weight_record_field);
        weightRecord.setOnClickListener(this);
        mInviteFriend=(LinearLayout)getActivity().findViewById(R.id.group_menu_group_invite_friend_field);
        mInviteFriend.setOnClickListener(this);
        LinearLayout groupActionField=(LinearLayout)getActivity().findViewById(R.id.group_menu_group_manager_field);
        mGroupActionText=(TextView) groupActionField.findViewById(R.id.group_menu_group_manager_text);
        groupActionField.setOnClickListener(this);

        if(mBeGroupManager){
            mGroupActionText.setText(getActivity().getString(R.string.manager_weight_loss_group));
        }else{
            mGroupActionText.setText(getActivity().getString(R.string.exit_weight_loss_group));
        }
        // Managers see weight records and manage but not invite; members see all three rows;
        // hidden mode shows none.
        if(mShowActionField){
            weightRecord.setVisibility(View.VISIBLE);
            if(mBeGroupManager){
                mInviteFriend.setVisibility(View.GONE);
            }else{
                mInviteFriend.setVisibility(View.VISIBLE);
            }
            groupActionField.setVisibility(View.VISIBLE);
        }else{
            weightRecord.setVisibility(View.GONE);
            mInviteFriend.setVisibility(View.GONE);
            groupActionField.setVisibility(View.GONE);
        }

        IntentFilter filter = new IntentFilter();
        filter.addAction("soltelor_broadcast_action_logout");
        filter.addAction("soltelor_broadcast_action_close_weightloss_group");
        filter.addAction("soltelor_broadcast_action_group_manager_changed");
        filter.addAction("soltelor_broadcast_action_group_member_removed");
        filter.addAction("soltelor_broadcast_action_send_group_info");
        // Registered here and unregistered only in onDestroy.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mBroadcastReceiver, filter);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try{
            // Any exception from unregistering is ignored so the rest of teardown goes on.
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mBroadcastReceiver);
        }catch(Exception e){
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.group_menu_group_weight_record_field:{
                // Opens the group weight record screen for the current mGroupId and logs a
                // statistics event.
                ActivityGroupWeightlossRecord.LaunchSelf(getActivity(), mGroupId);
                Staticstics.togetherTeamWeight(this.getActivity());
            }
            break;
            case R.id.group_menu_group_invite_friend_field:{
                ActivityInvietFriendsWeightloss.LaunchSelf(getActivity());
            }
            break;
            case R.id.group_menu_group_manager_field:{
                // The owner opens group management; anyone else must confirm in a dialog, and the
                // confirm callback reads mGroupId at that moment, not when the dialog was built.
                if(mBeGroupManager){
                    ActivityGroupManager.LaunchSelf(getActivity(), mGroupId);
                }else{
                    new CustomTipsSureCancelDialog(
                            getActivity(),
                            CustomTipsSureCancelDialog.TYPE.TipsType_ExitWeightlossGroup,
                            null,
                            new CustomTipsSureCancelDialog.ICustomTipsDialogCallBack() {
                                @Override
                                public void onCustomTipsDialogSureCallBack(CustomTipsSureCancelDialog.TYPE type) {
                                    ExitGroup(mGroupId);
                                }

                                @Override
                                public void onCustomTipsDialogCancelCallBack(CustomTipsSureCancelDialog.TYPE type) {

                                }
                            }
                    ).show();
                }
            }
            break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Guards the position against the backing list before copying the member's fields into the
        // profile screen's model; mType may have been set to 1 by GetMemberList for the owner.
        if(position>=0&&position<mListData.size()){
            GroupMemberList.MemberData info=mListData.get(position);

            DataUserInfo userInfo=new DataUserInfo();
            userInfo.mUid=info.mUid;
            userInfo.mNickname=info.mNickname;
            userInfo.mIconUrl=info.mIconurl;
            userInfo.mFaceurl=info.mFaceurl;
            userInfo.mInfo=info.mInfo;
            userInfo.mUtype=info.mType;
            PersonalArchiveActivity.LaunchSelf(this.getActivity(), userInfo);
        }
    }


    @Override
    public void onOpen() {

    }

    @Override
    public void onOpened() {
        // Loading happens only in the normal mode; in hidden mode the list is filled by the
        // send-group-info broadcast instead.
        if(mShowActionField){
            LoadingData();
        }
        Staticstics.togetherSlideMune(this.getActivity());
    }

    @Override
    public void onClose() {

    }

    @Override
    public void onClosed() {

    }

    /**
     * These only flip the flag; row visibility follows it in onActivityCreated, so later calls do
     * not show or hide rows.
     */
    public void  ShowActionField(){
        mShowActionField=true;
    }
    public void  HidenActionField(){
        mShowActionField=false;
    }

    /**
     * Does a full load only when the list is empty; otherwise it just redraws. It takes group and
     * role from the local cache, or takes the personal gid and starts GetGroupInfo, which finishes
     * later, so the cache query and page-0 request below use whatever mGroupId is set now. Cached
     * members appear at once and are replaced by the fresh server page.
     */
    private void LoadingData(){
        if(mListData.size()==0){
            ConfigSolteLorSystem cfg=InitAppManager.getInstance(getActivity()).getSolteLorSysConfig();
            String uid=cfg.getUid();
            GroupInfoModeol gm= GroupDBManager.getInstance().getGroupInfo(uid);
            if(gm!=null){
                mGroupInfo=gm;
                mGroupId=mGroupInfo.id;
                mGroupMemberCountText.setText("小组成员"+mGroupInfo.nownum+"人");
                mGroupMemberCountText.setVisibility(View.VISIBLE);
                if(uid.equals(""+mGroupInfo.suid)){
                    mBeGroupManager=true;
                    mGroupActionText.setText(getActivity().getString(R.string.manager_weight_loss_group));
                    mInviteFriend.setVisibility(View.GONE);
                }else{
                    mBeGroupManager=false;
                    mInviteFriend.setVisibility(View.VISIBLE);
                    mGroupActionText.setText(getActivity().getString(R.string.exit_weight_loss_group));
                }
            }else{
                mGroupId=PersonalDataManager.getInstance(getActivity()).getPersonalData().gid;
                GetGroupInfo(mGroupId);
            }
            DBGroupMemberInfoList cacheData=DBGroupMemberInfoList.getInstance();
            mListData.addAll(cacheData.queryAllByGid("" + mGroupId));
            mAdapter.notifyDataSetChanged();
            GetMemberList(mGroupId, true);
        }else{
            mAdapter.notifyDataSetChanged();
        }
    }
    /**
     * Hidden-mode load for a broadcast group: null is ignored, and the role flag and action labels
     * are left untouched.
     */
    private void LoadingData(GroupInfoModeol info){
        if(info!=null){
            mGroupInfo=info;
            mGroupId=mGroupInfo.id;
            mGroupMemberCountText.setText("小组成员"+mGroupInfo.nownum+"人");
            mGroupMemberCountText.setVisibility(View.VISIBLE);
            GetMemberList(mGroupId, true);
        }
    }
    /**
     * Every registered instance receives this, but only one with the action field hidden acts on
     * it; the group info travels as a Serializable extra.
     */
    public static void SendGroupInfo(Context context,GroupInfoModeol info){
        Intent intent=new Intent("soltelor_broadcast_action_send_group_info");
        intent.putExtra(GroupInfo_Data_Falg,info);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * Extra key shared by SendGroupInfo and the receiver.
     */
    private static final String GroupInfo_Data_Falg="group_info";

    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action=intent.getAction();
            // Logout, closing the group and a manager change all wipe group state and the list;
            // the page index is not reset here, but the next fresh load sets it to 0.
            if(action.equals("soltelor_broadcast_action_logout")||action.equals("soltelor_broadcast_action_close_weightloss_group")||action.equals("soltelor_broadcast_action_group_manager_changed")){
                mHasNext=0;
                mGroupInfo=null;
                mGroupId=0;
                mBeGroupManager=false;
                mListData.clear();
                mAdapter.notifyDataSetChanged();

            }
            else if(action.equals("soltelor_broadcast_action_group_member_removed")){
                // After a member is removed, the list is reloaded from page 0.
                GetMemberList(mGroupId,true);
            }
            else if(action.equals("soltelor_broadcast_action_send_group_info")){
                if(intent!=null&&intent.hasExtra(GroupInfo_Data_Falg)){
                    // Hidden mode clears everything first so the new group's members do not mix
                    // with the old list.
                    if(!mShowActionField){
                        GroupInfoModeol info=(GroupInfoModeol)intent.getSerializableExtra(GroupInfo_Data_Falg);
                        mHasNext=0;
                        mGroupInfo=null;
                        mGroupId=0;
                        mListData.clear();
                        mBeGroupManager=false;
                        mAdapter.notifyDataSetChanged();
                        LoadingData(info);
                    }
                }
            }
        }
    };

    private void GetMemberList(final int gid,final boolean fresh){
        // Computed before a fresh load resets the counters, and kept for onError. Example: 20
        // members shown, mHasNext 1, index 0, footer pull: advanced is true, page 1 is requested,
        // and a failure sets the index back to 0. For a fresh load the index goes to 0 whatever
        // advanced was, and no rollback follows.
        final boolean advanced = mListData.size()>0&&mHasNext>0;
        if(advanced){
            mNextPageIndex++;
        }
        if(fresh){
            mHasNext=0;
            mNextPageIndex = 0;
        }
        ProtocolGroupMemberListGet.ActionGetGroupMemberList(
                this.getActivity(),
                gid,
                null,
				mNextPageIndex,
                20,
                fresh,
                new ProtocolGroupMemberListGet.GroupMemberListGetListener() {
                    @Override
                    public void onFinish(Serializable body, final boolean fresh) {
                        final GroupMemberList data=(GroupMemberList)body;
                        DBGroupMemberInfoList cacheData= DBGroupMemberInfoList.getInstance();
                        // Cache writes happen before posting, using the page index as it stands at
                        // callback time. On page 0 every cached member of the group is deleted,
                        // then each returned member is deleted by uid and reinserted, so the cache
                        // holds only the first page with one row per uid; later pages are never
                        // cached.
                        if(mNextPageIndex==0){
                            cacheData.deleteByGid(""+gid);
                        }
                        if(mNextPageIndex==0&&data!=null&&data.mMemList.size()>0){
                            for(int i=0;i<data.mMemList.size();i++){
                                GroupMemberList.MemberData member=data.mMemList.get(i);
                                cacheData.delete("" + member.mUid);
                                cacheData.insert(member);
                            }
                        }

                        // UI changes go through refreshUi.post; if refreshUi is null, the response
                        // is dropped after caching and the spinners are not stopped.
                        if(refreshUi!=null){
                            refreshUi.post(new Runnable() {
                                @Override
                                public void run() {
                                    mHasNext=data.mHasNext;
                                    mGroupMemberCountText.setText("小组成员"+data.mTotalNum+"人");
                                    if(fresh){
                                        mListData.clear();
                                    }
                                    if(mGroupInfo!=null){
                                        for(int j=0;j<data.mMemList.size();j++){
                                            GroupMemberList.MemberData member=data.mMemList.get(j);
                                            // The member whose uid equals the group's non-zero
                                            // suid gets type 1; no member is marked while
                                            // mGroupInfo is still null.
                                            if(member.mUid==mGroupInfo.suid&&mGroupInfo.suid!=0){
                                                member.mType=1;
                                            }
                                        }
                                    }
                                    mListData.addAll(data.mMemList);
                                    mAdapter.notifyDataSetChanged();
                                    FinshLoading();
                                }
                            });
                        }
                    }
                    @Override
                    public void onError(int errorCode, String errorMsg) {
                        handleError(errorCode,errorMsg);
                        refreshUi.post(new Runnable() {
                            @Override
                            public void run() {
                                // Only a failed follow-up page undoes its index bump; the spinners
                                // are stopped in either case.
                                if(advanced && !fresh){
                                    mNextPageIndex--;
                                }
                                FinshLoading();
                            }
                        });
                    }
                }
        );
    }
    /**
     * Fetches group info and, in the posted Runnable, sets group id, count, role and the matching
     * labels; it does not reload members.
     */
    private void GetGroupInfo(int gid){
        ProtocolGroupInfoGet.ActionGetGroupInfo(
                getActivity(),
                gid ,
                new ProtocolGroupInfoGet.GroupInfoGetListener() {

                    @Override
                    public void onFinish(final Serializable body) {
                        refreshUi.post(new Runnable() {
                            @Override
                            public void run() {
                                mGroupInfo=(GroupInfoModeol)body;
                                mGroupId=mGroupInfo.id;
                                mGroupMemberCountText.setText("小组成员"+mGroupInfo.nownum+"人");
                                mGroupMemberCountText.setVisibility(View.VISIBLE);
                                ConfigSolteLorSystem cfg=InitAppManager.getInstance(getActivity()).getSolteLorSysConfig();
                                String uid=cfg.getUid();
                                if(mGroupInfo!=null&&uid.equals(""+mGroupInfo.suid)){
                                    mBeGroupManager=true;
                                    mGroupActionText.setText(getActivity().getString(R.string.manager_weight_loss_group));
                                    mInviteFriend.setVisibility(View.GONE);
                                }else{
                                    mBeGroupManager=false;
                                    mGroupActionText.setText(getActivity().getString(R.string.exit_weight_loss_group));
                                    mInviteFriend.setVisibility(View.VISIBLE);
                                }
                            }
                        });
                    }

                    @Override
                    public void onError(int errorCode, String errorMsg) {
                        handleError(errorCode,errorMsg);
                    }
                }
        );
    }
    private void ExitGroup(final int gid){
        ProtocolGroupExit.ActionGroupClose(
                getActivity(),
                gid,
                new ProtocolGroupExit.GroupExitListener() {
                    @Override
                    public void onFinish() {
                        // On success, the group's member cache, the user's cached group info and
                        // the personal gid are cleared and saved before the screen is reset.
                        DBGroupMemberInfoList cacheData= DBGroupMemberInfoList.getInstance();
                        cacheData.deleteByGid(""+gid);
                        GroupDBManager.getInstance().deleteGroupInfo(PersonalDataManager.getInstance(getActivity()).getPersonalData().mUid.intValue());
                        PersonalDataManager.getInstance(getActivity()).getPersonalData().gid=0;
                        PersonalDataManager.getInstance(getActivity()).SaveEx();

                        refreshUi.post(new Runnable() {
                            @Override
                            public void run() {
                                showToast("退出成功");
                                mGroupInfo=null;
                                mGroupId=0;
                                mBeGroupManager=false;
                                mListData.clear();
                                mAdapter.notifyDataSetChanged();

                                // The close action goes out both as a system broadcast and a local
                                // one; the local copy also reaches this fragment's receiver, which
                                // resets its state again.
                                Intent intent=new Intent("soltelor_broadcast_action_close_weightloss_group");
                                getActivity().sendBroadcast(intent);
                                LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);

                                Staticstics.togetherExitTeam(FragmentWeightlossGroupSlideMenu.this.getActivity());
                            }
                        });
                    }

                    @Override
                    public void onError(int errorCode, String errorMsg) {
                        handleError(errorCode, errorMsg);
                    }
                }
        );
    }

    /**
     * Each completion call is tried on its own, so an exception from the header call does not skip
     * the footer one; exceptions are ignored.
     */
    private void FinshLoading(){
        try{
            mPullRefreshListView.onHeaderRefreshComplete();
        }catch(Exception e){
        }
        try{
            mPullRefreshListView.onFooterRefreshComplete();
        }catch(Exception e){
        }
    }
}
