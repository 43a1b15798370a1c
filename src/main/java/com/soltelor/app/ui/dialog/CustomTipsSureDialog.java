/*
 * Shows a single-button notice whose title and text come from its TYPE, then tells an optional
 * observer when the button is tapped and closes. The constructor stores the type and observer,
 * onCreate fills the layout for that type, and onClick calls back before dismissing.
 */
package com.soltelor.app.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.soltelor.app.R;

public class CustomTipsSureDialog extends Dialog implements android.view.View.OnClickListener
{
	/**
	 * Holds one value, so the switch in onCreate has a single case; a new value without its own
	 * case would show an empty title and empty text.
	 */
	public enum TYPE
	{
		TipsType_DontNeedWeightLoss;
	}
	
	
	public interface ICustomTipsSureDialogCallBack
	{
		public void onCustomTipsSureDialogSureCallBack(TYPE type);
	}
	
	private Context mContext=null;
	private TextView mTitle=null;
	private TextView mTips=null;
	private LinearLayout mSureBtnField=null;
	private ICustomTipsSureDialogCallBack mObserver=null;
	private TYPE mType=TYPE.TipsType_DontNeedWeightLoss;
	
	/**
	 * Private, so callers must go through the three-argument constructor with its style, type and
	 * observer.
	 */
	private CustomTipsSureDialog(Context context)
	{
		super(context);
	}
	
	
	public CustomTipsSureDialog(Context context,TYPE type,ICustomTipsSureDialogCallBack observer)
	{
		super(context,R.style.custom_dialog);
		mContext=context;
		mType=type;
		mObserver=observer;
	}
	
	@Override
    protected void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.custom_tips_sure_dialog_layout_style);
        
        mTitle=(TextView)findViewById(R.id.custom_tips_sure_dialog_title_text);
        mTips=(TextView)findViewById(R.id.custom_tips_sure_dialog_tips_text);
        mSureBtnField=(LinearLayout)findViewById(R.id.custom_tips_sure_dialog_sure_field);
        
         String title="";
         String tips="";
        
        switch(mType)
        {
        case TipsType_DontNeedWeightLoss:
        	title=mContext.getString(R.string.healthy_tips);
        	 tips=mContext.getString(R.string.dont_need_weight_loss_tips);
        	break;
        }

        mTitle.setText(title);
        // Unlike the sure/cancel dialog, there is no caller message here, so the text always comes
        // from the type.
        mTips.setText(tips);
        
        mSureBtnField.setOnClickListener(this);

    }


	@Override
	public void onClick(View v) 
	{
		switch(v.getId())
		{
		// A null observer still lets the button close the dialog.
		case R.id.custom_tips_sure_dialog_sure_field:
			if(mObserver!=null)
				mObserver.onCustomTipsSureDialogSureCallBack(mType);
			this.dismiss();
			break;
		}
		
	}

}
