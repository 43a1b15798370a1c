/*
 * Shows a group's level and its progress toward the next level, using the level and active-day
 * count passed as extras. HConst.getGroupLevel supplies the icon and the active days needed for
 * the next level; when it returns null, only the level text is set.
 */
package com.soltelor.app.ui3;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.soltelor.app.R;
import com.soltelor.app.bean.GroupLevel;
import com.soltelor.app.config.HConst;
import com.soltelor.app.ui.base.BaseActivity;

public class GroupLevelActivity extends BaseActivity implements View.OnClickListener{

	/**
	 * Both stay 0 when the activity is started without extras.
	 */
	private int mLevel = 0;
	private int mActiveDays = 0;
	
	/**
	 * The context must be an Activity, because it is cast to apply the slide transition.
	 */
	public static void lauchSelf(Context context,int level,int activeDays) {
		Intent intent = new Intent(context, GroupLevelActivity.class);
		intent.putExtra("level", level);
		intent.putExtra("activeDays", activeDays);
		context.startActivity(intent);
		((Activity) context).overridePendingTransition(R.drawable.aishou_right_in,
				R.drawable.aishou_left_out);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_group_level);
		
		if(getIntent().getExtras() != null) {
			mLevel = getIntent().getExtras().getInt("level");
			mActiveDays = getIntent().getExtras().getInt("activeDays");
		}
		
		initView();
	}
	
	private void initView() {
		findViewById(R.id.ivBack).setOnClickListener(this);
		
		((TextView)findViewById(R.id.tvLevel)).setText(mLevel + "级小组");
		
		GroupLevel level = HConst.getGroupLevel(mLevel);
		if(level != null) {
			((ImageView)findViewById(R.id.ivGroup)).setImageResource(level.bigLevelRes);
			((TextView)findViewById(R.id.tvNextLevel)).setText("升级还需" + (level.nextActiveDays - mActiveDays) + "个活跃天数");
			((TextView)findViewById(R.id.tvCurActive)).setText(mActiveDays + "/" + level.nextActiveDays);
			// The percentage uses integer math: 30 of 50 active days gives 60, and 1 of 3 gives 33
			// after truncation.
			ProgressBar pb = (ProgressBar)findViewById(R.id.pbLevel);
			pb.setProgress((mActiveDays * 100 / level.nextActiveDays));
		}
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.ivBack:
			finish();
			break;
		}
	}
}
