package com.ixvotro.pda;

/**
 * One menu entry as loaded from menu_item. price and unit hold up to 5 price levels; default_num
 * is the quantity one tap orders.
 */
public class MenuItem {
	public int item_id;
	public String name;
	public String name2;
	public String pinyin;
	public int condiment;
	public int disable;
	public int item_type;
	public int is_weight;
	public int page;
	public double[] price = new double[5];
	public String[] unit = new String[5];
	public double default_num = 1;
	public double sold_out_nums;

	public String toString() {
		return name;
	}
}
