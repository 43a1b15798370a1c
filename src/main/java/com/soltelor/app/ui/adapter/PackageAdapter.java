/*
 * Shows a swipeable list of tasks inside a WeightTaskActivity, whose closeOpenItem is called after
 * every data change. Each row shows a title, a cycle label and a finish state, and has buttons to
 * change the cycle, delete the task or finish it. Finish and delete each run an ApiClient request
 * on a new thread and post the result to mHandler. On the thread that owns mHandler, the handler
 * updates data, notifies the list and sends a broadcast. data is the caller's own list and is
 * changed in place.
 */
package com.soltelor.app.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.fortysevendeg.swipelistview.SwipeListView;
import com.soltelor.app.R;
import com.soltelor.app.bean.Task;
import com.soltelor.app.ui.dialog.CustomDialog;
import com.soltelor.app.ui3.SelectTaskCycleActivity;
import com.soltelor.app.ui3.TaskDetailActivity;
import com.soltelor.app.ui3.WeightTaskActivity;
import com.soltelor.app.utils.ApiClient;
import com.lidroid.xutils.http.ResponseStream;
import com.lidroid.xutils.util.LogUtils;

import java.util.List;

import org.json.JSONObject;

public class PackageAdapter extends BaseAdapter{

	private Context context;
	private List<Task> data;
	private int bToday = 0;
	/**
	 * Created with no explicit looper, so it is bound to the looper of the thread that builds the
	 * adapter. Messages use what: -1 shows an error toast, 0 marks task arg1 finished, and 1
	 * removes task arg1.
	 */
	Handler mHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case -1:
				Toast.makeText(context, (String)msg.obj, Toast.LENGTH_SHORT).show();
				break;
			case 0:
				setFinishTask(msg.arg1);
				Toast.makeText(context, (String)msg.obj, Toast.LENGTH_SHORT).show();
				break;
			case 1:
				setDeleteTask(msg.arg1);
				LogUtils.d("delete id:"+msg.arg1);
				Toast.makeText(context, (String)msg.obj, Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};

	public PackageAdapter(Context context, List<Task> data) {
		this.context = context;
		this.data = data;
	}
	
	/**
	 * Only the first task with this id is set to status 1, and a finish broadcast follows so other
	 * screens can update. An unknown id does nothing.
	 */
	private void setFinishTask(int id) {
		if(data!=null) {
			for(int i=0;i<data.size();i++) {
				if(id==data.get(i).id) {
					data.get(i).status = 1;
					LogUtils.d("set finish id:"+id);
					notifyDataSetChanged();
					((WeightTaskActivity)context).closeOpenItem();
					//发送完成任务广播
                    Intent intent = new Intent("finish_task_state");
                    context.sendBroadcast(intent);

					break;
				}
			}
		}
	}
	
	/**
	 * The broadcast tells listeners whether the removed task was still unfinished (status 0) or
	 * already finished. The task is then taken out of the list.
	 */
	private void setDeleteTask(int id) {
		if(data!=null) {
			for(int i=0;i<data.size();i++) {
				if(id==data.get(i).id) {
					if(data.get(i).status==0){
						Intent intent = new Intent("delete_task_no_finished");
						context.sendBroadcast(intent);
						
					}else{
						Intent intent = new Intent("delete_task_has_finished");
						context.sendBroadcast(intent);
					}
					data.remove(i);
					LogUtils.d("set delete id:"+id);
					notifyDataSetChanged();
					((WeightTaskActivity)context).closeOpenItem();
					break;
				}
			}
		}
	}
	
	/**
	 * Clears and refills the shared list. Passing the very list the adapter holds would leave it
	 * empty, because it is cleared before the copy.
	 */
	public void setData(List<Task> list) {
		data.clear();
		data.addAll(list);
		notifyDataSetChanged();
		((WeightTaskActivity)context).closeOpenItem();
	}
	
	/**
	 * Writes the new cycle into the first task with this id. week greater than 0 later takes
	 * priority over days when the row is drawn.
	 */
	public void setCycle(int id, int days, int week) {
		for(int i=0;i<data.size();i++) {
			if(data.get(i).id==id) {
				data.get(i).days = days;
				data.get(i).week = week;
				notifyDataSetChanged();
				((WeightTaskActivity)context).closeOpenItem();
				break;
			}
		}
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Task getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	/**
	 * Day flag read by getView. 0 gives dark titles and the left marker on the first row only, and
	 * any other value gives grey titles.
	 */
	public void setIsToday(int value) {
		this.bToday = value;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if(convertView==null) {
			convertView = ((LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.package_row, parent, false);
			ViewHolder holder = new ViewHolder();
			holder.front = (TextView) convertView.findViewById(R.id.tvTouch);
			holder.tvTask = (TextView) convertView.findViewById(R.id.tvTask);
			holder.tvCycle = (TextView) convertView.findViewById(R.id.tvCycle);
			holder.rlCycle = (ViewGroup) convertView.findViewById(R.id.rlCycle);
			holder.tvState = (ImageView)convertView.findViewById(R.id.tvState);
			holder.btCycle = (TextView) convertView.findViewById(R.id.btCycle);
			
			holder.btDelete = (ImageView) convertView.findViewById(R.id.btDelete);
			holder.btFinish = (ImageView) convertView.findViewById(R.id.btFinish);
			holder.ivLeft = (ImageView) convertView.findViewById(R.id.ivLeft);
			
			convertView.setTag(holder);
		}
		// parent must be a SwipeListView, since the row and position are handed to its recycle
		// method before binding.
		ViewHolder holder = (ViewHolder) convertView.getTag();
		((SwipeListView)parent).recycle(convertView, position);
		final Task task = getItem(position);
		holder.front.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
				LogUtils.d("click front tid:"+task.tid);
				TaskDetailActivity.launchSelf(context, task.tid);
			}
		});
		holder.tvTask.setText(""+task.title);
		if(bToday==0) {
			holder.tvTask.setTextColor(Color.rgb(100, 100, 100));
			if(position!=0)
				holder.ivLeft.setVisibility(View.GONE);
			else
				holder.ivLeft.setVisibility(View.VISIBLE);
		} else {
			holder.tvTask.setTextColor(Color.rgb(204, 204, 204));
			holder.ivLeft.setVisibility(View.GONE);
		}
		// Weekly tasks show the week label. Otherwise days 0 means daily, and, for example, days 3
		// shows the remaining-days text with 3.
		if(task.week>0){
			holder.tvCycle.setText("每周");
			holder.btCycle.setText("周");
		}else{
			if(task.days==0){
				holder.tvCycle.setText("每天");
				holder.btCycle.setText("天");
			}
			else{
				holder.tvCycle.setText("剩余"+task.days+"天");
				holder.btCycle.setText(task.days+"");
			}
		}
		holder.tvState.setVisibility(View.VISIBLE);
		if(task.status == 0) { //未完成
			// This condition holds only for negative bToday. For example, -1 shows the unfinished
			// icon, while 0 or 1 hides the state for open tasks.
			if(bToday != 0 && bToday <= 0){//小于今日 显示未完成
				holder.tvState.setImageResource(R.drawable.ic_task_nofinish);	
			}else {//其余不显示
				holder.tvState.setVisibility(View.GONE);
			}
		} else {
			holder.tvState.setImageResource(R.drawable.ic_task_finish);
		}
		
		holder.rlCycle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SelectTaskCycleActivity.launch(context, task.id);
			}
		});
		holder.btDelete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				LogUtils.d("delete task id:"+task.id+" title:"+task.title);
				// The left button deletes. The right button only closes the dialog.
				new CustomDialog(context, "是否删除此任务?", "删除", "不删除", new CustomDialog.ICustomDialogCallBack() {
					@Override
					public void onClickLeft() {
						userDeleteTask(task.id);
					}

					@Override
					public void onClickRight() {
					}
				}).show();
			}
		});
		holder.btFinish.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Reads the task at the captured position again and skips tasks already at status
				// 1.
				if(data.get(position).status!=1)
					userFinishTask(task.id);
			}
		});
		
		return convertView;
	}
	
	/**
	 * Runs the finish request off the main thread. Every outcome ends in exactly one message to
	 * mHandler, so list changes happen on the handler's thread.
	 */
	private void userFinishTask(final int id){
        new Thread(new Runnable() {
            @Override
            public void run() {
                Message msg = Message.obtain();
                try {
                    ResponseStream rs = ApiClient.userFinishTask(context,id);
                    LogUtils.d("finish task:" + rs.readString());
                    // Only a 200 response is parsed. A non-null result from dealwithError becomes
                    // the error toast text.
                    if (rs.getStatusCode() == 200) {
                        JSONObject root = new JSONObject(rs.readString());
                        String err = ApiClient.dealwithError(root);
                        if (err != null) {
                            msg.what = -1; //错误码
                            msg.obj = err;
                        } else {
                            msg.arg1 = id;
                            msg.what = 0; //完成成功
                            msg.obj = "恭喜你，此任务已完成！";
                        }
                    } else {
                        msg.what = -1;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    msg.what = -1; //错误码
                    msg.obj = "网络异常，请检查网络重试哦～";
                }
                // The message is sent whether the request succeeded or failed.
                mHandler.sendMessage(msg);
            }
        }).start();
	}
	
	/**
	 * Same flow as userFinishTask, but success uses what 1, which makes the handler remove the
	 * task.
	 */
	private void userDeleteTask(final int id){
        new Thread(new Runnable() {
            @Override
            public void run() {
                Message msg = Message.obtain();
                try {
                    ResponseStream rs = ApiClient.userDeleteTask(context,id);
                    LogUtils.d("delete task:" + rs.readString());
                    if (rs.getStatusCode() == 200) {
                        JSONObject root = new JSONObject(rs.readString());
                        String err = ApiClient.dealwithError(root);
                        if (err != null) {
                            msg.what = -1; //错误码
                            msg.obj = err;
                        } else {
                            msg.arg1 = id;
                            msg.what = 1; //删除成功
                            msg.obj = "任务删除成功";
                        }
                    } else {
                        msg.what = -1;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    msg.what = -1; //错误码
                    msg.obj = "网络异常，请检查网络重试哦～";
                }
                mHandler.sendMessage(msg);
            }
        }).start();
	}
	
	/**
	 * Views of one task row, cached in the row's tag.
	 */
	static class ViewHolder {
		TextView front;
		TextView tvTask;
		TextView tvCycle;
		ViewGroup rlCycle;
		ImageView tvState;
		TextView btCycle;
		
		ImageView btDelete;
		ImageView btFinish;
		ImageView ivLeft;
	}
}
