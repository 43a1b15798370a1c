/*
 * Shows system notifications in a pull-to-refresh list that loads data page by page. onCreate
 * connects the back button, the header and footer refresh listeners, and an adapter over
 * mListData, then puts the header into its refreshing state. A header pull calls
 * GetNotifyList(true) to reload from the start. A footer pull pages on from the last loaded item's
 * id, but only while the last response reported more data through mHasNext. Each response is
 * applied inside a runnable posted to refreshUi. That runnable replaces or appends rows, updates
 * the empty-state container and ends both refresh indicators.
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
import com.soltelor.app.model.data.mine.SystemNotifyList;
import com.soltelor.app.model.protocol.ProtocolSystemNotifyListGet;
import com.soltelor.app.ui.base.BaseActivity;
import com.soltelor.app.ui.view.PullToRefreshView;

import java.io.Serializable;
import java.util.ArrayList;

public class SystemNofiyDetails extends BaseActivity{
    private Context mContext = null;

    /**
     * The adapter is built over this same instance, so the list is changed in place and never
     * replaced.
     */
    private ArrayList<SystemNotifyList.SystemNotify> mListData = null;
    private ListView mListView = null;
    private PullToRefreshView mPullRefreshListView = null;
    private GroupSystemNotifyItemAdapter mAdapter = null;
    /**
     * A nonzero value means the server reported more pages. Each successful response overwrites
     * it.
     */
    private int mHasNext = 0;
    RelativeLayout rllNothingTrendsContainer;

    /**
     * Starts the screen with no extra flags. LaunchNewTask adds FLAG_ACTIVITY_NEW_TASK, which
     * Android needs when the caller is not an Activity.
     */
    public static void lauchSelft(Context aContext)
    {
        Intent intent = new Intent(aContext, SystemNofiyDetails .class);
        aContext.startActivity(intent);
    }

    public static void LaunchNewTask(Context aContext)
    {
        Intent intent = new Intent(aContext, SystemNofiyDetails .class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        aContext.startActivity(intent);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_system_noti_details);

        ImageView ivBack = (ImageView) findViewById(R.id.iv_back);
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mContext = this;
        rllNothingTrendsContainer=(RelativeLayout)findViewById(R.id.rll_nothing_trends);
        mPullRefreshListView = (PullToRefreshView)findViewById(R.id.system_notify_pull_refresh_list);
        mPullRefreshListView.setOnFooterRefreshListener(new PullToRefreshView.OnFooterRefreshListener() {
            @Override
            public void onFooterRefresh(PullToRefreshView view) {
                // When no more pages were reported, a toast is shown and the footer indicator is
                // ended here, because no request will end it.
                if (mHasNext == 0) {
                    Toast.makeText(mContext, "没有更多了", Toast.LENGTH_SHORT).show();
                    resetPullView();
                } else {
                    GetNotifyList(false);
                }

            }
        });

        mPullRefreshListView.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {
            @Override
            public void onHeaderRefresh(PullToRefreshView view) {
                GetNotifyList(true);
            }
        });

        mListView = (ListView)findViewById(R.id.system_notify_listview_container);
        mListData = new ArrayList<SystemNotifyList.SystemNotify>(5);
        mAdapter = new GroupSystemNotifyItemAdapter(mContext, refreshUi, mListData);
        mListView.setAdapter(mAdapter);

        // Shows the header as refreshing when the screen opens, which matches the fresh load that
        // the header listener performs.
        mPullRefreshListView.headerRefreshing();


    }

    private void GetNotifyList(final boolean aFreshData)
    {
        // A fresh load starts from id 0. Paging passes the last row's id, so a list whose last
        // item has id 812 asks for entries after 812.
        int startid = 0;
        if (aFreshData == false && mListData != null && mListData.size()>0)
        {
            SystemNotifyList.SystemNotify model = mListData.get(mListData.size()-1);
            startid = model.mId;
        }

        ProtocolSystemNotifyListGet.ActionGetSystemNotify(mContext, startid, 300, aFreshData, new ProtocolSystemNotifyListGet.GroupSystemNotifyListGetListener() {
            @Override
            public void onFinish(final Serializable body, final boolean aFreshData) {
                // The result is applied in one runnable on refreshUi, so the list change, the
                // adapter notification and the empty-state update happen together.
                refreshUi.post(new Runnable() {
                    @Override
                    public void run() {
                        SystemNotifyList data = (SystemNotifyList) body;
                        // This aFreshData is the callback's own parameter, and it hides the
                        // method's parameter. A fresh result clears the old rows before the new
                        // ones are appended.
                        if (aFreshData == true)
                            mListData.clear();
                        mHasNext = data.mHasNext;
                        mListData.addAll(data.mList);
                        mAdapter.notifyDataSetChanged();
                        resetPullView();
                        // The empty-state container is visible only when no rows are loaded after
                        // this response.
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
                // On error the list and mHasNext stay unchanged. Only the refresh indicators are
                // ended, so the spinner does not stay on screen.
                handleError(errorCode, errorMsg);
                resetPullView();
            }

        });
    }
    private void resetPullView()
    {
        // Each completion call is wrapped on its own so that an exception in one does not skip the
        // other. Both exceptions are discarded.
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
