/*
 * Shows a pull-to-refresh news list. On create, cached news is read from the local database on a
 * background thread and shown, and then the header refresh state is started. A header refresh
 * fetches up to 20 items with a zero id, replaces the list and writes a non-empty result to the
 * cache. A footer refresh sends the id of the last shown item, so the server returns the next
 * page, which is appended. Changes to datas are posted through refreshUi, the same path the
 * adapter's image callbacks use. onResume copies comment counts and favorite flags from the cache
 * onto matching shown items.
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
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.soltelor.app.R;
import com.soltelor.app.model.data.news.NewsModel;
import com.soltelor.app.model.data.news.NewsModel.NewsItemModel;
import com.soltelor.app.model.db.NewsDBManager;
import com.soltelor.app.model.protocol.ProtocolNewsListGet;
import com.soltelor.app.ui.base.BaseActivity;
import com.soltelor.app.ui.base.soltelorApplication;
import com.soltelor.app.ui.view.PullToRefreshView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import java.util.ArrayList;

/**
 * <pre>
 *     资讯列表
 * </pre>
 */
public class NewsListActivity extends BaseActivity {

    private PullToRefreshView ptrvNewsList = null;

    private ListView lvNewsList = null;

    private NewsListAdapter newsListAdapter = null;

    /**
     * Single backing list read directly by the adapter: emptied and refilled on a header refresh,
     * appended to on a footer refresh, and its last element's id is the paging cursor.
     */
    private ArrayList<NewsItemModel> datas = new ArrayList<NewsItemModel>();

    /**
     * Entry to the user's saved news, shown only when a login is detected at creation time.
     */
    private RelativeLayout rrlMyCollentions = null;

    /**
     * <pre>
     *     自启动
     * </pre>
     *
     * @param mContext
     */
    public static void lauchSeflt(Context mContext) {
        // Explicit intent with no extras, so the screen always starts from the cache and a fresh
        // refresh.
        Intent mIntent = new Intent();
        mIntent.setClass(mContext, NewsListActivity.class);
        mContext.startActivity(mIntent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The window feature must be requested before setContentView, so this stays at the top of
        // onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news_list);

        this.ptrvNewsList = (PullToRefreshView) findViewById(R.id.ptrv_news_list);
        this.lvNewsList = (ListView) findViewById(R.id.lv_news_list);

        this.newsListAdapter = new NewsListAdapter();
        this.lvNewsList.setAdapter(this.newsListAdapter);
        //下方刷新
        this.ptrvNewsList.setOnFooterRefreshListener(new PullToRefreshView.OnFooterRefreshListener() {
            @Override
            public void onFooterRefresh(PullToRefreshView view) {
                // Footer pull loads the page after the last shown item, and header pull reloads
                // from the start.
                getNewsList(false);
            }
        });
        //上方刷新
        this.ptrvNewsList.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {
            @Override
            public void onHeaderRefresh(PullToRefreshView view) {
                getNewsList(true);
            }
        });

        this.lvNewsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position maps straight into datas, so the tapped row's model is passed to the
                // details screen.
                NewsItemModel nim = (NewsItemModel) newsListAdapter.getItem(position);
                NewsDetailsActivity.lauchSeflt(NewsListActivity.this, nim);
            }
        });
        this.rrlMyCollentions = (RelativeLayout) findViewById(R.id.rrl_my_news_colletions);
        // Login state is checked once here and is not rechecked on resume, so the entry's
        // visibility is fixed for this instance.
        if (ActivityLogin.isLogin(getApplicationContext())) {
            this.rrlMyCollentions.setVisibility(View.VISIBLE);
            this.rrlMyCollentions.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NewsColletionListActivity.lauchSeflt(NewsListActivity.this);
                }
            });
        } else {
            this.rrlMyCollentions.setVisibility(View.GONE);
        }

        // Cache load runs last, after the adapter and listeners exist, because its posted work
        // touches both.
        getCache();
    }

    /**
     * <pre>
     *     从本地取值
     * </pre>
     */
    private void getCache() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Database read is kept off the main thread, and the UI work is posted back
                // through refreshUi.
                final ArrayList<NewsItemModel> news = NewsDBManager.getInstance().getNewsCache();
                if (news.size() > 0) {
                    refreshUi.post(new Runnable() {
                        @Override
                        public void run() {
                            // The list is mutated inside the posted runnable, next to
                            // notifyDataSetChanged, so the adapter never sees a count that does
                            // not match its data.
                            datas.addAll(news);
                            newsListAdapter.notifyDataSetChanged();
                            // Both branches start header refreshing, so the cache only decides
                            // what is visible while that runs.
                            ptrvNewsList.headerRefreshing();
                        }
                    });
                } else {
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
     * <pre>
     *     刷新和加载更多数据
     * </pre>
     *
     * @param refresh true为刷新，false为加载更多
     */
    private void getNewsList(final boolean refresh) {
        // Zero means start from the newest items. Example: on a footer pull with a last shown item
        // of id 57, the request is for 20 items with maxid 57. With an empty list, even a footer
        // pull sends zero.
        int maxid = 0;
        if (!refresh && (datas.size() > 0)) {
            // Reads the same element as datas.get(datas.size() - 1).
            NewsItemModel nim = (NewsItemModel) this.newsListAdapter.getItem(datas.size() - 1);
            maxid = nim.id;
        }
        ProtocolNewsListGet.getNewsList(getApplicationContext(), maxid, 20, new ProtocolNewsListGet.NewsListGetListener() {
            @Override
            public void onFinish(final NewsModel nm) {
                // Only first-page results are cached, and an empty response leaves the cache
                // untouched. The insert runs in the callback before the UI post.
                if (refresh && (nm.newsList.size() > 0)) {
                    NewsDBManager.getInstance().insertNews(nm.newsList);
                }
                refreshUi.post(new Runnable() {
                    @Override
                    public void run() {
                        if (refresh) {
                            // Clearing waits until the response arrives, so the old items stay on
                            // screen during the request.
                            datas.clear();
                            // Header completion is wrapped so that an exception there still lets
                            // the new items be added and shown.
                            try {
                                ptrvNewsList.onHeaderRefreshComplete();
                            } catch (Exception m) {

                            }
                        } else {
                            ptrvNewsList.onFooterRefreshComplete();
                        }
                        datas.addAll(nm.newsList);
                        // getCount already reflects the new items here, so after a refresh that
                        // returned nothing the list is not scrolled.
                        if (refresh && (newsListAdapter.getCount() > 0)) {
                            lvNewsList.smoothScrollToPosition(0);
                        }
                        newsListAdapter.notifyDataSetChanged();
                    }
                });
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                // On failure datas is left as it was, so the previous items stay visible and only
                // the pull indicator is closed.
                handleError(errorCode, errorMsg);
                refreshUi.post(new Runnable() {
                    @Override
                    public void run() {
                        if (refresh) {
                            try {
                                ptrvNewsList.onHeaderRefreshComplete();
                            } catch (Exception m) {

                            }
                        } else {
                            ptrvNewsList.onFooterRefreshComplete();
                        }
                    }
                });
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, including the first one right after onCreate, when datas is
        // usually still empty and nothing matches.
        final ArrayList<NewsItemModel> news = NewsDBManager.getInstance().getNewsCache();
        for (NewsItemModel item : news) {
            for (NewsItemModel old : this.datas) {
                // Matching is by id across every cached and shown pair. Only rcount and favorite
                // are copied, and the adapter is notified once per match.
                if (item.id == old.id) {
                    old.rcount = item.rcount;
                    old.favorite = item.favorite;
                    this.newsListAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    class NewsListAdapter extends BaseAdapter {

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
            // Row id is the position, not the news id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // New rows are inflated once and their views cached in a ViewHolder tag. Recycled rows
            // reuse those lookups.
            if (convertView == null) {
                viewHolder = new ViewHolder();
                LayoutInflater mInflater = (LayoutInflater) getBaseContext()
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                // Inflated without a parent, so the root layout params in the item layout are not
                // applied by the inflater.
                convertView = mInflater.inflate(R.layout.news_list_item, null);
                viewHolder.ivImgLeft = (ImageView) convertView.findViewById(R.id.iv_news_img);
                viewHolder.tvTime = (TextView) convertView.findViewById(R.id.tv_news_time);
                viewHolder.tvTitle = (TextView) convertView.findViewById(R.id.tv_news_title);
                viewHolder.tvInfo = (TextView) convertView.findViewById(R.id.tv_news_info);
                viewHolder.rllRoot = (RelativeLayout) convertView.findViewById(R.id.rll_root_news);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
                // Recycled rows are blanked and given the default image, so the previous item's
                // text and picture do not linger while the new image loads.
                viewHolder.tvInfo.setText("");
                viewHolder.tvTime.setText("");
                viewHolder.tvTitle.setText("");
                viewHolder.ivImgLeft.setImageBitmap(soltelorApplication.BG_NEWS_DEFAULT);
            }
            NewsItemModel item = datas.get(position);
            // Final copy lets the loader callbacks reach this row's views.
            final ViewHolder displayHolder = viewHolder;
            // Loader callbacks swap in the loading image, then either the failure image or the
            // loaded bitmap, each posted through refreshUi.
            ImageLoader.getInstance().displayImage(item.imgurl, viewHolder.ivImgLeft, soltelorApplication.options,
                    new ImageLoadingListener() {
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
            // The time view shows the comment count. For example, an rcount of 3 displays "3条评论".
            viewHolder.tvTime.setText(item.rcount + "条评论");
            viewHolder.tvTitle.setText(item.title);
            return convertView;
        }

        class ViewHolder {
            public TextView tvTitle;

            public TextView tvTime;

            public TextView tvInfo;

            public ImageView ivImgLeft;

            public RelativeLayout rllRoot = null;
        }
    }

}
