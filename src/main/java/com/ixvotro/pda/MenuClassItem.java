/*
 * One menu class: its id, colour group and display name.
 */
package com.ixvotro.pda;

public class MenuClassItem {
	public int slu_id;
	public int major_group;
	public String slu_name;
}
