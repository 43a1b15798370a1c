/*
 * Activity that lists one user's topics and pages through them using the id of the last loaded
 * topic as a cursor. A header pull resets the cursor to 0 and replaces the list. A footer pull
 * fetches the next page only when the last response's "next" field was 1. Each response is parsed
 * into a TopicsList and merged into mTopicList, which the TopicAdapter displays. Every outcome
 * ends in resetRefresh so both pull indicators stop.
 */
package com.soltelor.app.ui3;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.soltelor.app.R;
import com.soltelor.app.bean.Topic;
import com.soltelor.app.bean.TopicsList;
import com.soltelor.app.ui.adapter.TopicAdapter;
import com.soltelor.app.ui.base.BaseActivity;
import com.soltelor.app.ui.view.PullToRefreshView;
import com.soltelor.app.utils.ApiClient;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.util.LogUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserTopicListActivity extends BaseActivity {
    /**
     * Intent extra key shared by launch and onCreate, so the user id written by one is the one
     * read by the other.
     */
    private static final String USERID = "USERID";
    private PullToRefreshView mAllPullRefreshListView;
    private ListView mListView;
    private TopicAdapter mTopicAdapter;
    private List<Topic> mTopicList = new ArrayList<Topic>();

    /**
     * Value of the last response's "next" field; footer pulls load more only when it is 1, and it
     * starts at 0, so a footer pull before any success just toasts and resets.
     */
    private int mTopicNext = 0;
    /**
     * Paging cursor sent with each request: 0 on a header refresh, otherwise the id of the last
     * topic in mTopicList.
     */
    int mMaxId = 0;
    /**
     * Also the fallback when the intent carries no USERID extra.
     */
    private int mUid=1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_topic_list);
        //返回事件
        ImageView back = (ImageView) findViewById(R.id.iv_back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        initView();
        bindData();
        // Read before headerRefreshing below, because the header refresh listener's request sends
        // mUid.
        mUid=getIntent().getIntExtra(USERID,1);
        mAllPullRefreshListView.headerRefreshing();
    }

    /**
     * The context must be an Activity, since it is cast to one to set the transition animation.
     */
    public static void launch(Context context,int uid) {
        Intent intent = new Intent();
        intent.setClass(context, UserTopicListActivity.class);
        intent.putExtra(USERID,uid);
        context.startActivity(intent);
        ((Activity) context).overridePendingTransition(R.drawable.aishou_right_in, R.drawable.aishou_left_out);
    }

    private void initView() {
        mListView = (ListView) findViewById(R.id.allList);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position indexes mTopicList directly, which relies on the adapter rows being in
                // the order of the list updateTopic hands to it.
                TopicAskDetailActivity.launch(UserTopicListActivity.this, mTopicList.get(position));
            }
        });
        mAllPullRefreshListView = (PullToRefreshView) findViewById(R.id.allPullList);
        mAllPullRefreshListView.setOnFooterRefreshListener(new PullToRefreshView.OnFooterRefreshListener() {
            @Override
            public void onFooterRefresh(PullToRefreshView view) {
                if (1==mTopicNext){
                    getTopicsList(false);
                }else {
                    showToast("没有更多了");
                    resetRefresh();
                }
            }
        });
        mAllPullRefreshListView.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {
            @Override
            public void onHeaderRefresh(PullToRefreshView view) {
                // Clearing the cursor makes the request fetch the first page; updateTopic then
                // replaces the list because pRefresh is true.
                mMaxId = 0;
                getTopicsList(true);
            }
        });
    }

    private void bindData() {
        mTopicAdapter = new TopicAdapter(this);
        mListView.setAdapter(mTopicAdapter);
    }

    private void resetRefresh() {
        // Both indicators are completed because the caller may have come from either a header or a
        // footer pull; each call has its own try, so a failure in the first does not skip the
        // second.
        refreshUi.post(new Runnable() {
            @Override
            public void run() {
                try {
                    mAllPullRefreshListView.onHeaderRefreshComplete();
                } catch (Exception e) {

                }

                try {
                    mAllPullRefreshListView.onFooterRefreshComplete();
                } catch (Exception e) {

                }

            }
        });
    }

    /**
     * pRefresh true replaces the shown list, false appends to it; mUid and mMaxId are read at call
     * time.
     */
    private void getTopicsList(final boolean pRefresh) {
        ApiClient.getUserTipicList(UserTopicListActivity.this, mUid,mMaxId,new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException error, String msg) {
                // A message equal to the net_error string is shown as is; any other failure shows
                // the generic load_error text.
                if (msg.equals(getResources().getString(R.string.net_error))) {
                    showToast(msg);
                }else {
                    showToast(getResources().getString(R.string.load_error));
                }
                resetRefresh();
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                TopicsList topicsResult = new TopicsList();
                LogUtils.d("topiclist:" + responseInfo.result);
                try {
                    JSONObject root = new JSONObject(responseInfo.result);
                    String error = ApiClient.dealwithError(root);
                    if (error != null) {
                        showToast(error);
                        resetRefresh();
                    } else {
                        JSONArray array = root.optJSONArray("list");
                        for (int i = 0; i < array.length(); i++) {
                            Topic topic = Topic.getTopicData(array.getJSONObject(i));
                            topicsResult.getTopicslist().add(topic);
                        }
                        int next = root.optInt("next");
                        updateTopic(topicsResult, pRefresh);
                        // Stored only after a page parses without error, so a failed request keeps
                        // the previous "next" value.
                        mTopicNext = next;
                        resetRefresh();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    showToast(getResources().getString(R.string.load_error));
                    resetRefresh();
                }
            }
        });
    }

    /**
     * For example, if an appended page ends with a topic of id 31, mMaxId becomes 31 and the next
     * footer pull sends 31. On an empty result mMaxId stays as it was (0 after a header refresh).
     */
    private void updateTopic(TopicsList topics, boolean pRefresh) {
        if (pRefresh) {
            mTopicList.clear();
        }
        mTopicList.addAll(topics.getTopicslist());
        int size = mTopicList.size();
        if (size > 0)
            mMaxId = mTopicList.get(size - 1).id;
        mTopicAdapter.setData(mTopicList);
        mTopicAdapter.notifyDataSetChanged();
    }
}
