/*
 * Bottom dialog with two linked wheels: the first lists dataSet, and the second lists the inner
 * list of dataSet2 at the first wheel's position. updateCities rebuilds the second wheel's adapter
 * whenever the first wheel settles, either on a change outside a scroll or when a scroll finishes.
 * Confirming passes both wheel positions as one string to the registered ChangeCityInterface and
 * closes the dialog; cancelling only closes it.
 */
package com.soltelor.app.ui3.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.soltelor.app.R;
import com.soltelor.app.ui.dialog.WheelTextAdapter;
import com.soltelor.app.ui.view.widget.OnWheelChangedListener;
import com.soltelor.app.ui.view.widget.OnWheelScrollListener;
import com.soltelor.app.ui.view.widget.WheelView;
import com.soltelor.app.ui.view.widget.adapters.ArrayWheelAdapter;

import java.util.ArrayList;

public class DialogChangeCity extends Dialog implements View.OnClickListener, OnWheelScrollListener, OnWheelChangedListener {
    protected WheelView mWheel2 = null;
    /**
     * Indexed in step with mDataSet: entry i holds the second-wheel items for first-wheel item i.
     */
    protected ArrayList<ArrayList<String>> mDataSet2 = null;
    /**
     * True between onScrollingStarted and onScrollingFinished, so that onChanged does not rebuild
     * the second wheel on every intermediate step of a fling.
     */
    private boolean scrolling = false;
    /**
     * Starting positions for the two wheels, applied modulo the list sizes. Nothing in this class
     * changes them from 0.
     */
    private int defaultIndex = 0;
    private int defaultIndex2 = 0;

    protected Context mContext = null;
    protected TextView mTitle = null;

    protected WheelView mWheel = null;
    protected ArrayList<String> mDataSet = null;
    protected WheelTextAdapter mAdapter = null;


    protected LinearLayout mSureBtnField = null;// 确定按钮
    protected LinearLayout mCancelBtnField = null;// 取消按钮
    ChangeCityInterface changeCityInterface;

    public void setInterface(ChangeCityInterface dialogInterface) {
        this.changeCityInterface = dialogInterface;

    }

    public DialogChangeCity(Context context,
                            ArrayList<String> dataSet, ArrayList<ArrayList<String>> dataSet2) {
        super(context, R.style.customDialog);

        mContext = context;
        mDataSet2 = dataSet2;
        mDataSet = dataSet;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_change_city);
        // Sizes the window to full width and content height, pins it to the bottom of the screen
        // and gives it the bottom-bar animation.
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        Window w = getWindow();
        w.setGravity(Gravity.BOTTOM);
        w.setWindowAnimations(R.style.anim_menu_bottombar);

        mTitle = (TextView) findViewById(R.id.custom_wheel_dialog_style2_title_text);
        mWheel = (WheelView) findViewById(R.id.custom_wheel_dialog_style2_wheel1);
        mWheel2 = (WheelView) findViewById(R.id.custom_wheel_dialog_style2_wheel2);

        mSureBtnField = (LinearLayout) findViewById(R.id.custom_wheel_dialog_style2_sure_field);// 确定按钮
        mCancelBtnField = (LinearLayout) findViewById(R.id.custom_wheel_dialog_style2_cancel_field);// 取消按钮
        mCancelBtnField.setOnClickListener(this);
        mSureBtnField.setOnClickListener(this);

        mAdapter = new WheelTextAdapter(mContext, mDataSet);
        mWheel.setViewAdapter(mAdapter);
        mWheel.setVisibleItems(5);


        // Skipping an empty list avoids a modulo by zero. mDataSet must not be null, or this line
        // throws.
        if (mDataSet.size() > 0) {
            mWheel.setCurrentItem(defaultIndex % mDataSet.size());
        }
        mWheel.addChangingListener(this);
        mWheel.addScrollingListener(this);
        // Fills the second wheel once for the initial first-wheel position, because no change
        // event fires for that position.
        updateCities(mWheel2, mDataSet2, mWheel.getCurrentItem());


    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.custom_wheel_dialog_style2_sure_field:
                if (changeCityInterface != null) {
                    // Sends positions, not labels: the first wheel at 2 and the second at 4 give
                    // "2|4". The receiver maps the positions back through its own lists.
                    String param = mWheel.getCurrentItem() + "|" + mWheel2.getCurrentItem();
                    changeCityInterface.clickOk(param);
                }
                dismiss();
                break;
            case R.id.custom_wheel_dialog_style2_cancel_field:
                dismiss();
                break;
            default:
                break;
        }
    }


/**
 * Receives the "first|second" position string when the user confirms.
 */
public interface ChangeCityInterface {
    void clickOk(String params);
}

    /*
     * 更新city
     * */
    private void updateCities(WheelView city, ArrayList<ArrayList<String>> shiData,
                              int pCurrent) {
        try {
            if (shiData.size() > 0) {
                // The list index wraps with modulo, so pCurrent 7 with 5 lists uses list 2. Any
                // exception in this block, such as one from a null shiData, is only printed.
                ArrayWheelAdapter<String> adapter = new ArrayWheelAdapter<String>(mContext, shiData.get(pCurrent % shiData.size()));
                city.setViewAdapter(adapter);
                if (shiData.get(pCurrent) != null) {
                    if (shiData.get(pCurrent).size() > 0) {
                        // Each rebuild resets the second wheel to defaultIndex2, so a previous
                        // second-wheel choice is not kept.
                        city.setCurrentItem(defaultIndex2 % shiData.get(pCurrent).size());
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onChanged(WheelView wheel, int oldValue, int newValue) {
        // During a scroll, the rebuild waits for onScrollingFinished, which reads the settled
        // position from mWheel.
        if (!scrolling) {
            updateCities(mWheel2, mDataSet2, newValue);
        }
    }

    @Override
    public void onScrollingStarted(WheelView wheel) {
        scrolling = true;
    }

    @Override
    public void onScrollingFinished(WheelView wheel) {
        scrolling = false;
        updateCities(mWheel2, mDataSet2, mWheel.getCurrentItem());
    }


}
