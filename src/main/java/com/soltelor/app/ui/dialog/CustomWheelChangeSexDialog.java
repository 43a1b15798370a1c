/*
 * Two-choice wheel picker shown at the bottom with a slide animation. It returns the chosen
 * entry's text, not an index, through its own callback set with setInterface. The base dialog is
 * built with a null observer and an empty list, and this class does not call the inherited
 * observer. onCreate binds the wheel to the sexs array and starts at its second entry; onClick
 * hands that entry to the callback and dismisses.
 */
package com.soltelor.app.ui.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;

import com.soltelor.app.R;

import java.util.ArrayList;

import com.soltelor.app.ui.view.widget.OnWheelScrollListener;
import com.soltelor.app.ui.view.widget.WheelView;
import com.soltelor.app.ui.view.widget.adapters.ArrayWheelAdapter;

public class CustomWheelChangeSexDialog extends CustomWheelDialog implements OnWheelScrollListener {

    WheelView wvWeight;
    final int minWeight = 140;
    changeSexInterface sexInterface;

    public CustomWheelChangeSexDialog(Context context, TYPE type) {
        // A null observer and an empty list satisfy the base constructor; results go only through
        // sexInterface.
        super(context, type, null, new ArrayList<String>());
    }

    /**
     * Must be set before the user confirms; otherwise the confirm button only closes the dialog.
     */
    public void setInterface(changeSexInterface sexInterface) {
        this.sexInterface = sexInterface;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_change_sex);
        Window win = getWindow();
        win.setGravity(Gravity.BOTTOM);
        win.setWindowAnimations(R.style.anim_menu_bottombar); // 添加动画
        mDataSet = new ArrayList<>();
        mAdapter = new WheelTextAdapter(mContext, mDataSet);
        // This local adapter over sexs is what the wheel shows; it hides the inherited mAdapter
        // set just before.
        ArrayWheelAdapter<String> mAdapter = new ArrayWheelAdapter<>(mContext, sexs);
        wvWeight = (WheelView) findViewById(R.id.wvWeight);
        wvWeight.setViewAdapter(mAdapter);
        wvWeight.setCyclic(false);
        // Index 1 selects the second array entry at start.
        wvWeight.setCurrentItem(1);

        findViewById(R.id.custom_wheel_dialog_style2_sure_field).setOnClickListener(this);
        findViewById(R.id.custom_wheel_dialog_style2_cancel_field).setOnClickListener(this);
    }

    /**
     * Order matters: onClick indexes this array directly with the wheel position, so position 0
     * returns the first string.
     */
    String[] sexs = new String[]{
            "男", "女"
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.custom_wheel_dialog_style2_cancel_field:
                this.dismiss();
                break;
            case R.id.custom_wheel_dialog_style2_sure_field:
                if (sexInterface != null) {
                    String data = (wvWeight.getCurrentItem()) + "";
                    // Only the text at the wheel position is passed on, e.g. position 1 passes the
                    // second entry.
                    sexInterface.clickOk(sexs[wvWeight.getCurrentItem()]);
                }
                this.dismiss();
                break;
        }
    }

    @Override
    public void onScrollingStarted(WheelView wheel) {
    }

    @Override
    public void onScrollingFinished(WheelView wheel) {
    }

    /**
     * Receives the chosen text once per confirm, before the dialog is dismissed.
     */
    public interface changeSexInterface {

        void clickOk(String sex);
    }
}
