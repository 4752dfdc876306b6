package com.ixvotro.pda;

import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import com.ixvotro.pda.net.ClientSocket;

/**
 * Server address and local options (R.xml.setting_menu), and the button that registers this
 * device with the server and tells the licence result.
 */
public class ClientSettings extends PreferenceActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settings);
		addPreferencesFromResource(R.xml.setting_menu);
		findViewById(R.id.button_reg).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new RegisterTask().execute();
			}
		});
	}

	/**
	 * Asks the server for a key file, then checks whatever key file is there; the result is
	 * WelcomeActivity.checkLisence's code.
	 */
	private class RegisterTask extends AsyncTask<Void, Integer, Integer> {
		@Override
		protected Integer doInBackground(Void... params) {
			String url = PreferenceManager.getDefaultSharedPreferences(ClientSettings.this).getString("URL", "");
			String deviceId = WelcomeActivity.getDeviceId(ClientSettings.this);
			new ClientSocket(url).activateDevice(deviceId);
			return WelcomeActivity.checkLisence(ClientSettings.this, deviceId);
		}

		@Override
		protected void onPostExecute(Integer result) {
			int msg;
			switch (result) {
			case 0:
				msg = R.string.licenseok;
				break;
			case -2:
				msg = R.string.licenseerr2;
				break;
			case -3:
				msg = R.string.licenseerr3;
				break;
			default:
				msg = R.string.licenseerr;
				break;
			}
			Toast toast = Toast.makeText(ClientSettings.this, msg, Toast.LENGTH_LONG);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
		}
	}
}
