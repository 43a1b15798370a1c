/*
 * Holds view references for a topic list row, with an image, banner, divider and view-count label.
 */
package com.soltelor.app.ui.adapter;

import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

class ViewHolder{
		
	public TextView tvName;
	public TextView tvFrom;
	public TextView title;
	public TextView time;
	public TextView floor;
	public ImageView img;
	public RelativeLayout commonlayout;
	public FrameLayout topicBanner;
	public FrameLayout contentDivider;
	public TextView tvViewCount;
	
	
}
