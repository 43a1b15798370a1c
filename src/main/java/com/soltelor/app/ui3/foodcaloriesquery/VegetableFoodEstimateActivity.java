/*
 * Screen that shows a title taken from its launching intent and fills up to five fixed ImageViews
 * with icon URLs that FoodsService reads from a bundled asset. lunch starts it through a shared
 * static Intent. onCreate inflates the layout, binds the annotated fields and shows this page's
 * title child through TitleManager. initView then sets the title text, the back handler and the
 * images.
 */
package com.soltelor.app.ui3.foodcaloriesquery;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.soltelor.app.R;
import com.soltelor.app.control.service.food.FoodsService;
import com.soltelor.app.ui.base.BaseActivity;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class VegetableFoodEstimateActivity extends BaseActivity implements View.OnClickListener {

    /**
     * This intent is static and shared by every launch. initView reads the title from getIntent().
     */
    public static  Intent intent = null;
    /**
     * Extra key that initView reads for the title text; callers put it in the Bundle they pass to
     * lunch.
     */
    public static final String TITLE = "title";

    @ViewInject(R.id.titleLayout)
    private ViewGroup titleRootView;

    @ViewInject(R.id.iv_VegetableFoodEstimateActivity_back)
    private ImageView iv_back;

    @ViewInject(R.id.tv_VegetableFoodEstimateActivity_titleText)
    private TextView tv_titleText ;

    private List<String> imgUrlList;

    private List<ImageView> imgViewList;

    /**
     * A null context throws only after the shared intent has been created. Because putExtras adds
     * to the extras the shared intent already holds, keys from earlier launches stay on it unless
     * they are overwritten.
     */
    public static void lunch(Context ctx, Bundle bundle) {
        if (intent == null)
            intent = new Intent();
        if (ctx == null)
            throw new RuntimeException("非法参数异常");
        intent.setClass(ctx, VegetableFoodEstimateActivity.class);
        if (bundle != null)
            intent.putExtras(bundle);
        ctx.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vegetable_food_estimate);
        // Must run after setContentView so the ViewInject fields resolve, and before TitleManager
        // and initView, which read those fields.
        ViewUtils.inject(this);
        TitleManager.showTitleItem(titleRootView, this.getClass());

        initView();

    }


    private void initView() {
        // Concatenating with an empty string turns a missing extra into the text "null" instead of
        // passing null to setText.
        tv_titleText.setText(""+getIntent().getStringExtra(TITLE));
        iv_back.setOnClickListener(this);

        imgUrlList = new ArrayList<>();
        try {
            // If opening the asset throws, the empty list from the line above is kept and no image
            // loads. If the service returns null, the null check below skips loading.
            imgUrlList = FoodsService.getInstance().getFoodCalorieIconUrl(getAssets().open(FoodsService.FILE_URL_FOOD_CATEGORIES_ICON), FoodsService.FoodCalorieIconUrlType.VEGETABLEFOOD);
        } catch (IOException e) {
            e.printStackTrace();
        }

        imgViewList = new ArrayList<>();

        imgViewList.add((ImageView)findViewById(R.id.iv_vegetable0));
        imgViewList.add((ImageView)findViewById(R.id.iv_vegetable1));
        imgViewList.add((ImageView)findViewById(R.id.iv_vegetable2));
        imgViewList.add((ImageView)findViewById(R.id.iv_vegetable3));
        imgViewList.add((ImageView)findViewById(R.id.iv_vegetable4));


       if (imgUrlList!=null && imgViewList != null){
           // Loads only as many images as both lists allow. For example, three URLs fill
           // iv_vegetable0 to iv_vegetable2 and leave the other two views untouched, while seven
           // URLs load only the first five.
           int count = Math.min(imgUrlList.size(), imgViewList.size());
           for (int i = 0; i < count; i++) {
               ImageLoader.getInstance().displayImage(imgUrlList.get(i), imgViewList.get(i));
           }
       }
    }



    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_VegetableFoodEstimateActivity_back:
                finish();
                break;
        }
    }
}
