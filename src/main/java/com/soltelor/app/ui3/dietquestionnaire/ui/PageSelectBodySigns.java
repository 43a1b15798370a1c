/*
 * Body-signs page. Six check boxes act as a single-choice list, and the answer is cached under
 * OPTION_BODYSINGS as the one-based position, "1" to "6". Checking a box unchecks the others. When
 * the last checked box is cleared, the sixth box ("none of the above") is checked instead, so one
 * box stays chosen. initData casts the context to CustomizedSolutionsActivity to show its bottom
 * layout, then restores the cached choice or stores "6" when nothing is cached.
 */
package com.soltelor.app.ui3.dietquestionnaire.ui;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.soltelor.app.R;
import com.soltelor.app.ui3.dietquestionnaire.datacollection.CustomizedSolutionsActivity;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

public class PageSelectBodySigns extends BasePager implements CompoundButton.OnCheckedChangeListener {

    @ViewInject(R.id.cb0)
    private CheckBox cb0;
    @ViewInject(R.id.cb1)
    private CheckBox cb1;
    @ViewInject(R.id.cb2)
    private CheckBox cb2;
    @ViewInject(R.id.cb3)
    private CheckBox cb3;
    @ViewInject(R.id.cb4)
    private CheckBox cb4;
    @ViewInject(R.id.cb5)
    private CheckBox cb5;

    /**
     * These have no initializers, so the lists filled in initView during the super constructor
     * keep their contents. cbList runs cb0 to cb5, in the same order as valueList.
     */
    private List<CheckBox> cbList;
    private List<String> valueList;

    /**
     * Position of cb5 in cbList. It is stored in the cache as "6".
     */
    private static final int DEFAULT_OPTION_INDEX = 5;//默认选项（都不存在选项）

    public PageSelectBodySigns(Context context) {
        super(context);
    }

    @Override
    public View initView() {
        // 初始化布局
        pageView = View.inflate(context, R.layout.page_select_body_sings, null);
        ViewUtils.inject(this, pageView);

        cb0.setOnCheckedChangeListener(this);
        cb1.setOnCheckedChangeListener(this);
        cb2.setOnCheckedChangeListener(this);
        cb3.setOnCheckedChangeListener(this);
        cb4.setOnCheckedChangeListener(this);
        cb5.setOnCheckedChangeListener(this);
        if(cbList==null){
            cbList = new ArrayList<CheckBox>();
        }
        cbList.add(cb0);
        cbList.add(cb1);
        cbList.add(cb2);
        cbList.add(cb3);
        cbList.add(cb4);
        cbList.add(cb5);

        if(valueList==null){
            valueList = new ArrayList<String>();
        }
        valueList.clear();
        valueList.add("食欲旺盛、易口渴、喜吃冷饮、肌肉结实");
        valueList.add("饮食不正常，易烦躁紧张、常郁闷叹气、失眠多梦");
        valueList.add("食欲一般、常疲倦无力，不喜运动、肌肉松软、产后居多");
        valueList.add("面色苍白、畏寒怕冷、身体浮肿、腰膝酸软无力");
        valueList.add("小腹饱满突出、手脚细上身胖、易头晕乏力");
        valueList.add("以上表现都不存在");


        return pageView;
    }

    @Override
    public void initData() {
        ((CustomizedSolutionsActivity)context).getLl_bottomLayout().setVisibility(View.VISIBLE);
        String data = getCacheOptionValue(OPTION_BODYSINGS);
        if (!TextUtils.isEmpty(data)) {//有缓存的数据
            // Only valueList's size is used here. Checking the matching box runs onCheckedChanged,
            // which caches the same value again and clears the other boxes.
            for(int i =0;i<valueList.size();i++){
                if(TextUtils.equals(i+1+"", data)){
                    cbList.get(i).setChecked(true);
                }
            }
        }else{//默认都不存在选项
            cacheOptionValue(OPTION_BODYSINGS, ""+(DEFAULT_OPTION_INDEX+1));
        }
    }



    @Override
    public void startSelfAniamtionm() {

    }

    @Override
    public void destoryView() {

    }

    /**
     * 单选
     */
    @Override
    public void onCheckedChanged(CompoundButton cb, boolean checked) {
        // Unchecks come both from the user and from clearLastCheckBox. In the second case another
        // box is already checked, so selectDefaultOption does nothing. For example, with cb2
        // checked, tapping cb4 clears cb2; cb2's callback finds cb4 checked, and the cache ends as
        // "5".
        if(!checked){//防止全部取消状态
            selectDefaultOption();//如果没有选择其他的选项的时候，则默认选择“以上表现都不存在选项”
        }else {//只有选中的时候才会产生状态互斥
            clearLastCheckBox(cb);
            switch (cb.getId()) {
                case R.id.cb0:
                    DoubleSelectCache(0, checked);
                    break;
                case R.id.cb1:
                    DoubleSelectCache(1, checked);
                    break;
                case R.id.cb2:
                    DoubleSelectCache(2, checked);
                    break;
                case R.id.cb3:
                    DoubleSelectCache(3, checked);
                    break;
                case R.id.cb4:
                    DoubleSelectCache(4, checked);
                    break;
                case R.id.cb5:
                    DoubleSelectCache(5, checked);
                    break;
                default:
                    break;
            }
        }
    }

    private void DoubleSelectCache(int i, boolean checked) {
        // Throws for an index outside valueList. Otherwise it stores the one-based index, so 3
        // becomes "4".
        if(i<0||i>valueList.size()-1) throw new RuntimeException("资源文件破坏");
        if(checked){
            cacheOptionValue(OPTION_BODYSINGS, ""+(i+1));
        }else{
            cacheOptionValue(OPTION_BODYSINGS, "");
        }

    }

    private void clearLastCheckBox(CompoundButton checkedButton){
        if(cbList!=null){
            for(CheckBox cb:cbList){
                // Boxes are matched by view id, so the box just clicked stays checked.
                if(checkedButton.getId()!=cb.getId()){
                    cb.setChecked(false);
                }
            }
        }
    }

    /**
     * 如果没有选择其他的选项的时候，则默认选择“以上表现都不存在选项”
     */
    private void selectDefaultOption() {
        boolean hasSelectOption = false;
        if(cbList!=null){
            for(CheckBox cb:cbList){
                if(cb.isChecked()){
                    hasSelectOption=true;
                    break;
                }
            }
            if(!hasSelectOption){//状态都不选中时默认选择最后一个选项
                // Checking cb5 runs onCheckedChanged again, which caches "6".
                cb5.setChecked(true);
            }
        }
    }


    /**
     * Joins the strings with commas, so ["a", "b"] gives "a,b". An empty list gives "" and null
     * gives null.
     */
    public static String listToString(List<String> stringList){
        if (stringList == null) {
            return null;
        }
        StringBuilder result = new StringBuilder();
        boolean flag = false;
        for (String string : stringList) {
            if (flag) {
                result.append(",");
            }else {
                flag = true;
            }
            result.append(string);
        }
        return result.toString();
    }
}
