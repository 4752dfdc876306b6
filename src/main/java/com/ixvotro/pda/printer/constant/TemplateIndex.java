/*
 * Names three template kinds; ordinal() gives 0, 1 and 2.
 */
package com.ixvotro.pda.printer.constant;

public enum TemplateIndex{
	MAKE, PREPAY, PAY;
}
