/*
 * Shows one answer (a Floor) with its comments, and lets the user praise, share, reply and post
 * comments with photos, @mentions and smileys. onCreate reads the Floor extra, builds the header
 * and list, registers the broadcast receiver, draws the intent's copy of the answer and then
 * fetches the first page of comments. Network work for the comment list and for posting runs on
 * plain threads, which report back through Message objects to mHandler so that views are only
 * touched on the main thread. mTheFloor, mCommentArray, mCommentAllMaxId and mCommentAllNext are
 * shared between those threads and the UI code. Two separate inputs exist: etCommentContent is
 * used by the reply path (comment()), and mEditTextContent by the bottom composer
 * (publishComment()).
 */
package com.soltelor.app.ui3;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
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
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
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
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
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
import com.soltelor.app.bean.AnswerComment;
import com.soltelor.app.bean.Comment;
import com.soltelor.app.bean.CommentModel;
import com.soltelor.app.bean.Floor;
import com.soltelor.app.bean.Result;
import com.soltelor.app.model.data.smiley.SmileyModel;
import com.soltelor.app.model.data.tools.ImageModel;
import com.soltelor.app.ui.AtSelectActivity;
import com.soltelor.app.ui.ImageDetailActivity;
import com.soltelor.app.ui.SmileyAdapter;
import com.soltelor.app.ui.adapter.AnswerCommentAdapter;
import com.soltelor.app.ui.base.BaseActivity;
import com.soltelor.app.ui.base.soltelorApplication;
import com.soltelor.app.ui.view.PullToRefreshView;
import com.soltelor.app.ui.view.TextViewFixTouchConsume;
import com.soltelor.app.ui.view.TextViewFixTouchConsume.LocalLinkMovementMethod;
import com.soltelor.app.ui3.view.DialogSelectPic;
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
 * Acts as the click listener for every view wired in initView, the popup items and the empty view.
 * It also implements CommentInterface, whose showComment sets which comment the next post replies
 * to.
 */
public class AnswerDetailActivity extends BaseActivity implements
		OnClickListener, CommentInterface {
	/**
	 * Header layout holding the answer. It is inflated in initView and added as the list header in
	 * initTopicAllListView, so it scrolls together with the comments.
	 */
	View mHeadView;

	ImageView mHead;

	TextView mName;

	TextView mTime;

	TextViewFixTouchConsume mContent;

	TextView mPraise;

	TextView mComment;

	TextView mAge;

	TextView mWeight;

	TextView mHeight;

	TextView tvCircleName;

	ImageView mImg1;

	ImageView mImg2;

	ImageView mImg3;

	ImageView mImg4;

	TextView mTitle;

	PullToRefreshView mCommentPullRefreshListView;

	ImageView ivMenuMore, mCollect;

	TextView mBottomPraiseText, mBottomCommentText;

	/**
	 * Intent extra key that launch writes and onCreate reads back as the Floor to show.
	 */
	private final static String FLOOR = "floor";

	/**
	 * The four header thumbnail slots, in order. updateFloor fills them by index 0 to 3, so the
	 * list must stay in this order and size.
	 */
	public ArrayList<ImageView> imgs = new ArrayList<ImageView>(4);

	ViewGroup mBottomLayout;

	/**
	 * Only assigned by showInputContainer. The reply path reads its targets from mCommentModel
	 * instead.
	 */
	Floor mFloor = null;

	InputMethodManager softInputManager;

	PullToRefreshListView ptCommentAll;

	private AnswerCommentAdapter mCommentAdapter;

	private TextView mTitleText;

	private PopupWindow mPopupWindow;

	private PopupWindow mFloorPopupWindow;

	View vFloor;

	/**
	 * Backing list shared with mCommentAdapter through setData. Changes made here become visible
	 * only after notifyDataSetChanged is called.
	 */
	private ArrayList<AnswerComment> mCommentArray = new ArrayList<AnswerComment>();

	View mTopicAllFootView, mTopicAllLoadingView;

	/**
	 * The answer being shown. It starts as the intent extra and is replaced by the server copy
	 * inside getFloorList's worker thread before UPDATE_FLOOR is posted.
	 */
	Floor mTheFloor;

	// ====================answerdetail====================================
	/**
	 * 评论输入布局
	 */
	private LinearLayout llInputContainer = null;
	/**
	 * 评论输入框
	 */
	private EditText etCommentContent = null;
	/**
	 * 发送评论
	 */
	private ImageView llSendComment = null;
	/**
	 * 是否打开表情
	 */
	private boolean isSmileyShow = false;
	/**
	 * 表情适配器
	 */
	private SmileyAdapter smileyAdapter = null;
	/**
	 * 表情(GridView)
	 */
	private GridView gvSmiley = null;
	/**
	 * 表情(ImageVIew)
	 */
	private ImageView ivSmiley = null;
	/**
	 * 艾特
	 */
	private ImageView ivAt = null;

	/**
	 * Paging cursor: the id of the last comment in mCommentArray. A load-more request sends it,
	 * while a refresh sends 0.
	 */
	int mCommentAllMaxId = 0;

	/**
	 * Server "next" flag from the last page; only the value 1 allows another load-more request.
	 */
	int mCommentAllNext = 0;

	/**
	 * Set when a load-more request starts and cleared by the handler, so repeated last-item events
	 * do not start parallel requests.
	 */
	boolean mCommentAllLoading = false;

	int mNext = 0;

	/**
	 * Reply target (fid, fuid, rid, ruid) filled in by the receiver and read by comment().
	 * setInputContainerNone calls reset() on it.
	 */
	CommentModel mCommentModel = new CommentModel();

	/**
	 * Handles the four actions registered in bindData: reply to a comment, reply to a floor,
	 * @-user selection results, and a floor-send success that has no body.
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@SuppressWarnings("deprecation")
		@Override
		public void onReceive(Context context, Intent intent) {
			LogUtils.d("ACTION");
			// Reply to a comment inside a floor: all four target ids are taken from the broadcast
			// Comment before the reply container is opened.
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
				// The 300 ms delay gives the container time to become visible and take focus
				// before the soft keyboard is requested.
				refreshUi.postDelayed(new Runnable() {
					@Override
					public void run() {
						showSoftKeyBoard();
					}
				}, 300);
			} else if ("floor_comment".equals(intent.getAction())) {
				// Reply to the floor itself: only fid and fuid are set, so rid and ruid keep
				// whatever they held until mCommentModel is reset.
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
			} else if ("com.soltelor.app.aishou_ACTION_SEND_AT_SELECTED".equals(intent
					.getAction())) {
				// The picker may return either a string array or a single string. Each non-empty
				// name is inserted into mEditTextContent (the bottom composer), not into
				// etCommentContent.
				if (intent.getStringArrayExtra("dataList") != null) {
					String [] dataStr = intent.getStringArrayExtra("dataList");
					for(int i=0;i<dataStr.length;i++){
						if (!TextUtils.isEmpty(dataStr[i])) {
							StringUtil.insertAtToEditText(dataStr[i],
									mEditTextContent);
						}
					}
				} else {
					if (!TextUtils.isEmpty(intent.getStringExtra("data"))) {
						StringUtil.insertAtToEditText(intent
								.getStringExtra("data"), mEditTextContent);
					}
				}
				// Closes the smiley grid after the mention is inserted, so the text field is not
				// left covered.
				if (isSmileyShow) {
					isSmileyShow = false;
					ivSmiley.setImageResource(R.drawable.biaoqing_before);
					gvSmiley.setVisibility(View.GONE);
				}
			}else if("com.soltelor.app.aishou_ACTION_SEND_FLOOR_SUCCESS".equals(intent.getAction())){
			}
		}
	};

	/**
	 * Message codes for mHandler. The worker threads in getFloorList and publishComment set the
	 * what field to one of these.
	 */
	private final int GET_ALL_COMMENT_FAIL = 0;
	private final int GET_ALL_COMMENT_SUCCESS = 1;
	private final int GET_NEW_COMMENT_FAIL = 2;
	private final int UPDATE_FLOOR = 3;
	private final int GET_HOST_COMMENT_FAIL = 4;
	private final int GET_HOST_COMMENT_SUCCESS = 5;
	private final int UPDATE_TOPIC = 6;
	private final int CREATE_COMMENT_FAIL = 7;
	private final int CREATE_COMMENT_SUCCESS = 8;
	private final int COMMENT_FLOOR_FAIL = 9;
	private final int COMMENT_FLOOR_SUCCESS = 10;
	/**
	 * Built during construction on the main thread, so handleMessage runs there. arg1 carries the
	 * refresh flag: 1 for a pull refresh, 0 for a load-more.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			int fresh = msg.arg1;
			LogUtils.d("get msg:" + msg.what);
			switch (msg.what) {
			case GET_ALL_COMMENT_FAIL:
				hideTopicAllLoadingView();
				// A load-more ending hides the footer spinner and clears the guard so the next
				// last-item event can fire; a refresh ending stops the pull animation instead.
				if (fresh == 0) {
					disCommentAllFoot();
					mCommentAllLoading = false;
				} else {
					ptCommentAll.onRefreshComplete();
				}
				showToast((String) msg.obj);
				// The error view replaces the list only when nothing has been loaded; otherwise
				// existing comments stay and only the toast is shown.
				if (mCommentArray.size() <= 0) {
					setTopicAllEmptyView((String) msg.obj);
				}
				break;
			case GET_ALL_COMMENT_SUCCESS:
				hideTopicAllLoadingView();
				if (fresh == 0) {
					disCommentAllFoot();
					mCommentAllLoading = false;
				} else {
					ptCommentAll.onRefreshComplete();
				}
				// A refresh (arg1 1) clears the list before adding the page; a load-more appends
				// to it.
				updateCommentAllFloor((ArrayList<AnswerComment>) msg.obj,
						fresh == 0 ? false : true);
				break;
			case UPDATE_FLOOR:
				updateFloor();
				break;
			case CREATE_COMMENT_FAIL:
				dismissLoadingDialog();
				showToast("发布失败");
				break;
			case CREATE_COMMENT_SUCCESS:
				dismissLoadingDialog();
				showToast("发布成功");
				addComment((AnswerComment) msg.obj);
				// After a successful post, the reply target returns to 0 so the next post goes to
				// the answer itself, and the text, hint and photo list are emptied.
				mCommentId = 0;
				mEditTextContent.setText("");
				mEditTextContent.setHint("");
				photoPathList.clear();
				// The last child of showPicLayout is the upload button, so all children except it
				// are removed. For example, 3 thumbnails plus the button (4 children) gives
				// removeViews(0, 3).
				showPicLayout.removeViews(0, showPicLayout.getChildCount() - 1);
				upfilePhotoButton.setVisibility(View.VISIBLE);
				softInputManager.hideSoftInputFromWindow(mEditTextContent.getWindowToken(),0);
				break;
			case UPDATE_TOPIC:
				updateFloor();
				break;
			case COMMENT_FLOOR_FAIL:
				break;
			case COMMENT_FLOOR_SUCCESS:
				break;
			default:
				break;
			}
		}

	};

	private boolean mbCommentAllLoaded = false, mbCommentNewLoaded = false,
			mbCommentHotLoaded = false;

	private int mCommentId = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Restores the camera target path after the activity is recreated, so onActivityResult can
		// still find the captured file.
		if (savedInstanceState != null) {
			mPhotoPath = savedInstanceState.getString("photo_path");
			if (mPhotoPath != null) {
				mPhotoFile = new File(mPhotoPath);
			}
		}
		setContentView(R.layout.activity_answer_detail);
		// Expects to be started through launch; the extras bundle must exist and hold a Floor
		// under FLOOR.
		mTheFloor = (Floor) getIntent().getExtras().get(FLOOR);
		// Order matters here: initView creates mHeadView, which initTopicAllListView then
		// attaches, and updateFloor draws the intent copy before getFloorList(true) brings the
		// server copy.
		initView();
		initTopicAllListView();
		bindData();
		updateFloor();
		getFloorList(true);
	}

	/**
	 * Sets up the comment list: pull to refresh reloads from cursor 0, reaching the last item
	 * pages forward, and a touch scroll hides all input panels.
	 */
	private void initTopicAllListView() {
		// 话题讨论列表
		ptCommentAll = ((PullToRefreshListView) findViewById(R.id.ptCommentAll));
		ListView lvCommentAll = ptCommentAll.getRefreshableView();
		// 头部
		lvCommentAll.addHeaderView(mHeadView);
		mCommentAdapter = new AnswerCommentAdapter(this);
		mCommentAdapter.setData(mCommentArray);
		lvCommentAll.setAdapter(mCommentAdapter);
		// 刷新监听
		ptCommentAll
				.setOnRefreshListener(new OnRefreshListener<ListView>() {
					@Override
					public void onRefresh(
							PullToRefreshBase<ListView> refreshView) {
						getFloorList(true);
					}
				});
		// 底部可见监听
		ptCommentAll
				.setOnLastItemVisibleListener(new OnLastItemVisibleListener() {
					@Override
					public void onLastItemVisible() {
						// Ignores the event while a page request is in flight; the handler clears
						// the flag on both success and failure.
						if (mCommentAllLoading) {
							return;
						}
						// Only a server "next" of 1 starts a request; any other value, including
						// the 0 that optInt gives for a missing field, shows "no more" and hides
						// the footer.
						if (1 == mCommentAllNext) {
							mCommentAllLoading = true;
							showCommentAllFoot();
							getFloorList(false);
						} else {
							showToast("没有更多了");
							disCommentAllFoot();
						}
					}
				});
		// 手指拖动滚动时隐藏键盘
		ptCommentAll.setOnScrollListener(new OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				switch (scrollState) {
				case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
					hideKeyboard();
					break;
				}
			}

			@Override
			public void onScroll(AbsListView arg0, int arg1, int arg2, int arg3) {

			}
		});

		// Footer holding a progress bar and a failure text, toggled by showCommentAllFoot and
		// disCommentAllFoot.
		mTopicAllFootView = LayoutInflater.from(this).inflate(
				R.layout.listview_footer_layout, null);
		lvCommentAll.addFooterView(mTopicAllFootView);
	}

	/**
	 * Closes the smiley face panel, the photo panel and the soft keyboard together. It is used on
	 * touch scroll and on clicks on FaceRelativeLayout.
	 */
	private void hideKeyboard() {
		((FaceRelativeLayout) findViewById(R.id.FaceRelativeLayout))
				.hideFaceView();
		showPicLayout.setVisibility(View.GONE);
		softInputManager.hideSoftInputFromWindow(
				mEditTextContent.getWindowToken(), 0);
	}

	/**
	 * 设置加载时的界面状态
	 * 
	 * @param ptLv
	 */
	private void setupTopicAllLoadingView(PullToRefreshListView ptLv) {
		// Builds a spinning loading view and sets it as the list's empty view. Clicking its
		// vgEmpty area goes to onClick, which retries with getFloorList(false).
		mTopicAllLoadingView = View.inflate(this,
				R.layout.layout_loading_empty, null);
		ImageView iv = (ImageView) mTopicAllLoadingView
				.findViewById(R.id.infoOperating);

		Animation operatingAnim = AnimationUtils.loadAnimation(this,
				R.anim.anim_page_loading);
		LinearInterpolator lin = new LinearInterpolator();
		operatingAnim.setInterpolator(lin);
		if (operatingAnim != null) {
			iv.startAnimation(operatingAnim);
		}

		ptLv.setEmptyView(mTopicAllLoadingView);
		mTopicAllLoadingView.findViewById(R.id.vgEmpty).setOnClickListener(this);
	}

	/**
	 * Switches the empty view to its error state with the given text. It does nothing while
	 * mTopicAllLoadingView is null, as do the two methods below.
	 */
	private void setTopicAllEmptyView(String err) {
		if (mTopicAllLoadingView != null) {
			mTopicAllLoadingView.findViewById(R.id.vgLoading).setVisibility(
					View.GONE);
			mTopicAllLoadingView.findViewById(R.id.vgEmpty).setVisibility(
					View.VISIBLE);
			((TextView) mTopicAllLoadingView.findViewById(R.id.tvError))
					.setText(err);
		}
	}

	private void setTopicAllLoadingView() {
		if (mTopicAllLoadingView != null) {
			mTopicAllLoadingView.findViewById(R.id.vgLoading).setVisibility(
					View.VISIBLE);
			mTopicAllLoadingView.findViewById(R.id.vgEmpty).setVisibility(
					View.GONE);
		}
	}

	private void hideTopicAllLoadingView() {
		if (mTopicAllLoadingView != null) {
			mTopicAllLoadingView.findViewById(R.id.vgLoading).setVisibility(
					View.GONE);
			mTopicAllLoadingView.findViewById(R.id.vgEmpty).setVisibility(
					View.GONE);
		}
	}

	/**
	 * Shows the footer spinner during a load-more and hides the failure text.
	 */
	protected void showCommentAllFoot() {
		mTopicAllFootView.findViewById(R.id.loading_progressbar).setVisibility(
				View.VISIBLE);
		mTopicAllFootView.findViewById(R.id.laod_failed).setVisibility(
				View.GONE);
	}

	protected void disCommentAllFoot() {
		View progressbar = mTopicAllFootView
				.findViewById(R.id.loading_progressbar);
		progressbar.setVisibility(View.GONE);
		mTopicAllFootView.findViewById(R.id.laod_failed).setVisibility(
				View.GONE);
	}

	/**
	 * Starts this screen for one answer; the Floor goes in as an intent extra, so it has to be a
	 * type that an Intent can carry.
	 */
	public static void launch(Context context, Floor floor) {
		Intent intent = new Intent();
		intent.setClass(context, AnswerDetailActivity.class);
		intent.putExtra(FLOOR, floor);
		context.startActivity(intent);
	}

	/**
	 * Binds header views, the reply container with its smiley grid and @ button, the two popup
	 * menus and the bottom composer with its photo strip. It must run before any method that uses
	 * these fields.
	 */
	private void initView() {

		mHeadView = View.inflate(this, R.layout.layout_answer_head, null);

		// 返回
		ImageView back = (ImageView) findViewById(R.id.iv_back);
		back.setOnClickListener(this);

		mHead = (ImageView) mHeadView.findViewById(R.id.head);
		mHead.setOnClickListener(this);
		mName = (TextView) mHeadView.findViewById(R.id.name);
		mTime = (TextView) mHeadView.findViewById(R.id.time);
		mContent = (TextViewFixTouchConsume) mHeadView
				.findViewById(R.id.content);
		// Long-pressing the answer text opens the floor popup. Its copy and report listeners are
		// bound again on each press, just before the popup is shown.
		mContent.setOnLongClickListener(new OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				vFloor.findViewById(R.id.tvCopy).setOnClickListener(
						new OnClickListener() {
							@SuppressWarnings("deprecation")
							@Override
							public void onClick(View v) {
								ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
								cm.setText(mContent.getText());
								showToast("已复制到剪贴板");
							}
						});
				vFloor.findViewById(R.id.tvReport).setOnClickListener(
						new OnClickListener() {
							@Override
							public void onClick(View v) {
								showToast("举报成功");
							}
						});
				mFloorPopupWindow.showAsDropDown(v);
				return true;
			}
		});
		mPraise = (TextView) mHeadView.findViewById(R.id.tvPraise);
		mPraise.setOnClickListener(this);
		mImg1 = (ImageView) mHeadView.findViewById(R.id.img1);
		mImg2 = (ImageView) mHeadView.findViewById(R.id.img2);
		mImg3 = (ImageView) mHeadView.findViewById(R.id.img3);
		mImg4 = (ImageView) mHeadView.findViewById(R.id.img4);
		imgs.add(mImg1);
		imgs.add(mImg2);
		imgs.add(mImg3);
		imgs.add(mImg4);

		// ====================answerdetail====================================
		// 评论输入入口
		llInputContainer = (LinearLayout) findViewById(R.id.rll_group_thrends_input_container);
		// 评论内容输入框
		etCommentContent = (EditText) findViewById(R.id.et_group_trends_commentcontent);
		// 评论发表按钮
		llSendComment = (ImageView) findViewById(R.id.ll_group_trends_send_comment);
		llSendComment.setOnClickListener(this);
		// 表情
		gvSmiley = (GridView) findViewById(R.id.gv_smiley);
		// Smileys are sized from the input's text size so the icons match the typed line height.
		smileyAdapter = new SmileyAdapter(getApplicationContext(),
				etCommentContent.getTextSize());
		gvSmiley.setAdapter(smileyAdapter);
		ivSmiley = (ImageView) findViewById(R.id.iv_group_trends_smiley);
		ivSmiley.setOnClickListener(this);
		gvSmiley.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// arg2 is the grid position; the chosen smiley's name is inserted into
				// etCommentContent.
				SmileyModel sm = (SmileyModel) smileyAdapter.getItem(arg2);
				StringUtil.insertSmileyToEditText(getApplicationContext(),
						sm.smileyName, etCommentContent);
			}
		});
		// 艾特
		ivAt = (ImageView) findViewById(R.id.iv_group_trends_at);
		ivAt.setOnClickListener(this);

		mBottomLayout = (ViewGroup) findViewById(R.id.bottomLayout);

		// ====================bottom popup menu====================================
		ivMenuMore = (ImageView) findViewById(R.id.ivMenuMore);
		ivMenuMore.setOnClickListener(this);
		// 加载弹出框的布局
		View view = LayoutInflater.from(this).inflate(
				R.layout.popup_topic_menu, null);
		mPopupWindow = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		mPopupWindow.setBackgroundDrawable(new BitmapDrawable(getResources(),
				BitmapFactory.decodeResource(getResources(),
						R.drawable.transport_bg)));
		// 设置点击窗口外边窗口消失
		mPopupWindow.setOutsideTouchable(true);
		// 设置此参数获得焦点，否则无法点击
		mPopupWindow.setFocusable(true);
		view.findViewById(R.id.tvShare).setOnClickListener(this);
		view.findViewById(R.id.tvCollect).setOnClickListener(this);
		// ====================bottom popup menu====================================

		// ====================floor popup menu====================================
		vFloor = LayoutInflater.from(this).inflate(R.layout.popup_floor_menu,
				null);
		mFloorPopupWindow = new PopupWindow(vFloor, ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		mFloorPopupWindow.setBackgroundDrawable(new BitmapDrawable(
				getResources(), BitmapFactory.decodeResource(getResources(),
						R.drawable.transport_bg)));
		// 设置点击窗口外边窗口消失
		mFloorPopupWindow.setOutsideTouchable(true);
		// 设置此参数获得焦点，否则无法点击
		mFloorPopupWindow.setFocusable(true);
		// ====================floor popup menu====================================
		
		
		softInputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// Keeps the soft keyboard hidden when the screen opens.
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		// Screen width drives thumbnail sizes: the upload button is a fifth of it, previews are a
		// quarter of it, and it sets the decode sample size.
		screenWidth = getWindowManager().getDefaultDisplay().getWidth();
		mEditTextContent = (EditText) findViewById(R.id.et_sendmessage);
		btn_camera = (Button) findViewById(R.id.btn_camera);
		btn_camera.setOnClickListener(this);
		btn_link = (Button) findViewById(R.id.btn_link);
		btn_send = (ImageView) findViewById(R.id.btn_send);
		btn_send.setOnClickListener(this);
		facechooseLayout = (RelativeLayout) findViewById(R.id.ll_facechoose);
		showPicLayout = (LinearLayout) findViewById(R.id.ll_showPic);
		upfilePhotoButton = (Button) findViewById(R.id.bt_upfile_pic);
		btn_camera.setOnClickListener(this);
		btn_link.setOnClickListener(this);
		upfilePhotoButton.setOnClickListener(this);
		photoPathList = new ArrayList<String>();

		// For a 1080 px wide screen the upload button becomes 216 by 216 px, with a 20 px left
		// margin.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				screenWidth / 5, screenWidth / 5);
		params.leftMargin = 20;
		upfilePhotoButton.setLayoutParams(params);
	}

	/**
	 * Posts both completion calls to the UI thread. Each call has its own try, so a failure in the
	 * first still lets the second run.
	 */
	private void resetRefresh() {
		refreshUi.post(new Runnable() {
			@Override
			public void run() {
				try {
					mCommentPullRefreshListView.onHeaderRefreshComplete();
				} catch (Exception e) {
				}
				try {
					mCommentPullRefreshListView.onFooterRefreshComplete();
				} catch (Exception e) {
				}
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// unregisterReceiver throws when the receiver is not registered; that exception is ignored
		// here.
		try {
			unregisterReceiver(receiver);
		} catch (Exception e) {
		}
	}

	private void bindData() {
		// Unregistering first makes repeated calls safe. bindData also runs from the btn_link
		// click, and without this the receiver would be registered twice and get each broadcast
		// twice.
		try {
			unregisterReceiver(receiver);
		} catch (Exception e) {
		}
		try {
			IntentFilter filter = new IntentFilter("floor_comment");
			filter.addAction("floor_comment_comment");
			filter.addAction("com.soltelor.app.aishou_ACTION_SEND_AT_SELECTED");
			filter.addAction("com.soltelor.app.aishou_ACTION_SEND_FLOOR_SUCCESS");
			registerReceiver(receiver, filter);
		} catch (Exception e) {
		}
	}

	private void updateRuleLayout() {

	}

	/**
	 * 隐藏输入框
	 */
	private void setInputContainerNone(boolean bClear) {
		// Closes the reply container, brings back the bottom bar and clears the reply target.
		// bClear decides whether the typed text is kept.
		llInputContainer.setVisibility(View.GONE);
		mBottomLayout.setVisibility(View.VISIBLE);
		hideSoftKeyBoard();
		mCommentModel.reset();
		if (bClear) {
			etCommentContent.setText("");
		}
		ivSmiley.setBackgroundResource(R.drawable.group_comment_input_smiley);
		gvSmiley.setVisibility(View.GONE);
		this.isSmileyShow = false;
		etCommentContent.clearFocus();
	}

	/**
	 * 打开输入框
	 */
	public void showInputContainer(Floor floor) {
		// Opens the reply container and remembers the floor; unlike the receiver path, it neither
		// focuses the input nor shows the keyboard.
		llInputContainer.setVisibility(View.VISIBLE);
		mBottomLayout.setVisibility(View.GONE);
		mFloor = floor;
	}

	/**
	 * Loads one page on a new thread. msg starts as a failure carrying the refresh flag, and only
	 * the success branch changes it and returns early. Any other outcome reaches the send at the
	 * end.
	 */
	private void getFloorList(final boolean pRefresh) {
		final Message msg = Message.obtain();
		msg.arg1 = pRefresh ? 1 : 0;
		msg.what = GET_ALL_COMMENT_FAIL;
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// A refresh asks from cursor 0, and a load-more asks from the last loaded id.
					ResponseStream rs = ApiClient.getAnswerInfoSync(AnswerDetailActivity.this, pRefresh ? 0 : mCommentAllMaxId, mTheFloor.id);
					LogUtils.d("get answer:" + rs.readString());
					if (rs.getStatusCode() == 200) {
						JSONObject root = new JSONObject(rs.readString());
						String e = ApiClient.dealwithError2(root);
						// A server-side error string becomes the toast text. For a non-200 status,
						// msg.obj is left unset.
						if (e != null) {
							msg.obj = e;
						} else {
							root = root.optJSONObject("result");
							Floor floor = Floor.getFloorData2(root
									.optJSONObject("topicComment"));
							// The answer is refreshed through its own UPDATE_FLOOR message, sent
							// before the comment list message, so the header updates first.
							if ( floor != null) {
								Message floorMsg = Message.obtain();
								floorMsg.what = UPDATE_FLOOR;
								mTheFloor = floor; 
								mHandler.sendMessage(floorMsg);
							}

							ArrayList<AnswerComment> list = new ArrayList<AnswerComment>();
							JSONArray array = root.optJSONArray("list");
							// If "list" is missing, optJSONArray returns null and the loop throws.
							// The catch then reports the generic network message.
							for(int i=0;i<array.length();i++){
								AnswerComment answerComment = AnswerComment
										.getData(array.getJSONObject(i));
								list.add(answerComment);
							}

							int next = root.optInt("next");
							mCommentAllNext = next;
							LogUtils.d("succ list size:" + list.size());
							msg.what = GET_ALL_COMMENT_SUCCESS;
							msg.obj = list;
							mHandler.sendMessage(msg);
							return;
						}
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
	 * Posts the bottom composer's text and photos on a worker thread. The target is the comment
	 * chosen through showComment, or the answer's id when mCommentId is 0.
	 */
	private void publishComment() {
		final String content = mEditTextContent.getEditableText().toString();
		if (TextUtils.isEmpty(content)) {
			showToast("内容不能为空");
		} else {
			final Message msg = Message.obtain();
			msg.what = CREATE_COMMENT_FAIL;
			showLoadingDialog();
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						ResponseStream rs = ApiClient.createCommentSync(
								AnswerDetailActivity.this, mTheFloor.parentId,mCommentId != 0 ? mCommentId : mTheFloor.id, content, photoPathList);
						LogUtils.d("get answer comment:" + rs.readString());
						if (rs.getStatusCode() == 200) {
							JSONObject root = new JSONObject(rs.readString());
							String e = ApiClient.dealwithError2(root);
							// Both a server error and a non-200 status fall through to
							// CREATE_COMMENT_FAIL. The handler then shows a fixed failure toast,
							// not msg.obj.
							if (e != null) {
								msg.obj = e;
							} else {
								AnswerComment comment = AnswerComment.getData(root.optJSONObject("result"));
								msg.what = CREATE_COMMENT_SUCCESS;
								msg.obj = comment;
								mHandler.sendMessage(msg);
								return;
							}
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
	}

	/**
	 * Merges a page into the shared list and moves the cursor to the id of the last element. For
	 * example, if the list ends with ids 30, 29, 28, the next load-more sends 28.
	 */
	private void updateCommentAllFloor(ArrayList<AnswerComment> comments, boolean pRefresh) {
		if (pRefresh) {
			mCommentArray.clear();
		}
		mCommentArray.addAll(comments);
		int size = mCommentArray.size();
		if (size > 0) {
			mCommentAllMaxId = mCommentArray.get(size - 1).id;
		}
		LogUtils.d("floor size:" + mCommentArray.size());
		mCommentAdapter.notifyDataSetChanged();
	}

	/**
	 * Copies mTheFloor into the header: avatar, name, time, praise count, parsed content and up to
	 * four thumbnails. It then refreshes the praise icon.
	 */
	private void updateFloor() {
		LogUtils.d("update floor");
		ImageLoader.getInstance().displayImage(mTheFloor.face, mHead);
		mName.setText(mTheFloor.nickname);
		mTime.setText(DateFormatUtil.getTime4TrendsList(mTheFloor.ctime));
		mPraise.setText(mTheFloor.praise + "");
		HandleTrendsContent(this, mContent, mTheFloor.content);
		mContent.setMovementMethod(LocalLinkMovementMethod.getInstance());
		// The i <= 3 bound caps the loop at four slots. With 6 icons only slots 0 to 3 are filled,
		// and slots beyond the icon count keep their current visibility.
		for (int i = 0; i < mTheFloor.icons.size() && i <= 3; i++) {
				final int index = i;
				imgs.get(i).setVisibility(View.VISIBLE);
				imgs.get(i).setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						// Tapping a thumbnail opens the full image list (imgs, not icons) at the
						// same index, so both lists are assumed to line up.
						ArrayList<ImageModel> images = new ArrayList<ImageModel>();
						for (int i = 0; i < mTheFloor.imgs.size(); i++) {
							ImageModel m = new ImageModel();
							m.img = mTheFloor.imgs.get(i);
							images.add(m);
						}
						ImageDetailActivity.launchSelf(
								AnswerDetailActivity.this, images, index);
					}
				});
				imgs.get(i).setVisibility(View.VISIBLE);
				ImageLoader.getInstance().displayImage(mTheFloor.icons.get(i),
						imgs.get(i));
		} 
		updatePraise();
	}

	/**
	 * Turns <at uid="N">name</at> tags into plain names with clickable pink spans that open that
	 * user's page, then converts smiley text. It is static so other screens can use it with their
	 * own TextView.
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
		// posList records each name's start in the stripped text. removed grows by the tag length
		// minus the name length, and each later match start is reduced by that total.
		while (matcher.find()) {
			result = result.replace(matcher.group(0), matcher.group(2));
			idList.add(matcher.group(1));
			atList.add(matcher.group(2));
			// Example: "hi <at uid=\"7\">Bo</at>!" matches at 3. The tag is 19 characters and the
			// name 2, so the name starts at 3 in "hi Bo!" and removed becomes 17.
			posList.add(matcher.start() - removed);
			removed += matcher.group(0).length() - matcher.group(2).length();
		}

		tv.setMovementMethod(LinkMovementMethod.getInstance());
		String text = result;
		tv.setText("");
		int index = 0;
		// Rebuilds the text by appending the plain segment before each name, then the name as a
		// span; index then moves past the name to the next plain segment.
		for (int i = 0; i < atList.size(); i++) {
			final int len = atList.get(i).length();
			final String id = idList.get(i);
			final String nickname = atList.get(i);
			ClickableSpan clickSpan = new ClickableSpan() {
				@Override
				public void updateDrawState(TextPaint ds) {
					ds.setColor(Color.argb(255, 255, 135, 160));
					ds.setUnderlineText(false);
				}

				@Override
				public void onClick(View widget) {
					// Only logged-in users are taken to the profile. Two broadcasts first ask
					// other screens to hide their comment input and cancel a pending delete.
					if(soltelorApplication.getInstance().isLogin()){
						//隐藏评论输入框
						Intent intent = new Intent("com.soltelor.app.aishou_ACTION_GROUP_TRENDS_HIDE_COMMENT_INPUT");
						context.sendBroadcast(intent);
						//取消删除评论
						Intent intent2 = new Intent("com.soltelor.app.aishou_ACTION_GROUP_TRENDS_CANCEL_DELETE_COMMENT");
						context.sendBroadcast(intent2);
						UserHomePageActivity.lauchSelf(context, Integer.parseInt(id),nickname);
					}
				}

			};
			SpannableString spanText = new SpannableString(atList.get(i));
			spanText.setSpan(clickSpan, 0, len,
					Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
			final int sub = posList.get(i);
			tv.append(text.subSequence(index, sub));
			tv.append(spanText);
			index = sub + len;
		}
		// Appends whatever plain text follows the last mention, or the whole text when there were
		// no mentions.
		tv.append(text.subSequence(index, text.length()));

		// Smileys are converted after the spans are built, so they apply to the full mixed text.
		tv.setText(StringUtil.getCharSequenceWithSmileyFromText(
				tv.getText(), context, tv.getTextSize()));

	}

	private static final int ALL = 0;
	private static final int HOST_ONLY = 1;
	private static final int NEWEST = 2;
	private static final int PIC_ONLY = 3;
	private static final int HOT = 4;
	private int screenWidth;
	private RelativeLayout facechooseLayout;
	private LinearLayout showPicLayout;
	private Button btn_camera, btn_link;
	private ImageView btn_send;
	private EditText mEditTextContent;
	private Button upfilePhotoButton;
	private ArrayList<String> photoPathList;

	/**
	 * Shows the photo strip in place of the smiley panel and hides the keyboard first, so the two
	 * never overlap.
	 */
	private void showPhotoContainers() {
		softInputManager.hideSoftInputFromWindow(
				mEditTextContent.getWindowToken(), 0);
		facechooseLayout.setVisibility(View.GONE);
		showPicLayout.setVisibility(View.VISIBLE);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back first closes the smiley panel (hideFaceView reports whether it closed anything),
		// then the photo strip, and only then falls through to the default back handling.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& ((FaceRelativeLayout) findViewById(R.id.FaceRelativeLayout))
						.hideFaceView()) {
			return true;
		} else if (keyCode == KeyEvent.KEYCODE_BACK
				&& showPicLayout.getVisibility() != View.GONE) {
			showPicLayout.setVisibility(View.GONE);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 选完图片添加图标
	 * 
	 * @param path
	 */
	private void addPic(String path) {
		// Inserts a quarter-width preview just before the upload button, which stays last. When 4
		// children already exist (3 photos plus the button), the button is hidden as the fourth
		// photo is added.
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

	/**
	 * 拍照和相册选图的请求码
	 */
	private static final int CAMERA_RESULT = 0;
	private static final int ALBUM_RESULT = 1;
	/**
	 * Path the camera writes to. It is saved in onSaveInstanceState and restored in onCreate, so
	 * it survives recreation while the camera app is open.
	 */
	private String mPhotoPath;
	private File mPhotoFile;

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("photo_path", mPhotoPath);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// resultCode is not checked. A camera result counts as a photo when the pre-created file
		// is no longer empty; an album result counts when data is present.
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == CAMERA_RESULT) {
			// cameraMethod creates an empty file first, so a length of 0 means the camera wrote
			// nothing, for example when it was cancelled.
			if (mPhotoFile.length() != 0) {
				addPic(mPhotoPath);
			}
		} else if (requestCode == ALBUM_RESULT) {
			if (data != null) {
				ContentResolver resolver = getContentResolver();
				Uri uriginalUri = data.getData();
				String path = SystemUtils.getImageRealPathFromURI(uriginalUri,
						resolver);
				addPic(path);
			}
		}
	}

	private String getPhotoFileName() {
		Date date = new Date(System.currentTimeMillis());
		// The quoted 'IMG' is literal text, so names are IMG_ followed by the date and the time to
		// the second, then .jpg. Two captures within the same second get the same name.
		SimpleDateFormat dateFormat = new SimpleDateFormat(
				"'IMG'_yyyyMMdd_HHmmss");
		return dateFormat.format(date) + ".jpg";
	}

	/**
	 * Decodes a preview in two passes: the first reads only the size, the second subsamples by the
	 * ratio of the image width to the preview width, and the result is then rotated to match the
	 * EXIF orientation.
	 */
	private Bitmap compressImageFromFile(String srcPath) {
		int degree = readPictureDegree(srcPath);
		Matrix matrix = new Matrix();
		matrix.postRotate(degree);
		BitmapFactory.Options newOpts = new BitmapFactory.Options();
		newOpts.inJustDecodeBounds = true;// 只读边,不读内容
		Bitmap bitmap = BitmapFactory.decodeFile(srcPath, newOpts);
		newOpts.inJustDecodeBounds = false;
		int outWidth = newOpts.outWidth;
		int outHeight = newOpts.outHeight;

		// Example: a 4000 px wide photo on a 1080 px screen gives 4000 / 270 = 14. The decoder
		// rounds this down to a power of two (8), and values of 0 or 1 mean no subsampling.
		int be = outWidth / (screenWidth / 4);
		newOpts.inSampleSize = be;
		newOpts.inPreferredConfig = Bitmap.Config.ARGB_8888;
		newOpts.inPurgeable = true;// 同时设置才会有效
		newOpts.inInputShareable = true;// 当系统内存不够时候图片自动被回收

		bitmap = BitmapFactory.decodeFile(srcPath, newOpts);
		// Rotation builds a new bitmap through the matrix and is skipped for 0 degrees. A failed
		// decode (null) is returned as is.
		if (bitmap != null && degree != 0) {
			bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
					bitmap.getHeight(), matrix, true);
		}
		return bitmap;
	}

	/**
	 * Maps the EXIF orientation to 90, 180 or 270. Any other value, including flipped orientations
	 * and a missing tag, gives 0, as does an IOException while reading.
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

	/**
	 * Makes an empty target file first, so onActivityResult can tell an unused file by its zero
	 * length. If that creation fails, a toast is shown but the camera is still started.
	 */
	private void cameraMethod() {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

		mPhotoPath = "mnt/sdcard/DCIM/Camera/" + getPhotoFileName();

		mPhotoFile = new File(mPhotoPath);
		if (!mPhotoFile.exists()) {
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
	 * Opens the gallery picker. Failures to start it are only logged, and no result arrives in
	 * that case.
	 */
	private void albumMethod() {
		Intent getImage = new Intent(Intent.ACTION_PICK,
				android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		try {
			startActivityForResult(getImage, ALBUM_RESULT);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View arg0) {
		// Dispatches on view id for every view this activity listens to. Ids with no case here are
		// ignored.
		switch (arg0.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.FaceRelativeLayout:
			hideKeyboard();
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
		case R.id.btn_link:
			showPicLayout.setVisibility(View.GONE);
			facechooseLayout.setVisibility(View.GONE);
			// 注册广播接收器
			bindData();
			AtSelectActivity.lauchSelf(this, 0);
			break;
		case R.id.btn_send:
			// A comment is published only when the nickname check passes.
			if (MainActivity.checkUserHasNickname(AnswerDetailActivity.this)) {
				publishComment();
			}
			break;
		case R.id.bt_upfile_pic:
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
		case R.id.iv_group_trends_at:
			AtSelectActivity.lauchSelf(this, 0);
			break;
		case R.id.iv_group_trends_smiley:
			hideSoftKeyBoard();
			if (this.isSmileyShow) {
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
		case R.id.tvPraise:
		case R.id.bottomPraiseLayout:
		case R.id.praise:
			// All three praise ids behave the same way: a user who is not logged in goes to login,
			// otherwise the praise request is sent.
			if (!soltelorApplication.getInstance().isLogin()) {
				ActivityLoginSelect.Launch(this);
			} else {
				praiseUser();
			}
			break;
		case R.id.vgEmpty:
			// Retry from the empty view goes through the load-more path (arg1 0), which also
			// resets the footer and the loading guard when it finishes.
			getFloorList(false);
			break;
		case R.id.head:
			UserHomePageActivity.lauchSelf(AnswerDetailActivity.this, mTheFloor.uid,mTheFloor.nickname);
			break;
		case R.id.tvShare:
			showShare();
			break;
		}
	}

	public static String TEST_IMAGE;
	/**
	 * Writes the launcher icon as a JPEG into ShareSDK's cache once, and stores its path in
	 * TEST_IMAGE. Any failure sets TEST_IMAGE to null.
	 */
	private void initImagePath() {
        try {
                       String cachePath = cn.sharesdk.framework.utils.R.getCachePath(this, null);
                       TEST_IMAGE = cachePath + "pic_glance_back.jpg";
                       File file = new File(TEST_IMAGE);
                if (!file.exists()) {
                        file.createNewFile();
                        Bitmap pic = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher);
                        FileOutputStream fos = null;
                        fos = new FileOutputStream(file);
                        pic.compress(CompressFormat.JPEG, 100, fos);
                        fos.flush();
                          fos.close();
               }
           } catch (Throwable t) {
               t.printStackTrace();
               TEST_IMAGE = null;
       }
}


	private static final String FILE_NAME = "pic_glance_back.jpg";
	@SuppressWarnings("deprecation")
	private void showShare() {
		ShareSDK.initSDK(this);
		OnekeyShare oks = new OnekeyShare();
		
		oks.setNotification(R.drawable.ic_launcher, getResources()
				.getString(R.string.app_name));
		oks.setTitle("分享自爱瘦App");
		oks.setTitleUrl(getResources().getString(R.string.app_url));
		if(mTheFloor != null){
			oks.setText(mTheFloor.content);
			if(mTheFloor.imgs.size()>0){
				oks.setImageUrl(mTheFloor.imgs.get(0));
			}
		}
		oks.setUrl(getResources().getString(R.string.app_url));
		oks.setFilePath(TEST_IMAGE);
		oks.setComment("分享自爱瘦App");
		oks.setSite(getResources().getString(R.string.app_name));
		oks.setSiteUrl(getResources().getString(R.string.app_url));
		oks.setSilent(false);
		oks.show(this);
	}
	
	
	/**
	 * 评论
	 */
	private void comment() {
		// Sends the reply text to the target held in mCommentModel. The container is closed and
		// cleared right after the request is queued, without waiting for the response.
		String content = etCommentContent.getEditableText().toString();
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
				}

				@Override
				public void onSuccess(ResponseInfo<String> arg0) {
					LogUtils.d("replyFloor:" + arg0.result);
					try {
						JSONObject root = new JSONObject(arg0.result);
						String e = ApiClient.dealwithError(root);
						if (e != null) {
							showToast(e);
						} else {
							Comment comment = Comment.getData(root
									.getJSONObject("fr"));
							// The server may award points; a positive score is added to the
							// success toast.
							int score = root.optInt("score");
							if (score > 0) {
								showToast("评论成功，增加" + score + "积分");
							} else {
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
	
	private void updateComment(Comment pComment) {
		for (int i = 0; i < mCommentArray.size(); i++) {
			AnswerComment hold = mCommentArray.get(i);
		}
		mCommentAdapter.notifyDataSetChanged();
	}
	
	/**
	 * New comments go to the top of the list, so mCommentAllMaxId, which tracks the last element,
	 * is not changed.
	 */
	private void addComment(AnswerComment comment) {
		mCommentArray.add(0,comment);
		mCommentAdapter.notifyDataSetChanged();
	}

	private void praiseUser() {
		// The server returns the new praise count and state, which overwrite mTheFloor's fields
		// before the header is redrawn.
		ApiClient.praiseFloor(this, mTheFloor.id, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException arg0, String arg1) {
				LogUtils.d("error:" + arg1);
			}

			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				LogUtils.d("praiseFloor:" + arg0.result);
				try {
					JSONObject root = new JSONObject(arg0.result);
					String e = ApiClient.dealwithError(root);
					if (e != null) {
						showToast(e);
					} else {
						Result result = Result.getData(root);
						mTheFloor.praise = result.pcount;
						mTheFloor.ispraise = result.ispraise;
						updatePraise();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	private void updatePraise() {
		// 赞：已赞与未赞用不同的图标
		Drawable left = getResources().getDrawable(R.drawable.sl_praise_chk);
		left.setBounds(0, 0, left.getMinimumWidth(), left.getMinimumHeight());
		if (mTheFloor.ispraise == 0) {
			left = getResources().getDrawable(R.drawable.sl_praise_nor);
			left.setBounds(0, 0, left.getMinimumWidth(), left.getMinimumHeight());
		}
		mPraise.setCompoundDrawables(left, null, null, null);
		mPraise.setText(mTheFloor.praise + "");
	}

	private void collect() {
	}

	private void attentionUser(int uid) {
		ApiClient.attentionUser(this, uid, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException arg0, String arg1) {
				// The network error text is shown as is; any other failure is shown as the generic
				// handling error.
				if (arg1.equals(getResources().getString(R.string.net_error))) {
					showToast(arg1);
				} else {
					showToast(getResources().getString(R.string.deal_error));
				}
			}

			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				LogUtils.d("attention:" + arg0.result);
				try {
					JSONObject root = new JSONObject(arg0.result);
					String e = ApiClient.dealwithError(root);
					if (e != null) {
						showToast(e);
					} else {
						Result result = Result.getData(root);
						// A positive code means success. The bonus text appears only when points
						// were awarded and the result is now following; an attention of 0 or less
						// is reported as unfollowed.
						if (result.code > 0) {
							// 增加积分成功提醒
							if (result.score > 0) {
								if (result.attention > 0) {
									showToast("成功关注，增加积分" + result.score);
								} else {
									showToast("取消关注");
								}
							} else {
								if (result.attention > 0) {
									showToast("成功关注");
								} else {
									showToast("取消关注");
								}
							}
							updateFloor();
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
		// The list header takes position 0, so the position is reduced by one to index the comment
		// data.
		AdapterView.AdapterContextMenuInfo info = (AdapterContextMenuInfo) item
				.getMenuInfo();
		int pos = info.position;
		pos--;
		LogUtils.d("pos:" + pos);
		switch (item.getItemId()) {
		default:
			return super.onContextItemSelected(item);
		}
	}

	@Override
	public void showComment(int commentId, String nickname) {
		// Sets the comment that publishComment replies to, and shows its author in the hint.
		// CREATE_COMMENT_SUCCESS sets it back to 0.
		mCommentId = commentId;
		mEditTextContent.setHint("回复" + nickname + ":");
		softInputManager.showSoftInput(mEditTextContent,InputMethodManager.SHOW_FORCED);
	}
}
