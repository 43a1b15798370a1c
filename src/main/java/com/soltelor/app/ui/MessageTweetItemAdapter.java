/*
 * Binds a list of DataTweet.NewTweetItemModel rows to tweet_message_item views, reusing them
 * through a ViewHolder stored in each view's tag. Each row shows the nickname, content, first ten
 * characters of the time and a count badge when the count is positive. It also shows an avatar
 * loaded by ImageLoader over a default drawable, and tapping the avatar opens
 * UserHomePage1Activity for that row's user.
 */
package com.soltelor.app.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.soltelor.app.R;
import com.soltelor.app.model.data.message.DataTweet;
import com.soltelor.app.model.data.trends.DataUserInfo;
import com.soltelor.app.ui.base.soltelorApplication;
import com.soltelor.app.ui3.UserHomePage1Activity;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class MessageTweetItemAdapter extends BaseAdapter {

	private Context mContext = null;
	private LayoutInflater mInflater;
	
	private List<DataTweet.NewTweetItemModel> mData;
	
	public MessageTweetItemAdapter(Context context, List<DataTweet.NewTweetItemModel> data){
		mContext = context;
		mInflater = LayoutInflater.from(context);
		// The caller's list is kept by reference, so the caller's changes appear after
		// notifyDataSetChanged.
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
		// The row position doubles as the item id.
		return arg0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// With null or empty data, convertView is returned as given, with nothing bound.
		if(mData == null || mData.size() == 0) {
			return convertView;
		}
		ViewHolder viewHolder;
		if (convertView == null){
			viewHolder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.tweet_message_item, null);
			viewHolder.headImg = (ImageView) convertView.findViewById(R.id.tweet_message_item_header_field);
			viewHolder.nickName = (TextView) convertView.findViewById(R.id.tweet_message_item_name_text);
			viewHolder.content = (TextView) convertView.findViewById(R.id.tweet_message_item_description_text);
			viewHolder.numField = (LinearLayout) convertView.findViewById(R.id.tweet_message_item_circle);
			viewHolder.num = (TextView) convertView.findViewById(R.id.tweet_message_item_consultation_count);
			viewHolder.time = (TextView) convertView.findViewById(R.id.tweet_message_item_time_text);
			// Storing the holder in the tag lets recycled views skip the findViewById lookups.
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
			// A recycled view is blanked first so stale values cannot show. The time is not reset
			// because it is overwritten below for every row.
			viewHolder.headImg.setImageResource(R.drawable.ic_head_white_fg);
			viewHolder.nickName.setText("");
			viewHolder.content.setText("");
			viewHolder.numField.setVisibility(View.GONE);
			viewHolder.num.setText("");
		}
		
		//config
		final DataTweet.NewTweetItemModel info = mData.get(position);
		
		viewHolder.nickName.setText(info.mNickName);
		viewHolder.content.setText(info.mContent);
		// Keeps the first ten characters, so "yyyy-MM-dd HH:mm" becomes "yyyy-MM-dd". A time
		// shorter than ten characters throws StringIndexOutOfBoundsException.
		viewHolder.time.setText(info.mTime.substring(0, 10));
		// The badge shows only for a positive count: 3 shows "3", while 0 or a negative number
		// hides it.
		if (info.mNum > 0){
			viewHolder.numField.setVisibility(View.VISIBLE);
			viewHolder.num.setText("" + info.mNum);
		} else {
			viewHolder.numField.setVisibility(View.GONE);
		}
		
		// The placeholder is set before any load, so a null mIconurl or a slow load never shows
		// the avatar of a previously recycled row.
		viewHolder.headImg.setImageResource(R.drawable.ic_head_white_fg);
		if (info.mIconurl != null){
			
			ImageLoader.getInstance().displayImage(info.mIconurl, viewHolder.headImg, soltelorApplication.userDefaultOptions);
		}
		// A new listener is set on every bind and captures this row's info, so a recycled view
		// opens the right user. Only mUid, mFaceurl and false are passed on.
		viewHolder.headImg.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				DataUserInfo userInfo = new DataUserInfo();
				userInfo.mUid = info.mSuid;
				userInfo.mNickname = info.mNickName;
				userInfo.mIconUrl = info.mIconurl;
				userInfo.mFaceurl = info.mFaceurl;
				userInfo.mInfo = "";
				userInfo.mUtype = 0;
				UserHomePage1Activity.lauchSelf(mContext,userInfo.mUid,userInfo.mFaceurl,false);
			}
		});
		return convertView;
	}
	/**
	 * Holds the row's child views, found once at inflation.
	 */
	public static class ViewHolder{
		ImageView headImg = null;
		TextView nickName = null;
		TextView content = null;
		LinearLayout numField = null;
		TextView num = null;
		TextView time = null;
	}

}
