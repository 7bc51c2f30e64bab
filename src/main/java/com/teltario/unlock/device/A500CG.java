package com.teltario.unlock.device;

import android.content.Context;

/**
 * Device layer for the A500CG; its natives come from the "A500CG" library that DeviceFactory loads for it.
 */
public class A500CG extends Device {

    public A500CG(Context context) {
        super(context);
    }
}
