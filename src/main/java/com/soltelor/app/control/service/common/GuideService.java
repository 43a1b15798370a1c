/*
 * Shows onboarding overlays: a "more" window, a join-group dialog, the home page guide, a group
 * task guide and a group newcomer dialog. Through BaseService, the "already shown" flags live in
 * the shared preference cache under SoltelorCacheKey entries. Several methods post their work to
 * the root view, so each window or dialog is created on the main thread in a later pass of its
 * message queue.
 */
package com.soltelor.app.control.service.common;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import com.soltelor.app.R;
import com.soltelor.app.config.SoltelorCacheKey;
import com.soltelor.app.control.activity.guide.GroupNewComerGuideDialog;
import com.soltelor.app.control.activity.guide.GroupTaskOperationGuide;
import com.soltelor.app.control.activity.guide.HomePageGuide;
import com.soltelor.app.control.activity.guide.JoinGroupGuideDialog;
import com.soltelor.app.control.activity.guide.MoreWindow;
import com.soltelor.app.control.service.base.BaseService;
import com.soltelor.app.ui.base.soltelorApplication;

public class GuideService extends BaseService {
    private static GuideService service;

    private GuideService() {

    }

    public static synchronized GuideService getIntance() {
        if (service == null) {
            service = new GuideService();
        }
        return service;
    }

    /**
     * Only one MoreWindow is kept. A showing one is dismissed before a new one replaces it, so
     * repeated calls do not stack windows.
     */
    MoreWindow mMoreWindow;

    public void guideMoreWindow(final Activity ctx, final View rootView) {
        if (ctx != null && rootView != null) {
            rootView.post(new Runnable() {
                @Override
                public void run() {
                    if (mMoreWindow != null && mMoreWindow.isShowing()) {
                        mMoreWindow.dismiss();
                    }
                    mMoreWindow = new MoreWindow(ctx, rootView);
                    mMoreWindow.init();
                    mMoreWindow.showMoreWindow(ctx, rootView, 100);
                }
            });
        }
    }


    public void guideJoinGroup(final Context context, View rootview) {
        if (context != null && rootview != null) {
            Boolean isGuideJoin = getChacheDataFromSharePreference(context, SoltelorCacheKey.CACHE_JOIN_GROUP_GUIDE, Boolean.class);
            // The dialog is shown only when the cached flag is false and the user has no group,
            // meaning a gid of 0 or less. A missing key reads as false.
            if ((isGuideJoin == null || !isGuideJoin) && soltelorApplication.getInstance().getGid() <= 0) {
                rootview.post(new Runnable() {
                    @Override
                    public void run() {
                        JoinGroupGuideDialog dialog = new JoinGroupGuideDialog(context, R.style.GuideDialog);
                        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                // The flag is written only when the dialog is dismissed, so the
                                // guide keeps appearing on later calls until the user closes it
                                // once.
                                setChacheDataToSharePreference(context, SoltelorCacheKey.CACHE_JOIN_GROUP_GUIDE, Boolean.class, true);
                            }
                        });
                        dialog.show();
                    }
                });
            }

        }
    }

    public void showHomePageGiude(Context context, View rootview) {
        // 首页引导只出现一次：是否已显示的标志由调用方 MainActivity 保存
        if (context != null && rootview != null) {
            HomePageGuide.launch(context, rootview);
        }
    }

    public void guideGroupTaskOperation(Context context) {
        if (context instanceof Activity) {
            // A missing key reads as false, so the unboxing below gets a non-null value. The flag
            // is written right after launching, so this guide appears at most once. A context that
            // is not an Activity makes the method do nothing.
            Boolean isShow = getChacheDataFromSharePreference(context, SoltelorCacheKey.CACHE_JOIN_GROUP_TASK_GUIDE, Boolean.class);
            if (!isShow) {
                GroupTaskOperationGuide.launch(context);
                setChacheDataToSharePreference(context, SoltelorCacheKey.CACHE_JOIN_GROUP_TASK_GUIDE, Boolean.class, true);
            }
        }
    }

    public void guideGroupNewCommer(final Activity context, View rootview) {
        // No cache flag is checked here, so the newcomer dialog is posted on every call that has a
        // root view.
        if (rootview != null) {
            rootview.post(new Runnable() {
                @Override
                public void run() {
                    GroupNewComerGuideDialog.launch(context);
                }
            });
        }
    }
}
