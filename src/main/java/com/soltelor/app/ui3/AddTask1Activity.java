/*
 * Lists tasks the user can join, lets them add or remove each one, and opens a task's own screen
 * when its row is tapped. getTaskList asks TaskService for the list and hands it to the adapter,
 * and the pull-to-refresh gesture calls it again. A successful add or remove updates the row's
 * flag, sends an "update_today_task" broadcast and reloads the whole list. Each network call is
 * gated on soltelorApplication's login state and falls back to the login screen otherwise.
 */
package com.soltelor.app.ui3;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.soltelor.app.R;
import com.soltelor.app.config.SoltelorResponceCode;
import com.soltelor.app.control.activity.checkin.CheckInNewActivity;
import com.soltelor.app.control.activity.recipe.RecipeRecommendActivity;
import com.soltelor.app.control.service.task.TaskService;
import com.soltelor.app.model.data.task.TaskBean;
import com.soltelor.app.ui.ActivityGroupMemberSignIn;
import com.soltelor.app.ui.PopupAddTaskSuccess;
import com.soltelor.app.ui.base.BaseActivity;
import com.soltelor.app.ui.base.soltelorApplication;
import com.soltelor.app.ui3.view.DialogSetRemindTime;
import com.soltelor.app.utils.DensityUtil;
import com.soltelor.app.utils.FastJsonUitls;
import com.soltelor.app.utils.NetUtils;
import com.soltelor.app.utils.UmengUtil;
import com.lidroid.xutils.util.LogUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class AddTask1Activity extends BaseActivity implements View.OnClickListener{
	
	private Context context = this;
	/**
	 * Read from the "record" extra in onCreate, 0 when absent, and passed unchanged to both
	 * RecipeRecommendActivity launches.
	 */
	private int record;
	/**
	 * ctx must be an Activity, because it is cast to one to set the transition; any other Context
	 * throws ClassCastException after the start.
	 */
	public static void launchSelf(Context ctx,int record) {
		Intent intent = new Intent(ctx, AddTask1Activity.class);
		intent.putExtra("record", record);
		ctx.startActivity(intent);

		((Activity) ctx).overridePendingTransition(R.drawable.aishou_right_in,
				R.drawable.aishou_left_out);
	}
	
	private PopupAddTaskSuccess popupAddTaskSuccess;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_task_new);
		
		record = getIntent().getIntExtra("record", 0);
		
		initView();
		
		getTaskList(false);
		
	}
	
	private DialogSetRemindTime dialogSetRemindTime;
	private boolean isOpen = true;
	/**
	 * The only remind time the shown code sends; every add request uses it.
	 */
	private String remindTime = "13:30";
	/**
	 * One field is shared by every row. getView reassigns it on each bind.
	 */
	AddTaskAdapter.ViewHolder holder;
	ListView mAddTaskLv ;
	private PullToRefreshListView ptAddTask;
	
	private void initView() {
		findViewById(R.id.ivBack).setOnClickListener(this);
		ptAddTask = (PullToRefreshListView) findViewById(R.id.ptAddTask);
		mAddTaskLv = ptAddTask.getRefreshableView();
		mFootView = LayoutInflater.from(this).inflate(R.layout.footerview_add_task, null);
		// Added with selectable false so the footer is not treated as a task row, then hidden
		// until the last row becomes visible.
		mAddTaskLv.addFooterView(mFootView,null,false);
		dismissFooterView();
		
		// A pull reloads the whole list; the request's finish callback ends the refresh animation.
		ptAddTask.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				LogUtils.d("---下拉刷新");
				getTaskList(true);
			}
		});

		ptAddTask.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
			@Override
			public void onLastItemVisible() {
				showFooterView(true);
				
			}
		});
		
		mAddTaskAdapter = new AddTaskAdapter(this);
		mAddTaskLv.setAdapter(mAddTaskAdapter);
		ptAddTask.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
			
				// Subtracts any header views the list holds so the click position becomes an
				// adapter index; for example, with one header, list position 3 maps to task 2.
				if(mAddTaskAdapter.getItem(position-mAddTaskLv.getHeaderViewsCount()) instanceof TaskBean.TaskItem){
					final TaskBean.TaskItem item = (TaskBean.TaskItem)mAddTaskAdapter.getItem(position-mAddTaskLv.getHeaderViewsCount());
					LogUtils.d("--->item type:" + item.getType());
					
					// Type 1 opens check-in, type 2 does nothing, type 3 opens the recipe screen,
					// type 4 opens group sign-in; other values are ignored.
					switch(item.getType()){
					
					case 1:
						UmengUtil.onEvent(context,"id_tool_checkin");
						CheckInNewActivity.launch(context, item.getId(), item.getName());
						break;
					case 2:
						break;
					case 3:
						if(item.getIsAdd()==1){
							// Already added: the callback is empty, so nothing here changes when
							// the recipe screen reports an add.
							RecipeRecommendActivity.launch(context, item.getId(),true, new RecipeRecommendActivity.OnActionListener() {
								
								@Override
								public void onAdd() {
									
									
								}
							},record);
						}else{
							// Not yet added: if the recipe screen reports an add, the row is
							// marked added and the list is reloaded from the server.
							RecipeRecommendActivity.launch(context, item.getId(),false, new RecipeRecommendActivity.OnActionListener() {
								
								@Override
								public void onAdd() {
									item.setIsAdd(1);
									getTaskList(true);
									
								}
							},record);
						}
						break;
					case 4:
						// Group sign-in needs a login, so guests are sent to the login screen
						// instead.
						if(!soltelorApplication.getInstance().isLogin()){
							ActivityLoginSelect.Launch(context);
						}else{
							ActivityGroupMemberSignIn.launch(context, item.getId());
						}
						break;
					}
				}
			}
		});
		
	}
	
	View mFootView;
	/**
	 * isLoad shows the spinner and error_visibility shows the failure view; if both are true the
	 * failure view wins, since it is applied second.
	 */
	protected void showFooterView(boolean isLoad,boolean error_visibility){
        mFootView.setVisibility(View.VISIBLE);
        
        View mFootLoadingView = mFootView.findViewById(R.id.loading_progressbar);
        View mFootViewLoadFailed = mFootView.findViewById(R.id.laod_failed);
                
        if (isLoad){
			mFootLoadingView.setVisibility(View.VISIBLE);
			mFootViewLoadFailed.setVisibility(View.GONE);
		}
        
        if (error_visibility){
        	mFootLoadingView.setVisibility(View.GONE);
        	mFootViewLoadFailed.setVisibility(View.VISIBLE);	
        }
        
    }
	
	/**
	 * Makes only the footer visible; its spinner and failure views keep whatever state they last
	 * had.
	 */
	protected void showFooterView(boolean isLoad){
        mFootView.setVisibility(View.VISIBLE);        
    }
    
    protected void dismissFooterView(){
    	mFootView.setVisibility(View.GONE);
    }
	

	private AddTaskAdapter mAddTaskAdapter;
	
	class AddTaskAdapter extends BaseAdapter{
		
		private LayoutInflater mInflater;
		
		public AddTaskAdapter(Context context){
			this.mInflater = LayoutInflater.from(context);
		}
		
		private List<TaskBean.TaskItem> mTaskArray =  new ArrayList<TaskBean.TaskItem>();

		 /**
		  * With isDataReset true the old rows are dropped before the new ones are appended; with
		  * false the new rows are added after the existing ones.
		  */
		 public void setData(List<TaskBean.TaskItem> lstData,boolean isDataReset){
			 if(isDataReset)
				 mTaskArray.clear();
			 mTaskArray.addAll(lstData);
			 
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
		public long getItemId(int position) {
			// The row position doubles as its id, so ids shift whenever the list is replaced.
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			if(convertView==null){
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.item_add_task_new,null);
				
				holder.iv_add_task_icon = (ImageView) convertView.findViewById(R.id.iv_add_task_icon);
				holder.tv_task_title = (TextView) convertView.findViewById(R.id.tv_task_title);
				holder.iv_recomm_tag = (ImageView) convertView.findViewById(R.id.iv_recomm_tag);
				holder.tv_keepNum = (TextView) convertView.findViewById(R.id.tv_keepNum);
				holder.tv_punch = (TextView) convertView.findViewById(R.id.tv_punch);
				holder.btn_add_task = (Button) convertView.findViewById(R.id.btn_add_task);
				
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}
			
			
			// Only the first three rows get a ranking badge.
			switch(position){
			case 0:
				holder.iv_recomm_tag.setImageResource(R.drawable.ic_task_recom_0);
				break;
			case 1:
				holder.iv_recomm_tag.setImageResource(R.drawable.ic_task_recom_01);
				break;
			case 2:
				holder.iv_recomm_tag.setImageResource(R.drawable.ic_task_recom_02);
				break;
			default:
				// A transparent drawable clears any badge left on a recycled row that moved below
				// the top three.
				holder.iv_recomm_tag.setImageDrawable(new ColorDrawable(0));
				break;
			}
			final TaskBean.TaskItem taskItem = mTaskArray.get(position);
			ImageLoader.getInstance().displayImage(
					taskItem.getIcon(), holder.iv_add_task_icon);
			holder.tv_task_title.setText(""+taskItem.getName());
			holder.tv_keepNum.setText(taskItem.getUserCount() + "人在坚持");
			
			// The punch label appears only for type 1 (check-in) tasks and is hidden otherwise,
			// since rows are recycled.
			if(taskItem.getType() == 1){
				holder.tv_punch.setVisibility(View.VISIBLE);
			}else{
				holder.tv_punch.setVisibility(View.GONE);
			}
			
			// Values other than 0 or 1 leave the button as the recycled row last set it.
			if(taskItem.getIsAdd() == 1){
				holder.btn_add_task.setBackgroundResource(R.drawable.bg_corner_side_nor_addtask);
				holder.btn_add_task.setText("移除");
				holder.btn_add_task.setTextColor(Color.parseColor("#f46182"));
			}else if( taskItem.getIsAdd() == 0){
				holder.btn_add_task.setBackgroundResource(R.drawable.bg_corner_side_prs_addtask);
				holder.btn_add_task.setText("添加");
				holder.btn_add_task.setTextColor(Color.parseColor("#ffffff"));
			}
					
			// The listener is set again on every bind so it captures this row's taskItem rather
			// than the one a recycled view showed before.
			holder.btn_add_task.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
				
					if(soltelorApplication.getInstance().isLogin()){
						//加入该任务
						if(taskItem.getIsAdd() == 0 ){
							userAddTask(taskItem, taskItem.getId(), remindTime);
						}else{
							//移除任务
							userRemoveTask(taskItem,taskItem.getId());
						}
					}else{
						ActivityLoginSelect.Launch(AddTask1Activity.this);
					}
				
				}
			});
			
			
			return convertView;
		}
		
		class ViewHolder{
			ImageView iv_add_task_icon;
			TextView tv_task_title;
			ImageView iv_recomm_tag;
			TextView tv_keepNum;
			TextView tv_punch;
			Button btn_add_task;
		}
	}

	

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.ivBack:
			finish();
			break;
		default:
			break;
	}
	}
	
	/**
	 * Repeats the login check because it can also be reached apart from the row button; on success
	 * the server list is reloaded rather than patched locally.
	 */
	private void userAddTask(final TaskBean.TaskItem data,int taskid,String time){
		if(!soltelorApplication.getInstance().isLogin()){
			ActivityLoginSelect.Launch(AddTask1Activity.this);
		}else{
			TaskService.getInstance().userAddTask(context,
					soltelorApplication.getInstance().getUid(),
					taskid,
					time,
					new NetUtils.ILoadingListener() {

						@Override
						public void onLoadingStart() {
							LogUtils.d("--->add Task start");
						}

						@Override
						public void onLoadingSuccess(int statusCode,
								JSONObject response) {
							if(statusCode == 200 && response!=null){
								LogUtils.d("------>addTask res:" + response);
								// Both an HTTP 200 and a success code in the body are needed;
								// otherwise the row is left unchanged.
								if(response.has("code") && response.optInt("code") ==SoltelorResponceCode.CODE_SUCCESS.value){
									LogUtils.d("send addsuccess receiver");
									Intent mIntent = new Intent("update_today_task");
									sendBroadcast(mIntent);
									
									popupAddTaskSuccess = new PopupAddTaskSuccess(
											context, findViewById(R.id.rl_rootView));
									popupAddTaskSuccess.setWidth(DensityUtil.dip2px(context, 345));
									popupAddTaskSuccess.setHeight(DensityUtil.dip2px(context, 90));
									popupAddTaskSuccess.showAtLocation((View) findViewById(R.id.rl_rootView), Gravity.BOTTOM, 0, 0);
									// Kept in a local so the delayed dismiss closes this popup
									// even if a later add has replaced the field; it disappears
									// 1200 ms after showing.
									final PopupAddTaskSuccess shownPopup = popupAddTaskSuccess;
									new Handler().postDelayed(new Runnable() {
										
										@Override
										public void run() {
											shownPopup.dismiss();
										}
									}, 1200);
									
									
									// The flag is set before the reload so the row shows as added
									// until the new list arrives.
									data.setIsAdd(1);
									getTaskList(true);
								}
								
							}
						}
											
						@Override
						public void onLoadingNoNetWork() {

						}

						
						@Override
						public void onLoadingFailure(int statusCode,
								Throwable error, JSONObject errorResponse){
							// Rebinds the rows so each button shows the state of its own task.
							mAddTaskAdapter.notifyDataSetChanged();
							LogUtils.d("----->erro:" + statusCode + "   " + error);
						}
						@Override
						public void onLoadingFinish() {
							LogUtils.d("--->add Task Finish");
						}
					});
		
		}
		
	}
	
	// 移除任务
	private void userRemoveTask(final TaskBean.TaskItem data, int taskId) {
		if (!soltelorApplication.getInstance().isLogin()) {
			ActivityLoginSelect.Launch(AddTask1Activity.this);
		} else {
			TaskService.getInstance().userRemoveTask(context,
					soltelorApplication.getInstance().getUid(), taskId,
					new NetUtils.ILoadingListener() {

						@Override
						public void onLoadingStart() {
							LogUtils.d("--->remove Task start");
						}

						@Override
						public void onLoadingSuccess(int statusCode,JSONObject response) {
							// Same success test as the add path: HTTP 200, a non-null body and a
							// success code.
							if (statusCode == 200 && response != null) {
								LogUtils.d("------>Remove Task res:" + response);
								if (response.has("code")
										&& response.optInt("code") == SoltelorResponceCode.CODE_SUCCESS.value) {
									showToast("任务已移除");
									Intent mIntent = new Intent("update_today_task");									
									sendBroadcast(mIntent);	
							
									// Cleared before reloading so the row shows the add button
									// until fresh data replaces it.
									data.setIsAdd(0);
									getTaskList(true);
									
									LogUtils.d("--->remove TaskAlarm:"
											+ taskId);
								}
							}
						}

						@Override
						public void onLoadingNoNetWork() {

						}

						@Override
						public void onLoadingFailure(int statusCode,Throwable error, JSONObject errorResponse) {
							// Rebinds the rows so each button shows the state of its own task.
							mAddTaskAdapter.notifyDataSetChanged();
							LogUtils.d("----->erro:" + statusCode + "   " + error);
						}

						@Override
						public void onLoadingFinish() {
							LogUtils.d("--->remove Task Finish");
						}
					});
		}
	}
	
	/**
	 * Fetches the full task list and replaces the adapter's rows; each caller passes a value, but
	 * the request does not depend on it.
	 */
	private void getTaskList(boolean showing){
		int uid = soltelorApplication.getInstance().getUid();
		// A uid of 1 or less is sent as 0; for example, uid 1 becomes 0 and uid 57 is sent as is.
		if (uid <= 1) {
			uid = 0;
		}
		TaskService.getInstance().getTaskListNew(context, uid, new NetUtils.ILoadingListener() {
			
			@Override
			public void onLoadingSuccess(int statusCode, JSONObject response) {
				if(statusCode == 200 || response!=null){
					LogUtils.d("--->get task list:" + response);
					
					TaskBean taskBean = FastJsonUitls.parseJsonToBean(""+response, TaskBean.class);

					// Rows are replaced only on a success code with a non-empty task list; an
					// empty or failed result keeps the rows already shown.
					if(taskBean!=null && taskBean.getCode() == SoltelorResponceCode.CODE_SUCCESS.value){
						if(taskBean.getResult()!=null){
							if(taskBean.getResult().getTasks()!=null &&  
									taskBean.getResult().getTasks().size()>0){
								mAddTaskAdapter.setData(taskBean.getResult().getTasks(), true);

							}
						}
					}
				}else{
					LogUtils.d("---->服务器错误");
				}
				
				
			}
			
			@Override
			public void onLoadingStart() {
				
			}
			
			@Override
			public void onLoadingNoNetWork() {
				
			}
			
			@Override
			public void onLoadingFailure(int statusCode, Throwable error,
					JSONObject errorResponse) {
			}

			@Override
			public void onLoadingFinish() {
				// Ends the pull-to-refresh animation once the request finishes.
				ptAddTask.onRefreshComplete();
			}
			
		});
		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		LogUtils.d("requestCode:" + requestCode + " resultCode:" + resultCode);
		// Result code 100 from a started screen triggers a reload so the add flags match the
		// server.
		if (resultCode == 100) {
			getTaskList(true);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

}
