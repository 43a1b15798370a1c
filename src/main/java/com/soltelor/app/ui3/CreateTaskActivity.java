/*
 * Collects a task's title, type, description and up to ten pictures, then submits them on a worker
 * thread and reports the outcome back through a Handler. Pictures come from the camera or the
 * gallery via startActivityForResult. onActivityResult turns each returned Uri into a file path,
 * and displayPhoto adds a thumbnail whose tag holds that path, so the children of mImageViewGroup
 * are the only record of the chosen images. createTask validates the fields, gathers those tags
 * and calls ApiClient.createTask off the UI thread. mHandler then either broadcasts and finishes
 * with result 100, or re-enables the create button and shows the error.
 */
package com.soltelor.app.ui3;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.TextView;

import com.soltelor.app.R;
import com.soltelor.app.ui.base.BaseActivity;
import com.soltelor.app.ui3.view.DialogSelectPic;
import com.soltelor.app.utils.ApiClient;
import com.soltelor.app.utils.Utility;
import com.lidroid.xutils.http.ResponseStream;
import com.lidroid.xutils.util.LogUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import org.apache.http.HttpStatus;
import org.json.JSONObject;

public class CreateTaskActivity extends BaseActivity implements View.OnClickListener{

	TextView tvTitle;
	TextView tvTaskType;
	EditText etTaskTitle;
	EditText etTaskContent;
	HorizontalScrollView hsImg;
	
	ViewGroup mImageViewGroup;
	
	private DialogSelectPic picUpSelectDailog;

	/**
	 * -1 means no type has been chosen yet; createTask refuses to submit while it stays -1, and
	 * the request-code-10 result in onActivityResult overwrites it.
	 */
	int mType = -1;
	
	/**
	 * The context must be an Activity, because it is cast both to start this screen for a result
	 * with request code 100 and to set the slide transition; any other Context throws
	 * ClassCastException.
	 */
	public static void launchSelf(Context context) {
		Intent intent = new Intent(context, CreateTaskActivity.class);
		((Activity)context).startActivityForResult(intent, 100);
		((Activity) context).overridePendingTransition(R.drawable.aishou_right_in,
				R.drawable.aishou_left_out);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_create_task);
		initView();
	}
	
	private void initView() {
		findViewById(R.id.ivBack).setOnClickListener(this);
		findViewById(R.id.ivCreate).setOnClickListener(this);
		
		findViewById(R.id.btAddPic).setOnClickListener(this);
		
		findViewById(R.id.rlChangeData).setOnClickListener(this);
		
		mImageViewGroup = (ViewGroup)findViewById(R.id.llImage);
		
		tvTaskType = (TextView)findViewById(R.id.tvTaskType);
		
		etTaskTitle = (EditText)findViewById(R.id.etTaskTitle);
		etTaskContent = (EditText)findViewById(R.id.etTaskContent);
		
		hsImg = (HorizontalScrollView)findViewById(R.id.hsImg);
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.ivBack:
			finish();
			break;
		case R.id.ivCreate:
			createTask();
			break;
		case R.id.rlChangeData:
			SelectTaskTypeActivity.launch(this);
			break;
		case R.id.btAddPic:
		case R.id.ivPhoto:
			addPicFromCameraAndAlbulm();
			break;
		// An empty MediaStore row is inserted first so the camera has a Uri to write into, and
		// imageFileUri keeps it for onActivityResult; if the insert returns null, no camera is
		// launched.
		case R.id.ivCamera:
			imageFileUri = getContentResolver().insert(
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
					new ContentValues());
			if (imageFileUri != null) {
				Intent i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				i.putExtra(MediaStore.EXTRA_OUTPUT, imageFileUri);
				startActivityForResult(i, CAMERA_RESULT);
			}
			break;
		}
	}
	
	private void addPicFromCameraAndAlbulm() {
		// The number of thumbnail children is the picture count, so ten or more blocks adding,
		// while nine still allows one more.
		if(mImageViewGroup.getChildCount() >= 10) {
			showToast("图片不能超过10张");
		}else {
			// The dialog is built once and reused, but its listener is set again on every call,
			// replacing the previous one.
			if (picUpSelectDailog == null) {
				picUpSelectDailog = new DialogSelectPic(this);
			}
			picUpSelectDailog.setInterface(new DialogSelectPic.SelectPicInterface() {
				
				@Override
				public void clickCamera() {
					cameraMethod();
				}
				
				@Override
				public void clickAlbum() {
					Intent choosePictureIntent = new Intent(
							Intent.ACTION_PICK,
							MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
					startActivityForResult(choosePictureIntent, PIC_RESULT);

				}
			});
			picUpSelectDailog.show();
		}
	}
	
	/**
	 * Same steps as the ivCamera click: the photo is written to a fresh MediaStore entry, and
	 * CAMERA_RESULT later reads it back through imageFileUri.
	 */
	private void cameraMethod() {
		imageFileUri = getContentResolver().insert(
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new ContentValues());
		if (imageFileUri != null) {
			Intent i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			i.putExtra(MediaStore.EXTRA_OUTPUT, imageFileUri);
			startActivityForResult(i, CAMERA_RESULT);
		}
	}
	
	/**
	 * Checks run in order (title, type, description present, description length) and stop at the
	 * first failure with a toast; the network call starts only after all pass.
	 */
	private void createTask() {
		final String title = etTaskTitle.getEditableText().toString();
		if(TextUtils.isEmpty(title)) {
			showToast("请输入任务标题");
			return;
		}
		
		if(mType == -1) {
			showToast("请选择任务类型");
			return;
		}
		
		final String content = etTaskContent.getEditableText().toString();
		if(TextUtils.isEmpty(content)) {
			showToast("请输入任务介绍");
			return;
		}
		
		// Length counts UTF-16 chars, so a 9-character description is rejected and a 10-character
		// one passes.
		if(content.length() < 10) {
			showToast("任务介绍不能少于10个字哦");
			return;
		}
		
		final ArrayList<String> files = new ArrayList<String>();
		// Each child's tag was set to its file path in displayPhoto, so this collects paths in
		// display order; deleted thumbnails were already removed from the group and are not sent.
		for(int i=0; i<mImageViewGroup.getChildCount();i++) {
			files.add((String)mImageViewGroup.getChildAt(i).getTag());
		}
		
		showLoadingDialog();
		// Disabling the create button prevents a second submit while the request runs; the -1
		// branch of mHandler enables it again.
		findViewById(R.id.ivCreate).setEnabled(false);
		new Thread(new Runnable() {
			@Override
			public void run() {
				// what 0 means success and -1 failure; obj carries the toast text from
				// dealwithError or from the exception path.
				Message msg = Message.obtain();
				try {
					ResponseStream rs = ApiClient.createTask(CreateTaskActivity.this, title, content, mType, files);
					LogUtils.d("create task:" + rs.readString());
					// A 200 response can still carry a server error, which dealwithError returns
					// as a non-null message.
					if (rs.getStatusCode() == HttpStatus.SC_OK) {
						JSONObject root = new JSONObject(rs.readString());
						String e = ApiClient.dealwithError(root);
						if(e != null) {
							msg.what = -1;
							msg.obj = e;
						}else {
							msg.what = 0;
						}
					} else {
						msg.what = -1;
					}
				} catch (Exception e1) {
					e1.printStackTrace();
					msg.what = -1;
					msg.obj = "网络异常，请检查网络重试哦～";
				}
				// Views are not touched on this worker thread; the result goes to mHandler
				// instead.
				mHandler.sendMessage(msg);
			}
		}).start();
	}
	
	/**
	 * Set just before the camera is launched; the CAMERA_RESULT branch ignores the returned Intent
	 * and reads the photo through this Uri.
	 */
	Uri imageFileUri;
	private static final int CAMERA_RESULT = 0;
	private static final int PIC_RESULT = 1;
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		LogUtils.d("requestCode:" + requestCode + " resultCode:" + resultCode);
		// Cancelled results are ignored, so the form keeps its current state.
		if (Activity.RESULT_OK == resultCode) {
			switch (requestCode) {
			case CAMERA_RESULT:
				String photo = Utility.getPicPathFromUri(imageFileUri, this);
				displayPhoto(photo);
				break;
			case PIC_RESULT:
				String _photo = Utility.getPicPathFromUri(intent.getData(), this);
				displayPhoto(_photo);
				break;
			// Request code 10 carries the chosen task type in the "type" extra; a null Intent or
			// missing extra gives 0, which has no label in updateType but still passes
			// createTask's -1 check.
			case 10: {
				int type = 0;
				if (intent != null)
					type = intent.getIntExtra("type", 0);
				mType = type;
				updateType();
			}
				break;
			}
		}
	}
	
	/**
	 * Created as a field while the activity is constructed, so it binds to the main looper and
	 * handleMessage runs on the UI thread.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			// Success broadcasts "update_today_task", returns result code 100 to the launching
			// screen and closes this one.
			case 0: {
				Intent intent = new Intent("update_today_task");
				sendBroadcast(intent);
				setResult(100);
				finish();
			}
				break;
			case -1:
				findViewById(R.id.ivCreate).setEnabled(true);
				dismissLoadingDialog();
				showToast((String)msg.obj);
				break;
			}
		};
	};
	
	/**
	 * Only types 1 to 3 have a label; any other value leaves the text unchanged.
	 */
	private void updateType() {
		switch (mType) {
		case 1:
			tvTaskType.setText("饮食");
			break;
		case 2:
			tvTaskType.setText("运动");
			break;
		case 3:
			tvTaskType.setText("生活习惯");
			break;
		}
	}
		
	/**
	 * Each picture becomes an inflated thumbnail tagged with its path; its delete icon removes
	 * that same view, which also drops the picture from what createTask uploads.
	 */
	private void displayPhoto(String picPath) {
		mImageViewGroup.setVisibility(View.VISIBLE);
		final View vImg = getLayoutInflater().inflate(
				R.layout.layout_add_img, null);
		ImageView ivImg = (ImageView) vImg.findViewById(R.id.ivImg);
		ImageView ivDelete = (ImageView)vImg.findViewById(R.id.ivDelete);
		ivDelete.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mImageViewGroup.removeView(vImg);
			}
		});
		
		ImageLoader.getInstance().displayImage("file://" + picPath,ivImg);
		vImg.setTag(picPath);
		mImageViewGroup.addView(vImg);
		
		// Posting defers the scroll until after the new child is laid out; an immediate scroll
		// would use the old width and could leave the newest picture off screen.
		hsImg.post(new Runnable() {
			@Override
			public void run() {
				hsImg.fullScroll(View.FOCUS_RIGHT);
			}
		});
	}
}
