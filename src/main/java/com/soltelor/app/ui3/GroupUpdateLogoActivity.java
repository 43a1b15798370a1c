/*
 * Lets the user pick a group logo and hands the choice back to the activity that started it. Three
 * grids each show twelve preset remote images, and tapping one returns its URL at once. The
 * picture row instead opens the album with request code 4, crops the chosen file with request code
 * 5, and returns the cropped result the same way. Every path ends with RESULT_OK, the value under
 * the extra "data", and finish(), so the caller of launchForResult reads one key for both kinds of
 * choice.
 */
package com.soltelor.app.ui3;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.droid4you.util.cropimage.CropImage;
import com.soltelor.app.R;
import com.soltelor.app.ui.base.BaseActivity;
import com.soltelor.app.ui.base.soltelorApplication;
import com.soltelor.app.ui3.view.FlowLayout;
import com.soltelor.app.ui3.view.mypicview.RoundedImageView;
import com.soltelor.app.utils.DensityUtil;
import com.soltelor.app.utils.SystemUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;

/**
 * @Description: 修改群LOGO
 */
public class GroupUpdateLogoActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Set to the album URI just before the crop screen is launched for it.
     */
    private Uri mUri = null;

    /**
     * Created on the first launch and then kept for every later launch; putExtras adds the given
     * extras to any already on it.
     */
    public static Intent intent;

    /**
     * These views are filled by ViewUtils.inject in onCreate from the matching layout ids, so they
     * stay null until that call.
     */
    @ViewInject(R.id.ivBack)
    private ImageView iv_back;
    @ViewInject(R.id.ll_picLayout)
    private LinearLayout llpicLayout;
    @ViewInject(R.id.fl_encouragement)
    private FlowLayout fl_encouragement;//励志
    @ViewInject(R.id.fl_Weightloss)
    private FlowLayout fl_Weightloss;//减肥运动
    @ViewInject(R.id.fl_other)
    private FlowLayout fl_other;  //其它

    /**
     * Preset logos for the first grid; each entry becomes one tile, and its string is returned
     * unchanged as the result when that tile is tapped.
     */
    private String[] imgNetUriArr1 = {
            "http://static.logohost.example/group/logo/lizhi_1.png",
            "http://static.logohost.example/group/logo/lizhi_2.png",
            "http://static.logohost.example/group/logo/lizhi_3.png",
            "http://static.logohost.example/group/logo/lizhi_4.png",
            "http://static.logohost.example/group/logo/lizhi_5.png",
            "http://static.logohost.example/group/logo/lizhi_6.png",
            "http://static.logohost.example/group/logo/lizhi_7.png",
            "http://static.logohost.example/group/logo/lizhi_8.png",
            "http://static.logohost.example/group/logo/lizhi_9.png",
            "http://static.logohost.example/group/logo/lizhi_10.png",
            "http://static.logohost.example/group/logo/lizhi_11.png",
            "http://static.logohost.example/group/logo/lizhi_12.png"
    };

    /**
     * Preset logos for the second grid, used the same way as the first array.
     */
    private String[] imgNetUriArr2 = {
            "http://static.logohost.example/group/logo/yundong_1.png",
            "http://static.logohost.example/group/logo/yundong_2.png",
            "http://static.logohost.example/group/logo/yundong_3.png",
            "http://static.logohost.example/group/logo/yundong_4.png",
            "http://static.logohost.example/group/logo/yundong_5.png",
            "http://static.logohost.example/group/logo/yundong_6.png",
            "http://static.logohost.example/group/logo/yundong_7.png",
            "http://static.logohost.example/group/logo/yundong_8.png",
            "http://static.logohost.example/group/logo/yundong_9.png",
            "http://static.logohost.example/group/logo/yundong_10.png",
            "http://static.logohost.example/group/logo/yundong_11.png",
            "http://static.logohost.example/group/logo/yundong_12.png"
    };

    /**
     * Preset logos for the third grid, used the same way as the first array.
     */
    private String[] imgNetUriArr3 = {
            "http://static.logohost.example/group/logo/qita_1.png",
            "http://static.logohost.example/group/logo/qita_2.png",
            "http://static.logohost.example/group/logo/qita_3.png",
            "http://static.logohost.example/group/logo/qita_4.png",
            "http://static.logohost.example/group/logo/qita_5.png",
            "http://static.logohost.example/group/logo/qita_6.png",
            "http://static.logohost.example/group/logo/qita_7.png",
            "http://static.logohost.example/group/logo/qita_8.png",
            "http://static.logohost.example/group/logo/qita_9.png",
            "http://static.logohost.example/group/logo/qita_10.png",
            "http://static.logohost.example/group/logo/qita_11.png",
            "http://static.logohost.example/group/logo/qita_12.png"
    };

    /**
     * The act check comes after the intent is created, so a null act still leaves the shared
     * intent in place before the exception is thrown.
     */
    public static void launchForResult(Activity act, Bundle bundle) {
        if (intent == null) {
            intent = new Intent();
        }
        if (act == null) {
            throw new RuntimeException("非法参数异常");
        }
        intent.setClass(act, GroupUpdateLogoActivity.class);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        // The caller gets the chosen logo in onActivityResult under request code 101.
        act.startActivityForResult(intent, 101);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_activity_group_updatelogo);
        // Injection must follow setContentView, because it looks up the annotated ids in the
        // inflated layout, and initView dereferences those fields straight away.
        ViewUtils.inject(this);
        initView();
    }

    private void initView() {
        iv_back.setOnClickListener(this);
        llpicLayout.setOnClickListener(this);
        //励志
        fl_encouragement.removeAllViews();
        // One 88 dp square LayoutParams object, converted to pixels by DensityUtil, is shared by
        // every tile in all three grids.
        FlowLayout.LayoutParams params = new FlowLayout.LayoutParams(DensityUtil.dip2px(this, 88), DensityUtil.dip2px(this, 88));

        for (int i = 0; i < imgNetUriArr1.length; i++) {
            RoundedImageView roundImg = (RoundedImageView) View.inflate(GroupUpdateLogoActivity.this, R.layout.item_group_logo, null);
            roundImg.setScaleType(ImageView.ScaleType.FIT_CENTER);
            // The margins are 5 dp on each side and the same on every pass; since params is
            // shared, each tile points at this one object.
            params.setMargins(DensityUtil.dip2px(this, 5), DensityUtil.dip2px(this, 5), DensityUtil.dip2px(this, 5), DensityUtil.dip2px(this, 5));
            roundImg.setLayoutParams(params);
            // The image loads asynchronously into the tile with the application's shared default
            // options.
            ImageLoader.getInstance().displayImage(imgNetUriArr1[i], roundImg, soltelorApplication.userDefaultOptions);
            // A final local copy lets the anonymous listener capture this tile's own entry, so
            // tapping tile i returns element i of the array.
            final String url = imgNetUriArr1[i];
            roundImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    // The intent names GroupCreateActivity, but setResult delivers it to whichever
                    // activity started this one; only the "data" extra carries the choice.
                    Intent result = new Intent(GroupUpdateLogoActivity.this, GroupCreateActivity.class);
                    result.putExtra("data", url);
                    GroupUpdateLogoActivity.this.setResult(Activity.RESULT_OK, result);
                    GroupUpdateLogoActivity.this.finish();
                }
            });
            fl_encouragement.addView(roundImg);
        }
        //减肥运动
        fl_Weightloss.removeAllViews();

        for (int i = 0; i < imgNetUriArr2.length; i++) {
            RoundedImageView roundImg = (RoundedImageView) View.inflate(GroupUpdateLogoActivity.this, R.layout.item_group_logo, null);
            roundImg.setScaleType(ImageView.ScaleType.FIT_CENTER);
            params.setMargins(DensityUtil.dip2px(this, 5), DensityUtil.dip2px(this, 5), DensityUtil.dip2px(this, 5), DensityUtil.dip2px(this, 5));
            roundImg.setLayoutParams(params);
            ImageLoader.getInstance().displayImage(imgNetUriArr2[i], roundImg, soltelorApplication.userDefaultOptions);
            final String url = imgNetUriArr2[i];
            roundImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    Intent result = new Intent(GroupUpdateLogoActivity.this, GroupCreateActivity.class);
                    result.putExtra("data", url);
                    GroupUpdateLogoActivity.this.setResult(Activity.RESULT_OK, result);
                    GroupUpdateLogoActivity.this.finish();
                }
            });
            fl_Weightloss.addView(roundImg);
        }
        //其它
        fl_other.removeAllViews();
        for (int i = 0; i < imgNetUriArr3.length; i++) {
            RoundedImageView roundImg = (RoundedImageView) View.inflate(GroupUpdateLogoActivity.this, R.layout.item_group_logo, null);
            roundImg.setScaleType(ImageView.ScaleType.FIT_CENTER);
            params.setMargins(DensityUtil.dip2px(this, 5), DensityUtil.dip2px(this, 5), DensityUtil.dip2px(this, 5), DensityUtil.dip2px(this, 5));
            roundImg.setLayoutParams(params);
            ImageLoader.getInstance().displayImage(imgNetUriArr3[i], roundImg, soltelorApplication.userDefaultOptions);
            final String url = imgNetUriArr3[i];
            roundImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    Intent result = new Intent(GroupUpdateLogoActivity.this, GroupCreateActivity.class);
                    result.putExtra("data", url);
                    GroupUpdateLogoActivity.this.setResult(Activity.RESULT_OK, result);
                    GroupUpdateLogoActivity.this.finish();
                }
            });
            fl_other.addView(roundImg);

        }
    }

    @Override
    public void onClick(View v) {
        // Only the back button and the picture row are routed here; each logo tile has its own
        // listener.
        switch (v.getId()) {
            case R.id.ivBack:
                finish();
                break;
            case R.id.ll_picLayout: // 选择本地图片
                // Request code 4 is matched in onActivityResult to start the crop step.
                SystemUtils.lauchAlbum(this, 4);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled pick or crop gives null data, so the method returns early, and
        // super.onActivityResult is not called in that case; resultCode itself is never checked.
        if (null == data) {
            return;
        }
        switch (requestCode) {
            case 4: {
                ContentResolver resolver = getContentResolver();
                Uri uriginalUri = data.getData();
                // The content URI is turned into a file path; if no file exists there, nothing
                // happens and the screen stays open.
                String path = SystemUtils.getImageRealPathFromURI(uriginalUri, resolver);
                File file = new File(path);
                if (file.exists()) {
                    // The crop size is capped at 480: a WIDTH of 1080 gives 480 by 480, and a
                    // WIDTH of 320 gives 320 by 320; request code 5 brings the result back.
                    int size = soltelorApplication.WIDTH;
                    mUri = uriginalUri;
                    CropImage.lauchForResult(this, Math.min(480, size), Math.min(480, size), path, true, 5);
                }
                break;
            }
            case 5: {
                if (data != null) {
                    Bundle extras = data.getExtras();
                    if (extras != null) {
                        // The crop screen's result string is read from "data" and passed on under
                        // the same key, so the caller handles it like a preset URL.
                        String mPhotoPath = extras.getString("data");
                        Intent result = new Intent(this, GroupCreateActivity.class);
                        result.putExtra("data", mPhotoPath);
                        setResult(Activity.RESULT_OK, result);
                        finish();
                    }
                }
                break;
            }
            default:
                break;
        }
        // The parent handler still runs after either branch, unless finish has already been
        // requested.
        super.onActivityResult(requestCode, resultCode, data);
    }
}
