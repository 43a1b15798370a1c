/*
 * Bottom-anchored text input dialog whose title, hint and tip line depend on the TYPE passed in.
 * onCreate finds the views, attaches the emoji filter, fills the field from setDafalutText, and
 * shows or hides the tip, so setDafalutText must be called before the dialog is first shown.
 * Confirming with an empty field shows a toast and keeps the dialog open. Otherwise the observer
 * gets the type and text, and the dialog closes.
 */
package com.soltelor.app.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.soltelor.app.R;
import com.soltelor.app.config.HConst;
import com.soltelor.app.control.iinterface.GetEmojiFilterResult;
import com.soltelor.app.utils.StringUtil;

public class CustomEditDialog extends Dialog implements OnClickListener {
	private Context mContext = null;
	private TextView mTitle = null;
	private EditText mEdit = null;
	private TextView mEditTips = null;
	private LinearLayout mSureBtnField = null;
	private LinearLayout mCancelBtnField = null;
	private ICustomEditDialogDataCallBack mObserver = null;
	/**
	 * Defaults to the nickname setup, which the context-only constructor keeps.
	 */
	private TYPE mType = TYPE.EditType_NickName;
	/**
	 * Null is treated as empty; it is set through setDafalutText and read only in onCreate.
	 */
	private String mDefaultText = null;

	/**
	 * Uses the default dialog theme and leaves mObserver null, so confirming only closes the
	 * dialog.
	 */
	public CustomEditDialog(Context context) {
		super(context);
		mContext = context;
	}

	public CustomEditDialog(Context context, TYPE type, ICustomEditDialogDataCallBack observer) {
		super(context, R.style.custom_dialog);
		mContext = context;
		mType = type;
		mObserver = observer;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.custom_edit_dialog_layout_style);
		Window window = this.getWindow();
		// Shows the dialog at the bottom of the screen with the bottom-bar window animation.
		window.setGravity(Gravity.BOTTOM);
		window.setWindowAnimations(R.style.anim_menu_bottombar);
		
		mTitle = (TextView) findViewById(R.id.custom_edit_dialog_title_text);
		mEdit = (EditText) findViewById(R.id.custom_edit_dialog_edit);
		mEditTips = (TextView) findViewById(R.id.custom_edit_dialog_tips_text);
		mSureBtnField = (LinearLayout) findViewById(R.id.custom_edit_dialog_sure_field);
		mCancelBtnField = (LinearLayout) findViewById(R.id.custom_edit_dialog_cancel_field);
		
		// Must run after mEdit is found, because the filter is attached to that EditText.
		filterEmoji();
		
		String title = "";
		String hint = "";
		String tips = "";
		
		switch (mType) {
			case EditType_NickName:
				title = mContext.getString(R.string.nickname_edit);
				hint = mContext.getString(R.string.nickname_edit_hint);
				tips = mContext.getString(R.string.account_nickname_hint);
				break;

			case EditType_Profession:
				title = mContext.getString(R.string.profession_edit);
				hint = mContext.getString(R.string.profession_edit_hint);
				// A string of spaces, which is not empty, so the check below keeps the tip line
				// visible as blank space.
				tips = "                                                                                                    ";
				break;

			case EditType_weightloss_oath:
				title = mContext.getString(R.string.weightloss_oath);
				hint = mContext.getString(R.string.weightloss_oath_edit_hint);
				ViewGroup.LayoutParams param = mEdit.getLayoutParams();
				// Only the oath type changes the field height, using a dimension resource passed
				// through HConst.convertDipOrPx.
				param.height = HConst.convertDipOrPx(mContext, mContext.getResources().getDimensionPixelSize(R.dimen.custom_dialog_edit_height3));
				// Limits the oath to 28 characters; the other types set no length filter here.
				InputFilter[] filters = {new InputFilter.LengthFilter(28)};
				mEdit.setFilters(filters);
				tips = "                                                                                                    ";
				break;
			default: break;
		}
		
		mTitle.setText(title);
		// Puts the cursor after the default text; a five-character value, for example, gives
		// selection index 5. Any exception leaves the field as it is.
		try {
			mEdit.setHint(hint);
			String defaultText = mDefaultText == null ? "" : mDefaultText;
			mEdit.setText(defaultText);
			mEdit.setSelection(defaultText.length());
		} catch (Exception e) {
			
		}

		// The nickname type shows its tip string and the other two show the space string; only a
		// null or empty tips value hides the view.
		if(tips != null && !"".equals(tips)) {
			mEditTips.setText(tips);
			mEditTips.setVisibility(View.VISIBLE);
		} else {
			mEditTips.setVisibility(View.GONE);
		}

		mCancelBtnField.setOnClickListener(this);
		mSureBtnField.setOnClickListener(this);
	}

	private void filterEmoji() {
		// The callback puts the result from StringUtil.emojiFilter into the field and moves the
		// cursor to its end.
		StringUtil.emojiFilter(mEdit, new GetEmojiFilterResult() {
			@Override
			public void returnResult(String filterResult) {
				mEdit.setText(filterResult);
				mEdit.setSelection(filterResult.length());
			}
		});
	}
	
	/**
	 * Takes effect only if called before onCreate, because that is where the text is copied into
	 * the field.
	 */
	public void setDafalutText(String text) {
		mDefaultText = text;
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.custom_edit_dialog_cancel_field:
				dismiss();
				
				break;
			case R.id.custom_edit_dialog_sure_field:
				// Empty input is rejected for every type with the same message; text made only of
				// spaces is not empty for TextUtils.isEmpty, so it passes.
				if (TextUtils.isEmpty(mEdit.getText().toString())) {
					Toast.makeText(mContext, "宣言内容不能为空", Toast.LENGTH_SHORT).show();
					return;
				} 
				
				if (mObserver != null) {
					// Passes mType so one observer can tell which field was edited.
					mObserver.onCustomEditDialogEditTextCallBack(mType, mEdit.getText().toString());
				}
				dismiss();
				break;
			default :break;
		}
	}
	
	/**
	 * Chooses the title, hint and tip strings; weightloss_oath also sets the field height and the
	 * 28-character limit.
	 */
	public enum TYPE {
		EditType_NickName, EditType_Profession, EditType_weightloss_oath
	}
	
	public interface ICustomEditDialogDataCallBack {
		void onCustomEditDialogEditTextCallBack(TYPE type, String text);
	}
}
