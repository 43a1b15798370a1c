/*
 * Check-in share sheet that uses the same layout and platform lookup as the general share dialog
 * but leaves the sharing choice to a caller-supplied ShareCheckinInterface. onCreate wires the
 * buttons and fetches ShareSDK's platform list on a background thread; each button is then tagged
 * with its Platform on the UI thread. onClick passes the chosen platform name to clickOther. For
 * the group button it calls clickGroup and then posts a trend share with topic id 0, whose result
 * comes back through mHandler as a toast, plus a jump to the user's home page on success.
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
 * 签到分享
 *  
 */
public class DialogShareCheckin extends BaseDialog implements View.OnClickListener {

	TextView tvGroup;
	TextView tvWeixinFriends;
	TextView tvWeixinFriend;
	TextView tvQqzone;
	TextView tvTencent;
	TextView tvSina;
	
	/**
	 * Callbacks to the dialog's owner. clickOther receives the name read from the tapped button's
	 * Platform tag, and clickGroup fires before the trend post starts.
	 */
	public interface ShareCheckinInterface {
		public void clickGroup();

		public void clickOther(String platform);
	}
	
	/**
	 * May be null; each call site checks it before use.
	 */
	ShareCheckinInterface shareCheckinInterface;

	public DialogShareCheckin(Context context, ShareCheckinInterface shareCheckinInterface) {
		super(context);
		this.shareCheckinInterface = shareCheckinInterface;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_share);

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
                Platform[] list = ShareSDK.getPlatformList();
                // Nothing is posted on a null list, so the platform buttons keep no tag and
                // tapping them only closes the dialog.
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
	 * Stores each platform whose id is 1 to 5 as the tag of one button and skips other ids; a
	 * later platform with the same id replaces the earlier tag.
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
			// Closes first, then leaves the actual share to the owner through clickOther, which
			// gets only the platform name.
			dismiss();
			Object p = v.getTag();
            if(p != null) {
                Platform pl = (Platform) p;
                String platformName = pl.getName();
        		LogUtils.d("platformName:"+platformName);
        		if(shareCheckinInterface != null) {
        			shareCheckinInterface.clickOther(platformName);
        		}
            }
			break;
		case R.id.tvGroup:
			// Without a nickname the dialog stays open, and neither the callback nor the post
			// runs.
			if (MainActivity.checkUserHasNickname(mContext)) {
				dismiss();
				if(shareCheckinInterface != null) {
					shareCheckinInterface.clickGroup();
				}
				// Runs after clickGroup returns, so the owner's callback sees the dialog closed
				// but the trend post not yet made.
				shareTopicToTrend();
			}
			break;
		case R.id.btCancel:
			dismiss();
			break;
		}
	}
	
	private final int SHARE_TO_GROUP_SUCC = 0;
	private final int SHARE_TO_GROUP_FAIL = 1;
	/**
	 * Bound to the looper of the thread that constructs the dialog, so the toasts and the
	 * home-page launch run there rather than on the worker thread.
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
		// Posts with topic id 0. A 200 response with no error from dealwithError2 sends success,
		// and an error sends failure; exceptions are only printed, so neither they nor non-200
		// codes produce a toast.
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					try {
						ResponseStream rs = ApiClient.shareTopicToTrend(mContext, 0);
						LogUtils.d("shareToTrend:" + rs.readString());
						if (HttpStatus.SC_OK == rs.getStatusCode()) {
							JSONObject root = new JSONObject(rs.readString());
							String e = ApiClient.dealwithError2(root);
							if (e != null) {
								mHandler.sendEmptyMessage(SHARE_TO_GROUP_FAIL);
								return;
							}
							mHandler.sendEmptyMessage(SHARE_TO_GROUP_SUCC);
						}

				} catch (Exception e) {
					e.printStackTrace();
				}
				} catch (Throwable t) {
					throw t;
				}
			}
		}).start();
	}

	private static final String FILE_NAME = "pic_glance_back.jpg";
	/**
	 * Static, so it is shared by every instance of this class and holds the last path built.
	 */
	public static String TEST_IMAGE ;
	/**
	 * Writes the launcher icon as a JPEG into ShareSDK's cache folder only when the file is
	 * missing; later calls find the file and only rebuild the path. On any throwable, TEST_IMAGE
	 * becomes null.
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
		} catch (Throwable t) {
			t.printStackTrace();
			TEST_IMAGE = null;
		}
	}

	/**
	 * Fills a OnekeyShare request with a fixed title, empty text and the app URL and site, then
	 * opens it; the platform is set only for a non-null name.
	 */
	private void showShare(boolean silent, String platform, boolean captureView) {

        LogUtils.d("showShare:"+platform);
		ShareSDK.initSDK(mContext);
		initImagePath();
		final OnekeyShare oks = new OnekeyShare();
		oks.setNotification(R.drawable.ic_launcher,
				mContext.getString(R.string.app_name));

		oks.setTitle("分享自爱瘦App");
		oks.setTitleUrl(mContext.getResources().getString(R.string.app_url));
		oks.setText("");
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
