/*
 * Binds a list of Group beans to rows of the item_group layout in one of two modes chosen by
 * setType: a tag list (GROUP_LIST), or a ranked list showing weight change, active days and a rank
 * badge. setData fills mGroups, which getCount, getItem and getView all read. Each row's join
 * button goes through joinGroup, which checks the nickname and the current group id, then fetches
 * group details and, on mHandler, either shows a "full" toast or opens the apply screen. A
 * separate startScroll loop, driven by ImgScrollHandler, cycles an ImageView through testUrls once
 * a second.
 */
package com.soltelor.app.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.soltelor.app.R;
import com.soltelor.app.bean.Group;
import com.soltelor.app.bean.GroupLevel;
import com.soltelor.app.config.HConst;
import com.soltelor.app.model.data.group.GroupDetailsInfo;
import com.soltelor.app.model.data.group.GroupInfoEntity;
import com.soltelor.app.model.protocol.ProtocolGroupDetailsInfo;
import com.soltelor.app.ui.Apply4JoinActivity;
import com.soltelor.app.ui.base.soltelorApplication;
import com.soltelor.app.ui3.MainActivity;
import com.soltelor.app.utils.DensityUtil;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.util.LogUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

// 已经废弃
@Deprecated
public class GroupAdapter extends BaseAdapter {

    /**
     * Row background drawables, picked by position modulo the array length in getView, so rows
     * repeat the three backgrounds in turn.
     */
    public static int[] groupBgArr = new int[]{
            R.drawable.group_bg0,
            R.drawable.group_bg1,
            R.drawable.group_bg2};

    /**
     * Join button text colours, parsed with Color.parseColor and cycled by position the same way
     * as groupBgArr; both arrays have three entries, so a row's background and button colour stay
     * paired.
     */
    public static String[] joinBtnBgArr = new String[]{"#6dceff", "#ffbc6d", "#ff6d6d"};

    Context mContext;
    LayoutInflater mInflater;
    List<Group> mGroups = new ArrayList<Group>();

    /**
     * Mode constants for the type field. GROUP_LIST shows tags, and any other value shows the
     * ranked layout. They are public static but not final, so they can be reassigned at runtime.
     */
    public static int GROUP_LIST = 0;
    public static int ACTIVE_GROUP = 1;
    int type = GROUP_LIST;

    private BitmapUtils bitmapUtils;

    /**
     * Drives the image carousel: msg.what carries the next index and msg.obj the ImageView, and
     * each message calls startScroll again, so the loop continues until messages stop being
     * handled.
     */
    private Handler ImgScrollHandler = new Handler() {
        public void handleMessage(Message msg) {
            int pos = msg.what;
            // Wraps the index back to the first URL. With three URLs, startScroll at pos 2 sends
            // what = 3, which is past the last index of 2, so the handler resets it to 0.
            if (pos > testUrls.length - 1) {
                pos = 0;
            }
            startScroll((ImageView) msg.obj, pos);
        }

        ;
    };
    private String[] testUrls = new String[]{
            "http://pic1.win4000.com/wallpaper/9/54adf8ab5d312.jpg",
            "http://a.hiphotos.baidu.com/image/pic/item/a8ec8a13632762d0776a3bb7a2ec08fa513dc666.jpg",
            "http://h.hiphotos.baidu.com/image/pic/item/9213b07eca806538ab9f2eff95dda144ac3482e1.jpg",
    };

    // 发送 JOin 申请时候的使用
    private GroupDetailsInfo details = null;
    /**
     * Created on the thread that builds the adapter, so network callbacks posted through it run on
     * that thread's looper, where Toasts and activity launches are made.
     */
    private Handler mHandler = new Handler();

    public GroupAdapter(Context mContext) {
        this.mContext = mContext;
        mInflater = LayoutInflater.from(mContext);
    }

    /**
     * Appends the given groups to mGroups, or replaces them when pClear is true, then refreshes
     * the list.
     */
    @Deprecated
    public void setData(List<Group> mGroups, boolean pClear) {
        if (pClear) {
            this.mGroups.clear();
        }
        this.mGroups.addAll(mGroups);
        notifyDataSetChanged();
    }

    public void bindData(GroupInfoEntity groupInfoEntity, boolean pClear) {
        if (pClear) {
            this.mGroups.clear();
        }
        notifyDataSetChanged();
    }

    /**
     * Takes effect on the next getView call; the caller must call notifyDataSetChanged for rows
     * already on screen to switch layout.
     */
    public void setType(int type) {
        this.type = type;
    }

    @Override
    public int getCount() {
        return mGroups.size();
    }

    @Override
    public Object getItem(int position) {
        return mGroups.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so stable ids cannot tell rows apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // ViewHolder pattern: the child views are looked up once per inflated row and cached in
        // the tag, so recycled rows skip findViewById.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.item_group, null);
            holder.ivPic = (ImageView) convertView.findViewById(R.id.ivPic);
            holder.ivPic2 = (ImageView) convertView.findViewById(R.id.ivPic2);
            holder.tvName = (TextView) convertView.findViewById(R.id.tvName);
            holder.tvTime = (TextView) convertView.findViewById(R.id.tvTime);
            holder.tvNownum = (TextView) convertView.findViewById(R.id.tvNownum);
            holder.tvMaxnum = (TextView) convertView.findViewById(R.id.tvMaxnum);
            holder.bt_joinGroup = (TextView) convertView.findViewById(R.id.bt_joinGroup);
            holder.tvInfo = (TextView) convertView.findViewById(R.id.tvInfo);
            holder.llTags = (LinearLayout) convertView.findViewById(R.id.llTags);
            holder.llActiveDays = (LinearLayout) convertView.findViewById(R.id.llActiveDays);
            holder.llGroupWeight = (LinearLayout) convertView.findViewById(R.id.llGroupWeight);
            holder.tvGroupWeight = (TextView) convertView.findViewById(R.id.tvGroupWeight);
            holder.tvActiveDays = (TextView) convertView.findViewById(R.id.tvActiveDays);
            holder.tvRank = (TextView) convertView.findViewById(R.id.tvRank);
            holder.ivGroupNew = (ImageView) convertView.findViewById(R.id.ivGroupNew);
            holder.ivGroupRecommend = (ImageView) convertView.findViewById(R.id.ivGroupRecommend);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final Group group = mGroups.get(position);

        // Rows with no image URL get the built-in placeholder directly, and the image loader is
        // not called.
        if (TextUtils.isEmpty(group.imgurl)) {
            holder.ivPic.setImageResource(R.drawable.ic_group_img);
        } else {
            ImageLoader.getInstance().displayImage(group.imgurl, holder.ivPic, soltelorApplication.groupDefaultOptions);
        }

        // Both badges are hidden on every bind, so a recycled row never keeps a badge from an
        // earlier group.
        holder.ivGroupNew.setVisibility(View.GONE);
        holder.ivGroupRecommend.setVisibility(View.GONE);

        if (type == GROUP_LIST) {
            holder.llTags.setVisibility(View.VISIBLE);
            holder.llGroupWeight.setVisibility(View.GONE);
            holder.tvRank.setVisibility(View.GONE);
            // Recycled rows still hold the previous group's tag views, so they are removed before
            // this group's tags are added.
            holder.llTags.removeAllViews();
            if (group.tags.size() > 0) {
                for (int i = 0; i < group.tags.size(); i++) {
                    final TextView tvTag = new TextView(mContext);
                    tvTag.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
                    tvTag.setTextColor(Color.parseColor("#777777"));
                    tvTag.setPadding(DensityUtil.dip2px(mContext, 5), DensityUtil.dip2px(mContext, 5), DensityUtil.dip2px(mContext, 5), DensityUtil.dip2px(mContext, 5));
                    android.widget.LinearLayout.LayoutParams la = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    la.setMargins(DensityUtil.dip2px(mContext, 5), 0, 0, 0);
                    tvTag.setGravity(Gravity.CENTER);
                    tvTag.setLayoutParams(la);
                    tvTag.setBackgroundResource(R.drawable.bg_group_tag);
                    tvTag.setText(group.tags.get(i));
                    tvTag.setSingleLine();
                    holder.llTags.addView(tvTag);
                }
            }
        } else {
            holder.llTags.setVisibility(View.GONE);
            holder.llActiveDays.setVisibility(View.VISIBLE);
            holder.llGroupWeight.setVisibility(View.VISIBLE);
            holder.tvRank.setVisibility(View.VISIBLE);

            // The weight shown is the negated margin. For example, margin 2.5 gives -2.5 and the
            // text "-2.5kg".
            float groupCurrentWeight = 0;
            groupCurrentWeight = groupCurrentWeight - group.margin;
            holder.tvGroupWeight.setText(groupCurrentWeight + "kg");
            holder.tvActiveDays.setText((group.activeDays + ""));

            // Rank comes from list order, not from the bean: position 0 shows the first medal with
            // no text, and position 4 shows the plain badge with "5".
            int rank = position + 1;
            LogUtils.d("rank:" + rank);

            if (rank == 1) {
                holder.tvRank.setText("");
                holder.tvRank.setBackgroundResource(R.drawable.ic_rank_1);
            } else if (rank == 2) {
                holder.tvRank.setText("");
                holder.tvRank.setBackgroundResource(R.drawable.ic_rank_2);
            } else if (rank == 3) {
                holder.tvRank.setText("");
                holder.tvRank.setBackgroundResource(R.drawable.ic_rank_3);
            } else {
                holder.tvRank.setText("" + rank);
                holder.tvRank.setBackgroundResource(R.drawable.ic_rank_bg);
            }
        }

        // The level icon is drawn to the right of the name. It is cleared whenever the level is
        // unknown or has no small icon, so recycled rows lose any old icon.
        GroupLevel groupLevel = HConst.getGroupLevel(group.level);
        if (groupLevel != null) {
            int imgId = groupLevel.smallLevelRes;
            if (imgId != 0) {
                Drawable drawable = mContext.getResources().getDrawable(imgId);
                // setCompoundDrawables draws nothing unless the drawable has bounds, so bounds are
                // set from the drawable's minimum size.
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                holder.tvName.setCompoundDrawables(null, null, drawable, null);
            } else {
                holder.tvName.setCompoundDrawables(null, null, null, null);
            }
        } else {
            holder.tvName.setCompoundDrawables(null, null, null, null);
        }

        // Position 4 gives 4 % 3 = 1, so the second background and the second button colour are
        // used.
        holder.ivPic2.setBackgroundResource(groupBgArr[position % groupBgArr.length]);
        holder.bt_joinGroup.setTextColor(Color.parseColor(joinBtnBgArr[position % joinBtnBgArr.length]));

        holder.tvName.setText(group.name);
        holder.tvTime.setText(group.lasttime);
        holder.tvNownum.setText(group.nownum + "");
        holder.tvMaxnum.setText(group.maxnum + "");
        holder.tvInfo.setText(group.info);

        // The button is hidden for the group the user already belongs to. INVISIBLE keeps its
        // space, so the row layout does not shift.
        if (group.id == soltelorApplication.getInstance().getGid()) {
            holder.bt_joinGroup.setVisibility(View.INVISIBLE);
        } else {
            holder.bt_joinGroup.setVisibility(View.VISIBLE);
        }

        // A new listener is set on every bind; it captures this row's final group, so a recycled
        // button always joins the group it currently shows.
        holder.bt_joinGroup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                joinGroup(group.id);
                System.out.println("--->gid:" + group.id);
            }
        });
        return convertView;
    }

    /**
     * Shows testUrls[pos] in iv and queues the next index one second later. pos must already be in
     * range, because only the handler wraps it. The BitmapUtils instance is created lazily on the
     * first call and then reused.
     */
    public void startScroll(ImageView iv, int pos) {
        if (bitmapUtils == null) {
            bitmapUtils = new BitmapUtils(mContext);
        }
        bitmapUtils.display(iv, testUrls[pos]);
        Message msg = Message.obtain();
        msg.obj = iv;
        // Sends the unwrapped next index; ImgScrollHandler wraps it before calling back in.
        msg.what = pos + 1;
        ImgScrollHandler.sendMessageDelayed(msg, 1000);
    }

    /**
     * Caches one row's child views; getView stores it as the row's tag.
     */
    class ViewHolder {
        ImageView ivPic;
        ImageView ivPic2;
        TextView tvName;
        TextView tvMaxnum;
        TextView tvNownum;
        TextView tvTime;
        TextView bt_joinGroup;
        TextView tvInfo;
        TextView tvGroupWeight;
        TextView tvActiveDays;
        TextView tvRank;
        LinearLayout llTags;
        ViewGroup llGroupWeight;
        ViewGroup llActiveDays;
        ImageView ivGroupNew;
        ImageView ivGroupRecommend;
    }

    /**
     * 先检查有没有昵称
     */
    private void joinGroup(int gid) {
        // The gid check repeats the check that hid the button, so a stale row still cannot request
        // to join the user's own group.
        if (MainActivity.checkUserHasNickname(mContext)) {
            if (gid == soltelorApplication.getInstance().getGid()) {
                Toast.makeText(mContext, "你已经加入这个小组啦", Toast.LENGTH_SHORT).show();
            } else {
                getGroupDetailsInfo(gid);
            }
        }
    }

    /**
     * Fetches the group's details. The result is acted on only if gid is positive and the response
     * has a simple section; if not, nothing happens and no message is shown.
     */
    private void getGroupDetailsInfo(final int gid) {
        ProtocolGroupDetailsInfo.getGroupDetailsInfo(mContext, gid, new ProtocolGroupDetailsInfo.ProtocolGroupDetailsInfoListener() {
            @Override
            public void onFinish(final GroupDetailsInfo detailsTemp) {
                // Posting through mHandler moves the Toast and the activity launch off the
                // callback's thread and onto the adapter's thread. The latest response is also
                // kept in details.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        details = detailsTemp;
                        if (gid > 0) {
                            // The group counts as full when nownum reaches maxnum. For example, 20
                            // of 20 shows the toast, while 19 of 20 opens the apply screen with
                            // the group's stintInvint value.
                            if (details != null && details.simple != null) {
                                if (details.simple.nownum >= details.simple.maxnum) {
                                    Toast.makeText(mContext, "小组人员已满", Toast.LENGTH_SHORT).show();
                                } else {
                                    Apply4JoinActivity.lauchSelft(mContext, gid, details.stintInvint);
                                }
                            }
                        }
                    }
                });
            }

            @Override
            public void onError(int errorCode, final String errorMsg) {
                // Any request failure shows one generic toast; errorCode and errorMsg are not
                // shown.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(mContext, "请求数据失败啦!加入失败!", Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });
    }
}
