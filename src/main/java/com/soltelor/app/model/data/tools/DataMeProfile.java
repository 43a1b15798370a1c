/*
 * Keeps a user's body data and weight-loss questionnaire answers in one serializable object, from
 * age, height and weights to meal proportions and result text arrays. The constructor fills most
 * of the choice fields with fixed default answers. Fields it leaves out stay null for text and
 * arrays, and 0 for numbers.
 */
package com.soltelor.app.model.data.tools;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Map;
import java.util.TreeMap;

public class DataMeProfile implements Serializable {

	private static final long serialVersionUID = -3945749640688985400L;
	public int  mAge;    	//年龄
	public int  mHeight;  	//身高
    public String   mGender;    //性别
    public String  mCrowdType; //人群类型
    public String  mLossPart; 	//减肥部位
    public String  mLossPartNew; 	//减肥部位
    public String  mLossPartType; 	//减肥部位
    public String  mLossWay; 	//减肥方式
    public String  mWorkType; 	//工作性质
    public String[]  mHabit; 	//习惯
    public String  mControlType; 	//管控类型
    public int     mDegree; 		//减肥程度
    public double  mWeight;    	//体重
    public double  mTargetWeight;   //目标体重
    public int     mWeeks;   		//持续时间
    public int     mScores;   		//分数
    public int     mHeatIntake;   			//热量摄入
    public int     mSportTimes;   		//运动次数
    public double  mProportionBreakfast;   //早餐比例
    public double  mProportionLunch;   //午餐比例
    public double  mProportionSupper;   //晚餐比例
    public double  mProportionExtraMeal; //加餐比例
    public double  mInitWeight; //初始体重
    public String  mDrugNeed;
    public ArrayList<String> mHabitlist;
    public Map<String, String> mProgramlist;
    public String[] mResultNew;
    public String[] mResultNew2;
    public String[] mResult;
    /**
     * Only the choice fields, mSportTimes and the two collections get defaults here. mGender,
     * mWorkType, mHabit and the mResult arrays stay null until assigned. Numeric fields other than
     * mSportTimes start at 0.
     */
    public DataMeProfile(){
     this.mCrowdType="上班族";     //人群类型   
     this.mLossPart="整体瘦身";    //减肥部位
     this.mLossPartNew="无";    //新减肥部位
     this.mLossWay="节食+运动";    //减肥方式
     this.mLossPartType="大腿";  //减肥部位类型
     this.mControlType="很难控制";     //管控类型
     this.mSportTimes=2;     //运动次数
     this.mDrugNeed="不需要";  
     this.mHabitlist=new ArrayList<String>();
     // A TreeMap keeps program entries ordered by key, so iteration is sorted rather than in
     // insertion order.
     this.mProgramlist = new TreeMap<String, String>();
    };
    
}
