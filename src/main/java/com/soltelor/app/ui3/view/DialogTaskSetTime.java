/*
 * Bottom-anchored picker for a reminder hour and minute. onCreate fills two XuanPickerViews with
 * zero-padded strings, and their listeners write each selection into the static hour and minuter
 * fields, which the getters return. The caller wires btn_confirm through getBtn_confirm and reads
 * the values when it is tapped. Because the fields are static, the last choice carries over to
 * later dialog instances; the starting values are 13 and 30.
 */
package com.soltelor.app.ui3.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;

import com.soltelor.app.R;
import com.soltelor.app.ui3.dietquestionnaire.ui.myview.XuanPickerView;

import java.util.ArrayList;
import java.util.List;

/** 设置提醒时间的对话框 */
public class DialogTaskSetTime extends Dialog {

	private XuanPickerView pvset_time_hour;
	
	private XuanPickerView pvset_time_minuter;

	
	private List<String> hourList;
	
	private List<String> minuList;
	
	/**
	 * Static, written by the hour listener and not reset when a new dialog is created; a value
	 * that was never selected stays at its initial value.
	 */
	public static String hour ="13";
	
	public static String minuter="30";
	
	public  Button btn_confirm;
	
	Context context;
	
	public DialogTaskSetTime(Context context) {
		super(context);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_task_set_time);
		pvset_time_hour = (XuanPickerView) findViewById(R.id.pvset_time_hour);
		pvset_time_minuter = (XuanPickerView) findViewById(R.id.pvset_time_minuter);
		btn_confirm = (Button) findViewById(R.id.btn_confirm);
		getWindow().setLayout(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		final Window window = getWindow();
		window.setGravity(Gravity.BOTTOM);
		window.setWindowAnimations(R.style.anim_menu_bottombar);
		// The lists must be filled before setData below hands them to the pickers.
		initData();
		pvset_time_hour.setData(hourList);
		pvset_time_minuter.setData(minuList);
		pvset_time_hour
				.setOnSelectListener(new XuanPickerView.onSelectListener() {

					@Override
					public void onSelect(String text) {
						hour = text;
					}
				});
		pvset_time_minuter
			.setOnSelectListener(new XuanPickerView.onSelectListener() {

				@Override
				public void onSelect(String text) {
					minuter = text;
				}
			});

	}

	/**
	 * Hours run 1 to 24 and minutes 0 to 59, padded to two digits: 7 becomes 07, and 24 stays 24.
	 * Each list is cleared first, so a second onCreate does not append duplicates.
	 */
	private void initData() {
		if (hourList == null) {
			hourList = new ArrayList<String>();
		}
		hourList.clear();
		for (int i = 1; i <= 24; i++) {
			if(i<10){
				hourList.add("0"+i);	
			}else{
				hourList.add(i+"");
			}
			
		}
		if (minuList == null) {
			minuList = new ArrayList<String>();
		}
		minuList.clear();
		for (int i = 0; i <= 59; i++) {
			if(i<10){
				minuList.add("0"+i);	
			}else{
				minuList.add(i+"");
			}
		}
	}
	
	 public  String getHour() {
		 
		   return hour;
		}
		
		 public  String getMinuter() {
				return minuter;
		   }
		 
		 /**
		  * Null before onCreate has run, so fetch it after show().
		  */
		 public  Button getBtn_confirm() {
				return btn_confirm;
		   }
}
