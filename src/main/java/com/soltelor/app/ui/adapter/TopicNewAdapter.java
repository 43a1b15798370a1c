/*
 * Binds a list of Topic rows to item_topic_new views for a ListView-style widget, recycling each
 * row's widgets through a ViewHolder kept in the view tag. Callers construct the adapter,
 * optionally enable pinned-row splitting with setTop, and push rows with setData, which triggers a
 * redraw. getView fills each row with author, title, time, counters, pinned and essence markers
 * and up to four thumbnails. The static HandleTrendsContent turns inline at-tags in the title into
 * tappable names that open a user's home page.
 */
package com.soltelor.app.ui.adapter;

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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.soltelor.app.R;
import com.soltelor.app.bean.Topic;
import com.soltelor.app.config.HConst;
import com.soltelor.app.model.data.tools.ImageModel;
import com.soltelor.app.ui.view.TextViewFixTouchConsume;
import com.soltelor.app.ui3.ImagePagerActivity;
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

public class TopicNewAdapter extends BaseAdapter{

	Context mContext;
	private LayoutInflater mInflater;
	/**
	 * Chooses which Topic field marks a pinned row in getItemViewType: 1 means the top field,
	 * anything else means pos. Only the two-argument constructor sets it, so it stays 0 otherwise.
	 */
	private int cid = 0;
	private boolean isTop = false;
	
	/**
	 * Starts empty so getCount returns 0 before setData is called.
	 */
	private List<Topic> mTopicList = new ArrayList<Topic>();
	public TopicNewAdapter(Context context){
		mContext = context;
		mInflater = LayoutInflater.from(mContext);
	}
	
	public TopicNewAdapter(Context context,int cid){
		mContext = context;
		mInflater = LayoutInflater.from(mContext);
		this.cid = cid;
	}

	public void setTop(boolean isTop){
		this.isTop = isTop;
	}
	
	/**
	 * Keeps the caller's list itself rather than a copy, so later changes to that list appear
	 * after the next notifyDataSetChanged.
	 */
	public void setData(List<Topic> list){
		mTopicList = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mTopicList.size();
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
	public int getItemViewType(int position) {
		// With splitting off, every row is type 0; with it on, a nonzero top (cid 1) or pos (other
		// cid) gives type 1, matching the two types declared by getViewTypeCount so pinned and
		// normal rows are recycled separately.
		if(!isTop){
			return 0;
		}else {
			if(cid == 1){
				return mTopicList.get(position).top == 0?0:1;
			}else {
				return mTopicList.get(position).pos == 0?0:1;
			}
		}
	}
	
	@Override
	public int getViewTypeCount() {
		return 2;
	}

	
	class ViewHolder{
		public TextView name;
		public TextViewFixTouchConsume title;
		public TextView time;
		public TextView commentNum;
		public ImageView ivTop;
		public ViewGroup vgImg;
		public ImageView img1;
		public ImageView img2;
		public ImageView img3;
		public ImageView img4;
		public TextView tvViews;
		/**
		 * Holds img1 to img4 in that order, so loop index i in getView maps straight to the i-th
		 * thumbnail slot.
		 */
		public ArrayList<ImageView> imgs = new ArrayList<ImageView>(4);
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final Topic topic = mTopicList.get(position);
		ViewHolder holder;
		// A fresh row is inflated and its views are looked up once; recycled rows reuse the holder
		// stored in the tag.
		if(convertView == null){
			holder = new ViewHolder();		
			convertView = mInflater.inflate(R.layout.item_topic_new, null);
			
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.title = (TextViewFixTouchConsume) convertView.findViewById(R.id.title);
			holder.time = (TextView) convertView.findViewById(R.id.time);
			holder.tvViews = (TextView) convertView.findViewById(R.id.tvViews);
			holder.commentNum = (TextView) convertView.findViewById(R.id.commentNum);
			holder.ivTop = (ImageView) convertView.findViewById(R.id.ivTop);
			holder.vgImg = (ViewGroup) convertView.findViewById(R.id.vgImg);
			holder.img1 = (ImageView) convertView.findViewById(R.id.img1);
			holder.img2 = (ImageView) convertView.findViewById(R.id.img2);
			holder.img3 = (ImageView) convertView.findViewById(R.id.img3);
			holder.img4 = (ImageView) convertView.findViewById(R.id.img4);
			holder.imgs.add(holder.img1);
			holder.imgs.add(holder.img2);
			holder.imgs.add(holder.img3);
			holder.imgs.add(holder.img4);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		holder.name.setText(topic.nickname);
		// Falls back to the user's name only when nickname is empty and a user object exists.
		if(TextUtils.isEmpty(topic.nickname)&&topic.user!=null){
			holder.name.setText(topic.user.name);
		}
		HandleTrendsContent(mContext, holder.title, topic.title);
		// Runs after HandleTrendsContent, so this movement method replaces the LinkMovementMethod
		// that method installs.
		holder.title.setMovementMethod(TextViewFixTouchConsume.LocalLinkMovementMethod.getInstance());
		
		holder.time.setText(DateFormatUtil.getTime4TrendsList(topic.ctime));
		holder.tvViews.setText(""+HConst.getViewCount(topic.viewCount));
		// A floor of 0 shows the plain comment label; any other value shows the count.
		if(topic.floor == 0)holder.commentNum.setText("评论");
		else holder.commentNum.setText(""+topic.floor);
		
		if(topic.top == 0){
			holder.ivTop.setVisibility(View.GONE);
		}else {
			holder.ivTop.setVisibility(View.VISIBLE);
		}
		
		//显示文章是否是精华帖
		if (topic.essence == 0) {
			holder.title.setCompoundDrawables(null, null, null, null);
		} else {
			Drawable drawable = mContext.getResources().getDrawable(R.drawable.ic_top_essence);
			// setCompoundDrawables draws using the drawable's own bounds, so they are set to its
			// minimum size first.
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			holder.title.setCompoundDrawables(drawable, null, null, null);
		}
		
		// Every image slot is hidden first because a recycled row may still show thumbnails from
		// an earlier topic.
		holder.vgImg.setVisibility(View.GONE);
		holder.img1.setVisibility(View.GONE);
		holder.img2.setVisibility(View.GONE);
		holder.img3.setVisibility(View.GONE);
		holder.img4.setVisibility(View.GONE);
		// Shows at most four thumbnails: with six icons, only i = 0 to 3 are bound.
		for (int i = 0; i <topic.icons.size()&&i<=3; i++) {
			holder.vgImg.setVisibility(View.VISIBLE);
			holder.imgs.get(i).setVisibility(View.VISIBLE);
			final int index = i;
			holder.imgs.get(i).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ArrayList<ImageModel> images = new ArrayList<ImageModel>();
					for (int i = 0; i < topic.imgs.size(); i++) {
						ImageModel m = new ImageModel();
						m.img = topic.imgs.get(i);
						images.add(m);
					}
					
					// Opens the pager over all of topic.imgs, starting at the tapped slot's index.
					ImagePagerActivity.launch(mContext, topic.imgs.toArray(new String[]{}),index);
				}
			});
			holder.imgs.get(i).setVisibility(View.VISIBLE);
			ImageLoader.getInstance().displayImage(topic.icons.get(i), holder.imgs.get(i));
		}
		return convertView;
	}
	
	public static void HandleTrendsContent(final Context context,final TextViewFixTouchConsume tv,String content){
		String result = content;
		// Group 1 captures the numeric uid and group 2 the display name; the space before the
		// closing bracket is optional.
		String reg = "<at\\s+uid=\"(\\d+)\"\\s?>([^<>]*?)</at>"; 
        Pattern pattern = Pattern.compile(reg);
        // The matcher stays bound to the original content while result is rewritten, so match
        // offsets refer to the tagged text.
        Matcher matcher = pattern.matcher(result);
        LinkedList<String> idList = new LinkedList<String>();
        LinkedList<String> atList = new LinkedList<String>();
        LinkedList<Integer> posList = new LinkedList<Integer>();
        int removed = 0;
        while (matcher.find()) {
            result = result.replace(matcher.group(0), matcher.group(2));
            idList.add(matcher.group(1));
            atList.add(matcher.group(2));
            // Converts each match start into a position in the stripped text by subtracting the
            // tag characters removed so far; for "hi <at uid="7">bob</at> and <at uid="9">al</at>"
            // the first match stores 3 and adds 17 to removed, and the second starts at 28 and
            // stores 11.
            posList.add(matcher.start() - removed);
            removed += matcher.group(0).length() - matcher.group(2).length();
        }
        tv.setMovementMethod(LinkMovementMethod.getInstance());
        String text = result;
        tv.setText("");
        // index marks the end of the last consumed mention. posList holds where each mention
        // starts in the stripped text, so plain occurrences of a name are not linked.
        int index = 0;
        for (int i = 0; i < atList.size(); i++) {
        	final int len = atList.get(i).length();
			final String id = idList.get(i);
        	final String nickname = atList.get(i);
        	ClickableSpan clickSpan = new ClickableSpan(){  
        	    @Override  
        	    public void onClick(View widget) {
        	    	if(MainActivity.checkUserHasNickname(context)){
        	    		Intent intent = new Intent("com.soltelor.app.aishou_ACTION_GROUP_TRENDS_HIDE_COMMENT_INPUT");
        				context.sendBroadcast(intent);
        				Intent intent1 = new Intent("com.soltelor.app.aishou_ACTION_GROUP_TRENDS_CANCEL_DELETE_COMMENT");
        				context.sendBroadcast(intent1);
        				// The uid group matches only digits, so parseInt fails only when the
        				// number exceeds the int range.
        				UserHomePageActivity.lauchSelf(context, Integer.parseInt(id),nickname);
        	    	}
				}
        	    @Override  
        	    public void updateDrawState(TextPaint ds) {   
        	    	// Draws mention names in one fixed opaque color with no underline.
        	    	ds.setColor(Color.argb(255, 255, 135, 160));
        	        ds.setUnderlineText(false);
        	    }
        	}; 
        	SpannableString spanText = new SpannableString(atList.get(i));
        	spanText.setSpan(clickSpan, 0, len, Spannable.SPAN_INCLUSIVE_EXCLUSIVE); 
        	int sub = posList.get(i);
        	// Appends the plain text between the previous mention and this one, then the clickable
        	// name, so the output keeps the stripped text's order.
        	tv.append(text.subSequence(index, sub));
        	tv.append(spanText);
        	index = sub + len;
		}
		// Appends whatever follows the last mention; with no mentions this is the whole text.
		tv.append(text.subSequence(index, text.length()));
		// Passes the built text through StringUtil's smiley conversion at the view's current text
		// size.
		tv.setText(StringUtil.getCharSequenceWithSmileyFromText(tv.getText(), context, tv.getTextSize()));
	}
}
