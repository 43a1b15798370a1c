/*
 * Shows one post with its author header, images, forwarded post, like count and a paged comment
 * list, and lets the user comment, collect, forward and share it. onCreate reads the post from the
 * launching Intent and wraps the comment ListView in a header view and a footer view. It then
 * starts three things in order: the first comment page, a header fill from the passed model, and a
 * server refresh through getDetailsInfo. Network callbacks post their UI work through refreshUi;
 * the detail refresh replaces mTrendsData and reruns InitTrendsData, and the broadcast receiver
 * triggers the same refresh. Comments waiting in the application's send queue are sent from
 * onResume and merged into mCommentListData, the list the adapter also holds.
 */
package com.soltelor.app.ui;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.soltelor.app.R;
import com.soltelor.app.config.Staticstics;
import com.soltelor.app.model.data.tools.ImageModel;
import com.soltelor.app.model.data.trends.DataTrendsComment;
import com.soltelor.app.model.data.trends.DataUserInfo;
import com.soltelor.app.model.data.trends.TrendsModel;
import com.soltelor.app.model.protocol.ProtocolColletion;
import com.soltelor.app.model.protocol.ProtocolComment;
import com.soltelor.app.model.protocol.ProtocolGetInfo;
import com.soltelor.app.model.protocol.ProtocolTrendsCommentListGet;
import com.soltelor.app.model.protocol.data.ResponseHeadErr;
import com.soltelor.app.ui.base.BaseActivity;
import com.soltelor.app.ui.base.soltelorApplication;
import com.soltelor.app.ui.view.TextViewFixTouchConsume;
import com.soltelor.app.ui3.ActivityLoginSelect;
import com.soltelor.app.ui3.UserHomePageActivity;
import com.soltelor.app.utils.DateFormatUtil;
import com.lidroid.xutils.util.LogUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Serves as the click listener for every view that onCreate and initHeader register with
 * setOnClickListener(this); onClick dispatches on the view id, so a newly registered view also
 * needs a case there.
 */
public class TrendsDetailActivity extends BaseActivity implements View.OnClickListener
{
	// 传入model
	private static String KModelKey = "model";
	// 传入id
	private static String KId = "id";
	// 传入是否显示原始分组
	private static final String KShowOriginGroup = "show_origin_group";
	// 团队动态标识
	private static final String TEAM = "TEAM";
	
	private Context mContext = null;
	private ListView mListView = null;
	/**
	 * The same instance is handed to TrendsDetailListAdapter in onCreate, so every change here
	 * must be followed by notifyDataSetChanged; the mId of its last element is the paging cursor
	 * used by CommentListGet.
	 */
	private LinkedList<DataTrendsComment.TrendsCommentModel> mCommentListData = null;
	private TrendsDetailListAdapter mAdapter = null;
	/**
	 * Filled from the Intent first, then replaced as a whole by getDetailsInfo; the header drawing
	 * and all the click handlers read whatever instance is current when they run.
	 */
	private TrendsModel mTrendsData = null;
	/**
	 * Built lazily on the first InitTrendsData and then reused, so later redraws rebind listeners
	 * and images on the same header views instead of looking them up again.
	 */
	private TrendsNewListAdapter.ViewHolder viewHolder = null;
	private ImageView ivColletion = null;
	private Button btnLoadMore = null;

	private View footerView = null;

	/**
	 * Paging flag copied from the last comment page: 1 means more pages exist and keeps Load more
	 * visible, 0 hides it and makes the loadmore click do nothing.
	 */
	private int next = 0;
	/**
	 * Post id used for the detail request, the comment list request and the collect request.
	 */
	private int mId;
	
	private ImageView tvDelete = null;
	// 启动Intent的action，用来判断是否是团队动态
	private String action = "";
	
	// 加载失败布局
	private LinearLayout llFailedCommentContaner = null;
	// 无内容布局
	private LinearLayout llNothingCommentContaner = null;

	// 加载失败
	private RelativeLayout rrlFailedComment = null;
	// 无内容
	private RelativeLayout rrlNothingComment = null;
	
	/**
	 * Retry icon inside the footer's failure placeholder; a tap reloads the comment list from the
	 * start.
	 */
	private ImageView ivFailedComment = null;
	
	/**
	 * Starts without a type extra, so mType keeps its default of 5 and like and collect send the
	 * MYGROUP broadcasts.
	 */
	public static void LaunchSelf(Context context,TrendsModel model)
	{
		Intent intent = new Intent();
		intent.setClass(context, TrendsDetailActivity.class);
		intent.putExtra(KModelKey, model);
		context.startActivity(intent);
	}
	
	/**
	 * The type extra becomes mType in onCreate, which picks the broadcast action for like and
	 * collect, for example 2 selects the FRIENDS actions.
	 */
	public static void LaunchSelf(Context context,TrendsModel model,int type)
	{
		Intent intent = new Intent();
		intent.setClass(context, TrendsDetailActivity.class);
		intent.putExtra(KModelKey, model);
		intent.putExtra("type", type);
		context.startActivity(intent);
	}
	
	/**
	 * Sets the Intent action to TEAM, which the forward tab checks to open the team forward screen
	 * instead of the normal one.
	 */
	public static void LaunchSelf4Team(Context context,TrendsModel model,boolean showGroupInfo)
	{
		Intent intent = new Intent();
		intent.setClass(context, TrendsDetailActivity.class);
		intent.putExtra(KModelKey, model);
		intent.setAction(TEAM);
		intent.putExtra(KShowOriginGroup, showGroupInfo);
		context.startActivity(intent);
	}
	
	/**
	 * Default list type when the launcher passes none; with 5, a like from the popup menu sends
	 * the _LIKE_MYGROUP action.
	 */
	int mType = 5;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// The layout must be set before any findViewById call below, or those lookups return null.
		setContentView(R.layout.activity_trends_detail);
		mContext = this;
		ivColletion = (ImageView)findViewById(R.id.ivCollect);
		
		ImageView mReturnView = (ImageView) findViewById(R.id.iv_back);
		mReturnView.setOnClickListener(this);
		
		ImageView commentIcon = (ImageView)findViewById(R.id.trends_detail_comment_img);
		commentIcon.setOnClickListener(this);
		
		// Created before the adapter so that the adapter and this activity share one list
		// instance.
		mCommentListData = new LinkedList<DataTrendsComment.TrendsCommentModel>();
		Intent intent = getIntent();
		int uid = 0;
		// With a model extra both the post id and the author uid come from it; otherwise only the
		// id is read from KId and uid stays 0 for the adapter.
		if (intent.hasExtra(KModelKey))
		{
			mTrendsData = (TrendsModel) intent.getSerializableExtra(KModelKey);
			mId = mTrendsData.mId;
			uid = mTrendsData.mUid;
		}
		else
		{
			mId = intent.getIntExtra(KId, 0);
		}
		
		// mType is only overwritten when the extra exists; the fallback value 5 matches the field
		// default.
		if (intent.hasExtra("type"))
		{
			mType = intent.getIntExtra("type", 5);
		}
		// getAction returns null for launches made through LaunchSelf, which TEAM.equals(action)
		// in onClick handles without error.
		action = intent.getAction();
		// The adapter receives the post id, the author uid, the shared comment list and refreshUi.
		mAdapter = new TrendsDetailListAdapter(mContext, mId,uid, mCommentListData, refreshUi);
		mListView = (ListView) findViewById(R.id.trends_detail_listview_container);
		
		LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated without a parent and later added as a ListView header, which shifts every list
		// position by one; onItemClick accounts for this.
		View headerView = inflater.inflate(R.layout.trends_new_message_item, null);
		// 自己的动态显示删除按钮并设置监听
		tvDelete = (ImageView)headerView.findViewById(R.id.trends_item_delete);
		// The delete icon is shown only when the user is logged in and the account uid equals the
		// post author's uid, compared as strings; for example account uid 42 and mUid 42 both
		// become "42" and match.
		if(soltelorApplication.getInstance().isLogin() && (""+soltelorApplication.getInstance().getAccountBean().uid).equals(""+mTrendsData.mUid))
		{
			tvDelete.setVisibility(View.VISIBLE);
			tvDelete.setOnClickListener(this);
		}
		
		// initHeader routes avatar taps to onClick under the trends_item_head_img case.
		initHeader(headerView);
		mListView.addHeaderView(headerView);
		// The footer holds the Load more button plus the failed and empty placeholders; it starts
		// GONE and CommentListGet decides what is visible.
		footerView = inflater.inflate(R.layout.list_view_loadmore, null);
		rrlFailedComment = (RelativeLayout) footerView.findViewById(R.id.rll_fails_comment);
		rrlFailedComment.setOnClickListener(this);
		
		rrlNothingComment = (RelativeLayout) footerView.findViewById(R.id.rll_nothing_comment);
		rrlNothingComment.setOnClickListener(this);
		
		ivFailedComment = (ImageView) footerView.findViewById(R.id.iv_fails_comment);
		ivFailedComment.setOnClickListener(this);
		
		ivFailedComment.setOnClickListener(this);
		llFailedCommentContaner = (LinearLayout)footerView.findViewById(R.id.ll_fails_comment);
		llNothingCommentContaner = (LinearLayout)footerView.findViewById(R.id.ll_nothing_comment);
		
		btnLoadMore = (Button) footerView.findViewById(R.id.trends_detail_loadmore);
		// Header and footer are both added before setAdapter, which older Android versions require
		// for ListView header and footer views.
		mListView.addFooterView(footerView);
		footerView.setVisibility(View.GONE);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int pos, long arg3)
			{
				// Position 0 is the header, so a row at pos maps to adapter item pos - 1; for
				// example tapping the first comment gives pos 1 and item 0.
				if (1 <= pos)
				{
					if (!soltelorApplication.getInstance().isLogin())
					{
						ActivityLoginSelect.LaunchSelf(TrendsDetailActivity.this);
					}
					else if (mAdapter.getItem(pos - 1) != null
							&& mAdapter.getItem(pos - 1) instanceof DataTrendsComment.TrendsCommentModel)
					{
						DataTrendsComment.TrendsCommentModel tm = (DataTrendsComment.TrendsCommentModel) mAdapter
								.getItem(pos - 1);
						
						// Builds a reply to the tapped comment: pid is that comment's pid, puid
						// the post author, rid and ruid the replied comment and its author, and
						// localId is the current time in milliseconds.
						DataTrendsComment.TrendsCommentForSend tcm = new DataTrendsComment.TrendsCommentForSend();
						tcm.pid=tm.mPid;
						tcm.puid=mTrendsData.mUid;
						tcm.rid=tm.mId;
						tcm.ruid=tm.mUid;
						tcm.tcm=tm;
						tcm.localId=System.currentTimeMillis();
						
						// When this screen comes back to the front, onResume drains the
						// application's send queue and posts queued comments.
						TrendsSendActivity.lauchSelftForCommentSend(TrendsDetailActivity.this, tcm); 
					}
				}
			}
		});

		LinearLayout commentTab = (LinearLayout) findViewById(R.id.trends_detail_tab_comment);
		LinearLayout forwardTab = (LinearLayout) findViewById(R.id.trends_detail_tab_forward);
		LinearLayout collectTab = (LinearLayout) findViewById(R.id.trends_detail_tab_collect);
		LinearLayout shareTab = (LinearLayout) findViewById(R.id.trends_detail_tab_share);

		commentTab.setOnClickListener(this);
		forwardTab.setOnClickListener(this);
		collectTab.setOnClickListener(this);
		shareTab.setOnClickListener(this);
		btnLoadMore.setOnClickListener(this);
		// Comments load first, the header is then filled from the passed model, and getDetailsInfo
		// later redraws it with the server copy.
		CommentListGet(false);

		InitTrendsData();
			
		getDetailsInfo();
		//注册广播
		try
		{
			// Unregistering first avoids a double registration; unregisterReceiver throws when the
			// receiver is not registered, and that exception is swallowed.
			this.unregisterReceiver(receiver);
		}
		catch (Exception e)
		{}
		try
		{
			//注册广播 过滤器
			IntentFilter filter = new IntentFilter();
			//更新 详情界面的  广播
			filter.addAction("com.soltelor.app.aishou_ACTION_UPDATE_TRENDS_DETAIL_STATE");
			// Only the detail-update action is delivered to receiver, which then fetches the post
			// again.
			this.registerReceiver(receiver,filter);
		}
		catch (Exception e){}
		// The share image is decoded, compressed and written to disk off the UI thread; showShare
		// reads the resulting TEST_IMAGE path.
		new Thread()
		{
			@Override
			public void run()
			{
				initImagePath();
			}
		}.start();
	}

	/**
	 * 初始化顶部
	 */
	private void initHeader(View view){
		
		// The same avatar view is looked up again by id in InitTrendsData, where its parent field
		// also gets a listener.
		ImageView headImg = (ImageView) view.findViewById(R.id.trends_item_head_img);
		
		headImg.setOnClickListener(this);
	}

	/**
	 * @Description: 获取 动态详情
	 */
	private void getDetailsInfo()
	{
			// Requests the post by mId. On success it replaces mTrendsData on the callback's
			// thread, then posts the collect icon update (favorite 1 shows the on icon) and a full
			// header redraw; errors go to handleError.
			ProtocolGetInfo.getTrendInfo(getApplicationContext(), mId, new ProtocolGetInfo.GetTrendDetailsListener()
			{
				
				
				@Override
				public void onFinish(TrendsModel tm)
				{
					/**
					 * 更新UI
					 */
					mTrendsData = tm;
					refreshUi.post(new Runnable()
					{
						
						@Override
						public void run()
						{
							// 收藏
							if (1 == mTrendsData.favorite)
							{
								ivColletion.setImageResource(R.drawable.ic_tab_collect_on);
							}
							else
							{
								ivColletion.setImageResource(R.drawable.ic_tab_collect_off);
							}
							/**
							 *  赋值头部
							 */
							InitTrendsData();
						}
					});
				}
				
				@Override
				public void onError(int errorCode, String errorMsg)
				{
					handleError(errorCode, errorMsg);
				}
			});
	}
	
	/**
	 * @Description: 赋值 头部
	 */
	private void InitTrendsData()
	{
		// These activity-level findViewById calls reach the header's views only because onCreate
		// adds the header to the ListView before the first call.
		if (viewHolder == null)
		{
			viewHolder = new TrendsNewListAdapter.ViewHolder();
			viewHolder.headField = (FrameLayout) findViewById(R.id.trends_item_head_img_field);
			viewHolder.headImg = (ImageView) findViewById(R.id.trends_item_head_img);
			viewHolder.teamerMarkup = (ImageView) findViewById(R.id.trends_item_vip_head_flag);
			viewHolder.teamerMarkup = (ImageView)findViewById(R.id.trends_teamer_markup);
			viewHolder.preTeamerMArkup = (ImageView)findViewById(R.id.trends_preteamer_markup);
			viewHolder.headImg.setImageResource(R.drawable.ic_head_bg);
			viewHolder.contentField = (RelativeLayout) findViewById(R.id.trends_item_content_field);
			viewHolder.nickName = (TextView) findViewById(R.id.tv_trends_items_nickname);
			viewHolder.time = (TextView) findViewById(R.id.tv_trends_items_time);
			viewHolder.content = (TextViewFixTouchConsume) findViewById(R.id.trends_item_content_body_textview);
			viewHolder.trendsImg = (ImageView) findViewById(R.id.trends_item_content_img);
			viewHolder.trendsImg2 = (ImageView) findViewById(R.id.trends_item_content_img2);
			viewHolder.trendsImg3 = (ImageView) findViewById(R.id.trends_item_content_img3);
			viewHolder.trendsImg4 = (ImageView) findViewById(R.id.trends_item_content_img4);
			viewHolder.ivAction = (ImageView) findViewById(R.id.iv_group_trends_action);
			viewHolder.llCommentContainer = (LinearLayout) findViewById(R.id.rrl_group_trends_comment_container);
			viewHolder.forwardField = (RelativeLayout) findViewById(R.id.trends_item_content_forward_field);
			viewHolder.fwdContent = (TextViewFixTouchConsume) findViewById(R.id.trends_item_content_forward_body_textview);
			viewHolder.fwdImg = (ImageView) findViewById(R.id.trends_item_content_forward_body_img);
			viewHolder.fwdImg2 = (ImageView) findViewById(R.id.trends_item_content_forward_body_img2);
			viewHolder.fwdImg3 = (ImageView) findViewById(R.id.trends_item_content_forward_body_img3);
			viewHolder.fwdImg4 = (ImageView) findViewById(R.id.trends_item_content_forward_body_img4);
			viewHolder.fwdFNumTv = (TextView) findViewById(R.id.trends_item_content_forward_body_forward_num_textview);
			viewHolder.fwdCNumTv = (TextView) findViewById(R.id.trends_item_content_forward_body_comment_num_textview);
			viewHolder.forwardNickName = (TextView) findViewById(R.id.trends_item_content_forward_nickname);
			viewHolder.ivMarkupType = (ImageView) findViewById(R.id.iv_trends_markup_type);
		}

		// Without user data the avatar keeps the ic_head_bg placeholder and the nickname is left
		// untouched.
		if (mTrendsData.mUser != null)
		{

			ImageLoader.getInstance().displayImage(mTrendsData.mUser.mIconUrl, viewHolder.headImg);

			viewHolder.nickName.setText(mTrendsData.mUser.mNickname);

			if (mTrendsData.mUser.mUtype == 1 || mTrendsData.mUser.mUtype != 0)
			{

			}

			// utype 1 shows the teamer mark, 2 shows the pre-teamer mark and 0 hides both; any
			// other value leaves both marks as they were.
			if (mTrendsData.mUser.mUtype == 1)
			{
				viewHolder.teamerMarkup.setVisibility(View.VISIBLE);
				viewHolder.preTeamerMArkup.setVisibility(View.GONE);
			}
			else if (mTrendsData.mUser.mUtype==2)
			{
				viewHolder.teamerMarkup.setVisibility(View.GONE);
				viewHolder.preTeamerMArkup.setVisibility(View.VISIBLE);
			}
			else if (mTrendsData.mUser.mUtype==0)
			{
				viewHolder.teamerMarkup.setVisibility(View.GONE);
				viewHolder.preTeamerMArkup.setVisibility(View.GONE);
			}
		}
		viewHolder.time.setText(DateFormatUtil.getTime4TrendsList(mTrendsData.mTime));

		// Renders the post text; the movement method set next lets link spans in it receive taps.
		TrendsListAdapter.HandleTrendsContent(mContext, viewHolder.content, mTrendsData.mContent);

		viewHolder.content.setMovementMethod(TextViewFixTouchConsume.LocalLinkMovementMethod.getInstance());

		// The top badge is only made visible here when istop is set.
		if (mTrendsData.istop)
		{
			viewHolder.ivMarkupType.setImageBitmap(soltelorApplication.TYPE_TOP);
			viewHolder.ivMarkupType.setVisibility(View.VISIBLE);
		}

		// All four slots are hidden first and the loop shows one slot per icon URL, so only
		// indexes 0 to 3 get a slot; with 2 URLs slots 1 and 2 show and 3 and 4 stay GONE.
		viewHolder.trendsImg.setVisibility(View.GONE);

		viewHolder.trendsImg2.setVisibility(View.GONE);

		viewHolder.trendsImg3.setVisibility(View.GONE);

		viewHolder.trendsImg4.setVisibility(View.GONE);

		for (int i = 0; i < mTrendsData.mIconUrls.size(); i++)
		{
			// A final copy of the loop index for use inside the anonymous listener below.
			final int index = i;
			// 1
			if (i == 0)
			{
				viewHolder.trendsImg.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View arg0)
					{
						// Sends the hide-comment-input broadcast before opening the image viewer.
						Intent intent = new Intent("com.soltelor.app.aishou_ACTION_GROUP_TRENDS_HIDE_COMMENT_INPUT");
						sendBroadcast(intent);
						// 跳转
						ArrayList<ImageModel> images = new ArrayList<ImageModel>();

						// Each viewer entry pairs mIconUrls[i] as the thumbnail with mImgUrls[i]
						// as the full image, so mImgUrls needs at least as many entries as
						// mIconUrls.
						for (int i = 0; i < mTrendsData.mIconUrls.size(); i++)
						{
							ImageModel m = new ImageModel();
							m.icon = mTrendsData.mIconUrls.get(i);
							m.img = mTrendsData.mImgUrls.get(i);
							images.add(m);
						}
						// The last argument is the start index, matching the tapped slot: 0 here,
						// then 1, 2 and 3 for the other slots.
						ImageDetailActivity.launchSelf(TrendsDetailActivity.this, images, 0);
					}
				});
				viewHolder.trendsImg.setVisibility(View.VISIBLE);
				// The listener posts each state through refreshUi: started shows
				// BG_TRENDS_LOADING, complete shows the loaded bitmap, failed shows
				// BG_TRENDS_LOADING_FAILED, and cancel does nothing.
				ImageLoader.getInstance().displayImage(mTrendsData.mIconUrls.get(index), viewHolder.trendsImg, null,
						new ImageLoadingListener()
						{
							@Override
							public void onLoadingCancelled(String arg0, View arg1)
							{
							}

							@Override
							public void onLoadingComplete(String arg0, View arg1,
									final Bitmap arg2)
							{
								refreshUi.post(new Runnable()
								{
									@Override
									public void run()
									{
										viewHolder.trendsImg.setImageBitmap(arg2);
									}
								});
							}

							@Override
							public void onLoadingFailed(String arg0, View arg1,
									FailReason arg2)
							{
								refreshUi.post(new Runnable()
								{
									@Override
									public void run()
									{
										viewHolder.trendsImg.setImageBitmap(soltelorApplication.BG_TRENDS_LOADING_FAILED);
									}
								});

							}

							@Override
							public void onLoadingStarted(String arg0, View arg1)
							{
								refreshUi.post(new Runnable()
								{

									@Override
									public void run()
									{
										viewHolder.trendsImg.setImageBitmap(soltelorApplication.BG_TRENDS_LOADING);
									}
								});

							}

						});
			}

			// 2
			if (i == 1)
			{
				// The second slot repeats the first slot's pattern with viewer start index 1 and
				// its own loading callbacks.
				viewHolder.trendsImg2.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View arg0)
					{
						Intent intent = new Intent("com.soltelor.app.aishou_ACTION_GROUP_TRENDS_HIDE_COMMENT_INPUT");
						sendBroadcast(intent);
		
						ArrayList<ImageModel> images = new ArrayList<ImageModel>();

						for (int i = 0; i < mTrendsData.mIconUrls.size(); i++)
						{
							ImageModel m = new ImageModel();
							m.icon = mTrendsData.mIconUrls.get(i);
							m.img = mTrendsData.mImgUrls.get(i);
							images.add(m);
						}
						ImageDetailActivity.launchSelf(TrendsDetailActivity.this, images, 1);
					}
				});
				viewHolder.trendsImg2.setVisibility(View.VISIBLE);
				ImageLoader.getInstance().displayImage(mTrendsData.mIconUrls.get(index), viewHolder.trendsImg2, null,
						new ImageLoadingListener()
						{
							@Override
							public void onLoadingCancelled(String arg0, View arg1)
							{
							}

							@Override
							public void onLoadingComplete(String arg0, View arg1,
									final Bitmap arg2)
							{
								refreshUi.post(new Runnable()
								{
									@Override
									public void run()
									{
										viewHolder.trendsImg2.setImageBitmap(arg2);
									}
								});
							}

							@Override
							public void onLoadingFailed(String arg0, View arg1,
									FailReason arg2)
							{
								refreshUi.post(new Runnable()
								{
									@Override
									public void run()
									{
										viewHolder.trendsImg2.setImageBitmap(soltelorApplication.BG_TRENDS_LOADING_FAILED);
									}
								});
							}

							@Override
							public void onLoadingStarted(String arg0, View arg1)
							{
								refreshUi.post(new Runnable()
								{
									@Override
									public void run()
									{
										viewHolder.trendsImg2.setImageBitmap(soltelorApplication.BG_TRENDS_LOADING);
									}
								});
							}
						});
			}

			// 3
			if (i == 2)
			{
				// The third slot follows the same pattern with viewer start index 2.
				viewHolder.trendsImg3.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View arg0)
					{
						Intent intent = new Intent("com.soltelor.app.aishou_ACTION_GROUP_TRENDS_HIDE_COMMENT_INPUT");
						sendBroadcast(intent);
		
						ArrayList<ImageModel> images = new ArrayList<ImageModel>();

						for (int i = 0; i < mTrendsData.mIconUrls.size(); i++)
						{
							ImageModel m = new ImageModel();
							m.icon = mTrendsData.mIconUrls.get(i);
							m.img = mTrendsData.mImgUrls.get(i);
							images.add(m);
						}
						ImageDetailActivity.launchSelf(TrendsDetailActivity.this, images, 2);
					}
				});
				viewHolder.trendsImg3.setVisibility(View.VISIBLE);
				ImageLoader.getInstance().displayImage(mTrendsData.mIconUrls.get(index), viewHolder.trendsImg3, null,
						new ImageLoadingListener()
						{
							@Override
							public void onLoadingCancelled(String arg0, View arg1)
							{

							}

							@Override
							public void onLoadingComplete(String arg0, View arg1,
									final Bitmap arg2)
							{
								refreshUi.post(new Runnable()
								{
									@Override
									public void run()
									{
										viewHolder.trendsImg3.setImageBitmap(arg2);
									}
								});

							}

							@Override
							public void onLoadingFailed(String arg0, View arg1,
									FailReason arg2)
							{
								refreshUi.post(new Runnable()
								{
									@Override
									public void run()
									{
										viewHolder.trendsImg3.setImageBitmap(soltelorApplication.BG_TRENDS_LOADING_FAILED);
									}
								});

							}

							@Override
							public void onLoadingStarted(String arg0, View arg1)
							{
								refreshUi.post(new Runnable()
								{
									@Override
									public void run()
									{
										viewHolder.trendsImg3.setImageBitmap(soltelorApplication.BG_TRENDS_LOADING);
									}
								});

							}
						});
			}
			// 4
			if (i == 3)
			{
				// The fourth slot follows the same pattern with viewer start index 3; any fifth or
				// later icon URL is not drawn in the header.
				viewHolder.trendsImg4.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View arg0)
					{
						Intent intent = new Intent("com.soltelor.app.aishou_ACTION_GROUP_TRENDS_HIDE_COMMENT_INPUT");
						sendBroadcast(intent);
		
						ArrayList<ImageModel> images = new ArrayList<ImageModel>();

						for (int i = 0; i < mTrendsData.mIconUrls.size(); i++)
						{
							ImageModel m = new ImageModel();
							m.icon = mTrendsData.mIconUrls.get(i);
							m.img = mTrendsData.mImgUrls.get(i);
							images.add(m);
						}
						ImageDetailActivity.launchSelf(TrendsDetailActivity.this, images, 3);
					}
				});
				viewHolder.trendsImg4.setVisibility(View.VISIBLE);
				ImageLoader.getInstance().displayImage(mTrendsData.mIconUrls.get(index), viewHolder.trendsImg4, null,
						new ImageLoadingListener()
						{
							@Override
							public void onLoadingCancelled(String arg0, View arg1)
							{
							}

							@Override
							public void onLoadingComplete(String arg0, View arg1,
									final Bitmap arg2)
							{

								refreshUi.post(new Runnable()
								{
									@Override
									public void run()
									{
										viewHolder.trendsImg4.setImageBitmap(arg2);
									}
								});
							}

							@Override
							public void onLoadingFailed(String arg0, View arg1,
									FailReason arg2)
							{
								refreshUi.post(new Runnable()
								{
									@Override
									public void run()
									{
										viewHolder.trendsImg4.setImageBitmap(soltelorApplication.BG_TRENDS_LOADING_FAILED);

									}
								});
							}

							@Override
							public void onLoadingStarted(String arg0, View arg1)
							{
								refreshUi.post(new Runnable()
								{

									@Override
									public void run()
									{
										viewHolder.trendsImg4.setImageBitmap(soltelorApplication.BG_TRENDS_LOADING);
									}
								});
							}
						});
			}
		}
		// 设置子菜单
		viewHolder.popGroupMenu = new PopupGroupTrendsSubMenu(this, viewHolder.ivAction, mTrendsData,
				new PopupGroupTrendsSubMenu.GroupSubClickListener()
				{

					@Override
					public void onClickSubMenu(int action, TrendsModel data)
					{
						// The menu reports 0 for like, 1 for collect and 2 for comment; any other
						// value falls through the switch with no effect.
						switch (action)
						{
							// Like and collect do not call the server here. They store the model
							// in a static field of soltelorApplication and send a broadcast whose
							// action depends on mType: 0 NEW, 1 ALL, 2 FRIENDS, 3 MEMBER, 4 COLL,
							// 5 MYGROUP.
							case 0 :
								// 赞
								String action_type = "";
								// The action string follows mType; for example a screen opened
								// with type 3 sends _LIKE_MEMBER.
								if (mType == 0)
					        	{
					        		action_type = "com.soltelor.app.aishou_ACTION_GROUP_TRENDS_LIKE_NEW";
					        	}
					        	else if (mType == 1)
					        	{
					        		action_type = "com.soltelor.app.aishou_ACTION_GROUP_TRENDS_LIKE_ALL";
					        	}
					        	else if (mType == 2)
					        	{
					        		action_type = "com.soltelor.app.aishou_ACTION_GROUP_TRENDS_LIKE_FRIENDS";
					        	}
					        	else if (mType == 3)
					        	{
					        		action_type = "com.soltelor.app.aishou_ACTION_GROUP_TRENDS_LIKE_MEMBER";
					        	}
					        	else if (mType == 4)
					        	{
					        		action_type = "com.soltelor.app.aishou_ACTION_GROUP_TRENDS_LIKE_COLL";
					        	}
					        	else if (mType == 5)
					        	{
					        		action_type = "com.soltelor.app.aishou_ACTION_GROUP_TRENDS_LIKE_MYGROUP";
					        	}
								Intent intent = new Intent(action_type);
								if (data != null)
								{
									// The model is stored in the static field before the broadcast
									// so the receiver can read it from there, and nothing is sent
									// when the menu passes null data.
									soltelorApplication.model4Like = data;
									if (soltelorApplication.model4Like != null)
									{
										sendBroadcast(intent);
									}
								}
								break;
							case 1 :
								// 藏
								String action_type2 = "";
								if (mType == 0)
								{
									action_type2 = "com.soltelor.app.aishou_ACTION_GROUP_TRENDS_COLL_NEW";
								}
								else if (mType == 1)
								{
									action_type2 = "com.soltelor.app.aishou_ACTION_GROUP_TRENDS_COLL_ALL";
								}
								else if (mType == 2)
								{
									action_type2 = "com.soltelor.app.aishou_ACTION_GROUP_TRENDS_COLL_FRIENDS";
								}
								else if (mType == 3)
								{
									action_type2 = "com.soltelor.app.aishou_ACTION_GROUP_TRENDS_COLL_MEMBER";
								}
								else if (mType == 4)
								{
									action_type2 = "com.soltelor.app.aishou_ACTION_GROUP_TRENDS_COLL_COLL";
								}
								else if (mType == 5)
								{
									action_type2 = "com.soltelor.app.aishou_ACTION_GROUP_TRENDS_COLL_MYGROUP";
								}

								Intent intent2 = new Intent(action_type2);

								// Unlike the like branch, collect stores data and sends the
								// broadcast even when data is null.
								soltelorApplication.model4Coll = data;

								sendBroadcast(intent2);
								
								break;
							case 2 :
								// Commenting needs a login, and a deleted post only shows a toast;
								// otherwise a top-level comment carrying just the post id, the
								// author uid and an empty DataUserInfo goes to the compose screen.
								if (!soltelorApplication.getInstance().isLogin())
					    		{
					    			ActivityLoginSelect.Launch(TrendsDetailActivity.this);
					    		}
					    		else
					    		{
					    			if (mTrendsData != null)
									{
										if(mTrendsData.isDel )
										{
											showToast("该动态已被删除");
											return;
										}
										DataTrendsComment.TrendsCommentForSend tcm = new DataTrendsComment.TrendsCommentForSend();
										
										tcm.puid = mTrendsData.mUid;
										tcm.pid = mTrendsData.mId;
										
										tcm.mUser = new DataUserInfo();
									
										TrendsSendActivity.lauchSelftForCommentSend(TrendsDetailActivity.this, tcm);
	
									}
					    		}
								break;
						}
					}
				});
		// The popup opens to the left of the action icon, and only for logged-in users; others are
		// sent to login.
		viewHolder.ivAction.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (!soltelorApplication.getInstance().isLogin())
				{
					ActivityLoginSelect.Launch(TrendsDetailActivity.this);
					return;
				}
				else
				{
					viewHolder.popGroupMenu.showAtLeft(true);
				}
			}
		});
		//初始化 转发
		if (mTrendsData.mTrendsForward != null && mTrendsData.mTrendsForward.mUser != null)
		{
			// 如果有转发 则显示
			TrendsListAdapter.HandleTrendsContent(mContext, viewHolder.forwardNickName, "<at uid=\""+mTrendsData.mTrendsForward.mUid+"\">@" + mTrendsData.mTrendsForward.mUser.mNickname + "</at>: ");

			// The forwarded author's nickname above is wrapped in an at tag carrying that author's
			// uid, and the forwarded text is rendered with the same helper and movement method as
			// the main content.
			TrendsListAdapter.HandleTrendsContent(mContext, viewHolder.fwdContent, mTrendsData.mTrendsForward.mContent);

			viewHolder.fwdContent.setMovementMethod(TextViewFixTouchConsume.LocalLinkMovementMethod.getInstance());

			viewHolder.forwardField.setOnClickListener(null);
			// A tap opens a new detail screen for the forwarded post converted by toTrendsModel;
			// when the forwarded post is deleted, the tap does nothing.
			viewHolder.forwardField.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{	
					if(mTrendsData.mTrendsForward.isDel)
					{
					}
					else
					{
						TrendsDetailActivity.LaunchSelf(mContext, mTrendsData.mTrendsForward.toTrendsModel());
					}
				}
			});
			// Forwarded images use the same hide-then-show slot scheme as the main images; their
			// taps open the viewer without the hide-input broadcast.
			viewHolder.fwdImg.setVisibility(View.GONE);
			viewHolder.fwdImg2.setVisibility(View.GONE);
			viewHolder.fwdImg3.setVisibility(View.GONE);
			viewHolder.fwdImg4.setVisibility(View.GONE);

			for (int i = 0; i < mTrendsData.mTrendsForward.mIconUrls.size(); i++)
			{
				final int index = i;
				// 1
				if (i == 0)
				{
					viewHolder.fwdImg.setVisibility(View.VISIBLE);
					ImageLoader.getInstance().displayImage(mTrendsData.mTrendsForward.mIconUrls.get(index),
							viewHolder.fwdImg, null, new ImageLoadingListener()
							{
								@Override
								public void onLoadingCancelled(String arg0, View arg1)
								{
								}

								@Override
								public void onLoadingComplete(String arg0, View arg1,
										final Bitmap arg2)
								{
									refreshUi.post(new Runnable()
									{
										@Override
										public void run()
										{
											viewHolder.fwdImg.setImageBitmap(arg2);
										}
									});
								}

								@Override
								public void onLoadingFailed(String arg0, View arg1,
										FailReason arg2)
								{
									refreshUi.post(new Runnable()
									{
										@Override
										public void run()
										{
											viewHolder.fwdImg.setImageBitmap(soltelorApplication.BG_TRENDS_LOADING_FAILED);
										}
									});
								}

								@Override
								public void onLoadingStarted(String arg0, View arg1)
								{
									refreshUi.post(new Runnable()
									{
										@Override
										public void run()
										{
											viewHolder.fwdImg.setImageBitmap(soltelorApplication.BG_TRENDS_LOADING);
										}
									});
								}
							});
					// The viewer is built from the forwarded post's icon and image URL lists and
					// starts at index 0.
					viewHolder.fwdImg.setOnClickListener(new android.view.View.OnClickListener()
					{
						@Override
						public void onClick(View v)
						{			
							ArrayList<ImageModel> images = new ArrayList<ImageModel>();
							for (int i = 0; i < mTrendsData.mTrendsForward.mIconUrls.size(); i++)
							{
								ImageModel m = new ImageModel();
								m.icon = mTrendsData.mTrendsForward.mIconUrls.get(i);
								m.img = mTrendsData.mTrendsForward.mImgUrls.get(i);
								images.add(m);
							}

							ImageDetailActivity.launchSelf(TrendsDetailActivity.this, images, 0);
						}
					});
				}

				// 2
				if (i == 1)
				{
					viewHolder.fwdImg2.setVisibility(View.VISIBLE);
					ImageLoader.getInstance().displayImage(mTrendsData.mTrendsForward.mIconUrls.get(index),
							viewHolder.fwdImg2, null, new ImageLoadingListener()
							{
								@Override
								public void onLoadingCancelled(String arg0, View arg1)
								{
								}

								@Override
								public void onLoadingComplete(String arg0, View arg1,
										final Bitmap arg2)
								{
									refreshUi.post(new Runnable()
									{
										@Override
										public void run()
										{
											viewHolder.fwdImg2.setImageBitmap(arg2);
										}
									});
								}

								@Override
								public void onLoadingFailed(String arg0, View arg1,
										FailReason arg2)
								{
									refreshUi.post(new Runnable()
									{
										@Override
										public void run()
										{
											viewHolder.fwdImg2.setImageBitmap(soltelorApplication.BG_TRENDS_LOADING_FAILED);
										}
									});
								}

								@Override
								public void onLoadingStarted(String arg0, View arg1)
								{
									refreshUi.post(new Runnable()
									{
										@Override
										public void run()
										{
											viewHolder.fwdImg2.setImageBitmap(soltelorApplication.BG_TRENDS_LOADING);
										}
									});
								}
							});
					// Second forwarded slot, viewer start index 1.
					viewHolder.fwdImg2.setOnClickListener(new android.view.View.OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
							ArrayList<ImageModel> images = new ArrayList<ImageModel>();
							for (int i = 0; i < mTrendsData.mTrendsForward.mIconUrls.size(); i++)
							{
								ImageModel m = new ImageModel();
								m.icon = mTrendsData.mTrendsForward.mIconUrls.get(i);
								m.img = mTrendsData.mTrendsForward.mImgUrls.get(i);
								images.add(m);
							}

							ImageDetailActivity.launchSelf(TrendsDetailActivity.this, images, 1);
						}
					});
				}

				// 3
				if (i == 2)
				{
					viewHolder.fwdImg3.setVisibility(View.VISIBLE);
					ImageLoader.getInstance().displayImage(mTrendsData.mTrendsForward.mIconUrls.get(index),
							viewHolder.fwdImg3, null, new ImageLoadingListener()
							{
								@Override
								public void onLoadingCancelled(String arg0, View arg1)
								{

								}

								@Override
								public void onLoadingComplete(String arg0, View arg1,
										final Bitmap arg2)
								{
									refreshUi.post(new Runnable()
									{
										@Override
										public void run()
										{
											viewHolder.fwdImg3.setImageBitmap(arg2);
										}
									});

								}

								@Override
								public void onLoadingFailed(String arg0, View arg1,
										FailReason arg2)
								{

									refreshUi.post(new Runnable()
									{
										@Override
										public void run()
										{
											viewHolder.fwdImg3.setImageBitmap(soltelorApplication.BG_TRENDS_LOADING_FAILED);
										}
									});

								}

								@Override
								public void onLoadingStarted(String arg0, View arg1)
								{
									refreshUi.post(new Runnable()
									{
										@Override
										public void run()
										{
											viewHolder.fwdImg3.setImageBitmap(soltelorApplication.BG_TRENDS_LOADING);
										}
									});
								}
							});
					// Third forwarded slot, viewer start index 2.
					viewHolder.fwdImg3.setOnClickListener(new android.view.View.OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
							ArrayList<ImageModel> images = new ArrayList<ImageModel>();
							for (int i = 0; i < mTrendsData.mTrendsForward.mIconUrls.size(); i++)
							{
								ImageModel m = new ImageModel();
								m.icon = mTrendsData.mTrendsForward.mIconUrls.get(i);
								m.img = mTrendsData.mTrendsForward.mImgUrls.get(i);
								images.add(m);
							}

							ImageDetailActivity.launchSelf(TrendsDetailActivity.this, images, 2);
						}
					});
				}
				// 4
				if (i == 3)
				{
					viewHolder.fwdImg4.setVisibility(View.VISIBLE);
					ImageLoader.getInstance().displayImage(mTrendsData.mTrendsForward.mIconUrls.get(index),
							viewHolder.fwdImg4, null, new ImageLoadingListener()
							{
								@Override
								public void onLoadingCancelled(String arg0, View arg1)
								{
								}

								@Override
								public void onLoadingComplete(String arg0, View arg1,
										final Bitmap arg2)
								{
									refreshUi.post(new Runnable()
									{
										@Override
										public void run()
										{
											viewHolder.fwdImg4.setImageBitmap(arg2);
										}
									});
								}

								@Override
								public void onLoadingFailed(String arg0, View arg1,
										FailReason arg2)
								{
									refreshUi.post(new Runnable()
									{
										@Override
										public void run()
										{
											viewHolder.fwdImg4.setImageBitmap(soltelorApplication.BG_TRENDS_LOADING_FAILED);
										}
									});
								}

								@Override
								public void onLoadingStarted(String arg0, View arg1)
								{
									refreshUi.post(new Runnable()
									{
										@Override
										public void run()
										{
											viewHolder.fwdImg4.setImageBitmap(soltelorApplication.BG_TRENDS_LOADING);
										}
									});
								}
							});
					// Fourth forwarded slot, viewer start index 3.
					viewHolder.fwdImg4.setOnClickListener(new android.view.View.OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
							ArrayList<ImageModel> images = new ArrayList<ImageModel>();
							for (int i = 0; i < mTrendsData.mTrendsForward.mIconUrls.size(); i++)
							{
								ImageModel m = new ImageModel();
								m.icon = mTrendsData.mTrendsForward.mIconUrls.get(i);
								m.img = mTrendsData.mTrendsForward.mImgUrls.get(i);
								images.add(m);
							}
						
							ImageDetailActivity.launchSelf(TrendsDetailActivity.this, images, 3);
						}
					});
				}
			}

			// The forward and comment counts of the forwarded post, for example mFCount 3 gives
			// 转发(3).
			viewHolder.fwdFNumTv.setText("转发(" + mTrendsData.mTrendsForward.mFCount + ")");
			viewHolder.fwdCNumTv.setText("评论(" + mTrendsData.mTrendsForward.mRCount + ")");
			viewHolder.forwardField.setVisibility(View.VISIBLE);
		}
		else
		{
			// The forward block is hidden when there is no forwarded post or its user data is
			// missing.
			viewHolder.forwardField.setVisibility(View.GONE);
		}

		// The whole avatar area opens the author's home page, or shows a toast when the model has
		// no user.
		viewHolder.headField.setOnClickListener(new android.view.View.OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				if (mTrendsData.mUser != null)
				{
					UserHomePageActivity.lauchSelf(mContext, mTrendsData.mUser.mUid, mTrendsData.mUser.mNickname);
				}
				else
				{
					Toast.makeText(mContext, "用户数据为空", Toast.LENGTH_SHORT).show();
				}
			}
		});
		// 设置评论列表
		viewHolder.llCommentContainer.setVisibility(View.GONE);
		// The container is hidden just above, and setCommentList shows it again only when there
		// are likes to list.
		setCommentList(mTrendsData, viewHolder.llCommentContainer);
		
	}
	
	/**
	 * @Description: 设置点赞人数
	 * @param tm
	 * @param rll
	 */

	private void setCommentList(TrendsModel tm, LinearLayout rll)
	{
		// Old rows are removed first so repeated header redraws do not stack like rows; with
		// pcount 5 the single row reads 5人觉得很赞, and with 0 nothing is added.
		rll.removeAllViews();

		LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		if (tm.pcount > 0)
		{
			View viewLike = inflater.inflate(R.layout.trends_like_style, null);
			TextView tvLike = (TextView) viewLike.findViewById(R.id.tv_like_count);
			tvLike.setText(tm.pcount + "人觉得很赞");
			rll.addView(viewLike);
			rll.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Path of the local image used for sharing; it is written by the background thread from
	 * onCreate and set to null when writing fails.
	 */
	public static String TEST_IMAGE;
	private static final String FILE_NAME = "pic_glance_back.jpg";  
	
	
	private void initImagePath()
	{
		File file = null;
		try
		{
			// The file goes into ShareSDK's cache directory and is written only when missing: the
			// launcher icon as a JPEG at quality 100.
			String cachePath = cn.sharesdk.framework.utils.R.getCachePath(this, null);
			TEST_IMAGE = cachePath + FILE_NAME;
			file = new File(TEST_IMAGE);
			if (!file.exists())
			{
				file.createNewFile();
				Bitmap pic = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher);
				FileOutputStream fos = new FileOutputStream(file);
				pic.compress(Bitmap.CompressFormat.JPEG, 100, fos);
				fos.flush();
				fos.close();
			}
		}
		catch (Throwable t)
		{
			// On any failure the partial file is deleted and TEST_IMAGE is cleared, so showShare
			// passes a null file path.
			t.printStackTrace();
			if (file != null)
			{
				file.delete();
			}
			TEST_IMAGE = null;
		}
	}

	private void showShare(boolean silent, String platform, TrendsModel model)
	{
		// The SDK is initialised before the share dialog is configured; only the post's first full
		// image URL is attached, and only when the post has images.
		ShareSDK.initSDK(this);
		OnekeyShare oks = new OnekeyShare();
		// 分享时Notification的图标和文字
		oks.setNotification(R.drawable.ic_launcher, getResources().getString(R.string.app_name));
		// 标题
		oks.setTitle("分享自爱瘦App");
		// 标题的网络链接
		oks.setTitleUrl(getResources().getString(R.string.app_url));
		// 分享文本
		oks.setText(model.mContent);
		// 第一张图片的网络地址
		if(model.mImgUrls.size()>0){
			oks.setImageUrl(model.mImgUrls.get(0));
		}
		
		// 分享链接
		oks.setUrl(getResources().getString(R.string.app_url));
		// 本地文件路径
		oks.setFilePath(TEST_IMAGE);
		// 评论
		oks.setComment("分享自爱瘦App");
		// 网站名称
		oks.setSite(getResources().getString(R.string.app_name));
		// 网站地址
		oks.setSiteUrl(getResources().getString(R.string.app_url));
		// 静默分享
		oks.setSilent(silent);
		// 直接分享到提供的分享
		if (platform != null) 
		{
			// A null platform leaves the choice to the share dialog; a given platform is set
			// directly and logged.
			oks.setPlatform(platform);
			LogUtils.d("------->p:" + platform);
		}
		// 启动分享GUI
		oks.show(this);
	}
	
	@Override
	public void onClick(View v)
	{
		// Dispatches clicks from views registered with this listener; unknown ids fall to the
		// default case and do nothing.
		switch (v.getId())
		{
			case R.id.iv_back :
				finish();
				break;
			case R.id.trends_detail_comment_img:
				{
					// Same flow as the comment tab below: login check, deleted-post toast, then a
					// top-level comment opened in the compose screen.
					if (!soltelorApplication.getInstance().isLogin())
		    		{
		    			ActivityLoginSelect.Launch(TrendsDetailActivity.this);
		    			return;
		    		}
					if (mTrendsData != null)
					{
						if(mTrendsData.isDel)
						{
							showToast("该动态已被删除");
							return;
						}
	    				DataTrendsComment.TrendsCommentForSend tcm = new DataTrendsComment.TrendsCommentForSend();
	    				
						tcm.puid = mTrendsData.mUid;
						tcm.pid = mTrendsData.mId;
						
						tcm.mUser = new DataUserInfo();

						TrendsSendActivity.lauchSelftForCommentSend(TrendsDetailActivity.this, tcm);
					}
				}
				break;
			case R.id.trends_detail_tab_collect:
				if (!soltelorApplication.getInstance().isLogin())
				{
					ActivityLoginSelect.Launch(TrendsDetailActivity.this);
					return;
				}
				if(mTrendsData.isDel)
    			{
    				showToast("该动态已被删除");
    				return;
    			}
				// favorite 1 sends type 0 to cancel, anything else sends type 1 to collect; for
				// example favorite 0 sends 1, and only a successful callback sets favorite to 1
				// and switches the icon on.
				if (1 == mTrendsData.favorite)
				{// 取消收藏
					// The statistics event is recorded before the request, so it is counted even
					// if the request later fails.
					Staticstics.trendsCancelColl(getApplicationContext());
					ProtocolColletion.colletion(getApplicationContext(), mId, 0, new ProtocolColletion.CollentionListener()
					{
						@Override
						public void onFinish(int pid, int type)
						{
							refreshUi.post(new Runnable()
							{

								@Override
								public void run()
								{
									mTrendsData.favorite = 0;
									ivColletion.setImageResource(R.drawable.ic_tab_collect_off);
									Toast.makeText(getApplicationContext(), "取消收藏成功!", Toast.LENGTH_SHORT).show();
								}
							});
						}

						@Override
						public void onError(int errorCode, String errorMsg)
						{
							handleError(errorCode, errorMsg);
						}
					});

				}
				else
				{// 收藏
					Staticstics.trendsColl(getApplicationContext());
					ProtocolColletion.colletion(getApplicationContext(), mId, 1, new ProtocolColletion.CollentionListener()
					{
						@Override
						public void onFinish(int pid, int type)
						{
							refreshUi.post(new Runnable()
							{
								@Override
								public void run()
								{
									mTrendsData.favorite = 1;
									ivColletion.setImageResource(R.drawable.ic_tab_collect_on);
									Toast.makeText(getApplicationContext(), "收藏成功!", Toast.LENGTH_SHORT).show();
								}
							});

						}

						@Override
						public void onError(int errorCode, String errorMsg)
						{
							handleError(errorCode, errorMsg);
						}
					});
				}
				break;
			case R.id.trends_detail_tab_forward:
				if (!soltelorApplication.getInstance().isLogin())
				{
					ActivityLoginSelect.Launch(TrendsDetailActivity.this);
					return;
				}
				if (mTrendsData != null)
				{
					if(mTrendsData.isDel)
	    			{
	    				showToast("该动态已被删除");
	    				return;
	    			}
					// 判断是否是团队动态
					if (TEAM.equals(action))
					{
						TrendsSendActivity.lauchSelftForForwardSend4Team(this, mTrendsData);
					}
					else
					{
						TrendsSendActivity.lauchSelftForForwardSend(this, mTrendsData);
					}
				}
				break;
			case R.id.trends_detail_tab_share:
				// Sharing needs no login and no deleted-post check; it uses the current model.
				showShare(false, null, mTrendsData);
				break;
			case R.id.trends_detail_tab_comment :// 发表评论
				{
					if (!soltelorApplication.getInstance().isLogin())
		    		{
		    			ActivityLoginSelect.Launch(TrendsDetailActivity.this);
		    			return;
		    		}
					if (mTrendsData != null)
					{
						if(mTrendsData.isDel)
						{
							showToast("该动态已被删除");
							return;
						}
	    				DataTrendsComment.TrendsCommentForSend tcm = new DataTrendsComment.TrendsCommentForSend();
	    				
						tcm.puid = mTrendsData.mUid;
						tcm.pid = mTrendsData.mId;
						
						tcm.mUser = new DataUserInfo();

						TrendsSendActivity.lauchSelftForCommentSend(TrendsDetailActivity.this, tcm);
					}
				}
				break;
			case R.id.trends_item_head_img:
				if (mTrendsData.mUser != null)
				{
					UserHomePageActivity.lauchSelf(mContext, mTrendsData.mUser.mUid, mTrendsData.mUser.mNickname);
				}
				break;
			case R.id.rll_fails_comment :// 加载失败后,点击重新加载
			case R.id.iv_fails_comment :// 加载失败按钮
				// Both placeholders are hidden and the list reloads with fresh set, so the cursor
				// resets to 0 and old rows are cleared on success.
				llFailedCommentContaner.setVisibility(View.GONE);
				llNothingCommentContaner.setVisibility(View.GONE);
				CommentListGet(true);
				break;
			case R.id.rll_nothing_comment :// 无数据重新加载
			case R.id.iv_nothing_comment :// 无数据图标重新加载
				llFailedCommentContaner.setVisibility(View.GONE);
				llNothingCommentContaner.setVisibility(View.GONE);
				CommentListGet(true);
				break;
			case R.id.trends_detail_loadmore :// 评论更多
				// Load more works only while the last page reported more data; the button stays
				// disabled with the loading label until either callback restores it.
				if (mAdapter != null && next != 0)
				{
					btnLoadMore.setText("加载中...");
					btnLoadMore.setEnabled(false);
					CommentListGet(false);
				}
				break;
				
			default :
				break;
		}
	}
	
	//加载评论列表
	private void CommentListGet(final boolean fresh)
	{
		// The cursor is the mId of the last loaded comment, or 0 when the list is empty or fresh
		// is set, and up to 300 comments are requested; for example a last comment id of 880
		// requests from 880.
		showLoadingDialog();
		int startid = 0;
		if (mCommentListData.size() > 0)
		{
			DataTrendsComment.TrendsCommentModel model = mCommentListData.get(mCommentListData.size() - 1);
			startid = model.mId;
		}
		if (fresh)
		{
			startid = 0;
		}
		ProtocolTrendsCommentListGet.ActionTrendsCommentListGet(mContext, mId, startid, 300, fresh, new ProtocolTrendsCommentListGet.TrendsCommentListGetListener()
		{
			@Override
			public void onFinish(final Serializable body, final boolean fresh)
			{
				// The fresh flag used inside is the one passed back by the listener, which hides
				// the outer parameter of the same name.
				refreshUi.post(new Runnable()
				{
					@Override
					public void run()
					{
						// 刷新时清空旧数据
						if (fresh)
						{
							mCommentListData.clear();
						}
						llFailedCommentContaner.setVisibility(View.GONE);
						llNothingCommentContaner.setVisibility(View.GONE);
						
						DataTrendsComment data = (DataTrendsComment) body;
						next = data.mNext;
						mCommentListData.addAll(data.mTrendsCommentList);
						
						// A non-empty page with next 1 shows the footer and button, and next 0
						// hides both; an empty page with next 1 leaves their visibility unchanged.
						if (data.mTrendsCommentList.size() > 0 && 1 == next)
						{
							footerView.setVisibility(View.VISIBLE);
							btnLoadMore.setVisibility(View.VISIBLE);
						}
						if (next == 0)
						{
							footerView.setVisibility(View.GONE);
							btnLoadMore.setVisibility(View.GONE);
						}
						btnLoadMore.setText("加载更多");
						btnLoadMore.setEnabled(true);
						mAdapter.notifyDataSetChanged();
						
						llFailedCommentContaner.setVisibility(View.GONE);
						// An empty list after merging takes priority: the footer shows the
						// no-comment placeholder and the Load more button is hidden.
						if (mCommentListData.size() == 0)
						{
							footerView.setVisibility(View.VISIBLE);
							btnLoadMore.setVisibility(View.GONE);
							llNothingCommentContaner.setVisibility(View.VISIBLE);
						}
						else
						{
							llNothingCommentContaner.setVisibility(View.GONE);
						}
						dismissLoadingDialog();
					}
				});
			}

			@Override
			public void onError(final int errorCode, final String errorMsg)
			{
				refreshUi.post(new Runnable()
				{
					@Override
					public void run()
					{
						btnLoadMore.setText("加载更多");
						btnLoadMore.setEnabled(true);
						llNothingCommentContaner.setVisibility(View.GONE);
						// With no comments the failure placeholder appears in the footer; when
						// comments are already shown they stay and the error is reported through
						// handleError.
						if (mCommentListData.size() == 0)
						{
							footerView.setVisibility(View.VISIBLE);
							btnLoadMore.setVisibility(View.GONE);
							llFailedCommentContaner.setVisibility(View.VISIBLE);
						}
						else
						{
							llFailedCommentContaner.setVisibility(View.GONE);
							handleError(errorCode, errorMsg);
						}
						dismissLoadingDialog();
					}
				});
			}
		});
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		
		// 内存中是否有待提交的数据
        LinkedBlockingQueue<DataTrendsComment.TrendsCommentForSend> sends =
        	    ((soltelorApplication) this.getApplication()).getSendCommentsQueue();
        	
        
        // Every resume drains the whole queue; poll removes each pending comment before its
        // request starts, and each result arrives through its own callback.
        while (!sends.isEmpty())
        {
            try
            {	
            	DataTrendsComment.TrendsCommentForSend send = sends.poll();
            	//发评论
            	llFailedCommentContaner.setVisibility(View.GONE);
				llNothingCommentContaner.setVisibility(View.GONE);
            	Staticstics.trendsComments(getApplicationContext());
            	ProtocolComment.sendComment(getApplicationContext(), send,new ProtocolComment.CommentListener()
    			{
    				@Override
    				public void onFinish(final DataTrendsComment.TrendsCommentModel fordispaly, long localid, final int level, final int score)
    				{
    					refreshUi.post(new Runnable()
    					{
    						@Override
    						public void run()
    						{
				    			// Level 0 changes nothing, levels 1 and 2 insert the new comment
				    			// at the top, and level 3 replaces the comment with the same mId
				    			// in place, doing nothing when no such comment exists.
				    			switch (level)
				    			{
				    				case 0 :
				    					break;
				    				case 1 :
				    					mCommentListData.add(0, fordispaly);
				    					break;
			    					case 2 :
			    						mCommentListData.add(0, fordispaly);
				    					break;
									case 3:
										int changedID = -1;
										for (int i = 0; i < mCommentListData.size(); i++)
										{
											if(fordispaly.mId == mCommentListData.get(i).mId)
											{
												changedID = i;
												break;
											}
										}
										if (changedID >= 0)
										{
											mCommentListData.remove(changedID);
											mCommentListData.add(changedID, fordispaly);
										}
										break;
									default:
										break;
				    			}
				    			llFailedCommentContaner.setVisibility(View.GONE);
				    			if (mCommentListData.size() == 0)
								{
									footerView.setVisibility(View.VISIBLE);
									btnLoadMore.setVisibility(View.GONE);
									llNothingCommentContaner.setVisibility(View.VISIBLE);
								}
								else
								{
									llNothingCommentContaner.setVisibility(View.GONE);
								}
				    			// A positive score shows a toast; for example a score of 5 shows
				    			// 增加积分 5.
				    			if (score > 0)
				    			{
				    				showToast("增加积分 " + score);
				    			}
    							mAdapter.notifyDataSetChanged();
    						}
    					});
    				}

    				@Override
    				public void onError(final int errorCode, final String msg,long loaclId)
    				{
    					// handleError is called directly on the callback's thread, while the
    					// placeholder changes are posted through refreshUi.
    					handleError(errorCode, msg);
    					refreshUi.post(new Runnable()
    					{
    						@Override
    						public void run()
    						{
    							llNothingCommentContaner.setVisibility(View.GONE);
    							if (mCommentListData.size() == 0)
    							{
    								footerView.setVisibility(View.VISIBLE);
    								btnLoadMore.setVisibility(View.GONE);
    								llFailedCommentContaner.setVisibility(View.VISIBLE);
    							}
    							else
    							{
    								llFailedCommentContaner.setVisibility(View.GONE);
    							}
    						}
    					});
    					
    				}
    			});
            }
            catch (Exception e)
            {
            	// Reached when building or starting a send throws; that comment has already been
            	// taken off the queue.
            	Toast.makeText(getApplicationContext(), "评论发送失败!", Toast.LENGTH_SHORT).show();
            }
        }
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		try
		{
			// The receiver is unregistered with the exception ignored, which covers the case where
			// registration in onCreate failed.
			this.unregisterReceiver(receiver);
		}
		catch (Exception e) {}
	}
	
	/**
	 * Turns message codes into toasts: 101 timeout, 102 connection error, 103 server error
	 * details, 106 parse error; other codes show nothing.
	 */
	@SuppressLint("HandlerLeak")
	private class MyHandler extends Handler
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
				case 101 :
				{
					Toast.makeText(mContext, "网络连接超时", Toast.LENGTH_LONG).show();
					break;
				}
				case 102 :
				{
					Toast.makeText(mContext, "网络连接错误", Toast.LENGTH_LONG).show();
					break;
				}
				case 103 :
				{
					Bundle postData = msg.getData();
					// Code 103 expects a ResponseHeadErr serialized in the message data under
					// tag_net_work_err_body, and its error code and description are shown.
					ResponseHeadErr body = (ResponseHeadErr) postData.getSerializable("tag_net_work_err_body");
					Toast.makeText(mContext, "err code:" + body.mErrcode + "    err des:" + body.mDesc, Toast.LENGTH_LONG).show();
					break;
				}
				case 106 :
				{

					Toast.makeText(mContext, "数据解析错误", Toast.LENGTH_LONG).show();
					break;
				}
			}
		}
	}

	private BroadcastReceiver receiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			// Only the detail-update action triggers a refresh; the new detail request is started
			// from a Runnable posted through refreshUi.
			if ("com.soltelor.app.aishou_ACTION_UPDATE_TRENDS_DETAIL_STATE".equals(intent.getAction()))
			{
				// 收到更新广播后重新获取动态详情
				refreshUi.post(new Runnable()
				{
					@Override
					public void run()
					{
						getDetailsInfo();
					}
				});
			}
		}
	};
}
