/*
 * Binds a list of trend posts into list rows: the author's avatar and badges, text with clickable
 * @-mentions, up to four thumbnails, an optional forwarded post, a like count and inline comments
 * with paging. User actions are not handled here; the adapter stores the target model in static
 * fields on soltelorApplication and sends a broadcast whose action names the operation (and, for
 * like and collect, the list variant picked by the constructor's type). Rows are recycled through
 * a ViewHolder in each row's tag, and comment rows through a SubViewHolder cache in the comment
 * container's tag, so each bind first resets what a reused row may still show. Image-load
 * callbacks and comment-page results go through the supplied Handler before they touch views or
 * the model. Loading more comments appends to the model's list and then calls
 * notifyDataSetChanged, so getView redraws the row from the model.
 */
package com.soltelor.app.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.soltelor.app.R;
import com.soltelor.app.model.data.tools.ImageModel;
import com.soltelor.app.model.data.trends.TrendsComment;
import com.soltelor.app.model.data.trends.TrendsModel;
import com.soltelor.app.model.data.weightloss.GroupInfoModeol;
import com.soltelor.app.model.protocol.ProtocolGroupTrendsCommentListGet;
import com.soltelor.app.ui.base.soltelorApplication;
import com.soltelor.app.ui.view.TextViewFixTouchConsume;
import com.soltelor.app.ui3.ActivityLoginSelect;
import com.soltelor.app.ui3.UserHomePageActivity;
import com.soltelor.app.utils.DateFormatUtil;
import com.soltelor.app.utils.StringUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Adapter over a caller-supplied ArrayList of TrendsModel; the list must stay non-null because
 * getCount and getItem call it without a check.
 */
public class TrendsNewListAdapter extends BaseAdapter {
    private Context context = null;
    private LayoutInflater inflater = null;
    /**
     * Same list object the caller passed in, not a copy, so the caller's later changes show up
     * after the next notifyDataSetChanged.
     */
    private ArrayList<TrendsModel> list = null;
    /**
     * Used to post image-load results and comment-page results; it must be non-null whenever a row
     * loads images or more comments.
     */
    private Handler handler = null;
    /**
     * Picks which like/collect broadcast action a row's popup menu sends: 0 to 6 for like and 0 to
     * 5 for collect, as mapped in getView.
     */
    private int mType = 0;
    /**
     * Group id for badge display; 0 (the four-argument constructor's default) shows badges for any
     * author, otherwise only for authors whose gid equals it.
     */
    private int mGid = 0;

    /**
     * Fails fast on a null list or context, since getView and the static helpers use both; the
     * handler is stored unchecked.
     */
    public TrendsNewListAdapter(Context context, Handler handler, ArrayList<TrendsModel> list, int type) {
        if (list == null || context == null) {
            throw new IllegalArgumentException("参数不能为null");
        }
        this.context = context;
        this.handler = handler;
        // The inflater is obtained once here and reused for every row, likes row, comment row and
        // load-more view.
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.list = list;
        this.mType = type;
    }

    /**
     * Swaps the backing list and redraws at once; compare ChangeListModel, which does not notify.
     */
    public void setList(ArrayList<TrendsModel> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    /**
     * Same as the four-argument constructor, then records the group whose members get badges.
     */
    public TrendsNewListAdapter(Context context, Handler handler, ArrayList<TrendsModel> list, int type, int gid) {
        this(context, handler, list, type);
        this.mGid = gid;
    }

    /**
     * Replaces the list without notifying, so the caller must call notifyDataSetChanged itself
     * before the list draws the new data.
     */
    public void ChangeListModel(ArrayList<TrendsModel> list) {
        this.list = list;
    }

    @Override
    public int getCount() {
        // Count comes straight from the list, so an empty list gives 0 rows and getView's empty
        // guard is only reached if the list shrinks between calls.
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return this.list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so an id does not follow an item when the list is reordered.
        return position;
    }

    /**
     * Cache of inflated comment rows kept in the comment container's tag; it outlives a single
     * bind so recycled rows reuse comment views instead of inflating new ones.
     */
    public static class SubViewHolder {


        public View loadMore = null;
        /**
         * commentviews and commentTextviews are parallel: entry i of the second is the nickname
         * TextView found inside entry i of the first.
         */
        public ArrayList<View> commentviews = new ArrayList<View>();
        public ArrayList<TextView> commentTextviews = new ArrayList<TextView>();

    }

    /**
     * Per-row view references stored in the row's tag; getView fills them once per inflated row
     * and resets them on every reuse.
     */
    public static class ViewHolder {
        FrameLayout headField = null;
        ImageView headImg = null;
        ImageView teamerMarkup = null;
        ImageView preTeamerMArkup = null;
        TextView nickName = null;
        TextView time = null;
        TextViewFixTouchConsume content = null;
        ViewGroup imgLayout = null;
        ImageView trendsImg = null;
        ImageView trendsImg2 = null;
        ImageView trendsImg3 = null;
        ImageView trendsImg4 = null;
        RelativeLayout contentField = null;
        RelativeLayout forwardField = null;
        TextViewFixTouchConsume fwdContent = null;
        ImageView fwdImg = null;
        ImageView fwdImg2 = null;
        ImageView fwdImg3 = null;

        ImageView fwdImg4 = null;
        TextView fwdFNumTv = null;
        TextView fwdCNumTv = null;
        TextView forwardNickName = null;

        ImageView ivAction = null;
        ImageView tvDelete = null;
        ImageView ivMarkupType = null;

        RelativeLayout rllItemRoot = null;

        LinearLayout llCommentContainer = null;

        /**
         * Rebuilt on every bind so the menu always acts on the model now shown in the row, not the
         * one the recycled row showed before.
         */
        PopupGroupTrendsSubMenu popGroupMenu = null;

        ViewGroup ContentLayout;

        TextView viewQuestion;
        View line;


    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // With no data the incoming view is handed back unchanged.
        if (list == null || list.size() == 0)
            return convertView;

        final ViewHolder holder;
        // A fresh row: inflate, look up every child once and keep them in the holder.
        if (convertView == null) {
            holder = new ViewHolder();

            // Inflated without a parent; the list gives the row its layout params when it attaches
            // it.
            convertView = inflater.inflate(R.layout.trends_new_message_item, null);
            holder.headField = (FrameLayout) convertView.findViewById(R.id.trends_item_head_img_field);
            holder.headImg = (ImageView) convertView.findViewById(R.id.trends_item_head_img);
            holder.teamerMarkup = (ImageView) convertView.findViewById(R.id.trends_teamer_markup);
            holder.preTeamerMArkup = (ImageView) convertView.findViewById(R.id.trends_preteamer_markup);
            // Default avatar until a real icon is loaded below.
            holder.headImg.setImageResource(R.drawable.ic_head_bg);
            holder.contentField = (RelativeLayout) convertView.findViewById(R.id.trends_item_content_field);
            holder.nickName = (TextView) convertView.findViewById(R.id.tv_trends_items_nickname);
            holder.time = (TextView) convertView.findViewById(R.id.tv_trends_items_time);
            holder.content = (TextViewFixTouchConsume) convertView.findViewById(R.id.trends_item_content_body_textview);
            holder.imgLayout = (ViewGroup) convertView.findViewById(R.id.trends_item_content_img_layout);
            holder.trendsImg = (ImageView) convertView.findViewById(R.id.trends_item_content_img);
            holder.trendsImg2 = (ImageView) convertView.findViewById(R.id.trends_item_content_img2);
            holder.trendsImg3 = (ImageView) convertView.findViewById(R.id.trends_item_content_img3);
            holder.trendsImg4 = (ImageView) convertView.findViewById(R.id.trends_item_content_img4);
            holder.forwardField = (RelativeLayout) convertView.findViewById(R.id.trends_item_content_forward_field);
            holder.fwdContent = (TextViewFixTouchConsume) convertView
                    .findViewById(R.id.trends_item_content_forward_body_textview);
            holder.fwdImg = (ImageView) convertView.findViewById(R.id.trends_item_content_forward_body_img);
            holder.fwdImg2 = (ImageView) convertView.findViewById(R.id.trends_item_content_forward_body_img2);
            holder.fwdImg3 = (ImageView) convertView.findViewById(R.id.trends_item_content_forward_body_img3);
            holder.fwdImg4 = (ImageView) convertView.findViewById(R.id.trends_item_content_forward_body_img4);
            holder.fwdFNumTv = (TextView) convertView
                    .findViewById(R.id.trends_item_content_forward_body_forward_num_textview);
            holder.fwdCNumTv = (TextView) convertView
                    .findViewById(R.id.trends_item_content_forward_body_comment_num_textview);
            holder.ivAction = (ImageView) convertView.findViewById(R.id.iv_group_trends_action);
            holder.forwardNickName = (TextView) convertView.findViewById(R.id.trends_item_content_forward_nickname);
            holder.tvDelete = (ImageView) convertView.findViewById(R.id.trends_item_delete);
            holder.rllItemRoot = (RelativeLayout) convertView.findViewById(R.id.rrl_trends_item_root);
            holder.ivMarkupType = (ImageView) convertView.findViewById(R.id.iv_trends_markup_type);
            holder.llCommentContainer = (LinearLayout) convertView.findViewById(R.id.rrl_group_trends_comment_container);
            // Kept hidden until setCommentList decides there are likes or comments to show.
            holder.llCommentContainer.setVisibility(View.GONE);

            holder.ContentLayout = (ViewGroup) convertView.findViewById(R.id.trends_item_content_body_field);


            holder.viewQuestion = (TextView) convertView.findViewById(R.id.trends_new_message_item_view_question);
            holder.line = convertView.findViewById(R.id.trends_new_message_item_line);

            // Stores the holder so later recycles skip the findViewById calls.
            convertView.setTag(holder);
        } else {
            // A recycled row: every view the bind may set is put back to its blank or placeholder
            // state, so nothing from the previous item leaks into this one.
            holder = (ViewHolder) convertView.getTag();
            holder.headImg.setImageBitmap(soltelorApplication.BG_BODY_HEADER);
            holder.teamerMarkup.setVisibility(View.GONE);
            holder.preTeamerMArkup.setVisibility(View.GONE);
            holder.nickName.setText("");
            holder.time.setText("");
            holder.content.setText("");
            holder.trendsImg.setImageBitmap(soltelorApplication.BG_TRENDS_LOADING);
            holder.trendsImg2.setImageBitmap(soltelorApplication.BG_TRENDS_LOADING);
            holder.trendsImg3.setImageBitmap(soltelorApplication.BG_TRENDS_LOADING);
            holder.trendsImg4.setImageBitmap(soltelorApplication.BG_TRENDS_LOADING);
            holder.fwdContent.setText("");
            holder.fwdImg.setImageBitmap(soltelorApplication.BG_TRENDS_LOADING);
            holder.fwdImg2.setImageBitmap(soltelorApplication.BG_TRENDS_LOADING);
            holder.fwdImg3.setImageBitmap(soltelorApplication.BG_TRENDS_LOADING);
            holder.fwdImg4.setImageBitmap(soltelorApplication.BG_TRENDS_LOADING);
            holder.fwdFNumTv.setText("");
            holder.fwdCNumTv.setText("");
            holder.forwardNickName.setText("");
            holder.tvDelete.setVisibility(View.GONE);
            // Detaching the cached comment views here matters because setCommentList adds them
            // again, and a view can have only one parent.
            holder.llCommentContainer.removeAllViews();
            holder.llCommentContainer.setVisibility(View.GONE);
            // The background is restored since the row may have shown an item with a different
            // look.
            holder.ContentLayout.setBackgroundResource(R.drawable.list_item_trends_selecor);
            holder.viewQuestion.setVisibility(View.GONE);
            holder.line.setVisibility(View.GONE);
        }

        // For any position below getCount the modulo leaves it unchanged; with 5 items, position 3
        // maps to 3.
        final TrendsModel model = list.get(position % list.size());
        // A null model leaves the reset, blank row in place.
        if (model != null) {

            // The popup reports the chosen action as a number: 0 like, 1 collect, 2 comment; each
            // case turns it into a broadcast.
            holder.popGroupMenu = new PopupGroupTrendsSubMenu(context, holder.ivAction, model, new PopupGroupTrendsSubMenu.GroupSubClickListener() {

                @Override
                public void onClickSubMenu(int action, TrendsModel data) {
                    // Each case stores the target model in a static field on soltelorApplication
                    // before sending, so the receiver can read it when the broadcast arrives.
                    switch (action) {
                        case 0:
                            String action_type = "";
                            // The like action depends on which list this adapter serves; an mType
                            // outside 0 to 6 leaves the action string empty.
                            if (mType == 0) {
                                action_type = "com.soltelor.app.aishou_ACTION_GROUP_TRENDS_LIKE_NEW";
                            } else if (mType == 1) {
                                action_type = "com.soltelor.app.aishou_ACTION_GROUP_TRENDS_LIKE_ALL";
                            } else if (mType == 2) {
                                action_type = "com.soltelor.app.aishou_ACTION_GROUP_TRENDS_LIKE_FRIENDS";
                            } else if (mType == 3) {
                                action_type = "com.soltelor.app.aishou_ACTION_GROUP_TRENDS_LIKE_MEMBER";
                            } else if (mType == 4) {
                                action_type = "com.soltelor.app.aishou_ACTION_GROUP_TRENDS_LIKE_COLL";
                            } else if (mType == 5) {
                                action_type = "com.soltelor.app.aishou_ACTION_GROUP_TRENDS_LIKE_MYGROUP";
                            } else if (mType == 6) {
                                action_type = "com.soltelor.app.aishou_ACTION_GROUP_TRENDS_LIKE_MYHOME";
                            }

                            // The broadcast is only sent when data is non-null, after it is stored
                            // in model4Like.
                            Intent intent = new Intent(action_type);
                            if (data != null) {
                                soltelorApplication.model4Like = data;
                                if (soltelorApplication.model4Like != null) {
                                    context.sendBroadcast(intent);
                                }
                            }
                            break;
                        case 1:
                            String action_type2 = "";
                            // Collect has actions for mType 0 to 5 only; mType 6 or any other
                            // value leaves the action string empty.
                            if (mType == 0) {
                                action_type2 = "com.soltelor.app.aishou_ACTION_GROUP_TRENDS_COLL_NEW";
                            } else if (mType == 1) {
                                action_type2 = "com.soltelor.app.aishou_ACTION_GROUP_TRENDS_COLL_ALL";
                            } else if (mType == 2) {
                                action_type2 = "com.soltelor.app.aishou_ACTION_GROUP_TRENDS_COLL_FRIENDS";
                            } else if (mType == 3) {
                                action_type2 = "com.soltelor.app.aishou_ACTION_GROUP_TRENDS_COLL_MEMBER";
                            } else if (mType == 4) {
                                action_type2 = "com.soltelor.app.aishou_ACTION_GROUP_TRENDS_COLL_COLL";
                            } else if (mType == 5) {
                                action_type2 = "com.soltelor.app.aishou_ACTION_GROUP_TRENDS_COLL_MYGROUP";
                            }

                            Intent intentColl = new Intent(action_type2);
                            // Stored before sending so the receiver finds the model; unlike like,
                            // no null check is made on data here.
                            soltelorApplication.model4Coll = data;
                            context.sendBroadcast(intentColl);
                            break;
                        case 2:
                            // Comment uses one action for every list type, with the model passed
                            // in model4Comment.
                            Intent itComment = new Intent("com.soltelor.app.aishou_ACTION_GROUP_TRENDS_COMMENT");
                            soltelorApplication.model4Comment = data;
                            context.sendBroadcast(itComment);
                            break;
                    }
                }
            });

            // Ownership is tested by comparing both uids as strings, so an int uid and a numeric
            // field of another type still compare by their text.
            if (soltelorApplication.getInstance().isLogin() && ("" + soltelorApplication.getInstance().getAccountBean().uid).equals("" + model.mUid)) {
                // A post with a non-null send is shown as still being sent, and the delete button
                // stays hidden for it.
                if (model.send == null) {
                    holder.tvDelete.setVisibility(View.VISIBLE);
                    holder.tvDelete.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                        }
                    });
                }
            }

            // Final copy of the holder so the anonymous image-load listeners below can reach its
            // views.
            final ViewHolder imageHolder = holder;
            // Avatar, nickname and badges are only set when the author has a non-empty icon URL;
            // otherwise they keep the reset values from above.
            if (model.mUser != null && !TextUtils.isEmpty(model.mUser.mIconUrl)) {

                ImageLoader.getInstance().displayImage(model.mUser.mIconUrl, holder.headImg);

                holder.nickName.setText(model.mUser.mNickname);
                // With no group set, mUtype alone decides: 1 shows the teamer badge, 2 the
                // pre-teamer badge, 0 neither; other values leave both as reset.
                if (mGid == 0) {
                    if (model.mUser.mUtype == 1) {
                        holder.teamerMarkup.setVisibility(View.VISIBLE);
                        holder.preTeamerMArkup.setVisibility(View.GONE);
                    } else if (model.mUser.mUtype == 2) {
                        holder.teamerMarkup.setVisibility(View.GONE);
                        holder.preTeamerMArkup.setVisibility(View.VISIBLE);
                    } else if (model.mUser.mUtype == 0) {
                        holder.teamerMarkup.setVisibility(View.GONE);
                        holder.preTeamerMArkup.setVisibility(View.GONE);
                    }
                } else {
                    // With a group set, badges follow mUtype only when the author belongs to that
                    // group; members of other groups get no badge.
                    if (model.mUser.gid == mGid) {
                        if (model.mUser.mUtype == 1) {
                            holder.teamerMarkup.setVisibility(View.VISIBLE);
                            holder.preTeamerMArkup.setVisibility(View.GONE);
                        } else if (model.mUser.mUtype == 2) {
                            holder.teamerMarkup.setVisibility(View.GONE);
                            holder.preTeamerMArkup.setVisibility(View.VISIBLE);
                        } else if (model.mUser.mUtype == 0) {
                            holder.teamerMarkup.setVisibility(View.GONE);
                            holder.preTeamerMArkup.setVisibility(View.GONE);
                        }
                    } else {
                        holder.teamerMarkup.setVisibility(View.GONE);
                        holder.preTeamerMArkup.setVisibility(View.GONE);
                    }
                }


            }
            // The time text is overwritten later with a sending notice when the post has not
            // finished sending.
            holder.time.setText(DateFormatUtil.getTime4TrendsList(model.mTime));

            // Turns the post's at-tags into clickable nicknames, then replaces smiley codes.
            HandleTrendsContent(context, holder.content, model.mContent);

            // Set after HandleTrendsContent, which installs LinkMovementMethod, so this movement
            // method replaces it on the post body.
            holder.content.setMovementMethod(TextViewFixTouchConsume.LocalLinkMovementMethod.getInstance());

            // All four thumbnails start hidden; the loop below shows one per icon URL.
            holder.trendsImg.setVisibility(View.GONE);
            holder.trendsImg2.setVisibility(View.GONE);
            holder.trendsImg3.setVisibility(View.GONE);
            holder.trendsImg4.setVisibility(View.GONE);


            // Slots 0 to 3 map to the four ImageViews; URLs beyond the fourth get no thumbnail but
            // are still passed to the image viewer on a tap.
            for (int i = 0; i < model.mIconUrls.size(); i++) {
                final int index = i;
                if (i == 0) {
                    // A tap first tells listeners to hide the comment input, then opens the image
                    // viewer on this slot.
                    holder.trendsImg.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View arg0) {
                            Intent intent = new Intent("com.soltelor.app.aishou_ACTION_GROUP_TRENDS_HIDE_COMMENT_INPUT");
                            context.sendBroadcast(intent);

                            // Pairs thumbnail URL i with full image URL i, so mImgUrls must hold
                            // at least as many entries as mIconUrls.
                            ArrayList<ImageModel> images = new ArrayList<ImageModel>();
                            for (int i = 0; i < model.mIconUrls.size(); i++) {
                                ImageModel m = new ImageModel();
                                m.icon = model.mIconUrls.get(i);
                                m.img = model.mImgUrls.get(i);
                                images.add(m);
                            }
                            // The start index is fixed per slot: 0 here, and 1, 2 and 3 in the
                            // matching blocks below.
                            ImageDetailActivity.launchSelf(context, images, 0);
                        }
                    });
                    holder.trendsImg.setVisibility(View.VISIBLE);
                    // Each loader state change is posted through the handler, which sets the start
                    // placeholder, the loaded bitmap or the failure bitmap on the thumbnail.
                    ImageLoader.getInstance().displayImage(model.mIconUrls.get(index), holder.trendsImg, null, new ImageLoadingListener() {

                        @Override
                        public void onLoadingCancelled(String arg0, View arg1) {

                        }

                        @Override
                        public void onLoadingComplete(String arg0, View arg1, final Bitmap arg2) {
                            // The decoded bitmap is applied on the handler's thread rather than
                            // inside the loader callback.
                            handler.post(new Runnable() {

                                @Override
                                public void run() {
                                    imageHolder.trendsImg.setImageBitmap(arg2);
                                }
                            });
                        }

                        @Override
                        public void onLoadingFailed(String arg0, View arg1, FailReason arg2) {
                            // On failure the thumbnail shows the shared failure bitmap.
                            handler.post(new Runnable() {

                                @Override
                                public void run() {
                                    imageHolder.trendsImg.setImageBitmap(soltelorApplication.BG_TRENDS_LOADING_FAILED);
                                }
                            });
                        }

                        @Override
                        public void onLoadingStarted(String arg0, View arg1) {
                            // At load start the thumbnail goes back to the loading bitmap.
                            handler.post(new Runnable() {

                                @Override
                                public void run() {
                                    imageHolder.trendsImg.setImageBitmap(soltelorApplication.BG_TRENDS_LOADING);
                                }
                            });
                        }

                    });
                }
                // Second slot: same pattern as the first, opening the viewer at index 1.
                if (i == 1) {
                    holder.trendsImg2.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View arg0) {
                            Intent intent = new Intent("com.soltelor.app.aishou_ACTION_GROUP_TRENDS_HIDE_COMMENT_INPUT");
                            context.sendBroadcast(intent);
                            ArrayList<ImageModel> images = new ArrayList<ImageModel>();
                            for (int i = 0; i < model.mIconUrls.size(); i++) {
                                ImageModel m = new ImageModel();
                                m.icon = model.mIconUrls.get(i);
                                m.img = model.mImgUrls.get(i);
                                images.add(m);
                            }
                            ImageDetailActivity.launchSelf(context, images, 1);
                        }
                    });
                    holder.trendsImg2.setVisibility(View.VISIBLE);
                    ImageLoader.getInstance().displayImage(model.mIconUrls.get(index), holder.trendsImg2, null, new ImageLoadingListener() {

                        @Override
                        public void onLoadingCancelled(String arg0, View arg1) {

                        }

                        @Override
                        public void onLoadingComplete(String arg0, View arg1, final Bitmap arg2) {
                            handler.post(new Runnable() {

                                @Override
                                public void run() {
                                    imageHolder.trendsImg2.setImageBitmap(arg2);
                                }
                            });
                        }

                        @Override
                        public void onLoadingFailed(String arg0, View arg1, FailReason arg2) {
                            handler.post(new Runnable() {

                                @Override
                                public void run() {
                                    imageHolder.trendsImg2.setImageBitmap(soltelorApplication.BG_TRENDS_LOADING_FAILED);
                                }
                            });
                        }

                        @Override
                        public void onLoadingStarted(String arg0, View arg1) {
                            handler.post(new Runnable() {

                                @Override
                                public void run() {
                                    imageHolder.trendsImg2.setImageBitmap(soltelorApplication.BG_TRENDS_LOADING);
                                }
                            });
                        }

                    });
                }
                // Third slot: same pattern, opening the viewer at index 2.
                if (i == 2) {
                    holder.trendsImg3.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View arg0) {
                            Intent intent = new Intent("com.soltelor.app.aishou_ACTION_GROUP_TRENDS_HIDE_COMMENT_INPUT");
                            context.sendBroadcast(intent);
                            ArrayList<ImageModel> images = new ArrayList<ImageModel>();
                            for (int i = 0; i < model.mIconUrls.size(); i++) {
                                ImageModel m = new ImageModel();
                                m.icon = model.mIconUrls.get(i);
                                m.img = model.mImgUrls.get(i);
                                images.add(m);
                            }
                            ImageDetailActivity.launchSelf(context, images, 2);
                        }
                    });
                    holder.trendsImg3.setVisibility(View.VISIBLE);
                    ImageLoader.getInstance().displayImage(model.mIconUrls.get(index), holder.trendsImg3, null, new ImageLoadingListener() {

                        @Override
                        public void onLoadingCancelled(String arg0, View arg1) {

                        }

                        @Override
                        public void onLoadingComplete(String arg0, View arg1, final Bitmap arg2) {
                            handler.post(new Runnable() {

                                @Override
                                public void run() {
                                    imageHolder.trendsImg3.setImageBitmap(arg2);
                                }
                            });
                        }

                        @Override
                        public void onLoadingFailed(String arg0, View arg1, FailReason arg2) {
                            handler.post(new Runnable() {

                                @Override
                                public void run() {
                                    imageHolder.trendsImg3.setImageBitmap(soltelorApplication.BG_TRENDS_LOADING_FAILED);
                                }
                            });
                        }

                        @Override
                        public void onLoadingStarted(String arg0, View arg1) {
                            handler.post(new Runnable() {

                                @Override
                                public void run() {
                                    imageHolder.trendsImg3.setImageBitmap(soltelorApplication.BG_TRENDS_LOADING);
                                }
                            });
                        }

                    });
                }
                // Fourth slot: same pattern, opening the viewer at index 3.
                if (i == 3) {
                    holder.trendsImg4.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View arg0) {
                            Intent intent = new Intent("com.soltelor.app.aishou_ACTION_GROUP_TRENDS_HIDE_COMMENT_INPUT");
                            context.sendBroadcast(intent);
                            ArrayList<ImageModel> images = new ArrayList<ImageModel>();
                            for (int i = 0; i < model.mIconUrls.size(); i++) {
                                ImageModel m = new ImageModel();
                                m.icon = model.mIconUrls.get(i);
                                m.img = model.mImgUrls.get(i);
                                images.add(m);
                            }
                            ImageDetailActivity.launchSelf(context, images, 3);
                        }
                    });

                    holder.trendsImg4.setVisibility(View.VISIBLE);
                    ImageLoader.getInstance().displayImage(model.mIconUrls.get(index), holder.trendsImg4, null, new ImageLoadingListener() {

                        @Override
                        public void onLoadingCancelled(String arg0, View arg1) {

                        }

                        @Override
                        public void onLoadingComplete(String arg0, View arg1, final Bitmap arg2) {
                            handler.post(new Runnable() {

                                @Override
                                public void run() {
                                    imageHolder.trendsImg4.setImageBitmap(arg2);
                                }
                            });
                        }

                        @Override
                        public void onLoadingFailed(String arg0, View arg1, FailReason arg2) {
                            handler.post(new Runnable() {

                                @Override
                                public void run() {
                                    imageHolder.trendsImg4.setImageBitmap(soltelorApplication.BG_TRENDS_LOADING_FAILED);
                                }
                            });
                        }

                        @Override
                        public void onLoadingStarted(String arg0, View arg1) {
                            handler.post(new Runnable() {

                                @Override
                                public void run() {
                                    imageHolder.trendsImg4.setImageBitmap(soltelorApplication.BG_TRENDS_LOADING);
                                }
                            });
                        }

                    });
                }
            }

            // The forwarded block is shown only when both the forwarded post and its author are
            // present; otherwise it is hidden below.
            if (model.mTrendsForward != null && model.mTrendsForward.mUser != null) {
                // The forwarded author's nickname is wrapped in an at-tag so HandleTrendsContent
                // makes it a link to that user's page, followed by ": ".
                HandleTrendsContent(context, holder.forwardNickName, "<at uid=\"" + model.mTrendsForward.mUid + "\">@" + model.mTrendsForward.mUser.mNickname + "</at>: ");
                HandleTrendsContent(context, holder.fwdContent, model.mTrendsForward.mContent);
                // Replaces the LinkMovementMethod that HandleTrendsContent set on the forwarded
                // body.
                holder.fwdContent.setMovementMethod(TextViewFixTouchConsume.LocalLinkMovementMethod.getInstance());

                holder.fwdImg.setVisibility(View.GONE);
                holder.fwdImg2.setVisibility(View.GONE);
                holder.fwdImg3.setVisibility(View.GONE);
                holder.fwdImg4.setVisibility(View.GONE);


                // Same four-slot mapping as the post's own images, using the forwarded post's
                // URLs.
                for (int i = 0; i < model.mTrendsForward.mIconUrls.size(); i++) {
                    final int index = i;
                    if (i == 0) {


                        holder.fwdImg.setVisibility(View.VISIBLE);
                        ImageLoader.getInstance().displayImage(model.mTrendsForward.mIconUrls.get(index), holder.fwdImg, null, new ImageLoadingListener() {

                            @Override
                            public void onLoadingCancelled(String arg0, View arg1) {

                            }

                            @Override
                            public void onLoadingComplete(String arg0, View arg1, final Bitmap arg2) {
                                handler.post(new Runnable() {

                                    @Override
                                    public void run() {
                                        imageHolder.fwdImg.setImageBitmap(arg2);
                                    }
                                });
                            }

                            @Override
                            public void onLoadingFailed(String arg0, View arg1, FailReason arg2) {
                                handler.post(new Runnable() {

                                    @Override
                                    public void run() {
                                        imageHolder.fwdImg.setImageBitmap(soltelorApplication.BG_TRENDS_LOADING_FAILED);
                                    }
                                });
                            }

                            @Override
                            public void onLoadingStarted(String arg0, View arg1) {
                                handler.post(new Runnable() {

                                    @Override
                                    public void run() {
                                        imageHolder.fwdImg.setImageBitmap(soltelorApplication.BG_TRENDS_LOADING);
                                    }
                                });
                            }

                        });

                        // Forwarded thumbnails open the viewer directly, without the
                        // hide-comment-input broadcast the post's own thumbnails send.
                        holder.fwdImg.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                ArrayList<ImageModel> images = new ArrayList<ImageModel>();
                                for (int i = 0; i < model.mTrendsForward.mIconUrls.size(); i++) {
                                    ImageModel m = new ImageModel();
                                    m.icon = model.mTrendsForward.mIconUrls.get(i);
                                    m.img = model.mTrendsForward.mImgUrls.get(i);
                                    images.add(m);
                                }
                                ImageDetailActivity.launchSelf(context, images, 0);
                            }
                        });
                    }
                    if (i == 1) {

                        holder.fwdImg2.setVisibility(View.VISIBLE);
                        ImageLoader.getInstance().displayImage(model.mTrendsForward.mIconUrls.get(index), holder.fwdImg2, null, new ImageLoadingListener() {

                            @Override
                            public void onLoadingCancelled(String arg0, View arg1) {

                            }

                            @Override
                            public void onLoadingComplete(String arg0, View arg1, final Bitmap arg2) {
                                handler.post(new Runnable() {

                                    @Override
                                    public void run() {
                                        imageHolder.fwdImg2.setImageBitmap(arg2);
                                    }
                                });
                            }

                            @Override
                            public void onLoadingFailed(String arg0, View arg1, FailReason arg2) {
                                handler.post(new Runnable() {

                                    @Override
                                    public void run() {
                                        imageHolder.fwdImg2.setImageBitmap(soltelorApplication.BG_TRENDS_LOADING_FAILED);
                                    }
                                });
                            }

                            @Override
                            public void onLoadingStarted(String arg0, View arg1) {
                                handler.post(new Runnable() {

                                    @Override
                                    public void run() {
                                        imageHolder.fwdImg2.setImageBitmap(soltelorApplication.BG_TRENDS_LOADING);
                                    }
                                });
                            }

                        });

                        holder.fwdImg2.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                ArrayList<ImageModel> images = new ArrayList<ImageModel>();
                                for (int i = 0; i < model.mTrendsForward.mIconUrls.size(); i++) {
                                    ImageModel m = new ImageModel();
                                    m.icon = model.mTrendsForward.mIconUrls.get(i);
                                    m.img = model.mTrendsForward.mImgUrls.get(i);
                                    images.add(m);
                                }
                                ImageDetailActivity.launchSelf(context, images, 1);
                            }
                        });
                    }
                    if (i == 2) {

                        holder.fwdImg3.setVisibility(View.VISIBLE);
                        ImageLoader.getInstance().displayImage(model.mTrendsForward.mIconUrls.get(index), holder.fwdImg3, null, new ImageLoadingListener() {

                            @Override
                            public void onLoadingCancelled(String arg0, View arg1) {

                            }

                            @Override
                            public void onLoadingComplete(String arg0, View arg1, final Bitmap arg2) {
                                handler.post(new Runnable() {

                                    @Override
                                    public void run() {
                                        imageHolder.fwdImg3.setImageBitmap(arg2);
                                    }
                                });
                            }

                            @Override
                            public void onLoadingFailed(String arg0, View arg1, FailReason arg2) {
                                handler.post(new Runnable() {

                                    @Override
                                    public void run() {
                                        imageHolder.fwdImg3.setImageBitmap(soltelorApplication.BG_TRENDS_LOADING_FAILED);
                                    }
                                });
                            }

                            @Override
                            public void onLoadingStarted(String arg0, View arg1) {
                                handler.post(new Runnable() {

                                    @Override
                                    public void run() {
                                        imageHolder.fwdImg3.setImageBitmap(soltelorApplication.BG_TRENDS_LOADING);
                                    }
                                });
                            }

                        });

                        holder.fwdImg3.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                ArrayList<ImageModel> images = new ArrayList<ImageModel>();
                                for (int i = 0; i < model.mTrendsForward.mIconUrls.size(); i++) {
                                    ImageModel m = new ImageModel();
                                    m.icon = model.mTrendsForward.mIconUrls.get(i);
                                    m.img = model.mTrendsForward.mImgUrls.get(i);
                                    images.add(m);
                                }
                                ImageDetailActivity.launchSelf(context, images, 2);
                            }
                        });
                    }
                    if (i == 3) {

                        holder.fwdImg4.setVisibility(View.VISIBLE);
                        ImageLoader.getInstance().displayImage(model.mTrendsForward.mIconUrls.get(index), holder.fwdImg4, null, new ImageLoadingListener() {

                            @Override
                            public void onLoadingCancelled(String arg0, View arg1) {

                            }

                            @Override
                            public void onLoadingComplete(String arg0, View arg1, final Bitmap arg2) {
                                handler.post(new Runnable() {

                                    @Override
                                    public void run() {
                                        imageHolder.fwdImg4.setImageBitmap(arg2);
                                    }
                                });
                            }

                            @Override
                            public void onLoadingFailed(String arg0, View arg1, FailReason arg2) {
                                handler.post(new Runnable() {

                                    @Override
                                    public void run() {
                                        imageHolder.fwdImg4.setImageBitmap(soltelorApplication.BG_TRENDS_LOADING_FAILED);
                                    }
                                });
                            }

                            @Override
                            public void onLoadingStarted(String arg0, View arg1) {
                                handler.post(new Runnable() {

                                    @Override
                                    public void run() {
                                        imageHolder.fwdImg4.setImageBitmap(soltelorApplication.BG_TRENDS_LOADING);
                                    }
                                });
                            }

                        });

                        holder.fwdImg4.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                ArrayList<ImageModel> images = new ArrayList<ImageModel>();
                                for (int i = 0; i < model.mTrendsForward.mIconUrls.size(); i++) {
                                    ImageModel m = new ImageModel();
                                    m.icon = model.mTrendsForward.mIconUrls.get(i);
                                    m.img = model.mTrendsForward.mImgUrls.get(i);
                                    images.add(m);
                                }
                                ImageDetailActivity.launchSelf(context, images, 3);
                            }
                        });
                    }
                }
                // Forward and comment counts of the forwarded post, each as a label followed by
                // the number in parentheses; mFCount 3 gives a label ending "(3)".
                holder.fwdFNumTv.setText("转发(" + model.mTrendsForward.mFCount + ")");
                holder.fwdCNumTv.setText("评论(" + model.mTrendsForward.mRCount + ")");

                holder.forwardField.setVisibility(View.VISIBLE);
            } else {
                // No forwarded post, so the whole forwarded block is hidden.
                holder.forwardField.setVisibility(View.GONE);
            }

            // Overrides the formatted time set earlier with a sending notice.
            if (model.send != null) {
                holder.time.setText("正在发送，请稍后...");
            }

            // A tap on the avatar area hides the comment input and opens the author's home page.
            holder.headField.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    Intent intent = new Intent("com.soltelor.app.aishou_ACTION_GROUP_TRENDS_HIDE_COMMENT_INPUT");
                    context.sendBroadcast(intent);
                    // Without author data the tap only shows a short toast.
                    if (model.mUser != null) {
                        UserHomePageActivity.lauchSelf(context, model.mUser.mUid, model.mUser.mNickname);
                    } else {
                        Toast.makeText(context, "用户数据为空", Toast.LENGTH_SHORT).show();
                    }
                }
            });


            // Final copy used by the action button's listener to reach the popup menu built above.
            final ViewHolder actionHolder = holder;
            holder.viewQuestion.setVisibility(View.GONE);

            // ptype 9 hides the action button with INVISIBLE, so it still takes its space in the
            // layout.
            if (model.ptype == 9) {
                holder.ivAction.setVisibility(View.INVISIBLE);
            } else {
                holder.ivAction.setVisibility(View.VISIBLE);
                holder.ContentLayout.setBackgroundResource(R.drawable.list_item_trends_selecor);
                holder.viewQuestion.setVisibility(View.GONE);
                holder.line.setVisibility(View.GONE);
            }


            // Guests are sent to the login screen; logged-in users get the popup built for this
            // row's model.
            holder.ivAction.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (!soltelorApplication.getInstance().isLogin()) {
                        ActivityLoginSelect.Launch(context);
                        return;
                    } else {
                        actionHolder.popGroupMenu.showAtLeft(true);
                    }

                }
            });

            // The top marker is shown for pinned trends and hidden for all others.
            if (model.istop) {
                holder.ivMarkupType.setImageBitmap(soltelorApplication.TYPE_TOP);
                holder.ivMarkupType.setVisibility(View.VISIBLE);
            } else {
                holder.ivMarkupType.setVisibility(View.GONE);
            }

            // Rebuilds the likes row and comment rows inside this row's container.
            setCommentList(model, holder.llCommentContainer);


        }
        return convertView;
    }

    /**
     * Fills the container with an optional likes row, one row per loaded comment and a load-more
     * view, reusing the SubViewHolder cache in the container's tag.
     */
    private void setCommentList(final TrendsModel tm, LinearLayout rll) {

        // Clears whatever the container held, so views from the cache can be added again without
        // already having a parent.
        rll.removeAllViews();
        // Minimum number of comment rows inflated when the cache is first built.
        int cacheSize = 7;

        // Becomes 1 when the likes row takes the first child slot; it is also the start of the
        // hiding loop below.
        int startIndex = 0;
        // The likes row shows pcount with a fixed suffix and is inflated fresh on every bind.
        if (tm.pcount > 0) {
            View viewLike = inflater.inflate(R.layout.trends_like_style, null);
            TextView tvLike = (TextView) viewLike.findViewById(R.id.tv_like_count);
            tvLike.setText(tm.pcount + "人觉得很赞");
            rll.addView(viewLike);
            startIndex = 1;
        }

        // The comment cache and the comment rows are only touched when the model has at least one
        // loaded comment.
        if (tm.comments.size() > 0) {
            // A non-null tag means this container already owns a cache from an earlier bind.
            Object holder = rll.getTag();
            SubViewHolder viewholder;
            View loadmore;
            if (holder != null) {
                viewholder = (SubViewHolder) holder;
                loadmore = viewholder.loadMore;
                ArrayList<View> commentviews = viewholder.commentviews;
                ArrayList<TextView> commentTextviews = viewholder.commentTextviews;
                // Grows the cache so there is one view per comment; with 7 cached and 10 comments,
                // 3 more are inflated.
                if (commentviews.size() < tm.comments.size()) {
                    int more = tm.comments.size() - commentviews.size();
                    for (int i = 0; i < more; i++) {
                        View commentViewCache = inflater.inflate(R.layout.group_trends_comment_item4list, null);
                        TextView commentContainerCache = (TextView) commentViewCache.findViewById(R.id.group_trends_comment_items_nickname);
                        commentviews.add(commentViewCache);
                        commentTextviews.add(commentContainerCache);
                    }
                } else {
                    // Hides spare cached views counting from the end; with 9 cached, 5 comments
                    // and no likes row, less is 4 and indices 8, 7, 6 and 5 are hidden.
                    int less = commentviews.size() - tm.comments.size();
                    for (int i = startIndex; i < less; i++) {
                        commentviews.get(commentviews.size() - (i + 1)).setVisibility(View.GONE);
                    }
                }

                viewholder.commentviews = commentviews;
                viewholder.commentTextviews = commentTextviews;

            } else {
                // First use of this container: inflate the load-more view and a set of comment
                // views, then store them in the tag.
                loadmore = inflater.inflate(R.layout.group_trends_comment_loadmore, null);
                viewholder = new SubViewHolder();
                viewholder.loadMore = loadmore;

                // At least cacheSize views; with 3 comments 7 are inflated, with 12 comments 12
                // are.
                int max = Math.max(cacheSize, tm.comments.size());
                for (int i = 0; i < max; i++) {
                    View commentViewCache = inflater.inflate(R.layout.group_trends_comment_item4list, null);
                    TextView commentContainerCache = (TextView) commentViewCache.findViewById(R.id.group_trends_comment_items_nickname);
                    viewholder.commentviews.add(commentViewCache);
                    viewholder.commentTextviews.add(commentContainerCache);
                }


                // Stored on the container so the next bind of a recycled row reuses these views.
                rll.setTag(viewholder);
            }


            // Shown as soon as there is a comment; the final check below also covers likes-only
            // rows.
            rll.setVisibility(View.VISIBLE);
            // Comment i always uses cached view i, which the growth step above guarantees exists.
            for (int i = 0; i < tm.comments.size(); i++) {

                final TrendsComment comment2level = tm.comments.get(i);
                viewholder.commentviews.get(i).setVisibility(View.VISIBLE);
                View comment = viewholder.commentviews.get(i);
                TextView commentContainer = viewholder.commentTextviews.get(i);
                boolean himSelft = false;
                // A comment counts as the user's own only when logged in with a uid other than "0"
                // that equals the comment's uid.
                if (soltelorApplication.getInstance().isLogin()) {
                    String uid = "" + soltelorApplication.getInstance().getAccountBean().uid;
                    // The uid string comes from an int, so parseInt gets it back as a number for
                    // the comparison.
                    if (!TextUtils.isEmpty(uid) && !"0".equals(uid) && comment2level.uid == Integer.parseInt(uid)) {
                        himSelft = true;
                    }
                }

                final boolean isSelft = himSelft;
                // A non-zero ruid marks a reply: the text links both the commenter and the
                // replied-to user, then adds the content after " :".
                if (comment2level.ruid != 0) {
                    String content = " <at uid=\"" + comment2level.user.uid + "\">" + comment2level.user.nickname + "</at>";
                    content = content + "回复 <at uid=\"" + comment2level.ruid + "\">" + comment2level.rnickname + "</at>";
                    content = content + " :" + comment2level.content;
                    HandleTrendsContent(context, commentContainer, content);
                } else {
                    // A plain comment links only the commenter's nickname before " :" and the
                    // content.
                    String content = " <at uid=\"" + comment2level.user.uid + "\">" + comment2level.user.nickname + "</at>";
                    content = content + " :" + comment2level.content;
                    HandleTrendsContent(context, commentContainer, content);
                }


                // Re-added after removeAllViews at the top, so these views appear in comment order
                // after the likes row.
                rll.addView(comment);
                comment.setVisibility(View.VISIBLE);
                commentContainer.setVisibility(View.VISIBLE);
                // Taps on the user's own comment ask for the delete menu; taps on anyone else's
                // start a reply.
                commentContainer.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Both the post and the comment are stored before the delete-menu
                        // broadcast, so the receiver knows which comment to remove from which
                        // post.
                        if (isSelft) {
                            Intent intent = new Intent("com.soltelor.app.aishou_ACTION_GROUP_TRENDS_DELETE_COMMENT_MENU");
                            soltelorApplication.model4DeleteComment = tm;
                            soltelorApplication.model4DeleteCommentSub = comment2level;
                            context.sendBroadcast(intent);
                        } else {
                            Intent intent = new Intent("com.soltelor.app.aishou_ACTION_GROUP_TRENDS_COMMENT_LEVEL2");
                            soltelorApplication.model4Comment_2level = comment2level;
                            context.sendBroadcast(intent);
                        }
                    }
                });
            }

            // hasMoreComments equal to 1 means the server has more pages, so the load-more view
            // goes after the comments.
            if (1 == tm.hasMoreComments) {
                rll.addView(loadmore);
                loadmore.setVisibility(View.VISIBLE);

                // The params exist because addView just gave the view LinearLayout params; the
                // margins are 10dp converted to pixels.
                LinearLayout.LayoutParams params = (android.widget.LinearLayout.LayoutParams) loadmore.getLayoutParams();
                params.topMargin = StringUtil.dip2px(context, 10.0F);
                params.bottomMargin = StringUtil.dip2px(context, 10.0F);
                loadmore.setLayoutParams(params);
                // Re-enabled on every bind, which undoes the disable done on the previous tap once
                // the refresh arrives.
                loadmore.setEnabled(true);

                final View fLoader = loadmore;
                loadmore.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Disabled at once so repeated taps do not fire overlapping requests
                        // before the result comes back.
                        fLoader.setEnabled(false);
                        CommentListGet(tm);
                    }
                });
            } else {
                // No more pages, so the load-more view is hidden.
                loadmore.setVisibility(View.GONE);
            }
        }

        // The container stays visible when there are likes only, even without comments.
        if (tm.comments.size() > 0 || tm.pcount > 0) {
            rll.setVisibility(View.VISIBLE);
        } else {
            rll.setVisibility(View.GONE);
        }
    }

    /**
     * Fetches the next page of comments for one post, appends it to the model and redraws the
     * list.
     */
    private void CommentListGet(final TrendsModel tm) {
        // Paging key is the id of the last loaded comment; with none loaded it is 0.
        int startid = 0;
        if (tm.comments.size() > 0) {
            startid = tm.comments.get(tm.comments.size() - 1).id;
        }

        // Requests up to 15 comments after startid for this author's post.
        ProtocolGroupTrendsCommentListGet.ActionGroupTrendsCommentListGet(context, tm.mUid, tm.mId, startid, 15, new ProtocolGroupTrendsCommentListGet.GrouprendsCommentListGetListener() {

            @Override
            public void onFinish(final ArrayList<TrendsComment> comments, final int next) {
                // The result is applied on the handler's thread, where the model's comment list is
                // read during getView.
                handler.post(new Runnable() {

                    @Override
                    public void run() {
                        // Stored even when the page is empty, so a final empty page hides the
                        // load-more view on the next bind.
                        tm.hasMoreComments = next;
                        if (comments != null && comments.size() > 0) {
                            // With no comments loaded yet there is nothing to compare, so the page
                            // is appended directly.
                            if (tm.comments.size() > 0) {
                                // Same last id means this page was already appended
                                if (tm.comments.get(tm.comments.size() - 1).id == comments.get(comments.size() - 1).id) {
                                    notifyDataSetChanged();
                                    return;
                                }
                            }

                            // New comments go after the existing ones, keeping the order that the
                            // next startid depends on.
                            tm.comments.addAll(comments);
                        }
                        // Redraws so setCommentList shows the new rows and re-enables the
                        // load-more view.
                        notifyDataSetChanged();
                    }
                });
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                // On error nothing changes but the list is redrawn, which re-enables the load-more
                // view so the user can try again.
                handler.post(new Runnable() {

                    @Override
                    public void run() {
                        notifyDataSetChanged();
                    }
                });
            }
        });
    }

    // Replaces <at uid="..">name</at> tags with clickable nicknames that open the user's home page
    public static void HandleTrendsContent(final Context context, TextViewFixTouchConsume tv, String content) {
        // Strips each at-tag down to its nickname, records where each nickname lands in the
        // stripped text, then rebuilds the text with a clickable span on each nickname.
        String result = content;
        // Group 1 is the numeric uid and group 2 the nickname; a nickname may not contain angle
        // brackets.
        String reg = "<at\\s+uid=\"(\\d+)\"\\s?>([^<>]*?)</at>";
        Pattern pattern = Pattern.compile(reg);
        // The matcher reads the original string, so match offsets are in original text even though
        // result changes inside the loop.
        Matcher matcher = pattern.matcher(result);
        LinkedList<String> idList = new LinkedList<String>();
        LinkedList<String> atList = new LinkedList<String>();
        LinkedList<Integer> posList = new LinkedList<Integer>();
        int removed = 0;

        // Example: in "<at uid=\"1\">A</at> and <at uid=\"2\">B</at>" each tag is 18 characters;
        // the first starts at 0 so A lands at 0 and removed becomes 17; the second starts at 23 so
        // B lands at 23 - 17 = 6, its index in "A and B".
        while (matcher.find()) {
            // replace removes every identical copy of this tag at once; each later match of that
            // same tag still adds its own length to removed, so the offsets stay aligned.
            result = result.replace(matcher.group(0), matcher.group(2));
            // Original offset minus the characters stripped by earlier tags gives the nickname's
            // offset in the stripped text.
            posList.add(matcher.start() - removed);
            removed += matcher.group(0).length() - matcher.group(2).length();
            idList.add(matcher.group(1));
            atList.add(matcher.group(2));
        }

        // Needed for the ClickableSpans to receive taps; callers may set another movement method
        // afterwards.
        tv.setMovementMethod(LinkMovementMethod.getInstance());
        String text = result;
        // The view is cleared and rebuilt piece by piece with append, so spans keep their place.
        tv.setText("");
        int index = 0;
        for (int i = 0; i < atList.size(); i++) {
            int len = atList.get(i).length();
            final String id = idList.get(i);
            final String nickname = atList.get(i);
            // Each span holds its own uid and nickname, so every link opens the user it was tagged
            // with.
            ClickableSpan clickSpan = new ClickableSpan() {

                @Override
                public void onClick(View widget) {
                    // Guests get no navigation; the tap does nothing.
                    if (!soltelorApplication.getInstance().isLogin()) {
                        return;
                    }

                    Intent intent = new Intent("com.soltelor.app.aishou_ACTION_GROUP_TRENDS_HIDE_COMMENT_INPUT");
                    context.sendBroadcast(intent);

                    Intent intent2222 = new Intent("com.soltelor.app.aishou_ACTION_GROUP_TRENDS_CANCEL_DELETE_COMMENT");
                    context.sendBroadcast(intent2222);

                    // The uid matched only digits, so it parses as an int here.
                    UserHomePageActivity.lauchSelf(context, Integer.parseInt(id), nickname);
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    // Links are drawn in a fixed pink with no underline.
                    ds.setColor(Color.argb(0xff, 255, 135, 160));
                    ds.setUnderlineText(false);
                }
            };

            SpannableString spanText = new SpannableString(atList.get(i));
            // The span covers exactly the nickname's characters.
            spanText.setSpan(clickSpan, 0, len, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            // Each nickname is linked where its own tag stood, in tag order. If the same name also
            // appears earlier as plain text, that earlier copy stays plain.
            int sub = posList.get(i);
            tv.append(text.subSequence(index, sub));
            tv.append(spanText);
            // Moves past the linked nickname so the next slice starts after it. For example, with
            // text "@Ann: hi", sub = 0 and len = 4, so index becomes 4.
            index = sub + len;
        }
        // Appends the text after the last nickname, or the whole text when there were no tags.
        tv.append(text.subSequence(index, text.length()));
        // Smiley codes are replaced last, at the view's text size, on the text that already holds
        // the link spans.
        tv.setText(StringUtil.getCharSequenceWithSmileyFromText(tv.getText(), context, tv.getTextSize()));
    }

    /**
     * Same tag-to-link logic as the overload above for a plain TextView, used for the forwarded
     * nickname and the comment lines.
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

        // Records each nickname's offset in the stripped text, as in the overload above.
        while (matcher.find()) {
            result = result.replace(matcher.group(0), matcher.group(2));
            posList.add(matcher.start() - removed);
            removed += matcher.group(0).length() - matcher.group(2).length();
            idList.add(matcher.group(1));
            atList.add(matcher.group(2));
        }

        // Installs link handling so the spans below are clickable.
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
                    if (!soltelorApplication.getInstance().isLogin()) {
                        return;
                    }
                    Intent intent = new Intent("com.soltelor.app.aishou_ACTION_GROUP_TRENDS_HIDE_COMMENT_INPUT");
                    context.sendBroadcast(intent);

                    Intent intent2222 = new Intent("com.soltelor.app.aishou_ACTION_GROUP_TRENDS_CANCEL_DELETE_COMMENT");
                    context.sendBroadcast(intent2222);

                    UserHomePageActivity.lauchSelf(context, Integer.parseInt(id), nickname);
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    ds.setColor(Color.argb(0xff, 255, 135, 160));
                    ds.setUnderlineText(false);
                }
            };

            SpannableString spanText = new SpannableString(atList.get(i));
            spanText.setSpan(clickSpan, 0, len, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            // Plain text before the nickname, from the end of the previous nickname up to this
            // one's offset.
            int sub = posList.get(i);
            tv.append(text.subSequence(index, sub));
            tv.append(spanText);
            // The next slice starts right after this nickname.
            index = sub + len;
        }
        // Remaining text after the last link.
        tv.append(text.subSequence(index, text.length()));
        tv.setText(StringUtil.getCharSequenceWithSmileyFromText(tv.getText(), context, tv.getTextSize()));
    }


    /**
     * Shows the group a post came from as prefix, group name and suffix, with only the name
     * colored, and makes the view react to taps.
     */
    public static void HandleOriginInfo(final Context context, TextView tv, GroupInfoModeol groupInfo) {
        // With an empty name the view's text and click listener are left as they were.
        if (!TextUtils.isEmpty(groupInfo.name)) {
            final String str = "来自" + groupInfo.name + "小组";
            try {
                SpannableString spanText = new SpannableString(str);
                // The color span starts after the prefix; with a 2-character prefix and name
                // "Run", it covers offsets 2 to 5.
                int starIndex = "来自".length();
                spanText.setSpan(new ForegroundColorSpan(context.getResources().getColor(com.soltelor.app.R.color.origin_group_text_color)), starIndex, starIndex + groupInfo.name.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                tv.setText(spanText);
            } catch (Exception e) {
                tv.setText(str);
            }

            // For logged-in users a tap only sends the hide-comment-input and cancel-delete
            // broadcasts; guests get no reaction.
            tv.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (!soltelorApplication.getInstance().isLogin()) {
                        return;
                    }
                    Intent intent = new Intent("com.soltelor.app.aishou_ACTION_GROUP_TRENDS_HIDE_COMMENT_INPUT");
                    context.sendBroadcast(intent);

                    Intent intent2222 = new Intent("com.soltelor.app.aishou_ACTION_GROUP_TRENDS_CANCEL_DELETE_COMMENT");
                    context.sendBroadcast(intent2222);
                }
            });
        }
    }

}
