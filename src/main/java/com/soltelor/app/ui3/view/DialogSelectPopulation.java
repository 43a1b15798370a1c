/*
 * Single-wheel dialog for choosing one of five fixed population groups, such as student or
 * postpartum mother, starting at the position given to the constructor. Next step dismisses the
 * dialog and passes the chosen group back through SelectPopulationInterface.recordPopulation.
 */
package com.soltelor.app.ui3.view;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;

import com.soltelor.app.R;

import com.soltelor.app.ui.view.widget.OnWheelClickedListener;
import com.soltelor.app.ui.view.widget.WheelView;
import com.soltelor.app.ui.view.widget.adapters.ArrayWheelAdapter;

public class DialogSelectPopulation extends BaseDialog implements View.OnClickListener {

    public interface SelectPopulationInterface{
        public void recordPopulation(int identityIndex ,String identityName);
    }

    WheelView wvIdentity;

    /**
     * Wheel labels in fixed order: student, postpartum mother, day-shift worker, night-shift
     * worker and very overweight group. A wheel position indexes straight into this array.
     */
    String[] identities = new String[]{"学生","产后妈妈","白班族","夜班族","超胖人群"};

    int index = 0;



    protected Handler refreshUi = new Handler();

    SelectPopulationInterface selectPopulationInterface;

    /**
     * identity is used directly as the starting wheel position, so 0 selects the first entry,
     * student.
     */
    public DialogSelectPopulation(Context context, int identity , SelectPopulationInterface actionInterface){
        super(context);
        selectPopulationInterface = actionInterface;
        index = identity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_select_population);

        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);

        ArrayWheelAdapter<String> identityAdapter =
                new ArrayWheelAdapter<String>(mContext, identities);
        wvIdentity = (WheelView) findViewById(R.id.wvIdentity);
        wvIdentity.setViewAdapter(identityAdapter);
        wvIdentity.setCyclic(false);
        wvIdentity.setCurrentItem(index);
        wvIdentity.setVisibleItems(5);
        identityAdapter.setItemResource(R.layout.wheel_text_item);
        identityAdapter.setItemTextResource(R.id.text);
        wvIdentity.setWheelBackground(R.drawable.wheel_bg_holo);
        wvIdentity.setWheelForeground(R.drawable.wheel_val_holo);
        wvIdentity.setShadowColor(0xFFF2F2F2, 0x7FF2F2F2, 0xF2F2F2);

        com.soltelor.app.ui.view.widget.OnWheelClickedListener click = new com.soltelor.app.ui.view.widget.OnWheelClickedListener() {
            public void onItemClicked(com.soltelor.app.ui.view.widget.WheelView wheel, int itemIndex) {
                wheel.setCurrentItem(itemIndex, true);
            }
        };
        wvIdentity.addClickingListener(click);

        findViewById(R.id.btNextStep).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.btNextStep:
                dismiss();
                if(selectPopulationInterface != null){
                    // The reported number is one-based: position 0, student, goes out as 1, and
                    // position 4 goes out as 5. The name comes from the zero-based array at the
                    // unshifted position.
                    int index = wvIdentity.getCurrentItem();
                    String name = identities[index];
                    selectPopulationInterface.recordPopulation(index+1,name);
                }
                break;
        }
    }
}
