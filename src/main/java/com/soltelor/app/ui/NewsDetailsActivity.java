/*
 * Shows one news item in a WebView, with a link to its comments, a reload icon and, for logged-in
 * users, a collect toggle. The item arrives as the Serializable "data" extra and is kept in model.
 * Its htmlurl is loaded on create and again when the refresh icon is tapped, and the progress
 * views are hidden once the page finishes or errors. A successful collect toggle updates
 * model.favorite, the local news and collections tables, and the application's delete list that
 * the collections list reads on resume. onResume refreshes the comment label from the news cache.
 */
package com.soltelor.app.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.soltelor.app.R;
import com.soltelor.app.model.data.news.NewsModel;
import com.soltelor.app.model.data.news.NewsModel.NewsItemModel;
import com.soltelor.app.model.db.NewsDBManager;
import com.soltelor.app.model.protocol.ProtocolNewsColletionOperation;
import com.soltelor.app.model.protocol.ProtocolNewsColletionOperation.ColletionOperationListener;
import com.soltelor.app.config.Staticstics;
import com.soltelor.app.ui.base.BaseActivity;
import com.soltelor.app.ui.base.soltelorApplication;

import java.io.Serializable;

public class NewsDetailsActivity extends BaseActivity {
    /**
     * Read from the intent in onCreate; most handlers below read or modify it.
     */
    private NewsModel.NewsItemModel model = null;
    private WebView wvContent = null;
    private ProgressBar pbLoading = null;
    private TextView tvLoading = null;
    private RelativeLayout rrlCommentDetails = null;
    private TextView tvCommentDetails = null;
    private ImageView ivRefresh = null;
    private ImageView ivColletion = null;
    private LinearLayout llComment = null;

    public static void lauchSeflt(Context context, Serializable data) {
        Intent intent = new Intent();
        intent.putExtra("data", data);
        intent.setClass(context, NewsDetailsActivity.class);
        context.startActivity(intent);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news_details);
        pbLoading = (ProgressBar)findViewById(R.id.pb_news_loading);
        tvLoading = (TextView)findViewById(R.id.tv_news_loading);
        rrlCommentDetails = (RelativeLayout)findViewById(R.id.rrl_comment_details);
        tvCommentDetails =  (TextView)findViewById(R.id.tv_comment_details);
        wvContent = (WebView)findViewById(R.id.wv_content);
        ivColletion = (ImageView)findViewById(R.id.iv_news_colletion);
        llComment = (LinearLayout)findViewById(R.id.ll_news_details);
        // The login state is checked once on create; it decides whether the comment bar and the
        // collect icon are shown.
        if(ActivityLogin.isLogin(getApplicationContext())){
            llComment.setVisibility(View.VISIBLE);
        }else{
            llComment.setVisibility(View.GONE);
        }
        model = (NewsItemModel)getIntent().getSerializableExtra("data");
        // A count of zero shows a "be the first" prompt; any other count is shown in parentheses.
        if(model.rcount == 0)
            tvCommentDetails.setText("查看评论(快去抢沙发)");
        else
            tvCommentDetails.setText("查看评论("+model.rcount+"条)");

        ivRefresh = (ImageView)findViewById(R.id.activity_main_trends_fresh_icon);
        ivRefresh.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The progress views are shown again before reloading; the WebViewClient callbacks
                // below hide them. Loading is stopped first so the new load replaces any
                // in-progress one.
                pbLoading.setVisibility(View.VISIBLE);
                tvLoading.setVisibility(View.VISIBLE);
                try{
                    wvContent.stopLoading();
                }catch (Exception e) {
                }
                try{
                    wvContent.loadUrl(model.htmlurl);
                }catch (Exception e) {
                }
            }
        });
        // Page content is allowed to load network images and run JavaScript.
        wvContent.getSettings().setBlockNetworkImage(false);
        wvContent.getSettings().setJavaScriptEnabled(true);
        // Both callbacks hide the progress views, but only an error also shows a toast asking the
        // user to check the network.
        wvContent.setWebViewClient(new WebViewClient(){
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                refreshUi.post(new Runnable() {
                    @Override
                    public void run() {
                        pbLoading.setVisibility(View.GONE);
                        tvLoading.setVisibility(View.GONE);
                    }
                });

            }
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                refreshUi.post(new Runnable() {
                    @Override
                    public void run() {
                        pbLoading.setVisibility(View.GONE);
                        tvLoading.setVisibility(View.GONE);
                        showToast("对不起!加载失败!请检查网络是否通畅");
                    }
                });
            }
        });
        try{
            wvContent.loadUrl(model.htmlurl);
        }catch (Exception e) {
        }
        rrlCommentDetails.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The comment list receives the same model, and the visit is recorded for
                // statistics.
                ActivityNewsCommentList.lauchSelf(NewsDetailsActivity.this, model);
                Staticstics.watchMsgNewsCommentDetails(getApplicationContext());
            }
        });
        setFavStatus();
        if(ActivityLogin.isLogin(getApplicationContext())){
            ivColletion.setVisibility(View.VISIBLE);
            ivColletion.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A favorite of 1 means collected, so a tap sends 0 to remove it; any other
                    // value sends 1.
                    if(1 == model.favorite){
                        doColletion(0);
                    }else{
                        doColletion(1);
                    }
                }
            });
        }else{
            ivColletion.setVisibility(View.GONE);
        }

    }

    /**
     * Only 0 shows the off icon; any other value shows the on icon.
     */
    private void setFavStatus() {
        if(model.favorite == 0)
            ivColletion.setImageResource(R.drawable.news_colletion_off);
        else
            ivColletion.setImageResource(R.drawable.news_colletion_on);
    }

    // type 1 adds the news to the favourites, 0 removes it
    private void doColletion(final int type){
        // The server operation uses bid when it is nonzero, else id: bid 0 with id 42 sends 42,
        // while bid 17 with id 42 sends 17.
        int processId = model.bid;
        if(processId == 0){
            processId = model.id;
        }
        // Collecting is recorded for statistics by title; removals are not.
        if(1 == type)
            Staticstics.colletionNews(getApplicationContext(), model.title);
        ProtocolNewsColletionOperation.newsColletionsOperation(getApplicationContext(), processId, type,
                new ColletionOperationListener() {
            @Override
            public void onFinish(final int type) {
                refreshUi.post(new Runnable() {
                    @Override
                    public void run() {
                        // The type reported by the callback, not the type requested, becomes the
                        // new favorite state.
                        model.favorite = type;
                        if(model.bid == 0){
                            NewsDBManager.getInstance().insertNews(model);
                        }else{
                            // With a nonzero bid, id is overwritten by bid before the news is
                            // saved, so later lookups by model.id, such as the one in onResume,
                            // use the bid.
                            model.id = model.bid;
                            NewsDBManager.getInstance().insertNews(model);
                        }
                        soltelorApplication app = (soltelorApplication)getApplication();
                        // On collect, bid defaults to id, the item is added to the collections
                        // table and its bid is taken off the delete list, cancelling an earlier
                        // removal. On removal, the bid (or id) is recorded for the collections
                        // screen and deleted from the collections table.
                        if(1 == model.favorite){
                            if(model.bid == 0)
                                model.bid = model.id;
                            NewsDBManager.getInstance().insertColletionsNews(model);
                            app.removeDeleteList(model.bid);
                        }else{
                            int bid = model.bid;
                            if(bid==0)
                                bid = model.id;
                            app.addToDeleteList(bid);
                            NewsDBManager.getInstance().deleteColletionsNewsByBid(bid);
                        }
                        setFavStatus();
                    }
                });
            }

            @Override
            public void onError(int errorCode, String errorMsg, int type) {
                handleError(errorCode, errorMsg);
            }
        });
    }
    @Override
    public void onBackPressed() {
        // The WebView stops loading and is unregistered from the context menu before the screen
        // closes; failures here are ignored.
        if(wvContent != null){
            try{
                wvContent.stopLoading();
                unregisterForContextMenu(wvContent);
            }catch (Exception e) {
            }
        }
        super.onBackPressed();
    }
    @Override
    protected void onResume() {
        super.onResume();
        // The label changes only when the cache has the item with a positive count; a missing
        // entry or a count of zero leaves the text set in onCreate.
        NewsItemModel im = NewsDBManager.getInstance().getNewsCache(model.id);
        if(im != null && im.rcount > 0)
            tvCommentDetails.setText("查看评论("+im.rcount+"条)");
    }
}
