/*
 * Lets the user pick one of five weight ranges on a wheel and reports the choice through a
 * callback. The constructor stores the starting index, and onCreate sets up the non-cyclic wheel
 * at that position. The done button dismisses the dialog and passes the chosen range number and
 * its label to the callback.
 */
package com.soltelor.app.ui3.view;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;

import com.soltelor.app.R;

import com.soltelor.app.ui.view.widget.OnWheelClickedListener;
import com.soltelor.app.ui.view.widget.WheelView;
import com.soltelor.app.ui.view.widget.adapters.ArrayWheelAdapter;

public class DialogSelectWeight extends BaseDialog implements View.OnClickListener {

    WheelView wvWeightRange;
    /**
     * Wheel labels; a label's position plus one is the range number sent to the callback.
     */
    String[] weights = {"50.0kg以下", "50.0-59.9kg", "60.0-69.0kg", "70.0-79.0kg", "80kg以上"};
    int index = 0;

    /**
     * index selects the starting wheel item and must lie between 0 and 4 to match weights.
     */
    public DialogSelectWeight(Context context, int index, SelectWeightInterface selectWeightInterface) {
        super(context);
        this.selectWeightInterface = selectWeightInterface;
        this.index = index;
    }

    protected Handler refreshUi = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_select_weight);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        ArrayWheelAdapter<String> weightAdapter = new ArrayWheelAdapter<String>(mContext, weights);


        wvWeightRange = (WheelView) findViewById(R.id.wvWeightRange);
        wvWeightRange.setViewAdapter(weightAdapter);
        wvWeightRange.setCyclic(false);
        wvWeightRange.setCurrentItem(index);
        // Five visible rows equal the five labels, so the whole list shows at once.
        wvWeightRange.setVisibleItems(5);
        weightAdapter.setItemResource(R.layout.wheel_text_item);
        weightAdapter.setItemTextResource(R.id.text);

        wvWeightRange.setWheelBackground(R.drawable.wheel_bg_holo);
        wvWeightRange.setWheelForeground(R.drawable.wheel_val_holo);
        wvWeightRange.setShadowColor(0xFFF2F2F2, 0x7FF2F2F2, 0x00F2F2F2);

        OnWheelClickedListener click = new OnWheelClickedListener() {
            @Override
            public void onItemClicked(WheelView wheel, int itemIndex) {
                // Tapping a row scrolls the wheel to it with animation, making it the current item
                // read on confirm.
                wheel.setCurrentItem(itemIndex, true);
            }
        };
        wvWeightRange.addClickingListener(click);

        findViewById(R.id.btNextStep).setOnClickListener(this);


    }

    @Override
    public void onClick(View arg0) {
        switch (arg0.getId()) {
            case R.id.btNextStep:
                // The dialog closes before the callback runs, and it still closes when no callback
                // is set.
                dismiss();
                if (selectWeightInterface != null) {
                    int index = wvWeightRange.getCurrentItem();
                    String name = weights[index];
                    // Turns the 0-based wheel position into a 1-based range: picking the third row
                    // gives index 2, weightRange 3 and name 60.0-69.0kg.
                    int weightRange = index + 1;
                    selectWeightInterface.recordWeightRange(weightRange, name);
                }
                break;

            default:
                break;
        }
    }


    public interface SelectWeightInterface {
        void recordWeightRange(int weightRange, String name);
    }

    SelectWeightInterface selectWeightInterface;
}
