/*
 * Shows one check-in task as two pull-to-refresh lists in a swipeable pager, switched by a radio
 * group: a feed of posts for the task and a list of users keeping at it. onCreate reads taskId and
 * title from the launching intent, builds both pages and adapters, then asks TaskService for the
 * first page of each list; the pager adapter can also trigger a refresh when it creates a page.
 * Each list keeps its own paging cursor in a field (maxId for the feed, index for users), and the
 * success callbacks hand new rows to the matching adapter, which clears or extends a list owned by
 * the activity. The feed response also carries the current user's totals, which choose between a
 * first-time panel and a stats panel and set the second tab's label. Praise clicks change the item
 * and its view at once and then report to DynamicService.
 */
package com.soltelor.app.control.activity.checkin;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.soltelor.app.R;
import com.soltelor.app.config.SoltelorResponceCode;
import com.soltelor.app.control.iinterface.common.OnCommentListener;
import com.soltelor.app.control.service.dynamic.DynamicService;
import com.soltelor.app.control.service.task.TaskService;
import com.soltelor.app.model.adapter.dynamic.DynamicAdapter;
import com.soltelor.app.model.data.dynamic.DynamicBean;
import com.soltelor.app.model.data.punchcard.PunchCardDynamic;
import com.soltelor.app.model.data.punchcard.PunchCardInsistNumBean;
import com.soltelor.app.ui.base.BaseActivity;
import com.soltelor.app.ui.base.soltelorApplication;
import com.soltelor.app.ui3.ActivityLoginSelect;
import com.soltelor.app.ui3.SendTrendActivity;
import com.soltelor.app.ui3.TrendsDetail3Activity;
import com.soltelor.app.ui3.UserHomePage1Activity;
import com.soltelor.app.utils.DateFormatUtil;
import com.soltelor.app.utils.FastJsonUitls;
import com.soltelor.app.utils.ImageLoaderUtils;
import com.soltelor.app.utils.LinkUtils;
import com.soltelor.app.utils.NetUtils;
import com.soltelor.app.view.customview.CommentCheckLayout;
import com.soltelor.app.view.customview.GustureControlViewPager;
import com.soltelor.app.ui.view.NoScrollGridView;
import com.soltelor.app.view.customview.PraiseCheckLayout;
import com.soltelor.app.ui.view.TextViewFixTouchConsume;
import com.soltelor.app.view.opensourceview.circularimage.CircularImage;
import com.lidroid.xutils.util.LogUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * One instance serves as the radio group listener and as the refresh listener for both lists;
 * onRefresh tells the lists apart by object identity.
 */
public class CheckInNewActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener, PullToRefreshBase.OnRefreshListener<ListView> {
    /**
     * Held so the inner adapters and anonymous callbacks can start activities, send broadcasts and
     * load images without reaching for the outer instance.
     */
    private Context context = this;
    private GustureControlViewPager mPager;
    /**
     * Holds the two page roots; position 0 is the feed and position 1 the user list, and the
     * pager's page count is this list's size.
     */
    private List<View> pageViewList = new ArrayList<>();
    private MyViewPagerAdater pagerAdater;

    private RadioGroup rg_dynamic_task;
    private RadioButton rg_insist_num;
    /**
     * Shared by every feed row: getView assigns it on each call before using it, so it only holds
     * the holder of the row being bound.
     */
    private ViewHolder viewHolder;
    private ImageView ivBack;
    private TextView tv_punch_card_title;
    private PullToRefreshListView ptPunchCardDynamic;
    private PullToRefreshListView ptPunchCardInsistNum;
    private ListView DynamicListView;
    private ListView InsistNumListView;
    /**
     * The last parsed feed response, overwritten on every successful request.
     */
    private PunchCardDynamic punchCardDynamic;
    /**
     * Read only by the pager adapter, where an empty list is the condition for refreshing page 0
     * when that page is created.
     */
    private List<PunchCardDynamic> punchCardDynamicList = new ArrayList<>();
    /**
     * Backing rows for the feed adapter; setData clears it on a refresh and appends otherwise.
     */
    private List<PunchCardDynamic.PunchCardDynamicItem> dynamicArray = new ArrayList<>();
    /**
     * Backing rows for the user adapter; the pager adapter also checks it for emptiness before
     * refreshing page 1.
     */
    private List<PunchCardInsistNumBean.UserItem> insistNumArray = new ArrayList<>();
    private PunchCardDynamicAdapter punchCardDynamicAdapter;
    private PunchCardInsistNumAdapter punchCardInsistNumAdapter;
    /**
     * Feed paging cursor: 0 asks for the first page, and after each non-empty page it becomes the
     * id of that page's last row.
     */
    private int maxId = 0;
    /**
     * User list page number: onRefresh resets it to 0, and a successful response sets it to 1
     * after a refresh or adds 1 after a load-more.
     */
    private int index = 0;
    /**
     * While these flags are true, reaching the last visible row requests the next page; when false
     * the listener only stops the refresh indicator.
     */
    private boolean punchCardDynamicHasNext = true;
    private boolean punchCardInsistHasNext = true;
    /**
     * Footer view kept in a field for the feed list; it is added as non-selectable, so taps on it
     * are ignored.
     */
    private View mFootView;
    /**
     * Read from the intent with a default of 0 and sent with every request for both lists.
     */
    private int taskId;
    private String title;
    private RelativeLayout rl_checkinInfo;
    private LinearLayout ll_first_view;
    private TextView tv_punchcard_continu_days;
    private TextView tv_punchcard_total_days;
    private TextView tv_rankNum;
    private ImageView iv_share;

    /**
     * Puts taskId and title into the extras that onCreate reads back; when taskId is 0 or less it
     * returns without starting the screen.
     */
    public static void launch(Context context, int taskId, String title) {
        Intent intent = new Intent();
        intent.putExtra("taskId", taskId);
        intent.putExtra("title", title);
        if (taskId <= 0) {
            return;
        }
        intent.setClass(context, CheckInNewActivity.class);
        context.startActivity(intent);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout must be set before initView looks up views, and title must be read before
        // initView puts it in the header. initListView creates both adapters before the first
        // requests, so their callbacks always find an adapter to call setData on.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_check_in_new);
        // A missing extra yields 0, which is then sent as the task id.
        taskId = getIntent().getIntExtra("taskId", 0);
        title = getIntent().getStringExtra("title");
        initView();
        initListView();
        getPunchCardDynamic(true);
        getPunchCardInsistNum(true);
    }

    /**
     * Looks up the header, tab and stats views; the back button only finishes this activity.
     */
    private void initView() {
        ivBack = (ImageView) findViewById(R.id.ivBack);
        tv_punch_card_title = (TextView) findViewById(R.id.tv_punch_card_title);
        rg_dynamic_task = (RadioGroup) findViewById(R.id.rg_dynamic_task);
        mPager = (GustureControlViewPager) findViewById(R.id.vPager);
        rg_insist_num = (RadioButton) findViewById(R.id.rg_insist_num);
        rl_checkinInfo = (RelativeLayout) findViewById(R.id.rl_checkinInfo);
        ll_first_view = (LinearLayout) findViewById(R.id.ll_first_view);
        tv_punchcard_continu_days = (TextView) findViewById(R.id.tv_punchcard_continu_days);
        tv_punchcard_total_days = (TextView) findViewById(R.id.tv_punchcard_total_days);
        tv_rankNum = (TextView) findViewById(R.id.tv_rankNum);

        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tv_punch_card_title.setText(title);
    }

    private void initListView() {
        // Both pages inflate the same layout, so each list is found with the same id, pt_one,
        // inside its own root; the order of the two add calls fixes which list sits at pager
        // position 0 and which at 1.
        View v1 = View.inflate(this, R.layout.view_with_pulltorefreshlistview, null);
        View v2 = View.inflate(this, R.layout.view_with_pulltorefreshlistview, null);
        pageViewList.add(v1);
        pageViewList.add(v2);
        ptPunchCardDynamic = (PullToRefreshListView) v1.findViewById(R.id.pt_one);
        ptPunchCardInsistNum = (PullToRefreshListView) v2.findViewById(R.id.pt_one);
        // Both lists share onRefresh, which checks which one fired and refreshes only that one.
        ptPunchCardDynamic.setOnRefreshListener(this);
        ptPunchCardInsistNum.setOnRefreshListener(this);

        // Scrolling to the end loads the next feed page with the current maxId, so a failed
        // load-more repeats the same cursor next time.
        ptPunchCardDynamic.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                if (punchCardDynamicHasNext) {
                    getPunchCardDynamic(false);
                } else {
                    ptPunchCardDynamic.onRefreshComplete();
                }
            }
        });
        // Same pattern for users: the next request uses the current index, which only advances
        // after a non-empty response.
        ptPunchCardInsistNum.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                if (punchCardInsistHasNext) {
                    getPunchCardInsistNum(false);
                } else {
                    ptPunchCardInsistNum.onRefreshComplete();
                }
            }
        });

        DynamicListView = ptPunchCardDynamic.getRefreshableView();
        InsistNumListView = ptPunchCardInsistNum.getRefreshableView();
        mFootView = View.inflate(context, R.layout.listview_footer_layout, null);
        // Footers go in before setAdapter is called, which ListView on older Android releases
        // needs; each list gets its own inflated footer, since a view can only have one parent.
        DynamicListView.addFooterView(mFootView, null, false);
        InsistNumListView.addFooterView(View.inflate(context, R.layout.listview_footer_layout, null), null, false);

        // The listener is set before check(), so checking the first tab runs onCheckedChanged,
        // which finds the pager already on page 0 and leaves it there.
        rg_dynamic_task.setOnCheckedChangeListener(this);
        pagerAdater = new MyViewPagerAdater();
        mPager.setAdapter(pagerAdater);
        // ViewPager treats an offscreen limit below 1 as 1, so the neighbouring page is still
        // created, and both pages' instantiateItem runs early.
        mPager.setOffscreenPageLimit(0);
        rg_dynamic_task.check(R.id.rg_dynamic);

        punchCardDynamicAdapter = new PunchCardDynamicAdapter(this);
        DynamicListView.setAdapter(punchCardDynamicAdapter);
        punchCardInsistNumAdapter = new PunchCardInsistNumAdapter(this);
        InsistNumListView.setAdapter(punchCardInsistNumAdapter);

    }

    /**
     * Serves the two views prebuilt in initListView instead of creating pages; destroyItem only
     * detaches a view, so a page keeps its list, adapter and rows and is simply added again when
     * it comes back.
     */
    class MyViewPagerAdater extends PagerAdapter {

        @Override
        public int getCount() {
            return pageViewList.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            // The page view must be added to the container here, and the view itself is returned
            // as the page key, which is why isViewFromObject compares by identity.
            container.addView(pageViewList.get(position));
            // Page 0 refreshes whenever punchCardDynamicList is empty; page 1 refreshes only when
            // its rows are still empty and the user is logged in.
            if (position == 0 && punchCardDynamicList != null && punchCardDynamicList.size() == 0) {
                getData(position);
            } else if (position == 1 && insistNumArray != null && insistNumArray.size() == 0) {
                if (soltelorApplication.getInstance().isLogin()) {
                    getData(position);
                }
            }
            // 返回与当前页面相对应的view
            return pageViewList.get(position);
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Detaching is enough because pageViewList keeps the view for the next
            // instantiateItem.
            container.removeView((View) object);
        }
    }

    /**
     * A refresh resets the cursor to 0 before the request, so a pull-down always starts from the
     * first page. On success the rows, cursor and personal stats are updated, and onLoadingFinish
     * stops the pull indicator.
     */
    private void getPunchCardDynamic(final boolean isRefresh) {
        if (isRefresh) {
            maxId = 0;
        }
        TaskService.getInstance().getPunchCardDynamic(context, soltelorApplication.getInstance().getUid(), taskId, maxId, new NetUtils.ILoadingListener() {
            @Override
            public void onLoadingNoNetWork() {
                ptPunchCardDynamic.onRefreshComplete();
            }

            @Override
            public void onLoadingStart() {
                LogUtils.d("--->punch card dynamic start");
            }

            @Override
            public void onLoadingSuccess(int statusCode, JSONObject response) {
                // Only HTTP 200 with a body is handled; other statuses leave the rows, cursor and
                // header as they were.
                if (statusCode == 200 && response != null) {
                    LogUtils.d("------>punch card dynamic res:" + response);
                    // The JSONObject is turned back into text and parsed into PunchCardDynamic; a
                    // null result skips both the row update and the header update below.
                    punchCardDynamic = FastJsonUitls.parseJsonToBean(response + "", PunchCardDynamic.class);
                    if (punchCardDynamic != null && punchCardDynamic.getCode() == SoltelorResponceCode.CODE_SUCCESS.value) {
                        if (punchCardDynamic.getResult() != null) {
                            if (punchCardDynamic.getResult().getList() != null && punchCardDynamic.getResult().getList().size() > 0) {
                                // Only a non-empty list changes the rows, so an empty or failed
                                // response leaves the previous rows on screen; a refresh replaces
                                // them, a load-more appends, and the last row's id is the cursor for
                                // the next page.
                                punchCardDynamicAdapter.setData(punchCardDynamic.getResult().getList(), isRefresh);
                                // For example, a page whose rows have ids 120, 115 and 108 leaves
                                // maxId at 108, which the next load-more sends.
                                maxId = punchCardDynamic.getResult().getList().get(punchCardDynamic.getResult().getList().size() - 1).getId();
                            }
                        }
                    }
                    // The header depends only on the my block being present, not on the response
                    // code check above, so it is updated even when the rows were not; without my
                    // the method returns with the rows as they are.
                    if (punchCardDynamic == null || punchCardDynamic.getResult() == null
                            || punchCardDynamic.getResult().getMy() == null) {
                        return;
                    }
                    int count = punchCardDynamic.getResult().getMy().getCount();
                    int days = punchCardDynamic.getResult().getMy().getDays();
                    int rankNum = punchCardDynamic.getResult().getMy().getRanking();
                    // A count of 0 shows the first-time view and hides the stats panel; any other
                    // count shows continuous days, total days and rank as plain numbers.
                    if (count == 0) {
                        ll_first_view.setVisibility(View.VISIBLE);
                        rl_checkinInfo.setVisibility(View.GONE);
                    } else {
                        ll_first_view.setVisibility(View.GONE);
                        rl_checkinInfo.setVisibility(View.VISIBLE);
                        tv_punchcard_continu_days.setText(days + "");
                        tv_punchcard_total_days.setText(count + "");
                        tv_rankNum.setText(rankNum+"");
                    }
                    // The second tab's label is set from userCount on every successful response
                    // that has a my block, e.g. 35 gives "35人在坚持".
                    rg_insist_num.setText(punchCardDynamic.getResult().getMy().getUserCount() + "人在坚持");
                }
            }

            @Override
            public void onLoadingFailure(int statusCode, Throwable e, JSONObject errorResponse) {
                // Failure only logs; the list and cursor stay as they were.
                LogUtils.d("----->erro:" + statusCode + "   " + e);
            }

            @Override
            public void onLoadingFinish() {
                LogUtils.d("--->punch card dynamic Finish");
                // Stops the pull indicator whatever the response contained.
                ptPunchCardDynamic.onRefreshComplete();
            }
        });
    }

    private void getPunchCardInsistNum(final boolean isRefresh) {
        // The request uses the current index; isRefresh decides whether the returned rows replace or extend the list.
        TaskService.getInstance().getPunchCardInsist(context, soltelorApplication.getInstance().getUid(), taskId, index, new NetUtils.ILoadingListener() {
            @Override
            public void onLoadingNoNetWork() {
                ptPunchCardInsistNum.onRefreshComplete();
            }

            @Override
            public void onLoadingStart() {
                LogUtils.d("--->punch card insistNum start");
            }

            @Override
            public void onLoadingSuccess(int statusCode, JSONObject response) {
                // The cursor is not reset here; onRefresh sets index to 0 before calling, and at
                // onCreate it is still at its initial 0.
                if (statusCode == 200 && response != null) {
                    LogUtils.d("------>punch card insistNum res:" + response);
                    PunchCardInsistNumBean punchCardInsistNumBean = FastJsonUitls.parseJsonToBean(response + "", PunchCardInsistNumBean.class);
                    // Only code 100 with a non-empty user list changes the rows (replaced on a
                    // refresh, appended otherwise); other responses keep the current list.
                    if (punchCardInsistNumBean != null && punchCardInsistNumBean.getCode() == SoltelorResponceCode.CODE_SUCCESS.value) {
                        if (punchCardInsistNumBean.getResult() != null) {
                            if (punchCardInsistNumBean.getResult().getUsers() != null && punchCardInsistNumBean.getResult().getUsers().size() > 0) {
                                punchCardInsistNumAdapter.setData(punchCardInsistNumBean.getResult().getUsers(), isRefresh);
                                // For example, a pull-down sends 0 and success sets 1; the next
                                // load-more sends 1 and success sets 2. An empty list leaves index
                                // unchanged, so the same page is asked for again.
                                index = isRefresh ? 1 : index + 1;
                            }
                        }
                    }
                }
            }

            @Override
            public void onLoadingFailure(int statusCode, Throwable e, JSONObject errorResponse) {
                // Failure only logs; rows and index stay as they were.
                LogUtils.d("----->erro:" + statusCode + "   " + e);
            }

            @Override
            public void onLoadingFinish() {
                LogUtils.d("--->punch card insistNum Finish");
                ptPunchCardInsistNum.onRefreshComplete();
            }
        });
    }


    /**
     * Maps a pager position to a full refresh of that page: 0 refreshes the feed (which resets
     * maxId), 1 refreshes the user list with the current index.
     */
    public void getData(int Viewpage) {
        Viewpage = Viewpage < 0 ? Viewpage : Viewpage;
        // Any value above 2 becomes 2, which no case handles, so it does nothing, as does any
        // negative value.
        Viewpage = Viewpage > 2 ? 2 : Viewpage;
        switch (Viewpage) {
            case 0:
                getPunchCardDynamic(true);
                break;
            case 1:
                getPunchCardInsistNum(true);
                break;

        }
    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int i) {
        // The checked id is read back from the group instead of using the i argument; the pager
        // only moves when it is not already on the matching page.
        switch (radioGroup.getCheckedRadioButtonId()) {
            case R.id.rg_dynamic: {
                if (mPager.getCurrentItem() != 0)
                    mPager.setCurrentItem(0);
                break;
            }
            case R.id.rg_insist_num: {
                if (mPager.getCurrentItem() != 1)
                    mPager.setCurrentItem(1);
                break;
            }
        }
    }

    /**
     * Caches one user row's views in the row's tag so a recycled row skips the findViewById
     * lookups.
     */
    static class InsistViewHolder {
        CircularImage iv_head_img;
        TextView tv_Name;
        TextView tv_loseWeight;
        TextView tv_punchcard_days;
        TextView tv_punchcard_total_days;
    }

    /**
     * Adapter over the activity's insistNumArray; the list belongs to the activity, so setData
     * changes what the pager adapter sees as well.
     */
    class PunchCardInsistNumAdapter extends BaseAdapter {
        private LayoutInflater mInflater;

        public PunchCardInsistNumAdapter(Context mContext) {
            mInflater = LayoutInflater.from(mContext);
        }

        /**
         * hasChanged true clears the rows first, otherwise the new rows are appended;
         * ArrayList.addAll throws on a null list, and callers only pass non-empty ones.
         */
        public void setData(List<PunchCardInsistNumBean.UserItem> Array, boolean hasChanged) {
            if (hasChanged) { //如果为true数组清空
                insistNumArray.clear();
            }
            insistNumArray.addAll(Array);
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return insistNumArray.size();
        }

        @Override
        public Object getItem(int i) {
            return insistNumArray.get(i);
        }

        @Override
        public long getItemId(int i) {
            // The id is just the position, so it does not stay with a user when the list is
            // replaced.
            return i;
        }

        @Override
        public View getView(int i, View convertView, ViewGroup viewGroup) {
            InsistViewHolder insistViewHolder = null;
            // A new row is inflated once and its holder stored as the tag; a recycled row gets its
            // holder back from the tag.
            if (convertView == null) {
                insistViewHolder = new InsistViewHolder();
                // Inflating with a null parent means the row's own root layout parameters are not
                // applied from a parent.
                convertView = mInflater.inflate(R.layout.item_punchcard_insistnum, null);
                insistViewHolder.iv_head_img = (CircularImage) convertView.findViewById(R.id.iv_head_img);
                insistViewHolder.tv_Name = (TextView) convertView.findViewById(R.id.tv_Name);
                insistViewHolder.tv_loseWeight = (TextView) convertView.findViewById(R.id.tv_loseWeight);
                insistViewHolder.tv_punchcard_total_days = (TextView) convertView.findViewById(R.id.tv_punchcard_total_days);
                insistViewHolder.tv_punchcard_days = (TextView) convertView.findViewById(R.id.tv_punchcard_days);
                convertView.setTag(insistViewHolder);
            } else {
                insistViewHolder = (InsistViewHolder) convertView.getTag();
            }

            final PunchCardInsistNumBean.UserItem userItem = insistNumArray.get(i);

            // The click listener is set again on every bind, so a recycled row opens the profile
            // of the user it now shows rather than the one it showed before.
            ImageLoader.getInstance().displayImage(userItem.getFace(), insistViewHolder.iv_head_img);
            insistViewHolder.iv_head_img.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    // A broadcast with this action goes out on every avatar tap, before any
                    // navigation.
                    Intent hideCommentInput = new Intent(
                            "com.soltelor.app.aishou_ACTION_GROUP_TRENDS_HIDE_COMMENT_INPUT");
                    context.sendBroadcast(hideCommentInput);
                    // A user id of 0 opens no profile; the tap then only sends the broadcast.
                    if(userItem.getUserId() != 0){

                        UserHomePage1Activity.lauchSelf(context, userItem.getUserId(), userItem.getNickname() + "", false);
                    }


                }
            });
            insistViewHolder.tv_Name.setText(userItem.getNickname());
            // Shows the lost weight as returned, with a "Kg" suffix, e.g. 3.5 becomes "已减重 3.5Kg".
            insistViewHolder.tv_loseWeight.setText("已减重 " + userItem.getLoseWeight() + "Kg");
            insistViewHolder.tv_punchcard_days.setText(userItem.getDays() + "");
            insistViewHolder.tv_punchcard_total_days.setText(userItem.getCount() + "");

            return convertView;
        }

    }

    /**
     * Holds one feed row's views; stored as the row's tag and pointed to by the activity's
     * viewHolder field while a row is bound.
     */
    class ViewHolder {

        CircularImage dynamic_user_head_img;
        ImageView dynamic_leader_mark_img;
        TextView dynamic_user_nickname;
        TextView dynamic_publish_time;
        TextView tv_group_name;
        TextView tv_user_age;
        ImageView iv_user_pointer;
        TextView tv_user_weight_title;
        TextView tv_user_height;
        TextView tv_user_weight;
        PraiseCheckLayout dynamic_praise;
        CommentCheckLayout dynamic_comment;
        TextViewFixTouchConsume dynamic_content;
        NoScrollGridView dynamic_photo_layout;
        LinearLayout dynamic_recordweight_and_newcommer;

    }

    class PunchCardDynamicAdapter extends BaseAdapter {
        private LayoutInflater mInflater;

        public PunchCardDynamicAdapter(Context mContext) {
            mInflater = LayoutInflater.from(mContext);
        }

        /**
         * Same rules as the user adapter: true clears dynamicArray first, false appends, and the
         * list must not be null.
         */
        public void setData(List<PunchCardDynamic.PunchCardDynamicItem> Array, boolean hasChanged) {
            if (hasChanged) { //如果为true数组清空
                dynamicArray.clear();
            }
            dynamicArray.addAll(Array);
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return dynamicArray.size();
        }

        @Override
        public Object getItem(int i) {
            return dynamicArray.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View convertView, ViewGroup viewGroup) {

            // New rows are inflated and their views looked up once; recycled rows take their
            // holder from the tag.
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = mInflater.inflate(R.layout.item_punch_card_dynamic, null);
                viewHolder.dynamic_user_head_img = (CircularImage) convertView.findViewById(R.id.dynamic_user_head_img);
                viewHolder.dynamic_leader_mark_img = (ImageView) convertView.findViewById(R.id.dynamic_leader_mark_img);
                viewHolder.dynamic_user_nickname = (TextView) convertView
                        .findViewById(R.id.dynamic_user_nickname);
                viewHolder.dynamic_publish_time = (TextView) convertView
                        .findViewById(R.id.dynamic_publish_time);
                viewHolder.tv_group_name = (TextView) convertView.findViewById(R.id.tv_group_name);
                viewHolder.tv_user_age = (TextView) convertView.findViewById(R.id.tv_user_age);
                viewHolder.iv_user_pointer = (ImageView) convertView.findViewById(R.id.iv_user_pointer);
                viewHolder.tv_user_weight_title = (TextView) convertView.findViewById(R.id.tv_user_weight_title);
                viewHolder.tv_user_height = (TextView) convertView.findViewById(R.id.tv_user_height);
                viewHolder.tv_user_weight = (TextView) convertView.findViewById(R.id.tv_user_weight);
                viewHolder.dynamic_content = (TextViewFixTouchConsume) convertView
                        .findViewById(R.id.dynamic_content);
                viewHolder.dynamic_photo_layout = (NoScrollGridView) convertView
                        .findViewById(R.id.dynamic_photo_layout);
                viewHolder.dynamic_recordweight_and_newcommer = (LinearLayout) convertView.findViewById(R.id.dynamic_recordweight_and_newcommer);
                viewHolder.dynamic_praise = (PraiseCheckLayout) convertView
                        .findViewById(R.id.dynamic_praise);
                viewHolder.dynamic_comment = (CommentCheckLayout) convertView
                        .findViewById(R.id.dynamic_comment);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            final PunchCardDynamic.PunchCardDynamicItem punchCardDynamicItem = dynamicArray.get(i);
            //头像
            ImageLoader.getInstance().displayImage(punchCardDynamicItem.getUser().getFace(), viewHolder.dynamic_user_head_img);
            //头像点击处理
            viewHolder.dynamic_user_head_img.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    // Same broadcast as in the user list, sent before opening the profile, which
                    // happens only for a non-zero user id.
                    Intent hideCommentInput = new Intent(
                            "com.soltelor.app.aishou_ACTION_GROUP_TRENDS_HIDE_COMMENT_INPUT");
                    context.sendBroadcast(hideCommentInput);
                    if(punchCardDynamicItem.getUser().getUserId() != 0){

                        UserHomePage1Activity.lauchSelf(context, punchCardDynamicItem.getUser().getUserId(), punchCardDynamicItem.getUser().getNickname() + "", false);
                    }


                }
            });
            viewHolder.dynamic_user_nickname.setText(punchCardDynamicItem.getUser()
                    .getNickname());
            viewHolder.dynamic_publish_time.setText(DateFormatUtil
                    .getTime4TrendsList(punchCardDynamicItem
                            .getCreateTime()));
            // INVISIBLE keeps the group name's space in the layout while hiding it.
            viewHolder.tv_group_name.setVisibility(View.INVISIBLE);
            // HandlePraise and the comment label below both set these texts again, so their values
            // are the ones that end up on screen.
            viewHolder.dynamic_praise.setText(punchCardDynamicItem.getPraiseCount() + "");
            viewHolder.dynamic_comment.setText(punchCardDynamicItem.getCommentCount() + "");

            // Renders the post content into the text view through DynamicAdapter's shared helpers,
            // which also handle the leader mark and the photo grid below.
            DynamicAdapter.HandleTrendsContent(context,
                    viewHolder.dynamic_content,
                    punchCardDynamicItem.getContent() + "", 0, null);
            LinkUtils.SetLinkClickIntercept(viewHolder.dynamic_content); //点击事件截取
            // 处理领队标记
            DynamicAdapter.HandleLeaderMark(
                    context,
                    viewHolder.dynamic_leader_mark_img,
                    punchCardDynamicItem.getUser().getType());

            // 处理图片
            DynamicAdapter.HandlePhoto(context,
                    viewHolder.dynamic_photo_layout,
                    punchCardDynamicItem.getBigimg());
            //打卡日记录体重和打卡日新人入驻条目处理
            switch (punchCardDynamicItem.getType()) {
                // Types 15 and 17 both show the stats strip and fill it the same way; they differ
                // only in the drawable set before the user's icon is loaded into the same
                // ImageView.
                case 15:
                    viewHolder.dynamic_recordweight_and_newcommer.setVisibility(View.VISIBLE);
                    viewHolder.iv_user_pointer.setImageResource(R.drawable.ic_record_weight);
                    viewHolder.tv_user_weight_title.setText("当前体重" + punchCardDynamicItem.getUser().getWeight());
                    viewHolder.tv_user_age.setText(punchCardDynamicItem.getUser().getAge() + "");
                    viewHolder.tv_user_height.setText(punchCardDynamicItem.getUser().getHeight() + "");
                    viewHolder.tv_user_weight.setText(punchCardDynamicItem.getUser().getLoseWeight() + "");
                    // The icon is loaded over the drawable just set, so the drawable is what shows
                    // until the load finishes.
                    ImageLoaderUtils.displayImage(ImageLoaderUtils.FilePrefix.HTTP,
                            punchCardDynamicItem.getUser().getIcon(), viewHolder.iv_user_pointer);
                    break;
                case 17:
                    viewHolder.dynamic_recordweight_and_newcommer.setVisibility(View.VISIBLE);
                    viewHolder.iv_user_pointer.setImageResource(R.drawable.ic_newcomer);
                    viewHolder.tv_user_weight_title.setText("当前体重" + punchCardDynamicItem.getUser().getWeight());
                    viewHolder.tv_user_age.setText(punchCardDynamicItem.getUser().getAge() + "");
                    viewHolder.tv_user_height.setText(punchCardDynamicItem.getUser().getHeight() + "");
                    viewHolder.tv_user_weight.setText(punchCardDynamicItem.getUser().getLoseWeight() + "");
                    ImageLoaderUtils.displayImage(ImageLoaderUtils.FilePrefix.HTTP,
                            punchCardDynamicItem.getUser().getIcon(), viewHolder.iv_user_pointer);
                    break;
                default:
                    // Any other type hides the strip; a recycled row that last showed type 15 or
                    // 17 would otherwise keep it.
                    viewHolder.dynamic_recordweight_and_newcommer.setVisibility(View.GONE);
                    break;
            }

            //处理赞
            HandlePraise(context, viewHolder.dynamic_praise, punchCardDynamicItem);
            //处理评论数
            String commentCount = punchCardDynamicItem
                    .getCommentCount() > 0 ? punchCardDynamicItem
                    .getCommentCount() + "" : "评论";
            // The comment label is the count when above 0 and "评论" otherwise, e.g. 3 shows "3" and
            // 0 shows "评论".
            viewHolder.dynamic_comment.setText(commentCount + "");

            //评论按钮的点击打开评论页面
            viewHolder.dynamic_comment
                    .setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(final View view) {
                            // Guests are sent to login; logged-in users open the comment screen
                            // for this post's id.
                            if (!soltelorApplication.getInstance().isLogin()) {
                                ActivityLoginSelect.Launch(context);
                            } else {
                                SendTrendActivity.launchToTrendComment(context, punchCardDynamicItem.getId());
                                // The listener is a static one on SendTrendActivity and is
                                // replaced on each comment click; on success the clicked view
                                // shows the item's count plus one, e.g. 4 becomes "5", while the
                                // item's own count stays as it was.
                                SendTrendActivity.setCommentListener(new OnCommentListener() {
                                    @Override
                                    public void onCommentSucess(String params) {
                                        ((CommentCheckLayout) view).setText((punchCardDynamicItem.getCommentCount() + 1) + "");
                                        showToast("评论成功");
                                        LogUtils.d("---->评论成功：" + params);
                                    }
                                });
                            }
                        }
                    });


            //条目点击详情
            convertView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    // Copies the feed item into the DynamicItem form the detail screen takes; the
                    // id carried over is the post id.
                    DynamicBean.DynamicItem item = new DynamicBean.DynamicItem();
                    item.setId(punchCardDynamicItem.getId());// trendid
                    item.setUserFace(punchCardDynamicItem.getUser().getFace());
                    item.setUtype(punchCardDynamicItem.getUser().getType());
                    item.setUserNickname(punchCardDynamicItem.getUser().getNickname());
                    item.setCtime(punchCardDynamicItem.getCreateTime());
                    item.setContent(punchCardDynamicItem.getContent());
                    item.setBigimg(punchCardDynamicItem.getBigimg());
                    item.setIsPraise(punchCardDynamicItem.getIsPraise());
                    item.setPcount(punchCardDynamicItem.getPraiseCount());
                    item.setRcount(punchCardDynamicItem.getCommentCount());
                    item.setWeiboType(punchCardDynamicItem.getType());
                    item.setHeight(punchCardDynamicItem.getUser().getHeight());
                    item.setAge(punchCardDynamicItem.getUser().getAge());
                    item.setLoseWeight(punchCardDynamicItem.getUser().getLoseWeight());

                    TrendsDetail3Activity.LaunchDetails(context,
                            item);
                }
            });
            return convertView;
        }
    }

    // 点赞
    public static void HandlePraise(final Context context, final PraiseCheckLayout dynamic_praise, final PunchCardDynamic.PunchCardDynamicItem item) {
        // Sets a praise control's checked state, label and click handling from one feed item;
        // returns without changes when any argument is null.
        if (context == null || dynamic_praise == null || item == null) {
            return;
        }
        // isPraise 0 unchecks and 1 checks; any other value leaves the control as it was.
        switch (item.getIsPraise()) {
            case 0:
                dynamic_praise.setChecked(false);
                break;
            case 1:
                dynamic_praise.setChecked(true);
                break;
        }
        // The label is the count when above 0, otherwise "赞".
        if (item.getPraiseCount() > 0) {
            dynamic_praise.setText(item.getPraiseCount() + "");
        } else {
            dynamic_praise.setText("赞");
        }
        dynamic_praise.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Network is checked before login, so a guest with no network sees the toast, not
                // the login screen.
                if (!NetUtils.isNetworkAvailable(context)) {
                    Toast.makeText(context, "网络不可用", Toast.LENGTH_SHORT)
                            .show();
                } else {
                    if (!soltelorApplication.getInstance()
                            .isLogin()) {
                        ActivityLoginSelect
                                .Launch(context);
                    } else {
                        // The control toggles first and the item is updated from its new state.
                        // For example, count 2 unpraised becomes checked with count 3 and label
                        // "3"; count 1 praised becomes unchecked with count 0 and label "赞".
                        dynamic_praise.setChecked(!dynamic_praise.isChecked());
                        String text = "";
                        if (dynamic_praise.isChecked()) {
                            item.setIsPraise(1);
                            item.setPraiseCount(item.getPraiseCount() + 1);
                            text = item.getPraiseCount() + "";
                            dynamic_praise.setText(text);
                        } else {
                            item.setIsPraise(0);
                            item.setPraiseCount(item.getPraiseCount() - 1);
                            text = (item.getPraiseCount() > 0 ? item
                                    .getPraiseCount() + ""
                                    : "赞");
                            dynamic_praise.setText(text);
                            item.setIsPraise(0);
                        }
                        // Both directions send the same request with the item id and no listener,
                        // so the local change stays on screen whatever the server replies.
                        DynamicService.getInstance()
                                .praiseDynamic(context,
                                        item.getId(), null);
                    }
                }
            }
        });
    }


    @Override
    public void onRefresh(PullToRefreshBase<ListView> listViewPullToRefreshBase) {
        // The feed's refresh resets maxId inside getPunchCardDynamic, while the user list needs
        // index reset here first, since getPunchCardInsistNum does not reset it.
        if (listViewPullToRefreshBase == ptPunchCardDynamic) {
            getPunchCardDynamic(true);
        } else if (listViewPullToRefreshBase == ptPunchCardInsistNum) {
            index = 0;
            getPunchCardInsistNum(true);
        }
    }
}
