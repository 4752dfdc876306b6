package com.ixvotro.pda;

import android.content.Context;

/**
 * The six cells of the QuickActions popup, in the order of QuickActions.onItemClick.
 */
public class QuickActionAdapter extends FunctionAdapter {
	private static final int[] ICONS = { R.drawable.action_1, R.drawable.action_2,
			R.drawable.action_3, R.drawable.action_4, R.drawable.action_5, R.drawable.action_6 };

	public QuickActionAdapter(Context context) {
		super(context, R.array.item_more, ICONS);
	}
}
