/*
 * Shows GroupInfoEntity.Groups entries as rows of item_group_new, with logo, name, level icon,
 * member count, liveness, recruiting text and up to five clickable tags that open a group search.
 * bindData changes the list given to the constructor, and getCount, getItem and getView read from
 * that list. ExitGroup and closeGroup call the exit and dissolve protocols. On success they clear
 * the user's group id and name through soltelorApplication and send a broadcast, so other screens
 * can react. Both methods cast mContext to BaseActivity to show and dismiss the loading dialog, so
 * the adapter must be built with such an activity for them to work.
 */
package com.soltelor.app.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.soltelor.app.R;
import com.soltelor.app.bean.GroupLevel;
import com.soltelor.app.config.HConst;
import com.soltelor.app.model.data.group.GroupInfoEntity;
import com.soltelor.app.model.db.table.UserBase;
import com.soltelor.app.model.protocol.ProtocolGroupClose;
import com.soltelor.app.model.protocol.ProtocolGroupExit;
import com.soltelor.app.ui.base.BaseActivity;
import com.soltelor.app.ui.base.soltelorApplication;
import com.soltelor.app.ui3.GroupSearchActivity;
import com.soltelor.app.utils.DensityUtil;
import com.lidroid.xutils.BitmapUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class GroupInfoAdapter extends BaseAdapter {
    public Context mContext;
    /**
     * Held by reference: clear and addAll in bindData change the caller's list too. A caller
     * passing that same list object with pClear true empties it before addAll runs.
     */
    private List<GroupInfoEntity.Groups> groupsList;
    private BitmapUtils bitmapUtils;
    /**
     * Created on the constructing thread; protocol callbacks post their UI work through it.
     */
    protected Handler refreshUi = new Handler();

    public GroupInfoAdapter(Context mContext, List<GroupInfoEntity.Groups> groupsList) {
        super();
        this.mContext = mContext;
        this.groupsList = groupsList;
    }

    public void bindData(List<GroupInfoEntity.Groups> groupsList, boolean pClear) {
        if (null == groupsList) {
            // Throws an Error rather than an exception, so catch blocks for Exception will not
            // catch it.
            throw new Error("groupsList must not null");
        }
        if (pClear) {
            this.groupsList.clear();
        }
        this.groupsList.addAll(groupsList);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return groupsList.size();
    }

    @Override
    public Object getItem(int position) {
        return groupsList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Uses the position as the id, so ids change whenever the list is reordered or cleared.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            // Views are inflated once and the holder is cached in the tag; recycled rows reuse
            // both.
            convertView = View.inflate(mContext, R.layout.item_group_new, null);
            holder.group_logo = (ImageView) convertView.findViewById(R.id.iv_group_logo);
            holder.group_Level = (ImageView) convertView.findViewById(R.id.iv_group_Level);
            holder.group_Name = (TextView) convertView.findViewById(R.id.tv_group_Name);
            holder.group_userNum = (TextView) convertView.findViewById(R.id.tv_group_userNum);
            holder.group_userActiveNum = (TextView) convertView.findViewById(R.id.tv_group_userActiveNum);
            holder.group_info = (TextView) convertView.findViewById(R.id.tv_group_info);
            holder.group_Tags = (LinearLayout) convertView.findViewById(R.id.ll_group_Tags);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final GroupInfoEntity.Groups group = groupsList.get(position);
        // A null entry leaves the recycled row showing whatever it last held.
        if (group != null) {
            ImageLoader.getInstance().displayImage(group.getLogo(), holder.group_logo, soltelorApplication.userDefaultOptions);
            holder.group_Name.setText(group.getName() + "");

            GroupLevel groupLevel = HConst.getGroupLevel(group.getLevel());
            if (groupLevel != null) {
                int imgId = groupLevel.smallLevelRes;
                if (imgId != 0) {
                    holder.group_Level.setImageDrawable(mContext.getResources().getDrawable(imgId));
                } else {
                    // A transparent ColorDrawable clears the level icon, so a recycled row does
                    // not keep the previous group's level.
                    holder.group_Level.setImageDrawable(new ColorDrawable(0));
                }
            } else {
                holder.group_Level.setImageDrawable(new ColorDrawable(0));
            }

            // The member count is shown followed by the unit character appended in code. The `+
            // ""` on the lines below turns a null value into the text "null" rather than throwing.
            holder.group_userNum.setText(group.getMemberNum() + "人");
            holder.group_userActiveNum.setText(group.getLiveness()+"");
            holder.group_info.setText(group.getRecruitInfo() + "");

            if (group.getTags() != null && group.getTags().size() > 0) {
                holder.group_Tags.setVisibility(View.VISIBLE);
                holder.group_Tags.removeAllViews();
                // Caps the tags at five: a group with 7 tags shows the first 5. Null entries are
                // skipped but still count toward the five.
                int num = group.getTags().size() > 5 ? 5 : group.getTags().size();
                for (int i = 0; i < num; i++) {
                    TextView tvTag = new TextView(mContext);
                    tvTag.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
                    tvTag.setTextColor(Color.parseColor("#777777"));
                    tvTag.setPadding(DensityUtil.dip2px(mContext, 5), DensityUtil.dip2px(mContext, 5), DensityUtil.dip2px(mContext, 5), DensityUtil.dip2px(mContext, 5));
                    android.widget.LinearLayout.LayoutParams la = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    la.setMargins(0, 0, DensityUtil.dip2px(mContext, 5), 0);
                    tvTag.setGravity(Gravity.CENTER);
                    tvTag.setLayoutParams(la);
                    tvTag.setBackgroundResource(R.drawable.bg_group_tag);
                    if (group.getTags().get(i) != null) {
                        tvTag.setText(group.getTags().get(i).getName()+"");
                        tvTag.setSingleLine();
                        holder.group_Tags.addView(tvTag);
                        // The name is copied into a final local, so each tag's click listener
                        // searches for its own text, which goes in under the "keyword" key.
                        final String tagString = group.getTags().get(i).getName();
                        tvTag.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Bundle bundle = new Bundle();
                                bundle.putString("keyword", tagString);
                                GroupSearchActivity.launch(mContext, bundle);
                            }
                        });
                    }
                }
            } else {
                // Groups with no tag list, or an empty one, hide the tag row entirely rather than
                // leaving an empty gap.
                holder.group_Tags.setVisibility(View.GONE);
            }
        }
        return convertView;
    }

    private boolean checkIsMyGroup(int gid) {
        return gid == soltelorApplication.getInstance().getGid();
    }

    private void joinTargetGroup(GroupInfoEntity.Groups group) {

    }

    /**
     * 退出小组
     */
    private void ExitGroup(int gid) {
        ((BaseActivity) mContext).showLoadingDialog();
        // On success, the runnable posted to refreshUi dismisses the dialog and sends the
        // "exit_group_success" broadcast. It also resets gid to 0 and groupname to empty and saves
        // the user through updateUser.
        ProtocolGroupExit.ActionGroupClose(mContext, gid, new ProtocolGroupExit.GroupExitListener() {
            @Override
            public void onFinish() {
                refreshUi.post(new Runnable() {
                    @Override
                    public void run() {
                        ((BaseActivity) mContext).dismissLoadingDialog();
                        Toast.makeText(mContext, "退出成功", Toast.LENGTH_SHORT).show();
                        Intent intent = new Intent("exit_group_success");
                        mContext.sendBroadcast(intent);
                        UserBase user = soltelorApplication.getInstance().getAccountBean();
                        user.gid = 0;
                        user.groupname = "";
                        soltelorApplication.getInstance().updateUser(user);
                    }
                });
            }

            // The dialog and the toast are handled directly here, not posted through refreshUi as
            // the success path is.
            @Override
            public void onError(int errorCode, String errorMsg) {
                ((BaseActivity) mContext).dismissLoadingDialog();
                Toast.makeText(mContext, "请求失败!", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * 解散小组
     */
    private void closeGroup(final int gid) {
        ((BaseActivity) mContext).showLoadingDialog();
        // Dissolves the group. On success, gid is first cleared on the callback's thread and
        // saved, then cleared again with groupname on refreshUi before the "close_group_success"
        // broadcast goes out.
        ProtocolGroupClose.ActionGroupClose(mContext, gid, new ProtocolGroupClose.GroupCloseListener() {
            @Override
            public void onFinish() {
                UserBase u = soltelorApplication.getInstance().getAccountBean();
                u.gid = 0;
                soltelorApplication.getInstance().updateUser(u);
                refreshUi.post(new Runnable() {
                    @Override
                    public void run() {
                        ((BaseActivity) mContext).dismissLoadingDialog();
                        UserBase user = soltelorApplication.getInstance().getAccountBean();
                        user.gid = 0;
                        user.groupname = "";
                        soltelorApplication.getInstance().updateUser(user);
                        Toast.makeText(mContext, "小组已经解散", Toast.LENGTH_SHORT).show();
                        Intent intent = new Intent("close_group_success");
                        mContext.sendBroadcast(intent);
                    }
                });
            }

            // Only a toast is shown here; the loading dialog opened above is not dismissed on this
            // path.
            @Override
            public void onError(int errorCode, String errorMsg) {
                Toast.makeText(mContext, "请求失败!", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Static and holding no adapter reference. getView stores one per row as the view's tag.
     */
    public static class ViewHolder {
        ImageView group_logo;
        TextView group_Name;
        TextView group_userNum;
        TextView group_userActiveNum;
        TextView group_info;
        LinearLayout group_Tags;
        ImageView group_Level;
    }

}
