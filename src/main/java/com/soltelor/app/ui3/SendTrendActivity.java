/*
 * Runs one compose screen for several kinds of posts: a trend (with up to four pictures, a type
 * checkbox and an optional tag), a weight trend, a trend comment, a reply to a comment, and a task
 * comment. The static launch methods put an action and extras on the Intent, and onCreate reads
 * that action to set the title, hint and length limit, to preload draft text and to hide the
 * picture controls for comments. The send button goes to a different request for each action.
 * Trend posts use RequestCallBack subclasses, while replies and task comments run a worker Thread
 * that reports back through mHandler. photoPathList is shared by the grid adapter, the camera and
 * album paths and sendTrend, and the static commentListener is told about successful comments.
 */
package com.soltelor.app.ui3;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.soltelor.app.R;
import com.soltelor.app.bean.TaskComment;
import com.soltelor.app.control.iinterface.common.OnCommentListener;
import com.soltelor.app.control.iinterface.common.onMultiChoicePicListener;
import com.soltelor.app.control.service.dynamic.DynamicService;
import com.soltelor.app.model.data.trends.DataTrendsComment;
import com.soltelor.app.model.data.trends.TrendsModel;
import com.soltelor.app.model.db.table.DbHelper;
import com.soltelor.app.smiley.SmileyPicker;
import com.soltelor.app.smiley.SmileyPickerUtility;
import com.soltelor.app.ui.AtSelectActivity;
import com.soltelor.app.ui.base.BaseActivity;
import com.soltelor.app.utils.DensityUtil;
import com.soltelor.app.ui3.view.DialogSelectPic;
import com.soltelor.app.utils.ApiClient;
import com.soltelor.app.utils.DateFormatUtil;
import com.soltelor.app.utils.NetUtils;
import com.soltelor.app.utils.SharedPreferencesUtils;
import com.soltelor.app.utils.StringUtil;
import com.soltelor.app.utils.SystemUtils;
import com.soltelor.app.utils.Utility;
import com.soltelor.app.view.customview.multiplechoicepic.PicGVAdapter;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.ResponseStream;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.util.LogUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click listener for the toolbar views and as the checked-change listener for the
 * three type checkboxes, so both callbacks below switch on view ids.
 */
public class SendTrendActivity extends BaseActivity implements View.OnClickListener,
        CompoundButton.OnCheckedChangeListener {

    private SmileyPicker mSmiley = null;
    private EditText mContent = null;
    private LinearLayout container = null;
    private Context context = this;
    /**
     * Extra keys and action names shared by the launch methods, which set them, and onCreate and
     * onClick, which compare getIntent().getAction() against the action strings.
     */
    private static final String TREND_TYPE = "TREND_TYPE";
    private static final String TREND_WEIGHT = "TREND_WEIGHT";
    private static final String TREND_ID = "TREND_ID";
    private static final String TREND_UID = "TREND_UID";
    private static final String TREND_REPLY_ID = "TREND_REPLY_ID";
    private static final String TREND_REPLY_UID = "TREND_REPLY_UID";
    private static final String TASK_ID = "TASK_ID";
    private static final String COMMENT_ID = "COMMENT_ID";
    private static final String AT_NICKNAME = "AT_NICKNAME";
    /**
     * Unlike the other actions, the tag action is handled by its own if after the else-if chain in
     * onCreate, and it shares the trend-send branch in onClick.
     */
    private static final String ACTION_TREND_SEND = "ACTION_TREND_SEND";
    private static final String ACTION_WEIGHT_TREND_SEND = "ACTION_WEIGHT_TREND_SEND";
    private static final String ACTION_DYNAMIC_TAG__TREND_SEND = "ACTION_DYNAMIC_TAG__TREND_SEND";
    private static final String TAG_ID = "TAG_ID";
    private static final String TAG_NAME = "TAG_NAME";

    private static final String ACTION_TREND_COMMENT_SEND = "ACTION_TREND_COMMENT_SEND";
    private static final String ACTION_TREND_COMMENT_REPLY_SEND = "ACTION_TREND_COMMENT_REPLY_SEND";
    private static final String ACTION_TREND_SEND_FOR_AT = "ACTION_TREND_SEND_FOR_AT";
    private static final String ACTION_TASK_COMMENT_SEND = "ACTION_TASK_COMMENT_SEND";

    /**
     * Request codes for startActivityForResult, matched in onActivityResult to decide where the
     * picture path comes from.
     */
    private static final int CAMERA_RESULT = 0;
    private static final int PIC_RESULT = 1;

    private ArrayList<String> mImgFiles = new ArrayList<String>();
    /**
     * Picture paths to upload. The grid adapter is built on this same list, displayPhoto and
     * albumMethod stop adding at 4 entries, and sendTrend hands it to the request.
     */
    private ArrayList<String> photoPathList = new ArrayList<String>();

    ViewGroup mImageViewGroup;
    private Button addPicture; // 添加图片
    private GridView showPicture; // 显示图片
    private PicGVAdapter picGvadapter;
    InputMethodManager inputMethodManager;
    TextView tvTitle;
    CheckBox rbDiaryType, rbShareType, rbAskType;
    // 对应TERND数据话题 ID
    int mTrendId = 0, mTrendUid = 0, mTrendReplyId = 0, mTrendReplyUid = 0;
    // 对应WEIGHT 数据
    float mWeight = 0.0f;
    // 对应任务评论数据
    int mTaskId = 0;
    /**
     * Stays 0 unless launchToTaskCommentForResult supplied COMMENT_ID, and is sent as the rid
     * argument of taskReply.
     */
    int mCommentId = 0;
    ViewGroup mControlGroup, choosePicture;
    /**
     * Stays 0 unless launched through launchToDynamicTag, yet it is passed to ApiClient.sendTrend
     * on every trend post.
     */
    int tagId;
    String tagName;

    /**
     * Values of msg.what that the worker threads in taskReply and sendCommentReply post to
     * mHandler.
     */
    private final int SEND_ERROR = -1;
    private final int SEND_SUCCESS = 0;

    /**
     * The receiver is registered only after an @ tap and unregisters itself after one result, so
     * it may not be registered here. unregisterReceiver throws IllegalArgumentException in that
     * case, which the empty catch absorbs.
     */
    @Override
    public void finish() {
        try {
            unregisterReceiver(receiver);
        } catch (Exception e) {

        }
        super.finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initView must run first, because bindData, initData and initClickListener all use the
        // views it looks up.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_send_topic);
        initView();
        bindData();
        initData();
        initClickListener();
        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

        // Exactly one of these branches configures the screen from the Intent action. An unknown
        // action leaves the layout defaults in place.
        if (ACTION_TREND_SEND.equals(getIntent().getAction())) {
            tvTitle.setText("发表动态");
            mContent.setHint("正文");
            // 控制编辑框最多输入的内容
            mContent.setFilters(new InputFilter[] {new InputFilter.LengthFilter(1000)});
            // Restores the unsent trend draft kept under "dynamic_content"; TrendPicSendScb writes
            // an empty string there after a successful post.
            mContent.setText(""
                    + (String) SharedPreferencesUtils.getParam(SendTrendActivity.this, "dynamic_content", ""));
            LogUtils.d("----->save data:"
                    + (String) SharedPreferencesUtils.getParam(SendTrendActivity.this, "dynamic_content",
                            ""));
            // Preselects the matching type checkbox. setTrendType ignores codes other than 6, 7
            // and 10.
            if (getIntent().hasExtra(TREND_TYPE)) {
                int type = getIntent().getExtras().getInt(TREND_TYPE);
                setTrendType(type);
            }
        } else if (ACTION_WEIGHT_TREND_SEND.equals(getIntent().getAction())) {
            tvTitle.setText("发表动态");
            mContent.setHint("正文");
            // 控制编辑框最多输入的内容
            mContent.setFilters(new InputFilter[] {new InputFilter.LengthFilter(1000)});
            // mWeight keeps 0.0 when the extra is absent, and the prefilled text then shows 0.0.
            if (getIntent().hasExtra(TREND_WEIGHT)) {
                mWeight = getIntent().getExtras().getFloat(TREND_WEIGHT);
            }
            // Rounds to one decimal, so a weight of 62.35f turns into "62.3" or "62.4" depending
            // on float rounding. setSelection then puts the cursor after the trailing space.
            String content = "当前体重 " + String.format("%1$.1f", mWeight) + "公斤 ";
            mContent.setText(content);
            mContent.setSelection(content.length());
        } else if (ACTION_TREND_COMMENT_SEND.equals(getIntent().getAction())) {
            tvTitle.setText("发表评论");
            mContent.setHint("最多200字");
            mContent.setFilters(new InputFilter[] {new InputFilter.LengthFilter(200)});
            // Comments carry no pictures or type, so the type group and the camera and photo
            // controls are hidden.
            findViewById(R.id.rgTrendType).setVisibility(View.GONE);
            findViewById(R.id.ivCameraLine).setVisibility(View.GONE);
            findViewById(R.id.ivPhotoLine).setVisibility(View.GONE);
            findViewById(R.id.ivPhoto).setVisibility(View.GONE);
            findViewById(R.id.ivCamera).setVisibility(View.GONE);
            // launchToTrendComment puts only TREND_ID. Bundle.getInt returns 0 for the three
            // missing keys, so those fields become 0.
            if (getIntent().hasExtra(TREND_ID)) {
                mTrendId = getIntent().getExtras().getInt(TREND_ID);
                mTrendUid = getIntent().getExtras().getInt(TREND_UID);
                mTrendReplyId = getIntent().getExtras().getInt(TREND_REPLY_ID);
                mTrendReplyUid = getIntent().getExtras().getInt(TREND_REPLY_UID);
            }
        } else if (ACTION_TREND_COMMENT_REPLY_SEND.equals(getIntent().getAction())) {
            tvTitle.setText("发表评论");
            mContent.setHint("最多200字");
            mContent.setFilters(new InputFilter[] {new InputFilter.LengthFilter(200)});
            findViewById(R.id.rgTrendType).setVisibility(View.GONE);
            findViewById(R.id.ivCameraLine).setVisibility(View.GONE);
            findViewById(R.id.ivPhotoLine).setVisibility(View.GONE);
            findViewById(R.id.ivPhoto).setVisibility(View.GONE);
            findViewById(R.id.ivCamera).setVisibility(View.GONE);
            if (getIntent().hasExtra(TREND_REPLY_ID)) {
                mTrendReplyId = getIntent().getExtras().getInt(TREND_REPLY_ID);
            }
        } else if (ACTION_TASK_COMMENT_SEND.equals(getIntent().getAction())) {
            tvTitle.setText("任务评论");
            mContent.setHint("输入评论内容");
            mContent.setFilters(new InputFilter[] {new InputFilter.LengthFilter(200)});
            findViewById(R.id.rgTrendType).setVisibility(View.GONE);
            findViewById(R.id.ivCameraLine).setVisibility(View.GONE);
            findViewById(R.id.ivPhotoLine).setVisibility(View.GONE);
            findViewById(R.id.ivPhoto).setVisibility(View.GONE);
            findViewById(R.id.ivCamera).setVisibility(View.GONE);
            if (getIntent().hasExtra(TASK_ID)) {
                mTaskId = getIntent().getExtras().getInt(TASK_ID);
            }
            // COMMENT_ID is present only when the screen was started through
            // launchToTaskCommentForResult.
            if (getIntent().hasExtra(COMMENT_ID)) {
                mCommentId = getIntent().getExtras().getInt(COMMENT_ID);
            }
        } else if (ACTION_TREND_SEND_FOR_AT.equals(getIntent().getAction())) {
            tvTitle.setText("发表动态");
            mContent.setHint("正文");
            // 控制编辑框最多输入的内容
            mContent.setFilters(new InputFilter[] {new InputFilter.LengthFilter(1000)});
            mContent.setText(""
                    + (String) SharedPreferencesUtils.getParam(SendTrendActivity.this, "dynamic_content", ""));
            LogUtils.d("----->save data:"
                    + (String) SharedPreferencesUtils.getParam(SendTrendActivity.this, "dynamic_content",
                            ""));
            // Appends the mention after any restored draft. For example, the draft "hi" and the
            // nickname "amy" give "hi@amy ", and the cursor moves to the end.
            if (getIntent().hasExtra(AT_NICKNAME)) {
                String nickname = getIntent().getExtras().getString(AT_NICKNAME);
                mContent.setText(mContent.getText() + "@" + nickname + " ");
                mContent.setSelection(mContent.getText().toString().length());
            }
        }

        // tagName stays null if TAG_NAME is missing, and it becomes the screen title in place of a
        // fixed one.
        if (ACTION_DYNAMIC_TAG__TREND_SEND.equals(getIntent().getAction())) {
            // 这个是tag页
            if (getIntent().hasExtra(TAG_ID)) {
                tagId = getIntent().getExtras().getInt(TAG_ID);
            }
            if (getIntent().hasExtra(TAG_NAME)) {
                tagName = getIntent().getExtras().getString(TAG_NAME);
            }
            tvTitle.setText(tagName);
            mContent.setHint("正文");
            // 控制编辑框最多输入的内容
            mContent.setFilters(new InputFilter[] {new InputFilter.LengthFilter(1000)});
            mContent.setText(""
                    + (String) SharedPreferencesUtils.getParam(SendTrendActivity.this, "dynamic_content", ""));
            LogUtils.d("----->save data:"
                    + (String) SharedPreferencesUtils.getParam(SendTrendActivity.this, "dynamic_content",
                            ""));
            if (getIntent().hasExtra(TREND_TYPE)) {
                int type = getIntent().getExtras().getInt(TREND_TYPE);
                setTrendType(type);
            }
        }
    }

    // 图片
    private void initClickListener() {
        // The add-picture button opens the camera-or-album dialog. displayPhoto and albumMethod
        // hide it once 4 pictures are held.
        addPicture.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showDialogSelectPic();
            }
        });
    }

    private void initData() {
        picGvadapter = new PicGVAdapter(SendTrendActivity.this, photoPathList);
        showPicture.setAdapter(picGvadapter);

        // Called after the adapter deletes a picture. Any count below 4 shows the add button
        // again, which undoes the hiding done at 4.
        picGvadapter.setDelPicListener(new PicGVAdapter.IdelPicListener() {

            @Override
            public void change(ArrayList<String> imgPaths, int delPos) {

                if (imgPaths != null) {

                    if (imgPaths.size() < 4) { // 正常的
                        addPicture.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
    }

    private void initView() {
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        mContent = (EditText) findViewById(R.id.comment_content);
        // Tapping the text field hides the smiley panel (case comment_content in onClick).
        mContent.setOnClickListener(this);

        mSmiley = (SmileyPicker) findViewById(R.id.smiley_picker);
        // Binds the smiley panel to mContent, so picked smileys are inserted into that field.
        mSmiley.setEditText(this, mContent);
        container = (LinearLayout) findViewById(R.id.container);
        mImageViewGroup = (ViewGroup) findViewById(R.id.llImage);
        mControlGroup = (ViewGroup) findViewById(R.id.social_panel);
        rbDiaryType = (CheckBox) findViewById(R.id.rbDiaryType);
        rbDiaryType.setOnCheckedChangeListener(this);
        rbShareType = (CheckBox) findViewById(R.id.rbShareType);
        rbShareType.setOnCheckedChangeListener(this);
        rbAskType = (CheckBox) findViewById(R.id.rbAskType);
        rbAskType.setOnCheckedChangeListener(this);
        choosePicture = (ViewGroup) findViewById(R.id.choose_picture);

        addPicture = (Button) findViewById(R.id.bt_upfile_pic); // 添加图片
        showPicture = (GridView) findViewById(R.id.main_gridView);
    }

    // 弹出选择拍照或相册的对话框
    private void showDialogSelectPic() {
        // The camera choice inserts an empty MediaStore image row to get a target Uri, and the
        // camera app writes into it through EXTRA_OUTPUT. If the insert returns null, no camera is
        // launched.
        DialogSelectPic d = new DialogSelectPic(this);
        d.setInterface(new DialogSelectPic.SelectPicInterface() {

            @Override
            public void clickCamera() {
                // Stored in a field because the camera result Intent carries no Uri.
                // onActivityResult reads this field for CAMERA_RESULT.
                imageFileUri =
                        getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new ContentValues());

                if (imageFileUri != null) {
                    Intent i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    i.putExtra(MediaStore.EXTRA_OUTPUT, imageFileUri);
                    startActivityForResult(i, CAMERA_RESULT);
                }
            }

            @Override
            public void clickAlbum() {
                albumMethod();
            }
        });
        d.show();
    }

    private void bindData() {
        // Sends these toolbar views to onClick. The add-picture button has its own listener set in
        // initClickListener.
        findViewById(R.id.smiley).setOnClickListener(this);
        findViewById(R.id.social_at).setOnClickListener(this);
        findViewById(R.id.social_send).setOnClickListener(this);
        findViewById(R.id.ivPhoto).setOnClickListener(this);
        findViewById(R.id.ivCamera).setOnClickListener(this);
        findViewById(R.id.ivBack).setOnClickListener(this);
    }

    /**
     * ctx must be an Activity: both the start call and overridePendingTransition cast it, and any
     * other Context throws ClassCastException.
     */
    public static void launchToTrend(Context ctx, int type) {
        Intent sendTrendIntent = new Intent(ctx, SendTrendActivity.class);
        sendTrendIntent.setAction(ACTION_TREND_SEND);
        sendTrendIntent.putExtra(TREND_TYPE, type);
        ((Activity) ctx).startActivity(sendTrendIntent);
        ((Activity) ctx).overridePendingTransition(R.drawable.aishou_right_in, R.drawable.aishou_left_out);
    }

    public static void launchToTrendForAt(Context ctx, String nickname) {
        Intent sendTrendIntent = new Intent(ctx, SendTrendActivity.class);
        sendTrendIntent.setAction(ACTION_TREND_SEND_FOR_AT);
        sendTrendIntent.putExtra(AT_NICKNAME, nickname);
        ((Activity) ctx).startActivity(sendTrendIntent);
        ((Activity) ctx).overridePendingTransition(R.drawable.aishou_right_in, R.drawable.aishou_left_out);
    }

    public static void launchToWeightTrend(Context ctx, float weight) {
        Intent sendTrendIntent = new Intent(ctx, SendTrendActivity.class);
        sendTrendIntent.setAction(ACTION_WEIGHT_TREND_SEND);
        sendTrendIntent.putExtra(TREND_WEIGHT, weight);
        ((Activity) ctx).startActivity(sendTrendIntent);
        ((Activity) ctx).overridePendingTransition(R.drawable.aishou_right_in, R.drawable.aishou_left_out);
    }

    /**
     * Static, so it outlives any one screen and is shared by all instances until replaced.
     * mHandler and sendComment call it only when it is non-null.
     */
    public static OnCommentListener commentListener;

    public static void setCommentListener(OnCommentListener listener) {
        commentListener = listener;
    }

    // 话题评论
    public static void launchToTrendComment(Context ctx, int trendId) {
        Intent sendTrendIntent = new Intent(ctx, SendTrendActivity.class);
        sendTrendIntent.setAction(ACTION_TREND_COMMENT_SEND);
        sendTrendIntent.putExtra(TREND_ID, trendId);
        // Starts the activity through the plain Context, but the next line still casts ctx to
        // Activity for the transition.
        ctx.startActivity(sendTrendIntent);
        ((Activity) ctx).overridePendingTransition(R.drawable.aishou_right_in, R.drawable.aishou_left_out);
    }

    // 话题评论的再次评论
    public static void launchToTrendCommentReply(Context ctx, int trendReplyId) {
        Intent sendTrendIntent = new Intent(ctx, SendTrendActivity.class);
        sendTrendIntent.setAction(ACTION_TREND_COMMENT_REPLY_SEND);
        sendTrendIntent.putExtra(TREND_REPLY_ID, trendReplyId);
        ctx.startActivity(sendTrendIntent);
        ((Activity) ctx).overridePendingTransition(R.drawable.aishou_right_in, R.drawable.aishou_left_out);
    }

    public static void launchToTaskComment(Context ctx, int tid) {
        Intent sendTrendIntent = new Intent(ctx, SendTrendActivity.class);
        sendTrendIntent.setAction(ACTION_TASK_COMMENT_SEND);
        sendTrendIntent.putExtra(TASK_ID, tid);
        ctx.startActivity(sendTrendIntent);
        ((Activity) ctx).overridePendingTransition(R.drawable.aishou_right_in, R.drawable.aishou_left_out);
    }

    /**
     * Uses request code 100, so the caller's onActivityResult sees this launch under that code.
     * Both the task id and the comment id are passed.
     */
    public static void launchToTaskCommentForResult(Context ctx, int tid, int rid) {
        Intent sendTrendIntent = new Intent(ctx, SendTrendActivity.class);
        sendTrendIntent.setAction(ACTION_TASK_COMMENT_SEND);
        sendTrendIntent.putExtra(TASK_ID, tid);
        sendTrendIntent.putExtra(COMMENT_ID, rid);
        ((Activity) ctx).startActivityForResult(sendTrendIntent, 100);
        ((Activity) ctx).overridePendingTransition(R.drawable.aishou_right_in, R.drawable.aishou_left_out);
    }

    /**
     * The tag launch also carries a trend type, so onCreate can preselect a checkbox and title the
     * screen with the tag name.
     */
    public static void launchToDynamicTag(Context ctx, int tagId, String tagName, int type) {
        Intent sendTrendIntent = new Intent(ctx, SendTrendActivity.class);
        sendTrendIntent.setAction(ACTION_DYNAMIC_TAG__TREND_SEND);
        sendTrendIntent.putExtra(TAG_ID, tagId);
        sendTrendIntent.putExtra(TAG_NAME, tagName);
        sendTrendIntent.putExtra(TREND_TYPE, type);
        ctx.startActivity(sendTrendIntent);
        ((Activity) ctx).overridePendingTransition(R.drawable.aishou_right_in, R.drawable.aishou_left_out);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivCamera:
                // Despite the view id, this only focuses the text field and shows the keyboard
                // (showChoosePicture).
                showChoosePicture();
                break;
            case R.id.ivBack:
                // Only the plain and @ trend actions keep a draft. For them, non-empty text goes
                // to DynamicService.noticeCacheDynamic instead of closing, and empty text closes
                // at once. Every other action closes directly.
                if (!ACTION_TREND_SEND.equals(getIntent().getAction())
                        && !ACTION_TREND_SEND_FOR_AT.equals(getIntent().getAction())) {
                    LogUtils.d("------>1");
                    SystemUtils.hideSoftKeyBoard(SendTrendActivity.this);
                    finish();
                } else {
                    SystemUtils.hideSoftKeyBoard(SendTrendActivity.this);
                    String con = mContent.getText().toString();
                    LogUtils.d("--->con" + con);
                    LogUtils.d("--->con.equals " + con.equals(""));
                    if (con.equals("")) {
                        finish();
                    } else {
                        DynamicService.getInstance().noticeCacheDynamic(this, mContent);
                    }
                }
                break;
            case R.id.social_send:
                // Text is trimmed before both the empty check and the send, so whitespace-only
                // input is refused and surrounding spaces are never sent.
                String content = mContent.getText().toString();
                LogUtils.d("---->content " + content);
                content = content.trim();
                if (content.length() <= 0) {
                    showToast("内容不能为空");
                    break;
                }
                LogUtils.d("getIntent().getAction():" + getIntent().getAction());
                // Disabled to block a double submit. The failure paths in the callbacks and
                // SEND_ERROR in mHandler enable it again.
                findViewById(R.id.social_send).setEnabled(false);
                // The trend, weight and trend-comment branches finish right after starting their
                // request and leave the response to their callbacks. The reply and task branches
                // stay open until mHandler receives SEND_SUCCESS.
                if (ACTION_TREND_SEND.equals(getIntent().getAction())
                        || ACTION_TREND_SEND_FOR_AT.equals(getIntent().getAction())
                        || ACTION_DYNAMIC_TAG__TREND_SEND.equals(getIntent().getAction())) {

                    Log.e("sendTrend", "sendTrend");
                    int type = getSelectType();
                    TrendsModel trend = new TrendsModel();
                    trend.mContent = content;
                    sendTrend(trend, type);
                    hideSoftKeyBoard();
                    this.finish();
                } else if (ACTION_WEIGHT_TREND_SEND.equals(getIntent().getAction())) {
                    int type = getSelectType();
                    TrendsModel trend = new TrendsModel();
                    trend.mContent = content;
                    sendWeightTrend(trend, mWeight, type);
                    hideSoftKeyBoard();
                    this.finish();
                } else if (ACTION_TREND_COMMENT_SEND.equals(getIntent().getAction())) {
                    sendComment(mTrendId, content);
                    hideSoftKeyBoard();
                    this.finish();
                } else if (ACTION_TREND_COMMENT_REPLY_SEND.equals(getIntent().getAction())) {
                    sendCommentReply(mTrendReplyId, content);
                } else if (ACTION_TASK_COMMENT_SEND.equals(getIntent().getAction())) {
                    taskReply(mTaskId, mCommentId, content);
                }
                break;
            case R.id.smiley:
                // Devices at API level 12 or lower get a toast instead of the smiley panel.
                if (Build.VERSION.SDK_INT <= 12) {
                    Toast.makeText(this, "系统版本过低", Toast.LENGTH_SHORT).show();
                } else {
                    // Toggles the panels: hiding the smiley panel brings the keyboard back.
                    // Showing it passes whether the keyboard is currently up, which sets the
                    // animate flag of the panel.
                    if (mSmiley.isShown()) {
                        LogUtils.d("--->isShown 1 ");
                        hideSmileyPicker(false);
                        mContent.requestFocus();
                        SystemUtils.showSoftKeyBoard(this, mContent);
                    } else {
                        LogUtils.d("--->isShown 2");
                        showSmileyPicker(SmileyPickerUtility.isKeyBoardShow(this));
                    }
                }
                break;
            case R.id.social_at:
                // The receiver is registered just before AtSelectActivity opens, and it
                // unregisters itself after the first matching broadcast, so each @ tap registers
                // it again.
                IntentFilter filter = new IntentFilter();
                filter.addAction("com.soltelor.app.aishou_ACTION_SEND_AT_SELECTED");
                registerReceiver(receiver, filter);
                AtSelectActivity.lauchSelf(this, 0);
                break;
            case R.id.comment_content:
                hideSmileyPicker(false);
                break;
            default:
                break;
        }
    }

    /**
     * Created on the main thread during construction, so it is bound to the main Looper and
     * handleMessage can touch views. It receives what the worker threads post.
     */
    Handler mHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Success clears the pictures, notifies any static commentListener with an empty
                // string and closes the screen.
                case SEND_SUCCESS:
                    showToast((String) msg.obj);
                    photoPathList.clear();
                    if (commentListener != null) {
                        commentListener.onCommentSucess("");
                    }
                    finish();
                    break;
                case SEND_ERROR:
                    // Failure keeps the screen open and enables send again, so the user can retry
                    // with the same text.
                    findViewById(R.id.social_send).setEnabled(true);
                    showToast((String) msg.obj);
                    break;

                default:
                    break;
            }
        }
    };

    private void showChoosePicture() {
        mContent.requestFocus();
        SystemUtils.showSoftKeyBoard(this, mContent);
    }

    /**
     * Runs the task comment request on a new thread because the call returns a ResponseStream
     * synchronously. The result always returns through mHandler.
     */
    private void taskReply(final int tid, final int rid, final String content) {
        new Thread(new Runnable() {

            @Override
            public void run() {
                Message msg = Message.obtain();
                // Starts as an error. It becomes SEND_SUCCESS only when the status is 200 and
                // dealwithError returns null. A non-200 status leaves obj unset.
                msg.what = SEND_ERROR;
                try {
                    ResponseStream rs = ApiClient.taskReply(SendTrendActivity.this, tid, rid, content);
                    LogUtils.d("taskReply:" + rs.readString());
                    if (rs.getStatusCode() == 200) {
                        JSONObject root = new JSONObject(rs.readString());
                        String e = ApiClient.dealwithError(root);
                        if (e != null) {
                            msg.obj = e;
                        } else {
                            msg.what = SEND_SUCCESS;
                            msg.obj = "评论任务成功";
                            LogUtils.d("root:" + root);
                            TaskComment taskComment = TaskComment.getTaskComment(root);
                            if (taskComment != null) {
                                LogUtils.d("set result");
                                // Broadcasts the parsed comment as "update_task_comment" so
                                // listeners can add it without reloading. Nothing is broadcast if
                                // parsing returns null.
                                Intent data = new Intent("update_task_comment");
                                data.putExtra("task_comment", taskComment);
                                sendBroadcast(data);
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Any exception, including a JSON parse failure, is reported with the same
                    // network message.
                    msg.obj = "网络异常，请检查网络重试哦～";
                }
                mHandler.sendMessage(msg);
            }
        }).start();
    }

    /**
     * The first checked box wins, in the order diary, share, ask. For example, only the share box
     * checked returns 6, and no box checked returns 0. onCheckedChanged normally keeps at most one
     * checked.
     */
    private int getSelectType() {
        int type = 0;
        if (rbDiaryType.isChecked()) {
            type = 7;
        } else if (rbShareType.isChecked()) {
            type = 6;
        } else if (rbAskType.isChecked()) {
            type = 10;
        }
        return type;
    }

    /**
     * Inverse of getSelectType: 6, 7 and 10 check the share, diary and ask boxes. Any other code
     * leaves all three unchecked.
     */
    private void setTrendType(int type) {
        switch (type) {
            case 6:
                rbShareType.setChecked(true);
                break;
            case 7:
                rbDiaryType.setChecked(true);
                break;
            case 10:
                rbAskType.setChecked(true);
                break;
            default:
                break;
        }
    }

    private void sendWeightTrend(TrendsModel trend, float weight, int type) {
        // A weight post sends the weight, the text and the type, but no pictures or tag id.
        ApiClient.sendWeightTrend(this, weight, trend.mContent, type, new TrendSendScb());
    }

    private class TrendSendScb extends RequestCallBack<String> {

        @Override
        public void onSuccess(ResponseInfo<String> responseInfo) {
            LogUtils.d("succ:" + responseInfo.result);
            showToast("发送成功");
            // 成功后的处理
            try {
                JSONObject root = new JSONObject(responseInfo.result);
                String e = ApiClient.dealwithError(root);
                // A non-null result from dealwithError is an error message from the body. It is
                // shown, and send is enabled again.
                if (e != null) {
                    showToast(e);
                    findViewById(R.id.social_send).setEnabled(true);
                } else {
                    TrendsModel model = TrendsModel.getTrendsDataBySend(root);
                    if (model == null) {
                        findViewById(R.id.social_send).setEnabled(true);
                    } else {
                        Intent intent = new Intent("send_trend_success");
                        intent.putExtra("trend_data", model);
                        sendBroadcast(intent);
                        // update weight list data
                        DbHelper.getInstance().setWeightUpload(DateFormatUtil.getCurrentData());
                        Intent intent2 = new Intent("get_survey_success");
                        sendBroadcast(intent2);
                        LogUtils.d("send trend broadcase");
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onFailure(HttpException error, String msg) {
            findViewById(R.id.social_send).setEnabled(true);
            LogUtils.d("send err:" + msg);
            // A msg equal to the net_error resource is shown as is. Every other failure message is
            // replaced by the generic load_error text.
            if (msg.equals(getResources().getString(R.string.net_error))) {
                showToast(msg);
            } else {
                showToast(getResources().getString(R.string.load_error));
            }
        }

    }

    // 发送话题
    private void sendTrend(TrendsModel trend, int type) {
        LogUtils.d("--->send type:" + type);
        // Posts the text with the selected type, every path in photoPathList and tagId, which is 0
        // outside the tag screen.
        ApiClient.sendTrend(this, trend, type, photoPathList, tagId, new TrendPicSendScb());
    }

    // 发送动态（可带图片和标签）的回调
    private class TrendPicSendScb extends RequestCallBack<String> {
        @Override
        public void onFailure(HttpException e, String msg) {
            findViewById(R.id.social_send).setEnabled(true);
            if (msg.equals(getResources().getString(R.string.net_error))) {
                showToast(msg);
            } else {
                showToast(getResources().getString(R.string.load_error));
            }
        }

        @Override
        public void onSuccess(ResponseInfo<String> responseInfo) {
            LogUtils.d("--->succ:" + responseInfo.result);
            try {
                JSONObject root = new JSONObject(responseInfo.result);

                String e = ApiClient.dealwithError(root);
                if (e != null) {
                    LogUtils.d("---->sendTrend  e" + e);
                    showToast(e);
                    findViewById(R.id.social_send).setEnabled(true);
                } else {
                    showToast("发送成功");
                    Intent intent = new Intent("send_trend_success");
                    sendBroadcast(intent);
                    LogUtils.d("--->send trend broadcast");

                    // 发送成功后缓存变空
                    mContent.setText("");
                    LogUtils.d("--->mContent.getText() " + mContent.getText().toString());
                    SharedPreferencesUtils.setParam(context, "dynamic_content", mContent.getText().toString());

                    TrendsModel model = TrendsModel.getTrendsDataBySend(root);
                    LogUtils.d("--->model " + model);
                    // A body that parses without a trend model only enables send again, after the
                    // success toast and broadcast have already been sent.
                    if (model == null) {
                        findViewById(R.id.social_send).setEnabled(true);
                    }
                }
            } catch (JSONException ex) {
                ex.printStackTrace();
            }
        }
    }

    // 发送评论
    private void sendComment(int pid, String content) {
        // The field itself is passed instead of the trimmed content argument, so the service reads
        // its text from mContent.
        DynamicService.getInstance().commentDynamic(this, pid, mContent, new NetUtils.ILoadingListener() {

            @Override
            public void onLoadingStart() {

            }

            @Override
            public void onLoadingSuccess(int statusCode, JSONObject response) {
                // Either a 200 status or any non-null body counts as success. The listener gets
                // the response text, and the screen closes.
                if (statusCode == 200 || response != null) {
                    LogUtils.d("--->comnment result:" + response);
                    if (commentListener != null) {
                        commentListener.onCommentSucess("" + response);
                    }
                    finish();
                }
            }

            @Override
            public void onLoadingFailure(int statusCode, Throwable e, JSONObject errorResponse) {
                // Failures only log and toast. The send button stays disabled after this path.
                LogUtils.d("----->error:" + e);
                showToast("发布失败，请稍后重试");
            }

            @Override
            public void onLoadingNoNetWork() {
                LogUtils.d("---->no net ");
            }

            @Override
            public void onLoadingFinish() {

            }
        });
    }

    /**
     * Same thread-and-handler pattern as taskReply, for a reply to the comment with id rid.
     */
    private void sendCommentReply(final int rid, final String content) {
        new Thread(new Runnable() {

            @Override
            public void run() {
                Message msg = Message.obtain();
                msg.what = SEND_ERROR;
                try {
                    ResponseStream rs = ApiClient.sendCommentReplySync(SendTrendActivity.this, rid, content);
                    LogUtils.d("send reply:" + rs.readString());
                    if (rs.getStatusCode() == 200) {
                        JSONObject root = new JSONObject(rs.readString());
                        String e = ApiClient.dealwithError(root);
                        if (e != null) {
                            msg.obj = e;
                        } else {
                            // The new comment is read from the "pr" object of the body and
                            // broadcast as "send_comment_success" before mHandler closes the
                            // screen.
                            DataTrendsComment.TrendsCommentModel model =
                                    DataTrendsComment.getTrendsCommentData(root.optJSONObject("pr"));
                            Intent intent = new Intent("send_comment_success");
                            intent.putExtra("comment_data", model);
                            sendBroadcast(intent);

                            msg.obj = "发布成功";
                            msg.what = SEND_SUCCESS;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    msg.obj = "发送失败，请稍后重试";
                }
                mHandler.sendMessage(msg);
            }
        }).start();
    }

    private void showSmileyPicker(boolean showAnimation) {
        mSmiley.show(this, showAnimation);
        // Fixes the content container height to the app content height minus a 204 dip offset. For
        // example, 1600 px of content with a 408 px offset gives a 1192 px container.
        lockContainerHeight(SmileyPickerUtility.getAppContentHeight(this) - DensityUtil.dip2px(this, 204));
    }

    private void lockContainerHeight(int paramInt) {
        // Edits the existing layout params in place. Weight 0 makes the fixed height take effect
        // in place of the stretch that weight 1 gives.
        LinearLayout.LayoutParams localLayoutParams = (LinearLayout.LayoutParams) container.getLayoutParams();
        localLayoutParams.height = paramInt;
        localLayoutParams.weight = 0.0F;
    }

    public void hideSmileyPicker(boolean showKeyBoard) {

        // Does nothing when the smiley panel is already hidden.
        if (mSmiley.isShown()) {
            if (showKeyBoard) {
                mSmiley.hide(this);
                // When the keyboard will come back, the stretch is restored 200 ms later, leaving
                // the keyboard time to appear before the container grows.
                mContent.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        unlockContainerHeightDelayed();
                    }
                }, 200);
            } else {
                mSmiley.hide(this);
                unlockContainerHeightDelayed();
            }
        }
    }

    public void unlockContainerHeightDelayed() {
        ((LinearLayout.LayoutParams) container.getLayoutParams()).weight = 1.0F;
    }

    private void displayPhoto(String picPath) {
        // Empty or null paths, for example from an unresolved Uri, are ignored without a message.
        if (!TextUtils.isEmpty(picPath)) {
            LogUtils.d("picPath===" + picPath);
            photoPathList.add(picPath);
            // 如果小于4张 视为正常 可以选择放照片
            if (photoPathList.size() < 4) {
                addPicture.setVisibility(View.VISIBLE);
            }
            // 达到4张 隐藏addpicture
            if (photoPathList.size() == 4) {
                addPicture.setVisibility(View.INVISIBLE);
                Toast.makeText(this, "最多只能发送4张图片！", Toast.LENGTH_SHORT).show();
            }
            picGvadapter.notifyDataSetChanged();
            // Shows the picture area, which comments never use because their controls were hidden
            // in onCreate.
            choosePicture.setVisibility(View.VISIBLE);
        }

    }

    Uri imageFileUri;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled captures or picks are ignored, along with any request code other than the two
        // above.
        if (resultCode == Activity.RESULT_OK) {
            String picPath = null;
            switch (requestCode) {
                case CAMERA_RESULT:

                    // Uses the Uri stored by showDialogSelectPic, because data carries none when
                    // EXTRA_OUTPUT was given.
                    picPath = Utility.getPicPathFromUri(imageFileUri, this);
                    displayPhoto(picPath);
                    break;
                case PIC_RESULT:

                    Uri uri = data.getData();
                    picPath = Utility.getPicPathFromUri(uri, this);
                    displayPhoto(picPath);
                    break;

                default:
                    break;
            }

        }

    }

    private BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context arg0, Intent intent) {
            if (intent != null) {
                String action = intent.getAction();
                if ("com.soltelor.app.aishou_ACTION_SEND_AT_SELECTED".equals(action)) {
                    // Inserts the selected @ user into mContent, then unregisters so the next @
                    // tap can register again without a duplicate.
                    StringUtil.addTextLinkAt(intent, mContent);
                    unregisterReceiver(receiver);
                }
            }
        }
    };

    @Override
    public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
        // Keeps the boxes mutually exclusive but allows none checked. Each uncheck done here
        // re-enters this method with false, which changes nothing more.
        switch (arg0.getId()) {
            case R.id.rbDiaryType:
                if (arg1) {
                    rbShareType.setChecked(false);
                    rbAskType.setChecked(false);
                }
                break;
            case R.id.rbShareType:
                if (arg1) {
                    rbDiaryType.setChecked(false);
                    rbAskType.setChecked(false);
                }
                break;
            case R.id.rbAskType:
                if (arg1) {
                    rbDiaryType.setChecked(false);
                    rbShareType.setChecked(false);
                }
                break;
        }
    }

    /**
     * 进入相册
     */
    private void albumMethod() {

        SystemUtils.showMultiChoiceAlbum(this, new onMultiChoicePicListener() {

            @Override
            public void onSuccess(int code, List<String> paths) {
                // Results with any code other than 100 are dropped without a message.
                if (code != 100) {
                    return;
                }

                if (paths != null) {

                    List<String> pathsArr = paths;

                    boolean hasUpdate = false;
                    // Paths already held are skipped. For example, with 2 held and 3 new paths
                    // picked, two are added, and the third hits the limit of 4, shows a toast and
                    // ends the loop.
                    for (String path : pathsArr) {
                        if (photoPathList.contains(path)) {
                            continue;
                        } else {
                            if (photoPathList.size() == 4) {
                                com.soltelor.app.utils.Utility.showToast(
                                        SendTrendActivity.this, "最多可添加4张图片。");
                                break;
                            }
                            photoPathList.add(path);
                            hasUpdate = true;
                        }

                    }

                    if (photoPathList.size() == 4) {
                        addPicture.setVisibility(View.INVISIBLE);
                    }

                    // The adapter is refreshed only if at least one new path was added.
                    if (hasUpdate) {
                        picGvadapter.notifyDataSetChanged();
                    }
                }
            }
        });

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // For plain and @ trend sends, back always goes to noticeCacheDynamic and consumes the
            // event, even with empty text, unlike ivBack, which closes on empty text.
            if (ACTION_TREND_SEND.equals(getIntent().getAction())
                    || ACTION_TREND_SEND_FOR_AT.equals(getIntent().getAction())) {
                DynamicService.getInstance().noticeCacheDynamic(this, mContent);
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        SystemUtils.hideSoftKeyBoard(SendTrendActivity.this);
        // finish may already have unregistered the receiver, so a second unregister can throw, and
        // the catch absorbs it.
        try {
            unregisterReceiver(receiver);
        } catch (Exception e) {

        }
    }
}
