/*
 * Shows, for the user id passed in the arguments, a pull-to-refresh list of either fans or
 * followed users, fetched twenty at a time. onCreateView builds the views, the handler and the
 * adapter over one LinkedList, and onActivityCreated then reads the arguments and requests the
 * first page. GetAttentionList picks one of two protocol calls, and each callback turns its
 * outcome into a Message for MyHandler, the one place where the list and mHasNext change. The
 * handler must exist before any request, which holds because onCreateView runs before
 * onActivityCreated.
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
import com.soltelor.app.model.data.message.DataAttention_Fans.FansSimpleInfo;
import com.soltelor.app.model.protocol.ProtocolAttentionListGet;
import com.soltelor.app.model.protocol.ProtocolFansListGet;
import com.soltelor.app.ui.base.BaseFragment;
import com.soltelor.app.ui.view.PullToRefreshView;

import java.io.Serializable;
import java.util.LinkedList;

public class FriendsRoomFansFragment extends BaseFragment implements AdapterView.OnItemClickListener {

    private PullToRefreshView mPullRefreshListView;
    private ListView mListView;
    /**
     * Handed to the adapter at creation; the handler clears and appends to it, then calls
     * notifyDataSetChanged.
     */
    private LinkedList<FansSimpleInfo> mListData = null;
    private MessageItemAdapter mAdapter = null;
    private Handler mHandler = null;
    /**
     * True means the fans list; an argument "type" other than 0 turns it false, so the
     * followed-user list is fetched instead.
     */
    private boolean mFansTag = true;
    /**
     * Copied from the last response's mNext; 0 makes a footer pull show a toast instead of sending
     * a request.
     */
    private int mHasNext = 0;
    private int uid = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_friend_room_fans, container, false);
        mPullRefreshListView = (PullToRefreshView) view.findViewById(R.id.archive_fans_pull_refresh_list);
        mPullRefreshListView.setOnFooterRefreshListener(new PullToRefreshView.OnFooterRefreshListener() {
            @Override
            public void onFooterRefresh(PullToRefreshView view) {
                // There is no further page, yet a message is still sent so the handler stops both
                // refresh indicators.
                if (mHasNext == 0 ){
                    Toast.makeText(getActivity(), "没有更多了",Toast.LENGTH_SHORT) .show();
                    Message msg = mHandler.obtainMessage();
                    msg.sendToTarget();
                }else {
                    // Paging continues from the mId of the last loaded item: with 20 rows whose
                    // last mId is 345, the request starts from 345, and an empty list starts from
                    // 0.
                    int startid = 0;
                    if (mListData.size() > 0) {
                        FansSimpleInfo lastItem = mListData.get(mListData.size() - 1);
                        startid = lastItem.mId;
                    }
                    GetAttentionList(startid, false);
                }
            }});
        mPullRefreshListView.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {
            @Override
            public void onHeaderRefresh(PullToRefreshView view) {
                // Start id 0 with fresh true makes the handler clear the list before adding the
                // reply, so the list is replaced rather than extended.
                GetAttentionList(0,true);
            }
        });
        mHandler = new MyHandler();
        mListData = new LinkedList<FansSimpleInfo>();
        mAdapter = new MessageItemAdapter(getActivity(), mHandler, mListData);
        mListView = (ListView) view.findViewById(R.id.archive_fans_listview_container);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(this);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Without arguments, uid stays 0 and nothing is requested until the user pulls.
        if (getArguments() != null) {
            uid = getArguments().getInt("uid");
            if(getArguments().getInt("type") != 0){
                mFansTag = false;
            }
            GetAttentionList(0,false);
        }
    }

    /**
     * Requests up to 20 entries after startid; the handler reads the fresh value reported back by
     * onFinish to decide whether to clear.
     */
    private void GetAttentionList(int startid,boolean fresh) {
        if(!mFansTag){
            // Followed-user request: uid, start id and page size 20, plus a -1 argument, with
            // fresh forwarded to the protocol call.
            ProtocolAttentionListGet.ActionGetAttentionList(getActivity(),uid,startid, 20, -1,fresh, new ProtocolAttentionListGet.AttentionListGetListener() {
                @Override
                public void onFinish(Serializable body, boolean fresh) {
                    if (mHandler != null) {
                        Message msg = mHandler.obtainMessage();
                        // Body and fresh flag travel in the message's data Bundle, so the list is
                        // changed on the thread that created mHandler, which is the main thread
                        // since onCreateView runs there.
                        msg.what = HConst.falg_what_net_work_response_ok;
                        msg.getData().putSerializable("body", body);
                        msg.getData().putBoolean("fresh",fresh);
                        msg.sendToTarget();
                    }
                }
    
                @Override
                public void onError(int errorCode, String errorMsg) {
                    // After the error is reported, a message without a body is sent so the handler
                    // still stops the refresh indicators.
                    handleError(errorCode,errorMsg);
                    if (mHandler != null) {
                        Message msg = mHandler.obtainMessage();
                        msg.sendToTarget();
                    }
                }
            });
        }else{
            // Fans request: the same uid, start id and page size, without the extra -1 argument
            // that the followed-user call takes.
            ProtocolFansListGet.ActionGetFansList(getActivity(), uid,startid, 20, fresh, new ProtocolFansListGet.FansListGetListener() {
                @Override
                public void onFinish(Serializable body, boolean fresh) {
                    Message msg = mHandler.obtainMessage();
                    msg.what = HConst.falg_what_net_work_response_ok;
                    msg.getData().putSerializable("body", body);
                    msg.getData().putBoolean("fresh",fresh);
                    msg.sendToTarget();
                }
    
                @Override
                public void onError(int errorCode, String errorMsg) {
                    handleError(errorCode,errorMsg);
                    Message msg = mHandler.obtainMessage();
                    msg.sendToTarget();
                }
            });
        }
    }

    @SuppressLint("HandlerLeak")
    private class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            // Every message, success or error, ends both header and footer refresh; each call has
            // its own try, so a failure in one blocks neither the other nor the list update.
            try {mPullRefreshListView.onHeaderRefreshComplete();} catch (Exception e) {}
            try {mPullRefreshListView.onFooterRefreshComplete();} catch (Exception e) {}
            switch (msg.what) {
            case HConst.falg_what_net_work_response_ok:
                DataAttention_Fans attList = (DataAttention_Fans) msg.getData().getSerializable("body");
                boolean isFresh = msg.getData().getBoolean("fresh");
                // Only a header refresh clears the list; footer pages are appended after existing
                // rows.
                if(isFresh){
                    mListData.clear();
                }
                mListData.addAll(attList.mFansList);
                mHasNext = attList.mNext;
                mAdapter.notifyDataSetChanged();
                break;
            default:
                break;
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    }
}
