/*
 * Walks the user through a nine-page survey (sex, height, current weight, target weight, birth
 * date, group, eating habits, exercise and body parts), then opens the weight plan. Each page is a
 * view inflated once in initViews, kept in mViews and shown by MyViewPagerAdapter inside a
 * ViewPager with a TabPageIndicator. Initial wheel and mark states are read from the shared static
 * HomeFragment.sSurvey, and answers are written back to it. Answers are also sent one field at a
 * time through saveUserInfo, whose success handler broadcasts the returned task state. Page
 * changes must go through mPageIndicator so that its page listener saves the page just left.
 */
package com.soltelor.app.ui3;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.soltelor.app.R;
import com.soltelor.app.bean.TaskState;
import com.soltelor.app.ui.base.BaseActivity;
import com.soltelor.app.utils.ApiClient;
import com.soltelor.app.utils.DateFormatUtil;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.util.LogUtils;
import com.viewpagerindicator.TabPageIndicator;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import com.soltelor.app.ui.view.widget.OnWheelChangedListener;
import com.soltelor.app.ui.view.widget.OnWheelClickedListener;
import com.soltelor.app.ui.view.widget.WheelView;
import com.soltelor.app.ui.view.widget.adapters.ArrayWheelAdapter;
import com.soltelor.app.ui.view.widget.adapters.NumericWheelAdapter;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles clicks for the back, previous and continue buttons and the tappable rows on the habit,
 * part and sport pages. It also listens to the four sport checkboxes so that only one stays
 * checked.
 */
public class MakePlanActivity extends BaseActivity implements
		View.OnClickListener, CompoundButton.OnCheckedChangeListener {

	Button btContinue, btLastStep;
	WheelView wvSex, wvHeight, wvWeight, wvWeightPoint, wvTargetWeight, wvTargetWeightPoint, wvYear, wvMonth, wvDay,
			wvObject, wvSports;
	ViewGroup llSports1, llSports2, llSports3, llSports4;
	CheckBox ivSports1, ivSports2, ivSports3, ivSports4;
	RadioButton mCrowdLarge, mCrowdStudent,
			mCrowdOfficer, mCrowdMother, mCrowdLimit;

	RadioButton mPartWhole, mPartFace, mPartPygal, mPartArm, mPartStomach,
			mPartWaist, mPartLeg, mPartPart;
	ViewGroup mPartLayout;

	ImageView cbBg1, cbBg2, cbBg3, cbBg4, cbBg5, cbBg6, cbBg7, cbBg8, cbBg9;
	ImageView cbPartBg1, cbPartBg2, cbPartBg3, cbPartBg4, cbPartBg5, cbPartBg6;

	/**
	 * Offsets that turn a wheel item index into a value: weight item 0 is 35 kg, height items
	 * cover 140 to 199 cm, and year item 0 is 1960.
	 */
	int minWeight = 35;
	int mMinHeight = 140;
	int mMaxHeight = 199;
	int mMinYear = 1960;

	private ViewPager mViewPager;
	private TabPageIndicator mPageIndicator;
	private List<View> mViews;
	private View mViewSex, mViewHeight, mViewWeight,mViewTargetWeight, mViewAge, mViewObject, mViewHabit,
			mViewSport, mViewPart;
	/**
	 * There are three titles for nine pages, so getPageTitle repeats them in a cycle.
	 */
	private static final String[] mTitleStrings = new String[] {"人群", "方法", "部位"};

	MyViewPagerAdapter myViewPagerAdapter;
	/**
	 * The position in each array is the wheel item index. sexs index is stored as the gender code,
	 * and objects entries are stored as text.
	 */
	String[] sexs = new String[] { "男", "女" };
	String[] objects = new String[] { "学生", "上班族", "产后妈妈", "大基数", "其他" };
	String[] parts = new String[] { "瘦脸", "瘦胳膊", "瘦大腿", "瘦腰", "瘦小腿" };
	String[] sports = new String[] { "0次", "1~4次", "5次以上" };

	/**
	 * mViews must exist before initViews fills it, and bindData must run after it because the
	 * adapter reads the completed list.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_make_plan);
		mViews = new ArrayList<View>();
		initViews();
		bindData();
	}

	/**
	 * The context is cast to Activity for the transition, so a non-Activity context throws
	 * ClassCastException.
	 */
	public static void launchSelf(Context context) {
		Intent intent = new Intent(context, MakePlanActivity.class);
		context.startActivity(intent);
		((Activity) context).overridePendingTransition(
				R.drawable.aishou_right_in, R.drawable.aishou_left_out);
	}

    /**
     * Builds all nine pages in pager order: 0 sex, 1 height, 2 weight, 3 target weight, 4 age, 5
     * group, 6 habits, 7 sports, 8 parts. Each wheel gets a default item first, which is replaced
     * by the stored survey value when that value is non-zero or non-empty. The order of mViews.add
     * calls sets the page indices that onPageSelected and onClick rely on.
     */
    private void initViews() {
		findViewById(R.id.ivBack).setOnClickListener(this);
		btContinue = (Button) findViewById(R.id.btContinue);
		btContinue.setOnClickListener(this);
		btLastStep = (Button) findViewById(R.id.btLastStep);
		btLastStep.setOnClickListener(this);
        mViewPager = (ViewPager) findViewById(R.id.pager);
        mPageIndicator = (TabPageIndicator) findViewById(R.id.indicator);
        // The listener goes on the indicator, which passes page changes on from the pager it is
        // bound to in bindData.
        mPageIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int arg0) {
				LogUtils.d("onPageSelected:" + arg0);
				// Any page selection shows the previous button and resets the continue label; only
				// page 8 changes the label again.
				btLastStep.setVisibility(View.VISIBLE);
				btContinue.setText("继续");
				switch (arg0) {
				case 1:
					LogUtils.d("sex:" + sexs[wvSex.getCurrentItem()]);
					saveUserInfo(sexs[wvSex.getCurrentItem()], "", "", "", "", "", "", "", "", "");
					HomeFragment.sSurvey.gender = wvSex.getCurrentItem();
					break;
				case 2:
					int heightCur = wvHeight.getCurrentItem();
					LogUtils.d((mMinHeight + heightCur) + "cm");
					saveUserInfo("", "", "", (mMinHeight + heightCur) + "", "", "", "", "", "", "");
					HomeFragment.sSurvey.height = mMinHeight + heightCur;
	                break;
				case 3:
					// Builds the weight from the whole-kg wheel plus the tenths wheel. For
					// example, item 20 and point 3 give 35 + 20 + 0.3 = 55.3. Formatting with US
					// symbols keeps '.' as the decimal separator on every device locale, so
					// parseFloat can read the result back.
					float weight = Float.parseFloat( new DecimalFormat("#.0", new DecimalFormatSymbols(Locale.US)).format(wvWeight.getCurrentItem() + minWeight
	    					+ (wvWeightPoint.getCurrentItem() / 10.0f)));
					LogUtils.d("weight:" + weight);
					saveUserInfo("", weight + "", "", "", "", "", "", "", "", "");
					HomeFragment.sSurvey.todayweight = weight;
					break;
				case 4:
					float targetWeight = Float.parseFloat( new DecimalFormat("#.0", new DecimalFormatSymbols(Locale.US)).format(wvTargetWeight.getCurrentItem() + minWeight
	    					+ (wvTargetWeightPoint.getCurrentItem() / 10.0f)));
					LogUtils.d("target weight:" + targetWeight);
					saveUserInfo("", "", targetWeight + "", "", "", "", "", "", "", "");
					HomeFragment.sSurvey.targetweight = targetWeight;
					break;
				case 5:
					LogUtils.d("year:" + (mMinYear + wvYear.getCurrentItem())
							+ " month:" + (wvMonth.getCurrentItem() + 1)
							+ " day:" + (wvDay.getCurrentItem() + 1));
					// Month and day wheels are zero-based, so 1 is added to each. Year item 26
					// becomes 1960 + 26 = 1986.
					String birthday = DateFormatUtil.getDateString(mMinYear
							+ wvYear.getCurrentItem(), wvMonth
							.getCurrentItem() + 1, wvDay.getCurrentItem() + 1);
					saveUserInfo("", "", "", "", birthday, "", "", "", "", "");
					HomeFragment.sSurvey.year = mMinYear + wvYear.getCurrentItem();
					HomeFragment.sSurvey.month = wvMonth.getCurrentItem() + 1;
					HomeFragment.sSurvey.day = wvDay.getCurrentItem() + 1;
					break;
				case 6:
					LogUtils.d("object:" + objects[wvObject.getCurrentItem()]);
					saveUserInfo("", "", "", "", "", objects[wvObject.getCurrentItem()], "", "", "", "");
					HomeFragment.sSurvey.object = objects[wvObject.getCurrentItem()];
					break;
				case 7:	
					LogUtils.d("diet:" + getFoodIndex());
					saveUserInfo("", "", "", "", "", "", getFoodIndex() + "", "", "", "");
					String foods = getFoodIndex();
					// Entries that are not numbers after the split are skipped by the restore loop
					// in initViews, which catches parse errors one entry at a time.
					HomeFragment.sSurvey.food = foods.split("|");
					break;
				case 8:	
					LogUtils.d("sports time:"
							+ (wvSports.getCurrentItem() + 1)
							+ " sport content:" + getSportsIndex());
					btContinue.setText("马上查看减肥计划");
					saveUserInfo("", "", "", "", "", "", "",
							(wvSports.getCurrentItem() + 1) + "",
							getSportsIndex() + "", "");
					// Stored as item + 1, giving 1 to 3, so that 0 can mean unanswered. The
					// restore step in initViews subtracts 1 again.
					HomeFragment.sSurvey.sportsCount = wvSports.getCurrentItem() + 1;
					HomeFragment.sSurvey.sportsContent = getSportsIndex();
					break;
				default:
					break;
				}
			}
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}
			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
		LayoutInflater mLayoutInflater = getLayoutInflater();
		// Tapping a visible row scrolls that wheel to it with animation. The same listener is
		// shared by every wheel.
		OnWheelClickedListener click = new OnWheelClickedListener() {
			public void onItemClicked(WheelView wheel, int itemIndex) {
				wheel.setCurrentItem(itemIndex, true);
			}
		};
		mViewSex = mLayoutInflater.inflate(R.layout.view_plan_sex, null);
		wvSex = (WheelView) mViewSex.findViewById(R.id.wvSex);
		wvSex.setViewAdapter(new ArrayWheelAdapter<String>(this,sexs));
		wvSex.setCyclic(false);
		wvSex.setCurrentItem(1);
		wvSex.addClickingListener(click);
		// A gender of 0 selects item 0, and any other stored value selects item 1. This overrides
		// the default set just above.
		if(HomeFragment.sSurvey.gender == 0){
			wvSex.setCurrentItem(0);	
		}else{
			wvSex.setCurrentItem(1);	
		}
		mViews.add(mViewSex);

		mViewHeight = mLayoutInflater.inflate(R.layout.view_plan_height, null);
		wvHeight = (WheelView) mViewHeight.findViewById(R.id.wvHeight);
		wvHeight.setViewAdapter(new NumericWheelAdapter(this, mMinHeight,mMaxHeight,"%d cm"));
		wvHeight.setCyclic(false);
		// The default item 25 is 165 cm. A stored height outside 140 to 199 would give an index
		// outside the wheel's range.
		wvHeight.setCurrentItem(25);
		wvHeight.addClickingListener(click);
		if(HomeFragment.sSurvey.height != 0){
			wvHeight.setCurrentItem(HomeFragment.sSurvey.height - mMinHeight);
		}
		mViews.add(mViewHeight);

		mViewWeight = mLayoutInflater.inflate(R.layout.view_plan_todayweight, null);
		wvWeight = (WheelView) mViewWeight.findViewById(R.id.wvWeight);
		wvWeight.setViewAdapter(new NumericWheelAdapter(this, minWeight, 200));
		wvWeight.setCyclic(false);
		wvWeight.setCurrentItem(20);
		wvWeightPoint = (WheelView) mViewWeight.findViewById(R.id.wvWeightPoint);
		wvWeightPoint.setViewAdapter(new NumericWheelAdapter(this, 0, 9,".%d"));
		wvWeightPoint.setCyclic(false);
		wvWeightPoint.setCurrentItem(0);
		wvWeight.addClickingListener(click);
		wvWeightPoint.addClickingListener(click);
		if(HomeFragment.sSurvey.todayweight != 0){
			// Splits the stored weight into whole kilograms and tenths. Rounding to tenths first
			// avoids a float such as 62.699997 being cut down to 62.6. For example, 62.7 gives 627
			// tenths, so the weight wheel goes to item 27 and the point wheel to item 7.
			int targetTenths = Math.round(HomeFragment.sSurvey.todayweight * 10);
			int targetLeftValue = targetTenths / 10;
			int targetRightValue = targetTenths % 10;
			wvWeight.setCurrentItem(targetLeftValue - minWeight);
			wvWeightPoint.setCurrentItem(targetRightValue);
		}
		mViews.add(mViewWeight);
		
		mViewTargetWeight = mLayoutInflater.inflate(R.layout.view_plan_targetweight, null);
		wvTargetWeight = (WheelView) mViewTargetWeight.findViewById(R.id.wvTargetWeight);
		wvTargetWeight.setViewAdapter(new NumericWheelAdapter(this, minWeight, 200));
		wvTargetWeight.setCyclic(false);
		wvTargetWeight.setCurrentItem(20);
		wvTargetWeightPoint = (WheelView) mViewTargetWeight.findViewById(R.id.wvTargetWeightPoint);
		wvTargetWeightPoint.setViewAdapter(new NumericWheelAdapter(this, 0, 9,".%d"));
		wvTargetWeightPoint.setCyclic(false);
		wvTargetWeightPoint.setCurrentItem(0);
		wvTargetWeight.addClickingListener(click);
		wvTargetWeightPoint.addClickingListener(click);
		if(HomeFragment.sSurvey.targetweight != 0){
			int targetTenths = Math.round(HomeFragment.sSurvey.targetweight * 10);
			int targetLeftValue = targetTenths / 10;
			int targetRightValue = targetTenths % 10;
			wvTargetWeight.setCurrentItem(targetLeftValue - minWeight);
			wvTargetWeightPoint.setCurrentItem(targetRightValue);
		}
		
		mViews.add(mViewTargetWeight);

        mViewAge = mLayoutInflater.inflate(R.layout.view_plan_age, null);
		// Only year and month changes call updateDays, because those are what change the number of
		// days in the month. Day changes do not.
		OnWheelChangedListener changeListener = new OnWheelChangedListener() {
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				updateDays(wvYear, wvMonth, wvDay);
			}
		};
		wvYear = (WheelView) mViewAge.findViewById(R.id.wvYear);
		wvYear.setViewAdapter(new NumericWheelAdapter(this, mMinYear, 2012));
		wvYear.setCyclic(false);
		wvYear.addClickingListener(click);
		wvYear.addChangingListener(changeListener);
		wvMonth = (WheelView) mViewAge.findViewById(R.id.wvMonth);
		wvMonth.setViewAdapter(new NumericWheelAdapter(this, 1, 12));
		wvMonth.setCyclic(false);
		wvMonth.addClickingListener(click);
		wvMonth.addChangingListener(changeListener);
		wvDay = (WheelView) mViewAge.findViewById(R.id.wvDay);
		wvDay.setViewAdapter(new NumericWheelAdapter(this, 1, 31));
		wvDay.setCyclic(false);
		wvDay.addClickingListener(click);
		// The defaults are item 26, 5 and 14, which mean 1986, June and the 15th. Stored values
		// replace them when non-zero.
		wvYear.setCurrentItem(26);
		if(HomeFragment.sSurvey.year !=0){
			wvYear.setCurrentItem(HomeFragment.sSurvey.year - mMinYear);
		}
		wvMonth.setCurrentItem(5);
		if(HomeFragment.sSurvey.month !=0){
			wvMonth.setCurrentItem(HomeFragment.sSurvey.month - 1);
		}
		wvDay.setCurrentItem(14);
		if(HomeFragment.sSurvey.day !=0){
			wvDay.setCurrentItem(HomeFragment.sSurvey.day - 1);
		}
		
		// Runs once after all three wheels are positioned so the day range matches the restored
		// month. For example, a stored 31st in a 30-day month is pulled back to the 30th.
		updateDays(wvYear, wvMonth, wvDay);
		mViews.add(mViewAge);

        mViewObject = mLayoutInflater.inflate(R.layout.view_plan_object, null);
		wvObject = (WheelView) mViewObject.findViewById(R.id.wvObject);
		wvObject.setViewAdapter(new ArrayWheelAdapter<String>(this, objects));
		wvObject.setCyclic(false);
		wvObject.setCurrentItem(1);
		wvObject.addClickingListener(click);
		// Matches the stored text by its ending against each group label. Text that matches none
		// of them leaves the default item 1.
		if(!TextUtils.isEmpty(HomeFragment.sSurvey.object)){
			if(HomeFragment.sSurvey.object.endsWith("学生")){
				wvObject.setCurrentItem(0);
			}else if(HomeFragment.sSurvey.object.endsWith("上班族")){
				wvObject.setCurrentItem(1);
			}else if(HomeFragment.sSurvey.object.endsWith("产后妈妈")){
				wvObject.setCurrentItem(2);
			}else if(HomeFragment.sSurvey.object.endsWith("大基数")){
				wvObject.setCurrentItem(3);
			}else if(HomeFragment.sSurvey.object.endsWith("其他")){
				wvObject.setCurrentItem(4);
			}
		}
		mViews.add(mViewObject);

        // On the habits page, tapping row rlBgN toggles its mark image cbBgN. That image's
        // visibility is the selection that getFoodIndex reads.
        mViewHabit = mLayoutInflater.inflate(R.layout.view_plan_habit, null);
		mViewHabit.findViewById(R.id.rlBg1).setOnClickListener(this);
		mViewHabit.findViewById(R.id.rlBg2).setOnClickListener(this);
		mViewHabit.findViewById(R.id.rlBg3).setOnClickListener(this);
		mViewHabit.findViewById(R.id.rlBg4).setOnClickListener(this);
		mViewHabit.findViewById(R.id.rlBg5).setOnClickListener(this);
		mViewHabit.findViewById(R.id.rlBg6).setOnClickListener(this);
		mViewHabit.findViewById(R.id.rlBg7).setOnClickListener(this);
		mViewHabit.findViewById(R.id.rlBg8).setOnClickListener(this);
		mViewHabit.findViewById(R.id.rlBg9).setOnClickListener(this);

		cbBg1 = (ImageView) mViewHabit.findViewById(R.id.cbBg1);
		cbBg2 = (ImageView) mViewHabit.findViewById(R.id.cbBg2);
		cbBg3 = (ImageView) mViewHabit.findViewById(R.id.cbBg3);
		cbBg4 = (ImageView) mViewHabit.findViewById(R.id.cbBg4);
		cbBg5 = (ImageView) mViewHabit.findViewById(R.id.cbBg5);
		cbBg6 = (ImageView) mViewHabit.findViewById(R.id.cbBg6);
		cbBg7 = (ImageView) mViewHabit.findViewById(R.id.cbBg7);
		cbBg8 = (ImageView) mViewHabit.findViewById(R.id.cbBg8);
		cbBg9 = (ImageView) mViewHabit.findViewById(R.id.cbBg9);
		// Marks are restored from the stored food codes 1 to 9. The inner catch skips each entry
		// that is not a number, and the outer catch also covers a null array.
		try { 
			if(HomeFragment.sSurvey.food.length > 0){
					for (int i = 0; i < HomeFragment.sSurvey.food.length; i++) {
						try {
							int tempInt = Integer.parseInt(HomeFragment.sSurvey.food[i]);
							switch (tempInt) {
							case 1:
								cbBg1.setVisibility(View.VISIBLE);
								break;
							case 2:
								cbBg2.setVisibility(View.VISIBLE);
								break;	
							case 3:
								cbBg3.setVisibility(View.VISIBLE);
								break;	
							case 4:
								cbBg4.setVisibility(View.VISIBLE);
								break;	
							case 5:
								cbBg5.setVisibility(View.VISIBLE);
								break;	
							case 6:
								cbBg6.setVisibility(View.VISIBLE);
								break;	
							case 7:
								cbBg7.setVisibility(View.VISIBLE);
								break;	
							case 8:
								cbBg8.setVisibility(View.VISIBLE);
								break;	
							case 9:
								cbBg9.setVisibility(View.VISIBLE);
								break;								
							}
						} catch (Exception e) {
						}
					}
			}  
		} catch (Exception e) {
		}  
		mViews.add(mViewHabit);

		mViewSport = mLayoutInflater.inflate(R.layout.view_plan_sports, null);
		wvSports = (WheelView) mViewSport.findViewById(R.id.wvSports);
		wvSports.setViewAdapter(new ArrayWheelAdapter<String>(this, sports));
		wvSports.setCyclic(false);
		wvSports.addClickingListener(click);
		// The block of sport types is shown only when the count is above "0次" (item 0).
		wvSports.addChangingListener(new OnWheelChangedListener() {
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				if (newValue == 0) {
					mViewSport.findViewById(R.id.llSports).setVisibility(View.GONE);
				} else {
					mViewSport.findViewById(R.id.llSports).setVisibility(View.VISIBLE);
				}
			}
		});
		// Hidden here as well, so the starting state matches item 0 even if the change listener
		// does not run.
		mViewSport.findViewById(R.id.llSports).setVisibility(View.GONE);
		wvSports.setCurrentItem(0);
		if(HomeFragment.sSurvey.sportsCount !=0){
			wvSports.setCurrentItem(HomeFragment.sSurvey.sportsCount -1);
		}
		mViews.add(mViewSport);

		llSports1 = (ViewGroup) mViewSport.findViewById(R.id.llSports1);
		llSports1.setOnClickListener(this);
		llSports2 = (ViewGroup) mViewSport.findViewById(R.id.llSports2);
		llSports2.setOnClickListener(this);
		llSports3 = (ViewGroup) mViewSport.findViewById(R.id.llSports3);
		llSports3.setOnClickListener(this);
		llSports4 = (ViewGroup) mViewSport.findViewById(R.id.llSports4);
		llSports4.setOnClickListener(this);
		
		ivSports1 = (CheckBox) mViewSport.findViewById(R.id.ivSports1);
		ivSports1.setOnCheckedChangeListener(this);
		ivSports2 = (CheckBox) mViewSport.findViewById(R.id.ivSports2);
		ivSports2.setOnCheckedChangeListener(this);
		ivSports3 = (CheckBox) mViewSport.findViewById(R.id.ivSports3);
		ivSports3.setOnCheckedChangeListener(this);
		ivSports4 = (CheckBox) mViewSport.findViewById(R.id.ivSports4);
		ivSports4.setOnCheckedChangeListener(this);

		// Restores the single sport type, 1 to 4. Because this activity is the checked-change
		// listener, each setChecked call also runs onCheckedChanged.
		if(HomeFragment.sSurvey.sportsContent != 0){
			switch (HomeFragment.sSurvey.sportsContent) {
			case 1:		
				ivSports1.setChecked(true);
				ivSports2.setChecked(false);
				ivSports3.setChecked(false);
				ivSports4.setChecked(false);
				break;
			case 2:		
				ivSports1.setChecked(false);
				ivSports2.setChecked(true);
				ivSports3.setChecked(false);
				ivSports4.setChecked(false);
				break;
			case 3:		
				ivSports1.setChecked(false);
				ivSports2.setChecked(false);
				ivSports3.setChecked(true);
				ivSports4.setChecked(false);
				break;	
			case 4:		
				ivSports1.setChecked(false);	
				ivSports2.setChecked(false);
				ivSports3.setChecked(false);
				ivSports4.setChecked(true);
				break;	
			}
		}

		mViewPart = mLayoutInflater.inflate(R.layout.view_plan_part, null);
		mViewPart.findViewById(R.id.rlPartBg1).setOnClickListener(this);
		mViewPart.findViewById(R.id.rlPartBg2).setOnClickListener(this);
		mViewPart.findViewById(R.id.rlPartBg3).setOnClickListener(this);
		mViewPart.findViewById(R.id.rlPartBg4).setOnClickListener(this);
		mViewPart.findViewById(R.id.rlPartBg5).setOnClickListener(this);
		mViewPart.findViewById(R.id.rlPartBg6).setOnClickListener(this);

		cbPartBg1 = (ImageView) mViewPart.findViewById(R.id.cbPartBg1);
		cbPartBg2 = (ImageView) mViewPart.findViewById(R.id.cbPartBg2);
		cbPartBg3 = (ImageView) mViewPart.findViewById(R.id.cbPartBg3);
		cbPartBg4 = (ImageView) mViewPart.findViewById(R.id.cbPartBg4);
		cbPartBg5 = (ImageView) mViewPart.findViewById(R.id.cbPartBg5);
		cbPartBg6 = (ImageView) mViewPart.findViewById(R.id.cbPartBg6);
		// Same restore pattern as the habit marks, for part codes 1 to 6.
		try { 
			if(HomeFragment.sSurvey.part.length > 0){
					for (int i = 0; i < HomeFragment.sSurvey.part.length; i++) {
						try {
							int tempInt = Integer.parseInt(HomeFragment.sSurvey.part[i]);
							switch (tempInt) {
							case 1:
								cbPartBg1.setVisibility(View.VISIBLE);
								break;
							case 2:
								cbPartBg2.setVisibility(View.VISIBLE);
								break;	
							case 3:
								cbPartBg3.setVisibility(View.VISIBLE);
								break;	
							case 4:
								cbPartBg4.setVisibility(View.VISIBLE);
								break;	
							case 5:
								cbPartBg5.setVisibility(View.VISIBLE);
								break;	
							case 6:
								cbPartBg6.setVisibility(View.VISIBLE);
								break;								
							}
						} catch (Exception e) {
						}
					}
			}
		} catch (Exception e) {
		} 
		
		mViews.add(mViewPart);
	}

	/**
	 * Builds a '|'-prefixed list of the selected habit codes in ascending order. For example, rows
	 * 2 and 5 marked give "|2|5". When nothing is marked the result is "0".
	 */
	private String getFoodIndex() {
		String str = "";
		if (cbBg1.getVisibility() == View.VISIBLE) {
			str += "|1";
		}
		if (cbBg2.getVisibility() == View.VISIBLE) {
			str += "|2";
		}
		if (cbBg3.getVisibility() == View.VISIBLE) {
			str += "|3";
		}
		if (cbBg4.getVisibility() == View.VISIBLE) {
			str += "|4";
		}
		if (cbBg5.getVisibility() == View.VISIBLE) {
			str += "|5";
		}
		if (cbBg6.getVisibility() == View.VISIBLE) {
			str += "|6";
		}
		if (cbBg7.getVisibility() == View.VISIBLE) {
			str += "|7";
		}
		if (cbBg8.getVisibility() == View.VISIBLE) {
			str += "|8";
		}				
		if (cbBg9.getVisibility() == View.VISIBLE) {
			str += "|9";
		}
		
		if(TextUtils.isEmpty(str)){
			str += "0";
		}
		return str;
	}

	/**
	 * Same encoding as getFoodIndex for the six part marks. Parts 1 and 6 give "|1|6", and no
	 * selection gives "0".
	 */
	private String getPartIndex() {
		String str =  "";
		if (cbPartBg1.getVisibility() == View.VISIBLE) {
			str += "|1";
		}
		if (cbPartBg2.getVisibility() == View.VISIBLE) {
			str += "|2";
		}
		if (cbPartBg3.getVisibility() == View.VISIBLE) {
			str += "|3";
		}
		if (cbPartBg4.getVisibility() == View.VISIBLE) {
			str += "|4";
		}
		if (cbPartBg5.getVisibility() == View.VISIBLE) {
			str += "|5";
		}
		if (cbPartBg6.getVisibility() == View.VISIBLE) {
			str += "|6";
		}
		if(TextUtils.isEmpty(str)){
			str += "0";
		}
		return str;
	}
	
	/**
	 * Returns the code of the first checked sport box in the order 1 to 4, or 0 if none is
	 * checked.
	 */
	private int getSportsIndex() {
		int result = 0;
		if (ivSports1.isChecked()) {
			result = 1;
		} else if (ivSports2.isChecked()) {
			result = 2;
		} else if (ivSports3.isChecked()) {
			result = 3;
		} else if (ivSports4.isChecked()) {
			result = 4;
		}
		return result;
	}
	
	/**
	 * Toggles a habit mark: VISIBLE becomes GONE, and any other state becomes VISIBLE.
	 */
	private void showCheckBox(ImageView cb) {
		int visible = cb.getVisibility();
		cb.setVisibility(visible == View.VISIBLE ? View.GONE
				: View.VISIBLE);
	}
	
	private void showPartCheckBox(ImageView cb) {
		int visible = cb.getVisibility();
		cb.setVisibility(visible == View.VISIBLE ? View.GONE
				: View.VISIBLE);
	}

	/**
	 * Rebuilds the day wheel so it offers only the days of the chosen month. It then clamps the
	 * selected day into that range.
	 */
	void updateDays(WheelView year, WheelView month, WheelView day) {
		Calendar calendar = Calendar.getInstance();
		// start from the 1st so that changing the month does not roll over
		calendar.set(Calendar.DAY_OF_MONTH, 1);
		calendar.set(Calendar.YEAR, mMinYear + year.getCurrentItem());
		calendar.set(Calendar.MONTH, month.getCurrentItem());

		// For example, February 1988 gives 29 days.
		int maxDays = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
		day.setViewAdapter(new DateNumericAdapter(this, 1, maxDays, calendar
				.get(Calendar.DAY_OF_MONTH) - 1));
		// If day item 30 (the 31st) was selected, min(29, 31) = 29, so the wheel moves to item 28.
		int curDay = Math.min(maxDays, day.getCurrentItem() + 1);
		day.setCurrentItem(curDay - 1, true);
	}
	
    /**
     * Delegates every call to NumericWheelAdapter. The current argument is accepted but not passed
     * on.
     */
    private class DateNumericAdapter extends NumericWheelAdapter {  
        public DateNumericAdapter(Context context, int minValue, int maxValue, int current) {  
            super(context, minValue, maxValue);  
        }  
          
        @Override  
        protected void configureTextView(TextView view) {  
            super.configureTextView(view);  
        }  
          
        @Override  
        public View getItem(int index, View cachedView, ViewGroup parent) {  
            return super.getItem(index, cachedView, parent);  
        }  
    }  

	/**
	 * The adapter wraps the same mViews list, so the page count and order are fixed by initViews.
	 */
	private void bindData() {
		myViewPagerAdapter = new MyViewPagerAdapter(mViews);
		mViewPager.setAdapter(myViewPagerAdapter);
		mPageIndicator.setViewPager(mViewPager);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ivBack:
			finish();
			break;
		case R.id.rlBg1:
			showCheckBox(cbBg1);
			break;
		case R.id.rlBg2:
			showCheckBox(cbBg2);
			break;
		case R.id.rlBg3:
			showCheckBox(cbBg3);
			break;
		case R.id.rlBg4:
			showCheckBox(cbBg4);
			break;
		case R.id.rlBg5:
			showCheckBox(cbBg5);
			break;
		case R.id.rlBg6:
			showCheckBox(cbBg6);
			break;
		case R.id.rlBg7:
			showCheckBox(cbBg7);
			break;
		case R.id.btLastStep:
			// Calls the indicator rather than the pager directly, so onPageSelected fires and
			// saves the previous page's answer.
			mPageIndicator.setCurrentItem(mViewPager.getCurrentItem() - 1);
			break;
		case R.id.btContinue:
			// On the last page (8 of a count of 9), saves the food and part codes, writes the
			// parts into the survey and starts WeightPlanActivity. On any other page it moves
			// forward by one.
			int cur = mViewPager.getCurrentItem();
			int count = myViewPagerAdapter.getCount();
			if (cur + 1 >= count) {
				LogUtils.d("part:" + getPartIndex());
				saveUserInfo("", "", "", "", "", "", getFoodIndex() + "", "", "", getPartIndex() + "");
				String parts = getPartIndex();
				HomeFragment.sSurvey.part = parts.split("|");
				showToast("我们已经帮你添加了新的任务");
				WeightPlanActivity.lauchSeflt(MakePlanActivity.this);
				// Finishes this activity from a background thread after a 100 ms pause, so the
				// next screen is started before this one closes.
				Thread t = new Thread(new Runnable() {
					public void run() {
						try {
							Thread.sleep(100);
							finish();
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				});
				t.start();
			} else {
				mPageIndicator.setCurrentItem(cur + 1);
			}
			break;
		case R.id.rlBg8:
			showCheckBox(cbBg8);
			break;
		case R.id.rlBg9:
			showCheckBox(cbBg9);
			break;
		case R.id.rlPartBg1:
			showPartCheckBox(cbPartBg1);
			break;
		case R.id.rlPartBg2:
			showPartCheckBox(cbPartBg2);
			break;
		case R.id.rlPartBg3:
			showPartCheckBox(cbPartBg3);
			break;
		case R.id.rlPartBg4:
			showPartCheckBox(cbPartBg4);
			break;
		case R.id.rlPartBg5:
			showPartCheckBox(cbPartBg5);
			break;
		case R.id.rlPartBg6:
			showPartCheckBox(cbPartBg6);
			break;
		// Tapping a sport row checks its box and clears the other three, the same exclusive choice
		// that onCheckedChanged enforces.
		case R.id.llSports1:
			ivSports1.setChecked(true);
			ivSports2.setChecked(false);
			ivSports3.setChecked(false);
			ivSports4.setChecked(false);
			break;
		case R.id.llSports2:
			ivSports1.setChecked(false);
			ivSports2.setChecked(true);
			ivSports3.setChecked(false);
			ivSports4.setChecked(false);
			break;
		case R.id.llSports3:
			ivSports1.setChecked(false);
			ivSports2.setChecked(false);
			ivSports3.setChecked(true);
			ivSports4.setChecked(false);
			break;
		case R.id.llSports4:
			ivSports1.setChecked(false);
			ivSports2.setChecked(false);
			ivSports3.setChecked(false);
			ivSports4.setChecked(true);
			break;
		default:
			break;
		}
	}
    /**
     * Sends one save request. Fields that are not being saved are passed as empty strings, so each
     * caller fills only the slot for its own answer.
     */
    private void  saveUserInfo(String gender, String todayweight, String targetweight, String height, String birthday,
			String object, String food, String sportsCount, String sportsContent, String part){
		ApiClient.saveUserInfo(MakePlanActivity.this, gender, todayweight, targetweight, height, birthday, object, food, sportsCount, sportsContent, part,
				new RequestCallBack<String>() {
					public void onFailure(HttpException error, String msg) {
						LogUtils.d(msg);
						// Shows the failure message itself only when it equals the network-error
						// string. Any other failure shows the generic load-error text.
						if (msg.equals(getResources().getString(R.string.net_error))) {
							showToast(msg);
						} else {
							showToast(getResources().getString(R.string.load_error));
						}
					}
					public void onSuccess(ResponseInfo<String> responseInfo) {
						LogUtils.d("saveUserInfo:" + responseInfo.result);
						try {
							// Reads the "task" object from the response. The broadcast is still
							// sent when TaskState.getData returns null, but without the "task"
							// extra. A JSON parse error means no broadcast is sent.
							JSONObject obj = new JSONObject(responseInfo.result);
							JSONObject taskJson = obj.optJSONObject("task");
							TaskState mTaskState = TaskState.getData(taskJson);
							Intent updateTaskIntent = new Intent("update_task_state");
							if(mTaskState != null){
								updateTaskIntent.putExtra("task",mTaskState);
							}
							sendBroadcast(updateTaskIntent);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
    }

	/**
	 * Pages are views that are built in advance and kept in the list. Adding and removing them
	 * from the container keeps their wheel and mark state while the user pages back and forth.
	 */
	public class MyViewPagerAdapter extends PagerAdapter { // 定义一个viewpager的适配器
		private List<View> mListViews;
		public MyViewPagerAdapter(List<View> mListViews) {
			this.mListViews = mListViews;
		}
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView(mListViews.get(position));
		}
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// The view itself is returned as the page key, which is why isViewFromObject compares
			// by identity.
			container.addView(mListViews.get(position), 0);
			return mListViews.get(position);
		}
		@Override
		public int getCount() {
			return mListViews.size();
		}
		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

	    @Override  
	    public CharSequence getPageTitle(int position) {  
	        // The position wraps around the three titles. For example, page 4 gets title index 1
	        // and page 8 gets index 2.
	        return mTitleStrings[position % mTitleStrings.length].toUpperCase(Locale.US);  
	    } 

	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if(isChecked){
			switch (buttonView.getId()) {
			case R.id.ivSports1:
				ivSports2.setChecked(false);
				ivSports3.setChecked(false);
				ivSports4.setChecked(false);
				break;
			case R.id.ivSports2:
				ivSports1.setChecked(false);
				ivSports3.setChecked(false);
				ivSports4.setChecked(false);
				break;
			case R.id.ivSports3:
				ivSports1.setChecked(false);
				ivSports2.setChecked(false);
				ivSports4.setChecked(false);
				break;
			case R.id.ivSports4:
				ivSports1.setChecked(false);
				ivSports2.setChecked(false);
				ivSports3.setChecked(false);
				break;
			default:
				break;
			}
		}
	}
}
