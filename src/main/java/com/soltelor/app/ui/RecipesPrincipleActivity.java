/*
 * Shows a fixed four-part guide to eating for weight loss, with every text set in code rather than
 * loaded from data. LaunchSelf starts it with no extras. onCreate hides the title bar before
 * inflating the layout, and initViewData then fills the sections.
 */
package com.soltelor.app.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.soltelor.app.R;
import com.soltelor.app.ui.base.BaseActivity;

public class RecipesPrincipleActivity extends BaseActivity {

	private final String Tag = RecipesPrincipleActivity.class.getSimpleName();
	private Context mContext = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 不显示title
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_recipes_principle);
		mContext = this;
		
		initViewData();
	}
	
	public static void LaunchSelf(Context context)
	{
		Intent intent = new Intent();
		intent.setClass(context, RecipesPrincipleActivity.class);
		context.startActivity(intent);
	}
	
	/**
	 * Sections 1 and 3 use the header/text/image ids and get a picture; sections 2 and 4 use the
	 * header/text ids and show text only. Each child is looked up inside its own section
	 * container, because the same child ids repeat across sections.
	 */
	private void initViewData()
	{
		RelativeLayout item1 = (RelativeLayout) findViewById(R.id.activity_weightloss_recipes_content_1);
		LinearLayout titlelayout1 = (LinearLayout) item1.findViewById(R.id.header_text_image_header_field);
		TextView title1 = (TextView) titlelayout1.findViewById(R.id.list_header_question_text);
		title1.setText("一、如何选食物种类？");
		TextView text11 = (TextView) item1.findViewById(R.id.header_text_image_text_field);
		text11.setText("尽量选低热量食物。");
		ImageView img1 = (ImageView) item1.findViewById(R.id.header_text_image_img_field);
		img1.setImageResource(R.drawable.ic_dinner_priciple);
		
		RelativeLayout item2 = (RelativeLayout) findViewById(R.id.activity_weightloss_recipes_content_2);
		LinearLayout titlelayout2 = (LinearLayout) item2.findViewById(R.id.header_text_header_field);
		TextView title2 = (TextView) titlelayout2.findViewById(R.id.list_header_question_text);
		title2.setText("二、如何控制食物分量？");
		TextView text21 = (TextView) item2.findViewById(R.id.header_text_text_field);
		text21.setText("分量控制要循序渐进，让胃适应；推荐量仅供参考，可适当减量。");
		
		RelativeLayout item3 = (RelativeLayout) findViewById(R.id.activity_weightloss_recipes_content_3);
		LinearLayout titlelayout3 = (LinearLayout) item3.findViewById(R.id.header_text_image_header_field);
		TextView title3 = (TextView) titlelayout3.findViewById(R.id.list_header_question_text);
		title3.setText("三、如何安排食物顺序？");
		TextView text31 = (TextView) item3.findViewById(R.id.header_text_image_text_field);
		text31.setText("先喝汤、再吃菜、最后吃主食。");
		ImageView img3 = (ImageView) item3.findViewById(R.id.header_text_image_img_field);
		img3.setImageResource(R.drawable.ic_dinner_sequence);
		
		RelativeLayout item4 = (RelativeLayout) findViewById(R.id.activity_weightloss_recipes_content_4);
		LinearLayout titlelayout4 = (LinearLayout) item4.findViewById(R.id.header_text_header_field);
		TextView title4 = (TextView) titlelayout4.findViewById(R.id.list_header_question_text);
		title4.setText("四、如何安排加餐？");
		TextView text41 = (TextView) item4.findViewById(R.id.header_text_text_field);
		text41.setText("如需加餐，应在午餐和晚餐之间，以水果为主。");
	}

}
