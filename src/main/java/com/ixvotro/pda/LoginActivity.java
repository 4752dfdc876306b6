/*
 * Shows a user-id field prefilled from preferences. On the login button it either logs in as the
 * demo user at once, or checks the id, stores the remember-me choice and runs LoginTask off the
 * main thread. LoginTask asks the server at the saved URL, and on success startFunction opens
 * FunctionActivity and finishes this screen so Back does not return to login. Failures only show a
 * centred toast.
 */
package com.ixvotro.pda;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import com.ixvotro.pda.net.ClientSocket;

/**
 * Logs a waiter in by user id. Demo mode logs in as user "0" without asking the server.
 */
public class LoginActivity extends Activity {
	private EditText mEditUser;
	private CheckBox mCheckSave;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
		mEditUser = (EditText) findViewById(R.id.editText1);
		mCheckSave = (CheckBox) findViewById(R.id.checkBox_save);
		// Restores the remembered choice and id; USERID was saved blank whenever saving was off.
		mCheckSave.setChecked(settings.getBoolean("SAVE_USERID", false));
		mEditUser.setText(settings.getString("USERID", ""));
		findViewById(R.id.button_login).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onClickLogin();
			}
		});
	}

	private void onClickLogin() {
		// Demo mode ignores the field and the server; the user fields are set before
		// FunctionActivity starts.
		if (WelcomeActivity.ISDEMO) {
			TouchPosApp.user_id = "0";
			TouchPosApp.user_name = getString(R.string.demouser);
			startFunction();
			return;
		}
		String userid = mEditUser.getText().toString().trim();
		// An empty or whitespace-only id is refused before any network call.
		if (userid.length() == 0) {
			showToast(getString(R.string.input_empty));
			return;
		}
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
		editor.putBoolean("SAVE_USERID", mCheckSave.isChecked());
		// With the box unchecked the stored id is overwritten with a blank, so unticking forgets
		// an id saved earlier.
		editor.putString("USERID", mCheckSave.isChecked() ? userid : "");
		editor.commit();
		new LoginTask().execute(userid);
	}

	private void startFunction() {
		startActivity(new Intent(this, FunctionActivity.class));
		// Finishing takes login off the back stack once the function grid is shown.
		finish();
	}

	private void showToast(String msg) {
		Toast toast = Toast.makeText(this, msg, Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}

	/**
	 * The result is ClientSocket.login's: 0 logged in, -1 no reply, any other code refused.
	 */
	private class LoginTask extends AsyncTask<String, Integer, Integer> {
		@Override
		protected Integer doInBackground(String... params) {
			String url = PreferenceManager.getDefaultSharedPreferences(LoginActivity.this).getString("URL", "");
			// params[0] is the trimmed id from onClickLogin.
			return new ClientSocket(url).login(params[0]);
		}

		@Override
		protected void onPostExecute(Integer result) {
			if (result == 0)
				startFunction();
			else if (result == -1)
				showToast(getString(R.string.loginfail2));
			else
				showToast(getString(R.string.loginfail));
		}
	}
}
