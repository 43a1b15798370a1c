/*
 * An Android screen for recording today's body weight, with an optional photo and a text note. Two
 * wheels pick whole kilograms (0 to 199) and tenths, and both write into the shared field
 * setweight, which drives the title and the loss shown against initWeight. A photo comes from the
 * camera (request 3, written to a timestamped PNG on external storage) or from the album (request
 * 4), and its path is kept in photoPath. On submit, a logged-out user is sent to login. Otherwise
 * an oversized photo is shrunk and WeightService sends the record. A status of 200 stores the
 * weight through DbHelper, broadcasts "update_today_task" and closes the screen.
 */
package com.soltelor.app.control.activity.common;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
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
import com.soltelor.app.control.service.common.WeightService;
import com.soltelor.app.model.db.table.DbHelper;
import com.soltelor.app.model.db.table.UserBase;
import com.soltelor.app.ui.base.BaseActivity;
import com.soltelor.app.ui.base.soltelorApplication;
import com.soltelor.app.ui3.ActivityLoginSelect;
import com.soltelor.app.ui3.view.DialogSelectPic;
import com.soltelor.app.utils.BitmapUtil;
import com.soltelor.app.utils.DateFormatUtil;
import com.soltelor.app.utils.ImageLoaderUtils;
import com.soltelor.app.utils.NetUtils;
import com.soltelor.app.utils.SystemUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.io.File;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import com.soltelor.app.ui.view.widget.OnWheelChangedListener;
import com.soltelor.app.ui.view.widget.WheelView;
import com.soltelor.app.ui.view.widget.adapters.ArrayWheelAdapter;

import org.json.JSONObject;

public class WeightRecordActivity extends BaseActivity implements
		View.OnClickListener {

	@ViewInject(R.id.tv_age)
	private TextView tv_age;
	@ViewInject(R.id.tv_height)
	private TextView tv_height;
	@ViewInject(R.id.tv_lose_weight)
	private TextView tv_lose_weight;
	@ViewInject(R.id.iv_delete)
	private ImageView iv_delete;
	@ViewInject(R.id.et_dynamic)
	private EditText et_dynamic;
	@ViewInject(R.id.bt_submit_btn)
	private Button bt_submit_btn;
	@ViewInject(R.id.iv_photo)
	private ImageView iv_photo;

	@ViewInject(R.id.tv_camera)
	private TextView tv_camera;

	/**
	 * The file the camera writes to. It is chosen before the picker dialog opens, read back for
	 * request 3 and cleared by the delete button.
	 */
	private Uri photoUri;
	
	/**
	 * Local path of the chosen photo. When it is null or empty, the record is submitted without a
	 * photo; uploadWeight may replace it with the path of a shrunk copy.
	 */
	private String photoPath;
	
	
	/**
	 * Baseline for the weight-loss label, taken from the intent; it is 0 when the screen is opened
	 * through launch().
	 */
	private float initWeight;

	/**
	 * Sends no extras, so onCreate reads both weights as 0 and the wheels start at 60.0.
	 */
	public static void launch(Context context) {
		Intent intent = new Intent(context, WeightRecordActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		context.startActivity(intent);
		if (context instanceof android.app.Activity) {
			((Activity) context).overridePendingTransition(R.anim.menu_bottombar_in, R.anim.menu_bottombar_out);
		}
	}
	
	
	/**
	 * The two weights travel as float extras under the keys that onCreate reads back.
	 */
	public static void launchSelf(Context context,float currentWeight,float initWeight) {
		Intent intent = new Intent(context, WeightRecordActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		intent.putExtra("currentWeight", currentWeight);
		intent.putExtra("initWeight",initWeight);
		context.startActivity(intent);
		if (context instanceof android.app.Activity) {
			((Activity) context).overridePendingTransition(R.anim.menu_bottombar_in, R.anim.menu_bottombar_out);
		}
	}
	
	@OnClick(R.id.back_btn)
	private void back_onClickk(View v) {
		finish();
		overridePendingTransition(R.anim.menu_bottombar_in, R.anim.menu_bottombar_out);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_weight_record);
		
		context = this;
		// Fills every @ViewInject field, so no view field may be used before this call.
		ViewUtils.inject(this);
		
		
		
		// Missing extras default to 0f, which initView treats as no known weight.
		currWeight = getIntent().getFloatExtra("currentWeight", 0f);
		initWeight = getIntent().getFloatExtra("initWeight", 0f);
		
		// Must come after inject and after the extras are read, because initView uses both.
		initView();
	}

	@ViewInject(R.id.wv_weight0)
	private WheelView wheelView0;
	@ViewInject(R.id.wv_weight1)
	private WheelView wheelView1;
	private List<String> optionsList0;
	private List<String> optionsList1;
	private Context context;
	@ViewInject(R.id.tv_weight_title)
	private TextView tv_weight_title;
	/**
	 * The weight that will be submitted, equal to the integer wheel value plus the tenths wheel
	 * value; initView overwrites the 60.
	 */
	private float setweight = 60f;
	private float currWeight = 0f;

	private void initView() {
		try {
			setweight = currWeight;
		} catch (Exception e) {
		}

		LogUtils.d("----->curr weight:" + currWeight);

		UserBase userBase = soltelorApplication.getInstance().getAccountBean();
		// Wheels and click listeners are set up only when an account bean exists, so without one
		// the submit, camera and delete views do nothing from this class.
		if (userBase != null) {
			int age = DateFormatUtil.getAgeByBirthday(DateFormatUtil
					.getDate(userBase.getmBirthday()));
			tv_age.setText(age + "岁");
			tv_height.setText(userBase.getHeight() + "cm");

			// The label starts at 0.0 even when initWeight and currWeight differ, and only changes
			// after a wheel moves.
			tv_lose_weight.setText("已经减重0.0kg");

			optionsList0 = new ArrayList<String>();
			// Entry text equals its index, so the wheel index is the kilogram value.
			for (int i = 0; i < 200; i++) {
				optionsList0.add("" + i);
			}

			int currIndex_0 = 0;// 初始赋值
			// A missing or zero weight shows 60 on the integer wheel, and setweight is set to
			// match what the wheels show.
			if ((int) (currWeight) == 0) {
				currIndex_0 = 60;
				setweight = currIndex_0 + currWeight;
			} else {
				// For example, 72.5 gives index 72.
				currIndex_0 = (int) (currWeight);
			}
			LogUtils.d("----->curr index0:" + currIndex_0);

			optionsList1 = new ArrayList<String>();
			// Entries ".0" to ".9"; Float.valueOf reads them as 0.0 to 0.9.
			for (int i = 0; i < 10; i++) {
				optionsList1.add("." + i);
			}
			int currIndex_1 = 0;// 初始赋值
			// True only when both the whole part and the first decimal digit are zero.
			if ((int) (currWeight) == 0
					&& ((int) ((currWeight - (int) (currWeight)) * 10)) == 0) {
				currIndex_1 = 0;
			} else {
				// The subtraction works on decimal strings: "72.5" minus "72.0" is 0.5, and times
				// 10 gives index 5.
				BigDecimal b1 = new BigDecimal(Float.toString(currWeight));
				BigDecimal b2 = new BigDecimal(
						Float.toString((int) (currWeight)));
				currIndex_1 = (int) (b1.subtract(b2).floatValue() * 10);
			}

			LogUtils.d("----->curr index1  :" + currIndex_1);

			tv_camera.setOnClickListener(this);
			iv_delete.setOnClickListener(this);
			iv_photo.setOnClickListener(this);
			bt_submit_btn.setOnClickListener(this);

			String[] optStrArr_0 = new String[optionsList0.size()];
			ArrayWheelAdapter<String> identityAdapter_0 = new ArrayWheelAdapter<String>(
					context, optionsList0.toArray(optStrArr_0));
			wheelView0.setViewAdapter(identityAdapter_0);
			wheelView0.setCyclic(false);
			// The listeners are added only later, so setting these starting positions cannot call
			// them.
			wheelView0.setCurrentItem(currIndex_0);
			wheelView0.setVisibleItems(5);
			wheelView0.setWheelBackground(R.drawable.wheel_bg_holo);
			wheelView0.setWheelForeground(R.drawable.wheel_val_holo);
			wheelView0.setShadowColor(0xFFF2F2F2, 0x7FF2F2F2, 0x00f2f2f2);
			identityAdapter_0.setItemResource(R.layout.wheel_text_item);
			identityAdapter_0.setItemTextResource(R.id.text);

			String[] optStrArr_1 = new String[optionsList1.size()];
			ArrayWheelAdapter<String> identityAdapter_1 = new ArrayWheelAdapter<String>(
					context, optionsList1.toArray(optStrArr_1));
			wheelView1.setViewAdapter(identityAdapter_1);
			wheelView1.setCyclic(false);
			wheelView1.setCurrentItem(currIndex_1);
			wheelView1.setVisibleItems(5);
			wheelView1.setWheelBackground(R.drawable.wheel_bg_holo);
			wheelView1.setWheelForeground(R.drawable.wheel_val_holo);
			wheelView1.setShadowColor(0xFFF2F2F2, 0x7FF2F2F2, 0x00f2f2f2);
			identityAdapter_1.setItemResource(R.layout.wheel_text_item);
			identityAdapter_1.setItemTextResource(R.id.text);

			wheelView0.addChangingListener(new OnWheelChangedListener() {
				@Override
				public void onChanged(WheelView wheel, int oldValue,
						int newValue) {
					// Replaces the whole part and keeps the tenths: with setweight 72.5 and a move
					// to index 70, the result is 70 + 0.5 = 70.5.
					setweight = Integer.valueOf(optionsList0.get(newValue)) + (setweight - ((int) setweight));

					tv_weight_title.setText("今日体重" + setweight + "kg");
					float distanceWeight = 0f;
					try {
						// The loss is rounded to one decimal and read back as a float; Locale.US
						// keeps '.' as the separator so parseFloat accepts it. For example, 80 -
						// 70.5 formats as "9.5". A weight above the baseline gives a negative
						// loss.
						distanceWeight = Float.parseFloat(new DecimalFormat(
								"#.0", new DecimalFormatSymbols(Locale.US)).format(initWeight - setweight));
					} catch (Exception e) {
					}
					LogUtils.d("--->initWeight" + initWeight);
					LogUtils.d("--->distanceWeight" + distanceWeight);
					tv_lose_weight.setText("已经减重" + distanceWeight + "kg");
				}
			});
			wheelView1.addChangingListener(new OnWheelChangedListener() {
				@Override
				public void onChanged(WheelView wheel, int oldValue,
						int newValue) {
					// Replaces the tenths and keeps the whole part: with 72.5 and a pick of ".3",
					// the result is 72 + 0.3.
					setweight = Float.valueOf(optionsList1.get(newValue)) + ((int) setweight);
					tv_weight_title.setText("今日体重" + setweight + "kg");
					float distanceWeight = 0f;
					try {
						distanceWeight = Float.parseFloat(new DecimalFormat(
								"#.0", new DecimalFormatSymbols(Locale.US)).format(initWeight - setweight));
					} catch (Exception e) {
					}
					tv_lose_weight.setText("已经减重" + distanceWeight + "kg");
				}
			});
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.iv_delete:
			// Clearing both the URI and the path makes the next submit send no photo.
			photoUri = null;
			tv_camera.setVisibility(View.VISIBLE);
			iv_photo.setImageDrawable(null);
			photoPath = null;
			break;
			
		case R.id.tv_camera:
			// A new timestamped file name is made each time the dialog opens. Requests 3 and 4
			// below must match the cases in onActivityResult.
			photoUri = Uri.fromFile(new File(Environment
					.getExternalStorageDirectory(), System.currentTimeMillis()
					+ ".png"));

			DialogSelectPic selectPic = new DialogSelectPic(this);
			selectPic.setInterface(new DialogSelectPic.SelectPicInterface() {
				@Override
				public void clickCamera() {
					SystemUtils.doTakePhotoAction(WeightRecordActivity.this,
							photoUri, 3);
				}

				@Override
				public void clickAlbum() {
					SystemUtils.lauchAlbum(WeightRecordActivity.this,
							4);
				}
			});
			selectPic.show();
			break;
		case R.id.bt_submit_btn:
			// The screen stays open until the upload succeeds, so et_dynamic and setweight keep
			// their values if it fails.
			uploadWeight();
			break;
		default:
			break;
		}
	}

	/**
	 * The login check comes first, so nothing is compressed or sent for a logged-out user.
	 */
	private void uploadWeight() {
		if (!soltelorApplication.getInstance().isLogin()) {
			ActivityLoginSelect.Launch(context);
		} else {
			if(TextUtils.isEmpty(photoPath)){
				LogUtils.d("----->no photo");
				uploadNet("");
			}else{
				LogUtils.d("----->have photo");
				// Shrinks only when the file exceeds HConst.MAX_SIZE; photoPath then points at the
				// result, so a retry after failure reuses the smaller file.
				if(HConst.MAX_SIZE < BitmapUtil.getBitmapSize(photoPath)){
					photoPath = BitmapUtil.zoomImageOriginal(photoPath, HConst.MAX_SIZE);
					LogUtils.d("---->img is big:" + photoPath );
				}
				
				// The handler is created with the activity on the main thread, so the upload is
				// queued there and runs after this click returns.
				handler.post(new Runnable() {
					@Override
					public void run() {
						uploadNet(photoPath);
					}
				});
				
			}
		}
	}

	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
		}
	};
	
	/**
	 * An empty ossFilePath means no photo; concatenating with "" turns the Editable note into a
	 * String.
	 */
	private void uploadNet(String ossFilePath) {
		WeightService.getInstance().recordWeight(this,
				soltelorApplication.getInstance().getUid(), ""+ossFilePath, et_dynamic.getText()+"",
				setweight, new NetUtils.ILoadingListener() {
					
					@Override
					public void onLoadingSuccess(int statusCode, JSONObject response) {
						// Only status 200 counts as saved; any other code in the success callback
						// shows the same retry toast as a failure.
						if(statusCode == 200){
							LogUtils.d("------>result:" + response);
							// The local record and the broadcast happen only after the server
							// accepts, so both stay in step with what was sent.
							DbHelper.getInstance().recordWeight(setweight);
							Intent intent = new Intent("update_today_task");
							sendBroadcast(intent);
							finish();
						} else {
							Toast.makeText(context, "提交失败，请重试", Toast.LENGTH_SHORT).show();
						}
					}
					
					@Override
					public void onLoadingStart() {
						// Shown at the start and dismissed in onLoadingFinish; onDestroy dismisses
						// it too.
						showLoadingDialog();
					}
					
					@Override
					public void onLoadingNoNetWork() {
					}
					
					@Override
					public void onLoadingFinish() {
						dismissLoadingDialog();
					}
					
					@Override
					public void onLoadingFailure(int statusCode, Throwable e,
							JSONObject errorResponse) {
						Toast.makeText(context, "提交失败，请重试", Toast.LENGTH_SHORT).show();
					}
				});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled picks leave photoPath unchanged.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case 3:
				// The camera returns no path for request 3, so the photo is read from the URI
				// chosen before launch. The early returns here skip super.onActivityResult.
				if (photoUri != null) {
					photoPath = photoUri.getPath();
					if (TextUtils.isEmpty(photoPath)) {
						return;
					}
					ImageLoaderUtils.displayImage(ImageLoaderUtils.FilePrefix.FILE, photoPath,
							iv_photo);
					
					tv_camera.setVisibility(View.GONE);
					break;
				}
				return;
			case 4:
				ContentResolver resolver = getContentResolver();
				Uri uriginalUri = data.getData();
				// Turns the album content URI into a file path; photoPath changes only if that
				// file exists.
				String path = SystemUtils.getImageRealPathFromURI(uriginalUri,resolver);
				File file = new File(path);
				if (file.exists()) {
					photoPath = path;
					ImageLoaderUtils.displayImage(ImageLoaderUtils.FilePrefix.FILE, photoPath,
							iv_photo);
					
					tv_camera.setVisibility(View.GONE);
				}
				break;
			default:
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Closes the loading dialog if the screen is destroyed while an upload is still running.
		dismissLoadingDialog();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {//按下的如果是BACK
			// Matches the close animation used by the back button handler.
			finish();
			overridePendingTransition(R.anim.menu_bottombar_in, R.anim.menu_bottombar_out);
			return true;
		}else
			return super.onKeyDown(keyCode, event);
	}

}
