/*
 * Binds system notices from a shared list into rows with content text, time, an accept/refuse pair
 * and a delete field. Accepting sends a join-group request. On success it deletes the notice on
 * the server, sends a join broadcast and shows a toast. Refusing and deleting only delete the
 * notice, through DeleteItem, which removes it from mData and refreshes the list once the server
 * call succeeds. All protocol results reach the UI by posting to mHandler, so with a null handler
 * nothing changes on screen.
 */
package com.soltelor.app.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.soltelor.app.R;
import com.soltelor.app.model.data.mine.SystemNotifyList;
import com.soltelor.app.model.protocol.ProtocolJoinGroup;
import com.soltelor.app.model.protocol.ProtocolSystemNotifyDelete;

import java.util.List;

/**
 *
 * 类名称：GroupSystemNotifyItemAdapter
 * 类对象描述：进入小组系统消息列表适配器
 */
public class GroupSystemNotifyItemAdapter extends BaseAdapter {
	private Context mContext = null;
	private LayoutInflater mInflater;
	/**
	 * Held by reference, not copied: DeleteItem removes notices from this same list, so the
	 * caller's list shrinks too.
	 */
	private List<SystemNotifyList.SystemNotify> mData;
	/**
	 * Every protocol callback below checks this handler and posts its UI work through it; when it
	 * is null, both success and failure are dropped without any toast or list change.
	 */
	private Handler mHandler = null;

	public GroupSystemNotifyItemAdapter(Context context,Handler handler, List<SystemNotifyList.SystemNotify> data) {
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
	public Object getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 *
	 * 类名称：ViewHolder
	 * 类对象描述：显示系统消息的视图集合
	 */
	public static class ViewHolder {
		TextView content = null;
		LinearLayout adminField = null;
		TextView time = null;
		TextView delete = null;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A null or empty list returns the recycled view as passed in, which is null when the
		// ListView has none to offer.
		int data_size = 0;
		if (mData != null) {
			data_size = mData.size();
		}
		if (data_size == 0) {
			return convertView;
		}
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.system_notify_item, null);
			viewHolder.content = (TextView) convertView.findViewById(R.id.system_notify_content_text);
			viewHolder.adminField = (LinearLayout) convertView.findViewById(R.id.system_notify_admin_field);
			viewHolder.time = (TextView) convertView.findViewById(R.id.system_notify_time_text);
			viewHolder.delete = (TextView) convertView.findViewById(R.id.system_notify_delete_field);
			convertView.setTag(viewHolder);
		} else {
			// A reused row already holds its ViewHolder in the tag. Its texts are blanked and the
			// admin field is shown before the new item is bound.
			viewHolder = (ViewHolder) convertView.getTag();
			viewHolder.content.setText("");
			viewHolder.time.setText("");
			viewHolder.adminField.setVisibility(View.VISIBLE);
		}
		final SystemNotifyList.SystemNotify info = mData.get(position);
		viewHolder.content.setText(info.mContent);
		viewHolder.time.setText(info.mTime);
		// The buttons are looked up on every bind rather than kept in the ViewHolder; each bind
		// also replaces their listeners, so a recycled row acts on the notice it now shows.
		Button adminBtn = (Button)viewHolder.adminField.findViewById(R.id.system_notify_admin_yes_field);
		Button refuseBtn = (Button)viewHolder.adminField.findViewById(R.id.system_notify_admin_no_field);
		adminBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The join uses the notice's mGid and mVid with an empty string as the third
				// argument; the notice is deleted only from onFinish, so a failed join leaves it
				// in the list.
				ProtocolJoinGroup.JoinGroup(mContext, info.mGid, info.mVid, "", new ProtocolJoinGroup.JoinGroupListener(){
					@Override
					public void onFinish() {
						if(mHandler != null){
							mHandler.post(new Runnable(){
								@Override
								public void run() {
									DeleteItem(info,position);
									
									Intent intent = new Intent("soltelor_broadcast_action_join_in_weightloss_group");
									mContext.sendBroadcast(intent);
									
									Toast.makeText(mContext, "已成功加入小组", Toast.LENGTH_SHORT).show();
								}
							});
						}
					}
					@Override
					public void onError(int aErrCode, final String aErrMessage) {
						if (mHandler != null) {
							mHandler.post(new Runnable() {
								@Override
								public void run() {
									// The error code and message are ignored; any failure shows
									// the same generic toast.
									Toast.makeText(mContext, "操作失败",Toast.LENGTH_SHORT).show();
								}
							});
						}
						
					}
				});
			}
		});
		refuseBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Refusing sends no request about the group itself; it only deletes the notice,
				// the same as the delete field below.
				DeleteItem(info, position);
			}
		});
		viewHolder.delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				DeleteItem(info, position);
			}
		});
		return convertView;
	}
	private void DeleteItem(final SystemNotifyList.SystemNotify info,final int position){
		// The notice is identified on the server by mId; the local list changes only after this
		// call reports success, so a failed delete leaves the row in place.
		ProtocolSystemNotifyDelete.ActionSystemNotifyDelete(mContext, info.mId,
				new ProtocolSystemNotifyDelete.SystemNotifyDeleteListener() {
					@Override
					public void onFinish() {
						if (mHandler != null) {
							mHandler.post(new Runnable() {
								@Override
								public void run() {
									// The list may have shrunk since the row was bound, so the
									// notice is removed by identity rather than by position.
									if (mData.remove(info)) {
										notifyDataSetChanged();
									}
								}
							});
						}
					}
					@Override
					public void onError(int aErrCode, final String aErrMessage) {
						if (mHandler != null) {
							mHandler.post(new Runnable() {
								@Override
								public void run() {
									Toast.makeText(mContext, "操作失败",Toast.LENGTH_SHORT).show();
								}
							});
						}
					}
				});
	}
}
