/*
 * Composes and queues one outgoing post: a new trend (personal or team), a forward, a comment or a
 * question. Static launchers start the screen with an intent action and extras. onCreate wires the
 * views, then setViewByAction reads that action to set the title, hints, visible buttons and any
 * preloaded picture. Photos from the camera or album are appended to mImgFiles and previewed in
 * one of four image slots, chosen by the list size. On send, onClick builds a model from the text
 * and the shared fields, hands it to a queue on the application object, broadcasts for most kinds,
 * and finishes.
 */
package com.soltelor.app.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.soltelor.app.R;
import com.soltelor.app.config.HConst;
import com.soltelor.app.model.data.smiley.SmileyModel;
import com.soltelor.app.model.data.tools.DataQuestionModel;
import com.soltelor.app.model.data.trends.DataTrends;
import com.soltelor.app.model.data.trends.DataTrendsComment;
import com.soltelor.app.model.data.trends.TrendsModel;
import com.soltelor.app.ui.base.BaseActivity;
import com.soltelor.app.ui.base.soltelorApplication;
import com.soltelor.app.ui.view.SoftkeyBordRLayout;
import com.soltelor.app.utils.BitmapUtil;
import com.soltelor.app.utils.StringUtil;
import com.soltelor.app.utils.SystemUtils;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;

public class TrendsSendActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Intent actions that select the screen mode. setViewByAction and onClick both branch on the
     * same action string, so a new mode must be handled in both places.
     */
    private static final String ACTION_TRENDS_SEND = "ACTION_TRENDS_SEND";
    private static final String ACTION_REPLY_SEND = "ACTION_REPLY_SEND";
    private static final String ACTION_COMMENT_SEND = "ACTION_COMMENT_SEND";
    private static final String ACTION_ASK_SEND = "ACTION_ASK_SEND";

    /**
     * Finishes the screen when a message with what == 1 arrives and ignores any other message.
     * Only the question-send path posts to it.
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
        };
    };

    /**
     * Request code passed to the camera launch and matched in onActivityResult. It only needs to
     * differ from FROM_ALBUM.
     */
    private final int FROM_CAMERA = 0x1337;

    /**
     * Request code for the album picker, matched in onActivityResult.
     */
    private final int FROM_ALBUM = 0x07;

    /**
     * Target preview height and width handed to every decodeBitmap call, so previews stay small
     * whatever the source photo size.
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
    /**
     * File URI the camera writes to. It is kept in a field and in the saved state because the
     * result arrives in a later callback that carries no path.
     */
    private Uri mUri = null;
    /**
     * Path of the most recently added picture. It is also sent as the single file path of a trend
     * or question, while mImgFiles carries all of them.
     */
    private String mImagePath = null;
    private ImageView ivSmiley = null;
    private LinearLayout llForward = null;
    private CheckBox cbCommentSameTime = null;
    private TextView tvTitle = null;
    private String action = null;
    /**
     * Paths of every attached picture, in pick order. Its size decides which preview slot a new
     * picture fills, and it is checked against the limit of 4, or 1 for questions.
     */
    private ArrayList<String> mImgFiles = new ArrayList<String>();
    /**
     * Comment payload read from the intent in comment mode. Its content is overwritten with the
     * typed text on send.
     */
    private DataTrendsComment.TrendsCommentForSend tcm = null;
    /**
     * Trend being forwarded, read from the intent in forward mode. It is changed in place with the
     * new text and the reply flag before it is queued.
     */
    private TrendsModel tm = null;
    private ImageView ivAt = null;
    /**
     * Decoded previews for slots 1 to 4. Each is recycled before its slot is refilled, which frees
     * the old pixels.
     */
    private Bitmap bitmap = null;
    private Bitmap bitmap2 = null;
    private Bitmap bitmap3 = null;
    private Bitmap bitmap4 = null;
    private SmileyAdapter smileyAdapter = null;
    private GridView gvSmiley = null;
    private SoftkeyBordRLayout stfrrlLayout = null;
    /**
     * True while the smiley grid is shown in place of the keyboard. Every path that hides the grid
     * resets this flag and the smiley icon together.
     */
    private boolean isShowGrid = false;
    private LinearLayout llSmileyFather = null;

    /**
     * Trend category sent as TrendsSend.type. It defaults to 1 when the launcher adds no type
     * extra. Team categories keep their own number here rather than the personal one.
     */
    private int type = 1;
    /**
     * Set only by the team cases in setViewByAction. It routes the trend to the team queue on
     * send.
     */
    private boolean isTeam = false;
    /**
     * Holds the "from" extra. Only the value "team" changes behaviour: it selects the team forward
     * queue.
     */
    private String fromWhere = "";

    /**
     * Starts a personal trend with no type extra, so setViewByAction falls back to type 1, the
     * same layout that lauchSelftForTrendsSendOthers selects.
     */
    public static void lauchSelftForTrendsSend(Activity context) {
        Intent mIntent = new Intent(context, TrendsSendActivity.class);
        mIntent.setAction(ACTION_TRENDS_SEND);
        context.startActivity(mIntent);
    }

    public static void lauchSelftForTrendsSendOthers(Activity context) {
        Intent mIntent = new Intent(context, TrendsSendActivity.class);
        mIntent.setAction(ACTION_TRENDS_SEND);
        mIntent.putExtra("type", 1);
        context.startActivity(mIntent);
    }
    public static void lauchSelftForTrendsSendSports(Activity context) {
        Intent mIntent = new Intent(context, TrendsSendActivity.class);
        mIntent.setAction(ACTION_TRENDS_SEND);
        mIntent.putExtra("type", 4);
        context.startActivity(mIntent);
    }


    public static void lauchSelftForTrendsSendMyFeel(Activity context) {
        Intent mIntent = new Intent(context, TrendsSendActivity.class);
        mIntent.setAction(ACTION_TRENDS_SEND);
        mIntent.putExtra("type", 6);
        context.startActivity(mIntent);
    }
    /**
     * The body and food launchers also pass an image path. setViewByAction decodes it into the
     * first preview slot and counts it as the first attachment.
     */
    public static void lauchSelftForTrendsSendBody(Activity context,String imgPath) {
        Intent mIntent = new Intent(context, TrendsSendActivity.class);
        mIntent.setAction(ACTION_TRENDS_SEND);
        mIntent.putExtra("type", 5);
        mIntent.putExtra("imgpath", imgPath);
        context.startActivity(mIntent);
    }

    public static void lauchSelftForTrendsSendFood(Activity context,String imgPath) {
        Intent mIntent = new Intent(context, TrendsSendActivity.class);
        mIntent.setAction(ACTION_TRENDS_SEND);
        mIntent.putExtra("type", 3);
        mIntent.putExtra("imgpath", imgPath);
        context.startActivity(mIntent);
    }
    public static void lauchSelftForTrendsSendWeight(Activity context) {
        Intent mIntent = new Intent(context, TrendsSendActivity.class);
        mIntent.setAction(ACTION_TRENDS_SEND);
        mIntent.putExtra("type", 2);
        context.startActivity(mIntent);
    }

    /**
     * Comment mode accepts any Context. The data must be a DataTrendsComment.TrendsCommentForSend,
     * because setViewByAction casts it to that type.
     */
    public static void lauchSelftForCommentSend(Context context, Serializable data) {
        Intent mIntent = new Intent(context, TrendsSendActivity.class);
        mIntent.setAction(ACTION_COMMENT_SEND);
        mIntent.putExtra("data", data);
        context.startActivity(mIntent);
    }

    /**
     * Forward mode. The data must be a TrendsModel, because setViewByAction casts it and reads its
     * user and content.
     */
    public static void lauchSelftForForwardSend(Activity context, Serializable data) {
        Intent mIntent = new Intent(context, TrendsSendActivity.class);
        mIntent.setAction(ACTION_REPLY_SEND);
        mIntent.putExtra("data", data);
        context.startActivity(mIntent);
    }

    /**
     * Works like a normal forward but is tagged from=team, so the send step queues it on the team
     * forward queue.
     */
    public static void lauchSelftForForwardSend4Team(Activity context, Serializable data) {
        Intent mIntent = new Intent(context, TrendsSendActivity.class);
        mIntent.setAction(ACTION_REPLY_SEND);
        mIntent.putExtra("from", "team");
        mIntent.putExtra("data", data);
        context.startActivity(mIntent);
    }

    /**
     * Team launchers use types 7, 8, 90, 10, 11 and 12. setViewByAction maps them back to the
     * personal layouts for 1, 4, 6, 5, 3 and 2 respectively.
     */
    public static void lauchSelftForTeamTrendsSendOthers(Activity context) {
        Intent mIntent = new Intent(context, TrendsSendActivity.class);
        mIntent.setAction(ACTION_TRENDS_SEND);
        mIntent.putExtra("type", 7);
        context.startActivity(mIntent);
    }
    public static void lauchSelftForTeamTrendsSendSports(Activity context) {
        Intent mIntent = new Intent(context, TrendsSendActivity.class);
        mIntent.setAction(ACTION_TRENDS_SEND);
        mIntent.putExtra("type", 8);
        context.startActivity(mIntent);
    }

    public static void lauchSelftForTeamTrendsSendMyFeel(Activity context) {
        Intent mIntent = new Intent(context, TrendsSendActivity.class);
        mIntent.setAction(ACTION_TRENDS_SEND);
        mIntent.putExtra("type", 90);
        context.startActivity(mIntent);
    }
    public static void lauchSelftForTeamTrendsSendBody(Activity context,String imgPath) {
        Intent mIntent = new Intent(context, TrendsSendActivity.class);
        mIntent.setAction(ACTION_TRENDS_SEND);
        mIntent.putExtra("type", 10);
        mIntent.putExtra("imgpath", imgPath);
        context.startActivity(mIntent);
    }

    public static void lauchSelftForTeamTrendsSendFood(Activity context,String imgPath) {
        Intent mIntent = new Intent(context, TrendsSendActivity.class);
        mIntent.setAction(ACTION_TRENDS_SEND);
        mIntent.putExtra("type", 11);
        mIntent.putExtra("imgpath", imgPath);
        context.startActivity(mIntent);
    }
    public static void lauchSelftForTeamTrendsSendWeight(Activity context) {
        Intent mIntent = new Intent(context, TrendsSendActivity.class);
        mIntent.setAction(ACTION_TRENDS_SEND);
        mIntent.putExtra("type", 12);
        context.startActivity(mIntent);
    }

    /**
     * Question mode. The content extra prefills the text box in onCreate, and a question can carry
     * at most one picture.
     */
    public static void lauchSelftForAskQuestion(Activity context ,String content) {
        Intent mIntent = new Intent(context, TrendsSendActivity.class);
        mIntent.setAction(ACTION_ASK_SEND);
        mIntent.putExtra("content", content);
        context.startActivity(mIntent);
    }

    /**
     * Looks up the views and registers this activity as click listener for the back, send,
     * preview, camera, album, smiley and @ buttons. It then configures the screen for the launch
     * mode.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_sendtrends);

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
        cbCommentSameTime = (CheckBox) findViewById(R.id.cb_comment_sametime);
        tvTitle = (TextView) findViewById(R.id.sendtrends_title_textview);

        gvSmiley = (GridView) findViewById(R.id.gv_smiley);
        // The adapter receives the edit text's text size, so it can size smiley images to match
        // the typed text.
        smileyAdapter = new SmileyAdapter(this.getApplicationContext(), etContent.getTextSize());
        gvSmiley.setAdapter(smileyAdapter);
        gvSmiley.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                SmileyModel sm = (SmileyModel) smileyAdapter.getItem(position);
                StringUtil.insertSmileyToEditText(TrendsSendActivity.this.getApplicationContext(),
                        sm.smileyName, etContent);
            }

        });

        // Tapping the text box while the grid is shown hides the grid by visibility only; the grid
        // stays attached to llSmileyFather.
        etContent.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (isShowGrid) {
                    isShowGrid = false;
                    ivSmiley.setImageResource(R.drawable.biaoqing_before);
                    gvSmiley.setVisibility(View.GONE);
                }
            }
        });

        stfrrlLayout = (SoftkeyBordRLayout) findViewById(R.id.sftrrl_root);
        // The listener is empty, so keyboard show or hide changes no state here.
        stfrrlLayout.setOnKeyboardStateChangedListener(new SoftkeyBordRLayout.IOnKeyboardStateChangedListener() {
            @Override
            public void onKeyboardStateChanged(int state) {
            }
        });
        llSmileyFather = (LinearLayout) findViewById(R.id.ll_input_root);

        // Runs before the content prefill. The content extra, which only the question launcher
        // sets, is then written with the cursor placed at its end.
        setViewByAction();
        String content = getIntent().getStringExtra("content");
        if(!TextUtils.isEmpty(content)){
            etContent.setText(content);
            etContent.setSelection(content.length());
        }

    }

    /**
     * The receiver is registered only after the @ button is tapped, and it unregisters itself once
     * a selection arrives. Unregistering here can therefore throw for a receiver that is not
     * registered, and the empty catch absorbs that.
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
    protected void onDestroy() {
        // The receiver may still be registered if the screen is destroyed without finish().
        try {
            unregisterReceiver(receiver);
        } catch (Exception e) {
        }
        super.onDestroy();
    }

    /**
     * Reads the action and extras once from the launch intent and shapes the screen to match. The
     * action, type, isTeam, tm and tcm values set here are what onClick relies on later.
     */
    private void setViewByAction() {
        Intent intent = getIntent();
        if (intent != null) {
            action = intent.getAction();
            fromWhere = intent.getStringExtra("from");
            if (ACTION_TRENDS_SEND.equals(action)) {
                // A missing type extra yields 1, the general category.
                type = intent.getIntExtra("type", 1);
                // Team types mark isTeam and fall through to the matching personal type
                switch (type) {
                    case 7:
                        isTeam = true;
                    case 1:
                        llForward.setVisibility(View.GONE);
                        ivCamera.setVisibility(View.VISIBLE);
                        ivImage1.setVisibility(View.VISIBLE);
                        tvTitle.setText(R.string.trends_send_others_title);
                        etContent.setHint("说点别的(最多可加载4张图片)");
                        break;

                    // Weight (2 or 12) sets no hint. It focuses the text box instead.
                    case 12:
                        isTeam = true;
                    case 2:
                        llForward.setVisibility(View.GONE);
                        ivCamera.setVisibility(View.VISIBLE);
                        ivImage1.setVisibility(View.VISIBLE);
                        tvTitle.setText(R.string.trends_send_weight);
                        etContent.requestFocus();
                        break;
                    case 11:
                        isTeam = true;
                    case 3:
                        llForward.setVisibility(View.GONE);
                        ivCamera.setVisibility(View.VISIBLE);
                        ivImage1.setVisibility(View.VISIBLE);
                        tvTitle.setText(R.string.trends_send_food_title);
                        etContent.setHint("分享自己的减肥饮食(最多可加载4张图片)");
                        // The launcher's image path becomes the first attachment. For example, a
                        // food launch with one path leaves mImgFiles at size 1, so the next album
                        // pick fills slot 2.
                        mImagePath = intent.getStringExtra("imgpath");
                        // Clears any earlier slot-1 preview before decoding. The view is detached
                        // from the bitmap before the bitmap is recycled, so it never draws
                        // recycled pixels.
                        if (bitmap != null && !bitmap.isRecycled()) {
                            try {
                                ivImage1.getDrawable().setCallback(null);
                            } catch (Exception e) {
                            }
                            ivImage1.setImageBitmap(null);
                            bitmap.recycle();
                            bitmap = null;

                        }
                        bitmap = BitmapUtil.decodeBitmap(mImagePath, PIC_W, PIC_H, 3,
                                Bitmap.Config.RGB_565, false);

                        // If decoding fails, the path is not added, so the attachment list and the
                        // previews stay in step.
                        if (bitmap != null) {
                            llImageContainer.setVisibility(View.VISIBLE);
                            ivImage1.setImageBitmap(bitmap);
                            mImgFiles.add(mImagePath);

                        }

                        break;
                    case 10:
                        isTeam = true;
                    case 5:
                        llForward.setVisibility(View.GONE);
                        ivCamera.setVisibility(View.VISIBLE);
                        ivImage1.setVisibility(View.VISIBLE);
                        tvTitle.setText(R.string.trends_send_body_title);
                        etContent.setHint("把好身材的改变历程分享给大家吧(最多可加载4张图片)");
                        mImagePath = intent.getStringExtra("imgpath");
                        if (bitmap != null && !bitmap.isRecycled()) {
                            try {
                                ivImage1.getDrawable().setCallback(null);
                            } catch (Exception e) {
                            }
                            ivImage1.setImageBitmap(null);
                            bitmap.recycle();
                            bitmap = null;

                        }
                        bitmap = BitmapUtil.decodeBitmap(mImagePath, PIC_W, PIC_H, 3,
                                Bitmap.Config.RGB_565, false);

                        if (bitmap != null) {
                            llImageContainer.setVisibility(View.VISIBLE);
                            ivImage1.setImageBitmap(bitmap);
                            mImgFiles.add(mImagePath);

                        }
                        break;

                    case 8:
                        isTeam = true;
                    case 4:
                        llForward.setVisibility(View.GONE);
                        ivCamera.setVisibility(View.VISIBLE);
                        ivImage1.setVisibility(View.VISIBLE);
                        tvTitle.setText(R.string.trends_send_sports_title);
                        etContent.setHint("快告诉大家你做了哪些运动(最多可加载4张图片)");
                        break;
                    // Team "my feel" uses 90 instead of the next number in the sequence. The
                    // launchers and this switch must agree on that value.
                    case 90:
                        isTeam = true;
                    case 6:
                        llForward.setVisibility(View.GONE);
                        ivCamera.setVisibility(View.VISIBLE);
                        ivImage1.setVisibility(View.VISIBLE);
                        tvTitle.setText(R.string.trends_send_myfeel_title);
                        etContent.setHint("有什么减肥妙招分享给大家吧(最多可加载4张图片)");
                        break;

                    // An unknown type keeps the default layout and is still posted with that type
                    // value.
                    default:
                        break;
                }

            } else if (ACTION_REPLY_SEND.equals(action)) {
                llForward.setVisibility(View.VISIBLE);
                tvTitle.setText(R.string.forward);
                ivCamera.setVisibility(View.GONE);
                ivAlbum.setVisibility(View.GONE);
                tm = (TrendsModel) intent.getSerializableExtra("data");
                // The same-time comment checkbox names the original author. Without a user the
                // checkbox is hidden, so it stays unchecked on send.
                if (tm.mUser != null) {
                    cbCommentSameTime.setText("同时评论给 " + tm.mUser.mNickname);
                } else {
                    cbCommentSameTime.setVisibility(View.GONE);
                }
                // When the trend is itself a forward, the text is prefilled with " //@" plus the
                // author's nickname and the trend's content. The text passes through
                // StringUtil.atToString with a width measured by the text box's paint. The cursor
                // goes to the start, so new words land before the chain.
                if (tm.mTrendsForward != null && tm.mUser != null) {
                    etContent.setText(StringUtil.atToString(
                            " //@" + tm.mUser.mNickname + " " + tm.mContent, this
                            .getApplicationContext(), etContent.getPaint().measureText(
                                    "哈")));
                    etContent.requestFocus();
                    etContent.setSelection(0);
                }
            } else if (ACTION_COMMENT_SEND.equals(action)) {
                llForward.setVisibility(View.GONE);
                tvTitle.setText(R.string.comment);
                ivCamera.setVisibility(View.GONE);
                ivAlbum.setVisibility(View.GONE);
                tcm = (DataTrendsComment.TrendsCommentForSend) intent.getSerializableExtra("data");
            } else if(ACTION_ASK_SEND.equals(action)){
                ivSmiley.setVisibility(View.GONE);
                ivAt.setVisibility(View.GONE);
                tvTitle.setText("提问");
            }
        }
    }

    /**
     * Dispatches all button taps registered in onCreate.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;

            case R.id.sendtrends_send_button:
                // Empty text blocks every send mode, even when pictures are attached.
                if (TextUtils.isEmpty(etContent.getText().toString())) {
                    Toast.makeText(this.getApplicationContext(), "对不起!您输入的内容为空!",
                            Toast.LENGTH_SHORT).show();

                } else {
                    // The button is disabled before queueing, so a second tap cannot queue the
                    // same post twice. Each branch then finishes; if the action matches no branch,
                    // the button stays disabled and the screen stays open.
                    btnSend.setEnabled(false);
                    if (ACTION_TRENDS_SEND.equals(action)) {
                        soltelorApplication app = (soltelorApplication) getApplication();
                        DataTrends.TrendsSend ts = new DataTrends.TrendsSend();
                        ts.content = etContent.getText().toString();
                        ts.filePath = mImagePath;
                        // Millisecond clock value used as the local id of the queued trend.
                        ts.localId = System.currentTimeMillis();
                        ts.type = type;
                        // The list reference itself is handed over. The screen finishes right
                        // after, so this activity does not modify the list again.
                        ts.files = mImgFiles;
                        // Team trends are announced with a system-wide broadcast, while personal
                        // ones go only through LocalBroadcastManager. A listener must register on
                        // the matching channel to see them.
                        if (isTeam) {
                            app.addSendTeamTrendsQueue(ts);
                            Intent mIntent = new Intent("com.soltelor.app.aishou_ACTION_SEND_TEAM_TRENDS");
                            sendBroadcast(mIntent);
                        } else {
                            app.addSendTrendsQueue(ts);
                            Intent mIntent = new Intent("com.soltelor.app.aishou_ACTION_SEND_TRENDS");
                            LocalBroadcastManager.getInstance(this).sendBroadcast(mIntent);
                        }

                        finish();
                    } else if (ACTION_REPLY_SEND.equals(action)) {
                        tm.mContent = etContent.getText().toString();
                        soltelorApplication app = (soltelorApplication) getApplication();
                        // Sets reply = 1 to request a comment along with the forward. When
                        // unchecked, the model keeps whatever reply value it already had.
                        if (cbCommentSameTime.isChecked()) {
                            tm.reply = 1;
                        }
                        Toast.makeText(this.getApplicationContext(), "开始转发..请稍后...",
                                Toast.LENGTH_SHORT).show();
                        if ("team".equals(fromWhere)) {
                            app.addSendTeamForwardTrendsQueue(tm);
                            Intent mIntent = new Intent("com.soltelor.app.aishou_ACTION_SEND_TEAM_FORWARDS");
                            sendBroadcast(mIntent);
                        } else {
                            // Non-team forwards are announced both globally and locally with the
                            // same intent, so listeners on either channel see them.
                            app.addSendForwardsQueue(tm);
                            Intent mIntent = new Intent("com.soltelor.app.aishou_ACTION_SEND_FORWARDS");
                            sendBroadcast(mIntent);
                            LocalBroadcastManager.getInstance(this).sendBroadcast(mIntent);
                        }

                        finish();
                    } else if (ACTION_COMMENT_SEND.equals(action)) {
                        tcm.content = etContent.getText().toString();
                        soltelorApplication app = (soltelorApplication) getApplication();
                        // Comments are queued without any broadcast.
                        app.addSendCommentQueue(tcm);
                        finish();
                    }else if(ACTION_ASK_SEND.equals(action)){
                        // A question carries only the latest picture path in filepath rather than
                        // the whole list. At most one picture is allowed in this mode anyway.
                        DataQuestionModel data = new DataQuestionModel();
                        data.content = etContent.getText().toString();
                        data.filepath = mImagePath;
                        soltelorApplication app = (soltelorApplication) getApplication();
                        app.addSendQuestionQueue(data);
                        Intent mIntent = new Intent("com.soltelor.app.aishou_ACTION_ASK_QUESTION");
                        sendBroadcast(mIntent);
                        // Queues a finish message in addition to the direct finish call below.
                        mHandler.sendEmptyMessage(1);
                        finish();
                    }
                }
                break;

            // Toggles between the keyboard and the smiley grid. The grid is detached from or
            // reattached to llSmileyFather, not just hidden.
            case R.id.sendtrends_biaoqing_imageview:
                hideSoftKeyBoard();
                if (isShowGrid) {
                    isShowGrid = false;
                    ivSmiley.setImageResource(R.drawable.biaoqing_before);
                    try {
                        llSmileyFather.removeView(gvSmiley);
                    } catch (Exception e) {
                    }
                    showSoftKeyBoard();
                } else {
                    gvSmiley.setVisibility(View.VISIBLE);
                    // removeView runs first so that addView never receives a view that still has a
                    // parent, which would throw.
                    try {
                        llSmileyFather.removeView(gvSmiley);
                    } catch (Exception e) {
                    }
                    llSmileyFather.addView(gvSmiley);
                    ivSmiley.setImageResource(R.drawable.keybord_input);
                    isShowGrid = true;
                }
                break;

            // Registers the mention receiver just before opening the picker. The receiver
            // unregisters itself when the selection broadcast arrives.
            case R.id.iv_send_at:
                IntentFilter filter = new IntentFilter();
                filter.addAction("com.soltelor.app.aishou_ACTION_SEND_AT_SELECTED");
                this.registerReceiver(receiver, filter);
                AtSelectActivity.lauchSelf(this, 0);
                break;

            case R.id.sendtrends_zhaoxiang_imageview:

                // Question mode allows one picture and the other modes allow four. The check runs
                // before any camera file is created.
                if(ACTION_ASK_SEND.equals(action) && mImgFiles.size() >= 1){
                    showToast("最多只能上传1张图片哦");
                    break;
                }else if (mImgFiles.size() >= 4) {
                    showToast("最多只能上传4张图片哦");
                    break;
                }
                // Tries the app cache folder first, then a cache folder on external storage.
                // Creating the file here only tests that the location is writable.
                String fileName = HConst.CACHE_PATH + System.currentTimeMillis() + "camera.jpg";
                File file = new File(fileName);
                try {
                    file.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                if (!file.exists()) {
                    file = new File(Environment.getExternalStorageDirectory() + "/cache/"
                            + System.currentTimeMillis() + "camera.jpg");

                    try {
                        file.createNewFile();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (!file.exists()) {
                    showToast("对不起!sdcard可能未插或者空间不足。");
                    break;
                }
                // The probe file is deleted after its URI is taken, so the camera app can write a
                // fresh file at that path.
                mUri = Uri.fromFile(file);
                file.delete();
                SystemUtils.doTakePhotoAction(this, mUri, FROM_CAMERA);
                break;

            case R.id.sendtrends_chat_zhaopian_imageview:
                if(ACTION_ASK_SEND.equals(action) && mImgFiles.size() >= 1){
                    showToast("最多只能上传1张图片哦");
                    break;
                }else if (mImgFiles.size() >= 4) {
                    showToast("最多只能上传4张图片哦");
                    break;
                }
                // The album result comes back to onActivityResult with FROM_ALBUM.
                SystemUtils.lauchAlbum(this, FROM_ALBUM);

                break;

            default:
                break;
        }

    }

    /**
     * Handles camera and album results only when resultCode is -1 (Activity.RESULT_OK). A cancel
     * leaves the attachment list untouched.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (-1 == resultCode) {

            switch (requestCode) {
                case FROM_ALBUM:
                    try {
                        // For the album, the content URI is resolved to a file path. A null path
                        // adds nothing and skips every preview block.
                        Uri uri = data.getData();

                        if (uri != null) {
                            mImagePath = SystemUtils.getImageRealPathFromURI(uri,
                                    getContentResolver());
                            if (mImagePath != null) {
                                mImgFiles.add(mImagePath);
                            }
                            // The list size after adding picks the slot. For example, with two
                            // pictures already attached, a third pick makes the size 3, so only
                            // the third block runs and fills ivImage3. Sizes above 4 fill no slot.
                            if (mImgFiles.size() == 1 && mImagePath != null) {

                                if (bitmap != null && !bitmap.isRecycled()) {
                                    try {
                                        ivImage1.getDrawable().setCallback(null);
                                    } catch (Exception e) {
                                    }
                                    ivImage1.setImageBitmap(null);
                                    bitmap.recycle();
                                    bitmap = null;

                                }
                                bitmap = BitmapUtil.decodeBitmap(mImagePath, PIC_W, PIC_H, 3,
                                        Bitmap.Config.RGB_565, false);

                                if (bitmap != null) {
                                    llImageContainer.setVisibility(View.VISIBLE);
                                    ivImage1.setImageBitmap(bitmap);
                                }

                            }
                            if (mImgFiles.size() == 2 && mImagePath != null) {

                                if (bitmap2 != null && !bitmap2.isRecycled()) {
                                    try {
                                        ivImage2.getDrawable().setCallback(null);
                                    } catch (Exception e) {
                                    }
                                    ivImage2.setImageBitmap(null);
                                    bitmap2.recycle();
                                    bitmap2 = null;

                                }
                                bitmap2 = BitmapUtil.decodeBitmap(mImagePath, PIC_W, PIC_H, 3,
                                        Bitmap.Config.RGB_565, false);

                                if (bitmap2 != null) {
                                    llImageContainer.setVisibility(View.VISIBLE);
                                    ivImage2.setImageBitmap(bitmap2);
                                }

                            }
                            if (mImgFiles.size() == 3 && mImagePath != null) {

                                if (bitmap3 != null && !bitmap3.isRecycled()) {
                                    try {
                                        ivImage3.getDrawable().setCallback(null);
                                    } catch (Exception e) {
                                    }
                                    ivImage3.setImageBitmap(null);
                                    bitmap3.recycle();
                                    bitmap3 = null;

                                }
                                bitmap3 = BitmapUtil.decodeBitmap(mImagePath, PIC_W, PIC_H, 3,
                                        Bitmap.Config.RGB_565, false);

                                if (bitmap3 != null) {
                                    llImageContainer.setVisibility(View.VISIBLE);
                                    ivImage3.setImageBitmap(bitmap3);
                                }

                            }
                            if (mImgFiles.size() == 4 && mImagePath != null) {

                                if (bitmap4 != null && !bitmap4.isRecycled()) {
                                    try {
                                        ivImage4.getDrawable().setCallback(null);
                                    } catch (Exception e) {
                                    }
                                    ivImage4.setImageBitmap(null);
                                    bitmap4.recycle();
                                    bitmap4 = null;

                                }
                                bitmap4 = BitmapUtil.decodeBitmap(mImagePath, PIC_W, PIC_H, 3,
                                        Bitmap.Config.RGB_565, false);

                                if (bitmap4 != null) {
                                    llImageContainer.setVisibility(View.VISIBLE);
                                    ivImage4.setImageBitmap(bitmap4);
                                }

                            }
                        }
                    } catch (Exception e1) {
                    }
                    break;
                case FROM_CAMERA:
                    try {
                        // For the camera, the picture is read back from the URI prepared in
                        // onClick, or from the URI restored from saved state if the screen was
                        // recreated.
                        if (mUri != null && mUri.getPath() != null) {
                            mImagePath = mUri.getPath();
                            // The path is added before decoding, so a camera file that fails to
                            // decode is still sent with the post but shows no preview.
                            mImgFiles.add(mImagePath);
                            if (mImgFiles.size() == 1) {

                                if (bitmap != null && !bitmap.isRecycled()) {
                                    try {
                                        ivImage1.getDrawable().setCallback(null);
                                    } catch (Exception e) {
                                    }
                                    ivImage1.setImageBitmap(null);
                                    bitmap.recycle();
                                    bitmap = null;

                                }
                                bitmap = BitmapUtil.decodeBitmap(mImagePath, PIC_W, PIC_H, 3,
                                        Bitmap.Config.RGB_565, false);

                                if (bitmap != null) {
                                    llImageContainer.setVisibility(View.VISIBLE);
                                    ivImage1.setImageBitmap(bitmap);
                                }

                            }
                            if (mImgFiles.size() == 2) {

                                if (bitmap2 != null && !bitmap2.isRecycled()) {
                                    try {
                                        ivImage2.getDrawable().setCallback(null);
                                    } catch (Exception e) {
                                    }
                                    ivImage2.setImageBitmap(null);
                                    bitmap2.recycle();
                                    bitmap2 = null;

                                }
                                bitmap2 = BitmapUtil.decodeBitmap(mImagePath, PIC_W, PIC_H, 3,
                                        Bitmap.Config.RGB_565, false);

                                if (bitmap2 != null) {
                                    llImageContainer.setVisibility(View.VISIBLE);
                                    ivImage2.setImageBitmap(bitmap2);
                                }

                            }
                            if (mImgFiles.size() == 3) {

                                if (bitmap3 != null && !bitmap3.isRecycled()) {
                                    try {
                                        ivImage3.getDrawable().setCallback(null);
                                    } catch (Exception e) {
                                    }
                                    ivImage3.setImageBitmap(null);
                                    bitmap3.recycle();
                                    bitmap3 = null;

                                }
                                bitmap3 = BitmapUtil.decodeBitmap(mImagePath, PIC_W, PIC_H, 3,
                                        Bitmap.Config.RGB_565, false);

                                if (bitmap3 != null) {
                                    llImageContainer.setVisibility(View.VISIBLE);
                                    ivImage3.setImageBitmap(bitmap3);
                                }

                            }
                            if (mImgFiles.size() == 4) {

                                if (bitmap4 != null && !bitmap4.isRecycled()) {
                                    try {
                                        ivImage4.getDrawable().setCallback(null);
                                    } catch (Exception e) {
                                    }
                                    ivImage4.setImageBitmap(null);
                                    bitmap4.recycle();
                                    bitmap4 = null;

                                }
                                bitmap4 = BitmapUtil.decodeBitmap(mImagePath, PIC_W, PIC_H, 3,
                                        Bitmap.Config.RGB_565, false);

                                if (bitmap4 != null) {
                                    llImageContainer.setVisibility(View.VISIBLE);
                                    ivImage4.setImageBitmap(bitmap4);
                                }

                            }
                        } else {
                            showToast("获取文件失败!检查sdcard空间是否足够!");
                        }
                    } catch (Exception e2) {
                    }
                    break;
                default:
                    break;
            }
        }
        // Called for every result, including cancelled ones.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mUri != null) {
            outState.putString("cameraImageUri", mUri.toString());
        }
        outState.putStringArrayList("imgFiles", mImgFiles);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // Runs after onCreate, so for a food or body launch mImgFiles already holds the intent
        // image. Clearing the list before addAll stops that image from being counted twice, and
        // slot 1 keeps its decoded bitmap because bitmap is no longer null.
        super.onRestoreInstanceState(savedInstanceState);
        if (savedInstanceState.containsKey("cameraImageUri")) {
            mUri = Uri.parse(savedInstanceState.getString("cameraImageUri"));
        }
        ArrayList<String> files = savedInstanceState.getStringArrayList("imgFiles");
        if (files != null) {
            mImgFiles.clear();
            mImgFiles.addAll(files);
            if (bitmap == null) {
                bitmap = restorePreview(0, ivImage1);
            }
            if (bitmap2 == null) {
                bitmap2 = restorePreview(1, ivImage2);
            }
            if (bitmap3 == null) {
                bitmap3 = restorePreview(2, ivImage3);
            }
            if (bitmap4 == null) {
                bitmap4 = restorePreview(3, ivImage4);
            }
        }
    }

    /**
     * Decodes the attachment at the 0-based index into iv. It returns null and leaves the slot
     * empty when the list is shorter than index + 1 or the entry is null.
     */
    private Bitmap restorePreview(int index, ImageView iv) {
        if (mImgFiles.size() <= index || mImgFiles.get(index) == null) {
            return null;
        }
        Bitmap b = BitmapUtil.decodeBitmap(mImgFiles.get(index), PIC_W, PIC_H, 3,
                Bitmap.Config.RGB_565, false);
        if (b != null) {
            llImageContainer.setVisibility(View.VISIBLE);
            iv.setImageBitmap(b);
        }
        return b;
    }

    /**
     * Receives the names chosen in the mention picker and inserts them into the text box. A
     * dataList array inserts each non-empty name in order; otherwise a single data extra is used.
     * It then unregisters itself and hides the smiley grid.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                if ("com.soltelor.app.aishou_ACTION_SEND_AT_SELECTED".equals(intent.getAction())) {
                    if (intent.getStringArrayExtra("dataList") != null) {
                        String[] dataStr = intent.getStringArrayExtra("dataList");
                        for (int i = 0; i < dataStr.length; i++) {
                            if (!TextUtils.isEmpty(dataStr[i])) {
                                StringUtil.insertAtToEditText(dataStr[i], etContent);
                            }
                        }
                    } else {
                        if (!TextUtils.isEmpty(intent.getStringExtra("data"))) {
                            StringUtil.insertAtToEditText(intent.getStringExtra("data"), etContent);
                        }
                    }
                    // The receiver is unregistered right after one selection, so the later
                    // unregister calls in finish and onDestroy fall into their catch blocks.
                    unregisterReceiver(receiver);
                    // Hides the grid by visibility only, unlike the smiley button, which detaches
                    // the grid.
                    if (isShowGrid) {
                        isShowGrid = false;
                        ivSmiley.setImageResource(R.drawable.biaoqing_before);
                        gvSmiley.setVisibility(View.GONE);
                    }
                }
            }

        }
    };

    /**
     * Back first closes the smiley grid if it is shown, so only a second press leaves the screen.
     */
    @Override
    public void onBackPressed() {
        if (isShowGrid) {
            isShowGrid = false;
            ivSmiley.setImageResource(R.drawable.biaoqing_before);
            try {
                llSmileyFather.removeView(gvSmiley);
            } catch (Exception e) {
            }
        } else {
            super.onBackPressed();
        }
    };
}
