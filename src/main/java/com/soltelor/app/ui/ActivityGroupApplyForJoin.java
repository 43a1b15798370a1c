/*
 * Shows the pending requests to join the current group as a list that the user loads in pages by
 * pulling. A header pull reloads from the start. A footer pull appends the page after the last
 * loaded entry, but only while the previous response reported more. mListData is the one list the
 * adapter reads, and every change to it is followed by notifyDataSetChanged. Each load ends in
 * FinishLoading, which stops both the header and the footer spinners.
 */
package com.soltelor.app.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.soltelor.app.R;
import com.soltelor.app.model.data.weightloss.GroupApplyForJoinModel;
import com.soltelor.app.model.data.weightloss.GroupInfo2Model;
import com.soltelor.app.model.protocol.ProtocolGroupApplyForJoinInListGet;
import com.soltelor.app.ui.base.BaseActivity;
import com.soltelor.app.ui.base.soltelorApplication;
import com.soltelor.app.ui.view.PullToRefreshView;
import com.soltelor.app.utils.DateFormatUtil;

import java.io.Serializable;
import java.util.ArrayList;

public class ActivityGroupApplyForJoin extends BaseActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener {
    private Context mContext = null;
    private PullToRefreshView mPullToRefreshView = null;
    private ListView mListview = null;
    /**
     * The same instance is handed to the adapter in onCreate, so it must be changed in place
     * (clear/addAll) rather than reassigned, or the adapter would keep showing the old list.
     */
    private ArrayList<GroupApplyForJoinModel.ApplyData> mListData = null;
    private GroupApplyForJoinItemAdapter mAdapter = null;
    /**
     * Copied from each response's mHasNext; 0 makes a footer pull show a toast and stop instead of
     * sending a request. It starts at 0, so a footer pull before any response has arrived sends
     * nothing.
     */
    private int mHasNext = 0;
    /**
     * Read once in onCreate from the application and used for every page request.
     */
    private int mGroupId = 0;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_apply_for_join_in);
        mContext = this;

        mGroupId = soltelorApplication.getInstance().getGid();

        ImageView backImg = (ImageView) findViewById(R.id.apply_for_back_img);
        backImg.setOnClickListener(this);

        mPullToRefreshView = (PullToRefreshView) findViewById(R.id.apply_for_pull_refresh_list);
        mPullToRefreshView
                .setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {
                    @Override
                    public void onHeaderRefresh(PullToRefreshView view) {
                        GetApplyDataList(true);
                    }
                });

        mPullToRefreshView
                .setOnFooterRefreshListener(new PullToRefreshView.OnFooterRefreshListener() {
                    @Override
                    public void onFooterRefresh(PullToRefreshView view) {
                        // With no further page the spinner still has to be stopped here, because
                        // no request will reach FinishLoading.
                        if (mHasNext == 0) {
                            showToast("没有更多了");
                            FinishLoading();
                        } else {
                            GetApplyDataList(false);
                        }
                    }
                });

        mListview = (ListView) findViewById(R.id.apply_for_list_container);

        mListData = new ArrayList<GroupApplyForJoinModel.ApplyData>(10);
        mAdapter = new GroupApplyForJoinItemAdapter(mContext, refreshUi, mListData);
        mListview.setAdapter(mAdapter);
        mListview.setOnItemClickListener(this);

        mPullToRefreshView.headerRefreshing();
    }

    /**
     * Starts the screen without extras; the group shown is the gid read from the application in
     * onCreate.
     */
    public static void LaunchSelf(Context context, GroupInfo2Model info) {
        Intent intent = new Intent();
        intent.setClass(context, ActivityGroupApplyForJoin.class);
        context.startActivity(intent);
    }

    /**
     * NEW_TASK lets this be started from a context that is not an activity; together with
     * MULTIPLE_TASK a new task can be created even if one already holds this screen.
     */
    public static void LaunchNewTask(Context context) {
        Intent intent = new Intent();
        intent.setClass(context, ActivityGroupApplyForJoin.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Only marks the tapped row as selected and redraws the list; it opens nothing.
        view.setSelected(true);
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Appends ten locally built entries without a request. i / 2 gives gender 0,0,1,1,2,… and is 0
     * only for i = 0 and 1, so only those two get type 2 and the rest get type 0.
     */
    public void TestMethod() {
        for (int i = 0; i < 10; i++) {
            GroupApplyForJoinModel.ApplyData data = new GroupApplyForJoinModel.ApplyData();
            data.mAge = i + 20;
            data.mTargetweight = "56.6";
            data.mInitweight = "76.6";
            data.mCurrweight = "66.6";
            data.mNickname = "张三" + i + "号";
            data.mGender = i / 2;
            data.mTime = DateFormatUtil.getDateTime();
            data.mType = (i / 2 == 0) ? 2 : 0;
            data.mReason = "我是个大帅锅,群里的妹子看见帅锅能提高减肥的动力!";
            mListData.add(data);
        }

        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.apply_for_back_img:
                finish();
                break;
        }
    }

    /**
     * 获取申请人列表
     */
    private void GetApplyDataList(final boolean freash) {
        // The cursor is 0 for a refresh or an empty list; otherwise it is the mId of the last
        // loaded entry. For example, with a last mId of 57 a footer pull asks for entries after
        // 57.
        int id = 0;
        if (mListData.size() > 0 && freash == false) {
            id = mListData.get(mListData.size() - 1).mId;
        }
        // freash goes to the protocol and comes back as isFreshMode in onFinish, which decides
        // whether the page replaces or extends the list.
        ProtocolGroupApplyForJoinInListGet.ActionApplyForJoinGroupLisGet(mContext, mGroupId, id,
                300, freash,
                new ProtocolGroupApplyForJoinInListGet.ApplyForJoinGroupLisGetListener() {
                    @Override
                    public void onFinish(final Serializable body, final boolean isFreshMode) {
                        // The list, the adapter and the spinners are updated together inside one
                        // runnable posted to refreshUi, so the flag, the data and the redraw
                        // change in a single step.
                        refreshUi.post(new Runnable() {
                            @Override
                            public void run() {
                                GroupApplyForJoinModel data = (GroupApplyForJoinModel) body;
                                mHasNext = data.mHasNext;
                                // Refresh mode drops the old entries first; append mode keeps them
                                // and adds the new page after them.
                                if (isFreshMode) {
                                    mListData.clear();
                                }
                                mListData.addAll(data.mListData);
                                mAdapter.notifyDataSetChanged();
                                FinishLoading();
                            }
                        });
                    }

                    @Override
                    public void onError(int errorCode, String errorMsg) {
                        // mHasNext and the list stay unchanged on error, so the next footer pull
                        // sends the same cursor again.
                        handleError(errorCode, errorMsg);
                        FinishLoading();
                    }
                });
    }

    /**
     * 停止刷新
     */
    private void FinishLoading() {
        // Each completion call has its own try, so a failure stopping the header spinner does not
        // skip the footer one. Both are called whichever pull started the load.
        try {
            mPullToRefreshView.onHeaderRefreshComplete();
        } catch (Exception e) {
        }
        try {
            mPullToRefreshView.onFooterRefreshComplete();
        } catch (Exception e) {
        }
    }

}
