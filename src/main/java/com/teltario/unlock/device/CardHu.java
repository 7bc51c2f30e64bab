/*
 * Device adapter that answers DeviceLayer queries from WVDrmUtils, GetCPUInfo and Build. It
 * delegates writing the signature and rebooting to an UnLockFlagAndReboot. Its constructor sets
 * the static NotifyDMServer.expectedUnlockLength to 292, which a subclass constructor may
 * overwrite after super() returns.
 */
package com.teltario.unlock.device;

import android.content.Context;
import android.os.Build;

import com.teltario.unlock.DeviceLayer;
import com.teltario.unlock.GetCPUInfo;
import com.teltario.unlock.NotifyDMServer;
import com.teltario.unlock.UnLockFlagAndReboot;
import com.teltario.wvdrm.util.WVDrmUtils;

public class CardHu implements DeviceLayer {
	protected UnLockFlagAndReboot mUnLockFlagAndReboot;
	
	public CardHu(Context context){
		mUnLockFlagAndReboot = new UnLockFlagAndReboot(context);
		NotifyDMServer.expectedUnlockLength = 292;
	}
	
	@Override
	public String getKey() {
		return WVDrmUtils.getKeyBoxSha1(0);
	}

	@Override
	public String getID() {
		return GetCPUInfo.getCpuID();
	}

	@Override
	public boolean writeSign(String sign){
		return mUnLockFlagAndReboot.writeUnlockFlag(sign);
	}
	
	@Override
	public void reboot(){
		mUnLockFlagAndReboot.reboot();
	}
	
	@Override
	public int getOrientation() {
		// Fixed at 0 for this class and for Macallan, which inherits it.
		return 0;
	}

	@Override
	public String getSN() {
		return android.os.Build.SERIAL;
	}
}
