/*
 * Shows the group task guide image as a styled dialog that closes on the first touch. The
 * constructors are private, so launch, which builds it with R.style.GuideDialog and shows it, is
 * the only way to create it from other classes.
 */
package com.soltelor.app.control.activity.guide;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.soltelor.app.R;

public class GroupTaskOperationGuide extends Dialog {


    public static void launch(Context context) {
        GroupTaskOperationGuide guide = new GroupTaskOperationGuide(context, R.style.GuideDialog);
        guide.show();
    }

    private GroupTaskOperationGuide(Context context, int theme) {
        super(context, theme);
    }

    private GroupTaskOperationGuide(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    private GroupTaskOperationGuide(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View v = View.inflate(getContext(), R.layout.guide_grouptask_operation, null);
        ImageView iv_guide = (ImageView) v.findViewById(R.id.iv_guide);
        iv_guide.setImageResource(R.drawable.ic_group_task_guide);
        setContentView(v);

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every touch event that reaches the dialog dismisses it, before the default handling
        // runs.
        dismiss();
        return super.onTouchEvent(event);
    }
}
