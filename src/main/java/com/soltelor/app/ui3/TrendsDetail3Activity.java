/*
 * Shows one post with its comments and keeps them in step with the server and with other screens.
 * onCreate reads whichever extra it was launched with, then starts a details request and the first
 * comment page together. Two initHeader variants fill the shared header view: one from a
 * DynamicItem, one from the fetched TrendsModel. Comments page through the mMaxid cursor and the
 * next flag. Broadcasts insert newly sent comments and trigger a details reload. Network callbacks
 * reach the views through refreshUi, mHandler or runOnUiThread, and a background thread prepares
 * the local image used for sharing.
 */
package com.soltelor.app.ui3;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.ClipboardManager;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnCreateContextMenuListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.renren.Renren;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnLastItemVisibleListener;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.soltelor.app.R;
import com.soltelor.app.bean.GroupLevel;
import com.soltelor.app.bean.Result;
import com.soltelor.app.bean.Topic;
import com.soltelor.app.config.HConst;
import com.soltelor.app.control.activity.dynamic.DynamicTagDetailActivity;
import com.soltelor.app.control.service.dynamic.DynamicService;
import com.soltelor.app.model.data.dynamic.DynamicBean.DynamicItem;
import com.soltelor.app.model.data.punchcard.PunchCardDynamic.PunchCardDynamicItem;
import com.soltelor.app.model.data.trends.DataTrendsComment;
import com.soltelor.app.model.data.trends.DataTrendsComment.TrendsCommentForSend;
import com.soltelor.app.model.data.trends.DataTrendsComment.TrendsCommentModel;
import com.soltelor.app.model.data.trends.DataUserInfo;
import com.soltelor.app.model.data.trends.TrendsModel;
import com.soltelor.app.model.protocol.ProtocolDeleteComments;
import com.soltelor.app.model.protocol.ProtocolDeleteTrends;
import com.soltelor.app.model.protocol.ProtocolGetInfo;
import com.soltelor.app.model.protocol.ProtocolTrendsCommentListGet;
import com.soltelor.app.ui.GroupInfoDetailsActivity;
import com.soltelor.app.ui.TrendsDetailListAdapter;
import com.soltelor.app.ui.adapter.MyGridAdapter;
import com.soltelor.app.ui.base.BaseActivity;
import com.soltelor.app.ui.base.soltelorApplication;
import com.soltelor.app.ui.view.NoScrollGridView;
import com.soltelor.app.ui.view.TextViewFixTouchConsume;
import com.soltelor.app.ui.view.TextViewFixTouchConsume.LocalLinkMovementMethod;
import com.soltelor.app.utils.ApiClient;
import com.soltelor.app.utils.DateFormatUtil;
import com.soltelor.app.utils.LinkUtils;
import com.soltelor.app.utils.NetUtils;
import com.soltelor.app.utils.StringUtil;
import com.soltelor.app.view.customview.PraiseCheckLayout;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.util.LogUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.Serializable;
import java.util.LinkedList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Detail screen for one trend: a header with the post, then a paged comment list, plus praise,
 * collect, share, report and delete actions. It can be opened with a TrendsModel, a DynamicItem, a
 * punch-card item or just an id, and it always refetches the details by id.
 */
public class TrendsDetail3Activity extends BaseActivity implements OnClickListener {
	/**
	 * Extra key shared by the three model launchers; onCreate tells the model kinds apart with
	 * instanceof on the value stored under it.
	 */
	private static String KModelKey = "model";
	/**
	 * Extra key for a bare int id; onCreate reads it only when the model key is absent.
	 */
	private static String KModelId = "id";

	private Context mContext = null;

	private ListView mListView = null;

	/**
	 * Backing list for mAdapter, in display order. Index 0 shows at list position 2. New comments
	 * from the broadcast go to the front, while paged results are appended to the end.
	 */
	private LinkedList<DataTrendsComment.TrendsCommentModel> mCommentListData = new LinkedList<DataTrendsComment.TrendsCommentModel>();
	private TrendsDetailListAdapter mAdapter = null;
	// 微博数据源
	private TrendsModel mTrendsData = null;
	// 圈子的微博详情
	private TrendsModel mTrendsDataForItem = new TrendsModel();
	// 微博id
	private int mTrendId = 0;
	
	private TextView ivColletion = null;
	private ImageView ivCollectTip = null;
	
	/**
	 * Paging flag copied from each comment response; the last-item listener loads another page
	 * only while it equals 1.
	 */
	private int next = 0;
	private ImageView tvDelete = null;

	/**
	 * Name of the cached JPEG that initImagePath writes and showShare passes as the share file
	 * path.
	 */
	private static final String FILE_NAME = "pic_glance_back.jpg";
	/**
	 * Static, so every instance shares it; set on a background thread by initImagePath and reset
	 * to null if writing the file fails.
	 */
	public static String TEST_IMAGE;
	int mType = 5;
	/**
	 * Set only when the activity is opened with a DynamicItem. It feeds the first initHeader
	 * variant, and its content is replaced with the fetched post text in getDetailsInfo.
	 */
	DynamicItem item = null;

	/**
	 * With FLAG_ACTIVITY_SINGLE_TOP, an instance already on top of the stack receives the intent
	 * instead of a new activity being created.
	 */
	public static void LaunchSelf(Context context, TrendsModel tm) {
		Intent intent = new Intent();
		intent.setClass(context, TrendsDetail3Activity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		intent.putExtra(KModelKey, tm);
		context.startActivity(intent);
	}
	
	public static void LaunchDetails(Context context, DynamicItem tm) {
		Intent intent = new Intent();
		intent.setClass(context, TrendsDetail3Activity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		intent.putExtra(KModelKey, tm);
		context.startActivity(intent);
	}
	
	public static void LaunchDetails(Context context, PunchCardDynamicItem tm) {
		Intent intent = new Intent();
		intent.setClass(context, TrendsDetail3Activity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		intent.putExtra(KModelKey, tm);
		context.startActivity(intent);
	}

	/**
	 * Only the id is sent, so the header stays empty until getDetailsInfo returns.
	 */
	public static void LaunchSelfById(Context context, int id) {
		Intent intent = new Intent();
		intent.setClass(context, TrendsDetail3Activity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		intent.putExtra(KModelId, id);
		context.startActivity(intent);
	}

	/**
	 * Puts the new comment at index 0 so it appears directly under the header, then refreshes the
	 * adapter that reads mCommentListData.
	 */
	private void addComment(TrendsCommentModel tcm) {
		mCommentListData.add(0, tcm);
		mAdapter.notifyDataSetChanged();
	}

	/**
	 * Unregisters first so that a repeated call leaves one registration. unregisterReceiver throws
	 * when the receiver is not registered, so both steps swallow exceptions.
	 */
	private void registerSendTrend() {
		try {
			unregisterReceiver(receiver2);
		} catch (Exception e) {
		}
		try {
			IntentFilter filter = new IntentFilter();
			filter.addAction("send_comment_success");

			registerReceiver(receiver2, filter);
		} catch (Exception e) {
		}
	}

	private void unregisterSendTrend() {
		try {
			unregisterReceiver(receiver2);
		} catch (Exception e) {
		}
	}

	/**
	 * Listens for the comment-sent broadcast and adds the serialized comment from its comment_data
	 * extra to the top of the list.
	 */
	private BroadcastReceiver receiver2 = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if ("send_comment_success".equals(intent.getAction())) {
				LogUtils.d("reciev SEND_TREND_SUCCESS");
				if (intent != null) {
					TrendsCommentModel tcm = (TrendsCommentModel) intent.getExtras().getSerializable("comment_data");
					addComment(tcm);
				}
			}
		}
	};

	/**
	 * Order matters: initListView creates headerView and mAdapter before the intent is read. Any
	 * initHeader call and every callback that touches the list depend on them existing.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_trends_detail3);
		mContext = this;
		initView();
		initListView();
		initReceiver();
		registerSendTrend();

		// A DynamicItem, a punch-card item or a TrendsModel under the model key sets mTrendId. Any
		// other extra leaves it at 0 unless the plain id extra is present.
		Intent intent = getIntent();
		if (intent.hasExtra(KModelKey)) {
			Serializable o = intent.getSerializableExtra(KModelKey);
			if (o instanceof DynamicItem) {
				item = (DynamicItem)o;
				mTrendId = item.getId();
			}  else if (o instanceof PunchCardDynamicItem) {
				mTrendId = ((PunchCardDynamicItem) o).getId();
			}  else if (o instanceof TrendsModel){
				// Only this branch builds the header at once, from the model passed in, before the
				// server copy arrives.
				mTrendsData = (TrendsModel) intent.getSerializableExtra(KModelKey);
				mTrendId = mTrendsData.mId;
				initHeader(headerView);
			}
		} else if (intent.hasExtra(KModelId)) {
			mTrendId = intent.getIntExtra(KModelId, 0);
		}
		
		// Both requests run at the same time. The details reply rebuilds the header, and the
		// comment request starts with mMaxid 0 and fresh set, so it loads the first page.
		getDetailsInfo();
		CommentListGet(mMaxid, true);

		// Writing the share image does file I/O, so it runs off the main thread; showShare reads
		// TEST_IMAGE once it has been set.
		new Thread() {
			public void run() {
				initImagePath();
			};
		}.start();
	}

	private void initView() {
		ivColletion = (TextView) findViewById(R.id.ivCollect);
		ivCollectTip = (ImageView) findViewById(R.id.ivCollectTip);
		
		findViewById(R.id.iv_back).setOnClickListener(this);
		findViewById(R.id.llCollect).setOnClickListener(this);
		findViewById(R.id.llShare).setOnClickListener(this);
		findViewById(R.id.llComment).setOnClickListener(this);
		findViewById(R.id.dynamic_praise).setOnClickListener(this);
		findViewById(R.id.llReport).setOnClickListener(this);
	}

	protected void showFooterView() {
		/*
		 * 加载出错的情况改变
		 */
		mFootView.findViewById(R.id.loading_progressbar).setVisibility(View.VISIBLE);
		mFootView.findViewById(R.id.laod_failed).setVisibility(View.GONE);
	}

	/**
	 * Hides both the progress bar and the failure view, leaving the footer empty.
	 */
	protected void dismissFooterView() {
		View progressbar = mFootView.findViewById(R.id.loading_progressbar);
		progressbar.setVisibility(View.GONE);

		// 加载出错的情况改变
		mFootView.findViewById(R.id.laod_failed).setVisibility(View.GONE);
	}

	PullToRefreshListView mPtTrend;

	/**
	 * Paging cursor: the id of the last comment in mCommentListData, passed as maxid to fetch the
	 * page after it. Pull-to-refresh resets it to 0.
	 */
	private int mMaxid = 0;
	private final int PRAISE_SUCC = 1;
	private final int PRAISE_FAIL = 2;
	View mFootView;

	/**
	 * Builds the list in this order: pull-to-refresh wiring, footer, header, adapter, then the
	 * context menu. On older platform versions, header and footer views must be added before
	 * setAdapter is called.
	 */
	private void initListView() {
		mPtTrend = (PullToRefreshListView) findViewById(R.id.ptTopic);
		mPtTrend.setOnRefreshListener(mRecommendRefreshListener);
		mPtTrend.setOnLastItemVisibleListener(mTrendsVisibleListener);
		mListView = mPtTrend.getRefreshableView();

		LayoutInflater inflater = LayoutInflater.from(this);
		mFootView = inflater.inflate(R.layout.listview_footer_layout, null);
		mListView.addFooterView(mFootView);
		dismissFooterView();
		
		headerView = inflater.inflate(R.layout.layout_trend_head, null);
		
		iv_collect = (ImageView) headerView.findViewById(R.id.iv_collect);
		iv_collect.setOnClickListener(this);

		// Clipboard service used by the header long-press handler below.
		if (cm == null){
			cm = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
		}
		final TextViewFixTouchConsume content = (TextViewFixTouchConsume) headerView.findViewById(R.id.tvContent);
		// When called from onCreate, mTrendsData is still null at this point, so the header text
		// is filled in later by initHeader.
		if(mTrendsData != null) {
			HandleTrendsContent(this, content, mTrendsData.mContent, mTrendsData.tagMap.tagId, mTrendsData.tagMap.tagName);
		}
		// Replaces the LinkMovementMethod that HandleTrendsContent sets, because this call comes
		// after it.
		content.setMovementMethod(LocalLinkMovementMethod.getInstance());
		// A long press on the header copies the post text to the clipboard and shows a toast.
		// Empty text is skipped and nothing is copied.
		headerView.setOnLongClickListener(new OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				String content_weibo = content.getText().toString();
				if(!"".equals(content_weibo)){
					cm.setText(content_weibo);
					Toast.makeText(TrendsDetail3Activity.this, "已复制到剪贴板", Toast.LENGTH_SHORT).show();
				}
				return true;
			}
		});
		mListView.addHeaderView(headerView);
		
		// The adapter gets the post owner's uid when a model is loaded; otherwise it falls back to
		// the current value of mTrendId.
		int uid;
		if(mTrendsData == null) {
			uid = mTrendId;
		} else {
			uid = mTrendsData.mUid;
		}
		mAdapter = new TrendsDetailListAdapter(mContext, 0, uid, mCommentListData, refreshUi);
		mListView.setAdapter(mAdapter);

		mListView.setOnCreateContextMenuListener(new OnCreateContextMenuListener() {

			@Override
			public void onCreateContextMenu(ContextMenu menu, View v, ContextMenuInfo menuInfo) {
				int pos = ((AdapterView.AdapterContextMenuInfo) menuInfo).position;
				LogUtils.d("click pos:" + pos);
				// The code treats list positions 0 and 1 as headers, so a comment's index is the
				// position minus 2. For example, position 5 maps to mCommentListData index 3;
				// positions past the list end get no menu.
				if (pos >= 2 && pos - 2 < mCommentListData.size()) {
					pos = pos - 2;
					TrendsCommentModel tcm = mCommentListData.get(pos);
					// Delete (item id 0) is offered only for the current user's own comments;
					// report (item id 1) is offered for every comment.
					if (tcm.mUid == soltelorApplication.getInstance().getUid()) {
						menu.add(0, 0, 0, "删除");
					}
					menu.add(0, 1, 0, "举报");
				}
			}
		});
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		// Menu items exist only for rows at position 2 and above, so a selection always maps to a
		// comment through the same offset of 2.
		if (info.position != 1) {
			int pos = info.position - 2;
			LogUtils.d("info.position:" + info.position);
			LogUtils.d("pos:" + pos);
			LogUtils.d("mCommentListData size:" + mCommentListData.size());
			final TrendsCommentModel tcm = mCommentListData.get(pos);
			switch (item.getItemId()) {
			case 0:// 删除
				LogUtils.d("tid:" + mTrendId + "cid:" + tcm.mId);
				deleteComments(mTrendId, tcm.mId);
				break;

			case 1:// 举报
				reportComment(tcm.mId);
				break;
			}
		}
		// Passes the event on so the default handling still runs after the comment action.
		return super.onContextItemSelected(item);
	}

	/**
	 * Asks the server to delete comment cid of post tid. A failure is ignored with no message, so
	 * the row stays in the list.
	 */
	private void deleteComments(int tid, final int cid) {
		ProtocolDeleteComments.deleteComments(mContext, tid, cid,
				new ProtocolDeleteComments.DeleteCommentsListener() {

					@Override
					public void onFinish(int pid, int rid) {

						((Activity) mContext).runOnUiThread(new Runnable() {
							public void run() {
								Toast.makeText(mContext, "删除成功", Toast.LENGTH_SHORT).show();
								// Runs on the UI thread because the list backs the adapter. It
								// removes only the first row whose id equals cid, then redraws.
								for (int i = 0; i < mCommentListData.size(); i++) {
									if (mCommentListData.get(i).mId == cid) {
										mCommentListData.remove(i);
										break;
									}
								}
								mAdapter.notifyDataSetChanged();
							}
						});
					}

					@Override
					public void onError(int errorCode, String msg) {
					}
				});
	}

	/**
	 * Sends a report for comment rid and toasts the success text, or the failure message returned
	 * by ApiClient.
	 */
	private void reportComment(final int rid) {
		ApiClient.reportUser(this, 3, 0, 0, rid, new RequestCallBack<String>() {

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
	 * Same unregister-then-register pattern as registerSendTrend, here for the details-update
	 * broadcast.
	 */
	private void initReceiver() {
		try {
			unregisterReceiver(receiver);
		} catch (Exception e) {
		}
		try {
			IntentFilter filter = new IntentFilter();
			filter.addAction("com.soltelor.app.aishou_ACTION_UPDATE_TRENDS_DETAIL_STATE");

			registerReceiver(receiver, filter);
		} catch (Exception e) {
		}
	}

	private BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if ("com.soltelor.app.aishou_ACTION_UPDATE_TRENDS_DETAIL_STATE".equals(intent.getAction())) {
				// Posted through refreshUi so the details request starts from that handler's
				// thread rather than inside onReceive.
				refreshUi.post(new Runnable() {
					public void run() {
						getDetailsInfo();
					}
				});
			}
		}
	};

	View headerView;
	ImageView iv_collect;
	/**
	 * Fills the header from a DynamicItem and does nothing if the view or the item is null.
	 * getDetailsInfo calls it before initHeader(View), which then overwrites the views both of
	 * them set.
	 */
	private void initHeader(View view, final DynamicItem itemData2) {
		if(view == null || itemData2 == null) return;
		final ImageView headImg = (ImageView) view.findViewById(R.id.trends_item_head_img);
		headImg.setOnClickListener(this);
		ImageLoader.getInstance().displayImage(itemData2.getUserFace(), headImg, soltelorApplication.userDefaultOptions);
		
		ImageView teamerMarkup = (ImageView)view.findViewById(R.id.trends_teamer_markup);
		ImageView preTeamerMArkup = (ImageView)view.findViewById(R.id.trends_preteamer_markup);
		// utype 0 hides both badges, 1 shows the first badge and 2 shows the second. Any other
		// value leaves the badges as they were.
		switch(itemData2.getUtype()) {
		case 0:
			teamerMarkup.setVisibility(View.GONE);
			preTeamerMArkup.setVisibility(View.GONE);
			break;
			
		case 1:
			teamerMarkup.setVisibility(View.VISIBLE);
			preTeamerMArkup.setVisibility(View.GONE);
			break;
			
		case 2:
			teamerMarkup.setVisibility(View.GONE);
			preTeamerMArkup.setVisibility(View.VISIBLE);
			break;
		}
		
		TextView tvName = (TextView)view.findViewById(R.id.tvNickname);
		tvName.setText("" + itemData2.getUserNickname());
		
		TextView time = (TextView)view.findViewById(R.id.tvTime);
		time.setText(DateFormatUtil.getTime4TrendsList(itemData2.getCtime()));
		
		iv_collect = (ImageView) view.findViewById(R.id.iv_collect);
		iv_collect.setOnClickListener(this);
		
		TextViewFixTouchConsume content = (TextViewFixTouchConsume)view.findViewById(R.id.tvContent);
		
		HandleTrendsContent(this, content, itemData2.getContent(), itemData2.getTagMap().getId(), itemData2.getTagMap().getName());
		
		LinkUtils.SetLinkClickIntercept(content);
		content.setMovementMethod(LocalLinkMovementMethod.getInstance());
		
		NoScrollGridView gridView = (NoScrollGridView)view.findViewById(R.id.gridView);
		HandlePhoto(this, gridView, itemData2.getBigimg());
		
		LinearLayout dynamic_recordweight_and_newcommer = (LinearLayout)view.findViewById(R.id.dynamic_recordweight_and_newcommer);
		ImageView iv_user_pointer = (ImageView)view.findViewById(R.id.iv_user_pointer);
		TextView tv_user_weight_title = (TextView)view.findViewById(R.id.tv_user_weight_title);
		TextView tv_user_age = (TextView)view.findViewById(R.id.tv_user_age);
		TextView tv_user_height = (TextView)view.findViewById(R.id.tv_user_height);
		TextView tv_user_weight = (TextView)view.findViewById(R.id.tv_user_weight);
		HandleNewCommerAndRecordWeight(this, 
				itemData2, 
				dynamic_recordweight_and_newcommer,
				iv_user_pointer,
				tv_user_weight_title,
				tv_user_age,
				tv_user_height,
				tv_user_weight);
		
		// The praise button and the comment counter are looked up in the activity layout, not in
		// the header view passed in.
		PraiseCheckLayout parise = (PraiseCheckLayout)findViewById(R.id.dynamic_praise);
		parise.setChecked(itemData2.getIsPraise() == 1);
		// A count above zero is shown as a number; otherwise the button shows its word label. For
		// example, pcount 3 shows "3" and pcount 0 shows the label.
		String value_parise = (itemData2.getPcount() > 0 ? ( "" + itemData2.getPcount() ) : ( "" +"赞" ));
		parise.setText(""+ value_parise);
		
		TextView comment_textview = (TextView)findViewById(R.id.tabhost_item_textview); 
		String value_comment_textview = ( itemData2.getRcount() > 0 ? ( "" + itemData2.getRcount() ) : ( "" + "评论" ) );
		comment_textview.setText(""+ value_comment_textview);
	}

	/**
	 * Fills the photo grid from the image URLs and hides the grid when the list is null or empty.
	 * Tapping a cell opens the pager at that index.
	 */
	private void HandlePhoto(final Context context,
			NoScrollGridView dynamic_photo_layout,
			List<String> imgUrls) {
		if (dynamic_photo_layout == null) {
			return;
		}
		if (context == null) {
			return;
		}
		if(imgUrls == null) {
			dynamic_photo_layout.setVisibility(View.GONE);
			return;
		}
		if(imgUrls.size() == 0) {
			dynamic_photo_layout.setVisibility(View.GONE);
			return;
		}
		final String[] picArr = imgUrls.toArray(new String[imgUrls.size()]);
		if(picArr == null) {
			dynamic_photo_layout.setVisibility(View.GONE);
			return;
		}
		if(picArr.length == 0) {
			dynamic_photo_layout.setVisibility(View.GONE);
			return;
		}
		dynamic_photo_layout.setVisibility(View.VISIBLE);
		// One column per image, so three URLs lay out as a single row of three cells.
		dynamic_photo_layout.setNumColumns(imgUrls.size());
		dynamic_photo_layout.setAdapter(new MyGridAdapter(picArr, context));
		dynamic_photo_layout.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				ImagePagerActivity.launch(context, picArr, position);
			}
		});
	}

	/**
	 * Shows the weight panel for two post types and hides it for all others. It returns without
	 * changes if the context, the item, the panel or any of the four text views is null.
	 */
	private void HandleNewCommerAndRecordWeight(Context context, DynamicItem dynamicDetailsItem,
			LinearLayout dynamic_recordweight_and_newcommer,
			ImageView pointer,
			TextView tv_user_weight_title,
			TextView tv_user_age,
			TextView tv_user_height,
			TextView tv_user_weight
			) {
		if (context == null) {
			return;
		}
		if (dynamicDetailsItem == null) {
			return;
		}
		if (dynamic_recordweight_and_newcommer == null) {
			return;
		}
		if (tv_user_weight_title == null) {
			return;
		}
		if (tv_user_age == null) {
			return;
		}
		if (tv_user_height == null) {
			return;
		}
		if (tv_user_weight == null) {
			return;
		}
		
		// Types 15 and 17 fill the same fields and differ only in the pointer icon; every other
		// type hides the panel.
		switch(dynamicDetailsItem.getWeiboType()) {
		case 15:
			dynamic_recordweight_and_newcommer.setVisibility(View.VISIBLE);
			pointer.setImageResource(R.drawable.ic_record_weight);
			tv_user_weight_title.setText("当前体重" + dynamicDetailsItem.getWeight());
			tv_user_age.setText("" + dynamicDetailsItem.getAge());
			tv_user_height.setText("" + dynamicDetailsItem.getHeight());
			tv_user_weight.setText("" + dynamicDetailsItem.getLoseWeight());
			break;
			
		case 17:
			dynamic_recordweight_and_newcommer.setVisibility(View.VISIBLE);
			pointer.setImageResource(R.drawable.ic_newcomer);
			tv_user_weight_title.setText("当前体重" + dynamicDetailsItem.getWeight());
			tv_user_age.setText("" + dynamicDetailsItem.getAge());
			tv_user_height.setText("" + dynamicDetailsItem.getHeight());
			tv_user_weight.setText("" + dynamicDetailsItem.getLoseWeight());
			break;
			
		default:
			dynamic_recordweight_and_newcommer.setVisibility(View.GONE);
			break;
		}
	}

	TextView tvComment;
	ClipboardManager cm = null;
	/**
	 * Fills the header from mTrendsData. Past the first null checks it dereferences mTrendsData
	 * directly, so callers must set it first, as onCreate and getDetailsInfo do.
	 */
	private void initHeader(View view) {
		final ImageView headImg = (ImageView) view.findViewById(R.id.trends_item_head_img);
		headImg.setOnClickListener(this);
		TextView nickname = (TextView)view.findViewById(R.id.tvNickname);
		if (mTrendsData != null && mTrendsData.mUser != null) {
			if (!TextUtils.isEmpty(mTrendsData.mUser.mIconUrl)) {
				LogUtils.d("mTrendsData.mUser.mIconUrl:" + mTrendsData.mUser.mIconUrl);
				ImageLoader.getInstance().displayImage(mTrendsData.mUser.mIconUrl, headImg);
			}
			nickname.setText(mTrendsData.mUser.mNickname);
		}
		
		ImageView teamerMarkup = (ImageView)view.findViewById(R.id.trends_teamer_markup);
		ImageView preTeamerMArkup = (ImageView)view.findViewById(R.id.trends_preteamer_markup);
		// Same badge rules as the DynamicItem variant. It is skipped when mTrendsData is null, and
		// any other utype leaves the badges unchanged.
		if (mTrendsData != null && mTrendsData.mUser.mUtype == 1) {
			teamerMarkup.setVisibility(View.VISIBLE);
			preTeamerMArkup.setVisibility(View.GONE);
		} else if (mTrendsData != null && mTrendsData.mUser.mUtype == 2) {
			teamerMarkup.setVisibility(View.GONE);
			preTeamerMArkup.setVisibility(View.VISIBLE);
		} else if (mTrendsData != null && mTrendsData.mUser.mUtype == 0) {
			teamerMarkup.setVisibility(View.GONE);
			preTeamerMArkup.setVisibility(View.GONE);
		}

		
		TextView time = (TextView)view.findViewById(R.id.tvTime);
		time.setText(DateFormatUtil.getTime4TrendsList(mTrendsData.mTime));
		
		iv_collect = (ImageView) view.findViewById(R.id.iv_collect);
		iv_collect.setOnClickListener(this);
		
		PraiseCheckLayout parise = (PraiseCheckLayout)findViewById(R.id.dynamic_praise);
		parise.setChecked(mTrendsData.ispraise == 1);
		String value_parise = (mTrendsData.pcount > 0 ? ( "" + mTrendsData.pcount) : ( "" +"赞" ));
		parise.setText(""+ value_parise);
		
		TextView comment_textview = (TextView)findViewById(R.id.tabhost_item_textview); 
		String value_comment_textview = ( mTrendsData.mRCount > 0 ? ( "" + mTrendsData.mRCount ) : ( "" + "评论" ) );
		comment_textview.setText(""+ value_comment_textview);
		
		// favorite equal to 1 shows the collected icon; any other value shows the plain one.
		if (1 == mTrendsData.favorite) {
			iv_collect.setImageResource(R.drawable.ic_already_collect);
		} else {
			iv_collect.setImageResource(R.drawable.ic_dynamic_collect);
		}
		
		TextViewFixTouchConsume content = (TextViewFixTouchConsume)view.findViewById(R.id.tvContent);
		LogUtils.d("---->mTrendsData.tagMap " + mTrendsData.tagMap.toString());
		LogUtils.d("---->mTrendsData.tagId " + mTrendsData.tagMap.getTagId());
		LogUtils.d("---->mTrendsData.tagName " + mTrendsData.tagMap.getTagName());
		LogUtils.d("--->mTrendsData.mContent 1 " + mTrendsData.mContent);
		// Builds the tag and mention spans. Link-click interception and the local movement method
		// are then applied on top of the content view.
		HandleTrendsContent(this, content, mTrendsData.mContent, mTrendsData.tagMap.tagId, mTrendsData.tagMap.tagName);
		LinkUtils.SetLinkClickIntercept(content);
		content.setMovementMethod(LocalLinkMovementMethod.getInstance());
		
		NoScrollGridView gridView = (NoScrollGridView)view.findViewById(R.id.gridView);
		ViewGroup vgTopic= (ViewGroup) findViewById(R.id.vgTopic);//热爱的扩招
		ImageView ivTopicImg = (ImageView) findViewById(R.id.ivTopicImg);
		TextView tvTopicContent = (TextView) findViewById(R.id.tvTopicContent);
		//被分享的热爱的回答
		TextView tvShareTips = (TextView) findViewById(R.id.tvShareTips);
		
		// Types 11 and 12 hide the text and the photo grid and show the topic box instead. Tapping
		// the box opens the topic by mQid.
		if(mTrendsData.ptype == 11 || mTrendsData.ptype == 12){//热爱的扩招或者热爱的回答
			
			
			tvShareTips.setVisibility(View.VISIBLE);//标题：分享一个XXXX
			
			content.setVisibility(View.GONE);
			gridView.setVisibility(View.GONE);
			
			vgTopic.setVisibility(View.VISIBLE);
			
			tvTopicContent.setText(mTrendsData.mContent);
			LinkUtils.SetLinkClickIntercept(tvTopicContent);
			
			vgTopic.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					Topic topic = new Topic();
					
					topic.id = mTrendsData.mQid;
					
					AskTopicDetailActivity.launch(mContext, topic);
				}
			});
			
			// The check looks at mIconUrls, while the image is loaded from mImgUrls.
			if(mTrendsData.mIconUrls != null && mTrendsData.mIconUrls.size() > 0) {
				ivTopicImg.setVisibility(View.VISIBLE);
				ImageLoader.getInstance().displayImage(mTrendsData.mImgUrls.get(0), ivTopicImg);
			}else{
				ivTopicImg.setVisibility(View.GONE);
			}
			
			
		}else{//其他动态类型
			tvShareTips.setVisibility(View.GONE);
			content.setVisibility(View.VISIBLE);
			vgTopic.setVisibility(View.GONE);
			
			// Grid cells use mIconUrls, but a tap opens the pager with mImgUrls at the same
			// position.
			if(mTrendsData.mIconUrls != null && mTrendsData.mIconUrls.size() > 0) {
				gridView.setVisibility(View.VISIBLE);
				gridView.setAdapter(new MyGridAdapter(mTrendsData.mIconUrls.toArray(new String[0]), mContext));
				gridView.setOnItemClickListener(new OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						ImagePagerActivity.launch(mContext, mTrendsData.mImgUrls.toArray(new String[0]), position);
					}
				});
			} else {
				gridView.setVisibility(View.GONE);
			}
		}
		
		TextView tvGroupname = (TextView)view.findViewById(R.id.tvGroupname);
		// A gid of 0 means the post belongs to no group: the label is hidden and cleared.
		// Otherwise the label links to the group and may show a level icon.
		if(mTrendsData.gid != 0) {
			tvGroupname.setVisibility(View.VISIBLE);
			tvGroupname.setText(mTrendsData.gName);
			tvGroupname.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					GroupInfoDetailsActivity.lauchSelf(mContext, mTrendsData.gid);					
				}
			});
			GroupLevel groupLevel = HConst.getGroupLevel(mTrendsData.gLevel);
			if ( groupLevel != null ) {
				int resId = groupLevel.smallLevelRes;
				if (resId!= 0) {
					Drawable drableLevelIcon = mContext.getResources().getDrawable(resId);
					// setCompoundDrawables draws nothing for a drawable without bounds, so the
					// bounds are set to its minimum size first. A level resource of 0 skips the
					// icon.
					drableLevelIcon.setBounds(0, 0, drableLevelIcon.getMinimumWidth(), drableLevelIcon.getMinimumHeight());
					tvGroupname.setCompoundDrawables(drableLevelIcon, null, null, null);
				}
			}
		} else {
			tvGroupname.setVisibility(View.GONE);
			tvGroupname.setText("");
		}
		
		tvComment = (TextView)view.findViewById(R.id.tvComment);
		// A count of 0 shows the word label; any other count shows the number.
		if(mTrendsData.mRCount == 0) {
			tvComment.setText("评论");
		} else {
			tvComment.setText(mTrendsData.mRCount + "");
		}
		findViewById(R.id.vgComment).setOnClickListener(this);
		tvComment.setOnClickListener(this);
		
		LogUtils.d("mTrendsData.pcount:"+mTrendsData.pcount);
		tvPraise = (TextView) view.findViewById(R.id.tvPraise);
		ivPraise = (ImageView)view.findViewById(R.id.ivPraise);
		vgPraise = (ViewGroup) view.findViewById(R.id.vgPraise);
		
		// setPraise reads ispraise and pcount, so the three praise views must be found before it
		// is called.
		setPraise();
		findViewById(R.id.vgPraise).setOnClickListener(this);
		
		// A favorite value of 0 shows the normal collect background; any other value shows the
		// pressed one.
		if (mTrendsData.favorite == 0) {
			ivCollectTip.setBackgroundResource(R.drawable.bt_collect_nor);
		}else{
			ivCollectTip.setBackgroundResource(R.drawable.bt_collect_prs);
		}
		
		//删除过滤
		if(mTrendsData.mUid == soltelorApplication.getInstance().getUid() ){
			// The delete action appears only when the post's uid equals the logged-in user's uid.
			// Nothing here hides it again.
			findViewById(R.id.llDelete).setVisibility(View.VISIBLE);
			findViewById(R.id.llDelete).setOnClickListener(this);
		}
	}
	
	
	ImageView ivPraise;
	ViewGroup vgPraise;
	TextView tvPraise;
	/**
	 * Restyles the header praise block from mTrendsData: ispraise 0 gives the unpraised colors and
	 * icon, and any other value gives the praised ones.
	 */
	private void setPraise(){
		if(mTrendsData.ispraise == 0 ){//说明没赞过
			tvPraise.setTextColor(Color.rgb(255, 38, 124));
			vgPraise.setBackgroundResource(R.drawable.bg_praise);
			ivPraise.setImageResource(R.drawable.sl_praise_nor);
		}else{//说明赞过了
			tvPraise.setTextColor(Color.rgb(255, 255, 255));
			vgPraise.setBackgroundResource(R.drawable.bg_praised);
			ivPraise.setImageResource(R.drawable.ic_praise_white);
		}
		
		// pcount 0 shows the word label; otherwise the number is shown, for example 12.
		if(mTrendsData.pcount == 0) {
			tvPraise.setText("赞");
		} else {
			tvPraise.setText("" + mTrendsData.pcount);
		}
	}

	/**
	 * Sends a praise toggle for the post if the user is logged in, and otherwise opens login. The
	 * server reply sets the new count and state.
	 */
	private void praise(final TrendsModel tm) {
		if (!soltelorApplication.getInstance().isLogin()) {
			ActivityLoginSelect.Launch(mContext);
		} else {
			ApiClient.praiseTrend(mContext, tm.mId, new RequestCallBack<String>() {

				@Override
				public void onFailure(HttpException arg0, final String arg1) {
					// A network error is shown as it arrives; any other failure text is replaced
					// with the generic deal_error string.
					if(arg1.equals(mContext.getResources().getString(R.string.net_error))){
						((Activity) mContext).runOnUiThread(new Runnable() {
							@Override
							public void run() {
								Toast.makeText(mContext, arg1, Toast.LENGTH_SHORT).show();
							}
						});
					}else{
						((Activity) mContext).runOnUiThread(new Runnable() {
							@Override
							public void run() {
								Toast.makeText(mContext, mContext.getResources().getString(R.string.deal_error), Toast.LENGTH_SHORT).show();
							}
						});
					}
				}

				@Override
				public void onSuccess(ResponseInfo<String> arg0) {
					LogUtils.d("praiseTrend:" + arg0.result);
					try {
						JSONObject root = new JSONObject(arg0.result);
						final String e = ApiClient.dealwithError(root);
						if (e != null) {
							((Activity) mContext).runOnUiThread(new Runnable() {
								@Override
								public void run() {
									Toast.makeText(mContext, e, Toast.LENGTH_SHORT).show();
								}
							});
						} else {
							Result r = Result.getData(root);
							// Only a positive result code copies pcount and ispraise from the
							// reply. Any other code leaves the local model unchanged without a
							// message.
							if (r.code > 0) {
								tm.pcount = root.optInt("pcount");
								tm.ispraise = root.optInt("ispraise");
								
								mTrendsData.ispraise = tm.ispraise;
								mTrendsData.pcount = tm.pcount;
								
								// The restyle goes through mHandler so that setPraise runs on the
								// main thread, where the handler was created along with the
								// activity.
								mHandler.sendEmptyMessage(PRAISE_SUCC);
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			});
		}
	}

	/**
	 * Handles PRAISE_SUCC by calling setPraise; every other message is ignored.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case PRAISE_SUCC:
				setPraise();
				break;
				
			default:
				break;
			}
		};
	};

	/**
	 * 帖子加话题的content 处理
	 * 
	 * @param context
	 * @param tv
	 * @param content
	 */
	public static void HandleTrendsContent(final Context context, final TextViewFixTouchConsume tv, String content,
			final int tagId, final String tagName) {
		// When a tag is given, which means a non-zero tagId and a non-null tagName, the tag name
		// becomes a colored span that opens the tag detail. The span is placed before all other
		// text.
		SpannableString spannableString = null;
		if (tagId != 0 && tagName != null) {

			tv.setMovementMethod(LinkMovementMethod.getInstance());
			ClickableSpan textClickSpan = new ClickableSpan() {
				public void onClick(View widget) {
					DynamicTagDetailActivity.lunch(context, tagId, tagName);
				}

				public void updateDrawState(TextPaint ds) {
					ds.setColor(Color.argb(255, 0xff, 0x56, 0x7c));
					ds.setUnderlineText(false);
				}
			};

			spannableString = new SpannableString(tagName);
			spannableString.setSpan(textClickSpan, 0, tagName.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

		}

		String result = content;
		// Finds mentions of the form <at uid="digits">name</at>. Each one is replaced by its bare
		// name in result, and its uid, name and start offset in result are recorded.
		Pattern pat = Pattern.compile("<at\\s+uid=\"(\\d+)\"\\s?>([^<>]*?)</at>");
		Matcher mat = pat.matcher(result);
		LinkedList<String> idList = new LinkedList<String>();
		LinkedList<String> atList = new LinkedList<String>();
		LinkedList<Integer> posList = new LinkedList<Integer>();
		int removed = 0;
		while (mat.find()) {
			result = result.replace(mat.group(0), mat.group(2));
			idList.add(mat.group(1));
			atList.add(mat.group(2));
			// Offsets are made relative to the text with markup removed by subtracting the markup
			// already stripped. For example, in "hi <at uid="7">Ann</at> x" the match starts at 3,
			// so 3 is recorded, and removed grows by 20 − 3 = 17.
			posList.add(mat.start() - removed);
			removed += mat.group(0).length() - mat.group(2).length();
		}

		tv.setMovementMethod(LinkMovementMethod.getInstance());

		final String text = result;
		tv.setText("");
		int pos = 0;
		for (int i = 0; i < atList.size(); i++) {

			// The tag span is added only once, before the first mention, so it always leads the
			// text.
			if (i == 0 && spannableString != null) {
				tv.append(spannableString, 0, tagName.length());
			}

			int len = atList.get(i).length();
			final String id = idList.get(i);
			final String nickname = atList.get(i);
			ClickableSpan clickSpan = new ClickableSpan() {
				public void onClick(View widget) {
					// Tapping a mention does nothing for a logged-out user. Otherwise it sends the
					// two hide-input broadcasts and then opens that user's page with the parsed
					// uid.
					if (soltelorApplication.getInstance().isLogin()) {
						// 展示个人中心的时候 使得下面一个广播变成隐藏状态
						Intent i = new Intent("com.soltelor.app.aishou_ACTION_GROUP_TRENDS_HIDE_COMMENT_INPUT");
						context.sendBroadcast(i);

						Intent iDelete = new Intent("com.soltelor.app.aishou_ACTION_GROUP_TRENDS_CANCEL_DELETE_COMMENT");
						context.sendBroadcast(iDelete);
						LogUtils.d("---->TrendDetail click");
						UserHomePage1Activity.lauchSelf(context, Integer.parseInt(id), nickname, false);
					}
				}

				@Override
				public void updateDrawState(TextPaint ds) {
					ds.setColor(Color.argb(255, 0xff, 0x87, 0xa0));
					ds.setUnderlineText(false);
				}
			};
			SpannableString atSpan = new SpannableString(atList.get(i));
			atSpan.setSpan(clickSpan, 0, len, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

			// Each name is placed where its own tag stood, so the spans are placed in order and
			// an earlier plain copy of the name stays plain.
			int at = posList.get(i);
			// Adds the plain text between the previous mention and this one, then the span, and
			// moves pos past the name. For the example above, "hi " is added, then "Ann", and pos
			// becomes 6.
			tv.append(text.subSequence(pos, at));
			tv.append(atSpan);
			pos = at + len;
		}

		// With no mentions the loop never runs, so the tag span is added here before the whole
		// text.
		if (atList.size() == 0 && spannableString != null) {
			tv.append(spannableString);
		}

		tv.append(text.subSequence(pos, text.length()));
		// Smiley conversion runs last, over the finished text, so it works on the text that
		// already contains the spans.
		tv.setText(StringUtil.getCharSequenceWithSmileyFromText(tv.getText(), context, tv.getTextSize()));
	}

	/*
	 * 获取微博详情
	 */
	private void getDetailsInfo() {
		// Loads the post by mTrendId. The reply replaces mTrendsData and mTrendId and rebuilds the
		// header on the refreshUi thread.
		LogUtils.d("----->rid:" + mTrendId);
		ProtocolGetInfo.getTrendInfo(getApplicationContext(), mTrendId, new ProtocolGetInfo.GetTrendDetailsListener() {

			@Override
			public void onFinish(TrendsModel tm) {
				mTrendsData = tm;
				mTrendId = mTrendsData.mId;
				mTrendsDataForItem = tm;
				// When the activity was opened with a DynamicItem, that item takes the fetched
				// text. The "" keeps the value a string even if mContent is null.
				if (item != null) {
					item.setContent(mTrendsDataForItem.mContent + "");
				}
				// The DynamicItem variant runs first and returns at once when item is null. The
				// model variant runs second, so its values win on the views both of them set.
				refreshUi.post(new Runnable() {
					public void run() {
						initHeader(headerView, item);
						initHeader(headerView);
					}
				});
			}

			@Override
			public void onError(int errorCode, String errorMsg) {
				// A failed details load goes to handleError, and the header keeps whatever was
				// shown before.
				handleError(errorCode, errorMsg);
			}
		});
	}

	// ===================================================================
	// =============================分享与保存图片=====================================
	// ===================================================================

	private void initImagePath() {
		// Writes the launcher icon once as a JPEG into the share cache directory. On any error the
		// partial file is deleted and TEST_IMAGE is set to null.
		File file = null;
		try {
			String cachePath = cn.sharesdk.framework.utils.R.getCachePath(this, null);
			TEST_IMAGE = cachePath + FILE_NAME;
			file = new File(TEST_IMAGE);
			if (!file.exists()) {
				file.createNewFile();
				Bitmap pic = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher);
				FileOutputStream fos = new FileOutputStream(file);
				pic.compress(CompressFormat.JPEG, 100, fos);
				fos.flush();
				fos.close();
			}
		} catch (Throwable t) {
			t.printStackTrace();
			if (file != null) {
				file.delete();
			}
			TEST_IMAGE = null;
		}
	}

	/**
	 * Opens the one-key share panel with the post text, the first image URL if there is one, and
	 * the cached file path. One platform is hidden from the panel.
	 */
	private void showShare(boolean silent, String platform, TrendsModel etm) {
		ShareSDK.initSDK(this);
		OnekeyShare oks = new OnekeyShare();
		// 分享时Notification的图标和文字
		oks.setNotification(R.drawable.ic_launcher, getResources().getString(R.string.app_name));
		// title标题，微信、QQ和QQ空间等平台使用
		oks.setTitle("分享自爱瘦App");
		// titleUrl QQ和QQ空间跳转链接
		oks.setTitleUrl(getResources().getString(R.string.app_url));
		// text是分享文本，所有平台都需要这个字段
		oks.setText(etm.mContent);
		// etm.mImgUrls must not be null here; an empty list just shares without an image URL.
		if (etm.mImgUrls.size() > 0) {
			oks.setImageUrl(etm.mImgUrls.get(0));

		}
		// url仅在微信（包括好友和朋友圈）中使用
		oks.setUrl(getResources().getString(R.string.app_url));
		// filePath是待分享应用程序的本地路劲，仅在微信中使用
		oks.setFilePath(TEST_IMAGE);
		// comment是我对这条分享的评论，仅在人人网使用
		oks.setComment("分享自爱瘦App");
		// site是分享此内容的网站名称，仅在QQ空间使用
		oks.setSite(getResources().getString(R.string.app_name));
		// siteUrl是分享此内容的网站地址，仅在QQ空间使用
		oks.setSiteUrl(getResources().getString(R.string.app_url));

		oks.setSilent(silent);
		if (platform != null) {
			oks.setPlatform(platform);
		}

		// 隐藏人人
		oks.addHiddenPlatform(Renren.NAME);
		oks.show(this);
	}

	@Override
	public void onClick(View v) {
		// One dispatcher for every view that registered this activity as its click listener,
		// picked by view id.
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
			
		case R.id.trends_detail_comment_img:
			if (MainActivity.checkUserHasNickname(this)) {
				if (mTrendsData != null) {
					if(mTrendsData.isDel){
						showToast("该动态已被删除");
					}else{
						TrendsCommentForSend tcm = new TrendsCommentForSend();
						tcm.puid = mTrendsData.mUid;
						tcm.pid = mTrendsData.mId;
						DataUserInfo dui = new DataUserInfo();
						tcm.mUser = dui;
						SendTrendActivity.launchToTrendComment(this, mTrendsData.mId);
					}
					
				}
			}
			break;
		case R.id.llReport:
			reportTrend(mTrendId);
			break;
		case R.id.llCollect:
			if (!soltelorApplication.getInstance().isLogin()) {
				ActivityLoginSelect.Launch(this);
			} else {
				if(mTrendsData != null ){//删除过滤
					if(mTrendsData.isDel){
						showToast("该动态已被删除");
					}else{
						collect();
					}
				}
				
			}
			break;
		case R.id.llShare:
			if(mTrendsData!= null){
				showShare(false, null, mTrendsData);
			}
			break;
		case R.id.llDelete:
			delete(mTrendId);
			break;
		// The network and login checks come first, and each one returns early. The view must be
		// the praise layout for the toggle to apply.
		case R.id.dynamic_praise:
			if(!NetUtils.isNetworkAvailable(this)) {
				Toast.makeText(TrendsDetail3Activity.this, "网络不可用", Toast.LENGTH_SHORT).show();
				return;
			}
			if(!soltelorApplication.getInstance().isLogin()) {
				ActivityLoginSelect.Launch(TrendsDetail3Activity.this);
				return;
			}
			if(!(v instanceof PraiseCheckLayout)) return;
			PraiseCheckLayout parise = (PraiseCheckLayout)v;
			// When the launch model was a DynamicItem, the toggle updates that item and sends the
			// praise through DynamicService. Every other launch-model case returns after updating
			// mTrendsData locally.
			if(getIntent().hasExtra(KModelKey)) {
				Serializable o = getIntent().getSerializableExtra(KModelKey);
				if(o instanceof DynamicItem) {
					DynamicItem itemStub = (DynamicItem)o;
					// Updates the button first, before any reply. For example, pcount 1 with the
					// button checked becomes unchecked with pcount 0, so the word label is shown.
					parise.setChecked(!parise.isChecked());
					if(parise.isChecked()) {
						itemStub.setIsPraise(1);
						itemStub.setPcount(itemStub.getPcount() + 1);
						parise.setText(itemStub.getPcount() + "");
					} else {
						itemStub.setIsPraise(0);
						itemStub.setPcount(itemStub.getPcount() - 1);
						parise.setText(""
								+ (itemStub.getPcount() > 0 ? ("" + itemStub.getPcount()) : ("" + "赞")));
					}
					
					DynamicService.getInstance().praiseDynamic(TrendsDetail3Activity.this, itemStub.getId(), null);
					return;
				}
				// Same optimistic toggle applied to mTrendsData. In this branch only the local
				// model and the button change.
				if(mTrendsData != null) {
					parise.setChecked(!parise.isChecked());
					if(parise.isChecked()) {
						mTrendsData.ispraise = 1;
						mTrendsData.pcount++;
						parise.setText(mTrendsData.pcount + "");
					} else {
						mTrendsData.ispraise = 0;
						mTrendsData.pcount--;
						parise.setText("" + (mTrendsData.pcount > 0 ? ("" + mTrendsData.pcount) : ("" + "赞")));
					}
					
				}
				return;
			}
			// Reached only when there is no model extra, so it is the path used after launching by
			// id.
			if(mTrendsData != null) {
				parise.setChecked(!parise.isChecked());
				if(parise.isChecked()) {
					mTrendsData.ispraise = 1;
					mTrendsData.pcount++;
					parise.setText(mTrendsData.pcount + "");
				} else {
					mTrendsData.ispraise = 0;
					mTrendsData.pcount--;
					parise.setText("" + (mTrendsData.pcount > 0 ? ("" + mTrendsData.pcount) : ("" + "赞")));
				}
				
			}
			break;
		case R.id.llComment:
		case R.id.vgComment:
		case R.id.tvComment:
			if (!soltelorApplication.getInstance().isLogin()) {
				ActivityLoginSelect.Launch(TrendsDetail3Activity.this);
				return;
			}
			// A known positive id opens the comment composer at once, so the deleted-post check
			// below is reached only when mTrendId is not positive.
			if(mTrendId > 0) {
				SendTrendActivity.launchToTrendComment(this, mTrendId);
				return;
			}
			if (mTrendsData != null) {
				if(mTrendsData.isDel){
					showToast("该动态已被删除");
				}else{
					SendTrendActivity.launchToTrendComment(this, mTrendsData.mId);
				}
			}
			break;
		case R.id.iv_collect:
			if (!soltelorApplication.getInstance().isLogin()) {
				ActivityLoginSelect.Launch(TrendsDetail3Activity.this);
				return;
			}
			// Collecting needs an id; with mTrendId still 0 the tap does nothing.
			if(mTrendId != 0){
				collect();
			}
			
			break;
		// These ids use the server praise request, unlike the optimistic toggle above.
		case R.id.vgPraise:
		case R.id.tvPraise:
			if (mTrendsData != null) {
				praise(mTrendsData);
			}
			break;
			
		case R.id.trends_item_head_img:
			if (mTrendsData != null) {
				UserHomePage1Activity.lauchSelf(mContext, mTrendsData.mUser.mUid, mTrendsData.mUser.mNickname, false);
			}
			break;
		// Retry views reload comments with fresh set, which clears the list before the new rows
		// are added.
		case R.id.rll_fails_comment:
		case R.id.iv_fails_comment:
			CommentListGet(mMaxid, true);
			break;
		case R.id.rll_nothing_comment:
		case R.id.iv_nothing_comment:
			CommentListGet(mMaxid, true);
			break;
		}
	}

	/**
	 * Reports the post by pid; a failure is silent.
	 */
	private void reportTrend(int pid) {
		ApiClient.reportUser(this, 2, 0, pid, 0, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException arg0, String arg1) {
			}

			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				LogUtils.d("report:" + arg0.result);
				showToast("举报成功");
			}
		});
	}

	/**
	 * Shows a loading dialog and asks the server to delete post id. On success it sends
	 * delete_trend_success with the id and closes the screen; on error it toasts the message and
	 * hides the dialog.
	 */
	private void delete(int id) {
		showLoadingDialog();
		try {
			ProtocolDeleteTrends.deleteTrends(mContext, id, new ProtocolDeleteTrends.DeleteTrendsListener() {

				@Override
				public void onFinish(int id) {
					dismissLoadingDialog();
					// Broadcasts the removed id so that other screens holding the post can drop
					// it.
					Intent intent = new Intent("delete_trend_success");
					intent.putExtra("id", id);
					sendBroadcast(intent);
					finish();
				}

				@Override
				public void onError(int errorCode, final String msg) {
					((Activity) mContext).runOnUiThread(new Runnable() {
						public void run() {
							Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
							dismissLoadingDialog();
						}
					});
				}
			});
		} catch (JSONException e) {
		}
	}

	/**
	 * Toggles the collected state on the server. The user must be logged in and the network must
	 * be up, and the icon is set from the reply, not guessed beforehand.
	 */
	private void collect() {
		if(!soltelorApplication.getInstance().isLogin()){
			ActivityLoginSelect.Launch(mContext);
			
		}else if(!NetUtils.isNetworkAvailable(this)){
			Toast.makeText(this, "网络未连接", Toast.LENGTH_SHORT).show();
			return;
		}else{
			ApiClient.collectTrend(mContext, mTrendId, new RequestCallBack<String>() {

				@Override
				public void onFailure(HttpException arg0, String arg1) {
					LogUtils.d("--->collect error:" + arg1);
					if(arg1.equals(mContext.getResources().getString(R.string.net_error))){
						Toast.makeText(mContext, arg1, Toast.LENGTH_SHORT).show();
					}else{
						Toast.makeText(mContext, mContext.getResources().getString(R.string.deal_error), Toast.LENGTH_SHORT).show();
					}
				}

				@Override
				public void onSuccess(ResponseInfo<String> arg0) {
					LogUtils.d("--->collectTrend:" + arg0.result);
					try {
						JSONObject root = new JSONObject(arg0.result);
						final String e = ApiClient.dealwithError(root);
						if (e != null) {
							((Activity) mContext).runOnUiThread(new Runnable() {
								@Override
								public void run() {
									Toast.makeText(mContext, e, Toast.LENGTH_SHORT).show();
								}
							});
						} else {
							Result r = Result.getData(root);
							if (r.code > 0) {
								// A positive favorite in the reply means the post is now
								// collected, so three views switch to the collected look;
								// otherwise all three revert.
								if (r.favorite > 0) {
									iv_collect.setImageResource(R.drawable.ic_already_collect);
									ivColletion.setText("取消");
									ivCollectTip.setBackgroundResource(R.drawable.bt_collect_prs);
									Toast.makeText(mContext, "已收藏", Toast.LENGTH_SHORT).show();
								} else {
									iv_collect.setImageResource(R.drawable.ic_dynamic_collect);
									ivColletion.setText("收藏");
									ivCollectTip.setBackgroundResource(R.drawable.bt_collect_nor);
									Toast.makeText(mContext, "取消收藏", Toast.LENGTH_SHORT).show();
								}
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			});
		}
		
	}

	/*
	 * 微博评论
	 */
	private void CommentListGet(int maxid, final boolean fresh) {
		// Requests up to 300 comments after cursor maxid. The listener gets back the fresh flag
		// and applies the result on the refreshUi thread.
		ProtocolTrendsCommentListGet.ActionTrendsCommentListGet(mContext, mTrendId, maxid, 300, fresh,
				new ProtocolTrendsCommentListGet.TrendsCommentListGetListener() {

					@Override
					public void onFinish(final Serializable body, final boolean fresh) {
						refreshUi.post(new Runnable() {
							public void run() {
								mPtTrend.onRefreshComplete();
								// A fresh load replaces the list, and a load-more appends to it.
								// Both end the pull-to-refresh animation first.
								if (fresh) {
									mCommentListData.clear();
								}
								DataTrendsComment data = (DataTrendsComment) body;
								
								next = data.mNext;
								mCommentListData.addAll(data.mTrendsCommentList);
								mAdapter.notifyDataSetChanged();
								// Moves the cursor to the id of the last comment now in the list;
								// an empty list leaves mMaxid unchanged.
								if (mCommentListData.size() > 0) {
									mMaxid = mCommentListData.get(mCommentListData.size() - 1).mId;
								}
								dismissLoadingDialog();
							}
						});
					}

					@Override
					public void onError(final int errorCode, final String errorMsg) {
						refreshUi.post(new Runnable() {
							public void run() {
								mPtTrend.onRefreshComplete();
								handleError(errorCode, errorMsg);
								dismissLoadingDialog();
							}
						});
					}

				});
	}

	OnRefreshListener mRecommendRefreshListener = new OnRefreshListener() {
		@Override
		public void onRefresh(PullToRefreshBase refreshView) {
			// Pull-to-refresh resets the cursor to 0 and reloads from the first page.
			mMaxid = 0;
			CommentListGet(mMaxid, true);

		}
	};

	OnLastItemVisibleListener mTrendsVisibleListener = new OnLastItemVisibleListener() {
		@Override
		public void onLastItemVisible() {

			// Runs only when the adapter has rows. next equal to 1 fetches the page after mMaxid;
			// otherwise it toasts and hides the footer.
			if (mAdapter.getCount() > 0) {
				if (1 == next) { // 完全滑动到底部
					CommentListGet(mMaxid, false);
				} else {
					showToast("没有更多了");
					dismissFooterView();
				}
			}
		}
	};

	@Override
	protected void onDestroy() {
		// Both receivers are unregistered here, and exceptions are swallowed in case one was never
		// registered.
		super.onDestroy();
		try {
			unregisterReceiver(receiver);
		} catch (Exception e) {
		}
		
		unregisterSendTrend();
	}
}
