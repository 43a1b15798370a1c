/*
 * Shows a user's personal trends as a pull-to-refresh list, twenty entries per request, and opens
 * a detail screen for a tapped entry. onActivityCreated reads the uid argument and loads the first
 * page; the header refresh reloads from the start and the footer refresh loads the page after the
 * last item. Protocol callbacks post their work through refreshUi from BaseFragment, so after
 * creation mListData and mHasNext change only inside those posted runnables. Each outcome, success
 * or error, ends both refresh indicators.
 */
package com.soltelor.app.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.soltelor.app.R;
import com.soltelor.app.model.data.trends.DataTrends;
import com.soltelor.app.model.data.trends.TrendsModel;
import com.soltelor.app.model.protocol.ProtocolTrendsListGet;
import com.soltelor.app.ui.base.BaseFragment;
import com.soltelor.app.ui.view.PullToRefreshView;

import java.io.Serializable;
import java.util.ArrayList;

public class FriendsRoomTrendsFragment extends BaseFragment implements AdapterView.OnItemClickListener {

    private PullToRefreshView ptrContaner = null;
    private ListView lvContainer = null;
    private ArrayList<TrendsModel> mListData = null;
    private FriendRoomTrendsListAdapter mAdapter = null;
    /**
     * Copied from the last response's next field; 0 stops a footer pull from sending a request.
     */
    private int mHasNext = 0;
    private int uid = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_room_trends, container, false);
        ptrContaner = (PullToRefreshView) view.findViewById(R.id.ptr_friends_room_listcontaner);
        ptrContaner.setOnFooterRefreshListener(new PullToRefreshView.OnFooterRefreshListener() {
            @Override
            public void onFooterRefresh(PullToRefreshView view) {
                if (mHasNext == 0) {
                    Toast.makeText(getActivity(), "没有更多了", Toast.LENGTH_SHORT).show();
                    // Nothing is fetched in this case, so the indicators are stopped here directly
                    // and the return skips GetTrendsList.
                    try {ptrContaner.onHeaderRefreshComplete();} catch(Exception e) {}
                    try {ptrContaner.onFooterRefreshComplete();} catch (Exception e) {}
                    return;
                }
                GetTrendsList(false);
            }
        });
        ptrContaner.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {
            @Override
            public void onHeaderRefresh(PullToRefreshView view) {
                GetTrendsList(true);
            }
        });
        mListData = new ArrayList<TrendsModel>();
        // The adapter receives the same refreshUi that the request callbacks post to.
        mAdapter = new FriendRoomTrendsListAdapter(getActivity(), refreshUi, mListData);
        lvContainer = (ListView) view.findViewById(R.id.lv_friends_room_listview);
        lvContainer.setAdapter(mAdapter);
        lvContainer.setOnItemClickListener(this);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Without arguments, uid stays 0 and no first page is loaded.
        if (getArguments() != null) {
            uid = getArguments().getInt("uid");
            GetTrendsList(false);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The tapped position is used directly as the adapter index, and the model at it is passed
        // to the detail screen.
        TrendsModel model = (TrendsModel) mAdapter.getItem(position);
        TrendsDetailActivity.LaunchSelf(getActivity(), model);
    }

    private void GetTrendsList(final boolean fresh) {
        // Start id is the mId of the last loaded trend; a last mId of 812 requests entries from
        // 812, while an empty list or a header refresh (fresh) uses 0.
        int startId = 0;
        if (mListData.size() > 0) {
            TrendsModel model = mListData.get(mListData.size() - 1);
            startId = model.mId;
        }
        if (fresh) {
            startId = 0;
        }
        // Arguments are uid, start id, page size 20, fresh and -1; the runnable reads the fresh
        // value the callback reports, which shadows this method's parameter.
        ProtocolTrendsListGet.ActionPersonalTrendsListGet(getActivity(), uid,
                                startId, 20, fresh, -1,
                                new ProtocolTrendsListGet.TrendsListGetListener() {
                                    @Override
                                    public void onFinish(final Serializable body,
                                            final int watchType, final boolean fresh) {
                                        // The list is changed inside a runnable posted to
                                        // refreshUi, not directly on whatever thread delivers the
                                        // callback.
                                        refreshUi.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (fresh) {
                                                    // Clearing and notifying before the null checks
                                                    // means a fresh reply with no usable body still
                                                    // leaves the list empty.
                                                    mListData.clear();
                                                    mAdapter.notifyDataSetChanged();
                                                }
                                                DataTrends trendsList = (DataTrends) body;
                                                // A missing body or trend list leaves the rows and
                                                // mHasNext untouched, but the indicators below are
                                                // still stopped.
                                                if (mListData != null && trendsList != null && trendsList.mTrendsList != null) {
                                                    mListData.addAll(trendsList.mTrendsList);
                                                    mHasNext = trendsList.next;
                                                    mAdapter.notifyDataSetChanged();
                                                }
                                                try {ptrContaner.onHeaderRefreshComplete();} catch(Exception e) {}
                                                try {ptrContaner.onFooterRefreshComplete();} catch (Exception e) {}
                                            }
                                        });
                                    }

                                    @Override
                                    public void onError(final int errorcd, final String errorMsg, final int watchType) {
                                        // The error is reported first; the indicators are then
                                        // stopped in a posted runnable, as on success.
                                        handleError(errorcd, errorMsg);
                                        refreshUi.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                try {ptrContaner.onHeaderRefreshComplete();} catch(Exception e) {}
                                                try {ptrContaner.onFooterRefreshComplete();} catch (Exception e) {}
                                            }
                                        });
                                    }
                                });
    }
}
