/*
 * Shows the announcements of the current account's group in a pull-to-refresh list that loads data
 * page by page. onCreate reads the group id from the account, connects the back button, the
 * refresh listeners and an adapter over mListData, then starts a header refresh.
 * GetAnnouncementList requests a page for that group: from id 0 on a header pull, or after the
 * last loaded row on a footer pull while mHasNext is nonzero. Each response is applied in a
 * runnable posted to refreshUi, which replaces or appends rows. The same runnable turns the
 * adapter's delete mode on only when the signed-in user's uid matches the response's mSuid, then
 * updates the empty state and ends both refresh indicators.
 */
package com.soltelor.app.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.soltelor.app.R;
import com.soltelor.app.model.data.weightloss.GroupAnnouncementList;
import com.soltelor.app.model.protocol.ProtocolGroupAnnouncementListGet;
import com.soltelor.app.ui.base.BaseActivity;
import com.soltelor.app.ui.base.soltelorApplication;
import com.soltelor.app.ui.view.PullToRefreshView;

import java.io.Serializable;
import java.util.ArrayList;

public class TeamNofiyDetails extends BaseActivity{
    private Context mContext = null;

    private ArrayList<GroupAnnouncementList.Announcement> mListData = null;
    private ListView mListView = null;
    private PullToRefreshView mPullRefreshListView = null;
    private GroupAnnouncementItemAdapter mAdapter = null;
    /**
     * This is read once in onCreate and sent with every request. A group change while the screen
     * is open is not picked up.
     */
    private int mGroupId = 0;
    private int mHasNext = 0;
    RelativeLayout rllNothingTrendsContainer;

    /**
     * Starts the screen with no extra flags, so the caller needs to be an Activity context.
     * Otherwise use launchForNewTask.
     */
    public static void lauchSelft(Context aContext)
    {
        Intent intent = new Intent(aContext, TeamNofiyDetails.class);
        aContext.startActivity(intent);
    }

	/**
	 * Starts the activity in a new task.
	 * @param aContext
     */
    public static void launchForNewTask(Context aContext)
    {
    	final Intent i = new Intent(aContext, TeamNofiyDetails.class);
    	i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    	aContext.startActivity(i);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_team_noti_details);
        mContext=this;
        ImageView ivBack = (ImageView) findViewById(R.id.iv_back);
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        rllNothingTrendsContainer = (RelativeLayout)findViewById(R.id.rll_nothing_trends);
        mGroupId = soltelorApplication.getInstance().getAccountBean().gid;

        mPullRefreshListView = (PullToRefreshView)findViewById(R.id.group_announcement_pull_refresh_list);
        mPullRefreshListView.setOnFooterRefreshListener(new PullToRefreshView.OnFooterRefreshListener() {
            @Override
            public void onFooterRefresh(PullToRefreshView view) {
                // With no more pages, a toast is shown and the footer indicator is ended directly,
                // because no request is made to end it.
                if (mHasNext == 0) {
                    Toast.makeText(mContext, "没有更多了", Toast.LENGTH_SHORT).show();
                    resetPullView();
                } else {
                    GetAnnouncementList(false);
                }
            }
        });

        mPullRefreshListView.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {
            @Override
            public void onHeaderRefresh(PullToRefreshView view) {
                GetAnnouncementList(true);
            }
        });

        mListView = (ListView)findViewById(R.id.group_announcement_listview_container);
        mListData = new ArrayList<GroupAnnouncementList.Announcement>(5);
        // The adapter shares mListData, so the response handler changes that list in place and
        // then notifies.
        mAdapter = new GroupAnnouncementItemAdapter(mContext, refreshUi, mListData);
        mListView.setAdapter(mAdapter);

        // Shows the header as refreshing on open, which matches the fresh load that the header
        // listener performs.
        mPullRefreshListView.headerRefreshing();

    }

    private void GetAnnouncementList(final boolean aFreshData)
    {
        int startid = 0;
        // Paging passes the last row's id as the start, so a list ending at id 530 asks for
        // entries after 530. A fresh load passes 0.
        if (aFreshData == false && mListData != null && mListData.size()>0)
        {
            GroupAnnouncementList.Announcement model = mListData.get(mListData.size()-1);
            startid = model.mId;
        }

        ProtocolGroupAnnouncementListGet.ActionGetGroupAnnouncementList(mContext, mGroupId, startid, 300, aFreshData,
                new ProtocolGroupAnnouncementListGet.GroupAnnouncementListGetListener() {
            @Override
            public void onFinish(final Serializable body, final boolean aFreshData) {
                refreshUi.post(new Runnable() {
                    @Override
                    public void run() {
                        GroupAnnouncementList data = (GroupAnnouncementList)body;
                        // This aFreshData is the callback's parameter, which hides the method's
                        // own parameter. A fresh response clears the old rows before appending.
                        if (aFreshData == true)
                            mListData.clear();
                        mHasNext = data.mHasNext;
                        mListData.addAll(data.mList);

                        // Both ids are turned into text and compared, so uid 42 and mSuid 42 both
                        // give "42" and match. The delete mode is set again on every response,
                        // before notifyDataSetChanged, so the rows redraw in the new mode.
                        String uid = "" + soltelorApplication.getInstance().getAccountBean().uid;
                        if (uid.equals("" + data.mSuid)) {
                            mAdapter.EnableDelete();
                        } else {
                            mAdapter.DisEnableDelete();
                        }
                        mAdapter.notifyDataSetChanged();
                        resetPullView();
                        // The empty-state container is shown only when no announcements are
                        // loaded.
                        if(mListData.size()>0)
                        {
                            rllNothingTrendsContainer.setVisibility(View.GONE);
                        }else{
                            rllNothingTrendsContainer.setVisibility(View.VISIBLE);
                        }
                    }
                });

            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                // An error leaves the rows, mHasNext and the delete mode unchanged, and only ends
                // the refresh indicators.
                handleError(errorCode, errorMsg);
                resetPullView();
            }
        });
    }
    private void resetPullView()
    {
        // Each completion call is wrapped on its own so that an exception in the header call still
        // lets the footer call run. Both exceptions are discarded.
        try {
            mPullRefreshListView.onHeaderRefreshComplete();
        }catch (Exception e)
        {

        }
        try {
            mPullRefreshListView.onFooterRefreshComplete();
        }catch (Exception e)
        {

        }
    }
}
