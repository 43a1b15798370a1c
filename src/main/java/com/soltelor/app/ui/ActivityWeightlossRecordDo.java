/*
 * Records today's body weight picked on two wheels, a whole-kilogram wheel and a tenths wheel, and
 * can attach a photo from the camera or the album. The wheel adapters are built in onCreate and
 * preselect the profile weight; onChanged keeps the two weight parts current as the wheels turn.
 * Pressing done saves the weight to the local database and the in-memory profile, then either
 * opens the trends sender or sends the weight with the optional photo. The photo flow starts in
 * onClick and finishes in onActivityResult, matched by request codes 3 (camera) and 4 (album).
 */
package com.soltelor.app.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.soltelor.app.R;
import com.soltelor.app.model.cfg.ConfigSolteLorSystem;
import com.soltelor.app.model.cfg.InitAppManager;
import com.soltelor.app.model.cfg.ToolsDataManager;
import com.soltelor.app.model.data.tools.DataMeProfile;
import com.soltelor.app.model.db.RecordDbManager;
import com.soltelor.app.model.db.model.WeightModel;
import com.soltelor.app.model.protocol.ProtocolSurveryInfoSet;
import com.soltelor.app.model.protocol.ProtocolWeightRecord;
import com.soltelor.app.utils.BitmapUtil;
import com.soltelor.app.model.util.HConst;
import com.soltelor.app.utils.SharedUtil;
import com.soltelor.app.utils.SystemUtils;
import com.soltelor.app.config.Staticstics;
import com.soltelor.app.ui.base.BaseActivity;
import com.soltelor.app.ui.view.widget.OnWheelChangedListener;
import com.soltelor.app.ui.view.widget.WheelView;
import com.soltelor.app.ui.view.widget.adapters.AbstractWheelTextAdapter;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;

public class ActivityWeightlossRecordDo extends BaseActivity implements View.OnClickListener, OnWheelChangedListener{
	
	private final String Tag = ActivityWeightlossRecordDo.class.getSimpleName();
	
	/**
	 * Set to this activity in onCreate; used for toasts, config lookups and the network calls.
	 */
	private Context mContext = null;
	
	/**
	 * Flags passed to WeightAdapter to choose which value list setData builds.
	 */
	private static final int INTEGER_NUM = 0;
	private static final int DECIMAL_NUM = 1;
	
	private WheelView mWeightIntegerWheelView = null;
	private WheelView mWeightDecimalWheelView = null;
	private WeightAdapter mWeightIntegerWheelAdapter = null;
	private WeightAdapter mWeightDecimalWheelAdapter = null;
	
	/**
	 * The two parts summed on done; they change only through onChanged, so 45 and 0 stand until a
	 * wheel reports a change.
	 */
	private double currentWeightInteger = 45;
	private double currentWeightDecimal = 0;
	/**
	 * Wheel positions filled in by WeightAdapter.setData during adapter construction, before
	 * onCreate calls setCurrentItem with them.
	 */
	private int currentWeightIndex = 0;
	private int currentWeightDecIndex = 0;
	
	private LinearLayout mPicSelectTextField = null;
	private LinearLayout mPicSelectField = null;
	private RelativeLayout mGraphField = null;
	
	private CheckBox mCheckBox = null;
	/**
	 * Overwritten on done from the checkbox, or forced false when not logged in.
	 */
	private boolean shareToTrends = true;
	
	/**
	 * Camera target set in onClick and read back in onActivityResult case 3, so it must survive
	 * between the two calls.
	 */
	private Uri mUri = null;
	private String mImagePath = null;
	/**
	 * The decoded preview; it is kept so the previous image can be recycled before a new one
	 * replaces it.
	 */
	private Bitmap bitmap = null;
	private ImageView ivImage = null;//上传展示图片
	
	private final int PIC_H =150;
	private final int PIC_W = 200;
	/**
	 * Holds "trends" when launched by LaunchSelfForTrends; otherwise it stays empty and done takes
	 * the photo and share path.
	 */
	private String action = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Requesting the window feature must come before setContentView, which follows a few lines
		// later.
		requestWindowFeature(Window.FEATURE_NO_TITLE); //去除标题栏
		super.onCreate(savedInstanceState);
		setTheme(R.style.TransparentStyle);
		setContentView(R.layout.activity_weight_loss_record_do);
		mContext = this;
		hasEnterAnimi = true;
		hasExitAnimi = true;
		
		mWeightIntegerWheelView = (WheelView) findViewById(R.id.weight_loss_present_weight_wheel_1);
		mWeightIntegerWheelView.setVisibleItems(3);
		mWeightIntegerWheelView.addChangingListener(this);
		// Constructing each adapter runs setData, which sets currentWeightIndex or
		// currentWeightDecIndex; the setCurrentItem calls below depend on this order.
		mWeightIntegerWheelAdapter = new WeightAdapter(this, INTEGER_NUM);
		mWeightIntegerWheelView.setViewAdapter(mWeightIntegerWheelAdapter);
		
		mWeightDecimalWheelView = (WheelView) findViewById(R.id.weight_loss_present_weight_wheel_2);
		mWeightDecimalWheelView.setVisibleItems(3);
		mWeightDecimalWheelView.addChangingListener(this);
		mWeightDecimalWheelAdapter = new WeightAdapter(this, DECIMAL_NUM);
		mWeightDecimalWheelView.setViewAdapter(mWeightDecimalWheelAdapter);
		
		mWeightIntegerWheelView.setCurrentItem(currentWeightIndex);
		mWeightDecimalWheelView.setCurrentItem(currentWeightDecIndex);
		
		Button doneBtn = (Button) findViewById(R.id.weight_loss_record_done_btn);
		doneBtn.setOnClickListener(this);
		mGraphField = (RelativeLayout) findViewById(R.id.weight_loss_precent_graph_share_des);
		mPicSelectTextField = (LinearLayout) findViewById(R.id.weight_loss_precent_graph_title_field);
		mPicSelectField = (LinearLayout) findViewById(R.id.weight_loss_precent_graph_select_field);
		mPicSelectTextField.setVisibility(View.VISIBLE);
		mPicSelectField.setVisibility(View.VISIBLE);
		
		mCheckBox = (CheckBox) findViewById(R.id.weight_loss_precent_graph_share_checkbox);
		// Sharing needs a login, so the share area is hidden (INVISIBLE keeps its space) for
		// guests.
		if(!InitAppManager.getInstance(mContext).getSolteLorSysConfig().isLogin())
		{
			mGraphField.setVisibility(View.INVISIBLE);
		} else {
			mGraphField.setVisibility(View.VISIBLE);
		}
		
		ImageButton libImgBtn = (ImageButton) findViewById(R.id.weight_loss_precent_graph_select_form_lib_btn);
		libImgBtn.setOnClickListener(this);
		
		ImageButton cameraImgBtn = (ImageButton) findViewById(R.id.weight_loss_precent_graph_select_form_camera_btn);
		cameraImgBtn.setOnClickListener(this);
		
		ivImage = (ImageView)findViewById(R.id.weight_loss_precent_graph_img);
		ivImage.setVisibility(View.GONE);
		ivImage.setOnClickListener(this);
		
		// The trends launch hides the whole photo and share section with GONE.
		if("trends".equals(getIntent().getAction()))
		{
			action = "trends";
			ivImage.setVisibility(View.GONE);
			mGraphField.setVisibility(View.GONE);
			findViewById(R.id.weight_loss_precent_graph_field).setVisibility(View.GONE);
			findViewById(R.id.weight_loss_precent_graph_title_field).setVisibility(View.GONE);
		}
	}
	
	/**
	 * Opens the normal record screen, with the photo and share section, sliding in from the top.
	 */
	public static void LaunchSelf(Activity context)
	{
		Intent intent = new Intent();
		intent.setClass(context, ActivityWeightlossRecordDo.class);
		context.startActivity(intent);
		context.overridePendingTransition(R.anim.aishou_down_in, 0);
	}
	
	public static void LaunchSelfForTrends(Activity context)
	{
		Intent intent = new Intent();
		intent.setClass(context, ActivityWeightlossRecordDo.class);
		intent.setAction("trends");
		context.startActivity(intent);
		context.overridePendingTransition(R.anim.aishou_down_in, 0);
	}
	
	/**
	 * Pairs the exit slide with the entry animation used by both launchers.
	 */
	@Override
	public void finish()
	{
		super.finish();
		overridePendingTransition(0, R.anim.aishou_down_out);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId())
		{
		case R.id.weight_loss_record_done_btn: {
			// The decimal wheel parses ".4" to 0.4, so picking 62 and .4 gives 62.4.
			final double currentWeight = currentWeightInteger + currentWeightDecimal;
			int year = Calendar.getInstance().get(Calendar.YEAR);
			// Calendar.MONTH counts from 0 for January, and it is stored as returned.
			int month = Calendar.getInstance().get(Calendar.MONTH);
			int day = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
			
			
			// Falls back to an id built from the device address; a configured uid replaces it only
			// when it parses to a number above 1.
			String uid = SystemUtils.getLocalMacAddressFromIp(mContext);
			ConfigSolteLorSystem cfg = InitAppManager.getInstance(this).getSolteLorSysConfig();
			if(null != cfg && !TextUtils.isEmpty(cfg.getUid()))
			{
				int iUid = Integer.parseInt(cfg.getUid());
				if(1 < iUid)
				{
					uid = cfg.getUid();
				}
			}
			
			WeightModel wm = new WeightModel();
			wm.uid = uid;
			wm.day = day;
			wm.month = month;
			wm.weight = currentWeight;
			wm.year = year;
			// The local record and the profile update below happen before any branch, so they
			// occur in trends mode too and whether or not a later upload succeeds.
			RecordDbManager.getInstance().recordWeight(wm);
			
			/**
			 * 修改体重， 更新全局体重值
			 */
			DataMeProfile userinfo = ToolsDataManager.getInstance().getMeProfile();
			userinfo.mWeight = currentWeight;
			
			Staticstics.weightRecord(getApplicationContext());
			
			if("trends".equals(action))
			{
				 TrendsSendActivity.lauchSelftForTrendsSendWeight(this);
			} else {
				
				String filePath = null;
				// A path is sent only while the preview is shown; tapping the preview hides it, so
				// a removed photo is not uploaded.
				if(null != ivImage && ivImage.getVisibility() == View.VISIBLE)
				{
					filePath = mImagePath;
				}
				if(InitAppManager.getInstance(mContext).getSolteLorSysConfig().isLogin())
				{
					shareToTrends = mCheckBox.isChecked();
				}
				else {
					shareToTrends = false;
				}
				// The listeners need effectively final copies of the path and weight.
				final String imgPath = filePath;
				
				/*
				 * 先上传问卷调查信息
				 */
				if(!SharedUtil.getSurveryResultUpload(mContext))
				{
					ProtocolSurveryInfoSet.ActionSetSurveryInfo(mContext, new ProtocolSurveryInfoSet.SurveryInfoSetListener() {
						
						@Override
						public void onFinish() {
							/**
							 * 记录体重信息
							 */
							ProtocolWeightRecord.ActionWeightRecord(mContext, currentWeight, null, imgPath, shareToTrends, new ProtocolWeightRecord.WeightRecordListener() {
								
								@Override
								public void onFinish(int score) {
									showToast("记录体重成功");
								}
								
								@Override
								public void onError(int errorCode, String errorMsg) {
									handleError(errorCode, errorMsg);
									showToast("问卷调查没有上传到服务器，不可执行此操作！");
								}
							});
						}
						
						@Override
						public void onError(int errorCode, String errorMsg) {
							handleError(errorCode, errorMsg);
							showToast("问卷调查没有上传到服务器，不可执行此操作！");
						}
					});
					
				} else {
					/**
					 * 记录体重信息
					 */
					ProtocolWeightRecord.ActionWeightRecord(mContext, currentWeight, null, imgPath, shareToTrends, new ProtocolWeightRecord.WeightRecordListener() {
						
						@Override
						public void onFinish(int score) {
							showToast("记录体重成功");
						}
						
						@Override
						public void onError(int errorCode, String errorMsg) {
							handleError(errorCode, errorMsg);
						}
					});
				}
			}
			
			// finish runs right after these calls return; their listeners are not waited for here.
			finish();
			break;
		}
		case R.id.weight_loss_precent_graph_select_form_lib_btn:
			
			// Request code 4 is handled in onActivityResult as an album pick.
			SystemUtils.lauchAlbum(this, 4);
			
			break;
		case R.id.weight_loss_precent_graph_select_form_camera_btn:
		{
			//使用照相机进行上传
			String mICacheFileName = HConst.CACHE_PATH + System.currentTimeMillis() + "camera.jpg";
			// The empty file is created only to test that the cache location is writable; if that
			// fails, a "/cache/" folder on external storage is tried next.
			File mPhotoFile = new File(mICacheFileName);
			try {
				mPhotoFile.createNewFile();
			} catch (IOException e1) {
                   e1.printStackTrace();
			}
			
			if (!mPhotoFile.exists()) {
				mICacheFileName = Environment.getExternalStorageDirectory()

				+ "/cache/" + System.currentTimeMillis() + "camera.jpg";
				mPhotoFile = new File(mICacheFileName);
				try {
					mPhotoFile.createNewFile();
				} catch (IOException e) {
	                     e.printStackTrace();
				} 
			}
			if(!mPhotoFile.exists())
			{
				Toast.makeText(mContext, "对不起!sdcard可能未插或者空间不足。", Toast.LENGTH_SHORT).show();
				break;
			}
			mUri = Uri.fromFile(mPhotoFile);
			// The test file is removed before the camera runs, while mUri still points to its path
			// for the photo.
			mPhotoFile.delete();
			// 拍照
			SystemUtils.doTakePhotoAction(this, mUri, 3);
			break;
		}
		// Tapping the preview removes the photo and shows the picker buttons again.
		case R.id.weight_loss_precent_graph_img:
			mPicSelectField.setVisibility(View.VISIBLE);
			ivImage.setImageBitmap(null);
			ivImage.setVisibility(View.GONE);
			break;
		}
	}

	@Override
	public void onChanged(WheelView wheel, int oldValue, int newValue) {
		switch(wheel.getId())
		{
		case R.id.weight_loss_present_weight_wheel_1:
			// The item text is the wheel's value as a string, such as "62" or ".4", so it parses
			// directly.
			currentWeightInteger = Integer.valueOf(mWeightIntegerWheelAdapter.getItemText(newValue).toString());
			break;
		case R.id.weight_loss_present_weight_wheel_2:
			currentWeightDecimal = Double.valueOf(mWeightDecimalWheelAdapter.getItemText(newValue).toString());
			break;
		}
	}
	
	/**
	 * Supplies the wheel items as strings and sets the outer activity's preselected indexes while
	 * building them.
	 */
	private class WeightAdapter extends AbstractWheelTextAdapter {

		private ArrayList<String> weights = null;
		protected WeightAdapter(Context context, int aFlag) {
			super(context, R.layout.wheel_item_layout, NO_RESOURCE);
			setItemTextResource(R.id.wheel_item_text);
			weights = new ArrayList<String>();
			setData(aFlag);
		}

		@Override
		public View getItem(int index, View cachedView, ViewGroup parent) {
			View view = super.getItem(index, cachedView, parent);
			// Items may carry up to three "|"-separated parts: main text, text after and text
			// before. The items built by setData contain no "|", so only the main text is set.
			String []text = weights.get(index).split("\\|");
			TextView tv = (TextView) view.findViewById(R.id.wheel_item_text);
			tv.setText(text[0]);
			
			if(text.length > 1 && null != text[1])
			{
				TextView tp = (TextView) view.findViewById(R.id.wheel_item_text_end);
				tp.setText(text[1]);
			}
			if(text.length > 2 && null != text[2])
			{
				TextView tp = (TextView)view.findViewById(R.id.wheel_item_text_before);
				tp.setText(text[2]);
			}
			return view;
		}
		
		@Override
		public int getItemsCount() {
			return weights.size();
		}

		@Override
		public CharSequence getItemText(int index) {
			return weights.get(index);
		}
		
		@SuppressWarnings("unused")
		public void setData(int aFlag)
		{
			int index = 0;
			int i = 40;
			DataMeProfile userinfo = ToolsDataManager.getInstance().getMeProfile();
			switch(aFlag)
			{
			case INTEGER_NUM:
				// Builds 161 items, 40 through 200 inclusive, with the item at index i - 40.
				for(;i <= 200; i++)
				{
					weights.add(i + "");
					// The chosen index is the i with 0 <= weight - i < 1. For a profile
					// weight of 62.5 this picks 62, at index 22. A weight outside 40 to 200 leaves
					// index 0.
					if(1 > userinfo.mWeight - i && 0 <= userinfo.mWeight - i)
					{
						currentWeightIndex = index;
					}
					index ++;
				}
				break;
			case DECIMAL_NUM:
				i = 0;
				// The int cast truncates and the tenths are rounded, e.g. 62.37 gives tmp 62 and max 4.
				int tmp = (int) (userinfo.mWeight);
				// If the tenths round up to 10, as with 62.97 (9.7 rounds to 10), no item matches
				// and the decimal wheel stays at index 0.
				double ret = (userinfo.mWeight - tmp) * 10;
				int max = (int) Math.round(ret);
				// Builds ten items, ".0" through ".9", with the index equal to the digit.
				for(;i < 10; i++)
				{
					weights.add("." + i);
					if(max == i)
					{
						currentWeightDecIndex = i;
					}
				}
				break;
			}
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Only successful results are handled; cancelled captures or picks leave the current
		// preview as it is.
		if (Activity.RESULT_OK == resultCode) {
			try
			{
				switch (requestCode) {
				case 3:
					// The camera writes to the file behind mUri, so its path is the image path;
					// the Intent data is not read here.
					if (mUri != null && mUri.getPath() != null) {
						mImagePath = mUri.getPath();
						// The old bitmap is detached from the view and recycled before decoding
						// the next one, so only one preview bitmap is held at a time.
						if (null != bitmap && !bitmap.isRecycled()) {
							try {
								ivImage.getDrawable().setCallback(null);
							} catch (Exception e1) {
								// 没有旧图片时忽略
							}
							ivImage.setImageBitmap(null);
							bitmap.recycle();
							bitmap = null;
						}
						// The image is decoded against the 200 by 150 bounds in RGB_565; when
						// decoding returns null the picker stays visible.
						bitmap = BitmapUtil.decodeBitmap(mImagePath, PIC_W, PIC_H, 3, Bitmap.Config.RGB_565, false);
						if(null != bitmap)
						{
							ivImage.setImageBitmap(bitmap);
							mPicSelectField.setVisibility(View.INVISIBLE);
							ivImage.setVisibility(View.VISIBLE);
						}
					}else {
						Toast.makeText(mContext, "对不起!sdcard可能未插或者空间不足。", Toast.LENGTH_SHORT).show();
					}
					break;
				case 4:
					// The album returns a content Uri, which is turned into a file path through
					// the content resolver before decoding.
					Uri uri = data.getData();
					
					if (null != uri) {
						mImagePath = SystemUtils.getImageRealPathFromURI(uri, getContentResolver());
						if(null != mImagePath)
						{
							if (null != bitmap && !bitmap.isRecycled()) {
								try {
									ivImage.getDrawable().setCallback(null);
								} catch (Exception e1) {
									// 没有旧图片时忽略
								}
								ivImage.setImageBitmap(null);
								bitmap.recycle();
								bitmap = null;
							}
							bitmap = BitmapUtil.decodeBitmap(mImagePath, PIC_W, PIC_H, 3, Bitmap.Config.RGB_565, false);
							if(null != bitmap)
							{
								ivImage.setImageBitmap(bitmap);
								mPicSelectField.setVisibility(View.INVISIBLE);
								ivImage.setVisibility(View.VISIBLE);
							}
						}
					}
					break;
				default:
					break;
				}
			}
			catch(Exception e)
			{
				// 图片处理失败时忽略
			}
		}
		
		// Called for every result, handled or not.
		super.onActivityResult(requestCode, resultCode, data);
	}
	
}
