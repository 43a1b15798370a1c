/*
 * Shows recommended groups in a pull-to-refresh list with a search head on top, loading them page
 * by page through ApiClient.getRecommendGroupNew. mGroupIndex holds the next page to request. A
 * pull resets it and requests page 0, while reaching the last row, or tapping outside the item
 * rows, requests the stored index. Each successful response increments mGroupIndex and stores the
 * server's "next" flag in mGroupNext, which decides whether reaching the last row loads more. Both
 * response callbacks hide the footer spinner that the last-row listener shows. updateGroupTag
 * fills llGroupTag from mGroupTagArray with clickable tags that open GroupByTagActivity.
 */
package com.soltelor.app.ui3;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.soltelor.app.R;
import com.soltelor.app.utils.ApiClient;
import com.soltelor.app.bean.Group;
import com.soltelor.app.bean.GroupTag;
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

public class RecommendGroupActivity extends BaseActivity implements View.OnClickListener{
    /**
     * Source for the tag rows built by updateGroupTag. Each tag's click listener reads it again by
     * index when tapped, so it must still hold that tag at click time.
     */
    ArrayList<GroupTag> mGroupTagArray = new ArrayList<GroupTag>();

    PullToRefreshListView mPtTrend;
    private View mGroupHeadView = null;
    private ListView lvContainer = null;
    private GroupAdapter mTrendsListAdapter = null;
    /**
     * The server's "next" flag from the last successful page; only the value 1 lets reaching the
     * last row fetch another page.
     */
    private int mGroupNext=0;
    /**
     * Index of the next page to request. It is zeroed on refresh and incremented after each
     * successful response.
     */
    private int mGroupIndex=0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recommend_group);
        initView();
        initGroupListView();
        getGroupList(true);

    }
    public static void launch(Context context){
        Intent intent=new Intent();
        intent.setClass(context,RecommendGroupActivity.class);
        context.startActivity(intent);
    }
    private void initView(){
        findViewById(R.id.ivBack).setOnClickListener(this);
    }
    // Lays the tags out in rows of four
    private void updateGroupTag(){
        // Rows are appended to llGroupTag without removing its existing children, so each call
        // adds a full new set of rows.
        ViewGroup mGroupTag= (ViewGroup) findViewById(R.id.llGroupTag);
        int curLine=-1;
        for(int i=0;i<mGroupTagArray.size();i++){
            // line is the row a tag belongs to. A new LinearLayout is created only when i reaches
            // a row that has not been built yet.
            int line=i/4;
            LogUtils.d("i:"+i+" line:"+line);
            if(line!=curLine){
                curLine=line;
                LinearLayout linearLayout=new LinearLayout(this);
                linearLayout.setOrientation(LinearLayout.HORIZONTAL);
                LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                ll.setMargins(0, 5, 0, 0);
                linearLayout.setLayoutParams(ll);
                for(int j=i;j<mGroupTagArray.size();j++){
                    // Each tag is inflated fresh from layout_group_tag. Its weight of 1.0 and
                    // 5-pixel left margin let the tags in a row share the row's width.
                    TextView t1 = (TextView) getLayoutInflater().inflate(R.layout.layout_group_tag, null).findViewById(R.id.tvTag);
                    LinearLayout.LayoutParams la = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT,1.0f);
                    la.setMargins(5, 0, 0, 0);
                    t1.setGravity(Gravity.CENTER);
                    t1.setLayoutParams(la);
                    // index captures j so that each click listener opens the tag it was built for.
                    // j itself cannot be captured because the loop keeps changing it.
                    final int index=j;
                    t1.setText(mGroupTagArray.get(j).tag);
                    t1.setClickable(true);
                    t1.setFocusable(true);
                    t1.setBackgroundResource(R.drawable.bt_tag_bg);
                    t1.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            GroupByTagActivity.lauchSelf(RecommendGroupActivity.this,mGroupTagArray.get(index).id,mGroupTagArray.get(index).tag);
                        }
                    });
                    linearLayout.addView(t1);
                    if(j-i>=3){
                        i=j;
                        break;
                    }
                }
                LogUtils.d("add line: i:"+i);
                mGroupTag.addView(linearLayout);
            }
        }
    }
    protected void dismissGroupFooterView(){
        View progressbar = mGroupFootView.findViewById(R.id.loading_progressbar);
        progressbar.setVisibility(View.GONE);
        mGroupFootView.findViewById(R.id.laod_failed).setVisibility(View.GONE);
    }

    protected void showGroupFooterView(){
        mGroupFootView.findViewById(R.id.loading_progressbar).setVisibility(View.VISIBLE);
        mGroupFootView.findViewById(R.id.laod_failed).setVisibility(View.GONE);
    }
    View mGroupFootView;


    private void initGroupListView(){
        // The search head is inflated without a parent, and its tvSearch click is routed to this
        // activity's onClick. That is why onClick handles an id that is not in the activity
        // layout.
        mGroupHeadView=LayoutInflater.from(this).inflate(R.layout.layout_recommend_group_head, null);
        mGroupHeadView.findViewById(R.id.tvSearch).setOnClickListener(this);
        mPtTrend = (PullToRefreshListView) findViewById(R.id.ptGroup);
        mPtTrend.setOnRefreshListener(mGroupRefreshListener);
        mPtTrend.setOnLastItemVisibleListener(mGroupVisibleListener);
        lvContainer = mPtTrend.getRefreshableView();

        mGroupFootView = LayoutInflater.from(this).inflate(R.layout.listview_footer_layout, null);


        // The header and footer are both added before setAdapter, which older Android versions
        // require for header views. Item positions are therefore offset by the header count.
        lvContainer.addFooterView(mGroupFootView);
        lvContainer.addHeaderView(mGroupHeadView);
        dismissGroupFooterView();

        mTrendsListAdapter=new GroupAdapter(this);
        lvContainer.setAdapter(mTrendsListAdapter);
        lvContainer.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions count header views, so getHeaderViewsCount is subtracted to get the
                // adapter index. A tap outside the item range, such as on the head or the footer,
                // requests the next page with getGroupList(false).
                if (position - lvContainer.getHeaderViewsCount() < mTrendsListAdapter.getCount() && position >= lvContainer.getHeaderViewsCount()){
                    Group item = (Group) mTrendsListAdapter.getItem(position - lvContainer.getHeaderViewsCount());
                    GroupInfoDetailsActivity.lauchSelf(RecommendGroupActivity.this, item.id);
                } else {
                    getGroupList(false);
                }
            }
        });

    }

    PullToRefreshBase.OnRefreshListener mGroupRefreshListener = new PullToRefreshBase.OnRefreshListener<ListView>() {

        @Override
        public void onRefresh(PullToRefreshBase<ListView> pRefreshView) {
            // A pull always restarts from page 0 through getGroupList(true), whatever mGroupNext
            // holds.
            getGroupList(true);
        }
    };
    PullToRefreshBase.OnLastItemVisibleListener mGroupVisibleListener = new PullToRefreshBase.OnLastItemVisibleListener() {

        @Override
        public void onLastItemVisible() {
            // Acts only once the adapter has rows. When mGroupNext equals 1, it shows the footer
            // spinner before requesting the next page; otherwise it shows the no-more toast and
            // hides the footer.
            if (mTrendsListAdapter.getCount() > 0) {
                if (1==mGroupNext) {
                    showGroupFooterView();
                    getGroupList(false);
                } else {
                    showToast("没有更多了");
                    dismissGroupFooterView();
                }
            }
        }
    };
    private void getGroupList(final boolean fresh){
        // fresh forces page 0 and resets mGroupIndex; otherwise the stored index is sent. After a
        // refresh succeeds, mGroupIndex is 1, so the next load-more asks for page 1 and then
        // leaves the index at 2.
        int index=0;
        if(fresh){
            mGroupIndex=0;
        }
        if(!fresh){
            index=mGroupIndex;
        }
        LogUtils.d("get Group list index:" + index);
        ApiClient.getRecommendGroupNew(this, index,new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException arg0, String arg1) {
                LogUtils.d(arg1);
                mPtTrend.onRefreshComplete();
                // Both callbacks stop the pull indicator and hide the footer, so neither a pull
                // nor a load-more is left spinning once a response arrives.
                dismissGroupFooterView();
                if (arg1.equals(getResources().getString(R.string.net_error))) {
                    showToast(arg1);
                } else {
                    showToast(getResources().getString(R.string.load_error));
                }
            }
            @Override
            public void onSuccess(ResponseInfo<String> arg0) {
                mPtTrend.onRefreshComplete();
                dismissGroupFooterView();
                LogUtils.d("recommend group:"+arg0.result);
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

                        // getInt throws when "next" is missing. That jumps to the catch before
                        // mGroupIndex++ and setData run, so the parsed page is dropped and the
                        // index does not advance.
                        mGroupNext=jsonRoot.getInt("next");
                        mGroupIndex++;
                        mTrendsListAdapter.setData(list, fresh);

                    } else {
                        showToast(isError);
                    }
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.ivBack:
                finish();
                break;
            case R.id.tvSearch:
                ActivitySearchGroup.lauchSelf(this);
                break;
        }
    }
}
