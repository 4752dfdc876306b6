/*
 * Integer constants for item ids and item types. ITEM_ID_SERVICE and ITEM_SETITEM are both -1, so
 * the field being compared decides which meaning applies.
 */
package com.ixvotro.pda;

public class ITEM_TYPE {
	//item_id 
	public static final int ITEM_ID_SERVICE = -1;
	public static final int ITEM_ID_DISCOUNT = -2;
	public static final int ITEM_SETITEM = -1;
	
	//item_type
	public static final int ITEM_ITEM = 0;
	public static final int ITEM_CONDIMENT = 1;
	public static final int ITEM_PRICE = 2;
	public static final int ITEM_SET = 3;
	public static final int ITEM_OPEN = 4;	
}
