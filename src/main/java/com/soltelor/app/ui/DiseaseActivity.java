/*
 * Shows one of two lists of the user's flagged lifestyle habits on a single screen: a disease page
 * with the user's habit score, or an obesity-causes page that also shows a description for each
 * item. LaunchSelf passes two booleans as intent extras. onCreate reads them into the page mode
 * and the continue button's visibility, then initViewData fills the views from ToolsDataManager.
 * The shared mDiseaseFlag picks the page, and both onClick and the back key flip it and call
 * initViewData again. This lets the same activity move from the disease page to the causes page
 * and back, and the causes page's continue button opens the personal-info survey and closes this
 * screen.
 */
package com.soltelor.app.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.soltelor.app.R;
import com.soltelor.app.model.cfg.ToolsDataManager;
import com.soltelor.app.model.data.tools.DataDisease;
import com.soltelor.app.model.data.tools.DataMeProfile;
import com.soltelor.app.utils.BitmapUtil;
import com.soltelor.app.ui.base.BaseActivity;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class DiseaseActivity extends BaseActivity implements View.OnClickListener{
    /**
     * Intent extra key for the page mode; true, which is also the default when the extra is
     * absent, selects the disease page.
     */
    private static String Tag_Goto_Disease="tag_goto_disease";
    /**
     * Intent extra key for showing the continue button; onKeyDown reads it again to decide whether
     * back from the causes page returns to the disease page.
     */
    private static String Tag_Show_ContinueBtn="tag_show_continuebtn";
    private Context mContext=null;
    private LinearLayout mContinueButtonView=null;
    private TextView mContinue_btn_text=null;
    private ScrollView mScrollView=null;
    /**
     * True while the disease page is shown and false for the obesity-causes page; onClick and
     * onKeyDown change it before rebuilding the views.
     */
    private boolean mDiseaseFlag=true;
    /**
     * Data for the current page, replaced by initViewData each time the mode changes; may be null,
     * and the list and description code checks for that.
     */
    private DataDisease mDataDisease=null;
    /**
     * Weak references to decoded item bitmaps, keyed by the item index written as a string;
     * onCreate wraps the map so access is synchronized.
     */
    private Map<String,Reference<Bitmap>> softMap=null;
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to come before setContentView, because the platform rejects
        // window features requested after content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activyty_disease);
        mContext=this;
        mContinueButtonView=(LinearLayout)findViewById(R.id.activity_disease_lookup_fat_reason);
        mContinueButtonView.setOnClickListener(this);
        mContinue_btn_text=(TextView)mContinueButtonView.findViewById(R.id.common_continue_button_text);
        mScrollView=(ScrollView)findViewById(R.id.activity_disease_scrollview);
        softMap= Collections.synchronizedMap(new HashMap<String,Reference<Bitmap>>());
        Intent intent=getIntent();
        mDiseaseFlag=intent.getBooleanExtra(Tag_Goto_Disease,true);
        boolean showBtn=intent.getBooleanExtra(Tag_Show_ContinueBtn,true);
        // Hiding the button also stops the user from moving between pages, since the button is the
        // only way forward.
        if(!showBtn){
            mContinueButtonView.setVisibility(View.GONE);
        }
        initViewData();
    }

    /**
     * Opens this screen with the page mode and button visibility as extras. For example, (ctx,
     * false, false) opens straight on the causes page with no continue button, and back then
     * leaves the screen through the default handling.
     */
    public static void LaunchSelf(Context context,boolean aDisease,boolean aShowBtn){
        Intent intent=new Intent();
        intent.setClass(context,DiseaseActivity.class);
        intent.putExtra(Tag_Goto_Disease,aDisease);
        intent.putExtra(Tag_Show_ContinueBtn,aShowBtn);
        context.startActivity(intent);
    }
    /**
     * Rebuilds the title, score row, description, continue text and item list for the current
     * mDiseaseFlag, so it can run again after the flag flips.
     */
    private void initViewData(){
        TextView title=(TextView)findViewById(R.id.activity_disease_title_text);
        TextView scores=(TextView)findViewById(R.id.activity_disease_healthy_evaluation_scores_text);
        TextView scoresbefore=(TextView)findViewById(R.id.activity_disease_healthy_evaluation_scores_before);
        TextView scoresend=(TextView)findViewById(R.id.activity_disease_healthy_evaluation_scores_end);
        TextView description=(TextView)findViewById(R.id.activity_disease_habit_and_disease_description);
        // The profile supplies both the score shown on the disease page and the per-item result
        // strings that pick which items are listed.
        DataMeProfile userinfo= ToolsDataManager.getInstance().getMeProfile();
        // The disease page shows the score between a fixed prefix and suffix; the causes page
        // hides all three score views.
        if(mDiseaseFlag){
            mDataDisease= ToolsDataManager.getInstance().getDataDisease();
            title.setText(R.string.disease_text);
            scoresbefore.setVisibility(View.VISIBLE);
            scores.setVisibility(View.VISIBLE);
            scoresend.setVisibility(View.VISIBLE);
            scoresbefore.setText("您的生活习惯得分为");
            scores.setText(""+userinfo.mScores);
            scoresend.setText("分");
            mContinue_btn_text.setText(R.string.look_obesityCauses_text);
        }else{
            mDataDisease= ToolsDataManager.getInstance().getDataObesityCauses();
            title.setText(R.string.ObesityCauses_text);
            scoresbefore.setVisibility(View.GONE);
            scores.setVisibility(View.GONE);
            scoresend.setVisibility(View.GONE);
            mContinue_btn_text.setText(R.string.help_me_make_weight_lose_plan);
        }

        // A perfect score of 100 replaces the data description with a fixed text for each page.
        // Any other score shows mDataDisease's description, or an empty string when no data was
        // returned.
        if(userinfo.mScores==100){
            if(mDiseaseFlag){
                description.setText(mContext.getText(R.string.no_disease_habit_description));
            }else{
                description.setText(mContext.getText(R.string.good_habit_description));
            }
        }else{
            description.setText((mDataDisease!=null)?mDataDisease.mDescription:"");
        }

        LinearLayout linear=(LinearLayout)findViewById(R.id.activity_disease_habit_linearlist);
        // Clearing the container first stops a second call after a page switch from adding a new
        // list under the old one.
        linear.removeAllViews();
        mScrollView.smoothScrollTo(0,20);
        if(mDataDisease!=null){
            LayoutInflater inflater= LayoutInflater.from(mContext);
            RelativeLayout cell =null;
             // j numbers only the items that are shown. With results "0","1","1", the cells for
             // items 1 and 2 are labelled 1 and 2.
             int j=1;
            for(int i=0;i<mDataDisease.mDataDiseaseList.size();i++){
                cell = (RelativeLayout)inflater.inflate(R.layout.header_text_image_layout, null);
                TextView des=(TextView)cell.findViewById(R.id.header_text_image_text_field);
                ImageView img=(ImageView)cell.findViewById(R.id.header_text_image_img_field);
                TextView header=(TextView)cell.findViewById(R.id.list_header_question_text);
                if(mDiseaseFlag){
                    // An item is added only when the profile result at the same index is the
                    // string "1"; the disease page hides the per-item description text.
                    if(userinfo.mResult[i].equals("1")){
                        DataDisease.DataDiseaseItem item=mDataDisease.mDataDiseaseList.get(i);
                        des.setVisibility(View.GONE);
                        header.setText(j++ +"、"+item.mTitle);
                        img.setImageBitmap(getBitMap(i));
                        linear.addView(cell);
                    }
                }else{
                    if(userinfo.mResult[i].equals("1")){
                        DataDisease.DataDiseaseItem item=mDataDisease.mDataDiseaseList.get(i);
                        // The causes page shows each item's own description under its numbered
                        // title.
                        des.setVisibility(View.VISIBLE);
                        des.setText(item.mDescription);
                        header.setText(j++ +"、"+item.mTitle);
                        img.setImageBitmap(getBitMap(i));
                        linear.addView(cell);
                    }
                }
            }
        }
    }
        /**
         * Maps item index 0 to 11 onto a fixed drawable for the current page and decodes it
         * through BitmapUtil; any other index leaves resIndex at 0. A decoded bitmap is also
         * stored as a weak reference in softMap under its index. Null is returned when decoding
         * yields nothing, and the image view then gets a null bitmap.
         */
        private Bitmap getBitMap(int aIndex){
      int resIndex=0;
        if(mDiseaseFlag){

            switch (aIndex){
                case 0:
                    resIndex=R.drawable.ic_habit_disease_1_eat_too_greasy;
                    break;
                case 1:
                    resIndex=R.drawable.ic_habit_disease_2_drink;
                    break;
                case 2:
                    resIndex=R.drawable.ic_habit_disease_3_beverages;
                    break;
                case 3:
                    resIndex=R.drawable.ic_habit_disease_4_eat_fat_meat;
                    break;
                case 4:
                    resIndex=R.drawable.ic_habit_disease_5_eat_snacks_food;
                    break;
                case 5:
                    resIndex=R.drawable.ic_habit_disease_6_eat_nut;
                    break;
                case 6:
                    resIndex=R.drawable.ic_habit_disease_7_midnight_food;
                    break;
                case 7:
                    resIndex=R.drawable.ic_habit_disease_8_eat_supper_too_late;
                    break;
                case 8:
                    resIndex=R.drawable.ic_habit_disease_9_eat_too_fast;
                    break;
                case 9:
                    resIndex=R.drawable.ic_habit_diesase_10_food_drink_no_rulse;
                    break;
                case 10:
                    resIndex=R.drawable.ic_habit_disease_11_less_movement;
                    break;
                case 11:
                    resIndex=R.drawable.ic_habit_disease_12_less_sports;
                    break;
            }
        }else{
            switch (aIndex){
                case 0:
                    resIndex=R.drawable.ic_obesity_causes_list_1;
                    break;
                case 1:
                    resIndex=R.drawable.ic_obesity_causes_list_2;
                    break;
                case 2:
                    resIndex=R.drawable.ic_obesity_causes_list_3;
                    break;
                case 3:
                    resIndex=R.drawable.ic_obesity_causes_list_4;
                    break;
                case 4:
                    resIndex=R.drawable.ic_obesity_causes_list_5;
                    break;
                case 5:
                    resIndex=R.drawable.ic_obesity_causes_list_6;
                    break;
                case 6:
                    resIndex=R.drawable.ic_obesity_causes_list_7;
                    break;
                case 7:
                    resIndex=R.drawable.ic_obesity_causes_list_8;
                    break;
                case 8:
                    resIndex=R.drawable.ic_obesity_causes_list_9;
                    break;
                case 9:
                    resIndex=R.drawable.ic_obesity_causes_list_10;
                    break;
                case 10:
                    resIndex=R.drawable.ic_obesity_causes_list_11;
                    break;
                case 11:
                    resIndex=R.drawable.ic_obesity_causes_list_12;
                    break;
            }
        }
        Bitmap bmp=BitmapUtil.getInstance().readBitmapFromRaw(mContext,resIndex);
        if(bmp!=null){
            Reference<Bitmap> ref= new WeakReference<Bitmap>(bmp);
            softMap.put(""+aIndex, ref);
            return ref.get();
        }

        return null;
    }
    /**
     * Uses the same index-to-drawable mapping as getBitMap for the current page, but returns the
     * resource id itself, or -1 for an index outside 0 to 11.
     */
    private int getImageId(int aIndex){
        if(mDiseaseFlag){

            switch (aIndex){
                case 0:
                    return R.drawable.ic_habit_disease_1_eat_too_greasy;

                case 1:
                    return R.drawable.ic_habit_disease_2_drink;

                case 2:
                    return R.drawable.ic_habit_disease_3_beverages;

                case 3:
                    return R.drawable.ic_habit_disease_4_eat_fat_meat;

                case 4:
                    return R.drawable.ic_habit_disease_5_eat_snacks_food;

                case 5:
                    return R.drawable.ic_habit_disease_6_eat_nut;
                case 6:
                    return R.drawable.ic_habit_disease_7_midnight_food;
                case 7:
                    return R.drawable.ic_habit_disease_8_eat_supper_too_late;
                case 8:
                    return R.drawable.ic_habit_disease_9_eat_too_fast;
                case 9:
                    return R.drawable.ic_habit_diesase_10_food_drink_no_rulse;
                case 10:
                    return R.drawable.ic_habit_disease_11_less_movement;
                case 11:
                    return R.drawable.ic_habit_disease_12_less_sports;
            }
        }else{
            switch (aIndex){
                case 0:
                    return R.drawable.ic_obesity_causes_list_1;
                case 1:
                    return R.drawable.ic_obesity_causes_list_2;
                case 2:
                    return R.drawable.ic_obesity_causes_list_3;
                case 3:
                    return R.drawable.ic_obesity_causes_list_4;
                case 4:
                    return R.drawable.ic_obesity_causes_list_5;
                case 5:
                    return R.drawable.ic_obesity_causes_list_6;
                case 6:
                    return R.drawable.ic_obesity_causes_list_7;
                case 7:
                    return R.drawable.ic_obesity_causes_list_8;
                case 8:
                    return R.drawable.ic_obesity_causes_list_9;
                case 9:
                    return R.drawable.ic_obesity_causes_list_10;
                case 10:
                    return R.drawable.ic_obesity_causes_list_11;
                case 11:
                    return R.drawable.ic_obesity_causes_list_12;
            }

        }

        return -1;
    }
    @Override
    public void onClick(View v){
        switch (v.getId()){
            case R.id.activity_disease_lookup_fat_reason:{

                if(mDiseaseFlag) {
                    mDiseaseFlag=false;
                    initViewData();
                }else{
                    SurveryPersonalInfoActivity.LaunchSelf(mContext);
                    // The survey launch is requested first, and finish is posted through refreshUi
                    // rather than called in the same step.
                    refreshUi.post(new Runnable() {
                        @Override
                        public void run() {
                            finish();
                        }
                    });
                }
                break;
            }
        }
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean flag = true;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK: {
                // Going back from the obesity causes page returns to the disease page
                if(!mDiseaseFlag){
                    // The return happens only when the continue button was shown. Without the
                    // button there is no way forward from the disease page, so a hidden-button
                    // causes page was opened directly and back leaves normally.
                    boolean isShow=getIntent().getBooleanExtra(Tag_Show_ContinueBtn,true);
                    if(isShow){
                        mDiseaseFlag=true;
                        initViewData();
                        Window window = getWindow();
                        View view = window.getDecorView();
                        // Invalidating the decor view redraws the whole window after the views
                        // were refilled for the disease page.
                        view.invalidate();
                        // This break leaves the switch with flag still true, so the key is
                        // consumed; when either condition fails, control falls through into
                        // default.
                        break;
                    }
                }
            }
            default: {
                flag = super.onKeyDown(keyCode, event);
            }
            break;
        }
        return flag;
    }
}
