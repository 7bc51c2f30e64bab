/*
 * Persists one timestamp in the private "unlock_stat" preferences; getDoUnlockTime returns -1
 * until setDoUnlockTime stores a value, which commit writes synchronously.
 */
package com.teltario.unlock;

import android.content.Context;
import android.content.SharedPreferences;

public class UnlockRegManager {

	private SharedPreferences mPref;

	public UnlockRegManager(Context context) {
		mPref = context.getSharedPreferences("unlock_stat",
				Context.MODE_PRIVATE);
	}

	public long getDoUnlockTime() {
		return mPref.getLong("pref_do_unlock_time", -1);
	}
	
	public void setDoUnlockTime(long nowTime) {
		mPref.edit().putLong("pref_do_unlock_time", nowTime).commit();
	}
}
