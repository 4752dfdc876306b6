/*
 * Asks for a guest count and a second text value. The caller sets mTitle, mnGst and mStrInput
 * before the first show, and onCreate copies them into the views. OK requires a count that parses
 * as an int, stores it in mnGst, puts the second field's text in mStrInput and dismisses; the
 * caller then reads these public fields.
 */
package com.ixvotro.pda;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

public class OpenTableDialog extends Dialog {
    /**
     * -1 means no count is given; onCreate prefills the count field only when this is positive.
     */
    public int mnGst = -1;
    public String mStrInput;
    public String mTitle;
    protected OpenTableDialog(Context context) {
        super(context, R.style.MyTheme);
        setContentView(R.layout.opentable_dialog);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        TextView text = (TextView) findViewById(R.id.text_title);
        text.setText(mTitle);
        final EditText edit = (EditText)findViewById(R.id.editText1);
        final EditText edit2 = (EditText)findViewById(R.id.editText2);
        if(mnGst>0) {
            String str = "" + mnGst;
            edit.setText(str);
            // The whole prefilled number is selected, so typing replaces it; for example, a count
            // of 12 selects both digits.
            edit.setSelection(0, str.length());
        }
        edit2.setText(mStrInput);
        View v = findViewById(R.id.button_ok);
        v.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // mStrInput briefly holds the count text here; it only receives the second field's
                // text at the end of this handler.
                mStrInput = edit.getText().toString();
                if (mStrInput.length() == 0 ) {
                    Toast mToastStr = Toast.makeText(getContext(), R.string.input_empty, Toast.LENGTH_SHORT);
                    mToastStr.setGravity(Gravity.CENTER, 0, 0);
                    mToastStr.show();
                    return;
                }
                // A count too long for an int is refused like an empty one.
                try {
                    mnGst = Integer.parseInt(mStrInput);
                } catch (NumberFormatException e) {
                    Toast.makeText(getContext(), R.string.input_empty, Toast.LENGTH_SHORT).show();
                    return;
                }
                // This runs only after a count is accepted, so mStrInput holds the second field
                // only on the dismiss path.
                mStrInput = edit2.getText().toString();
                dismiss();
            }
        });
        v = findViewById(R.id.button_cancel);
        v.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View view) {
                OpenTableDialog.this.cancel();
            }
        });
        // This asks for the soft keyboard to be shown when the dialog's window appears.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        super.onCreate(savedInstanceState);
    }

}
