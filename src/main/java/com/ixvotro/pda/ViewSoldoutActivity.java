/*
 * Shows the server's sold-out list for the current user and marks the matching menu items as
 * disabled. onCreate binds an empty adapter to mList, starts GetTask and shows a progress dialog.
 * GetTask reads the "URL" preference and fetches rows into its own list off the UI thread. Back on
 * the UI thread it cancels the dialog, copies the rows into mList, refreshes the adapter and flags
 * the menu items that are sold out.
 */
package com.ixvotro.pda;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.ixvotro.pda.net.ClientSocket;
import com.ixvotro.pda.net.SoldoutInfo;

import java.util.ArrayList;

@SuppressWarnings("ALL")
public class ViewSoldoutActivity extends Activity {
    /**
     * Backing list of mAdapter; rows added to it appear on screen only after notifyDataSetChanged
     * is called.
     */
    public ArrayList<SoldoutInfo> mList;
    ArrayAdapter<SoldoutInfo> mAdapter;
    ProgressDialog mProgressDlg;

    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.viewsoldout);
        TouchPosApp.init(this);
        TouchPosApp.updateLocale();
        mProgressDlg = new ProgressDialog(this);
        mProgressDlg.setMessage(getString(R.string.updating));
        // Cancelable lets the user dismiss the dialog with the back key; the fetch keeps running
        // and onPostExecute still applies its result.
        mProgressDlg.setCancelable(true);
        mList = new ArrayList<SoldoutInfo>();
        mAdapter = new ArrayAdapter<SoldoutInfo>(this,
                R.layout.list_item4, mList);
        ListView listview = (ListView) findViewById(R.id.listView1);
        listview.setAdapter(mAdapter);

        // The list starts empty and is filled when the background fetch ends; the progress dialog
        // is up meanwhile.
        GetTask getTask = new GetTask();
        getTask.execute();

        mProgressDlg.show();
    }

    public void onClickBack(View target)
    {
        finish();
    }

    private class GetTask extends AsyncTask<Void, Integer, Integer> {
        /**
         * Rows gathered by the background thread, kept apart from mList so the adapter's list is
         * only touched on the UI thread.
         */
        ArrayList<SoldoutInfo> list = new ArrayList<SoldoutInfo>();

        @Override
        protected Integer doInBackground(Void... params) {
            try {
                SharedPreferences settings =
                        PreferenceManager.getDefaultSharedPreferences(ViewSoldoutActivity.this);
                String url = settings.getString("URL", "");
                ClientSocket client = new ClientSocket(url);
                // Filled here off the UI thread; onPostExecute hands the rows to mList and the
                // adapter.
                client.getSoldout(TouchPosApp.user_id, list);
            } catch (Exception e) {
                e.printStackTrace();
                // A null result hides the dialog and tells the failure; the list stays empty.
                return null;
            }

            return 0;
        }

        @Override
        protected void onPostExecute(Integer result) {
            mProgressDlg.cancel();
            if (result == null) {
                Toast.makeText(ViewSoldoutActivity.this, R.string.tablefail, Toast.LENGTH_SHORT).show();
                return;
            }
            mList.addAll(list);
            mAdapter.notifyDataSetChanged();
            // Walks every entry of TouchPosApp.menuItemList by index. Each item is disabled by the
            // first row with the same id and num at or below zero: a row with id 12 and num 0 sets
            // disable to 1 on item 12, while num 3 leaves it unchanged. Nothing here sets disable
            // back to 0.
            for(int i = 0; i < TouchPosApp.menuItemList.size(); i++)
            {
                ArrayList<MenuItem> rest = TouchPosApp.menuItemList.valueAt(i);
                // Entries whose item list is null are skipped.
                if(rest != null) {
                    for (MenuItem item : rest) {
                        for (SoldoutInfo sold : mList) {
                            if (sold.num <= 0 && sold.id == item.item_id) {
                                item.disable = 1;
                                break;
                            }
                        }
                    }
                }
            }
        }

    }

}
