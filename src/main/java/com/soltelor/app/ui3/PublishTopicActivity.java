/*
 * Composes and submits one of three kinds of post: a topic, a question with a reward score, or a
 * reply (floor) to a topic. The static launch methods set the intent action that picks the mode,
 * and setViewByAction then shows only the fields that mode uses. onClick validates and sends the
 * post, toggles the smiley grid, starts the @-selection and reward screens, and starts the camera
 * or album for images. onActivityResult appends up to four image paths to mImgFiles, shows
 * thumbnails, and stores the reward score. The send methods pass mImgFiles to ApiClient, and their
 * callbacks toast and broadcast the created Topic or Floor after the activity has already been
 * told to finish.
 */
package com.soltelor.app.ui3;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.soltelor.app.R;
import com.soltelor.app.bean.Floor;
import com.soltelor.app.bean.Topic;
import com.soltelor.app.config.HConst;
import com.soltelor.app.model.data.smiley.SmileyModel;
import com.soltelor.app.ui.AtSelectActivity;
import com.soltelor.app.ui.SmileyAdapter;
import com.soltelor.app.ui.base.BaseActivity;
import com.soltelor.app.ui.view.SoftkeyBordRLayout;
import com.soltelor.app.utils.ApiClient;
import com.soltelor.app.utils.BitmapUtil;
import com.soltelor.app.utils.StringUtil;
import com.soltelor.app.utils.SystemUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.util.LogUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnClickListener itself, so one onClick, switching on view id, serves every view
 * registered in onCreate and the reward row.
 */
public class PublishTopicActivity extends BaseActivity implements OnClickListener {
	/**
	 * These extra keys and actions are private, so other classes enter through the launch methods;
	 * the action string decides the mode in both setViewByAction and onClick.
	 */
	private static final String CIRCLE_ID = "CIRCLE_ID";
	private static final String TOPIC_ID = "TOPIC_ID";
	private static final String ACTION_TOPIC_SEND = "ACTION_TOPIC_SEND";
	private static final String ACTION_COMMENT_SEND = "ACTION_COMMENT_SEND";
	private static final String ACTION_ASK_SEND = "ACTION_ASK_SEND";
	private CheckBox mInsertFloorChk;
	/**
	 * Set only from the reward-selection result in onActivityResult and sent only in ask mode; it
	 * stays 0 if no score is chosen.
	 */
	private int mRewardScore = 0;
	TextView mRewardScoreText;
	ViewGroup rewardLayout;
	private EditText mTitleText;
	/**
	 * Finishes the activity when a message with what == 1 arrives; other messages are ignored.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				finish();
				break;

			default:
				break;
			}
		}
	};

	/**
	 * The context must be an Activity: the cast for the transition runs after startActivity, so
	 * any other Context throws ClassCastException once the screen has already been started.
	 */
	public static void launchToTopic(Context context, int cid) {
		Intent intent = new Intent();
		intent.setClass(context, PublishTopicActivity.class);
		intent.setAction(ACTION_TOPIC_SEND);
		intent.putExtra(CIRCLE_ID, cid);
		context.startActivity(intent);
		((Activity) context).overridePendingTransition(R.drawable.aishou_right_in, R.drawable.aishou_left_out);
	}
	
	public static void launchToAsk(Context context, int cid) {
		Intent intent = new Intent();
		intent.setClass(context, PublishTopicActivity.class);
		intent.setAction(ACTION_ASK_SEND);
		intent.putExtra(CIRCLE_ID, cid);
		context.startActivity(intent);
		((Activity) context).overridePendingTransition(R.drawable.aishou_right_in, R.drawable.aishou_left_out);
	}

	/**
	 * Only the topic id is passed, so mCircleId falls back to its default 1 in setViewByAction,
	 * and that 1 is what sendFloor sends as the circle id.
	 */
	public static void launchToComment(Context context, int tid) {
		Intent intent = new Intent(context, PublishTopicActivity.class);
		intent.setAction(ACTION_COMMENT_SEND);
		intent.putExtra(TOPIC_ID, tid);
		context.startActivity(intent);
		((Activity) context).overridePendingTransition(R.drawable.aishou_right_in, R.drawable.aishou_left_out);
	}

	/**
	 * Request codes that tell camera results from album results in onActivityResult.
	 */
	private final int FROM_CAMERA = 4919;
	private final int FROM_ALBUM = 7;
	/**
	 * Target thumbnail size in pixels, passed to BitmapUtil.decodeBitmap for the four preview
	 * slots.
	 */
	private final int PIC_H = 100;
	private final int PIC_W = 100;
	private ImageView btnSend = null;
	private EditText etContent = null;
	private ImageView ivImage1 = null;
	private ImageView ivImage2 = null;
	private ImageView ivImage3 = null;
	private ImageView ivImage4 = null;
	private ImageView ivAlbum = null;
	private ImageView ivCamera = null;
	private LinearLayout llImageContainer = null;
	private Uri mUri = null;
	private String mImagePath = null;
	private ImageView ivSmiley = null;
	private LinearLayout llForward = null;
	private TextView tvTitle = null;
	private String action = null;
	/**
	 * Ordered local paths of the attached images, appended in onActivityResult and uploaded by
	 * both send methods; its size after each append picks which preview slot shows the new image.
	 */
	private ArrayList<String> mImgFiles = new ArrayList<String>();
	private ImageView ivAt = null;
	/**
	 * One decoded thumbnail per preview slot, kept so the old bitmap can be recycled before a slot
	 * is redrawn.
	 */
	private Bitmap bitmap = null;
	private Bitmap bitmap2 = null;
	private Bitmap bitmap3 = null;
	private Bitmap bitmap4 = null;
	private SmileyAdapter smileyAdapter = null;
	private GridView gvSmiley = null;
	private SoftkeyBordRLayout stfrrlLayout = null;
	/**
	 * True while the smiley grid is shown; every path that clears it also resets the smiley button
	 * icon.
	 */
	private boolean isShowGrid = false;
	private LinearLayout llSmileyFather = null;
	/**
	 * Defaults used when the launching intent lacks the matching extra.
	 */
	private int mCircleId = 1;
	private int mTopicId = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_publis_topic);
		ImageView ivBack = (ImageView) findViewById(R.id.iv_back);
		ivBack.setOnClickListener(this);
		llImageContainer = (LinearLayout) findViewById(R.id.ll_img_trends_pre);
		btnSend = (ImageView) findViewById(R.id.sendtrends_send_button);
		btnSend.setOnClickListener(this);
		etContent = (EditText) findViewById(R.id.sendtrends_sendbody_edittext);
		ivImage1 = (ImageView) findViewById(R.id.iv_trends_image1);
		ivImage1.setOnClickListener(this);
		ivImage2 = (ImageView) findViewById(R.id.iv_trends_image2);
		ivImage2.setOnClickListener(this);
		ivImage3 = (ImageView) findViewById(R.id.iv_trends_image3);
		ivImage3.setOnClickListener(this);
		ivImage4 = (ImageView) findViewById(R.id.iv_trends_image4);
		ivImage4.setOnClickListener(this);
		ivCamera = (ImageView) findViewById(R.id.sendtrends_zhaoxiang_imageview);
		ivCamera.setOnClickListener(this);
		ivAlbum = (ImageView) findViewById(R.id.sendtrends_chat_zhaopian_imageview);
		ivAlbum.setOnClickListener(this);
		ivSmiley = (ImageView) findViewById(R.id.sendtrends_biaoqing_imageview);
		ivSmiley.setOnClickListener(this);
		ivAt = (ImageView) findViewById(R.id.iv_send_at);
		ivAt.setOnClickListener(this);
		llForward = (LinearLayout) findViewById(R.id.ll_forward);
		tvTitle = (TextView) findViewById(R.id.sendtrends_title_textview);
		// init smiley
		gvSmiley = (GridView) findViewById(R.id.gv_smiley);
		// The adapter gets the edit text's text size, so the grid is built for the size of the
		// text it inserts into.
		smileyAdapter = new SmileyAdapter(getApplicationContext(), etContent.getTextSize());
		gvSmiley.setAdapter(smileyAdapter);
		gvSmiley.setOnItemClickListener(new OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				SmileyModel sm = (SmileyModel) smileyAdapter.getItem(position);
				// Hands the chosen smiley's name to StringUtil together with etContent, which does
				// the insertion.
				StringUtil.insertSmileyToEditText(getApplicationContext(), sm.smileyName, etContent);
			}
		});
		etContent.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				// Tapping the text field hides the grid with GONE, while the smiley button and
				// back key detach it from its parent instead.
				if (isShowGrid) {
					isShowGrid = false;
					ivSmiley.setImageResource(R.drawable.biaoqing_before);
					gvSmiley.setVisibility(View.GONE);
				}
			}
		});
		stfrrlLayout = (SoftkeyBordRLayout) findViewById(R.id.sftrrl_root);
		// The listener has an empty body, so keyboard show/hide changes cause no layout change
		// here.
		stfrrlLayout.setOnKeyboardStateChangedListener(new SoftkeyBordRLayout.IOnKeyboardStateChangedListener() {

			public void onKeyboardStateChanged(int state) {
			}
		});
		llSmileyFather = (LinearLayout) findViewById(R.id.ll_input_root);
		mInsertFloorChk = (CheckBox) findViewById(R.id.insertFloorCheck);
		mTitleText = (EditText) findViewById(R.id.sendtrends_sendbody_title);
		rewardLayout = (ViewGroup) findViewById(R.id.rewardLayout);
		rewardLayout.setOnClickListener(this);
		mRewardScoreText = (TextView) findViewById(R.id.rewardScore);
		// Must run after all views are looked up, because it sets their visibility from the
		// intent.
		setViewByAction();
	}
	@Override
	public void finish() {
		// The receiver is registered only after the @ button is tapped and unregisters itself in
		// onReceive, so this call, and the second one in onDestroy, often finds nothing
		// registered.
		try {
		unregisterReceiver(receiver);
		} catch(Exception e) {
			// ignore for IllegalArgumentException
		}
		super.finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		try {
			unregisterReceiver(receiver);
		} catch(Exception e) {
			// ignore for IllegalArgumentException
		}
	}

	/**
	 * Reads mode and ids from the launching intent. A null or unknown action changes no
	 * visibility, and onClick then sends nothing for that action.
	 */
	private void setViewByAction() {
		Intent intent = getIntent();
		if (intent != null) {
			action = intent.getAction();
			// Both ids are read in every mode; a missing extra gives 1.
			mCircleId = intent.getIntExtra(CIRCLE_ID, 1);
			mTopicId = intent.getIntExtra(TOPIC_ID, 1);
			LogUtils.d("action：" + action);
			if (ACTION_COMMENT_SEND.equals(action)) {
				llForward.setVisibility(View.GONE);
				mInsertFloorChk.setVisibility(View.GONE);
				mTitleText.setVisibility(View.GONE);
				rewardLayout.setVisibility(View.GONE);
				tvTitle.setText("回复");
			} else if (ACTION_TOPIC_SEND.equals(action)) {
				mInsertFloorChk.setVisibility(View.VISIBLE);
				mTitleText.setVisibility(View.VISIBLE);
				rewardLayout.setVisibility(View.GONE);
				tvTitle.setText("发布主题");
			} else if (ACTION_ASK_SEND.equals(action)){
				mInsertFloorChk.setVisibility(View.GONE);
				mTitleText.setVisibility(View.VISIBLE);
				rewardLayout.setVisibility(View.VISIBLE);
				tvTitle.setText("我要提问");
			}
		}
	}

	public void onClick(View v) {
		String title = null;
		String content = null;
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.sendtrends_send_button:// 发送按钮事件
			// The title is read in every mode, but only topic and ask modes check or send it; in
			// reply mode the field is hidden.
			title = mTitleText.getEditableText().toString();
			content = etContent.getText().toString();
			// Empty content is rejected before the mode is checked, so it applies to all three
			// modes and keeps the screen open.
			if (TextUtils.isEmpty(content)) {
				showToast("对不起!您输入的内容为空!");
				return;
			}
			if (ACTION_TOPIC_SEND.equals(action)) {
				final boolean insertFloor = mInsertFloorChk.isChecked();
				// Titles under five characters are refused: "abcd" has length 4, so a toast is
				// shown and nothing is sent.
				if(title.length() < 5) {
					showToast("标题太短哦");
					return;
				}
				Topic topic = new Topic();
				topic.cid = mCircleId;
				topic.title = title;
				topic.content = content;
				// The checkbox state is sent as an integer flag: checked gives 1, unchecked 0.
				topic.insert = insertFloor ? 1 : 0;
				// finish() is called right after the request starts, so its result reaches the
				// user only through toasts and broadcasts from the callback.
				sendTopic(topic, false);
				finish();
			} else if (ACTION_COMMENT_SEND.equals(action)) {
				Floor floor = new Floor();
				floor.content = content;
				floor.tid = mTopicId;
				sendFloor(floor);
				finish();
			} else if (ACTION_ASK_SEND.equals(action)) {
				if(title.length() < 5) {
					showToast("标题太短哦");
					return;
				}
				Topic topic = new Topic();
				topic.cid = mCircleId;
				topic.title = title;
				topic.content = content;
				// Ask mode sends the score last chosen in SelectScoreActivity, or 0 if none was
				// chosen.
				topic.score = mRewardScore;
				sendTopic(topic, true);
				finish();
			}
			break;
		case R.id.sendtrends_biaoqing_imageview:// 表情按钮事件
			// The keyboard is hidden before either branch; the close branch shows it again, so the
			// grid and keyboard take turns.
			hideSoftKeyBoard();
			if (isShowGrid) {
				isShowGrid = false;
				ivSmiley.setImageResource(R.drawable.biaoqing_before);
				try {
					// Closing detaches the grid from its parent rather than hiding it; any
					// exception from the removal is ignored.
					llSmileyFather.removeView(gvSmiley);
				} catch (Exception e) {
				}
				showSoftKeyBoard();
				return;
			} else {
				gvSmiley.setVisibility(View.VISIBLE);
				try {
					// The grid is removed before it is added because ViewGroup.addView throws
					// IllegalStateException for a child that already has a parent.
					llSmileyFather.removeView(gvSmiley);
				} catch (Exception e) {
				}
				llSmileyFather.addView(gvSmiley);
				ivSmiley.setImageResource(R.drawable.keybord_input);
				isShowGrid = true;
			}

			break;
		case R.id.iv_send_at:// @好友
			// The receiver is registered for each tap and unregisters itself after the first
			// matching broadcast.
			IntentFilter filter = new IntentFilter();
			filter.addAction("com.soltelor.app.aishou_ACTION_SEND_AT_SELECTED");
			registerReceiver(receiver, filter);
			AtSelectActivity.lauchSelf(PublishTopicActivity.this, 0);
			break;
		case R.id.sendtrends_zhaoxiang_imageview:// 照相
			// Four images is the limit, matching the four preview slots; the check runs before the
			// camera file is made.
			if(mImgFiles.size() >= 4) {
				showToast("最多只能上传4张图片哦");
				return;
			}
			// A timestamped file is created in the cache path to test that storage is writable; if
			// it does not exist afterwards, the same name is tried under the external storage
			// cache folder.
			String fileName = HConst.CACHE_PATH + System.currentTimeMillis() + "camera.jpg";
			File file = new File(fileName);

			try {
				file.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
			if (!file.exists()) {
				file = new File(Environment.getExternalStorageDirectory() + "/cache/" + System.currentTimeMillis() + "camera.jpg");
				try {
					file.createNewFile();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			// If neither location yields a file, the camera is not started.
			if (!file.exists()) {
				showToast("对不起!sdcard可能未插或者空间不足。");
				return;
			}
			// Only the URI is kept: the test file is deleted and its path is given to the camera
			// as the output location, and mUri is read back in onActivityResult.
			mUri = Uri.fromFile(file);
			file.delete();
			SystemUtils.doTakePhotoAction(PublishTopicActivity.this, mUri, FROM_CAMERA);
			break;
		case R.id.sendtrends_chat_zhaopian_imageview:// 相册
			if(mImgFiles.size() >= 4) {
				showToast("最多只能上传4张图片哦");
				return;
			}
			SystemUtils.lauchAlbum(PublishTopicActivity.this, FROM_ALBUM);
			break;
		case R.id.rewardLayout://悬赏
			// Request code 200 is the one onActivityResult matches for the reward score.
			SelectScoreActivity.launchForResult(this, 200);
			break;
		default:
			break;
		}

	}

	/**
	 * The ask flag changes only which broadcast action and extra key the created topic is sent
	 * with.
	 */
	private void sendTopic(Topic topic, final boolean ask) {
		showToast("正在发送，请稍候...");
		ApiClient.sendTopic(PublishTopicActivity.this, topic, mImgFiles, new RequestCallBack<String>() {

			public void onFailure(HttpException arg0, String arg1) {
				// A failure message equal to the net_error string is shown as is; any other
				// message is replaced by deal_error.
				if (arg1.equals(getResources().getString(R.string.net_error)))
					showToast(arg1);
				else
					showToast(getResources().getString(R.string.deal_error));
				LogUtils.d("sendTopic error" + arg1);

			}

			public void onSuccess(ResponseInfo<String> arg0) {
				LogUtils.d("topic:" + arg0.result);
				JSONObject root;
				try {
					root = new JSONObject(arg0.result);
					// A non-null result is the server's error text, which is shown instead of a
					// success message.
					String errString = ApiClient.dealwithError(root);
					if (errString != null) {
						showToast(errString);
						return;
					}
					Topic topic = Topic.getTopicData(root.optJSONObject("topic"));
					// optInt gives 0 when "score" is missing, so the plain success toast is shown.
					int score = root.optInt("score");
						if(score > 0) {
							showToast("发送成功，增加积分" + score);
						} else {
							showToast("发送成功");
						}
					// Listeners receive the parsed Topic under a different action and key for
					// questions and topics.
					if(ask) {
						Intent intent = new Intent("com.soltelor.app.aishou_ACTION_SEND_QUESTION_SUCCESS");
						intent.putExtra("question_data", topic);
						sendBroadcast(intent);
					} else {
						
					Intent intent = new Intent("com.soltelor.app.aishou_ACTION_SEND_TOPIC_SUCCESS");
					intent.putExtra("topic_data", topic);
					sendBroadcast(intent);
					}

				} catch (JSONException e) {
					e.printStackTrace();
					showToast(getResources().getString(R.string.deal_error));
				}

			}
		});

	}

	private void sendFloor(Floor floor) {
		showToast("正在发送，请稍候...");
		// Unlike sendTopic, the floor request also carries mCircleId, which is 1 when launched
		// through launchToComment.
		ApiClient.sendFloor(PublishTopicActivity.this, mCircleId, floor, mImgFiles, new RequestCallBack<String>() {

			public void onFailure(HttpException arg0, String arg1) {
				if (arg1.equals(getResources().getString(R.string.net_error)))
					showToast(arg1);
				else
					showToast(getResources().getString(R.string.deal_error));
				LogUtils.d("sendFloor error" + arg1);
			}

			public void onSuccess(ResponseInfo<String> arg0) {
				LogUtils.d("sendFloor:" + arg0.result);
				JSONObject root;
				try {
					root = new JSONObject(arg0.result);
					String errString = ApiClient.dealwithError(root);
					if (errString != null) {
						showToast(errString);
						return;
					}
					// The parsed floor is broadcast so other screens can add it without reloading.
					Floor floor = Floor.getFloorData(root.optJSONObject("floor"));
					int score = root.optInt("score");
					if(score > 0) {
						showToast("发送成功，增加积分" + score);
					} else {
						showToast("发送成功");
					}
					Intent intent = new Intent("com.soltelor.app.aishou_ACTION_SEND_FLOOR_SUCCESS");
					intent.putExtra("floor_data", floor);
					sendBroadcast(intent);
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		LogUtils.d("requestCode:" + requestCode + " resultCode:" + resultCode);
		// The reward result is handled before the RESULT_OK switch, and its request code 200
		// matches neither switch case, so it never reaches the image code.
		if(200 == requestCode && 201 == resultCode) {
			mRewardScore = data.getExtras().getInt("reward_score");
			LogUtils.d("mRewardScore:" + mRewardScore);
			mRewardScoreText.setText(mRewardScore + "");
		}
		if (RESULT_OK == resultCode)
			switch (requestCode) {
			case FROM_ALBUM:

				try {
					Uri uri = data.getData();
					if (uri != null) {
						// The album URI is turned into a file path; an unresolved path is not
						// added, but the size checks below still run, with the null guards keeping
						// every slot unchanged.
						mImagePath = SystemUtils.getImageRealPathFromURI(uri, getContentResolver());
						if (mImagePath != null)
							mImgFiles.add(mImagePath);
						// The list size right after the append picks the slot: a third image makes
						// the size 3, so it is decoded into bitmap3 and shown in ivImage3.
						if (mImgFiles.size() == 1) {
							if (mImagePath != null) {
								// Before replacing a slot's bitmap, the drawable's callback is
								// cleared and the view is emptied, so the view no longer holds the
								// bitmap when recycle() is called.
								if (bitmap != null && bitmap.isRecycled() == false) {
									try {
										Drawable drawable = ivImage1.getDrawable();
										drawable.setCallback(null);
									} catch(Exception e) {
									}
									ivImage1.setImageBitmap(null);
									bitmap.recycle();
									bitmap = null;
								}
								// Decoded in RGB_565 at the 100x100 thumbnail size; the preview
								// row is shown only if decoding succeeds.
								bitmap = BitmapUtil.decodeBitmap(mImagePath, PIC_W, PIC_H, 3, Config.RGB_565, false);
								if (bitmap != null) {
									llImageContainer.setVisibility(View.VISIBLE);
									ivImage1.setImageBitmap(bitmap);
								}
							}

						}
						if (mImgFiles.size() == 2) {
							if (mImagePath != null) {
								if (bitmap2 != null && bitmap2.isRecycled() == false) {
									try {
										Drawable drawable = ivImage2.getDrawable();
										drawable.setCallback(null);
									} catch(Exception e) {
									}
									ivImage2.setImageBitmap(null);
									bitmap2.recycle();
									bitmap2 = null;
								}
								bitmap2 = BitmapUtil.decodeBitmap(mImagePath, PIC_W, PIC_H, 3, Config.RGB_565, false);
								if (bitmap2 != null) {
									llImageContainer.setVisibility(View.VISIBLE);
									ivImage2.setImageBitmap(bitmap2);
								}
							}

						}
						if (mImgFiles.size() == 3) {
							if (mImagePath != null) {
								if (bitmap3 != null && bitmap3.isRecycled() == false) {
									try {
										Drawable drawable = ivImage3.getDrawable();
										drawable.setCallback(null);
									} catch(Exception e) {
									}
									ivImage3.setImageBitmap(null);
									bitmap3.recycle();
									bitmap3 = null;
								}
								bitmap3 = BitmapUtil.decodeBitmap(mImagePath, PIC_W, PIC_H, 3, Config.RGB_565, false);
								if (bitmap3 != null) {
									llImageContainer.setVisibility(View.VISIBLE);
									ivImage3.setImageBitmap(bitmap3);
								}
							}

						}
						if (mImgFiles.size() == 4) {
							if (mImagePath != null) {
								if (bitmap4 != null && bitmap4.isRecycled() == false) {
									try {
										Drawable drawable = ivImage4.getDrawable();
										drawable.setCallback(null);

									} catch(Exception e) {
										// ignore
									}
									ivImage4.setImageBitmap(null);
									bitmap4.recycle();
									bitmap4 = null;
								}
								bitmap4 = BitmapUtil.decodeBitmap(mImagePath, PIC_W, PIC_H, 3, Config.RGB_565, false);
								if (bitmap4 != null) {
									llImageContainer.setVisibility(View.VISIBLE);
									ivImage4.setImageBitmap(bitmap4);
								}
							}

						}
					}
				} catch (Exception e) {
				}
				break;
			case FROM_CAMERA:
				try {
					// mUri may have been restored in onRestoreInstanceState if the activity was
					// recreated while the camera was open.
					if (mUri != null && mUri.getPath() != null) {
						mImagePath = mUri.getPath();
						// The camera path is appended without checking that the camera wrote the
						// file.
						mImgFiles.add(mImagePath);
						if (mImgFiles.size() == 1) {
							if (mImagePath != null) {
								if (bitmap != null && bitmap.isRecycled() == false) {
									try {
										Drawable drawable = ivImage1.getDrawable();
										drawable.setCallback(null);

									} catch(Exception e) {
										// ignore
									}
									ivImage1.setImageBitmap(null);
									bitmap.recycle();
									bitmap = null;
								}
								bitmap = BitmapUtil.decodeBitmap(mImagePath, PIC_W, PIC_H, 3, Config.RGB_565, false);
								if (bitmap != null) {
									llImageContainer.setVisibility(View.VISIBLE);
									ivImage1.setImageBitmap(bitmap);
								}
							}

						}
						if (mImgFiles.size() == 2) {
							if (mImagePath != null) {
								if (bitmap2 != null && bitmap2.isRecycled() == false) {
									try {
										Drawable drawable = ivImage1.getDrawable();
										drawable.setCallback(null);
									} catch(Exception e) {
									}
									ivImage2.setImageBitmap(null);
									bitmap2.recycle();
									bitmap2 = null;
								}
								bitmap2 = BitmapUtil.decodeBitmap(mImagePath, PIC_W, PIC_H, 3, Config.RGB_565, false);
								if (bitmap2 != null) {
									llImageContainer.setVisibility(View.VISIBLE);
									ivImage2.setImageBitmap(bitmap2);
								}
							}

						}
						if (mImgFiles.size() == 3) {
							if (mImagePath != null) {
								if (bitmap3 != null && bitmap3.isRecycled() == false) {
									try {
										Drawable drawable = ivImage1.getDrawable();
										drawable.setCallback(null);
									} catch(Exception e) {
									}
									ivImage3.setImageBitmap(null);
									bitmap3.recycle();
									bitmap3 = null;
								}
								bitmap3 = BitmapUtil.decodeBitmap(mImagePath, PIC_W, PIC_H, 3, Config.RGB_565, false);
								if (bitmap3 != null) {
									llImageContainer.setVisibility(View.VISIBLE);
									ivImage3.setImageBitmap(bitmap3);
								}
							}

						}
						if (mImgFiles.size() == 4) {
							if (mImagePath != null) {
								if (bitmap4 != null && bitmap4.isRecycled() == false) {
									try {
										Drawable drawable = ivImage4.getDrawable();
										drawable.setCallback(null);
									} catch(Exception e) {
									}
									ivImage4.setImageBitmap(null);
									bitmap4.recycle();
									bitmap4 = null;
								}
								bitmap4 = BitmapUtil.decodeBitmap(mImagePath, PIC_W, PIC_H, 3, Config.RGB_565, false);
								if (bitmap4 != null) {
									llImageContainer.setVisibility(View.VISIBLE);
									ivImage4.setImageBitmap(bitmap4);
								}
							}

						}
					}

					else {
						// Shown when no output URI is known.
						showToast("获取文件失败!检查sdcard空间是否足够!");
					}
				} catch (Exception e) {
				}
				break;
			}
		// The superclass is called after both checks, for every request code.
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Saves the camera output URI, since the activity can be destroyed while the camera app is in
	 * front.
	 */
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (mUri != null) {
			outState.putString("cameraImageUri", mUri.toString());
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Restores the URI only when it was saved, so an activity recreated without a camera
		// request keeps mUri null.
		if (savedInstanceState.containsKey("cameraImageUri")) {
			mUri = Uri.parse(savedInstanceState.getString("cameraImageUri"));
		}
	}

	/**
	 * One-shot receiver for the @-selection result; it is registered in onClick and unregistered
	 * here or in finish/onDestroy.
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {

			if (intent != null && "com.soltelor.app.aishou_ACTION_SEND_AT_SELECTED".equals(intent.getAction())) {
				// StringUtil reads the selection from the intent and adds it to etContent.
				StringUtil.addTextLinkAt(intent, etContent);
				unregisterReceiver(receiver);
				// Closes the smiley grid with GONE after an @ selection, resetting the icon.
				if (isShowGrid) {
					isShowGrid = false;
					ivSmiley.setImageResource(R.drawable.biaoqing_before);
					gvSmiley.setVisibility(View.GONE);
				}
			}

		}
	};

	/**
	 * 点击返回键时让表情的gridView隐藏
	 */
	@Override
	public void onBackPressed() {
		// With the smiley grid open, the first back press only detaches it; the next back press
		// leaves the screen.
		if (isShowGrid) {
			isShowGrid = false;
			ivSmiley.setImageResource(R.drawable.biaoqing_before);
			try {
				llSmileyFather.removeView(gvSmiley);
			} catch (Exception e) {
			}
		} else
			super.onBackPressed();

	}
}
