/*
 * Shows one task's detail screen as three swipeable pages: an introduction with the creator and
 * images, a list of users following the task, and a comment list. onCreate builds the three pages,
 * binds them to the pager and tab indicator, and then starts three background requests for the
 * task info, the first comment page and the first user page. Each request runs on a plain thread
 * and reports back through mHandler, which updates the views on the main thread. Paging state
 * (last id seen, whether more pages exist, loading flags) is held in fields shared by the worker
 * threads and the UI callbacks. Adding the task to one's own list posts to the server, caches the
 * task locally, optionally schedules a daily alarm, and then returns to the main screen.
 */
package com.soltelor.app.ui3;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ant.liao.GifView;
import com.ant.liao.GifView.GifImageType;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnLastItemVisibleListener;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.soltelor.app.R;
import com.soltelor.app.bean.Task;
import com.soltelor.app.bean.TaskComment;
import com.soltelor.app.bean.User;
import com.soltelor.app.control.broadcast.TaskAlarmReceiver;
import com.soltelor.app.control.service.task.TaskService;
import com.soltelor.app.model.data.task.Task.TaskItem;
import com.soltelor.app.ui.base.BaseActivity;
import com.soltelor.app.ui.base.soltelorApplication;
import com.soltelor.app.ui.view.TextViewFixTouchConsume;
import com.soltelor.app.ui.view.TextViewFixTouchConsume.LocalLinkMovementMethod;
import com.soltelor.app.ui3.view.DialogSetRemindTime;
import com.soltelor.app.utils.ApiClient;
import com.soltelor.app.utils.DateFormatUtil;
import com.soltelor.app.utils.StringUtil;
import com.lidroid.xutils.http.ResponseStream;
import com.lidroid.xutils.util.LogUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.viewpagerindicator.TabPageIndicator;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * 任务详情页
 * 
 */
public class TaskDetailActivity extends BaseActivity implements OnClickListener {

    /**
     * Whether a reminder alarm should be scheduled. The dialog checkbox starts from this value and
     * writes back to it, and userAddTask reads it to either schedule the alarm or clear the cached
     * alarm data.
     */
    private boolean isOpen = true;
    private Context context = this;

    /**
     * Public action-name constant. Nothing in this class reads it; the receiver registered in
     * onCreate listens for "update_task_comment" instead.
     */
    public static final String SET_DETAIL_TASK_ALARM = "set_detail_task_alarm";
    private TextView tvAddTask;
    /**
     * Footer row of the comment list. It shows a progress bar while the next page loads and a
     * failure text after an error, and is hidden otherwise.
     */
    View mCommentFootView;

    /**
     * Backs the comment page's list. New comments from the server are appended in page order, and
     * comments posted locally are inserted at the top.
     */
    class TaskCommentAdapter extends BaseAdapter {
        private ArrayList<TaskComment> mTaskArray = new ArrayList<TaskComment>();
        private LayoutInflater mInflater;
        Context context;

        public TaskCommentAdapter(Context context) {
            mInflater = LayoutInflater.from(context);
            this.context = context;
        }

        /**
         * A fresh value of 1 replaces the whole list, as after a pull-to-refresh; any other value
         * appends a further page to the comments already shown.
         */
        public void setData(ArrayList<TaskComment> list, int fresh) {
            if (fresh == 1) {
                mTaskArray.clear();
            }
            mTaskArray.addAll(list);
            notifyDataSetChanged();
        }

        /**
         * Inserts at index 0 so that a comment just posted shows first, ahead of the older
         * comments already loaded.
         */
        public void addTask(TaskComment taskComment) {
            mTaskArray.add(0, taskComment);
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return mTaskArray.size();
        }

        @Override
        public Object getItem(int arg0) {
            return mTaskArray.get(arg0);
        }

        @Override
        public long getItemId(int arg0) {
            return 0;
        }

        /**
         * Reuses recycled rows through the ViewHolder stored in the view's tag. Because rows are
         * recycled, every field, including the reply line's visibility, is set again on each call.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = mInflater.inflate(R.layout.item_task_comment, null);
                holder.tvContent = (TextViewFixTouchConsume) convertView.findViewById(R.id.tvContent);
                holder.tvComment = (TextViewFixTouchConsume) convertView.findViewById(R.id.tvComment);
                holder.tvName = (TextView) convertView.findViewById(R.id.tvName);
                holder.tvTime = (TextView) convertView.findViewById(R.id.tvTime);
                holder.tvCommentBtn = (TextView) convertView.findViewById(R.id.tvCommentBtn);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Both content and reply texts go through the smiley converter and use
            // LocalLinkMovementMethod, so embedded links stay clickable inside a list row.
            final TaskComment task = mTaskArray.get(position);
            holder.tvContent.setText(StringUtil.getCharSequenceWithSmileyFromText(task.content, context, holder.tvContent
                    .getTextSize()));
            holder.tvContent.setMovementMethod(LocalLinkMovementMethod.getInstance());
            holder.tvName.setText("" + task.nickname);
            holder.tvName.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    UserHomePageActivity.lauchSelf(context, task.uid, task.nickname);
                }
            });
            holder.tvTime.setText(DateFormatUtil.getTime4TrendsList(task.ctime));
            // A nonzero rid marks this comment as a reply, and the quoted line is shown as
            // "rnickname:reply". Otherwise the line is set to GONE so that a recycled row does not
            // keep an older comment's reply.
            if (task.rid != 0) {
                holder.tvComment.setText(StringUtil.getCharSequenceWithSmileyFromText(task.rnickname + ":" + task.reply,
                        context, holder.tvComment.getTextSize()));
                holder.tvComment.setMovementMethod(LocalLinkMovementMethod.getInstance());
                // The value 0 is the numeric value of View.VISIBLE.
                holder.tvComment.setVisibility(0);
            } else {
                holder.tvComment.setVisibility(View.GONE);
            }
            // Replying to a comment opens the compose screen for a result, passing the task id and
            // this comment's id. The new comment is then picked up in onActivityResult.
            holder.tvCommentBtn.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    LogUtils.d("comment tid:" + mTid + " id:" + task.id);
                    SendTrendActivity.launchToTaskCommentForResult(context, mTid, task.id);
                }
            });
            return convertView;
        }

        class ViewHolder {
            TextViewFixTouchConsume tvContent;
            TextViewFixTouchConsume tvComment;
            TextView tvTime, tvName;
            TextView tvCommentBtn;

        }
    }

    /**
     * Tab titles for the three pages. The second and third entries are overwritten with the user
     * count and comment count once they are known. Because the array is static, the values written
     * there persist in the class across instances of this activity.
     */
    private static final String[] mTitleStrings = new String[] { "介绍", "0人在用", "评论" };

    private ViewPager mViewPager;
    ViewGroup llStar;
    TextView tvTaskContent;
    ViewGroup llTaskImg;
    MyViewPagerAdapter myViewPagerAdapter;
    private TabPageIndicator mPageIndicator;
    private List<View> mViews;
    private View mView1, mView2, mView3;
    TextView tvTitle;
    ListView mCommentLv, mFoodLv;
    PullToRefreshScrollView mPullRefreshScrollView;
    ScrollView mScrollView;
    PullToRefreshListView ptTaskComment;
    TaskCommentAdapter mCommentAdapter;

    /**
     * The order matters here: initViews fills mViews before bindData hands the list to the pager
     * adapter. mTid must also be read from the intent before the three requests that use it are
     * started.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_task_detail);
        IntentFilter filter = new IntentFilter();
        filter.addAction("update_task_comment");
        registerReceiver(receiver, filter);
        mViews = new ArrayList<View>();
        initViews();
        // A missing "tid" extra leaves the id at 0, and all three requests are still made with
        // that value.
        mTid = getIntent().getIntExtra("tid", 0);
        bindData();
        getTaskInfo(mTid);
        getTaskReplyList(mTid, true);
        getTaskUserList(mTid, true);
    }

    /***
     * 判断是否是我的任务
     * 
     * @param id
     */
    private void checkIsMyTask(int id) {
        // Scans the locally cached alarm list for this task id. An empty or null list returns
        // early and leaves both buttons as the layout defines them.
        List<TaskItem> taskList = TaskService.getInstance().getAlarmList(this);
        if (taskList == null || taskList.isEmpty()) {
            return;
        } else {
            for (int i = 0; i < taskList.size(); i++) {

                // On a match, the cached "hour:minute" remind time is kept for the alarm dialog,
                // the add button is hidden and the alarm icon is shown. The loop then stops.
                if (taskList.get(i).getId() == id) {

                    LogUtils.d("---->is mine");
                    // 我的任务
                    remindTime = taskList.get(i).getRemindTime();
                    tvAddTask.setVisibility(View.GONE);
                    findViewById(R.id.iv_alarm).setVisibility(View.VISIBLE);
                    break;
                }
                // This runs for each entry that does not match. For example, if the task is the
                // third cached entry, the first two passes show the add button, and the third pass
                // hides it again before breaking.
                tvAddTask.setVisibility(View.VISIBLE);
                findViewById(R.id.iv_alarm).setVisibility(View.GONE);
            }
        }
    }

    /**
     * Receives comments posted elsewhere in the app. It prepends the comment, increments the
     * running count and refreshes the tab title. For example, with mRcount at 4 the tab becomes
     * "5条评论".
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, final Intent intent) {
            LogUtils.d("UPDATE_TASK_COMMENT");
            if (intent != null && "update_task_comment".equals(intent.getAction())) {
                if (intent != null) {
                    TaskComment taskComment = (TaskComment) intent.getSerializableExtra("task_comment");
                    mCommentAdapter.addTask(taskComment);
                    mRcount++;
                    mTitleStrings[2] = mRcount + "条评论";
                    mPageIndicator.notifyDataSetChanged();
                }
            }
        }
    };

    /**
     * unregisterReceiver throws if the receiver is not registered. The empty catch ignores that
     * case so that destruction completes.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            unregisterReceiver(receiver);
        } catch (Exception e) {
        }
    }

    /**
     * Serves a fixed list of three prebuilt views. Each view is both the page object and its own
     * key, which is why isViewFromObject compares by identity.
     */
    public class MyViewPagerAdapter extends PagerAdapter {

        private List<View> mListViews;

        public MyViewPagerAdapter(List<View> mListViews) {
            this.mListViews = mListViews;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(mListViews.get(position));
        }

        /**
         * Attaches the stored view to the pager and returns that same view as the page key, so
         * that destroyItem can remove it again by position.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {

            // 给container添加一个view
            container.addView(mListViews.get(position), 0);
            return mListViews.get(position);
        }

        @Override
        public int getCount() {
            return mListViews.size();
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }

        /**
         * Titles come from the static array, so a changed count appears only after the indicator's
         * notifyDataSetChanged is called. Upper-casing leaves characters that have no case
         * unchanged.
         */
        @Override
        public CharSequence getPageTitle(int position) {
            return mTitleStrings[position % mTitleStrings.length].toUpperCase(Locale.US);
        }
    }

    /**
     * Fills the creator row on the intro page. Both the avatar and the name open that user's home
     * page, and the row is made visible only once the data has arrived.
     */
    private void updateUser(final User user) {
        ImageView ivHead = (ImageView) mView1.findViewById(R.id.ivHead);
        ImageLoader.getInstance().displayImage(user.icon, ivHead, soltelorApplication.userDefaultOptions);
        ivHead.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                UserHomePageActivity.lauchSelf(TaskDetailActivity.this, user.uid, user.name);
            }
        });
        TextView tvName = (TextView) mView1.findViewById(R.id.tvName);
        tvName.setText(user.name);
        tvName.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                UserHomePageActivity.lauchSelf(TaskDetailActivity.this, user.uid, user.name);
            }
        });
        mView1.findViewById(R.id.llCreate).setVisibility(View.VISIBLE);
    }

    /**
     * Lays users out three per inflated row. The loop index advances inside each of the three slot
     * blocks rather than in the for header. A fresh value of 1 clears the rows first; any other
     * value appends more rows below the existing ones.
     */
    private void updateWeightStar(ArrayList<User> users, int fresh) {
        if (fresh == 1) {
            llStar.removeAllViews();
        }
        int count = users.size();
        LayoutInflater inflater = getLayoutInflater();
        // For example, 7 users give three rows. Rows one and two show all three slots, while the
        // last row shows only slot 1 with user index 6. Slots 2 and 3 stay INVISIBLE, not GONE, so
        // the one avatar keeps its column width.
        for (int i = 0; i < count;) {
            View vStar = inflater.inflate(R.layout.layout_weight_star, null);
            ViewGroup llStar1 = (ViewGroup) vStar.findViewById(R.id.llStar1);
            ImageView ivHead1 = (ImageView) vStar.findViewById(R.id.ivHead1);
            TextView tvName1 = (TextView) vStar.findViewById(R.id.tvName1);
            TextView tvWeight1 = (TextView) vStar.findViewById(R.id.tvWeight1);
            TextView tvTask1 = (TextView) vStar.findViewById(R.id.tvTask1);
            ViewGroup llStar2 = (ViewGroup) vStar.findViewById(R.id.llStar2);
            ImageView ivHead2 = (ImageView) vStar.findViewById(R.id.ivHead2);
            TextView tvName2 = (TextView) vStar.findViewById(R.id.tvName2);
            TextView tvWeight2 = (TextView) vStar.findViewById(R.id.tvWeight2);
            TextView tvTask2 = (TextView) vStar.findViewById(R.id.tvTask2);
            ViewGroup llStar3 = (ViewGroup) vStar.findViewById(R.id.llStar3);
            ImageView ivHead3 = (ImageView) vStar.findViewById(R.id.ivHead3);
            TextView tvName3 = (TextView) vStar.findViewById(R.id.tvName3);
            TextView tvWeight3 = (TextView) vStar.findViewById(R.id.tvWeight3);
            TextView tvTask3 = (TextView) vStar.findViewById(R.id.tvTask3);
            // This check always passes on entry to the loop body. It fills slot 1 and hides the
            // two later slots, which the following blocks reveal only if more users remain.
            if (i < count) {
                llStar1.setVisibility(View.VISIBLE);
                llStar2.setVisibility(View.INVISIBLE);
                llStar3.setVisibility(View.INVISIBLE);
                final User user = users.get(i);
                tvName1.setText("" + user.name);
                tvWeight1.setText("减重" + user.margin + "kg");
                tvTask1.setText("" + user.task);
                ImageLoader.getInstance().displayImage(user.icon, ivHead1, soltelorApplication.userDefaultOptions);
                llStar1.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        UserWeightTaskActivity.lauchSeflt(TaskDetailActivity.this, user.uid);
                    }
                });
                i++;
            }
            // Reached only when a second user remains for this row. It reveals slot 2 and keeps
            // slot 3 hidden until the next check.
            if (i < count) {
                llStar2.setVisibility(View.VISIBLE);
                llStar3.setVisibility(View.INVISIBLE);
                final User user = users.get(i);
                tvName2.setText("" + user.name);
                tvWeight2.setText("减重" + user.margin + "kg");
                tvTask2.setText("" + user.task);
                ImageLoader.getInstance().displayImage(user.icon, ivHead2, soltelorApplication.userDefaultOptions);
                llStar2.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        UserWeightTaskActivity.lauchSeflt(TaskDetailActivity.this, user.uid);
                    }
                });
                i++;
            }
            if (i < count) {
                llStar3.setVisibility(View.VISIBLE);
                final User user = users.get(i);
                tvName3.setText("" + user.name);
                tvWeight3.setText("减重" + user.margin + "kg");
                tvTask3.setText("" + user.task);
                ImageLoader.getInstance().displayImage(user.icon, ivHead3, soltelorApplication.userDefaultOptions);
                llStar3.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        UserWeightTaskActivity.lauchSeflt(TaskDetailActivity.this, user.uid);
                    }
                });
                i++;
            }
            // The row is added even when only its first slot is filled, so a trailing partial row
            // still appears.
            llStar.addView(vStar);
        }
    }

    /**
     * The context must be an Activity, because it is cast in order to apply the slide-in and
     * slide-out transition after starting this screen.
     */
    public static void launchSelf(Context context, int tid) {
        Intent intent = new Intent(context, TaskDetailActivity.class);
        intent.putExtra("tid", tid);
        context.startActivity(intent);
        ((Activity) context).overridePendingTransition(R.drawable.aishou_right_in, R.drawable.aishou_left_out);
    }

    /**
     * Runs on the main thread from the handler once the task info has arrived. It first decides
     * between the add button and the alarm icon, then fills the intro page and the tab counts.
     */
    private void updateTaskInfo(Task task) {
        checkIsMyTask(task.id);
        TextView tvTime = (TextView) mView1.findViewById(R.id.tvTime);
        tvTime.setText(DateFormatUtil.formateDate(task.ctime) + "创建");
        tvTitle.setText(task.title);
        // The smiley-processed text is flattened to a plain string and then parsed as HTML for
        // display.
        CharSequence content = StringUtil.getCharSequenceWithSmileyFromText(task.content, this,
                tvTaskContent.getTextSize());
        tvTaskContent.setText(Html.fromHtml(content.toString()));
        mRcount = task.rcount;
        // Both count titles are rewritten and the indicator is refreshed. mRcount is seeded here
        // so that later broadcast comments increment from the server's count.
        mTitleStrings[1] = task.ucount + "人在用";
        mTitleStrings[2] = task.rcount + "条评论";
        LogUtils.d("1:" + mTitleStrings[1] + " 2:" + mTitleStrings[2]);
        mPageIndicator.notifyDataSetChanged();
        LogUtils.d("imgs:" + (task.imgs == null ? 0 : task.imgs.size()));
        if (task.imgs != null && task.imgs.size() > 0) {
            for (int i = 0; i < task.imgs.size(); i++) {
                final View vImg = getLayoutInflater().inflate(R.layout.layout_task_img, null);
                String url = task.imgs.get(i);
                final ImageView ivImg_png = (ImageView) vImg.findViewById(R.id.ivImg_png);
                final GifView gf1 = (GifView) vImg.findViewById(R.id.ivImg_gif);
                ivImg_png.setVisibility(View.VISIBLE);
                gf1.setVisibility(View.VISIBLE);
                // The image type is decided only by whether the URL ends in "gif". Other images
                // are added at once and loaded by the image loader, while GIFs are downloaded as
                // raw bytes for GifView.
                if (!url.endsWith("gif")) {
                    gf1.setVisibility(View.INVISIBLE);
                    ImageLoader.getInstance().displayImage(url, ivImg_png);
                    llTaskImg.addView(vImg);
                } else {
                    // Each GIF is fetched with its own short-lived HTTP client. A non-200 status
                    // or any exception yields null, and the client's connection manager is shut
                    // down in every case.
                    new AsyncTask<String, Void, byte[]>() {

                        @Override
                        protected byte[] doInBackground(String... params) {
                            byte[] result = null;
                            HttpClient httpClient = new DefaultHttpClient();
                            try {
                                HttpGet post = new HttpGet(params[0]);
                                HttpResponse execute = httpClient.execute(post);
                                if (execute.getStatusLine().getStatusCode() == 200) {
                                    result = EntityUtils.toByteArray(execute.getEntity());
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            } finally {
                                httpClient.getConnectionManager().shutdown();
                            }
                            return result;
                        }

                        @Override
                        protected void onPostExecute(byte[] result) {
                            // The GIF view is attached only after a non-empty download. A failed
                            // GIF therefore never appears, and GIFs are appended as they finish,
                            // which can place them after images that come later in the list.
                            if (result != null && result.length != 0) {
                                ivImg_png.setVisibility(View.INVISIBLE);
                                gf1.setGifImage(result);
                                gf1.setOnClickListener(TaskDetailActivity.this);
                                gf1.setGifImageType(GifImageType.COVER);
                                llTaskImg.addView(vImg);
                            }
                        }
                    }.execute(new String[] { url });
                }
            }

        }
    }

    /**
     * Passes the handler's arg1 through unchanged, so 1 replaces the list and 0 appends to it.
     */
    private void updateTaskCommentList(ArrayList<TaskComment> list, int fresh) {
        LogUtils.d("list.size():" + list.size() + " fresh:" + fresh);
        mCommentAdapter.setData(list, fresh);
    }

    /**
     * Builds the three pages in tab order (intro, users, comments) and adds them to mViews. It
     * must run before bindData, which creates the pager adapter from that list.
     */
    private void initViews() {
        tvAddTask = (TextView) findViewById(R.id.tvAddTask);

        tvAddTask.setOnClickListener(this);
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        findViewById(R.id.ivBack).setOnClickListener(this);
        findViewById(R.id.iv_alarm).setOnClickListener(this);
        mViewPager = (ViewPager) findViewById(R.id.pager);
        mPageIndicator = (TabPageIndicator) findViewById(R.id.indicator);

        // 根据布局文件初始化View
        LayoutInflater mLayoutInflater = getLayoutInflater();
        mView1 = mLayoutInflater.inflate(R.layout.view_task_info, null);
        llTaskImg = (ViewGroup) mView1.findViewById(R.id.llTaskImg);
        tvTaskContent = (TextView) mView1.findViewById(R.id.tvTaskContent);
        mViews.add(mView1);
        mView2 = mLayoutInflater.inflate(R.layout.view_task_star, null);
        mPullRefreshScrollView = (PullToRefreshScrollView) mView2.findViewById(R.id.svStar);
        // Pull-to-refresh on the users page resets the paging cursor to 0 and asks for the first
        // page again.
        mPullRefreshScrollView.setOnRefreshListener(new OnRefreshListener<ScrollView>() {

            @Override
            public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
                LogUtils.d("fresh");
                mMaxid = 0;
                getTaskUserList(mTid, true);
            }
        });
        mScrollView = mPullRefreshScrollView.getRefreshableView();
        // Loads the next page of users when a drag ends at the bottom. The counter index records
        // that at least one MOVE occurred, so a plain tap never triggers a load. Returning false
        // lets the scroll view handle the touch normally.
        mScrollView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                // 当用户松开时
                case MotionEvent.ACTION_UP:
                    break;
                // 当手指在屏幕上滑动时
                case MotionEvent.ACTION_MOVE:
                    // The count is reset on each qualifying UP. Any number of moves above zero
                    // counts as a drag.
                    index++;
                    break;
                }
                if (event.getAction() == MotionEvent.ACTION_UP && index > 0) {
                    index = 0;
                    View view = ((ScrollView) v).getChildAt(0);
                    // The check is whether the content's bottom is reached. For example, content
                    // 2000 px tall in an 800 px viewport scrolled to 1200 gives 2000 <= 2000, so
                    // the next page is requested if the server reported more pages.
                    if (view.getMeasuredHeight() <= v.getScrollY() + v.getHeight()) {
                        if (mStarNext == 1) {
                            LogUtils.d("load more");
                            showLoadingDialog();
                            getTaskUserList(mTid, false);
                        }
                    }
                }
                return false;
            }
        });
        llStar = (ViewGroup) mView2.findViewById(R.id.llStar);
        mViews.add(mView2);
        mView3 = mLayoutInflater.inflate(R.layout.view_task_comment, null);
        ptTaskComment = (PullToRefreshListView) mView3.findViewById(R.id.ptTaskComment);
        mCommentLv = ptTaskComment.getRefreshableView();
        // The footer is attached before the adapter is set and then hidden at once. It is shown
        // only while a further page loads or after a load fails.
        mCommentFootView = LayoutInflater.from(this).inflate(R.layout.listview_footer_layout, null);
        mCommentLv.addFooterView(mCommentFootView);
        dismissCommentFooterView();
        ptTaskComment.setOnRefreshListener(new OnRefreshListener<ListView>() {

            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                getTaskReplyList(mTid, true);

            }

        });
        // Reaching the last row requests the next page only when the previous response had next
        // equal to 1. The footer spinner is shown for the duration of the request.
        ptTaskComment.setOnLastItemVisibleListener(new OnLastItemVisibleListener() {

            @Override
            public void onLastItemVisible() {
                if (mCommentNext == 1) {
                    LogUtils.d("last visible");
                    showCommentFooterView(true, false);
                    getTaskReplyList(mTid, false);
                }
            }
        });
        // Taps on positions outside the adapter's range, meaning the header rows or the footer,
        // also request the next page. For example, with h header rows and 10 comments, tapping
        // position h+10 (the footer) retries after a failed load.
        mCommentLv.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if ((position - mCommentLv.getHeaderViewsCount()) >= mCommentAdapter.getCount()
                        || position < mCommentLv.getHeaderViewsCount()) {
                    getTaskReplyList(mTid, false);
                }
            }
        });
        mCommentAdapter = new TaskCommentAdapter(this);
        mCommentLv.setAdapter(mCommentAdapter);
        mView3.findViewById(R.id.ivComment).setOnClickListener(this);
        mViews.add(mView3);
    }

    /**
     * The flags are applied in order, so passing both as true ends with the error text shown and
     * the spinner hidden.
     */
    protected void showCommentFooterView(boolean isLoad, boolean loadError) {
        mCommentFootView.setVisibility(View.VISIBLE);
        View progress = mCommentFootView.findViewById(R.id.loading_progressbar);
        View text = mCommentFootView.findViewById(R.id.laod_failed);
        if (isLoad) {
            progress.setVisibility(View.VISIBLE);
            text.setVisibility(View.GONE);
        }
        if (loadError) {
            progress.setVisibility(View.GONE);
            text.setVisibility(View.VISIBLE);
        }
    }

    protected void dismissCommentFooterView() {
        mCommentFootView.setVisibility(View.GONE);
    }

    /**
     * Connects the three-page adapter to the pager and the tab indicator to the pager. The
     * indicator reads its titles from getPageTitle.
     */
    private void bindData() {
        myViewPagerAdapter = new MyViewPagerAdapter(mViews);
        mViewPager.setAdapter(myViewPagerAdapter);
        mPageIndicator.setViewPager(mViewPager);
    }

    /**
     * mTid is the task being shown. mRcount is the comment count used for the third tab title.
     */
    int mTid = 0, mRcount = 0;
    int mIndex = 0;
    /**
     * Id of the last comment received. It is sent as the cursor for the next page and reset to 0
     * on a fresh load.
     */
    int mCommentMaxid = 0;
    /**
     * The server's "next" flag for comments. A value of 1 allows loading another page.
     */
    int mCommentNext = 0;
    /**
     * Number of MOVE events since the last qualifying UP on the users page, used to tell a drag
     * from a tap.
     */
    private int index = 0;

    /**
     * Handles the back button, the add-task button, the alarm icon and the comment button on the
     * comments page.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.ivBack:
            finish();
            break;
        // Opens the remind-time dialog. Its confirm button composes remindTime as "hour:minute",
        // posts the task with userAddTask, closes this screen and opens MainActivity with index 1.
        case R.id.tvAddTask:
            dialogSetRemindTime = new DialogSetRemindTime(this);
            Window window = dialogSetRemindTime.getWindow();
            window.setBackgroundDrawable(new BitmapDrawable());
            dialogSetRemindTime.show();

            CheckBox switch_set_time = dialogSetRemindTime.getSwitch_set_time();
            // The checkbox starts from isOpen, and each toggle writes back to it, so the last
            // choice carries over to the next dialog.
            switch_set_time.setChecked(isOpen);

            switch_set_time.setOnCheckedChangeListener(new OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                    isOpen = isChecked;
                }
            });

            dialogSetRemindTime.getBtn_start_task().setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // remindTime must be set before userAddTask starts, because the worker thread
                    // reads this field when it calls the server.
                    remindTime = dialogSetRemindTime.getHour() + ":" + dialogSetRemindTime.getMinuter();

                    String title = "";
                    if (netTask != null) {
                        title = netTask.title;
                    }
                    userAddTask(mTid, title + "");
                    dialogSetRemindTime.dismiss();

                    // The screen finishes while the request is still running. Its result still
                    // arrives through mHandler, which shows the toast and sends the broadcast.
                    finish();

                    Intent intent = new Intent(context, MainActivity.class);
                    intent.putExtra("index", 1);
                    startActivity(intent);
                }
            });
            break;
        case R.id.iv_alarm:

            // Same dialog as adding, but prefilled from remindTime. This requires remindTime to
            // hold "hour:minute", as set by checkIsMyTask when the task was found among the cached
            // alarms.
            dialogSetRemindTime = new DialogSetRemindTime(this);
            Window windows = dialogSetRemindTime.getWindow();
            windows.setBackgroundDrawable(new BitmapDrawable());
            dialogSetRemindTime.setHour(remindTime.split(":")[0]);
            dialogSetRemindTime.setMinuter(remindTime.split(":")[1]);
            dialogSetRemindTime.show();

            CheckBox Checkbox = dialogSetRemindTime.getSwitch_set_time();
            Checkbox.setChecked(isOpen);

            Checkbox.setOnCheckedChangeListener(new OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                    isOpen = isChecked;
                }
            });

            dialogSetRemindTime.getBtn_start_task().setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    remindTime = dialogSetRemindTime.getHour() + ":" + dialogSetRemindTime.getMinuter();

                    String title = "";
                    if (netTask != null) {
                        title = netTask.title;
                    }
                    userAddTask(mTid, title);
                    dialogSetRemindTime.dismiss();

                    finish();

                    Intent intent = new Intent(context, MainActivity.class);
                    intent.putExtra("index", 1);
                    startActivity(intent);
                }
            });
            break;
        case R.id.ivComment:
            SendTrendActivity.launchToTaskComment(this, mTid);
            break;

        }
    }

    /**
     * taskItem is the item built after a successful add. sp is not read anywhere in this class.
     */
    private TaskItem taskItem;
    private DialogSetRemindTime dialogSetRemindTime;
    private String remindTime;
    private SharedPreferences sp;

    /**
     * Posts the task with the current remindTime on a worker thread. The message starts as an
     * error and switches to success only when the server returns 200 and dealwithError finds no
     * error.
     */
    private void userAddTask(final int tid, final String title) {
        showLoadingDialog();
        new Thread(new Runnable() {

            @Override
            public void run() {
                Message msg = Message.obtain();
                // If the status is not 200, msg.obj stays null, and the handler's error branch
                // then toasts a null string.
                msg.what = UPDATE_TODAY_TASK_ERROR;
                try {
                    ResponseStream rs = ApiClient.userAddTaskSetRemindTime(TaskDetailActivity.this, soltelorApplication
                            .getInstance().getUid(), tid, remindTime);
                    LogUtils.d("addtask:" + rs.readString());
                    if (rs.getStatusCode() == 200) {
                        JSONObject root = new JSONObject(rs.readString());
                        String e = ApiClient.dealwithError(root);
                        if (e != null) {
                            msg.obj = e;
                        } else {
                            msg.what = UPDATE_TODAY_TASK_SUCCESS;
                            msg.obj = "添加任务成功";

                            taskItem = new TaskItem();

                            taskItem.setId(tid);
                            taskItem.setTitle(title + "");

                            LogUtils.d("------task.tid" + tid);

                            LogUtils.d("------remindTime" + remindTime);
                            taskItem.setRemindTime(remindTime);

                            // The item is cached unconditionally. With reminders on, it is cached
                            // again and a daily alarm is set; with them off, the cached alarm data
                            // is cleared with the flag true.
                            TaskService.getInstance().setCacheAlarmData(context, taskItem);
                            if (isOpen) {

                                TaskService.getInstance().setCacheAlarmData(context, taskItem);
                                setTaskAlarm(taskItem);
                            } else {
                                TaskService.getInstance().clearCacheAlarmData(context, taskItem, true);
                            }
                            // This broadcast is sent from the worker thread. The handler later
                            // sends a second one, "update_today_task", on success.
                            Intent intent = new Intent("update_task_state");
                            sendBroadcast(intent);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    msg.obj = "网络异常，请检查网络重试哦～";
                }
                mHandler.sendMessage(msg);
            }
        }).start();
    }

    /**
     * Fetches the task info and, if present, its creator. Success sends the task message and
     * returns early, because a single Message instance cannot be queued twice.
     */
    private void getTaskInfo(final int tid) {
        showLoadingDialog();
        new Thread(new Runnable() {

            @Override
            public void run() {
                Message msg = Message.obtain();
                msg.what = GET_TASKINFO_ERROR;
                try {
                    ResponseStream rs = ApiClient.getTaskInfo(TaskDetailActivity.this, tid);
                    LogUtils.d("taskinfo:" + rs.readString());
                    if (rs.getStatusCode() == 200) {
                        JSONObject root = new JSONObject(rs.readString());
                        String e = ApiClient.dealwithError(root);
                        if (e != null) {
                            msg.obj = e;
                        } else {
                            Task task = Task.getTask(root.optJSONObject("task"));
                            netTask = task;
                            msg.what = GET_TASKINFO_SUCCESS;
                            msg.obj = task;
                            mHandler.sendMessage(msg);
                            if (root.has("user")) {
                                final User user = User.getUserData(root.optJSONObject("user"));
                                if (user != null) {
                                    Message userMsg = Message.obtain();
                                    userMsg.what = UPDATE_USER_SUCCESS;
                                    userMsg.obj = user;
                                    // The creator message is delayed by 100 ms, so it is handled
                                    // after the task info message sent just above.
                                    mHandler.sendMessageDelayed(userMsg, 100);
                                }
                            }
                            return;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    msg.obj = "网络异常，请检查网络重试哦～";
                }
                mHandler.sendMessage(msg);
            }
        }).start();

    }

    /**
     * Each flag guards one list so that only one request at a time runs for it. The flags are
     * cleared in finally on the worker thread before the result message is posted.
     */
    boolean mbStarLoading = false, mbCommentLoading = false;
    /**
     * The server's "next" flag for users. The scroll handler loads more only when it equals 1.
     */
    int mStarNext = 0;
    /**
     * Id of the last user received. It is used as the paging cursor and reset to 0 by
     * pull-to-refresh.
     */
    int mMaxid = 0;

    /**
     * A call made while another comment request is running is dropped, not queued. A fresh call
     * resets the cursor so the server returns the first page.
     */
    private void getTaskReplyList(final int tid, final boolean fresh) {
        if (mbCommentLoading) {
            return;
        }
        mbCommentLoading = true;
        if (fresh) {
            mCommentMaxid = 0;
        }
        new Thread(new Runnable() {

            @Override
            public void run() {
                Message msg = Message.obtain();
                msg.what = GET_COMMENT_ERROR;
                try {
                    ResponseStream rs = ApiClient.getTaskReplyList(TaskDetailActivity.this, tid, mCommentMaxid);
                    LogUtils.d("taskreplylist:" + rs.readString());
                    if (rs.getStatusCode() == 200) {
                        JSONObject root = new JSONObject(rs.readString());
                        String e = ApiClient.dealwithError(root);
                        if (e != null) {
                            msg.obj = e;
                        } else {
                            ArrayList<TaskComment> taskComments = TaskComment.getData(root);
                            msg.what = GET_COMMENT_SUCCESS;
                            msg.obj = taskComments;
                            msg.arg1 = fresh ? 1 : 0;
                            LogUtils.d("taskComments.size():" + taskComments.size());
                            if (taskComments.size() > 0) {
                                // The cursor moves only when the page is non-empty. An empty page
                                // keeps the old cursor and leaves the list unchanged.
                                mCommentMaxid = taskComments.get(taskComments.size() - 1).id;
                            }
                            // A missing "next" key gives 0, which stops further paging.
                            mCommentNext = root.optInt("next");
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    msg.obj = "网络异常，请检查网络重试哦～";
                } finally {
                    mbCommentLoading = false;
                }
                mHandler.sendMessage(msg);
            }
        }).start();
    }

    /**
     * Unlike the comment loader, this method never resets mMaxid itself. Callers that want the
     * first page must set it to 0 beforehand, as the pull-to-refresh listener does.
     */
    private void getTaskUserList(final int tid, final boolean fresh) {
        if (mbStarLoading) {
            return;
        }
        mbStarLoading = true;
        new Thread(new Runnable() {

            @Override
            public void run() {
                Message msg = Message.obtain();
                msg.what = GET_USER_ERROR;
                try {
                    ResponseStream rs = ApiClient.getTaskUserList(TaskDetailActivity.this, tid, mMaxid);
                    LogUtils.d("stars:" + rs.readString());
                    if (rs.getStatusCode() == 200) {
                        JSONObject root = new JSONObject(rs.readString());
                        String e = ApiClient.dealwithError(root);
                        if (e != null) {
                            msg.obj = e;
                        } else {
                            ArrayList<User> users = User.getUserList(root);
                            msg.what = GET_USER_SUCCESS;
                            msg.obj = users;
                            msg.arg1 = fresh ? 1 : 0;
                            // For example, a page whose last user has id 57 and next equal to 1
                            // makes the next bottom-drag request users after 57.
                            mStarNext = root.optInt("next");
                            if (users.size() > 0) {
                                mMaxid = users.get(users.size() - 1).id;
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    msg.obj = "网络异常，请检查网络重试哦～";
                } finally {
                    mbStarLoading = false;
                }
                mHandler.sendMessage(msg);
            }
        }).start();
    }

    /**
     * Message codes routed by mHandler. Each code is distinct and pairs an error and a success
     * case for each request type.
     */
    private final int GET_TASKINFO_ERROR = 0, GET_TASKINFO_SUCCESS = 1, GET_USER_ERROR = 2, GET_USER_SUCCESS = 3,
            GET_COMMENT_ERROR = 4, GET_COMMENT_SUCCESS = 5, UPDATE_TODAY_TASK_ERROR = 6,
            UPDATE_TODAY_TASK_SUCCESS = 7, COMMENT_TASK_ERROR = 8, COMMENT_TASK_SUCCESS = 9, UPDATE_USER_SUCCESS = 10;

    private Task netTask;
    /**
     * Runs on the main thread. Every message first ends both pull-to-refresh animations and the
     * loading dialog, so any single response clears all three spinners.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            ptTaskComment.onRefreshComplete();
            mPullRefreshScrollView.onRefreshComplete();
            dismissLoadingDialog();
            switch (msg.what) {
            case UPDATE_USER_SUCCESS:
                updateUser((User) msg.obj);
                break;
            case GET_TASKINFO_ERROR:
            case GET_USER_ERROR:
            case UPDATE_TODAY_TASK_ERROR:
            case COMMENT_TASK_ERROR:
                showToast((String) msg.obj);
                break;
            case GET_USER_SUCCESS:
                updateWeightStar((ArrayList<User>) msg.obj, msg.arg1);
                break;
            // A failed comment page shows the footer's error text, which can be tapped to retry
            // through the list's item-click listener.
            case GET_COMMENT_ERROR:
                showCommentFooterView(false, true);
                break;
            case GET_COMMENT_SUCCESS:
                dismissCommentFooterView();
                updateTaskCommentList((ArrayList<TaskComment>) msg.obj, msg.arg1);
                break;
            case UPDATE_TODAY_TASK_SUCCESS:
                showToast((String) msg.obj);
                Intent intent = new Intent("update_today_task");
                sendBroadcast(intent);
                break;

            case GET_TASKINFO_SUCCESS:
                updateTaskInfo((Task) msg.obj);
                break;
            case COMMENT_TASK_SUCCESS:
                showToast((String) msg.obj);
                break;

            }
        }
    };

    /**
     * A result with request code 100 and data carrying a "task_comment" is prepended to the
     * comment list.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogUtils.d("requestCode:" + requestCode);
        if (requestCode == 100 && data != null) {
            TaskComment taskComment = (TaskComment) data.getSerializableExtra("task_comment");
            mCommentAdapter.addTask(taskComment);
        }
    }

    /**
     * 设置列表任务的闹铃
     * 
     * @param currentItem
     */
    private void setTaskAlarm(TaskItem currentItem) {
        // Schedules a repeating daily broadcast to TaskAlarmReceiver that carries the task item. A
        // null item does nothing.
        Intent intent;
        if (currentItem != null) {
            intent = new Intent(this, TaskAlarmReceiver.class);
            intent.putExtra("task_item", currentItem);
            intent.setAction("repeating");
            // The task id is used as the request code, and FLAG_UPDATE_CURRENT is set. Scheduling
            // the same task again therefore reuses the matching PendingIntent, and AlarmManager
            // replaces that task's earlier alarm.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(getApplicationContext(), currentItem.getId(),
                    intent, PendingIntent.FLAG_UPDATE_CURRENT);

            // The time is read again from the dialog, not from remindTime. This requires the
            // dialog built in onClick to still be held in dialogSetRemindTime.
            String time = dialogSetRemindTime.getHour() + ":" + dialogSetRemindTime.getMinuter();
            LogUtils.d("--->time" + time);
            String[] times = time.split(":");
            // Only the hour and minute are changed. The date, seconds and milliseconds keep the
            // current time's values.
            Calendar calendar = Calendar.getInstance();
            calendar.set(Calendar.HOUR_OF_DAY, Integer.valueOf(times[0]));
            calendar.set(Calendar.MINUTE, Integer.valueOf(times[1]));
            LogUtils.d("---hour:" + calendar.get(Calendar.HOUR_OF_DAY) + "---minute:"
                    + calendar.get(Calendar.MINUTE));

            long firstime = new Date().getTime();
            // A negative difference means today's time has already passed. For example, at 20:00
            // with a reminder at 08:30, the first alarm fires tomorrow at 08:30 and then every 24
            // hours.
            long ranktime = calendar.getTimeInMillis() - firstime;
            LogUtils.d("------ranktime" + ranktime);

            AlarmManager manager = (AlarmManager) getSystemService(ALARM_SERVICE);
            if (ranktime < 0) {
                manager.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis() + AlarmManager.INTERVAL_DAY,
                        AlarmManager.INTERVAL_DAY, pendingIntent);
            } else {
                manager.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), AlarmManager.INTERVAL_DAY,
                        pendingIntent);
            }

            LogUtils.d("----->time rank:" + (new Date().getTime() + ranktime));
        }
    }

}
