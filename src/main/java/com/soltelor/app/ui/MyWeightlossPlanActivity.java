/*
 * Shows the user's weight-loss plan as seven stacked sections filled from the profile held by
 * ToolsDataManager, and lets the user open related screens, reset the plan, or confirm it.
 * onCreate wires the title-bar reset icon and the continue button, reads the show-button extra
 * that LaunchSelf sets, and then posts initViewData so the sections are filled once the window is
 * set up. Confirming the plan, through the continue button or through Back while that button is
 * shown, saves the profile, writes the initial weight to the record database and marks the survey
 * done. It then sends the survey to the server, opens the main tab screen and finishes this one a
 * second later.
 */
package com.soltelor.app.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.soltelor.app.R;
import com.soltelor.app.model.cfg.ToolsDataManager;
import com.soltelor.app.model.data.tools.DataMeProfile;
import com.soltelor.app.model.data.tools.DataQuestionnaireSurvey;
import com.soltelor.app.model.data.tools.DataQuestionnaireSurvey.AnswerItem;
import com.soltelor.app.model.db.RecordDbManager;
import com.soltelor.app.model.db.model.WeightModel;
import com.soltelor.app.model.protocol.ProtocolSurveryInfoSet;
import com.soltelor.app.model.util.HConst;
import com.soltelor.app.utils.SharedUtil;
import com.soltelor.app.config.Staticstics;
import com.soltelor.app.ui.base.BaseActivity;
import com.soltelor.app.ui.base.soltelorApplication;
import com.soltelor.app.ui.dialog.CustomTipsSureCancelDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Objects;

/**
 * Handles clicks only for the title-bar reset icon and the continue button; each section button
 * gets its own anonymous listener inside initViewData.
 */
public class MyWeightlossPlanActivity extends BaseActivity implements View.OnClickListener {

	private final String Tag = MyWeightlossPlanActivity.class.getSimpleName();

    /**
     * Holds this activity so the anonymous listeners and dialog callbacks can start activities and
     * build dialogs from it.
     */
    private Context mContext = null;

    private ListView mHabitListView = null;
    private ListViewAdapter mHabitListViewAdapter = null;
    /**
     * Outer instance needed to create each AnswerItem; after initViewData it holds the one made
     * for the last listed habit, or stays null when no habit is marked.
     */
    private DataQuestionnaireSurvey mHabitListParent = null;
    /**
     * Rows shown in the habit list; rebuilt from the profile every time initViewData runs.
     */
    private ArrayList<AnswerItem> mListData = null;

    private ScrollView scrollView = null;

    /**
     * Intent extra key, written by LaunchSelf and read back in onCreate.
     */
    private static String Tag_Show_ContinueBtn = "tag_show_continuebtn";
    /**
     * When false, the continue button is hidden and Back behaves as a plain back press without
     * saving anything.
     */
    private boolean showBtn = true ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_weightloss_myplan);

        mContext = this;

        ImageView resetIcon = (ImageView) findViewById(R.id.activity_weightloss_myplan_titlebar_reset_icon);
        resetIcon.setOnClickListener(this);

        Button goheadBtn = (Button) findViewById(R.id.activity_weightloss_myplan_gohead_btn);
        goheadBtn.setOnClickListener(this);

        scrollView = (ScrollView) findViewById(R.id.activity_weightloss_myplan_scrollview);
        
        Intent intent = getIntent();
        // A missing extra reads as true, so an intent built without LaunchSelf still shows the
        // button.
        showBtn = intent.getBooleanExtra(Tag_Show_ContinueBtn, true);
        if(!showBtn){
        	goheadBtn.setVisibility(View.GONE);
        }
        Staticstics.plantViewWatch(getApplicationContext());

        //启动窗体响应完再赋值
        refreshUi.post(new Runnable() {
            @Override
            public void run() {
                initViewData();
                // Runs after the sections are filled, so the scroll measures the final content; it
                // moves the view 20 pixels down from the top.
                scrollView.smoothScrollTo(0, 20);
            }
        });
    }

    /**
     * Starts this screen; passing false hides the continue button and also turns off the
     * save-and-continue steps in onBackPressed.
     */
    public static void LaunchSelf(Context context,boolean ifShowBtn){

        Intent intent = new Intent();
        intent.setClass(context, MyWeightlossPlanActivity.class);
        intent.putExtra(Tag_Show_ContinueBtn, ifShowBtn);
        context.startActivity(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    /**
     * Every section is an included layout that reuses the same child ids, such as
     * list_header_question_text, so each lookup goes through that section's root view rather than
     * the activity, or it would find the first section's views.
     */
    private void initViewData(){

        DataMeProfile userinfo = ToolsDataManager.getInstance().getMeProfile();

        //1-----------------
        LinearLayout item1 = (LinearLayout) findViewById(R.id.activity_weightloss_myplan_1);
        // The goal section appears only when the initial weight is above the minimum HConst gives
        // for the user's height; otherwise it is hidden.
        if(userinfo.mInitWeight > HConst.getMinWeight(userinfo.mHeight)){

            TextView itemtitle1 = (TextView)item1.findViewById(R.id.list_header_question_text);
            itemtitle1.setText("减肥目标");

            TextView content1 = (TextView)item1.findViewById(R.id.header_table_view_text_text_field);
            content1.setText("第一月是减肥关键期，改变是痛苦而缓慢的，考验着你的毅力，但只要坚持住，减肥效果会逐渐加速！");

            TextView tabtext11 = (TextView)item1.findViewById(R.id.header_table_view_target_text);        //目标
            // Shows the weight still to lose as initial minus target; for example, an initial 70
            // and a target 60 give 10.
            tabtext11.setText("目标:" + (userinfo.mInitWeight - userinfo.mTargetWeight) + "公斤");

            TextView tabtext12 = (TextView)item1.findViewById(R.id.header_table_view_time_text);          //时间
            tabtext12.setText("时间:" + userinfo.mWeeks + "周");

            TextView tabtext13 = (TextView)item1.findViewById(R.id.header_table_view_start_weight_text);  //开始
            tabtext13.setText("初始体重:" + userinfo.mInitWeight + "公斤");

            TextView tabtext14 = (TextView)item1.findViewById(R.id.header_table_view_target_weight_text); //目标
            tabtext14.setText("目标体重:" + userinfo.mTargetWeight + "公斤");

            TextView tabtext15 = (TextView)item1.findViewById(R.id.header_table_view_text_view_field);         //第一个月目标
            // Degree 0, 2 and 3 each get their own first-month range; any other value, including
            // 1, falls to the 1~2 kg text.
            if(userinfo.mDegree == 0){
                tabtext15.setText("第一个月目标：0.5~1公斤");
            }else if(userinfo.mDegree == 2){
                tabtext15.setText("第一个月目标：2~3公斤");
            }else if(userinfo.mDegree == 3){
                tabtext15.setText("第一个月目标：3~4公斤");
            }else{
                tabtext15.setText("第一个月目标：1~2公斤");
            }
        }else{
            item1.setVisibility(View.GONE);
        }

        //2-----------------
        RelativeLayout item2 = (RelativeLayout) findViewById(R.id.activity_weightloss_myplan_2);

        TextView itemtitle2 = (TextView)item2.findViewById(R.id.list_header_question_text);
        itemtitle2.setText("警惕疾病风险");

        TextView content2 = (TextView)item2.findViewById(R.id.header_text_btn_text_field);
        int count = 0;
        // Counts the answers equal to "1"; for example, {"1","0","1"} gives 2. Every element must
        // be non-null, because equals is called on it.
        for(int i = 0 ;i < userinfo.mResult.length; i++){
            if(userinfo.mResult[i].equals("1")){
                count++;
            }
        }
        content2.setText("亲爱的，您存在以下" + count + "种不良习惯,具有某些疾病的风险,千万不要轻视哦!");

        Button btn2 = (Button) item2.findViewById(R.id.header_text_btn_btn_field);
        btn2.setText("  查看疾病风险");
        btn2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the same screen as the obesity-reasons button below, but with true as the
                // first flag instead of false.
                DiseaseActivity.LaunchSelf(mContext, true, false);
                Staticstics.weightlossPlan(getApplicationContext(), "查看疾病风险");
            }
        });

        //3-----------------
        RelativeLayout item3 = (RelativeLayout) findViewById(R.id.activity_weightloss_myplan_3);
        TextView itemtitle3 = (TextView)item3.findViewById(R.id.list_header_question_text);
        itemtitle3.setText("改变不好的习惯");

        mHabitListView = (ListView) item3.findViewById(R.id.header_text_list_btn_list_field);
        mHabitListView.setItemsCanFocus(false);
        mHabitListView.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE);

        mListData = new ArrayList<AnswerItem>();
        // mResult is read by habit position, so it must have at least as many entries as
        // mHabitlist; only habits whose answer is "1" are listed, each pre-checked.
        for (int k = 0; k < userinfo.mHabitlist.size(); k++) {
            if(userinfo.mResult[k].equals("1")) {
                // AnswerItem is an inner class, so every row needs an enclosing
                // DataQuestionnaireSurvey instance; a new one is made for each row.
                mHabitListParent = new DataQuestionnaireSurvey();
                AnswerItem is = Objects.requireNonNull(mHabitListParent).new AnswerItem();
                is.mChecked = true;
                is.mText = userinfo.mHabitlist.get(k);
                mListData.add(is);
            }
        }
        mHabitListViewAdapter = new ListViewAdapter(mContext, null, mListData);
        mHabitListViewAdapter.SetListLastFlag(false);
        mHabitListView.setAdapter(mHabitListViewAdapter);

        TextView content3 = (TextView)item3.findViewById(R.id.header_text_list_btn_text_field);
        content3.setText("已经找到了导致肥胖的不良习惯，改变这些，是你成功的关键！");

        Button btn3 = (Button) item3.findViewById(R.id.header_text_list_btn_btn_field);
        btn3.setText("  查看肥胖原因");
        btn3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DiseaseActivity.LaunchSelf(mContext, false, false);
                Staticstics.weightlossPlan(getApplicationContext(), "查看肥胖原因");
                Staticstics.plantViewWatchReason(getApplicationContext());
            }
        });

        //4-----------------
        LinearLayout item4 = (LinearLayout) findViewById(R.id.activity_weightloss_myplan_4);
        // Unlike the goal section, this test uses the current weight mWeight; the diet section is
        // hidden once the current weight is at or below the target.
        if(userinfo.mWeight - userinfo.mTargetWeight > 0){

            TextView itemtitle4 = (TextView)item4.findViewById(R.id.list_header_question_text);
            itemtitle4.setText("减肥饮食方案");

            TextView tabtext41 = (TextView)item4.findViewById(R.id.header_table_view_time_text);          //摄入热量
            TextView tabtext42 = (TextView)item4.findViewById(R.id.header_table_btn_need_energy);         //每日所需热量
            TextView tabtext43 = (TextView)item4.findViewById(R.id.header_table_btn_need_energy_least);   //每日减少热量
            TextView tabtext44 = (TextView)item4.findViewById(R.id.header_table_btn_fire_energy);

            int enegMinrealIntake =0,energyPAL =0,energyIntake =0;

            // Maps the same degree values as the goal section to a daily deficit in kcal and a
            // matching gram label; 1 and any unlisted value get 600.
            if(userinfo.mDegree == 0){
                enegMinrealIntake = 300;
                tabtext44.setText("≈39克");
            }else if(userinfo.mDegree == 2){
                enegMinrealIntake = 900;
                tabtext44.setText("≈117克");
            }else if(userinfo.mDegree == 3){
                enegMinrealIntake = 1100;
                tabtext44.setText("≈143克");
            }else {
                enegMinrealIntake = 600;
                tabtext44.setText("≈78克");
            }
            tabtext43.setText("≈" + enegMinrealIntake + "千卡");

            energyPAL= HConst.BMMultiplybyPAL(userinfo);
            tabtext42.setText("≈" + energyPAL + "千卡");

            // Daily intake is the energy need minus the deficit; for example, a need of 2000 with
            // degree 2 gives 2000 - 900 = 1100.
            energyIntake = energyPAL - enegMinrealIntake;
            tabtext41.setText("≈" + energyIntake + "千卡");

            Button btn = (Button) item4.findViewById(R.id.header_table_btn_btn_field);
            btn.setText("  查看食谱方案");
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.setClass(mContext, WeightLossRecipesActivity.class);
                    startActivity(intent);

                    Staticstics.weightlossPlan(getApplicationContext(),"查看食谱方案");
                }
            });

        }else{
            item4.setVisibility(View.GONE);
        }
        //5-----------------
        LinearLayout item5 = (LinearLayout) findViewById(R.id.activity_weightloss_myplan_5);

        TextView itemtitle5 = (TextView)item5.findViewById(R.id.list_header_question_text);
        itemtitle5.setText("减肥运动方案");

        Button btn5 = (Button) item5.findViewById(R.id.header_image_btn_btn_field);
        btn5.setText("  查看有氧运动");
        btn5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MoreSportsActivity.LaunchSelf(mContext);

                Staticstics.weightlossPlan(getApplicationContext(),"查看有氧运动");
            }
        });

        //6-----------------
        RelativeLayout item6 = (RelativeLayout) findViewById(R.id.activity_weightloss_myplan_6);

        TextView itemtitle6 = (TextView)item6.findViewById(R.id.list_header_question_text);
        itemtitle6.setText("减肥瑜伽方案");

        TextView content6 = (TextView)item6.findViewById(R.id.header_text_btn_text_field);
        content6.setText("爱瘦为你定制了瑜伽减肥方案，定期更新，帮你掉肉又塑型！");

        Button btn6 = (Button) item6.findViewById(R.id.header_text_btn_btn_field);
        btn6.setText("  查看瑜伽方案");
        btn6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(mContext, TadayYogaActivity.class);
                startActivity(intent);

                Staticstics.weightlossPlan(getApplicationContext(), "查看瑜伽方案");
            }
        });

        //7-----------------
        RelativeLayout item7 = (RelativeLayout) findViewById(R.id.activity_weightloss_myplan_7);

        TextView itemtitle7 = (TextView)item7.findViewById(R.id.list_header_question_text);
        itemtitle7.setText("减肥提醒方案");

        TextView content7 = (TextView)item7.findViewById(R.id.header_text_btn_text_field);
        content7.setText("为了帮助你更好地执行方案，成功减肥，马上设置你的减肥提醒吧！");

        Button btn7 = (Button) item7.findViewById(R.id.header_text_btn_btn_field);
        btn7.setText("  设置减肥提醒");
        btn7.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(mContext, AlarmClockActivity.class);
                startActivity(intent);

                Staticstics.weightlossPlan(getApplicationContext(), "设置减肥提醒");
            }
        });

    }

    @Override
    public void onBackPressed() {
        // Without the button, none of the steps below run, and only the default back handling
        // applies.
        if (showBtn) {
        	ToolsDataManager.getInstance().SaveEx();
        	RecordInitDataToDB();
            // The survey-done flag is set before the server call, so it stays set even when the
            // sync fails.
            SharedUtil.setSurveryActionDone(soltelorApplication.getIsApplicationContext());

            ProtocolSurveryInfoSet.ActionSetSurveryInfo(mContext, new ProtocolSurveryInfoSet.SurveryInfoSetListener() {
                @Override
                public void onFinish(){
                    showToast("调查结果已同步到服务器");
                }

                @Override
                public void onError(int responseCode, String responseMessage) {
                }

            });

            MainTabActivity.LaunchSelf(mContext);
            // finish runs 1000 ms later through refreshUi; super.onBackPressed below still runs
            // straight away in this branch as well.
            refreshUi.postDelayed(new Runnable() {
                @Override
                public void run() {
                    finish();
                }
            },1000);
        }

        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.activity_weightloss_myplan_titlebar_reset_icon:
                // Asks for confirmation first; cancelling leaves the plan untouched.
                new CustomTipsSureCancelDialog(mContext, CustomTipsSureCancelDialog.TYPE.TipsType_ResetWeightLossPlan, "", new CustomTipsSureCancelDialog.ICustomTipsDialogCallBack() {
                    @Override
                    public void onCustomTipsDialogSureCallBack(CustomTipsSureCancelDialog.TYPE Type) {
                        // The plan is reset before the habit survey opens, with the special_key
                        // extra set to IntroduceActivity's simple name; this activity is not
                        // finished here.
                        ToolsDataManager.getInstance().ResetWeightlossPlan();

                        Intent intent = new Intent();
                        intent.setClass(mContext, SurveryHabitActivity.class);
                        /** --特例-- 特殊处理标识 */
                        intent.putExtra("special_key" , IntroduceActivity.class.getSimpleName());
                        startActivity(intent);
                    }

                    @Override
                    public void onCustomTipsDialogCancelCallBack(CustomTipsSureCancelDialog.TYPE Type) {

                    }
                }).show();
                break;

            case R.id.activity_weightloss_myplan_gohead_btn:
                // Runs the same confirmation sequence as onBackPressed: save, record the initial
                // weight, set the done flag, sync, and open the main tab screen.
                ToolsDataManager.getInstance().SaveEx();

                RecordInitDataToDB();

                SharedUtil.setSurveryActionDone(soltelorApplication.getIsApplicationContext());

                ProtocolSurveryInfoSet.ActionSetSurveryInfo(mContext, new ProtocolSurveryInfoSet.SurveryInfoSetListener() {
                    @Override
                    public void onFinish() {
                        showToast("调查结果已同步到服务器");
                    }

                    @Override
                    public void onError(int responseCode, String responseMessage) {
                    }
                });

                MainTabActivity.LaunchSelf(mContext);
                refreshUi.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        finish();
                    }
                },1000);
                break;
        }
    }
    
    /**
     * Stores one weight record dated today with the profile's initial weight; month is the
     * zero-based Calendar value, so January is stored as 0.
     */
    private void RecordInitDataToDB(){
    	WeightModel wm = new WeightModel();
    	wm.day = Calendar.getInstance().get(Calendar.DATE);
    	wm.month = Calendar.getInstance().get(Calendar.MONTH);
    	wm.year = Calendar.getInstance().get(Calendar.YEAR);
    	// Both callers run SaveEx first, so this reads the profile as just saved.
    	wm.weight = ToolsDataManager.getInstance().getMeProfile().mInitWeight ;
    	RecordDbManager.getInstance().recordWeight(wm);
    }
}
