/*
 * Shows people-search results as rows with an avatar, a nickname and a follow toggle. Avatars load
 * through ImageLoader, whose listener callbacks post the loading placeholder, failure image or a
 * rounded copy of the bitmap onto the supplied Handler. Tapping the toggle disables it and calls
 * ProtocolAttentionOperation with action 1 to follow or 0 to unfollow, choosing by the item's
 * current attetion flag. The result callbacks are posted to the same Handler, where they re-enable
 * the toggle, update the flag and icon on success, and call notifyDataSetChanged. The toggle is
 * hidden on the row whose uid matches the logged-in account, read once when the adapter is built.
 */
package com.soltelor.app.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.soltelor.app.R;
import com.soltelor.app.model.data.message.DataAttention_Fans;
import com.soltelor.app.model.protocol.ProtocolAttentionOperation;
import com.soltelor.app.ui.base.soltelorApplication;
import com.soltelor.app.utils.BitmapUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

class PeopleSearchAdapter extends BaseAdapter {
	private Context context = null;
	private ArrayList<DataAttention_Fans.FansSimpleInfo> listData = null;
	private Handler handler = null;
	/**
	 * The default of 1 is replaced in the constructor by the account uid; it is compared with each
	 * row's mUid to hide the toggle on the user's own row.
	 */
	private int uid = 1;

	public PeopleSearchAdapter(Context ctx, Handler handler,
			ArrayList<DataAttention_Fans.FansSimpleInfo> listData) {
		this.context = ctx;
		this.handler = handler;
		this.listData = listData;
		uid = soltelorApplication.getInstance().getAccountBean().uid;
	}

	@Override
	public int getCount() {
		return listData.size();
	}

	@Override
	public Object getItem(int position) {
		return listData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = ((LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
					.inflate(R.layout.item_searchfri_sel, null);
			holder = new ViewHolder();
			holder.ivHead = (ImageView) convertView
					.findViewById(R.id.iv_searchfri_header_container);
			holder.tvNickname = (TextView) convertView
					.findViewById(R.id.tv_searchfri_sel_nickname);
			holder.llAttetion = (LinearLayout) convertView
					.findViewById(R.id.ll_searchfri_attention);
			holder.tvAttention = (ImageView) convertView
					.findViewById(R.id.tv_searchfri_attention);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
			// A reused row may still have a load in flight for its previous item; cancelling it
			// and resetting to the default head keeps that older image from landing on the new
			// row.
			ImageLoader.getInstance().cancelDisplayTask(holder.ivHead);
			holder.ivHead.setImageResource(R.drawable.ic_head_bg);
		}
		final ViewHolder forDisplay = holder;
		final DataAttention_Fans.FansSimpleInfo info = listData.get(position);
		// With an empty icon url no load starts, so the row keeps the default head set on recycle
		// or whatever image the layout starts with.
		if (!TextUtils.isEmpty(info.mIconUrl)) {
			ImageLoader.getInstance().displayImage(info.mIconUrl,
					holder.ivHead, new ImageLoadingListener() {

						@Override
						public void onLoadingStarted(String arg0, View arg1) {
							handler.post(new Runnable() {

								@Override
								public void run() {
									forDisplay.ivHead
											.setImageBitmap(soltelorApplication.BG_NEWS_LOADING);
								}
							});
						}

						@Override
						public void onLoadingFailed(String arg0, View arg1,
								FailReason arg2) {
							handler.post(new Runnable() {

								@Override
								public void run() {
									forDisplay.ivHead
											.setImageBitmap(soltelorApplication.BG_BODY_HEADER);
								}
							});
						}

						@Override
						public void onLoadingComplete(String arg0, View arg1,
								final Bitmap arg2) {
							handler.post(new Runnable() {

								@Override
								public void run() {
									// The rounded bitmap is stored in BitmapUtil's soft map under
									// the fixed key "headPath", so each completed load replaces
									// the previous entry; the local roundBmp keeps it reachable
									// until it is set on the view.
									Bitmap roundBmp = BitmapUtil
											.cutRoundedImage(arg2);
									Reference<Bitmap> headBmpRef = new WeakReference<Bitmap>(
											roundBmp);
									BitmapUtil
											.getInstance()
											.getSoftMap()
											.put("headPath",
													headBmpRef);
									forDisplay.ivHead.setImageBitmap(headBmpRef
											.get());
								}
							});
						}

						@Override
						public void onLoadingCancelled(String arg0, View arg1) {

						}
					});
		}
		holder.tvNickname.setText(info.mNickname);

		// The icon reflects the flag as it stands now, since a recycled row may still show the
		// previous item's state.
		if (info.attetion) {
			holder.tvAttention.setImageResource(R.drawable.user_attentioned);
		} else {
			holder.tvAttention.setImageResource(R.drawable.user_attention);
		}
		// Hidden with GONE so the user cannot follow themselves.
		if (uid == info.mUid) {
			holder.llAttetion.setVisibility(View.GONE);
		} else {
			holder.llAttetion.setVisibility(View.VISIBLE);
		}
		holder.llAttetion.setOnClickListener(null);
		final ViewHolder forClick = holder;
		holder.llAttetion.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Disabling blocks repeat taps until one of the callbacks below re-enables the
				// toggle.
				forClick.llAttetion.setEnabled(false);
				// The request is chosen from the current flag: true sends action 0 to unfollow,
				// false sends action 1 to follow.
				if (info.attetion) {
					// 0: cancel attention
					ProtocolAttentionOperation.ActionAttentionOperation(
							context, info.mUid, 0, 0,
							new ProtocolAttentionOperation.AttentionOperationListener() {

								@Override
								public void onFinish(int actionid, int uid,
										final int score) {
									handler.post(new Runnable() {

										@Override
										public void run() {
											forClick.llAttetion.setEnabled(true);
											// The flag is cleared only after the server reports
											// success; notifyDataSetChanged then rebinds visible
											// rows, and a toast shows the points awarded when
											// score is above 0.
											info.attetion = false;
											forClick.tvAttention
													.setImageResource(R.drawable.user_attention);
											notifyDataSetChanged();
											if (score > 0) {
												Toast.makeText(
														context,
														"增加积分 "
																+ score,
														Toast.LENGTH_SHORT)
														.show();
											}
										}
									});
								}

								@Override
								public void onError(int errorCode,
										String message, int actionid, int uid) {
									handler.post(new Runnable() {

										@Override
										public void run() {
											// On failure the flag is left as it was and the icon
											// is redrawn from it, so the row returns to its
											// pre-tap look.
											forClick.llAttetion.setEnabled(true);
											if (info.attetion) {
												forClick.tvAttention
														.setImageResource(R.drawable.user_attentioned);
											} else {
												forClick.tvAttention
														.setImageResource(R.drawable.user_attention);
											}
											notifyDataSetChanged();
										}
									});
								}
							});
				} else {
					// 1: add attention
					ProtocolAttentionOperation.ActionAttentionOperation(
							context, info.mUid, 1, 0,
							new ProtocolAttentionOperation.AttentionOperationListener() {

								@Override
								public void onFinish(int actionid, int uid,
										final int score) {
									// This branch posts only when a handler was supplied, so with
									// a null handler the follow result is not applied to the row.
									if (null != handler) {
										handler.post(new Runnable() {

											@Override
											public void run() {
												// Success marks the person as followed, the same
												// steps as the unfollow branch in reverse.
												info.attetion = true;
												forClick.llAttetion.setEnabled(true);
												forClick.tvAttention
														.setImageResource(R.drawable.user_attentioned);
												notifyDataSetChanged();
												if (score > 0) {
													Toast.makeText(
															context,
															"增加积分 "
																	+ score,
															Toast.LENGTH_SHORT)
															.show();
												}
											}
										});
									}
								}

								@Override
								public void onError(int errorCode,
										String message, int actionid, int uid) {
									if (null != handler) {
										handler.post(new Runnable() {

											@Override
											public void run() {
												forClick.llAttetion.setEnabled(true);
												if (info.attetion) {
													forClick.tvAttention
															.setImageResource(R.drawable.user_attentioned);
												} else {
													forClick.tvAttention
															.setImageResource(R.drawable.user_attention);
												}
												notifyDataSetChanged();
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

	class ViewHolder {
		public ImageView ivHead = null;
		public TextView tvNickname = null;
		public LinearLayout llAttetion = null;
		public ImageView tvAttention = null;
	}
}
