/*
 * Lets a user who has just joined a group post an introduction, with an optional camera photo, and
 * then closes itself. The form shows the account's nickname, age, height and latest stored weight.
 * On submit, empty text is replaced by a default greeting. If a photo was taken, it is shrunk when
 * larger than HConst.MAX_SIZE and uploaded to the OSS WEIBO directory, and the returned path is
 * then published with the text through DynamicService. photoUri is set before the camera starts
 * and read back in onActivityResult under request code 3, which is what fills photoPath.
 */
package com.soltelor.app.control.activity.guide;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.soltelor.app.R;
import com.soltelor.app.config.HConst;
import com.soltelor.app.control.service.dynamic.DynamicService;
import com.soltelor.app.model.db.table.DbHelper;
import com.soltelor.app.model.db.table.UserBase;
import com.soltelor.app.model.protocol.oss.OssDir;
import com.soltelor.app.ui.base.BaseActivity;
import com.soltelor.app.ui.base.soltelorApplication;
import com.soltelor.app.ui3.ActivityLoginSelect;
import com.soltelor.app.utils.BitmapUtil;
import com.soltelor.app.utils.DateFormatUtil;
import com.soltelor.app.utils.ImageLoaderUtils;
import com.soltelor.app.utils.NetUtils;
import com.soltelor.app.utils.OssFileUploadUtils;
import com.soltelor.app.utils.SystemUtils;
import com.lidroid.xutils.util.LogUtils;

import java.io.File;

import org.json.JSONObject;

public class GroupNewComerGuideDialog extends BaseActivity implements View.OnClickListener {

    private Activity context;
    private TextView tv_notice;
    private ImageView iv_photo;
    private ImageView iv_delete;
    private TextView tv_takePhoto;
    private ImageView iv_close;
    private EditText et_cotent;
    private TextView tv_nickname;
    private TextView tv_age;
    private TextView tv_height;
    private TextView tv_weight;
    private Uri photoUri;//图片uri
    private String photoPath;//图片地址
    private Button bt_submit;
    /**
     * The Activity is built on the main thread, so this handler posts to it; the upload callbacks
     * use post() to run dialog, toast and publish calls there, and handleMessage adds nothing to
     * the default.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };


    /**
     * Without a login it hands off to ActivityLoginSelect.Launch and never opens this screen;
     * FLAG_ACTIVITY_SINGLE_TOP avoids stacking a second copy when this screen is already on top.
     */
    public synchronized static void launch(Activity ctx) {
        if (!soltelorApplication.getInstance().isLogin()){
            ActivityLoginSelect.Launch(ctx);
        }else {
            Intent intent = new Intent(ctx, GroupNewComerGuideDialog.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            ctx.startActivity(intent);
            ctx.overridePendingTransition(R.anim.menu_bottombar_in, R.anim.menu_bottombar_out);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The photo action and the upload callbacks use this reference, which points at this
        // instance.
        context = this;
        setContentView(R.layout.guide_group_newcommer);
        initView();
    }


    private void initView() {
        tv_notice = (TextView) findViewById(R.id.tv_notice);
        iv_photo = (ImageView) findViewById(R.id.iv_photo);
        iv_delete = (ImageView) findViewById(R.id.iv_delete);
        tv_takePhoto = (TextView) findViewById(R.id.tv_camera);
        iv_close = (ImageView) findViewById(R.id.iv_back);
        et_cotent = (EditText) findViewById(R.id.et_dynamic);
        tv_nickname = (TextView) findViewById(R.id.tv_nickname);
        tv_age = (TextView) findViewById(R.id.tv_age);
        tv_height = (TextView) findViewById(R.id.tv_height);
        tv_weight = (TextView) findViewById(R.id.tv_weight);
        bt_submit = (Button) findViewById(R.id.bt_submit_btn);

        // The account bean is dereferenced without a null check, so launch's login test is what
        // guarantees one exists here.
        UserBase userBase = soltelorApplication.getInstance().getAccountBean();
        tv_notice.setText("你已成功加入" + soltelorApplication.getInstance().getGroupName());
        tv_nickname.setText(userBase.getNickname() + "");
        tv_age.setText(DateFormatUtil.getAgeByBirthday(DateFormatUtil.getDate(userBase.getmBirthday())) + "岁");
        tv_height.setText(userBase.getHeight() + "cm");
        // If the database read throws, the weight stays 0 and the label reads "0.0kg", since float
        // concatenation always prints a decimal.
        float currWeight = 0;
        try {
            currWeight = DbHelper.getInstance().getCurrentWeight();
        } catch (Exception e) {
        }
        tv_weight.setText(currWeight + "kg");

        tv_takePhoto.setOnClickListener(this);
        bt_submit.setOnClickListener(this);
        iv_delete.setOnClickListener(this);
        iv_close.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                this.overridePendingTransition(R.anim.menu_bottombar_in, R.anim.menu_bottombar_out);
                break;
            case R.id.iv_delete:
                // Clearing photoPath is what makes the next submit post text only; photoUri is
                // left as is and is replaced on the next capture.
                tv_takePhoto.setVisibility(View.VISIBLE);
                iv_photo.setImageDrawable(null);
                photoPath = null;
                break;
            case R.id.tv_camera:
                // The capture target is "<current millis>.png" in the external storage root;
                // request code 3 must match the case in onActivityResult that turns this URI into
                // photoPath.
                photoUri = Uri.fromFile(new File(Environment.getExternalStorageDirectory(), System.currentTimeMillis() + ".png"));
                SystemUtils.doTakePhotoAction(context, photoUri, 3);
                break;

            case R.id.bt_submit_btn:
                uploadDaynamic();
                break;
        }
    }


    /**
     * 上传动态信息
     *
     */
    private String content = "";
    private void uploadDaynamic() {
        if (TextUtils.isEmpty(et_cotent.getText())) {
            String nickName = soltelorApplication.getInstance().getAccountBean().getNickname();
            // An empty box still posts: the nickname goes into a fixed newcomer greeting.
            content = "[新人报道] 我叫" + nickName + "，刚加入小组，很高兴认识大家。";
        } else {
            content = et_cotent.getText().toString();
        }
        if (TextUtils.isEmpty(photoPath)) {
            // No photo means an empty OSS path is passed, so only the text is published.
            uploadData("", content);
        } else {
            //判断上传图片是否满足大小限制
            if (HConst.MAX_SIZE < BitmapUtil.getBitmapSize(photoPath)) {
                photoPath = BitmapUtil.zoomImageOriginal(photoPath, HConst.MAX_SIZE);
                LogUtils.d("---->img is big:" + photoPath);
            }
            // 上传
            OssFileUploadUtils.doUploadeFile(context, photoPath, new OssFileUploadUtils.UploadListener() {
                @Override
                public void uploadStart() {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            showLoadingDialog();
                        }
                    });
                }

                @Override
                public void upLoadSuccess(final String upfilePath) {
                    // An empty returned path counts as a failed upload: the same toast as
                    // upLoadFailure is shown and the loading dialog closes.
                    if (TextUtils.isEmpty(upfilePath)) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(context, "图片上传失败", Toast.LENGTH_SHORT).show();
                                dismissLoadingDialog();
                            }
                        });
                    } else {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                // The loading dialog opened in uploadStart stays up here;
                                // uploadData's onLoadingFinish is what dismisses it.
                                uploadData("" + upfilePath, content);
                            }
                        });
                    }
                }

                @Override
                public void upLoadFailure() {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            dismissLoadingDialog();
                            Toast.makeText(context, "图片上传失败", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }, OssDir.WEIBO.getDirName(), true);
        }
    }


    //上传数据
    public void uploadData(String ossFilePath, String content) {
        // The screen closes only when onLoadingSuccess receives status 200; other statuses,
        // failures and no network leave it open with no message, and onLoadingFinish hides the
        // loading dialog in each reported case.
        DynamicService.getInstance().publishDaynamicWithNewCommer(context, soltelorApplication.getInstance().getUid(), ossFilePath, content + "", new NetUtils.ILoadingListener() {
            @Override
            public void onLoadingNoNetWork() {
            }

            @Override
            public void onLoadingStart() {
                showLoadingDialog();
            }

            @Override
            public void onLoadingSuccess(int statusCode, JSONObject response) {
                if (statusCode == 200) {
                    LogUtils.d("----->result:" + response);
                    finish();
                    GroupNewComerGuideDialog.this.overridePendingTransition(R.anim.popup_enter, R.anim.popup_exit);
                }
            }

            @Override
            public void onLoadingFailure(int statusCode, Throwable e, JSONObject errorResponse) {
            }

            @Override
            public void onLoadingFinish() {
                dismissLoadingDialog();
            }
        });

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // For request 3 with a result, a non-empty photo path shows the image, hides the camera
        // prompt and breaks out to reach super; a null URI or empty path returns early and skips
        // super.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 3://拍照
                    if (photoUri != null) {
                        photoPath = photoUri.getPath();
                        if (!TextUtils.isEmpty(photoPath)) {
                            ImageLoaderUtils.displayImage(ImageLoaderUtils.FilePrefix.FILE, photoPath, iv_photo);
                            tv_takePhoto.setVisibility(View.GONE);
                            break;
                        }
                    }
                    return;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes with the same animation as the close icon and returns true, so the default
        // back handling does not also run.
        if (keyCode == event.KEYCODE_BACK) {
            finish();
            this.overridePendingTransition(R.anim.menu_bottombar_in, R.anim.menu_bottombar_out);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


}
