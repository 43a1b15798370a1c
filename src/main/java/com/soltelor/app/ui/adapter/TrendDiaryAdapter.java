/*
 * Binds a list of diary posts to list rows. Each row shows the avatar, nickname, diary count,
 * weight lost, member badges, time, tagged body text, an image grid, a like line and reply rows
 * with a load-more footer. Data comes in through setList, addTrend and delete, and getView rebinds
 * a row from its TrendsModel. The like, reply-delete and reply-page requests change that model in
 * place and then call notifyDataSetChanged, so the next getView shows the change. Every callback
 * casts mContext to Activity to run on the UI thread, so the adapter must be built with an
 * Activity context.
 */
package com.soltelor.app.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.soltelor.app.R;
import com.soltelor.app.bean.Result;
import com.soltelor.app.model.data.trends.TrendsComment;
import com.soltelor.app.model.data.trends.TrendsModel;
import com.soltelor.app.model.protocol.ProtocolDeleteComments;
import com.soltelor.app.model.protocol.ProtocolGroupTrendsCommentListGet;
import com.soltelor.app.ui.base.soltelorApplication;
import com.soltelor.app.ui.dialog.DeleteTrendsDialog;
import com.soltelor.app.ui.view.NoScrollGridView;
import com.soltelor.app.ui.view.TextViewFixTouchConsume;
import com.soltelor.app.ui3.ActivityLoginSelect;
import com.soltelor.app.ui3.ImagePagerActivity;
import com.soltelor.app.ui3.MainActivity;
import com.soltelor.app.ui3.UserHomePageActivity;
import com.soltelor.app.ui3.onTrendCommentListener;
import com.soltelor.app.ui3.view.PopupWindowTrendMenu;
import com.soltelor.app.utils.ApiClient;
import com.soltelor.app.utils.DateFormatUtil;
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

public class TrendDiaryAdapter extends BaseAdapter{
	private Context mContext = null;
    private LayoutInflater inflater = null;
    /**
     * Backing rows in display order; getView reads every row from here, so any change must be
     * followed by notifyDataSetChanged.
     */
    private ArrayList<TrendsModel> list = new ArrayList<TrendsModel>();
    
    /**
     * Receives requests to open the reply box, either for a post or for a reply to a reply; it may
     * be null, and then those taps do nothing.
     */
    onTrendCommentListener mTrendCommentListener = null;
    
    /**
     * Group id used to pick badges; 0 selects the plain mode, where badges depend only on the user
     * type.
     */
    private int mGid = 0;

    /**
     * The context must be an Activity, because later callbacks cast it to Activity to post toasts
     * and list updates.
     */
    public TrendDiaryAdapter(Context context,onTrendCommentListener l){
		mContext = context;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mTrendCommentListener = l;
    }

	/**
	 * With refresh true the rows are replaced (first page); with false m is appended after the
	 * current rows (next page).
	 */
	public void setList(ArrayList<TrendsModel> m,boolean refresh) {
		if(refresh)
			list.clear();
		list.addAll(m);
		notifyDataSetChanged();
	}
    
	/**
	 * Walks the rows and removes the first one whose mId matches, then stops; an id with no match
	 * leaves the list and view unchanged.
	 */
	public void delete(int id){
		for(int i = 0;i < getCount();i++){
			TrendsModel tm = (TrendsModel) getItem(i);
			if(tm.mId == id){
				list.remove(i);
				notifyDataSetChanged();
				break;
			}
		}
	}
	
    /**
     * Returns the live backing list rather than a copy, so changes a caller makes appear only
     * after the next notifyDataSetChanged.
     */
    public ArrayList<TrendsModel> getList(){
	    return list;
    }
    
	/**
	 * New posts go to index 0, so they appear at the top of the list.
	 */
	public void addTrend(TrendsModel t) {
		list.add(0,t);
		notifyDataSetChanged();
	}

	/**
	 * Swaps the backing list without notifying, so the caller must call notifyDataSetChanged
	 * before the view reflects mList.
	 */
	public void ChangeListModel(ArrayList<TrendsModel> mList) {
		list = mList;
	}

	/**
	 * Caches the row's child views in the row's tag, so a recycled row skips the findViewById
	 * calls.
	 */
	static public class ViewHolder {
		public NoScrollGridView gridView;
		/* 发帖人头像 */
		ImageView headImg = null;
		/**
		 * The two badges are mutually exclusive: one marks a member and the other a probationary
		 * member.
		 */
		ImageView teamerMarkup = null;
		ImageView preTeamerMArkup = null;
		/* 发帖人昵称 */
		TextView nickName = null;
		/* 发帖时间 */
		TextView time = null;
		/* 内容body */
		TextViewFixTouchConsume content = null;
		ImageView ivAction = null;
		ImageView tvDelete = null;
		public TextView tvGroupname;
		public TextView tvDiaryCount;
		public TextView tvWeightReduce;
		public ImageView ivSide;
		
		/* 评论 */
		LinearLayout llCommentContainer = null;
		
		/**
		 * Rebuilt on every bind, so the menu's like state matches the post currently shown in the
		 * row.
		 */
		PopupWindowTrendMenu popTrendMenu;
	}
	
	/**
	 * Stored as the tag of a row's reply container and reused across binds. Reply rows are
	 * inflated once and grow only when a post has more replies than are cached.
	 */
	public static class SubViewHolder{
		public View loadMore = null;
		/**
		 * commentviews and commentTextviews are parallel: entry i of the second is the text view
		 * inside entry i of the first.
		 */
		public ArrayList<View> commentviews = new ArrayList<View>();
		public ArrayList<TextView> commentTextviews = new ArrayList<TextView>();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id; it does not identify the post, so ids change when rows
		// are inserted or removed.
		return position;
	}


	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// An empty list hands back the recycled view untouched, because there is no model to bind.
		if (list == null || list.size() == 0)
			return convertView;
		ViewHolder viewHolder;
		// Inflates and caches children only for a fresh row; a recycled row reuses the holder from
		// its tag.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_trends_diary, null);
			viewHolder.headImg = (ImageView) convertView.findViewById(R.id.trends_item_head_img);
			viewHolder.teamerMarkup = (ImageView)convertView.findViewById(R.id.trends_teamer_markup);
			viewHolder.preTeamerMArkup =  (ImageView)convertView.findViewById(R.id.trends_preteamer_markup);
			viewHolder.nickName = (TextView) convertView.findViewById(R.id.tv_trends_items_nickname);
			viewHolder.time = (TextView) convertView.findViewById(R.id.tv_trends_items_time);
			viewHolder.content = (TextViewFixTouchConsume) convertView.findViewById(R.id.trends_item_content_body_textview);
			viewHolder.ivAction=(ImageView) convertView.findViewById(R.id.iv_group_trends_action);
			viewHolder.tvDelete = (ImageView) convertView.findViewById(R.id.trends_item_delete);
			/* 评论 */
			viewHolder.llCommentContainer = (LinearLayout) convertView.findViewById(R.id.rrl_group_trends_comment_container);
			viewHolder.gridView = (NoScrollGridView) convertView.findViewById(R.id.gridView);
			
			viewHolder.tvGroupname = (TextView) convertView.findViewById(R.id.tvGroupname);
			viewHolder.tvDiaryCount = (TextView) convertView.findViewById(R.id.tvDiaryCount);
			viewHolder.tvWeightReduce = (TextView) convertView.findViewById(R.id.tvWeightReduce);
			viewHolder.ivSide = (ImageView) convertView.findViewById(R.id.ivSide);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// The modulo keeps any position inside the list; for positions below getCount it is the
		// same as position.
		final TrendsModel model = list.get( position % list.size() );
		if(model != null){
			// A final copy so the anonymous click listener below can reach this row's popup menu.
			final ViewHolder actionHolder = viewHolder;
			// A nonzero ispraise means the current user already likes the post, and the menu opens
			// in that state. Tapping comment without a login opens the login picker rather than
			// the reply box.
			viewHolder.popTrendMenu = new PopupWindowTrendMenu(mContext, viewHolder.ivAction,model.ispraise != 0,new PopupWindowTrendMenu.GroupSubClickListener() {
				@Override
				public void onClickPraise() {
					praise(model);					
				}
				
				@Override
				public void onClickComment() {
					if(!soltelorApplication.getInstance().isLogin())
					{
						ActivityLoginSelect.LaunchSelf(mContext);						
					}
					else
					{
						if(mTrendCommentListener != null){
							mTrendCommentListener.showCommentInput(model);
						}
					}
				}
			});
			// The delete icon is hidden on every bind.
			viewHolder.tvDelete.setVisibility(View.GONE);
			if(model.mUser != null) {
				ImageLoader.getInstance().displayImage(model.mUser.mIconUrl, viewHolder.headImg,soltelorApplication.userDefaultOptions);
				viewHolder.nickName.setText(model.mUser.mNickname);
				// The diary count and weight are suffixed with fixed Chinese units; the weight
				// shows the negated margin, so a margin of -2.5 reads as 2.5 kg lost.
				viewHolder.tvDiaryCount.setText(model.mUser.diaryCount + "条日记");
				viewHolder.tvWeightReduce.setText("已减重" + (0.0-model.mUser.margin) + "kg");				
				// 普通组 标识该日记是 1：普通组内组员   2：预备生还是组员
				if(mGid == 0){
					if(model.mUser.mUtype == 1){ //  选手 
						viewHolder.teamerMarkup.setVisibility(View.VISIBLE);
						viewHolder.preTeamerMArkup.setVisibility(View.GONE);
					}else if(model.mUser.mUtype == 2){ // 选手预备生
						viewHolder.teamerMarkup.setVisibility(View.GONE);
						viewHolder.preTeamerMArkup.setVisibility(View.VISIBLE);
					}else if(model.mUser.mUtype == 0){ // 路人
						viewHolder.teamerMarkup.setVisibility(View.GONE);
						viewHolder.preTeamerMArkup.setVisibility(View.GONE);
					}
				}else{ // 小组日记
					// In group mode only authors whose gid equals mGid get a badge; everyone else
					// shows none.
					if(model.mUser.gid == mGid){
						if(model.mUser.mUtype == 1){ //  选手 
							viewHolder.teamerMarkup.setVisibility(View.VISIBLE);
							viewHolder.preTeamerMArkup.setVisibility(View.GONE);
						}else if(model.mUser.mUtype == 2){ // 选手预备生
							viewHolder.teamerMarkup.setVisibility(View.GONE);
							viewHolder.preTeamerMArkup.setVisibility(View.VISIBLE);
						}else if(model.mUser.mUtype == 0){ // 路人
							viewHolder.teamerMarkup.setVisibility(View.GONE);
							viewHolder.preTeamerMArkup.setVisibility(View.GONE);
						}
					}else{
						// 非本组人的日记
						viewHolder.teamerMarkup.setVisibility(View.GONE);
						viewHolder.preTeamerMArkup.setVisibility(View.GONE);
					}
				}
			} else {
				// With no user every field and badge is cleared, so a recycled row shows nothing
				// from the post it held before.
				ImageLoader.getInstance().displayImage(null, viewHolder.headImg,soltelorApplication.userDefaultOptions);
				viewHolder.nickName.setText("");
				viewHolder.tvDiaryCount.setText("");
				viewHolder.tvWeightReduce.setText("");
				viewHolder.teamerMarkup.setVisibility(View.GONE);
				viewHolder.preTeamerMArkup.setVisibility(View.GONE);
			}
			
			// Decodes the side strip bitmap on every bind and tiles it vertically, so the strip
			// fills the whole row height whatever the content length.
			Bitmap bitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.ic_diary_side);
			BitmapDrawable bd = new BitmapDrawable(bitmap);
	        bd.setTileModeY(Shader.TileMode.REPEAT);
	        bd.setDither(true);
	        viewHolder.ivSide.setBackgroundDrawable(bd);
			
			// The time is set before the send check so that a pending post can replace it with the
			// sending notice.
			viewHolder.time.setText(DateFormatUtil.getTime4TrendsList(model.mTime));
			HandleTrendsContent(mContext,viewHolder.content, model.mContent);
			// Must follow HandleTrendsContent, which installs LinkMovementMethod; setting the
			// local method afterwards replaces it for the body text.
			viewHolder.content.setMovementMethod(TextViewFixTouchConsume.LocalLinkMovementMethod.getInstance());
			// A non-null send marks a post still being uploaded, so the time slot shows a
			// please-wait message instead of a timestamp.
			if(model.send != null){
				viewHolder.time.setText("正在发送，请稍后...");
			}
			// Broadcasts a request to hide the comment input before leaving, then opens the
			// author's home page, or shows a toast when the post has no user.
			viewHolder.headImg.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent i1 = new Intent(
							"com.soltelor.app.aishou_ACTION_GROUP_TRENDS_HIDE_COMMENT_INPUT");
					mContext.sendBroadcast(i1);

					if(model.mUser!=null)
				    	UserHomePageActivity.lauchSelf(mContext, model.mUser.mUid,model.mUser.mNickname);
					else
					{
						((Activity) mContext).runOnUiThread(new Runnable() {
							@Override
							public void run() {
								Toast.makeText(mContext, "用户数据为空", Toast.LENGTH_SHORT).show();
							}
						});
					}
				}
			});
			
			// The menu opens only if the nickname check passes, so users without a nickname cannot
			// like or comment from here.
			viewHolder.ivAction.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(MainActivity.checkUserHasNickname(mContext))
					{						
						actionHolder.popTrendMenu.showPopupWindow();
					}
				}
			});

		// Thumbnails come from mIconUrls, but a tap opens the pager over mImgUrls at the tapped
		// index, so the two lists are expected to match index for index.
		if(model.mIconUrls != null && model.mIconUrls.size() > 0){
			viewHolder.gridView.setVisibility(View.VISIBLE);
			viewHolder.gridView.setAdapter(new MyGridAdapter(model.mIconUrls.toArray(new String[]{}),mContext));
			viewHolder.gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
					ImagePagerActivity.launch(mContext, model.mImgUrls.toArray(new String[]{}), position);
				}
			});
		} else{
			viewHolder.gridView.setVisibility(View.GONE);
		}
		// Rebuilds the like line and reply rows for this post inside the row's container.
		setCommentList(model, viewHolder.llCommentContainer);
		}
		return convertView;
	}
	
	/**
	 * Asks the server to delete one reply; on success it removes the reply with the same id from
	 * the post's comments on the UI thread and rebinds.
	 */
	private void deleteComments(final TrendsModel trend,final TrendsComment comment) {
		ProtocolDeleteComments.deleteComments(mContext, trend.mId, comment.id, new ProtocolDeleteComments.DeleteCommentsListener() {
			@Override
			public void onFinish(int pid, int rid) {
				((Activity) mContext).runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(mContext, "删除成功", Toast.LENGTH_SHORT).show();
						// Matches by id rather than by object, so a reply object reloaded from a
						// later page is still found; only the first match is removed.
						for(int i = 0;i < trend.comments.size();i++){
							TrendsComment tc = trend.comments.get(i);
							if(tc.id == comment.id){
								trend.comments.remove(i);
								break;
							}
						}
						notifyDataSetChanged();
					}
				});
			}
			
			@Override
			public void onError(int errorCode, String msg) {
			}
		});
	}

	/**
	 * Toggles the current user's like on the post, after the nickname check. Network failure text
	 * from the server is shown as is, and any other failure shows a generic error.
	 */
	private void praise(final TrendsModel model) {
		if(MainActivity.checkUserHasNickname(mContext))
		{
			ApiClient.praiseTrend(mContext, model.mId, new RequestCallBack<String>() {
						@Override
						public void onFailure(HttpException arg0, final String arg1) {
							if (arg1.equals(mContext.getResources().getString(R.string.net_error))) {
								((Activity) mContext).runOnUiThread(new Runnable() {
									@Override
									public void run() {
										Toast.makeText(mContext, arg1, Toast.LENGTH_SHORT).show();
									}
								});
							} else {
								((Activity) mContext).runOnUiThread(new Runnable() {
									@Override
									public void run() {
										Toast.makeText(mContext, mContext.getResources().getString(R.string.deal_error),Toast.LENGTH_SHORT).show();
									}
								});
							}
						}

						@Override
						public void onSuccess(ResponseInfo<String> ResponseInfo) {
							LogUtils.d("praiseTrend:" + ResponseInfo.result);
							JSONObject jsonObject = null;
							try {
								jsonObject = new JSONObject(ResponseInfo.result);
								// A non-null value from dealwithError is a server-side error
								// message; it is shown and the model is left unchanged.
								final String error = ApiClient.dealwithError(jsonObject);
								if (error != null) {
									((Activity) mContext).runOnUiThread(new Runnable() {
										@Override
										public void run() {
											Toast.makeText(mContext, error, Toast.LENGTH_SHORT).show();
										}
									});
								} else {
									Result dataResult = Result.getData(jsonObject);
									// Only a positive result code updates pcount and ispraise from
									// the reply. An ispraise of 0 afterwards means the like was
									// removed, and the toast says so.
									if (dataResult.code > 0) {
										model.pcount = jsonObject.optInt("pcount");
										model.ispraise = jsonObject.optInt("ispraise");

										if(model.ispraise == 0)
										{
											Drawable drawable = mContext.getResources().getDrawable(R.drawable.sl_praise_nor);
											drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());	
											
											((Activity) mContext).runOnUiThread(new Runnable() {
												@Override
												public void run() {
													Toast.makeText(mContext, "取消赞", Toast.LENGTH_SHORT).show();
												}
											});
										}
										else
										{
											Drawable drawable = mContext.getResources().getDrawable(R.drawable.sl_praise_chk);
											drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());											
											((Activity) mContext).runOnUiThread(new Runnable() {
												@Override
												public void run() {
													Toast.makeText(mContext, "成功赞", Toast.LENGTH_SHORT).show();
												}
											});
										}									
										
										// Rebinding redraws the like count line and rebuilds the
										// popup with the new ispraise value.
										notifyDataSetChanged();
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
	 * Fills the container with an optional like line, one row per reply and an optional load-more
	 * footer. Row views are kept in a SubViewHolder on the container's tag, so later binds reuse
	 * them.
	 */
	private void setCommentList(final TrendsModel tm,LinearLayout rll) {
		// Detaches every cached view first; a view that still has a parent cannot be added again,
		// and each bind re-adds the views it needs.
		rll.removeAllViews();
		// A new cache starts with at least this many reply rows, so posts with a few more replies
		// do not need to inflate.
		int cacheSize = 7;
		int commentViewIndex = 0;
		int lessHow = 1;
		int startIndex = 0;

		// 点赞view.
		if(tm.pcount > 0){
			// When the post has likes, a count line goes first and startIndex becomes 1.
			View viewLike = inflater.inflate(R.layout.trends_like_style, null);
			TextView tvLike = (TextView) viewLike.findViewById(R.id.tv_like_count);
			tvLike.setText(tm.pcount + "人觉得很赞");
			rll.addView(viewLike);
			startIndex = 1;
		}
		
		if (tm.comments.size() > 0){
			SubViewHolder viewholder;
			View loadmore;
			// A tagged container already has a cache: it grows by the shortfall, or surplus rows
			// are hidden. For example, 7 cached rows and 3 replies with no likes give less = 4,
			// which hides rows 6, 5, 4 and 3.
			if(rll.getTag() != null){
				viewholder = (SubViewHolder) rll.getTag();
				loadmore= viewholder.loadMore;
				ArrayList<View> commentviews = viewholder.commentviews;
				ArrayList<TextView> commentTextviews = viewholder.commentTextviews;
				// Growing only appends, so rows already cached keep their positions and the row
				// for reply i stays at index i.
				if(commentviews.size() < tm.comments.size()){
					int more = tm.comments.size() - commentviews.size();
					for(int i = 0;i < more;i++){
						View commentViewCache = inflater.inflate(R.layout.group_trends_comment_item4list, null);
						TextView commentContainerCache = (TextView) commentViewCache.findViewById(R.id.group_trends_comment_items_nickname);
						commentviews.add(commentViewCache);
						commentTextviews.add(commentContainerCache);
					}
				}else{
					int less = commentviews.size() - tm.comments.size();
					for(int i = startIndex;i < less;i++){
						// hide.
						commentviews.get(commentviews.size() - (i + lessHow)).setVisibility(View.GONE);
					}
				}
				viewholder.commentviews = commentviews;
				viewholder.commentTextviews = commentTextviews;
				
			}else{
				// First bind of this container: it inflates the footer and max(7, reply count)
				// rows, e.g. 7 rows for 3 replies or 12 for 12, then tags the container.
				loadmore= inflater.inflate(R.layout.group_trends_comment_loadmore, null);
				viewholder = new SubViewHolder();
				viewholder.loadMore = loadmore;
				int max = Math.max(cacheSize,tm.comments.size());
				for(int i = 0;i < max;i++){
					View commentViewCache = inflater.inflate(R.layout.group_trends_comment_item4list, null);
					TextView commentContainerCache = (TextView) commentViewCache.findViewById(R.id.group_trends_comment_items_nickname);
					viewholder.commentviews.add(commentViewCache);
					viewholder.commentTextviews.add(commentContainerCache);
				}
				rll.setTag(viewholder);
			}
			
			// 2 级评论
			rll.setVisibility(View.VISIBLE);
			for (int index = 0; index < tm.comments.size(); index++) {
				final TrendsComment comment2level = tm.comments.get(index);
				// commentViewIndex starts at 0 and rises once per pass, so it always equals index,
				// and reply index uses cached row index.
				final int commentViewIndex4Final = commentViewIndex;
				viewholder.commentviews.get(index).setVisibility(View.VISIBLE); // 显示.
				final View comment = viewholder.commentviews.get(commentViewIndex4Final);
				final TextView commentContainer = viewholder.commentTextviews.get(commentViewIndex4Final);
				
				// isSelft is true only for a logged-in user whose uid is neither empty nor "0" and
				// equals the reply author's uid.
				String uid = "";
				boolean isSelft = false;
				if(soltelorApplication.getInstance().isLogin())
				{
					uid = ""+soltelorApplication.getInstance().getAccountBean().uid;
					if(!TextUtils.isEmpty(uid) && !("0".equals(uid)))
					{
						if(comment2level.uid==Integer.parseInt(uid))
							isSelft = true;
					}
				}
				
				// A nonzero ruid makes the reply read "author 回复 target :text", with both names as
				// at-tags; otherwise it reads "author :text". HandleTrendsContent then turns the
				// tags into clickable names.
				if (comment2level.ruid != 0) {
					String content = " <at uid=\"" + comment2level.user.uid + "\">" + comment2level.user.nickname + "</at>";
					content += "回复" +" <at uid=\"" + comment2level.ruid + "\">" + comment2level.rnickname + "</at>";
					content += " :" + comment2level.content;
					HandleTrendsContent(mContext, commentContainer,content);
				}else{
					String content = " <at uid=\"" + comment2level.user.uid + "\">" + comment2level.user.nickname + "</at>";
					content += " :" + comment2level.content;
					HandleTrendsContent(mContext, commentContainer,content);
				}
				// The row is re-added in reply order after the like line, and made visible because
				// a resize may have hidden it earlier.
				rll.addView(comment);
				comment.setVisibility(View.VISIBLE);
				commentContainer.setVisibility(View.VISIBLE);
				
				final boolean himSelft = isSelft;
				// Tapping your own reply asks to confirm deletion. Tapping anyone else's stores
				// that reply in the shared application field, then opens login or the
				// reply-to-reply input.
				commentContainer.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (himSelft) {
							final DeleteTrendsDialog ddl = new DeleteTrendsDialog(mContext);
							ddl.show();
							ddl.setListener(new View.OnClickListener() {
								@Override
								public void onClick(View arg0) {
									deleteComments(tm, comment2level);
									ddl.dismiss();
								}
							});
						} else {
							// 赋值给公用文件.
							soltelorApplication.model4Comment_2level = comment2level;
							
							if(!soltelorApplication.getInstance().isLogin())
							{
								ActivityLoginSelect.LaunchSelf(mContext);									
							}
							else
							{
								if(mTrendCommentListener != null){
									mTrendCommentListener.showCommentReplyInput(comment2level);
								}								
							}							
						}
					}
				});
				commentViewIndex++;
			}
			
			// The footer shows only when hasMoreComments is exactly 1; any other value hides it.
			if (1 == tm.hasMoreComments) {
				rll.addView(loadmore);
				loadmore.setVisibility(View.VISIBLE);
				// The layout params exist only after addView, which is why the 10dp top and bottom
				// margins are set after adding the footer.
				LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) ((loadmore.getLayoutParams()));
				params.topMargin = StringUtil.dip2px(mContext, 10);
				params.bottomMargin = StringUtil.dip2px(mContext, 10);
				loadmore.setLayoutParams(params);
				loadmore.setEnabled(true);
				final View fLoader = loadmore;
				loadmore.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Disabled so repeated taps cannot start overlapping fetches; the rebind
						// after the reply re-enables it if more pages remain.
						fLoader.setEnabled(false);
						CommentListGet(tm);
					}
				});
			}else{
				loadmore.setVisibility(View.GONE);
			}
		}
		
		// The container stays visible when the post has replies or likes, and is hidden when it
		// has neither.
		if(tm.comments.size() > 0 || tm.pcount > 0){
			rll.setVisibility(View.VISIBLE);
		}else{
			rll.setVisibility(View.GONE);
		}
	}

	/**
	 * Fetches the next page of replies for a post. The page starts after the last loaded reply's
	 * id and asks for 15 replies.
	 */
	private void CommentListGet(final TrendsModel tm) {
		int startid = 0;
		// With no replies loaded, startid stays 0, which requests from the beginning.
		if(tm.comments.size() > 0){
			startid = tm.comments.get(tm.comments.size() - 1).id;
		}
		ProtocolGroupTrendsCommentListGet.ActionGroupTrendsCommentListGet(mContext, tm.mUid, tm.mId, startid, 15,
				new ProtocolGroupTrendsCommentListGet.GrouprendsCommentListGetListener() {
			@Override
			public void onFinish(final ArrayList<TrendsComment> comments,final int next) {
				((Activity) mContext).runOnUiThread(new Runnable() {
					@Override
					public void run() {
						tm.hasMoreComments = next;
						// next becomes hasMoreComments even when the page is empty, so an empty
						// last page still hides the footer.
						if (comments != null && comments.size() > 0) {
							// 不重复加入.
							if (tm.comments.size() > 0) {
								// If the page ends on the same id as the local list, it is treated
								// as already loaded and dropped. The early return also skips the
								// rebind, so with 42 as both last ids nothing changes.
								if (tm.comments.get(tm.comments.size() - 1).id == comments.get(comments.size() - 1).id)
									return;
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
						Toast.makeText(mContext, TextUtils.isEmpty(errorMsg) ? mContext.getResources().getString(R.string.deal_error) : errorMsg, Toast.LENGTH_SHORT).show();
						notifyDataSetChanged();
					}
				});
			}
		});
	}
	
	/**
	 * 处理<at uid=''></at>的内容
	 */
	public static void HandleTrendsContent(final Context context,
			TextViewFixTouchConsume tv, String content) {
		// Turns each <at uid="digits">name</at> tag into its bare name, shown as a pink,
		// underline-free link to that user's home page, then swaps smiley codes for images.
		String result = content;
		// Group 1 captures the uid digits and group 2 the name; the name cannot contain angle
		// brackets.
		String reg = "<at\\s+uid=\"(\\d+)\"\\s?>([^<>]*?)</at>";
		Pattern pattern = Pattern.compile(reg);
		Matcher matcher = pattern.matcher(result);
		LinkedList<String> idList = new LinkedList<String>();
		LinkedList<String> atList = new LinkedList<String>();
		LinkedList<Integer> posList = new LinkedList<Integer>();
		int removed = 0;
		// The matcher scans the original string, so posList must subtract what earlier tags
		// removed. For "hi <at uid=\"5\">Bo</at>!" the tag is 19 chars at start 3, giving position
		// 3 in "hi Bo!", and removed grows by 17.
		while (matcher.find()) {
			result = result.replace(matcher.group(0), matcher.group(2));
			idList.add(matcher.group(1));
			atList.add(matcher.group(2));
			posList.add(matcher.start() - removed);
			removed += matcher.group(0).length() - matcher.group(2).length();
		}

		// The link movement method is needed for ClickableSpans to receive taps.
		tv.setMovementMethod(LinkMovementMethod.getInstance());
		String text = result;
		tv.setText("");
		int index = 0;
		// Rebuilds the text piece by piece: the plain run up to each name's position, then the
		// name as a span, then index moves past the name.
		for (int i = 0; i < atList.size(); i++) {
			int len = atList.get(i).length();
			final String id = idList.get(i);
			final String nickname = atList.get(i);
			ClickableSpan clickSpan = new ClickableSpan() {
				@Override
				public void onClick(View widget) {
					// A name tap first passes the nickname check. It then broadcasts requests to
					// hide the comment input and cancel a pending delete, and opens the tagged
					// user's page; the uid parses because the regex admits only digits.
					if(MainActivity.checkUserHasNickname(context))
					{
						Intent i1 = new Intent("com.soltelor.app.aishou_ACTION_GROUP_TRENDS_HIDE_COMMENT_INPUT");
						context.sendBroadcast(i1);

						Intent i = new Intent("com.soltelor.app.aishou_ACTION_GROUP_TRENDS_CANCEL_DELETE_COMMENT");
						context.sendBroadcast(i);					
						UserHomePageActivity.lauchSelf(context, Integer.parseInt(id), nickname);
					}
				}

				@Override
				public void updateDrawState(TextPaint ds) {
					ds.setColor(Color.argb(255, 255, 86, 124));
					ds.setUnderlineText(false); // 去掉下划线
				}
			};
			SpannableString spanText = new SpannableString(atList.get(i));
			spanText.setSpan(clickSpan, 0, len, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
			// Each name is placed where its own tag stood, so an earlier plain copy of the name
			// stays plain.
			int sub = posList.get(i);
			tv.append(text.subSequence(index, sub));
			tv.append(spanText);
			index = sub + len;
		}
		// Appends the text after the last name; with no tags this is the whole text.
		tv.append(text.subSequence(index, text.length()));
		
		//替换表情
		tv.setText(StringUtil.getCharSequenceWithSmileyFromText(tv.getText(), context, tv.getTextSize()));
	}
	
	/***
	 * 处理<at uid=''></at>的内容
	 */
	public static void HandleTrendsContent(final Context context,
			TextView tv, String content) {
		// Same markup handling as the overload above, for the plain TextView of each reply row.
		String result = content;
		String reg = "<at\\s+uid=\"(\\d+)\"\\s?>([^<>]*?)</at>";
		Pattern pattern = Pattern.compile(reg);
		Matcher matcher = pattern.matcher(result);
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

		// Installs LinkMovementMethod so the name spans in reply rows respond to taps.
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
					if(MainActivity.checkUserHasNickname(context))
					{
						Intent i1 = new Intent("com.soltelor.app.aishou_ACTION_GROUP_TRENDS_HIDE_COMMENT_INPUT");
						context.sendBroadcast(i1);

						Intent i = new Intent("com.soltelor.app.aishou_ACTION_GROUP_TRENDS_CANCEL_DELETE_COMMENT");
						context.sendBroadcast(i);					
						UserHomePageActivity.lauchSelf(context, Integer.parseInt(id), nickname);	
					}
				}

				@Override
				public void updateDrawState(TextPaint ds) {
					ds.setColor(Color.argb(255, 255, 86, 124));
					ds.setUnderlineText(false); // 去掉下划线
				}
			};
			SpannableString spanText = new SpannableString(atList.get(i));
			spanText.setSpan(clickSpan, 0, len, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
			int sub = posList.get(i);
			tv.append(text.subSequence(index, sub));
			tv.append(spanText);
			index = sub + len;
		}
		// Appends the tail after the last name, then the whole text goes through smiley
		// replacement.
		tv.append(text.subSequence(index, text.length()));
		
		//替换表情
		tv.setText(StringUtil.getCharSequenceWithSmileyFromText(tv.getText(), context, tv.getTextSize()));
	}
}
