package com.teltario.unlock.device;

import android.content.Context;

/**
 * Device layer for the A68; its natives come from the "A68" library that DeviceFactory loads for it.
 */
public class A68 extends Device {

    public A68(Context context) {
        super(context);
    }
}
