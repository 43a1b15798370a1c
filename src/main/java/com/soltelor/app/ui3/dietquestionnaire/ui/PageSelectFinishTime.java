/*
 * Lets the user pick a number of weeks (1 to 25) for reaching the target weight, and grades the
 * resulting weekly loss. Picking a week caches it under "opt_finishTime" and re-runs initData.
 * initData reads the cached current and target weights and divides their difference by the weeks
 * to get a grade from 0 to 3. The grade picks a gender-specific image and a notice text, and
 * decides whether to show the weeks and the loss amount or the no-selection text. initView must
 * run before initData, because it builds the lists and the formatter that initData reads.
 */
package com.soltelor.app.ui3.dietquestionnaire.ui;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.soltelor.app.R;
import com.soltelor.app.ui3.dietquestionnaire.ui.myview.XuanPickerView;
import com.soltelor.app.ui3.dietquestionnaire.utils.MyAnimationUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class PageSelectFinishTime extends BasePager implements XuanPickerView.onSelectListener{

	@ViewInject(value=R.id.pv_time)
	private XuanPickerView pickerView;
	@ViewInject(value=R.id.iv_lossWeight_statue)
	private ImageView iv_lossWeight_statue;
	@ViewInject(value=R.id.tv_lossWeight_notice)
	private TextView tv_lossWeight_notice;
	@ViewInject(value=R.id.rl_text_layout)
	private ViewGroup rl_text_layout;
	@ViewInject(value=R.id.tv_lossWeight_noSelect)
	private TextView tv_lossWeight_noSelect;
	@ViewInject(value=R.id.tv_lossWeight_week)
	private TextView tv_lossWeight_week;
	@ViewInject(value=R.id.tv_lossWeight_weight)
	private TextView tv_lossWeight_weight;


	/**
	 * Index 11 holds "12", matching the 12-week default used when nothing is cached.
	 */
	public static final int DEFAULEINDEX=11; //默认选中的索引
	public static final int MINWEEK=1;
	public static final int MAXWEEK=25;
	/**
	 * The default when nothing is cached; it is overwritten from the cache or the picker.
	 */
	private int finishTime=12;

	//1、每周减重不超过 0.5 为简单方式
	//2、每周减重在 0.5～1 之间为普通方式
	//3、每周减重大于 1 为努力方式
	public static final double easyWeekMeasure=0.5d;

	/**
	 * Indexes noticeText and both image lists, which each hold exactly four entries, one per
	 * grade.
	 */
	private int statuGrade=0; // 0 默认，1简单方式: 2推荐使用普通方式 3：请使用努力方式

	private List<String> data;
	private List<String> noticeText;
	private List<Integer> imgStatuList;
	private List<Integer> imgStatuManList;

	private TranslateAnimation translateAnimation;
	private TranslateAnimation translateAnimation2;

	DecimalFormat df;


	public PageSelectFinishTime(Context context) {
		super(context);
	}

	@Override
	public View initView() {
		pageView=View.inflate(context, R.layout.page_select_finishtime, null);
		ViewUtils.inject(this, pageView);

		if (data==null) {
			data= new ArrayList<String>();
		}
		data.clear();
		// Labels are zero-padded ("01" to "25"), so week w sits at index w-1.
		for (int i = MINWEEK; i <=MAXWEEK; i++) {
			if (i<10) {
				data.add("0"+i);
			}else{
				data.add(i+"");
			}
		}
		pickerView.setData(data);
		pickerView.setOnSelectListener(this);

		String finishTimeStr=getCacheOptionValue("opt_finishTime");
		if (!TextUtils.isEmpty(finishTimeStr)) {
			// parseInt reads "05" as 5; a non-numeric cache value throws NumberFormatException.
			finishTime=Integer.parseInt(finishTimeStr);
			pickerView.setSelected(finishTime-1);
		}else{
			cacheOptionValue("opt_finishTime", "12");
			pickerView.setSelected(DEFAULEINDEX);
		}

		// 文字提示
		if (noticeText==null) {
			// Built only once. Grade 0 maps to an empty string, so the no-selection state shows no
			// notice.
			noticeText= new ArrayList<String>();
			noticeText.add("");
			noticeText.add("蛮轻松的嘛~");
			noticeText.add("只要坚持,就能成功!");
			noticeText.add("这太困难啦...");
		}
		if(imgStatuList==null){
			imgStatuList=new ArrayList<Integer>();
		}
		if(imgStatuManList==null){
			imgStatuManList=new ArrayList<Integer>();
		}
		// Cleared and refilled on every initView, so each list keeps exactly four entries in grade
		// order.
		imgStatuList.clear();
		imgStatuManList.clear();
		//女性的减重状态图片
		imgStatuList.add(R.drawable.wm_weight_loss_period_unselected);
		imgStatuList.add(R.drawable.wm_weight_loss_period_easy);
		imgStatuList.add(R.drawable.wm_weight_loss_period_middle);
		imgStatuList.add(R.drawable.wm_weight_loss_period_difficulty);
		//男性的减重状态图片
		imgStatuManList.add(R.drawable.m_weight_loss_period_unselected);
		imgStatuManList.add(R.drawable.m_weight_loss_period_easy);
		imgStatuManList.add(R.drawable.m_weight_loss_period_middle);
		imgStatuManList.add(R.drawable.m_weight_loss_period_difficulty);

		if (df==null) {
			df = new DecimalFormat("0.0");
		}
		return pageView;
	}

	@Override
	public void initData() {

		//完成周数
		String finishTimeStr=getCacheOptionValue("opt_finishTime");
		if (!TextUtils.isEmpty(finishTimeStr)){
			finishTime=Integer.parseInt(finishTimeStr);
		}else{
			cacheOptionValue("opt_finishTime", "12");
		}
		String currWeightStr=getCacheOptionValue("opt_currentWeight");
		String targetWeightStr=getCacheOptionValue("opt_targetWeight");
		// A missing weight counts as 0; a non-numeric one throws from parseDouble.
		double currWeight=0,targetWeight=0;
		if (!TextUtils.isEmpty(currWeightStr)) {
			currWeight=Double.parseDouble(currWeightStr);
		}
		if (!TextUtils.isEmpty(targetWeightStr)) {
			targetWeight=Double.parseDouble(targetWeightStr);
		}
		// A target above the current weight shows the unselected state.
		if (targetWeight>currWeight) {
			statuGrade=0;
		}else if(currWeight-targetWeight==0){
			statuGrade=0;
		}else if((currWeight-targetWeight)/finishTime<=easyWeekMeasure){
			statuGrade=1;
		}else if((currWeight-targetWeight)/finishTime>easyWeekMeasure && (currWeight-targetWeight)/finishTime<=1d){
			statuGrade=2;
		}else if((currWeight-targetWeight)/finishTime>1d){
			statuGrade=3;
		}
		if (statuGrade<0 && statuGrade>4) {
			statuGrade=0;
		}
		// Gender other than "1" or "0" leaves the image as it was, while the text below still
		// updates.
		if(getCacheOptionValue("opt_gender").equals("1") ){
			iv_lossWeight_statue.setImageResource(imgStatuManList.get(statuGrade));
		}else if(getCacheOptionValue("opt_gender").equals("0") ){
			iv_lossWeight_statue.setImageResource(imgStatuList.get(statuGrade));
		}
		tv_lossWeight_notice.setText(noticeText.get(statuGrade));
		if (statuGrade!=0) {
			tv_lossWeight_noSelect.setVisibility(View.GONE);
			rl_text_layout.setVisibility(View.VISIBLE);
			tv_lossWeight_week.setText(finishTime+"");
			// The loss is shown with one decimal, for example 6 becomes "6.0".
			tv_lossWeight_weight.setText(""+df.format(currWeight-targetWeight));
		}else{
			tv_lossWeight_noSelect.setVisibility(View.VISIBLE);
			rl_text_layout.setVisibility(View.GONE);
		}
	}




	@Override
	public void startSelfAniamtionm() {
		// Both animations are created once and reused. The listener is reattached on each call, so
		// the notice always follows the image.
		if (translateAnimation==null) {
			// The image slides in from 20% of its width to the right over 300 ms. When it
			// finishes, the notice slides in from 30% over 300 ms.
			translateAnimation=MyAnimationUtils.getTransLateAnimation(
					TranslateAnimation.RELATIVE_TO_SELF, 0.2f, 
					TranslateAnimation.RELATIVE_TO_SELF, 0f, 
					TranslateAnimation.RELATIVE_TO_SELF, 0f,
					TranslateAnimation.RELATIVE_TO_SELF, 0f, 300, false, new AccelerateInterpolator());
		}
		translateAnimation.setAnimationListener(new MyAnimationListener(){
			@Override
			public void onAnimationEnd(Animation animation) {
				super.onAnimationEnd(animation);
				if (translateAnimation2==null) {
					translateAnimation2=MyAnimationUtils.getTransLateAnimation(
							TranslateAnimation.RELATIVE_TO_SELF, 0.3f, 
							TranslateAnimation.RELATIVE_TO_SELF, 0f, 
							TranslateAnimation.RELATIVE_TO_SELF, 0f,
							TranslateAnimation.RELATIVE_TO_SELF, 0f, 300, false, new AccelerateInterpolator());
				}
				tv_lossWeight_notice.startAnimation(translateAnimation2);
			}
		});
		iv_lossWeight_statue.startAnimation(translateAnimation);
	}
	@Override
	public void destoryView() {
	}


	@Override
	public void onSelect(String text) {
		// The label is cached as picked (for example "05"). Calling initData right away regrades
		// and redraws with the new week count.
		cacheOptionValue("opt_finishTime", ""+text);
		finishTime=Integer.parseInt(text);
		initData();
	}

	/**
	 * 把全角字符转为半角字符 
	 */ 
	public static String ToDBC(String input) {
		// Full-width space (12288) becomes an ASCII space. Full-width characters 65281 to 65374
		// shift down by 65248 into ASCII 33 to 126, for example 65313 becomes 65 ('A'); all other
		// characters pass through.
		char[] c = input.toCharArray();
		for (int i = 0; i < c.length; i++) {
			if (c[i] == 12288) {
				c[i] = (char) 32;
				continue;
			}
			if (c[i]>65280&& c[i]<65375)
				c[i] = (char) (c[i] - 65248);
		}
		return new String(c);
	}


	
}
