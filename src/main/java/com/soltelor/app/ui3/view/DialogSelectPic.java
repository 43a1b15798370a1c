/*
 * Bottom-anchored dialog that offers camera, album or cancel as the source of a picture. The
 * caller registers a SelectPicInterface with setInterface and receives clickCamera or clickAlbum
 * once the dialog has been dismissed.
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

public class DialogSelectPic extends Dialog implements View.OnClickListener{

    public interface SelectPicInterface{
        public void clickCamera();
        public void clickAlbum();
    }

    Context context;

    SelectPicInterface dialogInterface;

    public DialogSelectPic(Context context) {
        super(context, R.style.customDialog);
        this.context = context;
    }

    /**
     * The field is read at click time, so it may be set after show. If it is left null, camera and
     * album only close the dialog.
     */
    public void setInterface(SelectPicInterface actionInterface){
        this.dialogInterface = actionInterface;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_select_pic);

        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);

        Window window = getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.anim_menu_bottombar);

        findViewById(R.id.btCamera).setOnClickListener(this);
        findViewById(R.id.btAlbum).setOnClickListener(this);
        findViewById(R.id.btCancel).setOnClickListener(this);
    }

    /**
     * Cancel only dismisses. Camera and album dismiss before calling back, so the dialog is
     * already closed when the callback runs.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.btCancel:
                dismiss();
                break;
            case R.id.btCamera:
                dismiss();
                if(dialogInterface != null ) {
                    dialogInterface.clickCamera();
                }
                break;
            case R.id.btAlbum:
                dismiss();
                if(dialogInterface != null ) {
                    dialogInterface.clickAlbum();
                }
                break;
        }
    }

}
