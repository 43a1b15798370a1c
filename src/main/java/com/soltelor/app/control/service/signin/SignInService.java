/*
 * Sends the request for a user's sign-in data within a group: the three integer arguments become
 * string query parameters, and NetUtils.getAsync delivers the response to the caller's listener.
 */
package com.soltelor.app.control.service.signin;

import android.content.Context;

import com.soltelor.app.config.HConst;
import com.soltelor.app.control.service.base.BaseService;
import com.soltelor.app.utils.NetUtils;
import com.lidroid.xutils.util.LogUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 签到service
 *
 */
public class SignInService extends BaseService {
    private static SignInService signInService = null;

    private SignInService() {

    }

    /**
     * Synchronized lazy creation keeps a single shared instance, even when the first calls come
     * from several threads.
     */
    public synchronized static SignInService getInstance() {
        if (signInService == null) {
            signInService = new SignInService();
        }
        return signInService;
    }

    /**
     * 获取用户签到数据
     *
     * @param context         context
     * @param userId          userId
     * @param groupId         groupId
     * @param index           index
     * @param iLoadingListener 回调
     */
    public void getSignInData(Context context, int userId, int groupId, int index, NetUtils.ILoadingListener iLoadingListener) {
        // Each int is turned into its decimal string, so an index of 0 goes out as "0".
        Map<String, String> paramMaps = new HashMap<String, String>();
        paramMaps.put("userId", userId + "");
        paramMaps.put("groupId", groupId + "");
        paramMaps.put("index", index + "");
        LogUtils.d("----->api:" + HConst.SIGN_IN_USERS);
        LogUtils.d("----->param:" + paramMaps.toString());
        NetUtils.getAsync(context, HConst.SIGN_IN_USERS, paramMaps, iLoadingListener);
    }
}
