package com.ixvotro.pda;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

/**
 * Asks for one value. Set mTitle, mHint and mnDefault before show(). OK leaves the typed text in
 * mStrInput; Cancel leaves it null.
 */
public class InputDialog extends Dialog {
	public String mTitle;
	public String mHint;
	public int mnDefault;
	public String mStrInput;

	public InputDialog(Context context) {
		super(context, R.style.MyTheme);
		setContentView(R.layout.input_dialog);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		TextView text = (TextView) findViewById(R.id.text_title);
		text.setText(mTitle);
		text = (TextView) findViewById(R.id.text_hint);
		text.setText(mHint);
		final EditText edit = (EditText) findViewById(R.id.editText1);
		// As in OpenTableDialog, a positive default is prefilled and selected.
		if (mnDefault > 0) {
			String str = "" + mnDefault;
			edit.setText(str);
			edit.setSelection(0, str.length());
		}
		findViewById(R.id.button_ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mStrInput = edit.getText().toString();
				dismiss();
			}
		});
		findViewById(R.id.button_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cancel();
			}
		});
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		super.onCreate(savedInstanceState);
	}
}
