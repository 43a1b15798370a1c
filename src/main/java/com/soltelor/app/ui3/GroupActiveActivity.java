/*
 * Shows a pull-to-refresh list of active groups fetched through ApiClient.getActiveGroup, and
 * opens a group's detail screen when a row is tapped. onCreate sets the title from the launching
 * intent, wires up the list, its footer and the adapter, and then starts the first load. Every
 * load goes through getActiveGroup(true), whether it comes from onCreate, a pull, reaching the
 * last row or tapping outside the item rows. The response callback parses the JSON "list" array
 * into Group objects and hands them to the shared GroupAdapter. The footer view is shared state
 * that the show and dismiss helpers switch between showing a progress bar and showing nothing.
 */
package com.soltelor.app.ui3;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.soltelor.app.R;
import com.soltelor.app.utils.ApiClient;
import com.soltelor.app.bean.Group;
import com.soltelor.app.ui.GroupInfoDetailsActivity;
import com.soltelor.app.ui.adapter.GroupAdapter;
import com.soltelor.app.ui.base.BaseActivity;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.util.LogUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GroupActiveActivity extends BaseActivity implements View.OnClickListener,AdapterView.OnItemClickListener{
    PullToRefreshListView mPtTrend;
    private ListView lvContainer = null;
    private GroupAdapter mTrendsListAdapter = null;
    private int mMaxid=0;
    private int mTrendNext=0;
    int mViewType=1;
    TextView mTitleView;
    /**
     * Tag id read from the "tid" extra; it stays 0 when the intent carries no extras.
     */
    int mTagId=0;
    /**
     * Starts this screen with an intent that has no extras, so initView skips its extras block:
     * the title stays as the layout sets it and mTagId stays 0.
     */
    public static void lauchSelf(Context context){
        Intent intent=new Intent(context,GroupActiveActivity.class);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // This must run before setContentView, because window features cannot be requested once
        // content is set. It removes the default title bar, so the layout's own tvTitle acts as
        // the header.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_active);
        initView();
        initListView();
        getActiveGroup(true);
    }
    private void initView(){
        mTitleView= (TextView) findViewById(R.id.tvTitle);
        findViewById(R.id.iv_back).setOnClickListener(this);
        // The check is needed because getExtras() returns null when the launcher added nothing. A
        // missing "tag" key gives a null title, and a missing "tid" key gives 0.
        if(getIntent().getExtras()!=null) {
            mTitleView.setText(getIntent().getExtras().getString("tag"));
            mTagId=getIntent().getExtras().getInt("tid");
        }
    }
    View mFootView;

    /**
     * Puts the footer into its loading state: the progress bar is visible and the failure text is
     * hidden.
     */
    protected void showFooterView() {
        mFootView.findViewById(R.id.loading_progressbar).setVisibility(View.VISIBLE);
        mFootView.findViewById(R.id.laod_failed).setVisibility(View.GONE);
    }

    protected void dismissFooterView() {
        View progressbar = mFootView.findViewById(R.id.loading_progressbar);
        progressbar.setVisibility(View.GONE);
        mFootView.findViewById(R.id.laod_failed).setVisibility(View.GONE);
    }

    private void initListView(){
        mPtTrend = (PullToRefreshListView) findViewById(R.id.ptTopic);
        mPtTrend.setOnRefreshListener(mRecommendRefreshListener);
        mPtTrend.setOnLastItemVisibleListener(mTrendsVisibleListener);

        lvContainer = mPtTrend.getRefreshableView();

        // The footer is inflated without a parent and added to the inner ListView. It is then
        // hidden at once, so no spinner shows until a load needs one.
        mFootView = LayoutInflater.from(this).inflate(R.layout.listview_footer_layout, null);
        lvContainer.addFooterView(mFootView);
        dismissFooterView();


        mTrendsListAdapter=new GroupAdapter(this);
        mTrendsListAdapter.setType(GroupAdapter.ACTIVE_GROUP);
        lvContainer.setAdapter(mTrendsListAdapter);
        lvContainer.setOnItemClickListener(this);



    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.iv_back:
                finish();
                break;
        }
    }
    PullToRefreshBase.OnRefreshListener mRecommendRefreshListener = new PullToRefreshBase.OnRefreshListener() {

        @Override
        public void onRefresh(PullToRefreshBase pRefreshView) {
            mMaxid = 0;
            getActiveGroup(true);
        }
    };
    PullToRefreshBase.OnLastItemVisibleListener mTrendsVisibleListener = new PullToRefreshBase.OnLastItemVisibleListener() {

        @Override
        public void onLastItemVisible() {
            // Nothing happens while the adapter is empty, so reaching the end of an empty list
            // triggers neither a load nor a toast. Another load needs mTrendNext to equal 1; any
            // other value shows the no-more toast and hides the footer.
            if (mTrendsListAdapter.getCount() > 0) {
                if (1==mTrendNext) {
                    getActiveGroup(true);
                } else {
                    showToast("没有更多了");
                    dismissFooterView();
                }
            }
        }
    };


    private void getActiveGroup(final boolean pIsRefresh){
        ApiClient.getActiveGroup(this, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException arg0, String arg1) {
                // arg1 is the failure message. Only the exact net_error text is shown as it is;
                // every other failure becomes the generic load_error message. onRefreshComplete
                // runs first, so the pull indicator stops in both cases.
                LogUtils.d(arg1);
                mPtTrend.onRefreshComplete();
                if (arg1.equals(getResources().getString(R.string.net_error))) {
                    showToast(arg1);
                } else {
                    showToast(getResources().getString(R.string.load_error));
                }
            }
            @Override
            public void onSuccess(ResponseInfo<String> arg0) {
                // Stops the pull indicator before parsing, so it also ends when the JSON is
                // malformed.
                mPtTrend.onRefreshComplete();
                // 获取成功 根据错误码进行操作
                LogUtils.d("active group:" + arg0.result);
                JSONObject jsonRoot;
                try {
                    ArrayList<Group> list = new ArrayList<Group>();
                    jsonRoot = new JSONObject(arg0.result);
                    // 获得错误码
                    String isError = ApiClient.dealwithError(jsonRoot);
                    if (isError == null) {
                        // 没错误

                        JSONArray array = jsonRoot.getJSONArray("list");
                        Group groupTag = null;
                        for (int i=0;i<array.length();i++){

                            groupTag=Group.getData(array.getJSONObject(i));
                            list.add(groupTag);
                        }
                        // All Group objects are parsed before setData is called. A JSONException
                        // on any element therefore leaves the adapter unchanged and only prints
                        // the stack trace.
                        mTrendsListAdapter.setData(list,pIsRefresh);

                    } else {
                        // 错误,错误信息在isError中
                        showToast(isError);

                    }
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // ListView positions count header views, so the header count is subtracted to get the
        // adapter index. For example, with one header and 10 groups, position 1 maps to index 0.
        // Position 11 is the footer row: 11 - 1 = 10 is not below 10, so the tap reloads the list
        // instead of opening a group.
        if (position - lvContainer.getHeaderViewsCount() < mTrendsListAdapter.getCount() && position >= lvContainer.getHeaderViewsCount()){
            Group item = (Group) mTrendsListAdapter.getItem(position - lvContainer.getHeaderViewsCount());
            LogUtils.d("group id:" + item.id+" index:"+(position - lvContainer.getHeaderViewsCount()));
            GroupInfoDetailsActivity.lauchSelf(GroupActiveActivity.this, item.id);
        } else {
            getActiveGroup(true);
        }
    }
}
