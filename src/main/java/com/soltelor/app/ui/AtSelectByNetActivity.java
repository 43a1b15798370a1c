/*
 * Searches users by nickname through ProtocolSearchAtNameListGet, using a keyword from the launch
 * intent or the search box, and lists the results; tapping one broadcasts its nickname on three
 * actions and closes the screen. Two lists cooperate: orignaldatas holds what was fetched and
 * datas holds what the adapter shows. Typing filters orignaldatas into datas locally, while the
 * editor action, the search icon, pull-to-refresh and the first load query the network again.
 * Paging uses mMaxid, the id of the last item received, and mTrendNext, the server's next flag; a
 * fresh load resets mMaxid to 0.
 */
package com.soltelor.app.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.soltelor.app.R;
import com.soltelor.app.model.data.message.DataAttention_Fans;
import com.soltelor.app.model.protocol.ProtocolSearchAtNameListGet;
import com.soltelor.app.ui.base.BaseActivity;
import com.soltelor.app.ui.base.soltelorApplication;
import com.soltelor.app.utils.BitmapUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import java.io.Serializable;
import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class AtSelectByNetActivity extends BaseActivity {

	private ListView lvAttention = null;
	private AttentionAdapter attentionAdapter = null;
	private LayoutInflater inflater = null;
	private ImageView ivClear = null;
	private EditText etSearch = null;
	/**
	 * Rows shown by AttentionAdapter, either all fetched results or the subset that matches the
	 * typed text.
	 */
	private ArrayList<DataAttention_Fans.FansSimpleInfo> datas = 
			new ArrayList<DataAttention_Fans.FansSimpleInfo>();
	/**
	 * Results from the last successful fetch, kept so the text filter can be undone without a new
	 * request.
	 */
	private ArrayList<DataAttention_Fans.FansSimpleInfo> orignaldatas = 
			new ArrayList<DataAttention_Fans.FansSimpleInfo>();
	
	private String keyWord = null;
	private ImageView ivSearch = null;
	
	
	PullToRefreshListView mPtTrend;
	/**
	 * Sent as the paging cursor: 0 for a fresh search, otherwise the mId of the last result, e.g.
	 * a page ending with id 412 makes the next call pass 412.
	 */
	int mMaxid = 0;

	View mFootView;
	View mLoadingView;
	
	/**
	 * The server's next flag; only 1 lets reaching the last row load another page.
	 */
	int mTrendNext = 0;

	/**
	 * The keyword must not be null, since onCreate calls length on it.
	 */
	public static void lauchSelf(Context context,String keyword){
		Intent intent = new Intent(context,AtSelectByNetActivity.class);
		intent.putExtra("data", keyword);
		context.startActivity(intent);
	}
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_atsomeone_bynet_sel);
		
		// Used by the adapter to inflate rows; initListView uses its own local inflater.
		inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		initListView();
		
		ImageView back = (ImageView)findViewById(R.id.iv_back);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		ivClear = (ImageView)findViewById(R.id.iv_at_bynet_clear_search);
		ivClear.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				etSearch.setText("");
				
				datas.clear();
				datas.addAll(orignaldatas);
				attentionAdapter.notifyDataSetChanged();
			}
		});
		
		ivClear.setVisibility(View.GONE);
		
		etSearch = (EditText)findViewById(R.id.et_at_bynet_search);
		etSearch.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// The filter is a case-sensitive substring match, so typing "an" keeps "Dan" but
				// drops "Anna".
				if(!TextUtils.isEmpty(s.toString()))
				{
					ivClear.setVisibility(View.VISIBLE);
					datas.clear();
					
					for (DataAttention_Fans.FansSimpleInfo user : orignaldatas) {
						if(user.mNickname.contains(s.toString()))
						{
							datas.add(user);
						}
					}
						
					attentionAdapter.notifyDataSetChanged();
				}
				else
				{
					ivClear.setVisibility(View.GONE);
					datas.clear();
					datas.addAll(orignaldatas);
					attentionAdapter.notifyDataSetChanged();
				}
			}
		});
		
		etSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Returning false lets the keyboard's default handling of the action go on.
				keyWord = etSearch.getText().toString();
				if(TextUtils.isEmpty(keyWord))
				{
					showToast("请输入搜索关键词");
				}
				else
				{
					mMaxid = 0;
					
					mPtTrend.setRefreshing();
					getDateFromNetSynvc(mMaxid, true);
				}
				return false;
			}
		});
		
		 // setText fires the watcher, which filters the still-empty orignaldatas, so the list
		 // stays empty until the first fetch returns.
		 keyWord = getIntent().getStringExtra("data");
		 etSearch.setText(keyWord);
		 etSearch.setSelection(keyWord.length());

		 
		ivSearch = (ImageView)findViewById(R.id.iv_at_bynet_search);
		ivSearch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(TextUtils.isEmpty(etSearch.getText().toString()))
				{
					showToast("对不起!关键字不能为空");
				}
				else
				{
					keyWord = etSearch.getText().toString();
					mMaxid = 0;
					getDateFromNetSynvc(mMaxid,true);
				}	
			}
		});
		
		// The first search uses the keyword passed in the intent.
		mPtTrend.setRefreshing();
		getDateFromNetSynvc(mMaxid,true);

	}

	protected void showFooterView() {
		mFootView.findViewById(R.id.loading_progressbar).setVisibility(View.VISIBLE);
		mFootView.findViewById(R.id.laod_failed).setVisibility(View.GONE);
	}

	protected void dismissFooterView() {
		View pbView = mFootView.findViewById(R.id.loading_progressbar);
		pbView.setVisibility(View.GONE);

		mFootView.findViewById(R.id.laod_failed).setVisibility(View.GONE);
	}


	private void initListView() {
		mPtTrend = (PullToRefreshListView) findViewById(R.id.ptTrend);
		mPtTrend.setOnRefreshListener(mRecommendRefreshListener);
		mPtTrend.setOnLastItemVisibleListener(mTrendsVisibleListener);
		lvAttention = mPtTrend
				.getRefreshableView();

		// footer 加载
		LayoutInflater inflater = LayoutInflater.from(this);
		// The footer is added before setAdapter; on older Android versions addFooterView after
		// setAdapter throws.
		mFootView = inflater.inflate(R.layout.listview_footer_layout, null);
		lvAttention.addFooterView(mFootView);
		dismissFooterView();

		
		inflater.inflate(R.layout.list_view_atloadmore_internet,
				null);
		attentionAdapter = new AttentionAdapter();
		lvAttention.setAdapter(attentionAdapter);
		lvAttention.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent,View view, int position, long id) {
				// The pull-to-refresh list adds header rows, so their count is subtracted to map
				// the row to its index in datas.
				DataAttention_Fans.FansSimpleInfo info = (DataAttention_Fans.FansSimpleInfo)attentionAdapter.getItem(position - lvAttention.getHeaderViewsCount());
				
				// The same nickname goes out under the "data" extra on three different actions,
				// and then the screen closes.
				Intent finishItent = new Intent("com.soltelor.app.aishou_ACTION_SEND_AT_SELECTED_FINISH");
				finishItent.putExtra("data", info.mNickname);
				sendBroadcast(finishItent);
				
				Intent intent1 = new Intent("com.soltelor.app.aishou_ACTION_SEND_AT_SELECTED");
				intent1.putExtra("data", info.mNickname);
				sendBroadcast(intent1);
				
				Intent intent3 = new Intent("com.soltelor.app.aishou_ACTION_TRENDS_LISt_SEND_AT_SELECTED");
				intent3.putExtra("data", info.mNickname);
				sendBroadcast(intent3);	
				
				finish();
			}
		});

		setupLoadingView(mPtTrend);
	}

	private void setupLoadingView(PullToRefreshListView ptLv) {
		mLoadingView = View.inflate(this, R.layout.layout_empty, null);
		ptLv.setEmptyView(mLoadingView);
	}
	
	/**
	 * Shows the empty-state group with the given message; it does nothing before setupLoadingView
	 * has run.
	 */
	private void setEmptyView(String err) {
		if (mLoadingView != null) {
			mLoadingView.findViewById(R.id.vgEmpty).setVisibility(View.VISIBLE);
			((TextView) mLoadingView.findViewById(R.id.tvError)).setText(err);
		}
	}
	
	PullToRefreshBase.OnRefreshListener mRecommendRefreshListener = new PullToRefreshBase.OnRefreshListener() {
		@Override
		public void onRefresh(PullToRefreshBase refreshView) {
			mMaxid = 0;
			getDateFromNetSynvc(mMaxid, true);
		}
	};

	PullToRefreshBase.OnLastItemVisibleListener mTrendsVisibleListener = new PullToRefreshBase.OnLastItemVisibleListener() {
		@Override
		public void onLastItemVisible() {
			// Paging runs only when rows exist; with mTrendNext 1 the next page, starting after
			// mMaxid, is appended, and otherwise the footer is hidden.
			if (attentionAdapter.getCount() > 0) {
				if (1 == mTrendNext) {
					getDateFromNetSynvc(mMaxid,false);
				} else {
					showToast("没有更多了");
					dismissFooterView();
				}
			}
		}
	};
	
	/**
	 * Asks for up to 300 results; isfresh true replaces the lists and false appends to them, and
	 * in both cases orignaldatas is rebuilt to equal datas.
	 */
	private void getDateFromNetSynvc(int maxid, final boolean isfresh){
		ProtocolSearchAtNameListGet.searchByName(getApplicationContext(),keyWord,maxid,300, new ProtocolSearchAtNameListGet.SearchByNameListGetListener() {		
			@Override
			public void onFinish(final Serializable body) {
				refreshUi.post(new Runnable() {
                     public void run() {
                    	 mPtTrend.onRefreshComplete();
                     // A null body means nothing was found; only a toast is shown and the lists
                     // stay as they are.
                     if (body == null) {
     					Toast.makeText(getApplicationContext(), "未搜索到任何数据,换关键词试试?",
     							Toast.LENGTH_SHORT).show();
     				} else {

     					DataAttention_Fans data = (DataAttention_Fans) body;
     					if (null != data.mFansList
     							&& data.mFansList.size() > 0) {
     						if(isfresh){
     							datas.clear();
             					datas.addAll(data.mFansList);
             					orignaldatas.clear();
             					orignaldatas.addAll(datas);
     						}else{
     							datas.addAll(data.mFansList);
     							
     							orignaldatas.clear();
     							orignaldatas.addAll(datas);
     						}
     						
     						attentionAdapter.notifyDataSetChanged();
     						
     						// The cursor for the next page comes from the last item of this page.
     						mMaxid = data.mFansList.get(data.mFansList.size() - 1).mId;
     						mTrendNext = data.mNext;
     					} else {
     						setEmptyView("未搜索到任何数据,换关键词试试");
     					}



     				}
                     }
				});
				
			}

			@Override
			public void onError(int errorCode, String errorMsg) {
				// Error handling is left to the base class; the refresh indicator is stopped in
				// both callbacks so it never keeps spinning.
				handleError(errorCode, errorMsg);
				refreshUi.post(new Runnable() {
                    public void run() {
                    	mPtTrend.onRefreshComplete();
                    }
                 });
			}
		});
	}


	

	
	
	class AttentionAdapter extends BaseAdapter
	{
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
		public View getView(int position, View convertView, ViewGroup parent) {
			
			// Views are reused through a ViewHolder kept in the tag; a reused row is reset to the
			// loading bitmap and an empty name first, so it never shows an earlier user's data.
			ViewHolder holder = null;
			if(convertView == null)
			{
				convertView = inflater.inflate(R.layout.item_at_sel, null);
				holder = new ViewHolder();
				holder.ivHeader = (ImageView)convertView.findViewById(R.id.iv_atsel_header_container);
				holder.tvNickname = (TextView)convertView.findViewById(R.id.tv_at_sel_nickname);
				convertView.setTag(holder);
			}
			else
			{
				holder = (ViewHolder)convertView.getTag();
				holder.ivHeader.setImageBitmap(soltelorApplication.BG_TRENDS_LOADING);
				holder.tvNickname.setText("");
			}
			
			//刷新当前数据
			DataAttention_Fans.FansSimpleInfo info = datas.get(position);
			holder.tvNickname.setText(info.mNickname);
			final ImageView forDisplay = holder.ivHeader;
			// With no icon URL the image keeps whatever the row already shows: the placeholder on
			// a reused row or the layout's image on a new one.
			if(!TextUtils.isEmpty(info.mIconUrl))
			{
				ImageLoader.getInstance().displayImage(info.mIconUrl, holder.ivHeader,new ImageLoadingListener() {
					
					@Override
					public void onLoadingStarted(String uri, View arg1) {
						refreshUi.post(new Runnable() {
						@Override
							public void run() {
								forDisplay.setImageBitmap(soltelorApplication.BG_NEWS_LOADING);
							}
						});
					}
					
					@Override
					public void onLoadingFailed(String uri, View arg1, FailReason arg2) {
						refreshUi.post(new Runnable() {
							@Override
							public void run() {
								forDisplay.setImageBitmap(soltelorApplication.BG_BODY_HEADER);
							}
						});
					}
					
					@Override
					public void onLoadingComplete(String uri, View arg1,final Bitmap bmp) {
						refreshUi.post(new Runnable() {
							@Override
							public void run() {
								// The rounded copy is stored in the soft map under the fixed key
								// "headPath", so each load replaces the previous entry; ref.get()
								// is read at once, while roundBmp still holds the bitmap.
								Bitmap roundBmp = BitmapUtil.cutRoundedImage(bmp);
								Reference<Bitmap> ref = new WeakReference<Bitmap>(roundBmp);
								BitmapUtil.getInstance().getSoftMap().put("headPath", ref);
								forDisplay.setImageBitmap(ref.get());
							}
						});
					}
					
					@Override
					public void onLoadingCancelled(String uri, View arg1) {}
				});
			}
			
			return convertView;
		}
		
		class ViewHolder
		{
			public ImageView ivHeader;
			public TextView tvNickname;
		}
	}
	
}
