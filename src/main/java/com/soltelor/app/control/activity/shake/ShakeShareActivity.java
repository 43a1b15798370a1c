/*
 * Presents a share sheet with three platform buttons; tapping one opens the ShareSDK one-key share
 * editor for that platform with the app's text, link and a cached image of the launcher icon.
 * onCreate wires the buttons, then a background thread reads ShareSDK's platform list. UIHandler
 * posts that list back so afterPlatformsGot can tag each button with its Platform on the main
 * thread. onClick reads the tag, so a button tapped before its tag is set only closes the screen.
 * mHandler turns success and failure codes into toasts and, on success, also opens the user's home
 * page.
 */
package com.soltelor.app.control.activity.shake;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.framework.utils.UIHandler;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.soltelor.app.R;
import com.soltelor.app.ui.base.BaseActivity;
import com.soltelor.app.ui.base.soltelorApplication;
import com.soltelor.app.ui3.UserHomePage1Activity;
import com.lidroid.xutils.util.LogUtils;

import java.io.File;
import java.io.FileOutputStream;

public class ShakeShareActivity extends BaseActivity implements View.OnClickListener {
    
    Context mContext = this;
    TextView tvSina;
    TextView tvQqzone;
    TextView tvTencent;
    /**
     * Values of msg.what that mHandler handles.
     */
    private final int SHARE_TO_GROUP_SUCC = 0;
    private final int SHARE_TO_GROUP_FAIL = 1;
    /**
     * Optional title and image path: showShare skips setTitle and setImagePath when they are null,
     * and uses empty text in place of a null title.
     */
    String mTitle;
    String mUrl;
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage( Message msg ) {
            super.handleMessage( msg );
            switch (msg.what) {
                case SHARE_TO_GROUP_SUCC:
                    Toast.makeText(mContext, "分享成功", Toast.LENGTH_SHORT).show();
                    // On success it opens the user's home page, using the uid and nickname held by
                    // the application.
                    UserHomePage1Activity.lauchSelf(mContext, soltelorApplication.getInstance().getUid(), soltelorApplication.getInstance().getAccountBean().nickname, true);
                    break;
                case SHARE_TO_GROUP_FAIL:
                    Toast.makeText(mContext, "分享失败", Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };

    @Override
    protected void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );
        setContentView( R.layout.dialog_recipe_share );

        //设置尺寸
        getWindow().setLayout( ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT );
        findViewById( R.id.btCancel ).setOnClickListener( this );
        tvQqzone = (TextView)findViewById( R.id.tvQqzone );
        tvQqzone.setOnClickListener( this );
        tvTencent = (TextView)findViewById( R.id.tvTencent );
        tvTencent.setOnClickListener( this );
        tvSina = (TextView)findViewById( R.id.tvSina );
        tvSina.setOnClickListener( this );
        
        // The platform list is read off the main thread; UIHandler hands it back through the
        // callback so the view tags are set on the main thread.
        new Thread() {
            public void run() {
                Platform[] platforms = ShareSDK.getPlatformList();
                if(platforms != null) {
                    Message msg = new Message();
                    msg.obj = platforms;
                    UIHandler.sendMessage(msg, new Handler.Callback() {
                        public boolean handleMessage(Message msg) {
                            afterPlatformsGot((Platform[])msg.obj);
                            return false;
                        }
                    });
                }
            }
        }.start();
        
        
    }

    private void afterPlatformsGot(Platform[] platforms) {
        for(Platform platform : platforms) {
            // Matches platform ids 1, 2 and 3 to the three buttons; any other id is ignored, and a
            // button whose id never appears keeps a null tag.
            if(platform.getId() == 1) {
                tvSina.setTag(platform);
                LogUtils.d("set sina tag:" + platform);
            }
            if(platform.getId() == 2) {
                tvTencent.setTag(platform);
            }
            if(platform.getId() == 3) {
                tvQqzone.setTag(platform);
            }
        }
    }

    public void onClick( View v ) {
        switch( v.getId() ) {
            case R.id.tvSina:
            case R.id.tvQqzone:
            case R.id.tvTencent:
            	// The screen closes on every platform tap; a share starts only if the tapped view
            	// already carries its Platform tag.
            	finish();
            	Object plt = v.getTag();
            	if(plt != null) {
            	    String platformName = ((Platform)plt).getName();
            		LogUtils.d( "-------platformName:" + platformName );
            	    showShare( false, platformName, false  );
            	}
            	break;
            case R.id.btCancel:
                finish();
                break;
        }
    }

    private final static String FILE_NAME = "pic_glance_back.jpg";
    /**
     * Static, so its value is shared by all instances; initImagePath sets it to null when the
     * image cannot be prepared.
     */
    public static String TEST_IMAGE;

    /**
     * Writes the launcher icon as a JPEG into ShareSDK's cache directory only when the file is
     * missing; an existing file is reused as it is. Any failure sets TEST_IMAGE to null.
     */
    private void initImagePath() {
        try {
            String cachePath = cn.sharesdk.framework.utils.R.getCachePath( mContext, null);
            TEST_IMAGE = cachePath + FILE_NAME;
            File file = new File( TEST_IMAGE );
            if (!file.exists()) {
                // The empty file exists before compression starts; if writing does not complete,
                // the finally block deletes it so the next call tries again.
                file.createNewFile();
                Bitmap pic = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.ic_launcher );
                FileOutputStream fos = new FileOutputStream(file);
                boolean written = false;
                try {
                    pic.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                    fos.flush();
                    written = true;
                } finally {
                    fos.close();
                    if (!written) {
                        file.delete();
                    }
                }
            }
        } catch(Throwable t) {
            t.printStackTrace();
            TEST_IMAGE = null;
        }
    }

    /**
     * Initializes the SDK and prepares the image first, then builds the share content from the app
     * name and app URL resources.
     */
    private void showShare( boolean silent, String platform, boolean captureView) {
        LogUtils.d( "--->showShare:" + platform );
        ShareSDK.initSDK( mContext );
        initImagePath();
        OnekeyShare oks = new OnekeyShare();

        // 分享时Notification的图标和文字
        oks.setNotification(R.drawable.ic_launcher, mContext.getString( R.string.app_name) );
        // title标题
        if(mTitle != null) {
            LogUtils.d( "----> share mTitle " + mTitle );
            oks.setTitle( mTitle );
        }
        oks.setTitleUrl( mContext.getResources().getString( R.string.app_url ) );
        // text是分享文本
        LogUtils.d( "----> share mUrl title  " + mTitle + " " + mUrl );
        // Example: a title of "A" gives "A", then the app URL, then the fixed suffix; a null title
        // gives only the URL and the suffix.
        oks.setText( (mTitle != null ? mTitle : "") + mContext.getResources().getString( R.string.app_url ) + "分享自爱瘦App");
        if(mUrl != null) {
            oks.setImagePath( mUrl );
        }

        // url
        String wachaturl = mContext.getResources().getString( R.string.app_url );
        oks.setUrl(wachaturl);

        // filePath是本地文件路径
        oks.setFilePath( TEST_IMAGE);

        // comment是对这条分享的评论
        oks.setComment("分享自爱瘦App");

        // site是分享此内容的网站名称
        oks.setSite( mContext.getResources().getString( R.string.app_name ) );

        // siteUrl是分享此内容的网站地址
        String weburl = mContext.getResources().getString( R.string.app_url );
        oks.setSiteUrl( weburl );

        // When platform is null, setPlatform is not called.
        if(platform != null) {
            oks.setPlatform( platform );
        }
        // 是否直接分享（true则直接分享）
        oks.setSilent(false);
        // Opens the share editor on mContext.
        oks.show( mContext);

    }
}
