/*
 * Shows the comments of one news item in a pull-to-refresh list and lets the user add one. A
 * header pull (also requested at startup) reloads the first page; a footer pull asks for the page
 * after the last shown comment while the server's next value is nonzero. New comment text arrives
 * as a local broadcast: the receiver publishes it and, once the server accepts it, puts it at the
 * top of datas, which the inner adapter renders. Network callbacks change datas only inside
 * runnables posted through refreshUi.
 */
package com.soltelor.app.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.soltelor.app.R;
import com.soltelor.app.model.data.mine.PersonalDataManager;
import com.soltelor.app.model.data.news.NewsCommentModel;
import com.soltelor.app.model.data.news.NewsCommentModel.NewsCommentItem;
import com.soltelor.app.model.data.news.NewsModel;
import com.soltelor.app.model.db.NewsDBManager;
import com.soltelor.app.model.protocol.ProtocolNewsCommentList;
import com.soltelor.app.model.protocol.ProtocolNewsCommentList.NewsCommentPublishListener;
import com.soltelor.app.model.protocol.ProtocolNewsCommentList.newsCommentListGetListener;
import com.soltelor.app.config.Staticstics;
import com.soltelor.app.ui.base.BaseActivity;
import com.soltelor.app.ui.dialog.NewsCommentDialog;
import com.soltelor.app.ui.view.PullToRefreshView;
import com.soltelor.app.ui.view.PullToRefreshView.OnFooterRefreshListener;
import com.soltelor.app.ui.view.PullToRefreshView.OnHeaderRefreshListener;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

/**
 * 资讯评论列表
 */
public class ActivityNewsCommentList extends BaseActivity {
	
	private ListView lvNewsComment = null;
	private PullToRefreshView ptrLvNewsComment = null;
	/**
	 * News item passed in under the "data" extra; its id selects the comments, and its rcount is
	 * bumped after each published comment.
	 */
	private NewsModel.NewsItemModel newsModel = null;
	/**
	 * Backing list for the adapter; it is changed only inside runnables posted through refreshUi,
	 * each followed by notifyDataSetChanged.
	 */
	private ArrayList<NewsCommentItem> datas = new ArrayList<NewsCommentItem>();
	private NewsCommetsAdapter newsCommentsAdapter = null;
	private RelativeLayout btnPublish = null;
	private NewsCommentDialog ddlCommet = null;
	private ImageView ivRefresh = null;
	/**
	 * Paging value from the last loaded page: 0 means no further page, so footer pulls only show a
	 * toast. It starts at 0, so a footer pull before any page has loaded also stops there.
	 */
	private int next = 0;
	
	/**
	 * The item stored under "data" must be a NewsModel.NewsItemModel, because onCreate casts it
	 * back to that type.
	 */
	public static void lauchSelf(Context ctx, Serializable data){
		Intent intent = new Intent(ctx, ActivityNewsCommentList.class);
		intent.putExtra("data", data);
		ctx.startActivity(intent);
	}
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The title feature is requested before setContentView, as Android requires.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news_comment_list);
        ptrLvNewsComment = (PullToRefreshView) findViewById(R.id.ptr_lv_news_comment_list);
        ptrLvNewsComment.setOnFooterRefreshListener(new OnFooterRefreshListener(){
			@Override
			public void onFooterRefresh(PullToRefreshView view) {
				if(0 == next){
					Toast.makeText(getApplicationContext(), "没有更多评论了!", Toast.LENGTH_SHORT).show();
					ptrLvNewsComment.onFooterRefreshComplete();
					return;
				}
				getComment(false);
			}
        });
        ptrLvNewsComment.setOnHeaderRefreshListener(new OnHeaderRefreshListener(){
			@Override
			public void onHeaderRefresh(PullToRefreshView view) {
				getComment(true);
			}
        });
        
        lvNewsComment = (ListView) findViewById(R.id.lv_news_comment_list);
        btnPublish = (RelativeLayout) findViewById(R.id.rrl_comment_news);
        btnPublish.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				ddlCommet.show();
			}
        });
        ivRefresh = (ImageView) findViewById(R.id.activity_main_trends_fresh_icon);
        ivRefresh.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				ptrLvNewsComment.headerRefreshing();
			}
        });
        newsCommentsAdapter = new NewsCommetsAdapter();
        lvNewsComment.setAdapter(newsCommentsAdapter);
        newsModel = (NewsModel.NewsItemModel) this.getIntent().getSerializableExtra("data");
        ptrLvNewsComment.headerRefreshing();
        
        IntentFilter myIntentFilter = new IntentFilter();  
        myIntentFilter.addAction("com.soltelor.app.aishou_ACTION_SEND_NEWS_COMMENTS");  
        // Unregistering before registering keeps the receiver registered once even though onStart
        // registers it again; any exception from unregistering is ignored.
        try{LocalBroadcastManager.getInstance(this).unregisterReceiver(broadcast);}catch(Exception e){};
        LocalBroadcastManager.getInstance(this).registerReceiver(broadcast, myIntentFilter);
        
        ddlCommet = new NewsCommentDialog(ActivityNewsCommentList.this);
    }
    
    private BroadcastReceiver broadcast = new BroadcastReceiver() {  
        @Override  
        public void onReceive(Context context, Intent intent) {  
            // Ignores a null intent and any action other than the send-comment action.
            if(null == intent || !"com.soltelor.app.aishou_ACTION_SEND_NEWS_COMMENTS".equals(intent.getAction())){
            	return;
            }
            
            String content = intent.getStringExtra("content");
            int bid = newsModel.id;
            // Local copy of the comment, shown only after the server accepts it; its id is not set
            // here.
            final NewsCommentItem nci = new NewsCommentItem();
            nci.bid = newsModel.id;
            nci.content = content;
            
            Staticstics.msgNewsCommentDetails(context);
            // The author name is the signed-in user's nickname, or the fixed text meaning "me"
            // when no personal data is loaded.
            if(PersonalDataManager.getInstance(context).getPersonalData() != null){
            	nci.nickname = PersonalDataManager.getInstance(context).getPersonalData().mNickname;
            }else{
            	nci.nickname = "我";
            }
            
            // The time is formatted from the current clock as yyyy-MM-dd HH:mm:ss; if formatting
            // throws, the text meaning "just now" is used.
            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
            java.util.Date date1= new java.util.Date(System.currentTimeMillis());
            try{nci.ctime = df.format(date1);}catch(Exception e){nci.ctime = "刚刚";}
            ProtocolNewsCommentList.publishNewsComment(ActivityNewsCommentList.this.getApplicationContext(), 
            		bid, content, 
            		new NewsCommentPublishListener(){
            			@Override
						public void onFinish() {
            				refreshUi.post(new Runnable(){
								@Override
								public void run() {
									// Index 0 puts the new comment at the top; the reply count is
									// bumped and the news item written back to the local news
									// database.
									datas.add(0, nci);
		            				if(newsModel != null){
		            					newsModel.rcount++;
		            					NewsDBManager.getInstance().insertNews(newsModel);
		            				}
		            				newsCommentsAdapter.notifyDataSetChanged();
								}
            				});
						}
    					
    					@Override
    					public void onError(int errorCode, String errorMsg) {
    						 // On failure the comment is not added and the reply count is
    						 // unchanged.
    						 handleError(errorCode, errorMsg);
    					}
            		});
        }  
    };  
    
    @Override  
    protected void onDestroy() {  
        super.onDestroy();  
    }
    
    @Override
    protected void onStart() {
        super.onStart();
        IntentFilter myIntentFilter = new IntentFilter();
        myIntentFilter.addAction("com.soltelor.app.aishou_ACTION_SEND_NEWS_COMMENTS");
        try{LocalBroadcastManager.getInstance(this).unregisterReceiver(broadcast);}catch(Exception e){};
        // Registers again each time the screen returns to the foreground, because onStop removes
        // the receiver.
        LocalBroadcastManager.getInstance(this).registerReceiver(broadcast, myIntentFilter);
    }
    
    @Override 
    protected void onStop() {
        // Comments broadcast while the screen is stopped are not received.
        try{LocalBroadcastManager.getInstance(this).unregisterReceiver(broadcast);}catch(Exception e){};
        super.onStop();
    }
	
	/**
	 * Loads one page of up to 20 comments. A refresh asks from maxId 0 and replaces the list; a
	 * footer load passes the id of the last shown comment, e.g. if the last item has id 57 the
	 * request carries 57 and the reply is appended.
	 */
	private void getComment(final boolean isRefresh){
		int maxId = 0;
		if(!isRefresh && newsCommentsAdapter.getCount() > 0){
			maxId = ((NewsCommentItem)(newsCommentsAdapter.getItem(newsCommentsAdapter.getCount() - 1))).id;
		}
		ProtocolNewsCommentList.newsCommentListGet(getApplicationContext(), newsModel.id, maxId, 20, new newsCommentListGetListener(){
			@Override
			public void onFinish(final NewsCommentModel body) {
				refreshUi.post(new Runnable(){
					@Override
					public void run() {
						// The list is cleared only when the reply arrives, so old comments stay
						// visible during the request; only the pull indicator matching the request
						// kind is stopped.
						if(isRefresh){
							datas.clear();
							newsCommentsAdapter.notifyDataSetChanged();
							ptrLvNewsComment.onHeaderRefreshComplete();
						}else{
							ptrLvNewsComment.onFooterRefreshComplete();
						}
						
						// A null body leaves next unchanged, and so does an empty first page; an
						// empty later page still updates next.
						if(null == body || (0 == body.items.size() && isRefresh)){
							return;
						}
						
						datas.addAll(body.items);
						next = body.next;
						newsCommentsAdapter.notifyDataSetChanged();
					}
				});
			}
			
			@Override
			public void onError(int errorCode, String errorMsg) {
				// Both indicators are stopped whatever the request kind, and an exception from
				// either call is swallowed.
				refreshUi.post(new Runnable(){
					@Override
					public void run() {
						try{
							ptrLvNewsComment.onHeaderRefreshComplete();
						}catch(Exception e){}
						try{
							ptrLvNewsComment.onFooterRefreshComplete();
						}catch(Exception e){}
					}
				});
				handleError(errorCode, errorMsg);
			}
		});
	}

	/**
	 * Adapter over datas; item ids are list positions, so they shift when a comment is inserted at
	 * the top.
	 */
	class NewsCommetsAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return datas.size();
		}

		@Override
		public Object getItem(int position) {
			return datas.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// Rows are reused through a ViewHolder kept in the view tag; a reused row is blanked
			// before it is filled with the comment at position.
			ViewHolder holder = null;  
			if (convertView == null) {  
				LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(R.layout.news_comment_listitem, null);
				holder = new ViewHolder();
				holder.tvName = (TextView)convertView.findViewById(R.id.tv_news_comment_name);
				holder.tvContent = (TextView)convertView.findViewById(R.id.tv_news_comment_content);
				holder.tvTime = (TextView)convertView.findViewById(R.id.tv_news_comment_time);
				convertView.setTag(holder);  
			} else {  
				holder = (ViewHolder)convertView.getTag();
				holder.tvName.setText("");
				holder.tvContent.setText("");
				holder.tvTime.setText("");
			}  

			final NewsCommentItem ncm = datas.get(position);
			holder.tvName.setText(ncm.nickname);
			holder.tvContent.setText(ncm.content);
			holder.tvTime.setText(ncm.ctime);
			
			return convertView;  
		}
		
		class ViewHolder {  
			public TextView tvName;
			public TextView tvContent;
			public TextView tvTime;  
	    }
		
	}

}
