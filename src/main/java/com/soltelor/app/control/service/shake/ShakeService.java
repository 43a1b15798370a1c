/*
 * Issues shake-feature GET requests identified by a user id: the reward, the current record, and
 * the user's record list with an extra maxId. Each method builds a string map, logs the endpoint
 * and parameters, and calls NetUtils.getAsync. Replies go to the supplied listener.
 */
package com.soltelor.app.control.service.shake;

import android.content.Context;

import com.soltelor.app.config.HConst;
import com.soltelor.app.utils.NetUtils;
import com.lidroid.xutils.util.LogUtils;

import java.util.HashMap;
import java.util.Map;

public class ShakeService {

    private static ShakeService shakeService;

    private ShakeService() {
    }

    /**
     * synchronized makes concurrent first calls create a single instance.
     */
    public synchronized static ShakeService getInstance() {
        if (null == shakeService) {
            shakeService = new ShakeService();
        }
        return shakeService;
    }


    public void shakeReward(Context context, int userId, NetUtils.ILoadingListener listener) {
        Map<String, String> params = new HashMap<>();
        // The int id is turned into a string because the parameter map holds strings only.
        params.put("userId", "" + userId);
        LogUtils.d("----->api:" + HConst.SHAKE_REWARD);
        LogUtils.d("----->param:" + params.toString());
        NetUtils.getAsync(context, HConst.SHAKE_REWARD, params, listener);
    }


    public void currentShakeRecord(Context context, int userId, NetUtils.ILoadingListener listener) {
        Map<String, String> params = new HashMap<>();
        params.put("userId", "" + userId);
        LogUtils.d("----->api:" + HConst.CURRENT_SHAKE_RECORD);
        LogUtils.d("----->param:" + params.toString());
        NetUtils.getAsync(context, HConst.CURRENT_SHAKE_RECORD, params, listener);

    }

    public void userShakeRecord(Context context, int userId, int maxId, NetUtils.ILoadingListener listener) {
        Map<String, String> params = new HashMap<>();
        params.put("userId", "" + userId);
        // maxId is sent unchanged as a string, with no check on its value. For example, userId 7
        // and maxId 0 send userId=7 and maxId=0.
        params.put("maxId", "" + maxId);
        LogUtils.d("----->api:" + HConst.USER_SHAKE_RECORD);
        LogUtils.d("----->param:" + params.toString());
        NetUtils.getAsync(context, HConst.USER_SHAKE_RECORD, params, listener);

    }
}
