package com.teltario.unlock.device;

import android.content.Context;

/**
 * Device layer for the A500KL; its natives come from the "unlock" library that DeviceFactory loads for it.
 */
public class A500KL extends Device {

    public A500KL(Context context) {
        super(context);
    }
}
