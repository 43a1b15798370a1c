/*
 * Reads the DataMeProfile stored under "data" and fills five text views: BMI with a category
 * label, an ideal weight, an ideal weight range, and two energy values computed by HConst from the
 * whole profile. Every number is shown with exactly one decimal place. The reset button only
 * finishes this screen, which returns to whatever started it.
 */
package com.soltelor.app.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.soltelor.app.R;
import com.soltelor.app.model.data.tools.DataMeProfile;
import com.soltelor.app.model.util.HConst;
import com.soltelor.app.ui.base.BaseActivity;

import java.text.DecimalFormat;

public class ActivityCalculatorResult extends BaseActivity implements  View.OnClickListener
{
	private final String Tag = ActivityCalculatorResult.class.getSimpleName();
	private Context 	 mContext 			 = null;
	
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_calculator_result);
		mContext = this;

		TextView bmiText                  = (TextView) findViewById(R.id.calculator_result_bmi_text);
		TextView rightWeightText          = (TextView) findViewById(R.id.calculator_result_right_weight_text);
		TextView rightWeightRangeText     = (TextView) findViewById(R.id.calculator_result_right_wieght_range_text);
		TextView consumeText              = (TextView) findViewById(R.id.calculator_result_consume_text);
		TextView intakeText               = (TextView) findViewById(R.id.calculator_result_advice_intake_text);
		
		DataMeProfile data                = (DataMeProfile) this.getIntent().getExtras().getSerializable("data");
		// Height is stored in centimetres and converted to metres. For example 170 gives 1.70, and
		// a weight of 65 gives 65 / 2.89 ≈ 22.5.
		double height                     = (double)data.mHeight/100;
		double bmi                        = data.mWeight/(height*height);
		DecimalFormat df                  = new DecimalFormat();
		// Setting both the maximum and the minimum fraction digits to 1 forces one decimal, so 60
		// is shown as "60.0".
		df.setMaximumFractionDigits(1);
		df.setMinimumFractionDigits(1);
		
		String des = "";
		// The bands are: below 18, 18 up to 24, 24 up to 28, and 28 or more. A BMI of 22.5 gets
		// the second label.
		if(bmi < 18)
		{
			des = "(偏瘦)";
		}
		else if(bmi >= 18 && bmi < 24)
		{
			des = "(健康体重)";
		}
		else if(bmi >= 24 && bmi < 28)
		{
			des = "(超重)";
		}
		else if(bmi >= 28)
		{
			des = "(肥胖)";
		}
		
		bmiText.setText(""+df.format(bmi) + "  " + des);
		
		// The ideal weight is the weight that gives a BMI of 21. At 1.70 m that is 21 × 2.89 =
		// 60.69, shown as "60.7KG".
		double rightWeight                = 21*(height*height);
		rightWeightText.setText(df.format(rightWeight)+ "KG");
		
		// The range uses BMI 18 and 24. At 1.70 m it shows 52.0KG ~ 69.4KG.
		double rightWtightMin             = 18*(height*height);
		double rightWtightMax             = 24*(height*height);
		rightWeightRangeText.setText(df.format(rightWtightMin) + "KG" + " ~ " + df.format(rightWtightMax) + "KG");
		
		double consume                    = HConst.BMMultiply(data);
		consumeText.setText(df.format(consume) + "千卡");
		
		double intake                     = HConst.BMMultiplybyPAL(data);
		intakeText.setText(df.format(intake) + "千卡");
		
		Button calculatorBtn = (Button) findViewById(R.id.calculator_reset_btn_field);
		calculatorBtn.setOnClickListener(this);
	}
	 
	/**
	 * Puts the profile under the key "data", which is the same key onCreate reads back as a
	 * Serializable.
	 */
	public static void LaunchSelf(Context context, DataMeProfile data) 
	{
		Intent intent = new Intent();
		intent.setClass(context, ActivityCalculatorResult.class);
		intent.putExtra("data", data);
		context.startActivity(intent);
	}

	@Override
	public void onClick(View v) 
	{
		switch(v.getId())
		{
			
			case R.id.calculator_reset_btn_field:
			{	
				finish();
				break;
			}
					
			default:
				break;
		}
	}
}
