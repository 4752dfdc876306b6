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

import com.ixvotro.pda.net.ClientSocket;
import com.ixvotro.pda.net.SoldoutInfo;

import java.util.ArrayList;

@SuppressWarnings("ALL")
public class ViewSoldoutActivity extends Activity {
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
        mProgressDlg.setCancelable(true);
        mList = new ArrayList<SoldoutInfo>();
        mAdapter = new ArrayAdapter<SoldoutInfo>(this,
                R.layout.list_item4, mList);
        ListView listview = (ListView) findViewById(R.id.listView1);
        listview.setAdapter(mAdapter);

        // The list starts empty and is filled in the background while the progress dialog is up.
        GetTask getTask = new GetTask();
        getTask.execute();

        mProgressDlg.show();
    }

    public void onClickBack(View target)
    {
        finish();
    }

    private class GetTask extends AsyncTask<Void, Integer, Integer> {
        @Override
        protected Integer doInBackground(Void... params) {
            try {
                SharedPreferences settings =
                        PreferenceManager.getDefaultSharedPreferences(ViewSoldoutActivity.this);
                String url = settings.getString("URL", "");
                ClientSocket client = new ClientSocket(url);
                // mList is handed over to be filled. The adapter only sees the new rows after
                // notifyDataSetChanged in onPostExecute.
                client.getSoldout(TouchPosApp.user_id, mList);
            } catch (Exception e) {
                e.printStackTrace();
                // A null result still reaches onPostExecute, which hides the dialog and shows
                // whatever mList holds.
                return null;
            }

            return 0;
        }

        @Override
        protected void onPostExecute(Integer result) {
            mProgressDlg.cancel();
            mAdapter.notifyDataSetChanged();
            // Marks menu items whose id is sold out with disable = 1. Items are never re-enabled
            // here, so a flag set earlier stays set.
            for(int i = 0; i < TouchPosApp.menuItemList.size(); i++)
            {
                ArrayList<MenuItem> rest = TouchPosApp.menuItemList.valueAt(i);
                if(rest != null) {
                    for (MenuItem item : rest) {
                        // Only entries with num <= 0 disable an item. The break stops at the first
                        // matching entry.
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
