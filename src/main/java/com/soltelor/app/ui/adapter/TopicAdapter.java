/*
 * Shows a list of Topic records in two row layouts: a full topic row and a compact row that shows
 * only a pinned title. getItemViewType picks the layout; rows are compact only when setTop(true)
 * was called and the topic's top field (cid 1) or pos field (any other cid) is nonzero. Full rows
 * show the author, content with tappable @-mentions built by HandleTrendsContent, praise and
 * comment buttons, and up to four thumbnails. The praise button calls ApiClient.praiseTopic,
 * writes the returned count and flag back into the Topic object, and redraws through
 * notifyDataSetChanged. All rows read the one list that setData replaces.
 */
package com.soltelor.app.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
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
import android.widget.Toast;

import com.soltelor.app.R;
import com.soltelor.app.bean.Result;
import com.soltelor.app.bean.Topic;
import com.soltelor.app.model.data.tools.ImageModel;
import com.soltelor.app.ui.base.soltelorApplication;
import com.soltelor.app.ui.view.TextViewFixTouchConsume;
import com.soltelor.app.ui3.ImagePagerActivity;
import com.soltelor.app.ui3.MainActivity;
import com.soltelor.app.ui3.PublishTopicActivity;
import com.soltelor.app.ui3.UserHomePageActivity;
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
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class TopicAdapter extends BaseAdapter {
	
	Context mContext;
    private LayoutInflater mInflater;
    private List<Topic> mTopicList = new ArrayList<Topic>();
    
    /**
     * Chooses which Topic field marks a pinned row; it is read only when isTop is true.
     */
    private int cid = 0;
    private boolean isTop = false;
    
    public TopicAdapter(Context context) {
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
    }
    
    public TopicAdapter(Context context, int cid) {
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
        this.cid = cid;
    }
    
    public void setTop(boolean isTop) {
    	this.isTop = isTop;
    }
    
    public void setData(List<Topic> data) {
    	mTopicList = data;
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
	
	/**
	 * Example: with isTop true and cid 1, a topic with top 3 gives type 1 (compact row) and one
	 * with top 0 gives type 0. With isTop false, every row is type 0.
	 */
	@Override
	public int getItemViewType(int position) {
		if (isTop) {
			if (cid == 1) {
				return mTopicList.get(position).top == 0 ? 0 : 1;
			}else {
				return mTopicList.get(position).pos == 0 ? 0 : 1;
			}
		}
	
		return 0;
	}
		
	 /**
	  * This must equal the number of distinct values getItemViewType returns (0 and 1), so that
	  * the list recycles views separately for each type.
	  */
	 @Override
     public int getViewTypeCount() {
         return 2;
     }

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final Topic topic = mTopicList.get(position);
		// The list only passes back a recycled view of the same type, so case 0 can trust the tag
		// to be a ViewHolder. Case 1 ignores convertView and inflates a new view each time.
		switch (getItemViewType(position)) {
		case 0:
			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.item_topic, null);
				
				holder.head = (ImageView) convertView.findViewById(R.id.head);
				holder.name = (TextView) convertView.findViewById(R.id.name);
				holder.title = (TextView) convertView.findViewById(R.id.title);
				
				holder.content = (TextViewFixTouchConsume) convertView.findViewById(R.id.content);
				holder.time = (TextView) convertView.findViewById(R.id.time);
				holder.praise = (TextView) convertView.findViewById(R.id.praise);
				holder.commentNum = (TextView) convertView.findViewById(R.id.commentNum);
				holder.scoreLayout = (ViewGroup) convertView.findViewById(R.id.scoreLayout);
				holder.score = (TextView) convertView.findViewById(R.id.score);
				
				holder.img1 = (ImageView) convertView.findViewById(R.id.img1);
				holder.img2 = (ImageView) convertView.findViewById(R.id.img2);
				holder.img3 = (ImageView) convertView.findViewById(R.id.img3);
				holder.img4 = (ImageView) convertView.findViewById(R.id.img4);
				
				holder.imgs.add(holder.img1);
				holder.imgs.add(holder.img2);
				holder.imgs.add(holder.img3);
				holder.imgs.add(holder.img4);
				
				holder.ivPraise = (ImageView) convertView.findViewById(R.id.ivPraise);
				holder.vgPraise = (ViewGroup) convertView.findViewById(R.id.vgPraise);
				holder.vgComment = (ViewGroup) convertView.findViewById(R.id.vgComment);
				
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			// topic.user is dereferenced here and in the click handlers, so every topic shown as a
			// full row needs a user.
			ImageLoader.getInstance().displayImage(topic.user.icon, holder.head);
			holder.name.setText(topic.user.name);
			
			holder.title.setText(topic.title);
			
			// HandleTrendsContent sets a LinkMovementMethod, and the next line replaces it. The
			// later call decides how taps on the content are handled, so these two lines must stay
			// in this order.
			HandleTrendsContent(mContext, holder.content, topic.content);
			holder.content.setMovementMethod(TextViewFixTouchConsume.LocalLinkMovementMethod.getInstance());
			holder.time.setText(DateFormatUtil.getTime4TrendsList(topic.ctime));
			holder.praise.setText(""+topic.praise);
			holder.commentNum.setText(""+topic.floor);
			
			if (topic.essence == 0) {
				holder.title.setCompoundDrawables(null, null, null, null);
			}else {
				// setCompoundDrawables draws a drawable at its own bounds, so the bounds are set
				// to the drawable's minimum size first; without this the icon would not show.
				Drawable d = mContext.getResources().getDrawable(R.drawable.ic_top_essence);
		        d.setBounds(0, 0, d.getMinimumWidth(), d.getMinimumHeight());
		        holder.title.setCompoundDrawables(d, null, null, null);
				
			}
			
			// ispraise 0 means the current user has not praised this topic and gets the outlined
			// style; any other value gets the filled style.
			if (topic.ispraise == 0) {
				holder.praise.setTextColor(Color.rgb(255, 38, 124));
				holder.vgPraise.setBackgroundResource(R.drawable.bg_praise);
				holder.ivPraise.setImageResource(R.drawable.sl_praise_nor);
			}
			else {
				holder.praise.setTextColor(Color.rgb(255, 255, 255));
				holder.vgPraise.setBackgroundResource(R.drawable.bg_praised);
				holder.ivPraise.setImageResource(R.drawable.ic_praise_white);
			}
			
			// A score of zero or less hides the whole score block instead of showing a zero.
			if (topic.score > 0) {
				holder.scoreLayout.setVisibility(View.VISIBLE);
				holder.score.setText("" + topic.score);
			}
			else {
				holder.scoreLayout.setVisibility(View.GONE);
			}
			
			// Listeners are set again on every bind, so a recycled row always acts on the topic it
			// is showing now.
			holder.head.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					UserHomePageActivity.lauchSelf(mContext, topic.user.uid, topic.user.name);
				}
			});
			
			// A final copy of the holder is needed because the anonymous callbacks below can only
			// capture final locals.
			final ViewHolder tmpHolder = holder;
			holder.vgPraise.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (!MainActivity.checkUserHasNickname(mContext)) return ;
					
					// Both views are disabled while the request is running, which blocks repeated
					// taps. onFailure and onSuccess both enable them again.
					tmpHolder.praise.setEnabled(false);
					tmpHolder.vgPraise.setEnabled(false);
					
					ApiClient.praiseTopic(mContext, topic.id, 
							new RequestCallBack<String>() {
						@Override
						public void onFailure(HttpException error, String msg) {
							// The network-error message is shown as received; any other failure
							// message is replaced by the generic deal_error text.
							if (msg.equals(mContext.getResources().getString(R.string.net_error))) {
								Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();	
							}
							else {
								Toast.makeText(mContext, mContext.getResources().getString(R.string.deal_error), Toast.LENGTH_SHORT).show();	
	            			}
							tmpHolder.praise.setEnabled(true);
							tmpHolder.vgPraise.setEnabled(true);
						}
						
						@Override
						public void onSuccess(ResponseInfo<String> arg0) {
							LogUtils.d("praiseTopic:" + arg0.result);
							
							tmpHolder.praise.setEnabled(true);
							tmpHolder.vgPraise.setEnabled(true);
							try {
								JSONObject jsonObject = new JSONObject(arg0.result);
								// A non-null result from dealwithError is the server's error text.
								// It is shown, and the topic is left unchanged.
								String error = ApiClient.dealwithError(jsonObject);
								if (error != null) {
									Toast.makeText(mContext, error, Toast.LENGTH_SHORT).show();	
								}else {
									Result result = Result.getData(jsonObject);
                                    // On a positive code the count and flag come from the
                                    // response, not from the tap. With score > 0 the toast reports
                                    // the points gained or the unpraise; with no score it reports
                                    // only the praise or the unpraise. notifyDataSetChanged then
                                    // redraws the row with the new count and colours.
                                    if (result.code > 0) {
                                        topic.praise = jsonObject.optInt("pcount");
                                        topic.ispraise = jsonObject.optInt("ispraise");
                                        if (result.score > 0) {
                                            if (topic.ispraise > 0) {
                                                Toast.makeText(mContext, "成功赞，增加" + result.score + "积分", Toast.LENGTH_SHORT).show();
                                            }
                                            else {
                                                Toast.makeText(mContext, "取消赞", Toast.LENGTH_SHORT).show();
                                            }
									    }
                                        else if (topic.ispraise > 0) {
                                            Toast.makeText(mContext, "成功赞", Toast.LENGTH_SHORT).show();
                                        }
                                        else {
                                            Toast.makeText(mContext, "取消赞", Toast.LENGTH_SHORT).show();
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
			});
			
			holder.vgComment.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (!MainActivity.checkUserHasNickname(mContext)) return ;
					
					// The topic's author can always comment. Any other user can comment only when
					// insert is 0; otherwise a toast explains that the author has turned
					// commenting off.
					int uid = soltelorApplication.getInstance().getUid();
					if (topic.user.uid != uid) {
						if (topic.insert == 0) {//是否可插楼
							PublishTopicActivity.launchToComment(mContext, topic.id);
						}else {
							Toast.makeText(mContext, "该主题用户设置不允许插楼", Toast.LENGTH_SHORT).show();
						}
					}
					else {
						PublishTopicActivity.launchToComment(mContext, topic.id);
					}
				}
			});
			
			// All four thumbnails are hidden first, so a recycled row with fewer images does not
			// show the previous topic's pictures.
			holder.img1.setVisibility(View.GONE);
			holder.img2.setVisibility(View.GONE);
			holder.img3.setVisibility(View.GONE);
			holder.img4.setVisibility(View.GONE);
			
			// Example: 6 icons show img1 to img4 only; 2 icons show img1 and img2 and leave the
			// rest hidden. Thumbnails come from topic.icons, but a tap opens the pager over the
			// full topic.imgs list.
			for (int i = 0; i < topic.icons.size() && i <= 3; ++i) {
				holder.imgs.get(i).setVisibility(View.VISIBLE);
				// The loop index is copied to a final local so each listener opens the pager at
				// the image that was tapped.
				final int index = i;
				holder.imgs.get(i).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						ArrayList<ImageModel> images = new ArrayList<ImageModel>();
						for (int j = 0; j < topic.imgs.size(); ++j) {
							ImageModel m = new ImageModel();
							m.img = topic.imgs.get(j);
							images.add(m);
						}
						ImagePagerActivity.launch(mContext, topic.imgs.toArray(new String[0]), index);
					}
				});
				holder.imgs.get(i).setVisibility(View.VISIBLE);
				ImageLoader.getInstance().displayImage(topic.icons.get(i), holder.imgs.get(i));
			}
			break;	
		case 1:
			convertView = mInflater.inflate(R.layout.item_topic_top, null);
			TextView title = (TextView)convertView.findViewById(R.id.topTitle);
			title.setText(topic.title);
			break;
		}
			
		return convertView;
	}
	
	 /**
	  * imgs holds img1 to img4 in order, so index i in the thumbnail loop maps to the i-th image
	  * view.
	  */
	 static class ViewHolder {
		 	public ImageView head;
		 	public TextView name;
		 	public TextView title;
	    	public TextViewFixTouchConsume content;
	    	public TextView time;
	    	public TextView praise;
	    	public TextView commentNum;
	    	public ViewGroup scoreLayout;
	    	public TextView score;
	    	
	    	public ArrayList<ImageView> imgs = new ArrayList<ImageView>(4);
	    	public ImageView img1;
	    	public ImageView img2;
	    	public ImageView img3;
	    	public ImageView img4;
	    	
	    	public ImageView ivPraise;
	    	public ViewGroup vgPraise;
	    	public ViewGroup vgComment;
    }
	 
	 
	    /**
	     * Rewrites each tag of the form <at uid="N">name</at> in strEva as the bare name, makes
	     * that name a tappable span that opens N's home page, and then runs the result through the
	     * smiley conversion in StringUtil.
	     */
	    public static void HandleTrendsContent(final Context context, final TextViewFixTouchConsume tv, String strEva) {
	    	 // Group 1 captures the uid digits and group 2 the display name, which can contain no
	    	 // angle brackets.
	    	 String regATuserTag = "<at\\s+uid=\"(\\d+)\"\\s?>([^<>]*?)</at>";
	         Pattern patternAT = Pattern.compile(regATuserTag);
	         Matcher matcherAT = patternAT.matcher(strEva);
	         String strEvaTmp = strEva;
	         LinkedList<String> uidList = new LinkedList<String>();
	         LinkedList<String> atList = new LinkedList<String>();
	         LinkedList<Integer> startList = new LinkedList<Integer>();
	         int removed = 0;
	         while (matcherAT.find()) {
	             // The matcher runs over the original strEva, so removed holds how many characters
	             // earlier tags have dropped. Example: in hi <at uid="7">Bo</at>! the tag starts
	             // at 3 and is 19 characters long. The recorded start is 3, removed grows by 17,
	             // and the text becomes hi Bo!
	             strEvaTmp = strEvaTmp.replace(matcherAT.group(0), matcherAT.group(2));
	             uidList.add(matcherAT.group(1));
	             atList.add(matcherAT.group(2));
	             startList.add(matcherAT.start() - removed);
	             removed += matcherAT.group(0).length() - matcherAT.group(2).length();
	         }
	         
	         // ClickableSpan only receives taps when the TextView has a LinkMovementMethod.
	         tv.setMovementMethod(LinkMovementMethod.getInstance());
	         CharSequence text = strEvaTmp;
			 // The view is cleared and rebuilt by appending, in turn, the plain text before each
			 // mention and then the mention span.
			 tv.setText("");
			 int begin = 0;
			 for (int i = 0; i < atList.size(); i++) {
				
				int len = atList.get(i).length();
				final String id = uidList.get(i);
				final String nickname = atList.get(i);
				ClickableSpan clickSpan = new ClickableSpan() {
					
					@Override
					public void updateDrawState(TextPaint ds) {
						ds.setColor(Color.argb(0xFF, 0xFF, 0x87, 0xA0));
						ds.setUnderlineText(false);
					}
					
					@Override
					public void onClick(View widget) {
						// Users without a nickname are stopped here. Otherwise two broadcasts go
						// out first, then the profile opens; the uid parsed here comes from the
						// digits-only group.
						if (!MainActivity.checkUserHasNickname(context)) return ;

           		 		Intent intent_comment_hide_input = new Intent("com.soltelor.app.aishou_ACTION_GROUP_TRENDS_HIDE_COMMENT_INPUT");
           		 		context.sendBroadcast(intent_comment_hide_input);
           		 		Intent intent_group_cancel_delet_comment = new Intent("com.soltelor.app.aishou_ACTION_GROUP_TRENDS_CANCEL_DELETE_COMMENT");
           		 		context.sendBroadcast(intent_group_cancel_delet_comment);
						UserHomePageActivity.lauchSelf(context, Integer.parseInt(id), nickname);
					}
				};
				SpannableString spanText = new SpannableString(atList.get(i));
				spanText.setSpan(clickSpan, 0, len, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
				// The start is the tag's own position in the replaced text, so each span lands on
				// its mention rather than on an earlier plain occurrence of the same name.
				int start = startList.get(i);
				tv.append(text.subSequence(begin, start));
				tv.append(spanText);
				// begin moves past the mention, so the next slice starts right after it.
				begin = start + len;
			 }
			 // Appends whatever follows the last mention; with no mentions this is the whole text.
			 tv.append(text.subSequence(begin, text.length()));
	         tv.setText(StringUtil.getCharSequenceWithSmileyFromText(tv.getText(), context, tv.getTextSize()));
	    }
}
