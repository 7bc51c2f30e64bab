package com.teltario.unlock.device;

import android.content.Context;

/**
 * Device layer for the TF700K; its natives come from the "UnLockTF700K" library that DeviceFactory loads for it.
 */
public class TF700K extends Device {

    public TF700K(Context context) {
        super(context);
    }
}
