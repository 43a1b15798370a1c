/*
 * Shows a small dropdown popup with four menu entries under a given anchor view, starts the screen
 * that matches the tapped entry, then closes the popup. The static launch method inflates
 * menu_home_more, sizes the popup and shows it. The constructor attaches a shadow to the content
 * and hands it to initView, which wires the item clicks. onClick starts activities from the stored
 * Context and dismisses the popup afterwards.
 */
package com.soltelor.app.control.other.menu;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.soltelor.app.R;
import com.soltelor.app.ui.AlarmClockActivity;
import com.soltelor.app.ui3.CircleDetailNewActivity;
import com.soltelor.app.ui3.foodcaloriesquery.FoodCaloriesQueryActivity;
import com.soltelor.app.utils.DensityUtil;
import com.soltelor.app.utils.UmengUtil;
import com.soltelor.app.view.opensourceview.shadowviewhelper.ShadowProperty;
import com.soltelor.app.view.opensourceview.shadowviewhelper.ShadowViewHelper;

/**
 * Popup menu anchored under a view on the home screen. One instance is shared by launch calls
 * that pass the same Context.
 */
public class HomeMoreMenu extends PopupWindow implements View.OnClickListener {

    /**
     * Used by onClick to start activities, and compared by identity in launch to decide whether
     * the shared popup must be rebuilt.
     */
    private Context context;
    /**
     * Created on the first launch and recreated when a launch passes a different Context. It keeps
     * the Context from the call that created it, so every item click starts activities from that Context.
     */
    private static HomeMoreMenu homeMoreMenu;

    /**
     * Does nothing if either argument is null. The != test compares object identity, so two
     * different Context objects trigger a rebuild even when they are instances of the same
     * activity class.
     */
    public static synchronized void launch(Context context, View check_view) {
        if (check_view != null && context != null) {
            if (homeMoreMenu == null || homeMoreMenu.context != context) {

                View v = View.inflate(context, R.layout.menu_home_more, null);
                homeMoreMenu = new HomeMoreMenu(context, v);
                homeMoreMenu.setWidth(DensityUtil.dip2px(context, 120));
                homeMoreMenu.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            }

            // showAsDropDown places the popup's top-left corner at the anchor's bottom-left plus
            // these offsets. With a width of 120dp and an x offset of -90dp, the popup spans from
            // 90dp left of the anchor's left edge to 30dp right of it, and it is lifted 8dp.
            homeMoreMenu.showAsDropDown(check_view, -DensityUtil.dip2px(context, 90), -DensityUtil.dip2px(context, 8));

        }
    }

    public HomeMoreMenu(Context context, View v) {
        super(v);
        this.context = context;
        setContentView(v);
        // The shadow is translucent black, shifted half a dp downward with a half-dp blur, and is
        // bound to the content view rather than to the window.
        ShadowViewHelper.bindShadowHelper(new ShadowProperty()
                .setShadowColor(0x77000000)
                .setShadowDy(DensityUtil.dip2px(context, 0.5f))
                .setShadowDx(0)
                .setShadowRadius(DensityUtil.dip2px(context, 0.5f)), v);

        initView(v);
    }

    private void initView(View v) {
        if (v != null) {
            // A background drawable is set so that touches outside the popup can dismiss it. Using
            // a transparent one keeps the layout's own look and the bound shadow visible.
            this.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            setFocusable(true);
            setOutsideTouchable(true);
            setAnimationStyle(R.style.MenuAnimation);

            // Each item is looked up and null-checked, so a layout that lacks one of these ids
            // simply leaves that entry without a listener.
            if (v.findViewById(R.id.tv_menu_heat_inquiry) != null) {
                v.findViewById(R.id.tv_menu_heat_inquiry).setOnClickListener(this);
            }
            if (v.findViewById(R.id.tv_menu_thin_diary) != null) {
                v.findViewById(R.id.tv_menu_thin_diary).setOnClickListener(this);
            }
            if (v.findViewById(R.id.tv_menu_thin_body_experience) != null) {
                v.findViewById(R.id.tv_menu_thin_body_experience).setOnClickListener(this);
            }
            if (v.findViewById(R.id.tv_menu_weight_los_alarm) != null) {
                v.findViewById(R.id.tv_menu_weight_los_alarm).setOnClickListener(this);
            }

        }


    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_menu_heat_inquiry:
                // The calorie query screen is opened with meal time 0 and an empty record date in
                // its bundle.
                Bundle bundle = new Bundle();
                bundle.putInt(FoodCaloriesQueryActivity.MEAL_TIME, 0);
                bundle.putString(FoodCaloriesQueryActivity.RECORD_DATE, "");
                FoodCaloriesQueryActivity.launch(context, bundle);
                break;
            case R.id.tv_menu_thin_diary:
                // The diary entry and the experience entry open the same circle detail screen,
                // told apart only by the argument 1 or 2.
                CircleDetailNewActivity.launch(context, 1);
                break;
            case R.id.tv_menu_thin_body_experience:
                CircleDetailNewActivity.launch(context, 2);
                break;
            case R.id.tv_menu_weight_los_alarm: {
                // An analytics event is logged before AlarmClockActivity is started with an
                // explicit intent from the stored Context, not from the clicked view's context.
                UmengUtil.onEvent(context, "id_tool_clock");

                Intent intent = new Intent();
                intent.setClass(context, AlarmClockActivity.class);
                context.startActivity(intent);
            }
            break;
            default:
                break;
        }
        // Runs after every click, including unknown ids, so the popup always closes.
        dismiss();
    }

}
