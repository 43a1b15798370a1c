/*
 * Shows a list of Topic records as rows inflated from item_recommend_topic, keeping each row's
 * looked-up child views in a ViewHolder stored as the row's tag so a recycled row skips the
 * lookups. Callers replace the whole list through setData, which triggers a redraw. getView then
 * shows the banner section for the first row and the common section for every other row, fills the
 * shared text and image fields on every row, and passes the row to showDivider, which shows a
 * divider after every fifth row.
 */
package com.soltelor.app.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.soltelor.app.R;
import com.soltelor.app.bean.Topic;
import com.soltelor.app.config.HConst;
import com.soltelor.app.ui3.HomeFragment;
import com.soltelor.app.utils.DateFormatUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class RecommendTopicAdapter extends BaseAdapter {

	Context mContext;
	LayoutInflater mInflater;

	/**
	 * Starts empty, so getCount is 0 before setData is called; setData keeps the caller's list
	 * object itself, so later changes to that list are read by getCount and getView.
	 */
	private List<Topic> mRecommendList = new ArrayList<Topic>();
	private boolean showDividerFlag = false;

	public RecommendTopicAdapter(Context context) {
		this.mContext = context;
		mInflater = LayoutInflater.from(mContext);
	}

	@Override
	public int getCount() {
		return mRecommendList.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}
	
	public void setData(List<Topic> list){
		mRecommendList = list;
		this.notifyDataSetChanged();
	}

	public void setDividerFlag(boolean flag) {
		this.showDividerFlag = flag;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		ViewHolder holder = null;
		// A null convertView means the list has no row to recycle, so a new one is inflated and
		// its child views are found once and cached in the holder.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_recommend_topic, null);
			holder = new ViewHolder();
			
			holder.img = (ImageView) convertView.findViewById(R.id.img);
			
			holder.title = (TextView) convertView.findViewById(R.id.title);
			holder.time = (TextView) convertView.findViewById(R.id.time);
			holder.tvViewCount = (TextView) convertView.findViewById(R.id.tvViewCount);
			holder.floor = (TextView) convertView.findViewById(R.id.floor);
			holder.tvName = (TextView) convertView.findViewById(R.id.tvName);
			holder.tvFrom = (TextView) convertView.findViewById(R.id.tvFrom);
			holder.contentDivider = (FrameLayout) convertView.findViewById(R.id.content_divider);
			holder.topicBanner = (FrameLayout) convertView.findViewById(R.id.topicBanner);

			holder.commonlayout = (RelativeLayout) convertView.findViewById(R.id.rl_common_layout);
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}	
		
		// Both branches set the visibility of both sections, so a recycled row that was the banner
		// row never keeps its banner when it is rebound to a later position.
		final Topic topic = mRecommendList.get(position);
		if (position == 0) {
			holder.topicBanner.setVisibility(View.VISIBLE);
			holder.commonlayout.setVisibility(View.GONE);
			ImageView bannerImage = (ImageView) holder.topicBanner.findViewById(R.id.bannerImage);
			ImageLoader.getInstance().displayImage(topic.img, bannerImage);
			TextView tvTitle = (TextView) holder.topicBanner.findViewById(R.id.bannerText);
			tvTitle.setText(""+topic.title);
		}else {
			holder.commonlayout.setVisibility(View.VISIBLE);
			holder.topicBanner.setVisibility(View.GONE);
		}
		
		// These fields are filled for position 0 as well, even though their common layout is
		// hidden there.
		ImageLoader.getInstance().displayImage(topic.img, holder.img);
		holder.title.setText(""+topic.title);
		holder.time.setText(""+DateFormatUtil.getTime4TrendsList(topic.ctime));
		holder.tvName.setText(""+topic.nickname);
		holder.tvFrom.setText("来自"+topic.channelName);
		holder.tvViewCount.setText(""+HConst.getViewCount(topic.viewCount));
		holder.floor.setText(""+topic.floor);

		showDivider(holder, position);

		return convertView;
	}
	
	/**
	 * Example: positions 4, 9 and 14 give (position+1)%5 == 0 and show the divider, and the other
	 * positions hide it. HomeFragment.showFooterView is called each time such a row is bound, not
	 * once per list.
	 */
	private void showDivider(ViewHolder holder, int position) {
		if ((position+1)%5==0) {
			HomeFragment.showFooterView(true, false, false);
			holder.contentDivider.setVisibility(View.VISIBLE);
		}else {
			holder.contentDivider.setVisibility(View.GONE);
		}
	}

	static class ViewHolder {
		TextView title;
		ImageView img;
		TextView time;
		TextView tvViewCount;
		TextView floor;
		TextView tvName;
		TextView tvFrom;
		FrameLayout contentDivider;
		FrameLayout topicBanner;
		RelativeLayout commonlayout;
	}
}
