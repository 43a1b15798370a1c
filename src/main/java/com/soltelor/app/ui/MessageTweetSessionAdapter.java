/*
 * Binds a chat-style list of session messages, picking one of two row layouts by whether the
 * message's sender uid equals the logged-in user's uid. Each row shows an optional attached image,
 * the sender's nickname and avatar, the HTML-rendered text and a time label. Own rows take their
 * name and avatar from the application's account bean; other rows take them from the user model
 * passed to the constructor. The time label is hidden when a message follows the row above it by
 * less than five minutes. getItemViewType and getView use the same uid test, so recycled views
 * always match their layout.
 */
package com.soltelor.app.ui;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.soltelor.app.R;
import com.soltelor.app.model.data.message.DataTweet;
import com.soltelor.app.ui.base.soltelorApplication;
import com.soltelor.app.ui3.ImagePagerActivity;
import com.soltelor.app.ui3.UserHomePage1Activity;
import com.soltelor.app.utils.LinkUtils;
import com.lidroid.xutils.util.LogUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class MessageTweetSessionAdapter extends BaseAdapter {

	private Context mContext = null;
	private LayoutInflater mInflater = null;
	private DataTweet.UserModel mUser = null;
	private List<DataTweet.SessionItemModel> mData = null;
	/**
	 * Timestamp of the row bound most recently, whatever its position. It is only logged; each row
	 * compares its time with the row above it.
	 */
	private Date lastDate = null; 
	
	public MessageTweetSessionAdapter(Context context, DataTweet.UserModel user, List<DataTweet.SessionItemModel> data) {
		mContext = context;
		mInflater = LayoutInflater.from(mContext);
		mData = data;
		mUser = user;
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
	public int getItemViewType(int position) {
		// Type 0 is the user's own message and type 1 is anyone else's; this must match the switch
		// in getView so a recycled convertView is always inflated from the right layout.
		return soltelorApplication.getInstance().getUid()==mData.get(position).mUid ? 0 : 1;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// With no data the passed-in view is handed back without binding.
		if(mData == null || mData.size() == 0) 
			return convertView;
		
		final DataTweet.SessionItemModel info = mData.get(position);
		final int type = soltelorApplication.getInstance().getUid()==info.mUid ? 0 : 1;
		
		ViewHolder viewHolder; 
		if(convertView == null) {
			viewHolder = new ViewHolder();
			switch(type) {
			case 0:
				convertView = mInflater.inflate(R.layout.tweet_session_me_item, null);
				break;
			case 1:
				convertView = mInflater.inflate(R.layout.tweet_session_item, null);
				break;
			}
			
			// Both layouts are read through the same ids, so one ViewHolder shape serves both view
			// types.
			viewHolder.ivImg = (ImageView) convertView.findViewById(R.id.ivImg);
			
			viewHolder.headImg = (ImageView) convertView.findViewById(R.id.tweet_title_header_field);
			viewHolder.nickName = (TextView) convertView.findViewById(R.id.tweet_title_name_text);
			viewHolder.content = (TextView) convertView.findViewById(R.id.tweet_body_nickname);
			viewHolder.time = (TextView) convertView.findViewById(R.id.tweet_title_time_text);
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		// The thumbnail is shown from mIconurl, but a tap opens the pager on mImgurl as a
		// one-element array starting at index 0.
		if(TextUtils.isEmpty(info.mIconurl)) {
			viewHolder.ivImg.setVisibility(View.GONE);
			
		}else{
			viewHolder.ivImg.setVisibility(View.VISIBLE);
			ImageLoader.getInstance().displayImage(info.mIconurl, viewHolder.ivImg, soltelorApplication.nullDefaultOptions);
			viewHolder.ivImg.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					String[] imgs = new String[]{info.mImgurl};
					ImagePagerActivity.launch(mContext, imgs, 0);
				}
			});
		}
				
		String url = null;
		if(soltelorApplication.getInstance().getUid()==info.mUid) {
			viewHolder.nickName.setText(soltelorApplication.getInstance().getAccountBean().nickname);
			url = soltelorApplication.getInstance().getAccountBean().iconurl;
		}else{
			viewHolder.nickName.setText(mUser.mNickName);
			url = mUser.mIconurl;
		}
		
		// Content is parsed as HTML, and LinkUtils then attaches its own handling for taps on
		// links in the text.
		viewHolder.content.setText(Html.fromHtml(info.mContent));
		LinkUtils.SetLinkClickIntercept(viewHolder.content);
		try {
			// Times must match this pattern; if the current row's time fails to parse, the catch
			// below skips the rest of this block and the time view is not updated.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			Date date = sdf.parse(info.mTime);
			Date prevDate = null;
			// For the first row, or when the previous row's time fails to parse, prevDate stays
			// null and the time is shown.
			if(position > 0) {
				try {
					prevDate = sdf.parse(mData.get(position - 1).mTime);
				} catch (ParseException pe) {
					prevDate = null;
				}
			}
			LogUtils.d("--->date "+date );
			LogUtils.d("--->lastDate "+lastDate);
			if(prevDate!= null){
				// Five minutes is 300000 ms: previous 10:00:00 and current 10:04:59 differ by
				// 299000, so the label is hidden; at 10:05:00 it is shown. A negative difference
				// also hides it.
				if((date.getTime()-prevDate.getTime()) <1000*60*5){
					LogUtils.d( "--->time GONE");
					viewHolder.time.setVisibility(View.GONE);
				}else {
					LogUtils.d("--->time VISIBLE 1 ");
					viewHolder.time.setVisibility(View.VISIBLE);
				}
			}else {
				LogUtils.d("--->time VISIBLE 2 ");
				viewHolder.time.setVisibility(View.VISIBLE);
			}
			LogUtils.d("--->sixin "+" time :"+info.mTime.subSequence(0, info.mTime.length()-3));
			// Dropping the last three characters removes the trailing ":ss", so the label reads to
			// the minute.
			viewHolder.time.setText(info.mTime.subSequence(0, info.mTime.length()-3));
			lastDate = date;
		} catch (ParseException e) {
			e.printStackTrace();
		}
		
		// When url is null no load starts and the recycled avatar view keeps its earlier image.
		if(url != null) {
			ImageLoader.getInstance().displayImage(url, viewHolder.headImg, soltelorApplication.userDefaultOptions);
		}
		viewHolder.headImg.setOnClickListener(new View.OnClickListener(

		) {

			@Override
			public void onClick(View v) {
				// Tapping the avatar opens the home page of the message's sender.
				UserHomePage1Activity.lauchSelf(mContext, info.mUid, "", false);
			}
		});
		
		
		return convertView;
	}
	
	/**
	 * Caches the row's child views so a recycled row skips the findViewById lookups.
	 */
	public static class ViewHolder {
		ImageView headImg = null;
		TextView nickName = null;
		TextView content = null;
		TextView time = null;
		ImageView ivImg;
	}
	
	
}
