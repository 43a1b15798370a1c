/*
 * A user action dropdown whose popup_attention, popup_at, popup_letter and popup_report entries
 * all report to one caller-supplied listener. initView caches the entries. Before each showing,
 * showPopupWindow(isattention) relabels the attention entry for the current state and drops the
 * window under the anchor. If the window is already showing, the call dismisses it instead.
 */
package com.soltelor.app.ui3.view;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.soltelor.app.R;
import com.lidroid.xutils.util.LogUtils;

public class PopupWindowUserMenu implements View.OnClickListener {

	private PopupWindow mPopupWindow;
	private View mAnchorView;
	private View.OnClickListener mOnClickListener;
	TextView popup_at;
	TextView popup_attention;
	TextView letter;
	/**
	 * Kept for the resource lookups that showPopupWindow needs when it swaps the attention icon.
	 */
	Context mContext;
	public PopupWindowUserMenu(Context context, View anchor, View.OnClickListener onClickListener) {
		mContext = context;
		View view = LayoutInflater.from(context).inflate(R.layout.popup_user_menu, null);
		mPopupWindow = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		mPopupWindow.setBackgroundDrawable(new BitmapDrawable(context.getResources(), BitmapFactory.decodeResource(context.getResources(), R.drawable.transport_bg)));
		mPopupWindow.setOutsideTouchable(true);
		mPopupWindow.setFocusable(true);
		mAnchorView = anchor;
		mOnClickListener = onClickListener;

		initView(view);
	}

	private void initView(View view) {

		popup_attention = (TextView) view.findViewById(R.id.popup_attention);
		popup_attention.setOnClickListener(mOnClickListener);
		popup_at = (TextView) view.findViewById(R.id.popup_at);
		popup_at.setOnClickListener(mOnClickListener);
		
		letter = (TextView) view.findViewById(R.id.popup_letter);
		letter.setOnClickListener(mOnClickListener);
		
		// The report entry is not kept in a field because no later code changes it.
		TextView tvReport = (TextView)view.findViewById(R.id.popup_report);
		tvReport.setOnClickListener(mOnClickListener);
	}

	public void showPopupWindow(int isattention) {

		if (mPopupWindow != null) {
			if (!mPopupWindow.isShowing()) {
				// A value of 0 selects the first label with ic_attention_add; any other value,
				// negative included, selects the second label with ic_attention.
				if(isattention == 0){
					popup_attention.setText("关注");
					Drawable imgAttention = mContext.getResources().getDrawable(R.drawable.ic_attention_add);
					// setCompoundDrawables draws with the drawable's own bounds, so they are set
					// to its minimum size first; without them the icon would have empty bounds and
					// not appear.
					imgAttention.setBounds(0, 0, imgAttention.getMinimumWidth(), imgAttention.getMinimumHeight());
					popup_attention.setCompoundDrawables(imgAttention, null, null, null);
				} else{
					popup_attention.setText("取消关注");
					Drawable imgAttention = mContext.getResources().getDrawable(R.drawable.ic_attention);
					imgAttention.setBounds(0, 0, imgAttention.getMinimumWidth(), imgAttention.getMinimumHeight());
					popup_attention.setCompoundDrawables(imgAttention, null, null, null);
				}
				int[] location = new int[2];
				mAnchorView.getLocationInWindow(location);
				
				
				mPopupWindow.showAsDropDown(mAnchorView);
			} else {
				LogUtils.d("dismiss");
				mPopupWindow.dismiss();
			}
		}
	}

	public void dismiss(){
		mPopupWindow.dismiss();
	}
	/**
	 * Only popup_recommend_group closes the window here; every other id falls through unhandled.
	 */
	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.popup_recommend_group:
			mPopupWindow.dismiss();
			break;

		default:
			break;
		}
	}

}
