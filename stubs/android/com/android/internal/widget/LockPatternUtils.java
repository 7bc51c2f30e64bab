/*
 * Compile-time stand-in for the phone framework's LockPatternUtils, with the members the app calls.
 * Android 15 lacks passwordToHash(String, int); on a phone the framework's own class is used, and
 * under Robolectric the host in stubs/host (PhoneRunner) supplies that call.
 */
package com.android.internal.widget;

import android.content.Context;

public class LockPatternUtils {

    public LockPatternUtils(Context context) {
        throw new RuntimeException("Stub!");
    }

    public boolean isLockPasswordEnabled(int userId) {
        throw new RuntimeException("Stub!");
    }

    public byte[] passwordToHash(String password, int userId) {
        throw new RuntimeException("Stub!");
    }
}
