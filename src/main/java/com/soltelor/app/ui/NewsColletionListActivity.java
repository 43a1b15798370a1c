/*
 * Shows the user's collected news in a pull-to-refresh list, backed by the single list `datas`
 * that the adapter reads directly. On create it reads the local collections cache on a worker
 * thread, posts the cached items into `datas` through refreshUi, and then starts a header refresh.
 * A header pull replaces the list with the server's first page and caches that page. A footer pull
 * appends the next page, using the last shown item's id as the cursor. On resume, the shown items
 * take newer comment counts from the cache, and items whose bid the application recorded as
 * un-collected are dropped.
 */
package com.soltelor.app.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.soltelor.app.R;
import com.soltelor.app.model.data.news.NewsModel;
import com.soltelor.app.model.data.news.NewsModel.NewsItemModel;
import com.soltelor.app.model.db.NewsDBManager;
import com.soltelor.app.model.protocol.ProtocolNewsColletionsListGet;
import com.soltelor.app.model.protocol.ProtocolNewsColletionsListGet.NewsListGetListener;
import com.soltelor.app.ui.base.BaseActivity;
import com.soltelor.app.ui.base.soltelorApplication;
import com.soltelor.app.ui.view.PullToRefreshView;
import com.soltelor.app.ui.view.PullToRefreshView.OnFooterRefreshListener;
import com.soltelor.app.ui.view.PullToRefreshView.OnHeaderRefreshListener;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import java.util.ArrayList;

public class NewsColletionListActivity extends BaseActivity {
    private PullToRefreshView ptrvNewsList = null;
    private ListView lvNewsList = null;
    private NewsListAdapter newsListAdapter = null;
    /**
     * Shared by the adapter, the paging cursor and onResume's reconciliation; changes to it are
     * followed by notifyDataSetChanged so the ListView matches its size.
     */
    private ArrayList<NewsItemModel> datas = new ArrayList<NewsModel.NewsItemModel>();

    /**
     * Starts this screen with an explicit intent and no extras.
     */
    public static void lauchSeflt(Context context) {
        Intent intent = new Intent();
        intent.setClass(context, NewsColletionListActivity.class);
        context.startActivity(intent);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The window feature is requested before any content view is set, because requesting it
        // after content is set fails.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_colletions_news_list);
        ptrvNewsList = (PullToRefreshView)findViewById(R.id.ptrv_news_list);
        lvNewsList = (ListView)findViewById(R.id.lv_news_list);
        newsListAdapter = new NewsListAdapter();
        lvNewsList.setAdapter(newsListAdapter);

        // A footer pull loads the page after the last shown item; a header pull reloads from the
        // start.
        ptrvNewsList.setOnFooterRefreshListener(new OnFooterRefreshListener() {
            @Override
            public void onFooterRefresh(PullToRefreshView view) {
                getNewsList(false);
            }
        });
        ptrvNewsList.setOnHeaderRefreshListener(new OnHeaderRefreshListener() {
            @Override
            public void onHeaderRefresh(PullToRefreshView view) {
                getNewsList(true);
            }
        });
        lvNewsList.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int pos, long arg3) {
                // The adapter's getItem returns datas.get(pos), so the row position indexes datas
                // directly; the item is handed to the details screen as a Serializable extra.
                NewsItemModel nim = (NewsItemModel)newsListAdapter.getItem(pos);
                NewsDetailsActivity.lauchSeflt(NewsColletionListActivity.this, nim);
            }
        });

        // Called after the adapter and both pull listeners are in place, since the runnables it
        // posts touch the adapter and ptrvNewsList.
        getCache();
    }
    // Loads cached favourites off the UI thread, then triggers a header refresh
    private void getCache() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final ArrayList<NewsItemModel> news = NewsDBManager.getInstance().getNewsColletionsCache();
                // Both branches end in headerRefreshing, so the server fetch starts whether or not
                // the cache had items; cached items only fill the list in the meantime.
                if(news.size() > 0){
                    refreshUi.post(new Runnable() {
                        @Override
                        public void run() {
                            datas.addAll(news);
                            newsListAdapter.notifyDataSetChanged();
                            ptrvNewsList.headerRefreshing();
                        }
                    });
                }else{
                    refreshUi.post(new Runnable() {
                        @Override
                        public void run() {
                            ptrvNewsList.headerRefreshing();
                        }
                    });
                }
            }
        }).start();
    }
    /**
     * maxid is the paging cursor: 0 for a refresh or an empty list, otherwise the id of the last
     * shown item. For example, with 20 shown items whose last id is 153, a footer pull requests 20
     * items with maxid 153; the page size is fixed at 20.
     */
    private void getNewsList(final boolean refresh){
        int maxid = 0;
        if(!refresh && datas.size() > 0){
            NewsItemModel nim = (NewsItemModel)newsListAdapter.getItem(datas.size()-1);
            maxid = nim.id;
        }
        ProtocolNewsColletionsListGet.getNewsList(getApplicationContext(), maxid, 20, new NewsListGetListener() {

            @Override
            public void onFinish(final NewsModel nm) {
                // Only a non-empty first page is written to the collections cache. An empty
                // refresh result leaves the old cache in place, and footer pages are never cached.
                if(refresh && nm.newsList.size() > 0){
                    NewsDBManager.getInstance().insertColletionsNews(nm.newsList);
                }
                refreshUi.post(new Runnable() {
                    @Override
                    public void run() {
                        // A refresh clears first, so the list becomes exactly the new first page;
                        // a footer load keeps the old items and appends after them.
                        if(refresh){
                            datas.clear();
                            // Any exception from completing the header indicator is swallowed, so
                            // the list update below still runs.
                            try{
                                ptrvNewsList.onHeaderRefreshComplete();
                            }catch (Exception e) {
                            }
                        }else{
                            ptrvNewsList.onFooterRefreshComplete();
                        }
                        datas.addAll(nm.newsList);

                        // getCount reads datas, so this checks the list after the new page was
                        // added and only scrolls back to the top when there is a row to show.
                        if(refresh && newsListAdapter.getCount() > 0){
                            lvNewsList.smoothScrollToPosition(0);
                        }
                        newsListAdapter.notifyDataSetChanged();
                    }
                });

            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                // The error is handed to handleError, then the indicator for whichever pull
                // started the request is completed; datas is left as it was.
                handleError(errorCode, errorMsg);
                refreshUi.post(new Runnable() {
                    @Override
                    public void run() {
                        if(refresh){
                            try{
                                ptrvNewsList.onHeaderRefreshComplete();
                            }catch (Exception e) {
                            }
                        }else{
                            ptrvNewsList.onFooterRefreshComplete();
                        }
                    }
                });

            }
        });
    }
    class NewsListAdapter extends BaseAdapter{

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
            // The row id is the position in datas, not the news id.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // New rows inflate news_list_item and keep their child views in a ViewHolder stored as
            // the tag. Recycled rows clear all three texts and show the default bitmap, so nothing
            // from the previous item stays visible before rebinding.
            if(convertView == null){
                viewHolder = new ViewHolder();
                convertView = ((LayoutInflater)getBaseContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.news_list_item, null);
                viewHolder.ivImgLeft = (ImageView)convertView.findViewById(R.id.iv_news_img);
                viewHolder.tvTime = (TextView)convertView.findViewById(R.id.tv_news_time);
                viewHolder.tvTitle = (TextView)convertView.findViewById(R.id.tv_news_title);
                viewHolder.tvInfo = (TextView)convertView.findViewById(R.id.tv_news_info);
                viewHolder.rllRoot = (RelativeLayout)convertView.findViewById(R.id.rll_root_news);
                convertView.setTag(viewHolder);
            }else{
                viewHolder = (ViewHolder)convertView.getTag();
                viewHolder.tvInfo.setText("");
                viewHolder.tvTime.setText("");
                viewHolder.tvTitle.setText("");
                viewHolder.ivImgLeft.setImageBitmap(soltelorApplication.BG_NEWS_DEFAULT);
            }
            NewsModel.NewsItemModel item = datas.get(position);
            // Final copy of the holder for the anonymous image listener. Its callbacks post the
            // loading, failed or loaded bitmap into that holder's ImageView through refreshUi.
            final ViewHolder displayHolder = viewHolder;
            ImageLoader.getInstance().displayImage(item.imgurl, viewHolder.ivImgLeft, soltelorApplication.options, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {
                    refreshUi.post(new Runnable() {
                        @Override
                        public void run() {
                            displayHolder.ivImgLeft.setImageBitmap(soltelorApplication.BG_NEWS_LOADING);
                        }
                    });
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    refreshUi.post(new Runnable() {
                        @Override
                        public void run() {
                            displayHolder.ivImgLeft.setImageBitmap(soltelorApplication.BG_NEWS_LOADING_FAILED);
                        }
                    });
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, final Bitmap loadedImage) {
                    refreshUi.post(new Runnable() {
                        @Override
                        public void run() {
                            displayHolder.ivImgLeft.setImageBitmap(loadedImage);
                        }
                    });

                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {

                }
            });
            viewHolder.tvInfo.setText(item.info);
            // The comment count is shown as rcount followed by a comments label.
            viewHolder.tvTime.setText(item.rcount+"条评论");
            viewHolder.tvTitle.setText(item.title);

            return convertView;
        }
        class ViewHolder{
            public RelativeLayout rllRoot = null;
            public ImageView ivImgLeft;
            public TextView tvTime;
            public TextView tvTitle;
            public TextView tvInfo;
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Comment counts may have changed while another screen was open. For each cached item, the
        // first shown item with the same id and a different rcount takes the cached value; for
        // example, cached id 7 with rcount 5 against shown id 7 with rcount 3 makes the shown
        // rcount 5. The inner loop stops at that first match.
        ArrayList<NewsItemModel> news = NewsDBManager.getInstance().getNewsColletionsCache();
        for(NewsItemModel item:news){
            for(NewsItemModel old:datas){
                if(item.id == old.id && item.rcount != old.rcount){
                    old.rcount = item.rcount;
                    newsListAdapter.notifyDataSetChanged();
                    break;
                }
            }
        }
        // Drop items that were un-favourited elsewhere
        soltelorApplication app = (soltelorApplication)getApplication();
        // Matching is on bid, not id, and only the first shown entry per recorded bid is removed.
        // The recorded list is then cleared through clearDeleteId.
        for(int bid:app.getNewsDeleteId()){
            for(int i=0; i<datas.size(); i++){
                if(bid == datas.get(i).bid){
                    datas.remove(i);
                    newsListAdapter.notifyDataSetChanged();
                    break;
                }
            }
        }
        app.clearDeleteId();
    }
}
