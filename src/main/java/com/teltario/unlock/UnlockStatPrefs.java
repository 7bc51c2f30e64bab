/*
 * Stores and reads one long value in the private "unlock_stat" preferences file.
 */
package com.teltario.unlock;

import android.content.Context;
import android.content.SharedPreferences;

public class UnlockStatPrefs {
    private SharedPreferences prefs;

    public UnlockStatPrefs(Context context) {
        prefs = context.getSharedPreferences("unlock_stat", Context.MODE_PRIVATE);
    }

    public long getDoUnlockTime() {
        // Returns -1 until a value has been stored.
        return prefs.getLong("pref_do_unlock_time", -1L);
    }

    public void setDoUnlockTime(long v) {
        // commit writes synchronously before returning.
        prefs.edit().putLong("pref_do_unlock_time", v).commit();
    }

}
