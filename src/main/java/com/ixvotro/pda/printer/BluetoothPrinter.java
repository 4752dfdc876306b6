/*
 * Drives a Bluetooth printer over an RFCOMM socket, supplying the writeBytes sink that the
 * inherited ESC/POS command methods write through. openDevice must succeed before print, because
 * every command and text byte goes to the socket's output stream. print sends alignment, size and
 * style commands only when they differ from the last ones sent, then writes the text.
 */
package com.ixvotro.pda.printer;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.Set;
import java.util.UUID;

public class BluetoothPrinter extends EscPosCommand implements Printer {
	
	private int xdpi = 180;
	/**
	 * Last settings sent; -1 makes the first print with zero settings still send them.
	 */
	private int last_size = -1;
	private byte last_style = -1;
	private byte last_align = -1;
	private int paperWidth;
	
	private OutputStream outputStream;
	private BluetoothSocket bluetoothSocket;
	private static final String Innerprinter_Address = "00:11:22:33:44:55";
	private static final UUID PRINTER_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
	
	public BluetoothPrinter(int paperWidth){
		this.paperWidth = paperWidth;
	}
	
	/**
	 * Returns 0 once the printer is connected, and -1 when the device has no Bluetooth adapter,
	 * the printer is not paired or the connection fails.
	 */
	@Override
	public int openDevice() {
		BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		if(bluetoothAdapter == null){
			return -1;
		}
		
		BluetoothDevice bluetoothDevice = null;
		Set<BluetoothDevice> devices = bluetoothAdapter.getBondedDevices();
		// Takes the first paired device with the fixed address; nothing is discovered, so the
		// printer must already be paired.
		for(BluetoothDevice bt : devices){
			if(bt.getAddress().equals(Innerprinter_Address)){
				bluetoothDevice = bt;
				break;
			}
		}
		if (bluetoothDevice == null)
			return -1;
		
		try {  
			bluetoothSocket = bluetoothDevice.createRfcommSocketToServiceRecord(PRINTER_UUID);  
			bluetoothSocket.connect();  
			outputStream = bluetoothSocket.getOutputStream();
		} catch (IOException e) {  
			closeDevice();  
			return -1;
		}
		return 0;
	}

	@Override
	public int closeDevice() {
		if (bluetoothSocket != null) {  
			try {  
				bluetoothSocket.close();  
				if (outputStream != null) {
					outputStream.close();
				}
			} catch (IOException e1) {  
			}  
		}  
		return 0;
	}

	@Override
	public boolean print(String text, PrintItemCfg cfg) {
		if(cfg.align != last_align){
			last_align = cfg.align;
			setAlign(cfg.align);
		}
		
		/* 设置文字大小 */
		if(cfg.size != last_size){
			last_size = cfg.size;
			// Example: size 16 is above 5 and in 15 to 17, so it calls setCharacterSize(0, 1),
			// double height only; sizes 0, 1 and 5 print normal.
			if(cfg.size == 2){
				setCharacterSize(1, 1);
			}else if(cfg.size == 3){
				setCharacterSize(0, 1);
			}else if(cfg.size == 4){
				setCharacterSize(1, 0);
			}else if(cfg.size > 5){
				if(cfg.size <= 14){
					setCharacterSize(0, 0);
				}else if(cfg.size >= 18){
					setCharacterSize(1, 1);
				}else{
					setCharacterSize(0, 1);
				}
			}else{
				setCharacterSize(0, 0);
			}
		}
		
		/* 加粗，下划线 */
		if(last_style != cfg.style){
			last_style = cfg.style;
			// Each style clears the bit it lacks (bit 0 emphasis, bit 1 underline) and sets the
			// one it has.
			if((cfg.style & 0x01) == 0)
				setEmphasis((byte)0);
			if((cfg.style & 0x02) == 0)
				setUnderline((byte)0);
			if((cfg.style & 0x01) != 0)
				setEmphasis((byte)1);
			if((cfg.style & 0x02) != 0)
				setUnderline((byte)1);
		}
		
		// Only positive offsets are sent, so left 0 keeps the current position.
		if(cfg.left > 0){
			setAbsoluteLeft(cfg.left);
		}

		try{
			// Text is sent as GB18030 bytes; an unsupported charset prints nothing. A failed
			// write returns false.
			byte[] bytes = text.getBytes("GB18030");
			return writeBytes(bytes) == bytes.length;
		}catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return true;
	}

	@Override
	public int Physical2LogicalPixel(int physicalPixel) {
		// Treats input as millimetres at xdpi dots per inch, truncating: 10 gives 1800 / 25.4 =
		// 70.87, so 70 dots.
		return (int)(physicalPixel*xdpi/25.4);
	}

	@Override
	int writeBytes(byte[] buffer) {
		// Returns the full length on success and 0 when the write throws, which print compares
		// with the text length.
		try {
			outputStream.write(buffer);
			return buffer.length;
		} catch (IOException e) {
			e.printStackTrace();
		}
		return 0;
	}
}
