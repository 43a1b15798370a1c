/*
 * Binds a list of TrendsModel posts to rows of item_trends_standard and reuses row views through
 * ViewHolder tags. getView fills the header, the body or a forwarded-topic card, the image grid
 * and the group label, then calls setCommentList to build the like line, the comment rows and a
 * load-more row inside the row's comment container. Praise and load-more requests go through
 * ApiClient and ProtocolGroupTrendsCommentListGet. Their callbacks update the shared TrendsModel
 * and call notifyDataSetChanged, so getView redraws from the new data. HandleTrendsContent turns
 * <at uid="N">name</at> tags into tappable names for post bodies and comment lines. Callbacks cast
 * mContext to Activity to post work to the UI thread, so the adapter needs an Activity context.
 */
package com.soltelor.app.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.soltelor.app.R;
import com.soltelor.app.bean.GroupLevel;
import com.soltelor.app.bean.Result;
import com.soltelor.app.bean.Topic;
import com.soltelor.app.config.HConst;
import com.soltelor.app.model.data.trends.TrendsComment;
import com.soltelor.app.model.data.trends.TrendsModel;
import com.soltelor.app.model.protocol.ProtocolGroupTrendsCommentListGet;
import com.soltelor.app.ui.GroupInfoDetailsActivity;
import com.soltelor.app.ui.base.soltelorApplication;
import com.soltelor.app.ui.view.NoScrollGridView;
import com.soltelor.app.ui.view.TextViewFixTouchConsume;
import com.soltelor.app.ui3.ActivityLoginSelect;
import com.soltelor.app.ui3.AskTopicDetailActivity;
import com.soltelor.app.ui3.ImagePagerActivity;
import com.soltelor.app.ui3.MainActivity;
import com.soltelor.app.ui3.UserHomePageActivity;
import com.soltelor.app.ui3.onTrendCommentListener;
import com.soltelor.app.ui3.view.PopupWindowTrendMenu;
import com.soltelor.app.utils.ApiClient;
import com.soltelor.app.utils.DateFormatUtil;
import com.soltelor.app.utils.LinkUtils;
import com.soltelor.app.utils.StringUtil;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.util.LogUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Trends话题列表适配器
 */
public class TrendAdapter extends BaseAdapter {

	/**
	 * Used for inflation, resources, broadcasts and launching screens; callbacks cast it to
	 * Activity to reach runOnUiThread.
	 */
	private Context mContext = null;

	private LayoutInflater inflater = null;

	/**
	 * Backing list read by every position-based method; ChangeListModel replaces it wholesale.
	 */
	private ArrayList<TrendsModel> list = new ArrayList<TrendsModel>();

	/**
	 * Receives requests to open the comment or reply input; it may be null, and then those taps do
	 * nothing beyond the login check.
	 */
	onTrendCommentListener mTrendCommentListener = null;

	public TrendAdapter(Context _context,
			onTrendCommentListener listener) {
		mContext = _context;
		inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mTrendCommentListener = listener;
	}

	/**
	 * Appends the given posts after the current ones, or replaces them when refresh is true.
	 * Elements are copied into the adapter's own list, so later adds or removes on the passed list
	 * do not reach the adapter.
	 */
	public void setList(ArrayList<TrendsModel> list, boolean refresh) {
		if (refresh)
			this.list.clear();
		this.list.addAll(list);
		notifyDataSetChanged();
	}

	/**
	 * Scans linearly for the first post whose mId equals id, removes only that one and stops; when
	 * no post matches, nothing changes and no redraw happens.
	 */
	public void delete(int id) {
		for (int i = 0; i < getCount(); i++) {
			TrendsModel model = (TrendsModel) getItem(i);
			if (model.mId == id) {
				list.remove(i);
				notifyDataSetChanged();
				break;
			}
		}
	}
	public ArrayList<TrendsModel> getList() {
		return this.list;
	}

	/**
	 * Inserting at position 0 makes the new post show at the top.
	 */
	public void addTrend(TrendsModel model) {
		list.add(0, model);
		notifyDataSetChanged();
	}

	/**
	 * Keeps the given list object itself as the backing list, with no copy and no notify, so rows
	 * refresh only on a later notifyDataSetChanged.
	 */
	public void ChangeListModel(ArrayList<TrendsModel> list){
		this.list = list;
	}
	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	/**
	 * Group id that the badge logic compares against; while it is 0, the badge depends only on the
	 * poster's mUtype.
	 */
	private int mGid = 0;

	/**
	 * The position doubles as the id, so ids shift when posts are inserted or removed.
	 */
	@Override
	public long getItemId(int position) {

		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// With no data, convertView is handed back unchanged, and it may be null.
		if (list == null || list.size() == 0)
			return convertView;

		// A new row looks up every child once and stores the holder in its tag; a recycled row
		// reads the holder back, so the binding below must overwrite every state the previous post
		// left.
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_trends_standard, null);
			viewHolder.headImg = ((ImageView) convertView
					.findViewById(R.id.trends_item_head_img));
			viewHolder.teamerMarkup = ((ImageView) convertView
					.findViewById(R.id.trends_teamer_markup));
			viewHolder.preTeamerMArkup = ((ImageView) convertView
					.findViewById(R.id.trends_preteamer_markup));
			viewHolder.nickName = ((TextView) convertView
					.findViewById(R.id.tv_trends_items_nickname));
			viewHolder.time = ((TextView) convertView
					.findViewById(R.id.tv_trends_items_time));
			viewHolder.content = ((TextViewFixTouchConsume) convertView
					.findViewById(R.id.trends_item_content_body_textview));
			viewHolder.ivAction = ((ImageView) convertView
					.findViewById(R.id.iv_group_trends_action));
			viewHolder.tvDelete = ((ImageView) convertView
					.findViewById(R.id.trends_item_delete));
			viewHolder.llCommentContainer = (LinearLayout) convertView
					.findViewById(R.id.rrl_group_trends_comment_container);
			viewHolder.gridView = (NoScrollGridView) convertView.findViewById(R.id.gridView);
			viewHolder.tvGroupname = ((TextView) convertView
					.findViewById(R.id.tvGroupname));
			viewHolder.vgTopic = (ViewGroup) convertView.findViewById(R.id.vgTopic);
			viewHolder.tvShareTips = (TextView) convertView.findViewById(R.id.tvShareTips);
			viewHolder.tvTopicContent = (TextView) convertView.findViewById(R.id.tvTopicContent);
			viewHolder.ivTopicImg = (ImageView) convertView.findViewById(R.id.ivTopicImg);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// The modulo keeps the index inside the list; for any position below the size it equals
		// position.
		final TrendsModel model = list.get(position % list.size());
		if (model != null) {
			//处理转发
			if (model.ptype == 11 || model.ptype == 12) {
				// Types 11 and 12 render as a forwarded topic card. The body text and image grid
				// are hidden, the card shows the content and the first icon URL, and tapping the
				// card opens the topic detail for mQid.
				viewHolder.tvShareTips.setVisibility(View.VISIBLE);
				viewHolder.vgTopic.setVisibility(View.VISIBLE);
				viewHolder.vgTopic.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						Topic topic = new Topic();
						topic.id = model.mQid;
						AskTopicDetailActivity.launch(mContext, topic);
					}
				});
				viewHolder.content.setVisibility(View.GONE);
				viewHolder.gridView.setVisibility(View.GONE);
				viewHolder.tvTopicContent.setText(model.mContent);
				LinkUtils.SetLinkClickIntercept(viewHolder.tvTopicContent);
				if (model.mIconUrls!=null&&model.mIconUrls.size()>0) {
					viewHolder.ivTopicImg.setVisibility(View.VISIBLE);
					ImageLoader.getInstance().displayImage(model.mIconUrls.get(0),viewHolder.ivTopicImg);
				} else {
					viewHolder.ivTopicImg.setVisibility(View.GONE);
				}
			} else { //普通动态
				viewHolder.tvShareTips.setVisibility(View.GONE);
				viewHolder.vgTopic.setVisibility(View.GONE);
				viewHolder.content.setVisibility(View.VISIBLE);
				//处理图片
				if (model.mIconUrls != null && model.mIconUrls.size() > 0) {
					// One column per icon URL, so one image spans the width and three sit side by
					// side. The grid itself shows mImgUrls, and a tap opens the pager at the
					// tapped index.
					viewHolder.gridView.setNumColumns(model.mIconUrls.size());
					viewHolder.gridView.setVisibility(View.VISIBLE);
					viewHolder.gridView.setAdapter(new MyGridAdapter(model.mImgUrls.toArray(new String[]{}), mContext));
					viewHolder.gridView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
						@Override
						public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
							ImagePagerActivity.launch(mContext, model.mImgUrls.toArray(new String[]{}), position);
						}
					});
				} else {
					viewHolder.gridView.setVisibility(View.GONE);
				}
			}

			// Final copy of the holder for the click listener below. The listener reads
			// popTrendMenu at click time, so it gets the menu built by this row's latest bind.
			final ViewHolder actionHolder = viewHolder;
			// Rebuilt on every bind so the praise state passed in follows the current ispraise.
			// Praise taps go to praise(); comment taps require login and then ask the listener for
			// the input box.
			viewHolder.popTrendMenu = new PopupWindowTrendMenu(mContext,
					viewHolder.ivAction, model.ispraise != 0,
					new PopupWindowTrendMenu.GroupSubClickListener() {
						@Override
						public void onClickPraise() {
							praise(model);
						}

						@Override
						public void onClickComment() {
							if (!soltelorApplication.getInstance().isLogin()) {
								ActivityLoginSelect.LaunchSelf(mContext);
								return;
							}
							if (mTrendCommentListener != null) {
								mTrendCommentListener.showCommentInput(model);
							}
						}
					});
			viewHolder.tvDelete.setVisibility(View.GONE);

			if (model.mUser != null) {
				ImageLoader.getInstance().displayImage(model.mUser.mIconUrl,
						viewHolder.headImg,
						soltelorApplication.userDefaultOptions);
				viewHolder.nickName.setText(model.mUser.mNickname);

				// With no group set, the poster's type alone picks the badge: 1 shows the member
				// mark, 2 the pre-member mark, 0 neither. With a group set, badges show only for
				// posters whose gid matches it.
				if (mGid == 0){
					if (model.mUser.mUtype == 1 ) { //队员
						viewHolder.teamerMarkup.setVisibility(View.VISIBLE);
						viewHolder.preTeamerMArkup.setVisibility(View.GONE);
					} else if (model.mUser.mUtype == 2){//准队员
						viewHolder.teamerMarkup.setVisibility(View.GONE);
						viewHolder.preTeamerMArkup.setVisibility(View.VISIBLE);
					}
					else if(model.mUser.mUtype == 0){//普通用户
						viewHolder.teamerMarkup.setVisibility(View.GONE);
						viewHolder.preTeamerMArkup.setVisibility(View.GONE);
					}
				}else if (model.mUser.gid == mGid){ //如果是发话题用户是当前群的用户才显示标签
					if (model.mUser.mUtype == 1 ) { //队员
						viewHolder.teamerMarkup.setVisibility(View.VISIBLE);
						viewHolder.preTeamerMArkup.setVisibility(View.GONE);
					} else if (model.mUser.mUtype == 2){//准队员
						viewHolder.teamerMarkup.setVisibility(View.GONE);
						viewHolder.preTeamerMArkup.setVisibility(View.VISIBLE);
					}
					else if(model.mUser.mUtype == 0){//普通用户
						viewHolder.teamerMarkup.setVisibility(View.GONE);
						viewHolder.preTeamerMArkup.setVisibility(View.GONE);
					}
				}else { //用户不属于当前群
					viewHolder.teamerMarkup.setVisibility(View.GONE);
					viewHolder.preTeamerMArkup.setVisibility(View.GONE);
				}
			}
			// The time is set first and may be overwritten below while the post is still sending.
			viewHolder.time.setText(DateFormatUtil.getTime4TrendsList(
					model.mTime));
			// The body goes through the TextViewFixTouchConsume overload. The local movement
			// method set afterwards replaces the LinkMovementMethod that HandleTrendsContent
			// installs.
			HandleTrendsContent(mContext,viewHolder.content, model.mContent);
			LinkUtils.SetLinkClickIntercept(viewHolder.content);
			viewHolder.content.setMovementMethod(TextViewFixTouchConsume.LocalLinkMovementMethod.getInstance());
			//群组名称及等级图标
			if (model.gid != 0){
				// The icon is cleared before the level lookup, so a recycled row never keeps
				// another group's icon when this level has none. setBounds is needed because
				// setCompoundDrawables draws with the drawable's own bounds.
				viewHolder.tvGroupname.setVisibility(View.VISIBLE);
				viewHolder.tvGroupname.setText(model.gName);
				viewHolder.tvGroupname.setCompoundDrawables(null,null,null,null);
				GroupLevel gl = HConst.getGroupLevel(model.gLevel);
				if( gl != null ) {
					int resid = gl.smallLevelRes;
					if( resid != 0 ) {
						Drawable drawable = mContext.getResources().getDrawable(resid);
						drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
						viewHolder.tvGroupname.setCompoundDrawables(drawable,null,null,null);
					}
				}
			    viewHolder.tvGroupname.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View arg0) {
						//mini组队详情
						GroupInfoDetailsActivity.lauchSelf(mContext, model.gid);
					}
				});
			}else {
				// The text is cleared as well, so nothing from a recycled row lingers.
				viewHolder.tvGroupname.setVisibility(View.GONE);
				viewHolder.tvGroupname.setText("");
			}
			
			// A non-null send marks a post that is still uploading, and its time label is replaced
			// with a sending notice.
			if (model.send != null){
				viewHolder.time.setText("正在发送，请稍后...");
			}
			viewHolder.headImg.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {

					// The hide-input broadcast goes out before navigation so any open comment box
					// closes.
					Intent intent = new Intent(
							"com.soltelor.app.aishou_ACTION_GROUP_TRENDS_HIDE_COMMENT_INPUT");
					mContext.sendBroadcast(intent);

					if (model.mUser != null) {
						UserHomePageActivity.lauchSelf(mContext,
								model.mUser.mUid, model.mUser.mNickname);
					} else {
						((Activity) mContext).runOnUiThread(new Runnable() {
							@Override
							public void run() {
								Toast.makeText(
										mContext,
										"用户数据为空",
										Toast.LENGTH_SHORT).show();
							}
						});
					}
				}
			});
			viewHolder.ivAction.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					// The menu opens only when checkUserHasNickname passes.
					if (MainActivity.checkUserHasNickname(mContext))
						actionHolder.popTrendMenu.showPopupWindow();
				}
			});
			// The comment area is rebuilt on every bind from the model's current counts and
			// comments.
			setCommentList(model, viewHolder.llCommentContainer);
		}
		return convertView;
	}

	/**
	 * Toggles praise on the server after the nickname check. On failure, a message equal to the
	 * net_error string is shown as is, and any other message becomes deal_error. On success, an
	 * error text from ApiClient.dealwithError is shown. Otherwise, when Result.code is above 0,
	 * pcount and ispraise are copied from the response into the model, and notifyDataSetChanged
	 * redraws the like line and rebuilds the menu with the new state.
	 */
	private void praise(final TrendsModel model) {
		if (!MainActivity.checkUserHasNickname(mContext))
			return;
		ApiClient.praiseTrend(mContext, model.mId,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException e, final String message) {
						if (message.equals(mContext.getResources().getString(
								R.string.net_error))) {
							((Activity) mContext).runOnUiThread(new Runnable() {
								@Override
								public void run() {
									Toast.makeText(mContext, message,
											Toast.LENGTH_SHORT).show();
								}
							});
						} else {
							((Activity) mContext).runOnUiThread(new Runnable() {
								@Override
								public void run() {
									Toast.makeText(
											mContext,
											mContext.getResources().getString(
													R.string.deal_error),
											Toast.LENGTH_SHORT).show();
								}
							});
						}
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						LogUtils.d("praiseTrend:" + responseInfo.result);
						try {
							// A JSONException here is only printed; the model and the rows stay as
							// they were.
							JSONObject json = new JSONObject(responseInfo.result);
							final String err_info = ApiClient.dealwithError(json);
							if (err_info != null) {
								((Activity) mContext).runOnUiThread(new Runnable() {
									@Override
									public void run() {
										Toast.makeText(mContext, err_info,
												Toast.LENGTH_SHORT).show();
									}
								});
							} else {
								final Result result = Result.getData(json);
								if (result.code > 0) {
									model.pcount = json.optInt("pcount");
									model.ispraise = json.optInt("ispraise");
									// An ispraise of 0 after the call means the praise was
									// removed, and any other value means it was added; the toast
									// text follows that.
									if (model.ispraise == 0) {
										Drawable drawable = mContext
												.getResources()
												.getDrawable(
														R.drawable.sl_praise_nor);
										drawable.setBounds(
												0,
												0,
												drawable.getMinimumWidth(),
												drawable.getMinimumHeight());
										((Activity) mContext)
												.runOnUiThread(new Runnable() {
													@Override
													public void run() {
														Toast.makeText(
																mContext,
																"取消赞",
																Toast.LENGTH_SHORT)
																.show();
													}
												});
									} else {
										Drawable drawable = mContext
												.getResources()
												.getDrawable(
														R.drawable.sl_praise_chk);
										drawable.setBounds(
												0,
												0,
												drawable.getMinimumWidth(),
												drawable.getMinimumHeight());
										((Activity) mContext)
												.runOnUiThread(new Runnable() {
													@Override
													public void run() {
														Toast.makeText(
																mContext,
																"成功赞",
																Toast.LENGTH_SHORT)
																.show();
													}
												});
									}
									notifyDataSetChanged();
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}

	/**
	 * Child views of one row, held in the row's tag; popTrendMenu is replaced on each bind.
	 */
	public static class ViewHolder {
		ImageView headImg = null;
		ImageView teamerMarkup = null;
		ImageView preTeamerMArkup = null;
		TextView nickName = null;
		TextView time = null;
		TextViewFixTouchConsume content = null;
		ImageView ivAction = null;
		ImageView tvDelete = null;
		PopupWindowTrendMenu popTrendMenu;
		LinearLayout llCommentContainer = null;
		public NoScrollGridView gridView;
		public TextView tvGroupname;
		ViewGroup vgTopic;
		TextView tvShareTips;
		TextView tvTopicContent;
		ImageView ivTopicImg;
	}

	/**
	 * Cached comment rows for one comment container, held in that container's tag. commentviews
	 * and commentTextviews run in parallel: entry i of the second is the name TextView inside
	 * entry i of the first.
	 */
	public static class SubViewHolder {
		public View loadMore = null;
		public ArrayList<View> commentviews = new ArrayList<View>();
		public ArrayList<TextView> commentTextviews = new ArrayList<TextView>();
	}

	/*
	 * 话题赞和评论统一做个listview结构
	 */
	private void setCommentList(final TrendsModel tm, LinearLayout rll) {
		// All children are removed first and the needed ones re-added, so cached rows can be
		// reattached on each bind. The like line comes first when pcount is above 0 (pcount 3
		// gives "3人觉得很赞"). One row per loaded comment follows, then the load-more row when
		// hasMoreComments is 1.
		rll.removeAllViews();
		int count = 0;
		if (tm.pcount > 0) {
			View viewLike = inflater.inflate(R.layout.trends_like_style, null);
			TextView tvLike = (TextView) viewLike
					.findViewById(R.id.tv_like_count);
			tvLike.setText(tm.pcount + "人觉得很赞");
			rll.addView(viewLike);
			count = 1;
		}
		final View loadMore;
		final ArrayList<View> commentviews;
		final ArrayList<TextView> commentTextviews;
		//data 2 viewholder
		if (tm.comments.size() > 0) {
			SubViewHolder viewholder;
			// The cache lives on the container, which stays with the recycled row. Comment rows
			// are therefore inflated once and grown only when a post has more comments than are
			// cached.
			Object viewHolder = rll.getTag();
			//复用已缓存的评论视图,不足时补充
			if (viewHolder != null) {
				viewholder = (SubViewHolder) viewHolder;
				loadMore = viewholder.loadMore;
				commentviews = viewholder.commentviews;
				commentTextviews = viewholder.commentTextviews;
				// Grows the cache by the difference; with 7 cached and 9 comments, 2 more are
				// inflated.
				if (commentviews.size() < tm.comments.size()) {
					int extraNum = tm.comments.size() - commentviews.size();
					for (int i = 0; i < extraNum; i++) {
						View comment = inflater.inflate(
								R.layout.group_trends_comment_item4list, null);
						TextView commentTextView = ((TextView) comment
								.findViewById(R.id.group_trends_comment_items_nickname));
						commentviews.add(comment);
						commentTextviews.add(commentTextView);
					}
				} else {
					int hideNum = commentviews.size() - tm.comments.size();
					for (int i = count; i < hideNum; i++) {
						commentviews.get(commentviews.size() - (1 + i))
								.setVisibility(View.GONE);
					}
				}

				viewholder.commentviews = commentviews;
				viewholder.commentTextviews = commentTextviews;
			} else {
				// First use inflates the load-more row and max(7, comment count) comment rows.
				// With 3 comments that still gives 7 rows, and with 10 it gives 10.
				loadMore = inflater.inflate(
						R.layout.group_trends_comment_loadmore, null);
				viewHolder = new SubViewHolder();
				//至少缓存7个评论视图
				int commentViewNum = 7;
				commentViewNum = Math.max(commentViewNum, tm.comments.size());
				((SubViewHolder) viewHolder).loadMore = loadMore;
				for (int i = 0; i < commentViewNum; i++) {
					View comment = inflater.inflate(
							R.layout.group_trends_comment_item4list, null);
					TextView commentTextView = ((TextView) comment
							.findViewById(R.id.group_trends_comment_items_nickname));
					((SubViewHolder) viewHolder).commentviews.add(comment);
					((SubViewHolder) viewHolder).commentTextviews
							.add(commentTextView);
				}
				rll.setTag(viewHolder);
			}

			rll.setVisibility(View.VISIBLE);

			//viewholder 2 list view
			for (int index = 0; index < tm.comments.size(); index++) {
				final TrendsComment comment2level = tm.comments.get(index);
				((SubViewHolder) viewHolder).commentviews.get(index)
						.setVisibility(View.VISIBLE);
				final View comment = ((SubViewHolder) viewHolder).commentviews
						.get(index);
				final TextView commentContainer = ((SubViewHolder) viewHolder).commentTextviews.get(index);
				boolean myselfTmp = false;
				// The reader counts as the commenter only when logged in with a uid that is
				// neither empty nor "0" and equals the comment's uid. Taps on one's own comments
				// are ignored below.
				if (soltelorApplication.getInstance().isLogin()) {
					String myself = soltelorApplication.getInstance()
							.getAccountBean().uid
							+ "";
					if (!TextUtils.isEmpty(myself) && !"0".equals(myself)) {
						if (comment2level.uid == Integer.parseInt(myself)) {
							//评论者为本人
							myselfTmp = true;
						}
					}

				}
				final boolean isSelft = myselfTmp;

				// A non-zero ruid marks a reply. Both kinds are built as tagged text so the names
				// become tappable after HandleTrendsContent. A reply from uid 5 "Amy" to uid 9
				// "Bo" saying "x" becomes " <at uid="5">Amy</at>回复 <at uid="9">Bo</at> :x".
				if (comment2level.ruid != 0) {// 2级评论
					String content = " <at uid=\"" + comment2level.user.uid
							+ "\">" + comment2level.user.nickname + "</at>";
					content += "回复 <at uid=\"" + comment2level.ruid + "\">"
							+ comment2level.rnickname + "</at>";
					content += " :" + comment2level.content;

					HandleTrendsContent(mContext,commentContainer, content);
					commentContainer.setMovementMethod(TextViewFixTouchConsume.LocalLinkMovementMethod.getInstance());
				} else {// 1级评论
					String content = " <at uid=\"" + comment2level.user.uid
							+ "\">" + comment2level.user.nickname + "</at>";
					content += " :" + comment2level.content;

					HandleTrendsContent(mContext,commentContainer, content);
					commentContainer.setMovementMethod(TextViewFixTouchConsume.LocalLinkMovementMethod.getInstance());
				}
				// Web URLs in the comment text are auto-linked on top of the name spans.
				commentContainer
						.setAutoLinkMask(Linkify.WEB_URLS);

				LinkUtils.SetLinkClickIntercept(commentContainer);

				// Rows are added in comment order, after the like line when there is one.
				rll.addView(comment);
				comment.setVisibility(View.VISIBLE);
				commentContainer.setVisibility(View.VISIBLE);

				// Taps on other users' comments open the reply input. The comment is stored in
				// model4Comment_2level before the login check, so it is set even when the login
				// screen is launched instead.
				commentContainer.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (!isSelft) {
							soltelorApplication.model4Comment_2level = comment2level;
							if (!soltelorApplication.getInstance().isLogin()) {
								ActivityLoginSelect.LaunchSelf(mContext);
								return;
							}
							if (mTrendCommentListener != null) {
								mTrendCommentListener
										.showCommentReplyInput(comment2level);
							}
						}
					}
				});
			}

			// The load-more row shows how many comments remain, mRCount minus those loaded: 20 in
			// total with 5 loaded gives "更多评论(15)". It is re-enabled on every bind. A tap disables
			// it until the fetch ends and the redraw enables it again.
			if (1 == tm.hasMoreComments) {
				rll.addView(loadMore);
				loadMore.setVisibility(View.VISIBLE);
				TextView tvMore = (TextView)loadMore.findViewById(R.id.tvMore);
				tvMore.setText("更多评论("+(tm.mRCount-tm.comments.size())+")");
				// The cast holds because addView gives a child without its own params
				// LinearLayout's default params.
				LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) loadMore .getLayoutParams();
				params.topMargin = StringUtil.dip2px(mContext, 10);
				params.bottomMargin = StringUtil.dip2px(mContext, 10);
				loadMore.setLayoutParams(params);

				loadMore.setEnabled(true);
				final View fLoader = loadMore;
				loadMore.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						fLoader.setEnabled(false);
						CommentListGet(tm);
					}
				});
			} else {
				loadMore.setVisibility(View.GONE);
			}

		}
		// The container is hidden only when there are neither likes nor comments.
		if (tm.comments.size() > 0 || tm.pcount > 0) {
			rll.setVisibility(View.VISIBLE);
		} else {
			rll.setVisibility(View.GONE);
		}
	}

	/**
	 * Fetches the next page of up to 15 comments, starting from the id of the last loaded comment,
	 * or from 0 when none are loaded. Results are applied on the UI thread: hasMoreComments takes
	 * the returned next flag, new comments are appended to the model, and notifyDataSetChanged
	 * redraws the row.
	 */
	private void CommentListGet(final TrendsModel tm) {
		int startid = 0;
		if (tm.comments.size() > 0) {
			startid = tm.comments.get(tm.comments.size() - 1).id;
		}
		ProtocolGroupTrendsCommentListGet.ActionGroupTrendsCommentListGet(
				mContext, tm.mUid, tm.mId, startid, 15,
				new ProtocolGroupTrendsCommentListGet.GrouprendsCommentListGetListener() {
					@Override
					public void onFinish(
							final ArrayList<TrendsComment> comments,
							final int next) {
						((Activity) mContext).runOnUiThread(new Runnable() {
							@Override
							public void run() {
								tm.hasMoreComments = next;
								if (comments != null && comments.size() > 0) {
									//有数据
									if (tm.comments.size() > 0) {
										// When the page's last id equals the last loaded id, the
										// page repeats what is already there, so nothing is
										// appended and no redraw happens.
										if (tm.comments.get(
												tm.comments.size() - 1).id == comments
												.get(comments.size() - 1).id) {
											//数据已经更新完毕
											return;
										}
									}
									tm.comments.addAll(comments);
								}
								notifyDataSetChanged();
							}
						});
					}

					@Override
					public void onError(int errorCode, final String errorMsg) {
						((Activity) mContext).runOnUiThread(new Runnable() {
							@Override
							public void run() {
								// An empty message falls back to deal_error; the redraw re-enables
								// the load-more row.
								Toast.makeText(mContext,
										TextUtils.isEmpty(errorMsg) ? mContext.getResources().getString(R.string.deal_error) : errorMsg,
										Toast.LENGTH_SHORT).show();
								notifyDataSetChanged();
							}
						});
					}
				});

	}

	/**
	 * Renders text containing <at uid="N">name</at> tags so that each tag shows only the name,
	 * drawn in a fixed colour without underline. Tapping a name, when checkUserHasNickname passes,
	 * broadcasts the hide-input and cancel-delete actions and opens that user's home page. Text
	 * outside the tags is kept as is, and the whole result then goes through
	 * StringUtil.getCharSequenceWithSmileyFromText.
	 */
	public static void HandleTrendsContent(final Context context, TextViewFixTouchConsume tv,
			String content) {
		String result = content;

		// Group 1 is the numeric uid and group 2 is the name, which may not contain < or >. A tag
		// whose uid contains non-digits stays plain text.
		String reg = "<at\\s+uid=\"(\\d+)\"\\s?>([^<>]*?)</at>";
		Pattern pattern = Pattern.compile(reg);

		Matcher matcher = pattern.matcher(result);

		// 用于去标签化后重新组合index

		LinkedList<String> idList = new LinkedList<String>();
		LinkedList<String> atList = new LinkedList<String>();

		LinkedList<Integer> posList = new LinkedList<Integer>();
		int removed = 0;
		// posList records where each name starts in the fully stripped text: the tag's start in
		// the original minus the characters removed by earlier tags. In " <at uid="5">Amy</at>回复
		// <at uid="9">Bo</at> :x", the first tag is 20 characters around a 3-character name, so 17
		// are removed. The second tag starts at 24, which gives 7, where "Bo" sits in " Amy回复 Bo
		// :x".
		while (matcher.find()) {
			// The matcher keeps scanning the original content, so rewriting result does not shift
			// later matches. replace removes every identical copy of the tag, which still yields
			// the same stripped text.
			result = result.replace(matcher.group(0), matcher.group(2));

			idList.add(matcher.group(1));
			atList.add(matcher.group(2));
			posList.add(matcher.start() - removed);
			removed += matcher.group(0).length() - matcher.group(2).length();
		}

        // A link movement method is needed for the spans to receive taps; callers may set another
        // one afterwards.
        tv.setMovementMethod(LinkMovementMethod.getInstance());

		String text = result;
        tv.setText("");
		// Rebuilds the text piece by piece. Each name is placed where its own tag stood, so an
		// earlier plain copy of the name stays plain. For example, " <at uid="5">Amy</at> :hi" becomes "
		// Amy :hi": index 0, sub 1, append " " and then the span "Amy", index becomes 4, and "
		// :hi" is appended last.
		int index = 0;
		for (int i = 0; i < atList.size(); i++) {
			int len = atList.get(i).length();
			final String id = idList.get(i);
            final String nickname = atList.get(i);
			ClickableSpan clickSpan = new ClickableSpan() {

				@Override
				public void onClick(View widget) {

					if (MainActivity.checkUserHasNickname(context)) {
						Intent intent = new Intent(
								"com.soltelor.app.aishou_ACTION_GROUP_TRENDS_HIDE_COMMENT_INPUT");
						context.sendBroadcast(intent);

						Intent intent1 = new Intent(
								"com.soltelor.app.aishou_ACTION_GROUP_TRENDS_CANCEL_DELETE_COMMENT");
						context.sendBroadcast(intent1);

						// The uid comes from \d+, so parsing succeeds for values in int range.
						UserHomePageActivity.lauchSelf(
								context, Integer.parseInt(id), nickname);
					}
				}

				@Override
				public void updateDrawState(TextPaint ds) {
					ds.setColor(Color.argb(0xff, 0xff, 0x56, 0x7c));
					ds.setUnderlineText(false);
				}
			};
			SpannableString spanText = new SpannableString(atList.get(i));
			spanText.setSpan(clickSpan, 0, len,
					Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

			int sub = posList.get(i);

            tv.append(text.subSequence(index, sub));
            tv.append(spanText);
			index = sub + len;
		}

        // Whatever follows the last name, or the whole text when there are no tags, is appended
        // last.
        tv.append(text.subSequence(index, text.length()));

        // The assembled text, spans included, is passed through the smiley conversion at the
        // view's text size and set as the final text.
        tv.setText(StringUtil.getCharSequenceWithSmileyFromText(tv.getText(),
                context, tv.getTextSize()));

	}

	/**
	 * Same steps as the overload above, for a plain TextView. Comment rows use this one because
	 * their name views are typed TextView.
	 */
	public static void HandleTrendsContent(final Context context, TextView tv,
									   String content) {
		String result = content;

		String reg = "<at\\s+uid=\"(\\d+)\"\\s?>([^<>]*?)</at>";
		Pattern pattern = Pattern.compile(reg);

		Matcher matcher = pattern.matcher(result);

		// 用于去标签化后重新组合index

		LinkedList<String> idList = new LinkedList<String>();
		LinkedList<String> atList = new LinkedList<String>();

		LinkedList<Integer> posList = new LinkedList<Integer>();
		int removed = 0;
		while (matcher.find()) {
			result = result.replace(matcher.group(0), matcher.group(2));

			idList.add(matcher.group(1));
			atList.add(matcher.group(2));
			posList.add(matcher.start() - removed);
			removed += matcher.group(0).length() - matcher.group(2).length();
		}

        tv.setMovementMethod(LinkMovementMethod.getInstance());

		String text = result;
        tv.setText("");
		int index = 0;
		for (int i = 0; i < atList.size(); i++) {
			int len = atList.get(i).length();
			final String id = idList.get(i);
            final String nickname = atList.get(i);
			ClickableSpan clickSpan = new ClickableSpan() {

				@Override
				public void onClick(View widget) {

					if (MainActivity.checkUserHasNickname(context)) {
						Intent intent = new Intent(
								"com.soltelor.app.aishou_ACTION_GROUP_TRENDS_HIDE_COMMENT_INPUT");
						context.sendBroadcast(intent);

						Intent intent1 = new Intent(
								"com.soltelor.app.aishou_ACTION_GROUP_TRENDS_CANCEL_DELETE_COMMENT");
						context.sendBroadcast(intent1);

						UserHomePageActivity.lauchSelf(
								context, Integer.parseInt(id), nickname);
					}
				}

				@Override
				public void updateDrawState(TextPaint ds) {
					ds.setColor(Color.argb(0xff, 0xff, 0x56, 0x7c));
					ds.setUnderlineText(false);
				}
			};
			SpannableString spanText = new SpannableString(atList.get(i));
			spanText.setSpan(clickSpan, 0, len,
					Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

			int sub = posList.get(i);

            tv.append(text.subSequence(index, sub));
            tv.append(spanText);
			index = sub + len;
		}

        tv.append(text.subSequence(index, text.length()));

        tv.setText(StringUtil.getCharSequenceWithSmileyFromText(tv.getText(),
                context, tv.getTextSize()));

	}

}
