/*
 * Shows the tables in a grid, filtered by an RVC spinner. initTables loads table rows and RVC
 * names once from the local database into static lists and arrays. The spinner choice is stored in
 * preferences under "RVC" and picks which subset of mList the adapter shows. Outside demo mode,
 * GetTask refreshes mList through the server on create, on each resume and on the refresh button,
 * then rebuilds the grid for the current spinner position. Tapping a table whose status is at most
 * STATUS_EMPTY opens a guest dialog leading to OrderActivity, and tapping any other table starts
 * the check task of the static FunctionActivity.
 */
package com.ixvotro.pda;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.Spinner;
import android.widget.Toast;

import com.ixvotro.pda.net.ClientSocket;

import java.util.ArrayList;

public class TablesActivity extends Activity implements
		AdapterView.OnItemClickListener {
	/**
	 * Shared across instances and filled by initTables, which may replace it meanwhile, so GetTask
	 * rebuilds the grid from it after each refresh.
	 */
	public static ArrayList<TableItem> mList;
	private TableItemAdapter mAdapter;
	private ArrayList<TableItem> mCurrentList;

	private GridView mGridview;
	ProgressDialog mProgressDlg;

	/**
	 * Kept so that a new check task starts only after the previous one has finished; taps in
	 * between are ignored.
	 */
	private FunctionActivity.GetCheckTask checkTask;
	/**
	 * Must be set by other code before a busy table is tapped, since onItemClick creates the inner
	 * GetCheckTask from it.
	 */
	public static FunctionActivity function;
	/**
	 * rvc_name and rvc_id are parallel arrays: index 0 is the localized "all" entry with id 0, and
	 * index i greater than 0 holds row i-1 of rvc_center.
	 */
	private static String[] rvc_name;
	private static int[] rvc_id;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// initTables is skipped when the arrays already exist, for example after TouchPosApp.init
		// has run; rvc_id must be set because it is used below to clamp the stored spinner
		// position.
		if(rvc_id == null)
			initTables(this);
		this.setContentView(R.layout.tableview);

		mProgressDlg = new ProgressDialog(this);
		mProgressDlg.setMessage(getString(R.string.updating));
		mProgressDlg.setCancelable(true);
		
		final SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
		
		mGridview = (GridView) this.findViewById(R.id.gridTables);
		mGridview.setOnItemClickListener(this);
		ViewTreeObserver ob = mGridview.getViewTreeObserver();
		ob.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@SuppressLint("NewApi")
			@Override
			public void onGlobalLayout() {
				// getNumColumns exists only from API 11, hence the version check. The listener
				// removes itself, so the cap of six columns is applied after the first layout
				// only.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
					if(mGridview.getNumColumns() > 6)
						mGridview.setNumColumns(6);
				}
				mGridview.getViewTreeObserver().removeGlobalOnLayoutListener(
						this);
			}
		});
		int rvc_pos = settings.getInt("RVC", 0);
		// A stored position can outlast a database reload that has fewer RVC rows; for example, a
		// saved 4 with three centers (array length 4) falls back to 0, the "all" entry.
		if(rvc_pos >= rvc_id.length)
			rvc_pos = 0;
		
		ArrayAdapter<String> arradapter = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item, rvc_name);
		arradapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		Spinner sp_rvc = (Spinner)this.findViewById(R.id.spinner1);
		sp_rvc.setAdapter(arradapter);
		sp_rvc.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int pos, long id) {
				// Each selection, including one triggered by setSelection, is saved with commit
				// and then rebuilds the grid.
				SharedPreferences.Editor editor = settings.edit();
				editor.putInt("RVC", pos);
				editor.commit();
				setRvcTables(pos);
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {		
			}			
		});
		sp_rvc.setSelection(rvc_pos);
		
		// Builds the grid now so that mCurrentList is set before any tap, regardless of when the
		// spinner reports its selection.
		this.setRvcTables(rvc_pos);

		// In demo mode no server refresh runs, and the grid shows the database contents as loaded.
		if (!WelcomeActivity.ISDEMO) {
			// 刷新餐桌
			new GetTask().execute();
			mProgressDlg.show();
		}
	}

	/**
	 * Position 0 uses mList itself. Other positions build a new list holding the same TableItem
	 * objects whose rvc equals rvc_id[pos]. mCurrentList must match the adapter, because clicks
	 * index into it.
	 */
	private void setRvcTables(int pos) {
		if(pos == 0) {
			mAdapter = new TableItemAdapter(this, R.layout.table_item, mList);
			mCurrentList = mList;
			mGridview.setAdapter(mAdapter);
		} else {
			mCurrentList = new ArrayList<TableItem>();
			for(TableItem table : mList) {
				if(table.rvc == rvc_id[pos]) {
					mCurrentList.add(table);
				}
			}
			mAdapter = new TableItemAdapter(this, R.layout.table_item, mCurrentList);
			mGridview.setAdapter(mAdapter);
		}
	}
	
	public static void initTables(Context context) {
		mList = new ArrayList<TableItem>();
		// Columns are read by position: 0 is the table id, 1 the name and 5 the RVC value.
		// Ordering by RVC and then table id fixes the grid order.
		Cursor cursor = TouchPosApp.database.rawQuery("select * from tables ORDER BY rvc_center_id,table_id;", null);
		while (cursor.moveToNext()) {
			TableItem info = new TableItem();
			info.table_id = cursor.getInt(0);
			info.name = cursor.getString(1);
			info.rvc = cursor.getInt(5);
			mList.add(info);
		}
		cursor.close();

		cursor = TouchPosApp.database.rawQuery("select * from rvc_center", null);
		// There is one extra slot for the "all" entry: three rvc_center rows give arrays of length
		// 4, filled from index 1.
		int count = 1 + cursor.getCount();
		rvc_name = new String[count];
		rvc_id = new int[count];
		rvc_name[0] = context.getString(R.string.all);
		count = 1;
		while(cursor.moveToNext()) {
			rvc_id[count] = cursor.getInt(0);
			rvc_name[count] = cursor.getString(1);
			count++;
		}
		cursor.close();
	}
	
	/**
	 * Linear search over the shared list that returns the first match, or null when no table has
	 * that id.
	 */
	public static TableItem getTable(int table_id) {
		for(TableItem item : mList)
			if(item.table_id == table_id)
				return item;
		return null;
	}

	public void onClickBack(View v) {
		this.finish();
	}

	/**
	 * Refreshes on every resume, including the first one right after onCreate, except in demo
	 * mode.
	 */
	@Override
	protected void onResume() {
		super.onResume();

		if (!WelcomeActivity.ISDEMO) {
			new GetTask().execute();
			mProgressDlg.show();
		}
	}

	public void onClickRefresh(View v) {
		new GetTask().execute();
		mProgressDlg.show();
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View v, int position, long id) {
		// The position indexes mCurrentList, not mList, so it matches the filtered grid.
		final TableItem table = mCurrentList.get(position);
		if (table.table_status <= TableItem.STATUS_EMPTY) {
			final OpenTableDialog dialog = new OpenTableDialog(this);
			dialog.mTitle = getResources().getString(R.string.opentable)
					+ table.name;
			dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialogInterface) {
					// Only a non-negative guest count from the dialog continues. The order is
					// cleared before the guest count, remark and table are stored, and then
					// OrderActivity opens.
					if (dialog.mnGst >= 0) {
						TouchPosApp.cleanOrder();
						TouchPosApp.guest_num = dialog.mnGst;
						TouchPosApp.tbl_remark = dialog.mStrInput;
						TouchPosApp.current_table = table;
						Intent intent = new Intent(TablesActivity.this,
								OrderActivity.class);
						startActivity(intent);
					}
				}
			});
			dialog.show();
		} else {
			// cleanOrder does not touch current_table, so setting the table first keeps it.
			TouchPosApp.current_table = table;
			TouchPosApp.cleanOrder();
			// A tap while a check task is still pending or running is ignored.
			if (checkTask == null
					|| checkTask.getStatus() == AsyncTask.Status.FINISHED) {
				checkTask = function.new GetCheckTask();
				checkTask.execute(table.table_id);
			}
		}
	}
	
	private class GetTask extends AsyncTask<Void, Integer, Integer> {
		private String msg;

		@Override
		protected Integer doInBackground(Void... params) {
			try {
				// Reads the server address from the "URL" preference, which is empty if unset.
				String server_ip = PreferenceManager.getDefaultSharedPreferences(TablesActivity.this).getString("URL", "");
				ClientSocket client = new ClientSocket(server_ip);
				client.getTables(mList);
			} catch (Exception e) {
				e.printStackTrace();
				msg = e.getMessage();
				// A null result tells onPostExecute the refresh failed, and msg carries the
				// exception text for the toast.
				return null;
			}
			return 0;
		}

		@Override
		protected void onPostExecute(Integer result) {
			mProgressDlg.cancel();
			if (result == null) {
				Toast.makeText(TablesActivity.this, msg, Toast.LENGTH_SHORT).show();
			} else {
				// Rebuilds the adapter for the spinner's current position so the grid picks up the
				// refreshed list.
				setRvcTables(((Spinner)findViewById(R.id.spinner1)).getSelectedItemPosition());
			}
		}
	}
}
