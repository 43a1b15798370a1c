/*
 * Fat-type page. A four-item WheelView picks one body type, and the choice is cached under
 * OPTION_FATTYPE as its one-based position, "1" to "4". initView starts the wheel at index 1 and
 * attaches a listener that caches each change. It then moves the wheel to the cached choice, or
 * stores "2" when nothing is cached. initData, onSelect, startSelfAniamtionm and destoryView do
 * nothing.
 */
package com.soltelor.app.ui3.dietquestionnaire.ui;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.soltelor.app.R;
import com.soltelor.app.ui3.dietquestionnaire.ui.myview.XuanPickerView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

import com.soltelor.app.ui.view.widget.OnWheelChangedListener;
import com.soltelor.app.ui.view.widget.WheelView;
import com.soltelor.app.ui.view.widget.adapters.ArrayWheelAdapter;

/**
 * 选择肥胖体质
 */
public class PageSelectCurrentConstitution extends BasePager implements XuanPickerView.onSelectListener {

    @ViewInject(R.id.wvWeight)
    private WheelView wvWeight;

    /**
     * Mirrors the adapter's four labels. Only its size and order are used, to bound the restore
     * loop below.
     */
    private List<String> data;

    /**
     * Wheel index shown when nothing is cached. It is stored as "2".
     */
    public final static int DEFAULTINDEX = 1;//默认偏量

    @Override
    public void onSelect(String text) {

    }

    public PageSelectCurrentConstitution(Context context) {
        super(context);
    }

    @Override
    public View initView() {
        pageView = View.inflate(context, R.layout.page_select_current_constitution, null);
        // 加载数据
        ViewUtils.inject(this, pageView);
        if (data == null) {
            data = new ArrayList<String>();
        }
        data.clear();
        data.add("水肿型");
        data.add("脂肪型");
        data.add("肌肉型");
        data.add("混合型");
        ArrayWheelAdapter<String> adpter = new ArrayWheelAdapter<String>(context, new String[]{"水肿型", "脂肪型", "肌肉型", "混合型"});
        wvWeight.setViewAdapter(adpter);
        wvWeight.setCyclic(false);
        wvWeight.setCurrentItem(DEFAULTINDEX);
        wvWeight.setVisibleItems(4);//设置可见个数

        adpter.setItemResource(R.layout.wheel_text_item);
        // 设置文本框Id
        adpter.setItemTextResource(R.id.text);
        wvWeight.setWheelBackground(R.drawable.wheel_bg_holo);
        wvWeight.setWheelForeground(R.drawable.wheel_bg_holo);
        wvWeight.setShadowColor(0xFFF2F2F2, 0x7FF2F2F2, 0x00F2F2F2);
        wvWeight.addChangingListener(new OnWheelChangedListener() {

            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                // Reads the wheel's current item rather than newValue and stores it one-based, so
                // index 3 becomes "4".
                cacheOptionValue(OPTION_FATTYPE, wvWeight.getCurrentItem() + 1 + "");
                LogUtils.d("---->wvWeight.getCurrentItem()" + wvWeight.getCurrentItem() + "1");
            }
        });

        //--------------------------设置默认选择项--------------------------
        String lastOption = getCacheOptionValue(OPTION_FATTYPE);
        if (!TextUtils.isEmpty(lastOption)) {
            // A cached value outside "1" to "4" matches nothing. The wheel stays at DEFAULTINDEX
            // and nothing is cached again.
            for (int i = 0; i < data.size(); i++) {
                if (TextUtils.equals(lastOption, (i + 1) + "")) {
                    wvWeight.setCurrentItem(i);
                    break;
                }
            }
        } else {
            cacheOptionValue(OPTION_FATTYPE, (DEFAULTINDEX + 1) + "");
        }

        return pageView;
    }

    @Override
    public void initData() {
    }

    @Override
    public void startSelfAniamtionm() {

    }

    @Override
    public void destoryView() {

    }
}
