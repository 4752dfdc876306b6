/*
 * Pairs each alignment with a byte code from 0 to 2, read through getValue.
 */
package com.ixvotro.pda.printer.constant;

public enum TextAlignment
{
	ALIGN_LEFT((byte) 0), ALIGN_CENTER((byte) 1), ALIGN_RIGHT((byte) 2);

	private byte value;

	TextAlignment(byte value)
	{
		this.value = value;
	}

	public byte getValue() {
		return this.value;
	}
}
