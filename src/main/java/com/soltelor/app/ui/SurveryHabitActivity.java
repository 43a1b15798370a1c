/*
 * Runs a three-page multiple-choice habit questionnaire whose questions and answer items live in
 * the shared ToolsDataManager singleton. Each page shows one question's answers in a ListView, and
 * taps flip AnswerItem.mChecked directly on those shared objects. The continue button copies the
 * flags as "1"/"0" strings into that question's mResult, then advances through
 * initSurveryQuestion, which swaps the list and reports a statistic. After the third page,
 * saveDataModel turns the three result arrays into a score and slot mapping on the user profile,
 * and the personal-info screen opens. mCurrentType is the page state that onClick, isChecked and
 * back handling all switch on.
 */
package com.soltelor.app.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.soltelor.app.R;
import com.soltelor.app.model.cfg.ToolsDataManager;
import com.soltelor.app.model.data.tools.DataMeProfile;
import com.soltelor.app.model.data.tools.DataQuestionnaireSurvey;
import com.soltelor.app.model.data.tools.DataQuestionnaireSurvey.AnswerItem;
import com.soltelor.app.model.data.tools.DataQuestionnaireSurvey.QuestionnaireItem;
import com.soltelor.app.model.util.HConst.SolteLor_Survery_Question_Field;
import com.soltelor.app.config.Staticstics;
import com.soltelor.app.ui.base.BaseActivity;
import com.soltelor.app.ui.dialog.CustomTipsSureCancelDialog;
import com.soltelor.app.ui.dialog.CustomTipsSureCancelDialog.ICustomTipsDialogCallBack;
import com.soltelor.app.ui.dialog.CustomTipsSureCancelDialog.TYPE;
import com.soltelor.app.ui.view.widget.OnWheelChangedListener;
import com.soltelor.app.ui.view.widget.WheelView;
import com.soltelor.app.ui.view.widget.adapters.AbstractWheelTextAdapter;

import java.util.ArrayList;

public class SurveryHabitActivity extends BaseActivity implements
		OnClickListener, OnItemClickListener, OnWheelChangedListener {
	// 调试
	private final String Tag = SurveryHabitActivity.class.getSimpleName();

	private Context mContext = null;
	private TextView mPageTextView = null;
	private TextView mPageTitleView = null;
	private ListView mSurveryListView = null;
	/**
	 * Answer list of the question now on screen; it is the same list held by the singleton, so
	 * checking a row changes the stored questionnaire and persists across pages.
	 */
	private ArrayList<AnswerItem> mListData = null;
	private SurveryListViewAdapter mSurveryListViewAdapter = null;
	private ToolsDataManager mToolsDataMgr = ToolsDataManager.getInstance();
	private LinearLayout mHeaderView = null;
	private LinearLayout mContinueButtonView = null;
	private TextView mQuestionText = null;
	private TextView mQuestionParameterText = null;
	private int mIndex = 0;

	private WheelView mSurveryWheelView = null;
	private SurveryAdapter mWheelAdapter = null;

	/**
	 * Starts on the first page, matching the answer list onCreate loads from question 0.
	 */
	private SolteLor_Survery_Question_Field mCurrentType = SolteLor_Survery_Question_Field.Survery_Field_NewData_1;

	// region life circle
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.mContext = this;
		this.setContentView(R.layout.activity_survery);
		this.mPageTextView = (TextView) findViewById(R.id.activity_survery_page_count_text);
		this.mPageTitleView = (TextView) findViewById(R.id.activity_survery_title);
		this.mSurveryListView = (ListView) findViewById(R.id.activity_survery_header_list_field);
		// Rows must not take focus so that taps reach the list's item-click listener.
		this.mSurveryListView.setItemsCanFocus(false);
		this.mSurveryListView
				.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		// The anonymous listener set further down replaces this one, so the activity's own
		// onItemClick receives nothing from the list.
		this.mSurveryListView.setOnItemClickListener(this);

		this.mHeaderView = (LinearLayout) findViewById(R.id.header_title_layout);
		this.mContinueButtonView = (LinearLayout) findViewById(R.id.activity_survery_continue_btn_field);

		this.mQuestionText = (TextView) mHeaderView
				.findViewById(R.id.list_header_question_text);
		this.mQuestionParameterText = (TextView) mHeaderView
				.findViewById(R.id.list_header_parameter_text);

		this.mSurveryWheelView = (WheelView) findViewById(R.id.activity_survery_header_wheel_field);
		// The wheel gets three visible rows and its adapter here but is hidden below; the three
		// list pages never make it visible.
		mSurveryWheelView.setVisibleItems(3);
		mSurveryWheelView.addChangingListener(this);
		mWheelAdapter = new SurveryAdapter(this);
		mSurveryWheelView.setViewAdapter(mWheelAdapter);

		this.mContinueButtonView.setOnClickListener(this);

		this.mHeaderView.setBackgroundResource(R.drawable.bg_title_sur);
		this.mQuestionText.setTextColor(0xffffffff);
		this.mHeaderView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
		mSurveryWheelView.setVisibility(View.GONE);

		this.mPageTitleView.setText("生活习惯");
		ArrayList<QuestionnaireItem> questionList = this.mToolsDataMgr
				.getDataQuestionnaireSurvey().mDataSurveyList;
		// With no questions loaded, an empty list keeps the adapter's data non-null.
		if (questionList.size() > 0) {
			mListData = questionList.get(0).mAnswer;
		} else {
			mListData = new ArrayList<DataQuestionnaireSurvey.AnswerItem>(5);
		}
		mToolsDataMgr = ToolsDataManager.getInstance();
		mSurveryListViewAdapter = new SurveryListViewAdapter(mContext, null,
				mListData);
		mSurveryListView.setAdapter(mSurveryListViewAdapter);
		// Selection rules live here rather than in the ListView's own choice state; the adapter
		// reads mChecked from the items.
		mSurveryListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				AnswerItem item = (AnswerItem) mSurveryListViewAdapter
						.getItem(position);
				// Positions with no item are ignored.
				if (item == null) {
					return;
				}
				// 如果已选择 最后一项
				if (mSurveryListViewAdapter.getCount() - 1 == position) {
					((AnswerItem) mSurveryListViewAdapter
							.getItem(mSurveryListViewAdapter.getCount() - 1)).mChecked = true;
					// Tapping the last answer always leaves it checked (it is not toggled) and
					// clears every other answer; for example, with four answers, tapping position
					// 3 leaves only item 3 checked.
					for (int i = 0; i < mSurveryListViewAdapter.getCount() - 1; i++) {
						((AnswerItem) mSurveryListViewAdapter.getItem(i)).mChecked = false;
					}
				} else {
					// Any other answer toggles, and the last answer is cleared, so the last one is
					// never checked together with others.
					item.mChecked = !item.mChecked;
					((AnswerItem) mSurveryListViewAdapter
							.getItem(mSurveryListViewAdapter.getCount() - 1)).mChecked = false;
				}
				// The flags changed in the data, so the rows must be redrawn to show them.
				mSurveryListViewAdapter.notifyDataSetChanged();
			}
		});

		// getQuestionItem returns null when the questionnaire is empty, and the resulting
		// exception is swallowed so the page still opens with blank text.
		try {
			mQuestionText.setText("  "
					+ getQuestionItem(0).mQuestion);
		} catch (Exception e) {
		}
		try {
			mQuestionParameterText.setText(getQuestionItem(0).mParameter);
		} catch (Exception e) {
		}
		// The page counter is set by hand here and in each page transition, not derived from the
		// question count.
		this.mPageTextView.setText("1/3");
		
		// Presets the first result of questions 1 and 3 to "1"; if there are fewer than four
		// questions or mResult is too short, the exception is swallowed. Question 1's results are
		// rewritten in full by isChecked when page two is left.
		try {
			mToolsDataMgr.getDataQuestionnaireSurvey().mDataSurveyList.get(1).mResult[0] = "1";
			mToolsDataMgr.getDataQuestionnaireSurvey().mDataSurveyList.get(3).mResult[0] = "1";
		} catch (Exception e) {
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Starts this screen with a plain explicit intent that carries no extras.
	 */
	public static void LaunchSelf(Context context) {
		Intent intent = new Intent();
		intent.setClass(context, SurveryHabitActivity.class);
		context.startActivity(intent);
	}

	/**
	 * Scores the three answered questions onto the shared profile; it needs each of questions 0 to
	 * 2 to hold at least four non-null results, which isChecked fills with "1" or "0".
	 */
	private void saveDataModel() {
		ArrayList<QuestionnaireItem> mDataSurveyList = ToolsDataManager.getInstance()
				.getDataQuestionnaireSurvey().mDataSurveyList;
		// 获取数据模型
		DataMeProfile userinfo = ToolsDataManager.getInstance().getMeProfile();
		// The score starts at 100 and each "1" deducts 8, or 12 for the second result of question
		// 2. With all twelve checked: 100 - 11×8 - 12 = 0; with none it stays 100.
		userinfo.mScores = 100;
		String[] resultarr = mDataSurveyList.get(0).mResult;
		// The profile slots are not in question order: question 0 fills slots 0, 4, 3 and 5,
		// question 1 fills 1, 2, 6 and 9, and question 2 fills 8, 11, 7 and 10, so the profile's
		// mResult needs at least twelve entries.
		userinfo.mResult[0] = resultarr[0];
		userinfo.mResult[4] = resultarr[1];
		userinfo.mResult[3] = resultarr[2];
		userinfo.mResult[5] = resultarr[3];
		if (resultarr[0].equals("1")) {
			userinfo.mScores -= 8;
		}
		if (resultarr[1].equals("1")) {
			userinfo.mScores -= 8;
		}
		if (resultarr[2].equals("1")) {
			userinfo.mScores -= 8;
		}
		if (resultarr[3].equals("1")) {
			userinfo.mScores -= 8;
		}
		resultarr = mDataSurveyList.get(1).mResult;
		userinfo.mResult[1] = resultarr[0];
		userinfo.mResult[2] = resultarr[1];
		userinfo.mResult[6] = resultarr[2];
		userinfo.mResult[9] = resultarr[3];
		if (resultarr[0].equals("1")) {
			userinfo.mScores -= 8;
		}
		if (resultarr[1].equals("1")) {
			userinfo.mScores -= 8;
		}
		if (resultarr[2].equals("1")) {
			userinfo.mScores -= 8;
		}
		if (resultarr[3].equals("1")) {
			userinfo.mScores -= 8;
		}
		resultarr = mDataSurveyList.get(2).mResult;
		userinfo.mResult[8] = resultarr[0];
		userinfo.mResult[11] = resultarr[1];
		userinfo.mResult[7] = resultarr[2];
		userinfo.mResult[10] = resultarr[3];
		if (resultarr[0].equals("1")) {
			userinfo.mScores -= 8;
		}
		if (resultarr[1].equals("1")) {
			// This answer carries a heavier deduction than the other eleven.
			userinfo.mScores -= 12;
		}
		if (resultarr[2].equals("1")) {
			userinfo.mScores -= 8;
		}
		if (resultarr[3].equals("1")) {
			userinfo.mScores -= 8;
		}
	}

	// endregion

	// region click
	@Override
	public void onClick(View v) {
		// Only the continue button is handled.
		switch (v.getId()) {
		case R.id.activity_survery_continue_btn_field:
			// isChecked also stores the current page's answers, so they are saved before the page
			// changes; with nothing checked the page stays and a toast asks for at least one
			// choice.
			if (isChecked()) {
				initViewData2();
			} else {
				Toast.makeText(mContext, "至少选择一项", Toast.LENGTH_SHORT).show();
			}
			break;
		default:
			break;
		}

	}

	// endregion

	// region wheel view chang
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
	}

	/**
	 * Stores the wheel position as a one-based count string, for example newValue 0 gives "1", but
	 * only when mIndex is 1 or 3.
	 */
	@Override
	public void onChanged(WheelView wheel, int oldValue, int newValue) {
		if (1 == mIndex || 3 == mIndex) {
			mToolsDataMgr.getDataQuestionnaireSurvey().mDataSurveyList.get(
					mIndex).mResult[0] = (newValue + 1) + "";
		}
	}

	// endregion

	private void initViewData2() {
		// Moves one page forward. Each of the first two pages loads the next answer list through
		// initSurveryQuestion before setting the header text.
		switch (mCurrentType) {
		case Survery_Field_NewData_1: {
			String pageStr = "2/3";
			this.mPageTextView.setText(pageStr);
			initSurveryQuestion(SolteLor_Survery_Question_Field.Survery_Field_NewData_2);
			mQuestionText.setText("  "
					+ getQuestionItem(1).mQuestion);
			mQuestionParameterText.setText(getQuestionItem(1).mParameter);
		}
			break;
		case Survery_Field_NewData_2: {
			String pageStr = "3/3";
			this.mPageTextView.setText(pageStr);
			initSurveryQuestion(SolteLor_Survery_Question_Field.Survery_Field_NewData_3);
			mQuestionText.setText("  "
					+ getQuestionItem(2).mQuestion);
			mQuestionParameterText.setText(getQuestionItem(2).mParameter);
		}
			break;
		case Survery_Field_NewData_3: {
			// On the last page, saving and launching the next screen run in a Runnable posted to
			// refreshUi instead of inside the click; the survey state itself is not advanced.
			refreshUi.post(new Runnable() {

				@Override
				public void run() {
					saveDataModel();
					SurveryPersonalInfoActivity.LaunchSelf(mContext);
				}
			});

		}
			break;
		default:
			break;
		}

	}

	private void initViewData() {
		ArrayList<AnswerItem> list = this.mToolsDataMgr
				.getDataQuestionnaireSurvey().mDataSurveyList.get(0).mAnswer;

		final boolean beverageHabit = list.get(3).mChecked;
		final boolean drinkHabit = list.get(2).mChecked;

		switch (mCurrentType) {
		case Survery_Field_Eat_Drink_Type: {
			String pageStr = "";
			if (drinkHabit && beverageHabit) {
				pageStr = "2/7";
			} else if (drinkHabit && !beverageHabit) {
				pageStr = "2/6";
			} else if (!drinkHabit && beverageHabit) {
				pageStr = "2/5";
			} else {
				pageStr = "2/4";
			}

			this.mPageTextView.setText(pageStr);

			if (beverageHabit) {
				initSurveryQuestion(SolteLor_Survery_Question_Field.Survery_Field_Beverage_Count);
				mQuestionText.setText("  "
						+ getQuestionItem(1).mQuestion);
				mQuestionParameterText.setText(getQuestionItem(1).mParameter);
				mIndex = 1;
			} else if (drinkHabit) {
				initSurveryQuestion(SolteLor_Survery_Question_Field.Survery_Field_Drink_Type);
				mQuestionText.setText("  "
						+ getQuestionItem(2).mQuestion);
				mQuestionParameterText.setText(getQuestionItem(2).mParameter);
				mIndex = 2;
			} else {
				initSurveryQuestion(SolteLor_Survery_Question_Field.Survery_Field_Snacks);
				mQuestionText.setText("  "
						+ getQuestionItem(4).mQuestion);
				mQuestionParameterText.setText(getQuestionItem(4).mParameter);
				mIndex = 4;
			}
		}
			break;
		case Survery_Field_Beverage_Count: {
			String pageStr = "";
			if (drinkHabit) {
				pageStr = "3/7";
			} else {
				pageStr = "3/5";
			}
			this.mPageTextView.setText(pageStr);

			if (drinkHabit) {
				initSurveryQuestion(SolteLor_Survery_Question_Field.Survery_Field_Drink_Type);
				mQuestionText.setText("  "
						+ getQuestionItem(2).mQuestion);
				mQuestionParameterText.setText(getQuestionItem(2).mParameter);
				mIndex = 2;
			} else {
				initSurveryQuestion(SolteLor_Survery_Question_Field.Survery_Field_Snacks);
				mQuestionText.setText("  "
						+ getQuestionItem(4).mQuestion);
				mQuestionParameterText.setText(getQuestionItem(4).mParameter);
				mIndex = 4;
			}
		}
			break;
		case Survery_Field_Drink_Type: {
			String pageStr = "";
			if (beverageHabit) {
				pageStr = "4/7";
			} else {
				pageStr = "3/6";
			}
			this.mPageTextView.setText(pageStr);
			mQuestionText.setText("  "
					+ getQuestionItem(3).mQuestion);
			mQuestionParameterText.setText(getQuestionItem(3).mParameter);
			initSurveryQuestion(SolteLor_Survery_Question_Field.Survery_Field_Drink_Count);
			mIndex = 3;
		}
			break;
		case Survery_Field_Drink_Count: {
			String pageStr = "";
			if (beverageHabit) {
				pageStr = "5/7";
			} else {
				pageStr = "4/6";
			}
			this.mPageTextView.setText(pageStr);
			mQuestionText.setText("  "
					+ getQuestionItem(4).mQuestion);
			mQuestionParameterText.setText(getQuestionItem(4).mParameter);
			initSurveryQuestion(SolteLor_Survery_Question_Field.Survery_Field_Snacks);
			mIndex = 4;
		}
			break;
		case Survery_Field_Snacks: {
			String pageStr = "";
			if (drinkHabit && beverageHabit) {
				pageStr = "6/7";
			} else if (beverageHabit && !drinkHabit) {
				pageStr = "4/5";
			} else if (!beverageHabit && drinkHabit) {
				pageStr = "5/6";
			} else {
				pageStr = "3/4";
			}
			this.mPageTextView.setText(pageStr);
			mQuestionText.setText("  "
					+ getQuestionItem(5).mQuestion);
			mQuestionParameterText.setText(getQuestionItem(5).mParameter);
			initSurveryQuestion(SolteLor_Survery_Question_Field.Survery_Field_Eat_Drink_Habit);
			mIndex = 5;
		}
			break;
		case Survery_Field_Eat_Drink_Habit: {
			String pageStr = "";
			if (drinkHabit && beverageHabit) {
				pageStr = "7/7";
			} else if (beverageHabit && !drinkHabit) {
				pageStr = "5/5";
			} else if (!beverageHabit && drinkHabit) {
				pageStr = "6/6";
			} else {
				pageStr = "4/4";
			}
			this.mPageTextView.setText(pageStr);
			mQuestionText.setText("  "
					+ getQuestionItem(6).mQuestion);
			mQuestionParameterText.setText(getQuestionItem(6).mParameter);
			initSurveryQuestion(SolteLor_Survery_Question_Field.Survery_Field_Movement_Habit);
			mIndex = 6;
		}
			break;
		case Survery_Field_Movement_Habit: {
			refreshUi.post(new Runnable() {

				@Override
				public void run() {
					saveDataModel();
					DiseaseActivity.LaunchSelf(mContext, true, true);
				}
			});
		}
			break;

		default:
			break;
		}
	}

	/**
	 * Steps back one page and returns true only when already on the first page, which is how
	 * onKeyDown decides whether to offer exit. Answers are not cleared, and because the AnswerItem
	 * objects keep their mChecked flags, earlier choices reappear.
	 */
	private boolean BackInitViewData() {
		boolean ret = false;
		switch (mCurrentType) {
		case Survery_Field_NewData_1:
			ret = true;
			break;
		case Survery_Field_NewData_2: {
			String pageStr = "1/3";
			this.mPageTextView.setText(pageStr);
			mQuestionText.setText("  "
					+ getQuestionItem(0).mQuestion);
			mQuestionParameterText.setText(getQuestionItem(0).mParameter);
			initSurveryQuestion(SolteLor_Survery_Question_Field.Survery_Field_NewData_1);
		}
			break;
		case Survery_Field_NewData_3: {
			String pageStr = "2/3";
			this.mPageTextView.setText(pageStr);
			initSurveryQuestion(SolteLor_Survery_Question_Field.Survery_Field_NewData_2);

			mQuestionText.setText("  "
					+ getQuestionItem(1).mQuestion);
			mQuestionParameterText.setText(getQuestionItem(1).mParameter);
		}
			break;
		default:
			break;
		}
		return ret;
	}

	/**
	 * Returns whether any answer on the current page is checked and, as a side effect, writes
	 * every answer's flag into that question's mResult. Pages outside the three list pages pass
	 * without checks.
	 */
	private boolean isChecked() {
		int index = 0;
		switch (mCurrentType) {
		case Survery_Field_NewData_1:
			index = 0;
			break;
		case Survery_Field_NewData_2:
			index = 1;
			break;
		case Survery_Field_NewData_3:
			index = 2;
			break;
		default:
			return true;
		}
		boolean ret = false;
		// Result slot i mirrors answer i, so mResult must be at least as long as the answer list;
		// for example, answers [off, on, off, off] store "0","1","0","0".
		for (int i = 0; i < mListData.size(); i++) {
			if (mListData.get(i).mChecked) {
				ret = true;
				mToolsDataMgr.getDataQuestionnaireSurvey().mDataSurveyList.get(
						index).mResult[i] = "1";
			} else {
				mToolsDataMgr.getDataQuestionnaireSurvey().mDataSurveyList.get(
						index).mResult[i] = "0";
			}
		}
		return ret;
	}

	// region common method
	private void initSurveryQuestion(SolteLor_Survery_Question_Field type) {
		// The page type is recorded before the switch, so other values still change mCurrentType
		// but load no list.
		this.mCurrentType = type;
		switch (type) {
		case Survery_Field_NewData_1:
			initListViewData(0);
			// Reports the page number (1 to 3) each time a page is entered, including going back.
			Staticstics.plantHabbit(getApplicationContext(), 1);
			break;
		case Survery_Field_NewData_2:
			initListViewData(1);
			Staticstics.plantHabbit(getApplicationContext(), 2);
			break;
		case Survery_Field_NewData_3:
			initListViewData(2);
			Staticstics.plantHabbit(getApplicationContext(), 3);
			break;
		default:
			break;
		}
	}

	private void initListViewData(int aIndex) {
		ArrayList<QuestionnaireItem> questionList = this.mToolsDataMgr
				.getDataQuestionnaireSurvey().mDataSurveyList;
		// Swaps the shown list for question aIndex's answers; the adapter receives the same list
		// object, so its checks stay shared with the singleton.
		this.mListData = questionList.get(aIndex).mAnswer;
		mSurveryListView.setVisibility(View.VISIBLE);
		this.mSurveryWheelView.setVisibility(View.GONE);
		this.mSurveryListViewAdapter.setListData(mListData);
		this.mSurveryListViewAdapter.notifyDataSetChanged();
	}

	@SuppressWarnings("unused")
	private void initWheelViewData(int aIndex) {
		mSurveryListView.setVisibility(View.GONE);
		mSurveryWheelView.setVisibility(View.VISIBLE);
		mSurveryWheelView.setCurrentItem(0);
	}

	// endregion

	private class SurveryAdapter extends AbstractWheelTextAdapter {
		private ArrayList<String> mSurveryQuestions = null;

		/**
		 * Wheel labels are counts 1 to 30 with a unit suffix, so position n shows n+1.
		 */
		protected SurveryAdapter(Context context) {
			super(context, R.layout.wheel_item_layout, 0);
			setItemTextResource(R.id.wheel_item_text);
			mSurveryQuestions = new ArrayList<String>();
			for (int i = 1; i <= 30; i++) {
				mSurveryQuestions.add(i + "瓶");
			}
		}

		@Override
		public View getItem(int index, View cachedView, ViewGroup parent) {
			View view = super.getItem(index, cachedView, parent);
			// A label can carry up to three "|"-separated parts: main text, an end view and a
			// before view; the labels built here have no "|", so only the main text is set.
			String[] text = mSurveryQuestions.get(index).split("\\|");
			TextView tv = (TextView) view.findViewById(R.id.wheel_item_text);
			tv.setText(text[0]);
			if (text.length > 1 && text[1] != null) {
				TextView tp = (TextView) view
						.findViewById(R.id.wheel_item_text_end);
				tp.setText(text[1]);
			}
			if (text.length > 2 && text[2] != null) {
				TextView tp = (TextView) view
						.findViewById(R.id.wheel_item_text_before);
				tp.setText(text[2]);
			}
			return view;
		}

		@Override
		public int getItemsCount() {
			// Always 30 entries, fixed in the constructor.
			return mSurveryQuestions.size();
		}

		@Override
		public CharSequence getItemText(int index) {
			return mSurveryQuestions.get(index);
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK: {
			// go back one page; on the first page show the exit dialog
			if (!BackInitViewData()) {
				return true;
			}
			// The exit dialog: confirming posts finish to refreshUi, while cancelling leaves the
			// user on the first page.
			new CustomTipsSureCancelDialog(
					mContext,
					TYPE.TipsType_ExitSurveryInfoAction,
					null,
					new ICustomTipsDialogCallBack() {

						@Override
						public void onCustomTipsDialogSureCallBack(TYPE type) {
							refreshUi.post(new Runnable() {
								@Override
								public void run() {
									finish();
								}
							});
						}

						@Override
						public void onCustomTipsDialogCancelCallBack(
								TYPE type) {

						}
					}).show();
			// The back key is consumed in both branches, so the base handler never sees it.
			return true;
		}
		default:
			break;
		}
		// Keys other than back reach the base handler.
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Returns null only for an empty questionnaire; an aIndex past the end of a non-empty list
	 * still throws, and the page-transition callers do not catch it.
	 */
	private QuestionnaireItem getQuestionItem(int aIndex) {
		return mToolsDataMgr.getDataQuestionnaireSurvey().mDataSurveyList.size() > 0 ? mToolsDataMgr
				.getDataQuestionnaireSurvey().mDataSurveyList.get(aIndex)
				: null;
	}

}
