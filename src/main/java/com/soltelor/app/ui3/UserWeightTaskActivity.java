/*
 * Activity that shows another user's profile header and that user's task list for the current
 * date, and lets the viewer copy one task or all of them. Each network call runs on its own Thread
 * through ApiClient and reports back to mHandler with a Message. Message what codes: 0 carries the
 * User, 1 carries a task page with arg1 as the refresh flag, 4 and 5 report add success, and -1
 * reports an error. Task pages are fetched by page index (mTaskIndex, size 20); mTaskLoading keeps
 * loads from overlapping. mTaskNext, from the response's "next" field, decides whether scrolling
 * to the end loads more.
 */
package com.soltelor.app.ui3;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.soltelor.app.R;
import com.soltelor.app.bean.Task;
import com.soltelor.app.bean.User;
import com.soltelor.app.ui.base.BaseActivity;
import com.soltelor.app.ui.base.soltelorApplication;
import com.soltelor.app.utils.ApiClient;
import com.soltelor.app.utils.DateFormatUtil;
import com.lidroid.xutils.http.ResponseStream;
import com.lidroid.xutils.util.LogUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import org.json.JSONObject;

public class UserWeightTaskActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Pull-to-refresh wrapper whose inner ListView (mFoodLv) holds the profile header, the task
     * rows and the load-more footer.
     */
    PullToRefreshListView ptUserTask;

    ListView mFoodLv;//listview
    View mLoadingView;//loading time
    View mUserFootView;//更多布局
    UserTaskAdapter mFoodAdapter;
    /**
     * Filled from the "uid" extra in onCreate; used for every task load and for the add-all
     * request.
     */
    int mUid = 0;
    /**
     * Response "next" field; 1 lets the last-item listener fetch another page.
     */
    int mTaskNext=0;

    private View mHeadView=null;
    /**
     * Page index sent to the server; reset to 0 on a fresh load and incremented on the worker
     * thread after each successful page.
     */
    int mTaskIndex=0;
    /**
     * Volatile because the worker thread clears it in finally while the main thread reads and sets
     * it in getTaskByDate.
     */
    private volatile boolean mTaskLoading=false;
    /**
     * The context must be an Activity, since it is cast to one for the transition animation.
     */
    public static void lauchSeflt(Context context,int uid){
        Intent intent = new Intent();
        intent.setClass(context, UserWeightTaskActivity.class);
        intent.putExtra("uid",uid);
        context.startActivity(intent);
        ((Activity) context).overridePendingTransition(R.drawable.aishou_right_in, R.drawable.aishou_left_out);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_weight_task);
        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.btAddAll).setOnClickListener(this);

        ptUserTask = (PullToRefreshListView) findViewById(R.id.ptUserTask);
        setupLoadingView(ptUserTask);//加载时的布局

    //初始化listview
        mFoodLv = ptUserTask.getRefreshableView();

        // Header and footer are added before setAdapter below, which older ListView versions
        // require.
        mHeadView=LayoutInflater.from(this).inflate(R.layout.view_user_task_head,null);
        mFoodLv.addHeaderView(mHeadView);

        mUserFootView = LayoutInflater.from(this).inflate(R.layout.listview_footer_layout, null);
        mFoodLv.addFooterView(mUserFootView);
        // The footer stays hidden until a load-more starts or a load fails.
        dismissFooterView();
        ptUserTask.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(final PullToRefreshBase<ListView> refreshView) {
                getTaskByDate(mUid,true);
            }
        });

        ptUserTask.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                // Shows the footer spinner before requesting the next page; otherwise only a toast
                // is shown.
                if(mTaskNext==1) {
                    LogUtils.d("last visible");
                    showFooterView(true, false);
                    getTaskByDate(mUid,false);
                }else{
                    showToast("没有更多了");
                }
            }
        });

        mFoodAdapter = new UserTaskAdapter(this);
        mFoodLv.setAdapter(mFoodAdapter);
        mFoodLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long id) {

                // ListView positions include the header. For example, with one header and 3 tasks,
                // i=0 is the header, 1 to 3 map to tasks 0 to 2, and i=4 is the footer (4-1=3 >=
                // 3). Tapping the header or the footer requests the next page instead of opening a
                // task.
                if (i - mFoodLv.getHeaderViewsCount() >= mFoodAdapter.getCount()||i < mFoodLv.getHeaderViewsCount()) {
                    getTaskByDate(mUid,false);
                  return;
                }
                Task task = (Task) mFoodAdapter.getItem(i -mFoodLv.getHeaderViewsCount());
                TaskDetailActivity.launchSelf(UserWeightTaskActivity.this,task.tid);
            }
        });

        // Read after the listeners are set but before the first load, which sends mUid.
        mUid=getIntent().getIntExtra("uid",0);
        // Shows the refresh indicator for the first load; any second getTaskByDate made while that
        // load runs returns early on mTaskLoading.
        ptUserTask.setRefreshing();
        getTaskByDate(mUid,true);
    }
    /**
     * isLoad shows the spinner and loadError shows the failure text. If both are true the error
     * wins because it is applied second; if both are false the footer is only made visible.
     */
    protected void showFooterView(boolean isLoad, boolean loadError) {// 显示加载更多布局
        mUserFootView.setVisibility(View.VISIBLE);
        View progress = mUserFootView.findViewById(R.id.loading_progressbar);
        View text = mUserFootView.findViewById(R.id.laod_failed);
        if (isLoad) {// 执行转圈动画
            progress.setVisibility(View.VISIBLE);
            text.setVisibility(View.GONE);
        }
        if (loadError) {// 显示加载失败..
            progress.setVisibility(View.GONE);
            text.setVisibility(View.VISIBLE);
        }
    }
  protected void dismissFooterView(){
      mUserFootView.setVisibility(View.GONE);
  }

    /**
     * The inflated spinner layout becomes the list's empty view, so it shows while the adapter has
     * no rows; its vgEmpty area routes clicks to onClick.
     */
    private void setupLoadingView(PullToRefreshListView ptLv) {
        mLoadingView = View.inflate(this, R.layout.layout_loading_empty, null);
        ImageView iv = (ImageView) mLoadingView.findViewById(R.id.infoOperating);
        Animation operatingAnim = AnimationUtils.loadAnimation(this,R.anim.anim_page_loading);

        LinearInterpolator lin = new LinearInterpolator();
        operatingAnim.setInterpolator(lin);
        if (operatingAnim != null) {
            iv.startAnimation(operatingAnim);
        }
        ptLv.setEmptyView(mLoadingView);
        mLoadingView.findViewById(R.id.vgEmpty).setOnClickListener(this);
    }



    /**
     * A non-empty page goes to the adapter with the fresh flag (1 replaces, 0 appends) and shows
     * btAddAll. An empty page leaves the adapter's rows as they are and only hides btAddAll.
     */
    private void updateTask(ArrayList<Task> tasks,int fresh) {

        if (tasks.size()>0){
            mFoodAdapter.setData(tasks,fresh);
            findViewById(R.id.btAddAll).setVisibility(View.VISIBLE);
        }else{
            findViewById(R.id.btAddAll).setVisibility(View.GONE);
        }
    }

    /**
     * Copies one task by tid on a worker thread; the loading dialog shown here is dismissed when
     * mHandler handles the resulting message (4 on success, -1 otherwise).
     */
    private void userAddTask(final int tid) {
        showLoadingDialog();
        new Thread(new Runnable() {
            @Override
            public void run() {
                Message msg = Message.obtain();
                try {
                    ResponseStream rs = ApiClient.userAddTask(UserWeightTaskActivity.this,tid);
                    LogUtils.d("addtask:" + rs.readString());
                    if (rs.getStatusCode() == 200) {
                        JSONObject root = new JSONObject(rs.readString());
                        String error = ApiClient.dealwithError(root);
                        if (error != null) {
                            msg.what = -1;
                            msg.obj = error;
                        } else {
                            msg.what = 4;
                            msg.obj = "添加任务成功";
                            // Sent from the worker thread as soon as the server accepts the task,
                            // before the handler's own broadcasts for code 4.
                            Intent intent=new Intent("update_today_task");
                            sendBroadcast(intent);
                        }
                    } else {
                        msg.what = -1;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    msg.what = -1;
                    msg.obj = "网络异常，请检查网络重试哦～";
                }
                mHandler.sendMessage(msg);
            }
        }).start();
    }

    /**
     * Created during activity construction, so it is bound to the main looper and every
     * handleMessage runs on the UI thread. Each message first ends the pull refresh and dismisses
     * the loading dialog, whatever its code.
     */
    Handler mHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            ptUserTask.onRefreshComplete();
            dismissLoadingDialog();
            switch (msg.what) {
                case 1:
                    dismissFooterView();
                    // arg1 carries the fresh flag set in getTaskByDate (1 for a refresh, 0 for a
                    // next page).
                    updateTask((ArrayList<Task>)msg.obj,msg.arg1);
                    break;
                case 0:
                    dismissFooterView();
                    updateUserInfo((User)msg.obj);
                    break;
                case 4://添加到任务列表
                // Both add paths share this branch: they show the success text and broadcast that
                // today's tasks and task state changed.
                case 5://批量添加到任务
                    showToast((String) msg.obj);
                    Intent intent = new Intent("update_today_task");
                    sendBroadcast(intent);
                    Intent intent1=new Intent("update_task_state");
                    sendBroadcast(intent1);
                    break;
                case -1:
                    // Errors switch the footer to its failure text; the toast shows whatever text
                    // the sender put in obj.
                    showFooterView(false,true);
                    showToast((String) msg.obj);
                    break;
                default:
                    break;
            }
        }
        ;
    };

    /**
     * Fills the header from the response's user object. The avatar is loaded only when icon is
     * non-null, the avatar opens that user's home page, and gid > 0 decides between the group name
     * and the not-in-a-group text.
     */
    private void updateUserInfo(final User user) {
       ImageView ivHead=(ImageView)mHeadView.findViewById(R.id.ivHead);
        if (user.icon != null) {
            ImageLoader.getInstance().displayImage(user.icon, ivHead, soltelorApplication.userDefaultOptions);
        }

        ivHead.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                UserHomePageActivity.lauchSelf(UserWeightTaskActivity.this,user.uid,user.name);
            }
        });
        TextView tvName=(TextView)mHeadView.findViewById(R.id.tvName);
        tvName.setText(user.name);
        TextView tvAge=(TextView)mHeadView.findViewById(R.id.tvAge);
        tvAge.setText(user.age+"岁");
        TextView tvHeight=(TextView)mHeadView.findViewById(R.id.tvHeight);
        tvHeight.setText(user.height+"cm");
        TextView tvWeight=(TextView)mHeadView.findViewById(R.id.tvWeight);
        tvWeight.setText(user.weight+"kg");

        TextView tvMargin=(TextView)mHeadView.findViewById(R.id.tvMargin);
        tvMargin.setText("减重"+user.margin+"kg");

        TextView tvTask=(TextView)mHeadView.findViewById(R.id.tvTask);
        tvTask.setText("" + user.task);

        TextView tvGroup=(TextView)mHeadView.findViewById(R.id.tvGroup);
        if(user.gid>0){
            tvGroup.setText(user.gname);
        }else{
            tvGroup.setText("还未加入小组");
        }
        mHeadView.setVisibility(View.VISIBLE);
    }

    /**
     * Returns at once while a load runs. fresh resets the page index so the request starts at page
     * 0. For example, a refresh sends index 0 and leaves it at 1, and the next scroll load sends 1
     * and leaves it at 2. mTaskLoading is cleared in finally on every path.
     */
    private void getTaskByDate(final int uid,final boolean fresh) {
        if(mTaskLoading){
            return;
        }
        mTaskLoading=true;
        if(fresh){
            mTaskIndex = 0;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    ResponseStream rs = ApiClient.getTaskByDate(UserWeightTaskActivity.this,
                            DateFormatUtil.getCurrentData(), uid,mTaskIndex,20);
                    LogUtils.d("task:"+rs.readString());
                    if (rs.getStatusCode() == 200) {
                        JSONObject root = new JSONObject(rs.readString());
                        String error = ApiClient.dealwithError(root);
                        if (error == null) {
                            // The user message is sent with each successful page, so the header is
                            // refilled on every load, not just the first.
                            User user = User.getUserData(root.optJSONObject("user"));
                            Message msg = Message.obtain();
                            msg.what = 0;
                            msg.obj = user;
                            mHandler.sendMessage(msg);

                            Message taskMsg=Message.obtain();
                            ArrayList<Task> tasks = Task.getData(root);
                            taskMsg.what=1;
                            taskMsg.obj=tasks;
                            taskMsg.arg1=fresh?1:0;
                            // Sent 100 ms after the user message so the header update is handled
                            // before the list redraw.
                            mHandler.sendMessageDelayed(taskMsg,100);//延迟画面更新，避免卡

                            // Advanced only after a successful, error-free response, so a failed
                            // page is requested again with the same index.
                            mTaskIndex++;
                            mTaskNext=root.optInt("next");
                        } else {
                            Message msg = Message.obtain();
                            msg.what = -1;
                            msg.obj = error;
                            mHandler.sendMessage(msg);
                        }
                    } else {
                        Message msg = Message.obtain();
                        msg.what = -1;
                        mHandler.sendMessage(msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Message msg = Message.obtain();
                    msg.what = -1;
                    msg.obj = "网络异常，请检查网络重试哦～";
                    mHandler.sendMessage(msg);
                } finally {
                    mTaskLoading=false;
                }
            }
        }).start();
    }

    /**
     * Copies every task of the given user on a worker thread; success reports code 5, and the
     * handler shows the text and sends both update broadcasts.
     */
    private void addAllTask(final int uid){
        showLoadingDialog();
       new Thread(new Runnable() {
           @Override
           public void run() {
               Message msg=Message.obtain();
              try{
                   ResponseStream rs=ApiClient.addAllTask(UserWeightTaskActivity.this,uid);
                   LogUtils.d("---->addall:"+rs.readString());
                  if(rs.getStatusCode()==200){
                    JSONObject root=new JSONObject(rs.readString());
                    String error=ApiClient.dealwithError(root);
                     if(error!=null){
                         msg.what=-1;
                         msg.obj=error;
                      }else{
                         msg.what=5;
                         msg.obj="添加成功";
                     }
                  }else{
                         msg.what=-1;
                   }
              }catch (Exception e){
                  e.printStackTrace();
                  msg.what=-1;
                  msg.obj="网络异常，请检查网络重试哦～";
              }
             mHandler.sendMessage(msg);
           }
       }).start();
    }
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
           case R.id.btAddAll:
               addAllTask(mUid);
           default:
                break;
        }
    }

    //自己的Adapter
    class UserTaskAdapter extends BaseAdapter {
        private LayoutInflater mInflater;
        private ArrayList<Task> mTaskArray=new ArrayList<Task>();
        public UserTaskAdapter(Context context) {
            mInflater= LayoutInflater.from(context);
        }

        /**
         * fresh==1 clears before adding, so a refresh replaces the rows; any other value appends
         * the page.
         */
        public void setData(ArrayList<Task> list,int fresh){
            if(fresh==1){
                mTaskArray.clear();
            }
            mTaskArray.addAll(list);
           notifyDataSetChanged();
        }
        @Override
        public int getCount() {
            return mTaskArray.size();
        }

        @Override
        public Object getItem(int position) {
            return mTaskArray.get(position);
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup viewGroup) {
            ViewHolder mViewHolder;
            // Standard view-holder reuse: a new row inflates once and stores its views in the tag,
            // and a recycled row reads them back.
            if(convertView==null){
                mViewHolder=new ViewHolder();
                convertView=mInflater.inflate(R.layout.item_other_user_task,null);
                mViewHolder.tvName=(TextView)convertView.findViewById(R.id.tvName);
                mViewHolder.btAdd=(Button)convertView.findViewById(R.id.btAdd);
                convertView.setTag(mViewHolder);
            }else{
                mViewHolder=(ViewHolder)convertView.getTag();
            }
            final Task task=mTaskArray.get(position);
            mViewHolder.tvName.setText(""+task.title);

            // Set again on each bind so a recycled row's button adds the task it now shows, not
            // the one it showed before.
            mViewHolder.btAdd.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                  userAddTask(task.tid);
                }
            });
            return convertView;
        }
        class ViewHolder{
           TextView tvName;
           Button btAdd;
        }
    }

}
