/*
 * Single-wheel number picker, shown at the bottom with a slide animation, that reports the chosen
 * number to the inherited observer. It relies on the base dialog for the context, type and
 * observer, and builds its own wheel and two button areas. onClick turns the wheel index back into
 * the number by adding the minimum.
 */
package com.soltelor.app.ui.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;

import com.soltelor.app.R;
import com.soltelor.app.ui.view.widget.OnWheelScrollListener;

import java.util.ArrayList;

import com.soltelor.app.ui.view.widget.WheelView;
import com.soltelor.app.ui.view.widget.adapters.NumericWheelAdapter;

public class CustomWheelChangeHeightDialog extends CustomWheelDialog implements OnWheelScrollListener {

    WheelView wvWeight;
    /**
     * Lowest value on the wheel; index 0 maps to it, which is why onClick adds it back.
     */
    final int minWeight = 140;

    public CustomWheelChangeHeightDialog(Context context, TYPE type,
                                         ICustomWheelDialogDataCallBack observer, ArrayList<String> dataset1,
                                         ArrayList<ArrayList<String>> dataset2) {
        super(context, type, observer, dataset1);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_change_height);
        Window win = getWindow();
        win.setGravity(Gravity.BOTTOM);
        win.setWindowAnimations(R.style.anim_menu_bottombar); // 添加动画
        wvWeight = (WheelView) findViewById(R.id.wvWeight);
        // The adapter shows numbers from minWeight up to 190, one per index.
        wvWeight.setViewAdapter(new NumericWheelAdapter(mContext, minWeight, 190));
        wvWeight.setCyclic(false);
        // Index 25 starts the wheel at 140 + 25 = 165.
        wvWeight.setCurrentItem(25);

        // The button ids share their names with the two-wheel layout's ids, and onClick matches on
        // those ids.
        findViewById(R.id.custom_wheel_dialog_style2_sure_field).setOnClickListener(this);
        findViewById(R.id.custom_wheel_dialog_style2_cancel_field).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.custom_wheel_dialog_style2_cancel_field:
                this.dismiss();
                break;
            case R.id.custom_wheel_dialog_style2_sure_field:
                if (mObserver != null) {
                    // Index 30 is reported as "170", a plain decimal string.
                    String data = (wvWeight.getCurrentItem() + minWeight) + "";
                    mObserver.onCustomWheelDialogDataCallBack(mType, data);
                }
                this.dismiss();
                break;
        }
    }

    @Override
    public void onScrollingStarted(com.soltelor.app.ui.view.widget.WheelView wheel) {
    }

    @Override
    public void onScrollingFinished(com.soltelor.app.ui.view.widget.WheelView wheel) {
    }

}
