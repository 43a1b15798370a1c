/*
 * Renders a topic detail screen as one list. A row whose Floor carries a topic uses the topic
 * header layout, and every other row uses the reply floor layout. Each floor row also rebuilds its
 * nested comment list from a pool of cached views kept in the container's tag. The load-more
 * button pages further comments through CommentListGet, which appends them to that Floor and
 * redraws. HandleTrendsContent turns `<at uid="...">name</at>` markup into clickable names that
 * open a profile. Praise toggles go through praiseUser, which writes the returned counts back into
 * the topic and redraws on the UI thread.
 */
package com.soltelor.app.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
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
import com.soltelor.app.bean.Circle;
import com.soltelor.app.bean.Comment;
import com.soltelor.app.bean.Floor;
import com.soltelor.app.bean.FloorsList;
import com.soltelor.app.bean.Result;
import com.soltelor.app.bean.Topic;
import com.soltelor.app.config.HConst;
import com.soltelor.app.ui.GroupInfoDetailsActivity;
import com.soltelor.app.ui.base.soltelorApplication;
import com.soltelor.app.ui.view.NoScrollGridView;
import com.soltelor.app.ui.view.TextViewFixTouchConsume;
import com.soltelor.app.ui3.ActivityLoginSelect;
import com.soltelor.app.ui3.CommentInterface;
import com.soltelor.app.ui3.ImagePagerActivity;
import com.soltelor.app.ui3.MainActivity;
import com.soltelor.app.ui3.UserHomePage1Activity;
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
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FloorAdapter extends BaseAdapter {

        /**
         * Replaced by setData. getCount and getView read its list on every call, so
         * getFloorslist() must return a non-null list.
         */
        private FloorsList mFloorList = new FloorsList();
        /**
         * Used only in the floor branch, where floor.uid is compared with its uid to show the host
         * badge.
         */
        private Topic mTopic = new Topic();
        private Context mContext;
        private LayoutInflater mInflater;
        /**
         * Rebuilt on each getView call, so after a bind it holds the listener made for the last
         * row that was bound.
         */
        public View.OnLongClickListener mLongClickListener;
        /**
         * Optional callback for long presses on a row. It receives the row view and its adapter
         * position.
         */
        public IonConvertViewLongClickListener onConvertViewLongClickListener;
        /**
         * View type values must stay in 0..TYPE_COUNT-1, because the ListView uses them as indexes
         * into its recycled view pools.
         */
        private final static int TYPE_TOPIC = 0; // 话题
        private final static int TYPE_FLOOR = 1; // 楼层
        private final static int TYPE_COUNT = 2;
        /**
         * Stays null with the one-argument constructor. Topic comment taps then do nothing, and
         * floor comment taps fall back to a broadcast.
         */
        public CommentInterface commentInterface;

        public FloorAdapter(Context context) {
            this.mContext = context;
            this.mInflater = LayoutInflater.from(context);
        }
        public FloorAdapter(Context context,Topic topic,CommentInterface ci) {
            this.mContext = context;
            this.mInflater = LayoutInflater.from(context);
            this.mTopic=topic;
            this.commentInterface=ci;
        }

        /**
         * Keeps the given FloorsList object itself, so later edits to it appear after the next
         * notifyDataSetChanged.
         */
        public void setData(FloorsList list) {
            this.mFloorList = list;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return mFloorList.getFloorslist().size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position boxed as an Integer, not the Floor, so callers that need row
            // data must index the list themselves.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getItemViewType(final int position) {
            //判断 如果带有话题 则为话题样式 否则为楼层样式
            final Floor floor = mFloorList.getFloorslist().get(position);
            // A non-null topic marks the header row. The floor branch of getView reads floor.user,
            // while the topic branch reads floor.topic.
            return floor.topic != null ? TYPE_TOPIC : TYPE_FLOOR;
        }

        @Override
        public int getViewTypeCount() {
            // With two types the ListView keeps a separate recycle pool per type, so a convertView
            // passed to getView always carries the holder class of its own branch.
            return TYPE_COUNT;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final int currentType= getItemViewType(position);
            if(currentType==TYPE_TOPIC){
                TopicViewHolder holder;
                if(convertView == null) {
                    holder = new TopicViewHolder();
                    // Inflated with a null parent, so the row receives its layout params from the
                    // ListView when it is attached.
                    convertView = mInflater.inflate(R.layout.topic_detail_content, null);
                    holder.vgCircle = (ViewGroup) convertView.findViewById(R.id.vgCircle);
                    holder.tvCircleName = (TextView) convertView.findViewById(R.id.tvCircleName);
                    holder.title = (TextView) convertView.findViewById(R.id.title);
                    holder.head = (ImageView) convertView.findViewById(R.id.head);
                    holder.name = (TextView) convertView.findViewById(R.id.name);
                    holder.time = (TextView) convertView.findViewById(R.id.time);
                    holder.age = (TextView) convertView.findViewById(R.id.age);
                    holder.height = (TextView) convertView.findViewById(R.id.height);
                    holder.weight = (TextView) convertView.findViewById(R.id.weight);
                    holder.tvViewCount = (TextView) convertView.findViewById(R.id.tvViewCount);
                    holder.content = (TextView) convertView.findViewById(R.id.content);

                    // The four slots are added in order, so icon index i always maps to
                    // holder.imgs.get(i).
                    ImageView img1 = (ImageView) convertView.findViewById(R.id.img1);
                    holder.imgs.add(img1);
                    ImageView img2 = (ImageView) convertView.findViewById(R.id.img2);
                    holder.imgs.add(img2);
                    ImageView img3 = (ImageView) convertView.findViewById(R.id.img3);
                    holder.imgs.add(img3);
                    ImageView img4 = (ImageView) convertView.findViewById(R.id.img4);
                    holder.imgs.add(img4);


                    holder.vgPraise       = (ViewGroup)convertView.findViewById(R.id.vgPraise);
                    holder.ivPraise       = (ImageView)convertView.findViewById(R.id.ivPraise);
                    holder.praise         = (TextView)convertView.findViewById(R.id.praise);

                    holder.vgComment       = (ViewGroup)convertView.findViewById(R.id.vgComment);
                    holder.commentNum     = (TextView) convertView.findViewById(R.id.commentNum);

                    holder.vgAddGroup = (LinearLayout) convertView.findViewById(R.id.vgAddGroup);

                    // Storing the holder in the tag lets recycled rows skip the findViewById
                    // lookups.
                    convertView.setTag(holder);
                } else {
                    holder = (TopicViewHolder)convertView.getTag();
                }

                final Floor floor = mFloorList.getFloorslist().get(position);

                //圈子信息
                Circle ci=MainActivity.getCircleInfo(floor.topic.cid);
                // The circle name comes from MainActivity.getCircleInfo looked up by topic.cid.
                holder.tvCircleName.setText(ci.name);

                // The title goes through the @-tag parser so names in it become links. The next
                // line then replaces the LinkMovementMethod that HandleTrendsContent set with
                // TextViewFixTouchConsume's method.
                HandleTrendsContent(mContext, holder.title, floor.topic.title);
                holder.title.setMovementMethod(TextViewFixTouchConsume.LocalLinkMovementMethod.getInstance());
                ImageLoader.getInstance().displayImage(floor.topic.face, holder.head, soltelorApplication.userDefaultOptions);
                holder.head.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        UserHomePage1Activity.lauchSelf(mContext,floor.topic.uid,floor.topic.nickname,false);
                    }
                });
                holder.name.setText(floor.topic.nickname);
                holder.time.setText(DateFormatUtil.getTime4TrendsList(floor.topic.ctime));

                // Height, age and weight on the topic are strings. "0" or "" hides the field with
                // INVISIBLE, which keeps its space in the layout.
                if(floor.topic.height.equals("0")||floor.topic.height.equals("")){
                    holder.height.setVisibility(View.INVISIBLE);
                }else{
                    holder.height.setText(floor.topic.height+"cm");
                }

                if(floor.topic.age.equals("0")||floor.topic.age.equals("")){
                    holder.age.setVisibility(View.INVISIBLE);
                }else{
                    // The unit suffix is added only when it is not already present: "25" becomes
                    // "25岁", while "25岁" is shown as it is.
                    if(floor.topic.age.contains("岁")) {
                         holder.age.setText(floor.topic.age);
                    }else{
                         holder.age.setText(floor.topic.age+"岁");
                    }
                }

                if(floor.topic.weight.equals("0")||floor.topic.weight.equals("")){
                    holder.weight.setVisibility(View.INVISIBLE);
                }else{
                    holder.weight.setText(floor.topic.weight + "Kg");
                }

                holder.tvViewCount.setText("" + HConst.getViewCount(floor.topic.viewCount));
                HandleTrendsContent(mContext, holder.content, floor.topic.content);
                holder.content.setMovementMethod(TextViewFixTouchConsume.LocalLinkMovementMethod.getInstance());
                // Only icons 0..3 are shown. With 6 icons, slots 0 to 3 are filled and icons 4 and
                // 5 are skipped.
                for (int i = 0; i < floor.topic.icons.size(); i++) {
                    if (i <= 3) {
                        // A final copy of i is needed so the click listener can capture it.
                        // Tapping slot 2 opens ImagePagerActivity over topic.imgs starting at
                        // index 2.
                        final int index=i;
                        holder.imgs.get(i).setVisibility(View.VISIBLE);
                        holder.imgs.get(i).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                ImagePagerActivity.launch(mContext, floor.topic.imgs.toArray(new String[0]), index);
                            }
                        });
                        holder.imgs.get(i).setVisibility(View.VISIBLE);
                        ImageLoader.getInstance().displayImage(floor.topic.icons.get(i), holder.imgs.get(i));
                    }
                }

                // Praise requires a logged-in user. Otherwise the login selection screen opens and
                // no request is sent.
                holder.vgPraise.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!soltelorApplication.getInstance().isLogin()) {
                            ActivityLoginSelect.Launch(mContext);
                        } else {
                            praiseUser(floor);
                        }
                    }
                });

                // The icon is first set to the checked drawable, then switched to the normal one
                // when ispraise is 0. Either way a recycled row always gets one of the two.
                holder.ivPraise.setImageResource(R.drawable.sl_praise_chk);
                if(floor.topic.ispraise == 0){
                    holder.ivPraise.setImageResource(R.drawable.sl_praise_nor);
                }

                // A count of 0 shows a fixed label instead of the number. Any other count is shown
                // as digits.
                if (floor.topic.praise == 0) {
                    holder.praise.setText("赞");
                }else{
                    holder.praise.setText(floor.topic.praise + "");
                }

                holder.vgComment.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(MainActivity.checkUserHasNickname(mContext)) {
                           if(commentInterface!=null) {
                               // Passing id 0 and an empty name opens the comment box for the
                               // topic itself, unlike the floor-level call, which passes the
                               // floor's id and nickname.
                               commentInterface.showComment(0, "");
                           }
                        }
                    }
                });
                // A floor count of 0 shows a fixed label. Otherwise the number of floors is shown.
                if(floor.topic.floor == 0){
                    holder.commentNum.setText("评论");
                }else{
                    holder.commentNum.setText(floor.topic.floor + "");
                }

                // The group button appears only when topicChannelId is 6 and the topic's user has
                // a non-zero gid. The gid is copied to a final local for the listener.
                if (floor.topic.topicChannelId == 6 && floor.topic.user != null && floor.topic.user.gid != 0) {
                    holder.vgAddGroup.setVisibility(View.VISIBLE);
                    final int gid = floor.topic.user.gid;
                    holder.vgAddGroup.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (!soltelorApplication.getInstance().isLogin()) {
                                ActivityLoginSelect.Launch(mContext);
                            } else {
                                GroupInfoDetailsActivity.lauchSelf(mContext,gid);
                            }
                        }
                    });
                } else {
                    holder.vgAddGroup.setVisibility(View.GONE);
                }

                //精华帖的显示
                if(floor.topic.essence == 0){
                    // Topics with non-zero essence get a drawable left of the title. setBounds is
                    // required because setCompoundDrawables draws with the drawable's existing
                    // bounds, and without them the icon would have zero size.
                    holder.title.setCompoundDrawables(null, null, null, null);
                }else{
                    Drawable drawable= mContext.getResources().getDrawable(R.drawable.ic_top_essence);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    holder.title.setCompoundDrawables(drawable, null, null, null);
                }
            }else if(currentType==TYPE_FLOOR){
                FloorViewHolder floorViewHolder = null;
                if (convertView == null) {
                    floorViewHolder = new FloorViewHolder();
                    convertView = mInflater.inflate(R.layout.item_floor, null);
                    floorViewHolder.head        = (ImageView)convertView.findViewById(R.id.head);
                    floorViewHolder.name        = (TextView) convertView.findViewById(R.id.name);
                    floorViewHolder.age         = (TextView) convertView.findViewById(R.id.age);
                    floorViewHolder.height      = (TextView) convertView.findViewById(R.id.height);
                    floorViewHolder.weight      = (TextView) convertView.findViewById(R.id.weight);
                    floorViewHolder.floor       = (TextView) convertView.findViewById(R.id.floors);
                    // The field is typed TextViewFixTouchConsume, so the HandleTrendsContent call
                    // below resolves to that overload.
                    floorViewHolder.content     = (TextViewFixTouchConsume) convertView.findViewById(R.id.content);
                    floorViewHolder.time        = (TextView) convertView.findViewById(R.id.time);
                    floorViewHolder.commentNum  = (TextView) convertView.findViewById(R.id.commentNum);
                    floorViewHolder.host        = (ImageView)convertView.findViewById(R.id.host);
                    floorViewHolder.userLayout  = (ViewGroup) convertView.findViewById(R.id.userLayout);
                    floorViewHolder.gridView    = (NoScrollGridView)convertView.findViewById(R.id.gridView);
                    // This container's tag later holds the SubViewHolder that setCommentList uses
                    // to reuse comment views.
                    floorViewHolder.llCommentContainer = (LinearLayout)convertView.findViewById(R.id.rrl_group_trends_comment_container);
                    floorViewHolder.vgComment = (ViewGroup)convertView.findViewById(R.id.vgComment);
                    floorViewHolder.tvCommentName= (TextView)convertView.findViewById(R.id.tvCommentName);
                    floorViewHolder.tvCommentTime= (TextView)convertView.findViewById(R.id.tvCommentTime);
                    floorViewHolder.tvCommentFloor= (TextView)convertView.findViewById(R.id.tvCommentFloor);
                    floorViewHolder.tvCommentContent= (TextView)convertView.findViewById(R.id.tvCommentContent);
                    convertView.setTag(floorViewHolder);
                } else {
                    floorViewHolder = (FloorViewHolder)convertView.getTag();
                }
                final Floor floor = mFloorList.getFloorslist().get(position);
                floorViewHolder.name.setText(floor.nickname);
                // User age, height and weight here are numbers, and 0 hides the field. The else
                // branches set VISIBLE again because recycled rows may have been hidden by an
                // earlier bind.
                if(floor.user.age == 0){
                    floorViewHolder.age.setVisibility(View.INVISIBLE);
                }else{
                    floorViewHolder.age.setVisibility(View.VISIBLE);
                    floorViewHolder.age.setText(floor.user.age + "岁");
                }
                if(floor.user.height == 0){
                    floorViewHolder.height.setVisibility(View.INVISIBLE);
                }else{
                    floorViewHolder.height.setVisibility(View.VISIBLE);
                    floorViewHolder.height.setText(floor.user.height + "cm");
                }
                if(floor.user.weight == 0){
                    floorViewHolder.weight.setVisibility(View.INVISIBLE);
                }else{
                    floorViewHolder.weight.setVisibility(View.VISIBLE);
                    floorViewHolder.weight.setText(floor.user.weight + "Kg");
                }
                HandleTrendsContent(mContext, floorViewHolder.content, floor.content);
                floorViewHolder.content.setMovementMethod(TextViewFixTouchConsume.LocalLinkMovementMethod.getInstance());
                floorViewHolder.time.setText(DateFormatUtil.getTime4TrendsList(floor.ctime));
                // Floors 1 and 2 get fixed labels. Any other number is shown with a suffix, so
                // fnum 5 shows "5楼".
                if (floor.fnum == 1) {
                    floorViewHolder.floor.setText("沙发");
                }else if (floor.fnum == 2) {
                    floorViewHolder.floor.setText("板凳");
                }else{
                    floorViewHolder.floor.setText(floor.fnum + "楼");
                }
                // Shows the host badge when this floor's author uid equals the topic's uid.
                if (floor.uid == mTopic.uid){
                    floorViewHolder.host.setVisibility(View.VISIBLE);
                }else{
                    floorViewHolder.host.setVisibility(View.GONE);
                }

                // 当楼层回复上一级回复时，显示上一级回复
                if (!TextUtils.isEmpty(floor.parentNickname)) {
                    // The quoted parent reply is shown only when parentNickname is non-empty.
                    // Otherwise the quote block is GONE, so a recycled row does not keep a stale
                    // quote.
                    floorViewHolder.vgComment.setVisibility(View.VISIBLE);
                    floorViewHolder.tvCommentName.setText(floor.parentNickname + "");
                    floorViewHolder.tvCommentTime.setText(DateFormatUtil.getTime4TrendsList(floor.parentTime));
                    floorViewHolder.tvCommentFloor.setText(floor.parentTierNum + "楼");
                    HandleTrendsContent(mContext, floorViewHolder.tvCommentContent, floor.parentContent);
                    floorViewHolder.tvCommentContent.setMovementMethod(TextViewFixTouchConsume.LocalLinkMovementMethod.getInstance());
                } else {
                    floorViewHolder.vgComment.setVisibility(View.GONE);
                }
                // Runs on every bind, because the container may hold another floor's comments from
                // a recycled row.
                setCommentList(floor, floorViewHolder.llCommentContainer);

                ImageLoader.getInstance().displayImage(floor.face, floorViewHolder.head, soltelorApplication.userDefaultOptions);
                floorViewHolder.head.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                       UserHomePageActivity.lauchSelf(mContext, floor.uid, floor.nickname);
                    }
                });
                floorViewHolder.commentNum.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        if (MainActivity.checkUserHasNickname(mContext)) {
                            // Passing the floor id and nickname makes the comment box reply to
                            // this floor; without an interface the screen's floor_comment receiver opens it.
                            if(commentInterface!=null)  commentInterface.showComment(floor.id, floor.nickname);
                            else mContext.sendBroadcast(new Intent("floor_comment").putExtra("data", floor));
                        }
                    }
                });
                // A fresh MyGridAdapter is set on each bind. A tapped grid position indexes
                // floor.imgs in the pager.
                if(floor.icons != null && floor.icons.size()>0){
                    floorViewHolder.gridView.setVisibility(View.VISIBLE);
                    floorViewHolder.gridView.setAdapter(new MyGridAdapter(floor.icons.toArray(new String[0]),mContext));
                    floorViewHolder.gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
                            ImagePagerActivity.launch(mContext,floor.imgs.toArray(new String[0]),position);
                        }
                    });
                }else{
                    floorViewHolder.gridView.setVisibility(View.GONE);
                }
            }
            // The listener captures this row's position. It returns false when no callback is
            // registered, which leaves the long press unconsumed.
            mLongClickListener=new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if(onConvertViewLongClickListener!=null){
                       return  onConvertViewLongClickListener.onLongClick(v,position);
                    }
                    return false;
                }
            };
            convertView.setOnLongClickListener(mLongClickListener);
            return convertView;
        }

    public void setOnConvertViewLongClickListener(IonConvertViewLongClickListener onConvertViewLongClickListener) {
        this.onConvertViewLongClickListener = onConvertViewLongClickListener;
    }

    /**
     * Implemented by the screen to handle long presses. Its return value becomes the result of the
     * row's onLongClick.
     */
    public interface IonConvertViewLongClickListener {
        public abstract boolean onLongClick(View convertView, int Position);
    }

    static class TopicViewHolder {
        public ViewGroup vgCircle;
        public TextView tvCircleName;
        public ImageView head;
        public TextView name;
        public TextView age;
        public TextView height;
        public TextView weight;
        public TextView time;
        public TextView commentNum;
        public TextView content;
        public TextView title;
        public TextView tvViewCount;

        public TextView praise;
        public ImageView ivPraise;
        public LinearLayout vgAddGroup;

        public ViewGroup vgPraise,vgComment;

        /**
         * Filled with img1..img4 in that order when the row is inflated. The topic branch indexes
         * it by icon position.
         */
        public ArrayList<ImageView> imgs = new ArrayList<ImageView>(4);
    }

    static class FloorViewHolder{
        public ImageView head;
        public TextView  name;
        public TextView  age;
        public TextView  height;
        public TextView  weight;
        public TextView  time;
        public TextView  commentNum;
        public ImageView host;
        public TextView floor;
        public TextViewFixTouchConsume content;
        public ViewGroup userLayout;
        public NoScrollGridView gridView;
        /**
         * Its tag carries the SubViewHolder cache built by setCommentList.
         */
        LinearLayout llCommentContainer = null;
        public ViewGroup vgComment;
        public TextView tvCommentName,tvCommentTime,tvCommentFloor,tvCommentContent;
    }

    /**
     * Cache stored as the comment container's tag. It holds the load-more view and parallel lists
     * of comment rows and their text views, where index i in one list matches index i in the
     * other.
     */
    public static class SubViewHolder{
        public View loadMore = null;
        public ArrayList<View> commentviews = new ArrayList<View>();
        public ArrayList<TextView> commentTextviews = new ArrayList<TextView>();
    }

    /**
     * Rebuilds the nested comment list of one floor inside rll, reusing cached views. The
     * container is shown only when the floor has comments.
     */
    private void setCommentList(final Floor tm, LinearLayout rll) {
        // Detaches every cached view first, so they can be added back in comment order and none
        // stays parented from the previous bind.
        rll.removeAllViews();
        // Default pool size for a container that has no cache yet.
        int viewCacheSize = 7;	//预先分配7条数据
        if(tm.comments.size() > 0){
            Object tag = rll.getTag();
            View loadmore = null;
            SubViewHolder viewholder = null;
            ArrayList<View> commentviews = null;
            ArrayList<TextView> commentTextviews = null;
            // With a cache, the pool grows to the comment count, or the surplus views are hidden
            // from the end. A pool of 7 with 3 comments hides indexes 6, 5, 4 and 3. A pool of 7
            // with 9 comments inflates 2 more views.
            if(tag != null){
                viewholder = (SubViewHolder)tag;
                loadmore = viewholder.loadMore;
                commentviews = viewholder.commentviews;
                commentTextviews = viewholder.commentTextviews;
                int diff = 0;
                if(commentviews.size() < tm.comments.size()){	//如果数据不够的话，需要补足数据
                    diff = tm.comments.size() - commentviews.size();
                    for(int k = 0; k < diff; k++){
                        View commentViewCache = null;
                        commentViewCache = mInflater.inflate(R.layout.group_trends_comment_item4list, null);
                        TextView commentContainerCache = (TextView)(commentViewCache.findViewById(R.id.group_trends_comment_items_nickname));
                        commentviews.add(commentViewCache);
                        commentTextviews.add(commentContainerCache);
                    }
                }else{
                    diff = commentviews.size() - tm.comments.size();
                    for(int i = 0; i < diff; i++){
                        commentviews.get(commentviews.size() - (i + 1)).setVisibility(View.GONE);
                    }
                }
                viewholder.commentviews = commentviews;
                viewholder.commentTextviews = commentTextviews;
            }else{
                // On first use, the load-more view is inflated and the pool gets max(7, count)
                // rows, so 10 comments give 10 views.
                loadmore = mInflater.inflate(R.layout.group_trends_comment_loadmore, null);
                viewholder = new SubViewHolder();
                viewholder.loadMore = loadmore;
                viewCacheSize = Math.max(viewCacheSize, tm.comments.size());
                for(int k = 0; k < viewCacheSize; k++){
                    View commentViewCache = null;
                    commentViewCache = mInflater.inflate(R.layout.group_trends_comment_item4list, null);
                    TextView commentContainerCache = (TextView)(commentViewCache.findViewById(R.id.group_trends_comment_items_nickname));
                    viewholder.commentviews.add(commentViewCache);
                    viewholder.commentTextviews.add(commentContainerCache);
                }
                // Saving the cache in the tag lets later binds of this container skip inflation.
                rll.setTag(viewholder);
            }

            rll.setVisibility(View.VISIBLE);
            // Comment i is drawn in pool view i. The text is rebuilt as at-tag markup so
            // HandleTrendsContent turns the names into profile links.
            for (int i = 0; i < tm.comments.size(); i++){
                final Comment comment2level = tm.comments.get(i);
                viewholder.commentviews.get(i).setVisibility(View.VISIBLE);
                final View comment = viewholder.commentviews.get(i);
                final TextView commentContainer = viewholder.commentTextviews.get(i);;
                // A non-zero ruid means a reply to someone. User 7 "Ann" replying "hi" to user 9
                // "Bo" gives " Ann回复 Bo :hi" with two links. Without ruid it gives " Ann :hi".
                if(comment2level.ruid != 0){	//判断是否为回复他人的评论
                    String cotent = " <at uid=\"" +  comment2level.user.uid + "\">" + comment2level.user.name + "</at>";
                    cotent += "回复 <at uid=\"" +  comment2level.ruid + "\">" +  comment2level.rnickname + "</at>";
                    cotent +=" :" + comment2level.content;
                    // commentContainer is a plain TextView, so the TextView overload of
                    // HandleTrendsContent handles it.
                    HandleTrendsContent(mContext, commentContainer, cotent);
                }else{
                    String cotent = " <at uid=\"" +  comment2level.user.uid + "\">" + comment2level.user.name + "</at>";
                    cotent +=" :" + comment2level.content;
                    HandleTrendsContent(mContext, commentContainer, cotent);
                }
                rll.addView(comment);
                comment.setVisibility(View.VISIBLE);
                commentContainer.setVisibility(View.VISIBLE);
                // Tapping a comment needs a user nickname. It then broadcasts
                // "floor_comment_comment" with the Comment under "data" for a receiver on the
                // screen.
                commentContainer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        if(!MainActivity.checkUserHasNickname(mContext)) return;

                        Intent intent = new Intent("floor_comment_comment");
                        intent.putExtra("data", comment2level);
                        mContext.sendBroadcast(intent);
                    }
                });
            }

            // next equal to 1 means the server has more comments. Load-more goes after the comment
            // rows.
            if(1 == tm.next){
                rll.addView(loadmore);
                loadmore.setVisibility(View.VISIBLE);
                // These params exist only after addView. The view was inflated with a null parent,
                // and the LinearLayout supplies LinearLayout.LayoutParams when the view is added.
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) loadmore.getLayoutParams();
                params.topMargin = StringUtil.dip2px(mContext, 10);
                params.bottomMargin = StringUtil.dip2px(mContext, 10);
                loadmore.setLayoutParams(params);

                // Re-enabled on each bind. A click disables it, which blocks repeat requests until
                // the next redraw, and both outcomes of CommentListGet can trigger that redraw.
                loadmore.setEnabled(true);
                final View fLoader = loadmore;
                loadmore.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        fLoader.setEnabled(false);
                        Toast.makeText(mContext, "加载更多", Toast.LENGTH_SHORT).show();
                        CommentListGet(tm);
                    }
                });
            }else{
                loadmore.setVisibility(View.GONE);
            }
        }

        // The floor's comment count decides the container's visibility, since the block above only
        // runs when there are comments.
        if(tm.comments.size() > 0){
            rll.setVisibility(View.VISIBLE);
        }else{
            rll.setVisibility(View.GONE);
        }
    }


    /**
     * Sends a praise toggle for the topic in this floor. Only a response with no error and a code
     * above 0 changes anything. Failures and JSON errors are only logged.
     */
    private void praiseUser(final Floor floor) {
        ApiClient.praiseTopic(mContext, floor.topic.id,new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException error, String msg) {
                LogUtils.d("error:" + msg);
            }
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                LogUtils.d("praiseTopic:" + responseInfo.result);
                try {
                    JSONObject root = new JSONObject(responseInfo.result);
                    String error = ApiClient.dealwithError(root);
                    if (error == null) {
                        final Result result = Result.getData(root);
                        // The returned count and praise state are stored on the topic object, and
                        // redrawing rebinds the icon and label from them.
                        if (result.code > 0) {
                            floor.topic.praise = result.pcount;
                            floor.topic.ispraise = result.ispraise;
                            ((Activity) mContext).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // mContext must be an Activity for the cast above. The toast
                                    // depends on the new state, with ispraise above 0 meaning
                                    // praised.
                                    if (floor.topic.ispraise >  0) {
                                        Toast.makeText(mContext, "成功赞", Toast.LENGTH_SHORT).show();
                                    }else{
                                        Toast.makeText(mContext, "取消赞" , Toast.LENGTH_SHORT).show();
                                    }
                                    // Must run on the UI thread, because it rebinds views.
                                    notifyDataSetChanged();
                                }
                            });
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Fetches the next page of second-level comments for floor tm. It pages by the id of the last
     * comment already held, or 0 when it has none, and sends tm.id as the floor id.
     */
    private void CommentListGet(final Floor tm){
        // 获取评论列表
        int startid = 0;
        if(tm.comments.size() > 0){
            startid = tm.comments.get(tm.comments.size() - 1).id;
        }
        ApiClient.getCommentList(mContext, startid, tm.id, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException error, String msg) {
                LogUtils.d("error:" + msg);
                // Redrawing after a failure rebinds the row, which re-enables the load-more button
                // the click had disabled.
                notifyDataSetChanged();
            }
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                ArrayList<Comment> comments = new ArrayList<Comment>();
                LogUtils.d("replylist:"+responseInfo.result);
                try {
                    JSONObject root = new JSONObject(responseInfo.result);
                    String error = ApiClient.dealwithError(root);
                    if (error != null) {
                        Toast.makeText(mContext, error, Toast.LENGTH_SHORT).show();
                    } else {
                        JSONArray array = root.optJSONArray("list");
                        for (int i = 0; i < array.length(); i++) {
                            final Comment comment = Comment.getData(array.getJSONObject(i));
                            comments.add(comment);
                        }
                        // optInt yields 0 when "next" is missing, which hides load-more on the
                        // next bind.
                        tm.next = root.optInt("next");
                        // New comments are appended after the existing ones. The next bind grows
                        // the view pool to fit, for example from 7 to 12.
                        tm.comments.addAll(comments);
                        notifyDataSetChanged();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * Replaces every `<at uid="N">name</at>` tag in content with its name as a clickable span,
     * appends the pieces to tv, then runs the smiley conversion. Group 1 of the pattern is the
     * digits of the uid, and group 2 is a name without angle brackets.
     */
    public static void HandleTrendsContent(final Context context, final TextViewFixTouchConsume tv, final String content) {
        //根据<at uid="...">昵称</at>标签来判断
        String result = content;
        String reg = "<at\\s+uid=\"(\\d+)\"\\s?>([^<>]*?)</at>";
        Pattern pattern = null;
        Matcher matcher = null;
        pattern = Pattern.compile(reg);
        matcher = pattern.matcher(result);
        LinkedList<String> idList = new LinkedList<String>();
        LinkedList<String> atList = new LinkedList<String>();
        LinkedList<Integer> posList = new LinkedList<Integer>();
        // The matcher scans the original string, so start() is an offset in it. removed counts the
        // characters stripped by earlier tags, so subtracting it gives the name's offset in the
        // stripped text. `<at uid="12">Ann</at>` is 21 characters, so it adds 18 to removed.
        int removed = 0;
        while (matcher.find()) {
            result = result.replace(matcher.group(0), matcher.group(2));
            idList.add(matcher.group(1));
            atList.add(matcher.group(2));
            posList.add(matcher.start() - removed);
            removed += matcher.group(0).length() - matcher.group(2).length();
        }
        // LinkMovementMethod is what routes touches to ClickableSpans. Callers may replace it
        // afterwards.
        tv.setMovementMethod(LinkMovementMethod.getInstance());
        CharSequence text = result;
        // Cleared, so the text can be rebuilt piece by piece with append.
        tv.setText("");
        int index = 0;
        for (int i = 0; i < atList.size(); i++) {
            int len = atList.get(i).length();
            final String id = idList.get(i);
            final String nickname = atList.get(i);
            // Before opening the profile, the span checks for a user nickname, then broadcasts
            // actions that hide the comment input and cancel a pending delete. parseInt accepts
            // the uid because the pattern only matches digits. A uid beyond the int range would
            // throw NumberFormatException.
            ClickableSpan clickSpan = new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    if (!MainActivity.checkUserHasNickname(context)) return;
                    Intent intentHideCommentInput = new Intent("com.soltelor.app.aishou_ACTION_GROUP_TRENDS_HIDE_COMMENT_INPUT");
                    context.sendBroadcast(intentHideCommentInput);
                    Intent intentCancelDeleteComment = new Intent("com.soltelor.app.aishou_ACTION_GROUP_TRENDS_CANCEL_DELETE_COMMENT");
                    context.sendBroadcast(intentCancelDeleteComment);

                    UserHomePageActivity.lauchSelf(context, Integer.parseInt(id), nickname);
                }
                public void updateDrawState(TextPaint ds) {
                    // Link text is drawn in opaque RGB 255,135,160 with no underline.
                    ds.setColor(Color.argb(255, 255, 135, 160));
                    ds.setUnderlineText(false);
                }
            };
            CharSequence cs = atList.get(i);
            SpannableString spanText = new SpannableString(cs);
            // The span covers the whole name, from 0 to len.
            spanText.setSpan(clickSpan, 0, len, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            // Each name is placed where its own tag stood, so the i-th name links to the
            // i-th uid. For "hi <at uid=\"12\">Ann</at>!" the text becomes "hi Ann!". "hi " is
            // appended, then a link "Ann" to user 12, then "!", and index ends at 6.
            int sub = posList.get(i);
            tv.append(text.subSequence(index, sub));
            tv.append(spanText);
            index = sub + len;
        }
        // Appends the text after the last name. With no tags, index is still 0, so the whole
        // content is appended unchanged.
        tv.append(text.subSequence(index, text.length()));
        // The assembled text, spans included, is passed with the view's text size to
        // StringUtil.getCharSequenceWithSmileyFromText, and the result replaces the view's text.
        tv.setText(StringUtil.getCharSequenceWithSmileyFromText(tv.getText(), context, tv.getTextSize()));
    }

    /**
     * Same steps as the TextViewFixTouchConsume overload, for plain TextViews such as titles,
     * parent quotes and nested comments.
     */
    public static void HandleTrendsContent(final Context context, final TextView tv, final String content) {
        //根据<at uid="...">昵称</at>标签来判断
        String result = content;
        String reg = "<at\\s+uid=\"(\\d+)\"\\s?>([^<>]*?)</at>";
        Pattern pattern = null;
        Matcher matcher = null;
        pattern = Pattern.compile(reg);
        matcher = pattern.matcher(result);
        LinkedList<String> idList = new LinkedList<String>();
        LinkedList<String> atList = new LinkedList<String>();
        LinkedList<Integer> posList = new LinkedList<Integer>();
        // Same offset mapping as above: each stored position is the tag's original start minus the
        // characters removed before it.
        int removed = 0;
        while (matcher.find()) {
            result = result.replace(matcher.group(0), matcher.group(2));
            idList.add(matcher.group(1));
            atList.add(matcher.group(2));
            posList.add(matcher.start() - removed);
            removed += matcher.group(0).length() - matcher.group(2).length();
        }
        tv.setMovementMethod(LinkMovementMethod.getInstance());
        CharSequence text = result;
        tv.setText("");
        int index = 0;
        for (int i = 0; i < atList.size(); i++) {
            int len = atList.get(i).length();
            final String id = idList.get(i);
            final String nickname = atList.get(i);
            // Same click behaviour as the other overload: nickname check, the two broadcasts, then
            // the profile of the tagged uid.
            ClickableSpan clickSpan = new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    if (!MainActivity.checkUserHasNickname(context)) return;
                    Intent intentHideCommentInput = new Intent("com.soltelor.app.aishou_ACTION_GROUP_TRENDS_HIDE_COMMENT_INPUT");
                    context.sendBroadcast(intentHideCommentInput);
                    Intent intentCancelDeleteComment = new Intent("com.soltelor.app.aishou_ACTION_GROUP_TRENDS_CANCEL_DELETE_COMMENT");
                    context.sendBroadcast(intentCancelDeleteComment);

                    UserHomePageActivity.lauchSelf(context, Integer.parseInt(id), nickname);
                }

                public void updateDrawState(TextPaint ds) {
                    ds.setColor(Color.argb(255, 255, 135, 160));
                    ds.setUnderlineText(false);
                }
            };
            CharSequence cs = atList.get(i);
            SpannableString spanText = new SpannableString(cs);
            spanText.setSpan(clickSpan, 0, len, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            // As in the overload above, each name is placed where its own tag stood, so
            // links follow tag order.
            int sub = posList.get(i);
            tv.append(text.subSequence(index, sub));
            tv.append(spanText);
            index = sub + len;
        }
        // The tail after the last name, or the whole text when there are no tags.
        tv.append(text.subSequence(index, text.length()));
        tv.setText(StringUtil.getCharSequenceWithSmileyFromText(tv.getText(), context, tv.getTextSize()));
    }
}
