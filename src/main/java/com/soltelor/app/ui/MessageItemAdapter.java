/*
 * Draws one row per follower or followed user from a list the hosting activity owns and refills,
 * so the adapter keeps no copy of its own. Rows are recycled through a ViewHolder kept in the view
 * tag. Tapping an avatar opens that user's home page. Tapping the unfollow icon sends an attention
 * request and reports the result back through the Handler passed to the constructor.
 */
package com.soltelor.app.ui;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.soltelor.app.R;
import com.soltelor.app.model.data.message.DataAttention_Fans;
import com.soltelor.app.model.data.trends.DataUserInfo;
import com.soltelor.app.model.protocol.ProtocolAttentionOperation;
import com.soltelor.app.ui3.UserHomePage1Activity;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class MessageItemAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private Context mContext = null;
	private List<DataAttention_Fans.FansSimpleInfo> mData = null;
	/**
	 * Receives the what 12 message carrying the unfollowed uid, and also runs the error toast on
	 * its own thread; if it is null, neither result is reported.
	 */
	private Handler mHandler = null;
	private boolean isFans = true;
	/**
	 * Set by the activity only when the signed-in user is viewing their own list.
	 */
	private boolean isShowAttention = false;
	
	public MessageItemAdapter(Context context,Handler h,List<DataAttention_Fans.FansSimpleInfo> data) {
		this.mContext = context; 
		this.mInflater = LayoutInflater.from(context);
		this.mData = data;
		this.mHandler = h;
	}
	
	public void setFansType(boolean fans){
		isFans = fans;
	}
	
	public void setAttentionType(boolean show){
		isShowAttention = show;
	}
	
	@Override
	public int getCount() {
		return mData.size();
	}
	
	@Override
	public Object getItem(int position) {
		return mData.get(position);
	}
	
	@Override
	public long getItemId(int position) {
		// Ids are row positions, so they change when a row above is removed and do not identify a
		// user.
		return position;
	}
	
	public static class ViewHolder {
		ImageView headImg = null;
		TextView nickName = null;
		TextView info = null;
		ImageView attImg = null;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// With no data the recycled view, which may be null, is returned unchanged.
		if ( null == mData || 0 == mData.size() ){
			return convertView;
		}
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = mInflater.inflate(
					R.layout.activity_message_item, null);
			viewHolder.headImg = (ImageView) convertView
					.findViewById(R.id.message_item_header_field);
			viewHolder.nickName = (TextView) convertView.findViewById(R.id.message_item_name_text);
			viewHolder.info = (TextView) convertView.findViewById(R.id.message_item_description_text);
			viewHolder.attImg = (ImageView) convertView.findViewById(R.id.message_item_attention_field);
			convertView.setTag(viewHolder);
		} else {// reused row view
			viewHolder = (ViewHolder) convertView.getTag();
			// A recycled row may still be loading the previous user's avatar; cancelling that task
			// and restoring the placeholder stops an old image from arriving over the new row.
			ImageLoader.getInstance().cancelDisplayTask(viewHolder.headImg);
			viewHolder.headImg.setImageResource(R.drawable.ic_head_bg);
			viewHolder.nickName.setText("");
			viewHolder.info.setText("");
		}
		
		// The unfollow icon appears only on a following list that belongs to the signed-in user;
		// visibility is set on every bind because recycled rows keep their last state.
		if ( isFans ){
			viewHolder.attImg.setVisibility(View.GONE);
		}else{
			if (isShowAttention){
				viewHolder.attImg.setVisibility(View.VISIBLE);
			}else{
				viewHolder.attImg.setVisibility(View.GONE);
			}

		}
		
		final DataAttention_Fans.FansSimpleInfo info = mData.get(position);
		viewHolder.nickName.setText(info.mNickname);
		viewHolder.info.setText(info.mInfo);
		
		// With no icon URL the placeholder set above stays in place.
		if (!TextUtils.isEmpty(info.mIconUrl)){
			ImageLoader.getInstance().displayImage(info.mIconUrl, viewHolder.headImg);
		}

		// Listeners are set again on every bind, so a recycled row always acts on the user it is
		// currently showing.
		viewHolder.headImg.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				DataUserInfo userInfo = new DataUserInfo();
				userInfo.mUid = info.mUid;
				userInfo.mNickname = info.mNickname;
				userInfo.mIconUrl = info.mIconUrl;
				userInfo.mFaceurl = info.mFaceUrl;
				userInfo.mInfo = info.mInfo;
				userInfo.mUtype = info.mType;
				UserHomePage1Activity.lauchSelf(mContext,info.mUid, info.mNickname,false);
			}
		});
		viewHolder.attImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The request sends the row's uid with two zero arguments.
				ProtocolAttentionOperation.ActionAttentionOperation(mContext, info.mUid, 0, 0,new ProtocolAttentionOperation.AttentionOperationListener() {
					
					@Override
					public void onFinish(int type, int live, int score) {	
						// The message uses what 12, which MessageFans_Attention handles by
						// removing the row with this uid.
						if ( mHandler != null ){
							Message msg = mHandler.obtainMessage();
							msg.what = 12;
							msg.getData().putInt("uid", info.mUid);
							msg.sendToTarget();
						}
					}
					
					@Override
					public void onError(int errorCode, final String errorMsg ,int type, int live) {
						if ( mHandler != null ){ 
							// The toast is posted to the handler so it is shown on the handler's
							// thread; an empty error message shows nothing.
							mHandler.post( new Runnable() {
								
								@Override
								public void run() {
									if (!TextUtils.isEmpty(errorMsg)) {
										Toast.makeText(mContext, errorMsg, Toast.LENGTH_SHORT).show();
									}
								}
							});								
						}
					}
				});
			}
		});
		return convertView;
	}

}
