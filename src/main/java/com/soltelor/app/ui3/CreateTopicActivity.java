/*
 * Composes and publishes one of three kinds of post: a new topic in a circle, a comment on a
 * topic, or an answer to a topic's question. The kind is chosen by the intent action that the
 * static launch helpers set. onCreate turns that action into mbBootType, which then decides the
 * title and draft initView shows, the publish path onClick takes, and the preference keys that
 * saveContent and mHandler write or clear. Topics go through TopicService with listener callbacks
 * on the same object, while comments and answers are sent on a worker thread that reports back
 * through mHandler. Picked images gather in photoPathList, which the grid adapter shows and both
 * publish paths upload.
 */
package com.soltelor.app.ui3;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.ColorDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.soltelor.app.R;
import com.soltelor.app.bean.Floor;
import com.soltelor.app.bean.Topic;
import com.soltelor.app.config.SoltelorResponceCode;
import com.soltelor.app.control.iinterface.common.onMultiChoicePicListener;
import com.soltelor.app.control.service.dynamic.TopicService;
import com.soltelor.app.ui.AtSelectActivity;
import com.soltelor.app.ui.base.BaseActivity;
import com.soltelor.app.ui.base.soltelorApplication;
import com.soltelor.app.ui3.view.DialogSaveData;
import com.soltelor.app.ui3.view.DialogSelectPic;
import com.soltelor.app.utils.ApiClient;
import com.soltelor.app.utils.NetUtils;
import com.soltelor.app.utils.SharedPreferencesUtils;
import com.soltelor.app.utils.StringUtil;
import com.soltelor.app.utils.SystemUtils;
import com.soltelor.app.view.customview.multiplechoicepic.PicGVAdapter;
import com.soltelor.app.view.customview.multiplechoicepic.ScreenUtils;
import com.soltelor.app.utils.Utility;
import com.soltelor.faceutils.FaceRelativeLayout;
import com.lidroid.xutils.http.ResponseStream;
import com.lidroid.xutils.util.LogUtils;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CreateTopicActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * onCreate compares the incoming action against these three strings, and each launch helper
	 * sets exactly one of them.
	 */
	private static final String ACTION_TOPIC_SEND = "ACTION_TOPIC_SEND";
	private static final String ACTION_COMMENT_SEND = "ACTION_COMMENT_SEND";
	private static final String ACTION_ASK_SEND = "ACTION_ASK_SEND";

	/**
	 * Extra keys shared between the launch helpers, which write them, and onCreate, which reads
	 * them.
	 */
	private static final String CIRCLE_ID = "CIRCLE_ID";
	private static final String TOPIC_ID = "TOPIC_ID";
	private static final String QUESTION = "QUESTION";

	/**
	 * Request code used by linkMethod; onActivityResult reads the "username" extra from the result
	 * that comes back under this code.
	 */
	private static final int REQUESTCODE_LINK = 100;

	private RelativeLayout facechooseLayout;
	private LinearLayout showPicLayout;
	private CheckBox cb_share;
	private Button upfilePhotoButton;
	private Button btn_link;
	private Button btn_camera;
	InputMethodManager inputMethodManager;
	private EditText mEditTextContent;
	private EditText etTitle;
	private String mQuestion;
	private String mPhotoPath;
	private File mPhotoFile;
	private PicGVAdapter adapter;
	/**
	 * The same list instance is handed to PicGVAdapter, so adding a path and calling
	 * notifyDataSetChanged is enough to refresh the grid; albumMethod and addPic keep it at two
	 * entries at most.
	 */
	private ArrayList<String> photoPathList;
	private int screenWidth;

	/**
	 * Registered only when the link button is pressed. It inserts the selected names into the
	 * content field and then unregisters itself, so the next press can register it again;
	 * onDestroy also tries to unregister it and ignores the error when it is already gone.
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent != null
					&& "com.soltelor.app.aishou_ACTION_SEND_AT_SELECTED".equals(intent.getAction())) {
				// An array extra takes priority: when "dataList" is present, a single "data" extra
				// is ignored. Empty entries in the array are skipped one by one.
				if(intent.getStringArrayExtra("dataList") != null) {
			        String[] dataStr = intent
							.getStringArrayExtra("dataList");
				
					for (int i = 0; i < dataStr.length; i++) {
						if (!TextUtils.isEmpty(dataStr[i])) {
							StringUtil.insertAtToEditText(dataStr[i],
									mEditTextContent);
						}
					}
				}else {
					if (!TextUtils.isEmpty(intent.getStringExtra("data"))) {
						StringUtil.insertAtToEditText(
								intent.getStringExtra("data"), mEditTextContent);
					}
				}
				unregisterReceiver(receiver);
			}
		}
	};

	/**
	 * CAMERA_RESULT is the request code cameraMethod uses; onActivityResult also checks
	 * ALBUM_RESULT for a single picked image.
	 */
	private static final int CAMERA_RESULT = 0;
	private static final int ALBUM_RESULT = 1;
	/**
	 * The ids default to 1 when the intent lacks the extra, and mbBootType starts in topic mode.
	 */
	private int mCircleId = 1;
	private int mTopicId = 1;
	private int mbBootType = 0; //0:create topic; 1:create comment; 2:create answer
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.custom_facerelativelayout);

		ScreenUtils.initScreen(this);

		Intent intent = getIntent();
		// This parsing must run before initView, because initView branches on mbBootType to choose
		// the title text and the draft it restores.
		if (null != intent) {
			String action = intent.getAction();
			if (action.equals(ACTION_TOPIC_SEND)) {
				mbBootType = 0;
				mCircleId = intent.getIntExtra(CIRCLE_ID, 1);
			} else if (action.equals(ACTION_COMMENT_SEND)) {
				mbBootType = 1;
				mTopicId = intent.getIntExtra(TOPIC_ID, 1);
			} else if (action.equals(ACTION_ASK_SEND)) {
				mbBootType = 2;
				mTopicId = intent.getIntExtra(TOPIC_ID, 1);
				mQuestion = intent.getStringExtra(QUESTION);
			}
		}

		inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// Keeps the keyboard closed when the screen opens, so the picture and face panels are not
		// covered.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		// Stored for compressImageFromFile, whose sample size is based on a quarter of this width.
		screenWidth = getWindowManager().getDefaultDisplay().getWidth();

		initView();
		GridView mainGV = (GridView) findViewById(R.id.main_gridView);
		photoPathList = new ArrayList<String>();
		adapter = new PicGVAdapter(CreateTopicActivity.this, photoPathList);
		mainGV.setAdapter(adapter);
		// After a picture is deleted, the add button is made visible again whenever the adapter
		// reports fewer than 4 paths left. This undoes the INVISIBLE state that albumMethod and
		// addPic set once the list is full.
		adapter.setDelPicListener(new PicGVAdapter.IdelPicListener() {
			@Override
			public void change(ArrayList<String> imgPaths, int delPos) {
				if (imgPaths != null && imgPaths.size() < 4)
					upfilePhotoButton.setVisibility(View.VISIBLE);
			}
		});

		findViewById(R.id.iv_back).setOnClickListener(this);
		findViewById(R.id.ivPublish).setOnClickListener(this);
	}
	
	/**
	 * The context is cast to Activity to set the transition, so callers must pass an Activity or
	 * the cast throws ClassCastException. The same holds for the other two launchers.
	 */
	public static void launchToTopic(Context context, int cid) {
		Intent intent = new Intent();
		intent.setClass(context, CreateTopicActivity.class);
		intent.putExtra(CIRCLE_ID, cid);
		intent.setAction(ACTION_TOPIC_SEND);
		context.startActivity(intent);
		((Activity) context).overridePendingTransition(
				R.drawable.aishou_right_in, R.drawable.aishou_left_out);
	}
	
	public static void launchToComment(Context context, int tid) {
		Intent intent = new Intent();
		intent.setClass(context, CreateTopicActivity.class);
		intent.putExtra(TOPIC_ID, tid);
		intent.setAction(ACTION_COMMENT_SEND);
		context.startActivity(intent);
		((Activity) context).overridePendingTransition(
				R.drawable.aishou_right_in, R.drawable.aishou_left_out);
	}

	/**
	 * The question is shown read-only in the title field when the screen opens in answer mode.
	 */
	public static void launchToAsk(Context context, int tid, String question) {
		Intent intent = new Intent();
		intent.setClass(context, CreateTopicActivity.class);
		intent.putExtra(TOPIC_ID, tid);
		intent.putExtra(QUESTION, question);
		intent.setAction(ACTION_ASK_SEND);
		context.startActivity(intent);
		((Activity) context).overridePendingTransition(
				R.drawable.aishou_right_in, R.drawable.aishou_left_out);
	}

	public void initView() {
		mEditTextContent = (EditText) findViewById(R.id.et_sendmessage); // 评论内容
		etTitle = (EditText) findViewById(R.id.etTitle);
		btn_link = (Button) findViewById(R.id.btn_link);
		btn_camera = (Button) findViewById(R.id.btn_camera);
		cb_share = (CheckBox) findViewById(R.id.btn_share);
		facechooseLayout = (RelativeLayout) findViewById(R.id.ll_facechoose);
		showPicLayout = (LinearLayout) findViewById(R.id.ll_showPic);
		upfilePhotoButton = (Button) findViewById(R.id.bt_upfile_pic);

		// The share choice is read directly with isChecked in publishTopic, so this listener has
		// no work to do.
		cb_share.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
			}
		});
		btn_link.setOnClickListener(this);
		btn_camera.setOnClickListener(this);
		upfilePhotoButton.setOnClickListener(this);
		
		TextView tvTitle = (TextView)findViewById(R.id.tvTitle);
		// Per mode: topic mode shows an editable title; comment mode hides the title; answer mode
		// shows the question as a fixed label followed by the question text.
		if(mbBootType == 0) {
			tvTitle.setText("发布帖子");
			etTitle.setVisibility(View.VISIBLE);
			
			// Reads back the drafts that saveContent's clickSave writes under the same keys, with
			// empty text as the default when nothing was saved.
			String title = (String)SharedPreferencesUtils.getParam(CreateTopicActivity.this, "topic_title", "");
			etTitle.setText(title);
			
			String content = (String)SharedPreferencesUtils.getParam(CreateTopicActivity.this, "topic_content", "");
			mEditTextContent.setText(content);
		}else if(mbBootType == 1) {
			tvTitle.setText("评论");
			etTitle.setVisibility(View.GONE);
			
			String commentContent = (String)SharedPreferencesUtils.getParam(CreateTopicActivity.this, "topic_comment", "");
			mEditTextContent.setText(commentContent);
		}else if(mbBootType == 2) {
			tvTitle.setText("添加答案");
			etTitle.setVisibility(View.VISIBLE);
			etTitle.setText("问题：" + mQuestion);
			// The title is made non-focusable and given a transparent background, so the question
			// reads as a label and cannot be edited.
			etTitle.setFocusable(false);
			etTitle.setBackgroundDrawable(new ColorDrawable(0x0));
			
			String commentContent = (String)SharedPreferencesUtils.getParam(CreateTopicActivity.this, "topic_answer", "");
			mEditTextContent.setText(commentContent);
		}
	}

	protected void shareMethod(CompoundButton buttonView, boolean isChecked) {
	}

	/**
	 * Starts MainActivity for a result under REQUESTCODE_LINK, so the chosen user name comes back
	 * through onActivityResult to doLink.
	 */
	private void linkMethod() {
		Intent intent = new Intent(CreateTopicActivity.this, MainActivity.class);
		startActivityForResult(intent, REQUESTCODE_LINK);
	}

	/**
	 * The camera app writes into the file passed as EXTRA_OUTPUT. The empty file is created first
	 * so that onActivityResult can use its length to tell whether a picture was actually saved: a
	 * length of zero means nothing was written and no path is added.
	 */
	private void cameraMethod() {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		mPhotoPath = "mnt/sdcard/DCIM/Camera/" + getPhotoFileName();
		mPhotoFile = new File(mPhotoPath);
		if (!mPhotoFile.exists()){
			try {
				mPhotoFile.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mPhotoFile));

		startActivityForResult(intent, CAMERA_RESULT);
	}

	private void albumMethod() {
		// Only result code 100 with a non-null list is handled. Paths already in the list are
		// skipped, and the loop stops at two entries. Example: the list holds one path and the
		// picker returns new paths a, b and c. Path a is added, making two; b triggers the limit
		// toast and the loop breaks; c is never looked at. The add button is then hidden.
		SystemUtils.showMultiChoiceAlbum(CreateTopicActivity.this,new onMultiChoicePicListener() {
			@Override
			public void onSuccess(int code, List<String> path) {
				if (code == 100 && path != null) {
					boolean hasUpdate = false;
					for (String p : path) {
						if (photoPathList.contains(p)) {
							continue;
						}
						if (photoPathList.size() == 2) {
							Utility.showToast(CreateTopicActivity.this, "最多可添加2张图片。");
							break;
						}
						photoPathList.add(p);
						hasUpdate = true;
					}
					if (photoPathList.size() >= 2)
						upfilePhotoButton.setVisibility(View.INVISIBLE);
					// The grid is refreshed only when at least one path was really added.
					if (hasUpdate)
						adapter.notifyDataSetChanged();
				}
			}
		});
	}

	/**
	 * The mention is padded with spaces on both sides so it stays apart from any text next to it.
	 */
	private void doLink(String userName) {
		mEditTextContent.append(" ");
		mEditTextContent.append("@" + userName);
		mEditTextContent.append(" ");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			saveContent();
			break;
		case R.id.btn_camera:
			showPhotoContainers();
			break;
		case R.id.btn_link:
			// Both panels are closed before the selector opens. The receiver is registered before
			// launching, so the selection broadcast has a listener when it arrives.
			showPicLayout.setVisibility(View.GONE);
			facechooseLayout.setVisibility(View.GONE);

			IntentFilter filter = new IntentFilter();
			filter.addAction("com.soltelor.app.aishou_ACTION_SEND_AT_SELECTED");
			registerReceiver(receiver, filter);
			AtSelectActivity.lauchSelf(this, 0);
			break;
		case R.id.bt_upfile_pic:
			// The dialog lets the user choose between the camera (cameraMethod) and the album
			// picker (albumMethod).
			DialogSelectPic d = new DialogSelectPic(this);
			d.setInterface(new DialogSelectPic.SelectPicInterface() {
				@Override
				public void clickCamera() {
					cameraMethod();
				}

				@Override
				public void clickAlbum() {
					albumMethod();
				}
			});
			d.show();
			break;
		case R.id.ivPublish:
			// Comments and answers share publishComment. They differ only in which draft key
			// mHandler clears on success, and that choice is made from mbBootType.
			if(mbBootType == 0)
				publishTopic();
			else if(mbBootType == 1)
				publishComment();
			else if(mbBootType == 2)
				publishComment();
			break;
		default:
			break;
		}
	}

	/**
	 * Publishes a topic. An empty title or empty content stops with a toast before any request is
	 * made.
	 */
	private void publishTopic() {
		final String titleString = etTitle.getEditableText().toString();
		if(TextUtils.isEmpty(titleString)) {
			showToast("标题不能为空");
			return;
		}
		
		//content in the string
		final String content = mEditTextContent.getEditableText().toString();
		if(TextUtils.isEmpty(content)) {
			showToast("内容不能为空");
			return;
		}

		final Topic topic = new Topic();
		topic.cid = mCircleId;
		topic.title = titleString;
		topic.content = content;
		// Encoded as 1 or 0 for the request.
		topic.isShare = cb_share.isChecked() ? 1 : 0;
		LogUtils.d("topic.isShare:" + topic.isShare);
		
		final Message msg = Message.obtain();
		msg.what = CREATE_TOPIC_FAIL;
		
		// onLoadingFinish dismisses this dialog whichever way the request ends.
		showLoadingDialog();
		TopicService.getInstance().publishTopic(CreateTopicActivity.this,
				soltelorApplication.getInstance().getUid(), topic.cid, topic.title, topic.content,
				photoPathList, "1", topic.isShare, new NetUtils.ILoadingListener() {			
					@Override
					public void onLoadingSuccess(int statusCode, JSONObject response) {
						// A status other than 200 only shows a toast. A 200 response whose code is
						// not the success value, or that lacks "result", leaves the screen open
						// with nothing shown beyond the log line.
						if (statusCode != 200) {
							Toast.makeText(CreateTopicActivity.this, "服务器抽风!", Toast.LENGTH_SHORT).show();
						} else {
							LogUtils.d("--->topic res:" + response);
							if (response.has("code") && response.optInt("code") == SoltelorResponceCode.CODE_SUCCESS.value) {
								try {
									if(response.has("result")) {
										JSONObject jsonObject = response.getJSONObject("result");
										// The id and author from the server are copied into the local
										// Topic before the broadcast, so receivers get the same object
										// that was sent together with its new id and a user to show.
										Topic created = Topic.getTopicData2(jsonObject);
										topic.id = created.id;
										topic.user = created.user;
										
										// Passing a Topic through putExtra compiles only because
										// Topic is Serializable or Parcelable.
										Intent intent = new Intent("com.soltelor.app.aishou_ACTION_SEND_TOPIC_SUCCESS");
										intent.putExtra("topic_data", topic);
										sendBroadcast(intent);
										
										Toast.makeText(CreateTopicActivity.this, "发布成功!", Toast.LENGTH_SHORT).show();
										// The drafts are cleared only after a confirmed success,
										// so a failed publish keeps what the user typed for the
										// next visit.
										SharedPreferencesUtils.setParam(
												CreateTopicActivity.this,"topic_title", "");
										SharedPreferencesUtils.setParam(
												CreateTopicActivity.this,"topic_content", "");					
										CreateTopicActivity.this.finish();
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						}
					}

					@Override
					public void onLoadingFailure(int statusCode, Throwable error, JSONObject errorResponse) {
						LogUtils.d("----->error:" + error);
						LogUtils.d("----->error1:" + errorResponse);
						Toast.makeText(CreateTopicActivity.this, "发布失败!", Toast.LENGTH_SHORT).show();
					}	

					@Override
					public void onLoadingStart() {
						LogUtils.d("--->publish topic start");
						showLoadingDialog();
					}

					@Override
					public void onLoadingNoNetWork() {
					}
				
					@Override
					public void onLoadingFinish() {
						LogUtils.d("--->publish topic Finish");
						dismissLoadingDialog();
					}
				});
	}
		
	/**
	 * Values for Message.what, read by mHandler's switch.
	 */
	private final int CREATE_TOPIC_FAIL = 0;
	private final int CREATE_TOPIC_SUCCESS = 1;
	private final int CREATE_COMMENT_FAIL = 2;
	private final int CREATE_COMMENT_SUCCESS = 3;
	/**
	 * Created as a field while the activity is constructed on the main thread, so handleMessage
	 * runs there. This lets publishComment's worker thread report results that touch views and
	 * finish the activity. Every message first dismisses the loading dialog.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			LogUtils.d("get msg:" + msg.what);
			dismissLoadingDialog();
			switch (msg.what) {
			case CREATE_TOPIC_SUCCESS:
				showToast("发布成功");
				SharedPreferencesUtils.setParam(CreateTopicActivity.this,
						"topic_title", "");
				SharedPreferencesUtils.setParam(CreateTopicActivity.this,
					"topic_content", "");
				
				photoPathList.clear();
				finish();
				break;
			case CREATE_TOPIC_FAIL:
				showToast("发布失败");
				break;
			// publishComment is reached only in modes 1 and 2, so only those branches clear a
			// draft: the comment draft or the answer draft.
			case CREATE_COMMENT_SUCCESS:
				showToast("发布成功");
				if(mbBootType == 0) {
				}else if(mbBootType == 1) {
					SharedPreferencesUtils.setParam(CreateTopicActivity.this,
							"topic_comment", "");
				}else if(mbBootType == 2) {
					SharedPreferencesUtils.setParam(CreateTopicActivity.this,
							"topic_answer", "");
				}					
				finish();
				break;
			case CREATE_COMMENT_FAIL:
				showToast("发布失败");
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * Publishes a comment or an answer. Empty content stops with a toast; otherwise the upload
	 * runs on a new thread, because createCommentSync blocks.
	 */
	private void publishComment() {
		final String content = mEditTextContent.getEditableText().toString();
		if(TextUtils.isEmpty(content)) {
			showToast("内容不能为空");
			return;
		}
		
		// The message starts as a failure, and each path sends it exactly once. An error string
		// from the server means send and return. A success switches what, then sends and returns.
		// A status other than 200 or any exception falls through to the final send at the end.
		final Message msg = Message.obtain();
		msg.what = CREATE_COMMENT_FAIL;
		
		showLoadingDialog();
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					ResponseStream rs = ApiClient.createCommentSync(CreateTopicActivity.this, mTopicId, 0, content, photoPathList);
					LogUtils.d("----->create comment:" + rs.readString());
					if (rs.getStatusCode() == 200) {
						JSONObject jsonObject = new JSONObject(rs.readString());
						// A non-null string here is the server's error text; it is carried in
						// msg.obj.
						String errorString = ApiClient.dealwithError2(jsonObject);
						if(errorString != null) {
							msg.obj = errorString;
							LogUtils.d("send err");
							mHandler.sendMessage(msg);
							return;
						}
							
						// The success message is queued before the broadcast is sent, so the
						// activity may finish on the main thread while this thread is still
						// broadcasting.
						msg.what = CREATE_COMMENT_SUCCESS;
						mHandler.sendMessage(msg);
						
						// The created floor, parsed from "result", travels as an extra so
						// listeners can show it without fetching it again.
						Floor floor = Floor.getFloorData2(jsonObject.optJSONObject("result"));
						Intent intent = new Intent("com.soltelor.app.aishou_ACTION_SEND_FLOOR_SUCCESS");
						intent.putExtra("floor_data", floor);
						sendBroadcast(intent);
						return;
					}
				} catch (Exception e) {
					msg.obj = "网络异常，请检查网络重试哦～";
					e.printStackTrace();
				} finally {
					LogUtils.d("finally");							

				}
				
				LogUtils.d("send err");
				mHandler.sendMessage(msg);
			}
		}).start();
	}
	
	/**
	 * Toggles between the picture panel and the keyboard. If the panel is open, it is closed and
	 * the content field gets focus with the keyboard shown; otherwise the keyboard is hidden and
	 * the panel is shown. The face panel is closed in both cases.
	 */
	private void showPhotoContainers() {
		facechooseLayout.setVisibility(View.GONE);
		if (showPicLayout.getVisibility() == View.VISIBLE) {
			mEditTextContent.requestFocus();
			SystemUtils.showSoftKeyBoard(this, mEditTextContent);
			showPicLayout.setVisibility(View.GONE);
		} else {
			inputMethodManager.hideSoftInputFromWindow(mEditTextContent.getWindowToken(), 0);
			showPicLayout.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * The back key closes the face panel first, then the picture panel, and only then goes to
	 * saveContent. Every back press returns true, so the default back handling never runs and
	 * saveContent decides whether to finish. Other keys go to super.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean res = false;
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& ((FaceRelativeLayout) findViewById(R.id.FaceRelativeLayout))
						.hideFaceView()) {
			res = true;
		} else if (keyCode == KeyEvent.KEYCODE_BACK
				&& showPicLayout.getVisibility() != View.GONE) {
			showPicLayout.setVisibility(View.GONE);
			res = true;
		} else if (keyCode == KeyEvent.KEYCODE_BACK) {
			saveContent();
			
			res = true;
		} else
			res = super.onKeyDown(keyCode, event);
		return res;
	}

	/**
	 * With nothing typed, the screen finishes at once. Otherwise a dialog offers to save the text
	 * as the draft for the current mode or to clear that draft, and both choices finish. Answer
	 * mode checks only the content, since its title always holds the fixed question and would
	 * always count as edited.
	 */
	private void saveContent() {
		boolean bHasEdited = false;
		// Read once here, so the dialog callbacks store the text as it was when back was pressed.
		final String title = etTitle.getEditableText().toString();
		final String content = mEditTextContent.getEditableText().toString();

		if (mbBootType == 0) {
			if (!TextUtils.isEmpty(title))
				bHasEdited = true;
			if (!TextUtils.isEmpty(content))
				bHasEdited = true;

			if (bHasEdited) {
				DialogSaveData dd = new DialogSaveData(this);
				dd.setInterface(new DialogSaveData.SaveDataInterface() {
					@Override
					public void clickSave() {
						SharedPreferencesUtils.setParam(
								CreateTopicActivity.this, "topic_title", title);
						SharedPreferencesUtils.setParam(
								CreateTopicActivity.this, "topic_content", content);
						
						CreateTopicActivity.this.finish();
					}

					@Override
					public void clickNoSave() {
						SharedPreferencesUtils.setParam(
								CreateTopicActivity.this, "topic_title", "");
						SharedPreferencesUtils.setParam(
								CreateTopicActivity.this, "topic_content", "");
						CreateTopicActivity.this.finish();
					}
				});
				dd.show();
			} else
				finish();
		} else if (mbBootType == 1) {
			if (!TextUtils.isEmpty(content))
				bHasEdited = true;

			if (bHasEdited) {
				DialogSaveData dd = new DialogSaveData(this);
				dd.setInterface(new DialogSaveData.SaveDataInterface() {
					@Override
					public void clickSave() {
						SharedPreferencesUtils.setParam(
								CreateTopicActivity.this, "topic_comment", content);
						CreateTopicActivity.this.finish();
					}

					@Override
					public void clickNoSave() {
						SharedPreferencesUtils.setParam(
								CreateTopicActivity.this, "topic_comment", "");
						CreateTopicActivity.this.finish();
					}
				});
				dd.show();
			} else
				finish();
		} else if (mbBootType == 2) {
			if (!TextUtils.isEmpty(content))
				bHasEdited = true;

			if (bHasEdited) {
				DialogSaveData dd = new DialogSaveData(this);
				dd.setInterface(new DialogSaveData.SaveDataInterface() {
					@Override
					public void clickSave() {
						SharedPreferencesUtils.setParam(
								CreateTopicActivity.this, "topic_answer", content);
						CreateTopicActivity.this.finish();
					}

					@Override
					public void clickNoSave() {
						SharedPreferencesUtils.setParam(
								CreateTopicActivity.this, "topic_answer", "");
						CreateTopicActivity.this.finish();
					}
				});
				dd.show();
			} else
				finish();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// resultCode is not checked, so each branch relies on its own test: a non-empty user name,
		// a non-empty camera file, or a non-null album intent.
		if (requestCode == REQUESTCODE_LINK && data != null) {
			String userName = data.getStringExtra("username");
			if (!TextUtils.isEmpty(userName)) {
				doLink(userName);
			}
		}
		if (requestCode == CAMERA_RESULT) {
			// mPhotoFile was set by cameraMethod before this request was made. After a cancelled
			// capture it is the empty file created there, so nothing is added.
			if (mPhotoFile.length() != 0)
				addPic(mPhotoPath);
		} else if (requestCode == ALBUM_RESULT && data != null) {
			ContentResolver resolver = getContentResolver();
			// The album result is a content Uri, which is resolved to a file path before it is
			// stored; an empty path is ignored.
			Uri uriginalUri = data.getData();
			// get photo path from album
			String path = SystemUtils.getImageRealPathFromURI(uriginalUri,
					resolver);
			if (!TextUtils.isEmpty(path))
				addPic(path);
		}
	}

	/**
	 * Adds one path while the list holds fewer than two and keeps the add button visible. At two
	 * it shows the limit toast, hides the button and leaves the list unchanged.
	 */
	private void addPic(String path) {
		if (showPicLayout.getChildCount() >= 4)
			upfilePhotoButton.setVisibility(View.INVISIBLE);
		if (photoPathList.size() >= 2) {
			Utility.showToast(CreateTopicActivity.this, "最多可添加2张图片。");
			upfilePhotoButton.setVisibility(View.INVISIBLE);
		} else {
			upfilePhotoButton.setVisibility(View.VISIBLE);
			photoPathList.add(path);
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * A literal IMG prefix, then the date and time to the second, then .jpg. Two captures within
	 * the same second produce the same name, and cameraMethod then reuses the existing file.
	 */
	private String getPhotoFileName() {
		Date date = new Date(System.currentTimeMillis());
		SimpleDateFormat dateFormat = new SimpleDateFormat("'IMG'_yyyyMMdd_HHmmss");
		return dateFormat.format(date) + ".jpg";
	}

	/**
	 * The first decode reads only the bounds, so no pixels are loaded; the second decode uses the
	 * sample size. Example: screen width 1080 gives a quarter of 270, and an image 4000 pixels
	 * wide gives be = 4000 / 270 = 14. An image narrower than 270 gives 0, which the decoder
	 * treats the same as 1, meaning full size.
	 */
	private Bitmap compressImageFromFile(String srcPath) {
		int degree = readPictureDegree(srcPath);
		Matrix matrix = new Matrix();
		matrix.postRotate(degree);

		BitmapFactory.Options newOpts = new BitmapFactory.Options();
		newOpts.inJustDecodeBounds = true;
		//Returns null, sizes are in the options variable
		BitmapFactory.decodeFile(srcPath, newOpts);
		newOpts.inJustDecodeBounds = false;
		int outWidth = newOpts.outWidth;
		int outHeight = newOpts.outHeight;
		//Sample size: image width over a quarter of the screen width
		final int MAXWIDTH = 4;
		int be = newOpts.outWidth / (screenWidth / MAXWIDTH);
		newOpts.inSampleSize = be;// set scale
		newOpts.inPreferredConfig = Bitmap.Config.ARGB_8888;
		newOpts.inPurgeable = true;
		newOpts.inInputShareable = true;
		return BitmapFactory.decodeFile(srcPath, newOpts);
	}

	/**
	 * Converts the EXIF orientation tag to degrees: 90, 180 or 270 for the three rotation values.
	 * Any other value, including flips and a missing tag, gives 0, and so does a file that cannot
	 * be read.
	 */
	public static int readPictureDegree(String path) {
		int degree = 0;
		try {
			ExifInterface exifInterface = new ExifInterface(path);
			int orientation = exifInterface.getAttributeInt(
					ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL);
			switch (orientation) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				degree = 90;
				break;
			case ExifInterface.ORIENTATION_ROTATE_180:
				degree = 180;
				break;
			case ExifInterface.ORIENTATION_ROTATE_270:
				degree = 270;
				break;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return degree;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// Closes any loading dialog still open, so it does not outlive the window.
		dismissLoadingDialog();
		try {
			// Covers the case where the link selector was opened but no selection came back. The
			// exception is expected when the receiver was never registered or has already
			// unregistered itself.
			unregisterReceiver(receiver);
		} catch (IllegalArgumentException e) {
			// not registered
		}
	}
}
