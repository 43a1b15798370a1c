/*
 * Shows a full-width share sheet whose buttons either hand content to a share platform through
 * OnekeyShare or post the dialog's topic to the user's trend feed on the app server. onCreate
 * wires the buttons and starts a background thread that fetches ShareSDK's platform list;
 * afterPlatformsGot then runs on the UI thread and stores each matching Platform as the tag of its
 * button. onClick reads that tag back and calls showShare with the platform's name. The group
 * button instead calls shareTopicToTrend, whose worker thread reports back through mHandler. Which
 * text is shared depends on which constructor filled mTopic, or mTitle and mUrl.
 */
package com.soltelor.app.ui3.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.framework.utils.UIHandler;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.soltelor.app.R;
import com.soltelor.app.bean.Topic;
import com.soltelor.app.ui.base.soltelorApplication;
import com.soltelor.app.ui3.MainActivity;
import com.soltelor.app.ui3.UserHomePageActivity;
import com.soltelor.app.utils.ApiClient;
import com.lidroid.xutils.http.ResponseStream;
import com.lidroid.xutils.util.LogUtils;

import java.io.File;
import java.io.FileOutputStream;

import org.apache.http.HttpStatus;
import org.json.JSONObject;

/**
 * 分享对话框
 */
public class DialogShare extends BaseDialog implements View.OnClickListener {

	/**
	 * Set only by the topic constructor; when present, its content and first image are shared, and
	 * its id is what the group button posts.
	 */
	Topic mTopic;
	/**
	 * Set together with mUrl by the three-argument constructor; when it is null, showShare uses a
	 * fixed title instead.
	 */
	String mTitle;
	String mUrl;
	
	TextView tvGroup;
	TextView tvWeixinFriends;
	TextView tvWeixinFriend;
	TextView tvQqzone;
	TextView tvTencent;
	TextView tvSina;

	public interface RecordWeightInterface {
		public void clickAlbum();

		public void clickCamera();
	}

	public DialogShare(Context context, Topic topic) {
		super(context);
		mTopic = topic; 
	}
	
	/**
	 * Leaves mTopic, mTitle and mUrl null, so showShare shares the app URL as its text and the
	 * group button reports failure.
	 */
	public DialogShare(Context context) {
		super(context);
	}
	
	public DialogShare(Context context, String title, String url) {
		super(context);
		mTitle = title;
		mUrl = url;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_share);

		// Width fills the screen and height follows the content.
		getWindow().setLayout(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);

		findViewById(R.id.btCancel).setOnClickListener(this);
		tvGroup = (TextView) findViewById(R.id.tvGroup);
		tvGroup.setOnClickListener(this);
		tvWeixinFriends = (TextView) findViewById(R.id.tvWeixinFriends);
		tvWeixinFriends.setOnClickListener(this);
		tvWeixinFriend = (TextView) findViewById(R.id.tvWeixinFriend);
		tvWeixinFriend.setOnClickListener(this);
		tvQqzone = (TextView) findViewById(R.id.tvQqzone);
		tvQqzone.setOnClickListener(this);
		tvTencent = (TextView) findViewById(R.id.tvTencent);
		tvTencent.setOnClickListener(this);
		tvSina = (TextView) findViewById(R.id.tvSina);
		tvSina.setOnClickListener(this);

	    // 获取平台的时间有点延迟，这里使用thread保证有值
        new Thread(){
            public void run() {
                // UIHandler delivers the list on the UI thread, where the views may be touched; on
                // a null list nothing is posted and every platform button stays untagged.
                Platform[] list = ShareSDK.getPlatformList();
                if(list != null) {
                    Message msg = new Message();
                    msg.obj = list;
                    UIHandler.sendMessage(msg, new Handler.Callback() {
                        @Override
                        public boolean handleMessage(Message msg) {
                            afterPlatformsGot((Platform[])msg.obj);
                            return false;
                        }
                    });
                }
            }
        }.start();
	}

	/**
	 * Matches each platform by numeric id to one share button and stores it as that button's tag;
	 * ids outside 1 to 5 are skipped. The group button never gets a tag because it does not go
	 * through a platform.
	 */
	private void afterPlatformsGot(Platform[] list) {
        for(Platform pp : list) {
            if(pp.getId() == 1) {
                tvSina.setTag(pp);
                LogUtils.d("set sina tag:" + pp);
            }
            if(pp.getId() == 2) {
                tvTencent.setTag(pp);
            }
            if(pp.getId() == 3) {
                tvQqzone.setTag(pp);
            }
            if(pp.getId() == 4) {
                tvWeixinFriend.setTag(pp);
            }
            if(pp.getId() == 5) {
                tvWeixinFriends.setTag(pp);
            }
        }
    }
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		
		case R.id.tvSina:
		case R.id.tvQqzone:
		case R.id.tvTencent:
		case R.id.tvWeixinFriends:
		case R.id.tvWeixinFriend:
			// The dialog closes even when the button has no tag yet, for example when it is tapped
			// before afterPlatformsGot ran; in that case nothing is shared.
			dismiss();
			Object p = v.getTag();
            if(p != null) {
                Platform pl = (Platform) p;
                String platformName = pl.getName();
        		LogUtils.d("-------platformName:"+platformName);
                showShare(false, platformName, false);
            }
			break;
		case R.id.tvGroup:
			// Without a nickname the dialog stays open and nothing is posted.
			if (MainActivity.checkUserHasNickname(mContext)) {
				dismiss();
				shareTopicToTrend();
			}
			break;
		case R.id.btCancel:
			dismiss();
			break;
		}
	}
	
	/**
	 * Codes in Message.what, posted by the worker thread in shareTopicToTrend and read by
	 * mHandler.
	 */
	private final int SHARE_TO_GROUP_SUCC = 0;
	private final int SHARE_TO_GROUP_FAIL = 1;
	/**
	 * Created with the dialog and bound to the looper of the constructing thread, so the toasts
	 * and the launch run there rather than on the worker. On success it opens the current user's
	 * home page, using the uid and nickname from the application instance.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case SHARE_TO_GROUP_SUCC:
				Toast.makeText(mContext, "分享成功", Toast.LENGTH_SHORT).show();
				UserHomePageActivity.lauchSelf(mContext,
						soltelorApplication.getInstance().getUid(),
						soltelorApplication.getInstance().getAccountBean().nickname);
				break;
			case SHARE_TO_GROUP_FAIL:
				Toast.makeText(mContext, "分享失败", Toast.LENGTH_SHORT).show();
				break;
			}
		};
	};

	/**
	 * 发布话题到轨迹
	 */
	private void shareTopicToTrend() {
		// The request runs on a worker thread and needs a non-null mTopic; without one a failure
		// is shown. A 200 response sends success or, if dealwithError2 reports an error, failure.
		// Any exception sends failure. Other status codes send nothing, so no toast appears.
		if (mTopic == null) {
			mHandler.sendEmptyMessage(SHARE_TO_GROUP_FAIL);
			return;
		}
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					try {
						// Network work runs on this worker thread, off the UI thread.
						ResponseStream rs = ApiClient.shareTopicToTrend(mContext, mTopic.id);
						LogUtils.d("----->shareToTrend:" + rs.readString());
						if (HttpStatus.SC_OK == rs.getStatusCode()) {
							JSONObject root = new JSONObject(rs.readString());
							LogUtils.d("----->root:" + rs.readString());
							String e = ApiClient.dealwithError2(root);
							if (e != null) {
								LogUtils.d("---->e" + e);
								mHandler.sendEmptyMessage(SHARE_TO_GROUP_FAIL);
								return;
							}
							mHandler.sendEmptyMessage(SHARE_TO_GROUP_SUCC);
						}

				} catch (Exception e) {
					e.printStackTrace();
					mHandler.sendEmptyMessage(SHARE_TO_GROUP_FAIL);
				}
				} catch (Throwable t) {
					throw t;
				}
			}
		}).start();
	}

	/**
	 * Name of the launcher-icon JPEG that is written into ShareSDK's cache folder and passed as
	 * the share file path.
	 */
	private static final String FILE_NAME = "pic_glance_back.jpg";
	/**
	 * Static, so every instance of this class sees the last path built; it is null after a failed
	 * write.
	 */
	public static String TEST_IMAGE ;
	/**
	 * Builds the path from the cache folder plus FILE_NAME. Only when the file is missing does it
	 * decode the launcher icon and write it as a JPEG at quality 100. On any throwable the file is
	 * deleted and TEST_IMAGE is cleared, so showShare passes a null file path.
	 */
	private void initImagePath() {
		File file = null;
		try {
			String cachePath = cn.sharesdk.framework.utils.R.getCachePath(mContext, null);
			TEST_IMAGE = cachePath + FILE_NAME;
			file = new File(TEST_IMAGE);
			if (!file.exists()) {
				file.createNewFile();
				Bitmap pic = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.ic_launcher);
				FileOutputStream fos = new FileOutputStream(file);
				pic.compress(Bitmap.CompressFormat.JPEG, 100, fos);
				fos.flush();
				fos.close();
			}
		} catch (Throwable t) {
			t.printStackTrace();
			if (file != null) {
				file.delete();
			}
			TEST_IMAGE = null;
		}
	}

	/**
	 * The SDK is initialised and the image file is prepared before the request is filled, because
	 * setFilePath reads TEST_IMAGE. The platform is set only when a name is given.
	 */
	private void showShare(boolean silent, String platform, boolean captureView) {

        LogUtils.d("--->showShare:"+platform);
		ShareSDK.initSDK(mContext);
		initImagePath();
		final OnekeyShare oks = new OnekeyShare();
		oks.setNotification(R.drawable.ic_launcher,
				mContext.getString(R.string.app_name));
		if(mTitle != null) {
			LogUtils.d("----> share mTitle "+mTitle);
			oks.setTitle(mTitle);
		}
		else {
			oks.setTitle("分享自爱瘦App");
		}
		oks.setTitleUrl(mContext.getResources().getString(R.string.app_url));
		
		// Text priority is topic content, then mUrl, then the app URL string. For example, built
		// with title T and url U, the share has title T and text U.
		if(mTopic != null) {
			LogUtils.d("----> mTopic.content "+mTopic.content);
			oks.setText(mTopic.content);
			// Only the topic's first image is shared.
			if(mTopic.imgs.size() > 0) {
				oks.setImageUrl(mTopic.imgs.get(0));
			}
		}
		else if(mUrl != null) {
			LogUtils.d("----> share mUrl "+mUrl);
			oks.setText(mUrl);
		}
		else {
			LogUtils.d("----> share app_url ");
			oks.setText(mContext.getResources().getString(R.string.app_url));
		}
		oks.setUrl(mContext.getResources().getString(R.string.app_url));
		oks.setFilePath(TEST_IMAGE);
		oks.setComment("分享自爱瘦App");
		oks.setSite(mContext.getResources().getString(R.string.app_name));
		oks.setSiteUrl(mContext.getResources().getString(R.string.app_url));
		
		if(platform != null){
			oks.setPlatform(platform);
		}
		
		oks.setSilent(false);
		oks.show(mContext);
	}
}
