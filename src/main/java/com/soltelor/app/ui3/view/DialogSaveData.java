/*
 * Bottom-anchored dialog that asks whether to save data, with save, don't-save and cancel buttons.
 * The caller registers a SaveDataInterface through setInterface and receives clickSave or
 * clickNoSave once the dialog has closed.
 */
package com.soltelor.app.ui3.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.soltelor.app.R;

public class DialogSaveData extends Dialog implements View.OnClickListener{

    Context context;

    SaveDataInterface dialogInterface;

    public interface SaveDataInterface{
        public void clickSave();
        public void clickNoSave();
    }

    public DialogSaveData(Context context) {
        super(context, R.style.customDialog);
        this.context = context;
    }

    /**
     * The field is read at click time, so it may be set before or after show. If no interface is
     * set, save and don't-save only dismiss the dialog.
     */
    public void setInterface(SaveDataInterface actionInterface){
        this.dialogInterface = actionInterface;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_save_data);

        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);

        Window window = getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.anim_menu_bottombar);

        findViewById(R.id.btSave).setOnClickListener(this);
        findViewById(R.id.btNoSave).setOnClickListener(this);
        findViewById(R.id.btCancel).setOnClickListener(this);
    }

    /**
     * Each button dismisses first and only then calls back, so the dialog is already closed when
     * the callback runs. Cancel never reaches the interface.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.btSave:
                dismiss();
                if(dialogInterface != null ) {
                    dialogInterface.clickSave();
                }
                break;
            case R.id.btNoSave:
                dismiss();
                if(dialogInterface != null ) {
                    dialogInterface.clickNoSave();
                }
                break;
            case R.id.btCancel:
                dismiss();
                break;
        }
    }

}
