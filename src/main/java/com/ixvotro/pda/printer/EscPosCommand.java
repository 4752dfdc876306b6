/*
 * Builds ESC/POS command byte sequences and passes each to writeBytes, which a subclass implements
 * to reach the device; each method returns that write's count.
 */
package com.ixvotro.pda.printer;

public abstract class EscPosCommand {
	
	public int setUnderline(byte underline) {
		byte[] command = {0x1B, 0x2D, underline};
		return writeBytes(command);
	}

	public int setEmphasis(byte enable) {
		byte[] command = {0x1B, 0x45, enable};
		return writeBytes(command);
	}

	public int setAlign(byte align) {
		byte[] command = {0x1B, 0x61, align};
		return writeBytes(command);
	}
	
	public int setLineSpacing(byte n){
		byte[] command = {0x1B, 0x33, n};
		return writeBytes(command);
	}
	
	/**
	 * Width sets 0x20 in the ESC ! byte and 0x04 in the FS ! byte, height 0x10 and 0x08; (1, 1)
	 * sends 0x30 then 0x0C, returning only the second count.
	 */
	public int setCharacterSize(int horizontal, int vertical){
		byte bLength = 0;
		byte hLength = 0;
		if (horizontal >= 1) {	
			bLength = 0x20;
			hLength = 0x04;
		}		
		if (vertical >= 1) {	
			bLength |= 0x10;
			hLength |= 0x08;
		}
				
		byte[] command = {0x1B, 0x21, bLength};
		writeBytes(command);
			
		byte[] command2 = {0x1C, 0x21, hLength};
		return writeBytes(command2);
	}
	
	public int setAbsoluteLeft(int nOrgx){
        // Low byte first: 300 gives nL 44, nH 1.
        byte nL = (byte)(nOrgx % 256);   
        byte nH = (byte)(nOrgx / 256);
        byte[] command = {0x1B, 0x24, nL, nH};		//ESC $
        return writeBytes(command);
	}
	
	public int initialize() {
		byte[] command = {0x1B, 0x40};
		return writeBytes(command);
	}
	
	abstract int writeBytes(byte[] bytes);
}
