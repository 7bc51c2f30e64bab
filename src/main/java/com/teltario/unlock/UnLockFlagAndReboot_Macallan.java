/*
 * Reuses the parent's write and reboot logic but points both static block-device paths at named
 * partitions; because the paths are static, constructing one also changes them for base-class
 * instances.
 */
package com.teltario.unlock;

import android.content.Context;

public class UnLockFlagAndReboot_Macallan extends UnLockFlagAndReboot {
	
	public UnLockFlagAndReboot_Macallan(Context context) {
		super(context);
		MISC_PATH = "/dev/block/platform/sdhci-tegra.3/by-name/MSC";
		USB_PATH = "/dev/block/platform/sdhci-tegra.3/by-name/USP";
	}
}
