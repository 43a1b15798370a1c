/*
 * A prompt dialog with no title that uses the dialog_prompt layout. Its cancel-download and
 * keep-downloading buttons both just dismiss it, so neither reports a choice back to the caller.
 */
package com.soltelor.app.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.soltelor.app.R;

public class DownLoadingPrompt extends Dialog {
	private Button btnCancel = null;
	private Button btnKeepGoon = null;

	public DownLoadingPrompt(Context context) {
		super(context);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// requestWindowFeature has to run before setContentView, or Android throws; that is why it
		// comes first here.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_prompt);
		btnCancel = (Button) findViewById(R.id.btn_canceldownload);
		btnKeepGoon = (Button) findViewById(R.id.btn_keepondownload);
		btnCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

		btnKeepGoon.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}
}
