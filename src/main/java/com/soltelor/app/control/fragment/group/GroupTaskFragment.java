/*
 * Shows the user's tasks in a swipe-menu list inside a pull-to-refresh view, loading them page by
 * page through TaskService. A header pull, a login or a task-update broadcast reloads from page
 * zero, and a footer pull fetches the next page while the server reports more. The fields
 * taskIndex, hasTask, taskRefreing and taskRefreshPending carry the paging and in-flight state
 * between these paths and their network callbacks. Swiping an item offers delete and finish
 * buttons that call the server and, on success, update taskList, the adapter and the task's alarm.
 * The view, listeners and receiver are built once in onCreateView, and the receiver is
 * unregistered in onDestroy.
 */
package com.soltelor.app.control.fragment.group;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.soltelor.app.R;
import com.soltelor.app.control.activity.common.InviteFriendsClassifyActivity;
import com.soltelor.app.control.service.task.TaskService;
import com.soltelor.app.model.adapter.task.TaskAdapter;
import com.soltelor.app.model.data.task.Task;
import com.soltelor.app.model.data.task.TaskActionResult;
import com.soltelor.app.ui.base.soltelorApplication;
import com.soltelor.app.ui.view.PullToRefreshView;
import com.soltelor.app.ui3.TaskDetailActivity;
import com.soltelor.app.utils.DensityUtil;
import com.soltelor.app.utils.FastJsonUitls;
import com.soltelor.app.utils.NetUtils;
import com.soltelor.app.view.opensourceview.swipemenulistview.SwipeMenu;
import com.soltelor.app.view.opensourceview.swipemenulistview.SwipeMenuCreator;
import com.soltelor.app.view.opensourceview.swipemenulistview.SwipeMenuItem;
import com.soltelor.app.view.opensourceview.swipemenulistview.SwipeMenuListView;
import com.lidroid.xutils.util.LogUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class GroupTaskFragment extends Fragment implements PullToRefreshView.OnFooterRefreshListener, PullToRefreshView.OnHeaderRefreshListener ,AdapterView.OnItemClickListener{
    /**
     * Page size sent with every list request; taskIndex advances by one per loaded page and is
     * passed alongside this size.
     */
    public static final int taskPageNum = 20;
    private TaskAdapter taskAdapter;
    private SwipeMenuListView swipeMenuListView;
    private LinearLayout layout;
    /**
     * List given to the adapter when it is built; the swipe buttons look items up in it by
     * position.
     */
    private List<Task.TaskItem> taskList = new ArrayList<>();
    /**
     * Page to request next: set to 0 by every refresh, and raised by one only when a non-empty
     * response says another page follows.
     */
    public int taskIndex = 0;
    /**
     * Decides whether a footer pull sends a request. Every refresh clears it, a non-empty response
     * sets it from its next flag, and clearUserActivity sets it to true.
     */
    public boolean hasTask = true;
    /**
     * True while a list request is in flight, so getTaskList does not start a second request on
     * top of it.
     */
    private boolean taskRefreing = false;
    /**
     * Records a refresh asked for during a load; the load's finish or no-network callback then
     * runs it once.
     */
    private boolean taskRefreshPending = false;
    PullToRefreshView ptrListView;

    /**
     * param1 is ignored; every call returns a new fragment with no arguments.
     */
    public static GroupTaskFragment newInstance(String param1) {
        return new GroupTaskFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The inflated layout is kept in a field, so a recreated view reuses the same list,
        // adapter, listeners and receiver and does not start a second first load.
        if (layout == null) {
            layout = (LinearLayout) View.inflate(getActivity(), R.layout.fragment_group_task, null);
            swipeMenuListView = (SwipeMenuListView) layout.findViewById(R.id.sml_listview);
            ptrListView = (PullToRefreshView) layout.findViewById(R.id.ptrListView);
            taskAdapter = new TaskAdapter(getActivity(), taskList);
            swipeMenuListView.setAdapter(taskAdapter);
            // step 1. create a MenuCreator
            SwipeMenuCreator creator = new SwipeMenuCreator() {
                @Override
                public void create(SwipeMenu menu) {
                    // create "delete" item
                    SwipeMenuItem deleteItem = new SwipeMenuItem(getActivity());
                    // set item background
                    deleteItem.setBackground(new ColorDrawable(Color.parseColor("#c3c3c3")));
                    // set item width
                    deleteItem.setWidth(DensityUtil.dip2px(getActivity(), 50));
                    // set item title
                    deleteItem.setTitle("删除");
                    // set item title fontsize
                    deleteItem.setTitleSize(14);
                    // set item title font color
                    deleteItem.setTitleColor(Color.WHITE);
                    // add to menu
                    menu.addMenuItem(deleteItem);

                    // create "finish" item
                    SwipeMenuItem finishItem = new SwipeMenuItem(
                            getActivity());
                    // set item background
                    finishItem.setBackground(new ColorDrawable(Color.parseColor("#9de472")));
                    // set item width
                    finishItem.setWidth(DensityUtil.dip2px(getActivity(), 90));
                    finishItem.setTitle("完成");
                    finishItem.setTitleSize(14);
                    finishItem.setTitleColor(Color.WHITE);
                    // add to menu
                    menu.addMenuItem(finishItem);
                }
            };
            swipeMenuListView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
                    // Items of type 1234567 get no action from either button. For all other items,
                    // button 0 deletes and button 1 finishes, matching the order in which the
                    // creator adds them.
                    if (taskList != null && taskList.get(position) != null && taskList.get(position).getType() == 1234567) {

                    } else {
                        switch (index) {
                            case 0://删除任务
                                doDeleteUserTask(menu, position, index);
                                break;
                            case 1://完成任务
                                doFinishUserTask(menu, position, index);
                                break;
                            default:
                                break;
                        }
                    }
                    return false;
                }
            });
            // set creator
            swipeMenuListView.setMenuCreator(creator);
            swipeMenuListView.setSelected(true);
            ptrListView.setOnFooterRefreshListener(this);
            ptrListView.setOnHeaderRefreshListener(this);
            // The footer stays hidden except during a footer pull; a finished load or a no-more
            // pull hides it again.
            ptrListView.getFooterView().setVisibility(View.GONE);
            swipeMenuListView.setOnItemClickListener(this);
            // Listens for login, logout and task-update broadcasts; onDestroy unregisters the
            // receiver.
            initReceiver();
            getTaskList(true);
        }
        // A cached layout may still be attached to the container of an earlier view, and adding a
        // view that already has a parent throws, so it is detached before being returned.
        ViewGroup p = (ViewGroup) layout.getParent();
        if (p != null) {
            p.removeView(layout);
        }
        return layout;
    }

    /**
     * Sends the delete request for the task at position. On result code 1 it removes that task
     * object from taskList and clears its alarm; any other code shows the server's desc. The
     * no-network and failure callbacks do nothing, so the row stays.
     */
    private void doDeleteUserTask(SwipeMenu menu, final int position, int index) {
        if (taskList != null && taskList.get(position) != null && taskList.get(position).getType() != 1234567) {
            final Task.TaskItem deletedTask = taskList.get(position);
            TaskService.getInstance().deleteUserTask(getActivity(), soltelorApplication.getInstance().getUid(), taskList.get(position).getId(), new NetUtils.ILoadingListener() {
                @Override
                public void onLoadingNoNetWork() {

                }

                @Override
                public void onLoadingStart() {

                }

                @Override
                public void onLoadingSuccess(int code, JSONObject json) {
                    // Only an HTTP 200 with a body is parsed, and the parsed code 1 means success.
                    if (code == 200 && json != null) {
                        LogUtils.d("---->del task:" + json);
                        TaskActionResult result = FastJsonUitls.parseJsonToBean("" + json, TaskActionResult.class);
                        if (result != null) {
                            if (result.getCode() == 1) {
                                // The callback runs after the request finishes, and a refresh may
                                // have changed the list meanwhile. So the task taken when the
                                // request was sent is used instead of the position.
                                if (deletedTask != null) {
                                    // keep the deleted task so its alarm can be cleared after removal
                                    Task.TaskItem deletedItem = deletedTask;
                                    // The contains check skips removal if a refresh already
                                    // dropped this object; the alarm is cleared either way.
                                    if (taskList.contains(deletedItem)) {
                                        taskList.remove(deletedItem);
                                        taskAdapter.notifyDataSetChanged();
                                    }
                                    // This path passes true for the last argument; the finish path
                                    // passes false to the same call.
                                    TaskService.getInstance().clearTaskAlarmClock(getActivity(), deletedItem, soltelorApplication.getInstance().getUid(), true);
                                    Toast.makeText(getActivity(), "删除成功", Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                Toast.makeText(getActivity(), "" + result.getDesc(), Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                }

                @Override
                public void onLoadingFailure(int code, Throwable arg0, JSONObject arg1) {

                }

                @Override
                public void onLoadingFinish() {

                }
            });
        }

    }

    /**
     * Marks the task finished locally and redraws before the server answers, then sends the finish
     * request. On code 1 it clears the alarm; on another code it shows the desc. No callback
     * undoes the local mark.
     */
    private void doFinishUserTask(SwipeMenu menu, final int position, int index) {
        if (taskList != null && taskList.get(position) != null) {
            final Task.TaskItem finishedTask = taskList.get(position);
            if (taskList.contains(taskList.get(position))) {
                taskList.get(position).setFinish(1);
                taskAdapter.notifyDataSetChanged();
            }
            TaskService.getInstance().finishUserTask(getActivity(), soltelorApplication.getInstance().getUid(), taskList.get(position).getId(), new NetUtils.ILoadingListener() {
                @Override
                public void onLoadingNoNetWork() {

                }

                @Override
                public void onLoadingStart() {

                }

                @Override
                public void onLoadingSuccess(int code, JSONObject json) {
                    if (code == 200 && json != null) {
                        LogUtils.d("---->finish task:" + json);
                        TaskActionResult result = FastJsonUitls.parseJsonToBean("" + json, TaskActionResult.class);
                        if (result != null) {
                            if (result.getCode() == 1) {
                                // 清除相关的闹钟
                                TaskService.getInstance().clearTaskAlarmClock(getActivity(), finishedTask, soltelorApplication.getInstance().getUid(), false);
                                // Re-applies the mark only while this object is still listed,
                                // since a refresh in the meantime may have replaced it.
                                if (taskList.contains(finishedTask)) {
                                    finishedTask.setFinish(1);
                                    taskAdapter.notifyDataSetChanged();
                                }
                            } else {
                                Toast.makeText(getActivity(), "" + result.getDesc(), Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                }

                @Override
                public void onLoadingFailure(int code, Throwable arg0, JSONObject arg1) {

                }

                @Override
                public void onLoadingFinish() {

                }
            });
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // unregisterReceiver throws for a receiver that is not registered; catching it lets
        // onDestroy complete.
        try {
            getActivity().unregisterReceiver(mBroadcastReceiver);
        } catch (Exception e) {

        }
    }

    @Override
    public void onFooterRefresh(PullToRefreshView view) {
        // When the last response said no next page, the spinner is stopped and the footer hidden
        // at once instead of sending a request.
        if (hasTask) {
            getTaskList(false);
        } else {
            ptrListView.onFooterRefreshComplete();
            ptrListView.getFooterView().setVisibility(View.GONE);
            Toast.makeText(getActivity(), "没有更多了", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onHeaderRefresh(PullToRefreshView view) {
        taskIndex = 0;
        getTaskList(true);
        LogUtils.d("----->下拉刷新");
    }

    /**
     * 获取任务
     *
     * @param isRefresh
     */
    private void getTaskList(final boolean isRefresh) {
        // A refresh restarts at page 0 and clears hasTask, so a footer pull during the refresh
        // reports no more until a non-empty response sets hasTask again.
        if (isRefresh) {
            taskIndex = 0;
            hasTask = false;
        }
        // With no logged-in user, the call only stops the spinner that triggered it; no request is
        // sent.
        if (!soltelorApplication.getInstance().isLogin()){
            if (isRefresh) {
                ptrListView.onHeaderRefreshComplete();
            } else {
                ptrListView.onFooterRefreshComplete();
            }
            return;
        }
        // taskRefreing is set in onLoadingStart and cleared in onLoadingFinish or
        // onLoadingNoNetWork. A refresh that arrives while it is set runs once the current load
        // ends; a footer pull only stops its spinner.
        if (!taskRefreing) {
            // Requests page taskIndex of taskPageNum items. For example, after a refresh and one
            // footer pull that both returned next 1, taskIndex is 2, so the third request asks for
            // page 2.
            TaskService.getInstance().getUserTaskList(getActivity(), soltelorApplication.getInstance().getUid(), taskIndex, taskPageNum, new NetUtils.ILoadingListener() {
                @Override
                public void onLoadingNoNetWork() {
                    taskRefreing = false;
                    if (isRefresh) {
                        ptrListView.onHeaderRefreshComplete();
                    } else {
                        GroupTaskFragment.this.ptrListView.onFooterRefreshComplete();
                    }
                    // Resetting the pending flag before calling getTaskList makes the queued
                    // refresh run once; taskRefreing is already cleared, so it sends its request.
                    if (taskRefreshPending) {
                        taskRefreshPending = false;
                        getTaskList(true);
                    }
                }

                @Override
                public void onLoadingStart() {
                    taskRefreing = true;
                }

                @Override
                public void onLoadingSuccess(int code, JSONObject json) {
                    if (code == 200 && json != null) {
                        LogUtils.d("----->task res:" + json);
                        Task taskRes = FastJsonUitls.parseJsonToBean("" + json, Task.class);
                        // An empty or unparsable response leaves adapter, hasTask and taskIndex
                        // unchanged; after a refresh, hasTask therefore stays false and footer
                        // pulls report no more.
                        if (taskRes != null && taskRes.getList() != null && taskRes.getList().size() > 0) {
                            taskAdapter.bindData(taskRes.getList(), isRefresh);
                            // Only a next value of 1 allows another page, and taskIndex moves on
                            // only then; a last page leaves the index on that page.
                            hasTask = taskRes.getNext() == 1;
                            if (hasTask) {
                                taskIndex++;
                            }
                        }
                    } else {
                        // A non-200 status or empty body is only logged; list and paging state
                        // stay as they were.
                        LogUtils.d("---->服务器错误");
                    }
                }

                @Override
                public void onLoadingFailure(int code, Throwable arg0, JSONObject arg1) {

                }

                @Override
                public void onLoadingFinish() {
                    // Clearing the in-flight flag here and in onLoadingNoNetWork is what lets the
                    // next getTaskList call send a request.
                    taskRefreing = false;
                    if (isRefresh) {
                        ptrListView.onHeaderRefreshComplete();
                    } else {
                        ptrListView.onFooterRefreshComplete();
                    }
                    ptrListView.getFooterView().setVisibility(View.GONE);
                    if (taskRefreshPending) {
                        taskRefreshPending = false;
                        getTaskList(true);
                    }
                }
            });
        } else if (isRefresh) {
            taskRefreshPending = true;
        } else {
            ptrListView.onFooterRefreshComplete();
        }
    }

    /**
     * 注册登录状态与任务更新广播
     */
    private void initReceiver() {
        // login_success and login_out both reset the list. login_success and update_today_task
        // both reload it.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("login_success");
        intentFilter.addAction("login_out");
        intentFilter.addAction("update_today_task");
        try {
            // Unregistering first keeps the receiver from being registered twice; the exception
            // for a receiver not yet registered is ignored.
            getActivity().unregisterReceiver(mBroadcastReceiver);
        } catch (Exception e) {

        }
        getActivity().registerReceiver(mBroadcastReceiver, intentFilter);
    }

    /**
     * Maps each action to a reset, a reload from page 0, or both; any other action does nothing.
     */
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("login_success")) {
                clearUserActivity();
                getTaskList(true);
            }  else if (action.equals("login_out")) {
                clearUserActivity();
            } else if (action.equals("update_today_task")) {
                getTaskList(true);
            }
        }
    };

    /**
     * Empties the adapter and resets paging. It also clears the in-flight flag, so a reload right
     * after it sends a request even if an earlier one has not reported back.
     */
    private void clearUserActivity() {
        taskAdapter.bindData(new ArrayList<Task.TaskItem>(), true);
        taskIndex = 0;
        // Unlike a refresh, this sets hasTask to true. A footer pull after logout therefore calls
        // getTaskList, which returns at the login check while no user is logged in.
        hasTask = true;
        taskRefreing = false;
    }


    /**
     * 任务列表item相应事件
     *
     * @param parent
     * @param view
     * @param position
     * @param id
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Task.TaskItem item = null;
        // The row object is type-checked before the cast, so rows that are not task items do
        // nothing on click.
        if (swipeMenuListView.getAdapter().getItem(position) != null && swipeMenuListView.getAdapter().getItem(position) instanceof Task.TaskItem) {
            item = (Task.TaskItem) swipeMenuListView.getAdapter().getItem(position);
            // Type 0 opens the invite screen with a null argument. Any other type opens the detail
            // screen by getTaskId, not by the getId used for delete and finish.
            if(item.getType()==0){
                InviteFriendsClassifyActivity.launch(getActivity(),null);
            }else{
                TaskDetailActivity.launchSelf(getActivity(),item.getTaskId());
            }
        }
    }
}
