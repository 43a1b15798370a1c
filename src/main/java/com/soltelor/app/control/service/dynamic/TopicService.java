/*
 * Publishes a new topic with optional images. The text fields go into a JSON body, and each image
 * path is compared with HConst.MAX_SIZE and replaced by a resized copy when it is larger, then
 * attached as an upload file. The single shared instance comes from a synchronized, lazily
 * creating getInstance and keeps no state between calls.
 */
package com.soltelor.app.control.service.dynamic;

import android.content.Context;

import com.soltelor.app.config.HConst;
import com.soltelor.app.control.service.base.BaseService;
import com.soltelor.app.ui.base.soltelorApplication;
import com.soltelor.app.utils.BitmapUtil;
import com.soltelor.app.utils.NetUtils;
import com.lidroid.xutils.util.LogUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class TopicService extends BaseService {
    public static TopicService service = null;

    private TopicService() {
    }

    synchronized public static TopicService getInstance() {
        if (service == null) {
            service = new TopicService();
        }
        return service;
    }

    public void publishTopic(Context ctx, int uid, int typeId, String title, String content, List<String> pics, String area, int isChecked, NetUtils.ILoadingListener listener) {
        Map<String, String> p = new HashMap<String, String>();
        // The author id is read from the application's current user. source is always "1", and
        // isShare carries isChecked as text.
        p.put("userId", soltelorApplication.getInstance().getUid() + "");
        p.put("channelId", typeId + "");
        p.put("title", title + "");
        p.put("content", content + "");
        p.put("source", "1");
        p.put("isShare", isChecked + "");
        JSONObject json = new JSONObject(p);
        ArrayList<String> tempPath = new ArrayList<String>();
        // A null list means no attachments. Order is kept, so the i-th input path becomes the i-th
        // upload.
        if (null != pics) {
            for (int i = 0; i < pics.size(); i++) {
                if (HConst.MAX_SIZE < BitmapUtil.getBitmapSize(pics.get(i))) {
                    tempPath.add(BitmapUtil.zoomImage(pics.get(i), HConst.MAX_SIZE));
                } else {
                    tempPath.add(pics.get(i));
                }
            }
        }
        Map<String, File> uploadFiles = new HashMap<String, File>();
        for (int i = 0; i < tempPath.size(); i++) {
            // Files are keyed filedata1, filedata2 and so on, so three images give filedata1 to
            // filedata3 whatever order the HashMap iterates in.
            uploadFiles.put("filedata" + (i + 1), new File(tempPath.get(i)));
        }
        LogUtils.d("----->api:" + HConst.CREATE_TOPIC);
        LogUtils.d("----->pic:" + uploadFiles.size());
        LogUtils.d("----->param:" + json);
        NetUtils.post(ctx, HConst.CREATE_TOPIC, json, uploadFiles, listener);
    }


}
