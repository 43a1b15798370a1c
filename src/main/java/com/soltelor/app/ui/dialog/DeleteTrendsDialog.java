/*
 * Confirmation dialog with a cancel button that closes it and a delete button whose action the
 * caller supplies through setListener.
 */
package com.soltelor.app.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import com.soltelor.app.R;
import com.soltelor.app.ui.base.soltelorApplication;

/**
 * 删除动态dialog
 */
public class DeleteTrendsDialog extends Dialog {
    private Button btnCancel = null;
    private Button btnDelete = null;

    public DeleteTrendsDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_delete_trends);
        btnCancel = (Button) findViewById(R.id.btn_cancel_del_trends);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DeleteTrendsDialog.this.dismiss();
            }
        });
        btnDelete = (Button) findViewById(R.id.btn_del_trends);
        // Changes the window's own attributes object, setting only the width from
        // soltelorApplication.WIDTH. The height keeps its default.
        WindowManager.LayoutParams lay = getWindow().getAttributes();
        setParams(lay);
    }

    private void setParams(WindowManager.LayoutParams lay) {
        lay.width = soltelorApplication.WIDTH;
    }

    View.OnClickListener mClickListener=null;
    /**
     * Must run after the first show(). btnDelete is found in onCreate and is null before that, so
     * an earlier call throws NullPointerException. The delete button does not dismiss the dialog,
     * so the supplied listener has to.
     */
    public void setListener(View.OnClickListener l){
        mClickListener=l;
        btnDelete.setOnClickListener(mClickListener);
    }
}
