/*
 * Lets the user pick an optional table with TableChooseDialog and type a message. SendTask then
 * sends a message command with the employee id, table id and text to the server at the saved URL,
 * and toasts whether the result was 0. mTable is shared between the dialog's dismiss listener,
 * which sets it, and the background task, which reads it.
 */
package com.ixvotro.pda;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.ixvotro.pda.net.ClientSocket;

import org.json.JSONObject;

/**
 * Sends a text message about a table to the POS server.
 */
public class MessageActivity extends Activity {
	private TableChooseDialog mChooseDialog;
	/**
	 * Stays null until a table is picked, and then keeps the last one chosen.
	 */
	private TableItem mTable;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.notify_message);
		final Button buttonTable = (Button) findViewById(R.id.button_table);
		final EditText edit = (EditText) findViewById(R.id.editText1);
		mChooseDialog = new TableChooseDialog(this);
		mChooseDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				// sel_tbl is cleared before each show, so closing the dialog without a choice
				// keeps the earlier table and button label.
				if (mChooseDialog.sel_tbl != null) {
					mTable = mChooseDialog.sel_tbl;
					buttonTable.setText(mTable.name);
				}
			}
		});
		buttonTable.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mChooseDialog.sel_tbl = null;
				mChooseDialog.show();
			}
		});
		findViewById(R.id.button_ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String text = edit.getText().toString();
				// Whitespace-only text is refused, but the text that is sent is not trimmed.
				if (text.trim().length() == 0) {
					showToast(R.string.input_empty);
					return;
				}
				new SendTask().execute(text);
			}
		});
	}

	private void showToast(int msg) {
		Toast toast = Toast.makeText(this, msg, Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}

	private class SendTask extends AsyncTask<String, Integer, Integer> {
		@Override
		protected Integer doInBackground(String... params) {
			String url = PreferenceManager.getDefaultSharedPreferences(MessageActivity.this).getString("URL", "");
			JSONObject request = new JSONObject();
			try {
				request.put("command", "message");
				request.put("employee", TouchPosApp.user_id);
				// Without a chosen table the request carries table_id 0.
				request.put("table_id", mTable == null ? 0 : mTable.table_id);
				request.put("message", params[0]);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return new ClientSocket(url).sendCommand(request);
		}

		@Override
		protected void onPostExecute(Integer result) {
			// Any non-zero result, including a failed connection, shows the send failure message.
			showToast(result == 0 ? R.string.operationok : R.string.sendfail);
		}
	}
}
