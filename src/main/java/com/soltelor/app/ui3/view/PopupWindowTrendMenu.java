/*
 * A fixed-size praise and comment action bar that pops up beside an anchor. The constructor
 * inflates the layout, picks the praise icon from bMinePraise, and registers this class as the
 * click handler for both containers and their texts. onClick maps these to the two
 * GroupSubClickListener callbacks and closes the window. showPopupWindow toggles the bar and
 * centres it vertically on the anchor.
 */
package com.soltelor.app.ui3.view;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.soltelor.app.R;
import com.soltelor.app.utils.DensityUtil;

public class PopupWindowTrendMenu implements View.OnClickListener {


	private PopupWindow mPopupWindow;
	private View mAnchorView;
	private GroupSubClickListener mOnClickListener;
	private ImageView ivPraise;
	private Context mContext;

	public PopupWindowTrendMenu(Context context, View anchor, boolean bMinePraise,
                                GroupSubClickListener onClickListener) {
		mContext = context;
		View view = LayoutInflater.from(context).inflate(R.layout.popup_trend_menu, null);
		// The bar is 190 by 40 dp. The 40 dp height reappears in showPopupWindow's centring sum
		// and must change with it.
		mPopupWindow = new PopupWindow(view, DensityUtil.dip2px(context, 190), DensityUtil.dip2px(context, 40));
		mPopupWindow.setBackgroundDrawable(new BitmapDrawable(context.getResources(), BitmapFactory.decodeResource(context.getResources(), R.drawable.transport_bg)));
		mPopupWindow.setOutsideTouchable(true);
		mPopupWindow.setFocusable(true);
		mAnchorView = anchor;
		mOnClickListener = onClickListener;

		initView(view, bMinePraise);
		mPopupWindow.setAnimationStyle(R.style.anim_trend_action);
	}

	private void initView(View view, boolean bMinePraise) {

		ivPraise = (ImageView)view.findViewById(R.id.ivPraise);
		TextView praise = (TextView) view.findViewById(R.id.tvPraise);
		praise.setOnClickListener(this);
		if(bMinePraise){
			ivPraise.setImageResource(R.drawable.ic_trend_praise_prs);
		} else{
			ivPraise.setImageResource(R.drawable.ic_trend_praise_nor);
		}
		TextView comment = (TextView) view.findViewById(R.id.tvComment);
		comment.setOnClickListener(this);

		view.findViewById(R.id.vgPraise).setOnClickListener(this);
		view.findViewById(R.id.vgComment).setOnClickListener(this);
	}

	public void showPopupWindow() {

		if (mPopupWindow != null) {
			if (!mPopupWindow.isShowing()) {
				int[] location = new int[2];
				mAnchorView.getLocationInWindow(location);
				// Centres the bar on the anchor: with the anchor top at 500 px, an anchor height
				// of 60 px and dip2px giving 120 px, y = 500 − (120 − 60) / 2 = 470.
				int y = location[1] - (DensityUtil.dip2px(mContext, 40) - mAnchorView.getHeight())/2 + 0;
				int x = DensityUtil.dip2px(mContext, 30) + mAnchorView.getWidth();
				// With RIGHT gravity, x counts in from the right window edge, so the bar sits 30
				// dp plus the anchor width away from that edge.
				mPopupWindow.showAtLocation(mAnchorView, Gravity.RIGHT | Gravity.TOP, x, y);
			} else {
				mPopupWindow.dismiss();
			}
		}
	}

	public void dismiss() {
		mPopupWindow.dismiss();
	}

	/**
	 * Container and text ids lead to the same callback. The listener is called without a null
	 * check, so one must be supplied.
	 */
	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
			case R.id.vgPraise:
			case R.id.tvPraise:
				mOnClickListener.onClickPraise();
				dismiss();
				break;
			case R.id.vgComment:
			case R.id.tvComment:
				mOnClickListener.onClickComment();
				dismiss();
				break;
			default:
				break;
		}
	}

	public interface GroupSubClickListener{
		void onClickPraise();
		void onClickComment();
	}
}
