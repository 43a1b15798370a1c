/*
 * Wraps the group-related server calls behind a lazily created singleton with no other state.
 * Create and update send the caller's map as a JSON POST body. Quit and disband send the group id
 * plus the current user id from soltelorApplication as GET parameters. Page data puts both ids in
 * the URL path, notices are read by GET and written by JSON POST, and logos go either to OSS
 * storage or as a multipart POST. Each method builds its parameters, logs them and hands them to
 * NetUtils, and results reach the caller only through the listener passed in.
 */
package com.soltelor.app.control.service.group;

import android.content.Context;

import com.soltelor.app.config.HConst;
import com.soltelor.app.model.protocol.oss.OssDir;
import com.soltelor.app.ui.base.soltelorApplication;
import com.soltelor.app.ui.dialog.CustomDialog;
import com.soltelor.app.utils.NetUtils;
import com.soltelor.app.utils.OssFileUploadUtils;
import com.lidroid.xutils.util.LogUtils;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class GroupService {
    private static GroupService groupService;

    private GroupService() {
    }

    /**
     * Creates the instance on the first call; every later call returns that same object.
     */
    public static GroupService getInstance() {
        if (null == groupService) {
            groupService = new GroupService();
        }
        return groupService;
    }

    /**
     * @Method uploadLogo2Aly
     * @Description 将图片上传至阿里服务器
     * @Return
     */
    public void uploadLogo2Aly(final Context context, String imagePath, OssDir ossDir, OssFileUploadUtils.UploadListener loadListener) {
        // Hands the upload to OssFileUploadUtils, using the directory name from ossDir and passing
        // false through unchanged. ossDir must be non-null because getDirName() is called on it.
        // Progress and results go to loadListener.
        OssFileUploadUtils.doUploadeFile(context,imagePath,loadListener,ossDir.getDirName(),false);

    }

    /**
     * @Method createGroup
     * @Description 新建小组
     * @Return
     */
    public void createGroup(final Context context, Map<String, Object> content, NetUtils.ILoadingListener loadingListener) {
        // Rejects a null or empty map before any request is made, so callers must supply at least
        // one field or handle IllegalArgumentException.
        if (null == content || content.isEmpty()) {
            throw new IllegalArgumentException("content is null");
        }

        // Each map entry becomes a field of the JSON object that is sent as the POST body.
        JSONObject object = new JSONObject(content);

        LogUtils.d("------>createGroup api:" + HConst.CREATE_NEW_GROUP);
        LogUtils.d("------>createGroup param:" + object);

        NetUtils.post(context, HConst.CREATE_NEW_GROUP, object, loadingListener);
    }

    /**
     * 退出群组
     */
    public void exitGroupWithDialog(final Context context, CustomDialog.ICustomDialogCallBack callBack) {
        // Only shows a confirmation dialog and sends no request. Account type 1 gets "disband"
        // wording and any other type gets "quit" wording. Both use the group name held by the
        // application and the caller's callback.
        if (soltelorApplication.getInstance().getAccountBean().utype != 1) {
            String groupname = soltelorApplication.getInstance().getGroupName();
            new CustomDialog(context, "是否要退出" + groupname + "小组", "退出", "不退出", callBack).show();
        } else {
            String groupname = soltelorApplication.getInstance().getGroupName();
            new CustomDialog(context, "是否要解散 " + groupname + " 小组", "解散", "不解散", callBack).show();
        }

    }

    public void exitGroup(final Context context, int gid, NetUtils.ILoadingListener listener) {
        // The URL is built by appending a path to protocol_url rather than taken from an HConst
        // constant. The uid always comes from the application, not from a parameter.
        String url = HConst.protocol_url.concat("group/quit.do");
        Map<String, String> param = new HashMap<>();
        param.put("gid", "" + gid);
        param.put("uid", "" + soltelorApplication.getInstance().getUid());
        LogUtils.d("----->exit group:api:" + url);
        LogUtils.d("----->exit group:param:" + param);
        NetUtils.getAsync(context, url, param, listener);

    }

    public void closeGroup(final Context context, int gid, NetUtils.ILoadingListener listener) {
        // Sends the same gid and uid parameters as exitGroup, but to the disband path.
        String url = HConst.protocol_url.concat("group/disband.do");
        Map<String, String> param = new HashMap<>();
        param.put("gid", "" + gid);
        param.put("uid", "" + soltelorApplication.getInstance().getUid());
        LogUtils.d("----->close group:api:" + url);
        LogUtils.d("----->close group:param:" + param);
        NetUtils.getAsync(context, url, param, listener);

    }

    /**
     * @Method updateGroup
     * @Description 修改小组
     * @Return
     */
    public void updateGroup(final Context context, Map<String, Object> content, NetUtils.ILoadingListener loadingListener) {
        // Same guard as createGroup: a null or empty map throws before anything is sent.
        if (null == content || content.isEmpty()) {
            throw new IllegalArgumentException("content is null");
        }

        JSONObject object = new JSONObject(content);
        LogUtils.d("------>updateGroup api:" + HConst.UPDATE_NEW_GROUP);
        LogUtils.d("------>updateGroup param:" + object);

        NetUtils.post(context, HConst.UPDATE_NEW_GROUP, object, loadingListener);
    }

    /**
     * @Method uploadGroupLogo
     * @Description 上传小组logo
     * @Return
     */
    public void uploadGroupLogo(final Context context, String logoUrl, NetUtils.ILoadingListener listener) {
        // The logo file is attached only when it exists at the given path. Otherwise the POST is
        // still sent with empty params.
        RequestParams params = new RequestParams();
        File logoFile = new File(logoUrl);
        if(logoFile.exists()){
            try {

                params.put("logo", logoFile);
            } catch (Exception e) {

            }
        }
        LogUtils.d("------>uploadGroupLogo api:" + HConst.UPLOAD_GROUP_LOGO);
        LogUtils.d("------>uploadGroupLogo param:" + params);

        NetUtils.post(context, HConst.UPLOAD_GROUP_LOGO, params, listener);
    }


    /**
     * 获取圈子界面的个人信息
     *
     * @param gid
     * @param uid
     * @param listener
     */
    public void getGroupPageData(final Context context, int gid, int uid, NetUtils.ILoadingListener listener) {
        String api = HConst.GET_GROUP_DATA;
        // A gid of 0 or less and a uid of 1 or less (no login) are sent as 0. For example, gid 1
        // and uid 57 give GET_GROUP_DATA + "/1/57".
        if (gid <= 0) {
            gid = 0;
        }
        if (uid <= 1) {
            uid = 0;
        }
        api = api + "/" + gid + "/" + uid;

        LogUtils.d("----->api:" + api);

        // The ids are already in the path, so an empty parameter map is passed.
        NetUtils.getAsync(context, api, new HashMap<String, String>(), listener);
    }

    public void getGroupNotice(final Context context, int groupId, NetUtils.ILoadingListener listener) {
        Map<String, String> params = new HashMap<>();
        params.put("groupId", "" + groupId);
        LogUtils.d("----->api:" + HConst.GET_GROUP_NOTICE);
        LogUtils.d("----->param:" + params.toString());
        NetUtils.getAsync(context, HConst.GET_GROUP_NOTICE, params, listener);

    }

    public void updateGroupNotice(final Context context, int groupId, String post, NetUtils.ILoadingListener listener) {
        Map<String, Object> params = new HashMap<>();
        // groupId is stored as a string, so the JSON carries it quoted, for example "12" rather
        // than 12. The post text goes in unchanged.
        params.put("groupId", "" + groupId);
        params.put("post", post);
        JSONObject json = new JSONObject(params);
        LogUtils.d("------>api:" + HConst.UPDATE_GROUP_NOTICE);
        LogUtils.d("------>param:" + json);

        NetUtils.post(context, HConst.UPDATE_GROUP_NOTICE, json, listener);
    }
    public void getGroupId(final Context context, int userId, NetUtils.ILoadingListener listener) {
        Map<String, String> params = new HashMap<>();
        params.put("userId", "" + userId);
        // The logged URL shows the full query, and the request sends the same userId through the
        // params map to GET_GROUP_ID_NAME.
        String api =  HConst.GET_GROUP_ID_NAME + "?userId="+userId;
        LogUtils.d("----->getGroupId api:" + api);
        LogUtils.d("----->getGroupId param:" + params.toString());
        NetUtils.getAsync(context, HConst.GET_GROUP_ID_NAME, params, listener);

    }
}
