/*
 * Lets the user set a home background either from six bundled images or from a camera or gallery
 * photo, and uploads the choice. A preset tap uploads a drawable resource on a worker thread and
 * closes the screen at once. The photo path runs camera (request 3) or gallery (request 4), then a
 * crop screen (request 5), whose resulting file is uploaded. Both upload paths report success with
 * a "change_user_bg_success" broadcast carrying the returned URL. mUri carries the camera target
 * from onClick to onActivityResult.
 */
package com.soltelor.app.ui3;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;

import com.droid4you.util.cropimage.CropBgImage;
import com.soltelor.app.R;
import com.soltelor.app.config.HConst;
import com.soltelor.app.model.protocol.ProtocolFileUpload;
import com.soltelor.app.ui.PopupButtonMenu;
import com.soltelor.app.ui.base.BaseActivity;
import com.soltelor.app.ui.base.soltelorApplication;
import com.soltelor.app.utils.BitmapUtil;
import com.soltelor.app.utils.FileUtil;
import com.soltelor.app.utils.StringUtil;
import com.soltelor.app.utils.SystemUtils;
import com.lidroid.xutils.util.LogUtils;

import java.io.File;

public class ChangeUserHomeBgActivity extends BaseActivity implements View.OnClickListener {
	private int mCheckedIndex = 0;
	/**
	 * Set to the fixed camera output file before capture and read back for request 3; the gallery
	 * path overwrites it with the picked content URI.
	 */
	private Uri mUri = null;
	private PopupButtonMenu mPopupButtonMenu = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change_user_home_bg);
		initView();
		hideCheckBox();
	}
	
	/**
	 * Starts the screen with startActivity, so no result is returned; the context must be an
	 * Activity because it is cast to apply the slide transition.
	 */
	public static void launchForResult(Context context){
		Intent intent = new Intent();
		intent.setClass(context, ChangeUserHomeBgActivity.class);
		context.startActivity(intent);
		((Activity)context).overridePendingTransition(R.drawable.aishou_right_in, R.drawable.aishou_left_out);
	}

	private void initView(){
		findViewById(R.id.ivBg1).setBackgroundResource(R.drawable.ic_home_bg1);
		findViewById(R.id.ivBg2).setBackgroundResource(R.drawable.ic_home_bg2);
		findViewById(R.id.ivBg3).setBackgroundResource(R.drawable.ic_home_bg3);
		findViewById(R.id.ivBg4).setBackgroundResource(R.drawable.ic_home_bg4);
		findViewById(R.id.ivBg5).setBackgroundResource(R.drawable.ic_home_bg5);
		findViewById(R.id.ivBg6).setBackgroundResource(R.drawable.ic_home_bg6);
		findViewById(R.id.rlBg1).setOnClickListener(this);
		findViewById(R.id.rlBg2).setOnClickListener(this);
		findViewById(R.id.rlBg3).setOnClickListener(this);
		findViewById(R.id.rlBg4).setOnClickListener(this);
		findViewById(R.id.rlBg5).setOnClickListener(this);
		findViewById(R.id.rlBg6).setOnClickListener(this);
		findViewById(R.id.ivBack).setOnClickListener(this);
		findViewById(R.id.btSelectBg).setOnClickListener(this);
		// The popup is given this activity as its listener, so its cancel, camera and gallery
		// buttons arrive in onClick below.
		mPopupButtonMenu = new PopupButtonMenu(this, getWindow().getDecorView(), this);
	}

	private void hideCheckBox(){
		findViewById(R.id.cbBg1).setVisibility(View.GONE);
		findViewById(R.id.cbBg2).setVisibility(View.GONE);
		findViewById(R.id.cbBg3).setVisibility(View.GONE);
		findViewById(R.id.cbBg4).setVisibility(View.GONE);
		findViewById(R.id.cbBg5).setVisibility(View.GONE);
		findViewById(R.id.cbBg6).setVisibility(View.GONE);
	}
	
	@Override
	public void onClick(View v) {
		// Clears every check mark first so that only the tapped preset ends up marked.
		hideCheckBox();
		switch (v.getId()) {
		case R.id.ivBack:
			finish();
			break;
		case R.id.rlBg1:
			mCheckedIndex = 0;
			findViewById(R.id.cbBg1).setVisibility(View.VISIBLE);
			// The upload runs on its own thread, so finish() closes the screen right away; the
			// broadcast and the dialog dismissal happen later from the callback.
			uploadUserBg(R.drawable.ic_user_home_bg1);
			finish();
			
			break;
		case R.id.rlBg2:
			mCheckedIndex = 1;
			findViewById(R.id.cbBg2).setVisibility(View.VISIBLE);
			uploadUserBg(R.drawable.ic_user_home_bg2);
			finish();
			break;
		case R.id.rlBg3:
			mCheckedIndex = 2;
			findViewById(R.id.cbBg3).setVisibility(View.VISIBLE);
			uploadUserBg(R.drawable.ic_user_home_bg3);
			finish();
			break;
		case R.id.rlBg4:
			mCheckedIndex = 3;
			findViewById(R.id.cbBg4).setVisibility(View.VISIBLE);
			uploadUserBg(R.drawable.ic_user_home_bg4);
			finish();
			break;
		case R.id.rlBg5:
			mCheckedIndex = 4;
			findViewById(R.id.cbBg5).setVisibility(View.VISIBLE);
			uploadUserBg(R.drawable.ic_user_home_bg5);
			finish();
			break;
		case R.id.rlBg6:
			mCheckedIndex = 5;
			findViewById(R.id.cbBg6).setVisibility(View.VISIBLE);
			uploadUserBg(R.drawable.ic_user_home_bg6);			
			finish();
			break;
		case R.id.btSelectBg:
			if(mPopupButtonMenu != null){
				mPopupButtonMenu.ShowPopupWindowAsChangeBg(R.layout.custom_btn_dialog_layout_headimg_style_old);
				// Shows the popup at the top of the window, offset by 20dp converted to pixels.
				mPopupButtonMenu.ShowWidgetAtLocation(Gravity.TOP, 0, StringUtil.dip2px(this, 20.0F));
			}
			break;
		case R.id.cancelBtn:
			if(mPopupButtonMenu != null)
				mPopupButtonMenu.ShowWidgetAsDropDown(false);
			break;
		case R.id.custom_btn_dialog_layout_headimg_btn1_field:
			if(mPopupButtonMenu != null)
				mPopupButtonMenu.ShowWidgetAsDropDown(false);
			// The camera writes to this fixed path; the same URI is reused when the capture result
			// arrives.
			mUri = Uri.fromFile(new File(HConst.HeadImg_File_DefaultPath));
			SystemUtils.doTakePhotoAction(this,mUri, 3);
			break;
		case R.id.custom_btn_dialog_layout_headimg_btn2_field:
			if(mPopupButtonMenu != null)
				mPopupButtonMenu.ShowWidgetAsDropDown(false);
			SystemUtils.lauchAlbum(this,  4);
			break;
		default:
			break;
		}
	}

	@Override
	public void onActivityResult( int requestCode,  int resultCode, Intent data) {
		if (Activity.RESULT_OK == resultCode) {
			switch(requestCode){
			case 3:
				// If mUri is null the method returns here, which also skips the
				// super.onActivityResult call at the end.
				if(mUri != null){
					// Crops the captured file, and the crop result comes back as request 5.
					CropBgImage.lauchForResult(this,320, 320, mUri.getPath(),
							true,320, 285, 5);
					break;
				}
				return;
			case 4:
				final ContentResolver resolver = getContentResolver();
				final Uri uriginalUri = data.getData();
				final String curPath = SystemUtils.getImageRealPathFromURI(uriginalUri, resolver);
				File srcfile = new File(curPath);
				if(srcfile.exists()){
					// The crop works on a copy named after the picked file plus "bg"; a
					// CopySdcardFile result other than 0 leaves the flow with no crop and no
					// message.
					final String copyPath = curPath + "bg";
					int result = FileUtil.CopySdcardFile(curPath, copyPath);
					if(result == 0){
						// Caps the crop size at 480 or the screen width, whichever is smaller:
						// width 720 gives 480, width 320 gives 320.
						int size = soltelorApplication.WIDTH;
						mUri = uriginalUri;
						CropBgImage.lauchForResult(this,Math.min(480, size),Math.min(480, size), copyPath,
								true,320, 285, 5);
					}
				}
				break;
			case 5:
				Bundle extras = data.getExtras();
				if (extras != null) {
					// The crop screen returns the cropped file's path in the "data" extra.
					final String mPhotoPath = extras.getString("data");
					LogUtils.d("mPhotoPath:"+mPhotoPath);
					// The bitmap is decoded only to check that the file is a readable image; the
					// upload sends the path, not the decoded bitmap.
					Bitmap mPhoto = BitmapUtil.getInstance().decodeWithOOMHandling(mPhotoPath);
					if(mPhoto != null){
						new Thread(new Runnable() {
							@Override
							public void run() {
								ProtocolFileUpload.sendBgImgUpload(getApplicationContext(), mPhotoPath, new ProtocolFileUpload.UploadBgImgListener() {
									@Override
									public void onFinish(String bgUrl) {
										LogUtils.d("bgUrl:"+bgUrl);
										Intent it = new Intent("change_user_bg_success");
										it.putExtra("bgUrl", bgUrl);
										sendBroadcast(it);
										finish();
									}

									@Override
									public void onError(int errorType) {
										LogUtils.d("errorType:"+errorType);
									}
								});
							}
						}).start();
					}
				}
				break;
			default:
				break;
			}
		}
		// Reached for every result code, including cancelled ones, except the early return above.
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public void finish() {
		super.finish();	
	}
	
	/**
	 * Shows the loading dialog, then uploads the bundled resource on a new thread. Both callbacks
	 * post the dismissal through refreshUi, so the dialog is dismissed on success and on failure.
	 * Errors are only logged.
	 */
	private void uploadUserBg(final int resid){
		showLoadingDialog();
		new Thread(new Runnable() {
			@Override
			public void run() {
				ProtocolFileUpload.sendBgImgUploadByRes(ChangeUserHomeBgActivity.this,
						resid, new ProtocolFileUpload.UploadBgImgListener() {
					@Override
					public void onFinish(String bgUrl) {
						LogUtils.d("---->bgUrl get:"+bgUrl);
						Intent it = new Intent("change_user_bg_success");
						it.putExtra("bgUrl", bgUrl);
						sendBroadcast(it);
						refreshUi.post(new Runnable() {
							@Override
							public void run() {
								dismissLoadingDialog();
							}
						});
					}

					@Override
					public void onError(int errorType) {
						LogUtils.d("errorType:"+errorType);
						refreshUi.post(new Runnable() {
							@Override
							public void run() {
								dismissLoadingDialog();
							}
						});
					}
				});
			}
		}).start();
	}
}
