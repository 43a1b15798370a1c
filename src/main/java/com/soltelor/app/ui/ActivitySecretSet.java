/*
 * Collects a code typed one character per box into four fields and, depending on the "type" extra,
 * sets a new code, clears the stored one, or only checks it. Each box's text listener moves focus
 * to the next box through setEditFocus, and the fourth box's listener joins the four texts and
 * acts on the result. When a new code is set, the input row slides off to the left and a second
 * row of four boxes slides in to confirm it. The stored code is read and written through
 * SharedUtil, and the activity returns result 10 after clearing or 11 after setting.
 */
package com.soltelor.app.ui;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.soltelor.app.R;
import com.soltelor.app.config.Staticstics;
import com.soltelor.app.ui.base.BaseActivity;
import com.soltelor.app.utils.SharedUtil;

public class ActivitySecretSet extends BaseActivity {

	
	TextView mTitleView;
	
	/**
	 * The first-entry boxes; their texts are joined in the order et1 to et4 to form the entered
	 * code.
	 */
	EditText et1,
	         et2,
	         et3,
	         et4;
	
	/**
	 * The confirm boxes, used only when setting a new code; their joined text must equal
	 * mSecretString.
	 */
	EditText mReEt1,
    mReEt2,
    mReEt3,
    mReEt4;
	
	ViewGroup  mInputView;
	
	ViewGroup mReInputView;
	
	ImageView  mReturnBtn;
	
	/**
	 * Slides the first input row off to the left once the first entry of a new code is complete.
	 */
	Animation translateAnimation;
	
	/**
	 * Slides the confirm row in from the right edge at the same moment, so the two rows appear to
	 * swap places.
	 */
	Animation reTranslateAnimation;
	
	/**
	 * Holds the code from the first row; when setting a code, the confirm row is compared against
	 * it after the first row has slid away.
	 */
	String mSecretString;
	
	/*0 表示第一次设置，1表示解除,2，直接验证*/
	int mType = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_secret_set);
		
		mTitleView = (TextView) findViewById(R.id.activity_secret_set_title);
		
		mReturnBtn = (ImageView) findViewById(R.id.iv_back);
		
		mReturnBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
				
			}
		});
		
		
		// A missing extra gives 0, so a caller that passes nothing gets the new-code flow.
		mType = getIntent().getIntExtra("type", 0);
		
		mInputView = (ViewGroup) findViewById(R.id.activity_secret_set_input_layout);
		
		mReInputView = (ViewGroup) findViewById(R.id.activity_secret_set_reinput_layout);
		
		TextView mInputText = (TextView) findViewById(R.id.activity_secret_set_input_text);
		
		if (mType == 0) {
			mInputText.setText("请输入新密码");
		}else if(mType == 1){
			mInputText.setText("请输入密码");
		}else{
			mInputText.setText("请输入隐私密码");
			// In verify-only mode the back arrow is hidden and onBackPressed ignores the key, so
			// the screen can only close after a correct code.
			mReturnBtn.setVisibility(View.GONE);
			mTitleView.setText("隐私保护");
		}
		
		// The screen width sets how far both rows travel, so a row fully leaves or enters the
		// visible area.
		int width = getWindowManager().getDefaultDisplay().getWidth();
		
		 // With a width of 1080 the row moves from x 0 to x -1080 over 300 ms, and fill-after
		 // keeps it there instead of snapping back.
		 translateAnimation = new TranslateAnimation( 0,  0-width,  0,  0);
		translateAnimation.setDuration(300);
		translateAnimation.setFillAfter(true);
		translateAnimation.setFillEnabled(true);
		
		 // With a width of 1080 the confirm row starts at x 1080 and ends at 0, in its laid-out
		 // place.
		 reTranslateAnimation = new TranslateAnimation( width+0,  0, 0,  0);
		reTranslateAnimation.setDuration(300);
		reTranslateAnimation.setFillAfter(true);
		reTranslateAnimation.setFillEnabled(true);
		
		
		et1 = (EditText) findViewById(R.id.activity_secret_set_et1);
		// Cursors are hidden in all eight boxes, so only the focus chain shows which box takes the
		// next character.
		et1.setCursorVisible(false);
		
		
		et2= (EditText) findViewById(R.id.activity_secret_set_et2);
		et2.setCursorVisible(false);
		
		et3= (EditText) findViewById(R.id.activity_secret_set_et3);
		et3.setCursorVisible(false);
		
		et4= (EditText) findViewById(R.id.activity_secret_set_et4);
		et4.setCursorVisible(false);
		
		
		mReEt1= (EditText) findViewById(R.id.activity_secret_set_re_et1);
		mReEt1.setCursorVisible(false);
		
		
		mReEt2= (EditText) findViewById(R.id.activity_secret_set_re_et2);
		mReEt2.setCursorVisible(false);
		
		mReEt3= (EditText) findViewById(R.id.activity_secret_set_re_et3);
		mReEt3.setCursorVisible(false);
		
		mReEt4= (EditText) findViewById(R.id.activity_secret_set_re_et4);
		mReEt4.setCursorVisible(false);
		
		// Focus must sit on the first box before the keyboard opens, so the first keystroke lands
		// in et1.
		setEditFocus(1);
		
		showSoftKeyBoard();
		
		// Any text change, including a clear, moves focus one box forward; inputSecret relies on
		// this and ends by putting focus back on et1.
		et1.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
				
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
				
				
			}
			
			@Override
			public void afterTextChanged(Editable arg0) {
				
				setEditFocus(2);
			}
		});
		
		
et2.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
				
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
				
				
			}
			
			@Override
			public void afterTextChanged(Editable arg0) {
				
				setEditFocus(3);
			}
		});


et3.addTextChangedListener(new TextWatcher() {
	
	@Override
	public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
		
		
	}
	
	@Override
	public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
		
		
	}
	
	@Override
	public void afterTextChanged(Editable arg0) {
		
		setEditFocus(4);
	}
});


et4.addTextChangedListener(new TextWatcher() {
	
	@Override
	public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
		
		
	}
	
	@Override
	public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
		
		
	}
	
	@Override
	public void afterTextChanged(Editable arg0) {
		
		// Clearing et4 in inputSecret also fires this listener, and this check keeps that empty
		// text from being treated as a finished code.
		if (!TextUtils.isEmpty(et4.getEditableText().toString())) {
			
			mSecretString = et1.getEditableText().toString() + et2.getEditableText().toString()
					+ et3.getEditableText().toString() + et4.getEditableText().toString();
			
			// The stored code is read on every completed entry, so the checks below use the
			// current saved value.
			String secret = SharedUtil.getSecretString(ActivitySecretSet.this);
			
			// For a new code nothing is saved yet; the first entry is kept and focus moves to the
			// first confirm box before the rows swap.
			if (mType == 0) {
				//第一次输入
				setEditFocus(5);
				
				mInputView.startAnimation(translateAnimation);
				translateAnimation.startNow();
				
				mReInputView.setVisibility(View.VISIBLE);
				mReInputView.startAnimation(reTranslateAnimation);
				reTranslateAnimation.startNow();
				Log.i("jlb", "reset secret");
			}else if(mType == 1){
				
				// Clearing requires the entered code to match the stored one; on success the
				// stored value becomes the empty string.
				if (mSecretString.equals(secret)) {
					Log.i("jlb", "clear secret");
					Toast.makeText(ActivitySecretSet.this, "密码解除成功", Toast.LENGTH_SHORT).show();
					
					 SharedUtil.setSecretString(ActivitySecretSet.this, "");
					 
					 // Result 10 tells the caller that the code was cleared; a wrong code leaves
					 // the result unset and clears the boxes for another try.
					 setResult(10);
					 finish();
				}
				else{
					//密码不正确
					Log.i("jlb", "reinput secret");
					Toast.makeText(ActivitySecretSet.this, "密码错误，请重新输入", Toast.LENGTH_SHORT).show();
					inputSecret();
				}
 				
			}else{
				
				
				// A correct code closes the screen without setting a result; a wrong one shows a
				// message and restarts input at et1.
				if (mSecretString.equals(secret)) {
					
					finish();
				}
				else{
					//密码不正确
					
					Toast.makeText(ActivitySecretSet.this, "密码错误，请重新输入", Toast.LENGTH_SHORT).show();
					inputSecret();
					
					Log.i("jlb", "密码验证错误");
				}
				
			}
			
			
			
		}
	}
});


mReEt1.addTextChangedListener(new TextWatcher() {
	
	@Override
	public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
		
		
	}
	
	@Override
	public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
		
		
	}
	
	@Override
	public void afterTextChanged(Editable arg0) {
		/*第二次输入*/
		setEditFocus(6);
	}
});


mReEt2.addTextChangedListener(new TextWatcher() {
	
	@Override
	public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
		
		
	}
	
	@Override
	public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
		
		
	}
	
	@Override
	public void afterTextChanged(Editable arg0) {
		
		setEditFocus(7);
	}
});


mReEt3.addTextChangedListener(new TextWatcher() {
	
	@Override
	public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
		
		
	}
	
	@Override
	public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
		
		
	}
	
	@Override
	public void afterTextChanged(Editable arg0) {
		
		setEditFocus(8);
	}
});


mReEt4.addTextChangedListener(new TextWatcher() {
	
	@Override
	public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
		
		
	}
	
	@Override
	public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
		
		
	}
	
	@Override
	public void afterTextChanged(Editable arg0) {
		
		// Clearing mReEt4 in reInputSecret fires this listener too, so an empty last box must not
		// trigger the comparison.
		if (!TextUtils.isEmpty(mReEt4.getEditableText().toString())) {
			String secret = mReEt1.getEditableText().toString() + mReEt2.getEditableText().toString()
					+ mReEt3.getEditableText().toString() + mReEt4.getEditableText().toString();
			
			Log.i("jlb", "secret entered");
			
			// Only a confirm entry equal to the first entry is saved; on a mismatch the first
			// entry is kept and only the confirm boxes are cleared.
			if (secret.equals(mSecretString)) {
				Toast.makeText(ActivitySecretSet.this, "设定密码成功", Toast.LENGTH_SHORT).show();
				
				Staticstics.mineUserSecret(getApplicationContext());
				
				 SharedUtil.setSecretString(ActivitySecretSet.this, mSecretString);
				 // Result 11 tells the caller that a new code was saved.
				 setResult(11);
				 finish();
				 
			}else{
				Toast.makeText(ActivitySecretSet.this, "两次输入的密码不一致", Toast.LENGTH_SHORT).show();
				reInputSecret();
			}
			
			
		}
		
		
	}
});


	}
	
	
	/**
	 * Empties the confirm boxes while keeping mSecretString, so the user only has to re-enter the
	 * confirmation.
	 */
	void reInputSecret(){
		
		setEditFocus(5);
		
		if (!TextUtils.isEmpty(mReEt1.getEditableText().toString())) {
			mReEt1.setText("");
		}
		
		if (!TextUtils.isEmpty(mReEt2.getEditableText().toString())) {
			mReEt2.setText("");
		}
		
		if (!TextUtils.isEmpty(mReEt3.getEditableText().toString())) {
			mReEt3.setText("");
		}
		
		if (!TextUtils.isEmpty(mReEt4.getEditableText().toString())) {
			mReEt4.setText("");
		}
		
		// Each clear moves focus one box forward, so focus goes back to the first confirm box here.
		setEditFocus(5);

		
	}
	
	
	/**
	 * Empties the first-row boxes after a wrong code; each clear moves focus forward through the
	 * listeners, so the final call returns focus to et1.
	 */
	void inputSecret(){
		if (!TextUtils.isEmpty(et1.getEditableText().toString())) {
			et1.setText("");
		}
		
		if (!TextUtils.isEmpty(et2.getEditableText().toString())) {
			et2.setText("");
		}
		
		if (!TextUtils.isEmpty(et3.getEditableText().toString())) {
			et3.setText("");
		}
		
		if (!TextUtils.isEmpty(et4.getEditableText().toString())) {
			et4.setText("");
		}
		
		setEditFocus(1);
	}

	
	
	/**
	 * Indexes 1 to 4 address et1 to et4 and 5 to 8 address the confirm boxes; other values do
	 * nothing. The boxes before the target lose focusability, so the user cannot tap back into a
	 * box already filled.
	 */
	void setEditFocus(int index){
		switch (index) {
		case 1:
			et1.setFocusable(true);
			et1.setFocusableInTouchMode(true);
            et1.requestFocus();
			et2.setFocusable(false);
			et3.setFocusable(false);
			et4.setFocusable(false);
			
			break;
            
         case 2:
        	    et1.setFocusable(false);
        	    
    			et2.setFocusable(true);
    			et2.setFocusableInTouchMode(true);
                et2.requestFocus();
			break;
            
         case 3:
        	 et1.setFocusable(false);
     	   et2.setFocusable(false);
     	   
 			et3.setFocusable(true);
 			et3.setFocusableInTouchMode(true);
            et3.requestFocus();
			break;
			
	 case 4:
		 et1.setFocusable(false);
	   et2.setFocusable(false);
	   et3.setFocusable(false);
	   
 			et4.setFocusable(true);
 			et4.setFocusableInTouchMode(true);
            et4.requestFocus();
			break;
			
	 /*Re*/
	case 5:
		// et4 loses focusability here, so the first row, which has slid away, cannot take focus
		// again while confirming.
		et4.setFocusable(false);
		et4.setFocusableInTouchMode(false);
		
		mReEt2.setFocusable(false);
		mReEt2.setFocusableInTouchMode(false);
		
		mReEt3.setFocusable(false);
		mReEt3.setFocusableInTouchMode(false);
		
		mReEt4.setFocusable(false);
		mReEt4.setFocusableInTouchMode(false);
		
		  mReEt1.setFocusable(true);
          mReEt1.setFocusableInTouchMode(true);
          mReEt1.requestFocus();
		break;
		
case 6:
	mReEt1.setFocusable(false);
	
	mReEt2.setFocusable(true);
    mReEt2.setFocusableInTouchMode(true);
    mReEt2.requestFocus();
	break;
	
case 7:
	
	mReEt1.setFocusable(false);
	
	mReEt2.setFocusable(false);
	
	mReEt3.setFocusable(true);
    mReEt3.setFocusableInTouchMode(true);
    mReEt3.requestFocus();
	break;
	
case 8:
	
	mReEt1.setFocusable(false);
	mReEt2.setFocusable(false);
	mReEt3.setFocusable(false);
	
	mReEt4.setFocusable(true);
    mReEt4.setFocusableInTouchMode(true);
    mReEt4.requestFocus();
	break;


		default:
			break;
		}
	}
	
	
	@Override
	public void onBackPressed() {
		
		// Only verify mode (2) swallows the back key; the other modes close as usual.
		if (mType != 2) {
			super.onBackPressed();
		}
		
	}
}
