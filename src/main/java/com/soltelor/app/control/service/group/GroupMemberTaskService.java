/*
 * Requests another user's task ranking list from the server. It sends one asynchronous GET through
 * NetUtils with a user id and a paging window, and the reply goes to the caller's listener.
 */
package com.soltelor.app.control.service.group;

import android.content.Context;

import com.soltelor.app.config.HConst;
import com.soltelor.app.utils.NetUtils;
import com.lidroid.xutils.util.LogUtils;

import java.util.HashMap;

/**
 * Private-constructor singleton. The only request method is static, so it can be called without
 * getInstants().
 */
public class GroupMemberTaskService {
    private static GroupMemberTaskService groupMemberTaskService;

    private GroupMemberTaskService() {
    }

    //外部访问的唯一接口
    public static GroupMemberTaskService getInstants() {
        if (null == groupMemberTaskService) {
            groupMemberTaskService = new GroupMemberTaskService();
        }
        return groupMemberTaskService;
    }

    /**
     * 获取群成员任务列表
     * @param context
     * @param UserId
     * @param index
     * @param requestNumber
     * @param loadingListener
     */
    public static  void getOtherGroupMemberTask(Context context,int UserId,int index,int requestNumber,NetUtils.ILoadingListener loadingListener){

        // The map holds strings only, so each int is converted. For example, UserId 5, index 0 and
        // requestNumber 20 are sent as userId=5, index=0 and num=20.
        HashMap<String, String> content = new HashMap<String, String>();
        content.put("userId",String.valueOf(UserId));
        content.put("index",String.valueOf(index));
        content.put("num",String.valueOf(requestNumber));
        LogUtils.d("------>api:" + HConst.GET_OTHER_MEMBER_TASK_RANK_LIST);
        LogUtils.d("------>paramuserId:" + UserId+";index:"+index+";num:"+requestNumber);
        NetUtils.getAsync(context, HConst.GET_OTHER_MEMBER_TASK_RANK_LIST, content,loadingListener);

    }

}
