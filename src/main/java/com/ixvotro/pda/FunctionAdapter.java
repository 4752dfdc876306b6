/*
 * Fills a grid from a string array and a parallel icon array, pairing the label at position i with
 * icon i. The public constructor uses the function labels and the fifteen icons below, while
 * subclasses such as QuickActionAdapter pass their own labels and icons through the protected
 * constructor. getCount follows the labels, so the icon array must be at least as long as the
 * label array or getView runs out of range.
 */
package com.ixvotro.pda;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Icon and label cells (grid_item) of the function grid; the labels come from item_function, in
 * the order of FunctionActivity.onItemClick.
 */
public class FunctionAdapter extends BaseAdapter {
	/**
	 * Index-aligned with item_function; the final back icon goes with the last label.
	 */
	private static final int[] ICONS = { R.drawable.icon_1, R.drawable.icon_2, R.drawable.icon_3,
			R.drawable.icon_4, R.drawable.icon_5, R.drawable.icon_6, R.drawable.icon_7,
			R.drawable.icon_8, R.drawable.icon_9, R.drawable.icon_10, R.drawable.icon_11,
			R.drawable.icon_12, R.drawable.icon_13, R.drawable.icon_14, R.drawable.back };
	private LayoutInflater mInflater;
	private String[] mTexts;
	private int[] mIcons;

	public FunctionAdapter(Context context) {
		this(context, R.array.item_function, ICONS);
	}

	/**
	 * The texts are read once here, so later resource changes are not seen by this adapter.
	 */
	protected FunctionAdapter(Context context, int textsId, int[] icons) {
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mTexts = context.getResources().getStringArray(textsId);
		mIcons = icons;
	}

	@Override
	public int getCount() {
		return mTexts.length;
	}

	@Override
	public Object getItem(int position) {
		return mTexts[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		// A recycled cell is reused and grid_item is inflated only when none is offered; both
		// child views are set every time, so a reused cell never keeps an old icon or label.
		if (v == null)
			v = mInflater.inflate(R.layout.grid_item, null);
		((ImageView) v.findViewById(R.id.ItemImage)).setImageResource(mIcons[position]);
		((TextView) v.findViewById(R.id.ItemText)).setText(mTexts[position]);
		return v;
	}
}
