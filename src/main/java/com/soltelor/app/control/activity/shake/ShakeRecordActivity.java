/*
 * Shows the current user's shake records in a pull-to-refresh list that loads page by page using a
 * cursor. onCreate requests the first page, and initView wires two listeners: a pull-down reloads
 * from the start, and reaching the last row loads the next page if the server reported more.
 * userShakeRecord sends the uid and the maxId cursor to ShakeService. On a code-100 reply it
 * passes the parsed rows to ShakeRecordAdapter, which replaces or appends them, and it stores the
 * last row's id as the next cursor. maxId and hasNext are the paging state shared by the listeners
 * and the reply handler.
 */
package com.soltelor.app.control.activity.shake;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.soltelor.app.R;
import com.soltelor.app.control.service.shake.ShakeService;
import com.soltelor.app.model.data.shake.UserShakeRecordBean;
import com.soltelor.app.ui.base.BaseActivity;
import com.soltelor.app.ui.base.soltelorApplication;
import com.soltelor.app.utils.FastJsonUitls;
import com.soltelor.app.utils.NetUtils;
import com.lidroid.xutils.util.LogUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ShakeRecordActivity extends BaseActivity {

    /**
     * Holds the activity itself; it is passed to the service call and to the adapter.
     */
    private Context context = this;

    private Button btn_call;

    private ImageView ivBack;


    View mHeaderView;
    View mFootView;

    private PullToRefreshListView ptShakeRecord;
    private ListView lvShakeRecord;
    private ShakeRecordAdapter shakeRecordAdapter;


    /**
     * Cursor sent with each request: 0 asks for the first page and is restored on every refresh,
     * otherwise it holds the id of the last row already shown.
     */
    private int maxId = 0;
    /**
     * Copied from the last successful reply's next flag; it stays false until a reply reports more
     * rows, so the last-item listener requests nothing before then.
     */
    private boolean hasNext = false;

    /**
     * Starts this screen from any context with no extras; the uid is read from the application
     * when each request is made.
     */
    public static void lunch(Context context) {
        Intent intent = new Intent();
        intent.setClass(context, ShakeRecordActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shake_record);
        // Loads the first page as a refresh, which resets the cursor to 0.
        userShakeRecord(true);
        initView();
    }

    private void initView() {
        ivBack = (ImageView) findViewById(R.id.ivBack);
        btn_call = (Button) findViewById(R.id.btn_call);
        ptShakeRecord = (PullToRefreshListView) findViewById(R.id.ptShakeRecord);
        lvShakeRecord = ptShakeRecord.getRefreshableView();

        mFootView = LayoutInflater.from(this).inflate(R.layout.listview_footer_layout, null);
        // The false argument makes the footer row not selectable; it is added before setAdapter
        // and hidden at once, so it starts out empty.
        lvShakeRecord.addFooterView(mFootView, null, false);
        dismissFooterView();

        ptShakeRecord.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                userShakeRecord(true);
            }
        });
        // Fires when the last row scrolls into view; with hasNext it requests the page after
        // maxId, otherwise it ends any refresh indicator, shows a toast and hides the footer.
        ptShakeRecord.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                if(hasNext) {
                    userShakeRecord(false);
                } else {
                    ptShakeRecord.onRefreshComplete();
                    showToast("没有更多了");
                    dismissFooterView();
                }
            }
        });

        shakeRecordAdapter = new ShakeRecordAdapter(context);
        lvShakeRecord.setAdapter(shakeRecordAdapter);

        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        btn_call.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //客服，拨打电话
                Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + "010-55501234"));
                startActivity(intent);
            }
        });
    }


    /**
     * isRefresh true resets the cursor and makes the adapter replace its rows; false keeps the
     * cursor and appends. The failure and no-network callbacks are empty, so on those paths the
     * list and the paging state stay as they were.
     */
    private void userShakeRecord(final boolean isRefresh) {

        if (isRefresh) {
            maxId = 0;
        }
        ShakeService.getInstance().userShakeRecord(context, soltelorApplication.getInstance().getUid(), maxId, new NetUtils.ILoadingListener() {
            @Override
            public void onLoadingStart() {

            }

            @Override
            public void onLoadingSuccess(int statusCode, JSONObject response) {
                // Only HTTP 200 with a JSON body whose code is 100 changes anything; every other
                // code falls through the switch.
                if (statusCode == 200) {
                    if (response != null) {
                        LogUtils.d("------>userShakeRecord res:" + response);
                        if (response.has("code")) {
                            int code = response.optInt("code");
                            switch (code) {
                                case 100:
                                    try {
                                        UserShakeRecordBean userShakeRecordBean = FastJsonUitls.parseJsonToBean("" + response, UserShakeRecordBean.class);
                                        // A missing or empty list leaves the adapter, maxId and
                                        // hasNext untouched, so a refresh that returns no rows
                                        // keeps the old rows on screen.
                                        if (userShakeRecordBean != null && userShakeRecordBean.getResult()!=null && userShakeRecordBean.getResult().getList() != null && userShakeRecordBean.getResult().getList().size() > 0) {
                                            // a refresh replaces the list, loading the next page appends to it
                                            shakeRecordAdapter.setData(userShakeRecordBean.getResult().getList(), isRefresh);
                                            if (userShakeRecordBean.getResult().getNext() == 1) {
                                                // Example: if the page's last item has id 31 and
                                                // next is 1, maxId becomes 31 and the next
                                                // non-refresh request sends 31.
                                                maxId = userShakeRecordBean.getResult().getList().get(userShakeRecordBean.getResult().getList().size() - 1).getId();
                                                hasNext = true;
                                            } else {
                                                hasNext = false;
                                            }
                                        }
                                    } catch (Exception e) {
                                        // Parse errors are only printed; the list and the paging
                                        // state keep their previous values.
                                        e.printStackTrace();
                                    }
                                    break;
                            }
                        }
                    }
                }
            }

            @Override
            public void onLoadingFailure(int statusCode, Throwable e, JSONObject errorResponse) {
            }

            @Override
            public void onLoadingFinish() {
                // Stops the pull-to-refresh indicator once the request has finished.
                ptShakeRecord.onRefreshComplete();
            }

            @Override
            public void onLoadingNoNetWork() {

            }
        });
    }


    /**
     * Owns its own row list; setData decides whether a reply replaces it or extends it, then
     * redraws the list.
     */
    class ShakeRecordAdapter extends BaseAdapter {
        private LayoutInflater mInflater;
        private List<UserShakeRecordBean.UserShakeRecordBeanItem> mShakeRecordArray = new ArrayList<UserShakeRecordBean.UserShakeRecordBeanItem>();


        public ShakeRecordAdapter(Context context) {
            this.mInflater = LayoutInflater.from(context);
        }

        /**
         * addAll needs a non-null list; the only caller passes a non-empty list it has already
         * checked.
         */
        public void setData(List<UserShakeRecordBean.UserShakeRecordBeanItem> list, boolean isFresh) {
            if (isFresh) {
                mShakeRecordArray.clear();
            }
            mShakeRecordArray.addAll(list);
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return mShakeRecordArray.size();
        }

        @Override
        public Object getItem(int position) {
            return mShakeRecordArray.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position serves as the id, so ids are not tied to records and change when a
            // refresh replaces the rows.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // The first time a row is used, its layout is inflated and its two TextViews are
            // cached in the tag; recycled rows reuse the cached views and only get new text.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = mInflater.inflate(R.layout.item_user_shake_record, null);
                holder.tv_shakeTask = (TextView)convertView.findViewById(R.id.tv_shakeTask);
                holder.tv_shakeTaskTime = (TextView)convertView.findViewById(R.id.tv_shakeTaskTime);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            UserShakeRecordBean.UserShakeRecordBeanItem item = mShakeRecordArray.get(position);
            holder.tv_shakeTask.setText(item.getName());
            holder.tv_shakeTaskTime.setText(item.getTime());
            return convertView;
        }

        class ViewHolder {
            TextView tv_shakeTask;
            TextView tv_shakeTaskTime;
        }
    }

    /**
     * Shows the loading spinner and hides the failure view in the footer.
     */
    protected void showFooterView() {
        mFootView.findViewById(R.id.loading_progressbar).setVisibility(View.VISIBLE);
        mFootView.findViewById(R.id.laod_failed).setVisibility(View.GONE);

    }

    /**
     * Hides both the spinner and the failure view, which leaves the footer row blank.
     */
    protected void dismissFooterView() {
        View progress = mFootView.findViewById(R.id.loading_progressbar);
        progress.setVisibility(View.GONE);
        mFootView.findViewById(R.id.laod_failed).setVisibility(View.GONE);
    }



}
