package com.teltario.unlock;

/**
 * Per-device values used to build unlock requests, and the device's own unlock flag write and
 * reboot.
 */
public interface UnlockConfig {
	public String getSerialNumber();

	public String getKey();

	public String getUnlockId();

	public void writeSignedKey(String base64Key);

	public String getModel();

	public int getOrientation();

	public void rebootWithReason();
}
