package com.teltario.unlock.device;

import android.content.Context;

/**
 * Device layer for the ME175KG; its natives come from the "unlock" library that DeviceFactory loads for it.
 */
public class ME175KG extends Device {

    public ME175KG(Context context) {
        super(context);
    }
}
