/*
 * Shows menu classes as list_item4 cells, each labelled with slu_name and coloured by cycling
 * major_group through five backgrounds.
 */
package com.ixvotro.pda;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Class cells of the order screen. The cell colour follows major_group, which OrderActivity keeps
 * at 0 or above.
 */
public class MenuClassAdapter extends ArrayAdapter<MenuClassItem> {
	private static final int[] BACKGROUNDS = { R.drawable.bg_dib_blue, R.drawable.bg_dib_green,
			R.drawable.bg_dib_purple, R.drawable.bg_dib_red, R.drawable.bg_dib_yellow };

	public MenuClassAdapter(Context context, ArrayList<MenuClassItem> list) {
		super(context, R.layout.list_item4, list);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// super.getView inflates list_item4, and the cast relies on that layout's root being a
		// TextView.
		TextView v = (TextView) super.getView(position, convertView, parent);
		MenuClassItem item = getItem(position);
		v.setText(item.slu_name);
		// The modulo cycles the five colours, so major_group 7 gives 7 % 5 = 2, purple; the index
		// is valid only for a group of 0 or above.
		v.setBackgroundResource(BACKGROUNDS[item.major_group % BACKGROUNDS.length]);
		return v;
	}
}
