package com.teltario.unlock.device;

import android.content.Context;

/**
 * Device layer for the A11; its natives come from the "unlock" library that DeviceFactory loads for it.
 */
public class A11 extends Device {

    public A11(Context context) {
        super(context);
    }
}
