/*
 * Binds a list of notification messages to rows built from the item_message layout, reusing each
 * row's child views through a holder kept in the view tag. getView fills the shared fields
 * (avatar, name, level, time, read marker), clears the per-type fields, then switches on the
 * message type to choose which of topic, floor or comment supplies the text, the circle line and
 * the reply target. HandleTrendsContent turns at-tags in a string into clickable names and renders
 * the result into a text view. Reply buttons broadcast an action_topic_comment intent, which a
 * receiver elsewhere handles.
 */
package com.soltelor.app.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.soltelor.app.R;
import com.soltelor.app.bean.Circle;
import com.soltelor.app.bean.CommentPara;
import com.soltelor.app.bean.Message;
import com.soltelor.app.ui.view.TextViewFixTouchConsume;
import com.soltelor.app.ui3.MainActivity;
import com.soltelor.app.ui3.UserHomePageActivity;
import com.soltelor.app.utils.DateFormatUtil;
import com.soltelor.app.utils.StringUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MessageAdapter extends BaseAdapter {
	
	/**
	 * Used by the row click handlers to open user pages and to send broadcasts.
	 */
	Context mContext;

	private LayoutInflater mInflater;
	
	/**
	 * Starts empty so getCount returns 0 before setData is called.
	 */
	private List<Message> messagelist=new ArrayList<Message>();
	
	
	public MessageAdapter(Context context) {
		mContext=context;
		mInflater = LayoutInflater.from(context);
	}

	/**
	 * Keeps the caller's list reference rather than copying it, and does not notify observers, so
	 * the caller must trigger a refresh.
	 */
	public void setData(List<Message> list){
		messagelist=list;
	}
	@Override
	public int getCount() {
		return messagelist.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Declared final so the click listeners created below can capture it.
		final Message message=messagelist.get(position);
		ViewHolder holder;
		// A new row is inflated and its views are looked up once. A recycled row reuses the holder
		// stored in its tag.
		if (convertView == null) {
			holder = new ViewHolder();
			// Inflated without a parent, so the root's layout params from the XML are not applied.
			convertView = mInflater.inflate(R.layout.item_message, null);
			holder.head = (ImageView) convertView.findViewById(R.id.head);
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.level = (TextView) convertView.findViewById(R.id.level);
			holder.from = (TextView) convertView.findViewById(R.id.from);
			holder.content = (TextViewFixTouchConsume) convertView.findViewById(R.id.content);
			holder.time = (TextView) convertView.findViewById(R.id.time);

			holder.reply = (TextViewFixTouchConsume) convertView.findViewById(R.id.reply);
			holder.score = (TextView) convertView.findViewById(R.id.score);
			holder.accept = (TextView) convertView.findViewById(R.id.accept);
			holder.comment = (TextView) convertView.findViewById(R.id.comment);
			holder.readState=(ImageView) convertView.findViewById(R.id.readState);
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		ImageLoader.getInstance().displayImage(message.user.icon, holder.head);
		holder.name.setText(message.user.name);
		holder.level.setText(message.user.level+"");
		holder.time.setText(DateFormatUtil.getTime4TrendsList(message.ctime));
		// A new listener is set on every bind, replacing the one from the row's previous message.
		holder.head.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				UserHomePageActivity.lauchSelf(mContext, message.user.uid, message.user.name);
			}
		});
		// A read value of 0 hides the marker, and any other value shows it.
		if(message.read==0){
			holder.readState.setVisibility(View.GONE);
		}else{
			holder.readState.setVisibility(View.VISIBLE);
		}
		// Reset before the type switch because recycled rows keep the previous message's text and
		// button visibility. Types that set nothing (6, 7, 8 or unknown) show these blank fields
		// with the reply button hidden.
		holder.comment.setVisibility(View.GONE);
		holder.content.setText("");
		holder.reply.setText("");
		holder.from.setText("");
		// Each branch sets the content line, the "来自" circle line and the quoted reply line. Types
		// 3, 4, 9 and 10 also show the reply button.
		if(message.type==1){
			//赞了我的帖子
			HandleTrendsContent(mContext, holder.content, message.user.name+" 赞了我的帖子");
			// Set after HandleTrendsContent because that method installs LinkMovementMethod
			// itself, and this call replaces it.
			holder.content.setMovementMethod(TextViewFixTouchConsume.LocalLinkMovementMethod.getInstance());
			
			// Looks up the circle by the topic's cid. Type 2 uses the floor's cid instead.
			Circle circle=MainActivity.getCircleInfo(message.topic.cid);
			holder.from.setText("来自 "+circle.name);
			HandleTrendsContent(mContext, holder.reply, "赞了我的主题："+message.topic.content);
			holder.reply.setMovementMethod(TextViewFixTouchConsume.LocalLinkMovementMethod.getInstance());
		}else if(message.type==2){
			//赞了我的楼层
			HandleTrendsContent(mContext, holder.content, message.user.name+" 赞了我的楼层");
			holder.content.setMovementMethod(TextViewFixTouchConsume.LocalLinkMovementMethod.getInstance());
			
			Circle circle=MainActivity.getCircleInfo(message.floor.cid);
			holder.from.setText("来自 "+circle.name);
			HandleTrendsContent(mContext, holder.reply, "赞了我的楼层："+message.floor.content);
			holder.reply.setMovementMethod(TextViewFixTouchConsume.LocalLinkMovementMethod.getInstance());
		}else if(message.type==3){
			//回复了我的主题
			HandleTrendsContent(mContext, holder.content, message.floor.content);
			holder.content.setMovementMethod(TextViewFixTouchConsume.LocalLinkMovementMethod.getInstance());
			
			Circle circle=MainActivity.getCircleInfo(message.topic.cid);
			holder.from.setText("来自 "+circle.name);
			HandleTrendsContent(mContext, holder.reply, "回复了我的主题："+message.topic.content);
			holder.reply.setMovementMethod(TextViewFixTouchConsume.LocalLinkMovementMethod.getInstance());
			
			holder.comment.setVisibility(View.VISIBLE);
			// Sends a CommentPara with the floor as parent and the topic as topic id to whatever
			// receiver listens for action_topic_comment.
			holder.comment.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					Intent comment=new Intent("action_topic_comment");
					CommentPara para=new CommentPara();
					para.parentId=message.floor.id;
					para.topicId=message.topic.id;
					comment.putExtra("data", para);
					mContext.sendBroadcast(comment);
				}
			});
		}else if(message.type==4){
			//回复了我的帖子
			HandleTrendsContent(mContext, holder.content, message.comment.content);
			holder.content.setMovementMethod(TextViewFixTouchConsume.LocalLinkMovementMethod.getInstance());
			
			Circle circle=MainActivity.getCircleInfo(message.floor.cid);
			holder.from.setText("来自 "+circle.name);
			HandleTrendsContent(mContext, holder.reply, "回复了我的帖子："+message.floor.content);
			holder.reply.setMovementMethod(TextViewFixTouchConsume.LocalLinkMovementMethod.getInstance());
			
			holder.comment.setVisibility(View.VISIBLE);
			holder.comment.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					Intent comment=new Intent("action_topic_comment");
					CommentPara para=new CommentPara();
					// For a reply to a floor, the parent is the comment itself and the topic id
					// comes from floor.tid.
					para.parentId=message.comment.id;
					para.topicId=message.floor.tid;
					comment.putExtra("data", para);
					mContext.sendBroadcast(comment);
				}
			});
		}else if(message.type==5){
			//在主题中@我
			HandleTrendsContent(mContext, holder.content, message.user.name+" 在主题中@我");
			holder.content.setMovementMethod(TextViewFixTouchConsume.LocalLinkMovementMethod.getInstance());
			
			Circle circle=MainActivity.getCircleInfo(message.topic.cid);
			holder.from.setText("来自 "+circle.name);
			HandleTrendsContent(mContext, holder.reply, "在主题中@我："+message.topic.content);
			holder.reply.setMovementMethod(TextViewFixTouchConsume.LocalLinkMovementMethod.getInstance());
		}else if(message.type==6){
			// nothing is shown for this type
		}else if(message.type==7){
			// nothing is shown for this type
		}else if(message.type==8){
			// nothing is shown for this type
		}else if(message.type==9){
			//在楼层中@我
			HandleTrendsContent(mContext, holder.content, message.user.name+" 在楼层中@我");
			holder.content.setMovementMethod(TextViewFixTouchConsume.LocalLinkMovementMethod.getInstance());
			HandleTrendsContent(mContext, holder.reply, "在楼层中@我："+message.floor.content);
			holder.reply.setMovementMethod(TextViewFixTouchConsume.LocalLinkMovementMethod.getInstance());
			
			holder.comment.setVisibility(View.VISIBLE);
			holder.comment.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					Intent comment=new Intent("action_topic_comment");
					CommentPara para=new CommentPara();
					para.parentId=message.floor.id;
					para.topicId=message.topic.id;
					comment.putExtra("data", para);
					mContext.sendBroadcast(comment);
				}
			});
		}else if(message.type==10){
			//在评论中@我
			HandleTrendsContent(mContext, holder.content, message.user.name+" 在评论中@我");
			holder.content.setMovementMethod(TextViewFixTouchConsume.LocalLinkMovementMethod.getInstance());
			HandleTrendsContent(mContext, holder.reply, "在评论中@我："+message.comment.content);
			holder.reply.setMovementMethod(TextViewFixTouchConsume.LocalLinkMovementMethod.getInstance());
			
			holder.comment.setVisibility(View.VISIBLE);
			holder.comment.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					Intent comment=new Intent("action_topic_comment");
					CommentPara para=new CommentPara();
					// Here the parent is the floor, not the comment that holds the mention, and
					// the topic id comes from floor.tid.
					para.parentId=message.floor.id;
					para.topicId=message.floor.tid;
					comment.putExtra("data", para);
					mContext.sendBroadcast(comment);
				}
			});
		}
		return convertView;
	}
	
	/**
	 * Caches the row's child views so getView skips findViewById on recycled rows.
	 */
	class ViewHolder {
		public ImageView head;
		public TextView name;
		public TextView level;
		public TextView from;
		public TextViewFixTouchConsume content;
		
		public TextView time;
		
		public TextViewFixTouchConsume reply;
		public TextView score;
		public TextView accept;
		public TextView comment;
		
		public ImageView readState;
		
	}
	
	/**
	 * Strips at-tags down to their names, records where each name lands in the stripped text, then
	 * appends plain runs and clickable name spans to tv in order. Finally it passes the assembled
	 * text through the smiley converter.
	 */
	public static void HandleTrendsContent(final Context context,
			TextViewFixTouchConsume tv, String content) {
		String result = content;
		// replace each <at uid="...">name</at> tag by the plain name, remembering uid and name
		String regex = "<at\\s+uid=\"(\\d+)\"\\s?>([^<>]*?)</at>";
		Pattern pt = Pattern.compile(regex);
		// The matcher keeps scanning the original string even after result is reassigned, so
		// mt.start() is an offset into the original text.
		Matcher mt = pt.matcher(result);
		LinkedList<String> idList = new LinkedList<String>();
		LinkedList<String> atList = new LinkedList<String>();
		LinkedList<Integer> posList = new LinkedList<Integer>();
		int removed = 0;

		while (mt.find()) {
			result = result.replace(mt.group(0), mt.group(2));
			// Converts the original offset into an offset in the stripped text. For example, in
			// "Hi <at uid="42">Bo</at>!" the tag starts at 3 with nothing removed yet, so the
			// position is 3, and removed grows by 20-2=18 for any later tags.
			posList.add(mt.start() - removed);
			removed += mt.group(0).length() - mt.group(2).length();
			idList.add(mt.group(1));
			atList.add(mt.group(2));
		}

		 // Needed for ClickableSpan clicks to register. Callers may install a different movement
		 // method afterwards.
		 tv.setMovementMethod(LinkMovementMethod.getInstance());
		 String text = result;
		 tv.setText("");
		 // Marks where the next unappended plain run begins in the stripped text.
		 int index = 0;
	    
		 for (int i = 0; i < atList.size(); i++) {
			final String id = idList.get(i);
			final String nickname = atList.get(i);
			ClickableSpan clickableSpan = new ClickableSpan() {
				@Override
				public void updateDrawState(TextPaint ds) {
					// Draws the name in a fixed colour with no underline instead of the default
					// link style.
					ds.setColor(Color.argb(0xFF, 0xFF, 0x87, 0xA0));
					ds.setUnderlineText(false);
				}

				@Override
				public void onClick(View widget) {
					// Acts only when the check passes. It first broadcasts two actions, presumably
					// to close a comment input and cancel a delete, then opens the tagged user's
					// page.
					if(MainActivity.checkUserHasNickname(context)){
						Intent hideInputComment=new Intent("com.soltelor.app.aishou_ACTION_GROUP_TRENDS_HIDE_COMMENT_INPUT");
						context.sendBroadcast(hideInputComment);
						Intent cancelDeleteCommentIntent=new Intent("com.soltelor.app.aishou_ACTION_GROUP_TRENDS_CANCEL_DELETE_COMMENT");
						context.sendBroadcast(cancelDeleteCommentIntent);
						UserHomePageActivity.lauchSelf(context, Integer.parseInt(id), nickname);
					}
				}
			};
			 SpannableString spanText = new SpannableString(atList.get(i));
			 // The span covers the whole name and nothing else.
			 spanText.setSpan(clickableSpan, 0, spanText.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
			 
			 // Each span starts where its tag stood in the original text, so plain occurrences
			 // of the same name before the tag are not linked.
			 int top = posList.get(i);
     		 // Appends the plain text between the previous name and this one. Using the recorded
     		 // position instead of searching for the name keeps earlier plain occurrences of the
     		 // same name unlinked.
     		 tv.append(text.subSequence(index, top));
     		 tv.append(spanText);
     		 // Continues after this name. In the example, index becomes 3+2=5.
     		 index = top + atList.get(i).length();
		}

		// Appends whatever follows the last name, or the whole text when there were no tags (index
		// 0).
		tv.append(text.subSequence(index, text.length()));

		// Reads back the assembled text with its spans and sets it again after smiley conversion,
		// sized to the view's current text size.
		tv.setText(StringUtil.getCharSequenceWithSmileyFromText(tv.getText(), context, tv.getTextSize()));
	}
}
