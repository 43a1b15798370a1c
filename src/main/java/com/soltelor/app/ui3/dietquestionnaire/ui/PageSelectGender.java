/*
 * Gender page. Tapping the man or woman image sets the inherited isWoman flag, caches "opt_gender"
 * as "1" or "0", and asks the hosting activity to move to the next page. initView also builds a
 * prompt dialog once. Its reselect button only dismisses the dialog; its tourist button dismisses
 * it, launches the main activity and finishes the current one. The context must be a
 * CustomizedSolutionsActivity for the page switch, and an Activity for finish.
 */
package com.soltelor.app.ui3.dietquestionnaire.ui;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.soltelor.app.R;
import com.soltelor.app.ui3.MainActivity;
import com.soltelor.app.ui3.dietquestionnaire.anim.Effectstype;
import com.soltelor.app.ui3.dietquestionnaire.anim.NiftyDialogBuilder;
import com.soltelor.app.ui3.dietquestionnaire.datacollection.CustomizedSolutionsActivity;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

/**
 * 选择性别页面，提示框中可以选择 游客模式
 *
 */
public class PageSelectGender extends BasePager implements View.OnClickListener{

	@ViewInject(value=R.id.iv_gender_man)
	private ImageView iv_gender_man;
	@ViewInject(value=R.id.iv_gender_woman)
	private ImageView iv_gender_woman;

	private NiftyDialogBuilder dialogBuilder;
	@ViewInject(value=R.id.bt_reselect)
	private Button bt_reselect;
	@ViewInject(value=R.id.bt_tourist)
	private TextView bt_tourist;

	public PageSelectGender(Context context) {
		super(context);
	}

	@Override
	public View initView() {
		pageView=View.inflate(context, R.layout.page_select_gender, null);
		ViewUtils.inject(this, pageView);

		// The dialog and its buttons are set up only on the first initView. Injecting the dialog
		// view fills bt_reselect and bt_tourist, so their listeners must be attached after that
		// inject.
		if (dialogBuilder==null) {
			View view=View.inflate(context, R.layout.dialog_promptdialog, null);
			ViewUtils.inject(this, view);	// 注入 R.layout.dialog_promptdialog 中的控件
			
			dialogBuilder=NiftyDialogBuilder.getInstance(context);
			dialogBuilder.withTitle(null)                                 
			.withMessage(null)	
			.isCancelableOnTouchOutside(true)
			.withDuration(500)
			.withEffect(Effectstype.Shake)
			.setCustomView(view, context)
			;

			bt_reselect.setOnClickListener(this);
			bt_tourist.setOnClickListener(this);

		}
		iv_gender_man.setOnClickListener(this);
		iv_gender_woman.setOnClickListener(this);

		return pageView;
	}

	@Override
	public void initData() {

	}

	@Override
	public void startSelfAniamtionm() {

	}



	@Override
	public void destoryView() {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_gender_man:
			// 当前 属男性进入模式
			isWoman=false;
			LogUtils.d("----> man ");
			cacheOptionValue("opt_gender", "1");
			break;
		case R.id.iv_gender_woman:
			isWoman=true;
			cacheOptionValue("opt_gender", "0");
			break;
		case R.id.bt_reselect:
			if (dialogBuilder!=null) {
				if(dialogBuilder.isShowing())dialogBuilder.dismiss();
			}
			break;
		case R.id.bt_tourist:
			// 当前 属游客模式
			if (dialogBuilder!=null) {
				if(dialogBuilder.isShowing())dialogBuilder.dismiss();
			}
			// Leaves the questionnaire: the cast needs the context to be an Activity, or it throws
			// ClassCastException.
			MainActivity.LaunchSelf(context);
			((Activity)context).finish();
			break;
		default:
			break;
		}
		// Only the two gender images reach this. The cast throws ClassCastException if the host is
		// not a CustomizedSolutionsActivity.
		if (v.getId()!=R.id.bt_reselect && v.getId()!=R.id.bt_tourist) {
			((CustomizedSolutionsActivity)context).switchPage(getCurrentPageIndex()+1, false);
		}
	}


}
