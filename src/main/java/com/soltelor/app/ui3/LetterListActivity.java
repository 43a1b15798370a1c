/*
 * Shows the user's private-message conversations in a pull-to-refresh list loaded from the
 * network. Opening the screen and each pull start the same full fetch, which replaces the whole
 * list in place and then notifies the adapter. Tapping a row zeroes that conversation's unread
 * count, remembers the row, and opens the session screen for its sender. While scrolling, a
 * back-to-top popup appears once the list is scrolled far enough down, and the empty view shows a
 * message when a load returns no rows.
 */
package com.soltelor.app.ui3;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.soltelor.app.R;
import com.soltelor.app.model.data.message.DataTweet;
import com.soltelor.app.model.protocol.ProtocolTweetNewInfoGet;
import com.soltelor.app.ui.ActivityTweetSession;
import com.soltelor.app.ui.MessageTweetItemAdapter;
import com.soltelor.app.ui.base.BaseActivity;

import java.io.Serializable;
import java.util.LinkedList;
import java.util.List;

public class LetterListActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    private ListView mListView;
    /**
     * The adapter's backing list; it is cleared and refilled in place, never reassigned.
     */
    private List<DataTweet.NewTweetItemModel> mListData = null;

    View mFootView;
    View mLoadingView;
    PullToRefreshListView mPtTrend;
    public MessageTweetItemAdapter mAdapter = null;
    /**
     * The row tapped most recently, set in onItemClick.
     */
    private DataTweet.NewTweetItemModel model;
    /**
     * Once a row has been tapped, each later load also zeroes mNum on that remembered row before
     * the list is replaced.
     */
    private boolean isRead = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_letter_list);
        initListView();
        ImageView back = (ImageView) findViewById(R.id.iv_back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Shows the refresh indicator and starts the first full fetch.
        mPtTrend.setRefreshing();
        GetTweetListFromNet(true);
    }

    /**
     * The context is cast to Activity to set the slide transition, so passing a context that is
     * not an Activity throws ClassCastException.
     */
    public static void launch(Context context) {
        Intent intent = new Intent();
        intent.setClass(context, LetterListActivity.class);
        context.startActivity(intent);
        ((Activity) context).overridePendingTransition(R.drawable.aishou_right_in, R.drawable.aishou_left_out);
    }

    /**
     * For callers that are not activities: FLAG_ACTIVITY_NEW_TASK lets it start without an
     * activity context, and no transition is applied.
     */
    public static void launchNewTask(Context context) {
        Intent intent = new Intent();
        intent.setClass(context, LetterListActivity.class);
        intent.setFlags(PendingIntent.FLAG_UPDATE_CURRENT);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * 显示加载组件
     */
    protected void showFooterView() {
        mFootView.findViewById(R.id.loading_progressbar)
                .setVisibility(View.VISIBLE);
        mFootView.findViewById(R.id.laod_failed)
                .setVisibility(View.GONE);
    }

    /**
     * 消失加载组件
     */
    protected void dismissFooterView() {
        // Hides both the spinner and the failure label, leaving the footer blank.
        View progressbar = mFootView
                .findViewById(R.id.loading_progressbar);
        progressbar.setVisibility(View.GONE);
        mFootView.findViewById(R.id.laod_failed).setVisibility(View.GONE);
    }

    /**
     * 初始化ListView
     */
    private void initListView() {
        mPtTrend = (PullToRefreshListView) findViewById(R.id.ptTopic);
        mListView = mPtTrend.getRefreshableView();
        mPtTrend.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {
                // Checked on every scroll callback: with firstVisibleItem at 6 the popup is shown,
                // and at 5 or less it is hidden.
                if (firstVisibleItem > 5) {
                    showBackFirstPop(LetterListActivity.this, mListView,
                            View.inflate(LetterListActivity.this, R.layout.comm_backfirstpop_layout, null), mListView);
                } else {
                    hiddenBackFirstPop();
                }
            }
        });
        // The list must exist before the adapter is built over it.
        mListData = new LinkedList<>();
        mAdapter = new MessageTweetItemAdapter(this, mListData);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(this);
        mPtTrend.setOnRefreshListener(mRecommendRefreshListener);
        // There is no paging, so no last-item listener is set, and the footer is hidden right
        // after it is added.
        mPtTrend.setOnLastItemVisibleListener(null);
        mFootView = LayoutInflater.from(this).inflate(
                R.layout.listview_footer_layout, null);
        mListView.addFooterView(mFootView);
        dismissFooterView();
        setupLoadingView(mPtTrend);
    }

    private void setupLoadingView(PullToRefreshListView ptLv) {
        mLoadingView = View.inflate(this, R.layout.layout_empty, null);
        // The list shows this view while the adapter has no rows; setEmptyView later fills in its
        // message.
        ptLv.setEmptyView(mLoadingView);
    }

    private void setEmptyView(String err) {
        if (mLoadingView != null) {
            mLoadingView.findViewById(R.id.vgEmpty).setVisibility(View.VISIBLE);
            ((TextView) mLoadingView.findViewById(R.id.tvError)).setText(err);
        }
    }

    private void GetTweetListFromNet(boolean fresh) {
        // The dialog is shown for each request and dismissed in both callbacks.
        showLoadingDialog();
        ProtocolTweetNewInfoGet.ActionGetTweetInfoList(getApplicationContext(), fresh, new ProtocolTweetNewInfoGet.NewTweetInfoGetListener() {
            @Override
            public void onFinish(final Serializable body, boolean fresh) {
                // UI work is posted through refreshUi so the views are touched from that handler
                // and not from the callback's own thread.
                refreshUi.post(new Runnable() {
                    @Override
                    public void run() {
                        dismissLoadingDialog();
                        mPtTrend.onRefreshComplete();
                        // The body is cast to NewTweetInfoModel, and its list replaces the current
                        // rows whatever the fresh flag is.
                        DataTweet.NewTweetInfoModel data = (DataTweet.NewTweetInfoModel) body;
                        if (isRead) {
                            model.mNum = 0;
                            mListData.clear();
                            mListData.addAll(data.mTweetInfoList);
                            mAdapter.notifyDataSetChanged();
                        } else {
                            mListData.clear();
                            mListData.addAll(data.mTweetInfoList);
                            mAdapter.notifyDataSetChanged();
                        }
                        // The empty message is set only when a successful load returns zero rows;
                        // an error only ends the refresh.
                        if (mAdapter.getCount() <= 0) {
                            setEmptyView("暂无私信");
                        }
                    }
                });
            }

            @Override
            public void onError(final int errorCode, final String errorMsg) {
                refreshUi.post(new Runnable() {
                    @Override
                    public void run() {
                        dismissLoadingDialog();
                        mPtTrend.onRefreshComplete();
                    }
                });
            }
        });
    }

    PullToRefreshBase.OnRefreshListener mRecommendRefreshListener = new PullToRefreshBase.OnRefreshListener() {
        @Override
        public void onRefresh(PullToRefreshBase refreshView) {
            GetTweetListFromNet(true);
        }
    };

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position includes header rows, so both checks are needed: with 1 header and 3 rows,
        // positions 1 to 3 map to rows 0 to 2, while position 0 (header) and position 4 (footer)
        // are ignored.
        if (position - mListView.getHeaderViewsCount() < mAdapter.getCount()) {
            if (position >= mListView.getHeaderViewsCount()) {
                model = mListData.get(position - mListView.getHeaderViewsCount());
                // The session screen takes a UserModel, so the sender's id, icon, face and
                // nickname are copied from the row.
                DataTweet.UserModel user = new DataTweet.UserModel();
                user.mSuid = model.mSuid;
                user.mIconurl = model.mIconurl;
                user.mFaceurl = model.mFaceurl;
                user.mNickName = model.mNickName;
                isRead = true;
                // The unread count is cleared locally before the session opens, so the row's badge
                // disappears at once.
                model.mNum = 0;
                mAdapter.notifyDataSetChanged();
                ActivityTweetSession.LaunchSelfForResult(this, user);
            }
        }
    }
}
