/*
 * Unlock button handler: logs the time, marks the activity active, then runs startUnlock on a new
 * background thread.
 */
package com.teltario.unlock;

import android.view.View;

class UnlockButtonListener implements View.OnClickListener {

	final UnlockActivity activity;

	UnlockButtonListener(UnlockActivity activity) {
		this.activity = activity;
	}

	public void onClick(View v) {
		activity.logUnlockTime();

		activity.isActive = true;
		new Thread(new ServerCheckRunnable(this)).start();
	}

}
