package com.teltario.unlock.device;

import android.content.Context;

/**
 * Device layer for the A66; its natives come from the "A66" library that DeviceFactory loads for it.
 */
public class A66 extends Device {

    public A66(Context context) {
        super(context);
    }
}
