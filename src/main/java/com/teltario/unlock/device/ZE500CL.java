package com.teltario.unlock.device;

import android.content.Context;

/**
 * Device layer for the ZE500CL; its natives come from the "ZE500CL" library that DeviceFactory loads for it.
 */
public class ZE500CL extends Device {

    public ZE500CL(Context context) {
        super(context);
    }
}
