/*
 * A group navigation dropdown whose entries all report to one caller-supplied click listener.
 * initView caches the entries and separator lines. showPopupWindow decides which of the manage and
 * information entries to show, using the login state, current group id and account type held by
 * soltelorApplication. It then drops the window 10 dp below the anchor. A call while the window is
 * showing dismisses it instead, as does dismiss.
 */
package com.soltelor.app.ui3.view;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.soltelor.app.R;
import com.soltelor.app.ui.base.soltelorApplication;
import com.soltelor.app.utils.DensityUtil;
import com.lidroid.xutils.util.LogUtils;

public class PopupWindowGroupMenu implements View.OnClickListener {

	private PopupWindow mPopupWindow;
	private View mAnchorView;
	private View.OnClickListener mOnClickListener;
	View allTrends;
	View groupSquare;
	View activeGroup;
	View manageGroup;
	View createGroup;
	private TextView groupInformation;
	View groupInformationLine;
	View vManageGroupLine;
	View vCreateGroupLine;
	public PopupWindowGroupMenu(Context context, View anchor, View.OnClickListener onClickListener) {

		View view = LayoutInflater.from(context).inflate(R.layout.popup_group_menu, null);
		mPopupWindow = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		mPopupWindow.setBackgroundDrawable(new BitmapDrawable(context.getResources(), BitmapFactory.decodeResource(context.getResources(), R.drawable.transport_bg)));
		mPopupWindow.setOutsideTouchable(true);
		mPopupWindow.setFocusable(true);
		mAnchorView = anchor;
		mOnClickListener = onClickListener;

		initView(view);
	}

	/**
	 * allTrends, groupSquare and activeGroup are never hidden; only the manage and information
	 * entries and their lines change visibility later.
	 */
	private void initView(View view) {

		allTrends = view.findViewById(R.id.popup_all_trend);
		allTrends.setOnClickListener(mOnClickListener);

		groupSquare = view.findViewById(R.id.popup_group_square);
		groupSquare.setOnClickListener(mOnClickListener);

		activeGroup = view.findViewById(R.id.popup_active_group);
		activeGroup.setOnClickListener(mOnClickListener);
		vManageGroupLine = view.findViewById(R.id.vManageGroupLine);
		manageGroup = view.findViewById(R.id.manage_group);
		manageGroup.setOnClickListener(mOnClickListener);
		
		groupInformationLine = view.findViewById(R.id.group_information_line);
		groupInformation = (TextView) view.findViewById(R.id.group_information);
		groupInformation.setOnClickListener(mOnClickListener);
	}

	public void showPopupWindow() {

		if (mPopupWindow != null) {
			if (!mPopupWindow.isShowing()) {
				LogUtils.d("show");
				// Visibility is decided before each showing, so login or group changes since the
				// last call are picked up. A logged-out user or a gid of 0 hides both optional
				// entries. A nonzero gid with utype above 0 shows manage only, and any other utype
				// shows information only.
				if(soltelorApplication.getInstance().isLogin()){
					if(soltelorApplication.getInstance().getGid() == 0){
						hideAllOption();
					}else{
						if(soltelorApplication.getInstance().getAccountBean().utype > 0){
							groupInformationLine.setVisibility(View.GONE);
							groupInformation.setVisibility(View.GONE);
							manageGroup.setVisibility(View.VISIBLE);
							vManageGroupLine.setVisibility(View.VISIBLE);
						} else{
							groupInformationLine.setVisibility(View.VISIBLE);
							groupInformation.setVisibility(View.VISIBLE);
							vManageGroupLine.setVisibility(View.GONE);
							manageGroup.setVisibility(View.GONE);
						}
					}
				} else{
					hideAllOption();
				}
				int[] location = new int[2];
				mAnchorView.getLocationInWindow(location);
				// The y offset of 10 dp, converted to pixels, drops the menu slightly below the
				// anchor's bottom edge.
				mPopupWindow.showAsDropDown(mAnchorView, 0, DensityUtil.dip2px(mAnchorView.getContext(), 10));
			} else {
				LogUtils.d("dismiss");
				mPopupWindow.dismiss();
			}
		}
	}

	/**
	 * Hides the manage and information entries together with their separators, so no separator
	 * line is left showing on its own.
	 */
	private void hideAllOption() {
		manageGroup.setVisibility(View.GONE);
		vManageGroupLine.setVisibility(View.GONE);
		groupInformationLine.setVisibility(View.GONE);
		groupInformation.setVisibility(View.GONE);
	}
	
	public void dismiss(){
		mPopupWindow.dismiss();
	}

	/**
	 * Handles only popup_recommend_group, by closing the window; every other id is ignored.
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
