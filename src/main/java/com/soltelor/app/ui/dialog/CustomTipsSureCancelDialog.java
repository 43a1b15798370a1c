/*
 * Shows a confirm/cancel dialog whose title and body text are chosen by a TYPE value, and reports
 * the user's choice back with that same TYPE. The constructor stores the context, type, optional
 * message and observer. onCreate inflates the layout, picks the strings for the type in a switch,
 * and wires both button areas to onClick. onClick notifies the observer for whichever area was
 * tapped and then dismisses the dialog, so one callback can serve several dialog kinds by
 * branching on the type it gets back.
 */
package com.soltelor.app.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.soltelor.app.R;

public class CustomTipsSureCancelDialog extends Dialog implements android.view.View.OnClickListener
{
	/**
	 * Selects the title, body text and button label that onCreate sets; the same value is passed
	 * back in each callback so one observer can tell dialogs apart.
	 */
	public enum TYPE
	{
		TipsType_ResetWeightLossPlan,
		TipsType_Logout,
		TipsType_CheckUpdate,
		TipsType_Binds,
		TipsType_Unbinds,
		TipsType_HabitRecord,
		TipsType_DontNeedWeightLoss,
		TipsType_MakeWeightLossPlan,
		TipsType_ExitSurveryInfoAction,
		TipsType_InstallNewApkVersion,
		TipsType_CloseWeightlossGroup,
		TipsType_ExitWeightlossGroup,
		TipsType_CreateTourist,
		TipsType_DeleteRecord;	
	}
	
	
	/**
	 * Receives the user's decision; on each tap one of the two methods runs, before the dialog is
	 * dismissed.
	 */
	public interface ICustomTipsDialogCallBack
	{
		public void onCustomTipsDialogSureCallBack(TYPE type);
		public void onCustomTipsDialogCancelCallBack(TYPE type);
	}
	
	private Context mContext=null;
	private TextView mTitle=null;
	private TextView mTips=null;
	private LinearLayout mSureBtnField=null;
	private LinearLayout mCancelBtnField=null;
	private ICustomTipsDialogCallBack mObserver=null;
	TextView mSureText;
	/**
	 * This default only survives the private constructor; the public constructor always overwrites
	 * it.
	 */
	private TYPE mType=TYPE.TipsType_ResetWeightLossPlan;
	/**
	 * Optional caller text; when it is non-null and non-empty it replaces the type's default body
	 * text.
	 */
	private String mMsg=null;
	
	/**
	 * Private, so callers must use the four-argument constructor, which supplies the type, the
	 * observer and the custom_dialog style.
	 */
	private CustomTipsSureCancelDialog(Context context)
	{
		super(context);
	}
	
	
	/**
	 * mContext is kept for the string lookups in onCreate; msg may be null.
	 */
	public CustomTipsSureCancelDialog(Context context,TYPE type,String msg,ICustomTipsDialogCallBack observer)
	{
		super(context,R.style.custom_dialog);
		mContext=context;
		mType=type;
		mMsg=msg;
		mObserver=observer;
	}
	
	@Override
    protected void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.custom_tips_sure_cancel_dialog_layout_style);
        
        mTitle=(TextView)findViewById(R.id.custom_tips_sure_cancel_dialog_title_text);
        LinearLayout tipsField = (LinearLayout)findViewById(R.id.custom_tips_sure_cancel_dialog_tips_field);
        mTips=(TextView)findViewById(R.id.custom_tips_sure_cancel_dialog_tips_text);
        mSureBtnField=(LinearLayout)findViewById(R.id.custom_tips_sure_cancel_dialog_sure_field);
        mCancelBtnField=(LinearLayout)findViewById(R.id.custom_tips_sure_cancel_dialog_cancel_field);
        mSureText = (TextView) findViewById(R.id.custom_tips_sure_cancel_dialog_sure);
        
         // Both start empty, so check update, bind, unbind and habit record show an empty body
         // unless mMsg is given, because their cases set only a title.
         String title="";
         String tips="";
        
        switch(mType)
        {
        case TipsType_ResetWeightLossPlan:
        	title=mContext.getString(R.string.reset_tips);
        	tips=mContext.getString(R.string.dialog_message_3);
        	break;
        case TipsType_Logout:
        	title=mContext.getString(R.string.logout_tips);
        	tipsField.setVisibility(View.GONE);//退出帐号功能不需要tips提示
        	break;
        case TipsType_CheckUpdate:
        	title=mContext.getString(R.string.detection_update);        	
        	break;
        case TipsType_Binds:
        	title=mContext.getString(R.string.thirdpart_title_bind);
        	break;
        case TipsType_Unbinds:
        	title=mContext.getString(R.string.thirdpart_title_unbind);
        	break;
        case TipsType_HabitRecord:
        	title=mContext.getString(R.string.tips);
        	 break;
        case TipsType_DontNeedWeightLoss:
        	title=mContext.getString(R.string.healthy_tips);
        	 tips=mContext.getString(R.string.dont_need_weight_loss_tips);
        	 break;
        case TipsType_MakeWeightLossPlan:
        	title=mContext.getString(R.string.tips);
        	tips=mContext.getString(R.string.to_make_weight_loss_plan_tips);
        	break;
        case TipsType_ExitSurveryInfoAction:
        	title=mContext.getString(R.string.tips);
        	tips=mContext.getString(R.string.make_sure_exit_survery_info_will_lost_some_data);
        	break;
        case TipsType_InstallNewApkVersion:
        	title=mContext.getString(R.string.tips);
        	tips=mContext.getString(R.string.tips_to_install_new_apk_version);
        	break;
        case TipsType_CloseWeightlossGroup:
        	title=mContext.getString(R.string.tips);
        	tips=mContext.getString(R.string.tips_to_close_weightloss_group);
        	break;
        case TipsType_ExitWeightlossGroup:
        	title=mContext.getString(R.string.tips);
        	tips=mContext.getString(R.string.tips_to_exit_weightloss_group);
        	break;
        case TipsType_CreateTourist:
        	title=mContext.getString(R.string.tips);
        	// Only this type relabels the sure button, and it uses a literal rather than a string
        	// resource; every other type keeps the layout's label.
        	mSureText.setText("继续");
        	tips=mContext.getString(R.string.tips_to_exit_tourist);
        	break;
        case TipsType_DeleteRecord:
        	title=mContext.getString(R.string.tips_to_delete_record);
        	// As with logout, the whole tips area is hidden, so any mMsg is set on an invisible
        	// view.
        	tipsField.setVisibility(View.GONE);
        	break;
        }

        mTitle.setText(title);
        
        // Caller text wins over the type default: a null or "" msg falls back to tips, while msg
        // "Save?" is shown even for a type that has its own tips text.
        if(mMsg!=null&&!"".equals(mMsg))
        	mTips.setText(mMsg);
        else
        	mTips.setText(tips);
        
        // Listeners are attached only after every view is filled; both go to this class's onClick,
        // which branches on the clicked view id.
        mCancelBtnField.setOnClickListener(this);
        mSureBtnField.setOnClickListener(this);

    }


	@Override
	public void onClick(View v) 
	{
		// In both branches the observer runs before dismiss, while the dialog is still showing;
		// with a null observer the tap just closes the dialog.
		switch(v.getId())
		{
		case R.id.custom_tips_sure_cancel_dialog_cancel_field:
			if(mObserver!=null)
				mObserver.onCustomTipsDialogCancelCallBack(mType);
			this.dismiss();
			break;
		case R.id.custom_tips_sure_cancel_dialog_sure_field:
			if(mObserver!=null)
				mObserver.onCustomTipsDialogSureCallBack(mType);
			this.dismiss();
			break;
		}
		
	}

}
