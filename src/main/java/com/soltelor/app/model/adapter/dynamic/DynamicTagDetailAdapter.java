/*
 * Binds a list of DynamicItem posts to list rows and handles the taps on each row. getView
 * inflates or reuses a row, caches its child views in a holder, and fills them through the static
 * Handle* helpers: avatar, nickname, time, content with tag and @mention links, badge, photos,
 * weight panel, praise and comment controls. The adapter and the praise and comment callbacks
 * share the same item objects. Those callbacks change counts on an item in place, and later binds
 * read the new values back from it. The type value passed to the constructor only decides whether
 * a row shows its group name.
 */
package com.soltelor.app.model.adapter.dynamic;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.soltelor.app.R;
import com.soltelor.app.control.activity.dynamic.DynamicTagDetailActivity;
import com.soltelor.app.control.iinterface.common.OnCommentListener;
import com.soltelor.app.control.iinterface.common.OnItemCommentListener;
import com.soltelor.app.control.service.dynamic.DynamicService;
import com.soltelor.app.model.data.dynamic.DynamicBean.DynamicItem;
import com.soltelor.app.ui.GroupInfoDetailsActivity;
import com.soltelor.app.ui.adapter.MyGridAdapter;
import com.soltelor.app.ui.base.soltelorApplication;
import com.soltelor.app.ui3.ActivityLoginSelect;
import com.soltelor.app.ui3.ImagePagerActivity;
import com.soltelor.app.ui3.MainActivity;
import com.soltelor.app.ui3.SendTrendActivity;
import com.soltelor.app.ui3.TrendsDetail3Activity;
import com.soltelor.app.ui3.UserHomePage1Activity;
import com.soltelor.app.utils.DateFormatUtil;
import com.soltelor.app.utils.LinkUtils;
import com.soltelor.app.utils.NetUtils;
import com.soltelor.app.utils.StringUtil;
import com.soltelor.app.view.customview.CommentCheckLayout;
import com.soltelor.app.ui.view.NoScrollGridView;
import com.soltelor.app.view.customview.PraiseCheckLayout;
import com.soltelor.app.ui.view.TextViewFixTouchConsume;
import com.soltelor.app.view.opensourceview.circularimage.CircularImage;
import com.lidroid.xutils.util.LogUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DynamicTagDetailAdapter extends BaseAdapter {
	private Context context;
	/**
	 * The constructor replaces this with the caller's list, so bindData's clear and addAll change
	 * that same list object.
	 */
	private List<DynamicItem> dynamicList = new ArrayList<DynamicItem>();
	/**
	 * Only HamdleComment reads this, and a null value makes its comment button do nothing.
	 */
	OnItemCommentListener mTrendCommentListener = null;
	/**
	 * Read only when a group name is bound: 0 hides the group name, and 1 shows it when the item
	 * has a group.
	 */
	private int type;
	/**
	 * Holds the child views found once per inflated row; getView stores it as the row's tag so a
	 * reused row skips the findViewById lookups.
	 */
	public static class DynamicViewHolder {
		CircularImage daynamic_user_head_img;
		ImageView dynamic_leader_mark_img;
		TextView dynamic_user_nickname;
		TextView dynamic_publish_time;
		TextViewFixTouchConsume dynamic_content;
		NoScrollGridView dynamic_photo_layout;
		TextView tv_group_name;
		LinearLayout dynamic_recordweight_and_newcommer;
		ImageView iv_user_pointer;
		TextView tv_user_weight_title;
		TextView tv_user_age;
		TextView tv_user_height;
		TextView tv_user_weight;
		PraiseCheckLayout dynamic_praise;
		CommentCheckLayout dynamic_comment;

		private DynamicViewHolder() {
		}
	}

	public DynamicTagDetailAdapter(Context _context,
			List<DynamicItem> datas, OnItemCommentListener listener,int type2) {
		context = _context;
		this.dynamicList = datas;
		mTrendCommentListener = listener;
		type=type2;
	}

	/**
	 * With isCreate true the list is emptied before the new items are added, so the call replaces
	 * the page; with false the items are appended after the current ones. Either way the list view
	 * is told to rebind.
	 */
	public void bindData(List<DynamicItem> datas, boolean isCreate) {
		if (isCreate)
		{
			dynamicList.clear();
		}
		dynamicList.addAll(datas);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return this.dynamicList.size();
	}

	@Override
	public Object getItem(int position) {
		return this.dynamicList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	/**
	 * Either inflates item_dynamic_standard2 and builds its holder, or reuses convertView and its
	 * tagged holder. Every view is then refilled from the item at pos, so no value from a recycled
	 * row survives unless a helper leaves it untouched.
	 */
	@Override
	public View getView(int pos, View convertView, ViewGroup viewGroup) {
		DynamicViewHolder dynamicViewHolder;
		// A null convertView means there is no row to reuse, so the lookups run only here; the
		// setTag call below is what lets the else branch find the holder again.
		if (convertView == null) {
			dynamicViewHolder = new DynamicViewHolder();
			convertView = View.inflate(context,
					R.layout.item_dynamic_standard2, null);
			dynamicViewHolder.daynamic_user_head_img = (CircularImage) convertView
					.findViewById(R.id.daynamic_user_head_img);
			dynamicViewHolder.dynamic_leader_mark_img = (ImageView) convertView
					.findViewById(R.id.dynamic_leader_mark_img);
			dynamicViewHolder.dynamic_user_nickname = (TextView) convertView
					.findViewById(R.id.dynamic_user_nickname);
			dynamicViewHolder.dynamic_publish_time = (TextView) convertView
					.findViewById(R.id.dynamic_publish_time);
			dynamicViewHolder.dynamic_content = (TextViewFixTouchConsume) convertView
					.findViewById(R.id.dynamic_content);
			dynamicViewHolder.dynamic_photo_layout = (NoScrollGridView) convertView
					.findViewById(R.id.dynamic_photo_layout);
			dynamicViewHolder.tv_group_name= (TextView) convertView
					.findViewById(R.id.tv_group_name);
			
			dynamicViewHolder.dynamic_recordweight_and_newcommer=(LinearLayout) convertView.findViewById(R.id.dynamic_recordweight_and_newcommer);
			dynamicViewHolder.iv_user_pointer=(ImageView) convertView.findViewById(R.id.iv_user_pointer);
			dynamicViewHolder.tv_user_weight_title=(TextView) convertView.findViewById(R.id.tv_user_weight_title);
			dynamicViewHolder.tv_user_age=(TextView) convertView.findViewById(R.id.tv_user_age);
			dynamicViewHolder.tv_user_height=(TextView) convertView.findViewById(R.id.tv_user_height);
			dynamicViewHolder.tv_user_weight=(TextView) convertView.findViewById(R.id.tv_user_weight);
			dynamicViewHolder.dynamic_praise = (PraiseCheckLayout) convertView
					.findViewById(R.id.dynamic_praise);
			dynamicViewHolder.dynamic_comment = (CommentCheckLayout) convertView
					.findViewById(R.id.dynamic_comment);
			convertView.setTag(dynamicViewHolder);
		} else {
			dynamicViewHolder = (DynamicViewHolder) convertView.getTag();
		}
		// A null entry gets no binding and no listeners, so the returned row keeps whatever a
		// recycled view showed.
		final DynamicItem item = dynamicList.get(pos);
		if (item != null) {
			// A copy that the anonymous click listener below can capture.
			final int p=pos;
			ImageLoader.getInstance().displayImage(item.getUserFace(),
					dynamicViewHolder.daynamic_user_head_img,
					soltelorApplication.userDefaultOptions);
			dynamicViewHolder.daynamic_user_head_img
					.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// 群动态：隐藏输入框
							Intent intent = new Intent(
									"com.soltelor.app.aishou_ACTION_GROUP_TRENDS_HIDE_COMMENT_INPUT");
							// The broadcast goes out even when uid is 0, which only skips opening
							// the profile page.
							context.sendBroadcast(intent);

							if (item.getUid() != 0) {
								UserHomePage1Activity.lauchSelf(
										context,
										item.getUid(),
										""
												+ dynamicList.get(p)
														.getUserNickname(),
										false);
							}
						}
					});
			dynamicViewHolder.dynamic_user_nickname.setText(""
					+ item.getUserNickname());
			
			dynamicViewHolder.dynamic_publish_time.setText(""
					+ DateFormatUtil.getTime4TrendsList(item.getCtime()));
			// This count is overwritten below, where a count of 0 turns into the word label
			// instead.
			dynamicViewHolder.dynamic_comment.setText(""+item.getRcount());
			//内容中@处理
			HandleTrendsContent(context, dynamicViewHolder.dynamic_content,""+item.getContent(),item.getTagMap().getId(),item.getTagMap().getName());
			LinkUtils.SetLinkClickIntercept(dynamicViewHolder.dynamic_content);
			dynamicViewHolder.dynamic_content.setMovementMethod(com.soltelor.app.ui.view.TextViewFixTouchConsume.LocalLinkMovementMethod.getInstance()); 
			

			// 处理队长徽章
			HandleLeaderMark(context,
					dynamicViewHolder.dynamic_leader_mark_img, item.getUtype());
			// 处理照片
			HandlePhoto(context, dynamicViewHolder.dynamic_photo_layout,
					item.getBigimg());
			HandleNewCommerAndRecordWeight(context,item,  dynamicViewHolder.dynamic_recordweight_and_newcommer,  dynamicViewHolder.iv_user_pointer, dynamicViewHolder.tv_user_weight_title, dynamicViewHolder.tv_user_age, dynamicViewHolder.tv_user_height, dynamicViewHolder.tv_user_weight);
			// 点赞处理
			HandlePraise(context, dynamicViewHolder.dynamic_praise, item);
			// For example, rcount 0 gives "评论" and rcount 3 gives "3".
			String comment=""+(item.getRcount()>0?""+item.getRcount():"评论");
			dynamicViewHolder.dynamic_comment.setText(""+comment);
			 final DynamicViewHolder holder = dynamicViewHolder;
			 // Logged-out users are sent to login. Otherwise the comment screen opens and a
			 // listener is registered on SendTrendActivity, whose success call bumps this item's
			 // count and rebinds the list.
			 holder.dynamic_comment.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						if (!soltelorApplication.getInstance().isLogin()) {
							ActivityLoginSelect.Launch(context);
						} else {		
							SendTrendActivity.launchToTrendComment(context,
									item.getId());
							SendTrendActivity
									.setCommentListener(new OnCommentListener() {
										@Override
										public void onCommentSucess(String result) {
											Toast.makeText(context, "评论成功", Toast.LENGTH_SHORT).show();
											// The item keeps the new count, so every bind shows it
											// on the row that holds this item.
											item.setRcount(item.getRcount()+1);
											DynamicTagDetailAdapter.this.notifyDataSetChanged();
											LogUtils.d("---->评论成功："+result);
										}	
									});
						}
					}
				});
			//小组处理
			if(type==0||item.getGroupId()==0){
				// INVISIBLE rather than GONE keeps the label's space in the row; type 1 with a
				// non-zero group shows the group's name instead.
				dynamicViewHolder.tv_group_name.setVisibility(View.INVISIBLE);
			}else if(type==1){
				dynamicViewHolder.tv_group_name.setVisibility(View.VISIBLE);
				dynamicViewHolder.tv_group_name.setText(item.getGroupName());
			}
			// Set on every row, including ones where the name is hidden, and opens the group page
			// for the item's group id.
			dynamicViewHolder.tv_group_name.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					GroupInfoDetailsActivity.lauchSelf(context, item.getGroupId());
				}
			});
			// A tap anywhere else on the row opens the detail screen, which receives the adapter's
			// own item.
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					DynamicItem	dynamicItem=new DynamicItem();
					dynamicItem.setId(item.getId());
				 dynamicItem.setUserFace(item.getUserFace());
				 dynamicItem. setUtype(item.getUtype());
				 dynamicItem. setUserNickname(item.getUserNickname());
				 dynamicItem. setCtime(item.getCtime());
                 dynamicItem. setContent(item.getContent());
                 dynamicItem. setBigimg(item.getBigimg());
                 dynamicItem. setIsPraise(item.getIsPraise());
                 dynamicItem. setPcount(item.getPcount());
                 dynamicItem.setRcount(item.getRcount());
                 dynamicItem.setWeiboType(item.getWeiboType());
                 dynamicItem.setHeight(item.getHeight());
                 dynamicItem. setAge(item.getAge());
                 dynamicItem.setLoseWeight(item.getLoseWeight());
                 dynamicItem.setTagMap(item.getTagMap());
				TrendsDetail3Activity.LaunchDetails(context, item);
				}
			});
		}

		return convertView;
	}

	/**
	 * Fills a comment button like getView does, but its tap calls
	 * mTrendCommentListener.showCommentInput with the adapter, row position and tapped view
	 * instead of opening a new screen.
	 */
	private void HamdleComment(Context context,
			final CommentCheckLayout dynamic_comment, BaseAdapter baseAdapter,
			int postion, final DynamicItem item) {
		if (context == null || dynamic_comment == null || item == null) {
			return;
		}
		String comment=""+(item.getRcount()>0?""+item.getRcount():"评论");
		dynamic_comment.setText(""+comment);
		final BaseAdapter adapter = baseAdapter;
		final int position = postion;
		dynamic_comment.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if (mTrendCommentListener != null) {
					mTrendCommentListener.showCommentInput(true, adapter,
							position, v);
				}
			}

		});
	}
	
	/**
	 * Lets WeiboClickable take both its tap action and its text style from one object.
	 */
	public static interface OnTextViewClickListener {  
        void clickTextview();  
        void setStyle(TextPaint ds);  
    }
	  /**
	   * A ClickableSpan whose onClick and updateDrawState are both passed to the listener, so the
	   * listener must not be null when the span is drawn or tapped.
	   */
	  public class WeiboClickable extends ClickableSpan {  
	        private OnTextViewClickListener mListener;  
	        /** 
	         * @param listener The OnTextViewClickListener
	         */  
	        public WeiboClickable(OnTextViewClickListener listener) {  
	            this.mListener = listener;  
	        }  
	        @Override  
	        public void onClick(View v) {  
	            mListener.clickTextview();   
	        }  
	        @Override  
	        public void updateDrawState(TextPaint ds) {  
	            mListener.setStyle(ds);  
	        }  
	    }  
	/**
	 * 解析微博内容 增加topic和# # link
	 * 
	 */
	public void HandleTrendsContent1(final Context context,TextViewFixTouchConsume tv, String str) {  
        // Topics written as #word#, where the word is letters, digits or underscores between two
        // '#', become blue links with no underline, and a tap opens DynamicTagDetailActivity. The
        // text is set on tv only when at least one topic matches.
        final Pattern sPatternTopic = Pattern.compile("#\\w+#"); 
        final Pattern atPattern=Pattern.compile("<at\\s+uid=\"(\\d+)\"\\s?>([^<>]*?)</at>");
        SpannableString sp = new SpannableString(str);  
        //配置#topic#点击，配置sp,配置textview
        setKeyWordClick(tv, sp, sPatternTopic,new WeiboClickable(new OnTextViewClickListener() {  
            @Override  
            public void clickTextview() { 
                DynamicTagDetailActivity.lunch(context);
            }  
            @Override  
            public void setStyle(TextPaint ds) {  
                ds.setColor(Color.BLUE);  
                ds.setUnderlineText(false); 
            }  
        }));  
        
       
    }  
    /**
     * Sets tv's text and LinkMovementMethod again for every span added. The movement method is
     * what makes a ClickableSpan respond to taps.
     */
    private void setClickTextView(TextViewFixTouchConsume tv, SpannableString sp, int startIndex, int endIndex, ClickableSpan cs) {  
        sp.setSpan(cs, startIndex, endIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);  
        tv.setText(sp);  
        tv.setMovementMethod(LinkMovementMethod.getInstance());  
    }  
    /**
     * Runs the pattern over the plain text and gives each match its own copy of cs. The span
     * object is copied because calling setSpan again with the same object moves it rather than
     * adding a second one.
     */
    private void setKeyWordClick(TextViewFixTouchConsume tv,SpannableString sp,  Pattern sPatternTopic, ClickableSpan cs) {  
        Matcher matcher = sPatternTopic.matcher(sp.toString());  
        while (matcher.find()) {  
            String key = matcher.group();  
            if ("".equals(key)) {  
                continue;  
            }  
            int startIndex = matcher.start();  
            int endIndex = matcher.end();  

            setClickTextView(tv,sp,startIndex,endIndex,copySpan(cs));  
        }  
    } 
	
	
	/**
	 * Wraps cs in a new span that forwards clicks and drawing to it, so several text ranges can
	 * share one behaviour.
	 */
	private static ClickableSpan copySpan(final ClickableSpan cs) {
		return new ClickableSpan() {
			@Override
			public void onClick(View widget) {
				cs.onClick(widget);
			}
			@Override
			public void updateDrawState(TextPaint ds) {
				cs.updateDrawState(ds);
			}
		};
	}
	
	/**
	 * 解析微博内容 支持@xx
	 * 
	 */
	public static void HandleTrendsContent(final Context context,TextViewFixTouchConsume tv, String str,final int tagId,final String tagName) {  
         // Builds tv's text from str in three steps. First, each <at uid="N">name</at> tag is
         // reduced to its name and turned into a pink link to that user's page. Second, when tagId
         // is non-zero and tagName is not null, a pink link with the tag name is placed in front
         // of the content with no separator. Third, the result is run through the smiley
         // conversion.
         Pattern sPatternTopic = Pattern.compile("#\\w+#"); 
         SpannableString textClickSpan=null;
         //内容中标签处理
         if(tagId!=0&&tagName!=null){
        	  // getView replaces this movement method with LocalLinkMovementMethod after this
        	  // method returns.
        	  tv.setMovementMethod(LinkMovementMethod.getInstance());  
        	 ClickableSpan  textClickSpan1= new ClickableSpan() {

        		    @Override
        		    public void updateDrawState(TextPaint ds) {
        				ds.setColor(  Color.argb(255, 255, 86, 124));
        		        ds.setUnderlineText( false );
        		    }

					@Override
					public void onClick(View widget) {
						 LogUtils.d("--->textClickSpan ");
						  DynamicTagDetailActivity. lunch(context,tagId,tagName);
					}
        		};
        		 // The span covers the whole tag name; for the name "run" it spans 0 to 3.
        		 textClickSpan=new SpannableString(tagName);
        		 textClickSpan. setSpan(textClickSpan1, 0, tagName.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
         }
         
         //处理@xx
      	 String regex = "<at\\s+uid=\"(\\d+)\"\\s?>([^<>]*?)</at>"; 
         String haslinkstr = str; 
     	 Pattern pattern = Pattern.compile(regex); 

      	 // Group 1 is the uid, and it can only be digits; group 2 is the displayed name, which can
      	 // hold no angle brackets and may be empty.
      	 Matcher m = pattern.matcher(haslinkstr); 		        	 	
     	 LinkedList<String> uidS = new LinkedList<String>();
     	 LinkedList<String> nicknameS = new LinkedList<String>(); 		        	
     	 LinkedList<Integer> posS = new LinkedList<Integer>();
     	 int removed = 0;
         // Each list gets one entry per match, in text order; posS holds where the name starts in
         // the rewritten string, not in str.
         while (m.find()) { 
             // replace changes every copy of the same tag at once. Matching still runs on the
             // original str, so the start positions stay valid.
             haslinkstr = haslinkstr.replace(m.group(0), m.group(2)); 
             uidS.add(m.group(1)); 
             nicknameS.add(m.group(2)); 
             // For "a<at uid=\"5\">Bo</at> c", the tag is 19 characters long and starts at 1, so
             // Bo's position is 1 and removed becomes 17. A later tag found at 25 is then placed
             // at 8.
             posS.add(m.start() - removed);
             removed += m.group(0).length() - m.group(2).length();
         }  
        	
        // Cleared and rebuilt by appending, so the text is only complete after the final append.
        tv.setMovementMethod(LinkMovementMethod.getInstance());  
        String rs = haslinkstr;  
        tv.setText("");  
        int ps = 0;  
        for (int i = 0; i < nicknameS.size(); i++) {  
        	   // The tag link goes in only before the first mention's text, which keeps it at the
        	   // very start of the content.
        	   if(i==0&&textClickSpan!=null){
            	   tv. append(textClickSpan, 0, tagName.length());
			   }	  
            int len = nicknameS.get(i).length();  
            final String uid = uidS.get(i);  
            final String nickname = nicknameS.get(i);  
            ClickableSpan clist2 = new ClickableSpan() {  
               
                @Override  
                public void onClick(View widget) {   
                	  // Only acts once MainActivity.checkUserHasNickname returns true. Before
                	  // opening the profile, it sends two broadcasts.
                	  if(MainActivity.checkUserHasNickname(context)){
                		   LogUtils.d("--->clickSpan ");
                		   // 群动态：隐藏输入框
                		   Intent intent = new Intent(
                		     "com.soltelor.app.aishou_ACTION_GROUP_TRENDS_HIDE_COMMENT_INPUT");
                		   context.sendBroadcast(intent);
                		   intent = new Intent(
                		     "com.soltelor.app.aishou_ACTION_GROUP_TRENDS_CANCEL_DELETE_COMMENT");
                		   context.sendBroadcast(intent);
                		   // uid can be parsed as a number because the pattern only lets digits
                		   // into group 1.
                		   UserHomePage1Activity.lauchSelf(context, Integer.parseInt(uid),
                		     nickname, false);
                	  }
                }  
  
                @Override  
                public void updateDrawState(TextPaint ds) {  //高亮点击的对象
                	  ds.setColor(  Color.argb(255, 255, 86, 124));
                      ds.setUnderlineText( false );
                }  
            };  
            SpannableString atName = new SpannableString(nicknameS  
                    .get(i));  
            atName.setSpan(clist2, 0, len, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);  
            // Each name is placed where its own tag stood, so an earlier plain copy of the name
            // stays plain. With "hi Tom!" pe is 3, "hi " is appended, then the "Tom" span, and
            // ps becomes 6.
            int pe = posS.get(i);  
            tv.append(rs.subSequence(ps, pe));  
        	tv.append(atName);  
            ps = pe + len;  
        }  
        // With no mentions the loop never runs, so the tag link is added here instead, still ahead
        // of all content.
        if(nicknameS.size()==0&&textClickSpan!=null){
     	   tv. append(textClickSpan);
		   }	  
        // Whatever follows the last mention, or the whole text when there is none.
        tv.append(rs.subSequence(ps, rs.length()));  
          
        // The assembled text, with its spans, goes through StringUtil's smiley conversion, and the
        // result becomes tv's final text.
        tv.setText( StringUtil.getCharSequenceWithSmileyFromText(tv.getText(), context, tv.getTextSize()));
    }  
	/**
	 * Does the same mention processing as the five-argument overload, with no tag link in front.
	 */
	public static void HandleTrendsContent(final Context context,TextViewFixTouchConsume tv, String str) {  
        String regex = "<at\\s+uid=\"(\\d+)\"\\s?>([^<>]*?)</at>"; 
        String haslinkstr = str; 
    	Pattern pattern = Pattern.compile(regex); 

     	Matcher m = pattern.matcher(haslinkstr); 		        	 	
    	LinkedList<String> uidS = new LinkedList<String>();
    	LinkedList<String> nicknameS = new LinkedList<String>(); 		        	
    	LinkedList<Integer> posS = new LinkedList<Integer>();
    	int removed = 0;
        // Builds the same uid, name and position lists as the other overload, with the same
        // handling of removed.
        while (m.find()) { 
            haslinkstr = haslinkstr.replace(m.group(0), m.group(2)); 
            uidS.add(m.group(1)); 
            nicknameS.add(m.group(2)); 
            posS.add(m.start() - removed);
            removed += m.group(0).length() - m.group(2).length();
        }  
       
       tv.setMovementMethod(LinkMovementMethod.getInstance());  
       String rs = haslinkstr;  
       tv.setText("");  
       int ps = 0;  
       for (int i = 0; i < nicknameS.size(); i++) {  
           int len = nicknameS.get(i).length();  
           final String uid = uidS.get(i);  
           final String nickname = nicknameS.get(i);  
           ClickableSpan clist2 = new ClickableSpan() {  
              
               @Override  
               public void onClick(View widget) {   
               	  if(MainActivity.checkUserHasNickname(context)){
               		   LogUtils.d("--->clickSpan ");
               		   // 群动态：隐藏输入框
               		   Intent intent = new Intent(
               		     "com.soltelor.app.aishou_ACTION_GROUP_TRENDS_HIDE_COMMENT_INPUT");
               		   context.sendBroadcast(intent);
               		   intent = new Intent(
               		     "com.soltelor.app.aishou_ACTION_GROUP_TRENDS_CANCEL_DELETE_COMMENT");
               		   context.sendBroadcast(intent);
               		   UserHomePage1Activity.lauchSelf(context, Integer.parseInt(uid),
               		     nickname, false);
               	  }
               }  
 
               @Override  
               public void updateDrawState(TextPaint ds) {  //高亮点击的对象
               	  ds.setColor(  Color.argb(255, 255, 86, 124));
                  ds.setUnderlineText( false );
               }  
           };  
           SpannableString atName = new SpannableString(nicknameS  
                   .get(i));  
           atName.setSpan(clist2, 0, len, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);  
           // ps marks the end of the last appended name, so each step appends the plain gap and
           // then the linked name.
           int pe = posS.get(i);  
           tv.append(rs.subSequence(ps, pe));  
       	tv.append(atName);  
           ps = pe + len;  
       }  
       // When there are no mentions, ps is still 0, so the whole rewritten string is appended as
       // plain text.
       tv.append(rs.subSequence(ps, rs.length()));  
       tv.setText( StringUtil.getCharSequenceWithSmileyFromText(tv.getText(), context, tv.getTextSize()));          
    }
	/**
	 * uType 0 clears the badge to a transparent drawable, 1 shows teamer_markup and 2 shows
	 * preteamer_markup; any other value leaves the image as it was.
	 */
	public static void HandleLeaderMark(Context context,
			ImageView dynamic_leader_mark_img, int uType) {
		if (dynamic_leader_mark_img == null || context == null) {
			return;
		}
		switch (uType) {
		case 0:
			dynamic_leader_mark_img.setImageDrawable(new ColorDrawable(
					Color.TRANSPARENT));
			break;
		case 1:
			dynamic_leader_mark_img
					.setImageResource(R.drawable.teamer_markup);
			break;
		case 2:
			dynamic_leader_mark_img
					.setImageResource(R.drawable.preteamer_markup);
			break;
		default:
			break;
		}
	}

	/**
	 * Hides the grid when imgUrls is null or empty. Otherwise the grid is shown, filled through
	 * MyGridAdapter, and a tapped photo opens ImagePagerActivity at that photo with all the URLs.
	 */
	public static void HandlePhoto(final Context context,
			NoScrollGridView dynamic_photo_layout, final List<String> imgUrls) {
		if (dynamic_photo_layout == null || context == null) {
			return;
		}
		if (imgUrls == null) {
			dynamic_photo_layout.setVisibility(View.GONE);
			return;
		} else if (imgUrls.size() == 0) {
			dynamic_photo_layout.setVisibility(View.GONE);
			return;
		}
		// picArr is captured by the click listener, so the pager receives the photo URLs as they
		// were when this row was bound.
		final String[] picArr = imgUrls.toArray(new String[imgUrls.size()]);
		if (picArr == null) {
			dynamic_photo_layout.setVisibility(View.GONE);
			return;
		} else if (picArr.length == 0) {
			dynamic_photo_layout.setVisibility(View.GONE);
			return;
		} else {
			dynamic_photo_layout.setVisibility(View.VISIBLE);
		}
		// One column per photo, so three URLs give a single row of three cells.
		dynamic_photo_layout.setNumColumns(imgUrls.size()); /* 设置列数 */
		dynamic_photo_layout.setAdapter(new MyGridAdapter(picArr, context));
		dynamic_photo_layout.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				ImagePagerActivity.launch(context, picArr, position);
			}
		});
	}

	/**
	 * Only weiboType 15 and 17 show the panel, with the record-weight and newcomer icons
	 * respectively. Both fill in current weight, age, height and amount lost the same way, and
	 * every other type hides the panel.
	 */
	public static void HandleNewCommerAndRecordWeight(Context context,DynamicItem item,LinearLayout dynamic_recordweight_and_newcommer,ImageView pointer,TextView tv_user_weight_title,TextView tv_user_age,TextView tv_user_height,TextView tv_user_weight){
		if(context == null|| item==null|| dynamic_recordweight_and_newcommer==null|| tv_user_weight_title==null|| tv_user_age==null|| tv_user_height==null|| tv_user_weight==null ){
			return;
		}
			switch (item.getWeiboType()){
			    case 15:
			    	dynamic_recordweight_and_newcommer.setVisibility(View.VISIBLE);
			    	pointer.setImageResource(R.drawable.ic_record_weight);
			    	tv_user_weight_title.setText("当前体重"+item.getWeight());
			    	tv_user_age.setText(""+item.getAge());
			    	tv_user_height.setText(""+item.getHeight());
			    	LogUtils.d("---->15 item.getLoseWeight()"+item.getLoseWeight());
			    	// An empty lose-weight value is shown as it is, blank; any other value gets
			    	// the "已减" prefix, so "2" shows "已减2".
			    	if(item.getLoseWeight().equals("")){
				    	tv_user_weight.setText(item.getLoseWeight());
			    	}else{
			    	tv_user_weight.setText("已减"+item.getLoseWeight());
			    	}
			    	break;
			    case 17:
			    	dynamic_recordweight_and_newcommer.setVisibility(View.VISIBLE);
			    	pointer.setImageResource(R.drawable.ic_newcomer);
			    	tv_user_weight_title.setText("当前体重"+item.getWeight());
			    	tv_user_age.setText(""+item.getAge());
			    	tv_user_height.setText(""+item.getHeight());
					LogUtils.d("--->17 item.getLoseWeight()"+item.getLoseWeight());
			    	if(item.getLoseWeight().equals("")){
				    	tv_user_weight.setText(item.getLoseWeight());
			    	}else{
			    	tv_user_weight.setText("已减"+item.getLoseWeight());
			    	}
			    	break;
			  // GONE removes the panel's space so a recycled row does not keep a stale panel.
			  default:
				  dynamic_recordweight_and_newcommer.setVisibility(View.GONE);
				  break;
			}
	}
	/**
	 * Sets the praise control from the item and installs a tap that toggles it, updates the item's
	 * flag and count, and then tells DynamicService. The screen changes before the service call,
	 * and no callback is passed to it.
	 */
	public static void HandlePraise(final Context context,
			final PraiseCheckLayout dynamic_praise, final DynamicItem item) {
		if (context == null || dynamic_praise == null || item == null) {
			return;
		}
		// isPraise 0 unchecks and 1 checks; any other value leaves the recycled control's state.
		switch (item.isPraise) {
		case 0:
			dynamic_praise.setChecked(false);
			break;
		case 1:
			dynamic_praise.setChecked(true);
			break;
		default:
			break;
		}
		// A count of 0 or less shows the word "赞" in place of a number.
		if(item.getPcount()>0){
		dynamic_praise.setText(""+item.getPcount());
		}else{
			dynamic_praise.setText("赞");
		}
		dynamic_praise.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Both the network check and the login check run before anything changes, so a
				// failed check leaves the item and control as they were.
				if (!NetUtils.isNetworkAvailable(context)) {
					Toast.makeText(context, "网络不可用", Toast.LENGTH_SHORT).show();

					return;
				}
				if (!soltelorApplication.getInstance().isLogin()) {
					ActivityLoginSelect.Launch(context);
				} else {
					// The toggled state decides the branch: checking from a count of 1 shows 2,
					// and unchecking from 1 brings the count to 0, which shows "赞".
					dynamic_praise.setChecked(!dynamic_praise.isChecked());
					if (dynamic_praise.isChecked()) {
						item.setIsPraise(1);
						item.setPcount(item.getPcount() + 1);
						dynamic_praise.setText(""+item.getPcount());
					} else {
						item.setIsPraise(0);
						item.setPcount(item.getPcount() - 1);
						String pcount=item.getPcount()>0?""+item.getPcount():"赞";
						dynamic_praise.setText(""+pcount);
						item.setIsPraise(0);
					}
					// Passes only the item id, so the service sees no liked or unliked flag from
					// this call.
					DynamicService.getInstance().praiseDynamic(context,
							item.getId(), null);
				}
			}
		});
	}
}
