/*
 * Posts weight records and fetches weight curve data through NetUtils, using one lazily created
 * shared instance. recordWeight sends the uid, weight, content and an optional photo file.
 * getWeightCurve sends a GET request with the uid and ctime.
 */
package com.soltelor.app.control.service.common;

import android.content.Context;

import com.soltelor.app.config.HConst;
import com.soltelor.app.control.service.base.BaseService;
import com.soltelor.app.utils.NetUtils;
import com.lidroid.xutils.util.LogUtils;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.HashMap;
import java.util.Map;

public class WeightService extends BaseService {
    private static WeightService weightService;

    private WeightService() {

    }

    public static synchronized WeightService getInstance() {
        if (weightService == null) {
            weightService = new WeightService();
        }
        return weightService;
    }

    public void recordWeight(Context context, int user_id, String user_photo_path, String record_content, float user_weight, NetUtils.ILoadingListener listenner) {
        RequestParams para = new RequestParams();
        para.add("uid", user_id + "");
        // The weight is sent as the float's text form, for example 62.5f becomes "62.5". A null
        // record_content is sent as "null".
        para.add("weight", "" + user_weight);
        para.add("content", record_content + "");
        File file = new File(user_photo_path);
        // The photo is attached only if a file exists at the path. Otherwise the record is sent
        // without filedata. If put throws FileNotFoundException, the error is ignored and the
        // record is still sent.
        if (file.exists()) {
            try {
                para.put("filedata", file);
            } catch (FileNotFoundException e) {
            }
        }
        LogUtils.d("----->api:" + HConst.SEND_WEIGHT_TREND);
        LogUtils.d("----->param:" + para);
        NetUtils.post(context, HConst.SEND_WEIGHT_TREND, para, listenner);
    }

    public void getWeightCurve(Context context, int uid, String ctime, NetUtils.ILoadingListener loadingListener) {
        Map<String, String> param = new HashMap<String, String>();
        param.put("uid", uid + "");
        // ctime is passed through unchanged, so its format is whatever the caller supplies.
        param.put("ctime", ctime);
        LogUtils.d("----->api:" + HConst.GET_WEIGHT_CURVE);
        LogUtils.d("----->param:" + param.toString());
        NetUtils.getAsync(context, HConst.GET_WEIGHT_CURVE, param, loadingListener);
    }
}
