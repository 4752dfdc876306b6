/*
 * Device operations PrintTemplate relies on: open, close, styled print, unit conversion.
 */
package com.ixvotro.pda.printer;

public interface Printer {
	public int openDevice();
	public int closeDevice();
	public boolean print(String text, PrintItemCfg cfg);
	public int Physical2LogicalPixel(int physicalPixel);
}
