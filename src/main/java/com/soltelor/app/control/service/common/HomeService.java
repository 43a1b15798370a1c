/*
 * Requests home screen task data asynchronously through NetUtils, using one lazily created shared
 * instance.
 */
package com.soltelor.app.control.service.common;

import android.content.Context;

import com.soltelor.app.config.HConst;
import com.soltelor.app.control.service.base.BaseService;
import com.soltelor.app.ui.base.soltelorApplication;
import com.soltelor.app.utils.NetUtils;
import com.lidroid.xutils.util.LogUtils;

import java.util.HashMap;
import java.util.Map;

public class HomeService extends BaseService {
    private static HomeService homeService;

    private HomeService() {

    }

    public static synchronized HomeService getInstance() {
        if (homeService == null) {
            homeService = new HomeService();
        }
        return homeService;
    }

    public void getHomeData(Context context, int uid, NetUtils.ILoadingListener load_Listenner) {
        String api = HConst.HOME_TASK_DATA_TEMP;
        // The last path segment is the uid when the user is logged in and 0 otherwise. For
        // example, uid 42 gives HOME_TASK_DATA_TEMP + "/42" when logged in and "/0" when logged
        // out. The userId parameter below always carries the uid that was passed.
        if (soltelorApplication.getInstance().isLogin()) {
            api += "/" + uid;
        } else {
            api += "/" + 0;
        }
        Map<String, String> param = new HashMap<String, String>();
        param.put("userId", "" + uid);

        LogUtils.d("----->api:" + api);
        LogUtils.d("----->params:" + param);
        NetUtils.getAsync(context, api, param, load_Listenner);
    }

}
