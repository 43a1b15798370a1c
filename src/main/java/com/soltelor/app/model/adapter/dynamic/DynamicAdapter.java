/*
 * Binds a list of feed posts to ListView rows. getView inflates a row or reuses a recycled one
 * through its cached DynamicViewHolder, then passes each part of the row to a helper: avatar and
 * nickname, tag label, content with clickable mentions, leader badge, photo grid, weight or
 * newcomer panel, praise toggle, comment button and optional group name. bindData replaces or
 * extends the list the adapter holds and then refreshes the view. Comment taps go back to the
 * OnItemCommentListener with this adapter and the row position, while praise taps change the item
 * in place before calling DynamicService. The public static helpers read no adapter state, so they
 * can be called without an adapter instance.
 */
package com.soltelor.app.model.adapter.dynamic;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.soltelor.app.R;
import com.soltelor.app.control.activity.dynamic.DynamicTagDetailActivity;
import com.soltelor.app.control.iinterface.common.OnItemCommentListener;
import com.soltelor.app.control.service.dynamic.DynamicService;
import com.soltelor.app.model.data.dynamic.DynamicBean;
import com.soltelor.app.ui.GroupInfoDetailsActivity;
import com.soltelor.app.ui.adapter.MyGridAdapter;
import com.soltelor.app.ui.base.soltelorApplication;
import com.soltelor.app.ui3.ActivityLoginSelect;
import com.soltelor.app.ui3.ImagePagerActivity;
import com.soltelor.app.ui3.MainActivity;
import com.soltelor.app.ui3.UserHomePage1Activity;
import com.soltelor.app.utils.DateFormatUtil;
import com.soltelor.app.utils.LinkUtils;
import com.soltelor.app.utils.NetUtils;
import com.soltelor.app.utils.StringUtil;
import com.soltelor.app.view.customview.CommentCheckLayout;
import com.soltelor.app.ui.view.NoScrollGridView;
import com.soltelor.app.view.customview.PraiseCheckLayout;
import com.soltelor.app.ui.view.TextViewFixTouchConsume;
import com.soltelor.app.view.opensourceview.circularimage.CircularImage;
import com.lidroid.xutils.util.LogUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DynamicAdapter extends BaseAdapter
{
    /**
     * Used to inflate rows, start activities, send broadcasts and load images.
     */
    private Context                        context;
    /**
     * The constructor replaces this initial list with the caller's list object, so bindData's
     * clear and addAll change that same list.
     */
    private List<DynamicBean.DynamicItem>  dynamicList = new ArrayList<DynamicBean.DynamicItem>();
    /**
     * Receives taps on each row's comment button; while it is null, those taps do nothing.
     */
    OnItemCommentListener                   mTrendCommentListener = null;
    /**
     * Controls the group name label: 0 hides it on every row, and 1 shows it for posts whose group
     * id is nonzero.
     */
    private int type;
    public DynamicAdapter(Context context,
                          List<DynamicBean.DynamicItem> topicList,
                          OnItemCommentListener trendCommentListener,
                          int type)
    {
        this.context = context;
        this.dynamicList = topicList;
        this.mTrendCommentListener = trendCommentListener;
        this.type = type;
    }

    /**
     * With isPull2RefreshList true, the current rows are dropped first, so topicList replaces
     * them; with false, topicList is appended after the existing rows. The list view is notified
     * in both cases.
     */
    public void bindData(List<DynamicBean.DynamicItem> topicList, boolean isPull2RefreshList)
    {
        if(isPull2RefreshList)
        {
            dynamicList.clear();
        }
        this.dynamicList.addAll(topicList);
        notifyDataSetChanged();
    }

    @Override
    public int getCount()
    {
        return dynamicList.size();
    }

    @Override
    public Object getItem(int index)
    {
        return dynamicList.get(index);
    }

    @Override
    public long getItemId(int index)
    {
        // Every row reports id 0, so ids cannot tell rows apart; rows are found by position
        // through getItem.
        return 0;
    }

    /**
     * Holds one row's child views so a recycled row skips the findViewById lookups; it is created
     * only in getView and stored as the row's tag.
     */
    public static class DynamicViewHolder
    {
        CircularImage daynamic_user_head_img;
        ImageView dynamic_leader_mark_img;
        TextView dynamic_user_nickname;
        TextView dynamic_publish_time;
        TextViewFixTouchConsume dynamic_content;
        NoScrollGridView dynamic_photo_layout;
        TextView dynamic_tag_name;
        LinearLayout dynamic_recordweight_and_newcommer;
        ImageView iv_user_pointer;
        TextView tv_user_weight_title;
        TextView tv_user_age;
        TextView tv_user_height;
        TextView tv_user_weight;
        PraiseCheckLayout dynamic_praise;
        CommentCheckLayout dynamic_comment;
        TextView tv_group_name;

        private DynamicViewHolder()
        {
        }
    }

    @Override
    public View getView(final int index, View convertView, ViewGroup viewGroup)
    {
        DynamicViewHolder dynamicViewHolder = null;
        // A null convertView means no recycled row is available, so the layout is inflated and its
        // children are looked up once. Otherwise the holder is read back from the tag. Because
        // rows are reused, every text, visibility and listener below is set again on each call so
        // nothing carries over from the previous post.
        if(convertView == null)
        {
            dynamicViewHolder = new DynamicViewHolder();
            convertView = View.inflate(context, R.layout.item_dynamic_standard, null);
            dynamicViewHolder.daynamic_user_head_img = (CircularImage) convertView.findViewById(R.id.daynamic_user_head_img);
            dynamicViewHolder.dynamic_leader_mark_img = (ImageView) convertView.findViewById(R.id.dynamic_leader_mark_img);
            dynamicViewHolder.dynamic_user_nickname = (TextView) convertView.findViewById(R.id.dynamic_user_nickname);
            dynamicViewHolder.dynamic_publish_time = (TextView) convertView.findViewById(R.id.dynamic_publish_time);
            dynamicViewHolder.dynamic_content = (TextViewFixTouchConsume) convertView.findViewById(R.id.dynamic_content);
            dynamicViewHolder.dynamic_photo_layout = (NoScrollGridView) convertView.findViewById(R.id.dynamic_photo_layout);
            dynamicViewHolder.tv_group_name = (TextView) convertView.findViewById(R.id.tv_group_name);
            dynamicViewHolder.dynamic_tag_name = (TextView) convertView.findViewById(R.id.dynamic_tag_name);
            dynamicViewHolder.dynamic_recordweight_and_newcommer = (LinearLayout)convertView.findViewById(R.id.dynamic_recordweight_and_newcommer);
            dynamicViewHolder.iv_user_pointer = (ImageView) convertView.findViewById(R.id.iv_user_pointer);
            dynamicViewHolder.tv_user_weight_title = (TextView) convertView.findViewById(R.id.tv_user_weight_title);
            dynamicViewHolder.tv_user_age = (TextView) convertView.findViewById(R.id.tv_user_age);
            dynamicViewHolder.tv_user_height = (TextView) convertView.findViewById(R.id.tv_user_height);
            dynamicViewHolder.tv_user_weight = (TextView) convertView.findViewById(R.id.tv_user_weight);
            dynamicViewHolder.dynamic_praise = (PraiseCheckLayout) convertView.findViewById(R.id.dynamic_praise);
            dynamicViewHolder.dynamic_comment = (CommentCheckLayout) convertView.findViewById(R.id.dynamic_comment);
            convertView.setTag(dynamicViewHolder);
        }
        else
        {
            dynamicViewHolder = (DynamicViewHolder) convertView.getTag();
        }
        // A null item leaves the row exactly as it was, including any content from a post it
        // showed before.
        final DynamicBean.DynamicItem item = dynamicList.get(index);
        if(item != null)
        {
            final int i = index;
            ImageLoader.getInstance().displayImage(item.getUserFace(), dynamicViewHolder.daynamic_user_head_img, soltelorApplication.userDefaultOptions);
            dynamicViewHolder.daynamic_user_head_img.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View arg0)
                {
                    // The broadcast that closes an open comment input is sent on every avatar tap;
                    // the profile only opens when the uid is nonzero.
                    Intent intent = new Intent("com.soltelor.app.aishou_ACTION_GROUP_TRENDS_HIDE_COMMENT_INPUT");
                    context.sendBroadcast(intent);
                    if(item.getUid() != 0)
                    {
                        UserHomePage1Activity.lauchSelf(context, item.getUid(), "" + dynamicList.get(i).getUserNickname(), false);
                    }
                }
            });
            dynamicViewHolder.dynamic_user_nickname.setText("" + item.getUserNickname());
            dynamicViewHolder.dynamic_publish_time.setText("" + DateFormatUtil.getTime4TrendsList(item.getCtime()));
            // A tag id of 0 means the post has no tag, so the label is hidden. The click listener
            // below is still attached, but a hidden view receives no taps.
            if(item.getTagMap().getId() == 0)
            {
                dynamicViewHolder.dynamic_tag_name.setVisibility(View.GONE);
            }
            else
            {
                dynamicViewHolder.dynamic_tag_name.setVisibility(View.VISIBLE);
                dynamicViewHolder.dynamic_tag_name.setText(""+item.getTagMap().getName());
            }
            dynamicViewHolder.dynamic_tag_name.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    DynamicTagDetailActivity.lunch(context,item.getTagMap().getId(),item.getTagMap().getName());
                }
            });
            // The content is rendered first and the movement method is set afterwards, so the
            // touch-consuming method replaces the LinkMovementMethod that HandleTrendsContent
            // installs. Reversing these steps would leave the plain link method in effect.
            HandleTrendsContent(context, dynamicViewHolder.dynamic_content, "" + item.getContent(), item.getTagMap().getId(), item.getTagMap().getName());
            LinkUtils.SetLinkClickIntercept(dynamicViewHolder.dynamic_content);
            dynamicViewHolder.dynamic_content.setMovementMethod(com.soltelor.app.ui.view.TextViewFixTouchConsume.LocalLinkMovementMethod.getInstance());
            HandleLeaderMark(context, dynamicViewHolder.dynamic_leader_mark_img, item.getUtype());
            HandlePhoto(context, dynamicViewHolder.dynamic_photo_layout, item.getBigimg());
            HandleNewCommerAndRecordWeight(context, item, dynamicViewHolder.dynamic_recordweight_and_newcommer, dynamicViewHolder.iv_user_pointer,
                    dynamicViewHolder.tv_user_weight_title, dynamicViewHolder.tv_user_age,
                    dynamicViewHolder.tv_user_height, dynamicViewHolder.tv_user_weight);
            HandlePraise(context, dynamicViewHolder.dynamic_praise, item);
            // The adapter and position are passed along so the comment listener knows which row's
            // input to open.
            HamdleComment(context, dynamicViewHolder.dynamic_comment, this, i, item);
            
            // Type 0 or a post without a group hides the label; type 1 shows the group name for
            // grouped posts.
            if(type == 0 || item.getGroupId() == 0)
            {
                dynamicViewHolder.tv_group_name.setVisibility(View.GONE);
            }
            else if(type == 1 )
            {
                dynamicViewHolder.tv_group_name.setVisibility(View.VISIBLE);
                dynamicViewHolder.tv_group_name.setText(item.getGroupName());
            }
            // The group click listener is attached whether or not the label is visible; it opens
            // the details for the item's group id.
            dynamicViewHolder.tv_group_name.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    GroupInfoDetailsActivity.lauchSelf(context,item.getGroupId());
                }
            });
        }
        return convertView;
    }

    /**
     * Does nothing if the context, the layout or the item is null. Otherwise it shows the reply
     * count and routes taps to mTrendCommentListener.
     */
    private void HamdleComment(final Context context,
                               CommentCheckLayout dynamic_comment,
                               final BaseAdapter adapter,
                               final int position,
                               DynamicBean.DynamicItem item)
    {
        if(context == null || dynamic_comment == null || item == null)
        {
            return;
        }
        // A reply count of 3 shows "3", while 0 or less shows the word label instead of a number.
        dynamic_comment.setText("" + (item.getRcount() > 0 ? "" + item.getRcount() :"评论"));
        dynamic_comment.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                if(mTrendCommentListener != null)
                {
                    mTrendCommentListener.showCommentInput(true, adapter, position, view);
                }
            }
        });
    }

    /**
     * Turns mention markup into clickable names and shows the result in tv. The tagId and tagName
     * arguments are used only inside the guarded block at the top; the mention handling after it
     * matches the three-argument overload.
     */
    public static void HandleTrendsContent(final Context context, TextViewFixTouchConsume tv, String content, final int tagId, final String tagName)
    {
        final Pattern pTopic = Pattern.compile("#\\w+#");
        // The tag span opens DynamicTagDetailActivity for the given tag id and name when tapped.
        if(tagId != 0 && tagName != null){
            tv.setMovementMethod(LinkMovementMethod.getInstance());
            ClickableSpan textClickSpan = new ClickableSpan()
            {
                @Override
                public void onClick(View widget)
                {
                    LogUtils.d("--->textClickSpan ");
                    DynamicTagDetailActivity.lunch(context,tagId,tagName);
                }
                @Override
                public void updateDrawState(TextPaint ds)
                {
                    ds.setColor(Color.argb(0xff,0xff,0x56,0x7c));//设置文本颜色
                    // 去掉下划线
                    ds.setUnderlineText(false);
                }
            };
            SpannableString spannableString = new SpannableString(tagName);
            spannableString.setSpan(textClickSpan, 0, tagName.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        }
        // Group 1 captures the digits of the uid and group 2 the name, which may not contain angle
        // brackets. Optional whitespace is allowed before the closing bracket of the opening tag.
        String reg = "<at\\s+uid=\"(\\d+)\"\\s?>([^<>]*?)</at>";
        String s = content;

        Pattern p = Pattern.compile(reg);
        Matcher m = p.matcher(s);
        List<String> stringList = new LinkedList<String>();
        final List<String> atList = new LinkedList<String>();

        List<Integer> posList = new LinkedList<Integer>();
        // removed counts the characters already dropped by earlier tags. A match's start in the
        // original string minus this total gives the name's position in the cleaned string.
        int removed = 0;
        // group(1) is the uid, group(2) the nickname shown in place of the tag
        while (m.find())
        {
            s = s.replace(m.group(0), m.group(2));
            stringList.add(m.group(1));
            atList.add(m.group(2));
            // For "hi <at uid=\"7\">Ann</at> ok" the match starts at 3 and nothing has been
            // removed yet, so the name goes at 3. The tag is 20 characters and the name 3, so
            // removed becomes 17 for any later match.
            posList.add(m.start() - removed);
            removed += m.group(0).length() - m.group(2).length();
        }

        // ClickableSpan only receives taps when the TextView has a link-aware movement method.
        tv.setMovementMethod(LinkMovementMethod.getInstance());
        String text = s;
        // The view is cleared here and then rebuilt piece by piece with append.
        tv.setText("");

        int index = 0;

        // Each pass appends the plain text from index up to the name's position, then the name as
        // a span, and moves index past the name. With no mentions the loop is skipped and the
        // whole text is appended afterwards.
        for(int i = 0; i < atList.size(); i++)
        {
            final int len = atList.get(i).length();
            final String id = stringList.get(i);
            final String nickname = atList.get(i);
            ClickableSpan clickSpan = new ClickableSpan()
            {
                @Override
                public void onClick(View widget)
                {
                    // A mention tap acts only when checkUserHasNickname passes. It then sends
                    // broadcasts to close the comment input and cancel a comment deletion, and
                    // opens the profile for the numeric uid from group 1.
                    if(MainActivity.checkUserHasNickname(context))
                    {
                        LogUtils.d("--->clickSpan ");
                        Intent intent1 = new Intent("com.soltelor.app.aishou_ACTION_GROUP_TRENDS_HIDE_COMMENT_INPUT");
                        context.sendBroadcast(intent1);
                        Intent intent2 = new Intent("com.soltelor.app.aishou_ACTION_GROUP_TRENDS_CANCEL_DELETE_COMMENT");
                        context.sendBroadcast(intent2);
                        UserHomePage1Activity.lauchSelf(context, Integer.parseInt(id), nickname, false);
                    }
                }

                @Override
                public void updateDrawState(TextPaint ds)
                {
                    ds.setColor(Color.argb(0xff, 0xff, 0x56, 0x7c));//设置文本颜色

                    // 去掉下划线
                    ds.setUnderlineText(false);

                }
            };

            SpannableString spanText = new SpannableString(atList.get(i));

            // The span covers the whole name, from 0 to its length.
            spanText.setSpan(clickSpan, 0, len, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            // Each name is placed where its own tag stood, so an earlier plain copy of the name
            // stays plain and repeated names map to their own tags.
            int sub = posList.get(i);

            tv.append(text.subSequence(index, sub));
            tv.append(spanText);


            index = sub+len;

        }
        // Appends whatever follows the last name, or the whole cleaned text if there were no
        // mentions.
        tv.append(text.subSequence(index,text.length()));
        // Runs after all pieces are appended, so the smiley conversion receives the complete
        // spanned text together with the view's text size.
        tv.setText(StringUtil.getCharSequenceWithSmileyFromText(tv.getText(),context,tv.getTextSize()));

    }

    /**
     * Renders mention markup the same way as the tag overload, without any tag handling.
     */
    public static void HandleTrendsContent(final Context context,TextViewFixTouchConsume tv, String content)
    {
        String reg = "<at\\s+uid=\"(\\d+)\"\\s?>([^<>]*?)</at>";
        String s = content;

        Pattern p = Pattern.compile(reg);
        Matcher m = p.matcher(s);

        List<String> stringList = new LinkedList<String>();
        final List<String> atList = new LinkedList<String>();

        List<Integer> posList = new LinkedList<Integer>();
        int removed = 0;
        // group(1) is the uid, group(2) the nickname shown in place of the tag
        while (m.find())
        {
            s = s.replace(m.group(0), m.group(2));
            stringList.add(m.group(1));
            atList.add(m.group(2));
            // Two mentions show the arithmetic. In "<at uid=\"1\">A</at> and <at uid=\"2\">B</at>"
            // the first tag is 18 characters and leaves 1, so removed becomes 17. The second tag
            // starts at 23, which gives 23 - 17 = 6, the position of B in "A and B".
            posList.add(m.start() - removed);
            removed += m.group(0).length() - m.group(2).length();
        }

        // Needed so the mention spans below receive taps.
        tv.setMovementMethod(LinkMovementMethod.getInstance());
        String text = s;
        tv.setText("");

        int index = 0;

        for(int i = 0; i < atList.size(); i++)
        {
            final int len = atList.get(i).length();
            final String id = stringList.get(i);
            final String nickname = atList.get(i);
            ClickableSpan clickSpan = new ClickableSpan()
            {
                @Override
                public void onClick(View widget)
                {
                    // Does nothing until the current user has a nickname. After that it closes the
                    // comment input, cancels a pending comment deletion and opens the mentioned
                    // user's profile.
                    if(MainActivity.checkUserHasNickname(context))
                    {
                        LogUtils.d("--->clickSpan ");
                        Intent intent1 = new Intent("com.soltelor.app.aishou_ACTION_GROUP_TRENDS_HIDE_COMMENT_INPUT");
                        context.sendBroadcast(intent1);
                        Intent intent2 = new Intent("com.soltelor.app.aishou_ACTION_GROUP_TRENDS_CANCEL_DELETE_COMMENT");
                        context.sendBroadcast(intent2);
                        UserHomePage1Activity.lauchSelf(context, Integer.parseInt(id), nickname, false);
                    }
                }

                @Override
                public void updateDrawState(TextPaint ds)
                {
                    ds.setColor(Color.argb(0xff, 0xff, 0x56, 0x7c));//设置文本颜色

                    // 去掉下划线
                    ds.setUnderlineText(false);

                }
            };

            SpannableString spanText = new SpannableString(atList.get(i));

            spanText.setSpan(clickSpan, 0, len, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            // Each name is placed where its own tag stood, so names and ids stay paired in order
            // and an earlier plain copy of the name stays plain.
            int sub = posList.get(i);

            tv.append(text.subSequence(index, sub));
            tv.append(spanText);


            // Moves past the name just appended, so the next plain slice starts right after it.
            index = sub + len;

        }

        // Adds the tail after the last mention, then applies the smiley conversion to the finished
        // text.
        tv.append(text.subSequence(index,text.length()));
        tv.setText(StringUtil.getCharSequenceWithSmileyFromText(tv.getText(), context, tv.getTextSize()));
    }

    //头像下方领袖标志
    public static void HandleLeaderMark(Context context,ImageView dynamic_leader_mark_img,int utype)
    {
        // Does nothing if the view or context is null.
        if(dynamic_leader_mark_img == null || context == null)
        {
            return ;
        }
        // utype 0 sets a transparent drawable so a recycled row loses any badge from an earlier
        // post. Values other than 0, 1 and 2 leave the image unchanged.
        switch (utype)
        {
            case 0: //普通用户
            {
                dynamic_leader_mark_img.setImageDrawable(new ColorDrawable(0));
                break;
            }
            case 1://长老
            {
                dynamic_leader_mark_img.setImageResource(R.drawable.teamer_markup);
                break;
            }
            case 2://准长老
            {
                dynamic_leader_mark_img.setImageResource(R.drawable.preteamer_markup);
                break;
            }
        }
    }

    public static void HandlePhoto(final Context context, NoScrollGridView dynamic_photo_layout, List<String> imgUrls)
    {
        // Does nothing if the grid or context is null; a null or empty URL list hides the grid.
        if(dynamic_photo_layout == null || context == null)
        {
            return ;
        }
        if(imgUrls == null)
        {
            dynamic_photo_layout.setVisibility(View.GONE);
        }
        else if(imgUrls.size() == 0 )
        {
            dynamic_photo_layout.setVisibility(View.GONE);
        }
        else
        {
            final String[] picArr = imgUrls.toArray(new String[imgUrls.size()]);
            if(picArr == null)
            {
                dynamic_photo_layout.setVisibility(View.GONE);
            }
            else if(picArr.length == 0)
            {
                dynamic_photo_layout.setVisibility(View.GONE);
            }
            else
            {
                dynamic_photo_layout.setVisibility(View.VISIBLE);
                // There is one column per image, so three URLs lay out as a single row of three
                // cells.
                dynamic_photo_layout.setNumColumns(imgUrls.size());
                dynamic_photo_layout.setAdapter(new MyGridAdapter(picArr, context));
                dynamic_photo_layout.setOnItemClickListener(new AdapterView.OnItemClickListener()
                {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position,
                                            long id)
                    {
                        // A tap opens the image pager with the full URL array, starting at the
                        // tapped cell's index.
                        ImagePagerActivity.launch(context, picArr, position);
                    }
                });
            }
        }
    }
    /**
     * Shows the weight panel only for posts of type 15 or 17. Both types fill the same fields from
     * the item and differ only in the pointer icon; any other type hides the panel. It returns
     * early if the context, item, panel or any of the four text views is null.
     */
    public static void HandleNewCommerAndRecordWeight(Context context, DynamicBean.DynamicItem item,
                                               LinearLayout dynamic_recordweight_and_newcommer,
                                               ImageView pointer,
                                               TextView tv_user_weight_title,
                                               TextView tv_user_age,
                                               TextView tv_user_height,
                                               TextView tv_user_weight)
    {
        if(context == null ||
                item == null ||
                dynamic_recordweight_and_newcommer == null ||
                tv_user_weight_title == null ||
                tv_user_age == null ||
                tv_user_height == null ||
                tv_user_weight == null)
        {
            return;
        }
        switch (item.getWeiboType())
        {
            case 15: //更新体重
            {
                dynamic_recordweight_and_newcommer.setVisibility(View.VISIBLE);
                pointer.setImageResource(R.drawable.ic_record_weight);
                tv_user_weight_title.setText("当前体重" + item.getWeight());
                tv_user_age.setText("" + item.getAge());
                tv_user_height.setText("" + item.getHeight());
                LogUtils.d("---->15 item.getLoseWeight()" + item.getLoseWeight());
                // getLoseWeight must not be null, because equals is called on it. An empty value
                // is shown as is, while a value such as "3kg" is shown after the "已减" prefix.
                if(item.getLoseWeight().equals(""))
                {
                    tv_user_weight.setText(item.getLoseWeight());
                }
                else
                {
                    tv_user_weight.setText("已减" + item.getLoseWeight());
                }
                break;
            }
            case 17:     //新人
            {
                dynamic_recordweight_and_newcommer.setVisibility(View.VISIBLE);
                pointer.setImageResource(R.drawable.ic_newcomer);
                tv_user_weight_title.setText("当前体重" + item.getWeight());
                tv_user_age.setText("" + item.getAge());
                tv_user_height.setText("" + item.getHeight());
                LogUtils.d("--->17 item.getLoseWeight()" + item.getLoseWeight());

                // Same empty-or-prefixed rule as the type 15 case.
                if(item.getLoseWeight().equals(""))
                {
                    tv_user_weight.setText(item.getLoseWeight());
                }
                else
                {
                    tv_user_weight.setText("已减" + item.getLoseWeight());
                }
                break;
            }
            default:
            {
                dynamic_recordweight_and_newcommer.setVisibility(View.GONE);
                break;
            }
        }
    }
    /**
     * Shows the praised state and count for an item, and sets a tap handler that toggles the
     * praise locally before sending it to DynamicService.
     */
    public static void HandlePraise(final Context context,final PraiseCheckLayout dynamic_praise,final DynamicBean.DynamicItem item)
    {
        if(context == null || dynamic_praise == null || item == null)
        {
            return;
        }
        // isPraise 0 unchecks the toggle and 1 checks it; other values leave the current check
        // state.
        switch (item.isPraise)
        {
            case 0:
            {
                dynamic_praise.setChecked(false);
                break;
            }
            case 1:
            {
                dynamic_praise.setChecked(true);
                break;
            }
        }
        // A positive count is shown as a number, and zero or less shows the word label.
        if(item.getPcount() > 0)
        {
            dynamic_praise.setText(""+item.getPcount());
        }
        else
        {
            dynamic_praise.setText("赞");
        }
        dynamic_praise.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Without a network a toast is shown; without a login the login screen opens. Only
                // otherwise does the praise state change.
                if(!NetUtils.isNetworkAvailable(context))
                {
                    Toast.makeText(context, "网络不可用", Toast.LENGTH_SHORT).show();
                }
                else
                {
                    if(!soltelorApplication.getInstance().isLogin())//判断是否登录，如果没有登录，跳转到登录界面
                    {
                        ActivityLoginSelect.Launch(context);
                    }
                    else
                    {
                        // The item and the view are updated before the request is sent. For
                        // example, an unchecked item with count 4 becomes checked with 5, and
                        // tapping again returns it to 4. Unpraising a count of 1 gives 0, which
                        // shows the word label.
                        dynamic_praise.setChecked(!dynamic_praise.isChecked());
                        if(dynamic_praise.isChecked())
                        {
                            item.setIsPraise(1);
                            item.setPcount(item.getPcount() + 1);
                            dynamic_praise.setText(""+item.getPcount());
                        }
                        else
                        {
                            item.setIsPraise(0);
                            item.setPcount(item.getPcount() - 1);
                            dynamic_praise.setText("" + (item.getPcount() > 0 ? "" + item.getPcount() :"赞"));
                            item.setIsPraise(0);
                        }
                        // The request is sent with null as its third argument, so this handler
                        // neither waits for the result nor acts on it.
                        DynamicService.getInstance().praiseDynamic(context,item.getId(),null);
                    }
                }
            }
        });
    }

    /**
     * Lets a caller supply both what a span does on a tap and how it is drawn.
     */
    public interface OnTextViewClickListener
    {
        public void clickTextview();

        public void setStyle(TextPaint ds);
    }

    /**
     * Forwards the tap and the drawing of a span to its OnTextViewClickListener. The listener is
     * called without a null check, so it must be set. As a non-static inner class, it needs an
     * adapter instance to create.
     */
    public class WeiboClickable extends ClickableSpan
    {

        private OnTextViewClickListener mListener;

        public WeiboClickable(OnTextViewClickListener l)
        {
            mListener = l;
        }

        @Override
        public void onClick(View v)
        {
            mListener.clickTextview();

        }

        @Override
        public void updateDrawState(TextPaint ds)
        {
            mListener.setStyle(ds);

        }

    }

    /**
     * Attaches cs to ss over the given range, then shows ss in tv with link handling. Each call
     * sets the whole string again, so after the last call tv shows every span added so far.
     */
    private void setClickTextView(TextViewFixTouchConsume tv, SpannableString ss,
                                  int startIndex, int endIndex, ClickableSpan cs)
    {
        ss.setSpan(cs, startIndex,
                endIndex,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        tv.setText(ss);
        tv.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Marks every match of p in ss with a clickable span. A new wrapper is made for each match
     * because calling setSpan with a span object already attached moves its range instead of
     * adding a second one. Each wrapper forwards taps and drawing to cs.
     */
    private void setKeyWordClick(TextViewFixTouchConsume tv, SpannableString ss,
                                 Pattern p, final ClickableSpan cs)
    {
        Matcher atMatcher = p.matcher(ss.toString());
        while (atMatcher.find()) {
            String atNickname = atMatcher.group();
            // Empty matches are skipped, so a pattern that can match nothing adds no empty spans.
            if ("".equals(atNickname)) {
                continue;
            }

            // The offset comes from the matcher's position, so a repeated topic marks each
            // occurrence.
            int startIndex = atMatcher.start();
            int endIndex = atMatcher.end();

            setClickTextView(tv, ss, startIndex, endIndex, new ClickableSpan()
            {
                @Override
                public void onClick(View widget)
                {
                    cs.onClick(widget);
                }

                @Override
                public void updateDrawState(TextPaint ds)
                {
                    cs.updateDrawState(ds);
                }
            });
        }
    }

    /**
     * Marks each topic of the form #word# in content with a blue span without underline. For
     * example, "#run# today" gets a span over characters 0 to 5. Only setClickTextView writes to
     * tv, so content with no topic leaves tv unchanged.
     */
    public void HandleTrendsContent1(final Context context, TextViewFixTouchConsume tv, String content)
    {
        final Pattern pTopic = Pattern.compile("#\\w+#");
        final Pattern pAt=Pattern.compile("<at\\s+uid=\"(\\d+)\"\\s?>([^<>]*?)</at>");

        // content be span.
        SpannableString ss = new SpannableString(content);
        setKeyWordClick(tv, ss, pTopic, new WeiboClickable(new OnTextViewClickListener()
        {

            @Override
            public void clickTextview()
            {
                //点击话题

            }

            @Override
            public void setStyle(TextPaint ds)
            {
                // Topic spans are drawn in blue without an underline, unlike the mention spans
                // above.
                ds.setColor(Color.BLUE);
                ds.setUnderlineText(false);
            }

        }));
    }
}
