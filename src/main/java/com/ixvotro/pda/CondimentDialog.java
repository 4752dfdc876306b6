/*
 * Shows a multiple-choice list of menu items in a dialog. When its button is pressed, each checked
 * item is passed to TouchPosApp.addCondiment along with condiment_belong, and then the dialog is
 * dismissed.
 */
package com.ixvotro.pda;

import android.app.Dialog;
import android.content.Context;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;

public class CondimentDialog extends Dialog implements AdapterView.OnItemClickListener {
	
	ArrayAdapter<MenuItem> adapter;
	public ArrayList<MenuItem> mList;
	ListView mListView;
	/**
	 * Sent unchanged with every added condiment; it stays 0 unless it is set after construction.
	 */
	public int condiment_belong;
	
	public CondimentDialog(Context context, ArrayList<MenuItem> list) {
		
		super(context, R.style.MyTheme);
		mList = list;
		setTitle(context.getString(R.string.select));
		setContentView(R.layout.condiment);
		mListView = (ListView)findViewById(R.id.listView1);
		adapter = new ArrayAdapter<MenuItem>(context, R.layout.list_item1, mList);
		mListView.setAdapter(adapter);
		mListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		mListView.setOnItemClickListener(this);
		
		View button = (View)findViewById(R.id.button_cancel);
		
		// Adds every checked condiment, then closes the dialog
		button.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v)
			{
				// Unchecked rows can still appear here mapped to false, so valueAt filters them,
				// and keyAt gives the adapter position.
				SparseBooleanArray targetList = mListView.getCheckedItemPositions();
				for (int i = 0; i < targetList.size(); ++i)
				{
					if (targetList.valueAt(i))
					{
						MenuItem item = adapter.getItem(targetList.keyAt(i));
						// Only the first price entry is used.
						TouchPosApp.addCondiment(item.item_id, item.name, item.price[0], condiment_belong);
					}
				}
				dismiss();
			}
		});
	}

	/**
	 * Left empty because CHOICE_MODE_MULTIPLE already toggles each row's checked state.
	 */
	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position,
			long id) {
	}
}
