/*
 * Stores and reads one long value in an app-private SharedPreferences file; getDoUnlockTime
 * returns -1 when nothing has been stored yet.
 */
package com.teltario.unlock.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class UnlockRegManager {
    private static final String TAG = "UNL->UnlockRegManager";
    private SharedPreferences mPref;

    private static final String PREFERENCES_NAME = "unlock_stat";
    private static final String DO_UNLOCK_TIME = "pref_do_unlock_time";

    public UnlockRegManager(Context context) {
        mPref = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    public long getDoUnlockTime() {
        return mPref.getLong(DO_UNLOCK_TIME, -1L);
    }

    public void setDoUnlockTime(long time) {
        // apply writes to disk in the background, but the new value is visible to getDoUnlockTime
        // right away.
        mPref.edit().putLong(DO_UNLOCK_TIME, time).apply();
    }
}
