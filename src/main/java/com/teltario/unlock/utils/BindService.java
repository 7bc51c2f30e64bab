/*
 * Keeps one process-wide binding to a remote unlock service in another package and exposes its
 * interface. The first getInstance(Context) call builds the instance, which asks to bind at once.
 * The interface field stays null until onServiceConnected runs later, so getUnlockService returns
 * null before then. When the remote binder dies, the death recipient clears the field and binds
 * again with the stored context. ServiceUtils reads the singleton through the no-argument
 * getInstance, so that call only finds an instance after a Context has been supplied.
 */
package com.teltario.unlock.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.teltario.unlockservice.IAsusUnlockService;

public class BindService {
    private static final String TAG = "UNL->BindService";

    /**
     * Kept so binderDied can rebind after the first connection is lost.
     */
    private Context context;
    /**
     * Only the Context overload creates it; a Context passed to later calls is ignored.
     */
    private static BindService mInstance;
    /**
     * Null until onServiceConnected runs and again after binderDied; ServiceUtils calls methods on
     * it directly, so the connection must exist before those calls.
     */
    private IAsusUnlockService mUnlockService = null;

    private BindService(Context context) {
        this.context = context;
        unlockService(context);
    }

    public static BindService getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new BindService(context);
        }
        return mInstance;
    }

    /**
     * Returns null until getInstance(Context) has run; both branches just return the field.
     */
    public static BindService getInstance() {
        if (mInstance != null) {
            return mInstance;
        }
        return null;
    }

    public IAsusUnlockService getUnlockService() {
        return mUnlockService;
    }

    private void unlockService(Context context) {
        Log.d(TAG, "unlockService Bind");
        Log.d(TAG, "mUnlockService == null ? " + ((mUnlockService == null) ? "yes" : "no"));
        // Package and component are both named explicitly; bindService only reports whether the
        // request was accepted, and the connection itself arrives later through the callback.
        Intent intent = new Intent().setPackage("com.teltario.dm")
                .setComponent(new ComponentName("com.teltario.dm",
                        "com.teltario.dm.c2dm.UnlockService"));
        // BIND_AUTO_CREATE starts the remote service if it is not already running.
        boolean ret = context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
        Log.d(TAG,"Bind Service Success ? " + ret);
    }

    private final ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            Log.d(TAG, "unlockService connected");
            // asInterface returns the local Stub when the service runs in this process, otherwise
            // a Proxy that parcels each call over the binder.
            mUnlockService = IAsusUnlockService.Stub.asInterface(iBinder);
            try {
                // Registers the death recipient so a crash of the remote process triggers a
                // rebind; if linking throws, the error is only logged and no rebind is set up.
                iBinder.linkToDeath(mDeathRecipient, 0);
                Log.d(TAG, "link to DeathRecipient");
            } catch (RemoteException e) {
                Log.e(TAG, e.toString());
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            Log.d(TAG, "unlockService Disconnected");
        }

        @Override
        public void onNullBinding(ComponentName name) {
            Log.d(TAG, "unlockService NullBinding");
        }

        @Override
        public void onBindingDied(ComponentName name) {
            Log.d(TAG, "unlockService BindingDied");
        }
    };

    private final IBinder.DeathRecipient mDeathRecipient = new IBinder.DeathRecipient() {
        @Override
        public void binderDied() {
            Log.e(TAG, "binderDied");
            if (mUnlockService != null) {
                // Unlinks before clearing so the recipient is not left registered on the dead
                // binder, then binds again below using the Context saved at construction.
                mUnlockService.asBinder().unlinkToDeath(mDeathRecipient, 0);
                mUnlockService = null;
            }
            unlockService(context);
        }
    };

}
