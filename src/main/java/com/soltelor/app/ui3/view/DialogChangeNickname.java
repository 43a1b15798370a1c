/*
 * Bottom dialog for editing a nickname. It fills an EditText with the current value and registers
 * StringUtil.emojiFilter on it, whose callback replaces the text with the filtered result. On OK
 * it validates the name with HConst.checkNickName: a valid name closes the dialog and goes to the
 * registered ChangeNicknameInterface, while an invalid one shows a toast and keeps the dialog
 * open.
 */
package com.soltelor.app.ui3.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.Toast;

import com.soltelor.app.R;
import com.soltelor.app.config.HConst;
import com.soltelor.app.control.iinterface.GetEmojiFilterResult;
import com.soltelor.app.utils.StringUtil;

public class DialogChangeNickname extends Dialog implements View.OnClickListener{

	Context context;
	ChangeNicknameInterface dialogInterface;
    String nickname;
	EditText etNickname;
    /**
     * nickname only seeds the field in onCreate; the value sent on OK is read from etNickname.
     */
    public DialogChangeNickname(Context context, String nickname) {
		super(context, R.style.customDialog);
		this.context=context;
        this.nickname=nickname;
    }
    
    
    public void setInterface(ChangeNicknameInterface dialogInterface){
    	this.dialogInterface=dialogInterface;
    	
    }
    
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_change_nickname);
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        Window w = getWindow();
        w.setGravity(Gravity.BOTTOM);
        w.setWindowAnimations(R.style.anim_menu_bottombar);
      
        findViewById(R.id.btOk).setOnClickListener(this);
        etNickname=(EditText) findViewById(R.id.etNickname);
        etNickname.setText(nickname);
        filterEmoji();
    }

    /**
     * 过滤emoji
     */
    private void filterEmoji() {
        StringUtil.emojiFilter(etNickname, new GetEmojiFilterResult() {
            @Override
            public void returnResult(String returnResult) {
                etNickname.setText(returnResult);
                // setText moves the cursor, so the cursor is put back at the end of the filtered
                // text.
                etNickname.setSelection(returnResult.length());
            }
        });
    }


    @Override
	public void onClick(View arg0) {
		switch(arg0.getId()){
		case R.id.btOk:
			
			String newNickname=etNickname.getEditableText().toString();
			
			// Returns before dismiss, so the dialog stays open and the user can correct the text
			// in place.
			if(!HConst.checkNickName(newNickname)){
				Toast.makeText(context, "昵称不合法", Toast.LENGTH_SHORT).show();
				return;
			}
			// Dismisses before notifying the listener. Without a registered interface, the new
			// name goes nowhere.
			dismiss();
			if(dialogInterface!=null){
				dialogInterface.clickOk(newNickname);
			}
			break;
				
		}
		
	}


public interface ChangeNicknameInterface{
	
	/**
	 * Called once with the validated nickname after the dialog is dismissed.
	 */
	public void clickOk(String nickname);
}

}
