package com.teltario.unlock.device;

import android.content.Context;

/**
 * Device layer for the byt models that DeviceFactory matches on Build.MODEL; its natives come from
 * the "byt" library, and it keeps the model it was made for.
 */
public class byt extends Device {

    private final String mModel;

    public byt(Context context, String model) {
        super(context);
        mModel = model;
    }

    @Override
    public String getModel() {
        return mModel;
    }
}
