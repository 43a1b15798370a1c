/*
 * Lets the current user set a nickname and, optionally, a head image, then saves both to the
 * server. The head image comes from the camera (request 3) or the album (request 4), and both hand
 * the file to the cropper, whose result comes back as request 5. The cropped image is shown round
 * and its path is stored in mPersonalData. Pressing save puts the nickname into that same
 * mPersonalData and posts it. On a good reply the app-wide account copy is refreshed, a broadcast
 * goes out and the screen closes.
 */
package com.soltelor.app.ui3;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.droid4you.util.cropimage.CropImage;
import com.droid4you.util.cropimage.ImageUtilities;
import com.soltelor.app.R;
import com.soltelor.app.config.HConst;
import com.soltelor.app.model.data.mine.DataPersonal;
import com.soltelor.app.model.db.table.UserBase;
import com.soltelor.app.ui.PersonalDataActivity;
import com.soltelor.app.ui.PopupButtonMenuNew;
import com.soltelor.app.ui.base.BaseActivity;
import com.soltelor.app.ui.base.soltelorApplication;
import com.soltelor.app.utils.ApiClient;
import com.soltelor.app.utils.BitmapUtil;
import com.soltelor.app.utils.SystemUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.util.LogUtils;

import java.io.File;
import java.lang.ref.Reference;
import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 完善用户信息
 */
public class SetNicknameActivity extends BaseActivity implements View.OnClickListener {
	private Context mContext = null;
	private EditText mNicknameEdit;
	private ImageView mHeadImg = null;
	private PopupButtonMenuNew mPopupButtonMenu = null;
	/**
	 * Camera target for request 3, read back when that result arrives; an album pick overwrites it
	 * with the picked content Uri.
	 */
	private Uri mUri = null;
	private Button submitBtn = null;
	private ImageView back = null;
	
	/**
	 * Single payload for the update call: the uid is set in onCreate, the face path after a crop
	 * and the nickname on save, so a crop made before saving is sent along with the nickname.
	 */
	DataPersonal mPersonalData = new DataPersonal();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_set_nickname);
		mContext = this;
		mNicknameEdit = (EditText) findViewById(R.id.etNickname);
		submitBtn = (Button) findViewById(R.id.btSave);
		submitBtn.setOnClickListener(this);
		mHeadImg = (ImageView) findViewById(R.id.ivHead);
		mHeadImg.setOnClickListener(this);
		
		back = (ImageView) findViewById(R.id.ivBack);
		back.setOnClickListener(this);
		
		// The menu gets this activity as its third argument, and the ids of its buttons (cancel,
		// take photo, pick from album) are all handled in onClick below.
		mPopupButtonMenu = new PopupButtonMenuNew(mContext, getWindow().getDecorView(), this);
		
		// Read once here, so every save from this screen uses the uid that was current when the
		// screen was created.
		mPersonalData.mUid= soltelorApplication.getInstance().getUid();
	}
	
	/**
	 * Starts the screen with no extras; onCreate reads nothing from the intent.
	 */
	public static void Launch(Context context) {
		Intent intent = new Intent();
		intent.setClass(context, SetNicknameActivity.class);
		context.startActivity(intent);
	}

    @Override
    public void onClick(View v) {

        switch(v.getId()) {
            case R.id.ivBack :
                finish();
                break;
            // The header row and the head image both open the same picture menu at the bottom of
            // the window.
            case R.id.rll_mine_header:
            case R.id.ivHead:
                if (mPopupButtonMenu != null) {
                    mPopupButtonMenu.ShowPopupWindow(R.layout.custom_btn_dialog_layout_headimg_style);
                    mPopupButtonMenu.ShowWidgetAtLocation(Gravity.BOTTOM, 0, 0);
                }
                break;
            case R.id.cancelBtn:
                if (mPopupButtonMenu != null) {
                    mPopupButtonMenu.ShowWidgetAsDropDown(false);
                }
                break;
            case R.id.btSave : {
                // The button is disabled before the request so a second tap cannot send a
                // duplicate update; every exit path below enables it again.
                submitBtn.setEnabled(false);
                submitBtn.setText(R.string.submitting);
                String nickname = mNicknameEdit.getEditableText().toString();

                // isEmpty only rejects a zero-length string, so a nickname made of spaces passes
                // and is sent as typed.
                if (TextUtils.isEmpty(nickname)) {
                    showToast("请输入昵称");
                    submitBtn.setEnabled(true);
                    submitBtn.setText(R.string.submit);
                    return;
                }
                mPersonalData.mNickname = nickname;
                UploadUserInfo(mPersonalData);
                break;
            }
            case R.id.custom_btn_dialog_layout_headimg_btn1_field:
                //拍照
                if (mPopupButtonMenu != null) {
                    mPopupButtonMenu.ShowWidgetAsDropDown(false);
                }
                // The camera writes to a fixed file path, so each new photo replaces the last one
                // there.
                mUri = Uri.fromFile(new File(HConst.HeadImg_File_DefaultPath));

                // 3 is the request code matched in onActivityResult.
                SystemUtils.doTakePhotoAction(this, mUri, 3);//拍照上传

                break;
            case R.id.custom_btn_dialog_layout_headimg_btn2_field:
                //相册选取
                if (mPopupButtonMenu != null) {
                    mPopupButtonMenu.ShowWidgetAsDropDown (false);
                }
                // 4 is the album request code matched in onActivityResult.
                SystemUtils.lauchAlbum(this, 4);

                break;
            default:
                break;
        }
    }

    /**
     * Posts the payload through ApiClient and handles the reply on the callback; the save button's
     * state is restored here whatever the outcome.
     */
    private void UploadUserInfo(DataPersonal personalData) {
        LogUtils.d("uid:" + soltelorApplication.getInstance().getUid());
        ApiClient.updateUserInfo(this, personalData, new RequestCallBack<String>() {
            @Override
            public void onSuccess (ResponseInfo<String> responseInfo) {
                LogUtils.d("upload info:" + responseInfo.result);
                // Enabled again at once, before parsing, so every branch of the reply leaves the
                // button usable.
                submitBtn.setEnabled(true);

                try {
                    JSONObject result = new JSONObject(responseInfo.result);
                    // A non-null value is a server error message; it is shown and the screen stays
                    // open for another try.
                    String errJson = ApiClient.dealwithError(result);
                    if (errJson != null) {
                        showToast(errJson);
                        submitBtn.setText(R.string.submit);
                        return;
                    }
                    UserBase accountBean = soltelorApplication.getInstance().getAccountBean();
                    // If the reply holds no user object, the account copy is left as it was, but
                    // the broadcast and finish below still run.
                    UserBase user = UserBase.getObj(result);

                    // Copies the returned profile fields one by one into the shared account bean,
                    // then passes it to updateUser so the app holds the new nickname and images.
                    if (user != null) {
                        accountBean.mBirthday =  user.mBirthday;
                        accountBean.score =user.score;
                        accountBean.nickname = user.nickname;
                        accountBean.mJob = user.mJob;
                        accountBean.iconurl = user.iconurl;
                        accountBean.utype = user.utype;
                        accountBean.mOath = user.mOath;
                        accountBean.mProvince = user.mProvince;
                        accountBean.level = user.level;
                        accountBean.mCity = user.mCity;
                        accountBean.mGender = user.mGender;
                        accountBean.faceurl = user.faceurl;
                        soltelorApplication.getInstance().updateUser(accountBean);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A body that is not JSON is treated like a load error, and the screen stays
                    // open.
                    showToast(getResources().getString(R.string.load_error));
                    submitBtn.setText(R.string.submit);
                    return;
                }

                // Other screens hear of the change from this broadcast, which is sent once the
                // body has been parsed without an error.
                Intent intent = new Intent("change_user_info_success");
        		mContext.sendBroadcast(intent);
                submitBtn.setText("提交成功");
                showToast("提交成功");

                // This is reached only when the save succeeded.
                finish();
            }

            @Override
            public void onFailure(HttpException e, String s) {
                // Only the exact network-error text is shown as it is; any other failure message
                // is replaced by the generic load-error text.
                if (s.equals(getResources().getString(
                        R.string.net_error))) {
                    showToast(s);
                } else {
                    showToast(getResources().getString(
                            R.string.load_error));
                }
                submitBtn.setEnabled(true);
                submitBtn.setText(R.string.submit);
            }
        });
    }

    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled or failed results are ignored, so the previous head image and payload stay
		// unchanged.
		if (resultCode == RESULT_OK) {

			switch (requestCode) {
			case 3:
				// Without the camera target there is no file to crop, so nothing happens.
				if (mUri == null) {
					return;
				}
				int widthLimit = soltelorApplication.WIDTH;
				// The crop size is the screen width capped at 480. For example, a width of 720
				// gives 480 by 480 and a width of 320 gives 320 by 320. The result comes back as
				// request 5.
				CropImage.lauchForResult(this, Math.min(480, widthLimit), Math.min(480, widthLimit), mUri.getPath(), true, 5);
				break;
			case 4:
				ContentResolver resolver = getContentResolver();
				// 照片的原始资源地址
				Uri uriginalUri = data.getData();

				// The content Uri is turned into a file path because the cropper is given a path,
				// not a Uri; if no file exists at that path the pick is dropped.
				String path = SystemUtils.getImageRealPathFromURI(uriginalUri, resolver);

				File mTempfile = new File(path);
				if (mTempfile.exists()) {
					int iwidthLimit = soltelorApplication.WIDTH;
					mUri = uriginalUri;
					CropImage.lauchForResult(this, Math.min(480, iwidthLimit), Math.min(480, iwidthLimit), path, true, 5);
				}
				break;
			case 5:
				Bundle extras = data.getExtras();
				if (extras != null) {
					// The cropper returns a file path under the "data" extra. That file is
					// decoded, scaled to the head image dimensions and cut round before it is
					// shown.
					String mPhotoPath = extras.getString("data");
					int headImg_width = HConst.convertDipOrPx(
							mContext,
							mContext.getResources().getDimensionPixelSize(
									R.dimen.headImg_width));
					int headImg_height = HConst.convertDipOrPx(
							mContext,
							mContext.getResources().getDimensionPixelSize(
									R.dimen.headImg_height));
					Bitmap mPhoto = null;
					mPhoto = BitmapUtil.getInstance().decodeWithOOMHandling(mPhotoPath);
					Bitmap avartar = ImageUtilities.getResizedBitmapFromBitmap(mPhoto, headImg_width, headImg_height);
					if (avartar != null) {
						Bitmap roundBmp = BitmapUtil.cutRoundedImage(avartar);
						// The round bitmap is cached under "headPath" behind a weak reference, so
						// the shared map does not keep it alive by itself; the ImageView holds the
						// strong reference once it is set.
						Reference<Bitmap> bitmapRef = new WeakReference<>(roundBmp);
						BitmapUtil.getInstance().getSoftMap().put("headPath", bitmapRef);
						mHeadImg.setImageBitmap(bitmapRef.get());
						// The local cropped file path becomes the face value in the payload and is
						// sent on the next save; the button text prompts for that save.
						mPersonalData.mFaceUrl = mPhotoPath;
						submitBtn.setText("马上提交");
					}
				}
				break;
			default:
				break;
			}
		}
	}


	public static void loadHeadImg(Context context, ImageView headerImg, boolean cut) {
		// 同一件事由 PersonalDataActivity.loadHeadImg 做：按个人资料的头像地址载入，cut 为 true 时剪成圆形
		PersonalDataActivity.loadHeadImg(context, headerImg, cut);
	}
}
