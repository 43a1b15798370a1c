/*
 * Shows a feed of notification messages in a ListView, one row per TrendMessage, where each
 * message's mtype picks both the row layout and how the row is filled. setData fills or extends
 * the adapter's own list. getView inflates a layout for a new row, caches its children in a
 * ViewHolder, then binds the message's user, trend, reply or comment fields and wires taps to
 * profile pages, the comment-input listener, group joining and following. HandleTrendsContent
 * turns <at uid="...">name</at> tags into tappable names, with an optional coloured author prefix,
 * and is public and static so it needs no adapter instance. Join and follow callbacks change the
 * list or a message and call notifyDataSetChanged so rows rebind.
 */
package com.soltelor.app.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.soltelor.app.R;
import com.soltelor.app.bean.GroupLevel;
import com.soltelor.app.bean.Result;
import com.soltelor.app.bean.TrendMessage;
import com.soltelor.app.config.HConst;
import com.soltelor.app.model.data.trends.TrendsComment;
import com.soltelor.app.model.data.trends.TrendsModel;
import com.soltelor.app.model.db.table.UserBase;
import com.soltelor.app.model.protocol.ProtocolJoinGroup;
import com.soltelor.app.ui.base.soltelorApplication;
import com.soltelor.app.ui.view.NoScrollGridView;
import com.soltelor.app.ui.view.TextViewFixTouchConsume;
import com.soltelor.app.ui3.ActivityLoginSelect;
import com.soltelor.app.ui3.ImagePagerActivity;
import com.soltelor.app.ui3.MainActivity;
import com.soltelor.app.ui3.UserHomePageActivity;
import com.soltelor.app.ui3.onTrendCommentListener;
import com.soltelor.app.utils.ApiClient;
import com.soltelor.app.utils.DateFormatUtil;
import com.soltelor.app.utils.StringUtil;
import com.soltelor.app.utils.Util;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.util.LogUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class TrendMessageAdapter extends BaseAdapter {
	
	/**
	 * May be null; the comment buttons then do nothing after the login check.
	 */
	onTrendCommentListener mTrendCommentListener = null;
	
	/**
	 * The adapter's own list: setData adds the caller's items into it rather than keeping the
	 * caller's list, and hideMessage and the follow callback change it or its items before
	 * notifying.
	 */
	private List<TrendMessage> messagelist = new ArrayList<TrendMessage>();
	Context mContext;
	private LayoutInflater mInflater;
	
	/**
	 * The join and follow callbacks cast mContext to Activity, so this adapter must be built with
	 * an Activity context.
	 */
	public TrendMessageAdapter(Context context,onTrendCommentListener listener) {
		mContext = context;
		mInflater = LayoutInflater.from(context);
		mTrendCommentListener = listener;
				
	}
	
	/**
	 * With refresh true the old rows are dropped first, as for a reload; with false the items are
	 * appended after the existing ones, as for loading a further page.
	 */
	public void setData(List<TrendMessage> list,boolean refresh){
		if (refresh) {
			messagelist.clear();
		}
		messagelist.addAll(list);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return messagelist.size();  
	}

	@Override
	public Object getItem(int arg0) {
		return messagelist.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}
	
	/**
	 * Returns mtype unchanged, so ListView only passes a row a convertView that was inflated for
	 * the same mtype, and the binding switch in getView relies on this to find the holder fields
	 * its layout set.
	 */
	@Override  
    public int getItemViewType(int position) {  
		TrendMessage item = messagelist.get(position);  
        return item.mtype;  
    }  
    
    /**
     * ListView keeps one recycle pool per view type and expects getItemViewType to stay below this
     * count, so every mtype must lie in 0 to 199; 99 and 100 are the largest types handled here.
     */
    @Override  
    public int getViewTypeCount() {  
	return 200;  
    }
	
	/**
	 * Works in two phases: build or reuse the row and its ViewHolder for this mtype, then bind the
	 * message into the holder's views with a second switch on the same mtype.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		
		final TrendMessage message = messagelist.get(position);
		
		int mtype = message.mtype;
		LogUtils.d("mtype:" +mtype);
		// A fresh row: inflate the layout for mtype and look up only the children that layout
		// contains; the holder fields for other layouts stay null.
		if (convertView == null) {
			holder = new ViewHolder();
			
			// Types 2, 3, 17 and 18 share one comment layout, and 6, 7, 10 and 11 share the leader
			// layout; each case still has its own view type, so their recycled rows never mix.
			switch (mtype) {
			case 1:
				convertView = mInflater.inflate(R.layout.item_message_at, null);
				holder.ivHead = (ImageView) convertView.findViewById(R.id.ivHead);
				holder.tvNickname = (TextView) convertView.findViewById(R.id.tvNickname);
				holder.tvTypename = (TextView) convertView.findViewById(R.id.tvTypename);
				holder.tvCommentBtn =  (TextView) convertView.findViewById(R.id.tvCommentBtn);
				holder.tvTime = (TextView) convertView.findViewById(R.id.tvTime);
				holder.tvContent = (TextViewFixTouchConsume) convertView.findViewById(R.id.tvContent);
				holder.gridView = (NoScrollGridView) convertView.findViewById(R.id.gridView);
				holder.ivReadState = (ImageView) convertView.findViewById(R.id.ivReadState);
				break;
				
			case 2:
			case 3:
			case 17:
			case 18:

				convertView = mInflater.inflate(R.layout.item_message_comment, null);
				holder.ivHead = (ImageView) convertView.findViewById(R.id.ivHead);
				holder.tvNickname = (TextView) convertView.findViewById(R.id.tvNickname);
				holder.tvTypename = (TextView) convertView.findViewById(R.id.tvTypename);
				holder.tvCommentBtn =  (TextView) convertView.findViewById(R.id.tvCommentBtn);
				holder.tvTime = (TextView) convertView.findViewById(R.id.tvTime);
				holder.tvContent = (TextViewFixTouchConsume) convertView.findViewById(R.id.tvContent);
				holder.ivReadState = (ImageView) convertView.findViewById(R.id.ivReadState);
				holder.tvTrendNickname = (TextView) convertView.findViewById(R.id.tvTrendNickname);
				holder.tvTrendContent = (TextViewFixTouchConsume) convertView.findViewById(R.id.tvTrendContent);
				break;
				
			case 6:
			case 7:
			case 11:
			case 10:
				convertView = mInflater.inflate(R.layout.item_message_leader, null);
				holder.ivState = (ImageView) convertView.findViewById(R.id.ivState);
				holder.ivReadState = (ImageView) convertView.findViewById(R.id.ivReadState);
				holder.tvLeaderTip1 = (TextView) convertView.findViewById(R.id.tvLeaderTip1);
				holder.tvTime = (TextView) convertView.findViewById(R.id.tvTime);
				holder.tvGroupname = (TextView) convertView.findViewById(R.id.tvGroupname);
				break;
			case 8:
				convertView = mInflater.inflate(R.layout.item_message_group, null);
				holder.ivHead = (ImageView) convertView.findViewById(R.id.ivHead);
				holder.ivState = (ImageView) convertView.findViewById(R.id.ivState);
				holder.ivReadState = (ImageView) convertView.findViewById(R.id.ivReadState);
				holder.tvLeaderTip1 = (TextView) convertView.findViewById(R.id.tvLeaderTip1);
				holder.tvTime = (TextView) convertView.findViewById(R.id.tvTime);
				break;
			case 9:
			case 12:
				convertView = mInflater.inflate(R.layout.item_message_add, null);
				holder.ivHead = (ImageView) convertView.findViewById(R.id.ivHead);
				holder.ivState = (ImageView) convertView.findViewById(R.id.ivState);
				holder.ivReadState = (ImageView) convertView.findViewById(R.id.ivReadState);
				holder.tvNickname = (TextView) convertView.findViewById(R.id.tvNickname);
				holder.tvTypename = (TextView) convertView.findViewById(R.id.tvTypename);
				holder.tvTime = (TextView) convertView.findViewById(R.id.tvTime);
				holder.tvGroupname = (TextView) convertView.findViewById(R.id.tvGroupname);
				holder.llAgree = (ViewGroup) convertView.findViewById(R.id.llAgree);
				holder.tvIgnore = (TextView) convertView.findViewById(R.id.tvIgnore);
				holder.tvAgree = (TextView) convertView.findViewById(R.id.tvAgree);
				break;
			case 99:
				convertView = mInflater.inflate(R.layout.item_message_sys, null);
				holder.ivState = (ImageView) convertView.findViewById(R.id.ivState);
				holder.ivReadState = (ImageView) convertView.findViewById(R.id.ivReadState);
				holder.tvLeaderTip1 = (TextView) convertView.findViewById(R.id.tvLeaderTip1);
				holder.tvTime = (TextView) convertView.findViewById(R.id.tvTime);
				break;
			case 100:
				convertView = mInflater.inflate(R.layout.item_message_apply, null);
				holder.ivState = (ImageView) convertView.findViewById(R.id.ivState);
				holder.ivReadState = (ImageView) convertView.findViewById(R.id.ivReadState);
				holder.tvLeaderTip1 = (TextView) convertView.findViewById(R.id.tvLeaderTip1);
				holder.tvTime = (TextView) convertView.findViewById(R.id.tvTime);
				holder.tvApplyCount = (TextView) convertView.findViewById(R.id.tvApplyCount);
				break;

			case 19:
				convertView = mInflater.inflate(R.layout.item_message_attention, null);
				holder.ivHead = (ImageView) convertView.findViewById(R.id.ivHead);
				holder.ivState = (ImageView) convertView.findViewById(R.id.ivState);
				holder.ivReadState = (ImageView) convertView.findViewById(R.id.ivReadState);
				holder.tvNickname = (TextView) convertView.findViewById(R.id.tvNickname);
				holder.tvTypename = (TextView) convertView.findViewById(R.id.tvTypename);
				holder.tvTime = (TextView) convertView.findViewById(R.id.tvTime);
				holder.tvAttention = (TextView) convertView.findViewById(R.id.tvAttention);
				break;
				
			// Every known layout above sets ivReadState, so leaving it null here is what makes the
			// check below return before any binding.
			default:
				convertView = new View(mContext);
				break;
			}
		
			
			// The holder rides on the view so a recycled row skips the findViewById lookups.
			convertView.setTag(holder);
		}else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// unknown message types only get an empty placeholder view
		if (holder.ivReadState == null) {
			return convertView;
		}
		
		// Reset on every bind because a recycled row keeps whatever visibility its previous
		// message left; only type 99 turns it back on.
		holder.ivReadState.setVisibility(View.GONE);
		
		

		// Binding phase: each case touches only the holder fields its own layout filled in the
		// first switch.
		switch (mtype) {
		case 1:
			// Avatar and nickname are set only when the message has them.
			if (message.user!=null&&!TextUtils.isEmpty(message.user.icon)) {
				ImageLoader.getInstance().displayImage(message.user.icon, holder.ivHead);
			}
			
			// Tapping the avatar opens the sender's profile with their uid and name.
			holder.ivHead.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					UserHomePageActivity.lauchSelf(mContext, message.user.uid, message.user.name);
				}
			});
			
			if (message.user!=null&&!TextUtils.isEmpty(message.user.name)) {
				holder.tvNickname.setText(message.user.name);
			}
			
			
			// Logged-out users are sent to the login screen; otherwise the trend's id and uid go
			// to the listener so it can open a comment box for that trend.
			holder.tvCommentBtn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (!soltelorApplication.getInstance().isLogin()) {
						ActivityLoginSelect.LaunchSelf(mContext);
					}else {
						if (mTrendCommentListener!=null) {
							TrendsModel trendModel = new TrendsModel();
							trendModel.mId = message.trend.id;
							trendModel.mUid = message.trend.uid;
							mTrendCommentListener.showCommentInput(trendModel);	
						}	
					}
				}
			});
			
			
			if (message.trend!=null) {
				// An empty nickname means HandleTrendsContent adds no coloured prefix.
				HandleTrendsContent(mContext, holder.tvContent, "", message.trend.content);
			}
			// Set after HandleTrendsContent, replacing the LinkMovementMethod it installs on the
			// same view.
			holder.tvContent.setMovementMethod(TextViewFixTouchConsume.LocalLinkMovementMethod.getInstance());
			
			// The grid shows mIconUrls while a tap opens the pager on mImgUrls at the same
			// position, so both lists must keep the same order and length.
			if (message.trend!=null&&message.trend.mIconUrls!=null&&message.trend.mIconUrls.size()>0) {
				
				holder.gridView.setVisibility(View.VISIBLE);
				holder.gridView.setAdapter(new MyGridAdapter(message.trend.mIconUrls.toArray(new String[0]), mContext));
				
				holder.gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
						
						ImagePagerActivity.launch(mContext, message.trend.mImgUrls.toArray(new String[0]), position);
						
					}
				});
			
			}else {
				holder.gridView.setVisibility(View.GONE);
			}
			
			// Type 1 sets the time here and again after the switch, with the same value.
			holder.tvTime.setText(DateFormatUtil.getTime4TrendsList(message.ctime));
			holder.tvTypename.setText("@了你");
			
			break;
			
		// Comment on your trend: tvContent shows the comment (reply) text, tvTrendContent shows
		// the trend text with its author prefixed.
		case 2:
			
			
			// Types 2, 3, 17 and 18 share item_message_comment, so each case sets tvContent and
			// tvCommentBtn visibility for itself.
			holder.tvContent.setVisibility(View.VISIBLE);
			if (message.user!=null&&!TextUtils.isEmpty(message.user.icon)) {
				ImageLoader.getInstance().displayImage(message.user.icon, holder.ivHead);
			}
			
			holder.ivHead.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					UserHomePageActivity.lauchSelf(mContext, message.user.uid, message.user.name);
				}
			});
			
			holder.tvTypename.setText("评论");
			
			holder.tvCommentBtn.setVisibility(View.VISIBLE);
			holder.tvCommentBtn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (!soltelorApplication.getInstance().isLogin()) {
						ActivityLoginSelect.LaunchSelf(mContext);
					}else {
						if (mTrendCommentListener!=null) {
							
							// The reply box targets the comment in message.reply, under the trend
							// given by pid and puid; its author's nickname is copied so the input
							// can address them.
							TrendsComment trendComment = new TrendsComment();
							trendComment.pid = message.trend.id;
							trendComment.puid = message.trend.uid;
							trendComment.id = message.reply.id;
							trendComment.uid = message.reply.uid;
							LogUtils.d("trendComment.pid:" +trendComment.pid+" trendComment.puid:"+trendComment.puid+" trendComment.id:"+trendComment.id+" trendComment.uid:"+trendComment.uid);
							if (!TextUtils.isEmpty(message.reply.nickname)) {
								trendComment.user.nickname = message.reply.nickname;
							}
							mTrendCommentListener.showCommentReplyInput(trendComment);	
						}	
					}
				}
			});
			
			
			if (message.reply!=null) {
				HandleTrendsContent(mContext, holder.tvContent, "", message.reply.content);
			}
			holder.tvContent.setMovementMethod(TextViewFixTouchConsume.LocalLinkMovementMethod.getInstance());
			
			if (message.user!=null&&!TextUtils.isEmpty(message.user.name)) {
				holder.tvNickname.setText(message.user.name);
			}
			
			if (message.trend!=null) {
				HandleTrendsContent(mContext, holder.tvTrendContent, message.trend.nickname, message.trend.content);
			}
			
			holder.tvTrendContent.setMovementMethod(TextViewFixTouchConsume.LocalLinkMovementMethod.getInstance());
			
			if (message.trend!=null&&!TextUtils.isEmpty(message.trend.nickname)) {
				holder.tvTrendNickname.setText(message.trend.nickname+":");
			}
			break;
			
		// Like on your trend: both the comment text and the comment button are hidden, leaving
		// only the sender and the quoted trend.
		case 3:
			
			
			holder.tvContent.setVisibility(View.GONE);
			if (message.user!=null&&!TextUtils.isEmpty(message.user.icon)) {
				ImageLoader.getInstance().displayImage(message.user.icon, holder.ivHead);
			}
			
			holder.ivHead.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					UserHomePageActivity.lauchSelf(mContext, message.user.uid, message.user.name);
				}
			});
			
			holder.tvTypename.setText("赞了你");
			
			holder.tvCommentBtn.setVisibility(View.GONE);
			holder.tvCommentBtn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (!soltelorApplication.getInstance().isLogin()) {
						ActivityLoginSelect.LaunchSelf(mContext);
					}else {
						if (mTrendCommentListener!=null) {
							TrendsModel trendModel = new TrendsModel();
							trendModel.mId = message.trend.id;
							trendModel.mUid = message.trend.uid;
							mTrendCommentListener.showCommentInput(trendModel);	
						}	
					}
				}
			});
			
			
			if (message.reply!=null) {
				HandleTrendsContent(mContext, holder.tvContent, "", message.reply.content);
			}
			holder.tvContent.setMovementMethod(TextViewFixTouchConsume.LocalLinkMovementMethod.getInstance());
			
			if (message.user!=null&&!TextUtils.isEmpty(message.user.name)) {
				holder.tvNickname.setText(message.user.name);
			}
			
			if (message.trend!=null) {
				HandleTrendsContent(mContext, holder.tvTrendContent, message.trend.nickname, message.trend.content);
			}
			
			holder.tvTrendContent.setMovementMethod(TextViewFixTouchConsume.LocalLinkMovementMethod.getInstance());
			
			if (message.trend!=null&&!TextUtils.isEmpty(message.trend.nickname)) {
				holder.tvTrendNickname.setText(message.trend.nickname+":");
			}
			break;
		// Reply to your comment: tvContent shows the new comment, tvTrendContent the reply it
		// answered, prefixed with that reply's nickname.
		case 17:
			holder.tvContent.setVisibility(View.VISIBLE);
			if (message.user!=null&&!TextUtils.isEmpty(message.user.icon)) {
				ImageLoader.getInstance().displayImage(message.user.icon, holder.ivHead);
			}
			
			holder.ivHead.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					UserHomePageActivity.lauchSelf(mContext, message.user.uid, message.user.name);
				}
			});
			
			holder.tvTypename.setText("回复评论");
			
			holder.tvCommentBtn.setVisibility(View.VISIBLE);
			holder.tvCommentBtn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (!soltelorApplication.getInstance().isLogin()) {
						ActivityLoginSelect.LaunchSelf(mContext);
					}else {
						if (mTrendCommentListener!=null) {
							
							// Replying here targets message.comment, the newest comment, rather
							// than the quoted reply.
							TrendsComment trendComment = new TrendsComment();
							trendComment.pid = message.trend.id;
							trendComment.puid = message.trend.uid;
							trendComment.id = message.comment.id;
							trendComment.uid = message.comment.uid;
							if (!TextUtils.isEmpty(message.comment.nickname)) {
								trendComment.user.nickname = message.comment.nickname;
							}
							mTrendCommentListener.showCommentReplyInput(trendComment);	
						}	
					}
				}
			});
			
			
			if (message.comment!=null) {
				HandleTrendsContent(mContext, holder.tvContent, "", message.comment.content);
			}
			holder.tvContent.setMovementMethod(TextViewFixTouchConsume.LocalLinkMovementMethod.getInstance());
			
			if (message.user!=null&&!TextUtils.isEmpty(message.user.name)) {
				holder.tvNickname.setText(message.user.name);
			}
			

			if (message.reply!=null) {
				HandleTrendsContent(mContext, holder.tvTrendContent, message.reply.nickname, message.reply.content);
			}
			
			holder.tvTrendContent.setMovementMethod(TextViewFixTouchConsume.LocalLinkMovementMethod.getInstance());
			
			if (message.reply!=null&&!TextUtils.isEmpty(message.reply.nickname)) {
				holder.tvTrendNickname.setText(message.reply.nickname+":");
			}
			
			break;
		// Mention inside a comment: only the mentioning comment in message.reply is shown, under
		// tvTrendContent.
		case 18:
			holder.tvContent.setVisibility(View.GONE);
			if (message.user!=null&&!TextUtils.isEmpty(message.user.icon)) {
				ImageLoader.getInstance().displayImage(message.user.icon, holder.ivHead);
			}
			
			holder.ivHead.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					UserHomePageActivity.lauchSelf(mContext, message.user.uid, message.user.name);
				}
			});
			
			holder.tvTypename.setText("评论中@了我");
			
			holder.tvCommentBtn.setVisibility(View.VISIBLE);
			holder.tvCommentBtn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (!soltelorApplication.getInstance().isLogin()) {
						ActivityLoginSelect.LaunchSelf(mContext);
					}else {
						if (mTrendCommentListener!=null) {
							TrendsModel trendModel = new TrendsModel();
							// Type 18 carries no trend; the reply's pid is the trend the
							// mention was made under.
							trendModel.mId = message.reply.pid;
							// The owner given to the comment box is the reply's author, as no
							// trend owner is present.
							trendModel.mUid = message.reply.uid;
							mTrendCommentListener.showCommentInput(trendModel);	
						}	
					}
				}
			});
			
			
			if (message.user!=null&&!TextUtils.isEmpty(message.user.name)) {
				holder.tvNickname.setText(message.user.name);
			}
			

			if (message.reply!=null) {
				// The prefix is the sender's name, or none when the message has no user.
				HandleTrendsContent(mContext, holder.tvTrendContent, message.user!=null?message.user.name:"", message.reply.content);
			}
			
			holder.tvTrendContent.setMovementMethod(TextViewFixTouchConsume.LocalLinkMovementMethod.getInstance());
			
			if (message.user!=null&&!TextUtils.isEmpty(message.user.name)) {
				holder.tvTrendNickname.setText(message.user.name+":");
			}
			break;
						
		// Cases 6, 7, 11 and 10 differ only in the face icon and tip text; all show the group name
		// with its level icon.
		case 6:
			
			holder.ivState.setImageResource(R.drawable.ic_message_face_smile);
			holder.tvLeaderTip1.setText("恭喜，你已荣升为小组副组长");
			holder.tvGroupname.setText(message.groupname);
			
			GroupLevel groupLevel = HConst.getGroupLevel(message.grouplevel);
			if (groupLevel!=null) {
				
				Drawable drawable= mContext.getResources().getDrawable(groupLevel.smallLevelRes);
				// setCompoundDrawables draws the drawable at its current bounds, so bounds are set
				// to its minimum size first or it would not appear.
				drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
				holder.tvGroupname.setCompoundDrawables(drawable, null, null, null);
			}
			
			break;
		case 7:
			
			holder.ivState.setImageResource(R.drawable.ic_message_face_cry);
			holder.tvLeaderTip1.setText("你已被解除小组副组长职务");
			holder.tvGroupname.setText(message.groupname);
			
			GroupLevel groupLevelChangeUserType = HConst.getGroupLevel(message.grouplevel);
			if (groupLevelChangeUserType!=null) {
				
				Drawable drawable= mContext.getResources().getDrawable(groupLevelChangeUserType.smallLevelRes);
				drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
				holder.tvGroupname.setCompoundDrawables(drawable, null, null, null);
			}
			break;
		case 11:
			
			holder.ivState.setImageResource(R.drawable.ic_message_face_cry);
			holder.tvLeaderTip1.setText("你已被请出了小组");
			holder.tvGroupname.setText(message.groupname);
			
			GroupLevel groupLevelOutFromTeam = HConst.getGroupLevel(message.grouplevel);
			if (groupLevelOutFromTeam!=null) {
				
				Drawable drawable= mContext.getResources().getDrawable(groupLevelOutFromTeam.smallLevelRes);
				drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
				holder.tvGroupname.setCompoundDrawables(drawable, null, null, null);
			}
			break;
		case 10:
			
			holder.ivState.setImageResource(R.drawable.ic_message_face_smile);
			holder.tvLeaderTip1.setText("恭喜，你已荣升为小组组长");
			holder.tvGroupname.setText(message.groupname);
			
			GroupLevel groupLevelteamAssistant = HConst.getGroupLevel(message.grouplevel);
			if (groupLevelteamAssistant!=null) {
				
				Drawable drawable= mContext.getResources().getDrawable(groupLevelteamAssistant.smallLevelRes);
				drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
				holder.tvGroupname.setCompoundDrawables(drawable, null, null, null);
			}
			break;
		// Group notice: only the avatar and its profile tap are bound; the tip text stays as the
		// layout gives it.
		case 8:
			
			if (message.user!=null&&!TextUtils.isEmpty(message.user.icon)) {
				ImageLoader.getInstance().displayImage(message.user.icon, holder.ivHead);
			}
			
			holder.ivHead.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					UserHomePageActivity.lauchSelf(mContext, message.user.uid, message.user.name);
				}
			});
			
			break;
		
		// Someone agreed to your join request: the agree and ignore buttons are hidden since there
		// is nothing to answer.
		case 9:
			
			holder.llAgree.setVisibility(View.GONE);
			
			if (message.user!=null&&!TextUtils.isEmpty(message.user.icon)) {
				ImageLoader.getInstance().displayImage(message.user.icon, holder.ivHead);
			}
			
			holder.ivHead.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					UserHomePageActivity.lauchSelf(mContext, message.user.uid, message.user.name);
				}
			});
			
			if (message.user!=null&&!TextUtils.isEmpty(message.user.name)) {
				holder.tvNickname.setText(message.user.name);
			}
			
			holder.tvTypename.setText("同意你加入小组");
			
			holder.tvGroupname.setText(message.groupname);
			
			GroupLevel groupLevelgotoTeam = HConst.getGroupLevel(message.grouplevel);
			if (groupLevelgotoTeam!=null) {
				
				Drawable drawable= mContext.getResources().getDrawable(groupLevelgotoTeam.smallLevelRes);
				drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
				holder.tvGroupname.setCompoundDrawables(drawable, null, null, null);
			}
			
			break;
		// Invitation to a group: the agree and ignore buttons are shown and both remove the row
		// when they finish.
		case 12:
			
			holder.llAgree.setVisibility(View.VISIBLE);
			
			if (message.user!=null&&!TextUtils.isEmpty(message.user.icon)) {
				ImageLoader.getInstance().displayImage(message.user.icon, holder.ivHead);
			}
			
			holder.ivHead.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					UserHomePageActivity.lauchSelf(mContext, message.user.uid, message.user.name);
				}
			});
			
			if (message.user!=null&&!TextUtils.isEmpty(message.user.name)) {
				holder.tvNickname.setText(message.user.name);
			}
			
			holder.tvTypename.setText("邀请你加入小组");
			
			holder.tvGroupname.setText(message.groupname);
			
			GroupLevel groupLevelengroupApply = HConst.getGroupLevel(message.grouplevel);
			if (groupLevelengroupApply!=null) {
				
				Drawable drawable= mContext.getResources().getDrawable(groupLevelengroupApply.smallLevelRes);
				drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
				holder.tvGroupname.setCompoundDrawables(drawable, null, null, null);
			}
			
			holder.tvIgnore.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					// Ignoring only drops the row from this adapter; no request is sent for it.
					hideMessage(message.id);
				}
			});
			
			holder.tvAgree.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					// Joins the group named by gid and vid for this message; on success the row is
					// removed and the cached account is updated, on error only a toast is shown
					// and the row stays.
					ProtocolJoinGroup.JoinGroupNew(mContext, message.id, message.gid, message.vid, "", new ProtocolJoinGroup.JoinGroupListener() {
						
						@Override
						public void onFinish() {
							
							// Tells other parts of the app listening for join_group_success that
							// the user's group changed.
							Intent intent = new Intent("join_group_success");
							mContext.sendBroadcast(intent);
							
							// The stored account takes the new group id and utype 0, keeping the
							// local user in step with the join.
							UserBase user = soltelorApplication.getInstance().getAccountBean();
							if (user!=null) {
								user.gid = message.gid;
								user.utype = 0;
								soltelorApplication.getInstance().updateUser(user);
							}
							((Activity)mContext).runOnUiThread(new Runnable() {
								
								@Override
								public void run() {
									// The list backs a ListView, so removal and
									// notifyDataSetChanged are posted to the UI thread.
									hideMessage(message.id);	
								}
							});
							
							Util.toastMessage((Activity)mContext,"已成功加入小组");
								
						}

						@Override
						public void onError(int errorCode, String errorMsg) {
							Util.toastMessage((Activity)mContext,"操作失败");
						}
					});
				}
			});
			
			break;
			
		// System notice: the read dot shows only when read is non-zero; the text stays as inflated
		// if content is empty.
		case 99:
			
			if (!TextUtils.isEmpty(message.content)) {
				holder.tvLeaderTip1.setText(message.content);
			}
			
			if (message.read==0) {
				holder.ivReadState.setVisibility(View.GONE);
			}else {
				holder.ivReadState.setVisibility(View.VISIBLE);
			}
			
			break;
		case 100:
			
			if (!TextUtils.isEmpty(message.content)) {
				holder.tvLeaderTip1.setText(message.content);
			}
			
			// A positive applyNum shows the count; zero or less clears and hides it so a recycled
			// row shows no old count.
			if (message.applyNum>0) {
				holder.tvApplyCount.setVisibility(View.VISIBLE);
				holder.tvApplyCount.setText(message.applyNum+"");
			}else {
				holder.tvApplyCount.setText("");
				holder.tvApplyCount.setVisibility(View.GONE);
			}
				
			break;
			
		// New follower: the follow-back button appears only while attention is 0.
		case 19:
			
			if (message.user!=null&&!TextUtils.isEmpty(message.user.icon)) {
				ImageLoader.getInstance().displayImage(message.user.icon, holder.ivHead);
			}
			
			holder.ivHead.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					UserHomePageActivity.lauchSelf(mContext, message.user.uid, message.user.name);
				}
			});
			
			if (message.user!=null&&!TextUtils.isEmpty(message.user.name)) {
				holder.tvNickname.setText(message.user.name);
			}
			
			holder.tvTypename.setText("关注了你");
			
			if (message.attention == 0) {
				holder.tvAttention.setVisibility(View.VISIBLE);
			}else {
				holder.tvAttention.setVisibility(View.GONE);
			}
			
			holder.tvAttention.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Sends the follow request for the sender; a network failure toasts the error
					// text and leaves the row unchanged.
					ApiClient.attentionUser(mContext, message.user.uid, new RequestCallBack<String>() {

						@Override
						public void onFailure(HttpException exception,
								String errorMsg) {
							Util.toastMessage((Activity)mContext, errorMsg);
						}

						@Override
						public void onSuccess(ResponseInfo<String> response) {
							LogUtils.d("attention:" +response.result);
							try {
								JSONObject root = new JSONObject(response.result);
								// A non-null string from dealwithError is an error to show, and
								// the message's attention state is then left as is.
								String ret = ApiClient.dealwithError(root);
								
								if (ret!=null) {
									Util.toastMessage((Activity)mContext, ret);
								}else {

									Result result = Result.getData(root);
									// Only a positive code changes state: attention above 0 marks
									// the message as followed (button hidden), otherwise back to 0
									// (button shown).
									if (result.code>0) {
											if (result.attention>0) {
												message.attention = 1;
												Util.toastMessage((Activity)mContext, "成功关注");
											}else {
												message.attention = 0;
												Util.toastMessage((Activity)mContext, "取消关注");
											}
									}
									((Activity)mContext).runOnUiThread(new Runnable() {
										
										@Override
										public void run() {
											// Rebinding on the UI thread applies the new attention
											// value to the button's visibility.
											notifyDataSetChanged();
										}
									});
								}
								
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}});
				}
			});
			
			
			break;

		default:
			break;
		}
		
		// Every known layout sets tvTime, so this runs for every row that passed the early return.
		holder.tvTime.setText(DateFormatUtil.getTime4TrendsList(message.ctime));
		
		return convertView;
	}
	
	/**
	 * Holds the children of one inflated row; each layout fills only the fields it contains, and
	 * the rest stay null for that row's lifetime.
	 */
	class ViewHolder { 
		public ImageView ivHead;
		public ImageView ivState;
		public ImageView ivReadState;
		public TextView tvNickname;
		public TextView tvTypename;
		public TextView tvLeaderTip1;
		public TextView tvTime;
		public TextView tvCommentBtn;
		public TextViewFixTouchConsume tvContent;
		TextView tvAgree;
		TextView tvIgnore;
		ViewGroup llAgree;
		public NoScrollGridView gridView;
		TextView tvGroupname;
		TextViewFixTouchConsume tvTrendContent;
		TextView tvTrendNickname;
		TextView tvApplyCount;
		TextView tvAttention;
	} 
	
	/**
	 * Removes the first message whose id matches and rebinds the list; if none matches the list is
	 * unchanged but still refreshed, and with duplicate ids only the first goes.
	 */
	private void hideMessage(int messageid){
		for (int i = 0; i < messagelist.size(); i++) {
			if (messagelist.get(i).id==messageid) {
				messagelist.remove(i);
				break;
			}
		}
		TrendMessageAdapter.this.notifyDataSetChanged();
	}
	
	/**
	 * Rewrites content into tv: strips the at-tags to their names, prepends an optional coloured
	 * "nickname: " and makes each tagged name open that user's profile; content is matched as is,
	 * so it is expected to be non-null.
	 */
	public static void HandleTrendsContent(final Context context,TextViewFixTouchConsume tv,String nickname,String content){

	    // Group 1 is the digits of uid, group 2 the shown name, which may not contain angle
	    // brackets; a tag with any other attribute or layout is left as literal text.
	    String reg = "<at\\s+uid=\"(\\d+)\"\\s?>([^<>]*?)</at>";
	    // 按指定模式在字符串查找
	    String line = content;
	    Pattern pattern = Pattern.compile(reg);
	    Matcher matcher = pattern.matcher(line);
	    LinkedList<String> idList = new LinkedList<String>();
	    final LinkedList<String> atList = new LinkedList<String>();
	    LinkedList<Integer> posList = new LinkedList<Integer>();
	    int removed = 0;
	    // 使用find() 方法逐个查找匹配的对象
	    while (matcher.find()) {
	    	// matcher still walks the original content, so positions come from it; String.replace
	    	// swaps every identical copy of this tag, which the later matches of the same tag then
	    	// find already replaced.
	    	line = line.replace(matcher.group(0), matcher.group(2));
	    	idList.add(matcher.group(1));
	    	atList.add(matcher.group(2));
	    	// Positions are shifted back by the characters already removed. For "<at
	    	// uid="1">A</at> <at uid="2">B</at>" the first tag is 18 chars at 0, giving 0 and
	    	// removed 17; the second starts at 19, giving 2, which is where B sits in "A B".
	    	posList.add(matcher.start() - removed);
	    	removed += matcher.group(0).length() - matcher.group(2).length();
	    }
	    
	    // Without a link movement method the ClickableSpans would draw but not respond to taps.
	    tv.setMovementMethod(LinkMovementMethod.getInstance());
	    
	    final String text = line;
	    // Cleared first because tv may be a recycled view holding an earlier message, and the rest
	    // of the method only appends.
	    tv.setText("");
	    
	    if (!TextUtils.isEmpty(nickname)) {
	    	String finalnickname = nickname+": ";
	    	SpannableString ss = new SpannableString(finalnickname);
	    	// The prefix gets a fixed pink colour and ": " after the name, and is not clickable.
	    	ss.setSpan(new ForegroundColorSpan(Color.rgb(255, 86, 124)), 0, finalnickname.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
	    	tv.append(ss);
		}
	    
	    int index = 0;
    	
	    for (int i = 0; i < atList.size(); i++) {
	    	
            int len = atList.get(i).length();

            final String id = idList.get(i);
            final String name = atList.get(i);
            
            // One span per tag, capturing that tag's own uid and name, so two tags with the same
            // name but different uids open different profiles.
            ClickableSpan clickSpan = new ClickableSpan() {

                @Override
                public void onClick(View widget) {
                	
                	// Taps do nothing unless checkUserHasNickname passes; before opening the
                	// profile two broadcasts ask the trends screen to hide its comment input and
                	// cancel a pending comment delete.
                	if (MainActivity.checkUserHasNickname(context)) {
                		Intent intent = new Intent("com.soltelor.app.aishou_ACTION_GROUP_TRENDS_HIDE_COMMENT_INPUT");
               		    context.sendBroadcast(intent);
               		    
                		Intent intentCancel = new Intent("com.soltelor.app.aishou_ACTION_GROUP_TRENDS_CANCEL_DELETE_COMMENT");
               		    context.sendBroadcast(intentCancel);
                		
                		// id is all digits from the regex, so it parses as an int when it fits
                		// that range.
                		UserHomePageActivity.lauchSelf(context, Integer.parseInt(id), name);
                	}
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    // Overrides the default link look: a lighter pink than the prefix and no
                    // underline.
                    ds.setColor(Color.argb(255, 255, 135, 160));
                    ds.setUnderlineText(false);
                }
            };

            SpannableString spanText = new SpannableString(atList.get(i));
            // The span covers exactly the name's characters; for an empty name it covers nothing.
            spanText.setSpan(clickSpan, 0, len, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            // Each name is placed at its own tag's position in text, so plain occurrences of the
            // same name stay plain. For "hi Bob!", sub is 3, so "hi " is appended, then the clickable
            // "Bob", and index becomes 6 so that "!" is appended after the loop. An empty tag
            // gives len 0.
            int sub = posList.get(i);
            tv.append(text.subSequence(index, sub));
            tv.append(spanText);
            index = sub + len;
        }
	    // Appends whatever text follows the last tag, or the whole text when there were no tags.
	    tv.append(text.subSequence(index, text.length()));
	    
	    // Replaces the text with StringUtil's smiley version of the assembled text, including the
	    // prefix and spans, passing the view's text size.
	    tv.setText(StringUtil.getCharSequenceWithSmileyFromText(tv.getText(), context,tv.getTextSize()));
	    
	}
	
	
}
