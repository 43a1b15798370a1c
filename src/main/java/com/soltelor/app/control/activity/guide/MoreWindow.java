package com.soltelor.app.control.activity.guide;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.soltelor.app.R;
import com.soltelor.app.control.activity.weight.RecordWeightNewActivity;
import com.soltelor.app.ui.base.soltelorApplication;
import com.soltelor.app.ui3.ActivityLoginSelect;
import com.soltelor.app.ui3.SendTrendActivity;
import com.soltelor.app.ui3.foodcaloriesquery.RecordEnergyActivity;

/**
 * Popup of the tab bar's "+" button: quick entries to post a trend, record weight and record
 * food. Each entry needs a login; a guest is sent to the login screen instead.
 */
public class MoreWindow extends PopupWindow implements View.OnClickListener {

    private Activity context;

    /**
     * rootView is the screen the popup later shows over; showMoreWindow receives it again.
     */
    public MoreWindow(Activity context, View rootView) {
        super(context);
        this.context = context;
    }

    public void init() {
        View contentView = LayoutInflater.from(context).inflate(R.layout.more_window, null);
        contentView.findViewById(R.id.tv_more_send_trend).setOnClickListener(this);
        contentView.findViewById(R.id.tv_more_record_weight).setOnClickListener(this);
        contentView.findViewById(R.id.tv_more_record_food).setOnClickListener(this);
        contentView.findViewById(R.id.tv_more_close).setOnClickListener(this);
        setContentView(contentView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // A background is needed for outside touches to dismiss the popup.
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setFocusable(true);
        setOutsideTouchable(true);
    }

    /**
     * Shows the popup at the bottom of anchor, raised by bottomMargin pixels above the edge.
     */
    public void showMoreWindow(Activity activity, View anchor, int bottomMargin) {
        if (activity.isFinishing()) {
            return;
        }
        showAtLocation(anchor, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, bottomMargin);
    }

    @Override
    public void onClick(View v) {
        dismiss();
        if (v.getId() == R.id.tv_more_close) {
            return;
        }
        if (!soltelorApplication.getInstance().isLogin()) {
            ActivityLoginSelect.Launch(context);
            return;
        }
        switch (v.getId()) {
            case R.id.tv_more_send_trend:
                SendTrendActivity.launchToTrend(context, 0);
                break;
            case R.id.tv_more_record_weight:
                RecordWeightNewActivity.launch(context);
                break;
            case R.id.tv_more_record_food:
                RecordEnergyActivity.launch(context);
                break;
            default:
                break;
        }
    }
}
