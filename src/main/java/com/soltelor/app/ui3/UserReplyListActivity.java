/*
 * Lists the replies posted by one user, paging through ApiClient.getUserFloorList and collecting
 * the results in mMessagelist. That list backs MessageAdapter and is also used to resolve row
 * taps. The user id arrives as the USERID extra; onCreate wires up the views, reads the id and
 * then calls headerRefreshing on the custom PullToRefreshView. A header pull resets
 * mFloorPageIndex and reloads page 0, and a footer pull loads the next page only while the
 * server's last "next" value is 1. The failure, error, JSON-exception and success paths all end
 * with resetRefresh, which posts the end of both refresh indicators through refreshUi.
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
import com.soltelor.app.utils.ApiClient;
import com.soltelor.app.bean.Message;
import com.soltelor.app.ui.adapter.MessageAdapter;
import com.soltelor.app.ui.base.BaseActivity;
import com.soltelor.app.ui.view.PullToRefreshView;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.util.LogUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户的回帖列表
 */
public class UserReplyListActivity extends BaseActivity{

    private PullToRefreshView mAllPullRefreshListView;//floor list
    private ListView mListView;
    private MessageAdapter mMessageAdapter;
    /**
     * Messages collected across pages. Rows are looked up in it by list position, which lines up
     * because no header views are added to mListView here.
     */
    private List<Message> mMessagelist=new ArrayList<>();
    /**
     * The server's "next" value from the last successful page. It is also 0 when the key is
     * missing, since optInt defaults to 0.
     */
    private int mFloorNext=0;
    private int mFloorPageIndex=0;
    /**
     * Falls back to 1 when the intent has no USERID extra.
     */
    private int mUid=1;//获得用户id   进行请求回帖列表
    private static final String USERID="USERID";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_reply_list);
        ImageView back = (ImageView) findViewById(R.id.iv_back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        initView();
        bindData();
        // Read after initView but before headerRefreshing, so any load the header refresh starts
        // sends the passed user id.
        mUid=getIntent().getIntExtra(USERID,1);
        mAllPullRefreshListView.headerRefreshing();
    }
    /**
     * context must be an Activity, because it is cast in order to call overridePendingTransition
     * right after startActivity.
     */
    public static void launch(Context context,int uid){
        Intent intent=new Intent();
        intent.setClass(context,UserReplyListActivity.class);
        intent.putExtra(USERID,uid);
        context.startActivity(intent);
        ((Activity) context).overridePendingTransition(R.drawable.aishou_right_in,R.drawable.aishou_left_out);
    }
    private void initView() {
        mListView= (ListView) findViewById(R.id.allList);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Message message= mMessagelist.get(position);
                // Types 1, 3 and 5 open the topic detail with message.topic. Types 2, 4, 7, 8, 9
                // and 10 open the floor detail with message.floor. Any type not listed does
                // nothing.
                if(message.type==1){
                    TopicAskDetailActivity.launch(UserReplyListActivity.this,message.topic);
                }else if(message.type==2){
                    FloorDetailActivity.launch(UserReplyListActivity.this,message.floor);
                }else if(message.type==3){
                    TopicAskDetailActivity.launch(UserReplyListActivity.this,message.topic);
                }else if(message.type==4){
                    FloorDetailActivity.launch(UserReplyListActivity.this,message.floor);
                }else if(message.type==5){
                    TopicAskDetailActivity.launch(UserReplyListActivity.this,message.topic);
                }else if(message.type==6){
                   // type 6 opens nothing
                }else if(message.type==7){
                    FloorDetailActivity.launch(UserReplyListActivity.this,message.floor);
                }else if(message.type==8){
                    FloorDetailActivity.launch(UserReplyListActivity.this,message.floor);
                }else if(message.type==9){
                    FloorDetailActivity.launch(UserReplyListActivity.this,message.floor);
                }else if(message.type==10){
                    FloorDetailActivity.launch(UserReplyListActivity.this,message.floor);
                }
            }
        });
        mAllPullRefreshListView= (PullToRefreshView) findViewById(R.id.allPullList);
        mAllPullRefreshListView.setOnFooterRefreshListener(new PullToRefreshView.OnFooterRefreshListener() {
            @Override
            public void onFooterRefresh(PullToRefreshView view) {
                // A footer pull fetches only while the last page reported next as 1. Otherwise
                // resetRefresh is still called, so the footer spinner stops.
                if(1==mFloorNext) {
                    getUserReplyList(false);
                }else{
                    showToast("没有更多了");
                    resetRefresh();

                }
            }
        });
        mAllPullRefreshListView.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {
            @Override
            public void onHeaderRefresh(PullToRefreshView view) {
                // Resetting the page index first makes the refresh request page 0, and
                // getUserReplyList(true) then clears the old rows in updateFloor.
                mFloorPageIndex=0;
                getUserReplyList(true);
            }
        });

    }

    private void bindData(){
        mMessageAdapter=new MessageAdapter(this);
        mListView.setAdapter(mMessageAdapter);
    }
    private void resetRefresh(){
        // The completion calls run in a Runnable posted to refreshUi. Each call is wrapped in its
        // own try, so an exception from one still lets the other run. Both are called because
        // either the header or the footer may be the one refreshing.
        refreshUi.post(new Runnable() {
            @Override
            public void run() {
                try{
                    mAllPullRefreshListView.onHeaderRefreshComplete();
                }catch (Exception e){

                }
                try{
                mAllPullRefreshListView.onFooterRefreshComplete();
                }catch (Exception e){

                }
            }
        });
    }
    private void getUserReplyList(final boolean Refresh){
        // The request sends mFloorPageIndex as it is at call time. The Refresh flag only decides
        // whether updateFloor clears the list.
        ApiClient.getUserFloorList(this,mUid, mFloorPageIndex, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException arg0, String arg1) {
                if (arg1.equals(getResources().getString(R.string.net_error))) {
                    showToast(arg1);
                } else {
                    showToast(getResources().getString(R.string.load_error));
                }
                resetRefresh();
            }

            @Override
            public void onSuccess(ResponseInfo<String> arg0) {
                JSONObject jsonRoot;
                List<Message> list=new ArrayList<Message>();
                LogUtils.d("replylist:"+arg0.result);
                try {
                    jsonRoot = new JSONObject(arg0.result);
                    String isError = ApiClient.dealwithError(jsonRoot);
                    if (isError == null) {
                        JSONArray array=jsonRoot.optJSONArray("list");
                        for(int i=0;i<array.length();i++){
                            list.add(Message.getData(array.getJSONObject(i)));
                        }
                        // optInt yields 0 when "next" is absent, which the footer listener treats
                        // as no more pages. The page is shown before mFloorNext and the index are
                        // updated. After a header refresh the index is 1, so the next footer pull
                        // asks for page 1.
                        int next=jsonRoot.optInt("next");
                        updateFloor(list,Refresh);
                        mFloorNext=next;
                        mFloorPageIndex++;
                        resetRefresh();
                    } else {
                        showToast(isError);
                        resetRefresh();
                    }
                } catch (JSONException e) {
                    // A malformed body shows load_error and still resets both indicators.
                    e.printStackTrace();
                    showToast(getResources().getString(R.string.load_error));
                    resetRefresh();
                }
            }
        });
    }
    private void updateFloor(List<Message> list,boolean fresh){
        // fresh drops the earlier pages; otherwise the new page is appended. Either way the
        // adapter is given the whole collected list, followed by notifyDataSetChanged.
        if(fresh){
            mMessagelist.clear();
        }
        mMessagelist.addAll(list);
        mMessageAdapter.setData(mMessagelist);
        mMessageAdapter.notifyDataSetChanged();
    }
}
