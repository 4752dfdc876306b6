/*
 * Shows the orders of one table in a multi-choice list and sends the checked ones to the
 * activity's remind task. The constructor starts GetTask, which queries the server with the table
 * id and current user, then appends the rows to mList and refreshes the adapter that wraps that
 * same list. Cancel just closes the dialog. OK gathers the checked rows, hands them with the table
 * id to a new FunctionActivity.RemindTask and closes.
 */
package com.ixvotro.pda;

import android.app.Dialog;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.ixvotro.pda.net.ClientSocket;
import com.ixvotro.pda.net.OrderInfo;

import java.util.ArrayList;

import org.json.JSONObject;

public class RemindSelectDialog extends Dialog {
    /**
     * Wraps mList itself, so rows added to mList appear after notifyDataSetChanged.
     */
    ArrayAdapter<OrderInfo> adapter;
    private FunctionActivity mContext;
    ArrayList<OrderInfo> mList;
    int tableId;

    private class GetTask extends AsyncTask<Void, Integer, Integer> {
        /**
         * Separate buffer for the reply, so the shown mList changes only in onPostExecute on the
         * UI thread.
         */
        ArrayList<OrderInfo> list = new ArrayList<>();

        @Override
        protected Integer doInBackground(Void... params) {
            try {
                // The server address is read from the default shared preferences under "URL",
                // defaulting to an empty string when unset.
                String url = PreferenceManager.getDefaultSharedPreferences(RemindSelectDialog.this.mContext).getString("URL", "");
                ClientSocket client = new ClientSocket(url);
                JSONObject json = new JSONObject();
                try {
                    json.put("command", "queryorder");
                    json.put("employee", TouchPosApp.user_id);
                    json.put("table_id", RemindSelectDialog.this.tableId);
                    // Filled here off the UI thread; onPostExecute hands the rows to mList, which
                    // the adapter holds.
                    client.queryOrder(json, list);
                    return 0;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } catch (Exception e2) {
                e2.printStackTrace();
            }
            // Null tells onPostExecute that the orders could not be read.
            return null;
        }

        @Override
        protected void onPostExecute(Integer result) {
            if (result == null) {
                Toast.makeText(mContext, R.string.tablefail, Toast.LENGTH_SHORT).show();
                return;
            }
            RemindSelectDialog.this.mList.addAll(list);
            RemindSelectDialog.this.adapter.notifyDataSetChanged();
        }
    }

    public RemindSelectDialog(FunctionActivity context, int table_id) {
        super(context, R.style.MyTheme);
        this.mContext = context;
        this.tableId = table_id;
        setContentView(R.layout.remindselect);
        this.mList = new ArrayList<>();
        // The task starts before the adapter exists, but its onPostExecute is posted to the UI
        // thread, so it runs only after this constructor has set adapter.
        new GetTask().execute();
        ListView mListView = (ListView) findViewById(R.id.listView1);
        this.adapter = new ArrayAdapter<>(context, R.layout.list_item2, this.mList);
        mListView.setAdapter(this.adapter);
        // Several orders can be checked at once.
        mListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        Button button = (Button) findViewById(R.id.button_cancel);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RemindSelectDialog.this.dismiss();
            }
        });
        Button button2 = (Button) findViewById(R.id.button_ok);
        button2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SparseBooleanArray boArray = mListView.getCheckedItemPositions();
                ArrayList<OrderInfo> order_list = new ArrayList<>();
                // The checked-positions array can also hold false entries for rows that were
                // checked and then unchecked. For example, checking rows 0 and 2 and then
                // unchecking 0 leaves {0:false, 2:true}, so only row 2 is sent.
                for (int i = 0; i < boArray.size(); i++) {
                    if (boArray.valueAt(i)) {
                        OrderInfo entry = RemindSelectDialog.this.adapter.getItem(boArray.keyAt(i));
                        order_list.add(entry);
                    }
                }
                // RemindTask is an inner class of FunctionActivity, so it is created through the
                // activity instance, and its fields are set before execute.
                FunctionActivity.RemindTask remind_task = RemindSelectDialog.this.mContext.new RemindTask();
                remind_task.table_id = RemindSelectDialog.this.tableId;
                remind_task.order_list = order_list;
                remind_task.execute();
                RemindSelectDialog.this.dismiss();
            }
        });
    }
}
