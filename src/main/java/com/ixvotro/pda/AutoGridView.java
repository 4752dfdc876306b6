/*
 * A plain GridView; the (Context, AttributeSet) constructor lets layout XML inflate it.
 */
package com.ixvotro.pda;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * The item grid of orderview.
 */
public class AutoGridView extends GridView {
	public AutoGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
