package com.soltelor.app.ui3.foodcaloriesquery;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.soltelor.app.R;
import com.soltelor.app.ui.base.BaseActivity;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

public class FoodEstimateActivity extends BaseActivity implements View.OnClickListener {
    @ViewInject(R.id.titleLayout)
    private ViewGroup titleLayout;

    /**
     * One static Intent is reused by every start call. Its extras are cleared on each call
     * before the new ones are put in.
     */
    public static Intent intent;
    public static void start(Context context, Bundle extras) {
        if (intent == null) {
            intent = new Intent();
        }

        if ((context != null)) {
            intent.setClass(context, FoodEstimateActivity.class);
            intent.replaceExtras((Bundle) null);

            if (extras != null) {
                intent.putExtras(extras);
            }
            context.startActivity(intent);
        } else {
            // A null context is rejected with a RuntimeException, and nothing is started.
            throw new RuntimeException("非法参数异常");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_food_estimate);
        // This must follow setContentView so titleLayout is resolved before TitleManager uses
        // it.
        ViewUtils.inject(this);
        TitleManager.showTitleItem(titleLayout, this.getClass());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            default:
                break;
        }

    }

}
