/*
 * Wraps account-related server calls behind a lazily created, synchronized singleton. Each request
 * method turns its arguments into string parameters (a Map or RequestParams), logs the endpoint
 * and parameters, and hands them to NetUtils with the caller's listener, which receives the
 * outcome. Group changes write straight to the account cached in the application object and
 * broadcast only when the value actually differs. Profile updates are checked locally first and
 * stop early, with the listener finished, on any missing field. Switching accounts only clears the
 * cached UserSolution data.
 */
package com.soltelor.app.control.service.user;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.Toast;

import com.soltelor.app.config.HConst;
import com.soltelor.app.control.service.base.BaseService;
import com.soltelor.app.control.service.common.BroadcastService;
import com.soltelor.app.model.data.weightlossscheme.UserSolution;
import com.soltelor.app.model.db.table.UserBase;
import com.soltelor.app.ui.base.soltelorApplication;
import com.soltelor.app.ui3.ActivityLoginSelect;
import com.soltelor.app.utils.NetUtils;
import com.lidroid.xutils.util.LogUtils;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.HashMap;
import java.util.Map;

public class UserService extends BaseService {
    private static UserService userService;

    private UserService() {
    }

    public static synchronized UserService getInstance() {
        if (userService == null) {
            userService = new UserService();
        }
        return userService;
    }

    public void updataUserGroup(Context context, int gid) {
        if (context == null) {
            return;
        }

        // Non-positive ids are ignored, so the stored group is never reset to zero or below.
        if (gid > 0) {
            UserBase userBase = soltelorApplication.getInstance().getAccountBean();
            // Compared before overwriting so the broadcast fires only on a real change: stored gid
            // 3 with gid 3 saves again but sends nothing, while 3 with 5 saves and broadcasts.
            boolean gChanged = userBase.gid != gid;
            userBase.gid = gid;
            soltelorApplication.getInstance().updateUser(userBase);
            if (gChanged)
                BroadcastService.getInstance().broad_change_group(context);
        }
    }

    /**
     * 更新个人信息
     */
    public void updateUserInfo(final Context context, final String iconPath, String nickName, String loseWeighDec,
                               int gender, String birthday, int height, final NetUtils.ILoadingListener loadingListener) {
        if (context == null) {
            return;
        }

        // Each early exit below calls onLoadingFinish, so a caller showing a progress state can
        // always clear it, whether the request is sent or not.
        if (!soltelorApplication.getInstance().isLogin()) {
            ActivityLoginSelect.Launch(context);
            if (loadingListener != null) {
                loadingListener.onLoadingFinish();
            }
            return;
        }

        // The checks run in a fixed order (login, picture path, nickname, declaration, birthday),
        // and only the first failing one is reported by a toast; gender and height are not
        // checked.
        if (TextUtils.isEmpty(iconPath)) {
            Toast.makeText(context, "头像不能为空", Toast.LENGTH_SHORT).show();
            if (loadingListener != null) {
                loadingListener.onLoadingFinish();
            }
            return;
        }

        if (TextUtils.isEmpty(nickName)) {
            Toast.makeText(context, "昵称不能为空", Toast.LENGTH_SHORT).show();
            if (loadingListener != null) {
                loadingListener.onLoadingFinish();
            }
            return;
        }

        if (TextUtils.isEmpty(loseWeighDec)) {
            Toast.makeText(context, "减肥宣言不能为空", Toast.LENGTH_SHORT).show();
            if (loadingListener != null) {
                loadingListener.onLoadingFinish();
            }
            return;
        }

        if (TextUtils.isEmpty(birthday)) {
            Toast.makeText(context, "生日不能为空", Toast.LENGTH_SHORT).show();
            if (loadingListener != null) {
                loadingListener.onLoadingFinish();
            }
            return;
        }

        RequestParams params = new RequestParams();
        params.add("uid", "" + soltelorApplication.getInstance().getUid());
        params.add("nickname", "" + nickName);
        params.add("birthday", "" + birthday);
        params.add("gender", "" + gender);
        params.add("info", "" + loseWeighDec);
        // Area, city and job are always sent as empty strings.
        params.add("area", "");
        params.add("height", "" + height);
        params.add("city", "");
        params.add("job", "");
        File iconFile = new File(iconPath);
        // The picture is attached as multipart file data only when the path exists on disk;
        // otherwise the profile fields are posted without it.
        if (iconFile.exists()) {
            try {
                params.put("filedata", iconFile);
            } catch (FileNotFoundException e) {
            }
        }

        LogUtils.d("----->api:" + HConst.UPDATE_USER_INFO);
        LogUtils.d("--->params：" + params);
        NetUtils.post(context, HConst.UPDATE_USER_INFO, params, loadingListener);
    }

    /**
     * Does nothing beyond clearing the cached UserSolution for this context.
     */
    public void changeUserCount(Context context) {
        clearUserSolution(context);
    }


    private void clearUserSolution(Context context) {
        UserSolution.clearCache(context);
    }

    public void getUserInfo(Context context, int uid, int suid,
                            NetUtils.ILoadingListener loadingListener) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("userId", "" + uid);
        params.put("suid", "" + suid);

        // uid and suid go into the query string, and the map repeats them, with uid under the key
        // "userId".
        String api = HConst.GET_USER_BASIC_INFO + "?uid=" + uid
                + "&suid=" + suid;
        LogUtils.d("-----> api:" + api);
        LogUtils.d("----->param:" + params.toString());
        NetUtils.getAsync(context, api, params, loadingListener);
    }

    public void uploadAdress(Context context, int userId, String city,
                             NetUtils.ILoadingListener loadingListener) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("userId", "" + userId);
        params.put("city", city);
        // The city is appended to the query string percent-encoded, and is also placed in the
        // params map.
        String url = HConst.UPDATE_USER_CITY + "?userId=" + userId + "&city=" + Uri.encode(city);
        LogUtils.d("-----> api:" + url);
        LogUtils.d("----->param:" + params);
        NetUtils.getAsync(context, url, params, loadingListener);

    }

    /**
     * 获取当前体重的第天
     */
    public void getWeightDay(Context context, int userId,
                             NetUtils.ILoadingListener loadingListener) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("userId", "" + userId);

        // As in the other GET calls, userId is sent both in the query string and in the parameter
        // map.
        String api = HConst.GET_WEIGHT_DAY + "?userId=" + userId;
        LogUtils.d("-----> api:" + api);
        LogUtils.d("----->param:" + params);
        NetUtils.getAsync(context, api, params, loadingListener);

    }
}
