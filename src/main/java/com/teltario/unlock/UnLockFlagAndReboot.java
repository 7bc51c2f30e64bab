/*
 * Writes an unlock request to two raw block devices and can then reboot the device.
 * writeUnlockFlag decodes the hex string to bytes and fills a 1088-byte command block. It writes
 * that block to the MISC_PATH device, then writes the decoded bytes to the USB_PATH device. reboot
 * is a separate call, so a caller decides from writeUnlockFlag's result whether to restart. Both
 * paths are static and mutable, so a subclass constructor that reassigns them changes them for
 * every instance.
 */
package com.teltario.unlock;

import android.content.Context;
import android.os.Build;
import android.os.PowerManager;
import android.util.Log;

import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigInteger;

public class UnLockFlagAndReboot {

	/**
	 * Not final, so a subclass constructor can reassign it, and the new value then holds for every
	 * instance in the process.
	 */
	protected static String MISC_PATH = "/dev/block/mmcblk0p3";
	protected static String USB_PATH = "/dev/block/mmcblk0p4";
	private int mBufferReaderSize = 500;
	private String mContentStr = "";
	private Context mContext;
	
	public UnLockFlagAndReboot(Context context){
		mContext = context;
	}
	
	/**
	 * Any IOException is printed, and the result tells the caller whether the flag was written.
	 */
	public boolean writeUnlockFlag(String encodeCpuID) {
		try {
			writeRecoveryCmd(encodeCpuID);
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}
	
	public void reboot(){
		PowerManager pMgr = (PowerManager) mContext.getSystemService(Context.POWER_SERVICE);
		// A null reason asks for a normal restart rather than a special boot mode.
		pMgr.reboot(null);
	}
	
	private void writeRecoveryCmd(String encodeCpuID) throws IOException {
		// Sized 1024 + 64 so the command text fits at offset 0 and the second line at offset 64;
		// Java zero-fills new arrays, so every other byte stays zero.
		byte buffer[] = new byte[1024 + 64];
		// Decoding runs before any file is opened; a runtime exception from it escapes
		// writeUnlockFlag, which only catches IOException.
		byte[] CpuID = fromHexString(encodeCpuID);

		byte[] mycmd = { 'b', 'o', 'o', 't', '-', 'u', 'n', 'l', 'o', 'c', 'k' };
		byte[] myCmd2 = { 'r', 'e', 'c', 'o', 'v', 'e', 'r', 'y', '\n' };

		// Build the recovery command block: command at offset 0, recovery line at offset 64
		for (int i = 0; i < mycmd.length; i++) {
			buffer[i] = 0;
		}
		
		for (int i = 0; i < mycmd.length; i++) {
			buffer[i + 0] = mycmd[i];
		}
		
		for (int i = 0; i < myCmd2.length; i++) {
			buffer[i + 64] = myCmd2[i];
		}

		// Write the data to partition
		FileOutputStream fileOutputMisc = null;
		FileOutputStream fileOutputUsp = null;
		try {
			// MISC is written first, so if opening or writing the second device fails the first
			// write has already happened, and writeUnlockFlag still reports false.
			fileOutputMisc = new FileOutputStream(MISC_PATH);
			fileOutputMisc.write(buffer);
			fileOutputUsp = new FileOutputStream(USB_PATH);
			fileOutputUsp.write(CpuID);
			Log.d("UnLockFlagAndReboot", "============= writeRecoveryCmd  success =======================");
		} finally {
			if (fileOutputMisc != null)
				fileOutputMisc.close();
			if (fileOutputUsp != null)
				fileOutputUsp.close();
		}
	}
	
	/**
	 * On the two device codes selectHexStringMethod names, it decodes character pairs, so "0001"
	 * gives {0x00, 0x01}; elsewhere it goes through BigInteger, which drops leading zero bytes and
	 * may prepend a sign byte, so "0001" gives {0x01} and "ff" gives {0x00, (byte) 0xff}.
	 */
	public static byte[] fromHexString(final String in) {

		byte retval[] = null;

		if (selectHexStringMethod()) {
			int len = in.length();
			byte[] data = new byte[len / 2];
			// An odd-length string throws StringIndexOutOfBoundsException at charAt(i + 1), and a
			// non-hex character gives digit -1 and a wrong byte rather than an error.
			for (int i = 0; i < len; i += 2) {
				data[i / 2] = (byte) ((Character.digit(in.charAt(i), 16) << 4) + Character
						.digit(in.charAt(i + 1), 16));
			}
			retval = data;
		} else {
			BigInteger temp = new BigInteger(in, 16);
			retval = temp.toByteArray();
		}
		return retval;
	}

	private static boolean selectHexStringMethod() {
		String modelNumber = Build.DEVICE;

		if (modelNumber.equals("ASUS_T00I") || modelNumber.equals("ASUS_T00Q")) {
			return true;
		}
		return false;
	}
}
