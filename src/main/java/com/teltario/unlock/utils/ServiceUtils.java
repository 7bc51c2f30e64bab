/*
 * Wraps each call to the remote unlock service so that a RemoteException is logged and a default
 * is returned: null for strings, false for booleans. The BindService singleton is captured once at
 * construction through the no-argument getInstance. Because of that, the first
 * ServiceUtils.getInstance must follow BindService.getInstance(Context), and calls only succeed
 * once the connection exists. writeUnlockFlag turns a hex credential into bytes before passing it
 * to writeSignKey.
 */
package com.teltario.unlock.utils;

import android.os.Build;
import android.os.RemoteException;
import android.util.Log;

import com.teltario.unlock.UnLockFlagAndReboot;

public class ServiceUtils {

    private static final String TAG = "UNL->ServiceUtils";

    private static ServiceUtils mInstance;
    /**
     * Captured once; if BindService had no instance at construction, this stays null for the life
     * of the singleton.
     */
    private BindService mService;

    private static final String REASON = "official-unlock";

    private ServiceUtils() {
        mService = BindService.getInstance();
    }

    public static ServiceUtils getInstance() {
        if (mInstance == null) {
            mInstance = new ServiceUtils();
        }
        return mInstance;
    }

    /**
     * Read locally from Build, with no remote call.
     */
    public String getModel() {
        return Build.MODEL;
    }

    public String getIMEI() {
        String imei = null;
        try {
            imei = mService.getUnlockService().getIMEI();
        } catch (RemoteException e) {
            Log.e(TAG, e.toString());
        }
        return imei;
    }

    public String getISN() {
        String isn = null;
        try {
            isn = mService.getUnlockService().getISN();
        } catch (RemoteException e) {
            Log.e(TAG, e.toString());
        }
        return isn;
    }

    public String getSSN() {
        String ssn = null;
        try {
            ssn = mService.getUnlockService().getSSN();
        } catch (RemoteException e) {
            Log.e(TAG, e.toString());
        }
        return ssn;
    }

    public String getCarrier() {
        String carrier = null;
        try {
            carrier = mService.getUnlockService().getCarrier();
        } catch (RemoteException e) {
            Log.e(TAG, e.toString());
        }
        return carrier;
    }

    /**
     * A failed remote call also yields false, so callers cannot tell it apart from a non-CN
     * answer.
     */
    public boolean isCNSku() {
        boolean isCN = false;
        try {
            isCN =  mService.getUnlockService().isCNSKU();
        } catch (RemoteException e) {
            Log.e(TAG, e.toString());
        }
        return isCN;
    }

    public void reboot() {
        try {
            // The reason sent is always the fixed REASON constant.
            mService.getUnlockService().reboot(REASON);
        } catch (RemoteException e) {
            Log.e(TAG, e.toString());
        }
    }

    public boolean writeUnlockFlag(String credential) {
        boolean result = false;
        // The hex conversion runs outside the try, so anything it throws is not caught here.
        byte[] credentialByte = UnLockFlagAndReboot.fromHexString(credential);
        try {
            // Returns false both when the service reports failure and when the call throws
            // RemoteException.
            result = mService.getUnlockService().writeSignKey(credentialByte);
        } catch (RemoteException e) {
            Log.e(TAG, e.toString());
        }
        return result;
    }

}
