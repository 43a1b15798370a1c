/*
 * Shows a numbered list of group sign-ins, each row with an avatar, a name and a sign-in time;
 * tapping the avatar opens that user's profile. getView fills a new or recycled row from the
 * SignDataModel at that position. The Handler argument is accepted but not kept.
 */
package com.soltelor.app.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.soltelor.app.R;
import com.soltelor.app.model.data.trends.DataUserInfo;
import com.soltelor.app.model.data.weightloss.GroupSignInDataModel;
import com.soltelor.app.ui3.UserHomePageActivity;
import com.soltelor.app.utils.DateFormatUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class GroupMemberSignInItemAdapter extends BaseAdapter {

	private Context mContext = null;

	private LayoutInflater mInflater;

	/**
	 * Held by reference from the caller; the order of this list sets the numbers shown.
	 */
	private List<GroupSignInDataModel.SignDataModel> mData;

	public GroupMemberSignInItemAdapter(Context context,Handler handler,List<GroupSignInDataModel.SignDataModel> data) {
		mContext = context;
		mInflater = LayoutInflater.from(context);
		mData = data;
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
	@SuppressLint("NewApi") 
	public View getView(int position, View convertView, ViewGroup parent) {	
		if(mData == null || mData.size() == 0)
			return convertView;
		
		ViewHolder viewHolder = null;

		if (convertView == null) 
		{
			viewHolder = new ViewHolder();

			convertView = mInflater.inflate(R.layout.group_member_sign_in_item, null);		
			viewHolder.headImg = (ImageView)convertView.findViewById(R.id.group_mem_sign_in_header_field);
			viewHolder.nickName = (TextView) convertView.findViewById(R.id.group_mem_sign_in_name_text);	
			viewHolder.time = (TextView) convertView.findViewById(R.id.group_mem_sign_in_time_text);
			viewHolder.tvIndex = (TextView) convertView.findViewById(R.id.tvIndex);
			convertView.setTag(viewHolder);
		} 
		else 
		{
			viewHolder = (ViewHolder) convertView.getTag();
			// Cancelling the old avatar load and restoring the placeholder keeps a previous user's
			// image off this row when the new entry has no icon URL.
			ImageLoader.getInstance().cancelDisplayTask(viewHolder.headImg);
			viewHolder.headImg.setImageResource(R.drawable.ic_head_bg);
			viewHolder.nickName.setText("");
			viewHolder.time.setText("");				
		}

		final GroupSignInDataModel.SignDataModel info = mData.get(position);
		
		viewHolder.nickName.setText(info.mName);
		
		viewHolder.time.setText(DateFormatUtil.getDisplayTime(info.mTime));
		
		if (TextUtils.isEmpty(info.mIconurl) == false)
		{
			ImageLoader.getInstance().displayImage(info.mIconurl, viewHolder.headImg);
		}		
		
		viewHolder.headImg.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View arg0) 
			{
				// Only uid, name and icon URL are filled, and only uid and name are passed to the
				// profile page.
				DataUserInfo userInfo = new DataUserInfo();

				userInfo.mUid = info.mUid;
				userInfo.mNickname = info.mName;
				userInfo.mIconUrl = info.mIconurl;
				
				UserHomePageActivity.lauchSelf(mContext, userInfo.mUid, userInfo.mNickname);
			}
		});
		
		// Numbers come from the list position plus one, so the first entry shows "1" and the tenth
		// shows "10"; they follow list order, not a value stored in the entry.
		viewHolder.tvIndex.setText((position + 1) + "");
		
		return convertView;
	}



	/**
	 * Caches a row's views in its tag; tvIndex is rewritten on every bind, so it is not reset on
	 * recycle.
	 */
	public static class ViewHolder
	{
		ImageView headImg = null;
		TextView nickName = null;	
		TextView time = null;
		TextView tvIndex;

	}
}
