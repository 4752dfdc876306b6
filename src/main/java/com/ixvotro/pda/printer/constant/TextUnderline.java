/*
 * Pairs each underline mode with byte code 0 (off), 1 (normal) or 2 (thick), read through
 * getValue.
 */
package com.ixvotro.pda.printer.constant;

public enum TextUnderline
{
	UNDERLINE_OFF((byte) 0), UNDERLINE_NORMAL((byte) 1), UNDERLINE_THICK((byte) 2);

	private byte value;

	TextUnderline(byte value)
	{
		this.value = value;
	}

	public byte getValue() {
		return this.value;
	}
}
