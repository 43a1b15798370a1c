/*
 * Shows the home page guide layout as a popup that fills the screen and closes on a tap. launch
 * keeps a single static instance, built on the first call from the given context and view, and
 * shows it centered over the passed view on every call.
 */
package com.soltelor.app.control.activity.guide;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.soltelor.app.R;

public class HomePageGuide extends PopupWindow {

    private Context context;
    private static HomePageGuide homePageGuide;

    public HomePageGuide(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HomePageGuide(Context context, View view) {
        super(view);
        this.context = context;
        // 加载布局
        View contentView = LayoutInflater.from(context).inflate(
                R.layout.home_page_guide, null);
        TextView guideButton = (TextView) contentView.findViewById(R.id.home_page_guide_button);
        // 设置按钮的点击事件
        initListener(contentView);

        setContentView(contentView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
    }

    /**
     * 预设监听可以在这里进行
     */
    private void initListener(View homePageGuideButton) {

        // The listener is set on the inflated root, not on the guide button, so a tap anywhere on
        // the overlay closes it.
        homePageGuideButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
    }


    public synchronized static void launch(Context context, View contentView) {
        // Only the first call's context and view build the popup; on later calls contentView
        // serves only as the anchor for showAtLocation.
        if (homePageGuide == null) {
            homePageGuide = new HomePageGuide(context, contentView);
        }
        homePageGuide.showAtLocation(contentView, Gravity.CENTER, 0, 0);
    }


}
