/*
 * Shows a read-only list of group members, each row with an avatar, a nickname, a weight change
 * text and a role label; tapping the avatar opens the member's profile. getView fills a new or
 * recycled row from the member at that position. The constructor takes a Handler but keeps no
 * reference to it.
 */
package com.soltelor.app.ui;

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
import com.soltelor.app.model.data.weightloss.GroupMemberList;
import com.soltelor.app.ui3.UserHomePageActivity;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.DecimalFormat;
import java.util.List;

public class GroupMemberItemAdapter extends BaseAdapter {

	private Context mContext = null;

	private LayoutInflater mInflater;

	/**
	 * Held by reference from the caller and only read here.
	 */
	private List<GroupMemberList.MemberData> mData;

	public GroupMemberItemAdapter(Context context,Handler handler,List<GroupMemberList.MemberData> data) {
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
	public View getView(int position, View convertView, ViewGroup parent) {	
		if(mData == null || mData.size() == 0)
			return convertView;
		
		ViewHolder viewHolder = null;

		if (convertView == null) 
		{
			viewHolder = new ViewHolder();

			convertView = mInflater.inflate(R.layout.group_member_item, null);		
			viewHolder.headImg = (ImageView)convertView.findViewById(R.id.group_member_header_field);
			viewHolder.nickName = (TextView) convertView.findViewById(R.id.group_member_name_text);
			viewHolder.info = (TextView) convertView.findViewById(R.id.group_member_weightloss_chage_info);	
			viewHolder.tvGroupFlag = (TextView) convertView.findViewById(R.id.tvGroupFlag);			
			convertView.setTag(viewHolder);
		} 
		else 
		{
			viewHolder = (ViewHolder) convertView.getTag();
			// Recycled rows get their pending avatar load cancelled and the placeholder restored,
			// because members without an icon URL get no new load and would otherwise show the
			// previous member's image.
			ImageLoader.getInstance().cancelDisplayTask(viewHolder.headImg);
			viewHolder.headImg.setImageResource(R.drawable.ic_head_bg);
			viewHolder.nickName.setText("");
			viewHolder.info.setText("");									
		}

		final GroupMemberList.MemberData info = mData.get(position);
		
		viewHolder.nickName.setText(info.mNickname);
		// Fallback when mInfo is null or not a number. Otherwise the value is shown with exactly
		// one decimal, so "3" becomes "3.0KG" and "-1.26" becomes "-1.3KG".
		String weightAdd = "-0.0KG";
		try {
			double weightValue = Double.valueOf(info.mInfo);
			
			DecimalFormat df = new DecimalFormat(); 
			df.setMaximumFractionDigits(1);
			df.setMinimumFractionDigits(1);	
			weightAdd = df.format(weightValue) + "KG";
		} catch (Exception e) {
			}
		viewHolder.info.setText(weightAdd);
		
		// mType 1 and 2 get their role labels; any other value clears the label, which also wipes
		// text left on a recycled row.
		if(info.mType == 1){
			viewHolder.tvGroupFlag.setText("组长");
		}else if(info.mType == 2){
			viewHolder.tvGroupFlag.setText("副组长");
		}else{
			viewHolder.tvGroupFlag.setText("");
		}
		
		
		if (TextUtils.isEmpty(info.mIconurl) == false)
		{
			ImageLoader.getInstance().displayImage(info.mIconurl, viewHolder.headImg);
		}		
		
		// Of the copied fields, only uid and nickname reach the profile page.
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
		
		return convertView;
	}



	/**
	 * Caches a row's views in its tag; tvGroupFlag is set in every branch while binding, so it
	 * needs no reset on recycle.
	 */
	public static class ViewHolder
	{
		ImageView headImg = null;
		TextView nickName = null;	
		TextView info = null;
		TextView tvGroupFlag;

	}
}
