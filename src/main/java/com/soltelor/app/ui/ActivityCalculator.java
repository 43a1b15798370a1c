/*
 * Collects sex, work level, height, weight and age on one form, checks them and hands a filled
 * DataMeProfile to ActivityCalculatorResult. onCreate keeps the CheckBox and EditText views in
 * fields and sends clicks on each row and on the done button to this activity's onClick. onClick
 * keeps the two sex boxes exclusive and the three work-level boxes exclusive. For the done button
 * it checks height, weight and age in that order, and the first failure shows a toast and ends the
 * click. Only when all three pass is the profile built and the result screen started.
 */
package com.soltelor.app.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.soltelor.app.R;
import com.soltelor.app.model.data.tools.DataMeProfile;
import com.soltelor.app.ui.base.BaseActivity;

public class ActivityCalculator extends BaseActivity implements  View.OnClickListener
{
	private final String Tag = ActivityCalculator.class.getSimpleName();
	private Context 	 mContext 			 = null;
	
	private CheckBox     femaleCheckBox			 = null; 
	private CheckBox     maleCheckBox			 = null;
	private CheckBox     worklevel1CheckBox		 = null;
	private CheckBox     worklevel2CheckBox		 = null;
	private CheckBox     worklevel3CheckBox		 = null;
	
	private EditText     heightEdit              = null;
	private EditText     weightEdit				 = null;
	private EditText	 ageEdit				 = null;
	
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		// requestWindowFeature has to run before setContentView, because the window rejects
		// feature requests once content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_calculator);
		mContext = this;
		
		// Clicks are taken by the surrounding FrameLayout rows, not by the checkboxes, so onClick
		// alone decides each box's state.
		FrameLayout female     = (FrameLayout) findViewById(R.id.input_info_sex_female);
		female.setOnClickListener(this);
		femaleCheckBox = (CheckBox) findViewById(R.id.input_info_sex_female_checkbox);
		
		FrameLayout male       = (FrameLayout) findViewById(R.id.input_info_sex_male);
		male.setOnClickListener(this);
		maleCheckBox = (CheckBox) findViewById(R.id.input_info_sex_male_checkbox);
		
		FrameLayout worklevel1 = (FrameLayout) findViewById(R.id.input_info_work_level_1);
		worklevel1.setOnClickListener(this);
		worklevel1CheckBox = (CheckBox) findViewById(R.id.nput_info_work_level_1_checkbox);
		
		FrameLayout worklevel2 = (FrameLayout) findViewById(R.id.input_info_work_level_2);
		worklevel2.setOnClickListener(this);
		worklevel2CheckBox = (CheckBox) findViewById(R.id.nput_info_work_level_2_checkbox);
		
		FrameLayout worklevel3 = (FrameLayout) findViewById(R.id.input_info_work_level_3);
		worklevel3.setOnClickListener(this);
		worklevel3CheckBox = (CheckBox) findViewById(R.id.nput_info_work_level_3_checkbox);         

		heightEdit  = (EditText) findViewById(R.id.input_info_height_edit_field);
		weightEdit  = (EditText) findViewById(R.id.input_info_weight_edit_field);
		ageEdit     = (EditText) findViewById(R.id.input_info_age_edit_field);
		
		Button calculatorBtn = (Button) findViewById(R.id.calculator_btn_done_field);
		calculatorBtn.setOnClickListener(this);
	}
	 
	/**
	 * Starts the calculator with no extras; every value comes from the form.
	 */
	public static void LaunchSelf(Context context) 
	{
		Intent intent = new Intent();
		intent.setClass(context, ActivityCalculator.class);
		context.startActivity(intent);
	}

	@Override
	public void onClick(View v) 
	{
		switch(v.getId())
		{
			// Both boxes are toggled together, so when exactly one is checked before the click,
			// the other one is checked after it.
			case R.id.input_info_sex_female:
			{
				femaleCheckBox.toggle();
				maleCheckBox.toggle();
				break;
			}
			
			case R.id.input_info_sex_male:
			{
				maleCheckBox.toggle();
				femaleCheckBox.toggle();
				break;
			}
			
			// Each work-level row checks its own box and clears the other two, which works like a
			// radio group.
			case R.id.input_info_work_level_1:
			{
				worklevel1CheckBox.setChecked(true);
				worklevel2CheckBox.setChecked(false);
				worklevel3CheckBox.setChecked(false);
				break;
			}
			
			case R.id.input_info_work_level_2:
			{
				worklevel2CheckBox.setChecked(true);
				worklevel1CheckBox.setChecked(false);
				worklevel3CheckBox.setChecked(false);
				break;
			}

			case R.id.input_info_work_level_3:
			{
				worklevel3CheckBox.setChecked(true);
				worklevel1CheckBox.setChecked(false);
				worklevel2CheckBox.setChecked(false);
				break;
			}
			
			case R.id.calculator_btn_done_field:
			{
				 // Values are trimmed, so a field holding only spaces counts as empty.
				 String height = heightEdit.getText().toString().trim();
				 String weight = weightEdit.getText().toString().trim();
				 String age    = ageEdit.getText().toString().trim();
				 
				if (TextUtils.isEmpty(height))
				  {
				    	showToast("请输入身高");
				    	break;
				  }
				else
				  {
				    	try 
				    	{
				    		// Height must parse and lie in 140..220 inclusive. For example "175.5"
				    		// passes, while "230" and "abc" both show a toast, and the break
				    		// inside the try leaves the whole switch case.
				    		if(Double.valueOf(height) < 140
				    			|| Double.valueOf(height) > 220)
				    		{
				    			showToast("您输入的身高有误了，请重新输入");
				    			break;
				    		}
						} 
				    	catch (NumberFormatException e) 
						{
							e.printStackTrace();
							showToast("您输入的身高有误了，请重新输入");
							break;
						}
				  }
				 
				 if (TextUtils.isEmpty(weight))
				  {
				    	showToast("请输入体重");
				    	break;
				  }
				 else
				  {
				    	try 
				    	{
				    		// Weight must parse and lie in 40..200 inclusive. A parse failure
				    		// shows a different toast from the one for out of range.
				    		if(Double.valueOf(weight) < 40
				    			|| Double.valueOf(weight) > 200)
				    		{
				    			showToast("您输入的体重太夸张了，请重新输入");
				    			break;
				    		}
						} 
				    	catch (NumberFormatException e) 
						{
							e.printStackTrace();
							showToast("您输入的参数有误，请重新输入");
							break;
						}
				  }
				 
				if (TextUtils.isEmpty(age))
				  {
				    	showToast("请输入年龄");
				    	break;
				  }
				else
				  {
				    	try 
				    	{
				    		// Age is range-checked as a double (15..50), so "30.5" passes here but
				    		// fails Integer.valueOf below and ends in the toast at the catch.
				    		if(Double.valueOf(age) < 15
				    			|| Double.valueOf(age) > 50)
				    		{
				    			showToast("您输入的年龄不在我们所倡导的范围之内，请重新输入");
				    			break;
				    		}
						} 
				    	catch (NumberFormatException e) 
						{
							e.printStackTrace();
							showToast("您输入的参数有误，请重新输入");
							break;
						}
				  }
				
				 DataMeProfile data = new DataMeProfile();
                 try
                 {
	 				 // Height is truncated to a whole number: "175.9" becomes 175. The initial
	 				 // weight starts equal to the entered weight.
	 				 data.mHeight      = (int) Double.parseDouble(height);
					 data.mWeight      = Double.parseDouble(weight);
					 data.mInitWeight  = data.mWeight;
					 data.mAge         = Integer.valueOf(age);
                 }
                 catch(NumberFormatException ex)
                 {
                	 showToast("您输入的参数有误，请重新输入");
                	 break;
                 }

				 // Any state other than the female box being checked, including neither box,
				 // yields the second gender label.
				 if(femaleCheckBox.isChecked())
					 data.mGender = "女";
				 else
					 data.mGender = "男";
				 
				 // When none of the work-level boxes is checked, the third work-type label is
				 // used.
				 if(worklevel1CheckBox.isChecked())
					 data.mWorkType = "轻体力";
				 else if(worklevel2CheckBox.isChecked())
					 data.mWorkType = "中体力";
				 else
					 data.mWorkType = "重体力";
				 
				 ActivityCalculatorResult.LaunchSelf(mContext, data);
                 
                 
				break;
			}
					
			default:
				break;
		}
	}
}
