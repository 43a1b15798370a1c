/*
 * Share sheet that posts a title plus the app link and a cached preview image to one of three
 * social platforms through ShareSDK's OnekeyShare. onCreate wires the buttons and loads the
 * platform list on a background thread. The list returns to the UI thread, where each button is
 * tagged with its Platform. A tagged click dismisses the sheet and calls showShare, which prepares
 * the image and opens OnekeyShare for that platform by name.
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
import com.soltelor.app.ui.base.soltelorApplication;
import com.soltelor.app.ui3.UserHomePage1Activity;
import com.soltelor.app.ui3.view.BaseDialog;
import com.lidroid.xutils.util.LogUtils;

import java.io.File;
import java.io.FileOutputStream;

public class DialogShakeShare extends BaseDialog implements View.OnClickListener{
    
    private static final String FILE_NAME = "pic_glance_back.jpg";
    /**
     * Static, so it is shared across instances. It holds the prepared image path, or null after a
     * failure.
     */
    public static String TEST_IMAGE = null;
    
    TextView tvQqzone;
    TextView tvTencent;
    TextView tvSina ;
    String mTitle;
    
    public DialogShakeShare(Context context) {
        super(context);
    }
    
    /**
     * The title starts the share text and may be null.
     */
    public DialogShakeShare(Context context,String title) {
        super(context);
        mTitle = title;
    }
    
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_recipe_share);
        // Full width, with height wrapped to the content (-1 is MATCH_PARENT, -2 is WRAP_CONTENT).
        getWindow().setLayout(-1, -2);
        findViewById(R.id.btCancel).setOnClickListener(this);
        tvQqzone = (TextView) findViewById(R.id.tvQqzone);
        tvQqzone.setOnClickListener(this);
        tvTencent = (TextView) findViewById(R.id.tvTencent);
        tvTencent.setOnClickListener(this);
        tvSina =(TextView) findViewById(R.id.tvSina);
        tvSina.setOnClickListener(this);

        // Runs the SDK lookup off the UI thread and posts the array back through UIHandler, so the
        // tags are set on the UI thread. A null list leaves the buttons untagged.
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
     * Id 1 tags tvSina, 2 tags tvTencent and 3 tags tvQqzone; any other id is skipped. Before this
     * runs, clicks only close the sheet.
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
                // Dismisses before sharing. Without a tag the click does nothing more.
                this.dismiss();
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
     * Writes the launcher icon as a quality-100 JPEG into the SDK cache directory, only if the
     * file does not exist yet. Any error leaves TEST_IMAGE null.
     */
    private void initImagePath() {
        try {
            String cachePath = cn.sharesdk.framework.utils.R.getCachePath(mContext, null);
			TEST_IMAGE = cachePath + FILE_NAME;
            File file = new File(TEST_IMAGE);
            if (!file.exists()) {
                file.createNewFile();
                Bitmap pic = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.ic_launcher);
                FileOutputStream fos = new FileOutputStream(file);
                pic.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                fos.flush();
                fos.close();
            }
        } catch(Throwable t) {
            t.printStackTrace();
            // Removes a partly written file; otherwise the exists check would reuse it on the next
            // call.
            if (TEST_IMAGE != null) {
                new File(TEST_IMAGE).delete();
            }
            TEST_IMAGE = null;
        }
    }

    /**
     * Initialises the SDK and prepares the image on every call, before the share is built.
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
        LogUtils.d("----> share mUrl title  " + mTitle);
        // Joins the parts with no separators: title, app URL, then the suffix. A null title
        // becomes the text "null".
        oks.setText(mTitle + mContext.getResources().getString(R.string.app_url) + "分享自爱瘦App");
        LogUtils.d("---->TEST_IMAGE" + TEST_IMAGE);
        // The same cached image is passed as both image path and file path, and both are null when
        // preparing it failed.
        oks.setImagePath(TEST_IMAGE);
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
     * Codes compared against msg.what in mHandler.
     */
    private final int SHARE_TO_GROUP_SUCC = 0;
    private final int SHARE_TO_GROUP_FAIL = 1;
    
    /**
     * Binds to the looper of the constructing thread. Success shows a toast and opens the current
     * user's home page; failure only shows a toast.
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
