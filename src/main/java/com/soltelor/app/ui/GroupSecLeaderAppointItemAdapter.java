/*
 * Lists group members with a button that appoints or revokes each one through
 * ProtocolGroupSecLeaderSet. A member's mType sets the row's look: 2 shows the marker image and a
 * pink "撤销" button, and 0 hides the markers and shows "指定". A tap flips mType at once, redraws
 * through notifyDataSetChanged and sends the request with 0 to revoke or 1 to appoint. The request
 * callbacks are posted to the Handler given to the constructor, which re-enables the button and,
 * on error, puts mType back and redraws.
 */
package com.soltelor.app.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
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
import com.soltelor.app.model.protocol.ProtocolGroupSecLeaderSet;
import com.soltelor.app.ui3.UserHomePageActivity;
import com.lidroid.xutils.util.LogUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class GroupSecLeaderAppointItemAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private List<GroupMemberList.MemberData> mData;
	private Context mContext = null;
	/**
	 * The request callbacks reach the views only through this Handler; when it is null, neither
	 * callback does anything, so the button stays disabled and a failed request keeps its flipped
	 * mType.
	 */
	private Handler mHandler = null;

	public GroupSecLeaderAppointItemAdapter(Context context, Handler handler,
			List<GroupMemberList.MemberData> dataList) {
		mContext = context;
		mInflater = LayoutInflater.from(context);
		mData = dataList;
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

	@SuppressLint("NewApi")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (mData == null || mData.size() == 0)
			return convertView;

		ViewHolder viewHolder = null;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = mInflater.inflate(
					R.layout.group_sec_leader_appoint_item, null);
			viewHolder.headImg = (ImageView) convertView
					.findViewById(R.id.group_sec_leader_appoint_header_field);
			viewHolder.preteamerImg = (ImageView) convertView
					.findViewById(R.id.group_sec_leader_appoint_item_preteamer_markup);
			viewHolder.nickName = (TextView) convertView
					.findViewById(R.id.group_sec_leader_appoint_name_text);
			viewHolder.flag = (ImageView) convertView
					.findViewById(R.id.group_sec_leader_appoint_flag);
			viewHolder.actionBtn = (Button) convertView
					.findViewById(R.id.group_sec_leader_appoint_action_field);
			convertView.setTag(viewHolder);
		} else {
			// Recycled row: the old avatar load is cancelled and the name, flag and button text
			// are reset; the marker image and button colors are set again below only for mType 2
			// or 0, so a row with any other type keeps what the previous member left.
			viewHolder = (ViewHolder) convertView.getTag();
			ImageLoader.getInstance().cancelDisplayTask(viewHolder.headImg);
			viewHolder.headImg.setImageResource(R.drawable.ic_head_bg);
			viewHolder.nickName.setText("");
			viewHolder.flag.setVisibility(View.GONE);
			viewHolder.actionBtn.setText("指定");
		}

		final GroupMemberList.MemberData info = mData.get(position);
		// Final copy so the anonymous listeners below can reach the holder.
		final ViewHolder temp = viewHolder;
		viewHolder.nickName.setText(info.mNickname);
		if (info.mType == 2) {
			temp.preteamerImg.setVisibility(View.VISIBLE);
			temp.actionBtn.setText("撤销");
			Drawable bgSelector = mContext.getResources().getDrawable(
					R.drawable.btn_title_pink_bg_selector);
			// setBackground exists from API 16 on; older devices use setBackgroundDrawable, which
			// is why the method carries the NewApi suppression.
			if (Build.VERSION.SDK_INT >= 16) {
				temp.actionBtn.setBackground(bgSelector);
			} else {
				temp.actionBtn.setBackgroundDrawable(bgSelector);
			}
			temp.actionBtn.setTextColor(mContext.getResources().getColor(
					R.color.white));
		} else if (info.mType == 0) {
			temp.flag.setVisibility(View.GONE);
			temp.preteamerImg.setVisibility(View.GONE);
			temp.actionBtn.setText("指定");
			Drawable bgSelector = mContext.getResources().getDrawable(
					R.drawable.btn_action_selector);
			if (Build.VERSION.SDK_INT >= 16) {
				temp.actionBtn.setBackground(bgSelector);
			} else {
				temp.actionBtn.setBackgroundDrawable(bgSelector);
			}
			temp.actionBtn.setTextColor(mContext.getResources().getColor(
					R.color.pink_text_color));
		}

		// Without an icon URL the avatar keeps its default image; the click listener below is set
		// either way.
		if (!TextUtils.isEmpty(info.mIconurl)) {
			ImageLoader.getInstance().displayImage(info.mIconurl,
					viewHolder.headImg);
		}

		viewHolder.headImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DataUserInfo userInfo = new DataUserInfo();
				userInfo.mUid = info.mUid;
				userInfo.mNickname = info.mNickname;
				userInfo.mIconUrl = info.mIconurl;
				userInfo.mFaceurl = info.mFaceurl;
				userInfo.mInfo = info.mInfo;
				userInfo.mUtype = info.mType;

				UserHomePageActivity.lauchSelf(mContext, userInfo.mUid,
						userInfo.mNickname);
			}
		});
		
		// Set on every getView call, replacing the listener of whatever member this view showed
		// before, so a tap acts on the info of the current row.
		viewHolder.actionBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Revoke: the row shows the unappointed look before the server answers, and the
				// button is disabled to block a second tap while the request runs. Example: mType
				// 2 becomes 0, the request goes out with 0, and an error turns mType back to 2 and
				// redraws.
				if (info.mType == 2) {
					info.mType = 0;
					temp.actionBtn.setEnabled(false);
					GroupSecLeaderAppointItemAdapter.this.notifyDataSetChanged();
					ProtocolGroupSecLeaderSet.ActionGroupSecLeaderSet(mContext,
							info.mUid, 0,
							new ProtocolGroupSecLeaderSet.GroupSecLeaderSetListener() {

								@Override
								public void onFinish() {
									// Posted to the Handler so the view and Toast calls run on
									// that Handler's thread, not on whichever thread the protocol
									// calls back on.
									if (mHandler != null) {
										mHandler.post(new Runnable() {
											@Override
											public void run() {
												temp.actionBtn.setEnabled(true);
												Toast.makeText(mContext, "操作成功",	Toast.LENGTH_SHORT).show();
											}
										});
									}
								}

								@Override
								public void onError(int errorCode,
										final String errorMsg) {
									if (mHandler != null) {
										mHandler.post(new Runnable() {
											@Override
											public void run() {
												temp.actionBtn.setEnabled(true);
												if(!TextUtils.isEmpty(errorMsg)){
													LogUtils.d("--->撤销  errorMsg" + errorMsg);
													Toast.makeText(mContext, errorMsg,
															Toast.LENGTH_SHORT).show();
												}
												// Rolls back the early change so the row shows the
												// member as still appointed.
												info.mType = 2;
												GroupSecLeaderAppointItemAdapter.this.notifyDataSetChanged();
											}
										});
									}
								}
							});
				} else if (info.mType == 0) {
					// Appoint mirrors the revoke branch: mType 0 becomes 2 before the request goes
					// out with 1, and an error sets it back to 0.
					temp.actionBtn.setEnabled(false);
					info.mType = 2;
					GroupSecLeaderAppointItemAdapter.this.notifyDataSetChanged();
					ProtocolGroupSecLeaderSet.ActionGroupSecLeaderSet(mContext,
							info.mUid, 1,
							new ProtocolGroupSecLeaderSet.GroupSecLeaderSetListener() {

								@Override
								public void onFinish() {
									if (mHandler != null) {
										mHandler.post(new Runnable() {
											@Override
											public void run() {
												temp.actionBtn.setEnabled(true);
												Toast.makeText(mContext, "操作成功",
														Toast.LENGTH_SHORT).show();
											}
										});
									}
								}

								@Override
								public void onError(int errorCode,
										final String errorMsg) {
									if (mHandler != null) {
										mHandler.post(new Runnable() {
											@Override
											public void run() {
												temp.actionBtn.setEnabled(true);
												if(!TextUtils.isEmpty(errorMsg)){
													LogUtils.d("--->指定 errorMsg" + errorMsg);
													Toast.makeText(mContext, errorMsg, Toast.LENGTH_SHORT).show();
												}
												info.mType = 0;
												GroupSecLeaderAppointItemAdapter.this.notifyDataSetChanged();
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
	 * Views of one row, stored as the row view's tag; this adapter only ever hides flag, never
	 * shows it.
	 */
	public static class ViewHolder {
		ImageView headImg = null;
		ImageView preteamerImg = null;
		TextView nickName = null;
		ImageView flag = null;
		Button actionBtn = null;
	}
}
