/*
 * Builds and controls a small popup with like, coll and comment action areas for one TrendsModel
 * item. The constructor builds the window right away, so the show methods work immediately after
 * construction. The like and coll icons reflect the item's ispraise and favorite flags. Clicks
 * come back to this class, which reports an ACTION_ code with the same item to the
 * GroupSubClickListener and then hides the popup.
 */
package com.soltelor.app.ui;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;

import com.soltelor.app.R;
import com.soltelor.app.model.data.trends.TrendsModel;

public class PopupGroupTrendsSubMenu implements View.OnClickListener{
	
	protected PopupWindow mPopupWindow = null;
	protected Context context = null;
	protected View parentView = null;
	protected GroupSubClickListener mListener = null;
	protected LinearLayout llLike = null;
	protected LinearLayout llColl = null;
	protected LinearLayout llComment = null;
	private ImageView ivLike = null;
	ImageView ivColl;
	/**
	 * The item this menu acts on. It is passed back on every click, and showAtLeft rereads its
	 * flags each time it shows.
	 */
	private TrendsModel data;
	/**
	 * Action codes passed to onClickSubMenu, one for each clickable area.
	 */
	public static final int ACTION_LIKE = 0;
	public static final int ACTION_COLL = 1;
	public static final int ACTION_COMMENT = 2;
	
	public PopupGroupTrendsSubMenu(Context ctx, View view, TrendsModel data, GroupSubClickListener listener) {
		context = ctx;
		parentView = view;
		mListener = listener;
		this.data = data;
		ShowPopupWindow(R.layout.popup_group_trends_sub_menu_layout);
	}
	
	/**
	 * All five views looked up here are used without null checks, so the layout must define every
	 * one of these ids.
	 */
	private void ShowPopupWindow(int layoutResId) {
		LayoutInflater mLayoutInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View contentView = null;
		try {
			contentView = mLayoutInflater.inflate(layoutResId, null);
		} catch (Exception e) {
			throw new IllegalStateException("Unable to inflate popup menu layout", e);
		}
		llLike = (LinearLayout) contentView.findViewById(R.id.ll_pop_trends_group_like);
		llColl = (LinearLayout) contentView.findViewById(R.id.ll_pop_trends_group_coll);
		llComment = (LinearLayout) contentView.findViewById(R.id.ll_pop_trends_group_comment);
		ivLike = (ImageView) contentView.findViewById(R.id.iv_group_trends_like);
		ivColl = (ImageView) contentView.findViewById(R.id.iv_group_trends_coll);

		llLike.setOnClickListener(this);
		llColl.setOnClickListener(this);
		llComment.setOnClickListener(this);
		
		// Only switches to the "after" icons. For any flag value other than 1, the layout's
		// default images stay.
		if(data != null){
			if(1 == data.ispraise){
				ivLike.setImageResource(R.drawable.like_after);
			}

			if(1 == data.favorite){
				ivColl.setImageResource(R.drawable.group_trends_coll_after);
			}
		}

		mPopupWindow = new PopupWindow(contentView,
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		mPopupWindow.setFocusable(true);
		mPopupWindow.setTouchable(true);
		mPopupWindow.setBackgroundDrawable(new BitmapDrawable(context.getResources(),
				BitmapFactory.decodeResource(context.getResources(),
						R.drawable.transport_bg)));
		mPopupWindow.setOnDismissListener(new PopDissmisListener());

	}
	
	public void ShowWidgetAsDropDown(boolean isshow, int dx, int dy) {
		if (mPopupWindow != null) {
			if (isshow && !mPopupWindow.isShowing())
				mPopupWindow.showAsDropDown(parentView, dx, dy);
			else if (!isshow && mPopupWindow.isShowing())
				mPopupWindow.dismiss();
		}
	}

	public void ShowWidgetAsDropDown(boolean isshow) {
		if (mPopupWindow != null) {
			if (isshow && !mPopupWindow.isShowing())
				mPopupWindow.showAsDropDown(parentView);
			else if (!isshow && mPopupWindow.isShowing())
				mPopupWindow.dismiss();
		}
	}

	/**
	 * Shows the popup against the window's top-right, with y set half the anchor's height above
	 * the anchor's top, e.g. an anchor at window y 400 that is 100px tall gives y = 350. It then
	 * resets both icons to "after" or "before", because the item's flags may have changed since
	 * construction.
	 */
	public void showAtLeft(boolean isShow){
		if(mPopupWindow != null){
			if(isShow && !mPopupWindow.isShowing()){
				int location[] = new int[2];
				parentView.getLocationInWindow(location);

				int y = location[1] - parentView.getHeight()/2;

				// anchored to the top right of the window, 80px from the right edge
				mPopupWindow.showAtLocation(parentView, Gravity.TOP | Gravity.RIGHT, 80, y);

				if(data != null){
					if(1 == data.ispraise){
						ivLike.setImageResource(R.drawable.like_after);
					} else {
						ivLike.setImageResource(R.drawable.like_before);
					}

					if(1 == data.favorite){
						ivColl.setImageResource(R.drawable.group_trends_coll_after);
					} else {
						ivColl.setImageResource(R.drawable.group_trends_coll_before);
					}
				}
			} else if(!isShow && mPopupWindow.isShowing()){
				mPopupWindow.dismiss();
			}
		}
	}

	public void ShowWidgetAtLocation(int gravity, int x, int y){
		if(mPopupWindow != null){
			mPopupWindow.showAtLocation(parentView, gravity, x, y);
		}
	}
	
	public boolean isShowing(){
		return (mPopupWindow!=null)?mPopupWindow.isShowing():false;
	}
	
	protected class PopDissmisListener implements OnDismissListener{

		@Override
		public void onDismiss() {
			
		}
		
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()){
			case R.id.ll_pop_trends_group_like:
				if(mListener != null)
					mListener.onClickSubMenu(ACTION_LIKE, data);
				// Dismisses only if the popup is showing; passing false never reshows it.
				ShowWidgetAsDropDown(false);
				break;
			case R.id.ll_pop_trends_group_coll:
				if(mListener != null)
					mListener.onClickSubMenu(ACTION_COLL, data);
				ShowWidgetAsDropDown(false);
				break;
			case R.id.ll_pop_trends_group_comment:
				if(mListener != null)
					mListener.onClickSubMenu(ACTION_COMMENT, data);
				ShowWidgetAsDropDown(false);
				break;
			default:
				break;
		}
	}

	/**
	 * Receives the ACTION_ code and the item the menu was built for, which is null if the
	 * constructor was given null.
	 */
	public interface GroupSubClickListener {
		public void onClickSubMenu(int action, TrendsModel data);
	}

}
