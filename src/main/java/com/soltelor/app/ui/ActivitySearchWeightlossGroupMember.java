/*
 * Shows a group's members in a paged list, in one of two modes chosen by the launching intent.
 * Mode 0 lists members for removal and hides the search bar; mode 1 lists members for choosing a
 * new leader. onCreate wires the views and issues the first fresh request, and the footer pull and
 * search button issue later requests through GetRemoveMemberList or GetMemberList. Both methods
 * share the paging state mHasNext, mNextPageIndex and mSearchKey, and share mListData with the
 * adapter. Each applies its result in a runnable posted to refreshUi, and FinshLoading ends the
 * pull animation after every success or error.
 */
package com.soltelor.app.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.soltelor.app.R;
import com.soltelor.app.model.data.weightloss.GroupMemberList;
import com.soltelor.app.model.protocol.ProtocolGroupMemberListGet;
import com.soltelor.app.ui.base.BaseActivity;
import com.soltelor.app.ui.base.soltelorApplication;
import com.soltelor.app.ui.view.PullToRefreshView;

import java.io.Serializable;
import java.util.ArrayList;

public class ActivitySearchWeightlossGroupMember extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    private Context                                  mContext          = null;
    private ListView mListView                                  = null;
    private EditText                                 mEditText         = null;
    /**
     * Mode read from the "type" extra: 0 selects the removal list and 1 the new-leader list; any
     * other value sets no title and sends no initial request.
     */
    private int mFalgType                               = 0;
    private GroupMemberActionItemAdapter             mAdapter          = null;
    /**
     * The same list instance the adapter renders; fresh results clear it, later pages append to
     * it, and the adapter is then notified.
     */
    private ArrayList<GroupMemberList.MemberData> mListData         = null;
    private PullToRefreshView                        mPullRefreshListView   = null;
    private int                                      mGroupId          = 0;
    /**
     * Copied from each response's mHasNext; 0 means no further page, so the footer pull shows a
     * toast instead of requesting.
     */
    private int                                      mHasNext          = 0;
    /**
     * Zero-based page index sent with each request, which always asks for 300 rows.
     */
    private int                                      mNextPageIndex    = 0;
    /**
     * Key stored by every fresh request, null for the initial load.
     */
    private String                                   mSearchKey        = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_group_member);

        mContext = this;
        // Missing extras default to 0, so a bare intent opens mode 0 for group 0.
        this.mFalgType = getIntent().getIntExtra("type", 0);
        this.mGroupId    = getIntent().getIntExtra("groupid", 0);

        ImageView backImg = (ImageView) findViewById(R.id.group_member_search_back_field);
        backImg.setOnClickListener(this);

        TextView titleView = (TextView) findViewById(R.id.search_weightloss_group_member_title);
        LinearLayout removeTitle = (LinearLayout) findViewById(R.id.group_member_delete_view_head_title);
        RelativeLayout searchBody = (RelativeLayout) findViewById(R.id.weightloss_group_member_serachbody);
        // Only mode 0 hides the search body; mode 1 keeps it as laid out.
        if(mFalgType == 0){
            titleView.setText("移除小组成员");
            removeTitle.setVisibility(View.VISIBLE);
            searchBody.setVisibility(View.GONE);
        } else if(mFalgType == 1){
            titleView.setText("指定新组长");
            removeTitle.setVisibility(View.GONE);
        }

        /*
         * 初始化UI
         */
        // 搜索按钮
        Button searchBtn = (Button) findViewById(R.id.weightloss_group_member_btn_search);
        searchBtn.setOnClickListener(this);


        // 编辑框
        mEditText = (EditText) findViewById(R.id.weightloss_group_member_et_content);
        // 清楚内容
        ImageView clearView = (ImageView) findViewById(R.id.weightloss_group_member_clear_search);
        clearView.setOnClickListener(this);

        // 下拉列表
        mPullRefreshListView = (PullToRefreshView) findViewById(R.id.ptr_weightloss_group_member_pull_refresh_list);
        // Only the footer pull is used, for loading the next page.
        mPullRefreshListView.DisenablePullDown();
        mPullRefreshListView.setOnFooterRefreshListener(new PullToRefreshView.OnFooterRefreshListener() {
            @Override
            public void onFooterRefresh(PullToRefreshView view) {
                if (0 == mHasNext) {
                    Toast.makeText(mContext,"没有更多了", Toast.LENGTH_SHORT).show();
                    // The footer animation is still ended here, so the pull does not stay in its
                    // loading state when no request is made.
                    FinshLoading();
                }else{
                    // Loading more reuses the key of the last fresh request.
                    String keyStr      = mSearchKey;
                    if(mFalgType == 0){
                        GetRemoveMemberList(mGroupId, keyStr, false);
                    } else if(mFalgType == 1){
                        GetMemberList(mGroupId, keyStr, false);
                    }
                }
            }
        });


        /*
         * 初始化列表
         */
        mListData = new ArrayList<GroupMemberList.MemberData>(10);
        mListView = (ListView) findViewById(R.id.lv_weightloss_group_member_container);

        // The adapter holds mListData itself, so list changes appear once notifyDataSetChanged is
        // called; it also receives refreshUi and the current mode.
        mAdapter = new GroupMemberActionItemAdapter(mContext, refreshUi, mListData);
        mAdapter.SetType(this.mFalgType);
        mListView.setAdapter(mAdapter);

        // The first load is fresh with a null key, so it asks for page 0 without a keyword.
        if(mFalgType == 0){
            // 获取被移除成员列表
            GetRemoveMemberList(mGroupId, null, true);
        } else if(mFalgType == 1){
            // 获取成员列表
            GetMemberList(mGroupId, null, true);
        }
    }

    /**
     * The extra keys must match the ones onCreate reads; an unset type or gid falls back to 0
     * there.
     */
    public static void LaunchSelf (Context topContext, int type, int gid) {
        Intent newIntent = new Intent();
        newIntent.setClass(topContext, ActivitySearchWeightlossGroupMember.class);
        newIntent.putExtra("type", type);
        newIntent.putExtra("groupid", gid);
        topContext.startActivity(newIntent);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId())
        {
            // 返回
            case R.id.group_member_search_back_field:
            {
                finish();
            }
            break;

            // 搜索
            case R.id.weightloss_group_member_btn_search:
            {
                // The key is trimmed, and blank input stops at the toast below without any
                // request.
                String    searchKey = mEditText.getText().toString().trim();
                Boolean isSearchOk = !TextUtils.isEmpty(searchKey.trim());

                if (!isSearchOk) {
                    showToast("关键词不能为空");
                    return;
                }

                // A search is a fresh request, so it resets paging and replaces the list; in mode
                // 1 the typed key is also saved as mSearchKey for later pages.
                if(mFalgType == 0){
                    // 获取被移除成员列表
                    GetRemoveMemberList(mGroupId, null, true);
                }else if(mFalgType == 1){
                    // 获取成员列表
                    GetMemberList(mGroupId, searchKey, true);
                }
            }
            break;


            // 清除内容
            case R.id.weightloss_group_member_clear_search:
            {
                // Clearing the text does not reload or reset the list.
                mEditText.setText("");
            }
            break;

            default:
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
    }

    /**
     * 获取成员列表
     * @param groupid
     * @param key
     */
    private void GetRemoveMemberList(int groupid, String key, final boolean fresh){
        showLoadingDialog();

        // advanced is computed before the fresh reset. For example, with 300 rows shown and
        // mHasNext 1, a footer pull moves from page 0 to page 1; a fresh call sets the index back
        // to 0 after any increment, so it always asks for page 0.
        final boolean advanced = mListData.size() > 0 && mHasNext > 0;
        if(advanced){
            mNextPageIndex++;
        }
        if(fresh){
            mHasNext = 0;
            mNextPageIndex = 0;
            mSearchKey = key;
        }

        // fresh is handed to the protocol and returned as onFinish's own fresh parameter, and that
        // parameter is what decides below whether the list is cleared.
        ProtocolGroupMemberListGet.ActionGetRemoveMemberList(mContext,
                groupid, key, mNextPageIndex, 300, fresh, new ProtocolGroupMemberListGet.GroupMemberListGetListener() {
                    @Override
                    public void onFinish(Serializable body, boolean fresh) {
                        final GroupMemberList data = (GroupMemberList) body;
                        String uid = "" + soltelorApplication.getInstance().getAccountBean().uid;
                        // On the first page (index 0 when the callback runs), the signed-in
                        // account's uid is compared as a string with each member's uid, and the
                        // matching entry is removed so the user does not list themselves.
                        if(mNextPageIndex == 0 && data != null && data.mMemList.size() > 0){
                            for(int i = 0; i < data.mMemList.size(); i++){
                                GroupMemberList.MemberData member = data.mMemList.get(i);
                                if(uid.equals(""+member.mUid)){
                                    data.mMemList.remove(i);
                                }
                            }
                        }

                        // List, flag and adapter changes happen only inside this runnable, not
                        // directly in the callback.
                        if(null!=refreshUi){
                            refreshUi.post(new Runnable() {
                                @Override
                                public void run()
                                {
                                    // The new flag gates the next footer pull.
                                    mHasNext = data.mHasNext;
                                    /* 刷新所有数据 */
                                    if (fresh) {
                                        mListData.clear();
                                    }
                                    mListData.addAll(data.mMemList);

                                    /* 刷新列表 */
                                    mAdapter.notifyDataSetChanged();

                                    /* 结束载入动画 */
                                    FinshLoading();
                                    dismissLoadingDialog();
                                }
                            });
                        }
                    }

                    @Override
                    public void onError(int errorCode, String errorMsg)
                    {
                        // The error is reported before the UI cleanup is posted.
                        handleError(errorCode, errorMsg);
                        refreshUi.post(new Runnable() {
                            @Override
                            public void run()
                            {
                                // A failed load-more steps the index back. For example, if page 1
                                // fails the index returns to 0, and the next pull (mHasNext
                                // unchanged) advances it to 1 again.
                                if(advanced && !fresh){
                                    mNextPageIndex--;
                                }
                                /* 结束载入动画 */
                                FinshLoading();
                                dismissLoadingDialog();
                            }
                        });
                    }
                });
    }


    /**
     * 获取成员列表
     * @param groupid
     * @param key
     */
    private void GetMemberList(int groupid, String key, final boolean fresh){
        showLoadingDialog();

        // Same paging steps as GetRemoveMemberList, including computing advanced before the fresh
        // reset; only the protocol action differs.
        final boolean advanced = mListData.size() > 0 && mHasNext > 0;
        if(advanced){
            mNextPageIndex++;
        }
        if(fresh){
            mHasNext = 0;
            mNextPageIndex = 0;
            mSearchKey = key;
        }

        // Requests the group's member list with the given key, page index, page size 300 and fresh
        // flag.
        ProtocolGroupMemberListGet.ActionGetGroupMemberList(mContext,
                groupid, key, mNextPageIndex, 300, fresh, new ProtocolGroupMemberListGet.GroupMemberListGetListener() {
            @Override
            public void onFinish(Serializable body, boolean fresh) {
                final GroupMemberList data = (GroupMemberList) body;
                String uid = "" + soltelorApplication.getInstance().getAccountBean().uid;
                // As in the removal list, the current user's own entry is dropped from page 0.
                if(mNextPageIndex == 0 && data != null && data.mMemList.size() > 0){
                    for(int i = 0; i < data.mMemList.size(); i++){
                        GroupMemberList.MemberData member = data.mMemList.get(i);
                        if(uid.equals(""+member.mUid)){
                            data.mMemList.remove(i);
                        }
                    }
                }

                if(null!=refreshUi){
                    refreshUi.post(new Runnable() {
                        @Override
                        public void run()
                        {
                            // Updating the flag here keeps footer pulls consistent with the last
                            // response.
                            mHasNext = data.mHasNext;
                            /* 刷新所有数据 */
                            if (fresh) {
                                mListData.clear();
                            }
                            mListData.addAll(data.mMemList);

                            /* 刷新列表 */
                            mAdapter.notifyDataSetChanged();

                            /* 结束载入动画 */
                            FinshLoading();
                            dismissLoadingDialog();
                        }
                    });
                }
            }

            @Override
            public void onError(int errorCode, String errorMsg)
            {
                // The error is reported before the UI cleanup is posted.
                handleError(errorCode, errorMsg);
                refreshUi.post(new Runnable() {
                    @Override
                    public void run()
                    {
                        // The page index is restored only when this call advanced it and was not
                        // fresh, so a retry asks for the same page.
                        if(advanced && !fresh){
                            mNextPageIndex--;
                        }
                        /* 结束载入动画 */
                        FinshLoading();
                        dismissLoadingDialog();
                    }
                });
            }
        });
    }

    // 停止动画
    private void FinshLoading()
    {
        // Both header and footer states are ended whichever pull started the load; each call has
        // its own try, so an exception from the first still lets the second run, and both
        // exceptions are discarded.
        try {
            mPullRefreshListView.onHeaderRefreshComplete();
        } catch (Exception e) {
        }

        try {
            mPullRefreshListView.onFooterRefreshComplete();
        } catch (Exception e) {
        }
    }
}
