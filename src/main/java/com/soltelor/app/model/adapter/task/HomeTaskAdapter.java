/*
 * Feeds a list view with home-screen task rows, each showing a name, a count of days and an icon.
 * The adapter keeps the list it is given and changes it in place through bindData, while clearData
 * swaps in a new list. getView always reads whichever list is current and reuses inflated rows
 * through a holder stored in the view's tag.
 */
package com.soltelor.app.model.adapter.task;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.soltelor.app.R;
import com.soltelor.app.model.data.home.HomeData;
import com.soltelor.app.utils.ImageLoaderUtils;

import java.util.ArrayList;
import java.util.List;

public class HomeTaskAdapter extends BaseAdapter {

    /**
     * Fixed image shown instead of the task's own icon whenever its record value is 1.
     */
    public final static String TASK_OK_URL = "http://img.app.example/task/icon/ok.png";
    private List<HomeData.Task> tasks;
    private  Context context;

    public HomeTaskAdapter(Context context, List<HomeData.Task> tasks){
        this.context = context;
        this.tasks = tasks;
    }


    /**
     * Appends tasks, or replaces the current ones first when isRefresh is true. A null or empty
     * argument does nothing at all, so a refresh that returns no rows leaves the old rows on
     * screen.
     */
    public void bindData(List<HomeData.Task> tasks,boolean isRefresh){
        if(tasks!=null && !tasks.isEmpty()){
            if(isRefresh)
                this.tasks.clear();
            this.tasks.addAll(tasks);
            notifyDataSetChanged();
        }
    }


    public void clearData(){
        // Assigns a new list rather than clearing the old one, so the list passed to the
        // constructor keeps its items and is no longer read by this adapter.
        this.tasks = new ArrayList<HomeData.Task>();

        notifyDataSetChanged();
    }
    @Override
    public int getCount() {
        return tasks.size();
    }

    @Override
    public Object getItem(int position) {
        return tasks.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TaskViewHolder viewHolder;
        // Child views are looked up only when a row is first inflated; a recycled row gets them
        // back from the holder in its tag.
        if(convertView==null){
            viewHolder = new TaskViewHolder();
            convertView = View.inflate(context,R.layout.item_home_task,null);
            viewHolder.tv_task_title = (TextView) convertView.findViewById(R.id.tv_task_title);
            viewHolder.tv_task_desc = (TextView) convertView.findViewById(R.id.tv_task_desc);
            viewHolder.iv_task_icon = (ImageView) convertView.findViewById(R.id.iv_task_icon);

            convertView.setTag(viewHolder);
        }else{
            viewHolder = (TaskViewHolder) convertView.getTag();
        }

        //数据
        HomeData.Task task = tasks.get(position);
        // A null entry sets nothing, so a recycled row keeps whatever the earlier task wrote into
        // it.
        if(task!=null){
            viewHolder.tv_task_title.setText(""+task.getName());
            viewHolder.tv_task_desc.setText("已经坚持"+task.getDays()+"天");
            if(task.getRecord()==1){
                ImageLoaderUtils.displayImage(ImageLoaderUtils.FilePrefix.HTTP,TASK_OK_URL,viewHolder.iv_task_icon);
            }else{
                ImageLoaderUtils.displayImage(ImageLoaderUtils.FilePrefix.HTTP,task.getIcon(),viewHolder.iv_task_icon);
            }
        }

        return convertView;
    }

    public static class TaskViewHolder {
        public ImageView iv_task_icon;
        public TextView tv_task_title;
        public TextView tv_task_desc;
    }
}
