/*
 * Lists either the fans or the followed users of the uid from the fragment arguments, chosen by
 * the type argument, with pull-down refresh and pull-up paging. Both list protocols report to the
 * single MyHandler. A success message carries the response body and the fresh flag in its Bundle.
 * Errors and the no-more-data case send an empty message instead. The handler ends the refresh
 * indicators for every message, and on success it appends to or replaces mListData, stores the
 * server's next flag in mHasNext, and notifies the adapter.
 */
package com.soltelor.app.ui;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.soltelor.app.R;
import com.soltelor.app.config.HConst;
import com.soltelor.app.model.data.message.DataAttention_Fans;
import com.soltelor.app.model.protocol.ProtocolAttentionListGet;
import com.soltelor.app.model.protocol.ProtocolFansListGet;
import com.soltelor.app.ui.base.BaseFragment;
import com.soltelor.app.ui.view.PullToRefreshView;

import java.io.Serializable;
import java.util.LinkedList;

public class FriendsRoomAttentionFragment extends BaseFragment implements
		AdapterView.OnItemClickListener {
    private ListView mListView;
    private PullToRefreshView mPullRefreshListView;
    /**
     * Given to mAdapter at construction. After that it is changed only inside MyHandler: cleared
     * for fresh replies, otherwise appended to.
     */
    private LinkedList<DataAttention_Fans.FansSimpleInfo> mListData = null;
    private MessageItemAdapter mAdapter = null;
    /**
     * Must be created before any request or pull-up, because the footer listener and the list
     * callbacks all send messages through it.
     */
    private Handler mHandler = null;
    /**
     * Set from the type argument: any type other than 0 switches this to the followed list.
     */
    private boolean mFansTag = true;//true 粉丝 false 关注
    /**
     * Replaced by mNext from each successful reply. It starts at 0, so a pull-up before the first
     * reply only shows the toast.
     */
    private int mHasNext = 0; //0 表示没有数据,需要提示用户'没有更多了'
    private int uid = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_friend_room_fans,
                container, false);
        mPullRefreshListView = (PullToRefreshView) view.findViewById(R.id.archive_fans_pull_refresh_list);
        // 设置上拉加载的监听
        
        mPullRefreshListView.setOnFooterRefreshListener(new PullToRefreshView.OnFooterRefreshListener() {
            @Override
            public void onFooterRefresh(PullToRefreshView view) {
                //分页授取数据
                if(mHasNext == 0){
                    Toast.makeText(
                            getActivity(),
                            "没有更多了",
                            Toast.LENGTH_SHORT).show();
                    Message msg = mHandler.obtainMessage();
                    msg.sendToTarget();
                }else{
                    int startid = 0;
                    if (mListData.size() > 0) {
                        DataAttention_Fans.FansSimpleInfo  lastItem = mListData
                                .get(mListData.size() - 1);
                        startid = lastItem.mId;
                    }
                    GetAttentionList(startid, false);
                }
            }
        });
        mPullRefreshListView.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {
			
			@Override
			public void onHeaderRefresh(PullToRefreshView view) {
				// Starting from 0 with fresh=true makes the handler clear the list before adding
				// the first page.
				GetAttentionList(0, true);
			}
		});
        // A Handler made with no arguments binds to the current thread's looper. Created here
        // during onCreateView, it handles its messages on the main thread.
        mHandler = new MyHandler();

        mListData = new LinkedList<DataAttention_Fans.FansSimpleInfo>();
        mAdapter = new MessageItemAdapter(getActivity(), mHandler, mListData);
        mListView = (ListView) view
                .findViewById(R.id.archive_fans_listview_container);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(this);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Without arguments nothing is loaded. The first load uses fresh=false, which appends to
        // the still-empty list.
        if (getArguments() != null) {
            uid = getArguments().getInt("uid");
            //如果等于粉丝的值0
            if(getArguments().getInt("type") != 0)
                mFansTag = false;
            //默认刷新一次
            GetAttentionList(0, false);
        }
    }

    /**
     * Requests 20 entries after startid, from the attention protocol when mFansTag is false and
     * from the fans protocol otherwise. The fresh flag comes back in onFinish and is put into the
     * message so MyHandler knows whether to clear first.
     */
    private void GetAttentionList(int startid, boolean fresh) {
        if (!mFansTag) {
            ProtocolAttentionListGet.
            ActionGetAttentionList(getActivity(),
                    uid, startid, 20, -1, fresh,
                    new ProtocolAttentionListGet.AttentionListGetListener() {
                        @Override
                        public void onFinish(Serializable body, boolean fresh) {
                            if (mHandler != null) {
                                Message msg = mHandler.obtainMessage();
                                msg.what = HConst.falg_what_net_work_response_ok;
                                msg.getData().putSerializable("body", body);
                                msg.getData().putBoolean("fresh", fresh);
                                msg.sendToTarget();
                            }
                        }

                        @Override
                        public void onError(int errorCode, String errorMsg) {
                            // On error an empty message is still sent so the pull view leaves its
                            // refreshing state.
                            handleError(errorCode, errorMsg);
                            if (mHandler != null) {
                                Message msg = mHandler.obtainMessage();
                                msg.sendToTarget();
                            }
                        }
                    });
        } else {// 授取 粉丝列表
            ProtocolFansListGet.
            ActionGetFansList(getActivity(),
                    uid, startid, 20, fresh,
                    new ProtocolFansListGet.FansListGetListener() {

                        @Override
                        public void onFinish(Serializable body, boolean fresh) {
                            Message msg = mHandler.obtainMessage();
							msg.what = HConst.falg_what_net_work_response_ok;
							msg.getData().putSerializable("body", body);
							msg.getData().putBoolean("fresh", fresh);
                            msg.sendToTarget();
                        }

                        @Override
                        public void onError(int errorCode, String errorMsg) {
                            handleError(errorCode, errorMsg);
                            Message msg = mHandler.obtainMessage();
                            msg.sendToTarget();
                        }
                    });
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {

    }

    /**
     * Every message first ends both refresh states, swallowing exceptions. Only the success code
     * then reads the body and merges it.
     */
    @SuppressLint("HandlerLeak")
	private class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            try {
                mPullRefreshListView.onHeaderRefreshComplete();
            } catch (Exception e) {

            }
            try {
                mPullRefreshListView.onFooterRefreshComplete();
            } catch (Exception e) {

            }
            switch (msg.what) {
                case HConst.falg_what_net_work_response_ok:
                    DataAttention_Fans attList = (DataAttention_Fans) msg
                            .getData().getSerializable("body");
                    boolean resh = msg.getData().getBoolean("fresh");
                    // A fresh reply replaces the list; otherwise the page is appended after the
                    // existing rows.
                    if(resh){
                    	mListData.clear();
                    }
                    mListData.addAll(attList.mFansList);
                    // This reply's mNext decides whether the next pull-up sends a request or only
                    // shows the toast.
                    mHasNext = attList.mNext;
                    mAdapter.notifyDataSetChanged();
                    break;
                default:
                    break;
            }
        }
    }
}
