/*
 * Shows five check boxes that act as a single-choice role question and stores the answer as a
 * 1-based index under opt_role. initView restores the cached choice, or caches the default when
 * there is none. After that, onCheckedChanged keeps one box checked: each check unchecks the
 * others, and when the last box is cleared the default box is checked again. Other pages read the
 * cached value, so the index form matters beyond this page.
 */
package com.soltelor.app.ui3.dietquestionnaire.ui;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.soltelor.app.R;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

public class PageSelectRole extends BasePager implements CompoundButton.OnCheckedChangeListener {
    /**
     * 默认选中项索引
     */
    public static final int DEFAULTOPTIOONINDEX = 2;

    @ViewInject(R.id.radio0)
    private CheckBox radio0;

    @ViewInject(R.id.radio1)
    private CheckBox radio1;

    @ViewInject(R.id.radio2)
    private CheckBox radio2;

    @ViewInject(R.id.radio3)
    private CheckBox radio3;

    @ViewInject(R.id.radio4)
    private CheckBox radio4;


    private List<CheckBox> manlistRadioButtons;
    /**
     * Holds the boxes in index order, so position i matches the cached value i + 1.
     */
    private List<CheckBox> listRadioButtons;
    /**
     * Only its size is read; it bounds the restore loop to the five boxes.
     */
    private List<String> womanTitleList;


    public PageSelectRole(Context context) {
        super(context);
    }

    @Override
    public View initView() {
        pageView = View.inflate(context, R.layout.page_select_role, null);
        ViewUtils.inject(this, pageView);
        if (listRadioButtons == null) {
            listRadioButtons = new ArrayList<CheckBox>();
        }
        listRadioButtons.clear();
        listRadioButtons.add(radio0);
        listRadioButtons.add(radio1);
        listRadioButtons.add(radio2);
        listRadioButtons.add(radio3);
        listRadioButtons.add(radio4);
        if (manlistRadioButtons == null) {
            manlistRadioButtons = new ArrayList<CheckBox>();
        }
        manlistRadioButtons.clear();
        manlistRadioButtons.add(radio0);
        manlistRadioButtons.add(radio1);
        manlistRadioButtons.add(radio2);
        manlistRadioButtons.add(radio3);
        manlistRadioButtons.add(radio4);
        // Listeners are attached before the cached value is restored, so a restore that changes a
        // box also runs onCheckedChanged, which writes the same value back.
        radio0.setOnCheckedChangeListener(this);
        radio1.setOnCheckedChangeListener(this);
        radio2.setOnCheckedChangeListener(this);
        radio3.setOnCheckedChangeListener(this);
        radio4.setOnCheckedChangeListener(this);
        if (womanTitleList == null) {
            womanTitleList = new ArrayList<String>();
        }
        womanTitleList.clear();
        womanTitleList.add("学生");
        womanTitleList.add("产后妈妈");
        womanTitleList.add("白班族");
        womanTitleList.add("超胖人群");
        womanTitleList.add("夜班族");
        String lastOption = getCacheOptionValue("opt_role");

        if (!TextUtils.isEmpty(lastOption)) {
            for (int i = 0; i < womanTitleList.size(); i++) {
                // Example: a cached "4" checks radio3 and unchecks the rest.
                if (TextUtils.equals(lastOption, "" + (i + 1))) {
                    listRadioButtons.get(i).setChecked(true);
                } else {
                    listRadioButtons.get(i).setChecked(false);
                }
            }
        } else {
            // With no earlier answer, "3" is cached without changing any box here.
            cacheOptionValue("opt_role", "" + (DEFAULTOPTIOONINDEX + 1));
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

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // An uncheck never leaves the question empty. If no box remains checked, radio2 is checked
        // again, so clearing radio2 itself has no lasting effect.
        if (!isChecked) {
            selectDefaultOption();
        } else {
            // Unchecking the other boxes re-enters this method with isChecked false. The clicked
            // box is already checked by then, so the default is not applied.
            clearLastCheckBox(buttonView);
            switch (buttonView.getId()) {
                case R.id.radio0:
                    DoubleSelectCache(0, isChecked);
                    break;
                case R.id.radio1:
                    DoubleSelectCache(1, isChecked);
                    break;
                case R.id.radio2:
                    DoubleSelectCache(2, isChecked);
                    break;
                case R.id.radio3:
                    DoubleSelectCache(3, isChecked);
                    break;
                case R.id.radio4:
                    DoubleSelectCache(4, isChecked);
                    break;
            }
        }

    }

    private void DoubleSelectCache(int index, boolean isChecked) {
        if (isChecked) {
            // Stored 1-based; for example, index 4 (radio4) becomes "5".
            cacheOptionValue("opt_role", "" + (index + 1));
        } else {
            cacheOptionValue("opt_role", "");
        }
    }

    /**
     * 是否选中方法
     */
    private void selectDefaultOption() {
        boolean hasSelectOption = false;
        if (listRadioButtons != null) {
            for (CheckBox cb : listRadioButtons) {
                if (cb.isChecked()) {
                    hasSelectOption = true;
                    break;
                }
            }
            if (!hasSelectOption) {
                radio2.setChecked(true);

            }
        }

    }

    /**
     * 点击多选框，清除上一次选中项
     */
    private void clearLastCheckBox(CompoundButton buttonView) {
        if (listRadioButtons != null) {
            for (CheckBox cb : listRadioButtons) {
                if (buttonView.getId() != cb.getId()) {
                    cb.setChecked(false);
                }
            }

        }

    }
}
