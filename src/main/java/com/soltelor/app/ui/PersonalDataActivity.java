/*
 * Shows the signed-in user's profile as a list of rows and lets the user edit each row, change the
 * head photo and submit the changes. setPersonalInfo copies the account bean into two places:
 * mDataList, which holds the display text for each row, and mPersonalData, which holds the values
 * to upload. Row taps open edit, wheel or popup dialogs, and their callbacks update both places
 * and set mChanged. Photo changes pass through onActivityResult in three steps: camera or album,
 * then crop, then the cropped result. Submit sends the height through the survey endpoint and the
 * other fields through updateUserInfo, and each success callback writes the result back into the
 * application's account bean.
 */
package com.soltelor.app.ui;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.droid4you.util.cropimage.CropImage;
import com.droid4you.util.cropimage.ImageUtilities;
import com.soltelor.app.R;
import com.soltelor.app.utils.ApiClient;
import com.soltelor.app.model.db.table.DbHelper;
import com.soltelor.app.model.db.table.UserBase;
import com.soltelor.app.model.data.mine.DataCities;
import com.soltelor.app.model.data.mine.DataPersonal;
import com.soltelor.app.model.data.mine.PersonalDataManager;
import com.soltelor.app.utils.BitmapUtil;
import com.soltelor.app.model.util.HConst;
import com.soltelor.app.utils.SystemUtils;
import com.soltelor.app.ui.base.BaseActivity;
import com.soltelor.app.ui.base.soltelorApplication;
import com.soltelor.app.ui.dialog.CustomEditDialog;
import com.soltelor.app.ui.dialog.CustomWheel2LocationDialog;
import com.soltelor.app.ui.dialog.CustomWheel3Dialog;
import com.soltelor.app.ui.dialog.CustomWheelChangeHeightDialog;
import com.soltelor.app.ui.dialog.CustomWheelDialog;
import com.soltelor.app.ui.view.CornerListView;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.util.LogUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import java.io.File;
import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity listens for clicks on its own views and popup buttons, for list row taps, and for
 * results from the edit and wheel dialogs, so every edit path comes back into this class.
 */
public class PersonalDataActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, CustomEditDialog.ICustomEditDialogDataCallBack, CustomWheelDialog.ICustomWheelDialogDataCallBack {

	private Context mContext = null;
	private ImageView mHeadImg = null;
	private CornerListView mListView = null;
	private PersonalDataListViewAdapter mAdapter = null;
	/**
	 * Display text for each row, keyed by row position as a string: "0" nickname, "1" gender, "2"
	 * location, "3" height with "cm", "4" job, "5" oath, "6" birthday; the adapter shares this
	 * map, so put followed by notifyDataSetChanged refreshes the row.
	 */
	private HashMap<String, String> mDataList = null;
	private PopupButtonMenuNew mPopupButtonMenu = null;
	/**
	 * Built on the first location tap in SparseArray key order, so position p in this list and
	 * mCitiesList.get(p) describe the same province.
	 */
	private ArrayList<String> mProvinceList = null;
	private ArrayList<ArrayList<String>> mCitiesList = null;
	/**
	 * Built on the first birthday tap and reused by the birthday callback to turn wheel positions
	 * back into values.
	 */
	private ArrayList<String> mYearList = null;
	private ArrayList<String> mMonthList = null;
	private ArrayList<String> mDayList = null;
	/**
	 * Set by every edit except height; cleared only after updateUserInfo succeeds, so a failed
	 * upload keeps the pending edits.
	 */
	private boolean mChanged = false;
	/**
	 * Holds the camera target file, or the picked album uri; the camera branch of onActivityResult
	 * crops the file at mUri.getPath().
	 */
	private Uri mUri = null;
	private ViewGroup mInputLayout;
	/**
	 * Height loaded at start; submit uploads the height only when mPersonalData.height differs
	 * from this value.
	 */
	private int mCurrentHeight;
    private Button submitBtn = null;
    private RelativeLayout rrlHeader =null ;
    private ImageView back = null;
	
	/**
	 * Pending values that UploadUserInfo sends; setPersonalInfo fills it from the account bean
	 * first, then the edits overwrite fields.
	 */
	DataPersonal mPersonalData = new DataPersonal();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, or the framework throws.
		requestWindowFeature (Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_personal_data);
		mContext = this;
		mInputLayout = (ViewGroup) findViewById(R.id.inputLayout);
		mInputLayout.setOnClickListener(this);
		mHeadImg = (ImageView) findViewById(R.id.activity_main_personal_data_head_img);
		mHeadImg.setOnClickListener(this);
        back =(ImageView)findViewById(R.id.iv_back);
        back.setOnClickListener(this);
        rrlHeader=(RelativeLayout)findViewById(R.id.rll_mine_header);
        rrlHeader.setOnClickListener(this);
		mListView = (CornerListView) findViewById(R.id.activity_main_personal_data_listview);
		submitBtn = (Button) findViewById(R.id.activity_main_personal_data_submit_btn);
		submitBtn.setOnClickListener(this);
		// The adapter gets the still-empty map; setPersonalInfo fills it at the end of onCreate,
		// before the list is first drawn.
		mAdapter = new PersonalDataListViewAdapter(mContext,true);
		mDataList = new HashMap<String, String>();
		mAdapter.setListData(mDataList);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(this);
		// The popup takes this activity as its click listener, so its button clicks arrive in
		// onClick; this is why onClick handles the gender, head-image and cancel button ids.
		mPopupButtonMenu = new PopupButtonMenuNew(mContext, getWindow().getDecorView(), this);
		setPersonalInfo();

	}

	public static void LaunchSelf(Context context){
	    Intent intent = new Intent();
	    intent.setClass(context, PersonalDataActivity.class);
	    context.startActivity(intent);
	}

	/**
	 * 显示当前用户的头像：按个人资料里的 iconurl 载入；round 为 true 时剪成圆形再显示。
	 * 没有资料或没有 iconurl 时头像保持原样。
	 */
	public static void loadHeadImg(Context context, final ImageView headImg, final boolean round){
		DataPersonal personalData = PersonalDataManager.getInstance(context).getPersonalData();
		if (personalData == null || TextUtils.isEmpty(personalData.mIconUrl)) {
			return;
		}
		ImageLoader.getInstance().displayImage(personalData.mIconUrl, headImg,
				soltelorApplication.userDefaultOptions, new ImageLoadingListener() {

			@Override
			public void onLoadingStarted(String arg0, View arg1) {
			}

			@Override
			public void onLoadingFailed(String arg0, View arg1, FailReason arg2) {
			}

			@Override
			public void onLoadingComplete(String arg0, View arg1, Bitmap arg2) {
				// The loader has already shown the square bitmap by this point; when round is
				// true, this call replaces it with the rounded copy.
				if (round && arg2 != null) {
					headImg.setImageBitmap(BitmapUtil.cutRoundedImage(arg2));
				}
			}

			@Override
			public void onLoadingCancelled(String arg0, View arg1) {
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rll_mine_header: {
			if (mPopupButtonMenu != null) {
				mPopupButtonMenu.ShowPopupWindow(R.layout.custom_btn_dialog_layout_headimg_style);
				mPopupButtonMenu.ShowWidgetAtLocation(Gravity.BOTTOM, 0, 0);
			}
			break;

		}
		case R.id.iv_back:{
            finish();
			break;

		}
		case R.id.activity_main_personal_data_head_img: {
			if (mPopupButtonMenu != null) {
				mPopupButtonMenu.ShowPopupWindow(R.layout.custom_btn_dialog_layout_headimg_style);
				mPopupButtonMenu.ShowWidgetAtLocation(Gravity.BOTTOM, 0, 0);
			}
			break;
		}
		case R.id.activity_main_personal_data_submit_btn: {
			// Height and the other fields go to two separate endpoints, so one tap can start zero,
			// one or two uploads, and each upload restores the button by itself.
			boolean heightsubmitted = false;
			// Height edits never set mChanged; the only way a height change is found is this
			// comparison against the value loaded at start.
			if(mCurrentHeight != mPersonalData.height){
				submitBtn.setEnabled(false);
				submitBtn.setText(R.string.submitting);
				LogUtils.d("upload height:" + mPersonalData.height);
				uploadHeight(mPersonalData.height);
				heightsubmitted = true;
			}
			if (mChanged) {
				submitBtn.setEnabled(false);
				submitBtn.setText(R.string.submitting);
				LogUtils.d("upload userinfo");
				UploadUserInfo(mPersonalData);
			} else {
				// The toast appears only when neither upload was started.
				if(!heightsubmitted){
					Toast.makeText(mContext, "没有新数据要提交", Toast.LENGTH_SHORT).show();
				}
			}
			break;
		}
		case R.id.inputLayout:
			mInputLayout.setVisibility(View.GONE);
			break;
		case R.id.cancelBtn: {
			if (mPopupButtonMenu != null) {
				mPopupButtonMenu.ShowWidgetAsDropDown(false);
			}
			break;
		}
		case R.id.custom_btn_dialog_layout_gender_btn1_field: {
			if (mPopupButtonMenu != null) {
				mPopupButtonMenu.ShowWidgetAsDropDown(false);
			}
			// The check is made against the shown label, so choosing the gender already shown
			// marks nothing as changed; 0 maps to this label and 1 to the other, the same mapping
			// that setPersonalInfo uses.
			if (!mDataList.get("1").equals("男")) {
				mPersonalData.mGender = 0;
				mDataList.put("1", "男");
				mAdapter.notifyDataSetChanged();
				mChanged = true;
				submitBtn.setText("马上提交");
			}
			break;
		}
		case R.id.custom_btn_dialog_layout_gender_btn2_field: {
			if (mPopupButtonMenu != null) {
				mPopupButtonMenu.ShowWidgetAsDropDown(false);
			}
			if (!mDataList.get("1").equals("女")) {
				mPersonalData.mGender = 1;
				mDataList.put("1", "女");
				mAdapter.notifyDataSetChanged();
				mChanged = true;
				submitBtn.setText("马上提交");
			}
			break;
		}
		case R.id.custom_btn_dialog_layout_headimg_btn1_field: {
			if (mPopupButtonMenu != null) {
				mPopupButtonMenu.ShowWidgetAsDropDown(false);
			}
			// The camera writes the full photo to a fixed file; request code 3 sends the result to
			// the crop step in onActivityResult.
			mUri = Uri.fromFile(new File(HConst.HeadImg_File_DefaultPath));
			SystemUtils.doTakePhotoAction(this, mUri, 3);
			break;
		}
		case R.id.custom_btn_dialog_layout_headimg_btn2_field: {
			if (mPopupButtonMenu != null) {
				mPopupButtonMenu.ShowWidgetAsDropDown(false);
			}
			// Request code 4 sends the picked image to the album branch of onActivityResult.
			SystemUtils.lauchAlbum(this, 4);
			break;
		}
		default:
			break;
		}
	}

    /**
     * The weights are passed as 0, so the success callback skips both weight saves and only the
     * height is stored.
     */
    private void uploadHeight(int height){
    	uploadSurveyInfo(0, 0, height);
    }
    
    /**
     * A zero argument means "not sent": after a successful upload only the nonzero values are
     * saved locally.
     */
    private void uploadSurveyInfo(float initWeight, float targetWeight, int height){
        ApiClient.updateSurveyInfo(this, initWeight, targetWeight, height, new RequestCallBack<String>() {

            public void onSuccess(ResponseInfo<String> response) {
                LogUtils.d("upload survey info:" + response.result);
                if(initWeight != 0){
                	DbHelper.getInstance().saveInitialWeight(initWeight);
                }
                if(targetWeight != 0){
                	DbHelper.getInstance().saveTargetWeight(targetWeight);
                }
                // Besides saving to the database, this branch updates the cached account bean, so
                // the next setPersonalInfo reads the new height.
                if(height != 0 ){
                	DbHelper.getInstance().saveUserHeight(height);
                	submitBtn.setEnabled(true);
        			submitBtn.setText("提交成功");
        			UserBase user = soltelorApplication.getInstance().getAccountBean();
        			user.height = height;
        			soltelorApplication.getInstance().updateUser(user);
                }
            }

            public void onFailure(HttpException error, String message) {
            	Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
            	submitBtn.setEnabled(true);
            	submitBtn.setText(R.string.submit);
            }
        });
    }
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The positions match the mDataList keys: 0 nickname, 1 gender, 2 location, 3 height, 4
		// job, 5 oath, 6 birthday.
		switch (position) {
		case 0: {
			CustomEditDialog editDialog = new CustomEditDialog(mContext, CustomEditDialog.TYPE.EditType_NickName, this);
			editDialog.setDafalutText(mPersonalData.mNickname);
			editDialog.show();
			break;
		}
		case 1: {
			if (mPopupButtonMenu != null) {
				mPopupButtonMenu.ShowPopupWindow(R.layout.custom_btn_dialog_layout_gender_style);
				mPopupButtonMenu.ShowWidgetAtLocation(Gravity.BOTTOM, 0, 0);
			}
			break;
		}
		case 2: {
			PersonalDataManager pDM = PersonalDataManager.getInstance(mContext);
			DataCities cities = pDM.getDataCities();
			SparseArray<DataCities.ProvinceItem> proMap = cities.mProvinceMap;
			// proIndex is the position of the user's province key in SparseArray order; it stays 0
			// if the key is not found.
			int proIndex = 0;
			int i = 0;
			if (mProvinceList == null || mProvinceList.size() == 0) {
				mProvinceList = new ArrayList<String>();
				for (i = 0; i < proMap.size(); i++) {
					mProvinceList.add(proMap.get(proMap.keyAt(i)).mName);
					if(proMap.keyAt(i) == mPersonalData.mProvince){
						proIndex = i;
					}
				}
			} else {
				for (i = 0; i < proMap.size(); i++) {
					if(proMap.keyAt(i) == mPersonalData.mProvince){
						proIndex = i;
					}
				}
			}
			// cityIndex is the position of the mCity key inside the city array that contains that
			// key (the last such array if several do), or 0 if no array does.
			int cityIndex = 0;
			if (mCitiesList == null || mProvinceList.size() == 0) {
				mCitiesList = new ArrayList<ArrayList<String>>();

				for (i = 0; i < proMap.size(); i++) {
					SparseArray<String> citiesMap = proMap.get(proMap.keyAt(i)).mCitiesArray;
					ArrayList<String> citiesList = new ArrayList<String>(10);
					for (int j = 0; j < citiesMap.size(); j++) {
						citiesList.add(citiesMap.get(citiesMap.keyAt(j)));
						if(citiesMap.keyAt(j) == mPersonalData.mCity){
							cityIndex = j;
						}
					}
					mCitiesList.add(citiesList);
				}
			} else {
				for (i = 0; i < proMap.size(); i++) {
					SparseArray<String> citiesMap = proMap.get(proMap.keyAt(i)).mCitiesArray;
					for (int j = 0; j < citiesMap.size(); j++) {
						if(citiesMap.keyAt(j) == mPersonalData.mCity){
							cityIndex = j;
						}
					}
				}
			}
			CustomWheel2LocationDialog wheelDialog = new CustomWheel2LocationDialog(mContext, CustomWheelDialog.TYPE.WheelType_location, this,
					mProvinceList, mCitiesList);
			wheelDialog.setCurrentItem(proIndex, cityIndex);
			wheelDialog.show();
			break;
		}
		case 3: {
			// The height wheel gets empty lists; its callback sends back the height in centimetres
			// as a number string, which is parsed in the WheelType_height branch.
			CustomWheelChangeHeightDialog wheelDialog = new CustomWheelChangeHeightDialog(mContext, CustomWheelDialog.TYPE.WheelType_height, this,new ArrayList<String>(), new ArrayList<ArrayList<String>>());
			wheelDialog.show();
			break;
		}
		case 4: {
			CustomEditDialog editDialog = new CustomEditDialog(mContext, CustomEditDialog.TYPE.EditType_Profession, this);
			editDialog.setDafalutText(mPersonalData.mJob);
			editDialog.show();
			break;
		}
		case 5: {
			CustomEditDialog editDialog = new CustomEditDialog(mContext, CustomEditDialog.TYPE.EditType_weightloss_oath, this);
			editDialog.setDafalutText(mPersonalData.mOath);
			editDialog.show();
			break;
		}
		case 6: {
			int yearIndex = 0;
			int monthIndex = 0;
			int dayIndex = 0;
			String birthday = mPersonalData.mBirthday;
			// With no stored birthday, the wheels start at 1990-01-01, which gives positions 30, 0
			// and 0 below.
			if (TextUtils.isEmpty(birthday)) {
				birthday = "1990-01-01";
			}
			String[] arr = birthday.split("-");
			int yearValue = -1;
			int monthValue = -1;
			int dayValue = -1;
			try {
				// A missing or non-numeric part throws and is caught, so that value stays at -1;
				// -1 matches no list entry, so that wheel starts at position 0.
				if (arr != null && arr.length > 0) {
					yearValue = Integer.valueOf(arr[0]);
				}
			} catch (Exception e) {
			}
			try {
				if (arr != null && arr.length > 0) {
					monthValue = Integer.valueOf(arr[1]);
				}
			} catch (Exception e) {
			}
			try {
				if (arr != null && arr.length > 0) {
					dayValue = Integer.valueOf(arr[2]);
				}
			} catch (Exception e) {
			}

			int i = 0;
			int j = 0;
			if (mYearList == null) {
				mYearList = new ArrayList<String>();
				// The years run from 1960 to 2012, so the position is year minus 1960: for
				// example, 1990 gives position 30.
				for (i = 1960, j = 0; i < 2013; i++, j++) {
					mYearList.add(i + "");
					if(i == yearValue){
						yearIndex = j;
					}
				}
			} else {
				for (i = 1960, j = 0; i < 2013; i++, j++) {
					if(i == yearValue){
						yearIndex = j;
					}
				}
			}
			if (mMonthList == null) {
				mMonthList = new ArrayList<String>();
				// The months run from 1 to 12 and the days from 1 to 31, so the position is the
				// value minus 1; the lists do not depend on the year or the month.
				for (i = 1, j = 0; i < 13; i++, j++) {
					mMonthList.add(i + "");
					if(i == monthValue){
						monthIndex = j;
					}
				}
			} else {
				for (i = 1, j = 0; i < 13; i++, j++) {
					if(i == monthValue){
						monthIndex = j;
					}
				}
			}
			if (mDayList == null) {
				mDayList = new ArrayList<String>();
				for (i = 1, j = 0; i < 32; i++, j++) {
					mDayList.add(i + "");
					if(i == dayValue){
						dayIndex = j;
					}
				}
			} else {
				for (i = 1, j = 0; i < 32; i++, j++) {
					if(i == dayValue){
						dayIndex = j;
					}
				}
			}
			CustomWheel3Dialog wheelDialog = new CustomWheel3Dialog(mContext, CustomWheelDialog.TYPE.WheelType_birthday, this,
					mYearList, mMonthList, mDayList);
			wheelDialog.setDefaultItem(yearIndex, monthIndex, dayIndex);
			wheelDialog.show();
			break;
		}
		default:
			break;
		}

	}

	@Override
	public void onCustomEditDialogEditTextCallBack(CustomEditDialog.TYPE type, String data) {
		switch (type) {
		case EditType_NickName: {
			// The new text is compared with the shown nickname; if it fails HConst.checkNickName,
			// only a toast appears and nothing else is changed.
			if (!mDataList.get("0").equals(data)) {
				if (!HConst.checkNickName(data)) {
					Toast.makeText(mContext, "昵称不合法", Toast.LENGTH_SHORT).show();
					break;
				}
				mDataList.put("0", data);
				mAdapter.notifyDataSetChanged();
				mPersonalData.mNickname = data;
				mChanged = true;
				submitBtn.setText("马上提交");
			}
			break;
		}
		case EditType_Profession: {
			if (!mDataList.get("4").equals(data)) {
				mDataList.put("4", data);
				mAdapter.notifyDataSetChanged();
				mPersonalData.mJob = data;
				mChanged = true;
				submitBtn.setText("马上提交");
			}
			break;
		}
		case EditType_weightloss_oath: {
			if (!mDataList.get("5").equals(data)) {
				mDataList.put("5", data);
				mAdapter.notifyDataSetChanged();
				mPersonalData.mOath = data;
				mChanged = true;
				submitBtn.setText("马上提交");
			}
			break;
		}
		default:
			break;
		}

	}

	@Override
	public void onCustomWheelDialogDataCallBack(CustomWheelDialog.TYPE type, String index) {
		PersonalDataManager pDM = PersonalDataManager.getInstance(mContext);
		UserBase user = soltelorApplication.getInstance().getAccountBean();
		switch (type) {
		case WheelType_location: {
			// The wheel returns "provincePosition|cityPosition"; if either part fails to parse,
			// the preset fallback stays in its place.
			String[] array = index.split("\\|");
			int proIndex = 1;
			int cityIndex = 37;
			try {
				proIndex = Integer.valueOf(array[0]);
			} catch (Exception e) {
			}
			try {
				cityIndex = Integer.valueOf(array[1]);
			} catch (Exception e) {
			}
			// The modulo keeps the province position in range: for example, with 34 provinces,
			// position 35 becomes 1.
			String pro = mProvinceList.get(proIndex % mProvinceList.size());
			ArrayList<String> temp = mCitiesList.get(proIndex);
			String city = temp.get(cityIndex % temp.size());
			String location = pro + "  " + city;
			if (!mDataList.get("2").equals(location)) {
				mDataList.put("2", location);
				mAdapter.notifyDataSetChanged();
				DataCities citiesData = pDM.getDataCities();
				if (citiesData != null) {
					try {
						// The list positions are turned back into SparseArray keys with keyAt; if
						// this throws, the previous keys stay, but the row text has already
						// changed and mChanged is still set.
						mPersonalData.mProvince = citiesData.mProvinceMap.keyAt(proIndex);
						SparseArray<String> cities = citiesData.mProvinceMap.get(mPersonalData.mProvince).mCitiesArray;
						mPersonalData.mCity = cities.keyAt(cityIndex);
					} catch (Exception e) {

					}
					mChanged = true;
					submitBtn.setText("马上提交");
				}
			}
			break;
		}
		case WheelType_height: {
			LogUtils.d("height:" + index);
			// This branch only updates the row and the pending height; it does not set mChanged,
			// because submit finds a height change by comparing against mCurrentHeight.
			mPersonalData.height = Integer.parseInt(index);
			mDataList.put("3", mPersonalData.height+"cm");
			mAdapter.notifyDataSetChanged();
			break;
		}
		case WheelType_birthday: {
			// The wheel returns "yearPosition|monthPosition|dayPosition", and a part that fails to
			// parse stays at position 0.
			String[] arr = index.split("\\|");
			int yearValue = 0;
			int monthValue = 0;
			int dayValue = 0;
			try {
				if (arr != null && arr.length > 0) {
					yearValue = Integer.valueOf(arr[0]);
				}
			} catch (Exception e) {
			}
			try {
				if (arr != null && arr.length > 0) {
					monthValue = Integer.valueOf(arr[1]);
				}
			} catch (Exception e) {
			}
			try {
				if (arr != null && arr.length > 0) {
					dayValue = Integer.valueOf(arr[2]);
				}
			} catch (Exception e) {
			}

			// The list entries have no zero padding, so "30|0|0" becomes "1990-1-1"; the modulo
			// wraps any position that is out of range.
			String year = mYearList.get(yearValue % mYearList.size());
			String month = mMonthList.get(monthValue % mMonthList.size());
			String day = mDayList.get(dayValue % mDayList.size());

			String birthday = year + "-" + month + "-" + day;
			if (!mDataList.get("6").equals(birthday)) {
				mDataList.put("6", birthday);
				mAdapter.notifyDataSetChanged();
				mPersonalData.mBirthday = birthday;
				mChanged = true;
				submitBtn.setText("马上提交");
			}
			break;
		}
		default:
			break;
		}

	}

	/**
	 * Sends every field in mPersonalData in one request; on success, the server's copy of the user
	 * replaces the profile fields in the cached account bean.
	 */
	private void UploadUserInfo(DataPersonal personalData) {
		LogUtils.d("uid:" + soltelorApplication.getInstance().getUid());
		ApiClient.updateUserInfo( this, personalData, new RequestCallBack<String>() {

			public void onSuccess(ResponseInfo<String> response) {
				LogUtils.d("upload info:" + response.result);
				JSONObject root;
				try {
					root = new JSONObject(response.result);
					// dealwithError returns a message when the response reports an error and null
					// when it does not; the error path keeps mChanged, so the user can submit
					// again.
					String e = ApiClient.dealwithError(root);
					if (e != null) {
						showToast(e);
						submitBtn.setEnabled(true);
						submitBtn.setText("修改后请提交");
					} else {
						UserBase user = soltelorApplication.getInstance().getAccountBean();
						// Height is not among the copied fields; only the survey upload updates
						// it.
						UserBase newUser = UserBase.getObj(root);
						if (newUser != null) {
							user.mBirthday = newUser.mBirthday;
							user.score = newUser.score;
							user.nickname = newUser.nickname;
							user.mJob = newUser.mJob;
							user.iconurl = newUser.iconurl;
							user.utype = newUser.utype;
							user.mOath = newUser.mOath;
							user.mProvince = newUser.mProvince;
							user.level = newUser.level;
							user.mCity = newUser.mCity;
							user.mGender = newUser.mGender;
							user.faceurl = newUser.faceurl;
							soltelorApplication.getInstance().updateUser(user);
						}

						// Other screens can listen for this broadcast action to reload the user's
						// data.
						Intent intent = new Intent("change_user_info_success");
						mContext.sendBroadcast(intent);
						submitBtn.setEnabled(true);
						submitBtn.setText("提交成功");
						mChanged = false;
						showToast("提交成功");
					}
				} catch (JSONException e) {
					LogUtils.d("eeee:" + e.getMessage());
					e.printStackTrace();
					showToast(getResources().getString(R.string.load_error));
					submitBtn.setEnabled(true);
					submitBtn.setText(R.string.submit);
				}
			}

			public void onFailure(HttpException error, String message) {

				// The network error message is shown as it is; any other failure shows the general
				// load-error text.
				if (message.equals(getResources().getString(R.string.net_error))) {
					showToast(message);
				} else {
					showToast(getResources().getString(R.string.load_error));
				}
				
				submitBtn.setEnabled(true);
				submitBtn.setText(R.string.submit);
			}
		});
	}

	/**
	 * Fills mDataList and mPersonalData from the cached account bean and sets mCurrentHeight,
	 * which is the baseline for height changes.
	 */
	private void setPersonalInfo() {
		PersonalDataManager pDM = PersonalDataManager.getInstance(mContext);
		UserBase user = soltelorApplication.getInstance().getAccountBean();
		mPersonalData.mUid = user.uid;
		if(!TextUtils.isEmpty( user.iconurl )){
			ImageLoader.getInstance().displayImage(user.iconurl, mHeadImg);
		}
		
		DataCities pro_cities = pDM.getDataCities();
		mDataList.put("0", user.nickname);
		mPersonalData.mNickname = user.nickname;
		String gender;
		if (user.mGender == 0) {
			gender = "男";
		} else {
			gender = "女";
		}
		mDataList.put("1", gender);
		mPersonalData.mGender  = user.mGender; 
		String province = "";
		String city = "";
		try {
			// A province id of 0 or below falls back to key 1 for the name lookup, but
			// mPersonalData keeps the original id; any exception leaves both names as empty
			// strings.
			province = pro_cities.mProvinceMap.get(user.mProvince>0?user.mProvince:1).mName;
			city = pro_cities.mProvinceMap.get(user.mProvince>0?user.mProvince:1).mCitiesArray.get(user.mCity);
		} catch (Exception e) {
		}
		// When the city id is not in that province, SparseArray.get returns null, and the row
		// shows only the province.
		if (city == null) {
			mDataList.put("2", province);
		} else {
			mDataList.put("2", province + "  " + city);
		}
		mPersonalData.mProvince = user.mProvince;
		mPersonalData.mCity = user.mCity;
		mDataList.put("3", user.height + "cm");
		mCurrentHeight = user.height;
		mPersonalData.height = user.height;
		mDataList.put("4", user.mJob);
		mPersonalData.mJob = user.mJob;
		mDataList.put("5", user.mOath);
		mPersonalData.mOath = user.mOath;
		mDataList.put("6", user.mBirthday);
		mPersonalData.mBirthday = user.mBirthday;
		LogUtils.d("mDataList.size():"+mDataList.size());
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled result at any step, camera, album or crop, ends the photo flow with no
		// change.
		if (resultCode != RESULT_OK) {
			return;
		}

		switch (requestCode) {
		case 3: {
			// The crop size is capped at 480: for example, WIDTH 720 gives 480×480 and WIDTH 320
			// gives 320×320.
			int size = soltelorApplication.WIDTH;
			CropImage.lauchForResult(this, Math.min(480, size), Math.min(480, size), mUri.getPath(), true, 5);
			break;
		}
		case 4: {
			ContentResolver resolver = getContentResolver();
			// The album uri is resolved to a file path; cropping starts only if that file exists,
			// and otherwise the pick is dropped without a message.
			Uri uriginalUri = data.getData();
			String path = SystemUtils.getImageRealPathFromURI(uriginalUri, resolver);
			File file = new File(path);
			if (file.exists()) {
				int size = soltelorApplication.WIDTH;
				mUri = uriginalUri;
				CropImage.lauchForResult(this, Math.min(480, size), Math.min(480, size), path, true, 5);
			}
			break;
		}
		case 5: {
			// The crop step returns the path of the cropped image as a string under "data".
			Bundle extras = data.getExtras();
			if (extras != null) {
				String mPhotoPath = extras.getString("data");
				int pxWidth = mContext.getResources().getDimensionPixelSize(R.dimen.headImg_width);
				int pxHeight = mContext.getResources().getDimensionPixelSize(R.dimen.headImg_height);

				Bitmap mPhoto = BitmapUtil.getInstance().decodeWithOOMHandling(mPhotoPath);
				Bitmap avartar = ImageUtilities.getResizedBitmapFromBitmap(mPhoto, pxWidth, pxHeight);
				if (avartar != null) {
					Bitmap roundBmp = BitmapUtil.cutRoundedImage(avartar);
					// The rounded bitmap goes into the shared map only through a weak reference;
					// the local roundBmp keeps it reachable while setImageBitmap runs.
					Reference<Bitmap> ref = new WeakReference<Bitmap>(roundBmp);
					BitmapUtil.getInstance().getSoftMap().put("headPath", ref);
					mHeadImg.setImageBitmap(ref.get());
					// The face field now holds a local file path, and updateUserInfo sends it on
					// the next submit.
					mPersonalData.mFaceUrl = mPhotoPath;
					mChanged = true;
					submitBtn.setText("马上提交");
				}
			}
			break;
		}
		default:
			break;
		}

	}
}
