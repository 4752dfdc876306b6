/*
 * Builds each menu item cell from the layout the caller chooses, filling in the name, the first
 * price level with its unit, a stock line and the quantity already ordered. The ordered quantity
 * is summed again from TouchPosApp.order_list on every getView, so a cell shows changes to the
 * order only when the list is redrawn.
 */
package com.ixvotro.pda;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.ixvotro.pda.net.OrderInfo;

import java.text.DecimalFormat;
import java.util.ArrayList;

/**
 * Item cells of the order screen: name, price and unit, stock state, and how many of the item the
 * current order already holds.
 */
public class MenuItemAdapter extends ArrayAdapter<MenuItem> {
	private LayoutInflater mInflater;
	private int mResourceId;
	/**
	 * Drops trailing zeros: 2.0 shows as 2, 1.5 as 1.5, and 0.333 as 0.33.
	 */
	private DecimalFormat df = new DecimalFormat("0.##");

	public MenuItemAdapter(Context context, int textViewResourceId, ArrayList<MenuItem> objects) {
		super(context, textViewResourceId, objects);
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mResourceId = textViewResourceId;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		if (v == null)
			v = mInflater.inflate(mResourceId, null);
		MenuItem item = getItem(position);
		TextView text = (TextView) v.findViewById(R.id.textViewName);
		if (TouchPosApp.SHOW_ITEMID)
			text.setText(item.item_id + " " + item.name);
		else
			text.setText(item.name);

		text = (TextView) v.findViewById(R.id.textViewPrice);
		// Only price level 0 is shown, with two decimals after the currency, so 12.5 becomes
		// 12.50; the unit is added only when it is non-empty.
		String price = TouchPosApp.CURRENCY + String.format("%.2f", item.price[0]);
		if (item.unit[0] != null && item.unit[0].length() != 0)
			price += "/" + item.unit[0];
		text.setText(price);

		// 9999 stands for "no stock limit", as in OrderSuggestionProvider.
		text = (TextView) v.findViewById(R.id.textViewSoldOut);
		// A disabled item shows sold out whatever its count; otherwise a limited stock shows what
		// remains to one decimal, and an unlimited one shows nothing.
		if (item.disable == 1)
			text.setText(R.string.soldout);
		else if (item.sold_out_nums < 9999)
			text.setText(String.format("%s:%.1f", getContext().getString(R.string.onlylast), item.sold_out_nums));
		else
			text.setText("");

		// Every order line of the same item counts, so lines of 1 and 0.5 show 1.5, and a total of
		// zero leaves the field blank.
		double num = 0;
		for (OrderInfo info : TouchPosApp.order_list) {
			if (info.item_id == item.item_id)
				num += info.quantity;
		}
		text = (TextView) v.findViewById(R.id.textViewNum);
		text.setText(num > 0 ? df.format(num) : "");
		return v;
	}
}
