/*
 * Backs a swipeable task list whose last row is a shared add-task entry, marked by the type value
 * 1234567 and kept at the end by the constructor and bindData. fillValues draws either the
 * add-task panel or a task row. The add-task panel's buttons open other activities, and a task
 * row's right-edge swipe menu reports finish and delete through OnMenuActionListener. The list
 * passed in is shared with the caller and changed in place.
 */
package com.soltelor.app.model.adapter.task;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.soltelor.app.R;
import com.soltelor.app.model.data.task.Task;
import com.soltelor.app.ui.base.soltelorApplication;
import com.soltelor.app.ui3.ActivityLoginSelect;
import com.soltelor.app.ui3.AddTaskActivity;
import com.soltelor.app.ui3.WeightStarActivity;
import com.soltelor.app.view.opensourceview.zllistview.adapter.BaseSwipeAdapter;
import com.soltelor.app.view.opensourceview.zllistview.enums.DragEdge;
import com.soltelor.app.view.opensourceview.zllistview.enums.ShowMode;
import com.soltelor.app.view.opensourceview.zllistview.widget.ZSwipeItem;

import java.util.List;

public class ListViewAdapter extends BaseSwipeAdapter {
    private Activity context;
    private List<Task.TaskItem> taskList;
    /**
     * Static, so every adapter instance appends this same object. Its type value is what
     * fillValues checks to choose the add-task layout.
     */
    public static Task.TaskItem action_addTask = new Task.TaskItem(1234567);
    /**
     * Unlike TaskAdapter, the caller's list is not cleared, so any items already in it stay ahead
     * of the sentinel.
     */
    public  ListViewAdapter(Activity context, List<Task.TaskItem> taskList){
        this.context = context;
        this.taskList = taskList;
        this.taskList.add(action_addTask);
    }

    /**
     * Takes the sentinel out first so that it ends up last after the append. With [A, S],
     * bindData([B], false) gives [A, B, S], and bindData([B], true) gives [B, S]. taskItems must
     * not be null, because addAll would throw.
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
    public Object getItem(int position) {
        return taskList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getSwipeLayoutResourceId(int position) {
        // Every row uses the same swipe container id, whatever its position.
        return R.id.swipe_item;
    }

    public View generateView(final int position, ViewGroup parent) {
        return context.getLayoutInflater().inflate(R.layout.item_listview, parent, false);
    }

    /**
     * Both the add-task panel and the swipe item exist in every item_listview row. Visibility
     * picks one on each call, because a recycled view may have shown the other kind before.
     */
    public void fillValues(final int position, View convertView) {
        if(taskList!=null && taskList.get(position)!=null){
            final ZSwipeItem swipeItem = (ZSwipeItem)convertView.findViewById(R.id.swipe_item);
            LinearLayout rl_addTask = (LinearLayout) convertView.findViewById(R.id.rl_add_task);
            TextView tv_isFinish = (TextView)convertView.findViewById(R.id.tv_isFinish);
            if(taskList.get(position).getType()==1234567){
                TextView tv_look_other = (TextView) rl_addTask.findViewById(R.id.tv_look_other_member);
                TextView tv_add_task = (TextView) rl_addTask.findViewById(R.id.tv_add_task);
                rl_addTask.setVisibility(View.VISIBLE);
                swipeItem.setVisibility(View.GONE);


                // The look-other link is hidden while the group id is zero or negative, and the
                // click handler checks the id again at click time.
                if(soltelorApplication.getInstance().getGid()<=0){
                    tv_look_other.setVisibility(View.GONE);
                }else{
                    tv_look_other.setVisibility(View.VISIBLE);
                }
                // Handlers are set again on every fill, replacing ones that a recycled view kept
                // from an earlier position.
                tv_look_other.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if(soltelorApplication.getInstance().getGid()>0){
                            WeightStarActivity.lauchSeflt(context);
                        }
                    }
                });
                tv_add_task.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // A user who is not logged in is sent to login selection instead of the
                        // add-task screen.
                        if(!soltelorApplication.getInstance().isLogin()){
                            ActivityLoginSelect.Launch(context);
                        }else{
                            AddTaskActivity.launchSelf(context);
                        }
                    }
                });
            }else{
                // Only a finish value of 1 counts as done; any other value is treated as
                // unfinished.
                final boolean isFinish = taskList.get(position).getFinish()==1?true:false;
                if(isFinish){
                    // Finished rows have swiping turned off and show the green done label.
                    // Unfinished rows can swipe and show the remind time in grey.
                    swipeItem.setSwipeEnabled(false);
                    tv_isFinish.setText("已完成");
                    tv_isFinish.setTextColor(Color.parseColor("#95d56d"));
                }else{
                    swipeItem.setSwipeEnabled(true);
                    tv_isFinish.setText(""+taskList.get(position).getRemindTime());
                    tv_isFinish.setTextColor(Color.parseColor("#c4c4c4"));
                }
                rl_addTask.setVisibility(View.GONE);
                swipeItem.setVisibility(View.VISIBLE);

                TextView tv_delete = (TextView) convertView.findViewById(R.id.tv_delete);
                TextView tv_finish = (TextView) convertView.findViewById(R.id.tv_finish);
                TextView tv = (TextView) convertView.findViewById(R.id.tv);
                tv.setText(""+taskList.get(position).getTitle());
                ImageView iv_icon = (ImageView) convertView.findViewById(R.id.iv_task_icon);
                initIcon(iv_icon,taskList.get(position));


                swipeItem.setShowMode(ShowMode.PullOut);
                swipeItem.setDragEdge(DragEdge.Right);
                    // Both handlers read taskList at click time, so they pass whatever item is at
                    // this position when tapped. They do nothing while no listener is set.
                    tv_delete.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if(onMenuActionListener!=null){
                                onMenuActionListener.delete(swipeItem,position,taskList.get(position));
                            }
                        }
                    });
                    tv_finish.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if(onMenuActionListener!=null){
                                onMenuActionListener.finish(swipeItem,position,taskList.get(position));
                            }
                        }
                    });
            }
        }
    }

    private void initIcon(ImageView iv_icon,Task.TaskItem taskItem){
        if(iv_icon==null || taskItem==null)
            return;

        // Types 0 to 3 each get a fixed drawable. Any other type sets nothing, so the image a
        // recycled view already held stays.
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
     * Callbacks for the swipe menu buttons. Each one receives the row's swipe item, its position
     * and the task item.
     */
    public interface OnMenuActionListener{
        void finish(ZSwipeItem swipeItem,int position,Task.TaskItem taskItem);
        void delete(ZSwipeItem swipeItem,int position,Task.TaskItem taskItem);
    }

    public void setOnMenuActionListener(OnMenuActionListener _onMenuActionListener){
        this.onMenuActionListener = _onMenuActionListener;
    }


    /**
     * Public and null until setOnMenuActionListener is called. Menu clicks are ignored while it is
     * null.
     */
    public OnMenuActionListener onMenuActionListener;
}
