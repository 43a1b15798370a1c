/*
 * Binds one row per group member on a weekly sign-in sheet: an avatar followed by seven day cells,
 * each a LinearLayout background with an ImageView mark. getView inflates a row once and keeps its
 * views in a Viewholder stored as the view's tag. On reuse it first cancels the avatar load and
 * turns every cell back to gray and transparent, then paints the cells for the member at that
 * position. The date string from setMaxDisplayData is shared by all rows and decides, through
 * DateFormatUtil, whether an unsigned day shows red or stays gray; while it is null, every
 * unsigned day shows red.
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
import android.widget.LinearLayout;

import com.soltelor.app.R;
import com.soltelor.app.model.data.weightloss.GroupSignInDataModel;
import com.soltelor.app.ui.base.soltelorApplication;
import com.soltelor.app.ui3.UserHomePageActivity;
import com.soltelor.app.utils.DateFormatUtil;
import com.lidroid.xutils.util.LogUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class GroupMemberSignPaperItemAdapter extends BaseAdapter {

	private Context mContext = null;
	private LayoutInflater mInflater;
	/**
	 * Held as passed in, not copied, so getCount and getView read the caller's list; the caller
	 * changes it and then calls notifyDataSetChanged to redraw.
	 */
	private List<GroupSignInDataModel.SignDataModel> mData;
	/**
	 * Date string that anchors the week shown; null makes every unsigned day red, because each red
	 * test checks for null before calling DateFormatUtil.
	 */
	private String mDisplayData = null;
	
	public GroupMemberSignPaperItemAdapter(Context context, Handler handler,
			List<GroupSignInDataModel.SignDataModel> dataList) {
		mContext = context;
		mInflater = LayoutInflater.from(context);
		mData = dataList;
	}
	
	/**
	 * Only stores the value; rows already on screen keep their colors until getView runs for them
	 * again, for example after notifyDataSetChanged.
	 */
	public void setMaxDisplayData(String maxDisplayData){
		mDisplayData = maxDisplayData;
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
		// With no data the recycled view is handed back unchanged, which is null when the list has
		// no view to reuse.
		if (mData == null || mData.size() == 0)
			return convertView;

		Viewholder viewHolder = null;
		// First use of this row view: inflate it and look up the avatar and the seven cell/mark
		// pairs once, so later binds skip findViewById.
		if (convertView == null) {
			viewHolder = new Viewholder();
			convertView = mInflater.inflate(
					R.layout.group_member_sing_item_on_paper, null);
			viewHolder.headImg = (ImageView) convertView
					.findViewById(R.id.group_mem_sign_paper_header_field);
			viewHolder.llDay0 = (LinearLayout) convertView
					.findViewById(R.id.group_mem_sign_paper_cell_field_0);
			viewHolder.imgDay0 = (ImageView) convertView
					.findViewById(R.id.group_mem_sign_paper_cell_data_0);
			viewHolder.llDay1 = (LinearLayout) convertView
					.findViewById(R.id.group_mem_sign_paper_cell_field_1);
			viewHolder.imgDay1 = (ImageView) convertView
					.findViewById(R.id.group_mem_sign_paper_cell_data_1);
			viewHolder.llDay2 = (LinearLayout) convertView
					.findViewById(R.id.group_mem_sign_paper_cell_field_2);
			viewHolder.imgDay2 = (ImageView) convertView
					.findViewById(R.id.group_mem_sign_paper_cell_data_2);
			viewHolder.llDay3 = (LinearLayout) convertView
					.findViewById(R.id.group_mem_sign_paper_cell_field_3);
			viewHolder.imgDay3 = (ImageView) convertView
					.findViewById(R.id.group_mem_sign_paper_cell_data_3);
			viewHolder.llDay4 = (LinearLayout) convertView
					.findViewById(R.id.group_mem_sign_paper_cell_field_4);
			viewHolder.imgDay4 = (ImageView) convertView
					.findViewById(R.id.group_mem_sign_paper_cell_data_4);
			viewHolder.llDay5 = (LinearLayout) convertView
					.findViewById(R.id.group_mem_sign_paper_cell_field_5);
			viewHolder.imgDay5 = (ImageView) convertView
					.findViewById(R.id.group_mem_sign_paper_cell_data_5);
			viewHolder.llDay6 = (LinearLayout) convertView
					.findViewById(R.id.group_mem_sign_paper_cell_field_6);
			viewHolder.imgDay6 = (ImageView) convertView
					.findViewById(R.id.group_mem_sign_paper_cell_data_6);

			// The tag carries the holder so the else branch can get the same views back when the
			// ListView recycles this row.
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (Viewholder) convertView.getTag();
			// Stops an avatar load still running for the member this view showed before; without
			// it, that image could arrive after this bind and replace the new member's avatar or
			// default.
			ImageLoader.getInstance().cancelDisplayTask(viewHolder.headImg);
			viewHolder.headImg.setImageResource(R.drawable.ic_head_bg);
			// The click listener is set again only when the new member has an icon URL, so it is
			// cleared here; otherwise a tap could open the previous member's page.
			viewHolder.headImg.setOnClickListener(null);
			// Every cell goes back to gray with no mark because the binding below leaves a cell
			// untouched when mSignDate is null, or when the day is unsigned and
			// isAfterThanCurrData returns true; skipping this would show the previous member's
			// green or red.
			viewHolder.llDay0
					.setBackgroundResource(R.color.sign_in_paper_cell_bg_gray);
			viewHolder.imgDay0
					.setImageResource(R.color.transparent_background);
			viewHolder.llDay1
					.setBackgroundResource(R.color.sign_in_paper_cell_bg_gray);
			viewHolder.imgDay1
					.setImageResource(R.color.transparent_background);
			viewHolder.llDay2
					.setBackgroundResource(R.color.sign_in_paper_cell_bg_gray);
			viewHolder.imgDay2
					.setImageResource(R.color.transparent_background);
			viewHolder.llDay3
					.setBackgroundResource(R.color.sign_in_paper_cell_bg_gray);
			viewHolder.imgDay3
					.setImageResource(R.color.transparent_background);
			viewHolder.llDay4
					.setBackgroundResource(R.color.sign_in_paper_cell_bg_gray);
			viewHolder.imgDay4
					.setImageResource(R.color.transparent_background);
			viewHolder.llDay5
					.setBackgroundResource(R.color.sign_in_paper_cell_bg_gray);
			viewHolder.imgDay5
					.setImageResource(R.color.transparent_background);
			viewHolder.llDay6
					.setBackgroundResource(R.color.sign_in_paper_cell_bg_gray);
			viewHolder.imgDay6
					.setImageResource(R.color.transparent_background);
		}

		final GroupSignInDataModel.SignDataModel info = mData.get(position);
		// Without an icon URL the avatar keeps its default image and gets no click target; with
		// one, a tap opens that member's home page from the uid and name of this row.
		if (!TextUtils.isEmpty(info.mIconurl)) {
			ImageLoader.getInstance().displayImage(info.mIconurl,
					viewHolder.headImg,soltelorApplication.userDefaultOptions);
			viewHolder.headImg.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					UserHomePageActivity.lauchSelf(mContext, info.mUid, info.mName);
				}
			});
		}
		// Sunday is the display date itself; Monday to Saturday count back from it
		if(info.mSignDate != null){
			// Each of the seven blocks picks one of three looks: green with ic_has_sign when the
			// flag is true; red with ic_no_sign when it is false and either no display date is set
			// or isAfterThanCurrData returns false for that cell's date; otherwise the gray from
			// the reset stays.
			if (info.mSignDate.sunday) {
				viewHolder.llDay0.setBackgroundColor(mContext.getResources()
						.getColor(R.color.sign_in_paper_cell_bg_green));
				viewHolder.imgDay0.setImageResource(R.drawable.ic_has_sign);
				LogUtils.d("info.mSignDate.sunday:"+info.mSignDate.sunday);
			} else if (mDisplayData == null || !DateFormatUtil.isAfterThanCurrData(DateFormatUtil.getSpecialDate(mDisplayData, 0))){
				viewHolder.llDay0.setBackgroundColor(mContext.getResources()
						.getColor(R.color.sign_in_paper_cell_bg_red));
				viewHolder.imgDay0.setImageResource(R.drawable.ic_no_sign);
				LogUtils.d("mDisplayData:"+mDisplayData);
				LogUtils.d("-6:"+DateFormatUtil.getSpecialDate(mDisplayData, -6));
				LogUtils.d("info.mSignDate.sunday2:"+info.mSignDate.sunday);
			}
			
			if (info.mSignDate.monday) {
				viewHolder.llDay1.setBackgroundColor(mContext.getResources()
						.getColor(R.color.sign_in_paper_cell_bg_green));
				viewHolder.imgDay1.setImageResource(R.drawable.ic_has_sign);
				LogUtils.d("info.mSignDate.monday:"+info.mSignDate.monday);
			} else if (mDisplayData == null || !DateFormatUtil.isAfterThanCurrData(DateFormatUtil.getSpecialDate(mDisplayData, -6))) {
				viewHolder.llDay1.setBackgroundColor(mContext.getResources()
						.getColor(R.color.sign_in_paper_cell_bg_red));
				viewHolder.imgDay1.setImageResource(R.drawable.ic_no_sign);
				LogUtils.d("info.mSignDate.monday2:"+info.mSignDate.monday);
			}
			if (info.mSignDate.tuesday) {
				viewHolder.llDay2.setBackgroundColor(mContext.getResources()
						.getColor(R.color.sign_in_paper_cell_bg_green));
				viewHolder.imgDay2.setImageResource(R.drawable.ic_has_sign);
				LogUtils.d("info.mSignDate.tuesday:"+info.mSignDate.tuesday);
			} else if (mDisplayData == null || !DateFormatUtil.isAfterThanCurrData(DateFormatUtil.getSpecialDate(mDisplayData, -5))) {
				viewHolder.llDay2.setBackgroundColor(mContext.getResources()
						.getColor(R.color.sign_in_paper_cell_bg_red));
				viewHolder.imgDay2.setImageResource(R.drawable.ic_no_sign);
				LogUtils.d("info.mSignDate.tuesday2:"+info.mSignDate.tuesday);
			}
			if (info.mSignDate.wednesday) {
				viewHolder.llDay3.setBackgroundColor(mContext.getResources()
						.getColor(R.color.sign_in_paper_cell_bg_green));
				viewHolder.imgDay3.setImageResource(R.drawable.ic_has_sign);
				LogUtils.d("info.mSignDate.wednesday:"+info.mSignDate.wednesday);
			} else if (mDisplayData == null || !DateFormatUtil.isAfterThanCurrData(DateFormatUtil.getSpecialDate(mDisplayData, -4))) {
				viewHolder.llDay3.setBackgroundColor(mContext.getResources()
						.getColor(R.color.sign_in_paper_cell_bg_red));
				viewHolder.imgDay3.setImageResource(R.drawable.ic_no_sign);
				LogUtils.d("info.mSignDate.wednesday2:"+info.mSignDate.wednesday);
			}
			if (info.mSignDate.thursday) {
				viewHolder.llDay4.setBackgroundColor(mContext.getResources()
						.getColor(R.color.sign_in_paper_cell_bg_green));
				viewHolder.imgDay4.setImageResource(R.drawable.ic_has_sign);
				LogUtils.d("info.mSignDate.thursday:"+info.mSignDate.thursday);
			} else if (mDisplayData == null || !DateFormatUtil.isAfterThanCurrData(DateFormatUtil.getSpecialDate(mDisplayData, -3))) {
				viewHolder.llDay4.setBackgroundColor(mContext.getResources()
						.getColor(R.color.sign_in_paper_cell_bg_red));
				viewHolder.imgDay4.setImageResource(R.drawable.ic_no_sign);
				LogUtils.d("info.mSignDate.thursday2:"+info.mSignDate.thursday);
			}
			if (info.mSignDate.firday) {
				viewHolder.llDay5.setBackgroundColor(mContext.getResources()
						.getColor(R.color.sign_in_paper_cell_bg_green));
				viewHolder.imgDay5.setImageResource(R.drawable.ic_has_sign);
				LogUtils.d("info.mSignDate.firday:"+info.mSignDate.firday);
			} else if (mDisplayData == null || !DateFormatUtil.isAfterThanCurrData(DateFormatUtil.getSpecialDate(mDisplayData, -2))) {
				viewHolder.llDay5.setBackgroundColor(mContext.getResources()
						.getColor(R.color.sign_in_paper_cell_bg_red));
				viewHolder.imgDay5.setImageResource(R.drawable.ic_no_sign);
				LogUtils.d("info.mSignDate.firday2:"+info.mSignDate.firday);
			}
			if (info.mSignDate.saturday) {
				viewHolder.llDay6.setBackgroundColor(mContext.getResources()
						.getColor(R.color.sign_in_paper_cell_bg_green));
				viewHolder.imgDay6.setImageResource(R.drawable.ic_has_sign);
				LogUtils.d("info.mSignDate.saturday:"+info.mSignDate.saturday);
			} else if (mDisplayData == null || !DateFormatUtil.isAfterThanCurrData(DateFormatUtil.getSpecialDate(mDisplayData, -1))) {
				viewHolder.llDay6.setBackgroundColor(mContext.getResources()
						.getColor(R.color.sign_in_paper_cell_bg_red));
				viewHolder.imgDay6.setImageResource(R.drawable.ic_no_sign);
				LogUtils.d("info.mSignDate.saturday2:"+info.mSignDate.saturday);
			}
			
		}

		return convertView;
	}

	/**
	 * Cache of one row's views: index n pairs llDayn (background) with imgDayn (mark) and with the
	 * layout ids ending in _n. getView fills index 0 from the sunday flag and indexes 1 to 6 from
	 * the monday to saturday flags in order.
	 */
	class Viewholder {
		public ImageView headImg = null;
		public LinearLayout llDay0 = null;
		public LinearLayout llDay1 = null;
		public LinearLayout llDay2 = null;
		public LinearLayout llDay3 = null;
		public LinearLayout llDay4 = null;
		public LinearLayout llDay5 = null;
		public LinearLayout llDay6 = null;

		public ImageView imgDay0 = null;
		public ImageView imgDay1 = null;
		public ImageView imgDay2 = null;
		public ImageView imgDay3 = null;
		public ImageView imgDay4 = null;
		public ImageView imgDay5 = null;
		public ImageView imgDay6 = null;

	}
}
