/*
 * Stand-in for the vendor native library behind com.teltario.unlock.device.Device: its natives
 * answer from the phone's settings (see Phone).
 */
package com.teltario.stub;

import com.teltario.unlock.device.Device;

import java.io.FileOutputStream;
import java.io.IOException;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(Device.class)
public class ShadowDevice {

    @Implementation
    protected static boolean isNativePadMode() {
        return Boolean.parseBoolean(Phone.get("pad", "false"));
    }

    @Implementation
    protected static void writeNativeSign(byte[] signedKey, int signedKeyLen) {
        try (FileOutputStream out = new FileOutputStream(Phone.get("sign", "unlock.sign"))) {
            out.write(signedKey, 0, signedKeyLen);
        } catch (IOException e) {
            throw new IllegalStateException("the phone could not write the unlock flag", e);
        }
    }

    @Implementation
    protected static String getNativeKey() {
        return Phone.get("key", "");
    }

    @Implementation
    protected static String getNativeID() {
        return Phone.get("cpuid", "");
    }

    @Implementation
    protected static String getNativeReason() {
        return Phone.get("reason", "unlock");
    }
}
