/*
 * Share sheet that sends a title and an optional link to one of three social platforms through
 * ShareSDK's OnekeyShare. onCreate wires the buttons and loads the SDK's platform list on a
 * background thread. A UI-thread callback then tags each button with its Platform. A click
 * dismisses the sheet; if the button has a tag, showShare prepares a cached preview image and
 * opens OnekeyShare for that platform by name.
 */
package com.soltelor.app.ui.dialog;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.framework.utils.UIHandler;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.soltelor.app.R;
import com.soltelor.app.bean.Topic;
import com.soltelor.app.ui.base.soltelorApplication;
import com.soltelor.app.ui3.UserHomePage1Activity;
import com.soltelor.app.ui3.view.BaseDialog;
import com.lidroid.xutils.util.LogUtils;

import java.io.File;
import java.io.FileOutputStream;

public class DialogRecipeShare extends BaseDialog implements View.OnClickListener{
   
    public interface RecordWeightInterface {
        void clickCamera();
        void clickAlbum();
    }
    
    
    /**
     * Name of the cached preview image inside the SDK's cache directory.
     */
    private static final String FILE_NAME = "pic_glance_back.jpg";
    /**
     * Static, so it is shared across instances. initImagePath sets it to the image's path, or to
     * null when the image could not be prepared, and showShare hands it to OnekeyShare.
     */
    public static String TEST_IMAGE = null;
    
    TextView tvQqzone;
    TextView tvTencent;
    TextView tvSina ;
    
    TextView tvGroup;
    TextView tvWeixinFriend;
    TextView tvWeixinFriends;
    
    Topic mTopic;
    
    Boolean mIsShaked;
    
    String mPath;
    
    String mTitle;
    String mUrl;
    
    public DialogRecipeShare(Context context) {
        super(context);
    }
    
    /**
     * The title and URL feed the share text, and either may be null.
     */
    public DialogRecipeShare(Context context,String title,String url) {
        super(context);
        mTitle = title;
        mUrl = url;
    }
    
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_recipe_share);
        // -1 and -2 are MATCH_PARENT and WRAP_CONTENT: full width, with height fitted to the
        // content.
        getWindow().setLayout(-1, -2);
        findViewById(R.id.btCancel).setOnClickListener(this);
        tvQqzone = (TextView) findViewById(R.id.tvQqzone);
        tvQqzone.setOnClickListener(this);
        tvTencent = (TextView) findViewById(R.id.tvTencent);
        tvTencent.setOnClickListener(this);
        tvSina =(TextView) findViewById(R.id.tvSina);
        tvSina.setOnClickListener(this);

        // The platform list is fetched off the UI thread, and the result goes back through
        // UIHandler so the view tags are set on the UI thread. A null list leaves every button
        // untagged.
        new Thread() {
            public void run() {
                Platform[] list = ShareSDK.getPlatformList();
                if (list != null) {
                    Message msg = new Message();
                    msg.obj = list;
                    UIHandler.sendMessage(msg, new Handler.Callback() {
                        public boolean handleMessage(Message msg) {
                            afterPlatformsGot((Platform[]) msg.obj);
                            return false;
                        }
                    });
                }
            }
        }.start();
    }
    
    /**
     * Matches platforms by id: 1 tags tvSina, 2 tags tvTencent and 3 tags tvQqzone; other ids are
     * ignored. Until this runs, the three buttons carry no tag.
     */
    private void afterPlatformsGot(Platform[] platforms) {
        for(Platform platform : platforms) {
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

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvSina:
            case R.id.tvQqzone:
            case R.id.tvTencent:
                this.dismiss();
                // The sheet closes first. With no tag (the list is not loaded yet, or no id
                // matched) the click shares nothing.
                Object tag = v.getTag();
                if(tag != null) {
                    String platformName = ((Platform) tag).getName();
                    LogUtils.d("-------platformName:" + platformName);
                    showShare(false, platformName, false);
                }
                break;
            case R.id.btCancel:
                this.dismiss();
                break;
        }
    }
    
    /**
     * Builds the path from the SDK cache directory and FILE_NAME. An existing file is reused as
     * is; otherwise the launcher icon is written into it as a JPEG at quality 100. Any failure
     * leaves TEST_IMAGE null.
     */
    private void initImagePath() {
        try {
            String cachePath = cn.sharesdk.framework.utils.R.getCachePath(mContext, null);
			TEST_IMAGE = cachePath + FILE_NAME;
            File file = new File(TEST_IMAGE);
            if (!file.exists()) {
                file.createNewFile();
                // written stays false if compress returns false or if anything before it throws.
                // The finally block then deletes the partial file, so the next call tries again
                // instead of reusing it, and any exception still reaches the outer catch.
                boolean written = false;
                try {
                    Bitmap pic = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.ic_launcher);
                    FileOutputStream fos = new FileOutputStream(file);
                    boolean ok = pic.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                    fos.flush();
                    fos.close();
                    written = ok;
                } finally {
                    if (!written) {
                        file.delete();
                        TEST_IMAGE = null;
                    }
                }
            }
        } catch(Throwable t) {
            t.printStackTrace();
            TEST_IMAGE = null;
        }
    }

    /**
     * Each call initialises the SDK and prepares the image before building the share, so the image
     * path is current when it is passed on.
     */
    private void showShare(boolean silent, String platform, boolean captureView) {

        LogUtils.d("--->showShare:" + platform);
        ShareSDK.initSDK(mContext);
        initImagePath();

        OnekeyShare  oks = new OnekeyShare();
        oks.setNotification(R.drawable.ic_launcher, mContext.getString(R.string.app_name));
        if(mTitle != null) {
            LogUtils.d("----> share mTitle " + mTitle);
            oks.setTitle(mTitle);
        }

        oks.setTitleUrl(mContext.getResources().getString(R.string.app_url));
        // With a URL, the text is the title, a space, the URL, a space, then the fixed suffix.
        // Without one, it is only the app URL from resources.
        if(mUrl != null) {
            LogUtils.d("----> share mUrl title  " + mTitle +" " + mUrl);
            oks.setText(mTitle + " " + mUrl + " 分享自爱瘦App");
        }else{
            LogUtils.d("----> share app_url ");
            oks.setText(mContext.getResources().getString(R.string.app_url));
        }
        oks.setUrl(mContext.getResources().getString(R.string.app_url));
        oks.setFilePath(TEST_IMAGE);
        oks.setComment("分享自爱瘦App");
        oks.setSite(mContext.getResources().getString(R.string.app_name));
        oks.setSiteUrl(mContext.getResources().getString(R.string.app_url));

        if(platform != null) {
            oks.setPlatform(platform);
        }
        oks.setSilent(false);
        oks.show(mContext);
    }

    
    /**
     * Message codes read from mHandler's what field.
     */
    private final int SHARE_TO_GROUP_SUCC = 0;
    private final int SHARE_TO_GROUP_FAIL = 1;
    
    
    /**
     * Created with the no-argument constructor, so it binds to the looper of the thread that
     * builds the dialog. Success shows a toast and opens the current user's home page; failure
     * only shows a toast; other codes are ignored.
     */
    Handler mHandler = new Handler()
    {
    	@Override
    	public void handleMessage(Message msg)
    	{
    		super.handleMessage(msg);
    		switch (msg.what)
			{
			case SHARE_TO_GROUP_SUCC:
				Toast.makeText(mContext, "分享成功", Toast.LENGTH_SHORT).show();
				UserHomePage1Activity.lauchSelf(mContext,soltelorApplication.getInstance().getUid(), soltelorApplication.getInstance().getAccountBean().nickname, true);
				break;
				
			case SHARE_TO_GROUP_FAIL:
				Toast.makeText(mContext, "分享失败", Toast.LENGTH_SHORT).show();
				break;

			default:
				break;
			}
    	}
    	
    };
    
}
