package com.teltario.unlock.device;

import android.content.Context;

import com.teltario.unlock.GetCPUInfoME302KL;

/**
 * Device layer for the ME302KL: CardHu's flag and reboot, with the CPU ID of GetCPUInfoME302KL.
 */
public class ME302KL extends CardHu {

	public ME302KL(Context context) {
		super(context);
	}

	@Override
	public String getID() {
		return GetCPUInfoME302KL.getCpuID();
	}
}
