/*
 * Builds the rows of a group member list where each row has one action button, and mType decides
 * whether that button removes the member or hands them the manager role. getView fills a new or
 * recycled row with the member's name, time and avatar, and attaches click listeners that capture
 * that row's member. Tapping the avatar opens the member's profile. The button calls the matching
 * protocol action, and its result is posted through mHandler. On success a toast is shown, the
 * button is reenabled and a broadcast goes out, and a removal also drops the member from mData and
 * refreshes the list.
 */
package com.soltelor.app.ui;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.soltelor.app.R;
import com.soltelor.app.model.data.trends.DataUserInfo;
import com.soltelor.app.model.data.weightloss.GroupMemberList;
import com.soltelor.app.model.db.table.UserBase;
import com.soltelor.app.model.protocol.ProtocolGroupManagerChange;
import com.soltelor.app.model.protocol.ProtocolGroupMemberRemove;
import com.soltelor.app.ui.base.soltelorApplication;
import com.soltelor.app.ui3.MainActivity;
import com.soltelor.app.ui3.UserHomePageActivity;
import com.soltelor.app.utils.DateFormatUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class GroupMemberActionItemAdapter extends BaseAdapter {

	private Context mContext = null;

	private LayoutInflater mInflater;
	/**
	 * Every protocol result is posted through this handler; when it is null the result is dropped
	 * and the clicked button stays disabled.
	 */
	private Handler mHandler = null;
	// 0: remove a member, 1: hand the group manager role to a member
	private int mType = 0;

	/**
	 * Held by reference from the caller, so a successful removal edits the caller's own list.
	 */
	private List<GroupMemberList.MemberData> mData;

	public GroupMemberActionItemAdapter(Context context,Handler handler,List<GroupMemberList.MemberData> data) {
		mContext = context;
		mInflater = LayoutInflater.from(context);
		mData = data;
		mHandler = handler;
	}
	
	/**
	 * Read both when a row is bound (label and info text) and when its button is clicked (which
	 * action runs); rows already on screen keep their old label until they are bound again.
	 */
	public void SetType(int type){
		mType = type;
	}

	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public Object getItem(int arg0) {
		return mData.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {		
		return arg0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {	
		// With no data the incoming view is handed back unchanged, which is null when nothing is
		// being recycled.
		if(mData == null || mData.size() == 0)
			return convertView;
		
		ViewHolder viewHolder = null;

		if (convertView == null) 
		{
			viewHolder = new ViewHolder();

			convertView = mInflater.inflate(R.layout.group_member_action_item, null);		
			viewHolder.headImg = (ImageView)convertView.findViewById(R.id.group_member_action_header_field);
			viewHolder.nickName = (TextView) convertView.findViewById(R.id.group_member_action_name_text);
			viewHolder.info = (TextView) convertView.findViewById(R.id.group_member_action_weightloss_chage_info);	
			viewHolder.actionBtn = (Button)convertView.findViewById(R.id.group_member_action_field);
			viewHolder.tvTime = (TextView) convertView.findViewById(R.id.tvTime);
			convertView.setTag(viewHolder);
		} 
		else 
		{
			viewHolder = (ViewHolder) convertView.getTag();
			// A recycled row may still have an avatar load pending for its old member. Cancelling
			// it and restoring the placeholder keeps that image off this row, which matters
			// because a member with no icon URL gets no new load below.
			ImageLoader.getInstance().cancelDisplayTask(viewHolder.headImg);
			viewHolder.headImg.setImageResource(R.drawable.ic_head_bg);
			viewHolder.nickName.setText("");
			viewHolder.info.setText("");									
			viewHolder.actionBtn.setText("");
		}
		// Final copies let the click listeners and the posted runnables reach this row's views and
		// member.
		final ViewHolder viewHolder2 = viewHolder;
		final GroupMemberList.MemberData info = mData.get(position);
		
		viewHolder.nickName.setText(info.mNickname);
		viewHolder2.tvTime.setText(DateFormatUtil.getTime4TrendsList(info
				.mLastPostTime));
		if(mType == 0){
			viewHolder.actionBtn.setText("移除");
			viewHolder.info.setText(DateFormatUtil.getDisplayTime(info.mLastPostTime));
		}
		else if(mType == 1){
			viewHolder.actionBtn.setText("指定");
			// Fallback when mInfo is missing or not a whole number: "5" gives "5KG", while "2.5"
			// or null throws, is caught and leaves "-0.0KG".
			String weightAdd = "-0.0KG";
			try {
				int weightValue = Integer.valueOf(info.mInfo);
				weightAdd = weightValue + "KG";
			} catch (Exception e) {
				}
			viewHolder.info.setText(weightAdd);
		}
		
		if (TextUtils.isEmpty(info.mIconurl) == false)
		{
			ImageLoader.getInstance().displayImage(info.mIconurl, viewHolder.headImg);
		}		
		
		// Listeners are replaced on every bind, so a recycled row always acts on its current
		// member; of the copied fields only uid and nickname reach the profile page.
		viewHolder.headImg.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View arg0) 
			{
				DataUserInfo userInfo = new DataUserInfo();

				userInfo.mUid = info.mUid;
				userInfo.mNickname = info.mNickname;
				userInfo.mIconUrl = info.mIconurl;
				userInfo.mFaceurl = info.mFaceurl;
				userInfo.mInfo = info.mInfo;
				userInfo.mUtype = info.mType;
				
				UserHomePageActivity.lauchSelf(mContext, userInfo.mUid, userInfo.mNickname);
			}
		});
		
		viewHolder.actionBtn.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View arg0) 
			{				
				if(mType == 0)
				{					
					// The button stays disabled until a posted result reenables it, so this row
					// cannot send the request again meanwhile.
					viewHolder2.actionBtn.setEnabled(false);
					
					ProtocolGroupMemberRemove.ActionGroupMemberRemove(mContext, info.mGid, info.mUid, new ProtocolGroupMemberRemove.GroupMemberRemoveListener() 
					{					
						@Override
						public void onFinish() 
						{		
							if (mHandler != null)
							{								
								mHandler.post(new Runnable() 
								{				
									@Override
									public void run() 
									{	
										viewHolder2.actionBtn.setEnabled(true);
										
										Toast.makeText(mContext, "操作成功", Toast.LENGTH_SHORT).show();
										
										// Announced in-process only, through
										// LocalBroadcastManager.
										Intent intent = new Intent("soltelor_broadcast_action_group_member_removed");										
										LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
										
										try 
										{
											// The member bound to this row is removed by identity.
											// Any exception from the removal is swallowed
											// and the list is left as it is.
											mData.remove(info);
											notifyDataSetChanged();
										} 
										catch (Exception e) {
										}
									}
								});		
							}				
						}						 
						@Override
						public void onError(int errorCode, String errorMsg) 
						{
							if (mHandler != null)
							{								
								mHandler.post(new Runnable() 
								{				
									@Override
									public void run() 
									{	
										// Failure only reenables the button and shows a toast;
										// mData is left as it is.
										viewHolder2.actionBtn.setEnabled(true);
										
										Toast.makeText(mContext, "操作失败", Toast.LENGTH_SHORT).show();
									}
								});		
							}	
						}
					});	
				}
				else if(mType == 1)
				{
					viewHolder2.actionBtn.setEnabled(false);
					
					ProtocolGroupManagerChange.ActionGroupManagerChange(mContext, info.mGid, info.mUid, new ProtocolGroupManagerChange.GroupManagerChangeListener() {
						
						@Override
						public void onFinish() {
							if (mHandler != null)
							{								
								mHandler.post(new Runnable() 
								{				
									@Override
									public void run() 
									{	
										// Writes utype 0 to the signed-in account and stores it
										// through the application before the broadcasts and the
										// relaunch below.
										UserBase user=soltelorApplication.getInstance().getAccountBean();
										user.utype=0;
										soltelorApplication.getInstance().updateUser(user);
										viewHolder2.actionBtn.setEnabled(true);
										
										Toast.makeText(mContext, "操作成功", Toast.LENGTH_SHORT).show();
										
										Intent intent = new Intent("soltelor_broadcast_action_group_manager_changed");										
										// The same intent is sent both system-wide and locally, so
										// receivers registered either way get it.
										mContext.sendBroadcast(intent);
										LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
										
										// Success ends by opening MainActivity; the list itself is
										// not changed in this mode.
										MainActivity.LaunchSelf(mContext);
									}
								});		
							}		
						}
						
						@Override
						public void onError(int errorCode, String errorMsg) {
							if (mHandler != null)
							{								
								mHandler.post(new Runnable() 
								{				
									@Override
									public void run() 
									{	
										viewHolder2.actionBtn.setEnabled(true);
										
										Toast.makeText(mContext, "操作失败", Toast.LENGTH_SHORT).show();
									}
								});		
							}
						}
					});
				}
			}
		});
		
		return convertView;
	}



	/**
	 * Caches a row's views in its tag so recycled rows skip findViewById.
	 */
	public static class ViewHolder
	{
		ImageView headImg = null;
		TextView nickName = null;	
		TextView info = null;
		Button actionBtn = null;
		TextView tvTime;

	}
}
