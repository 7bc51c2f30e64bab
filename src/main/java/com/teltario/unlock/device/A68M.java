package com.teltario.unlock.device;

import android.content.Context;

/**
 * Device layer for the A68M; its natives come from the "unlock" library that DeviceFactory loads for it.
 */
public class A68M extends Device {

    public A68M(Context context) {
        super(context);
    }
}
