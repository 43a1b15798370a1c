/*
 * Shows a grid of smileys in a PopupWindow tied to a stored parent view and reports the tapped
 * smiley's name and asset resource name to a callback. The constructor inflates the layout, binds
 * the grid to an adapter that reads the app-wide smiley list, and configures the window. The show
 * methods then place it below the parent view or at a position computed from it. Tapping a cell
 * calls the listener, if one was given, and then closes the popup, so each opening yields at most
 * one selection.
 */
package com.soltelor.app.ui;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.soltelor.app.R;
import com.soltelor.app.model.data.smiley.SmileyModel;
import com.soltelor.app.ui.base.soltelorApplication;

/**
 * 弹出窗口
 */
public class PopupSmileySel {

	protected PopupWindow mPopupWindow = null;
	protected View parentView = null;

	private GridView gvSmiley = null;

	private SmileyClickListener listener = null;

	private SmileyAdapter smileyAdapter = null;

	private LayoutInflater layoutInflater;

	/**
	 * Starts at one eighth of soltelorApplication.WIDTH, but the constructor always replaces it
	 * with smileySize. getView uses this value as both the width and the height of each icon.
	 */
	private int width = soltelorApplication.WIDTH / 8;

	public PopupSmileySel(Context context, int smileySize, View parent,
			SmileyClickListener aListener) {
		this.parentView = parent;
		this.width = smileySize;
		this.listener = aListener;
		layoutInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View popWidgetView = null;

		try {

			popWidgetView = layoutInflater.inflate(
					R.layout.popup_smileys, null);
		} catch (Exception e) {
			e.printStackTrace();
		}

		this.gvSmiley = (GridView) popWidgetView.findViewById(R.id.gv_smiley);
		this.smileyAdapter = new SmileyAdapter();
		gvSmiley.setAdapter(this.smileyAdapter);

		// The popup is 80% of soltelorApplication.WIDTH wide (1080 gives 864) and as tall as its
		// content needs.
		mPopupWindow = new PopupWindow(popWidgetView,
				(int) (soltelorApplication.WIDTH * 0.8),
				ViewGroup.LayoutParams.WRAP_CONTENT);

		// Being focusable and outside-touchable, together with a background drawable, lets a touch
		// outside the window or the back key dismiss it. On older platform versions, outside
		// dismissal only works once a background is set.
		mPopupWindow.setFocusable(true);
		mPopupWindow.setTouchable(true);
		mPopupWindow.setOutsideTouchable(true);
		mPopupWindow.setBackgroundDrawable(new BitmapDrawable(context
				.getResources(), BitmapFactory.decodeResource(
				context.getResources(), R.drawable.transport_bg)));
		mPopupWindow.setOnDismissListener(new PopDissmisListener());
		gvSmiley.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// arg2 indexes soltelorApplication.smileys, the same list the adapter reads, so the
				// item matches the cell that was tapped.
				SmileyModel sm = (SmileyModel) smileyAdapter.getItem(arg2);
				// With no listener the tap is ignored apart from closing the popup.
				if (listener != null) {
					listener.onClick(sm.smileyName, sm.smileyAssetsResName);
				}
				dismiss();
			}

		});

	}

	protected class PopDissmisListener implements PopupWindow.OnDismissListener {

		@Override
		public void onDismiss() {

		}

	}

	public void dismiss() {
		if (mPopupWindow != null) {
			mPopupWindow.dismiss();
		}
	}

	/**
	 * Acts as a toggle. True shows the popup below parentView, shifted by xoff and yoff, but only
	 * if it is not already showing. False dismisses it only if it is showing, so repeating a call
	 * with the same flag does nothing.
	 */
	public void ShowWidgetAsDropDown(boolean isShow, int xoff, int yoff) {
		if (mPopupWindow != null) {
			if (isShow) {

				if (!mPopupWindow.isShowing()) {
					mPopupWindow.showAsDropDown(parentView, xoff, yoff);
				}
			} else {
				if (mPopupWindow.isShowing()) {
					mPopupWindow.dismiss();
				}
			}
		}
	}

	/**
	 * Same toggle as the offset version, anchored directly below parentView with no shift.
	 */
	public void ShowWidgetAsDropDown(boolean isShow) {
		if (mPopupWindow != null) {
			if (isShow) {
				if (!mPopupWindow.isShowing()) {
					mPopupWindow.showAsDropDown(parentView);
				}
			} else {
				if (mPopupWindow.isShowing()) {
					mPopupWindow.dismiss();
				}
			}
		}
	}

	/**
	 * parentView only supplies the window to attach to. The position comes entirely from gravity,
	 * xpos and ypos.
	 */
	public void ShowWidgetAtLocation(int gravity, int xpos, int ypos) {
		if (mPopupWindow != null) {
			mPopupWindow.showAtLocation(parentView, gravity, xpos, ypos);
		}
	}

	/**
	 * The popup is centred horizontally, with y = parent top on screen + parent height + offsetY +
	 * parent bottom padding, e.g. 200 + 100 + 10 + 8 = 318.
	 */
	public void showAsCenterDropDown(int offsetY) {
		// lct receives the parent's x and y on screen. Only y is used, since CENTER_HORIZONTAL
		// sets the horizontal position.
		int[] lct = new int[2];
		parentView.getLocationOnScreen(lct);
		if (mPopupWindow != null) {
			mPopupWindow.showAtLocation(parentView, Gravity.CENTER_HORIZONTAL | Gravity.TOP,
					0, lct[1] + parentView.getHeight() + offsetY
							+ parentView.getPaddingBottom());
		}

	}

	/**
	 * Reports false when no window exists.
	 */
	public boolean isShowing() {
		return mPopupWindow != null ? mPopupWindow.isShowing() : false;
	}

	/**
	 * Returns the height given to the window rather than a measured one. With WRAP_CONTENT this is
	 * -2 unless it is changed later.
	 */
	public int getMesaureHeight() {
		return mPopupWindow != null ? mPopupWindow.getHeight() : 0;
	}

	/**
	 * Likewise the configured width, for example 864 when WIDTH is 1080.
	 */
	public int getMesaureWidth() {
		return mPopupWindow != null ? mPopupWindow.getWidth() : 0;
	}

	/**
	 * The count and cells follow the shared soltelorApplication.smileys list directly, so changes to
	 * that list show on the next refresh.
	 */
	class SmileyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return soltelorApplication.smileys.size();
		}

		@Override
		public Object getItem(int arg0) {
			return soltelorApplication.smileys.get(arg0);
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

		@Override
		public View getView(int arg0, View arg1, ViewGroup arg2) {
			// A recycled cell brings its holder in its tag, so inflating and sizing run once per
			// cell view and later calls only swap the bitmap.
			ViewHolder holder = null;
			if (arg1 == null) {
				arg1 = layoutInflater.inflate(R.layout.item_smiley, null);
				holder = new ViewHolder();
				holder.ivSmiley = (ImageView) arg1.findViewById(R.id.iv_smiley);

				// This cast needs iv_smiley's parent in item_smiley to be a RelativeLayout.
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.ivSmiley
						.getLayoutParams();
				params.width = width;
				params.height = width;

				holder.ivSmiley.setLayoutParams(params);

				arg1.setTag(holder);
			} else {
				holder = (ViewHolder) arg1.getTag();
			}

			SmileyModel sm = soltelorApplication.smileys.get(arg0);

			holder.ivSmiley.setImageBitmap(sm.img);

			return arg1;
		}

		/**
		 * Caches the image view so recycled cells skip findViewById.
		 */
		class ViewHolder {
			ImageView ivSmiley = null;
		}

	}

	/**
	 * Receives SmileyModel.smileyName and smileyAssetsResName of the tapped cell.
	 */
	public interface SmileyClickListener {
		public void onClick(String name, String resName);
	}

}
