/*
 * Implements the device-side unlock operations through native methods: reading the unlock key,
 * unlock ID and reboot reason, writing a signed key, and checking pad mode for orientation.
 * writeSignedKey decodes the Base64 signed key and, under debug properties, also dumps it to
 * /cache/dump. It then passes the key to native code and runs sync. getSN, getID, writeSign and
 * reboot each delegate to a counterpart method.
 */
package com.teltario.unlock.device;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.PowerManager;
import android.os.SystemProperties;
import android.util.Log;

import com.teltario.unlock.DeviceLayer;
import com.teltario.unlock.NotifyDMServer;
import com.teltario.unlock.UnlockConfig;
import com.teltario.unlock.crypto.Base64Util;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class Device implements UnlockConfig, DeviceLayer {

    private static final String TAG = "UNL->Device";

    protected Context context;

    public Device(Context _context) {
        context = _context;
        // Overwrites a static field on NotifyDMServer, so the 256 applies process-wide once any
        // Device is built.
        NotifyDMServer.expectedUnlockLength = 256;
    }

    /**
     * Writes the raw bytes to /cache/dump. Open and write errors are swallowed, and the stream is
     * closed in finally.
     */
    private void dumpToCache(byte[] signedKey) {
        if (signedKey == null) return;
        String path = "/cache/dump";
        FileOutputStream output = null;
        try {
            output = new FileOutputStream(path);
            output.write(signedKey);
        } catch (FileNotFoundException e) {
        } catch (IOException e) {
        } finally {
            try {
                if (output != null) {
                    output.close();
                }
            } catch (IOException e) {
            }
        }
    }

    @Override
    public void writeSignedKey(String base64Key) {
        byte[] signedKey = Base64Util.decode(base64Key);

        if (SystemProperties.getBoolean("unlock.debug.dumpall", false)
                || SystemProperties.getBoolean("unlock.debug.all", false)) {
            dumpToCache(signedKey);
        }
        // The whole decoded array length is passed as the native length argument.
        writeNativeSign(signedKey, signedKey.length);

        // Runs /system/bin/sync three times, waiting for each run, to flush buffered writes; IO
        // and interrupt errors are ignored.
        for (int i = 0; i < 3; ++i) {
            try {
                Runtime.getRuntime().exec("/system/bin/sync").waitFor();
            } catch (IOException | InterruptedException ignore) {
            }
        }
    }

    @Override
    public String getModel() {
        return SystemProperties.get("ro.product.model", "").toUpperCase();
    }

    @Override
    public String getUnlockId() {
        return getNativeID();
    }

    @Override
    public String getSerialNumber() {
        String sn = SystemProperties.get("ro.isn", "").toUpperCase();
        if (sn == "")
            sn = SystemProperties.get("ro.vendor.isn", "").toUpperCase();
        Log.d(TAG, "getSN: " + sn);
        return sn;
    }

    @Override
    public void rebootWithReason() {
        String reason = getNativeReason();
        PowerManager powerManager;
        boolean noReboot = SystemProperties.getBoolean("unlock.debug.noreboot", false);
        boolean debugAll = SystemProperties.getBoolean("unlock.debug.all", false);

        // With unlock.debug.noreboot or unlock.debug.all set, the reason is only logged and no
        // reboot happens.
        if (noReboot || debugAll) {
            Log.d(TAG, "no reboot: using '" + reason + "' as reboot reason");
            return;
        }
        powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // Rebooting needs the REBOOT permission; the native reason string becomes the reboot
        // reason.
        powerManager.reboot(reason);
    }

    @Override
    public String getKey() {
        return getNativeKey();
    }

    // get the orientation of the system.
    @Override
    public int getOrientation() {
        boolean isPadMode = isNativePadMode();
        Log.d(TAG, "isPadMode: " + isPadMode);
        // Pad mode maps to landscape, otherwise portrait.
        if(isPadMode) {
            return ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
        } else {
            return ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        }
    }

    @Override
    public String getSN() {
        return getSerialNumber();
    }

    @Override
    public String getID() {
        return getUnlockId();
    }

    @Override
    public boolean writeSign(String sign) {
        writeSignedKey(sign);
        // Always returns true, since writeSignedKey reports no failure.
        return true;
    }

    @Override
    public void reboot() {
        rebootWithReason();
    }

    private static native boolean isNativePadMode();

    private static native void writeNativeSign(byte[] signedKey, int signedKeyLen);

    private static native String getNativeKey();

    private static native String getNativeID();

    private static native String getNativeReason();

}
