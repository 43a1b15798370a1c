/*
 * Requests a user's bean count from the server through a lazily created, synchronized singleton:
 * the user id goes into a string parameter map, which is logged with the endpoint and passed to
 * NetUtils.getAsync together with the caller's listener, which receives the outcome.
 */
package com.soltelor.app.control.service.thinbean;

import android.content.Context;

import com.soltelor.app.config.HConst;
import com.soltelor.app.control.service.base.BaseService;
import com.soltelor.app.utils.NetUtils;
import com.lidroid.xutils.util.LogUtils;

import java.util.HashMap;
import java.util.Map;

public class ThinBeanService extends BaseService {

    private static ThinBeanService thinBeanService;

    private ThinBeanService() {
    }

    /**
     * Synchronized, so concurrent first calls still create exactly one instance.
     */
    public static synchronized ThinBeanService getInstance() {
        if (thinBeanService == null) {
            thinBeanService = new ThinBeanService();
        }
        return thinBeanService;
    }

    public void getUserThinBean(Context context, int userId, NetUtils.ILoadingListener listener) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("userId", "" + userId);

        LogUtils.d("----->api:" + HConst.USER_THIN_BEAN_NUMBER);
        LogUtils.d("----->param:" + params.toString());

        NetUtils.getAsync(context, HConst.USER_THIN_BEAN_NUMBER, params, listener);
    }

}
