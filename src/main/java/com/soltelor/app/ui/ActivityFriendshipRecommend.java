/*
 * Shows a paged list of recommended apps and opens an item's mSrcPath with ACTION_VIEW when
 * tapped. onCreate turns off pull-down, makes a footer pull load the next page, and starts the
 * first load. GetFriendShipAppList asks ProtocolSoftwareListGet for 20 items, using the id of the
 * last loaded item as the cursor. Each listener callback posts its work to refreshUi, which
 * updates the list and mHasNext and ends both refresh indicators.
 */
package com.soltelor.app.ui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;

import com.soltelor.app.R;
import com.soltelor.app.model.data.mine.DataFriendShipApp;
import com.soltelor.app.model.protocol.ProtocolSoftwareListGet;
import com.soltelor.app.config.Staticstics;
import com.soltelor.app.ui.base.BaseActivity;
import com.soltelor.app.ui.view.PullToRefreshView;

import java.io.Serializable;
import java.util.LinkedList;
import java.util.List;

public class ActivityFriendshipRecommend extends BaseActivity implements AdapterView.OnItemClickListener
{
	private final String Tag = ActivityFriendshipRecommend.class.getSimpleName();
	private Context 	 mContext 			= null;
	/**
	 * The adapter holds this same list instance, so it is changed in place and then announced with
	 * notifyDataSetChanged rather than replaced.
	 */
	private List<DataFriendShipApp.AppItem>  mListData               = null;
	private PullToRefreshView mPullToRefreshView   = null;
	private ListView          mListView            = null;
	private FriendRecommendItemAdapter mAdapter    = null;
	/**
	 * Set from the server's mNext after each successful load. It stays false until the first
	 * result arrives, so a footer pull before then only shows the no-more toast.
	 */
	private boolean           mHasNext             = false;
			
	public static void LauchSelf(Context context)
	{
		Intent intent = new Intent();
		intent.setClass(context, ActivityFriendshipRecommend.class);
		context.startActivity(intent);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
	    super.onCreate(savedInstanceState);
		
	    requestWindowFeature(Window.FEATURE_NO_TITLE);
		mContext = this;
		
		setContentView(R.layout.activity_friendship_app_recommend);
		
		mPullToRefreshView = (PullToRefreshView)findViewById(R.id.activity_friendship_app_pull_refresh_list);
		mPullToRefreshView.DisenablePullDown();
		mPullToRefreshView.setOnFooterRefreshListener(new PullToRefreshView.OnFooterRefreshListener() {
            public void onFooterRefresh(PullToRefreshView view) 
            {
            	// A footer pull with no next page ends with just a toast and completes the footer
            	// refresh here, since no load callback will.
            	if(mHasNext == false)
            	{
            		showToast("没有更多了");
            		mPullToRefreshView.onFooterRefreshComplete();
            		return;
            	}
            	GetFriendShipAppList(false);
            }
		});
		
	    mListData     = new LinkedList<DataFriendShipApp.AppItem>();
	    mAdapter      = new FriendRecommendItemAdapter(mContext, mListData);
	    
	    mListView         = (ListView)findViewById(R.id.activity_friendship_app_listview_container);
	    mListView.setAdapter(mAdapter);
	    mListView.setOnItemClickListener(this);
	    
	    // The first load is requested here, with the header shown refreshing. The list is empty at this point.
	    mPullToRefreshView.headerRefreshing();
	    GetFriendShipAppList(true);
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
	{
		// Rejects positions outside the list, for which get would throw.
		if(position < 0 || position >= mListData.size())
			return;
		
		try
		{
			// The download statistic is recorded before startActivity. If startActivity throws,
			// for example because no app handles the URI, the catch logs it and the statistic has
			// already been counted.
			Intent it = new Intent(Intent.ACTION_VIEW, Uri.parse(mListData.get(position).mSrcPath));
			Staticstics.appPushDownload(getApplicationContext(), mListData.get(position).mAppName);
			startActivity(it);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
    
	private void GetFriendShipAppList(boolean fresh)
	{
		// An empty list sends 0. Otherwise the last item's id is sent, so after items ending at id
		// 57 the request carries 57.
		int maxid = 0;
		if(mListData.size() > 0)
		{
			maxid = mListData.get(mListData.size()-1).mId;
		}
										
		ProtocolSoftwareListGet.ActionSoftwareList(mContext, maxid, 20, fresh, new ProtocolSoftwareListGet.SoftwareListListener(){

			@Override
			public void onFinish(Serializable body, final boolean fresh) 
			{
			    final DataFriendShipApp  data       = (DataFriendShipApp) body;
			     
			    refreshUi.post(new Runnable()
				{
					public void run()
					{
						
						// Any nonzero mNext means another page may be requested.
						mHasNext = data.mNext != 0;
						// A fresh load replaces the list contents, and any other load appends to
						// them.
						if(fresh)
					    	mListData.clear();
					
						mListData.addAll(data.mAppList);
						mAdapter.notifyDataSetChanged();
						
						// Both indicators are completed whichever refresh was running, each in its
						// own try so that a failure in one still lets the other run.
						try
					    {
						    mPullToRefreshView.onHeaderRefreshComplete();
					    }
					    catch (Exception e)
					    {
					    }
						
						try
					    {
						    mPullToRefreshView.onFooterRefreshComplete();
					    }
					    catch (Exception e)
					    {
					    }
					}
				});
			}

			@Override
			public void onError(int errorCode, String errorMsg)
			{
				// handleError runs in the callback itself, before the post. The list and mHasNext
				// are left unchanged, and only the indicators are reset.
				handleError(errorCode, errorMsg);
				
				 refreshUi.post(new Runnable()
				 {
						public void run()
						{
				             try
						     {
							   mPullToRefreshView.onHeaderRefreshComplete();
						     }
						    catch (Exception e)
						    {
						    }
				             
				             try
						     {
							   mPullToRefreshView.onFooterRefreshComplete();
						     }
						    catch (Exception e)
						    {
						    }
						}
				 });
			}		
	    });
	}
}
