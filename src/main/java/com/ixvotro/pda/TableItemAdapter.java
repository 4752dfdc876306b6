/*
 * Renders each TableItem as a grid cell showing its name and a status label, and for the
 * R.layout.table_item layout also colours the cell background by status. getView reads items by
 * position from the same list the base ArrayAdapter was given, so its counts and positions agree.
 */
package com.ixvotro.pda;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public class TableItemAdapter extends ArrayAdapter<TableItem> {
	private LayoutInflater mInflater;
	private ArrayList<TableItem> mList;
	private int mResourceId;

	public TableItemAdapter(Context context, int textViewResourceId,
			ArrayList<TableItem> objects) {
		super(context, textViewResourceId, objects);
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mList = objects;
		mResourceId = textViewResourceId;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		// A recycled view is reused as is. Every branch below resets the status text, but the
		// background is reset only when the layout is table_item, so other layouts keep the
		// background they were inflated with.
		if (v == null)
			v = mInflater.inflate(mResourceId, null);
		TableItem item = mList.get(position);
		TextView txt = (TextView) v.findViewById(R.id.textViewName);
		txt.setText(item.name);
		txt = (TextView) v.findViewById(R.id.textViewStatus);
		// Any value that matches none of the three named constants falls to the default label and
		// background.
		switch (item.table_status) {
		case TableItem.STATUS_OPEN:
			txt.setText(R.string.tablestate1);
			if (mResourceId == R.layout.table_item)
				v.setBackgroundResource(R.drawable.text_bg5);
			break;
		case TableItem.STATUS_SEND:
			txt.setText(R.string.tablestate2);
			if (mResourceId == R.layout.table_item)
				v.setBackgroundResource(R.drawable.text_bg1);
			break;
		case TableItem.STATUS_PRINT:
			txt.setText(R.string.tablestate3);
			if (mResourceId == R.layout.table_item)
				v.setBackgroundResource(R.drawable.text_bg2);
			break;
		default:
			txt.setText(R.string.tablestate4);
			if (mResourceId == R.layout.table_item)
				v.setBackgroundResource(R.drawable.text_bg6);
			break;
		}
		return v;
	}
}
