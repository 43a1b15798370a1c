/*
 * Binds trend posts (TrendsModel) to item_trends_recommend rows: avatar, nickname, time, content
 * with tappable @-names, an optional group label with level icon, and an image grid. The backing
 * list is changed through setList, addTrend, delete and ChangeListModel, and getView rebuilds each
 * row through a reused ViewHolder. A popup menu on each row starts a praise request, which updates
 * the model and rebinds, or hands a comment request to the onTrendCommentListener given at
 * construction. setCommentList and CommentListGet build and page comment rows, and
 * HandleTrendsContent turns <at uid="..">name</at> markup into clickable name spans.
 */
package com.soltelor.app.ui.adapter;

import android.app.Activity;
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
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.soltelor.app.R;
import com.soltelor.app.bean.GroupLevel;
import com.soltelor.app.bean.Result;
import com.soltelor.app.config.HConst;
import com.soltelor.app.model.data.trends.TrendsComment;
import com.soltelor.app.model.data.trends.TrendsModel;
import com.soltelor.app.model.protocol.ProtocolGroupTrendsCommentListGet;
import com.soltelor.app.ui.GroupInfoDetailsActivity;
import com.soltelor.app.ui.base.soltelorApplication;
import com.soltelor.app.ui.view.NoScrollGridView;
import com.soltelor.app.ui.view.TextViewFixTouchConsume;
import com.soltelor.app.ui3.ActivityLoginSelect;
import com.soltelor.app.ui3.ImagePagerActivity;
import com.soltelor.app.ui3.MainActivity;
import com.soltelor.app.ui3.UserHomePageActivity;
import com.soltelor.app.ui3.onTrendCommentListener;
import com.soltelor.app.ui3.view.PopupWindowTrendMenu;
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
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class RecommendTrendAdapter extends BaseAdapter{

    /**
     * Used to inflate, load resources, start activities and send broadcasts; several callbacks
     * cast it to Activity to reach runOnUiThread, so the adapter must be built with an Activity.
     */
    private Context mContext = null;
    private LayoutInflater inflater = null;
    /**
     * Starts empty and is cleared or appended by setList, but ChangeListModel can swap in a
     * different list object.
     */
    private ArrayList<TrendsModel> list = new ArrayList<TrendsModel>();
    /**
     * May be null; every use checks it before calling.
     */
    onTrendCommentListener mTrendCommentListener = null;

    private int mGid = 0;


    public RecommendTrendAdapter(Context context,onTrendCommentListener listener) {
        mContext = context;
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        mTrendCommentListener = listener;

    }


    /**
     * With refresh true the old rows are dropped first, as for a first page; with false the items
     * are appended, as for a later page. The elements are added to the adapter's own list, so the
     * caller can reuse its list object afterwards.
     */
    public void setList(ArrayList<TrendsModel> list,boolean refresh) {
        if(refresh){
            this.list.clear();
        }
        this.list.addAll(list);
        notifyDataSetChanged();
    }

    /**
     * Removes only the first trend whose mId equals id and rebinds; the break also stops the loop
     * before removal shifts the indexes. An unknown id leaves the list unchanged and sends no
     * notification.
     */
    public void delete(int id){
        for(int i = 0;i < getCount();i++){
            TrendsModel model = (TrendsModel) getItem(i);
            if(model.mId == id){
                list.remove(i);
                notifyDataSetChanged();
                break;
            }
        }

    }

    /**
     * Returns the backing list itself, so changes made through it are not shown until
     * notifyDataSetChanged is called.
     */
    public ArrayList<TrendsModel> getList(){
        return  list;
    }

    /**
     * Inserts at index 0 so the new trend is shown at the top.
     */
    public void addTrend(TrendsModel model){
        list.add(0,model);
        notifyDataSetChanged();
    }


    /**
     * Keeps the caller's list object itself, so later changes from either side are shared; unlike
     * setList it does not notify, so the caller must call notifyDataSetChanged.
     */
    public void ChangeListModel(ArrayList<TrendsModel> list){
        this.list = list;
    }

    @Override
    public int getCount() {

        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so ids shift whenever rows are inserted at the top or
        // deleted.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // With no data the recycled view is returned as given.
        if (list == null || list.size() == 0) {
            return convertView;
        }

        ViewHolder viewHolder = null;
        // Child views are looked up once per new row and kept in the tag; recycled rows reuse the
        // holder, so every view state set below must be reset on each bind.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = inflater.inflate(R.layout.item_trends_recommend, null);

            viewHolder.headImg = (ImageView) convertView
                    .findViewById(R.id.trends_item_head_img);
            viewHolder.teamerMarkup = (ImageView) convertView.findViewById(R.id.trends_teamer_markup);
            viewHolder.preTeamerMArkup = (ImageView) convertView.findViewById(R.id.trends_preteamer_markup);
            viewHolder.nickName = (TextView) convertView
                    .findViewById(R.id.tv_trends_items_nickname);
            viewHolder.time = (TextView) convertView
                    .findViewById(R.id.tv_trends_items_time);
            viewHolder.content = (TextViewFixTouchConsume) convertView
                    .findViewById(R.id.trends_item_content_body_textview);
            viewHolder.ivAction = (ImageView) convertView
                    .findViewById(R.id.iv_group_trends_action);
            viewHolder.tvDelete = (ImageView) convertView
                    .findViewById(R.id.trends_item_delete);

            viewHolder.llCommentContainer = (LinearLayout) convertView
                    .findViewById(R.id.rrl_group_trends_comment_container);
            viewHolder.gridView = (NoScrollGridView) convertView
                    .findViewById(R.id.gridView);


            viewHolder.tvGroupname = (TextView) convertView
                    .findViewById(R.id.tvGroupname);


            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        final TrendsModel model = list.get(position);

        final ViewHolder actionHolder = viewHolder;
        if (model != null) {
            // A new popup is made on every bind so it captures this row's model and its current
            // liked state (ispraise non-zero means liked); after praise rebinds, the next menu
            // reflects the new state.
            viewHolder.popTrendMenu = new PopupWindowTrendMenu(mContext,viewHolder.ivAction,model.ispraise != 0,new PopupWindowTrendMenu.GroupSubClickListener() {
                @Override
                public void onClickPraise() {
                    praise(model);
                }


                @Override
                public void onClickComment() {
                    // Commenting needs a login; without one the login chooser opens instead of the
                    // input.
                    if (!soltelorApplication.getInstance().isLogin()) {
                        ActivityLoginSelect.LaunchSelf(mContext);

                    } else {


                        if (mTrendCommentListener != null) {
                            mTrendCommentListener.showCommentInput(model);
                        }

                    }
                }
            });
            // The delete icon is always hidden in this list.
            viewHolder.tvDelete.setVisibility(View.GONE);
            // A trend without user data gets a null image URL and an empty nickname instead of
            // failing.
            ImageLoader.getInstance().displayImage(model.mUser != null ? model.mUser.mIconUrl : null,viewHolder.headImg,soltelorApplication.userDefaultOptions);
            viewHolder.nickName.setText(model.mUser != null ? model.mUser.mNickname : "");
            viewHolder.time.setText(DateFormatUtil.getTime4TrendsList(model.mTime));
            HandleTrendsContent(mContext, viewHolder.content, model.mContent);

            // HandleTrendsContent sets LinkMovementMethod on the view; this line runs after it and
            // replaces it with LocalLinkMovementMethod, so the two calls must keep this order.
            viewHolder.content
                    .setMovementMethod(TextViewFixTouchConsume.LocalLinkMovementMethod.getInstance());


            // A gid of 0 means the trend belongs to no group, and the label is hidden.
            if(model.gid != 0){
                viewHolder.tvGroupname.setVisibility(View.VISIBLE);
                viewHolder.tvGroupname.setText(model.gName);
                // Clears any icon left from a recycled row before this group's level icon is
                // optionally added.
                viewHolder.tvGroupname.setCompoundDrawables(null,null,null,null);
                GroupLevel groupLevel = HConst.getGroupLevel(model.gLevel);
                if(groupLevel != null){
                    int resId = groupLevel.smallLevelRes;
                    if(resId != 0){
                        Drawable drawable = mContext.getResources().getDrawable(resId);
                        // setCompoundDrawables draws with the drawable's own bounds, so they are
                        // set to its minimum size first; without this the icon has empty bounds.
                        drawable.setBounds(0,0,drawable.getMinimumWidth(),drawable.getMinimumHeight());
                        viewHolder.tvGroupname.setCompoundDrawables(drawable,null,null,null);
                    }
                }
                viewHolder.tvGroupname.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        GroupInfoDetailsActivity.lauchSelf(mContext,model.gid);
                    }
                });
            }else{
                viewHolder.tvGroupname.setVisibility(View.GONE);
                viewHolder.tvGroupname.setText("");
            }

            // Runs after the time was set above, so a trend still being sent shows a sending
            // message in place of its timestamp.
            if (model.send != null) {
                viewHolder.time.setText("正在发送，请稍后...");
            }
            viewHolder.headImg.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Asks any open comment input to hide before leaving for the author's home
                    // page.
                    Intent intent = new Intent("com.soltelor.app.aishou_ACTION_GROUP_TRENDS_HIDE_COMMENT_INPUT");
                    mContext.sendBroadcast(intent);

                    if (model.mUser != null) {
                        UserHomePageActivity.lauchSelf(mContext, model.mUid, model.mUser.mNickname);
                    } else {
                        ((Activity) mContext).runOnUiThread(new Runnable() {

                            @Override
                            public void run() {

                                Toast.makeText(mContext, "用户数据为空",
                                        Toast.LENGTH_SHORT).show();

                            }
                        });
                    }
                }
            });
            viewHolder.ivAction.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The menu opens only when the nickname check passes.
                    if (MainActivity.checkUserHasNickname(mContext)) {
                        System.out.println("----->点击");
                        actionHolder.popTrendMenu.showPopupWindow();
                    }

                }
            });


            // Thumbnails come from mIconUrls, but a tap opens the pager on mImgUrls at the tapped
            // index i, so mImgUrls needs at least as many entries as mIconUrls.
            if (model.mIconUrls != null && model.mIconUrls.size() > 0) {
                viewHolder.gridView.setVisibility(View.VISIBLE);
                viewHolder.gridView.setAdapter(new MyGridAdapter(model.mIconUrls.toArray(new String[]{}), mContext));
                viewHolder.gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                        ImagePagerActivity.launch(mContext, model.mImgUrls.toArray(new String[]{}), i);
                    }
                });

            } else {
                viewHolder.gridView.setVisibility(View.GONE);
            }

        }
        return convertView;
    }

    /**
     * Sends a praise toggle for the trend and, on a success code, stores the returned count and
     * liked state in the model and rebinds the list.
     */
    private void praise(final TrendsModel model) {

        if (MainActivity.checkUserHasNickname(mContext)) {
            ApiClient.praiseTrend(mContext, model.mId, new RequestCallBack<String>() {
                @Override
                public void onFailure(HttpException exception, final String errorMsg) {
                    // A failure whose message equals the net_error string is shown as given; any
                    // other failure shows the generic deal_error text.
                    if (errorMsg.equals(mContext.getResources().getString(R.string.net_error))) {
                        ((Activity) mContext).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                Toast.makeText(mContext, errorMsg,
                                        Toast.LENGTH_SHORT).show();
                            }
                        });


                    } else {
                        ((Activity) mContext).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                Toast.makeText(mContext, mContext.getResources().getString(R.string.deal_error),
                                        Toast.LENGTH_SHORT).show();
                            }
                        });


                    }


                }

                @Override
                public void onSuccess(ResponseInfo<String> response) {
                    LogUtils.d("praiseTrend:" + response.result);

                    try {

                        JSONObject data = new JSONObject(response.result);
                        // A non-null message from dealwithError means the server reported an
                        // error; it is shown and the model is left unchanged.
                        final String errorMsg = ApiClient.dealwithError(data);
                        if (errorMsg != null) {
                            ((Activity) mContext).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {

                                    Toast.makeText(mContext, errorMsg,
                                            Toast.LENGTH_SHORT).show();
                                }
                            });


                        } else {
                            Result result = Result.getData(data);
                            // Only a positive result code updates the model; pcount and ispraise
                            // are read from the top-level object, and optInt yields 0 when a key
                            // is missing, so a missing ispraise reads as not liked.
                            if (result.code > 0) {
                                model.pcount = data.optInt("pcount");
                                model.ispraise = data.optInt("ispraise");


                                // The toast follows the new state: 0 means the like was removed,
                                // anything else means it was added.
                                if (model.ispraise == 0) {//取消赞

                                    Drawable drawable = mContext.getResources().getDrawable(R.drawable.sl_praise_nor);
                                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                                    ((Activity) mContext).runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {

                                            Toast.makeText(mContext, "取消赞",
                                                    Toast.LENGTH_SHORT).show();
                                        }
                                    });

                                } else {
                                    Drawable drawable = mContext.getResources().getDrawable(R.drawable.sl_praise_chk);
                                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());

                                    ((Activity) mContext).runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {

                                            Toast.makeText(mContext, "成功赞",
                                                    Toast.LENGTH_SHORT).show();
                                        }
                                    });


                                }


                                // Rebinding recreates each row's popup, so the menu picks up the
                                // updated ispraise.
                                notifyDataSetChanged();


                            }
                        }

                    } catch (JSONException e) {
                        // A malformed response is only logged; no toast is shown and the model
                        // stays as it was.
                        e.printStackTrace();
                    }

                }
            });
        }
    }

    /**
     * Fills rll with an optional like-count row, one row per loaded comment and an optional
     * load-more row, reusing row views cached in rll's tag between binds.
     */
    private void setCommentList(final TrendsModel tm, LinearLayout rll) {
        // Detaches every row first; cached rows are re-added below, and a view still attached here
        // could not be added again.
        rll.removeAllViews();

        // Minimum number of comment rows inflated on the first fill.
        int cacheSize = 7;

        int startIndex = 0;
        // The like row takes the first child slot, and startIndex records that offset.
        if (tm.pcount > 0) {
            View viewLike = inflater.inflate(R.layout.trends_like_style,null);
            TextView tvLike = (TextView) viewLike.findViewById(R.id.tv_like_count);
            tvLike.setText(tm.pcount + "人觉得很赞");

            rll.addView(viewLike);
            startIndex = 1;
        }

        if (tm.comments.size() > 0) {
            // The cache lives in rll's tag. For example a first fill with 3 comments inflates
            // max(7, 3) = 7 rows; a later fill with 10 comments adds 10 - 7 = 3 rows.
            Object holder = rll.getTag();
            SubViewHolder viewholder = null;
            View loadmore = null;
            if (holder != null) {
                viewholder = (SubViewHolder) holder;
                loadmore = viewholder.loadMore;
                ArrayList<View> commentviews = viewholder.commentviews;
                ArrayList<TextView> commentTextviews = viewholder.commentTextviews;

                if (commentviews.size() < tm.comments.size()) {
                    int more = tm.comments.size() - commentviews.size();
                    View commentViewCache = null;
                    TextView commentContainerCache = null;
                    for (int k = 0; k < more; k++) {
                        commentViewCache = inflater.inflate(
                                R.layout.group_trends_comment_item4list, null);
                        commentContainerCache = (TextView) commentViewCache
                                .findViewById(R.id.group_trends_comment_items_nickname);
                        commentviews.add(commentViewCache);
                        commentTextviews.add(commentContainerCache);
                    }
                } else {
                    int less = commentviews.size() - tm.comments.size();

                    for (int i = startIndex; i < less; i++) {
                        int j = commentviews.size() - (i + 1);
                        commentviews.get(j).setVisibility(View.GONE);
                    }
                }

                viewholder.commentviews = commentviews;
                viewholder.commentTextviews = commentTextviews;

            } else {

                // The load-more row is inflated once per container and reused on later fills.
                loadmore = inflater.inflate(
                        R.layout.group_trends_comment_loadmore, null);

                viewholder = new SubViewHolder();
                viewholder.loadMore = loadmore;


                View commentViewCache = null;
                TextView commentContainerCache = null;

                int max = Math.max(cacheSize, tm.comments.size());

                for (int k = 0; k < max; k++) {
                    commentViewCache = inflater.inflate(
                            R.layout.group_trends_comment_item4list, null);
                    commentContainerCache = (TextView) commentViewCache
                            .findViewById(R.id.group_trends_comment_items_nickname);
                    viewholder.commentviews.add(commentViewCache);
                    viewholder.commentTextviews.add(commentContainerCache);
                }
                rll.setTag(viewholder);

            }

            rll.setVisibility(View.VISIBLE);
            // Rows are paired with comments by index: commentviews.get(i) shows
            // tm.comments.get(i). Because all children were removed above, only the rows re-added
            // in this loop are displayed.
            for (int i = 0; i < tm.comments.size(); i++) {


                final TrendsComment comment2level = tm.comments.get(i);

                viewholder.commentviews.get(i).setVisibility(View.VISIBLE);
                View comment = viewholder.commentviews.get(i);
                TextView commentContainer = viewholder.commentTextviews.get(i);

                // True when the logged-in account's uid equals the comment author's uid; a uid of
                // "0" counts as no account.
                boolean himSelft = false;
                if (soltelorApplication.getInstance().isLogin()) {
                    String uid = String.valueOf(soltelorApplication.getInstance()
                            .getAccountBean().uid);
                    if (!TextUtils.isEmpty(uid) && !"0".equals(uid)
                            ) {
                        if (comment2level.uid == Integer.parseInt(uid)) {
                            himSelft = true;
                        }
                    }
                }

                final boolean isSelft = himSelft;
                // A non-zero ruid marks a reply. For author 5 "Ann", target 9 "Bob" and text "hi",
                // the markup is " <at uid=\"5\">Ann</at>回复 <at uid=\"9\">Bob</at> :hi", so both
                // names become clickable.
                if (comment2level.ruid != 0) {
                    String content = "";
                    content = " " + "<at uid=\"" + comment2level.user.uid + "\">"
                            + comment2level.user.nickname + "</at>";


                    content += "回复 " + "<at uid=\"" + comment2level.ruid + "\">"
                            + comment2level.rnickname + "</at>";

                    content += " :" + comment2level.content;


                    HandleTrendsContent(mContext, commentContainer, content);

                    commentContainer
                            .setMovementMethod(TextViewFixTouchConsume.LocalLinkMovementMethod.getInstance());

                } else {
                    // A plain comment carries only the author tag, such as " <at
                    // uid=\"5\">Ann</at> :hi".
                    String content = "";
                    content = " " + "<at uid=\"" + comment2level.user.uid + "\">"
                            + comment2level.user.nickname + "</at>";


                    content += " :" + comment2level.content;

                    HandleTrendsContent(mContext, commentContainer, content);

                    commentContainer
                            .setMovementMethod(TextViewFixTouchConsume.LocalLinkMovementMethod.getInstance());

                }

                rll.addView(comment);

                comment.setVisibility(View.VISIBLE);
                commentContainer.setVisibility(View.VISIBLE);
                commentContainer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Taps on the user's own comment do nothing; otherwise the comment is
                        // stored in soltelorApplication.model4Comment_2level before the login
                        // check, then a reply input is requested.
                        if (!isSelft) {
                            soltelorApplication.model4Comment_2level = comment2level;
                            if (!soltelorApplication.getInstance().isLogin()) {
                                ActivityLoginSelect.LaunchSelf(mContext);

                            } else {


                                if (mTrendCommentListener != null) {
                                    mTrendCommentListener.showCommentReplyInput(comment2level);
                                }

                            }
                        }
                    }
                });
            }
            // A value of 1 means the server has more comments than are loaded.
            if (1 == tm.hasMoreComments) {

                //还有更多评论
                rll.addView(loadmore);
                loadmore.setVisibility(View.VISIBLE);
                TextView tvMore = (TextView) loadmore.findViewById(R.id.tvMore);
                // Shows how many remain: with mRCount 20 and 7 loaded the label reads "更多评论(13)".
                tvMore.setText("更多评论(" + (tm.mRCount - tm.comments.size()) + ")");
                // The row was inflated without a parent, so it only has LinearLayout.LayoutParams
                // after the addView above; reading them first would return null.
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) loadmore.getLayoutParams();
                params.topMargin = StringUtil.dip2px(mContext,10);
                params.bottomMargin = StringUtil.dip2px(mContext,10);
                loadmore.setLayoutParams(params);
                // Enabled on each bind so a row disabled by an earlier tap works again after the
                // list rebinds.
                loadmore.setEnabled(true);
                final View fLoader = loadmore;
                loadmore.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Disabled on tap so repeated taps do not start overlapping requests.
                        fLoader.setEnabled(false);
                        CommentListGet(tm);

                    }
                });
            } else {
                loadmore.setVisibility(View.GONE);

            }

        }
        // The container is shown when there is at least one comment or like, and hidden otherwise.
        if (tm.comments.size() > 0 || tm.pcount > 0) {
            rll.setVisibility(View.VISIBLE);
        } else {
            rll.setVisibility(View.GONE);
        }

    }

    /**
     * Requests the next page of comments, up to 15, after the last loaded one and appends it to
     * tm.comments on the UI thread before rebinding.
     */
    private void CommentListGet(final TrendsModel tm) {

        int startid = 0;
        if (tm.comments.size() > 0) {
            // The start point is the id of the last loaded comment, or 0 when none are loaded yet.
            startid = tm.comments.get(tm.comments.size() - 1).id;

        }
        ProtocolGroupTrendsCommentListGet.ActionGroupTrendsCommentListGet(mContext, tm.mUid, tm.mId, startid, 15, new ProtocolGroupTrendsCommentListGet.GrouprendsCommentListGetListener() {
            @Override
            public void onFinish(final ArrayList<TrendsComment> comments, final int next) {

                ((Activity) mContext).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {


                        // The more-comments flag is updated before the duplicate check below, so
                        // it changes even when the page is discarded.
                        tm.hasMoreComments = next;
                        if (comments != null && comments.size() > 0) {
                            if (tm.comments.size() > 0) {
                                // A page that ends on the same id as the loaded list is taken as
                                // already loaded and discarded; the early return also skips
                                // notifyDataSetChanged.
                                if (tm.comments.get(tm.comments.size() - 1).id == comments.get(comments.size() - 1).id) {
                                    return;
                                }

                            }
                            tm.comments.addAll(comments);

                        }
                        notifyDataSetChanged();
                    }
                });

            }

            @Override
            public void onError(int errorCode, final String errorMsg) {
                ((Activity) mContext).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Falls back to the deal_error text when the error message is empty, then
                        // rebinds so the load-more row is enabled again.
                        Toast.makeText(mContext, TextUtils.isEmpty(errorMsg) ? mContext.getResources().getString(R.string.deal_error) : errorMsg, Toast.LENGTH_SHORT).show();
                        notifyDataSetChanged();
                    }
                });
            }
        });

    }


    /**
     * Per-container cache for setCommentList; entries at the same index in commentviews and
     * commentTextviews belong to the same row.
     */
    public static class SubViewHolder {
        public View loadMore = null;
        public ArrayList<View> commentviews = new ArrayList<View>();
        public ArrayList<TextView> commentTextviews = new ArrayList<TextView>();
    }

    /**
     * Child views of one trend row, found once in getView and reused when the row is recycled.
     */
    public static class ViewHolder {

        ImageView headImg = null;
        ImageView teamerMarkup = null;
        ImageView preTeamerMArkup = null;


        TextView nickName = null;
        TextView time = null;
        TextViewFixTouchConsume content = null;

        public NoScrollGridView gridView;
        public TextView tvGroupname;
        ImageView ivAction = null;
        ImageView tvDelete = null;
        LinearLayout llCommentContainer = null;

        /**
         * Replaced on every bind; the action button's listener reads it through the holder so it
         * always opens the current row's menu.
         */
        PopupWindowTrendMenu popTrendMenu;


    }

    /**
     * Strips each <at uid="..">name</at> tag down to its name, then rebuilds the text with every
     * name as a clickable span that opens that user's home page, and finally converts smileys.
     * With " <at uid=\"5\">Ann</at> :hi" the plain text becomes " Ann :hi" with "Ann" clickable.
     */
    public static void HandleTrendsContent(final Context context,
                                           TextViewFixTouchConsume tv, String content) {
        String result = content;
        // Group 1 is the numeric uid and group 2 the name, which may not contain '<' or '>'; a tag
        // whose name has angle brackets does not match and stays as raw markup.
        String reg = "<at\\s+uid=\"(\\d+)\"\\s?>([^<>]*?)</at>";
        Pattern pattern = Pattern.compile(reg);
        Matcher matcher = pattern.matcher(result);
        LinkedList<String> idList = new LinkedList<String>();
        LinkedList<String> atList = new LinkedList<String>();
        LinkedList<Integer> posList = new LinkedList<Integer>();
        int removed = 0;
        while (matcher.find()) {
            // The matcher scans the original string, so rewriting result here does not move later
            // matches; replace removes every copy of the same tag text.
            result = result.replace(matcher.group(0), matcher.group(2));
            idList.add(matcher.group(1));
            atList.add(matcher.group(2));
            // Position in the stripped text is the tag's start in the original minus characters
            // removed by earlier tags. In the reply markup above, the first tag is 20 characters
            // and leaves 17 removed, so the second tag starting at 24 maps to 24 - 17 = 7, where
            // "Bob" begins.
            posList.add(matcher.start() - removed);
            removed += matcher.group(0).length() - matcher.group(2).length();
        }

        // ClickableSpan only receives taps when the view has a link movement method.
        tv.setMovementMethod(LinkMovementMethod.getInstance());
        String text = result;
        // Cleared so the plain segments and spans below can be appended in order.
        tv.setText("");

        int index = 0;
        for (int i = 0; i < atList.size(); i++) {
            int len = atList.get(i).length();

            final String id = idList.get(i);

            final String nickname = atList.get(i);
            ClickableSpan clickSpan = new ClickableSpan() {

                @Override
                public void onClick(View widget) {
                    // The click acts only when the nickname check passes: it hides the comment
                    // input, cancels any pending comment deletion and opens the user's home page
                    // with the tag's uid parsed as an int.
                    if (MainActivity.checkUserHasNickname(context)) {
                        Intent intent = new Intent("com.soltelor.app.aishou_ACTION_GROUP_TRENDS_HIDE_COMMENT_INPUT");
                        context.sendBroadcast(intent);

                        Intent intent1 = new Intent("com.soltelor.app.aishou_ACTION_GROUP_TRENDS_CANCEL_DELETE_COMMENT");
                        context.sendBroadcast(intent1);
                        UserHomePageActivity.lauchSelf(context, Integer.parseInt(id), nickname);
                    }
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    // Names are drawn in a fixed opaque color without underline.
                    ds.setColor(Color.argb(255, 255, 86, 124));

                    ds.setUnderlineText(false);
                }
            };
            SpannableString spanText = new SpannableString(atList.get(i));
            spanText.setSpan(clickSpan, 0, len, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            // Each name is placed where its own tag stood, so an earlier plain copy of the name
            // stays plain. In the example above, sub is 1 and index becomes 4.
            int sub = posList.get(i);
            tv.append(text.subSequence(index, sub));
            tv.append(spanText);

            index = sub + len;
        }
        // Appends the text after the last name; with no tags this is the whole stripped text.
        tv.append(text.subSequence(index, text.length()));

        // The smiley conversion runs on the assembled text at the view's current text size.
        tv.setText(StringUtil.getCharSequenceWithSmileyFromText(tv.getText(),context,tv.getTextSize()));
    }


    /**
     * Same steps as the TextViewFixTouchConsume overload for a plain TextView; setCommentList uses
     * it for comment rows.
     */
    public static void HandleTrendsContent(final Context context,
                                           TextView tv, String content) {
        String result = content;
        String reg = "<at\\s+uid=\"(\\d+)\"\\s?>([^<>]*?)</at>";
        Pattern pattern = Pattern.compile(reg);
        Matcher matcher = pattern.matcher(result);
        LinkedList<String> idList = new LinkedList<String>();
        LinkedList<String> atList = new LinkedList<String>();
        LinkedList<Integer> posList = new LinkedList<Integer>();
        int removed = 0;
        while (matcher.find()) {
            result = result.replace(matcher.group(0), matcher.group(2));
            idList.add(matcher.group(1));
            atList.add(matcher.group(2));
            posList.add(matcher.start() - removed);
            removed += matcher.group(0).length() - matcher.group(2).length();
        }

        // For comment rows setCommentList replaces this right after the call with
        // LocalLinkMovementMethod.
        tv.setMovementMethod(LinkMovementMethod.getInstance());
        String text = result;
        tv.setText("");

        int index = 0;
        for (int i = 0; i < atList.size(); i++) {
            int len = atList.get(i).length();

            final String id = idList.get(i);

            final String nickname = atList.get(i);
            ClickableSpan clickSpan = new ClickableSpan() {

                @Override
                public void onClick(View widget) {
                    if (MainActivity.checkUserHasNickname(context)) {
                        Intent intent = new Intent("com.soltelor.app.aishou_ACTION_GROUP_TRENDS_HIDE_COMMENT_INPUT");
                        context.sendBroadcast(intent);

                        Intent intent1 = new Intent("com.soltelor.app.aishou_ACTION_GROUP_TRENDS_CANCEL_DELETE_COMMENT");
                        context.sendBroadcast(intent1);
                        UserHomePageActivity.lauchSelf(context, Integer.parseInt(id), nickname);
                    }
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    ds.setColor(Color.argb(255, 255, 86, 124));

                    ds.setUnderlineText(false);
                }
            };
            SpannableString spanText = new SpannableString(atList.get(i));
            spanText.setSpan(clickSpan, 0, len, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            // Positions come from posList as in the other overload, so a plain copy of a name
            // earlier in the text stays unlinked.
            int sub = posList.get(i);
            tv.append(text.subSequence(index, sub));
            tv.append(spanText);

            index = sub + len;
        }
        tv.append(text.subSequence(index, text.length()));

        // Replaces the appended content with its smiley-converted form.
        tv.setText(StringUtil.getCharSequenceWithSmileyFromText(tv.getText(),context,tv.getTextSize()));
    }

}
