/*
 * Renders a question thread as a list with two row kinds: a row whose Floor carries a topic shows
 * the question itself, and every other row shows one answer floor. getView picks the layout from
 * getItemViewType and caches child views in a holder stored as the row's tag. Praising an answer
 * runs a network call on a worker thread, copies the returned praise fields into the shared Floor
 * on the UI thread and rebinds the list. setCommentList and CommentListGet show an answer's nested
 * comments in a reusable container and page in more of them. Both HandleTrendsContent overloads
 * turn inline <at uid="..."> tags into clickable nickname spans.
 */
package com.soltelor.app.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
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
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.soltelor.app.R;
import com.soltelor.app.bean.Circle;
import com.soltelor.app.bean.Comment;
import com.soltelor.app.bean.Floor;
import com.soltelor.app.bean.FloorsList;
import com.soltelor.app.bean.Topic;
import com.soltelor.app.config.HConst;
import com.soltelor.app.ui.base.soltelorApplication;
import com.soltelor.app.ui.view.NoScrollGridView;
import com.soltelor.app.ui.view.TextViewFixTouchConsume;
import com.soltelor.app.ui3.CircleDetailNewActivity;
import com.soltelor.app.ui3.CommentInterface;
import com.soltelor.app.ui3.CreateTopicActivity;
import com.soltelor.app.ui3.ImagePagerActivity;
import com.soltelor.app.ui3.MainActivity;
import com.soltelor.app.ui3.UserHomePageActivity;
import com.soltelor.app.utils.ApiClient;
import com.soltelor.app.utils.DateFormatUtil;
import com.soltelor.app.utils.StringUtil;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.ResponseStream;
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

/**
 * List adapter that owns the current FloorsList and the Topic being viewed; row clicks and long
 * clicks are handed to the IonConvert listeners with the row position.
 */
public class AskFloorAdapter extends BaseAdapter {
    private static final int TYPE_TOPIC = 0;
    private static final int TYPE_FLOOR = 1;
    private static final int TYPE_COUNT = 2;
    private LayoutInflater mInflater;
    private Context mContext;
    public CommentInterface commentInterface;
    /**
     * Starts as an empty list so getCount works before setData is first called.
     */
    private FloorsList mFloorList = new FloorsList();
    /**
     * The topic that drives the host badge on answer rows and the essence icon on the question
     * row; only the three-argument constructor replaces the default empty Topic.
     */
    private Topic mTopic = new Topic();
    public View.OnClickListener mClickListener;
    public View.OnLongClickListener mLongClickListener;
    /**
     * Optional callbacks set through the setters below; each row's click listeners check them for
     * null, so leaving them unset just ignores the gesture.
     */
    public IonConvertClickListener onConvertClickListener;
    public IonConvertViewLongClickListener onConvertViewLongClickListener;

    public AskFloorAdapter(Context context){
        mContext = context;
        mInflater = LayoutInflater.from(context);
    }

    /**
     * Use this constructor when host badges, the essence icon or the comment button are needed,
     * since those read mTopic and commentInterface.
     */
    public AskFloorAdapter(Context context,Topic topic,CommentInterface commentInterface) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        mTopic = topic;
        this.commentInterface = commentInterface;
    }

    /**
     * Replaces the whole list rather than merging, and asks the list to rebind every visible row.
     */
    public void setData(FloorsList list){
        mFloorList = list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // One row per Floor, including the question row, so the count equals the size of the floor
        // list.
        return mFloorList.getFloorslist().size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public int getItemViewType(int position) {
        // A Floor with a non-null topic becomes the question layout; any other Floor is an answer
        // row.
        Floor floor = mFloorList.getFloorslist().get(position);
        if (floor.topic != null){
            return TYPE_TOPIC; //标识是问题，包含问题答案的一楼
        }else{
            return TYPE_FLOOR;//除一楼外的其他楼层
        }
    }

    @Override
    public int getViewTypeCount() {
        // Must match the two constants above so the ListView keeps a separate recycle pool per
        // layout and never hands a question view to an answer row.
        return TYPE_COUNT;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // The view type decides which holder class the recycled convertView's tag holds; the casts
        // below rely on getViewTypeCount keeping the pools apart.
        final int viewType = getItemViewType(position);
        FloorViewHolder fHolder = null;
        TopicViewHolder tHolder = null;
        if (viewType == TYPE_TOPIC){
            // New views are inflated and their children looked up once; recycled views reuse the
            // holder stored in the tag.
            if (convertView == null){
                tHolder = new TopicViewHolder();
                convertView = this.mInflater.inflate(R.layout.ask_topic_detail_content, parent, false);
                tHolder.vgCircle = (ViewGroup) convertView.findViewById(R.id.vgCircle);
                tHolder.tvCircleName = (TextView) convertView.findViewById(R.id.tvCircleName);
                tHolder.title = (TextView) convertView.findViewById(R.id.title);
                tHolder.head = (ImageView) convertView.findViewById(R.id.head);
                tHolder.name = (TextView) convertView.findViewById(R.id.name);
                tHolder.time = (TextView) convertView.findViewById(R.id.time);
                tHolder.age = (TextView) convertView.findViewById(R.id.age);
                tHolder.height = (TextView) convertView.findViewById(R.id.height);
                tHolder.weight = (TextView) convertView.findViewById(R.id.weight);
                tHolder.tvViewCount = (TextView) convertView.findViewById(R.id.tvViewCount);
                tHolder.content = (TextView) convertView.findViewById(R.id.content);
                ImageView img1 = (ImageView) convertView.findViewById(R.id.img1);
                tHolder.imgs.add(img1);
                ImageView img2 = (ImageView) convertView.findViewById(R.id.img2);
                tHolder.imgs.add(img2);
                ImageView img3 = (ImageView) convertView.findViewById(R.id.img3);
                tHolder.imgs.add(img3);
                ImageView img4 = (ImageView) convertView.findViewById(R.id.img4);
                tHolder.imgs.add(img4);
                tHolder.btAnswer = (Button) convertView.findViewById(R.id.btAnswer);
                convertView.setTag(tHolder);
            }else{
                tHolder = (TopicViewHolder) convertView.getTag();
            }

            // The Floor is captured as final so the click listeners below read this row's data
            // when they fire later.
            final Floor floor = mFloorList.getFloorslist().get(position);
            LogUtils.d("--->topic" + floor.topic);
            // The circle name and click target come from a lookup on the topic's cid, not from the
            // Floor itself.
            final Circle circle = MainActivity.getCircleInfo(floor.topic.cid);

            tHolder.tvCircleName.setText(circle.name);
            tHolder.vgCircle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CircleDetailNewActivity.launch(mContext, circle.id);
                }
            });

            //标题显示
            HandleTrendsContent(mContext,tHolder.title,floor.topic.title);
            // Replaces the LinkMovementMethod that HandleTrendsContent just set with the local
            // version, so span clicks still work.
            tHolder.title.setMovementMethod(TextViewFixTouchConsume.LocalLinkMovementMethod.getInstance());

            //头像显示
            ImageLoader.getInstance().displayImage(floor.topic.face, tHolder.head,
                    soltelorApplication.userDefaultOptions);
            // Tapping the avatar opens the asker's home page with the uid and nickname shown in
            // this row.
            tHolder.head.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    UserHomePageActivity.lauchSelf(mContext, floor.topic.uid, floor.topic.nickname);
                }
            });

            tHolder.name.setText(floor.topic.nickname);
            tHolder.time.setText(DateFormatUtil.getTime4TrendsList(floor.topic.ctime));
            tHolder.height.setText(floor.topic.height + "cm");
            tHolder.age.setText(floor.topic.age + "岁");
            tHolder.weight.setText(floor.topic.weight + "Kg");
            // HConst.getViewCount formats the raw count, and the empty-string prefix turns the
            // result into text for setText.
            tHolder.tvViewCount.setText("" + HConst.getViewCount(floor.topic.viewCount));

            //内容显示
            HandleTrendsContent(mContext,tHolder.content,floor.topic.content);
            tHolder.content.setMovementMethod(TextViewFixTouchConsume.LocalLinkMovementMethod.getInstance());

            // Only the first four icons get a slot (indexes 0 to 3, matching img1 to img4); a tap
            // opens the pager on the full imgs list, starting at the tapped index.
            for (int i = 0; i< floor.topic.icons.size() ;i++){
                if (i <= 3) {
                    final int index = i;
                    tHolder.imgs.get(i).setVisibility(View.VISIBLE);
                    tHolder.imgs.get(i).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ImagePagerActivity.launch(mContext, floor.topic.imgs.toArray(new String[0]), index);
                        }
                    });
                    tHolder.imgs.get(i).setVisibility(View.VISIBLE);
                    ImageLoader.getInstance().displayImage(floor.topic.icons.get(i), tHolder.imgs.get(i));
                }
            }

            tHolder.btAnswer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (MainActivity.checkUserHasNickname(mContext)) {
                        CreateTopicActivity.launchToAsk(mContext, floor.topic.id, floor.topic.title);
                    }
                }
            });
            // The essence badge comes from the adapter's mTopic, not from floor.topic; the
            // drawable needs setBounds because setCompoundDrawables draws nothing with empty
            // bounds.
            if (mTopic.essence ==0){
                tHolder.title.setCompoundDrawables(null,null,null,null);
            }else {
                Drawable drawable = mContext.getResources().getDrawable(R.drawable.ic_top_essence);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                tHolder.title.setCompoundDrawables(drawable, null, null, null);
            }

        }else if(viewType == TYPE_FLOOR){
            if (convertView == null){
                fHolder = new FloorViewHolder();
                convertView = this.mInflater.inflate(R.layout.item_ask_floor, parent,false);
                fHolder.head = (ImageView) convertView.findViewById(R.id.head);
                fHolder.name = (TextView) convertView.findViewById(R.id.name);
                fHolder.age = (TextView) convertView.findViewById(R.id.age);
                fHolder.height = (TextView) convertView.findViewById(R.id.height);
                fHolder.weight = (TextView) convertView.findViewById(R.id.weight);
                fHolder.floor = (TextView) convertView.findViewById(R.id.floors);
                fHolder.content = (TextViewFixTouchConsume) convertView.findViewById(R.id.content);
                fHolder.time = (TextView) convertView.findViewById(R.id.time);
                fHolder.praise = (TextView) convertView.findViewById(R.id.praise);
                fHolder.commentNum = (TextView) convertView.findViewById(R.id.commentNum);
                fHolder.host = (ImageView) convertView.findViewById(R.id.host);
                fHolder.userLayout = (ViewGroup) convertView.findViewById(R.id.userLayout);
                fHolder.gridView = (NoScrollGridView) convertView.findViewById(R.id.gridView);
                fHolder.llCommentContainer = (LinearLayout) convertView.findViewById(R.id.rrl_group_trends_comment_container);
                fHolder.vgComment = (ViewGroup) convertView.findViewById(R.id.vgComment);
                fHolder.tvCommentName = (TextView) convertView.findViewById(R.id.tvCommentName);
                fHolder.tvCommentTime = (TextView) convertView.findViewById(R.id.tvCommentTime);
                fHolder.tvCommentFloor = (TextView) convertView.findViewById(R.id.tvCommentFloor);
                fHolder.tvCommentContent = (TextView) convertView.findViewById(R.id.tvCommentContent);
                fHolder.ivPraise = (ImageView) convertView.findViewById(R.id.ivPraise);
                fHolder.vgPraise = (ViewGroup) convertView.findViewById(R.id.vgPraise);
                convertView.setTag(fHolder);
            }else{
                fHolder = (FloorViewHolder) convertView.getTag();
            }

            final Floor floor = mFloorList.getFloorslist().get(position);
            fHolder.name.setText(floor.nickname);
            fHolder.age.setText(floor.user.age+"岁");
            fHolder.height.setText(floor.user.height+"cm");
            fHolder.weight.setText(floor.user.weight+"Kg");
            // Zero comments shows the "评论" label instead of "0"; the praise count below does the
            // same with "赞".
            if(floor.rcount == 0){
                fHolder.commentNum.setText("评论");
            }else {
                fHolder.commentNum.setText("" + floor.rcount);
            }
            if(floor.praise == 0){
                fHolder.praise.setText("赞");
            }else {
                fHolder.praise.setText("" + floor.praise);
            }

            HandleTrendsContent(mContext, fHolder.content, floor.content);
            fHolder.content.setMovementMethod(TextViewFixTouchConsume.LocalLinkMovementMethod.getInstance());
            fHolder.time.setText(DateFormatUtil.getTime4TrendsList(floor.ctime));
            // Floor numbers 1 and 2 get their own labels; from 3 up it shows the number, e.g. fnum
            // 5 becomes "5楼".
            if (floor.fnum ==1 ){
                fHolder.floor.setText("沙发");
            }else if (floor.fnum == 2){
                fHolder.floor.setText("板凳");
            }else {
                fHolder.floor.setText(floor.fnum + "楼");
            }
            // Marks an answer written by the topic author by comparing uids with mTopic, so with
            // the default empty Topic the result depends on that object's uid.
            if (floor.uid == mTopic.uid){
                fHolder.host.setVisibility(View.VISIBLE);
            }else{
                fHolder.host.setVisibility(View.GONE);
            }

            //回复框
            if (!TextUtils.isEmpty(floor.parentNickname)){
                // The quoted parent floor shows only when the floor has a parent nickname;
                // otherwise the reply box is hidden so a recycled row does not keep old text.
                fHolder.vgComment.setVisibility(View.VISIBLE);
                fHolder.tvCommentName.setText("" + floor.parentNickname);
                fHolder.tvCommentTime.setText(DateFormatUtil.getTime4TrendsList(floor.parentTime));
                fHolder.tvCommentFloor.setText(floor.parentTierNum + "楼");
                HandleTrendsContent(mContext,fHolder.tvCommentContent,floor.parentContent);
                fHolder.tvCommentContent.setMovementMethod(TextViewFixTouchConsume.LocalLinkMovementMethod.getInstance());
            }else{
                fHolder.vgComment.setVisibility(View.GONE);
            }

            ImageLoader.getInstance().displayImage(floor.face, fHolder.head);
            fHolder.head.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    UserHomePageActivity.lauchSelf(mContext, floor.uid, floor.nickname);
                }
            });

            //点赞
            if (floor.ispraise == 0){
                // ispraise 0 means not yet praised: pink text on the normal background; any other
                // value switches to white text on the praised background.
                fHolder.praise.setTextColor(Color.rgb(255, 38, 124));
                fHolder.vgPraise.setBackgroundResource(R.drawable.bg_praise);
                fHolder.ivPraise.setImageResource(R.drawable.sl_praise_nor);
            }else{
                fHolder.praise.setTextColor(Color.rgb(255,255,255));
                fHolder.vgPraise.setBackgroundResource(R.drawable.bg_praised);
                fHolder.ivPraise.setImageResource(R.drawable.ic_praise_white);
            }
            // A final copy of the holder is needed because the anonymous listener can only capture
            // final locals.
            final FloorViewHolder tmpHolder = fHolder;
            tmpHolder.vgPraise.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (MainActivity.checkUserHasNickname(mContext)) {
                        // The holder is passed in, but the result reaches the screen through
                        // notifyDataSetChanged after the praise request.
                        praiseAnswer(tmpHolder, floor);
                    }
                }
            });
            fHolder.commentNum.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (MainActivity.checkUserHasNickname(mContext)){
                        // Opens the comment input for this floor through the host's interface;
                        // nothing happens if no interface was supplied.
                        if (commentInterface!=null) commentInterface.showComment(floor.id,floor.nickname);
                    }
                }
            });

            // A new grid adapter is built on every bind, so a recycled grid always shows this
            // floor's icons; a tap opens the full-size imgs list at the tapped position.
            if (floor.icons != null && floor.icons.size() > 0){
                fHolder.gridView.setVisibility(View.VISIBLE);
                MyGridAdapter mAdapter = new MyGridAdapter(floor.icons.toArray(new String[0]),mContext);
                fHolder.gridView.setAdapter(mAdapter);
                fHolder.gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        ImagePagerActivity.launch(mContext, floor.imgs.toArray(new String[0]), position);
                    }
                });
            }else{
                fHolder.gridView.setVisibility(View.GONE);
            }
        }

        // Listeners are rebuilt on each bind so they capture this row's position; the public
        // fields end up holding the listeners of whichever row was bound last.
        mLongClickListener = new View.OnLongClickListener() {
            // Returning false when no listener is set leaves the long press unconsumed, so normal
            // handling goes on.
            @Override public boolean onLongClick(View v) { return (onConvertViewLongClickListener != null) ? onConvertViewLongClickListener.onLongClick(v, position) : false; }
        };
        convertView.setOnLongClickListener(mLongClickListener);

        mClickListener = new View.OnClickListener() {
            @Override public void onClick(View v) {
                if (onConvertClickListener != null) {
                    onConvertClickListener.onClick(v, position);
                }
            }
        };
        convertView.setOnClickListener(mClickListener);
        return convertView;
    }

    public void setOnConvertClickListener(IonConvertClickListener onConvertClickListener) {
        this.onConvertClickListener = onConvertClickListener;
    }

    public void setOnConvertViewLongClickListener(IonConvertViewLongClickListener onConvertViewLongClickListener) {
        this.onConvertViewLongClickListener = onConvertViewLongClickListener;
    }

    public interface IonConvertViewLongClickListener {
        boolean onLongClick(View v, int position);
    }

    public interface IonConvertClickListener {
        void onClick(View v, int position);
    }

    /**
     * Sends the praise toggle for one answer off the main thread, because praiseCommentSync
     * blocks; results and errors go back to the main thread separately.
     */
    private void praiseAnswer(final FloorViewHolder tmpHolder, final Floor floor) {
        final Message msg = Message.obtain();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The whole response is handled inside this try block, so network failures and
                    // JSON parse errors both end in the catch below.
                    ResponseStream rs = ApiClient.praiseCommentSync(mContext, floor.id);
                    LogUtils.d("praise comment:" + rs.readString());
                    // Only HTTP 200 is parsed; any other status ends the worker quietly, with no
                    // toast and no change.
                    if (rs.getStatusCode() == 200) {
                        JSONObject root = new JSONObject(rs.readString());

                        //如果服务器返回错误代码
                        String Error = ApiClient.dealwithError2(root);
                        // A non-null string from dealwithError2 is the server's error message and
                        // is shown as a toast; the floor stays as it was.
                        if (Error != null) {
                            msg.obj = Error;
                            showPraiseError(Error);
                        } else {
                            // The server's new floor is used only for its praise state and count;
                            // the list keeps the existing Floor object and updates it in place.
                            final Floor newFloor = Floor.getFloorData2(root.optJSONObject("result"));
                            LogUtils.d("get new floor");
                            ((Activity)mContext).runOnUiThread(new Runnable() {
                                // Fields are changed and the list rebound on the UI thread,
                                // because adapter data must not change while the list reads it;
                                // the cast requires mContext to be an Activity.
                                @Override
                                public void run() {
                                    floor.ispraise = newFloor.ispraise;
                                    floor.praise = newFloor.praise;
                                    notifyDataSetChanged();
                                }
                            });
                        }
                    }
                } catch (Exception e) {
                    // Any exception, including a failed cast or bad JSON, shows the same network
                    // error toast.
                    msg.obj = "网络异常，请检查网络重试哦～";
                    showPraiseError((String) msg.obj);
                    e.printStackTrace();
                }
            }
        }).start();

    }

    /**
     * Posts to a Handler on the main looper, so the worker thread in praiseAnswer can call it;
     * Toast must be shown from a thread with a looper.
     */
    private void showPraiseError(final String text) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(mContext, text, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Per-container cache for nested comments: one load-more view plus two parallel lists, where
     * commentTextviews.get(i) is the nickname TextView inside commentviews.get(i).
     */
    public static class SubViewHolder {
        public View loadMore = null;
        public ArrayList<View> commentviews = new ArrayList<View>();
        public ArrayList<TextView> commentTextviews = new ArrayList<TextView>();
    }

   /**
    * Holds the child views of one answer row; it is stored as that row's tag and filled once per
    * inflated view.
    */
   class FloorViewHolder {
       LinearLayout llCommentContainer = null;
       public TextView age;
       public TextView height;
       public TextView weight;
       public TextView time;
       public TextView name;
       public TextView floor;
       public TextViewFixTouchConsume content;
       public ImageView head;
       public ImageView host;
       public TextView praise,commentNum;
       public NoScrollGridView gridView;
       public ViewGroup userLayout;
       public ViewGroup vgComment;
       public TextView tvCommentName,tvCommentTime,tvCommentFloor,tvCommentContent;
       public ImageView ivPraise;
       public ViewGroup vgPraise;
   }

   /**
    * Holds the child views of the question row; it is stored as that row's tag and filled once per
    * inflated view.
    */
   class TopicViewHolder{
       public TextView title;
       public TextView name;
       public TextView age;
       public TextView height;
       public TextView weight;
       public TextView tvViewCount;
       public TextView time;
       public ImageView head;
       public TextView content;
       public Button btAnswer;
       public ViewGroup vgCircle;
       public TextView tvCircleName;

       /**
        * The four image slots are added in order img1 to img4, so list index i lines up with icon
        * index i.
        */
       public ArrayList<ImageView> imgs = new ArrayList<ImageView>(4);

   }


    /**
     * Rebuilds a floor's nested comment list in the given container, reusing the views cached in
     * the container's tag so they are not inflated on every bind.
     */
    private void setCommentList(final Floor tm, LinearLayout rll) {
        // Detaching all children first lets the cached views be added again below without each
        // already having a parent.
        rll.removeAllViews();
        if (tm.comments.size() > 0) {
            final View loadmore;

            // 缓存的评论框数量
            int needViewCount = 7;
            // lessHow and startIndex stay fixed at 1 and 0, which makes the hide loop below count
            // back from the last cached view.
            SubViewHolder viewholder;
            int lessHow = 1;
            int startIndex = 0;
            // The container already has a cache: grow it to the comment count, or hide the extra
            // cached views.
            if (rll.getTag() != null) {
                viewholder = (SubViewHolder) rll.getTag();
                loadmore = viewholder.loadMore;
                ArrayList<View> commentviews = viewholder.commentviews;
                ArrayList<TextView> commentTextviews = viewholder.commentTextviews;
                // When there are more comments than cached views, inflate just the missing ones;
                // e.g. 7 cached and 9 comments adds 2.
                if (commentviews.size() < tm.comments.size()) {
                    int more = tm.comments.size() - commentviews.size();
                    for (int i = 0; i < more; ++i) {
                        View commentViewCache = mInflater.inflate(R.layout.group_trends_comment_item4list, null);
                        TextView commentContainerCache = (TextView) commentViewCache.findViewById(R.id.group_trends_comment_items_nickname);
                        commentviews.add(commentViewCache);
                        commentTextviews.add(commentContainerCache);
                    }
                } else {
                    // Surplus views are hidden from the end: with 7 cached and 3 comments, less is
                    // 4 and indexes 6, 5, 4 and 3 are set to GONE.
                    int less = commentviews.size() - tm.comments.size();

                    for (int i = startIndex; i < less; ++i) {
                        commentviews.get(commentviews.size() - (i + lessHow)).setVisibility(View.GONE);
                    }
                }
                viewholder.commentviews = commentviews;
                viewholder.commentTextviews = commentTextviews;
            } else {
                // First use of this container: the load-more view and at least seven comment views
                // are created up front, or one per comment if there are more.
                loadmore = mInflater.inflate(R.layout.group_trends_comment_loadmore, null);
                viewholder = new SubViewHolder();
                viewholder.loadMore = loadmore;
                int lCount = Math.max(needViewCount, tm.comments.size());
                for (int i = 0; i < lCount; ++i) {
                    View commentViewCache = mInflater.inflate(R.layout.group_trends_comment_item4list, null);
                    TextView commentContainerCache = (TextView) commentViewCache.findViewById(R.id.group_trends_comment_items_nickname);
                    viewholder.commentviews.add(commentViewCache);
                    viewholder.commentTextviews.add(commentContainerCache);
                }
                // The cache is stored on the container so the next call for this container takes
                // the branch above.
                rll.setTag(viewholder);
            }

            rll.setVisibility(View.VISIBLE);
            for (int i = 0; i < tm.comments.size(); ++i) {

                final Comment comment2level = tm.comments.get(i);

                viewholder.commentviews.get(i).setVisibility(View.VISIBLE);
                View comment = viewholder.commentviews.get(i);
                TextView commentContainer = viewholder.commentTextviews.get(i);
                // A non-zero ruid marks a reply, so both the author and the target are wrapped in
                // <at> tags; HandleTrendsContent then turns them into clickable names.
                if (comment2level.ruid != 0) {
                    String content = " <at uid=\"" + comment2level.user.uid + "\">" + comment2level.user.name + "</at>";
                    content += "回复 <at uid=\"" + comment2level.ruid + "\">" + comment2level.rnickname + "</at>";
                    content += " :" + comment2level.content;
                    HandleTrendsContent(mContext, commentContainer, content);
                } else {
                    String content = " <at uid=\"" + comment2level.user.uid + "\">" + comment2level.user.name + "</at>";
                    content += " :" + comment2level.content;
                    HandleTrendsContent(mContext, commentContainer, content);
                }

                // Each cached view is added back in comment order; views past the comment count
                // stay detached because removeAllViews ran first.
                rll.addView(comment);
                comment.setVisibility(View.VISIBLE);
                commentContainer.setVisibility(View.VISIBLE);

                commentContainer.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (MainActivity.checkUserHasNickname(mContext)) {
                            // Clicking a comment broadcasts it with the action
                            // "floor_comment_comment" and the comment as the "data" extra; the
                            // reply is handled by whoever receives that broadcast.
                            Intent intent = new Intent("floor_comment_comment");
                            intent.putExtra("data", comment2level);
                            mContext.sendBroadcast(intent);
                        }
                    }
                });

            }
            // next == 1 means the server has more comments, so the load-more view goes after the
            // last comment.
            if (1 == tm.next) {
                rll.addView(loadmore);
                loadmore.setVisibility(View.VISIBLE);
                // The params are read after addView, when the LinearLayout has set
                // LinearLayout.LayoutParams, so the cast holds; the margins turn 10dp into pixels
                // for this screen.
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) loadmore.getLayoutParams();
                params.topMargin = StringUtil.dip2px(mContext, 10);
                params.bottomMargin = StringUtil.dip2px(mContext, 10);
                loadmore.setLayoutParams(params);
                loadmore.setEnabled(true);
                final View fLoader = loadmore;
                loadmore.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Disabling the view blocks repeat taps while the request is running; the
                        // next setCommentList on this container enables it again.
                        fLoader.setEnabled(false);
                        Toast.makeText(mContext, "加载更多", Toast.LENGTH_SHORT).show();
                        CommentListGet(tm);
                    }
                });
            } else {
                loadmore.setVisibility(View.GONE);
            }
        }
        if (tm.comments.size() > 0) {
            rll.setVisibility(View.VISIBLE);
        } else {
            rll.setVisibility(View.GONE);
        }

    }

    /**
     * Loads the next page of comments for one floor and appends it to tm.comments.
     */
    private void CommentListGet(final Floor tm) {
        // The last loaded comment's id is the paging cursor; an empty list sends 0.
        int startid = 0;
        if (tm.comments.size() > 0) {
            startid = tm.comments.get(tm.comments.size() - 1).id;
        }
        ApiClient.getCommentList(mContext, startid, tm.id,
                new RequestCallBack<String>() {

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        // On failure nothing is added; the list is still rebound.
                        LogUtils.d("error:" + msg);
                        notifyDataSetChanged();
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        ArrayList<Comment> comments = new ArrayList<Comment>();
                        LogUtils.d("replylist:" + responseInfo.result);
                        try {
                            JSONObject root = new JSONObject(responseInfo.result);
                            //如果服务器返回错误代码
                            String Error = ApiClient.dealwithError(root);
                            // A non-null value from dealwithError is the server's message and is
                            // shown as a toast; the floor is left unchanged.
                            if (Error != null) {
                                Toast.makeText(mContext, Error, Toast.LENGTH_SHORT).show();
                            } else {
                                JSONArray array = root.optJSONArray("list");
                                for (int i = 0; i < array.length(); ++i) {
                                    JSONObject jcomment = array.getJSONObject(i);// 评论
                                    Comment comment = Comment.getData(jcomment);
                                    comments.add(comment);
                                }
                                // next is updated before the new comments are added, so a rebind
                                // shows or hides load-more according to this page.
                                tm.next = root.optInt("next");
                                // New comments go after the existing ones, which makes the next
                                // call's startid the last id of this page.
                                tm.comments.addAll(comments);
                                notifyDataSetChanged();
                            }
                        } catch (JSONException e) {
                            // A parse error is only printed; tm.next and tm.comments stay as they
                            // were.
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Overload picked when the argument's static type is TextViewFixTouchConsume, as with an
     * answer's content; the other overload takes a plain TextView.
     */
    public static void HandleTrendsContent(final Context context, TextViewFixTouchConsume tv, String content) {
        String result = content;
        // group(1) is the numeric uid and group(2) the displayed nickname, which cannot contain
        // angle brackets.
        String reg = "<at\\s+uid=\"(\\d+)\"\\s?>([^<>]*?)</at>";
        Pattern pattern = Pattern.compile(reg);
        Matcher matcher = pattern.matcher(result);
        LinkedList<String> idList = new LinkedList<String>();
        LinkedList<String> atList = new LinkedList<String>();
        LinkedList<Integer> posList = new LinkedList<Integer>();
        int removed = 0;
        // The matcher runs over the original string, so every offset it gives is in raw-text terms
        // and has to be moved back by the tag characters already stripped.
        while (matcher.find()) {
            // String.replace swaps every copy of the whole tag for the bare nickname, so identical
            // repeated tags are all stripped on the first match.
            result = result.replace(matcher.group(0), matcher.group(2));
            idList.add(matcher.group(1));
            atList.add(matcher.group(2));
            // Example: for hi <at uid="5">Ann</at>! the tag starts at 3 and is 20 characters, so
            // the nickname goes at 3 and removed grows by 17; a later tag at raw offset 30 maps to
            // 13.
            posList.add(matcher.start() - removed);
            removed += matcher.group(0).length() - matcher.group(2).length();
        }
        // ClickableSpan only responds to taps when the TextView has a link movement method.
        tv.setMovementMethod(LinkMovementMethod.getInstance());
        CharSequence text = result;
        // The text is cleared first because the view may be recycled and the spans are appended
        // piece by piece below.
        tv.setText("");
        int index = 0;
        // Each pass appends the plain text before one nickname, then the nickname as a span, and
        // moves index past it.
        for (int i = 0; i < atList.size(); i++) {
            int len = atList.get(i).length();
            final String id = idList.get(i);
            final String nickname = atList.get(i);
            ClickableSpan clickSpan = new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    // Before opening the profile, two broadcasts ask listeners to hide the comment
                    // input and cancel a pending comment delete.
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
                    // Nickname links are drawn in opaque pink with no underline instead of the
                    // default link style.
                    ds.setColor(Color.argb(255, 255, 135, 160));
                    ds.setUnderlineText(false);
                }
            };
            SpannableString spanText = new SpannableString(atList.get(i));
            spanText.setSpan(clickSpan, 0, len, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            // Each name is placed where its own tag stood, so an earlier plain copy of the name
            // stays plain and two tags for the same nickname get a span each.
            int sub = posList.get(i);
            tv.append(text.subSequence(index, sub));
            tv.append(spanText);
            index = sub + len;
        }
        // Adds whatever plain text follows the last nickname; with no tags this is the whole
        // string.
        tv.append(text.subSequence(index, text.length()));
        // Smiley codes are turned into images sized to the current text, and this runs on the
        // already spanned text so the nickname spans stay.
        tv.setText(StringUtil.getCharSequenceWithSmileyFromText(tv.getText(), context,tv.getTextSize()));
    }

    /**
     * Same parsing as the overload above, for plain TextViews such as titles and reply previews.
     */
    public static void HandleTrendsContent(final Context context, TextView tv, String content) {
        String result = content;
        String reg = "<at\\s+uid=\"(\\d+)\"\\s?>([^<>]*?)</at>";
        Pattern pattern = Pattern.compile(reg);
        Matcher matcher = pattern.matcher(result);
        LinkedList<String> idList = new LinkedList<String>();
        LinkedList<String> atList = new LinkedList<String>();
        LinkedList<Integer> posList = new LinkedList<Integer>();
        int removed = 0;
        // Each match strips a tag from result and records the uid, the nickname and the nickname's
        // start in the stripped text.
        while (matcher.find()) {
            result = result.replace(matcher.group(0), matcher.group(2));
            idList.add(matcher.group(1));
            atList.add(matcher.group(2));
            posList.add(matcher.start() - removed);
            // removed adds up the characters taken out so far, which the next match's start is
            // reduced by.
            removed += matcher.group(0).length() - matcher.group(2).length();
        }
        // Needed for the spans' onClick; callers may swap in another movement method afterwards.
        tv.setMovementMethod(LinkMovementMethod.getInstance());
        CharSequence text = result;
        tv.setText("");
        int index = 0;
        // Rebuilds the text in order, alternating the plain text between tags with clickable
        // nickname spans.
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
                        // The uid comes from the \d+ group, so it parses as an int before the
                        // user's home page opens.
                        UserHomePageActivity.lauchSelf(context, Integer.parseInt(id), nickname);
                    }
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    ds.setColor(Color.argb(255, 255, 135, 160));
                    ds.setUnderlineText(false);
                }
            };
            SpannableString spanText = new SpannableString(atList.get(i));
            spanText.setSpan(clickSpan, 0, len, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            int sub = posList.get(i);
            tv.append(text.subSequence(index, sub));
            tv.append(spanText);
            index = sub + len;
        }
        // Adds the text after the last nickname, then smileys are swapped in at the view's text
        // size.
        tv.append(text.subSequence(index, text.length()));
        tv.setText(StringUtil.getCharSequenceWithSmileyFromText(tv.getText(), context,tv.getTextSize()));
    }
}
