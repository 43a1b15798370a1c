/*
 * Shows one question topic and its answers in three switchable pull-to-refresh lists (all, newest,
 * hot), each backed by its own FloorsList whose row 0 is a synthetic Floor carrying the topic,
 * added at setup and again after every refresh. Answers are fetched by getFloorList on a worker
 * thread, which posts coded messages to mHandler; the handler then merges rows via the
 * updateComment*Floor methods and redraws the header via updateTopic on the UI thread. Per-list
 * loading flags, paging cursors (last floor id, or a page counter for hot) and "next" flags are
 * shared by the scroll listeners, the worker and the handler. A broadcast receiver registered in
 * bindData opens the floor reply bar, inserts @-mentions or appends newly posted floors. A second
 * input bar with photo picking posts comments through sendMessage.
 */
package com.soltelor.app.ui3;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.ClipboardManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.AdapterContextMenuInfo;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnLastItemVisibleListener;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.soltelor.app.R;
import com.soltelor.app.bean.Circle;
import com.soltelor.app.bean.Comment;
import com.soltelor.app.bean.CommentModel;
import com.soltelor.app.bean.Floor;
import com.soltelor.app.bean.FloorsList;
import com.soltelor.app.bean.Result;
import com.soltelor.app.bean.Topic;
import com.soltelor.app.model.data.smiley.SmileyModel;
import com.soltelor.app.model.data.tools.ImageModel;
import com.soltelor.app.ui.AtSelectActivity;
import com.soltelor.app.ui.SmileyAdapter;
import com.soltelor.app.ui.adapter.AskFloorAdapter;
import com.soltelor.app.ui.adapter.AskFloorAdapter.IonConvertClickListener;
import com.soltelor.app.ui.adapter.AskFloorAdapter.IonConvertViewLongClickListener;
import com.soltelor.app.ui.base.BaseActivity;
import com.soltelor.app.ui.base.soltelorApplication;
import com.soltelor.app.ui.view.PullToRefreshView;
import com.soltelor.app.ui.view.TextViewFixTouchConsume;
import com.soltelor.app.ui3.view.DialogSelectPic;
import com.soltelor.app.ui3.view.DialogSelectPic.SelectPicInterface;
import com.soltelor.app.ui3.view.DialogShare;
import com.soltelor.app.utils.ApiClient;
import com.soltelor.app.utils.DateFormatUtil;
import com.soltelor.app.utils.StringUtil;
import com.soltelor.app.utils.SystemUtils;
import com.soltelor.faceutils.FaceRelativeLayout;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.ResponseStream;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.util.LogUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Single activity that is its own click listener (every wired view is dispatched through the
 * onClick switch) and its own tab listener for the three answer radio buttons. It also implements
 * CommentInterface, whose showComment callback sets up a reply in the lower input bar.
 */
public class AskTopicDetailActivity extends BaseActivity implements OnCheckedChangeListener,OnClickListener,CommentInterface{
    
    // 全部回答的数据
    private FloorsList mCommentAllFloorsList = new FloorsList();
    // 全部回答的适配器
    private AskFloorAdapter mCommentAllFloorAdapter;
    // 全部回答最大的楼层id
    int mCommentAllMaxId = 0; 
    /**
     * Copied from the "next" field of the last successful all-answers response; the last-item
     * listener loads another page only when this is exactly 1, and any other value shows the
     * no-more toast instead.
     */
    int mCommentAllNext = 0;
    /**
     * Message codes for mHandler. getFloorList presets a FAIL code so every early exit reports a
     * failure, and overwrites it with the matching SUCCESS code only after parsing succeeds; the
     * GET_HOST pair is the one used by the hot list.
     */
    private final int GET_ALL_COMMENT_FAIL = 0;
    private final int GET_ALL_COMMENT_SUCCESS = 1;
    private final int GET_NEW_COMMENT_FAIL = 2;
    private final int GET_NEW_COMMENT_SUCCESS = 3;
    private final int GET_HOST_COMMENT_FAIL = 4;
    private final int GET_HOST_COMMENT_SUCCESS = 5;
    private final int UPDATE_TOPIC = 6;
    private final int CREATE_COMMENT_FAIL = 7;
    private final int CREATE_COMMENT_SUCCESS = 8;
    private final int COMMENT_FLOOR_FAIL = 9;
    private final int COMMENT_FLOOR_SUCCESS= 10;
    /**
     * One in-flight guard per list: getFloorList sets it on the calling thread and returns at once
     * if it is already set, and the worker clears it by posting to mHandler from its finally
     * block, so a second pull or scroll cannot start a duplicate fetch.
     */
    boolean mCommentAllLoading = false;
    boolean mCommentNewLoading = false;
    boolean mbCommentHotLoading = false;
    
    // 最新回答的数据
    private FloorsList mCommentNewFloorsList = new FloorsList();
    // 最新回答的适配器
    private AskFloorAdapter mCommentNewFloorAdapter;
    // 最新回答最大的楼层id
    int mCommentNewMaxId = 0; 
    /**
     * Same paging flag as mCommentAllNext, but for the newest list; only the value 1 lets the
     * last-item listener fetch another page.
     */
    int mCommentNewNext = 0;
    
    // 最热回答的数据
    private FloorsList mCommentHotFloorsList = new FloorsList();
    // 最热回答的适配器
    private AskFloorAdapter mCommentHotFloorAdapter;
    // 最热回答的起始位置
    int mCommentHotStart = 0;
    /**
     * Paging flag for the hot list. Unlike the other two lists, hot pages by the counter
     * mCommentHotStart, which refresh resets to 0 and each successful load raises by one, rather
     * than by a floor id.
     */
    int mCommentHotNext = 0;
    
    /**
     * Obtained in initView; the scroll listeners use it to hide the keyboard of mEditTextContent,
     * and the send paths use it to hide or force the keyboard.
     */
    InputMethodManager inputMethodManager;
    
    // 当前的topic,可能通过传递获得
    private Topic mTopic = null;
    /**
     * Id sent with every request for this topic; taken from the TOPIC_ID extra, or from mTopic.id
     * when that extra is absent and so reads as 0.
     */
    private int mTopicId = 0;
    
    // 头部的View
    View mHeadView;
    // 收藏按钮
    ImageView mCollect;
    // 底部的评论layout和赞layout, 用于显示和隐藏
    ViewGroup mBottomLayout;
    // 底部赞数
    TextView mBottomPraiseText;
    // 底部评论数
    TextView mBottomCommentText;
    // 圈子名字
    TextView tvCircleName;
    // 头像
    ImageView mHead;
    // 昵称
    TextView mName;
    // 时间
    TextView mTime;
    // 标题
    TextView mTitle;
    // 内容
    TextViewFixTouchConsume mContent;
    // 浏览数
    TextView tvViewCount;
    // 赞数
    TextView mPraise;
    // 评论数
    TextView mComment;
    /** 用户的身高*/
    TextView mHeight;
    /** 用户的年龄*/
    TextView mAge;
    /** 用户的体重*/
    TextView mWeight;
    
    /**
     * The four header thumbnails in order img1 to img4, filled by initView; updateTopic indexes
     * into this list with indices 0 to 3 only.
     */
    public ArrayList<ImageView> imgs = new ArrayList<ImageView>(4);
    /** 帖子的图片*/
    ImageView mImg1;
    ImageView mImg2;
    ImageView mImg3;
    ImageView mImg4;
    
    /**
     * Intent extra keys written by the two launch methods and read back in onCreate; FILE_NAME is
     * the cache file name used by initImagePath.
     */
    private static final String TOPIC = "topic";
    private static final String TOPIC_ID = "topic_id";
    private static final String FILE_NAME = "pic_glance_back.jpg";
    
    /**
     * Reply bar for comments on a floor; whenever it is shown mBottomLayout is hidden, and
     * setInputContainerNone reverses both.
     */
    private LinearLayout llInputContainer = null;
    private EditText etCommentContent = null;
    private ImageView llSendComment = null;
    /**
     * Whether the smiley grid is open. The smiley button toggles it, and both
     * setInputContainerNone and the at-selection broadcast force it back to false.
     */
    private boolean isSmileyShow = false;
    private SmileyAdapter smileyAdapter = null;
    private GridView gvSmiley = null;
    private ImageView ivSmiley = null;
    private ImageView ivAt = null;
    
    // 全部回答的加载进度条layout
    View mTopicAllLoadingView;
    // 全部回答的footview
    View mTopicAllFootView;
    // 最新回答的加载进度条layout
    View mTopicNewLoadingView;
    // 最新回答的footview
    View mTopicNewFootView;
    // 最热回答的加载进度条layout
    View mTopicHotLoadingView;
    // 最热回答的footview
    View mTopicHotFootView;
    
    /**
     * Code of the selected tab (ALL, NEWEST or HOT), set by onCheckedChanged. It is also the type
     * sent to the server by getFloorList, and it decides which list updateTopic writes the topic
     * into and which loading view a retry tap shows.
     */
    int mViewType = 0;
    /**
     * Written only by getTopicDetailList from the "next" field of its response.
     */
    int mNext = 0;
    /**
     * Type codes shared with the server request. The tabs use only ALL, NEWEST and HOT; HOST_ONLY
     * and PIC_ONLY appear in the type list documented on getTopicDetailList.
     */
    private static final int ALL = 0;
    private static final int HOST_ONLY  = 1;
    private static final int NEWEST = 2;
    private static final int PIC_ONLY   = 3;
    private static final int HOT = 4;
    
    PullToRefreshView mCommentPullRefreshListView;
    
    /**
     * The three answer lists occupy the same area; onCheckedChanged keeps exactly one of them
     * visible at a time.
     */
    PullToRefreshListView ptCommentAll;
    PullToRefreshListView ptCommentNew;
    PullToRefreshListView ptCommentHot;
    
    // 正在评论的楼层数据
    Floor mFloor = null;
    
    /**
     * Target of a floor reply: fid and fuid for the floor and its author, rid and ruid for a
     * reply-to comment and its author. The receiver fills it, comment() copies it into a Comment,
     * and setInputContainerNone resets it.
     */
    CommentModel mCommentModel = new CommentModel();
    
    private Button btn_camera;
    private RelativeLayout facechooseLayout;
    private ImageView btn_send;
    private Button upfilePhotoButton;
    private LinearLayout showPicLayout;
    /**
     * Request codes that onActivityResult uses to tell a camera result from an album pick.
     */
    private static final int CAMERA_RESULT = 0;
    private static final int ALBUM_RESULT = 1;
    /**
     * Set by cameraMethod before the camera is launched and read in onActivityResult to decide
     * whether a photo was actually written.
     */
    private File mPhotoFile;
    private String mPhotoPath;
    /**
     * Paths in the same order as the thumbnails added to showPicLayout; the whole list is sent
     * with createCommentSync and cleared after a successful post.
     */
    private ArrayList<String> photoPathList;// 存放添加的照片
    /**
     * Display width in pixels, used to size the upload button (one fifth of the width) and the
     * thumbnails (one quarter), and to derive the decode sample size in compressImageFromFile.
     */
    private int screenWidth;
    private EditText mEditTextContent;       // 发送的内容
    /**
     * mPopupWindow is the menu under the more icon; mFloorPopupWindow is the long-press menu of a
     * single answer, whose content view vFloor is shared by all three lists.
     */
    private PopupWindow mPopupWindow;
    private PopupWindow mFloorPopupWindow;
    private View vFloor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ask_topic_detail);
        // When the activity was started with only an id, the TOPIC extra is absent and mTopic
        // stays null until a response brings a topic.
        mTopic = (Topic) getIntent().getExtras().get(TOPIC);
        mTopicId = getIntent().getIntExtra(TOPIC_ID, 0);
        // The id extra wins; without it (read as 0) the id comes from the passed topic.
        if(0 == mTopicId){
            mTopicId = mTopic.id;
        }
        initView();
        
        initTopicAllListView();
        initTopicNewListView();
        initTopicHotListView();
        setChecked();
        bindData();
        // With no topic yet, the header stays empty until the worker parses a "topic" object and
        // UPDATE_TOPIC reaches the handler; with a passed topic the header is drawn immediately,
        // before any network reply.
        if(null == mTopic){
            mViewType = 0;
            mCommentAllMaxId = 0;
            LogUtils.d("mTopic == null");
        }
        else{
            // 这里需要更新display
            updateTopic();
            LogUtils.d("mTopic != null");
        }
    }
    
    /**
     * Puts a Floor carrying only the topic at index 0. The copy and report actions treat a row
     * with a non-null topic as the topic itself, and the row click ignores position 0, so this row
     * behaves as the header rather than an answer.
     */
    private void addTopicAllHead(){
        Floor floor = new Floor();
        floor.topic = mTopic;
        mCommentAllFloorsList.getFloorslist().add(0,floor);
    }

    /**
     * Set by initImagePath to a cached image path, or to null if writing it failed; showShare
     * passes it as the local file to share.
     */
    public static String TEST_IMAGE;
    /**
     * Wires the all-answers list: adapter with its head row, long-press menu, pull refresh, paging
     * at the last item, keyboard hiding while scrolling, row clicks and a footer spinner. The
     * newest and hot lists repeat this setup over their own data and flags.
     */
    private void initTopicAllListView(){

        ptCommentAll = (PullToRefreshListView)findViewById(R.id.ptCommentAll);
        ListView lvCommentAll = ptCommentAll.getRefreshableView();        
        // mTopic may still be null here when the activity was started by id only.
        mCommentAllFloorAdapter = new AskFloorAdapter(this, mTopic, this);
        // The head row is inserted before the data is attached, so position 0 is the topic from
        // the first draw onward.
        addTopicAllHead();
        mCommentAllFloorAdapter.setData(mCommentAllFloorsList);
        lvCommentAll.setAdapter(mCommentAllFloorAdapter);
        // Every long press re-binds the copy and report buttons of the shared popup so they
        // capture this list and this position; since vFloor is shared, the last long press in any
        // list decides what the buttons act on.
        mCommentAllFloorAdapter.setOnConvertViewLongClickListener(new IonConvertViewLongClickListener() {
            
            @Override
            public boolean onLongClick(View v, final int position) {
                mFloorPopupWindow.showAtLocation(v, Gravity.CENTER, 0, 0);
                vFloor.findViewById(R.id.tvCopy).setOnClickListener(new OnClickListener() {
                    
                    @Override
                    public void onClick(View v) {
                        mFloorPopupWindow.dismiss();
                        boolean res = false;
                        if (!res){
                            ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);  
                            Floor floor = mCommentAllFloorsList.getFloorslist().get(position);
                            String content = "";
                            // The head row copies the topic text; an answer row copies its own
                            // text.
                            if(floor.topic != null){
                                content = floor.topic.content;
                            }
                            else{
                                content = floor.content;
                            }
                            cm.setText(content);
                            showToast("已复制到剪贴板");
                        }
                        
                    }
                });
                
                vFloor.findViewById(R.id.tvReport).setOnClickListener(new OnClickListener() {
                    
                    @Override
                    public void onClick(View v) {
                        mFloorPopupWindow.dismiss();
                        Floor floor = mCommentAllFloorsList.getFloorslist().get(position);
                        reportTrend(floor);
                    }
                });
                return true;
            }
        });
        // Refresh uses mViewType rather than a fixed ALL; only the visible list can be pulled, and
        // mViewType names that list.
        ptCommentAll.setOnRefreshListener(new OnRefreshListener<ListView>() {

            @Override
            public void onRefresh(
                    PullToRefreshBase<ListView> refreshView) {
                getFloorList(mViewType, true);
            }
        });
        // Shows the footer spinner and fetches the next page (pRefresh false) when the server
        // reported more; otherwise shows the no-more toast and hides the spinner.
        ptCommentAll.setOnLastItemVisibleListener(new OnLastItemVisibleListener(){

            @Override
            public void onLastItemVisible() {
                if(1 == mCommentAllNext){
                    showCommentAllFoot();
                    getFloorList(mViewType, false);
                }
                else{
                    showToast("没有更多了");
                    disCommentAllFoot();
                }
            }   
        });
        

        // Apart from logging the state to standard output, the only effect is hiding the keyboard
        // of the lower input bar as soon as the user starts dragging the list.
        ptCommentAll.setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                switch (scrollState) {
                    case OnScrollListener.SCROLL_STATE_IDLE:
                            System.out.println("停止...");
                            break;
                    case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                            System.out.println("正在滑动...");
                            inputMethodManager.hideSoftInputFromWindow(mEditTextContent.getWindowToken(), 0);
                            break;
                    case OnScrollListener.SCROLL_STATE_FLING:
                            System.out.println("开始滚动...");
                            break;
                }
            }
    
            @Override
            public void onScroll(AbsListView arg0, int arg1, int arg2, int arg3) {
            }
        });
        // Position 0 is the topic head row, so only real answers open the answer detail screen.
        mCommentAllFloorAdapter.setOnConvertClickListener(new IonConvertClickListener(){
         @Override
         public void onClick(View v, int position) {
             if(position != 0)
                 AnswerDetailActivity.launch(AskTopicDetailActivity.this, mCommentAllFloorsList.getFloorslist().get(position));
         }
        });
        // Footer added after the adapter is set; it holds the loading progress bar and the failure
        // view that showCommentAllFoot and disCommentAllFoot toggle.
        mTopicAllFootView = LayoutInflater.from(this).inflate(R.layout.listview_footer_layout, null);
        lvCommentAll.addFooterView(mTopicAllFootView);
    }
    
    /**
     * Sends a report with type 4 and the topic id when the floor is the head row, otherwise type 5
     * and the floor id. Failure shows the callback's message; success logs the body and shows a
     * success toast without reading it.
     */
    private void reportTrend(Floor floor){
        int type = 0;
        int id = 0;
        if(floor.topic != null){
            type = 4;
            id = floor.topic.id;
        }
        else{
            type = 5;
            id = floor.id;
        }
        ApiClient.reportTopic(this, type, id, new RequestCallBack<String>() {
            
            @Override
            public void onFailure(HttpException arg0, String arg1) {
                showToast(arg1);
            }
            
            @Override
            public void onSuccess(ResponseInfo<String> arg0) {
                LogUtils.d("report:" + arg0.result);
                showToast("举报成功");
            }
        });
    }
    
    /**
     * Inflates the loading/empty layout, spins its icon with a linear interpolator, installs it as
     * the list's empty view and sends taps on its empty group to onClick (the vgEmpty case) for a
     * retry.
     */
    private void setupTopicAllLoadingView(PullToRefreshListView ptLv){
        mTopicAllLoadingView = View.inflate(this, R.layout.layout_loading_empty, null);
        ImageView iv = (ImageView) mTopicAllLoadingView.findViewById(R.id.infoOperating);

        Animation operatingAnim = AnimationUtils.loadAnimation(this, R.anim.anim_page_loading);
        LinearInterpolator lin = new LinearInterpolator();
        operatingAnim.setInterpolator(lin);
        if (operatingAnim != null) {
            iv.startAnimation(operatingAnim);
        }
        ptLv.setEmptyView(mTopicAllLoadingView);
        mTopicAllLoadingView.findViewById(R.id.vgEmpty).setOnClickListener(this);
    }
    
    /**
     * Switches the empty view from spinner to error text; does nothing while mTopicAllLoadingView
     * has not been created.
     */
    private void setTopicAllEmptyView(String err) {
        if (mTopicAllLoadingView != null) {
            mTopicAllLoadingView.findViewById(R.id.vgLoading).setVisibility(
                    View.GONE);
            mTopicAllLoadingView.findViewById(R.id.vgEmpty).setVisibility(
                    View.VISIBLE);
            ((TextView) mTopicAllLoadingView.findViewById(R.id.tvError)).setText(err);
        }
    }
    
    /**
     * Back to the spinner state, used before a retry or the first load of a tab.
     */
    private void setTopicAllLoadingView() {
        if (mTopicAllLoadingView != null) {
            mTopicAllLoadingView.findViewById(R.id.vgLoading).setVisibility(
                    View.VISIBLE);
            mTopicAllLoadingView.findViewById(R.id.vgEmpty).setVisibility(
                    View.GONE);
        }
    }
    
    /**
     * Hides both spinner and error groups once a response, good or bad, has arrived.
     */
    private void hideTopicAllLoadingView(){
        if (mTopicAllLoadingView != null) {
            mTopicAllLoadingView.findViewById(R.id.vgLoading).setVisibility(
                    View.GONE);
            mTopicAllLoadingView.findViewById(R.id.vgEmpty).setVisibility(
                    View.GONE);
        }
    }
    
    /**
     * Footer shows the progress bar during a page load and always hides the failure view.
     */
    protected void showCommentAllFoot() {
        mTopicAllFootView.findViewById(R.id.loading_progressbar).setVisibility(View.VISIBLE);
        mTopicAllFootView.findViewById(R.id.laod_failed).setVisibility(View.GONE);
    }
    
    /**
     * Hides both footer parts, after a page load or when there is nothing more to load.
     */
    protected void disCommentAllFoot(){
        View progressbar = mTopicAllFootView.findViewById(R.id.loading_progressbar);
        progressbar.setVisibility(View.GONE);
        mTopicAllFootView.findViewById(R.id.laod_failed).setVisibility(View.GONE);
    }
    
    
    /**
     * Head row for the newest list, built the same way as the all-answers head.
     */
    private void addTopicNewHead(){
        Floor floor = new Floor();
        floor.topic = mTopic;
        mCommentNewFloorsList.getFloorslist().add(0,floor);
    }
    
    /**
     * Same setup as initTopicAllListView, but over mCommentNewFloorsList, its adapter,
     * mCommentNewNext and the newest footer.
     */
    private void initTopicNewListView(){
        
        ptCommentNew = (PullToRefreshListView)findViewById(R.id.ptCommentNew);
        ListView lvCommentNew = ptCommentNew.getRefreshableView();
        
        mCommentNewFloorAdapter = new AskFloorAdapter(this, mTopic, this);
        addTopicNewHead();
        mCommentNewFloorAdapter.setData(mCommentNewFloorsList);
        lvCommentNew.setAdapter(mCommentNewFloorAdapter);
        // Re-binds the shared popup's buttons to this list and position on every long press.
        mCommentNewFloorAdapter.setOnConvertViewLongClickListener(new IonConvertViewLongClickListener() {
            
            @Override
            public boolean onLongClick(View v, final int position) {
                mFloorPopupWindow.showAtLocation(v, Gravity.CENTER, 0, 0);
                vFloor.findViewById(R.id.tvCopy).setOnClickListener(new OnClickListener() {
                    
                    @Override
                    public void onClick(View v) {
                        mFloorPopupWindow.dismiss();
                        boolean res = false;
                        if (!res){
                            ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);  
                            Floor floor = mCommentNewFloorsList.getFloorslist().get(position);
                            String content = "";
                            if(floor.topic != null){
                                content = floor.topic.content;
                            }
                            else{
                                content = floor.content;
                            }
                            cm.setText(content);
                            showToast("已复制到剪贴板");
                        }
                        
                    }
                });
                vFloor.findViewById(R.id.tvReport).setOnClickListener(new OnClickListener() {
                    
                    @Override
                    public void onClick(View v) {
                        mFloorPopupWindow.dismiss();
                        Floor floor = mCommentNewFloorsList.getFloorslist().get(position);
                        reportTrend(floor);
                    }
                });
                return true;
            }
        });
        ptCommentNew.setOnRefreshListener(new OnRefreshListener<ListView>() {

            @Override
            public void onRefresh(
                    PullToRefreshBase<ListView> refreshView) {
                getFloorList(mViewType, true);
            }
        });
        // Pages only when the newest response reported next as 1.
        ptCommentNew.setOnLastItemVisibleListener(new OnLastItemVisibleListener(){

            @Override
            public void onLastItemVisible() {
                if(1 == mCommentNewNext){
                    showCommentNewFoot();
                    getFloorList(mViewType, false);
                }
                else{
                    showToast("没有更多了");
                    disCommentNewFoot();
                }
            }   
        });
        

        ptCommentNew.setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                switch (scrollState) {
                    case OnScrollListener.SCROLL_STATE_IDLE:
                            System.out.println("停止...");
                            break;
                    case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                            System.out.println("正在滑动...");
                            inputMethodManager.hideSoftInputFromWindow(mEditTextContent.getWindowToken(), 0);
                            break;
                    case OnScrollListener.SCROLL_STATE_FLING:
                            System.out.println("开始滚动...");
                            break;
                }
            }
    
            @Override
            public void onScroll(AbsListView arg0, int arg1, int arg2, int arg3) {
            }
        });
        mCommentNewFloorAdapter.setOnConvertClickListener(new IonConvertClickListener(){
         @Override
         public void onClick(View v, int position) {
             if(position != 0)
                 AnswerDetailActivity.launch(AskTopicDetailActivity.this, mCommentNewFloorsList.getFloorslist().get(position));
         }
        });
        mTopicNewFootView = LayoutInflater.from(this).inflate(R.layout.listview_footer_layout, null);
        lvCommentNew.addFooterView(mTopicNewFootView);
    }
    
    /**
     * Loading/empty view for the newest list, built like the all-answers one; the set, empty and
     * hide helpers below do nothing while it is null.
     */
    private void setupTopicNewLoadingView(PullToRefreshListView ptLv){
        mTopicNewLoadingView = View.inflate(this, R.layout.layout_loading_empty, null);
        ImageView iv = (ImageView) mTopicNewLoadingView.findViewById(R.id.infoOperating);

        Animation operatingAnim = AnimationUtils.loadAnimation(this, R.anim.anim_page_loading);
        LinearInterpolator lin = new LinearInterpolator();
        operatingAnim.setInterpolator(lin);
        if (operatingAnim != null) {
            iv.startAnimation(operatingAnim);
        }
        ptLv.setEmptyView(mTopicNewLoadingView);
        mTopicNewLoadingView.findViewById(R.id.vgEmpty).setOnClickListener(this);
    }
    
    private void setTopicNewEmptyView(String err) {
        if (mTopicNewLoadingView != null) {
            mTopicNewLoadingView.findViewById(R.id.vgLoading).setVisibility(
                    View.GONE);
            mTopicNewLoadingView.findViewById(R.id.vgEmpty).setVisibility(
                    View.VISIBLE);
            ((TextView) mTopicNewLoadingView.findViewById(R.id.tvError)).setText(err);
        }
    }
    
    private void setTopicNewLoadingView() {
        if (mTopicNewLoadingView != null) {
            mTopicNewLoadingView.findViewById(R.id.vgLoading).setVisibility(
                    View.VISIBLE);
            mTopicNewLoadingView.findViewById(R.id.vgEmpty).setVisibility(
                    View.GONE);
        }
    }
    
    private void hideTopicNewLoadingView(){
        if (mTopicNewLoadingView != null) {
            mTopicNewLoadingView.findViewById(R.id.vgLoading).setVisibility(
                    View.GONE);
            mTopicNewLoadingView.findViewById(R.id.vgEmpty).setVisibility(
                    View.GONE);
        }
    }
    
    /**
     * Footer toggles for the newest list, identical in behavior to the all-answers pair.
     */
    protected void showCommentNewFoot() {
        mTopicNewFootView.findViewById(R.id.loading_progressbar).setVisibility(View.VISIBLE);
        mTopicNewFootView.findViewById(R.id.laod_failed).setVisibility(View.GONE);
    }
    
    protected void disCommentNewFoot(){
        View progressbar = mTopicNewFootView.findViewById(R.id.loading_progressbar);
        progressbar.setVisibility(View.GONE);
        mTopicNewFootView.findViewById(R.id.laod_failed).setVisibility(View.GONE);
    }
    
    
    /**
     * Head row for the hot list.
     */
    private void addTopicHotHead(){
        Floor floor = new Floor();
        floor.topic = mTopic;
        mCommentHotFloorsList.getFloorslist().add(0,floor);
    }
    
    /**
     * Same setup as the other two lists, over mCommentHotFloorsList, mCommentHotNext and the hot
     * footer.
     */
    private void initTopicHotListView(){
        
        ptCommentHot = (PullToRefreshListView)findViewById(R.id.ptCommentHot);
        ListView lvCommentHot = ptCommentHot.getRefreshableView();
        
        mCommentHotFloorAdapter = new AskFloorAdapter(this, mTopic, this);
        addTopicHotHead();
        mCommentHotFloorAdapter.setData(mCommentHotFloorsList);
        lvCommentHot.setAdapter(mCommentHotFloorAdapter);
        // Re-binds the shared popup's buttons to this list and position on every long press.
        mCommentHotFloorAdapter.setOnConvertViewLongClickListener(new IonConvertViewLongClickListener() {
            
            @Override
            public boolean onLongClick(View v, final int position) {
                mFloorPopupWindow.showAtLocation(v, Gravity.CENTER, 0, 0);
                vFloor.findViewById(R.id.tvCopy).setOnClickListener(new OnClickListener() {
                    
                    @Override
                    public void onClick(View v) {
                        mFloorPopupWindow.dismiss();
                        boolean res = false;
                        if (!res){
                            ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);  
                            Floor floor = mCommentHotFloorsList.getFloorslist().get(position);
                            String content = "";
                            if(floor.topic != null){
                                content = floor.topic.content;
                            }
                            else{
                                content = floor.content;
                            }
                            cm.setText(content);
                            showToast("已复制到剪贴板");
                        }
                        
                    }
                });
                vFloor.findViewById(R.id.tvReport).setOnClickListener(new OnClickListener() {
                    
                    @Override
                    public void onClick(View v) {
                        mFloorPopupWindow.dismiss();
                        Floor floor = mCommentHotFloorsList.getFloorslist().get(position);
                        reportTrend(floor);
                    }
                });
                return true;
            }
        });
        ptCommentHot.setOnRefreshListener(new OnRefreshListener<ListView>() {

            @Override
            public void onRefresh(
                    PullToRefreshBase<ListView> refreshView) {
                getFloorList(mViewType, true);
            }
        });
        // Pages only when the hot response reported next as 1; the page number itself comes from
        // mCommentHotStart.
        ptCommentHot.setOnLastItemVisibleListener(new OnLastItemVisibleListener(){

            @Override
            public void onLastItemVisible() {
                if(1 == mCommentHotNext){
                    showCommentHotFoot();
                    getFloorList(mViewType, false);
                }
                else{
                    showToast("没有更多了");
                    disCommentHotFoot();
                }
            }   
        });
        

        ptCommentHot.setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                switch (scrollState) {
                    case OnScrollListener.SCROLL_STATE_IDLE:
                            System.out.println("停止...");
                            break;
                    case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                            System.out.println("正在滑动...");
                            inputMethodManager.hideSoftInputFromWindow(mEditTextContent.getWindowToken(), 0);
                            break;
                    case OnScrollListener.SCROLL_STATE_FLING:
                            System.out.println("开始滚动...");
                            break;
                }
            }
    
            @Override
            public void onScroll(AbsListView arg0, int arg1, int arg2, int arg3) {
            }
        });
        mCommentHotFloorAdapter.setOnConvertClickListener(new IonConvertClickListener(){
         @Override
         public void onClick(View v, int position) {
             if(position != 0)
                 AnswerDetailActivity.launch(AskTopicDetailActivity.this, mCommentHotFloorsList.getFloorslist().get(position));
         }
        });
        mTopicHotFootView = LayoutInflater.from(this).inflate(R.layout.listview_footer_layout, null);
        lvCommentHot.addFooterView(mTopicHotFootView);
    }
    
    /**
     * Loading/empty view for the hot list, built like the other two.
     */
    private void setupTopicHotLoadingView(PullToRefreshListView ptLv){
        mTopicHotLoadingView = View.inflate(this, R.layout.layout_loading_empty, null);
        ImageView iv = (ImageView) mTopicHotLoadingView.findViewById(R.id.infoOperating);

        Animation operatingAnim = AnimationUtils.loadAnimation(this, R.anim.anim_page_loading);
        LinearInterpolator lin = new LinearInterpolator();
        operatingAnim.setInterpolator(lin);
        if (operatingAnim != null) {
            iv.startAnimation(operatingAnim);
        }
        ptLv.setEmptyView(mTopicHotLoadingView);
        mTopicHotLoadingView.findViewById(R.id.vgEmpty).setOnClickListener(this);
    }
    
    private void setTopicHotEmptyView(String err) {
        if (mTopicHotLoadingView != null) {
            mTopicHotLoadingView.findViewById(R.id.vgLoading).setVisibility(
                    View.GONE);
            mTopicHotLoadingView.findViewById(R.id.vgEmpty).setVisibility(
                    View.VISIBLE);
            ((TextView) mTopicHotLoadingView.findViewById(R.id.tvError)).setText(err);
        }
    }
    
    private void setTopicHotLoadingView() {
        if (mTopicHotLoadingView != null) {
            mTopicHotLoadingView.findViewById(R.id.vgLoading).setVisibility(
                    View.VISIBLE);
            mTopicHotLoadingView.findViewById(R.id.vgEmpty).setVisibility(
                    View.GONE);
        }
    }
    
    private void hideTopicHotLoadingView(){
        if (mTopicHotLoadingView != null) {
            mTopicHotLoadingView.findViewById(R.id.vgLoading).setVisibility(
                    View.GONE);
            mTopicHotLoadingView.findViewById(R.id.vgEmpty).setVisibility(
                    View.GONE);
        }
    }
    
    /**
     * Footer toggles for the hot list.
     */
    protected void showCommentHotFoot() {
        mTopicHotFootView.findViewById(R.id.loading_progressbar).setVisibility(View.VISIBLE);
        mTopicHotFootView.findViewById(R.id.laod_failed).setVisibility(View.GONE);
    }
    
    protected void disCommentHotFoot(){
        View progressbar = mTopicHotFootView.findViewById(R.id.loading_progressbar);
        progressbar.setVisibility(View.GONE);
        mTopicHotFootView.findViewById(R.id.laod_failed).setVisibility(View.GONE);
    }
    
    
    /**
     * Passes the whole topic so onCreate can draw the header before any response; TOPIC_ID is left
     * unset, so onCreate falls back to the topic's own id.
     */
    public static void launch(Context context, Topic topic) {
        Intent intent = new Intent();
        intent.setClass(context, AskTopicDetailActivity.class);
        intent.putExtra(TOPIC, topic);
        context.startActivity(intent);
    }
    
    /**
     * Passes only the id; onCreate then starts with a null topic and waits for the server to send
     * one.
     */
    public static void launch(Context context, int tid){
        Intent intent = new Intent();
        intent.setClass(context, AskTopicDetailActivity.class);
        intent.putExtra(TOPIC_ID, tid);
        context.startActivity(intent);
    }

    private TextView mTitleText;
    ImageView ivMenuMore;
    /**
     * Binds the title bar, both popup menus, the header widgets that updateTopic fills, the floor
     * reply bar with smileys and @-mentions, the bottom praise and comment bar, and the photo
     * comment bar. Both popups get a background drawable and are made focusable and
     * outside-touchable, so a tap outside dismisses them.
     */
    private void initView() {
        mTitleText = (TextView) findViewById(R.id.titleText);
        mTitleText.setOnClickListener(this);
        ViewGroup titleRuleLayout = (ViewGroup) findViewById(R.id.titleRuleLayout);
        titleRuleLayout.setOnClickListener(this);

        mCollect = (ImageView) findViewById(R.id.collect);
        mCollect.setOnClickListener(this);
        
        
        ivMenuMore = (ImageView) findViewById(R.id.ivMenuMore);
        ivMenuMore.setOnClickListener(this);
        View view = LayoutInflater.from(this).inflate(R.layout.popup_topic_menu, null);
        mPopupWindow = new PopupWindow(view,LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);

        mPopupWindow.setBackgroundDrawable(new BitmapDrawable(getResources(), 
                BitmapFactory.decodeResource(getResources(), R.drawable.transport_bg)));
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.setFocusable(true);
        view.findViewById(R.id.tvShare).setOnClickListener(this);
        view.findViewById(R.id.tvCollect).setOnClickListener(this);
        
        vFloor = LayoutInflater.from(this).inflate(R.layout.popup_floor_menu, null);

        mFloorPopupWindow = new PopupWindow(vFloor,LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);

        mFloorPopupWindow.setBackgroundDrawable(new BitmapDrawable(getResources(), 
                BitmapFactory.decodeResource(getResources(), R.drawable.transport_bg)));
        mFloorPopupWindow.setOutsideTouchable(true);
        mFloorPopupWindow.setFocusable(true);
        
        
        ImageView back = (ImageView) findViewById(R.id.iv_back);
        back.setOnClickListener(this);

        // Header layout whose widgets updateTopic fills; nothing is drawn into it until a topic is
        // known.
        mHeadView = View.inflate(this, R.layout.ask_topic_detail_content, null);
        
        tvCircleName = (TextView) mHeadView.findViewById(R.id.tvCircleName);
        
        mHead = (ImageView) mHeadView.findViewById(R.id.head);
        mHead.setOnClickListener(this);
        mName = (TextView) mHeadView.findViewById(R.id.name);
        mTime = (TextView) mHeadView.findViewById(R.id.time);
        mTitle = (TextView) mHeadView.findViewById(R.id.title);
        mContent = (TextViewFixTouchConsume) mHeadView.findViewById(R.id.content);
        tvViewCount = (TextView) mHeadView.findViewById(R.id.tvViewCount);
        
        // 回答按钮
        mHeadView.findViewById(R.id.btAnswer).setOnClickListener(this);
        
        // 赞，评论
        mPraise = (TextView) mHeadView.findViewById(R.id.praise);
        mPraise.setOnClickListener(this);
        mComment = (TextView) mHeadView.findViewById(R.id.commentNum);
        mComment.setOnClickListener(this);
        
        mHeight = (TextView) mHeadView.findViewById(R.id.height);
        /** 用户的年龄*/
        mAge = (TextView) mHeadView.findViewById(R.id.age);
        /** 用户的体重*/
        mWeight = (TextView) mHeadView.findViewById(R.id.weight);
        
        // 四个图片
        mImg1 = (ImageView) mHeadView.findViewById(R.id.img1);
        mImg2 = (ImageView) mHeadView.findViewById(R.id.img2);
        mImg3 = (ImageView) mHeadView.findViewById(R.id.img3);
        mImg4 = (ImageView) mHeadView.findViewById(R.id.img4);
        imgs.add(mImg1);imgs.add(mImg2);imgs.add(mImg3);imgs.add(mImg4);
        
        
        // 楼层评论的输入框
        llInputContainer = (LinearLayout) findViewById(R.id.rll_group_thrends_input_container);
        etCommentContent = (EditText) findViewById(R.id.et_group_trends_commentcontent);
        
        llSendComment = (ImageView) findViewById(R.id.ll_group_trends_send_comment);
        llSendComment.setOnClickListener(this);
        gvSmiley = (GridView) findViewById(R.id.gv_smiley);
        // Smiley images are scaled to the text size of the reply field they are inserted into.
        smileyAdapter = new SmileyAdapter(getApplicationContext(), etCommentContent.getTextSize());
        gvSmiley.setAdapter(smileyAdapter);

        ivSmiley = (ImageView) findViewById(R.id.iv_group_trends_smiley);
        ivSmiley.setOnClickListener(this);
        
        // Tapping a smiley inserts its name into the reply field through StringUtil.
        gvSmiley.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
                    long arg3) {
                SmileyModel sm = (SmileyModel) smileyAdapter.getItem(arg2);
                StringUtil.insertSmileyToEditText(getApplicationContext(),
                        sm.smileyName, etCommentContent);
            }
        });

        ivAt = (ImageView) findViewById(R.id.iv_group_trends_at);
        ivAt.setOnClickListener(this);
        
    
        
        mBottomLayout = (ViewGroup) findViewById(R.id.bottomLayout);
        // 底部赞
        ViewGroup mBottomPraiseLayout = (ViewGroup) findViewById(R.id.bottomPraiseLayout);
        mBottomPraiseLayout.setOnClickListener(this);
        mBottomPraiseText = (TextView) findViewById(R.id.bottomPraise);
        // 底部评论
        ViewGroup mBottomCommentLayout = (ViewGroup) findViewById(R.id.bottomCommentLayout);
        mBottomCommentLayout.setOnClickListener(this);
        mBottomCommentText = (TextView) findViewById(R.id.bottomComment);
        
        // The keyboard stays hidden when the screen opens, even though the layout contains edit
        // fields.
        inputMethodManager = (InputMethodManager) this
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        screenWidth = getWindowManager().getDefaultDisplay().getWidth();
        mEditTextContent = (EditText) findViewById(R.id.et_sendmessage);
        btn_camera = (Button) findViewById(R.id.btn_camera);
        btn_camera.setOnClickListener(this);
        btn_send = (ImageView) findViewById(R.id.btn_send);
        btn_send.setOnClickListener(this);
        facechooseLayout = (RelativeLayout) findViewById(R.id.ll_facechoose);
        showPicLayout = (LinearLayout) findViewById(R.id.ll_showPic);
        upfilePhotoButton = (Button) findViewById(R.id.bt_upfile_pic);
        btn_camera.setOnClickListener(this);
        upfilePhotoButton.setOnClickListener(this);
        photoPathList = new ArrayList<String>();
        // Upload button is a square of one fifth of the screen width; on a 1080 px wide screen
        // that is 216 by 216 px, with a 20 px left margin.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                screenWidth / 5, screenWidth / 5);
        params.leftMargin = 20;
        upfilePhotoButton.setLayoutParams(params);
    }
    
    /**
     * 设置回答分类的选中事件
     */
    private void setChecked(){
        // 全部回答
        RadioButton rbCommentAll = (RadioButton) findViewById(R.id.rbCommentAll);
        // The listener is attached before setChecked(true), so checking the all-answers button
        // triggers onCheckedChanged and the first load; in the reverse order that load would not
        // start.
        rbCommentAll.setOnCheckedChangeListener(this);
        rbCommentAll.setChecked(true);
        
        // 最新回答
        RadioButton rbCommentNew = (RadioButton) findViewById(R.id.rbCommentNew);
        rbCommentNew.setOnCheckedChangeListener(this);   
        
        // 热门回答
        RadioButton rbCommentHot = (RadioButton) findViewById(R.id.rbCommentHot);
        rbCommentHot.setOnCheckedChangeListener(this);
    }
    
    /**
     * Posts to refreshUi so the pull-to-refresh completion calls run on its thread; each call has
     * its own try so a failure in the header call still lets the footer call run.
     */
    private void resetRefresh(){
        // 刷新处理
        refreshUi.post(new Runnable() {

            @Override
            public void run() {
                try {
                    mCommentPullRefreshListView
                            .onHeaderRefreshComplete();
                } catch (Exception e) {
                }
                try {
                    mCommentPullRefreshListView
                            .onFooterRefreshComplete();
                } catch (Exception e) {
                }               
            }            
        });
    }
    
    @Override
    protected void onDestroy() {
        // Unregistering a receiver that is not registered throws IllegalArgumentException, which
        // is swallowed here.
        super.onDestroy();
        try{
            unregisterReceiver(receiver);
        }catch (Exception e) {
        }
    }
    
    /**
     * Unregisters first so a repeated call cannot register the same receiver twice, then listens
     * for the two floor-reply actions, the @-selection result and the new-floor notification.
     */
    private void bindData() {
        try{
            unregisterReceiver(receiver);
        }catch (Exception e) {
        }
        try{
            IntentFilter filter = new IntentFilter(
            "floor_comment");
            filter.addAction("floor_comment_comment");
            filter.addAction("com.soltelor.app.aishou_ACTION_SEND_AT_SELECTED");
            filter.addAction("com.soltelor.app.aishou_ACTION_SEND_FLOOR_SUCCESS");
            registerReceiver(receiver, filter);
        }catch (Exception e) {
        }
    }
    
    private void updateRuleLayout(){
    }
    
    /**
     * Closes the floor reply bar and restores the bottom bar, hides the keyboard, clears the reply
     * target, optionally clears the typed text, and resets the smiley grid and its toggle icon.
     */
    private void setInputContainerNone(boolean bClear){
        llInputContainer.setVisibility(View.GONE);
        mBottomLayout.setVisibility(View.VISIBLE);
        hideSoftKeyBoard();
        mCommentModel.reset();
        if(bClear){
            etCommentContent.setText("");
        }
        ivSmiley.setBackgroundResource(R.drawable.group_comment_input_smiley);
        gvSmiley.setVisibility(View.GONE);
        isSmileyShow = false;
        etCommentContent.clearFocus();
    }
    
    /**
     * Shows the reply bar in place of the bottom bar and remembers which floor it is for in
     * mFloor.
     */
    public void showInputContainer(Floor floor){
        llInputContainer.setVisibility(View.VISIBLE);
        mBottomLayout.setVisibility(View.GONE);
        mFloor = floor;
    }
    
    /**
     * 获取全部的列表
     * 
     * @param type
     */
    private void getTopicDetailList(int type, final boolean pRefresh) {
        // type 0为全部,1为只看楼主,2 为只看最新,3 为只看有图
        mCommentAllMaxId = pRefresh ? 0 : mCommentAllMaxId; 
        // Fetches with the all-answers cursor, reset to 0 on refresh. On success it replaces
        // mTopic when the reply has one, parses "floorList", puts a non-empty "goodFloor" in
        // front, merges through updateCommentAllFloor and stores "next" in mNext. A server error
        // message returns before resetRefresh runs.
        ApiClient.getTopicDetailList(this, mCommentAllMaxId, mTopicId, type, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException arg0, String arg1) {
                // The network error text is shown as is; any other failure text is replaced by the
                // generic load error.
                if(arg1.equals(getResources().getString(R.string.net_error))){
                    showToast(arg1);
                }
                else{
                    showToast(getResources().getString(R.string.load_error));
                }
                resetRefresh();
            }
            
            @Override
            public void onSuccess(ResponseInfo<String> arg0) {
                LogUtils.d("detail:" + arg0.result);
                FloorsList list = new FloorsList();
                try {
                    JSONObject root = new JSONObject(arg0.result);
                    String e = ApiClient.dealwithError(root);
                    if (e != null){
                        showToast(e);
                        return;
                    }
                    if(root.has("topic")){
                        mTopic = Topic.getTopicData(root.getJSONObject("topic"));
                        updateTopic();
                    }
                    
                    Floor goodFloor = null;
                    if(root.has("goodFloor")){
                        goodFloor = Floor.getFloorData(root.getJSONObject("goodFloor"));
                        // A good floor with id 0 is treated as absent.
                        if(0 == goodFloor.id){
                            goodFloor = null;
                        }
                    }
                    
                    JSONArray array = root.optJSONArray("floorList");
                    for (int i = 0; i < array.length(); i++) {
                        Floor floor = Floor.getFloorData(array.getJSONObject(i));
                        list.getFloorslist().add(floor);
                    }
                    // Inserted after the loop so the good floor comes before the page's other
                    // floors.
                    if(null != goodFloor){
                        list.getFloorslist().add(0, goodFloor);
                    }
                    LogUtils.d("list.getFloorslist().size():" + list.getFloorslist().size());
                    updateCommentAllFloor(list, pRefresh);
                    mNext = root.optInt("next");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                resetRefresh();
            }
        });
    }
    
    /**
     * 获取回答列表
     * 
     * @param type
     */
    private void getFloorList(final int type, final boolean pRefresh) {
        // type 0为全部,2 为最新,4 为最热
        final Message msg = Message.obtain();
        // arg1 tells the handler whether this was a refresh (1) or a page append (0).
        msg.arg1 = pRefresh ? 1 : 0;
        int maxid = 0;
        int start = 0;
        // All and newest page by the id of their last loaded floor and send start 0; hot pages by
        // its counter and sends maxid 0. A refresh resets the cursor first, e.g. a pull on the hot
        // list sends start 0 even if three pages were loaded.
        if(type == 0){
            if(mCommentAllLoading){
                return;
            }
            mCommentAllLoading = true;
            mCommentAllMaxId = pRefresh ? 0 : mCommentAllMaxId;
            maxid = mCommentAllMaxId;
            start = 0;
            msg.what = GET_ALL_COMMENT_FAIL;
        }
        else if(type == NEWEST){
            if(mCommentNewLoading){
                return;
            }
            mCommentNewLoading = true;
            mCommentNewMaxId = pRefresh ? 0 : mCommentNewMaxId;
            maxid = mCommentNewMaxId;
            start = 0;
            msg.what = GET_NEW_COMMENT_FAIL;
        }
        else{
            if(mbCommentHotLoading){
                return;
            }
            mbCommentHotLoading = true;
            mCommentHotStart = pRefresh ? 0 : mCommentHotStart;
            start = mCommentHotStart;
            maxid = 0;
            msg.what = GET_HOST_COMMENT_FAIL;            
        }  
        
        final int pMaxid = maxid;
        final int pStart = start;
        // The request is synchronous, so it runs on a new thread; the results reach the UI only
        // through mHandler.
        new Thread(new Runnable() {

            @Override
            public void run() {
        try {
            ResponseStream rs = ApiClient.getTopicDetailListSync2(
                    AskTopicDetailActivity.this, pMaxid, mTopicId, type, pStart);
            LogUtils.d("get floor:" + rs.readString());
            // A status other than 200 skips parsing and falls through to sending the preset
            // failure message.
            if(rs.getStatusCode() == 200){
                JSONObject root = new JSONObject(rs.readString());
                String e = ApiClient.dealwithError2(root);
                if (e != null) {
                    msg.obj = e;
                } else {
                    // Everything after the error check lives under the "result" object.
                    root = root.optJSONObject("result");
                    FloorsList list = new FloorsList();

                    // The topic field is replaced on the worker thread, but the header is redrawn
                    // only when UPDATE_TOPIC is handled on the UI thread.
                    if(root.has("topic")){
                        mTopic = Topic.getTopicData2(root.getJSONObject("topic"));
                        mHandler.sendEmptyMessage(UPDATE_TOPIC);
                    }
                    
                    JSONArray array = root.optJSONArray("comments");
                    for (int i = 0; i < array.length(); i++) {
                        Floor floor = Floor.getFloorData2(array
                                .getJSONObject(i));
                        list.getFloorslist().add(floor);
                    }

                    
                    LogUtils.d("list.getFloorslist().size():"
                            + list.getFloorslist().size());
                    int next = root.optInt("next");

                    // Records the paging flag and marks the list as loaded, which stops later tab
                    // switches from refetching it.
                    if(type == 0){
                        mCommentAllNext = next;
                        mbCommentAllLoaded = true;
                        msg.what = GET_ALL_COMMENT_SUCCESS;
                    }
                    else if(type == NEWEST){
                        mCommentNewNext = next;
                        mbCommentNewLoaded = true;
                        msg.what = GET_NEW_COMMENT_SUCCESS;
                    }
                    else{
                        mCommentHotNext = next;
                        mbCommentHotLoaded = true;
                        msg.what = GET_HOST_COMMENT_SUCCESS;
                    }
                    LogUtils.d("succ list size:" + list.getFloorslist().size() + " type:" + type);
                    msg.obj = list;
                    // The success message is queued first, then the finally block posts the flag
                    // reset, so the handler merges the new rows before the loading flag clears.
                    mHandler.sendMessage(msg);
                    return;
                }
            }
        } catch (Exception e) {
            // Any parse or network exception sends the failure message with this network text as
            // its toast.
            msg.obj = "网络异常，请检查网络重试哦～";
            e.printStackTrace();
        }
        finally{
            // The loading flag is cleared on the handler's thread, the same thread that reads it
            // in getFloorList.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if(type == 0){
                        mCommentAllLoading = false;
                    }
                    else if(type == NEWEST){
                        mCommentNewLoading = false;
                    }
                    else{
                        mbCommentHotLoading = false;
                    }
                }
            });
            LogUtils.d("finally");
        }
        LogUtils.d("send err");
        // Reached after a server error, a non-200 status or an exception; msg.what still holds the
        // FAIL code chosen before the request.
        mHandler.sendMessage(msg);
         }
        }).start();
    }
    
    /**
     * Created as a field while the activity is constructed on the main thread, so handleMessage
     * runs there and may touch views.
     */
    Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Refresh results end the pull-to-refresh animation; append results hide the footer
            // spinner instead.
            boolean fresh = msg.arg1 == 0 ? false : true;
            LogUtils.d("get msg:" + msg.what);
            switch (msg.what) {
                // Failure: ends the loading indication, toasts the message in msg.obj, and shows
                // the error in the empty view when the list has no rows.
                case GET_ALL_COMMENT_FAIL:
                    hideTopicAllLoadingView();
                    if(fresh){
                        ptCommentAll.onRefreshComplete();
                    }
                    else{
                        disCommentAllFoot();
                    }
                    showToast((String)msg.obj);
                    if(mCommentAllFloorsList.getFloorslist().size() <= 0){
                        setTopicAllEmptyView((String)msg.obj);
                    }
                    break;
                case GET_NEW_COMMENT_FAIL:
                    hideTopicNewLoadingView();
                    if(fresh){
                        ptCommentNew.onRefreshComplete();
                    }
                    else{
                        disCommentNewFoot();
                    }
                    showToast((String)msg.obj);
                    if(mCommentNewFloorsList.getFloorslist().size() <= 0){
                        setTopicNewEmptyView((String)msg.obj);
                    }
                    break;
                case GET_HOST_COMMENT_FAIL:
                    hideTopicHotLoadingView();
                    if(fresh){
                        ptCommentHot.onRefreshComplete();
                    }
                    else{
                        disCommentHotFoot();
                    }
                    showToast((String)msg.obj);
                    if(mCommentHotFloorsList.getFloorslist().size() <= 0){
                        setTopicHotEmptyView((String)msg.obj);
                    }
                    break;
                // Success: the same loading cleanup, then the page is merged, replacing the list
                // on refresh.
                case GET_ALL_COMMENT_SUCCESS:
                    hideTopicAllLoadingView();
                    // 刷新
                    if(fresh){
                        ptCommentAll.onRefreshComplete();
                    }
                    else{
                        disCommentAllFoot();
                    }
                    updateCommentAllFloor((FloorsList)msg.obj, fresh ? true : false);  
                    break;
                    
                case GET_NEW_COMMENT_SUCCESS:
                    hideTopicNewLoadingView();
                    // 刷新
                    if(fresh){
                        ptCommentNew.onRefreshComplete();
                    }
                    else{
                        disCommentNewFoot();
                    }
                    updateCommentNewFloor((FloorsList)msg.obj, fresh ? true : false); 
                    break;
                    
                case GET_HOST_COMMENT_SUCCESS:
                    hideTopicHotLoadingView();
                    // 刷新
                    if(fresh){
                        ptCommentHot.onRefreshComplete();
                    }
                    else{
                        disCommentHotFoot();
                    }
                    updateCommentHotFloor((FloorsList)msg.obj, fresh ? true : false);
                    break;
                    
                // Posted by the worker after it replaced mTopic.
                case UPDATE_TOPIC:
                    updateTopic();
                    break;
                    
                case CREATE_COMMENT_FAIL:
                    showToast("发布失败");
                    break;
                    
                // A sent comment clears the reply target and the input, drops the chosen photos
                // and removes every child of showPicLayout except the last, which is the upload
                // button, then shows that button again and hides the keyboard.
                case CREATE_COMMENT_SUCCESS:
                    showToast("发布成功");
                    mCommentId = 0;
                    mEditTextContent.setText("");
                    mEditTextContent.setHint("");
                    photoPathList.clear();
                    showPicLayout.removeViews(0, showPicLayout.getChildCount() - 1);
                    upfilePhotoButton.setVisibility(View.VISIBLE);
                    inputMethodManager.hideSoftInputFromWindow(mEditTextContent.getWindowToken(), 0);
                    break;

                default:
                    break;
            }
        }   
    };
    
    /**
     * Set by the worker on the first successful load of this list; onCheckedChanged checks it
     * before fetching.
     */
    boolean mbCommentAllLoaded = false;
    /**
     * A refresh clears the rows and restores the head row before appending. The cursor becomes the
     * id of the last row, e.g. after appending floors 90, 85 and 80 the next page is requested
     * with max id 80; with only the head row present, the head row's id is used.
     */
    private void updateCommentAllFloor(FloorsList pFloors, boolean pRefresh){
        if(pRefresh){
            mCommentAllFloorsList.getFloorslist().clear();
            addTopicAllHead();
        }
        mCommentAllFloorsList.getFloorslist().addAll(pFloors.getFloorslist());
        int size = mCommentAllFloorsList.getFloorslist().size();
        if(size > 0){
            mCommentAllMaxId = mCommentAllFloorsList.getFloorslist().get(size - 1).id;
        }
        LogUtils.d("floor size:" + mCommentAllFloorsList.getFloorslist().size());
        mCommentAllFloorAdapter.notifyDataSetChanged();
    }
    
    boolean mbCommentNewLoaded = false;
    /**
     * Same merge as updateCommentAllFloor, for the newest list and its cursor.
     */
    private void updateCommentNewFloor(FloorsList pFloors, boolean pRefresh){
        if(pRefresh){
            mCommentNewFloorsList.getFloorslist().clear();
            addTopicNewHead();
        }
        mCommentNewFloorsList.getFloorslist().addAll(pFloors.getFloorslist());
        int size = mCommentNewFloorsList.getFloorslist().size();
        if(size > 0){
            mCommentNewMaxId = mCommentNewFloorsList.getFloorslist().get(size - 1).id;
        }
        LogUtils.d("floor size:" + mCommentNewFloorsList.getFloorslist().size());
        mCommentNewFloorAdapter.notifyDataSetChanged();
    }
    
    boolean mbCommentHotLoaded = false;
    /**
     * Hot pages by count: a refresh sets mCommentHotStart to 0, the first success raises it to 1,
     * the next page is requested with start 1 and raises it to 2.
     */
    private void updateCommentHotFloor(FloorsList pFloors, boolean pRefresh){
        if(pRefresh){
            mCommentHotFloorsList.getFloorslist().clear();
            addTopicHotHead();
        }
        mCommentHotFloorsList.getFloorslist().addAll(pFloors.getFloorslist());
        mCommentHotStart ++;
        LogUtils.d("floor size:" + mCommentHotFloorsList.getFloorslist().size());
        mCommentHotFloorAdapter.notifyDataSetChanged();
    }
    
    /**
     * Writes mTopic into row 0 of the currently selected tab's list only, so the other lists keep
     * the topic they had, then redraws the whole header. It reads mTopic's fields directly, so it
     * needs a non-null topic.
     */
    private void updateTopic(){
        if(mViewType == ALL){
            if(mCommentAllFloorsList.getFloorslist().size() > 0){
                mCommentAllFloorsList.getFloorslist().get(0).topic = mTopic;
                mCommentAllFloorAdapter.notifyDataSetChanged();
            }
        }
        else if(mViewType == NEWEST){
            if(mCommentNewFloorsList.getFloorslist().size() > 0){
                mCommentNewFloorsList.getFloorslist().get(0).topic = mTopic;
                mCommentNewFloorAdapter.notifyDataSetChanged();
            }
        }
        else{
            if(mCommentHotFloorsList.getFloorslist().size() > 0){
                mCommentHotFloorsList.getFloorslist().get(0).topic = mTopic;
                mCommentHotFloorAdapter.notifyDataSetChanged();
            }
        }  
        LogUtils.d("update topic");
        
        // The circle name comes from MainActivity's lookup by the topic's circle id, and tapping
        // the circle row opens that circle's detail screen.
        final Circle circle = MainActivity.getCircleInfo(mTopic.cid);
        tvCircleName.setText(circle.name);
        mHeadView.findViewById(R.id.vgCircle).setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View arg0) {
                CircleDetailNewActivity.launch(AskTopicDetailActivity.this, circle.id);
            }
        });
        
        ImageLoader.getInstance().displayImage(mTopic.face, mHead, soltelorApplication.userDefaultOptions);
        mName.setText(mTopic.nickname);
        mTime.setText(DateFormatUtil.getTime4TrendsList(mTopic.ctime));
        mTitle.setText(mTopic.title);
        mPraise.setText(mTopic.praise + "");
        mComment.setText(mTopic.floor + "");
        mHeight.setText(mTopic.height + "cm");
        mAge.setText(mTopic.age + "岁");
        mWeight.setText(mTopic.weight  + "Kg");
        mBottomCommentText.setText(mTopic.floor + "");
        tvViewCount.setText(mTopic.viewCount + "");
        // HandleTrendsContent installs LinkMovementMethod; the next line replaces it with the
        // TextView's own LocalLinkMovementMethod, so the order of the two calls matters.
        HandleTrendsContent(this,mContent, mTopic.content);
        mContent.setMovementMethod(TextViewFixTouchConsume.LocalLinkMovementMethod.getInstance());
        // Fills at most four slots: the loop stops at the icon count or after index 3. Thumbnails
        // load from icons, while a tap opens the pager over the full-size imgs at the same index.
        for(int i=0; i<mTopic.icons.size() && i<=3; i++){
            imgs.get(i).setVisibility(View.VISIBLE);
            final int index = i;
            imgs.get(i).setOnClickListener(new OnClickListener() {
                
                @Override
                public void onClick(View arg0) {
                    ArrayList<ImageModel> images = new ArrayList<ImageModel>();
                    for(int i=0; i<mTopic.imgs.size(); i++){
                        ImageModel m = new ImageModel();
                        m.img = mTopic.imgs.get(i);
                        images.add(m);
                    }
                    ImagePagerActivity.launch(AskTopicDetailActivity.this, mTopic.imgs.toArray(new String[0]), index);
                }
            });
            imgs.get(i).setVisibility(View.VISIBLE);
            ImageLoader.getInstance().displayImage(mTopic.icons.get(i),
                    imgs.get(i));
        }
        // 0为没收藏
        if(mTopic.favorite == 0){
            mCollect.setImageResource(R.drawable.ic_collect_nor);
        }
        // 已收藏
        else{
            mCollect.setImageResource(R.drawable.ic_collect_chk);
        }
        
        // Essence topics get an icon left of the title; setCompoundDrawables draws with the
        // drawable's bounds, which is why they are set first.
        if(mTopic.essence == 0){
            mTitle.setCompoundDrawables(null, null, null, null);
        }
        else{
            Drawable left = getResources().getDrawable(R.drawable.ic_top_essence);
            left.setBounds(0, 0, left.getMinimumWidth(), left.getMinimumHeight());
            mTitle.setCompoundDrawables(left, null, null, null);
        }
        updatePraise();       
     
    }
    

    /**
     * Turns each <at uid="digits">name</at> tag into a clickable name. Pass one strips the tags
     * and records uid, name and the name's position in the stripped text; removed counts the
     * characters stripped so far to convert positions. Example: "hi <at uid="7">Bo</at>!" matches
     * at 3 with a 19-character tag, so position 3 is stored, removed becomes 17 and the text
     * becomes "hi Bo!". Pass two appends "hi ", the span "Bo" and "!".
     */
    public static void HandleTrendsContent(final Context context, TextViewFixTouchConsume tv,
            String content) {
        String result = content;
        String reg = "<at\\s+uid=\"(\\d+)\"\\s?>([^<>]*?)</at>";
        Pattern pattern = Pattern.compile(reg);
        Matcher matcher = pattern.matcher(result);
        final LinkedList<String> idList = new LinkedList<String>();
        final LinkedList<String> atList = new LinkedList<String>();
        LinkedList<Integer> posList = new LinkedList<Integer>();
        int removed = 0;
        while (matcher.find()) {
            result = result.replace(matcher.group(0), matcher.group(2));
            idList.add(matcher.group(1));
            atList.add(matcher.group(2));
            posList.add(matcher.start() - removed);
            removed += matcher.group(0).length() - matcher.group(2).length();
        }
       
        
        // A link movement method is needed for ClickableSpans to receive taps.
        tv.setMovementMethod(LinkMovementMethod.getInstance());
        
        String text = result;
        tv.setText("");

        int index = 0;
        for (int i = 0; i < atList.size(); i++) {
            final int len = atList.get(i).length();
            final String id = idList.get(i);
            final String nickname = atList.get(i);
            // Acts only for a logged-in user: broadcasts that the comment input should hide and a
            // pending delete should cancel, then opens the mentioned user's home page with the
            // parsed uid.
            ClickableSpan clickSpan = new ClickableSpan() {

                @Override
                public void onClick(View widget) {

                    if (soltelorApplication.getInstance().isLogin()) {
                        Intent intent = new Intent("com.soltelor.app.aishou_ACTION_GROUP_TRENDS_HIDE_COMMENT_INPUT");
                        context.sendBroadcast(intent);
                        Intent intent1 = new Intent("com.soltelor.app.aishou_ACTION_GROUP_TRENDS_CANCEL_DELETE_COMMENT");
                        context.sendBroadcast(intent1);
                        UserHomePageActivity.lauchSelf(context, Integer.parseInt(id),  nickname);
                    }
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    // Fixed opaque color for mention names, without underline.
                    ds.setColor(Color.argb(255, 255, 135, 160));
                    ds.setUnderlineText(false);

                }
            };
            SpannableString spanText = new SpannableString(atList.get(i));
            // The span covers the whole name, from 0 to its length.
            spanText.setSpan(clickSpan, 0, len, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            int sub = posList.get(i);
            tv.append(text.subSequence(index, sub));
            tv.append(spanText);
            // The next plain segment starts right after this name in the stripped text.
            index = sub + len;
        }
        tv.append(text.subSequence(index, text.length()));
        // Smileys are converted last, over the text that already holds the spans, at the view's
        // text size.
        tv.setText(StringUtil.getCharSequenceWithSmileyFromText(
                tv.getText(), context, tv.getTextSize()));

    }
    
        
    /**
     * Comment being answered in the lower bar; showComment sets it, a successful send resets it to
     * 0, and sendMessage passes it as is.
     */
    private int mCommentId = 0;
    /**
     * Rejects empty text; otherwise posts the text, topic id, reply target and photo paths on a
     * new thread. The message starts as CREATE_COMMENT_FAIL and becomes SUCCESS only when the
     * reply is 200 and carries no error.
     */
    private void sendMessage() {
        final String content = mEditTextContent.getEditableText().toString();
        if (TextUtils.isEmpty(content)) {
            showToast("内容不能为空");
        } else {
            final Message msg = Message.obtain();
            msg.what = CREATE_COMMENT_FAIL;
            new Thread(new Runnable() {

                @Override
                public void run() {
            try {
                ResponseStream rs = ApiClient.createCommentSync(AskTopicDetailActivity.this, mTopicId, mCommentId, content, photoPathList);
                LogUtils.d("get topic2:" + rs.readString());
                if(rs.getStatusCode() == 200){
                    JSONObject root = new JSONObject(rs.readString());
                    String e = ApiClient.dealwithError2(root);
                    if (e != null) {
                        msg.obj = e;
                    } else {
                        msg.what = CREATE_COMMENT_SUCCESS;
                        mHandler.sendMessage(msg);
                        return;
                    }
                }
            } catch (Exception e) {
                msg.obj = "网络异常，请检查网络重试哦～";
                e.printStackTrace();
            }
            finally{
                LogUtils.d("finally");
            }
            LogUtils.d("send err");
            mHandler.sendMessage(msg);
    }
    }).start();
        }    
    }
    
    /**
     * Hides the keyboard and the face panel so the photo strip takes their place.
     */
    private void showPhotoContainers() {
        inputMethodManager.hideSoftInputFromWindow(mEditTextContent.getWindowToken(), 0);
        facechooseLayout.setVisibility(View.GONE);
        showPicLayout.setVisibility(View.VISIBLE);
    }
    
    /**
     * Back first closes the face panel when FaceRelativeLayout reports it hid it, then the photo
     * strip if shown; only then does the normal back behavior run.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK
                && ((FaceRelativeLayout) findViewById(R.id.FaceRelativeLayout))
                        .hideFaceView()) {
            return true;
        }
        if (keyCode == KeyEvent.KEYCODE_BACK && showPicLayout.getVisibility() != View.GONE) {
            showPicLayout.setVisibility(View.GONE);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
    
    /**
     * Each thumbnail is screenWidth/4 square and is inserted before the last child, keeping the
     * upload button at the end. The button is hidden when the layout already holds four children,
     * i.e. the button plus three thumbnails, so this fourth photo fills the row.
     */
    private void addPic(String path){
        Bitmap bitmap = compressImageFromFile(path);
        ImageView imView = new ImageView(this);
        imView.setScaleType(ScaleType.CENTER);
        imView.setPadding(5, 5, 5, 5);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                screenWidth / 4, screenWidth / 4);
        imView.setLayoutParams(params);
        imView.setImageBitmap(bitmap);
        if (showPicLayout.getChildCount() == 4) {
            upfilePhotoButton.setVisibility(View.INVISIBLE);
        }
        showPicLayout.addView(imView, showPicLayout.getChildCount() - 1);
        photoPathList.add(path);
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == CAMERA_RESULT) {
            if (mPhotoFile.length() != 0) {
                addPic(mPhotoPath);
            }
        } else if (requestCode == ALBUM_RESULT) {
            if (data != null) {
                //得到图片的全路径
                ContentResolver resolver = getContentResolver();
                Uri uriginalUri = data.getData(); 
                String path = SystemUtils.getImageRealPathFromURI(uriginalUri, resolver);
                addPic(path);
            }
        }
    }
    
    /**
     * Name made of the literal IMG, an underscore, the current date and time digits and ".jpg", so
     * names are unique per second.
     */
    private String getPhotoFileName() {
        Date date = new Date(System.currentTimeMillis());
        SimpleDateFormat dateFormat = new SimpleDateFormat("'IMG'_yyyyMMdd_HHmmss");
        return dateFormat.format(date) + ".jpg";
    }
    
    /**
     * Decodes a thumbnail-sized, upright bitmap. A bounds-only pass reads the width, the sample
     * size is width divided by the thumbnail width, and EXIF rotation is applied at the end.
     * Example: a 4000 px wide photo on a 1080 px screen gives 4000 / 270 = 14 by integer division;
     * a photo narrower than 270 px gives 0, which the decoder treats as no downscaling.
     */
    private Bitmap compressImageFromFile(String srcPath) {
        int degree = readPictureDegree(srcPath);
        Matrix matrix = new Matrix();
        matrix.postRotate(degree);

        BitmapFactory.Options newOpts = new BitmapFactory.Options();
        newOpts.inJustDecodeBounds = true;// 只读边,不读内容
        BitmapFactory.decodeFile(srcPath, newOpts);

        newOpts.inJustDecodeBounds = false;
        int outWidth = newOpts.outWidth;
        int outHeight = newOpts.outHeight;

        int be = newOpts.outWidth / (screenWidth / 4);
        newOpts.inSampleSize = be;
        newOpts.inPreferredConfig = Bitmap.Config.ARGB_8888;
        newOpts.inPurgeable = true;// 同时设置才会有效
        newOpts.inInputShareable = true;// 当系统内存不够时候图片自动被回收
        Bitmap bmp = BitmapFactory.decodeFile(srcPath, newOpts);
        // Rotation is applied only when decoding succeeded and the EXIF orientation was not
        // normal.
        if (bmp != null && degree != 0) {
            bmp = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrix, true);
        }

        return bmp;
    }
    
    /**
     * Maps the EXIF rotate-90, 180 and 270 tags to degrees; any other orientation, a missing tag
     * or an unreadable file gives 0.
     */
    public static int readPictureDegree(String path) {
        int degree = 0;
        try {
            ExifInterface exifInterface = new ExifInterface(path);
            int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION,ExifInterface.ORIENTATION_NORMAL);//获取图片的旋转角度
            switch (orientation) {
            case ExifInterface.ORIENTATION_ROTATE_90: degree = 90; break;
            case ExifInterface.ORIENTATION_ROTATE_180: degree = 180; break; 
            case ExifInterface.ORIENTATION_ROTATE_270: degree = 270; break; 
            } 
        } catch (IOException e) { 
         e.printStackTrace();
        }
        return degree;
    }
    
    /**
     * Builds a timestamped path, creates the empty file so onActivityResult can test its length,
     * and passes its Uri as EXTRA_OUTPUT so the camera writes the full image there. If creating
     * the file fails, a toast is shown but the camera is still launched.
     */
    private void cameraMethod() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        mPhotoPath = "mnt/sdcard/DCIM/Camera/" +getPhotoFileName();
        mPhotoFile = new File(mPhotoPath);
        if (!mPhotoFile.exists()){
            try {
                mPhotoFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
                Toast.makeText(this, "拍照失败", Toast.LENGTH_SHORT).show();
            }
        }
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mPhotoFile));
        startActivityForResult(intent, CAMERA_RESULT);
    }
    
    /**
     * Opens the gallery picker; an exception from starting it, such as no app handling the pick,
     * is logged and swallowed.
     */
    private void albumMethod(){
        Intent getImage = new Intent(Intent.ACTION_PICK, 
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        try{  
            startActivityForResult(getImage, ALBUM_RESULT);
        }catch(Exception e){  
            e.printStackTrace();  
        }
    }
    
    
    /**
     * Central click dispatcher for every view wired with setOnClickListener(this), including the
     * popup menu entries and the empty-view retry group.
     */
    @Override
    public void onClick(View arg0) {
        switch (arg0.getId()) {
        case R.id.iv_back:
            finish();
            break;
        case R.id.titleRuleLayout:
            updateRuleLayout();
            break;
        case R.id.titleText:
            updateRuleLayout();
            break;
        case R.id.ivMenuMore:
            mPopupWindow.showAsDropDown(ivMenuMore);
            break;
            
        case R.id.btn_camera:
            showPhotoContainers();
            break;
            
        // Sending from the lower bar requires the user to have a nickname.
        case R.id.btn_send:
            if(MainActivity.checkUserHasNickname(this)){
                sendMessage();
            }
            break;
            
        // Lets the user choose camera or album; either path ends in onActivityResult and addPic.
        case R.id.bt_upfile_pic:
            DialogSelectPic d = new DialogSelectPic(AskTopicDetailActivity.this);
            d.setInterface(new SelectPicInterface() {
                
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
            
        // The chosen names come back through the SEND_AT_SELECTED broadcast handled by the
        // receiver.
        case R.id.iv_group_trends_at:
            AtSelectActivity.lauchSelf(AskTopicDetailActivity.this, 0);
            break;

        // The keyboard is hidden first. Closing the grid restores the smiley icon and reopens the
        // keyboard; opening it swaps the icon to the keyboard image.
        case R.id.iv_group_trends_smiley:
            
            hideSoftKeyBoard();
            if (isSmileyShow) {
                isSmileyShow = false;
                ivSmiley.setBackgroundResource(R.drawable.group_comment_input_smiley);
                gvSmiley.setVisibility(View.GONE);
                showSoftKeyBoard();
            } else {
                gvSmiley.setVisibility(View.VISIBLE);
                ivSmiley.setBackgroundResource(R.drawable.group_comment_input_keybord);
                isSmileyShow = true;
            }
            break;

        // Floor replies need a login; without a topic nothing is sent.
        case R.id.ll_group_trends_send_comment:
            if (!soltelorApplication.getInstance().isLogin()) {
                ActivityLoginSelect.Launch(AskTopicDetailActivity.this);
            } else if(null != mTopic){
                comment();
            }
            break;
            
        case R.id.tvShare:
            mPopupWindow.dismiss();
            DialogShare shareDialog = new DialogShare(this, mTopic);
            shareDialog.show();
            break;
            
        case R.id.collect:
        case R.id.tvCollect:
            // 收藏
            if (!soltelorApplication.getInstance().isLogin()) {
                ActivityLoginSelect.Launch(AskTopicDetailActivity.this);
            } else if(null != mTopic){
                collect();
            }
            break;
            
        // Praise needs a login; the request uses mTopicId, so it does not wait for a topic object.
        case R.id.bottomPraiseLayout:
        case R.id.praise:
            // 赞
            if (!soltelorApplication.getInstance().isLogin()) {
                ActivityLoginSelect.Launch(AskTopicDetailActivity.this);
            } else {
              praiseUser();
            }
            break;
        // The topic's author may always add a floor; other users only when the topic's insert
        // field is 0, otherwise a toast says inserting floors is not allowed.
        case R.id.bottomCommentLayout:
        case R.id.commentNum:
            // 评论
            if (!soltelorApplication.getInstance().isLogin()) {
                ActivityLoginSelect.Launch(AskTopicDetailActivity.this);
            } else if(null != mTopic){
                int id = soltelorApplication.getInstance().getUid();
                if(mTopic.user.uid != id){
                    if(0 == mTopic.insert){
                        PublishTopicActivity.launchToComment(this, mTopic.id);
                    }
                    else{
                        showToast("该主题用户设置不允许插楼");
                    }
                    
                }
                else{
                    PublishTopicActivity.launchToComment(this, mTopic.id);
                }
            }
            break;
            
        // Retry from the error view: shows the spinner of the current tab and fetches as a page
        // append, not a refresh.
        case R.id.vgEmpty:
            if(0 == mViewType){
                setTopicAllLoadingView();
            }
            else if(mViewType == NEWEST){
                setTopicNewLoadingView();
            }
            else{
                setTopicHotLoadingView();
            }
            getFloorList(mViewType, false);
            break;
            
        case R.id.attention:
            if (!soltelorApplication.getInstance().isLogin()) {
                ActivityLoginSelect.Launch(AskTopicDetailActivity.this);
            } else {
                attentionUser(mTopic.user.uid);
            }
            break;
            
        case R.id.head:
            UserHomePageActivity.lauchSelf(AskTopicDetailActivity.this, mTopic.uid, mTopic.nickname);
            break;
            
        // Answering the main post requires a nickname and opens the answer screen with the topic
        // id and title.
        case R.id.btAnswer:
            // 点击回复主楼
            if(MainActivity.checkUserHasNickname(AskTopicDetailActivity.this)){
                CreateTopicActivity.launchToAsk(this, mTopicId, mTopic.title);
            }
            break;

        default:
            break;
        }

    }

    /**
     * Writes the launcher icon as a quality-100 JPEG into the share cache once and stores its path
     * in TEST_IMAGE; any Throwable clears TEST_IMAGE to null.
     */
    private void initImagePath() {
        try {
            String cachePath = cn.sharesdk.framework.utils.R.getCachePath(this, null);
            TEST_IMAGE = cachePath + FILE_NAME;
            File file = new File(TEST_IMAGE);
            if(!file.exists()){
                file.createNewFile();
                Bitmap pic = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher);
                FileOutputStream fos = new FileOutputStream(file);
                pic.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                fos.flush();
                fos.close();
            }
        } catch(Throwable t) {
            t.printStackTrace();
            TEST_IMAGE = null;
        }
    }
    
    /**
     * Builds a one-key share with fixed title, links and site from resources, plus the topic text
     * and its first image URL when a topic is present, and opens the share UI rather than sharing
     * silently.
     */
    private void showShare() {
        ShareSDK.initSDK(this);
        OnekeyShare oks = new OnekeyShare();
        
        // 分享时Notification的图标和文字
        oks.setNotification(R.drawable.ic_launcher, getResources().getString(R.string.app_name));
        // 标题
        oks.setTitle("分享自爱瘦App");
        // 标题的网络链接
        oks.setTitleUrl(getResources().getString(R.string.app_url));
        // 分享文本和图片
        if(mTopic != null){
            oks.setText(mTopic.content);
            if(mTopic.imgs.size() > 0)
                oks.setImageUrl(mTopic.imgs.get(0));
        }
        oks.setUrl(getResources().getString(R.string.app_url));
        // 图片的本地路径
        oks.setFilePath(TEST_IMAGE);
        // 对这条分享的评论
        oks.setComment("分享自爱瘦App");
        // 分享此内容的网站名称
        oks.setSite(getResources().getString(R.string.app_name));
        // 分享此内容的网站地址
        oks.setSiteUrl(getResources().getString(R.string.app_url));
        // 是否直接分享（true则直接分享）
        oks.setSilent(false);
        // 启动分享
        oks.show(this); 
    }
    
    /**
     * Copies the reply target from mCommentModel into a Comment and sends it asynchronously.
     * setInputContainerNone(true) runs right away, before any reply, so the field is cleared at
     * once; the failure callback writes the text back.
     */
    private void comment() {
        final String content = etCommentContent.getEditableText().toString();
        if (TextUtils.isEmpty(content)) {
            showToast("内容不能为空");
        } else {
              Comment comment = new Comment();
              comment.content = content;
              comment.fid = mCommentModel.fid;
              comment.fuid = mCommentModel.fuid;
              comment.id = mCommentModel.rid;
              comment.ruid = mCommentModel.ruid;
              ApiClient.replyFloor(this, comment, new RequestCallBack<String>() {

                @Override
                public void onFailure(HttpException arg0, String arg1) {
                    LogUtils.d("error:" + arg1);
                    showToast(arg1);
                    etCommentContent.setText(content);
                }

                @Override
                public void onSuccess(ResponseInfo<String> arg0) {
                    LogUtils.d("replyFloor:" + arg0.result);
                    try {
                        JSONObject root = new JSONObject(arg0.result);
                        String e = ApiClient.dealwithError(root);
                        if (e != null){
                            showToast(e);
                        }
                        else{
                            Comment comment = Comment.getData(root.getJSONObject("fr"));
                            int score = root.optInt("score");
                            // The toast mentions points only when the reply grants a positive
                            // score.
                            if(score > 0){
                                showToast("评论成功，增加" + score + "积分");
                            }
                            else{
                                  showToast("评论成功");
                            }
                            updateComment(comment);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
              setInputContainerNone(true);
        }    
    }
    
    /**
     * Adds the new comment to the first all-answers floor whose id matches the comment's fid and
     * bumps its comment count; the other two lists are not updated.
     */
    private void updateComment(Comment pComment){
        for(int i=0; i<mCommentAllFloorsList.getFloorslist().size(); i++){
            Floor floor = mCommentAllFloorsList.getFloorslist().get(i);
            if(floor.id == pComment.fid){
                floor.fnum ++;
                floor.comments.add(pComment);
                break;
            }
        }
        mCommentAllFloorAdapter.notifyDataSetChanged();
    }
    
    /**
     * A newly posted floor raises the topic's floor count and redraws the header, is appended at
     * the end of the all-answers list, and goes at index 1 of the newest list, right after its
     * head row, when that list has any rows; the hot list is left alone.
     */
    private void addFloor(Floor pFloor) {
        mTopic.floor ++;
        updateTopic();
        mCommentAllFloorsList.getFloorslist().add(pFloor);
        mCommentAllFloorAdapter.notifyDataSetChanged();
        if(mCommentNewFloorsList.getFloorslist().size() > 0){
            mCommentNewFloorsList.getFloorslist().add(1, pFloor);
            mCommentNewFloorAdapter.notifyDataSetChanged();
        }
        
    }

    /**
     * Toggles the praise on the server. Only when code is positive are the count and state taken
     * from the reply and redrawn; the toast then depends on whether the topic is now praised and
     * whether points were granted.
     */
    private void praiseUser() {
        ApiClient.praiseTopic(this, mTopicId, new RequestCallBack<String>() {

            @Override
            public void onFailure(HttpException arg0, String arg1) {
              LogUtils.d("error:" + arg1);
            }

            @Override
            public void onSuccess(ResponseInfo<String> arg0) {
                LogUtils.d("praiseTopic:" + arg0.result);
                try {
                    JSONObject root = new JSONObject(arg0.result);
                    String e = ApiClient.dealwithError(root);
                    if (e != null){
                        showToast(e);
                    }
                    else{
                        Result res = Result.getData(root);
                        if(res.code > 0){
                            mTopic.praise = res.pcount;
                            mTopic.ispraise = res.ispraise;
                            updatePraise();
                            if(res.score > 0){
                                if(mTopic.ispraise > 0){
                                    showToast("成功赞，增加" + res.score + "积分");
                                }
                                else{
                                    showToast("取消赞");
                                }
                            }
                            else{
                                if(mTopic.ispraise > 0){
                                    showToast("成功赞");
                                }
                                else{
                                    showToast("取消赞");
                                }
                            }                          
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }
    
    /**
     * 更新赞UI
     */
    private void updatePraise(){
        // 赞
        Drawable left = getResources().getDrawable(R.drawable.sl_praise_big_chk);
        // Picks the checked or normal praise icons for both the bottom bar and the header from
        // mTopic.ispraise; bounds are set because setCompoundDrawables draws with them.
        left.setBounds(0, 0, left.getMinimumWidth(), left.getMinimumHeight());
        if(mTopic.ispraise == 0){
            left = getResources().getDrawable(R.drawable.sl_praise_big_nor);
            left.setBounds(0, 0, left.getMinimumWidth(), left.getMinimumHeight());
        }
        mBottomPraiseText.setCompoundDrawables(left, null, null, null);
        
        // 赞
        left = getResources().getDrawable(R.drawable.sl_praise_chk);
        left.setBounds(0, 0, left.getMinimumWidth(), left.getMinimumHeight());
        if(mTopic.ispraise == 0){
            left = getResources().getDrawable(R.drawable.sl_praise_nor);
            left.setBounds(0, 0, left.getMinimumWidth(), left.getMinimumHeight());
        }

        mPraise.setCompoundDrawables(left, null, null, null);
        mPraise.setText(mTopic.praise + "");
        mBottomPraiseText.setText(mTopic.praise + "");
    }
    
    
    /**
     * Toggles the favorite on the server; a positive favorite in the reply means the topic is now
     * collected, and only the star icon is updated.
     */
    private void collect() {
        LogUtils.d("mTopic.id:" + mTopic.id);
        ApiClient.favoriteTopic(this, mTopic.id, new RequestCallBack<String>() {

            @Override
            public void onFailure(HttpException arg0, String arg1) {
                if(arg1.equals(getResources().getString(R.string.net_error))){
                    showToast(arg1);
                }
                else{
                    showToast(getResources().getString(R.string.deal_error));
                }
            }

            @Override
            public void onSuccess(ResponseInfo<String> arg0) {
                LogUtils.d("favorite:" + arg0.result);
                try {
                    JSONObject root = new JSONObject(arg0.result);
                    String e = ApiClient.dealwithError(root);
                    if (e != null){
                        showToast(e);
                    }
                    else{
                        Result res = Result.getData(root);
                        if(res.favorite > 0){
                            showToast("已收藏");
                            mCollect.setImageResource(R.drawable.ic_collect_chk);
                        }
                        else{
                            showToast("取消收藏");
                            mCollect.setImageResource(R.drawable.ic_collect_nor);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }
    
    /**
     * Toggles following the given user; on a positive code the toast depends on the new attention
     * state and the score, then the new state is stored on the topic's user and the header is
     * redrawn.
     */
    private void attentionUser(final int uid) {
        ApiClient.attentionUser(this, uid, new RequestCallBack<String>() {

            @Override
            public void onFailure(HttpException arg0, String arg1) {
                if(arg1.equals(getResources().getString(R.string.net_error))){
                    showToast(arg1);
                }
                else{
                    showToast(getResources().getString(R.string.deal_error));
                }
            }

            @Override
            public void onSuccess(ResponseInfo<String> arg0) {
                LogUtils.d("attention:" + arg0.result);
                try {
                    JSONObject root = new JSONObject(arg0.result);
                    String e = ApiClient.dealwithError(root);
                    if (e != null){
                        showToast(e);
                    }
                    else{
                        Result res = Result.getData(root);
                        if(res.code > 0){
                            if(res.score > 0){
                                if(res.attention > 0){
                                    showToast("成功关注，增加积分" + res.score);
                                }
                                else{
                                    showToast("取消关注");
                                }
                            }
                            else{
                                if(res.attention > 0){
                                    showToast("成功关注");
                                }
                                else{
                                    showToast("取消关注");
                                }
                            }
                            mTopic.user.attention = res.attention;
                            updateTopic();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }
    
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // The reported position is lowered by one before it indexes the all-answers data, and only
        // menu item 0 (delete) is handled.
        AdapterContextMenuInfo info =  (AdapterContextMenuInfo) item.getMenuInfo();   
        int pos = info.position;
        pos--;
        LogUtils.d("pos:" + pos);
        switch (item.getItemId()) {
        case 0:
            deleteFloor(mCommentAllFloorsList.getFloorslist().get(pos).id);
            break;

        default:
            break;
        }
        return super.onContextItemSelected(item);
    }
    
    /**
     * After the server confirms, removes the first all-answers row with this id, lowers the
     * topic's floor count and redraws the header; the newest and hot lists keep the row.
     */
    private void deleteFloor(final int fid) {
        ApiClient.deleteFloor(this, fid, new RequestCallBack<String>() {

            @Override
            public void onFailure(HttpException arg0, String arg1) {
                LogUtils.d("deleteFloor err:" + arg1);
                if(arg1.equals(getResources().getString(R.string.net_error))){
                    showToast(arg1);
                }
                else{
                    showToast(getResources().getString(R.string.load_error));
                }
            }

            @Override
            public void onSuccess(ResponseInfo<String> arg0) {
                LogUtils.d("deleteFloor:" + arg0.result);
                try {
                    JSONObject root = new JSONObject(arg0.result);
                    String e = ApiClient.dealwithError(root);
                    if (e == null){
                        for(int i=0; i<mCommentAllFloorsList.getFloorslist().size(); i++){
                            if(mCommentAllFloorsList.getFloorslist().get(i).id == fid){
                                mCommentAllFloorsList.getFloorslist().remove(i);
                                mCommentAllFloorAdapter.notifyDataSetChanged();
                                break;
                            }
                        }
                        mTopic.floor --;
                        updateTopic();
                        showToast("删除成功");
                    }
                    else{
                        showToast(e);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if(isChecked){
            switch (buttonView.getId()) {
                case R.id.rbCommentAll:
                    mViewType = ALL;
                    if(!mbCommentAllLoaded){
                        ptCommentAll.setRefreshing();
                        setTopicAllLoadingView();
                        getFloorList(mViewType, true);
                    }
                    ptCommentAll.setVisibility(View.VISIBLE);
                    ptCommentNew.setVisibility(View.GONE);
                    ptCommentHot.setVisibility(View.GONE);
                    break;
                    
                case R.id.rbCommentNew:
                    mViewType = NEWEST;
                    if(!mbCommentNewLoaded){
                        ptCommentNew.setRefreshing();
                        setTopicNewLoadingView();
                        getFloorList(mViewType, true);
                    }
                    ptCommentAll.setVisibility(View.GONE);
                    ptCommentNew.setVisibility(View.VISIBLE);
                    ptCommentHot.setVisibility(View.GONE);
                    break;
                
                case R.id.rbCommentHot:
                    mViewType = HOT;
                    if(!mbCommentHotLoaded){
                        ptCommentHot.setRefreshing();
                        setTopicHotLoadingView();
                        getFloorList(mViewType, true);
                    }
                    ptCommentAll.setVisibility(View.GONE);
                    ptCommentNew.setVisibility(View.GONE);
                    ptCommentHot.setVisibility(View.VISIBLE);
                    break;
                    
                default:
                    break;
            }
        }
                

    }
    
    
    /**
     * Registered in bindData and removed in onDestroy; handles the two floor-reply actions, the
     * @-selection result and the new-floor notification.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            LogUtils.d("ACTION");
            // Reply to a comment inside a floor: all four target ids are set, the reply bar
            // replaces the bottom bar, and the keyboard is requested 300 ms later so the newly
            // shown field is laid out and focused first.
            if ("floor_comment_comment".equals(intent.getAction())) {
                Comment comment = (Comment) intent.getExtras().get("data");
                LogUtils.d("fid:" + comment.fid);
                LogUtils.d("fuid:" + comment.fuid);
                LogUtils.d("rid:" + comment.id);
                LogUtils.d("ruid:" + comment.user.uid);
                
                mCommentModel.fid = comment.fid;
                mCommentModel.fuid = comment.fuid;
                mCommentModel.rid = comment.id;
                mCommentModel.ruid = comment.user.uid;
                llInputContainer.setVisibility(View.VISIBLE);
                mBottomLayout.setVisibility(View.GONE);
                etCommentContent.requestFocus();
                refreshUi.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showSoftKeyBoard();
                    }
                }, 300);
            }
            else  if ("floor_comment".equals(intent.getAction())) {
                // Reply to the floor itself: only fid and fuid are set, so rid and ruid keep
                // whatever the model held, which is the reset state after setInputContainerNone.
                Floor floor = (Floor) intent.getExtras().get("data");
                LogUtils.d("fid:" + floor.id);
                LogUtils.d("fuid:" + floor.uid);
                mCommentModel.fid = floor.id;
                mCommentModel.fuid = floor.uid;
                llInputContainer.setVisibility(View.VISIBLE);
                mBottomLayout.setVisibility(View.GONE);
                etCommentContent.requestFocus();
                refreshUi.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showSoftKeyBoard();
                    }
                }, 300);
            }  
            else if ("com.soltelor.app.aishou_ACTION_SEND_AT_SELECTED".equals(intent
                    .getAction())) {
                // The array extra takes priority over the single data extra, and empty names are
                // skipped; afterwards the smiley grid is closed if it was open.
                if(null != intent.getStringArrayExtra("dataList")){
                    String[] dataStr = intent.getStringArrayExtra("dataList");
                    for(int i=0; i<dataStr.length; i++){
                        if (!TextUtils.isEmpty(dataStr[i])) {
                            StringUtil.insertAtToEditText(dataStr[i], etCommentContent);
                        }
                    }
                }
                else{
                    if (!TextUtils.isEmpty(intent.getStringExtra("data"))) {
                        StringUtil.insertAtToEditText(intent.getStringExtra("data"), etCommentContent);
                    }
                }
                
                if (isSmileyShow) {
                    isSmileyShow = false;
                    ivSmiley.setImageResource(R.drawable.biaoqing_before);
                    gvSmiley.setVisibility(View.GONE);
                }
            }
            else  if ("com.soltelor.app.aishou_ACTION_SEND_FLOOR_SUCCESS".equals(intent.getAction())) {
                // A floor posted from another screen is added to the lists through addFloor.
                Floor floor = (Floor) intent.getExtras().get("floor_data");
                addFloor(floor);
            }  
        }

    };

    @Override
    public void showComment(int commentId, String nickname) {
        mCommentId = commentId;
        mEditTextContent.setHint("回复" + nickname + ":");
        inputMethodManager.showSoftInput(mEditTextContent, InputMethodManager.SHOW_FORCED);
    }
}
