package com.soltelor.app.control.activity.shake;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.soltelor.app.R;
import com.soltelor.app.ui.base.BaseActivity;
import com.lidroid.xutils.util.LogUtils;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Activity form of DialogShake. It uses the same layout and button rule, and saves a screenshot of
 * its own window once it is first laid out.
 */
public class ShakeDialogActivity extends BaseActivity implements View.OnClickListener {

    private Context mContext = this;
    public int mNumber;
    public TextView tv_shake_content;
    public ImageView dialog_shake_close;
    public Button btn_shake_share, btn_shake_record, btn_shake_record_one;
    /**
     * Static so that lunch can hand the listener to the new instance. It is null when the screen was
     * not started through lunch or was recreated in a new process; close then only finishes.
     */
    public static ShakeListener mShakeListener;
    private String filepath = "";

    public static void lunch(Context from, int number, ShakeListener mShakeListener) {
        Intent intent = new Intent();
        intent.putExtra("number",number);
        ShakeDialogActivity.mShakeListener = mShakeListener;
        intent.setClass(from, ShakeDialogActivity.class);
        from.startActivity(intent);

    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_shake);
        // A missing extra reads as 0, which shows only the single record button.
        mNumber = this.getIntent().getIntExtra("number",0);
        initView();

        this.getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // 窗口对齐方式
        Window window = getWindow();
        window.setGravity(Gravity.CENTER_VERTICAL);// 竖向居中
        // 窗口动画的设置
        window.setWindowAnimations(R.style.anim_menu_bottombar);

        // The returned path is also kept in filepath. Capture happens once, after the window is
        // first laid out, as the decor view has no size yet in onCreate.
        getWindow().getDecorView().post(new Runnable() {
            @Override
            public void run() {
                getCurrentImagePth();
            }
        });
    }


    private void initView() {
        tv_shake_content = (TextView) findViewById(R.id.tv_shake_content);
        dialog_shake_close = (ImageView) findViewById(R.id.dialog_shake_close);
        btn_shake_share = (Button) findViewById(R.id.btn_shake_share);
        btn_shake_record = (Button) findViewById(R.id.btn_shake_record);
        btn_shake_record_one = (Button) findViewById(R.id.btn_shake_record_one);

        if (mNumber == 0) {
            btn_shake_record_one.setVisibility(View.VISIBLE);
            btn_shake_record.setVisibility(View.INVISIBLE);
            btn_shake_share.setVisibility(View.INVISIBLE);
        } else {
            btn_shake_record_one.setVisibility(View.INVISIBLE);
            btn_shake_record.setVisibility(View.VISIBLE);
            btn_shake_share.setVisibility(View.VISIBLE);
        }
        dialog_shake_close.setOnClickListener(this);
        btn_shake_share.setOnClickListener(this);
        btn_shake_record.setOnClickListener(this);
        btn_shake_record_one.setOnClickListener(this);
    }


    public TextView getTv_shake_content() {
        return tv_shake_content;
    }

    public ImageView getDialog_shake_close() {
        return dialog_shake_close;
    }

    public Button getBtn_shake_share() {
        return btn_shake_share;
    }

    public Button getBtn_shake_record() {
        return btn_shake_record;
    }

    public Button getBtn_shake_record_one() {
        return btn_shake_record_one;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_shake_record:
                ShakeRecordActivity.lunch(mContext);
                 break;

            case R.id.btn_shake_record_one:
                ShakeRecordActivity.lunch(mContext);
                break;

            case R.id.dialog_shake_close:
                // Finishes first, then restarts detection on the listener passed to lunch, if any.
                finish();
                if (mShakeListener != null) {
                    mShakeListener.start();
                }
                break;
            default:
                break;
        }

    }

    /**
     * 截取当前窗口并保存为图片，返回文件路径
     */
    public String getCurrentImagePth(){
        WindowManager windowManager = getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        int w = display.getWidth();
        int h = display.getHeight();


        Bitmap Bmp = Bitmap.createBitmap( w, h, Bitmap.Config.ARGB_8888 );
        View decorview = this.getWindow().getDecorView();
        decorview.setDrawingCacheEnabled(true);
        // The image written out is the decor view's drawing cache, which replaces the bitmap
        // created just above.
        Bmp = decorview.getDrawingCache();

        // 存入缓存目录

        String SavePath = cn.sharesdk.framework.utils.R.getCachePath(ShakeDialogActivity.this, null);

        try {
            File path = new File(SavePath);
            //文件
            filepath = SavePath + "ScreenImage.png";
            File file = new File(filepath);
            if (!path.exists()) {
                path.mkdirs();
            }
            if (!file.exists()) {
                file.createNewFile();
            }
            FileOutputStream fos =null;
            // FileOutputStream overwrites any earlier screenshot in the file.
            fos = new FileOutputStream(file);
            if(null != fos)
            {
                // PNG is lossless, so the quality value 90 is ignored.
                Bmp.compress(Bitmap.CompressFormat.PNG, 90, fos);
                fos.flush();
                fos.close();
            }
        } catch (Exception e) {
            // Failures are only logged; filepath is cleared, so a failed save returns no path.
            e.printStackTrace();
            filepath = "";
        }
        decorview.destroyDrawingCache();
        decorview.setDrawingCacheEnabled(false);
        LogUtils.d("----->shake filepath " + filepath);
        return  filepath;
    }


}
