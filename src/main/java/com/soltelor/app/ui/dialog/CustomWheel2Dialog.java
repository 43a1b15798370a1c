/*
 * Extends the single-wheel dialog with a second wheel, so the user picks one entry from each of
 * two string lists. onCreate sets the two-wheel layout, rebinds the inherited title, wheel and
 * button fields to its views, and starts each wheel at the middle of its list. On confirm, onClick
 * reports both selected indexes as one string to the inherited observer, then dismisses.
 */
package com.soltelor.app.ui.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.soltelor.app.R;
import com.soltelor.app.ui.view.widget.WheelView;

import java.util.ArrayList;

public class CustomWheel2Dialog extends CustomWheelDialog
{
	protected WheelView mWheel2=null;
	protected ArrayList<String> mDataSet2=null;
	protected WheelTextAdapter mAdapter2=null;
	
	public CustomWheel2Dialog(Context context,TYPE type,ICustomWheelDialogDataCallBack observer,
								ArrayList<String> dataset1,ArrayList<String> dataset2) 
	{
		super(context, type, observer,dataset1);
		
		mDataSet2=dataset2;
	}
	
	@Override
    protected void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        
        // The inherited view fields are looked up again after this call so that they point at
        // views in this layout.
        setContentView(R.layout.custom_wheel_dialog_layout_style2);
        
        mTitle=(TextView)findViewById(R.id.custom_wheel_dialog_style2_title_text);
        mWheel=(WheelView)findViewById(R.id.custom_wheel_dialog_style2_wheel1);
        mWheel2=(WheelView)findViewById(R.id.custom_wheel_dialog_style2_wheel2);
        mSureBtnField=(LinearLayout)findViewById(R.id.custom_wheel_dialog_style2_sure_field);
        mCancelBtnField=(LinearLayout)findViewById(R.id.custom_wheel_dialog_style2_cancel_field);
        
        mCancelBtnField.setOnClickListener(this);
        mSureBtnField.setOnClickListener(this);
        
        mAdapter=new WheelTextAdapter(mContext, mDataSet);
        mWheel.setViewAdapter(mAdapter);
        mWheel.setVisibleItems(5);
        // Integer division picks the middle: a list of 7 starts at index 3, a list of 6 also at 3,
        // and an empty list at 0.
        mWheel.setCurrentItem(mDataSet.size()/2);
        
        
        mAdapter2=new WheelTextAdapter(mContext, mDataSet2);
        mWheel2.setViewAdapter(mAdapter2);
        mWheel2.setVisibleItems(5);
        mWheel2.setCurrentItem(mDataSet2.size()/2);
        
    }


	@Override
	public void onClick(View v) 
	{
		switch(v.getId())
		{
		case R.id.custom_wheel_dialog_style2_cancel_field:
			this.dismiss();
			break;
		case R.id.custom_wheel_dialog_style2_sure_field:
			if(mObserver!=null)
			{
				// Indexes, not texts, are sent, joined by a pipe: first wheel at 2 and second at 5
				// give "2|5", so the receiver must split on '|' and look the entries up in its own
				// lists.
				String data=mWheel.getCurrentItem()+"|"+mWheel2.getCurrentItem();
				mObserver.onCustomWheelDialogDataCallBack(mType,data);
			}
			this.dismiss();
			break;
		}
		
	}

}
