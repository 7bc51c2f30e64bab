package com.teltario.unlock.device;

import android.content.Context;

/**
 * Device layer for the A86; its natives come from the "unlock" library that DeviceFactory loads for it.
 */
public class A86 extends Device {

    public A86(Context context) {
        super(context);
    }
}
