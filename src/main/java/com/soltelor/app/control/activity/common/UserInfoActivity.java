/*
 * Shows and edits the signed-in account's profile (avatar, nickname, gender, birthday, height and
 * declaration text) and submits changes through UserService. onCreate fills the screen and a
 * UserInfo draft (updateUserInfo) from the cached UserBase account, then fetches birthday and
 * height from the server and writes them into the cache, the screen and the draft. Each edit path
 * (text watchers, gender and wheel dialogs, camera, album and crop results) writes into the draft
 * and calls updateSubmitBtnStatue, which compares the draft with the cached account to relabel the
 * submit button. A successful submit copies the returned user into the cached account and
 * broadcasts change_user_info_success. Leaving asks for confirmation through DialogExit while the
 * draft differs from the account, unless a submit has already succeeded.
 */
package com.soltelor.app.control.activity.common;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.droid4you.util.cropimage.CropImage;
import com.droid4you.util.cropimage.ImageUtilities;
import com.soltelor.app.R;
import com.soltelor.app.config.HConst;
import com.soltelor.app.control.service.user.UserService;
import com.soltelor.app.model.data.mine.DataPersonal;
import com.soltelor.app.model.data.mine.UserInfo;
import com.soltelor.app.model.db.table.UserBase;
import com.soltelor.app.ui.base.BaseActivity;
import com.soltelor.app.ui.base.soltelorApplication;
import com.soltelor.app.ui.dialog.CustomWheel3Dialog;
import com.soltelor.app.ui.dialog.CustomWheelChangeHeightDialog;
import com.soltelor.app.ui.dialog.CustomWheelChangeSexDialog;
import com.soltelor.app.ui.dialog.CustomWheelDialog;
import com.soltelor.app.view.opensourceview.circularimage.CircularImage;
import com.soltelor.app.ui3.view.DialogExit;
import com.soltelor.app.ui3.view.DialogSelectPic;
import com.soltelor.app.utils.BitmapUtil;
import com.soltelor.app.utils.FastJsonUitls;
import com.soltelor.app.utils.ImageLoaderUtils;
import com.soltelor.app.utils.NetUtils;
import com.soltelor.app.utils.SharedPreferencesUtils;
import com.soltelor.app.utils.StringUtil;
import com.soltelor.app.utils.SystemUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用戶信息
 * 
 * @description:
 */
public class UserInfoActivity extends BaseActivity implements View.OnClickListener, CustomWheelDialog.ICustomWheelDialogDataCallBack {
	// 2.定义上下文对象，默认为空
	private Context context;
	/**
	 * Shared by every launch: the first call creates it with the caller's context and the
	 * SINGLE_TOP flag. Later calls reuse it and merge new extras into it, so extras from earlier
	 * launches stay unless the same key is put again.
	 */
	public static Intent intent;
	private String birthDay;
	private int height;
	@ViewInject(R.id.iv_back)
	private ImageView iv_back;
	@ViewInject(R.id.tv_user_nickname)
	private EditText tv_user_nickname;
	@ViewInject(R.id.tv_user_gender)
	private TextView tv_user_gender;
	@ViewInject(R.id.tv_user_birthday)
	private TextView tv_user_birthday;
	@ViewInject(R.id.tv_user_height)
	private TextView tv_user_height;
	@ViewInject(R.id.tv_user_lose_weigh_declaration)
	private EditText tv_user_lose_weigh_declaration;
	@ViewInject(R.id.bt_submit_btn)
	private Button bt_submit_btn;
	@ViewInject(R.id.iv_head_img)
	private CircularImage iv_head_img;
	@ViewInject(R.id.ll_user_headimg)
	private LinearLayout ll_user_headimg;
	private DataPersonal personalData;
	@ViewInject(R.id.ll_user_nickname)
	private LinearLayout ll_user_nickname;
	@ViewInject(R.id.ll_user_gender)
	private LinearLayout ll_user_gender;
	@ViewInject(R.id.ll_user_birthday)
	private LinearLayout ll_user_birthday;
	@ViewInject(R.id.ll_user_height)
	private LinearLayout ll_user_height;
	@ViewInject(R.id.ll_user_lose_weigh_declaration)
	private RelativeLayout ll_user_lose_weigh_declaration;
	@ViewInject(R.id.tv_content_num)
	private TextView tv_content_num;

	/**
	 * Draft of the values sent on submit. It must exist before initView installs the text
	 * watchers, because setText calls in initData fire those watchers, which write into it.
	 */
	private UserInfo updateUserInfo;
	private DialogExit dialogExit;

	/**
	 * A null context returns without starting anything.
	 */
	public static void launch(Context ctx, Bundle bundle) {
		if (ctx == null)
			return;
		if (intent == null) {
			intent = new Intent();
			intent.setClass(ctx, UserInfoActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		}
		if (null != bundle)
			intent.putExtras(bundle);
		ctx.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_info);
		context = this;
		this.updateUserInfo = new UserInfo();
		// Fills the @ViewInject fields, so initView and initData must run after it or every view
		// field is still null.
		ViewUtils.inject(this);
		initView();
		initData();
		// Runs after initData so that the server's birthday and height, when they arrive, replace
		// the cached values on screen and in the draft.
		getUserHeightBirthday();
	}

	private void initView() {
		iv_back.setOnClickListener(this);
		ll_user_headimg.setOnClickListener(this);
		tv_user_nickname.setOnClickListener(this);
		ll_user_gender.setOnClickListener(this);
		ll_user_birthday.setOnClickListener(this);
		ll_user_height.setOnClickListener(this);
		bt_submit_btn.setOnClickListener(this);
		// Stores the trimmed text as the draft's info, while the counter shows the untrimmed
		// length. On empty text the counter shows 0 and the draft keeps its previous info.
		// initData's setText of the cached oath also passes through here, which is how the draft
		// first gets its info.
		tv_user_lose_weigh_declaration.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (!TextUtils.isEmpty(s)) {
					updateUserInfo.setInfo(s.toString().trim() + "");
					tv_content_num.setText(s.length() + "");
				} else
					tv_content_num.setText("0");
				updateSubmitBtnStatue();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}

		});
		// Text is passed through StringUtil.stringFilter; if that changes it, setText re-enters
		// this watcher with the filtered text, and the return keeps the unfiltered value out of
		// the draft. Empty text leaves the draft's nickname as it was.
		tv_user_nickname.addTextChangedListener(new TextWatcher() {

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (!TextUtils.isEmpty(s)) {
					String filter = StringUtil.stringFilter(s.toString());
					if (!TextUtils.equals(filter, s)) {
						tv_user_nickname.setText(filter + "");
						return;
					}
					LogUtils.d("---->name:" + s.toString().trim());
					updateUserInfo.setNickname(s.toString().trim() + "");
				}
				updateSubmitBtnStatue();
			}

			@Override
			public void afterTextChanged(Editable s) {
			}

		});
		// Used by both back paths (onClick and onKeyDown), which rely on initView having created
		// it.
		dialogExit = new DialogExit(this);
	}

	/**
	 * 获取用户身高生日
	 * 
	 * @description:
	 */
	private void getUserHeightBirthday() {
		int uid = soltelorApplication.getInstance().getUid();
		UserService.getInstance().getUserInfo(context, uid, uid, new NetUtils.ILoadingListener() {

			@Override
			public void onLoadingStart() {

			}

			@Override
			public void onLoadingSuccess(int status, JSONObject res) {
				// Only a 200 reply with a body is handled; a reply without a user object changes
				// nothing, and failures are only logged.
				if (status == 200 && res != null) {
					LogUtils.d("--->res" + res);
					try {
						if (res.has("user")) {
							JSONObject jsonObject = res.getJSONObject("user");
							// Only birthday and height are merged into the cached account, which
							// is saved to SharedPreferences and pushed to the application before
							// the screen is updated.
							UserInfo user = FastJsonUitls.parseJsonToBean("" + jsonObject, UserInfo.class);
							UserBase userDef = soltelorApplication.getInstance().getAccountBean();
							userDef.mBirthday = user.getBirthday();
							userDef.height = user.getHeight();
							SharedPreferencesUtils.saveUser(context, userDef);
							soltelorApplication.getInstance().updateUser(userDef);
							LogUtils.d("---->user.getmBirthday()" + userDef.getmBirthday());
							LogUtils.d("---->user.getHeight()" + userDef.getHeight());
							tv_user_birthday.setText("" + userDef.getmBirthday());
							tv_user_height.setText("" + userDef.getHeight());
							// Copying the same values into the draft keeps draft and account equal
							// for these two fields, so the reply alone does not make the form
							// count as changed.
							updateUserInfo.setBirthday(userDef.getmBirthday());
							updateUserInfo.setHeight(userDef.getHeight());
							updateSubmitBtnStatue();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}

			@Override
			public void onLoadingNoNetWork() {

			}

			@Override
			public void onLoadingFinish() {
			}

			@Override
			public void onLoadingFailure(int status, Throwable throwable, JSONObject res) {
				LogUtils.d("----->erro:" + status + "   " + throwable);
			}
		});
	}

	/**
	 * With no cached account this only logs, leaving the views and the draft at their defaults.
	 */
	public void initData() {
		UserBase mMyMoodcardUser = soltelorApplication.getInstance().getAccountBean();
		if (mMyMoodcardUser == null) {
			LogUtils.d("--->userBase" + mMyMoodcardUser);
		} else {
			if (!TextUtils.isEmpty(mMyMoodcardUser.getIconurl())) {
				ImageLoader.getInstance().displayImage(mMyMoodcardUser.getIconurl(), iv_head_img);
				updateUserInfo.setIconurl(mMyMoodcardUser.getIconurl());
			}
			if (!TextUtils.isEmpty(mMyMoodcardUser.getNickname())) {
				tv_user_nickname.setText("" + mMyMoodcardUser.getNickname());
				updateUserInfo.setNickname(mMyMoodcardUser.getNickname());
			}
			if (!TextUtils.isEmpty(mMyMoodcardUser.getmOath())) {
				tv_user_lose_weigh_declaration.setText("" + mMyMoodcardUser.getmOath());
			}
			// Gender 0 shows 男 and any other value shows 女; the draft keeps the raw value.
			String gender = (mMyMoodcardUser.mGender == 0) ? "男" : "女";
			tv_user_gender.setText("" + gender);
			updateUserInfo.setGender(mMyMoodcardUser.mGender);
			LogUtils.d("---->birth" + mMyMoodcardUser.getmBirthday());
			if (!TextUtils.isEmpty(mMyMoodcardUser.getmBirthday())) {
				LogUtils.d("--->birthDay" + mMyMoodcardUser.getmBirthday());
				tv_user_birthday.setText("" + mMyMoodcardUser.getmBirthday());
				updateUserInfo.setBirthday(mMyMoodcardUser.getmBirthday());
				updateSubmitBtnStatue();
			}
			LogUtils.d("---->height" + mMyMoodcardUser.getHeight());
			// A height of 0 is treated as unset and neither shown nor copied into the draft.
			if (mMyMoodcardUser.getHeight() != 0) {
				tv_user_height.setText(mMyMoodcardUser.getHeight() + "");
				updateUserInfo.setHeight(mMyMoodcardUser.getHeight());
				updateSubmitBtnStatue();
			}
			updateSubmitBtnStatue();
		}
	}

	/**
	 * Set after a successful submit; it makes both back paths finish without checking for changes.
	 */
	private boolean isSuccess = false;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			// With the dialog hidden, a changed draft shows the confirmation dialog and an
			// unchanged one finishes; with it showing, the click dismisses it.
			if (isSuccess) {
				finish();
				return;
			}
			if (!dialogExit.isShowing()) {
				if (checkUserInfoIsChange())
					dialogExit.show();
				else if (dialogExit.isShowing())
					dialogExit.dismiss();
				else
					finish();
			} else if (dialogExit.isShowing()) {
				dialogExit.dismiss();
			} else
				finish();
			break;
		case R.id.ll_user_headimg:
			changeHeadImg();
			break;
		case R.id.tv_user_nickname:
			tv_user_nickname.requestFocus();
			SystemUtils.showSoftKeyBoard(this, tv_user_nickname);
			break;
		case R.id.ll_user_gender:
			changeGender();
			break;
		case R.id.ll_user_birthday:
			changeBirthday();
			break;
		case R.id.ll_user_height:
			changeHeight();
			break;
		case R.id.bt_submit_btn:
			uploadInfo();
			break;
		default:
			break;
		}
	}

	/**
	 * @description:上传信息
	 */
	private void uploadInfo() {
		// Checks run in order: network, then on-screen nickname, then on-screen declaration. These
		// checks read the views, not the draft.
		if (!NetUtils.isNetworkAvailable(this)) {
			showToast(R.string.net_error);
		} else if (TextUtils.isEmpty(tv_user_nickname.getText())) {
			Toast.makeText(context, "昵称不能为空", Toast.LENGTH_SHORT).show();
		} else if (TextUtils.isEmpty(tv_user_lose_weigh_declaration.getText())) {
			Toast.makeText(context, "减肥宣言不能为空", Toast.LENGTH_SHORT).show();
		} else {
			// Disabled until onLoadingFinish or onLoadingNoNetWork re-enables it, so the button
			// cannot start a second request while one is pending.
			bt_submit_btn.setEnabled(false);
			// Sends the draft as it stands; after a crop its iconurl is a local file path rather
			// than a remote URL.
			UserService.getInstance().updateUserInfo(this, updateUserInfo.getIconurl(), updateUserInfo.getNickname(), updateUserInfo.getInfo(), updateUserInfo.getGender(), updateUserInfo.getBirthday(), updateUserInfo.getHeight(), new NetUtils.ILoadingListener() {

				@Override
				public void onLoadingStart() {
					showLoadingDialog();
				}

				@Override
				public void onLoadingSuccess(int status, JSONObject res) {
					if (status == 200 && res != null) {
						LogUtils.d("----->res:" + res);
						// A reply carrying desc is shown as a message and its user object is not
						// read, so isSuccess stays false.
						if (res.has("desc")) {
							try {
								String desc = res.getString("desc");
								showToast("" + desc);
							} catch (JSONException e) {
								e.printStackTrace();
							}
						} else {
							if (res.has("user")) {
								JSONObject jsonObject = res.optJSONObject("user");
								UserInfo userInfo = FastJsonUitls.parseJsonToBean("" + jsonObject, UserInfo.class);
								if (userInfo != null) {
									// Every returned field replaces the cached account's value,
									// except province, which is reset to 0; score comes from
									// nowScore. Here the account is passed to updateUser but not
									// saved to SharedPreferences.
									UserBase user = soltelorApplication.getInstance().getAccountBean();
									user.mBirthday = userInfo.getBirthday();
									user.nickname = userInfo.getNickname();
									user.iconurl = userInfo.getIconurl();
									user.mGender = userInfo.getGender();
									user.mOath = userInfo.getInfo();
									user.height = userInfo.getHeight();
									user.score = userInfo.getNowScore();
									user.mProvince = 0;
									user.mJob = userInfo.getJob();
									user.utype = userInfo.getUtype();
									user.mCity = userInfo.getCity();
									user.level = userInfo.getLevel();
									user.faceurl = userInfo.getFaceurl();
									soltelorApplication.getInstance().updateUser(user);
									LogUtils.d("--->userInfo.getHeight(): ;" + userInfo.getHeight());
									showToast("提交成功");
									isSuccess = true;
								}
								// Sent whenever the reply has a user object, even if parsing
								// returned null.
								Intent intent = new Intent("change_user_info_success");
								context.sendBroadcast(intent);
							}
						}
					}
				}

				@Override
				public void onLoadingNoNetWork() {
					bt_submit_btn.setEnabled(true);
				}

				@Override
				public void onLoadingFinish() {
					bt_submit_btn.setEnabled(true);
					dismissLoadingDialog();
				}

				@Override
				public void onLoadingFailure(int statusCode, Throwable error, JSONObject res) {
					// Shows a toast only; re-enabling the button is left to onLoadingFinish.
					showToast("提交失败");
				}
			});

		}
	}

	/**
	 * 改变性别
	 * 
	 * @description:
	 */
	private void changeGender() {
		// Built with the height wheel type. In the callback only the exact text 男 gives gender 0,
		// and any other selection gives 1.
		CustomWheelChangeSexDialog sexDialog = new CustomWheelChangeSexDialog(this, CustomWheelDialog.TYPE.WheelType_height);
		sexDialog.setInterface(new CustomWheelChangeSexDialog.changeSexInterface() {

			@Override
			public void clickOk(String select) {
				if (TextUtils.equals(select, "男")) {
					updateUserInfo.setGender(0);
					tv_user_gender.setText("男");
					updateSubmitBtnStatue();
				} else {
					updateUserInfo.setGender(1);
					tv_user_gender.setText("女");
					updateSubmitBtnStatue();
				}
			}
		});
		sexDialog.show();
	}

	/**
	 * Built on the first birthday dialog and reused afterwards. The birthday branch of
	 * onCustomWheelDialogDataCallBack maps wheel indices back through them.
	 */
	ArrayList<String> mYearList = null;
	ArrayList<String> mMonthList = null;
	ArrayList<String> mDayList = null;

	/**
	 * 改变生日
	 * 
	 * @description:
	 */
	private void changeBirthday() {
		int yearnum = 0;
		int monthnum = 0;
		int daynum = 0;
		// Expects year-month-day joined by hyphens, for example 1990-5-20 giving 1990, 5, 20. An
		// empty birthday becomes a placeholder that does not parse, and any missing or non-numeric
		// part stays -1 because its exception is swallowed.
		String birth = updateUserInfo.getBirthday();
		if (TextUtils.isEmpty(birth)) {
			birth = "请选择";
		}
		String[] arr = birth.split("-");
		int year = -1;
		int month = -1;
		int day = -1;
		try {
			if (arr != null && arr.length > 0)
				year = Integer.valueOf(arr[0]);
		} catch (Exception e) {
		}
		try {
			if (arr != null && arr.length > 0)
				month = Integer.valueOf(arr[1]);
		} catch (Exception e) {
		}
		try {
			if (arr != null && arr.length > 0)
				day = Integer.valueOf(arr[2]);
		} catch (Exception e) {
		}

		// Each index is the position of the parsed value in its list. Years run from 1960 to 2012,
		// so 1990 gives 30; a year outside that range leaves index 0. Months are 1 to 12, so 5
		// gives 4, and days are 1 to 31 for every month.
		if (mYearList == null) {
			mYearList = new ArrayList<String>();
			for (int i = 1960, j = 0; i < 2013; i++, j++) {
				mYearList.add(i + "");
				if (i == year)
					yearnum = j;
			}
		} else {
			for (int i = 1960, j = 0; i < 2013; i++, j++) {
				if (i == year)
					yearnum = j;
			}
		}

		if (mMonthList == null) {
			mMonthList = new ArrayList<String>();
			for (int i = 1, j = 0; i < 13; i++, j++) {
				mMonthList.add(i + "");
				if (i == month)
					monthnum = j;
			}
		} else {
			for (int i = 1, j = 0; i < 13; i++, j++) {
				if (i == month)
					monthnum = j;
			}
		}
		if (mDayList == null) {
			mDayList = new ArrayList<String>();
			for (int i = 1, j = 0; i < 32; i++, j++) {
				mDayList.add(i + "");
				if (i == day)
					daynum = j;
			}
		} else {
			for (int i = 1, j = 0; i < 32; i++, j++) {
				if (i == day)
					daynum = j;
			}
		}

		CustomWheel3Dialog wheel3Dialog = new CustomWheel3Dialog(context, CustomWheelDialog.TYPE.WheelType_birthday, this, mYearList, mMonthList, mDayList);
		// Opens the three wheels on the current birthday; the chosen indices come back through
		// onCustomWheelDialogDataCallBack.
		wheel3Dialog.setDefaultItem(yearnum, monthnum, daynum);
		wheel3Dialog.show();
	}

	/**
	 * 改变身高
	 * 
	 * @description:
	 */
	private void changeHeight() {
		// Receives two empty lists. The chosen height returns through
		// onCustomWheelDialogDataCallBack as WheelType_height.
		CustomWheelChangeHeightDialog wheelDialog = new CustomWheelChangeHeightDialog(context, CustomWheelDialog.TYPE.WheelType_height, this, new ArrayList<>(), new ArrayList<>());
		wheelDialog.show();
	}

	/**
	 * 更新提交按钮的状态
	 * 
	 * @description:
	 */
	public boolean updateSubmitBtnStatue() {
		// b starts false and becomes true when any field differs. Only the button label depends
		// on it, and the enabled state is not touched here.
		boolean b = false;
		// Fields are compared in this order: icon, nickname, declaration, gender, birthday,
		// height, stopping at the first difference. TextUtils.equals counts two nulls as equal but
		// a null and an empty string as different.
		UserBase user = soltelorApplication.getInstance().getAccountBean();
		if (updateUserInfo != null && user != null) {
			if (!TextUtils.equals(user.getIconurl(), updateUserInfo.getIconurl())) {
				b = true;
			} else if (!TextUtils.equals(user.getNickname(), updateUserInfo.getNickname())) {
				b = true;
			} else if (!TextUtils.equals(user.getmOath(), updateUserInfo.getInfo())) {
				b = true;
			} else if (user.mGender != updateUserInfo.getGender()) {
				b = true;
			} else if (!TextUtils.equals(user.getmBirthday(), updateUserInfo.getBirthday())) {
				b = true;
			} else if (user.getHeight() != updateUserInfo.getHeight()) {
				b = true;
			}
		} else {
			b = false;
		}
		if (b) {
			bt_submit_btn.setText("马上提交");
		} else {
			bt_submit_btn.setText("修改并提交");
		}
		return b;
	}

	/**
	 * @description:检查用户信息是否发生变化
	 */
	private boolean checkUserInfoIsChange() {
		boolean b = false;
		// Same comparison as updateSubmitBtnStatue, but without its null guard and without
		// touching the button label. Both the cached account and the draft must be non-null here.
		UserBase user = soltelorApplication.getInstance().getAccountBean();
		if (!TextUtils.equals(user.getIconurl(), updateUserInfo.getIconurl())) {
			b = true;
		} else if (!TextUtils.equals(user.getNickname(), updateUserInfo.getNickname())) {
			b = true;
		} else if (!TextUtils.equals(user.getmOath(), updateUserInfo.getInfo())) {
			b = true;
		} else if (user.mGender != updateUserInfo.getGender()) {
			b = true;
		} else if (!TextUtils.equals(user.getmBirthday(), updateUserInfo.getBirthday())) {
			b = true;
		} else if (user.getHeight() != updateUserInfo.getHeight()) {
			b = true;
		} else
			b = false;
		return b;
	}

	/**
	 * For the camera it names the file the photo is written to, and case 3 crops from its path.
	 * For the album it holds the picked content URI, but cropping uses the resolved file path
	 * instead.
	 */
	Uri mUri;

	/**
	 * 改变头像
	 * 
	 * @description:
	 */
	private void changeHeadImg() {
		DialogSelectPic d = new DialogSelectPic(this);
		d.setInterface(new DialogSelectPic.SelectPicInterface() {

			@Override
			public void clickCamera() {
				// The photo goes to head.png at the external storage root.
				mUri = Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "head.png"));
				// request code 3: camera capture
				SystemUtils.doTakePhotoAction(UserInfoActivity.this, mUri, 3);
			}

			@Override
			public void clickAlbum() {
				// request code 4: album pick
				SystemUtils.lauchAlbum(UserInfoActivity.this, 4);
			}
		});
		d.show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results other than RESULT_OK are ignored. Camera (3) and album (4) both lead to
		// CropImage under request code 5, and case 5 applies the cropped avatar.
		if (resultCode == RESULT_OK)
			switch (requestCode) {
			case 5: {
				// cropped image result
				Bundle extras = data.getExtras();
				if (extras != null) {
					// The crop result carries the cropped image's file path under the data extra.
					String mPhotoPath = extras.getString("data");
					int pxWidth = HConst.convertDipOrPx(context, context.getResources().getDimensionPixelSize(R.dimen.headImg_width));
					int pxHeight = HConst.convertDipOrPx(context, context.getResources().getDimensionPixelSize(R.dimen.headImg_height));
					// The decoded and resized bitmap only gates the update by being non-null; the
					// view itself is loaded from the file path, and the draft's iconurl becomes
					// that local path.
					Bitmap mPhoto = BitmapUtil.getInstance().decodeWithOOMHandling(mPhotoPath);
					Bitmap avartar = ImageUtilities.getResizedBitmapFromBitmap(mPhoto, pxWidth, pxHeight);
					if (avartar != null) {
						ImageLoaderUtils.displayImage(ImageLoaderUtils.FilePrefix.FILE, mPhotoPath, iv_head_img);
						updateUserInfo.setIconurl("" + mPhotoPath);
						LogUtils.d("---->path:" + mPhotoPath);
						updateSubmitBtnStatue();
					}
				}
				break;
			}
			case 3:
				if (mUri != null) {
					LogUtils.d("----->yes");
					int size = soltelorApplication.WIDTH;
					// The crop size is WIDTH capped at 480: a WIDTH of 1080 gives 480 by 480, and
					// 320 gives 320 by 320.
					CropImage.lauchForResult(this, Math.min(480, size), Math.min(480, size), mUri.getPath(), true, 5);
				}
				break;
			case 4:
				ContentResolver resolver = this.getContentResolver();
				// The album URI is resolved to a file path, and cropping starts only if that file
				// exists.
				Uri uriginalUri = data.getData();
				String path = SystemUtils.getImageRealPathFromURI(uriginalUri, resolver);
				File f = new File(path);
				if (f.exists()) {
					int size = soltelorApplication.WIDTH;
					mUri = uriginalUri;
					CropImage.lauchForResult(this, Math.min(480, size), Math.min(480, size), path, true, 5);
				}
				break;
			default:
				break;
			}
	}

	@Override
	public void onCustomWheelDialogDataCallBack(CustomWheelDialog.TYPE type, String content) {
		switch (type) {
		case WheelType_birthday: {
			// Content is split on vertical bars, and each part is used as an index into its list,
			// wrapped by the list size. For example 30|4|19 gives 1990-5-20. A missing or
			// non-numeric part stays 0 and selects the first entry. The result is not zero-padded,
			// which matches the format changeBirthday parses.
			String[] arr = content.split("\\|");
			int year = 0;
			int mother = 0;
			int day = 0;
			try {
				if (arr != null && arr.length > 0)
					year = Integer.valueOf(arr[0]);
			} catch (Exception e) {
			}
			try {
				if (arr != null && arr.length > 0)
					mother = Integer.valueOf(arr[1]);
			} catch (Exception e) {
			}
			try {
				if (arr != null && arr.length > 0)
					day = Integer.valueOf(arr[2]);
			} catch (Exception e) {
			}
			String yearS = mYearList.get(year % mYearList.size());
			String motherS = mMonthList.get(mother % mMonthList.size());
			String dayS = mDayList.get(day % mDayList.size());
			String birth = yearS + "-" + motherS + "-" + dayS;
			tv_user_birthday.setText(birth + "");
			updateUserInfo.setBirthday(birth + "");
			updateSubmitBtnStatue();
			break;
		}
		case WheelType_height: {
			// Content must be a plain integer; anything else makes Integer.valueOf throw, and
			// nothing here catches it. Only the display adds cm.
			updateUserInfo.setHeight(Integer.valueOf(content));
			tv_user_height.setText(content + "cm");
			updateSubmitBtnStatue();
			break;
		}
		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key finishes after a success and shows the dialog while changes exist. With the
		// dialog showing, it dismisses the dialog and consumes the key. Otherwise the key goes to
		// default handling.
		boolean b = true;
		if (keyCode == KeyEvent.KEYCODE_BACK && isSuccess) {
			finish();
		} else if (keyCode == KeyEvent.KEYCODE_BACK && !dialogExit.isShowing()) {
			if (checkUserInfoIsChange())
				dialogExit.show();
			else if (dialogExit.isShowing())
				dialogExit.dismiss();
			else
				b = super.onKeyDown(keyCode, event);
		} else if (keyCode == KeyEvent.KEYCODE_BACK && dialogExit.isShowing()) {
			dialogExit.dismiss();
		} else
			b = super.onKeyDown(keyCode, event);
		return b;
	}

	@Override
	protected void onDestroy() {
		// Closes the loading dialog shown during a submit, in case the activity is destroyed while
		// the request is still running.
		dismissLoadingDialog();
		super.onDestroy();
	}

}
