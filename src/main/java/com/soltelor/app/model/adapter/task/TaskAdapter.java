/*
 * Non-swiping variant of the task list adapter. Each row is either a task with an icon, title and
 * finish state, or the trailing add-task panel marked by type 1234567. The constructor empties the
 * caller's list and seeds it with that sentinel, and bindData keeps the sentinel last. getView
 * reuses inflated rows through a ViewHolder stored in the view's tag.
 */
package com.soltelor.app.model.adapter.task;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.soltelor.app.R;
import com.soltelor.app.model.data.task.Task;
import com.soltelor.app.ui.base.soltelorApplication;
import com.soltelor.app.ui3.ActivityLoginSelect;
import com.soltelor.app.ui3.AddTaskActivity;
import com.soltelor.app.ui3.WeightStarActivity;

import java.util.List;

public class TaskAdapter extends BaseAdapter {

    private Activity context;
    private List<Task.TaskItem> taskList;

    /**
     * A separate static sentinel from ListViewAdapter's, shared by every TaskAdapter instance.
     */
    public static Task.TaskItem action_addTask = new Task.TaskItem(1234567);

    public TaskAdapter(Activity context,List<Task.TaskItem> taskList){
        this.context = context;
        this.taskList = taskList;
        // Empties the list that was handed in, so the caller's earlier items are discarded and the
        // list then holds only the sentinel.
        this.taskList.clear();

        this.taskList.add(action_addTask);
    }

    /**
     * Removes the sentinel before appending so it stays last. With [A, S], bindData([B], false)
     * gives [A, B, S], and bindData([B], true) gives [B, S]. taskItems must be non-null for
     * addAll.
     */
    public void bindData(List<Task.TaskItem> taskItems,boolean isRefresh){
        this.taskList.remove(action_addTask);
        if(isRefresh)
            this.taskList.clear();
        this.taskList.addAll(taskItems);
        this.taskList.add(action_addTask);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return taskList.size();
    }

    @Override
    public Object getItem(int i) {
        return taskList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        ViewHolder viewHolder;
        // Child views are found once per inflated row; recycled rows take them back from the
        // holder in their tag.
        if(convertView==null){
            viewHolder = new ViewHolder();
            convertView = View.inflate(context,R.layout.item_task,null);
            viewHolder.ll_task = (LinearLayout) convertView.findViewById(R.id.ll_task);
            viewHolder.ll_add_task = (LinearLayout) convertView.findViewById(R.id.ll_add_task);
            viewHolder.iv_task_icon = (ImageView) convertView.findViewById(R.id.iv_task_icon);
            viewHolder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
            viewHolder.tv_isFinish = (TextView) convertView.findViewById(R.id.tv_isFinish);
            viewHolder.tv_look_other_member = (TextView) convertView.findViewById(R.id.tv_look_other_member);
            viewHolder.tv_add_task = (TextView) convertView.findViewById(R.id.tv_add_task);
            convertView.setTag(viewHolder);
        }else{
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Visibility is set on both panels every time, because a recycled row may last have shown
        // the other kind.
        if(taskList.get(position).getType()==1234567){
            viewHolder.ll_task.setVisibility(View.GONE);
            viewHolder.ll_add_task.setVisibility(View.VISIBLE);

            // The look-other link shows only for a positive group id, and its click handler checks
            // the id again before launching.
            if(soltelorApplication.getInstance().getGid()<=0){
                viewHolder.tv_look_other_member.setVisibility(View.GONE);
            }else{
                viewHolder.tv_look_other_member.setVisibility(View.VISIBLE);
            }
            // Listeners are reattached on each call, replacing any left on a recycled row.
            viewHolder.tv_look_other_member.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(soltelorApplication.getInstance().getGid()>0){
                        WeightStarActivity.lauchSeflt(context);
                    }
                }
            });
            viewHolder.tv_add_task.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A logged-out user is routed to login selection rather than to the add-task
                    // screen.
                    if(!soltelorApplication.getInstance().isLogin()){
                        ActivityLoginSelect.Launch(context);
                    }else{
                        AddTaskActivity.launchSelf(context);
                    }
                }
            });
        }else{
            viewHolder.ll_task.setVisibility(View.VISIBLE);
            viewHolder.ll_add_task.setVisibility(View.GONE);

            // Only a finish value of 1 shows the green done label; other values show the remind
            // time in grey.
            boolean isFinish = taskList.get(position).getFinish()==1?true:false;
            if(isFinish){
                viewHolder.tv_isFinish.setText("已完成");
                viewHolder.tv_isFinish.setTextColor(Color.parseColor("#95d56d"));
            }else{
                // String concatenation turns a null remind time into the text "null" rather than
                // throwing.
                viewHolder.tv_isFinish.setText(""+taskList.get(position).getRemindTime());
                viewHolder.tv_isFinish.setTextColor(Color.parseColor("#c4c4c4"));
            }

            viewHolder.tv_title.setText(""+taskList.get(position).getTitle());

            initIcon(viewHolder.iv_task_icon,taskList.get(position));


        }

        return convertView;
    }

    /**
     * Maps types 0 to 3 to drawables. Other types set no image and leave the recycled one in
     * place.
     */
    private void initIcon(ImageView iv_icon,Task.TaskItem taskItem){
        if(iv_icon==null || taskItem==null)
            return;

        switch (taskItem.getType()){
            case 0:
                iv_icon.setImageResource(R.drawable.ic_task_invitation);
                break;
            case 1:
                iv_icon.setImageResource(R.drawable.ic_task_foods);
                break;
            case 2:
                iv_icon.setImageResource(R.drawable.ic_task_sports);
                break;
            case 3:
                iv_icon.setImageResource(R.drawable.ic_task_livinghabits);
                break;
        }

    }

    /**
     * Package-private fields, filled once when a row is inflated and read on every later bind.
     */
    public static class ViewHolder{
        LinearLayout ll_task;
        LinearLayout ll_add_task;
        ImageView iv_task_icon;
        TextView tv_title;
        TextView tv_isFinish;
        TextView tv_look_other_member;
        TextView tv_add_task;
    }
}
