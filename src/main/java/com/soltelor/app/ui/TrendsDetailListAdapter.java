/*
 * Binds the comments on a trend into ListView rows, reusing row views through a ViewHolder kept in
 * each view's tag. A row shows the author's avatar, nickname and a badge chosen by user type. It
 * also shows a formatted time and the comment text, which TrendsListAdapter.HandleTrendsContent
 * renders and LinkUtils sets up for link clicks. An extra "reply to @nickname" line appears for
 * second-level replies. Tapping the avatar opens the author's home page. Tapping the comment
 * button sends logged-out users to login selection and otherwise opens the reply composer for that
 * comment's id. The constructor keeps puid and the list, but not its id or handler arguments.
 */
package com.soltelor.app.ui;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.soltelor.app.R;
import com.soltelor.app.model.data.trends.DataTrendsComment;
import com.soltelor.app.ui.base.soltelorApplication;
import com.soltelor.app.ui.view.TextViewFixTouchConsume;
import com.soltelor.app.ui3.ActivityLoginSelect;
import com.soltelor.app.ui3.SendTrendActivity;
import com.soltelor.app.ui3.UserHomePageActivity;
import com.soltelor.app.utils.DateFormatUtil;
import com.soltelor.app.utils.LinkUtils;
import com.lidroid.xutils.util.LogUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.LinkedList;

public class TrendsDetailListAdapter extends BaseAdapter {
    private Context context = null;
    private LayoutInflater inflater = null;
    private LinkedList<DataTrendsComment.TrendsCommentModel> list = null;
    /**
     * This is the uid passed at construction. It is copied into the reply model built when the
     * comment button is tapped.
     */
    private int puid = 0;

    public TrendsDetailListAdapter(Context context, int id, int puid, LinkedList<DataTrendsComment.TrendsCommentModel> list, Handler handler) {
        super();
        // A context is required for the inflater, and for the toasts and activity launches in the
        // click handlers.
        if (list == null || context == null) {
            throw new IllegalArgumentException("参数不能为null");
        }
        this.context = context;
        this.puid = puid;
        LogUtils.d("puid:" + puid);
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.list = list;
    }

    /**
     * This swaps the list reference without notifying, so call notifyDataSetChanged afterwards for
     * the rows to redraw.
     */
    public void ChangeListModel(LinkedList<DataTrendsComment.TrendsCommentModel> list) {
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns null when there are no comments, instead of reading from an empty list.
        if (list == null || list.size() == 0)
            return null;
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        // With no comments, the given convertView is returned as it is, without binding.
        if (list == null || list.size() == 0)
            return convertView;

        // The child views are looked up once per inflated row and cached in the tag. Recycled rows
        // then reuse the holder without calling findViewById again.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = inflater.inflate(R.layout.trends_comment_item, null);
            viewHolder.headImg = (ImageView) convertView.findViewById(R.id.trends_comment_item_head_img);
            // The default avatar is set when the row is inflated. For a row with a user, it is
            // only replaced when the image loader displays that user's icon.
            viewHolder.headImg.setImageResource(R.drawable.ic_head_bg);
            viewHolder.contentField = (RelativeLayout) convertView.findViewById(R.id.trends_comment_item_content_field);
            viewHolder.nickName = (TextView) convertView.findViewById(R.id.trends_comment_items_nickname);
            viewHolder.time = (TextView) convertView.findViewById(R.id.trends_comment_items_time);
            viewHolder.content = (TextView) convertView.findViewById(R.id.trends_comment_item_content_body_textview);
            viewHolder.commentImg = (TextView) convertView.findViewById(R.id.trends_comment_item_comment_img);
            viewHolder.tvReplyWho = (TextView) convertView.findViewById(R.id.trends_comment_items_reply_who);
            viewHolder.commentRelpyField = (RelativeLayout) convertView.findViewById(R.id.trends_comment_item_content_reply_field);
            // replyLayout and commentRelpyField look up the same id, so both fields refer to the
            // same view.
            viewHolder.replyLayout = (RelativeLayout) convertView.findViewById(R.id.trends_comment_item_content_reply_field);
            viewHolder.replyContainer = (LinearLayout) convertView.findViewById(R.id.trends_comment_item_reply_layout);
            viewHolder.teamerMarkup = (ImageView) convertView.findViewById(R.id.trends_teamer_markup);
            viewHolder.preTeamerMArkup = (ImageView) convertView.findViewById(R.id.trends_preteamer_markup);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Taking the position modulo the size maps any position into range. With 10 comments,
        // position 3 stays 3, and position 12 would map to 2.
        final DataTrendsComment.TrendsCommentModel model = list.get(position % list.size());
        // With no user, the head image, nickname and badges are reset to their empty state.
        if (model.mUser != null) {
            ImageLoader.getInstance().displayImage(model.mUser.mIconUrl, viewHolder.headImg);
            viewHolder.nickName.setText(model.mUser.mNickname);
            // A user type of 1 shows teamerMarkup and 2 shows preTeamerMArkup, while 0 hides both.
            // Any other value leaves the badges as the recycled row last had them.
            if (model.mUser.mUtype == 1) {
                viewHolder.teamerMarkup.setVisibility(View.VISIBLE);
                viewHolder.preTeamerMArkup.setVisibility(View.GONE);
            } else if (model.mUser.mUtype == 2) {
                viewHolder.teamerMarkup.setVisibility(View.GONE);
                viewHolder.preTeamerMArkup.setVisibility(View.VISIBLE);
            } else if (model.mUser.mUtype == 0) {
                viewHolder.teamerMarkup.setVisibility(View.GONE);
                viewHolder.preTeamerMArkup.setVisibility(View.GONE);
            }
        } else {
            // Cancelling first stops a pending image load from the row's previous user from
            // replacing the default avatar.
            ImageLoader.getInstance().cancelDisplayTask(viewHolder.headImg);
            viewHolder.headImg.setImageResource(R.drawable.ic_head_bg);
            viewHolder.nickName.setText("");
            viewHolder.teamerMarkup.setVisibility(View.GONE);
            viewHolder.preTeamerMArkup.setVisibility(View.GONE);
        }
        viewHolder.time.setText(DateFormatUtil.getTime4TrendsList(model.mTime));
        TrendsListAdapter.HandleTrendsContent(context, viewHolder.content, model.mContent);
        LinkUtils.SetLinkClickIntercept(viewHolder.content);
        viewHolder.content.setMovementMethod(TextViewFixTouchConsume.LocalLinkMovementMethod.getInstance());
        if (model.ruid != 0) // 当为二级回复时，显示二级回复信息
        {
            viewHolder.tvReplyWho.setVisibility(View.VISIBLE);
            // Builds an at-tag for HandleTrendsContent. With ruid 57 and rnickname "abc", the text
            // is ' 回复  <at uid="57">@abc</at>'.
            TrendsListAdapter.HandleTrendsContent(context, viewHolder.tvReplyWho, " 回复  <at uid=\"" + model.ruid + "\">@"
                    + model.rnickname + "</at>");
        } else {
            viewHolder.tvReplyWho.setVisibility(View.GONE);
        }

        // The reply area is visible whenever mReplys is non-null, even if it holds no entries.
        if (model.mReplys == null){
            viewHolder.replyLayout.setVisibility(View.GONE);
        } else {
            viewHolder.replyLayout.setVisibility(View.VISIBLE);
        }

        // The listeners are set again on every bind, so a recycled row acts on its current model
        // and not on the model it showed before.
        viewHolder.headImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (model.mUser != null) {
                    UserHomePageActivity.lauchSelf(context, model.mUser.mUid, model.mUser.mNickname);
                } else {
                    Toast.makeText(context, "用户数据为空", Toast.LENGTH_SHORT).show();
                }
            }
        });
        viewHolder.commentImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Logged-out users are sent to login selection, and no reply is started.
                if (soltelorApplication.getInstance().isLogin() == false) {
                    ActivityLoginSelect.Launch(context);
                } else {
                    DataTrendsComment.TrendsCommentForSend tcm = new DataTrendsComment.TrendsCommentForSend();
                    tcm.pid = model.mPid;
                    tcm.puid = puid;
                    tcm.rid = model.mId;
                    tcm.ruid = model.mUid;
                    tcm.tcm = model;
                    tcm.localId = System.currentTimeMillis();
					LogUtils.d("model.mId:" + model.mId);
					// The reply composer receives only the comment's id. The tcm built above is
					// not passed on.
					SendTrendActivity.launchToTrendCommentReply(context, model.mId);
                }
            }
        });
        return convertView;
    }

    /**
     * Caches one row's child views. It is created per inflated view and stored with setTag.
     */
    static class ViewHolder {
        ImageView headImg = null;
        TextView nickName = null;
        TextView time = null;
        TextView content = null;
        TextView tvReplyWho = null;
        TextView commentImg = null;
        RelativeLayout contentField = null;
        RelativeLayout commentRelpyField = null;
        ImageView foldBtn = null;
        RelativeLayout replyLayout = null;// 单回复用户
        LinearLayout replyContainer = null;// 多回复用户
        ImageView teamerMarkup = null;// 用户标记
        ImageView preTeamerMArkup = null;// 圆梦用户标记
    }
}
