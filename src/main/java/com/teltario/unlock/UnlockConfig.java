package com.teltario.unlock;

/**
 * Per-device values used to build unlock requests.
 */
public interface UnlockConfig {
	public String getSerialNumber();

	public String getKey();

	public String getUnlockId();

	public void setModel(String model);

	public String getModel();

	public int getOrientation();

	public void refresh();
}
