/*
 * Shows a grid of function buttons for the logged-in user and turns each tapped position into a
 * new screen, a dialog or a background server request. Most table actions share one
 * TableChooseDialog in the same way: the caller resets sel_tbl, installs a dismiss listener and
 * then shows the picker. The listener acts only if a table was picked. Network work runs in
 * AsyncTask subclasses. Each one reads the server URL from default shared preferences, builds a
 * JSON command that carries TouchPosApp.user_id as the employee, and reports the result with a
 * toast or by starting another activity. The activity registers itself in TablesActivity.function,
 * and it closes itself when a child returns result code 2.
 */
package com.ixvotro.pda;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixvotro.pda.net.ClientSocket;
import com.ixvotro.pda.net.OrderInfo;

import java.util.ArrayList;

import org.json.JSONObject;

public class FunctionActivity extends Activity implements
		AdapterView.OnItemClickListener {
	/**
	 * One table picker is reused by every table action. Dialog keeps only one dismiss listener, so
	 * each action replaces the previous one and only the most recently installed listener runs
	 * when the picker closes.
	 */
	private TableChooseDialog mChooseDialog;
	/**
	 * Only the most recently created transfer dialog is kept here, so that onDestroy can dismiss
	 * it.
	 */
	private TransTableDialog mTransDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.functionview);
		// Shared app state and the locale are set up before the user and restaurant names are read
		// from TouchPosApp below.
		TouchPosApp.init(this);
		TouchPosApp.updateLocale();

		TextView textview = (TextView) findViewById(R.id.textView_user);
		textview.setText(TouchPosApp.user_name);
		TextView textview1 = (TextView) findViewById(R.id.textView_restaurant);
		textview1.setText(TouchPosApp.RESTAURANT_NAME);

		GridView gridview = (GridView) findViewById(R.id.gridTables);
		FunctionAdapter adapter = new FunctionAdapter(this);
		gridview.setAdapter(adapter);
		gridview.setOnItemClickListener(this);

		// Publishes this instance through a static field of TablesActivity.
		TablesActivity.function = this;
		// Created once here and reused by every table-selection action below.
		mChooseDialog = new TableChooseDialog(this);
	}

	@Override
	protected void onDestroy() {
		// Dismissing the dialog before the activity is destroyed keeps its window from outliving
		// the activity.
		if (mTransDialog != null) {
			mTransDialog.dismiss();
		}
		super.onDestroy();
	}

	/**
	 * A child that returns result code 2 also closes this screen, and any other code is only
	 * logged. Only the settings entry (position 13) is started for a result, with request code 0.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d("pos", " requestCode" + requestCode + "  resultCode" + resultCode);
		if (resultCode == 2) {
			finish();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Both fields are reset on every tap. This stops a table picked earlier from triggering
		// the new action, and it keeps share-table filtering off unless onShareTable turns it back
		// on.
		mChooseDialog.sel_tbl = null;
		mChooseDialog.mFilterSharetable = false;
		// Positions follow the grid order supplied by FunctionAdapter. A position outside 0 to 14
		// matches no case and does nothing.
		switch (position) {
		case 0: {
			Intent intent = new Intent(this, TablesActivity.class);
			startActivity(intent);
		}
			break;
		case 1: {
			onChangeGst();
		}
			break;
		case 2: {
			onShareTable();
		}
			break;
		case 3: {
			Intent intent = new Intent(this, ViewSoldoutActivity.class);
			startActivity(intent);
		}
			break;
		case 4: {
			// Positions 4 and 5 create the same dialog class, passing 0 or 1 as the second
			// argument. The reference is kept so that onDestroy can dismiss it.
			mTransDialog = new TransTableDialog(this, 0);
			mTransDialog.show();
		}
			break;
		case 5: {
			mTransDialog = new TransTableDialog(this, 1);
			mTransDialog.show();
		}
			break;
		case 6:
			onPayment();
			break;
		case 7: {
			// Picks a table, then sends a remind command for that table id through RemindTask.
			mChooseDialog
					.setOnDismissListener(new DialogInterface.OnDismissListener() {

						@Override
						public void onDismiss(DialogInterface dialog) {
							if (mChooseDialog.sel_tbl != null) {
								RemindTask thread = new RemindTask();
								thread.table_id = mChooseDialog.sel_tbl.table_id;
								thread.execute();
							}
						}
					});
			mChooseDialog.show();
		}
			break;
		case 8: {
			mChooseDialog
					.setOnDismissListener(new DialogInterface.OnDismissListener() {

						@Override
						public void onDismiss(DialogInterface dialog) {
							if (mChooseDialog.sel_tbl != null) {
								// For position 8, a per-table RemindSelectDialog opens instead of
								// a request being sent straight away.
								RemindSelectDialog remind_dialog = new RemindSelectDialog(
										FunctionActivity.this,
										mChooseDialog.sel_tbl.table_id);
								remind_dialog.show();
							}
						}
					});
			mChooseDialog.show();
		}
			break;
		case 9:
			onPrepayment();
			break;
		case 10: {
			Intent intent = new Intent(this, MessageActivity.class);
			startActivity(intent);
		}
			break;
		case 11: {
			// Relaunches the welcome screen with the extra loged set to true, and finishes this
			// screen.
			Intent intent = new Intent(this, WelcomeActivity.class);
			intent.putExtra("loged", true);
			startActivity(intent);
			finish();
		}
			break;
		case 12: {
			Intent intent = new Intent(this, ViewRecommendActivity.class);
			startActivity(intent);
		}
			break;
		case 13: {
			Intent intent = new Intent(this, ClientSettings.class);
			// Started for a result, so a result code of 2 from settings also closes this screen in
			// onActivityResult.
			startActivityForResult(intent, 0);

		}
			break;
		case 14:
			// Position 14 shows the same quit confirmation as the back key.
			onBackPressed();
			break;
		}
	}

	/**
	 * Picks a table, then fetches its order with isview 1, so GetCheckTask opens ViewOrderActivity
	 * with type 1.
	 */
	void onViewCheck() {
		mChooseDialog.sel_tbl = null;
		mChooseDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				if (mChooseDialog.sel_tbl != null) {
					GetCheckTask gcthread = new GetCheckTask();
					gcthread.isview = 1;
					gcthread.execute(mChooseDialog.sel_tbl.table_id);
				}
			}
		});
		mChooseDialog.show();
	}

	void onShareTable() {
		mChooseDialog.sel_tbl = null;
		// Set after onItemClick has cleared it, so this picker filters for tables that can be
		// shared. The flag stays on until the next tap resets it.
		mChooseDialog.mFilterSharetable = true;
		mChooseDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface arg0) {
				if (mChooseDialog.sel_tbl != null) {
					final OpenTableDialog dialog = new OpenTableDialog(
							FunctionActivity.this);
					dialog.mTitle = FunctionActivity.this.getResources()
							.getString(R.string.opentable)
							+ mChooseDialog.sel_tbl.name;
					dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
						@Override
						public void onDismiss(DialogInterface arg0) {
							// An mnGst below zero means the user backed out. Zero or more clears
							// the order, marks it as a shared table, stores the guest count, the
							// remark and the table, and then opens OrderActivity.
							if (dialog.mnGst >= 0) {
								TouchPosApp.cleanOrder();
								TouchPosApp.share_table = true;
								TouchPosApp.guest_num = dialog.mnGst;
								TouchPosApp.tbl_remark = dialog.mStrInput;
								TouchPosApp.current_table = mChooseDialog.sel_tbl;
								Intent intent = new Intent(
										FunctionActivity.this,
										OrderActivity.class);
								startActivity(intent);
							}
						}
					});
					dialog.show();
				}
			}
		});
		mChooseDialog.show();
	}

	void onPayment() {
		// When AUTH_PAY is zero or less, the user gets a privilege toast and the picker never
		// opens.
		if (TouchPosApp.AUTH_PAY <= 0) {
			Toast shake = Toast.makeText(this, R.string.privilege,
					Toast.LENGTH_SHORT);
			shake.setGravity(Gravity.CENTER, 0, 0);
			shake.show();
		} else {
			mChooseDialog.sel_tbl = null;
			mChooseDialog
					.setOnDismissListener(new DialogInterface.OnDismissListener() {

						@Override
						public void onDismiss(DialogInterface dialog) {
							if (mChooseDialog.sel_tbl != null) {
								// current_table is set before the fetch. isview 2 makes
								// GetCheckTask open ViewOrderActivity with type 2.
								TouchPosApp.current_table = mChooseDialog.sel_tbl;
								GetCheckTask gcthread = new GetCheckTask();
								gcthread.isview = 2;
								gcthread.execute(mChooseDialog.sel_tbl.table_id);
							}
						}
					});
			mChooseDialog.show();
		}
	}

	/**
	 * Picks a table, asks for confirmation, then sends a prepay command. The table id is read from
	 * the picker when OK is pressed, not when the picker closed.
	 */
	void onPrepayment() {
		mChooseDialog.sel_tbl = null;
		mChooseDialog
				.setOnDismissListener(new DialogInterface.OnDismissListener() {

					@Override
					public void onDismiss(DialogInterface dialog) {
						if (mChooseDialog.sel_tbl != null) {
							AlertDialog.Builder builder = new AlertDialog.Builder(
									FunctionActivity.this);
							builder.setTitle(R.string.confirmprepay);
							builder.setIcon(android.R.drawable.ic_dialog_alert);
							builder.setPositiveButton(
									getString(R.string.ok),
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int which) {
											dialog.cancel();
											try {
												PrepayTask sThread = new PrepayTask();
												sThread.execute(mChooseDialog.sel_tbl.table_id);
											} catch (Exception ie) {
												ie.printStackTrace();
											}
										}
									});
							builder.setNegativeButton(
									getString(R.string.cancel),
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int which) {
											dialog.cancel();
										}
									});
							builder.show();
						}
					}
				});
		mChooseDialog.show();
	}

	/**
	 * Picks a table and lets the user edit its guest count and check name in OpenTableDialog. An
	 * updatetable command is sent only when mnGst is zero or more.
	 */
	public void onChangeGst() {
		mChooseDialog.sel_tbl = null;
		mChooseDialog
				.setOnDismissListener(new DialogInterface.OnDismissListener() {

					@Override
					public void onDismiss(DialogInterface arg0) {
						if (mChooseDialog.sel_tbl != null) {
							final OpenTableDialog dialog = new OpenTableDialog(
									FunctionActivity.this);
							dialog.mTitle = getString(R.string.modifytable)
									+ mChooseDialog.sel_tbl.name;
							dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
								@Override
								public void onDismiss(DialogInterface arg0) {
									if (dialog.mnGst >= 0) {
										UpdateTableTask thread = new UpdateTableTask();
										thread.gstNum = dialog.mnGst;
										thread.chk_name = dialog.mStrInput;
										thread.execute(mChooseDialog.sel_tbl.table_id);
									}
								}
							});
							dialog.show();
						}
					}
				});
		mChooseDialog.show();
	}

	@Override
	public void onBackPressed() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.warn));
		builder.setMessage(getString(R.string.quitconfirm));
		builder.setIcon(android.R.drawable.ic_dialog_alert);
		builder.setPositiveButton(getString(R.string.ok),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// The Wi-Fi sleep setting is restored first, because System.exit ends the
						// whole process.
						FunctionActivity.this.restoreWifiDormancy();
						System.exit(0);
						dialog.cancel();
					}
				});
		builder.setNegativeButton(getString(R.string.cancel),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				});
		builder.show();
	}

	/**
	 * Copies the sleep policy stored in default preferences under the WIFI_SLEEP_POLICY key back
	 * into system settings. If nothing was stored, the platform default is written instead.
	 */
	private void restoreWifiDormancy() {
		SharedPreferences settings = PreferenceManager
				.getDefaultSharedPreferences(this);
		int sleep_policy = settings.getInt(Settings.System.WIFI_SLEEP_POLICY,
				Settings.System.WIFI_SLEEP_POLICY_DEFAULT);
		Settings.System.putInt(getContentResolver(),
				Settings.System.WIFI_SLEEP_POLICY, sleep_policy);
	}

	/**
	 * Sends a prepay command for the table id passed to execute, and shows the returned code as a
	 * toast.
	 */
	private class PrepayTask extends AsyncTask<Integer, Integer, Integer> {

		@Override
		protected void onPostExecute(Integer code) {
			// The default text covers a null code, meaning the request threw, and any code outside
			// 0 to 4. For example, code 3 shows notable and code 7 shows tablefail.
			String msg = getString(R.string.tablefail);
			if (code != null) {
				switch (code) {
				case 0:
					msg = getString(R.string.operationok);
					break;
				case 1:
					msg = getString(R.string.privilege);
					break;
				case 2:
					msg = getString(R.string.sendfail4);
					break;
				case 3:
					msg = getString(R.string.notable);
					break;
				case 4:
					msg = getString(R.string.nopreprinter);
					break;
				}
			}
			Toast shake = Toast.makeText(FunctionActivity.this, msg,
					Toast.LENGTH_SHORT);
			shake.setGravity(Gravity.CENTER, 0, 0);
			shake.show();
		}

		@Override
		protected Integer doInBackground(Integer... params) {
			// ret stays null if building or sending the request throws.
			Integer ret = null;
			SharedPreferences settings = PreferenceManager
					.getDefaultSharedPreferences(FunctionActivity.this);
			String url = settings.getString("URL", "");
			ClientSocket client = new ClientSocket(url);
			JSONObject request = new JSONObject();
			try {
				request.put("table_id", params[0]);
				request.put("command", "prepay");
				request.put("employee", TouchPosApp.user_id);
				ret = client.sendCommand(request);
			} catch (Exception ie) {
				ie.printStackTrace();
			}
			return ret;
		}
	}

	/**
	 * Sends a remind command for table_id through remindDish, passing order_list with it. Only
	 * codes 0 and -1 produce a toast, so null or any other code shows nothing.
	 */
	public class RemindTask extends AsyncTask<Void, Integer, Integer> {
		int table_id;
		ArrayList<OrderInfo> order_list;

		@Override
		protected void onPostExecute(Integer code) {
			if (null != code) {
				if (code == 0) {
					Toast shake = Toast.makeText(FunctionActivity.this,
							getString(R.string.remindok), Toast.LENGTH_SHORT);
					shake.setGravity(Gravity.CENTER, 0, 0);
					shake.show();
				} else if (code == -1) {
					Toast shake = Toast.makeText(FunctionActivity.this,
							getString(R.string.remindfail), Toast.LENGTH_SHORT);
					shake.setGravity(Gravity.CENTER, 0, 0);
					shake.show();
				}

			}
		}

		@Override
		protected Integer doInBackground(Void... params) {
			Integer ret = null;
			SharedPreferences settings = PreferenceManager
					.getDefaultSharedPreferences(FunctionActivity.this);
			String url = settings.getString("URL", "");
			ClientSocket client = new ClientSocket(url);
			JSONObject request = new JSONObject();
			try {
				request.put("command", "remind");
				request.put("employee", TouchPosApp.user_id);
				request.put("table_id", table_id);
				ret = client.remindDish(request, order_list);
			} catch (Exception ie) {
				ie.printStackTrace();
			}
			return ret;
		}
	}

	/**
	 * Loads a table's current order into the shared TouchPosApp order state, then opens a screen
	 * chosen by isview. 0 opens OrderActivity, 1 opens ViewOrderActivity with type 1, and any
	 * other value opens it with type 2.
	 */
	public class GetCheckTask extends AsyncTask<Integer, Integer, Integer> {
		private String msg;
		public int isview = 0;

		@Override
		protected void onPostExecute(Integer result) {
			// A null result means doInBackground threw, and msg holds that exception's message,
			// which can itself be null.
			if (result == null) {
				Toast.makeText(FunctionActivity.this, msg, Toast.LENGTH_LONG)
						.show();
			} else {
				if (isview == 0) {
					Intent intent = new Intent(FunctionActivity.this,
							OrderActivity.class);
					startActivity(intent);
				} else if (isview == 1) {
					Intent intent = new Intent(FunctionActivity.this,
							ViewOrderActivity.class);
					intent.putExtra("type", 1);
					startActivity(intent);
				} else {
					Intent intent = new Intent(FunctionActivity.this,
							ViewOrderActivity.class);
					intent.putExtra("type", 2);
					startActivity(intent);
				}
			}
		}

		@Override
		protected Integer doInBackground(Integer... params) {
			Integer ret = null;
			try {
				SharedPreferences settings = PreferenceManager
						.getDefaultSharedPreferences(FunctionActivity.this);
				String url = settings.getString("URL", "");
				ClientSocket client = new ClientSocket(url);
				JSONObject request = new JSONObject();
				request.put("command", "queryorder");
				request.put("employee", TouchPosApp.user_id);
				request.put("table_id", params[0]);
				// The shared order state is reset before queryOrder fills TouchPosApp.order_list
				// for the chosen table.
				TouchPosApp.cleanOrder();
				JSONObject jobj = client.queryOrder(request,
						TouchPosApp.order_list);
				// optInt gives 0 when serial or chk_num is absent from the reply. The total and
				// count updates then run on the newly filled order.
				TouchPosApp.order_head = jobj.optInt("serial");
				TouchPosApp.check_num = jobj.optInt("chk_num");
				TouchPosApp.updateTotalPrice();
				TouchPosApp.updateOrderCount();
				// The value 0 only marks success, because onPostExecute tests for null and not for
				// the number.
				ret = 0;
			} catch (Exception e) {
				e.printStackTrace();
				msg = e.getMessage();
			}
			return ret;
		}
	}

	/**
	 * Sends an updatetable command with the guest count, an optional check name and the table id.
	 * A non-zero reply and an exception both end in a null result, with the toast text stored in
	 * msg.
	 */
	public class UpdateTableTask extends AsyncTask<Integer, Integer, Integer> {
		public int gstNum;
		public String chk_name;
		private String msg;

		@Override
		protected void onPostExecute(Integer result) {
			if (result == null) {
				Toast.makeText(FunctionActivity.this, msg, Toast.LENGTH_LONG)
						.show();
			} else {
				String str = getString(R.string.changegstok);
				Toast.makeText(FunctionActivity.this, str, Toast.LENGTH_LONG)
						.show();
			}
		}

		@Override
		protected Integer doInBackground(Integer... params) {
			Integer ret = null;
			try {
				SharedPreferences settings = PreferenceManager
						.getDefaultSharedPreferences(FunctionActivity.this);
				String url = settings.getString("URL", "");
				ClientSocket client = new ClientSocket(url);
				JSONObject request = new JSONObject();
				request.put("command", "updatetable");
				request.put("employee", TouchPosApp.user_id);
				request.put("customer_num", gstNum);
				// An empty check name is left out of the request. chk_name must not be null,
				// because length() is called on it.
				if (chk_name.length() != 0) {
					request.put("chk_name", chk_name);
				}
				request.put("table_id", params[0]);
				// Any code but 0 from the server is reported with the generic table failure text.
				ret = client.sendCommand(request);
				// Comparing ret with 0 unboxes it, so a null from sendCommand would throw here and
				// be reported through the catch with the exception's message.
				if (ret != 0) {
					msg = getString(R.string.tablefail);
					ret = null;
				}
			} catch (Exception e) {
				e.printStackTrace();
				msg = e.getMessage();
			}
			return ret;
		}
	}

}
