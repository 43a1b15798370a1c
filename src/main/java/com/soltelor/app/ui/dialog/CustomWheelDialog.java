/*
 * Shows a list of strings on a wheel picker in a styled dialog and reports the chosen position.
 * The constructor only stores the type tag, observer and list. onCreate runs on the first show();
 * it inflates the layout, wires both button fields to onClick and binds a WheelTextAdapter over
 * the list. Confirm sends the selected index, never the item text, and then dismisses; cancel only
 * dismisses.
 */
package com.soltelor.app.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.soltelor.app.R;
import com.soltelor.app.ui.view.widget.OnWheelChangedListener;
import com.soltelor.app.ui.view.widget.WheelView;

import java.util.ArrayList;

public class CustomWheelDialog extends Dialog implements OnWheelChangedListener, View.OnClickListener
{
	/**
	 * Tag for which value the picker edits. The dialog never branches on it and only hands it back
	 * in the callback.
	 */
	public  enum TYPE
	{
		WheelType_waistline,
		WheelType_location,
		WheelType_height,
		WheelType_weight_start,
		WheelType_weight_target,
		WheelType_weight_precent,
		WheelType_birthday
	}
	
	public interface ICustomWheelDialogDataCallBack
	{
		public void onCustomWheelDialogDataCallBack(TYPE type,String data);
	}
	
	protected Context mContext = null;
	protected TextView mTitle = null;
	protected WheelView mWheel =	null;
	protected ArrayList<String>	mDataSet = null;
	protected WheelTextAdapter mAdapter = null;
	protected LinearLayout mSureBtnField = null;
	protected LinearLayout mCancelBtnField = null;
	protected ICustomWheelDialogDataCallBack mObserver = null;
	protected TYPE	mType = TYPE.WheelType_waistline;
	
	/**
	 * The list is kept by reference and must be non-null by the first show(), because onCreate
	 * reads its size.
	 */
	public CustomWheelDialog(Context context, TYPE type,ICustomWheelDialogDataCallBack observer,ArrayList<String> list)
	{
		super(context,R.style.custom_dialog);
		mContext = context;
		mType = type;
		mObserver = observer;
		mDataSet = list; 
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.custom_wheel_dialog_layout_style);
		mTitle = (TextView)findViewById(R.id.custom_wheel_dialog_title_text);
		mWheel = (WheelView)findViewById(R.id.custom_wheel_dialog_wheel);
		mSureBtnField = (LinearLayout)findViewById(R.id.custom_wheel_dialog_sure_field);
		mCancelBtnField = (LinearLayout)findViewById(R.id.custom_wheel_dialog_cancel_field);
		mCancelBtnField.setOnClickListener(this);
		mSureBtnField.setOnClickListener(this);
		mAdapter = new WheelTextAdapter(mContext,mDataSet);
		mWheel.setViewAdapter(mAdapter);
		mWheel.setVisibleItems(5);
		// Starts at the middle row: 7 items give index 3, 6 items also give 3, and an empty list
		// gives 0.
		mWheel.setCurrentItem(mDataSet.size()/2);
	}

	/**
	 * Left empty: the selection is read only when the confirm field is clicked.
	 */
	@Override
	public void onChanged(WheelView wheel, int oldValue, int newValue)
	{
	}

	@Override
	public void onClick(View v)
	{
		switch(v.getId())
		{
		case R.id.custom_wheel_dialog_cancel_field:
			this.dismiss();
			break;
			
		case R.id.custom_wheel_dialog_sure_field:
			// The index goes out as decimal text, so index 3 arrives as "3" and the receiver maps
			// it back into its own list.
			if(mObserver != null)
				mObserver.onCustomWheelDialogDataCallBack(mType, "" + mWheel.getCurrentItem());
			this.dismiss();
			break;
		}
	}

}
