package com.ixvotro.pda.net;

import java.text.DecimalFormat;

/**
 * One line of the current order. order_id is 0 until the server has the line.
 */
public class OrderInfo {
	public int order_id;
	public int item_id;
	public String name;
	public String unit;
	public double product_price;
	public double actual_price;
	public double quantity;
	public int condiment_belong;
	public int item_state;
	public int discount;
	public int pu;
	public int page;
	public int item_type;
	public int type;
	public String comment;
	public boolean isfree;

	public String toString() {
		return name + "  x" + new DecimalFormat("0.##").format(quantity);
	}
}
