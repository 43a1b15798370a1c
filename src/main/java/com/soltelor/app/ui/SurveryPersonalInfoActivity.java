/*
 * Runs a seven-step wheel survey that fills the shared profile from ToolsDataManager with age,
 * gender, activity level, height, current weight, target weight and plan difficulty. onCreate
 * wires one WheelView to a QuesionAdapter and shows step 1. The continue button raises mIndex and
 * calls setNext, which rebuilds the adapter's string list for that step and preselects the stored
 * value. onChanged writes each wheel selection back into the profile for the current mIndex, and
 * the back key steps backwards. After step 7, or after confirming the dialog shown at step 5, it
 * opens the plan screen and posts PersonalDataManager.SaveEx to refreshUi.
 */
package com.soltelor.app.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.soltelor.app.R;
import com.soltelor.app.model.cfg.ToolsDataManager;
import com.soltelor.app.model.data.mine.PersonalDataManager;
import com.soltelor.app.model.data.tools.DataMeProfile;
import com.soltelor.app.model.db.RecordDbManager;
import com.soltelor.app.model.util.HConst;
import com.soltelor.app.config.Staticstics;
import com.soltelor.app.ui.base.BaseActivity;
import com.soltelor.app.ui.dialog.CustomTipsSureCancelDialog;
import com.soltelor.app.ui.dialog.CustomTipsSureCancelDialog.ICustomTipsDialogCallBack;
import com.soltelor.app.ui.dialog.CustomTipsSureCancelDialog.TYPE;
import com.soltelor.app.ui.view.widget.OnWheelChangedListener;
import com.soltelor.app.ui.view.widget.WheelView;
import com.soltelor.app.ui.view.widget.adapters.AbstractWheelTextAdapter;

import java.util.ArrayList;

public class SurveryPersonalInfoActivity extends BaseActivity implements OnClickListener,OnWheelChangedListener{

    private final String Tag = SurveryPersonalInfoActivity.class.getSimpleName();
    private Context mContext = null;
    private TextView mPageTextView = null;
    private TextView mPageTitleView = null;
    private ListView mSurveryListView = null;
    private LinearLayout mHeaderView = null;
    private LinearLayout mContinueButtonView = null;
    private TextView mQuestionText=null;
    private TextView mQuestionParameterText=null;
    /**
     * Current survey step, from 1 to 7, read by onClick, onChanged, onKeyDown and the page label
     * in setNext, so it must always equal the step that setNext last built.
     */
    private int mIndex=1;
    private WheelView mSurveryWheelView = null;
    private QuesionAdapter mWheelAdapter=null;
    /**
     * Lowest kilogram value listed at step 6, kept so onChanged can turn a wheel index back into a
     * target weight.
     */
    private int mTargetWeightMin=0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mContext=this;
        setContentView(R.layout.activity_survery);
        mPageTextView = (TextView)findViewById(R.id.activity_survery_page_count_text);        
        mPageTitleView = (TextView)findViewById(R.id.activity_survery_title);
        mSurveryListView = (ListView)findViewById(R.id.activity_survery_header_list_field);
        mSurveryListView.setVisibility(View.GONE);
        mHeaderView = (LinearLayout)findViewById(R.id.header_title_layout);
        mContinueButtonView = (LinearLayout)findViewById(R.id.activity_survery_continue_btn_field);
        mQuestionText = (TextView)mHeaderView.findViewById(R.id.list_header_question_text);
        mQuestionParameterText = (TextView)mHeaderView.findViewById(R.id.list_header_parameter_text);
        mSurveryWheelView=(WheelView)findViewById(R.id.activity_survery_header_wheel_field);
        mSurveryWheelView.setVisibleItems(3);
        // The activity itself receives wheel changes, and onChanged maps each new index into the
        // profile field that belongs to mIndex.
        mSurveryWheelView.addChangingListener(this);
        mWheelAdapter=new QuesionAdapter(this) ;
        mSurveryWheelView.setViewAdapter(mWheelAdapter);
        mContinueButtonView.setOnClickListener(this);
        // Builds step 1 (ages) before the wheel is shown, replacing the adapter's initial list.
        mWheelAdapter.setNext(mIndex);
        mSurveryWheelView.setVisibility(View.VISIBLE);
        mPageTitleView.setText("基本资料");
    }
    
    public static void LaunchSelf(Context context)
    {
        Intent intent=new Intent();
        intent.setClass(context, SurveryPersonalInfoActivity.class);
        context.startActivity(intent);
    }
    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.activity_survery_continue_btn_field: 
                // mIndex only increases below 7, so this branch is reached only on the last step,
                // after the difficulty has been chosen.
                if(7<=mIndex)
                {
                    RecordDbManager.getInstance().saveSurveryTime(System.currentTimeMillis());
                    MyWeightlossPlanActivity.LaunchSelf(mContext,true);
                    // SaveEx is posted to refreshUi rather than called inline, so it runs after
                    // this click has been handled and the plan activity started.
                    refreshUi.post(new Runnable() {
                        
                        @Override
                        public void run() {
                            PersonalDataManager pDM = PersonalDataManager.getInstance(mContext);
                            pDM.SaveEx();           
                        }
                    });
                }else{

                    DataMeProfile userinfo = ToolsDataManager.getInstance().getMeProfile();         
                    // At step 5 the flow stops if the initial weight is at or below HConst's
                    // minimum for the stored height. mInitWeight is set either by onChanged or by
                    // the weight match in setNext.
                    int minweight=HConst.getMinWeight(userinfo.mHeight);
                    if(mIndex==5&&userinfo.mInitWeight<=minweight){
                        Staticstics.plantWeightLoss(getApplicationContext());
                        // Confirming opens the plan screen and saves. Cancelling does nothing, so
                        // the user stays on step 5 and can pick another weight.
                        new CustomTipsSureCancelDialog(mContext,TYPE.TipsType_DontNeedWeightLoss,"",new ICustomTipsDialogCallBack() {

                            @Override
                            public void onCustomTipsDialogSureCallBack(TYPE type) {
                                refreshUi.post(new Runnable() {
                                    
                                    @Override
                                    public void run() {
                                        MyWeightlossPlanActivity.LaunchSelf(mContext,true);
                                        PersonalDataManager pDM = PersonalDataManager.getInstance(mContext);
                                        pDM.SaveEx();
                                    }
                                });
                               

                            }

                            @Override
                            public void onCustomTipsDialogCancelCallBack(TYPE type) {

                            }
                        }).show();
                    }else
                        mWheelAdapter.setNext(++mIndex);

                }
                break;
        }
    }
    /**
     * Wheel entries are plain strings whose optional parts are separated by "|". The first part is
     * the main text, the second goes to wheel_item_text_end and the third to
     * wheel_item_text_before.
     */
    private class QuesionAdapter extends AbstractWheelTextAdapter{
        private ArrayList<String> mQuestion=null;
        protected QuesionAdapter(Context context) {
            super(context,R.layout.wheel_item_layout, 0);
            setItemTextResource(R.id.wheel_item_text);
            mQuestion=new ArrayList<String>();
            
            // This list is cleared and refilled by the setNext(1) call in onCreate before the
            // wheel is used.
            for(int i=1;i<=30;i++){
                mQuestion.add(i+"瓶");   
            }
        }

        @Override
        public View getItem(int index, View cachedView, ViewGroup parent) {
            View view = super.getItem(index, cachedView, parent);
            // The pipe is escaped because split takes a regex. For example, "60公斤|超重|至少5周" gives
            // the main text "60公斤", the end text "超重" and the before text "至少5周".
            String[] text = mQuestion.get(index).split("\\|");
            TextView tv = (TextView) view.findViewById(R.id.wheel_item_text);
            tv.setText(text[0]);
            if(text.length>1&&text[1]!=null){
               TextView tp=(TextView)  view.findViewById(R.id.wheel_item_text_end);
               tp.setText(text[1]);
            }
            if(text.length>2&&text[2]!=null){
                TextView tp=(TextView)  view.findViewById(R.id.wheel_item_text_before);
                tp.setText(text[2]);
             }
            return view;
        }

        @Override
        public int getItemsCount() {
            return mQuestion.size();
        }

        @Override
        public CharSequence getItemText(int index) {
            // Returns the whole entry including any "|" parts, which is why onChanged splits the
            // text for step 3.
            return mQuestion.get(index);
        }
        public void setNext(int index){
            DataMeProfile userinfo = ToolsDataManager.getInstance().getMeProfile();
            switch(index)
            {
                case 1:
                    mQuestionText.setText("你的年龄");
                    int j=0;
                    mQuestion.clear();
                    // Ages 12 to 60 sit at index age-12, the same offset onChanged adds back. If
                    // the stored age is outside this range, no item is selected here.
                    for(int i=12;i<=60;i++,j++){
                        mQuestion.add(i+"");
                        if(i==userinfo.mAge)
                            mSurveryWheelView.setCurrentItem(j);
                    }
                    break;
                    

                case 2:
                    Staticstics.plantSex(getApplicationContext());
                    mQuestionText.setText("你的性别");
                    mQuestion.clear();
                    mQuestion.add("男");
                    mQuestion.add("女");
                    // mGender must not be null here. Any value other than "女" selects the first
                    // item.
                    if(userinfo.mGender.equals("女"))
                        mSurveryWheelView.setCurrentItem(1);
                    else
                        mSurveryWheelView.setCurrentItem(0);
                    break;
                case 3:
                    Staticstics.plantHard(getApplicationContext());
                    mQuestionText.setText("你的日常活动水平");
                    mQuestion.clear();
                    mQuestion.add("轻体力|"+"坐着或者站着工作");
                    mQuestion.add("中体力|"+"工作需要经常走动");
                    mQuestion.add("重体力|"+"从事体力劳动,强度大");
                    // onChanged stores only the text before "|", so these prefixes match a stored
                    // work type. Any other value selects the heavy level.
                    if(userinfo.mWorkType.startsWith("轻体力"))
                        mSurveryWheelView.setCurrentItem(0);
                    else if(userinfo.mWorkType.startsWith("中体力"))
                        mSurveryWheelView.setCurrentItem(1);
                    else
                        mSurveryWheelView.setCurrentItem(2);
                    break;
                    
                case 4:
                    mQuestionText.setText("你的身高");
                    mQuestion.clear();
                    Staticstics.plantHight(getApplicationContext());
                    j=0;
                    // Heights 120 to 220 cm sit at index cm-120, matching the +120 in onChanged.
                    for(int i=120;i<=220;i++,j++){
                        mQuestion.add(i+"厘米");
                        if(i==userinfo.mHeight)
                            mSurveryWheelView.setCurrentItem(j);
                    }
                    break;
                case 5:
                    Staticstics.plantWeight(getApplicationContext());
                    mQuestionText.setText("你的当前体重");
                    mQuestion.clear();
                    j=0;
                    // Weights 40 to 200 kg sit at index kg-40. On a match, mWeight is also copied
                    // into mInitWeight, so the step-5 check in onClick works even if the wheel is
                    // never moved.
                    for(int i=40;i<=200;i++,j++){
                        mQuestion.add(i+"公斤");
                        if(i==userinfo.mWeight){
                            mSurveryWheelView.setCurrentItem(j);
                            userinfo.mInitWeight=userinfo.mWeight;
                        }
                    }
                    break;
                case 6:
                    mQuestionText.setText("你的目标体重");
                    mQuestion.clear();
                    Staticstics.plantTarget(getApplicationContext());
                    // weights at BMI 18 / 24 / 28 for the current height
                    double d=userinfo.mHeight/100.0;
                    double rate=d*d;
                    int minTargetWeight=(int)(rate*18);
                    mTargetWeightMin=minTargetWeight;
                    mSurveryWheelView.setCurrentItem(0);
                    double normalweight=d*d*18;
                    double overrateweight=d*d*24;
                    double obesityweight=d*d*28;
                    // Targets run from the minimum up to one kilogram below the current weight.
                    // With mWeight 80 this gives 52 to 79, or 28 entries. If mWeight-1 is below
                    // the minimum, the loop adds nothing.
                    int maxTartgetWeight=(int)(userinfo.mWeight-1);
                    j=minTargetWeight;
                    int t=maxTartgetWeight-j;
                    while(j<=maxTartgetWeight){
                        String qus=j+"公斤";
                        // With the 170 cm numbers, 80 kg and above is labelled 肥胖, 69 to 79 is
                        // labelled 超重 and 52 to 68 is labelled 健康体重, all compared after truncating
                        // the lines to int.
                        if(j>=(int)obesityweight)
                            qus+="|肥胖";
                        else if((int)obesityweight>j&&j>=(int)overrateweight)
                            qus+="|超重";
                        else
                            qus+="|健康体重";

                        // t+1 equals mWeight-j, so the label counts one week per kilogram to lose.
                        // For mWeight 80, 52 kg shows 28 weeks and 79 kg shows 1 week.
                        qus+="|至少"+(t+1)+"周";
                            mQuestion.add(qus);
                        j++;
                        t--;
                    }
                    // Preselects the middle of the range. With 52 to 79 that is index 13, which is
                    // 65 kg.
                    mSurveryWheelView.setCurrentItem((maxTartgetWeight-minTargetWeight)/2);
                    break;
                case 7:

                    mQuestionText.setText("选择方案难度");
                    mQuestion.clear();
                    Staticstics.plantHardLevel(getApplicationContext());
                    // Each of the four difficulty levels, 0 to 3, shows the week count HConst
                    // gives for it. The list index equals the degree value stored by onChanged.
                    int week=HConst.getWeightlossDegreeWeeks(userinfo,0);
                    mQuestion.add("容易|至少"+week+"周");
                    week=HConst.getWeightlossDegreeWeeks(userinfo,1);
                    mQuestion.add("一般|至少"+week+"周");
                    week=HConst.getWeightlossDegreeWeeks(userinfo,2);
                    mQuestion.add("困难|至少"+week+"周");
                    week=HConst.getWeightlossDegreeWeeks(userinfo,3);
                    mQuestion.add("艰巨|至少"+week+"周");      
                    int degree=userinfo.mDegree;
                    // The middle level is the default, so any stored degree other than 0, 2 or 3
                    // selects 一般.
                    mSurveryWheelView.setCurrentItem(1);
                    if(degree==0)
                        mSurveryWheelView.setCurrentItem(0);
                    if(degree==2)
                        mSurveryWheelView.setCurrentItem(2);
                    if(degree==3)
                        mSurveryWheelView.setCurrentItem(3);
                    break;    
            }
            // The label uses mIndex rather than the parameter, so callers must update mIndex
            // before calling.
            mPageTextView.setText(mIndex+"/7");  
            mQuestionParameterText.setText("");  
            // Forces the wheel to redraw from the refilled list, since the adapter's data changed
            // in place.
            mSurveryWheelView.invalidateWheel(true);
        }
    }
    @Override
    public void onChanged(WheelView wheel, int oldValue, int newValue) {
        DataMeProfile userinfo = ToolsDataManager.getInstance().getMeProfile();
        // Each case reverses the offsets used by setNext. For example, index 13 at step 6 with a
        // minimum of 52 stores a target of 65 kg.
        switch(mIndex){
        
        case 1:
            userinfo.mAge=newValue+12;
            break;
        case 2:
            userinfo.mGender=mWheelAdapter.getItemText(newValue).toString();
            break;
        case 3:
            userinfo.mWorkType=mWheelAdapter.getItemText(newValue).toString().split("\\|")[0];
            break;
        case 4:
            userinfo.mHeight=newValue+120;
            break;
        case 5:
            // mWeight follows the initial weight, so the step-6 range and the step-5 dialog check
            // both use the chosen value.
            userinfo.mInitWeight=newValue+40;
            userinfo.mWeight=userinfo.mInitWeight;
            break;
        case 6:
            userinfo.mTargetWeight=mTargetWeightMin+newValue;
            break;
        case 7:
           userinfo.mDegree=newValue;
           // The week count is recomputed from HConst for the chosen degree, with the same call
           // that produced the list labels.
           userinfo.mWeeks=HConst.getWeightlossDegreeWeeks(userinfo,newValue);
           break;   
        }
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean ret=true;
        switch(keyCode){
            case KeyEvent.KEYCODE_BACK:
                // On steps after the first, back rebuilds the previous step and consumes the key.
                // On step 1 it falls through to the superclass handling.
                if(mIndex>1)
                  mWheelAdapter.setNext(--mIndex);
                else
                    ret=super.onKeyDown(keyCode, event); 
                break;   
            default:
                ret=super.onKeyDown(keyCode, event);   
                break;
        }
        return ret;
    }
}
