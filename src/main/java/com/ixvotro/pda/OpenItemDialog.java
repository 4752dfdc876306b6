/*
 * Asks for the name and price of an open item. OK checks that the name is not empty, then parses
 * the price, and dismisses only when both checks pass. The caller reads the public name and price
 * afterwards; cancel goes through cancel() rather than dismiss().
 */
package com.ixvotro.pda;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

public class OpenItemDialog extends Dialog implements android.view.View.OnClickListener {
	private Button okButton;
	private Button cancelButton;
	public double price;
	public String name;
	private EditText edit_name;
	private EditText edit_price;

	public OpenItemDialog(Context context) {
		super(context, R.style.MyTheme);
		setContentView(R.layout.openitem_dialog);
		okButton = (Button) findViewById(R.id.button_ok);
		okButton.setOnClickListener(this);
		cancelButton = (Button) findViewById(R.id.button_cancel);
		cancelButton.setOnClickListener(this);
		edit_name = (EditText) findViewById(R.id.edit_name);
		edit_price = (EditText) findViewById(R.id.edit_price);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId())
		{
		    case R.id.button_ok:
		    {
		    	name = edit_name.getText().toString();
		    	// name is assigned before this check, so it can hold text even when the dialog
		    	// stays open.
		    	if(name.length() == 0)
		    	{
		    		Toast mToastStr = Toast.makeText(getContext(), R.string.openname, Toast.LENGTH_SHORT);
					mToastStr.setGravity(Gravity.CENTER, 0, 0);
					mToastStr.show();
					break;
		    	}

		    	try {
		    		// Anything Double.parseDouble rejects, including an empty field, shows the
		    		// price toast and keeps the dialog open.
		    		price = Double.parseDouble(edit_price.getText().toString());
		    	} catch (Exception e) {
		    		Toast mToastStr = Toast.makeText(getContext(), R.string.openprice, Toast.LENGTH_SHORT);
		    		mToastStr.setGravity(Gravity.CENTER, 0, 0);
		    		mToastStr.show();
		    		break;
		    	}
		    	
				dismiss();
		    }
			break;
	        
		    case R.id.button_cancel:
		    	cancel();
	            break;
		}
	}

}
