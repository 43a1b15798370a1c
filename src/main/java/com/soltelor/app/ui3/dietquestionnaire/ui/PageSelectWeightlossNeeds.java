/*
 * Shows six checkboxes for areas to slim and keeps the user's picks in a cache entry under
 * "opt_weightLossNeeds", stored as comma-separated 1-based option numbers. initView inflates and
 * injects the page and builds cbList and optionValues in the same index order. It then re-checks
 * boxes from the cached string. Each later check change goes through onCheckedChanged, which maps
 * the view id to a 0-based index. DoubleSelectCache then reads the cached string, adds or removes
 * that index's number, and writes it back.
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

public class PageSelectWeightlossNeeds extends BasePager implements CompoundButton.OnCheckedChangeListener{
	@ViewInject (R.id.cb0)
	private CheckBox cb0;
	@ViewInject (R.id.cb1)
	private CheckBox cb1;
	@ViewInject (R.id.cb2)
	private CheckBox cb2;
	@ViewInject (R.id.cb3)
	private CheckBox cb3;
	@ViewInject (R.id.cb4)
	private CheckBox cb4;
	@ViewInject (R.id.cb5)
	private CheckBox cb5;
	private List<CheckBox> cbList;
	private List<String> optionValues;

	public PageSelectWeightlossNeeds(Context context) {
		super(context);
	}
	
	@Override
	public View initView() {
		pageView=View.inflate(context, R.layout.page_select_weightloss_needs, null);
		ViewUtils.inject(this, pageView);
		// The lists are reused if initView runs again, and clearing them first keeps them at six
		// entries each.
		if(cbList==null){
			cbList=new ArrayList<CheckBox>();
		}
		cbList.clear();
		cbList.add(cb0);
		cbList.add(cb1);
		cbList.add(cb2);
		cbList.add(cb3);
		cbList.add(cb4);
		cbList.add(cb5);
		// Listeners are set before the cache is restored. Each restoring setChecked therefore runs
		// DoubleSelectCache, which finds the number already present and writes the same string
		// back.
		cb0.setOnCheckedChangeListener(this);
		cb1.setOnCheckedChangeListener(this);
		cb2.setOnCheckedChangeListener(this);
		cb3.setOnCheckedChangeListener(this);
		cb4.setOnCheckedChangeListener(this);
		cb5.setOnCheckedChangeListener(this);
		if(optionValues==null){
			optionValues=new ArrayList<String>();
		}
		optionValues.clear();
		optionValues.add("瘦胳膊");
		optionValues.add("瘦腰腹");
		optionValues.add("瘦大腿");
		optionValues.add("瘦小腿");
		optionValues.add("瘦臀部");
		optionValues.add("瘦全身");
		// 缓存的选项是以逗号分隔的序号（从1开始），据此恢复勾选状态
		String data=getCacheOptionValue("opt_weightLossNeeds");
		if(!TextUtils.isEmpty(data)){
			String [] arr=data.split(",");
			if(arr!=null){
				for(String s:arr){
					for(int i=0;i<optionValues.size();i++){
						// Example: a cached "2,6" checks cb1 and cb5. Tokens outside 1 to 6 match
						// no index and are ignored.
						if(TextUtils.equals(""+(i+1), s)){
							cbList.get(i).setChecked(true);
						}
					}
				}
			}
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
		switch(buttonView.getId()){
			case R.id.cb0:{
				DoubleSelectCache(0,isChecked);
				break;
			}
			case R.id.cb1:{
				DoubleSelectCache(1,isChecked);
				break;
			}
			case R.id.cb2:{
				DoubleSelectCache(2,isChecked);
				break;
			}
			case R.id.cb3:{
				DoubleSelectCache(3,isChecked);
				break;
			}
			case R.id.cb4:{
				DoubleSelectCache(4,isChecked);
				break;
			}
			case R.id.cb5:{
				DoubleSelectCache(5,isChecked);
				break;
			}
		}
	}
	
	private void DoubleSelectCache(int i,boolean isChecked){
		// The index must lie within optionValues (0 to 5); any other value throws.
		if(i<0||i>optionValues.size()-1){
			throw new RuntimeException("资源文件破坏");
		}
		String data=getCacheOptionValue("opt_weightLossNeeds");
		if(!TextUtils.isEmpty(data)){
			String [] dataArr=data.split(",");
			if(dataArr!=null){
				List<String> lastOptions=new ArrayList<String>();
				for(String s:dataArr){
					lastOptions.add(s);
				}
				// Example: with "2,6" cached, checking cb0 writes "2,6,1", and unchecking cb5 then
				// writes "2,1". The contains test keeps a number from being added twice.
				// Unchecking the last pick leaves an empty list, which is written as "".
				if(!lastOptions.contains(""+(i+1))&&isChecked){
					lastOptions.add(""+(i+1));
				}else if(lastOptions.contains(""+(i+1))&&!isChecked){
					lastOptions.remove(""+(i+1));
				}
				cacheOptionValue("opt_weightLossNeeds",listToString(lastOptions));
			}
		}else{
			if(isChecked){
				cacheOptionValue("opt_weightLossNeeds",""+(i+1));
			}else{
				// With nothing cached, unchecking writes an empty string, so the cache stays
				// empty.
				cacheOptionValue("opt_weightLossNeeds","");
			}
		}
	}
	
	/**
	 * 清除全身瘦的选择
	 * @param isChecked
	 */
	private void clearAllBodyOption(boolean isChecked){
		if(isChecked){
			cb5.setChecked(false);
		}
	}
	
	/**
	 * 清除身体的其他瘦部位的选择
	 * @param isChecked
	 */
	private void clearAllCheckedOption(boolean isChecked){
		if(isChecked){
			cb0.setChecked(false);
			cb1.setChecked(false);
			cb2.setChecked(false);
			cb3.setChecked(false);
			cb4.setChecked(false);
		}
	}
	
	/**
	 * Joins the items with commas and no spaces: ["2","6"] gives "2,6", an empty list gives "",
	 * and null gives null.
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
