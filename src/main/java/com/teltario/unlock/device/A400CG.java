package com.teltario.unlock.device;

import android.content.Context;

/**
 * Device layer for the A400CG; its natives come from the "bsp8f" library that DeviceFactory loads for it.
 */
public class A400CG extends Device {

    public A400CG(Context context) {
        super(context);
    }
}
