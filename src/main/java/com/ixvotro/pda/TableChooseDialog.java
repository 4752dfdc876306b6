/*
 * Lets the user pick a table from the shared TablesActivity.mList, showing either occupied tables
 * or empty ones depending on the radio group. The constructor fills the list with occupied tables
 * straight away. Each time the dialog is shown or either radio button is clicked, GetTask
 * refetches the tables from the server into TablesActivity.mList and then rebuilds the visible
 * list through updateList. Tapping a row stores it in sel_tbl and closes the dialog; cancelling
 * leaves sel_tbl null.
 */
package com.ixvotro.pda;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RadioGroup;

import com.ixvotro.pda.net.ClientSocket;

import java.util.ArrayList;

public class TableChooseDialog extends Dialog implements AdapterView.OnItemClickListener, DialogInterface.OnShowListener {
    private TableItemAdapter adapter;
    /**
     * Subset of TablesActivity.mList that the adapter shows; updateList clears and refills it in
     * place, so the adapter keeps the same list object.
     */
    private ArrayList<TableItem> mCurrentList;

    private Context mContext;
    private RadioGroup mRadioGroup;
    public TableItem sel_tbl = null;
    private ListView mListView = null;
    /**
     * Only the occupied-tables view honours this flag, and only once updateList runs, not in the
     * constructor's first fill.
     */
    public boolean mFilterSharetable = false;

    public TableChooseDialog(Context context) {
        super(context, R.style.MyTheme);
        this.mContext = context;
        setTitle(R.string.choosetable);
        setContentView(R.layout.tablechoose_dialog);
        setOnShowListener(this);
        this.mCurrentList = new ArrayList<>();
        for (TableItem item : TablesActivity.mList) {
            if (item.table_status > TableItem.STATUS_EMPTY) {
                this.mCurrentList.add(item);
            }
        }
        this.adapter = new TableItemAdapter(this.mContext, R.layout.table_list_item, this.mCurrentList);
        this.mListView = (ListView) findViewById(R.id.listView1);
        this.mListView.setAdapter(this.adapter);
        this.mListView.setOnItemClickListener(this);
        View button = findViewById(R.id.button_cancel);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TableChooseDialog.this.dismiss();
            }
        });
        this.mRadioGroup = (RadioGroup) findViewById(R.id.radioGroup1);
        Button radio0 = (Button) findViewById(R.id.radio0);
        radio0.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new GetTask().execute();
            }
        });
        Button radio1 = (Button) findViewById(R.id.radio1);
        radio1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new GetTask().execute();
            }
        });
    }

    /**
     * The id is a radio button id. For radio0, tables whose status is above STATUS_EMPTY are kept,
     * so STATUS_OPEN (2) is listed but STATUS_EMPTY (1) is not. Any other id, including -1 when
     * nothing is checked, lists the tables at or below STATUS_EMPTY.
     */
    public void updateList(int id) {
        this.mCurrentList.clear();
        if (id == R.id.radio0) {
            for (TableItem item : TablesActivity.mList) {
                if (!this.mFilterSharetable || !item.share) {
                    if (item.table_status > TableItem.STATUS_EMPTY) {
                        this.mCurrentList.add(item);
                    }
                }
            }
        } else {
            for (TableItem item : TablesActivity.mList) {
                if (item.table_status <= TableItem.STATUS_EMPTY) {
                    this.mCurrentList.add(item);
                }
            }
        }
        this.adapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // Set before dismiss so that code run on dismissal can already read the choice.
        this.sel_tbl = this.mCurrentList.get(position);
        dismiss();
    }

    @Override
    public void onShow(DialogInterface dialog) {
        new GetTask().execute();
    }

    private class GetTask extends AsyncTask<Void, Integer, Integer> {

        @Override
        protected Integer doInBackground(Void... params) {
            Integer result = null;
            try {
                String url = PreferenceManager.getDefaultSharedPreferences(TableChooseDialog.this.mContext).getString("URL", "");
                ClientSocket client = new ClientSocket(url);
                // Writes into the static list shared with TablesActivity, not into mCurrentList.
                client.getTables(TablesActivity.mList);
                result = 0;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }

        @Override
        protected void onPostExecute(Integer result) {
            // The result is not checked, so after a failed fetch the list is rebuilt from whatever
            // TablesActivity.mList already holds.
            int id = TableChooseDialog.this.mRadioGroup.getCheckedRadioButtonId();
            TableChooseDialog.this.updateList(id);
            TableChooseDialog.this.adapter.notifyDataSetChanged();
        }
    }
}
