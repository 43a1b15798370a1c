/*
 * Builds the rows of a friend invite list, each with an avatar, a nickname and an invite button.
 * getView fills a new or recycled row and attaches listeners that capture that row's friend. The
 * avatar opens the friend's profile, and the button sends a group invite by uid through the
 * protocol. The result is posted through mHandler, which reenables the button and shows a toast
 * chosen by the result code, or shows the error message.
 */
package com.soltelor.app.ui;

import android.content.Context;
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
import com.soltelor.app.model.data.message.DataAttention_Fans;
import com.soltelor.app.model.data.trends.DataUserInfo;
import com.soltelor.app.model.protocol.ProtocolGroupInviteFriends;
import com.soltelor.app.ui3.UserHomePageActivity;
import com.lidroid.xutils.util.LogUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class GroupMemberFriendInviteItemAdapter extends BaseAdapter {

	/**
	 * Result code that onFinish compares against; a match shows its own toast in place of the
	 * invite success toast.
	 */
	public static final int alreadyjionGroup = 131;
	private Context mContext = null;

	private LayoutInflater mInflater;
	/**
	 * Every invite result is posted through this handler; when it is null the result is dropped
	 * and the button stays disabled.
	 */
	private Handler mHandler = null;
	
	/**
	 * Held by reference from the caller; this adapter only reads it.
	 */
	private List<DataAttention_Fans.FansSimpleInfo> mData;

	public GroupMemberFriendInviteItemAdapter(Context context,Handler handler,List<DataAttention_Fans.FansSimpleInfo> data) {
		mContext = context;
		mInflater = LayoutInflater.from(context);
		mData = data;
		mHandler = handler;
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
		if(mData == null || mData.size() == 0)
			return convertView;
		
		ViewHolder viewHolder = null;

		if (convertView == null) 
		{
			viewHolder = new ViewHolder();

			convertView = mInflater.inflate(R.layout.group_member_invite_action_item, null);		
			viewHolder.headImg = (ImageView)convertView.findViewById(R.id.group_member_invite_action_header_field);
			viewHolder.nickName = (TextView) convertView.findViewById(R.id.group_member_invite_action_name_text);				
			viewHolder.actionBtn = (Button)convertView.findViewById(R.id.group_member_invite_action_field);
			convertView.setTag(viewHolder);
		} 
		else 
		{
			viewHolder = (ViewHolder) convertView.getTag();
			// Cancelling the pending avatar load and restoring the placeholder stops an earlier
			// friend's image from reaching this row, since friends without an icon URL get no new
			// load.
			ImageLoader.getInstance().cancelDisplayTask(viewHolder.headImg);
			viewHolder.headImg.setImageResource(R.drawable.ic_head_bg);
			viewHolder.nickName.setText("");						
		}
		final ViewHolder viewHolder2 = viewHolder;
		final DataAttention_Fans.FansSimpleInfo info = mData.get(position);
		
		viewHolder.nickName.setText(info.mNickname);
		
		if (TextUtils.isEmpty(info.mIconUrl) == false)
		{
			ImageLoader.getInstance().displayImage(info.mIconUrl, viewHolder.headImg);
		}		
		
		// Rebound on each call so that recycled rows open the current friend; of the copied fields
		// only uid and nickname are passed on.
		viewHolder.headImg.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View arg0) 
			{
				DataUserInfo userInfo = new DataUserInfo();

				userInfo.mUid = info.mUid;
				userInfo.mNickname = info.mNickname;
				userInfo.mIconUrl = info.mIconUrl;
				userInfo.mFaceurl = info.mFaceUrl;
				userInfo.mInfo = info.mInfo;
				userInfo.mUtype = info.mType;
				
				UserHomePageActivity.lauchSelf(mContext, userInfo.mUid, userInfo.mNickname);
			}
		});
		
		viewHolder.actionBtn.setOnClickListener(new View.OnClickListener() 
		{

			@Override
			public void onClick(View arg0) {				
				// Stays disabled until one of the callbacks below has posted its result.
				viewHolder2.actionBtn.setEnabled(false);
				ProtocolGroupInviteFriends.ActionGroupInviteFriends(mContext, info.mUid, new ProtocolGroupInviteFriends.GroupnviteFriendsListener() {					
					@Override
					public void onFinish(final int code) {
						// Any other code, for example 0, shows the success toast.
						if (code == alreadyjionGroup) {
							if (mHandler != null)
							{								
								mHandler.post(new Runnable() 
								{				
									@Override
									public void run() {

										viewHolder2.actionBtn.setEnabled(true);
										Toast.makeText(mContext, "该用户已经有小组啦", Toast.LENGTH_SHORT).show();
									}		
								});	
							}
						} else {
							if (mHandler != null)
							{								
								mHandler.post(new Runnable() 
								{				
									@Override
									public void run() {	
										
										viewHolder2.actionBtn.setEnabled(true);
										Toast.makeText(mContext, "邀请成功", Toast.LENGTH_SHORT).show();
									}		
								});	
							}
							
						}
					}

					@Override
					public void onError(int errorCode, final String errorMsg) {
						
						if (mHandler != null)
						{								
							mHandler.post(new Runnable() 
							{				
								@Override
								public void run() {	
									viewHolder2.actionBtn.setEnabled(true);
									LogUtils.d("--->邀请 errorMsg"+errorMsg);
									Toast.makeText(mContext, errorMsg, Toast.LENGTH_SHORT).show();
								}		
							});	
						}
					}
				});
			}
		});
		
		return convertView;
	}



	/**
	 * Caches a row's three views in its tag so recycling skips findViewById.
	 */
	public static class ViewHolder
	{
		ImageView headImg = null;
		TextView nickName = null;	
		Button actionBtn = null;

	}
}
