/*
 * Shows a centred dialog with hour and minute pickers and keeps the chosen values as zero-padded
 * strings in hour and minuter. onCreate binds the views, fills both pickers from initData and
 * selects the current hour and minute. Listeners then update the fields as the pickers change. The
 * title, switch and start button are exposed for the caller to configure, while getHour and
 * getMinuter give the picked time.
 */
package com.soltelor.app.ui3.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.soltelor.app.R;
import com.soltelor.app.ui3.dietquestionnaire.ui.myview.XuanPickerView;

import java.util.ArrayList;
import java.util.List;

public class DialogSetRemindTime extends Dialog {

    /**
     * Defaults shown when the pickers first appear; the picker listeners overwrite them as the
     * user scrolls.
     */
    public String hour = "12";
    public String minuter = "00";
    private List<String> hourList;
    private List<String> minuList;

    public CheckBox switch_set_time;
    public TextView tv_set_title;
    private XuanPickerView pvset_time_hour;
    private XuanPickerView pvset_time_minuter;
    public Button btn_start_task;

    Context context;

    /**
     * Views are bound only in onCreate, so the view getters return null until the dialog has been
     * created.
     */
    public DialogSetRemindTime(Context context) {
        super(context, R.style.custom_dialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_set_remind_time);

        tv_set_title = (TextView) findViewById(R.id.tv_set_title);
        switch_set_time = (CheckBox) findViewById(R.id.switch_set_time);
        pvset_time_hour = (XuanPickerView) findViewById(R.id.pvset_time_hour);
        pvset_time_minuter = (XuanPickerView) findViewById(R.id.pvset_time_minuter);
        btn_start_task = (Button) findViewById(R.id.btn_start_task);

        // Sizes the window to its content and centres it on screen.
        getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);


        Window window = getWindow();
        window.setGravity(Gravity.CENTER);
        window.setWindowAnimations(R.style.anim_menu_bottombar); //设置窗口弹出动画

        // The lists must be filled before setData, and setData must run before setSelected, so the
        // stored values can be found among the items.
        initData();
        pvset_time_hour.setData(hourList);
        pvset_time_minuter.setData(minuList);
        // Values set with setHour or setMinuter before the dialog is first shown are selected
        // here; later calls change only the fields, not the pickers.
        pvset_time_hour.setSelected(hour);
        pvset_time_minuter.setSelected(minuter);
        pvset_time_hour.setOnSelectListener(new XuanPickerView.onSelectListener() {
            @Override
            public void onSelect(String text) {
                hour = text;
            }
        });
        pvset_time_minuter.setOnSelectListener(new XuanPickerView.onSelectListener() {
            @Override
            public void onSelect(String text) {
                minuter = text;
            }
        });

    }


    /**
     * Rebuilds both lists on each call. Hours run 01 to 24, giving 24 entries with no 00, while
     * minutes run 00 to 59. Numbers below ten get a leading zero, so 7 becomes 07.
     */
    private void initData() {
        if (hourList == null) {
            hourList = new ArrayList<>();
        }
        hourList.clear();
        for (int i = 1; i <= 24; i++) {
            if (i < 10) {
                hourList.add("0" + i);
            } else {
                hourList.add(i + "");
            }
        }
        if (minuList == null) {
            minuList = new ArrayList<>();
        }
        minuList.clear();
        for (int i = 0; i <= 59; i++) {
            if (i < 10) {
                minuList.add("0" + i);
            } else {
                minuList.add(i + "");
            }
        }
    }


    public String getHour() {
        return hour;
    }

    public String getMinuter() {
        return minuter;
    }

    public void setMinuter(String minuter) {
        this.minuter = minuter;
    }

    public void setHour(String hour) {
        this.hour = hour;
    }

    /**
     * Exposed so the caller can attach its own click handling to the start button.
     */
    public Button getBtn_start_task() {
        return btn_start_task;
    }

    public CheckBox getSwitch_set_time() {
        return switch_set_time;
    }

    public TextView getTv_set_title() {
        return tv_set_title;
    }

    public XuanPickerView getPvset_time_hour() {
        return pvset_time_hour;
    }

    public XuanPickerView getPvset_time_minuter() {
        return pvset_time_minuter;
    }
}
