/*
 * Describes a questionnaire as an ordered list of questions. Each question has a text, a
 * multiple-choice flag, a parameter name, its answer options with checked flags, and a result
 * array.
 */
package com.soltelor.app.model.data.tools;

import java.util.ArrayList;

public class DataQuestionnaireSurvey {

	public class  AnswerItem   {
		public String mText;
    	public Boolean mChecked;
	};
	public class  QuestionnaireItem   {
		/**
		 * Inner class, so it needs an enclosing DataQuestionnaireSurvey instance. mResult stays
		 * null until answers are recorded, while mAnswer starts empty.
		 */
		public QuestionnaireItem() {
			mAnswer = new ArrayList<AnswerItem>();
			mResult = null;
		}
		public String mQuestion;
    	public Boolean mMultiple;
    	public String mParameter;
    	public String[] mResult;
		public ArrayList<AnswerItem> mAnswer;
	};
	public ArrayList<QuestionnaireItem> mDataSurveyList;
    public DataQuestionnaireSurvey( ){
    	mDataSurveyList = new ArrayList<QuestionnaireItem>();
    };
}
