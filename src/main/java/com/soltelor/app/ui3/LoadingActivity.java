/*
 * Runs at app launch as the splash screen. It first moves login details from an older stored
 * config into the current account when the stored preference version is low enough, then records
 * the current version. It shows either a saved downloaded splash image or a bundled one, fades the
 * screen in, and when the fade ends opens either the main screen or the guide and finishes itself.
 */
package com.soltelor.app.ui3;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.soltelor.app.R;
import com.soltelor.app.config.LaunchConfig;
import com.soltelor.app.model.cfg.ConfigSolteLorSystem;
import com.soltelor.app.model.cfg.InitAppManager;
import com.soltelor.app.model.db.table.UserBase;
import com.soltelor.app.ui.base.soltelorApplication;
import com.soltelor.app.ui3.dietquestionnaire.datacollection.CustomizedSolutionsGuideActivity;
import com.soltelor.app.utils.ImageLoaderUtils;
import com.soltelor.app.utils.SharedPreferencesUtils;
import com.soltelor.app.utils.SharedUtil;
import com.soltelor.app.utils.SystemUtils;
import com.lidroid.xutils.util.LogUtils;

/**
 * @Description: 启动加载画面
 */
public class LoadingActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs only while the stored version is below 34; once a version of 34 or more has been
        // saved below, this block is skipped.
        if (SharedUtil.getSharedPreferenceVersion(this) < 34) {
            ConfigSolteLorSystem cfg = InitAppManager.getInstance(this).getSolteLorSysConfig();
            if (cfg != null && cfg.isLogin()) {
                int uid = cfg.getUidIntValue();
                // The uid, token and login name are copied from the old config into the current
                // account and saved through updateUser.
                UserBase user = soltelorApplication.getInstance().getAccountBean();
                user.uid = uid;
                user.token = cfg.getToken();
                user.nickname = cfg.getmUserAccount();//登录名
                soltelorApplication.getInstance().updateUser(user);
                LogUtils.d("update uid:" + uid + " nickname:" + user.nickname);
            }
        }

        // This is saved on every launch, so the next launch compares against this build's version.
        int currentVersion = SystemUtils.getVersionCode(this);//获取程序当前版本号
        SharedUtil.setSharedPreferenceVersion(this, currentVersion);//保存当前版本
        View view = View.inflate(this, R.layout.activity_loading, null);
        ImageView ivLoadingFlash = (ImageView) view.findViewById(R.id.activity_loading_img);
        // The saved image is used only when "loading_img_ver" is nonzero and a saved bitmap
        // exists; otherwise a bundled image is shown.
        if (((Integer)SharedPreferencesUtils.getParam(this, "loading_img_ver", 0)) != 0
                && HomeFragment.getSavedFlashPic(this) != null) {
            LogUtils.d("------>net");
            ivLoadingFlash.setImageBitmap(HomeFragment.getSavedFlashPic(this));

        } else {
            LogUtils.d("----->local");
            // Publish-channel builds show an image from assets; other builds show a drawable named
            // by the string passed here.
            if (LaunchConfig.IS_PUBLISH_CHANNEL){
                ImageLoaderUtils.displayImage(ImageLoaderUtils.FilePrefix.ASSETS, "ic_pulish_channel.png", ivLoadingFlash, soltelorApplication.loadingOptionsPublishChinal);
            }else{
                ImageLoaderUtils.displayImage(ImageLoaderUtils.FilePrefix.DRAWABLE, "2130838369", ivLoadingFlash, soltelorApplication.loadingOptions);
            }
        }
        setContentView(view);
        // 渐变展示启动屏
        Animation aa = AnimationUtils.loadAnimation(this, R.anim.alpha);
        view.startAnimation(aa);
        aa.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                //判断是否是第一次启动程序
                if (SharedPreferencesUtils.isFirstBoot(LoadingActivity.this)) {
                    if (soltelorApplication.getInstance().isLogin()) {
                        MainActivity.LaunchSelf(LoadingActivity.this);
                    } else {
                        CustomizedSolutionsGuideActivity.lunch(LoadingActivity.this, new Bundle());
                    }
                } else {
                    MainActivity.LaunchSelf(LoadingActivity.this);
                }
                // The activity finishes so that Back does not return to the splash screen.
                finish();
            }
        });
    }
}
