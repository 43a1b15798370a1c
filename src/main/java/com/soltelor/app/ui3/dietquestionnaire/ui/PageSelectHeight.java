/*
 * Height page with a single picker from 0 to 199. Picking a height stores it in the static
 * defaultHeight and caches the label under "opt_height". initData resets the height to 160,
 * installs the data and listener, then loads the cached height, or caches "160" when empty, and
 * scrolls the picker to it.
 */
package com.soltelor.app.ui3.dietquestionnaire.ui;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.soltelor.app.R;
import com.soltelor.app.ui3.dietquestionnaire.ui.myview.XuanPickerView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

public class PageSelectHeight extends BasePager{


	@ViewInject(value=R.id.pv_weight0)
	private XuanPickerView pickerView0;

	@ViewInject(value=R.id.iv_head_img)
	private ImageView iv_head_img;

	@ViewInject(value=R.id.iv_body)
	private ImageView iv_body;

	private List<String> optionsList0;


	/**
	 * Public and static, so it is shared across instances and visible to other classes; initData
	 * resets it to 160.
	 */
	public static double defaultHeight=160;


	public PageSelectHeight(Context context) {
		super(context);
	}

	@Override
	public View initView() {

		pageView=View.inflate(context, R.layout.page_select_height, null);
		ViewUtils.inject(this, pageView);

		return pageView;
	}

	@Override
	public void initData() {

		// Same gender rule as the weight page: "1" shows the man image, "0" the other, anything
		// else leaves it unchanged.
		if(getCacheOptionValue("opt_gender").equals("1") ){
			iv_head_img.setImageResource(R.drawable.ic_gender_man);
		}else if(getCacheOptionValue("opt_gender").equals("0") ){
			iv_head_img.setImageResource(R.drawable.ic_curr_height);
		}

		defaultHeight=160;
		// 初始化数据 [0-199]
		if (optionsList0==null) {
			optionsList0= new ArrayList<String>();
		}
		optionsList0.clear();
		for (int i = 0; i < 200; i++) {
			optionsList0.add(i+"");
		}

		pickerView0.setData(optionsList0);
		pickerView0.setOnSelectListener(new XuanPickerView.onSelectListener() {

			@Override
			public void onSelect(String text) {
				// The picked label is an integer string and is cached unchanged.
				defaultHeight=Integer.valueOf(text);
				cacheOptionValue("opt_height", text+"");
				LogUtils.d("---->save height1:"+defaultHeight);
			}
		});

		String LastHeightStr=getCacheOptionValue("opt_height");
		LogUtils.d("---->last heightStr:"+LastHeightStr);
		if (!TextUtils.isEmpty(LastHeightStr)) {
			try {
				// A parse failure is swallowed and 160 stays.
				defaultHeight=Double.valueOf(LastHeightStr);
			} catch (Exception e) {
			}
		}else{
			cacheOptionValue("opt_height", "160");
		}
		// The index is the height truncated to an integer. A cached "172" selects index 172,
		// labelled "172".
		pickerView0.setSelected((int)defaultHeight);
	}



	@Override
	public void startSelfAniamtionm() {

	}
	@Override
	public void destoryView() {

	}

}
