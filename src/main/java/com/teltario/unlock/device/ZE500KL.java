package com.teltario.unlock.device;

import android.content.Context;

/**
 * Device layer for the ZE500KL; its natives come from the "unlock" library that DeviceFactory loads for it.
 */
public class ZE500KL extends Device {

    public ZE500KL(Context context) {
        super(context);
    }
}
