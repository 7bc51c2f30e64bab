/*
 * Retry handler for dialog 7: removes the dialog and starts the unlock thread again without
 * finishing the activity.
 */
package com.teltario.unlock;

import android.content.DialogInterface;

class UnlockRetryListener implements DialogInterface.OnClickListener {

	final UnlockActivity activity;

	UnlockRetryListener(UnlockActivity activity) {
		this.activity = activity;
	}

	public void onClick(DialogInterface dialog, int which) {
		activity.removeDialog(7);
		activity.startUnlockThread();
	}

}
