/*
 * Print settings for one template item, filled by printItem.
 */
package com.ixvotro.pda.printer;

public class PrintItemCfg {
	public int left;
	public int size;
	public byte style;
	public byte align;
	public int width;
	public int textAlign;
	public String font;
}
