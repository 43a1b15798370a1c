/*
 * Shows a reminder screen for one alarm. The alarm type comes from the launching intent and drives
 * everything shown. The title, and a line made of the loop text plus the time, come from the
 * settings map returned by AlarmClockActivity.getSettingValue. A tip sentence is chosen by
 * getTipsText. Tapping the acknowledge image closes the screen.
 */
package com.soltelor.app.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.soltelor.app.R;
import com.soltelor.app.config.HConst;
import com.soltelor.app.ui.base.BaseActivity;
import com.soltelor.app.utils.MentionsUtils;

import java.util.Map;

public class ActivityAlarmClockTips extends BaseActivity implements View.OnClickListener{

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_alarm_clock_tips);
        TextView title=(TextView)findViewById(R.id.alm_notice_title);
        TextView time=(TextView)findViewById(R.id.alm_notice_week_time);
        TextView textone=(TextView)findViewById(R.id.tv_alm_notice_text_one);
        ImageView iknow=(ImageView)findViewById(R.id.alm_notice_iknow);
        iknow.setOnClickListener(this);


        // When the extra is absent the type is 0. That 0 is passed on to both the settings lookup
        // and getTipsText, and in getTipsText a type matching no case keeps the default tip.
        int type=getIntent().getIntExtra("soltelor_broadcast_alarm_type",0);
       Map<HConst.SolteLor_Alarm_Value_Field,String> map=AlarmClockActivity.getSettingValue(type);
        title.setText(map.get(HConst.SolteLor_Alarm_Value_Field.Alarm_Value_Field_Title));
        String  timeText= AlarmClockActivity.getLoopText(map.get(HConst.SolteLor_Alarm_Value_Field.Alarm_Value_Field_Loop));
        // The loop text and the time are joined with one space, so loop text "A" and time "07:30"
        // give "A 07:30". If the map holds no time entry, string concatenation appends the word
        // "null".
        timeText+=" "+map.get(HConst.SolteLor_Alarm_Value_Field.Alarm_Value_Field_Time);

        time.setText(timeText);
        textone.setText(getTipsText(type));

    }
    /**
     * Starts from the built-in default sentence and replaces it only when type matches a listed
     * constant. Both weight_measure constants share getTizhong, and both walk_after_meal constants
     * share getFanhousanbu.
     */
    private String getTipsText(int type){
        String str="只有按时吃饭才不会暴饮暴食";
        switch (type) {
            case HConst.SolteLor_Broadcast_Alarm_Type_weight_measure_1:
                str= MentionsUtils.getTizhong();
                break;
            case HConst.SolteLor_Broadcast_Alarm_Type_three_meal_1:
                str=MentionsUtils.getSancanZaocan();
                break;
            case HConst.SolteLor_Broadcast_Alarm_Type_three_meal_2:
                str=MentionsUtils.getSancanWucan();
                break;
            case HConst.SolteLor_Broadcast_Alarm_Type_three_meal_3:
                str=MentionsUtils.getSancanWancan();
                break;
            case HConst.SolteLor_Broadcast_Alarm_Type_walk_after_meal_1:

                str=MentionsUtils.getFanhousanbu();
                break;
            case HConst.SolteLor_Broadcast_Alarm_Type_walk_after_meal_2:

                str=MentionsUtils.getFanhousanbu();
                break;
            case HConst.SolteLor_Broadcast_Alarm_Type_habits_to_improve:

                str=MentionsUtils.getXiguanGaiShang();
                break;
            case HConst.SolteLor_Broadcast_Alarm_Type_weight_measure_2:

                str=MentionsUtils.getTizhong();
                break;

            case HConst.SolteLor_Broadcast_Alarm_Type_aerobic_exercise:
                str=MentionsUtils.getYouyangyundong();
                break;
        }
        return str;
    }
    @Override
    public void onClick(View v) {
        // The acknowledge image is the only view registered with this listener, so that id is the
        // only case handled.
        switch (v.getId()){
            case R.id.alm_notice_iknow:
                finish();
                break;
        }
    }



}
